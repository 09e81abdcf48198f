package net.za.quanovex.dblayer.conn.pool;

// Replaces the maker's library class of the same name: a small thread-safe JDBC connection pool.
// Idle connections are reused; stop() closes them, and connections handed back after stop() are
// closed.

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

public class DBConnectionPool
{
	/** Derby's warning that create=true found an existing database. */
	private static final String DATABASE_EXISTS = "01J01";

	private final String mURL;
	private final String mUser;
	private final String mPassword;
	private List<String> mInitStatements;
	private final Deque<Connection> mIdle = new ArrayDeque<Connection>();
	private boolean mStopped = false;

	/**
	 * pUser may be null (no credentials). pInitStatements, if not null, run once when the first
	 * connection has just created the database (a create=true URL that reports no existing one).
	 */
	public DBConnectionPool(String pURL, String pUser, String pPassword, List<String> pInitStatements)
	{
		mURL = pURL;
		mUser = pUser;
		mPassword = pPassword;
		mInitStatements = pInitStatements;
	}

	public synchronized Connection getConnection() throws SQLException
	{
		if (mStopped)
			throw new SQLException("The connection pool of " + mURL + " has been stopped");

		Connection vConnection = mIdle.poll();
		return vConnection != null ? vConnection : openConnection();
	}

	/**
	 * Hands back a connection in auto-commit mode for reuse.
	 */
	public synchronized void releaseConnection(Connection pConnection)
	{
		if (mStopped)
			close(pConnection);
		else
			mIdle.push(pConnection);
	}

	/**
	 * Closes a connection that failed instead of reusing it (an open transaction is rolled back).
	 */
	public void discardConnection(Connection pConnection)
	{
		try
		{
			if (!pConnection.getAutoCommit())
				pConnection.rollback();
		}
		catch (SQLException e)
		{
		}
		close(pConnection);
	}

	public synchronized void stop() throws SQLException
	{
		mStopped = true;
		while (!mIdle.isEmpty())
			close(mIdle.pop());
	}

	private Connection openConnection() throws SQLException
	{
		Connection vConnection = mUser == null ? DriverManager.getConnection(mURL) : DriverManager.getConnection(mURL, mUser, mPassword);

		if (mInitStatements != null)
		{
			if (isNewDatabase(vConnection))
				runInitStatements(vConnection);
			mInitStatements = null;
		}
		return vConnection;
	}

	private boolean isNewDatabase(Connection pConnection) throws SQLException
	{
		for (SQLWarning vWarning = pConnection.getWarnings(); vWarning != null; vWarning = vWarning.getNextWarning())
		{
			if (DATABASE_EXISTS.equals(vWarning.getSQLState()))
				return false;
		}
		return true;
	}

	private void runInitStatements(Connection pConnection) throws SQLException
	{
		pConnection.setAutoCommit(false);
		try (Statement vStatement = pConnection.createStatement())
		{
			for (String vSQL : mInitStatements)
				vStatement.execute(vSQL);
			pConnection.commit();
		}
		catch (SQLException e)
		{
			discardConnection(pConnection);
			throw e;
		}
		pConnection.setAutoCommit(true);
	}

	private static void close(Connection pConnection)
	{
		try
		{
			pConnection.close();
		}
		catch (SQLException e)
		{
		}
	}
}
