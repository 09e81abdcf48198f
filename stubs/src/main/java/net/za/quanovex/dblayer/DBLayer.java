package net.za.quanovex.dblayer;

// Replaces the maker's library class of the same name: queries and transactions over the JDBC
// pools of the application context, each named by its database name.

import java.sql.Connection;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.za.quanovex.dblayer.conn.pool.DBConnectionPool;
import net.za.quanovex.dblayer.locking.XLayerProperties;
import net.za.quanovex.dblayer.trans.SQLBatch;
import net.za.quanovex.dblayer.trans.SQLStatement;
import net.za.quanovex.dblayer.trans.TransactionResult;
import net.za.quanovex.dblayer.trans.support.SerialField;

public class DBLayer
{
	private interface Work<T>
	{
		T run(Connection pConnection) throws SQLException;
	}

	private final Map<String, DBConnectionPool> mPools;

	/**
	 * pPools is the context's live map of pools by database name.
	 */
	public DBLayer(Map<String, DBConnectionPool> pPools)
	{
		mPools = pPools;
	}

	/**
	 * One Map per row, keyed by the column labels the driver reports (Derby: upper case).
	 */
	public List<Map<String, Object>> queryDatabase(final String pSQL, final Object[] pParameters, String pDBName)
	{
		return execute(pDBName, new Work<List<Map<String, Object>>>()
		{
			public List<Map<String, Object>> run(Connection pConnection) throws SQLException
			{
				List<Map<String, Object>> vRows = new ArrayList<Map<String, Object>>();
				try (PreparedStatement vStatement = pConnection.prepareStatement(pSQL))
				{
					bindParameters(vStatement, pParameters, null);
					try (ResultSet vResultSet = vStatement.executeQuery())
					{
						ResultSetMetaData vMetaData = vResultSet.getMetaData();
						while (vResultSet.next())
						{
							Map<String, Object> vRow = new LinkedHashMap<String, Object>();
							for (int i = 1; i <= vMetaData.getColumnCount(); i++)
								vRow.put(vMetaData.getColumnLabel(i), vResultSet.getObject(i));
							vRows.add(vRow);
						}
					}
				}
				return vRows;
			}
		});
	}

	/**
	 * The first column of the first row, or null when there is no row.
	 */
	public Object queryDatabaseScalar(final String pSQL, final Object[] pParameters, String pDBName)
	{
		return execute(pDBName, new Work<Object>()
		{
			public Object run(Connection pConnection) throws SQLException
			{
				try (PreparedStatement vStatement = pConnection.prepareStatement(pSQL))
				{
					bindParameters(vStatement, pParameters, null);
					try (ResultSet vResultSet = vStatement.executeQuery())
					{
						return vResultSet.next() ? vResultSet.getObject(1) : null;
					}
				}
			}
		});
	}

	public TransactionResult submitTransaction(SQLStatement pStatement, String pDBName)
	{
		SQLBatch vBatch = new SQLBatch(true, pDBName);
		vBatch.addSQLStatement(pStatement);
		return submitTransaction(vBatch);
	}

	public TransactionResult submitTransaction(SQLStatement pStatement, String pDBName, XLayerProperties pProperties)
	{
		return submitTransaction(pStatement, pDBName);
	}

	/**
	 * Runs the statements in order in one transaction: all commit, or on any failure all roll back
	 * and a DBLayerException is thrown.
	 */
	public TransactionResult submitTransaction(final SQLBatch pBatch)
	{
		return execute(pBatch.getDBName(), new Work<TransactionResult>()
		{
			public TransactionResult run(Connection pConnection) throws SQLException
			{
				TransactionResult vResult = new TransactionResult();
				pConnection.setAutoCommit(false);
				for (SQLStatement vStatement : pBatch.getSQLStatements())
					runStatement(pConnection, vStatement, vResult);
				pConnection.commit();
				pConnection.setAutoCommit(true);
				return vResult;
			}
		});
	}

	/**
	 * The connection goes back to the pool after success; after a failure it is rolled back and
	 * closed.
	 */
	private <T> T execute(String pDBName, Work<T> pWork)
	{
		DBConnectionPool vPool = mPools.get(pDBName);
		if (vPool == null)
			throw new DBLayerException("No database named " + pDBName + " is configured");

		Connection vConnection = null;
		boolean vSuccess = false;
		try
		{
			vConnection = vPool.getConnection();
			T vResult = pWork.run(vConnection);
			vSuccess = true;
			return vResult;
		}
		catch (SQLException e)
		{
			throw new DBLayerException(e.getMessage(), e);
		}
		finally
		{
			if (vConnection != null)
			{
				if (vSuccess)
					vPool.releaseConnection(vConnection);
				else
					vPool.discardConnection(vConnection);
			}
		}
	}

	/**
	 * A serial insert keeps its key: through the sequence it names (PostgreSQL), else through the
	 * driver's generated keys (Derby identity).
	 */
	private void runStatement(Connection pConnection, SQLStatement pStatement, TransactionResult pResult) throws SQLException
	{
		boolean vGeneratedKeys = pStatement.isReturnSerial() && pStatement.getSequenceName() == null;
		try (PreparedStatement vStatement = vGeneratedKeys ? pConnection.prepareStatement(pStatement.getSQL(), Statement.RETURN_GENERATED_KEYS) : pConnection.prepareStatement(pStatement.getSQL()))
		{
			bindParameters(vStatement, pStatement.getParameters(), pResult);
			vStatement.execute();

			if (!pStatement.isReturnSerial())
				return;

			if (vGeneratedKeys)
			{
				try (ResultSet vKeys = vStatement.getGeneratedKeys())
				{
					vKeys.next();
					pResult.addSerial(pStatement.getSerialName(), vKeys.getInt(1));
				}
			}
			else
			{
				try (PreparedStatement vCurrval = pConnection.prepareStatement("select currval(cast(? as regclass))"))
				{
					vCurrval.setString(1, pStatement.getSequenceName());
					try (ResultSet vKey = vCurrval.executeQuery())
					{
						vKey.next();
						pResult.addSerial(pStatement.getSerialName(), vKey.getInt(1));
					}
				}
			}
		}
	}

	/**
	 * A SerialField becomes the key generated earlier in the transaction. A java.util.Date binds as
	 * a time, date or timestamp after the parameter's SQL type; a null binds as a null of that type.
	 */
	private void bindParameters(PreparedStatement pStatement, Object[] pParameters, TransactionResult pResult) throws SQLException
	{
		if (pParameters == null)
			return;

		ParameterMetaData vMetaData = null;
		for (int i = 0; i < pParameters.length; i++)
		{
			Object vValue = pParameters[i];
			if (vValue instanceof SerialField)
			{
				String vSerialName = ((SerialField) vValue).getSerialName();
				vValue = pResult == null ? null : pResult.getSerial(vSerialName);
				if (vValue == null)
					throw new SQLException("No key was generated earlier in the transaction for serial " + vSerialName);
			}

			if (vValue != null && !(vValue instanceof Date))
			{
				pStatement.setObject(i + 1, vValue);
				continue;
			}

			if (vMetaData == null)
				vMetaData = pStatement.getParameterMetaData();
			int vType = vMetaData.getParameterType(i + 1);

			if (vValue == null)
				pStatement.setNull(i + 1, vType);
			else if (vType == Types.TIME)
				pStatement.setTime(i + 1, new Time(((Date) vValue).getTime()));
			else if (vType == Types.DATE)
				pStatement.setDate(i + 1, new java.sql.Date(((Date) vValue).getTime()));
			else
				pStatement.setTimestamp(i + 1, new Timestamp(((Date) vValue).getTime()));
		}
	}
}
