/*
 * Runs the inherited DatabaseJobsTest cases, giving null as the database name.
 */
package za.co.quanovex.aquatronica;

class DerbyDatabaseJobsTest extends DatabaseJobsTest
{
	@Override
	String databaseName()
	{
		return null;
	}
}
