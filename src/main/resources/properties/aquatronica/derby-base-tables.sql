-- Base tables of a new embedded (Derby) database: the level-0 tables that DBHelper creates only
-- on PostgreSQL, with identity columns in place of serial.
create table sensor (sens_id int not null generated always as identity primary key, sens_name varchar(20) not null, sens_value varchar(20) not null, sens_status int not null, sens_timestamp timestamp default CURRENT_TIMESTAMP);
create table powerunit (pu_id int not null generated always as identity primary key, pu_unit_id int not null, pu_name varchar(20) not null, pu_timestamp timestamp default CURRENT_TIMESTAMP);
create table plug (pl_pu_id int not null references powerunit(pu_id), pl_id int not null generated always as identity primary key, pl_plug_id int not null, pl_name varchar(20) not null, pl_status int not null, pl_timestamp timestamp default CURRENT_TIMESTAMP);
