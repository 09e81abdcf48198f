/*
 * Holds the notification settings as one value set entirely by its constructor, with no setters.
 * NotificationModule reads them once when it is built, so a change needs a new module. The lists
 * are kept as passed, so the caller and the getters share the same list objects.
 */
package za.co.quanovex.aquatronica;

import java.util.Date;
import java.util.List;

/**
 * The notification settings: the monitored sensors, the recipients, the alert and summary
 * templates and the alert options.
 */
public class NotificationDetails
{
	/**
	 * Stored by name (toString) and read back with valueOf.
	 */
	public enum SummaryUpdateFrequency
	{
		/**
		 * NotificationModule tests only for Hourly, so Daily, and a null frequency too, give a
		 * daily summary at the set time.
		 */
		Daily,
		Hourly
	}

	private List<SensorDefinition> mSensorDefinitions;
	private List<String> mReceiverEmailAddresses;
	/**
	 * Gates only the sensor alarm and cleared e-mails; the missing-device and controller
	 * disconnect alarms each have their own flag below.
	 */
	private boolean mAlertEnabled;
	/**
	 * Alert subjects and bodies may hold ${pattern} tokens that NotificationModule replaces with
	 * the current date and time; the alarm or cleared item text is appended after the expanded
	 * body.
	 */
	private String mNewAlertTemplateSubject;
	private String mNewAlertTemplateBody;
	private String mClearedAlertTemplateSubject;
	private String mClearedAlertTemplateBody;
	/**
	 * Sent as it is, without the ${pattern} expansion the alert templates get.
	 */
	private String mSummaryUpdateNotificationSubject;
	private boolean mSummaryEnabled;
	private SummaryUpdateFrequency mSummaryUpdateFrequency;
	/**
	 * A null time makes the daily summary run at 20:00.
	 */
	private Date mSummaryOfUpdateTime;
	/**
	 * Seconds. An alarm for a source already alarmed within this time is skipped; for example, 300
	 * drops a second alarm that comes less than 300000 ms after the first. Null turns the dead
	 * time off.
	 */
	private Integer mDeadTimeAlertNotification;
	private boolean mAlertOnMissingDevicesEnabled;
	private boolean mAlertOnAquaStatsDisconnected;
	/**
	 * Seconds a controller disconnect must last before its one alarm; null raises the alarm on the
	 * first disconnected sample.
	 */
	private Integer mAlertOnAquaStatsDisconnectedDelay;

	public NotificationDetails(List<SensorDefinition> pSensorDefinitions, List<String> pReceiverEmailAddresses, boolean pAlertEnabled, String pNewAlertTemplateSubject, String pNewAlertTemplateBody, String pClearedAlertTemplateSubject, String pClearedAlertTemplateBody, String pSummaryUpdateNotificationSubject, boolean pSummaryEnabled, SummaryUpdateFrequency pSummaryUpdateFrequency, Date pSummaryOfUpdateTime, Integer pDeadTimeAlertNotification, boolean pAlertOnMissingDevicesEnabled, boolean pAlertOnAquaStatsDisconnected, Integer pAlertOnAquaStatsDisconnectedDelay)
	{
		mSensorDefinitions = pSensorDefinitions;
		mReceiverEmailAddresses = pReceiverEmailAddresses;
		mAlertEnabled = pAlertEnabled;
		mNewAlertTemplateSubject = pNewAlertTemplateSubject;
		mNewAlertTemplateBody = pNewAlertTemplateBody;
		mClearedAlertTemplateSubject = pClearedAlertTemplateSubject;
		mClearedAlertTemplateBody = pClearedAlertTemplateBody;
		mSummaryUpdateNotificationSubject = pSummaryUpdateNotificationSubject;
		mSummaryEnabled = pSummaryEnabled;
		mSummaryUpdateFrequency = pSummaryUpdateFrequency;
		mSummaryOfUpdateTime = pSummaryOfUpdateTime;
		mDeadTimeAlertNotification = pDeadTimeAlertNotification;
		mAlertOnMissingDevicesEnabled = pAlertOnMissingDevicesEnabled;
		mAlertOnAquaStatsDisconnected = pAlertOnAquaStatsDisconnected;
		mAlertOnAquaStatsDisconnectedDelay = pAlertOnAquaStatsDisconnectedDelay;
	}

	public List<SensorDefinition> getSensorDefinitions()
	{
		return mSensorDefinitions;
	}

	public List<String> getReceiverEmailAddresses()
	{
		return mReceiverEmailAddresses;
	}

	/**
	 * The recipients joined with commas, "" when there are none.
	 */
	public String getReceiverEmailAddressesAsCSV()
	{
		return String.join(",", mReceiverEmailAddresses);
	}

	public boolean isAlertEnabled()
	{
		return mAlertEnabled;
	}

	public String getNewAlertTemplateSubject()
	{
		return mNewAlertTemplateSubject;
	}

	public String getNewAlertTemplateBody()
	{
		return mNewAlertTemplateBody;
	}

	public String getClearedAlertTemplateSubject()
	{
		return mClearedAlertTemplateSubject;
	}

	public String getClearedAlertTemplateBody()
	{
		return mClearedAlertTemplateBody;
	}

	public String getSummaryUpdateNotificationSubject()
	{
		return mSummaryUpdateNotificationSubject;
	}

	public boolean isSummaryEnabled()
	{
		return mSummaryEnabled;
	}

	public SummaryUpdateFrequency getSummaryUpdateFrequency()
	{
		return mSummaryUpdateFrequency;
	}

	/**
	 * Only the hour and minute count. Null when no time was stored.
	 */
	public Date getSummaryOfUpdateTime()
	{
		return mSummaryOfUpdateTime;
	}

	public Integer getDeadTimeAlertNotification()
	{
		return mDeadTimeAlertNotification;
	}

	public boolean isAlertOnMissingDevicesEnabled()
	{
		return mAlertOnMissingDevicesEnabled;
	}

	public boolean isAlertOnAquaStatsDisconnected()
	{
		return mAlertOnAquaStatsDisconnected;
	}

	public Integer getAlertOnAquaStatsDisconnectedDelay()
	{
		return mAlertOnAquaStatsDisconnectedDelay;
	}
}
