/*
 * Carries one sensor's identity and flags. NotificationModule monitors only sensors whose
 * notify-on-alert flag is set when the module is built, so later setNotifyOnAlert calls do not
 * reach a running module.
 */
package za.co.quanovex.aquatronica;

/**
 * A sensor_definition row as the notification settings use it.
 */
public class SensorDefinition
{
	private int mID;
	private String mName;
	private boolean mDiscrete;
	private boolean mNotifyOnAlert;

	public SensorDefinition(int pID, String pName, boolean pDiscrete, boolean pNotifyOnAlert)
	{
		mID = pID;
		mName = pName;
		mDiscrete = pDiscrete;
		mNotifyOnAlert = pNotifyOnAlert;
	}

	public int getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public boolean isNotifyOnAlert()
	{
		return mNotifyOnAlert;
	}

	public void setNotifyOnAlert(boolean pNotifyOnAlert)
	{
		mNotifyOnAlert = pNotifyOnAlert;
	}
}
