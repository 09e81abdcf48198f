package net.za.quanovex.dblayer.trans;

// Replaces the maker's library class of the same name: one SQL statement with its parameters.

public class SQLStatement
{
	private final String mSQL;
	private final Object[] mParameters;
	private final boolean mReturnSerial;
	private final String mSerialName;
	private final String mSequenceName;

	public SQLStatement(String pSQL, Object[] pParameters, boolean pReturnSerial)
	{
		this(pSQL, pParameters, pReturnSerial, null, true, null);
	}

	/**
	 * pReturnSerial: the statement is an insert whose generated key is kept under pSerialName
	 * (read through the driver's generated keys). pPrepared is always true in the callers;
	 * statements always run as prepared statements.
	 */
	public SQLStatement(String pSQL, Object[] pParameters, boolean pReturnSerial, String pSerialName, boolean pPrepared)
	{
		this(pSQL, pParameters, pReturnSerial, pSerialName, pPrepared, null);
	}

	/**
	 * pSequenceName: the key is read back as currval of this sequence (PostgreSQL).
	 */
	public SQLStatement(String pSQL, Object[] pParameters, boolean pReturnSerial, String pSerialName, boolean pPrepared, String pSequenceName)
	{
		mSQL = pSQL;
		mParameters = pParameters;
		mReturnSerial = pReturnSerial;
		mSerialName = pSerialName;
		mSequenceName = pSequenceName;
	}

	public String getSQL()
	{
		return mSQL;
	}

	public Object[] getParameters()
	{
		return mParameters;
	}

	public boolean isReturnSerial()
	{
		return mReturnSerial;
	}

	public String getSerialName()
	{
		return mSerialName;
	}

	public String getSequenceName()
	{
		return mSequenceName;
	}
}
