package za.co.quanovex.aquatronica;

import java.util.Date;

/**
 * One tank maintenance log entry. An ID of -1 marks an entry not yet saved.
 */
public class TankLogEntry
{
	private int mID;
	private String mSubject;
	private String mDescription;
	private Date mTime;
	private Tank mTank;
	private boolean mPlot;

	public TankLogEntry(int pID, String pSubject, String pDescription, Date pTime, Tank pTank, boolean pPlot)
	{
		mID = pID;
		mSubject = pSubject;
		mDescription = pDescription;
		mTime = pTime;
		mTank = pTank;
		mPlot = pPlot;
	}

	public TankLogEntry(String pSubject, String pDescription, Date pTime, Tank pTank, boolean pPlot)
	{
		// The new entry gets ID -1 until setID gives it another.
		this(-1, pSubject, pDescription, pTime, pTank, pPlot);
	}

	public int getID()
	{
		return mID;
	}

	/**
	 * Used when an edited entry is saved, so the new object keeps the old entry's ID.
	 */
	public void setID(int pID)
	{
		mID = pID;
	}

	public boolean isNew()
	{
		// Any negative ID counts as unsaved, not only -1.
		return mID < 0;
	}

	public String getSubject()
	{
		return mSubject;
	}

	public String getDescription()
	{
		return mDescription;
	}

	public Date getTime()
	{
		return mTime;
	}

	public Tank getTank()
	{
		return mTank;
	}

	/**
	 * True when the entry is shown on graphs.
	 */
	public boolean isPlot()
	{
		return mPlot;
	}
}
