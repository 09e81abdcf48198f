/*
 * Starts and stops the application's database, either an embedded Derby store or a remote
 * PostgreSQL server, and upgrades its schema to the application's patch level. A single shared
 * DBHelper holds the DBLayer and the embedded flag that startDB sets, and every later method reads
 * that flag to pick the matching SQL dialect, insert statement form and size query. The expected
 * order is startDB, then runDBUpgrade, which reads the stored patch level from the configuration
 * and calls applyPatches, which sends batches of DDL through applySQLPatch. shutdownDB stops the
 * connection pool and clears the started flag.
 */
package za.co.quanovex.aquatronica.helpers;

import java.io.File;
import java.io.IOException;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import net.za.quanovex.dblayer.DBLayer;
import net.za.quanovex.dblayer.DBLayerException;
import net.za.quanovex.dblayer.conn.pool.DBConnectionPool;
import net.za.quanovex.dblayer.locking.XLayerProperties;
import net.za.quanovex.dblayer.trans.SQLBatch;
import net.za.quanovex.dblayer.trans.SQLStatement;
import net.za.quanovex.javaconfig.exceptions.RuntimeFailureException;
import net.za.quanovex.javaconfig.exceptions.RuntimeNestedException;
import net.za.quanovex.javaconfig.support.ApplicationContextLocator;
import net.za.quanovex.javaconfig.utils.MapUtils;

import org.dom4j.DocumentException;

import za.co.quanovex.aquatronica.AquatronicaDevicesForm;
import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.MutableConfiguration;

/**
 * Every caller shares one instance from getInstance, so all callers see the same DBLayer and
 * embedded flag.
 */
public class DBHelper
{
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static DBHelper mDBHelper = null;
	/**
	 * Stays null until startDB obtains a layer, and is set back to null when startup fails, so
	 * callers must check isStarted before using it.
	 */
	private DBLayer mDBLayer = null;
	/**
	 * Set only by startDB; it decides between the embedded and remote variants of the DDL, the
	 * insert statements, the lock properties and the size calculation.
	 */
	private boolean mEmbedded;
	/**
	 * Set true only after startDB succeeds, and set false by shutdownDB and by the startup failure
	 * path.
	 */
	private boolean mStarted = false;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private DBHelper()
	{
	}

	/**
	 * Shuts down in the mode that the last startDB call recorded.
	 */
	public void shutdownDB()
	{
		shutdownDB(mEmbedded);
	}

	/**
	 * Callers can pass a mode that differs from the recorded one, which the startDB failure path
	 * uses with the mode it has just set.
	 */
	public void shutdownDB(boolean pEmbedded)
	{
		try
		{
			// Cleared before the pool is stopped, so isStarted already reports false while the
			// shutdown is under way.
			mStarted = false;
			// The pool is looked up by name from the same bean factory that startDB configured, so
			// this only works after startDB has registered that configuration.
			DBConnectionPool vPool = new ApplicationContextLocator().getApplicationContext().getDBLayerBeanFactory("Aquatronica").getBean("Aquatronica",DBConnectionPool.class);
			vPool.stop();

			// The shutdown=true URL asks Derby to stop the embedded engine, and Derby reports a
			// completed shutdown by throwing SQLException, which the empty catch below absorbs.
			if (pEmbedded)
				DriverManager.getConnection("jdbc:derby:aquatronica;shutdown=true");
		}
		catch (SQLException e1)
		{
		}
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot each create a separate
	 * instance.
	 */
	public static synchronized DBHelper getInstance()
	{
		if (mDBHelper == null)
		{
			mDBHelper = new DBHelper();
		}
		return mDBHelper;
	}

	public DBLayer getDBLayer()
	{
		return mDBLayer;
	}

	/**
	 * Starts the database without progress reporting.
	 */
	public void startDB(boolean pEmbedded, int pPatchLevel)
	{
		startDB(pEmbedded, pPatchLevel, null);
	}

	/**
	 * Registers the configuration for the chosen mode, obtains the DBLayer and, for a remote
	 * database that should already have a schema, runs a probe query. Every step is reported
	 * through the callback when one is given; a failure is reported as an error and then rethrown.
	 */
	public void startDB(boolean pEmbedded, int pPatchLevel, StatusCallback pStatusCallBack)
	{
		// Recorded before anything else because the failure path below and all later methods
		// depend on it.
		mEmbedded = pEmbedded;
		if (pStatusCallBack != null)
			pStatusCallBack.updateStatusText("Bootstrapping application...", false);
		// The resource name gains an -embedded suffix in embedded mode, so each mode loads its own
		// XML configuration under the same context name.
		new ApplicationContextLocator().getApplicationContext().addBasicConfiguration("/properties/aquatronica/j2ee-app" + (this.mEmbedded ? "-embedded" : "")
				+ ".xml", "Aquatronica");
		if (pStatusCallBack != null)
			pStatusCallBack.updateStatusText("Bootstrapped configuration, starting " + (this.mEmbedded ? "local embedded" : "remote PostgreSQL")
								+ " database engine...", false);

		try
		{
			mDBLayer = new ApplicationContextLocator().getApplicationContext().getDBLayer("Aquatronica");
			// The sensor table exists only from patch level 1 onward, so the probe runs only when
			// the level is above zero; on a remote server it makes an unreachable or empty
			// database fail here rather than later.
			if (!pEmbedded && pPatchLevel > 0)
				this.mDBLayer.queryDatabaseScalar("select count(*) from sensor", null, "Aquatronica");
			// Reached only when obtaining the layer and the probe query did not throw.
			mStarted = true;
			if (pStatusCallBack != null)
			{
				pStatusCallBack.updateStatusText((this.mEmbedded ? "Local embedded" : "Remote PostgreSQL") + " database engine started successfully", false);
			}
		}
		catch (RuntimeException e)
		{
			// Cleanup is wrapped so that a problem during shutdown cannot hide the original
			// startup exception.
			try
			{
				shutdownDB(mEmbedded);
				mDBLayer = null;
				mStarted = false;
			}
			catch (Exception exc)
			{
			}
			if (pStatusCallBack != null)
				pStatusCallBack.updateStatusText("Failed starting database engine: " + e.getMessage(), true);
			// The original RuntimeException is rethrown after cleanup and reporting, so callers
			// see the real cause.
			throw e;
		}
	}

	public boolean isStarted()
	{
		return mStarted;
	}

	/**
	 * The index is appended to the serial name, so several power unit inserts in one batch get
	 * distinct names: index 2 gives PowerUnit2.
	 */
	public SQLStatement generateSQLStatementInsertPowerUnit(String pSQL, Object[] pParameters, int pIndex)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "PowerUnit" + pIndex, "powerunit_pu_id_seq");
	}

	public SQLStatement generateSQLStatementInsertTankMaintenanceLog(String pSQL, Object[] pParameters)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "TankMaintenanceLog", "tank_maintenance_log_tml_id_seq");
	}

	public SQLStatement generateSQLStatementInsertTank(String pSQL, Object[] pParameters)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "Tank", "tank_tank_id_seq");
	}

	public SQLStatement generateSQLStatementInsertOverlayGraphPreset(String pSQL, Object[] pParameters)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "OverlayGraphPreset", "overlay_graph_preset_ogp_id_seq");
	}

	/**
	 * Adds the index to the serial name in the same way as the power unit insert.
	 */
	public SQLStatement generateSQLStatementInsertWaterParameter(String pSQL, Object[] pParameters, int pIndex)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "WaterParameter" + pIndex, "water_parameter_wp_id_seq");
	}

	public SQLStatement generateSQLStatementInsertPowerunitDefinition(String pSQL, Object[] pParameters, int pIndex)
	{
		return generateSQLStatementInsert(pSQL, pParameters, "PowerunitDefinition" + pIndex, "powerunit_definition_pud_id_seq");
	}

	/**
	 * All the insert helpers above end here. A remote database also receives the PostgreSQL
	 * sequence name that goes with the serial column. The embedded tables use identity columns, as
	 * the DDL in applyPatches shows, so that form omits the sequence name.
	 */
	private SQLStatement generateSQLStatementInsert(String pSQL, Object[] pParameters, String pSerialName, String pSequenceName)
	{
		if (!this.mEmbedded)
			return new SQLStatement(pSQL, pParameters, true, pSerialName, true, pSequenceName);
		else
			return new SQLStatement(pSQL, pParameters, true, pSerialName, true);
	}

	/**
	 * The embedded mode passes two true flags, while the remote mode uses the default constructor.
	 */
	public XLayerProperties getXLayerProperties()
	{
		if (this.mEmbedded)
			return new XLayerProperties(true, true);
		else
			return new XLayerProperties();
	}

	/**
	 * Walks the patch levels upward from pCurrentPatchLevel. Each block that matches the current
	 * level adds its statements to vSQL and raises the level by one, so the next block then
	 * matches as well. The statements are committed in three groups: levels 1 to 5, level 6, and
	 * levels 7 to 8. The embedded flag and a started DBLayer from startDB are required. Example: a
	 * current level of 3 queues the level 4 and level 5 DDL, commits it and saves level 5, then
	 * shows the device dialog for level 6, and then queues levels 7 and 8.
	 */
	public void applyPatches(int pCurrentPatchLevel, int pDesiredPatchLevel) throws IOException, DocumentException
	{
		// Statements collect here across several levels so that each group is submitted as one
		// batch.
		List<String> vSQL = new ArrayList<String>();

		if (pCurrentPatchLevel == 0)
		{
			System.out.println("Upgrading to patch level 1...");
			// In embedded mode the three base tables are not created here, so only the indexes
			// below are added to that batch.
			if (!mEmbedded)
			{
				String[] vPatchSQL = { "create table sensor (sens_id serial not null primary key, sens_name varchar(20) not null, sens_value varchar(20) not null, sens_status int not null, sens_timestamp timestamp default now())",
						"create table powerunit (pu_id serial not null primary key, pu_unit_id int not null,  pu_name varchar(20) not null, pu_timestamp timestamp default now())",
						"create table plug (pl_pu_id int not null references powerunit(pu_id), pl_id serial not null primary key, pl_plug_id int not null, pl_name varchar(20) not null, pl_status int not null, pl_timestamp timestamp default now())" };

				vSQL.addAll(Arrays.asList(vPatchSQL));
			}

			// These indexes are added in both modes and assume that the sensor, powerunit and plug
			// tables already exist.
			String[] vPatchSQL = { "create index pl_plug on plug(pl_pu_id)", "create index pl_plug_name on plug(pl_name)", "create index pu_name on powerunit(pu_name)", "create index sens_name on sensor(sens_name)" };

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		if (pCurrentPatchLevel == 1)
		{
			System.out.println("Upgrading to patch level 2...");

			String[] vRemoteSQL = { "create table tank (tank_id serial not null primary key, tank_name varchar(40) not null)",
					"create table tank_sensor (ts_tank_id int not null references tank(tank_id), ts_sensor_name varchar(20) not null)",
					"create table tank_plug (tp_tank_id int not null references tank(tank_id), tp_plug_name varchar(20) not null)",
					"create table tank_maintenance_log (tml_id serial not null primary key, tml_title varchar(40) not null, tml_details varchar(255), tml_date timestamp not null, tml_tank_id int not null references tank(tank_id))" };
			// The embedded variant uses Derby identity columns in place of PostgreSQL serial
			// columns; the remaining definitions match the remote ones.
			String[] vEmbeddedSQL = { "create table tank (tank_id int not null generated always as identity primary key, tank_name varchar(40) not null)",
																 "create table tank_sensor (ts_tank_id int not null references tank(tank_id), ts_sensor_name varchar(20) not null)",
																 "create table tank_plug (tp_tank_id int not null references tank(tank_id), tp_plug_name varchar(20) not null)",
																 "create table tank_maintenance_log (tml_id int not null generated always as identity primary key, tml_title varchar(40) not null, tml_details varchar(255), tml_date timestamp not null, tml_tank_id int not null references tank(tank_id))"
															};

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		if (pCurrentPatchLevel == 2)
		{
			System.out.println("Upgrading to patch level 3...");

			String[] vRemoteSQL = { "create table overlay_graph_preset(ogp_id serial not null primary key, ogp_name varchar(40) not null)",
					"create table overlay_graph_preset_sensor(ogps_ogp_id int not null references overlay_graph_preset(ogp_id), ogps_sensor_name varchar(20) not null)",
					"create table overlay_graph_preset_plug(ogpp_ogp_id int not null references overlay_graph_preset(ogp_id), ogpp_powerunit_id int not null, ogpp_plug_id int not null)" };
			String[] vEmbeddedSQL = { "create table overlay_graph_preset(ogp_id int not null generated always as identity primary key, ogp_name varchar(40) not null)",
																 "create table overlay_graph_preset_sensor(ogps_ogp_id int not null references overlay_graph_preset(ogp_id), ogps_sensor_name varchar(20) not null)",
																 "create table overlay_graph_preset_plug(ogpp_ogp_id int not null references overlay_graph_preset(ogp_id), ogpp_powerunit_id int not null, ogpp_plug_id int not null)" };

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		if (pCurrentPatchLevel == 3)
		{
			System.out.println("Upgrading to patch level 4...");

			String[] vRemoteSQL = {
					"create table sensor_definition(sd_id serial not null primary key, sd_sensor_name varchar(20) not null, sd_discrete char(1) not null, sd_ntfy_on_alert char(1) not null)",
					"create table powerunit_definition(pud_id serial not null primary key, pud_powerunit_name varchar(20) not null, pud_unit_id int not null)",
					"create table plug_definition(pld_id serial not null primary key, pld_plug_name varchar(20) not null, pld_plug_id int not null, pld_pud_id int not null references powerunit_definition(pud_id))",
					"create table notification(not_alarm_enabled char(1) not null, not_receiver_address varchar(1024)," +
							" not_new_alert_tmpl_subj varchar(300), not_new_alert_tmpl_body varchar(2048), " +
							" not_cleared_alert_tmpl_subj varchar(300), not_cleared_alert_tmpl_body varchar(2048), not_summary_upd_subj varchar(300)," +
							" not_summary_upd_enabled char(1) not null, not_summary_upd_freq varchar(15), not_summary_upd_time time)",
					"create table water_parameter(wp_id serial not null primary key, wp_type varchar(20) not null," +
							" wp_value float not null, wp_timestamp timestamp default now(), wp_tank_id int not null references tank(tank_id))",
					"create table overlay_graph_preset_water_parameter(ogpwp_ogp_id int not null references overlay_graph_preset(ogp_id), ogpwp_water_parameter_type varchar(20) not null, ogpwp_tank_id int not null references tank(tank_id))"
			};

			// Besides the identity columns, the water_parameter timestamp defaults to
			// CURRENT_TIMESTAMP here instead of now().
			String[] vEmbeddedSQL = {
					"create table sensor_definition(sd_id int not null generated always as identity primary key, sd_sensor_name varchar(20) not null, sd_discrete char(1) not null, sd_ntfy_on_alert char(1) not null)",
					"create table powerunit_definition(pud_id int not null generated always as identity primary key, pud_powerunit_name varchar(20) not null, pud_unit_id int not null)",
					"create table plug_definition(pld_id int not null generated always as identity primary key, pld_plug_name varchar(20) not null, pld_plug_id int not null, pld_pud_id int not null references powerunit_definition(pud_id))",
					"create table notification(not_alarm_enabled char(1) not null, not_receiver_address varchar(1024)," +
							" not_new_alert_tmpl_subj varchar(300), not_new_alert_tmpl_body varchar(2048), " +
							" not_cleared_alert_tmpl_subj varchar(300), not_cleared_alert_tmpl_body varchar(2048), not_summary_upd_subj varchar(300)," +
							" not_summary_upd_enabled char(1) not null, not_summary_upd_freq varchar(15), not_summary_upd_time time)",
					"create table water_parameter(wp_id int not null generated always as identity primary key, wp_type varchar(20) not null," +
							" wp_value float not null, wp_timestamp timestamp default CURRENT_TIMESTAMP, wp_tank_id int not null references tank(tank_id))",
					"create table overlay_graph_preset_water_parameter(ogpwp_ogp_id int not null references overlay_graph_preset(ogp_id), ogpwp_water_parameter_type varchar(20) not null, ogpwp_tank_id int not null references tank(tank_id))"
															};

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		if (pCurrentPatchLevel == 4)
		{
			System.out.println("Upgrading to patch level 5...");

			// The two variants are identical, but the same selection pattern as the other levels
			// is kept.
			String[] vRemoteSQL = {"alter table tank_maintenance_log add tml_plot char(1) not null default 'T'"};

			String[] vEmbeddedSQL = {"alter table tank_maintenance_log add tml_plot char(1) not null default 'T'"};

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		// The first group is committed and its level saved before level 6. The dialog and the
		// count checks below read and write powerunit_definition, plug_definition and
		// sensor_definition, which exist only after the level 4 DDL has been committed.
		if (vSQL.size() > 0)
		{
			applySQLPatch(vSQL.toArray(new String[0]));

			MutableConfiguration vConfiguration = new MutableConfiguration();

			// Saving the reached level here means that a later failure in the dialog step resumes
			// at level 5 instead of repeating this DDL.
			vConfiguration.setDBPatchLevel(pCurrentPatchLevel);

			vConfiguration.save();

			// Cleared so that the next group does not resend these statements.
			vSQL.clear();
		}

		// The level 6 migration turns name and number columns into foreign keys on the definition
		// tables, so the user must first fill those tables through the modal device dialog.
		if (pCurrentPatchLevel == 5)
		{
			JOptionPane.showMessageDialog(null, "<html>" +
					"In order to upgrade the DB to the latest patch level, it is required<br> " +
					"that all devices be configured before the DB upgrade can commence.<br> " +
					" In the following dialog, select each of the three tabs and save the values<br> " +
					"accordingly.", "Upgrade Notice", JOptionPane.INFORMATION_MESSAGE);
			AquatronicaDevicesForm vDialog = new AquatronicaDevicesForm(new Configuration());
			// This call blocks until the user closes the dialog, so the checks below see whatever
			// the user saved.
			vDialog.setVisible(true);

			// Check to see if the configuration was done properly by the end-user.
			if (getCountResult(mDBLayer.queryDatabaseScalar("select count(*) from powerunit_definition", null, "Aquatronica")) <= 0L)
				throw new RuntimeFailureException("The powerunit definition was not properly saved in the previous dialog.  Aborting.");

			// An empty definition table would leave the migrated foreign key columns null, so the
			// upgrade stops here before any level 6 statement runs.
			if (getCountResult(mDBLayer.queryDatabaseScalar("select count(*) from plug_definition", null, "Aquatronica")) <= 0L)
				throw new RuntimeFailureException("The plug definition was not properly saved in the previous dialog.  Aborting.");

			if (getCountResult(mDBLayer.queryDatabaseScalar("select count(*) from sensor_definition", null, "Aquatronica")) <= 0L)
				throw new RuntimeFailureException("The sensor definition was not properly saved in the previous dialog.  Aborting.");

			System.out.println("Upgrading to patch level 6...");

			// For each table the steps run in this order: add the new key column, fill it with a
			// scalar subquery on the old column, then drop the old column. Dropping first would
			// leave nothing to fill from. In tank_plug, min picks the lowest id when several
			// definitions share a plug name, so that subquery returns one row. The indexes come
			// last, on the new columns.
			String[] vRemoteSQL = {"alter table powerunit add pu_pud_id int references powerunit_definition(pud_id)" ,
					"update powerunit set pu_pud_id = (select pud_id from powerunit_definition where pud_unit_id = pu_unit_id)" ,
					"alter table powerunit drop pu_unit_id" ,
					"alter table powerunit drop pu_name" ,

					"alter table plug add pl_pld_id int references plug_definition(pld_id)" ,
					"update plug set pl_pld_id = (select pld_id from plug_definition where pld_plug_id = pl_plug_id and pld_pud_id = (select pu_pud_id from powerunit where pu_id = pl_pu_id))" ,
					"alter table plug drop pl_plug_id" ,
					"alter table plug drop pl_name" ,

					"alter table sensor add sens_sd_id int references sensor_definition(sd_id)" ,
					"update sensor set sens_sd_id = (select sd_id from sensor_definition where sd_sensor_name = sens_name)" ,
					"alter table sensor drop sens_name" ,

					"alter table overlay_graph_preset_sensor add ogps_sd_id int references sensor_definition(sd_id)" ,
					"update overlay_graph_preset_sensor set ogps_sd_id = (select sd_id from sensor_definition where sd_sensor_name = ogps_sensor_name)" ,
					"alter table overlay_graph_preset_sensor drop ogps_sensor_name" ,

					"alter table tank_plug add tp_pld_id int references plug_definition(pld_id)" ,
					"update tank_plug set tp_pld_id = (select min(pld_id) from plug_definition where pld_plug_name = tp_plug_name)" ,
					"alter table tank_plug drop tp_plug_name" ,

					"alter table tank_sensor add ts_sd_id int references sensor_definition(sd_id)" ,
					"update tank_sensor set ts_sd_id = (select sd_id from sensor_definition where sd_sensor_name = ts_sensor_name)" ,
					"alter table tank_sensor drop ts_sensor_name",
					
					"create index idx_pu_pud_id on powerunit(pu_pud_id)",
					"create index idx_pl_pld_id on plug(pl_pld_id)",
					"create index idx_sens_sd_id on sensor(sens_sd_id)",
					"create index idx_ogps_sd_id on overlay_graph_preset_sensor(ogps_sd_id)",
					"create index idx_tp_pld_id on tank_plug(tp_pld_id)",
					"create index idx_ts_sd_id on tank_sensor(ts_sd_id)"
											      } ;

			// Same statements as the remote list, since this level uses no syntax that differs
			// between the two engines.
			String[] vEmbeddedSQL = {"alter table powerunit add pu_pud_id int references powerunit_definition(pud_id)" ,
					"update powerunit set pu_pud_id = (select pud_id from powerunit_definition where pud_unit_id = pu_unit_id)" ,
					"alter table powerunit drop pu_unit_id" ,
					"alter table powerunit drop pu_name" ,

					"alter table plug add pl_pld_id int references plug_definition(pld_id)" ,
					"update plug set pl_pld_id = (select pld_id from plug_definition where pld_plug_id = pl_plug_id and pld_pud_id = (select pu_pud_id from powerunit where pu_id = pl_pu_id))" ,
					"alter table plug drop pl_plug_id" ,
					"alter table plug drop pl_name" ,

					"alter table sensor add sens_sd_id int references sensor_definition(sd_id)" ,
					"update sensor set sens_sd_id = (select sd_id from sensor_definition where sd_sensor_name = sens_name)" ,
					"alter table sensor drop sens_name" ,

					"alter table overlay_graph_preset_sensor add ogps_sd_id int references sensor_definition(sd_id)" ,
					"update overlay_graph_preset_sensor set ogps_sd_id = (select sd_id from sensor_definition where sd_sensor_name = ogps_sensor_name)" ,
					"alter table overlay_graph_preset_sensor drop ogps_sensor_name" ,

					"alter table tank_plug add tp_pld_id int references plug_definition(pld_id)" ,
					"update tank_plug set tp_pld_id = (select min(pld_id) from plug_definition where pld_plug_name = tp_plug_name)" ,
					"alter table tank_plug drop tp_plug_name" ,

					"alter table tank_sensor add ts_sd_id int references sensor_definition(sd_id)" ,
					"update tank_sensor set ts_sd_id = (select sd_id from sensor_definition where sd_sensor_name = ts_sensor_name)" ,
					"alter table tank_sensor drop ts_sensor_name",
					
					"create index idx_pu_pud_id on powerunit(pu_pud_id)",
					"create index idx_pl_pld_id on plug(pl_pld_id)",
					"create index idx_sens_sd_id on sensor(sens_sd_id)",
					"create index idx_ogps_sd_id on overlay_graph_preset_sensor(ogps_sd_id)",
					"create index idx_tp_pld_id on tank_plug(tp_pld_id)",
					"create index idx_ts_sd_id on tank_sensor(ts_sd_id)" } ;

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		// Commits level 6 and saves it as a separate group, so the dialog step is not shown again
		// after a later failure.
		if (vSQL.size() > 0)
		{
			applySQLPatch(vSQL.toArray(new String[0]));

			MutableConfiguration vConfiguration = new MutableConfiguration();

			vConfiguration.setDBPatchLevel(pCurrentPatchLevel);

			vConfiguration.save();

			vSQL.clear();
		}

		if (pCurrentPatchLevel == 6)
		{
			System.out.println("Upgrading to patch level 7...");

			String[] vRemoteSQL = {"alter table notification add not_dead_time_alarm int"};

			String[] vEmbeddedSQL = {"alter table notification add not_dead_time_alarm int"};

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		if (pCurrentPatchLevel == 7)
		{
			System.out.println("Upgrading to patch level 8...");

			// Adds the notification and archive columns, then drops each named foreign key and
			// recreates it with on delete cascade. overlay_graph_preset_plug switches from power
			// unit and plug numbers to a plug definition key that is filled by joining
			// plug_definition with powerunit_definition.
			String[] vRemoteSQL = {"alter table notification add not_alarm_disconnect_enabled char(1)",
					"alter table notification add not_aquastats_disconnect_enabled char(1)",
					"alter table notification add not_aquastats_disconnect_delay_alarm int",
					"alter table sensor_definition add sd_archived char(1) default 'F'",
					"alter table powerunit_definition add pud_archived char(1) default 'F'",

					"alter table plug_definition drop constraint plug_definition_pld_pud_id_fkey",
					"alter table plug_definition add constraint plug_definition_pld_pud_id_fkey FOREIGN KEY (pld_pud_id) REFERENCES powerunit_definition(pud_id) on delete cascade",

					"alter table powerunit drop constraint powerunit_pu_pud_id_fkey",
					"alter table powerunit add constraint powerunit_pu_pud_id_fkey FOREIGN KEY (pu_pud_id) REFERENCES powerunit_definition(pud_id) on delete cascade",

					"alter table plug drop constraint plug_pl_pld_id_fkey",
					"alter table plug add constraint plug_pl_pld_id_fkey FOREIGN KEY (pl_pld_id) REFERENCES plug_definition(pld_id) on delete cascade",

					"alter table plug drop constraint plug_pl_pu_id_fkey",
					"alter table plug add constraint plug_pl_pu_id_fkey FOREIGN KEY (pl_pu_id) REFERENCES powerunit(pu_id) on delete cascade",

					"alter table overlay_graph_preset_plug add ogpp_pld_id int references plug_definition(pld_id) on delete cascade",
					"update overlay_graph_preset_plug set ogpp_pld_id = (select pld_id from plug_definition, powerunit_definition where pld_pud_id = pud_id and pld_plug_id = ogpp_plug_id and ogpp_powerunit_id = pud_unit_id)",
					"alter table overlay_graph_preset_plug drop ogpp_powerunit_id",
					"alter table overlay_graph_preset_plug drop ogpp_plug_id",

					"alter table tank_plug drop constraint tank_plug_tp_pld_id_fkey",
					"alter table tank_plug add constraint tank_plug_tp_pld_id_fkey foreign KEY (tp_pld_id) REFERENCES plug_definition(pld_id) on delete cascade",

					"alter table overlay_graph_preset_sensor drop constraint overlay_graph_preset_sensor_ogps_sd_id_fkey",
					"alter table overlay_graph_preset_sensor add constraint overlay_graph_preset_sensor_ogps_sd_id_fkey FOREIGN KEY (ogps_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade",

					"alter table sensor drop constraint sensor_sens_sd_id_fkey",
					"alter table sensor add constraint sensor_sens_sd_id_fkey FOREIGN KEY (sens_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade",

					"alter table tank_sensor drop constraint tank_sensor_ts_sd_id_fkey",
					"alter table tank_sensor add constraint tank_sensor_ts_sd_id_fkey FOREIGN KEY (ts_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade"
			} ;

			// The embedded database has generated constraint names, so drop all foreign keys of the affected tables by looking them up.
			if (mEmbedded)
			{
				// Reads from Derby's system catalog every foreign key constraint (type F) on the
				// seven affected tables, including the ones that reference tank and
				// overlay_graph_preset.
				String vSQLFK = "select CONSTRAINTNAME,TABLENAME from SYS.SYSCONSTRAINTS, SYS.SYSTABLES where SYS.SYSCONSTRAINTS.TABLEID = SYS.SYSTABLES.TABLEID and SYS.SYSTABLES.TABLENAME in ('PLUG_DEFINITION','POWERUNIT','PLUG','TANK_PLUG','OVERLAY_GRAPH_PRESET_SENSOR','SENSOR','TANK_SENSOR') and SYS.SYSCONSTRAINTS.TYPE = 'F'";
				List vResFK = mDBLayer.queryDatabase(vSQLFK,null,"Aquatronica");

				// These drop statements go into vSQL before the embedded list is added, so in the
				// batch every old key is removed before any key is added again.
				for (int i = 0;i < vResFK.size();i++)
				{
					Map vRow = (Map) vResFK.get(i);
					// The constraint name is quoted so that the generated name is used exactly as
					// the catalog stores it.
					vSQL.add("alter table " + MapUtils.getMapValueAsString(vRow,"TABLENAME",true) + " drop constraint \"" + MapUtils.getMapValueAsString(vRow,"CONSTRAINTNAME",true) + "\"");
				}
			}

			// Unlike the remote list, this list only adds constraints, because the lookup above
			// has already dropped them; the last three entries restore keys to tank and
			// overlay_graph_preset that the lookup also dropped.
			String[] vEmbeddedSQL = {"alter table notification add not_alarm_disconnect_enabled char(1)",
					"alter table notification add not_aquastats_disconnect_enabled char(1)",
					"alter table notification add not_aquastats_disconnect_delay_alarm int",
					"alter table sensor_definition add sd_archived char(1) default 'F'",
					"alter table powerunit_definition add pud_archived char(1) default 'F'",

					"alter table plug_definition add constraint plug_definition_pld_pud_id_fkey FOREIGN KEY (pld_pud_id) REFERENCES powerunit_definition(pud_id) on delete cascade",
				
					"alter table powerunit add constraint powerunit_pu_pud_id_fkey FOREIGN KEY (pu_pud_id) REFERENCES powerunit_definition(pud_id) on delete cascade",

					"alter table plug add constraint plug_pl_pld_id_fkey FOREIGN KEY (pl_pld_id) REFERENCES plug_definition(pld_id) on delete cascade",

					"alter table plug add constraint plug_pl_pu_id_fkey FOREIGN KEY (pl_pu_id) REFERENCES powerunit(pu_id) on delete cascade",

					"alter table overlay_graph_preset_plug add ogpp_pld_id int references plug_definition(pld_id) on delete cascade",
					"update overlay_graph_preset_plug set ogpp_pld_id = (select pld_id from plug_definition, powerunit_definition where pld_pud_id = pud_id and pld_plug_id = ogpp_plug_id and ogpp_powerunit_id = pud_unit_id)",
					"alter table overlay_graph_preset_plug drop ogpp_powerunit_id",
					"alter table overlay_graph_preset_plug drop ogpp_plug_id",

					"alter table tank_plug add constraint tank_plug_tp_pld_id_fkey foreign KEY (tp_pld_id) REFERENCES plug_definition(pld_id) on delete cascade",

					"alter table overlay_graph_preset_sensor add constraint overlay_graph_preset_sensor_ogps_sd_id_fkey FOREIGN KEY (ogps_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade",

					"alter table sensor add constraint sensor_sens_sd_id_fkey FOREIGN KEY (sens_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade",

					"alter table tank_sensor add constraint tank_sensor_ts_sd_id_fkey FOREIGN KEY (ts_sd_id) REFERENCES sensor_definition(sd_id) on delete cascade",

					// Re-create the other foreign keys that were dropped along with the ones above
					"ALTER TABLE TANK_PLUG ADD CONSTRAINT tank_plug_pt_tank_id FOREIGN KEY (TP_TANK_ID) REFERENCES TANK (TANK_ID) ON DELETE NO ACTION ON UPDATE NO ACTION",
					"ALTER TABLE OVERLAY_GRAPH_PRESET_SENSOR ADD CONSTRAINT overlay_graph_preset_sensor_ogps_ogp_id_fkey FOREIGN KEY (OGPS_OGP_ID) REFERENCES OVERLAY_GRAPH_PRESET (OGP_ID) ON DELETE NO ACTION ON UPDATE NO ACTION",
					"ALTER TABLE TANK_SENSOR ADD CONSTRAINT tank_sensor_ts_tank_id_fkey FOREIGN KEY (TS_TANK_ID) REFERENCES TANK (TANK_ID) ON DELETE NO ACTION ON UPDATE NO ACTION"
			} ;

			String[] vPatchSQL = mEmbedded ? vEmbeddedSQL : vRemoteSQL;

			vSQL.addAll(Arrays.asList(vPatchSQL));

			pCurrentPatchLevel++;
		}

		// The last group is not saved here; runDBUpgrade stores the application's patch level once
		// applyPatches returns.
		if (vSQL.size() > 0)
		{
			applySQLPatch(vSQL.toArray(new String[0]));

			vSQL.clear();
		}
	}

	/**
	 * Puts every statement into one SQLBatch and submits it with a single submitTransaction call.
	 * The per-statement messages only mean that a statement was queued; nothing reaches the
	 * database until the commit step.
	 */
	private void applySQLPatch(String[] pSQLs)
	{
		SQLBatch vBatch = new SQLBatch(true,"Aquatronica");

		try
		{
			for (int i = 0; i < pSQLs.length; i++)
			{
				System.out.print("Applying patch statement " + (i + 1) + "... ");
				// The statements take no parameters, and the placeholder serial name is used
				// because none of them is an insert whose key is needed.
				vBatch.addSQLStatement(new SQLStatement(pSQLs[i],null,false,"__UNKNOWN__",true));
				System.out.println("Done!");
			}
			System.out.println("Committing...");
			mDBLayer.submitTransaction(vBatch);
			System.out.println("Done!");
		}
		catch (DBLayerException e)
		{
			// The checked DBLayerException is wrapped in an unchecked exception, so applyPatches
			// needs no extra throws clause and runDBUpgrade catches it as a RuntimeException.
			throw new RuntimeNestedException("Could not patch DB: " + e.getMessage(), e);
		}
	}

	/**
	 * count(*) can come back as Integer or Long depending on the driver, and both become a long
	 * here; any other non-null type raises ClassCastException at the cast.
	 */
	private long getCountResult(Object pResult)
	{
		return pResult instanceof Integer ? ((Integer) pResult).longValue() : (Long) pResult;
	}

	/**
	 * Does nothing when no configuration exists yet. Otherwise it patches the database when the
	 * stored database level is below the application level, and then saves the application level
	 * as the new database level.
	 */
	public void runDBUpgrade(StatusCallback pStatusCallback) throws IOException, DocumentException
	{
		if (Configuration.configExists())
		{
			MutableConfiguration vConfiguration = new MutableConfiguration();

			// This value is read once, before applyPatches saves intermediate levels to its own
			// configuration objects, and the status and log messages below use it as the starting
			// level.
			int vDBPatchLevel = vConfiguration.getDBPatchLevel();

			if (vDBPatchLevel < vConfiguration.getApplicationPatchLevel())
			{
				if (pStatusCallback != null)
					pStatusCallback.updateStatusText("DB Upgrade: Patching...", false);

				System.out.println("Applying patches...");

				try
				{
					// Goes through getInstance, which returns this same shared instance, so the
					// layer and mode set by startDB are used.
					getInstance().applyPatches(vDBPatchLevel,vConfiguration.getApplicationPatchLevel());

					// Runs only when applyPatches returns normally, so a failed upgrade never
					// records the target level; the intermediate levels saved inside applyPatches
					// still stand.
					vConfiguration.setDBPatchLevel(vConfiguration.getApplicationPatchLevel());

					vConfiguration.save();
				}
				catch (RuntimeException e)
				{
					// Runtime failures, including the wrapped DBLayerException and the checks
					// after the device dialog, are reported as an error and rethrown as
					// DBPatchingFailedException.
					if (pStatusCallback != null)
						pStatusCallback.updateStatusText("DB Upgrade: Patching Failed.", true);
					throw new DBPatchingFailedException(e.getMessage(), e);
				}
				catch (DocumentException e)
				{
					// DocumentException is wrapped the same way, while IOException reaches the
					// caller unchanged through the throws clause.
					if (pStatusCallback != null)
						pStatusCallback.updateStatusText("DB Upgrade: Patching Failed.", true);
					throw new DBPatchingFailedException(e.getMessage(), e);
				}

				if (pStatusCallback != null)
					pStatusCallback.updateStatusText("DB Upgrade: Updated DB from patch level " + vDBPatchLevel + " to " + vConfiguration.getApplicationPatchLevel(), false);

				System.out.println("Database updated to patch level " + vConfiguration.getApplicationPatchLevel());
			}
			else
			{
				System.out.println("Database is already at latest patch level!");
			}
		}
	}

	/**
	 * Returns the database size in bytes, computed by a different method in each mode.
	 */
	public long getDBSize()
	{
		long vDBSize = 0L;

		// The embedded size is the total of all files under the database directory in the working
		// directory, which Derby creates with the same name as the database in the connection URL.
		if (mEmbedded)
			vDBSize = size(new File(".","aquatronica"));
		else
			vDBSize = !isStarted() ? 0L : (Long) mDBLayer.queryDatabaseScalar("select 8*1024*sum(relpages) from pg_class",null,"Aquatronica");

		// The remote branch returns 0 when the database is not started; otherwise it multiplies
		// the pages counted in pg_class by 8*1024, so 100 pages give 819200 bytes.
		return vDBSize;
	}

	/**
	 * Recursively adds up file lengths: a plain file returns its length, and a directory returns
	 * the sum over its children.
	 */
	public long size(File file)
	{
		if(file.isFile())
		{
			return file.length();

		}

		// listFiles returns null for a path that is neither a file nor a readable directory, such
		// as a missing one, and the null check below makes that case count as 0.
		File[] files = file.listFiles();

		long size = 0;

		if (files != null)
		{
			for (int i = 0; i < files.length; i++)
			{
				// Each child is sized with the same method, so nested directories are added at
				// every depth.
				size += size(files[i]);
			}
		}

		return size;
	}

}
