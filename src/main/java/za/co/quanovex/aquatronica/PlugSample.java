package za.co.quanovex.aquatronica;

import java.util.Date;

/**
 * One plug of a sample. The status is the raw numeric code the controller reports.
 */
public class PlugSample
{
	private int mPlugID;
	private String mName;
	private Date mTime;
	private String mStatus;

	public PlugSample(int pPlugID, String pName, Date pTime, String pStatus)
	{
		mPlugID = pPlugID;
		mName = pName;
		mTime = pTime;
		mStatus = pStatus;
	}

	public int getPlugID()
	{
		return mPlugID;
	}

	public String getName()
	{
		return mName;
	}

	public String getStatus()
	{
		// The code is kept as text, and callers parse or compare it themselves.
		return mStatus;
	}
}
