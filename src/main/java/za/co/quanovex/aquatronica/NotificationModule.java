package za.co.quanovex.aquatronica;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.quanovex.aquatronica.config.Configuration;

/**
 * Sends the e-mails set up under Alerts > Alerts and Notifications: sensor alarms, disconnected
 * devices, the controller disconnect and the summary. The settings are read once, when the module
 * is created.
 */
public class NotificationModule
{
	/**
	 * Group 1 is the text between ${ and the first }, so a pattern cannot itself contain a closing
	 * brace. For example, ${HH:mm} becomes the current hour and minute.
	 */
	private static final Pattern DATE_VARIABLE = Pattern.compile("\\$\\{([^}]*)\\}");

	private AquatronicaInterface mAquatronicaInterface;
	private NotificationDetails mNotificationDetails;
	private Set<String> mMonitoredSensors = new HashSet<String>();
	/**
	 * Holds the devices found missing by the last check. Only devices not in it raise an alarm, so
	 * a device that comes back and then goes missing again alerts again.
	 */
	private Set<String> mMissingDevices = new HashSet<String>();
	/**
	 * Time of the last alarm e-mail sent per source, for the dead time.
	 */
	private Map<String, Long> mLastAlarmSent = new HashMap<String, Long>();
	/**
	 * Start of the current controller disconnect, 0 while connected.
	 */
	private long mDisconnectedSince = 0;
	private boolean mDisconnectAlarmRaised = false;
	/**
	 * Volatile because the summary timer thread reads it while checkStatus writes it.
	 */
	private volatile AquatronicaSample mLatestSample = null;
	private volatile boolean mTerminated = false;
	private Timer mSummaryTimer = null;

	public NotificationModule(Configuration pConfiguration)
	{
		mAquatronicaInterface = new AquatronicaInterface(pConfiguration);
		mNotificationDetails = mAquatronicaInterface.getNotificationDetails();
		for (SensorDefinition vSensorDefinition : mNotificationDetails.getSensorDefinitions())
		{
			if (vSensorDefinition.isNotifyOnAlert())
			{
				mMonitoredSensors.add(vSensorDefinition.getName());
			}
		}
		if (mNotificationDetails.isSummaryEnabled())
		{
			// A daemon timer, so it never keeps the JVM alive.
			mSummaryTimer = new Timer("Summary notification", true);
			scheduleSummary();
		}
	}

	/**
	 * pPrevious may be null, but pCurrent may not. Sensor alarms fire only when the alarm state
	 * changes between the two samples, not on every sample spent in alarm.
	 */
	public void checkStatus(AquatronicaSample pPrevious, AquatronicaSample pCurrent)
	{
		mLatestSample = pCurrent;
		// A good sample ends a controller disconnect.
		mDisconnectedSince = 0;
		mDisconnectAlarmRaised = false;

		if (mNotificationDetails.isAlertOnMissingDevicesEnabled())
		{
			// The database is read before any mail goes out, so a failure here sends nothing and
			// the same sample pair is checked again next time.
			Set<String> vMissing = new LinkedHashSet<String>();
			for (RawSensor vSensor : mAquatronicaInterface.getMissingSensors(mAquatronicaInterface.getSensorsFromDB(), mAquatronicaInterface.getSensorsFromAquatronica(pCurrent)))
			{
				vMissing.add("Sensor " + vSensor.getName());
			}
			for (RawPowerunit vPowerunit : mAquatronicaInterface.getMissingPowerUnits(mAquatronicaInterface.getPowerUnitsFromDB(), mAquatronicaInterface.getPowerUnitsFromAquatronica(pCurrent)))
			{
				vMissing.add("Powerunit " + vPowerunit.getName());
			}
			for (String vDevice : vMissing)
			{
				if (!mMissingDevices.contains(vDevice))
				{
					sendAlarm(vDevice, vDevice + " - Disconnected");
				}
			}
			// The set is replaced rather than merged, so devices that have reappeared drop out of
			// it.
			mMissingDevices = vMissing;
		}

		if (mNotificationDetails.isAlertEnabled())
		{
			for (String vSensorName : pCurrent.getSensorData().keySet())
			{
				if (!mMonitoredSensors.contains(vSensorName))
				{
					continue;
				}
				SensorData vNow = pCurrent.getSensorData().get(vSensorName);
				SensorData vBefore = pPrevious == null ? null : pPrevious.getSensorData().get(vSensorName);
				boolean vInAlarm = EventCodes.isSensorInAlarm(vNow.getStatusCode());
				// No previous sample, or a sensor new to it, counts as not in alarm.
				boolean vWasInAlarm = vBefore != null && EventCodes.isSensorInAlarm(vBefore.getStatusCode());
				String vItem = vSensorName + " " + vNow.getValue() + " - " + vNow.getStatus();
				if (vInAlarm && !vWasInAlarm)
				{
					// The "Alarm " prefix keeps a sensor's dead time apart from its "Sensor "
					// missing-device key.
					sendAlarm("Alarm " + vSensorName, vItem);
				}
				else if (!vInAlarm && vWasInAlarm)
				{
					// Cleared notices skip the dead time check and do not update mLastAlarmSent.
					send(expand(mNotificationDetails.getClearedAlertTemplateSubject()), expand(mNotificationDetails.getClearedAlertTemplateBody()) + vItem);
				}
			}
		}
	}

	/**
	 * Called on each sample the controller answers with result code 5. One alarm once the
	 * disconnect has lasted the configured delay; the next checkStatus ends the episode.
	 */
	public void disconnectedFromAquatronica()
	{
		if (!mNotificationDetails.isAlertOnAquaStatsDisconnected() || mDisconnectAlarmRaised)
		{
			return;
		}
		long vNow = System.currentTimeMillis();
		if (mDisconnectedSince == 0)
		{
			mDisconnectedSince = vNow;
		}
		Integer vDelay = mNotificationDetails.getAlertOnAquaStatsDisconnectedDelay();
		// The 1000L keeps the product a long. A delay of 300 waits 300000 ms from the first
		// disconnected sample.
		if (vDelay == null || vNow - mDisconnectedSince >= vDelay * 1000L)
		{
			// The flag is set before sending, so a failed send is not tried again within the same
			// disconnect.
			mDisconnectAlarmRaised = true;
			sendAlarm("Controller", "Disconnected from controller");
		}
	}

	/**
	 * Synchronized with scheduleSummary, so a summary run cannot schedule on the timer after
	 * cancel, which Timer rejects with IllegalStateException.
	 */
	public synchronized void terminate()
	{
		mTerminated = true;
		if (mSummaryTimer != null)
		{
			mSummaryTimer.cancel();
		}
	}

	/**
	 * Sends the new-alarm template with the item appended, unless an alarm for the same source
	 * was sent within the dead time.
	 */
	private void sendAlarm(String pSource, String pItem)
	{
		long vNow = System.currentTimeMillis();
		Integer vDeadTime = mNotificationDetails.getDeadTimeAlertNotification();
		Long vLastSent = mLastAlarmSent.get(pSource);
		if (vDeadTime != null && vLastSent != null && vNow - vLastSent < vDeadTime * 1000L)
		{
			System.out.println("Alarm e-mail within the dead time skipped: " + pItem);
			return;
		}
		if (send(expand(mNotificationDetails.getNewAlertTemplateSubject()), expand(mNotificationDetails.getNewAlertTemplateBody()) + pItem))
		{
			// The time is recorded only when the send succeeded, so a failed alarm is tried again
			// on the next trigger without waiting out the dead time.
			mLastAlarmSent.put(pSource, vNow);
		}
	}

	private boolean send(String pSubject, String pBody)
	{
		if (mTerminated)
		{
			return false;
		}
		try
		{
			mAquatronicaInterface.sendEmail(mNotificationDetails, pSubject, pBody);
			return true;
		}
		catch (Exception e)
		{
			System.out.println("");
			System.out.println("Could not send the e-mail \"" + pSubject + "\": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Replaces each ${pattern} with the current date and time in that SimpleDateFormat pattern.
	 * A token that is no valid pattern stays as it is.
	 */
	private String expand(String pTemplate)
	{
		Date vNow = new Date();
		Matcher vMatcher = DATE_VARIABLE.matcher(pTemplate);
		StringBuffer vResult = new StringBuffer();
		while (vMatcher.find())
		{
			String vText;
			try
			{
				// Formats in the default locale and time zone. SimpleDateFormat throws
				// IllegalArgumentException for a bad pattern.
				vText = new SimpleDateFormat(vMatcher.group(1)).format(vNow);
			}
			catch (IllegalArgumentException e)
			{
				vText = vMatcher.group();
			}
			// quoteReplacement stops a $ or \ in the formatted text from being read as a group
			// reference.
			vMatcher.appendReplacement(vResult, Matcher.quoteReplacement(vText));
		}
		vMatcher.appendTail(vResult);
		return vResult.toString();
	}

	/**
	 * Schedules the next summary: the next full hour, or the next occurrence of the set time of
	 * day (20:00 when none is stored). Each run schedules the one after it.
	 */
	private synchronized void scheduleSummary()
	{
		if (mTerminated)
		{
			return;
		}
		Calendar vNext = Calendar.getInstance();
		vNext.set(Calendar.SECOND, 0);
		vNext.set(Calendar.MILLISECOND, 0);
		if (mNotificationDetails.getSummaryUpdateFrequency() == NotificationDetails.SummaryUpdateFrequency.Hourly)
		{
			vNext.set(Calendar.MINUTE, 0);
			vNext.add(Calendar.HOUR_OF_DAY, 1);
		}
		else
		{
			int vHour = 20;
			int vMinute = 0;
			if (mNotificationDetails.getSummaryOfUpdateTime() != null)
			{
				Calendar vTime = Calendar.getInstance();
				vTime.setTime(mNotificationDetails.getSummaryOfUpdateTime());
				vHour = vTime.get(Calendar.HOUR_OF_DAY);
				vMinute = vTime.get(Calendar.MINUTE);
			}
			vNext.set(Calendar.HOUR_OF_DAY, vHour);
			vNext.set(Calendar.MINUTE, vMinute);
			// A time equal to now also counts as past. At 20:30 with 20:00 set, the next run is
			// 20:00 the following day.
			if (!vNext.after(Calendar.getInstance()))
			{
				vNext.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		mSummaryTimer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// With no sample yet the mail is skipped but the run still reschedules, so the
				// chain only stops at terminate.
				AquatronicaSample vSample = mLatestSample;
				if (vSample != null)
				{
					send(mNotificationDetails.getSummaryUpdateNotificationSubject(), mAquatronicaInterface.createReport(vSample));
				}
				scheduleSummary();
			}
		}, vNext.getTime());
	}
}
