package za.co.quanovex.aquatronica;

import java.util.Date;

/**
 * One stored plug reading: its time, whether the plug was on, and the status text.
 */
public class PlugData
{
	/**
	 * Plug override states. The code is the S value of the controller's plug command.
	 */
	public enum OverridePlugState
	{
		/**
		 * The codes do not follow declaration order, since ForcedOff is 0. Send getCode and never
		 * ordinal().
		 */
		ForcedOn(1),
		ForcedOff(0),
		Auto(2);

		private int mCode;

		private OverridePlugState(int pCode)
		{
			mCode = pCode;
		}

		public int getCode()
		{
			return mCode;
		}
	}

	private Date mTime;
	private boolean mOn;
	private String mStatus;

	public PlugData(Date pTime, boolean pOn, String pStatus)
	{
		mTime = pTime;
		mOn = pOn;
		mStatus = pStatus;
	}

	public Date getTime()
	{
		return mTime;
	}

	public boolean isOn()
	{
		return mOn;
	}

	public String getStatus()
	{
		return mStatus;
	}
}
