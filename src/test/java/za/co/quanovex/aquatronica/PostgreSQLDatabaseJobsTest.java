/*
 * Runs the inherited database job tests on a PostgreSQL database named aquatronica_test, which is
 * created before the superclass configures.
 */
package za.co.quanovex.aquatronica;

class PostgreSQLDatabaseJobsTest extends DatabaseJobsTest
{
	@Override
	String databaseName() throws Exception
	{
		return "aquatronica_test";
	}

	@Override
	@org.junit.jupiter.api.BeforeAll
	void configure() throws Exception
	{
		TestSupport.createPostgreSQLDatabase(databaseName());
		super.configure();
	}
}
