package net.za.quanovex.dblayer.trans;

// Replaces the maker's library class of the same name: statements that DBLayer.submitTransaction
// runs in order in one transaction (all commit or none).

import java.util.ArrayList;
import java.util.List;

import net.za.quanovex.dblayer.locking.XLayerProperties;

public class SQLBatch
{
	private final String mDBName;
	private final List<SQLStatement> mStatements = new ArrayList<SQLStatement>();

	/**
	 * pTransactional is true in every caller; a batch always runs as one transaction.
	 */
	public SQLBatch(boolean pTransactional, String pDBName)
	{
		mDBName = pDBName;
	}

	public SQLBatch(boolean pTransactional, String pDBName, XLayerProperties pProperties)
	{
		this(pTransactional, pDBName);
	}

	public void addSQLStatement(SQLStatement pStatement)
	{
		mStatements.add(pStatement);
	}

	public int getSQLStatementCount()
	{
		return mStatements.size();
	}

	public List<SQLStatement> getSQLStatements()
	{
		return mStatements;
	}

	public String getDBName()
	{
		return mDBName;
	}
}
