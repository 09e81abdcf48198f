package za.co.quanovex.aquatronica;

import java.util.Date;

/**
 * One manual water parameter reading. The name is a WaterParameterType constant name; an ID of -1
 * marks a reading not yet saved.
 */
public class WaterParameter
{
	private int mID;
	private Date mTime;
	private String mName;
	private double mValue;
	private Tank mTank;

	public WaterParameter(int pID, Date pTime, String pName, double pValue, Tank pTank)
	{
		mID = pID;
		mTime = pTime;
		mName = pName;
		mValue = pValue;
		mTank = pTank;
	}

	public WaterParameter(Date pTime, String pName, double pValue, Tank pTank)
	{
		// Delegates with -1, so a reading made here counts as unsaved until setID is called.
		this(-1, pTime, pName, pValue, pTank);
	}

	public int getID()
	{
		return mID;
	}

	/**
	 * Only the ID has a setter. Time, name, value and tank are fixed at construction.
	 */
	public void setID(int pID)
	{
		mID = pID;
	}

	public Date getTime()
	{
		return mTime;
	}

	public String getName()
	{
		return mName;
	}

	public double getValue()
	{
		return mValue;
	}

	public Tank getTank()
	{
		return mTank;
	}
}
