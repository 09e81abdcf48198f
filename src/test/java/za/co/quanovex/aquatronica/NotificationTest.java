package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.Message;
import jakarta.mail.internet.MimeMessage;
import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.MutableConfiguration;

/**
 * E-mail alerts and summaries (Alerts > Alerts and Notifications), with GreenMail on localhost as the
 * SMTP server and samples the program takes from the controller stand-in (one loop about every 5 s).
 * The steps build on each other; the stand-in logs each sample it serves, which paces the waits.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class NotificationTest
{
	private static final String RECIPIENT = "keeper@localhost";
	private static final String TEMPERATURE_ALARM = "Temperature 25.4 - Alarm";
	private static final String TEMPERATURE_NORMAL = "Temperature 25.4 - Normal";
	/**
	 * Dead time in seconds, saved in saveSettings; steps 5 and 9 time their waits from it.
	 */
	private static final int DEAD_TIME = 40;
	/**
	 * Seconds of disconnection before the controller disconnect alarm, checked in step 9.
	 */
	private static final int DISCONNECT_DELAY = 10;

	/**
	 * Everything printed while the class runs; requests() counts in it, and step 8 looks for the
	 * printed mail in it.
	 */
	private final ByteArrayOutputStream mOut = new ByteArrayOutputStream();
	/**
	 * Keyed by the text before '='; a later line for the same key replaces the earlier one and
	 * keeps its place.
	 */
	private final Map<String, String> mState = new LinkedHashMap<>();
	/**
	 * Mail received by a GreenMail instance that step 8 stopped, so counts still include it.
	 */
	private final List<MimeMessage> mEarlierMails = new ArrayList<>();
	private ServerSetup mSMTP;
	private GreenMail mGreenMail;
	private JFrame mFrame;
	/**
	 * Only its hour and minute are set, on the epoch day, for the daily summary.
	 */
	private Calendar mSummaryTime;

	@BeforeAll
	void start() throws Exception
	{
		cleanWorkDir();
		PrintStream vOut = System.out;
		// Both write methods pass bytes to the console and to mOut, so bulk writes reach both
		// without being split into single bytes.
		System.setOut(new PrintStream(new OutputStream()
		{
			public void write(int pByte)
			{
				vOut.write(pByte);
				mOut.write(pByte);
			}

			public void write(byte[] pBytes, int pOffset, int pLength)
			{
				vOut.write(pBytes, pOffset, pLength);
				mOut.write(pBytes, pOffset, pLength);
			}
		}, true));
		// Port 0 gives a free port; the socket is closed again so GreenMail can bind that port.
		try (java.net.ServerSocket vSocket = new java.net.ServerSocket(0))
		{
			mSMTP = new ServerSetup(vSocket.getLocalPort(), "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		}
		startGreenMail();
		state();
		configure(startStandIn("standin.ControllerStandIn", "state.properties"), null);
		MutableConfiguration vConfiguration = new MutableConfiguration();
		vConfiguration.setSMTPIP("127.0.0.1");
		vConfiguration.setSMTPPort(mSMTP.getPort());
		vConfiguration.setMailFromAddress("aquastats@localhost");
		vConfiguration.save();
		mFrame = startProgram(true);
	}

	@Test
	@Order(1)
	void sendTestEmailReachesTheSmtpServerAfterItsTwoChecks() throws Exception
	{
		Window vAlerts = openAlerts();
		click(button(vAlerts, "Send Test Email(s)"));
		// The recipient check comes first, before any mail is sent.
		assertTrue(answerMessage("Configuration Missing", 10000).contains("No recipients were defined."));
		// The address field is the text field in the same container as its label.
		JTextField vAddress = find(find(vAlerts, JLabel.class, l -> "Recipient's Email Address:".equals(l.getText())).getParent(), JTextField.class, t -> true);
		onEdt(() -> {
			vAddress.setText(RECIPIENT);
			return null;
		});
		click(button(vAlerts, "Add Address"));
		click(button(vAlerts, "Send Test Email(s)"));
		assertTrue(answerMessage("Notice", 30000).contains("successfully sent"));
		// Waits for the test mail to arrive; mails().get(0) is then that mail.
		await(m -> true, 1, 5000);
		MimeMessage vMail = mails().get(0);
		assertEquals("Test email from AquaStats", subject(vMail));
		assertEquals("This is a test email from AquaStats to verify your configuration is working", body(vMail));
		assertEquals(RECIPIENT, vMail.getRecipients(Message.RecipientType.TO)[0].toString());
		assertEquals("aquastats@localhost", vMail.getFrom()[0].toString());
		click(button(vAlerts, "Cancel"));

		// Without an SMTP server in File > Preferences the dialog says so first.
		smtpIP("");
		vAlerts = openAlerts();
		click(button(vAlerts, "Send Test Email(s)"));
		assertTrue(answerMessage("Configuration Missing", 10000).contains("The SMTP settings for email has not yet been defined."));
		click(button(vAlerts, "Cancel"));
		smtpIP("127.0.0.1");
		// Neither failed check sent anything.
		assertEquals(1, mails().size());
	}

	@Test
	@Order(2)
	void settingsAreReadWhenSamplingStarts() throws Exception
	{
		// Temperature and pH both in alarm from the start.
		state("sensor.1=Temperature;25.4;1", "sensor.2=pH;8.21;1");
		sampling("Start Sampling");
		samples(1);
		// Saved while sampling runs; with two more samples and still one mail, the new settings
		// did not apply until sampling restarted.
		saveSettings();
		samples(2);
		assertEquals(1, mails().size());
		sampling("Stop Sampling");
		sampling("Start Sampling");
		await(alarm(TEMPERATURE_ALARM), 1, 20000);
	}

	@Test
	@Order(3)
	void monitoredSensorsMailWhenTheyEnterAndLeaveAlarm() throws Exception
	{
		// Temperature was in alarm at the first sample (step 2): that counts as new. pH is not monitored.
		assertEquals(1, count(alarm(TEMPERATURE_ALARM)));
		// Temperature clears and Conductivity enters alarm; pH stays in alarm but is not
		// monitored.
		state("sensor.1=Temperature;25.4;0", "sensor.4=Conductivity;52.3;1");
		await(cleared(TEMPERATURE_NORMAL), 1, 20000);
		// Within Temperature's dead time: the dead time is kept per source.
		await(alarm("Conductivity 52.3 - Alarm"), 1, 20000);
		// One more sample with unchanged states sends nothing new, so each change mails only once.
		samples(1);
		assertEquals(1, count(cleared(TEMPERATURE_NORMAL)));
		assertEquals(1, count(alarm("Conductivity 52.3 - Alarm")));
		assertEquals(0, count(m -> !subject(m).equals("Tank summary") && body(m).contains("pH")));
	}

	@Test
	@Order(4)
	void datePatternsInTheTemplatesBecomeTheCurrentDate() throws Exception
	{
		MimeMessage vAlarm = one(alarm(TEMPERATURE_ALARM));
		MimeMessage vCleared = one(cleared(TEMPERATURE_NORMAL));
		// ${yyyy-MM-dd} and ${dd.MM.yyyy} in the saved templates become the mail's date in those
		// patterns.
		assertEquals("Aquarium alarm " + format("yyyy-MM-dd", vAlarm), subject(vAlarm));
		assertEquals("Since " + format("dd.MM.yyyy", vAlarm) + ": " + TEMPERATURE_ALARM, body(vAlarm));
		assertEquals("Alarm cleared " + format("yyyy-MM-dd", vCleared), subject(vCleared));
		assertEquals("Cleared " + format("dd.MM.yyyy", vCleared) + ": " + TEMPERATURE_NORMAL, body(vCleared));
	}

	@Test
	@Order(5)
	void theDeadTimeHoldsBackASecondAlarmForTheSameSource() throws Exception
	{
		long vFirst = one(alarm(TEMPERATURE_ALARM)).getSentDate().getTime();
		// The change is sampled within two loops, still inside the dead time.
		assertTrue(System.currentTimeMillis() < vFirst + (DEAD_TIME - 11) * 1000L);
		state("sensor.1=Temperature;25.4;1");
		samples(1);
		// The second Temperature alarm inside the dead time was not mailed.
		assertEquals(1, count(alarm(TEMPERATURE_ALARM)));
		state("sensor.1=Temperature;25.4;0");
		await(cleared(TEMPERATURE_NORMAL), 2, 20000);
		// The Date header has whole seconds, so one more second is waited.
		Thread.sleep(Math.max(0, vFirst + (DEAD_TIME + 1) * 1000L - System.currentTimeMillis()));
		state("sensor.1=Temperature;25.4;1");
		await(alarm(TEMPERATURE_ALARM), 2, 20000);
	}

	@Test
	@Order(6)
	void devicesMissingFromTheSampleMailOnceWhenTheyGoMissing() throws Exception
	{
		// Level and the Aux PU unit vanish from the sample.
		state("sensor.5=", "unit.2=");
		await(alarm("Sensor Level - Disconnected"), 1, 20000);
		await(alarm("Powerunit Aux PU - Disconnected"), 1, 20000);
		samples(1);
		assertEquals(1, count(alarm("Sensor Level - Disconnected")));
		assertEquals(1, count(alarm("Powerunit Aux PU - Disconnected")));
		// Restored so later samples are complete again.
		state("sensor.5=Level;1;0", "unit.2=Aux PU");
	}

	@Test
	@Order(7)
	void theSummaryGoesOutAtTheSetTimeFromADaemonTimerThatStopSamplingEnds() throws Exception
	{
		// saveSettings set the summary 30 to 90 s ahead, and the wait allows up to 120 s.
		await(m -> subject(m).equals("Tank summary"), 1, 120000);
		MimeMessage vSummary = one(m -> subject(m).equals("Tank summary"));
		// Compares only hours and minutes with the time that was set.
		assertEquals(new SimpleDateFormat("HH:mm").format(mSummaryTime.getTime()), format("HH:mm", vSummary));
		String vBody = body(vSummary);
		assertTrue(vBody.startsWith("Sensor Data:\n") && vBody.contains("\nTemperature 25.4 - ") && vBody.contains("\nMain PU\n   Return Pump, State: On") && vBody.endsWith("End of report."), vBody);
		List<Thread> vTimers = timers();
		assertTrue(vTimers.stream().allMatch(Thread::isDaemon));
		sampling("Stop Sampling");
		// Stopping sampling ends exactly one timer thread, the summary's.
		waitFor("the summary timer to end", 5000, () -> timers().size() == vTimers.size() - 1);
		// Sampling again for the steps that follow; its first sample mails Temperature's alarm again.
		long vAlarms = count(alarm(TEMPERATURE_ALARM));
		sampling("Start Sampling");
		await(alarm(TEMPERATURE_ALARM), vAlarms + 1, 20000);
	}

	@Test
	@Order(8)
	void aMailThatCannotBeSentIsPrintedAndSamplingGoesOn() throws Exception
	{
		// The controller disconnect alarm is raised from the sampling thread's error path.
		long vCleared = count(cleared(TEMPERATURE_NORMAL));
		// Kept because the stopped GreenMail instance is replaced with a new one and its mail
		// would not be counted.
		mEarlierMails.addAll(mails());
		mGreenMail.stop();
		mGreenMail = null;
		// Only output printed from here on is searched.
		int vMark = mOut.size();
		state("disconnected=true");
		// With GreenMail stopped the mail cannot be sent, and its text appears in the printed
		// output instead.
		waitFor("the failure to be printed", 40000, () -> mOut.toString(StandardCharsets.UTF_8).substring(vMark).contains("Aquarium alarm"));
		startGreenMail();
		// The first good sample after reconnecting clears the Temperature alarm, showing sampling
		// went on.
		state("disconnected=false", "sensor.1=Temperature;25.4;0");
		await(cleared(TEMPERATURE_NORMAL), vCleared + 1, 30000);
	}

	@Test
	@Order(9)
	void aControllerDisconnectMailsOnceAfterItsDelayUntilTheNextGoodSample() throws Exception
	{
		Predicate<MimeMessage> vDisconnected = alarm("Disconnected from controller");
		long vStart = System.currentTimeMillis();
		state("disconnected=true");
		long vSeen = await(vDisconnected, 1, 40000);
		// The alarm must not come before DISCONNECT_DELAY, 10 s.
		assertTrue(vSeen - vStart >= DISCONNECT_DELAY * 1000L, (vSeen - vStart) + " ms");
		samples(1);
		// Still disconnected, but no second alarm was mailed.
		assertEquals(1, count(vDisconnected));
		state("disconnected=false");
		samples(1);
		// The next alarm comes at least the delay later, so past the dead time of the first.
		Thread.sleep(Math.max(0, vSeen + (DEAD_TIME - DISCONNECT_DELAY) * 1000L - System.currentTimeMillis()));
		state("disconnected=true");
		await(vDisconnected, 2, 40000);
		state("disconnected=false");
		sampling("Stop Sampling");
	}

	/** Everything on: Temperature and Conductivity monitored, a daily summary at the next minute at least 30 s away. */
	private void saveSettings() throws Exception
	{
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		List<SensorDefinition> vSensors = vInterface.getSensorDefinitions(true);
		for (SensorDefinition vSensor : vSensors)
			vSensor.setNotifyOnAlert(vSensor.getName().equals("Temperature") || vSensor.getName().equals("Conductivity"));
		// Example: at 10:15:45, 90 s ahead is 10:17:15, so the summary is at 10:17, 75 s away; the
		// gap always falls between 30 and 90 s.
		Calendar vNext = Calendar.getInstance();
		vNext.add(Calendar.SECOND, 90);
		mSummaryTime = Calendar.getInstance();
		mSummaryTime.setTimeInMillis(0);
		mSummaryTime.set(Calendar.HOUR_OF_DAY, vNext.get(Calendar.HOUR_OF_DAY));
		mSummaryTime.set(Calendar.MINUTE, vNext.get(Calendar.MINUTE));
		// Only Temperature and Conductivity are monitored, with DEAD_TIME and DISCONNECT_DELAY
		// passed in seconds.
		vInterface.saveNotificationDetails(new NotificationDetails(vSensors, Arrays.asList(RECIPIENT), true, "Aquarium alarm ${yyyy-MM-dd}", "Since ${dd.MM.yyyy}: ", "Alarm cleared ${yyyy-MM-dd}", "Cleared ${dd.MM.yyyy}: ", "Tank summary", true, NotificationDetails.SummaryUpdateFrequency.Daily, mSummaryTime.getTime(), DEAD_TIME, true, true, DISCONNECT_DELAY));
	}

	/** Sets lines of the stand-in's state, kept across calls (an empty value removes the line). */
	private void state(String... pLines) throws Exception
	{
		for (String vLine : pLines)
			mState.put(vLine.substring(0, vLine.indexOf('=')), vLine);
		// Rewrites the whole file with every line kept so far, in the order each key was first
		// set.
		controllerState(new File("state.properties"), mState.values().toArray(new String[0]));
	}

	/** Waits until the program has handled pCount samples taken after now: the stand-in has logged one more request. */
	private void samples(int pCount) throws InterruptedException
	{
		int vStart = requests();
		// Waits for pCount + 1 new requests, with 10 s for each; samples(2) waits for 3, for up to
		// 30 s.
		waitFor(pCount + " samples", (pCount + 1) * 10000L, () -> requests() >= vStart + pCount + 1);
	}

	private int requests()
	{
		// The -1 limit keeps a trailing empty piece, so the count equals the occurrences.
		// "a/rtMon.xml" splits into two pieces, one request.
		return mOut.toString(StandardCharsets.UTF_8).split("/rtMon.xml", -1).length - 1;
	}

	private void sampling(String pItem) throws Exception
	{
		menu(mFrame, "Monitoring", pItem);
		// An empty EDT task returns only after events already queued by the menu action have run.
		onEdt(() -> null);
	}

	private void smtpIP(String pIP) throws Exception
	{
		// Only the SMTP server address changes in the saved configuration.
		MutableConfiguration vConfiguration = new MutableConfiguration();
		vConfiguration.setSMTPIP(pIP);
		vConfiguration.save();
		// The main window reads config.xml again when File > Preferences closes.
		menu(mFrame, "File", "Preferences");
		Window vPreferences = window("Preferences", 10000);
		click(button(vPreferences, "Cancel"));
		waitFor("Preferences to close", 5000, () -> !vPreferences.isShowing());
		onEdt(() -> null);
	}

	private Window openAlerts() throws Exception
	{
		menu(mFrame, "Alerts", "Alerts and Notifications");
		return window("Define Alerts", 10000);
	}

	private List<Thread> timers()
	{
		// Matches the JDK's java.util.Timer worker threads by class name.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).collect(Collectors.toList());
	}

	private void startGreenMail()
	{
		// Always the same ServerSetup, so the port saved in the program's configuration still
		// applies.
		mGreenMail = new GreenMail(mSMTP);
		mGreenMail.start();
	}

	private List<MimeMessage> mails()
	{
		// Mail from stopped instances first, then that of the running one, if any.
		List<MimeMessage> vMails = new ArrayList<>(mEarlierMails);
		if (mGreenMail != null)
			vMails.addAll(Arrays.asList(mGreenMail.getReceivedMessages()));
		return vMails;
	}

	private long count(Predicate<MimeMessage> pFilter)
	{
		return mails().stream().filter(pFilter).count();
	}

	private MimeMessage one(Predicate<MimeMessage> pFilter)
	{
		List<MimeMessage> vFound = mails().stream().filter(pFilter).collect(Collectors.toList());
		// Fails unless exactly one mail matches.
		assertEquals(1, vFound.size());
		return vFound.get(0);
	}

	/** Waits until pCount mails match; returns when. */
	private long await(Predicate<MimeMessage> pFilter, long pCount, long pMillis) throws InterruptedException
	{
		waitFor(pCount + " mails", pMillis, () -> count(pFilter) >= pCount);
		// Returns when the wait ended, not the time the mail was sent.
		return System.currentTimeMillis();
	}

	private Predicate<MimeMessage> alarm(String pItem)
	{
		// The body ends with the item because the template puts the date and ": " in front of it.
		return m -> subject(m).startsWith("Aquarium alarm") && body(m).endsWith(pItem);
	}

	private Predicate<MimeMessage> cleared(String pItem)
	{
		return m -> subject(m).startsWith("Alarm cleared") && body(m).endsWith(pItem);
	}

	private static String format(String pPattern, MimeMessage pMail) throws Exception
	{
		// Formats the mail's sent date in the JVM's default time zone.
		return new SimpleDateFormat(pPattern).format(pMail.getSentDate());
	}

	private static String subject(MimeMessage pMail)
	{
		try
		{
			return pMail.getSubject();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static String body(MimeMessage pMail)
	{
		try
		{
			// CRLF is turned into LF and edge whitespace is stripped, so bodies compare with plain
			// strings.
			return pMail.getContent().toString().replace("\r\n", "\n").strip();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
