/*
 * Checks that stored data comes back correctly through the program's export, alert, statistics and
 * overlay dialogs, in six ordered tests that share one main window and one database. start()
 * prepares everything before the first test: it enables the pH water parameter, opens the program,
 * stores a tank with two pH readings and inserts sensor and plug readings at fixed past times.
 * Each test opens dialogs from the main window's menus and fills them with the choose and range
 * helpers. It then reads the result from the CSV written, the message shown or the figures of a
 * results dialog. Readings sampled in the first test stay in the database for the later ones.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.toedter.calendar.JDateChooser;

import net.za.quanovex.dblayer.trans.SQLBatch;
import net.za.quanovex.dblayer.trans.SQLStatement;
import net.za.quanovex.dblayer.trans.support.SerialField;
import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.MutableConfiguration;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * The dialog jobs that read stored data back (Alerts, Export, Statistics, the Overlay presets), driven
 * from the main window on an embedded database at level 8. Data is stored by sampling and, where chosen
 * times are needed, with the sampling thread's own inserts.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReportsAndPresetsTest
{
	/**
	 * Minute-precision format used both to parse the fixed test times and to build the expected
	 * dates in exported rows.
	 */
	private static final SimpleDateFormat MINUTE = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private JFrame mFrame;

	@BeforeAll
	void start() throws Exception
	{
		// Starts from an empty work directory, so only the readings inserted below and those
		// sampled later exist.
		cleanWorkDir();
		configure(startStandIn("standin.ControllerStandIn", controllerState(new File("state.properties")).getPath()), null);
		// pH is enabled and saved before startProgram, so the program starts with it on; the later
		// pH choices in export, alerts and overlay rely on this.
		MutableConfiguration vConfiguration = new MutableConfiguration();
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(Configuration.WaterParameters.WaterParameterType.pH, true);
		vConfiguration.save();
		mFrame = startProgram(true);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		Tank vTank = new Tank("Display");
		// The tank is saved first because both water parameters refer to it.
		vInterface.saveTank(vTank);
		// The three-day-old reading falls in Past Month and the 40-day-old one does not, so the pH
		// export expects only 8.1.
		vInterface.saveWaterParameters(new ArrayList<>(Arrays.asList(new WaterParameter(daysAgo(3), "pH", 8.1, vTank), new WaterParameter(daysAgo(40), "pH", 8.3, vTank))));
		// Status 1 on this reading is expected to export as Alarm, while today's sampled readings
		// come out as Normal.
		insertSensor("Temperature", "26.1", 1, daysAgo(3));
		// Plug 1 of unit 1 with status 10, expected in the export as Off under Timer Program.
		insertPlug(1, 1, 10, daysAgo(3));
		// Aux PU - Dosing (Timer program, 138 = on, 10 = off) every 6 hours over two days.
		int[] vDosing = {138, 138, 10, 10, 138, 10, 10, 10};
		// Day 12 reads on, on, off, off at 00, 06, 12 and 18 hours; day 13 reads on, off, off,
		// off.
		for (int i = 0; i < vDosing.length; i++)
			insertPlug(2, 1, vDosing[i], new Date(MINUTE.parse("2023-06-12 00:00").getTime() + i * 6 * 3600000L));
		// Three negative Redox readings fall on 14 June and one on 15 June, so each day's
		// statistics see only their own readings.
		insertSensor("Redox", "-4", 0, MINUTE.parse("2023-06-14 10:00"));
		insertSensor("Redox", "-2", 0, MINUTE.parse("2023-06-14 11:00"));
		insertSensor("Redox", "-3", 0, MINUTE.parse("2023-06-14 12:00"));
		insertSensor("Redox", "7.5", 0, MINUTE.parse("2023-06-15 09:30"));
	}

	@Test
	@Order(1)
	void exportsWriteTheRowsOfTheChosenRangeOrSayThereIsNone() throws Exception
	{
		// Set one second before now, so a sample stored just after Start Sampling still falls in
		// the range.
		Date vFrom = new Date(System.currentTimeMillis() - 1000);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		menu(mFrame, "Monitoring", "Start Sampling");
		// Waits until sampling has stored at least one Temperature reading since vFrom.
		waitFor("a stored sample", 30000, () -> !vInterface.getSensorData("Temperature", vFrom, new Date()).isEmpty());
		menu(mFrame, "Monitoring", "Stop Sampling");
		String vToday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		// daysAgo fixes the time at 10:00, so the expected first row is known to the minute.
		String vPast = MINUTE.format(daysAgo(3));

		List<String> vRows = export("Sensor Data...", "Select Sensor", "Past Week", "export_sensor", "Temperature");
		// The inserted reading comes first, followed only by today's samples, each 25.4 and
		// Normal.
		assertEquals(vPast + ",26.1,Alarm", vRows.get(0));
		assertTrue(vRows.size() > 1 && vRows.subList(1, vRows.size()).stream().allMatch(r -> r.matches(vToday + " \\d\\d:\\d\\d,25\\.4,Normal")), vRows.toString());
		// Yesterday holds neither the three-day-old reading nor today's samples, so a message is
		// shown instead of a CSV.
		assertEquals("No data was found for Temperature", export("Sensor Data...", "Select Sensor", "Yesterday", null, "Temperature").get(0));

		vRows = export("Plugbar Data...", "Select Plug", "Past Week", "export_plug", "Main PU", "Return Pump");
		assertEquals(vPast + ",Off,Timer Program", vRows.get(0));
		assertTrue(vRows.size() > 1 && vRows.subList(1, vRows.size()).stream().allMatch(r -> r.matches(vToday + " \\d\\d:\\d\\d,On,Timer Program")), vRows.toString());
		assertEquals("No data was found for Main PU - Return Pump", export("Plugbar Data...", "Select Plug", "Yesterday", null, "Main PU", "Return Pump").get(0));

		assertEquals(Arrays.asList(vPast + ",8.1,Display"), export("Manual Water Parameters...", "Select Water Parameter", "Past Month", "export_waterparam", "pH", "Display"));
		assertEquals("No data was found for pH (Display)", export("Manual Water Parameters...", "Select Water Parameter", "Yesterday", null, "pH", "Display").get(0));
	}

	@Test
	@Order(2)
	void alertSettingsAndRecipientsAreSavedAndComeBack() throws Exception
	{
		Window vAlerts = openAlerts();
		// Enabling alarms with no recipients is refused on Save.
		click(button(vAlerts, "Enable Alarm Notification"));
		click(button(vAlerts, "Save"));
		assertTrue(answerMessage("Input Error", 10000).contains("It does not make sense to enable email alarm notification without specifying any recipient email addresses"));
		// The recipients' field and list are found inside the Add Address button's parent panel.
		Container vRecipients = button(vAlerts, "Add Address").getParent();
		JTextField vAddress = find(vRecipients, JTextField.class, t -> true);
		// An empty address is refused.
		click(button(vAlerts, "Add Address"));
		assertTrue(answerMessage("Input Error", 10000).contains("The recipient's email address is required"));
		for (String vEmail : new String[] {"reef@example.org", "spare@example.org", "REEF@example.org"})
		{
			onEdt(() -> {
				vAddress.setText(vEmail);
				return null;
			});
			click(button(vAlerts, "Add Address"));
		}
		// The third address differs from the first only in case and is refused as already listed,
		// leaving reef and spare in the list.
		assertTrue(answerMessage("Input Error", 10000).contains("The recipient's email address is already in the list below"));
		click(button(vAlerts, "Remove Address"));
		// Remove with nothing selected is refused.
		assertTrue(answerMessage("Input Error", 10000).contains("The email address to delete must be selected from the list below"));
		JList<?> vList = find(vRecipients, JList.class, l -> true);
		JTable vSensors = table(vAlerts, "Sensor", "Monitor");
		// On the event thread, this selects spare (index 1) for removal and ticks Monitor (column
		// 2) in the pH row, found by column 1. It also turns on summary notifications and sets the
		// first three spinners.
		onEdt(() -> {
			vList.setSelectedIndex(1);
			vSensors.getModel().setValueAt(true, rowOf(vSensors, 1, "pH"), 2);
			button(vAlerts, "Enable Summary Notifications").doClick();
			List<JSpinner> vSpinners = all(vAlerts, JSpinner.class, s -> true);
			vSpinners.get(0).setValue(7);
			vSpinners.get(1).setValue(45);
			vSpinners.get(2).setValue(300);
			return null;
		});
		click(button(vAlerts, "Remove Address"));
		click(button(vAlerts, "Save"));
		assertTrue(answerMessage("Notice", 10000).contains("Saved new settings."));
		waitFor("the alerts dialog to close", 5000, () -> !vAlerts.isShowing());

		Window vReopened = openAlerts();
		JTable vMonitor = table(vReopened, "Sensor", "Monitor");
		onEdt(() -> {
			assertTrue(button(vReopened, "Enable Alarm Notification").isSelected());
			assertFalse(button(vReopened, "Enable Alarm On Disconnected Devices Notification").isSelected());
			assertTrue(button(vReopened, "Enable Summary Notifications").isSelected());
			assertTrue(button(vReopened, "Daily").isSelected());
			DefaultListModel<?> vModel = (DefaultListModel<?>) find(button(vReopened, "Add Address").getParent(), JList.class, l -> true).getModel();
			assertEquals("[reef@example.org]", vModel.toString());
			for (int i = 0; i < vMonitor.getModel().getRowCount(); i++)
				assertEquals("pH".equals(vMonitor.getModel().getValueAt(i, 1)), vMonitor.getModel().getValueAt(i, 2));
			List<JSpinner> vSpinners = all(vReopened, JSpinner.class, s -> true);
			assertEquals(Arrays.asList(7, 45, 300), Arrays.asList(vSpinners.get(0).getValue(), vSpinners.get(1).getValue(), vSpinners.get(2).getValue()));
			return null;
		});
		close(vReopened, "Cancel");
	}

	@Test
	@Order(3)
	void plugDutyCycleShowsTheTimesOfTheStoredSamples() throws Exception
	{
		menu(mFrame, "Statistics", "Plug Duty Cycle...");
		Window vSelect = window("Select Plug", 10000);
		choose(vSelect, 0, "Aux PU");
		choose(vSelect, 1, "Dosing");
		// The custom range covers all eight Dosing readings.
		range(vSelect, "Custom Dates", MINUTE.parse("2023-06-12 00:00"), MINUTE.parse("2023-06-14 00:00"));
		click(button(vSelect, "OK"));
		// The figures are compared as one string built by figures. Maxima and minima fall on 12
		// June (on, on, off, off) and 13 June (on, off, off, off).
		assertEquals("Plug: Aux PU - Dosing|Date Range: 2023-06-12 00:00  to  2023-06-14 00:00|Total Time On: 15 hours, 0 minutes|Total Time Off: 27 hours, 0 minutes"
				+ "|Average Time On Per Day: 7 hours, 30 minutes|Average Time Off Per Day: 13 hours, 30 minutes|Maximum Time On Per Day: 9 hours, 0 minutes on 2023-06-12"
				+ "|Maximum Time Off Per Day: 15 hours, 0 minutes on 2023-06-13|Minimum Time On Per Day: 3 hours, 0 minutes on 2023-06-13|Minimum Time Off Per Day: 9 hours, 0 minutes on 2023-06-12", figures("Plug Duty Cycle"));
	}

	/** Mean, interquartile mean, extremes and deviations; all-negative samples and a single sample. */
	@Test
	@Order(4)
	void sensorStatisticsFollowTheirRules() throws Exception
	{
		// For -4, -2 and -3, the mean is -3. The squared deviations 1, 1 and 0 sum to 2, and 2 / 3
		// gives the variance 0.66667, whose square root is 0.8165.
		assertEquals("Sensor: Redox|Date Range: 2023-06-14 00:00  to  2023-06-14 23:59|Maximum: -2.00 on 2023-06-14 11:00|Minimum: -4.00 on 2023-06-14 10:00"
				+ "|Mean: -3.00|Interquartile Mean: -3.00|Variance: 0.66667|Standard Deviation: 0.8165", statistics("2023-06-14 00:00", "2023-06-14 23:59"));
		// A single reading of 7.5 is the maximum, the minimum and both means, with zero variance.
		assertEquals("Sensor: Redox|Date Range: 2023-06-15 00:00  to  2023-06-15 23:59|Maximum: 7.50 on 2023-06-15 09:30|Minimum: 7.50 on 2023-06-15 09:30"
				+ "|Mean: 7.50|Interquartile Mean: 7.50|Variance: 0.00|Standard Deviation: 0.00", statistics("2023-06-15 00:00", "2023-06-15 23:59"));
	}

	@Test
	@Order(5)
	void aDiscreteSensorIsRefusedForStatistics() throws Exception
	{
		menu(mFrame, "Tools", "Aquatronica Devices...");
		Window vDevices = window("Aquatronica Device Configuration", 30000);
		onEdt(() -> {
			find(vDevices, javax.swing.JTabbedPane.class, t -> true).setSelectedIndex(2);
			return null;
		});
		// The known sensors table is found by its Discrete? and Update columns; its rows appear
		// only after loading, hence the wait.
		JTable vKnown = table(vDevices, "Discrete?", "Update");
		waitFor("known sensors", 10000, () -> vKnown.getRowCount() > 0);
		onEdt(() -> {
			// Columns 2 and 3 are ticked in the Level row before saving.
			vKnown.getModel().setValueAt(true, rowOf(vKnown, 1, "Level"), 2);
			vKnown.getModel().setValueAt(true, rowOf(vKnown, 1, "Level"), 3);
			return null;
		});
		click(visibleButton(vDevices, "Save"));
		// The save is done when the dialog is enabled again and column 3 of the Level row reads
		// false.
		waitFor("the sensors to be saved", 20000, () -> vDevices.isEnabled() && vKnown.getRowCount() > 0 && Boolean.FALSE.equals(vKnown.getModel().getValueAt(rowOf(vKnown, 1, "Level"), 3)));
		click(visibleButton(vDevices, "Close"));

		menu(mFrame, "Statistics", "Sensor Statistics...");
		Window vSelect = window("Select Sensor", 10000);
		choose(vSelect, 0, "Level");
		click(button(vSelect, "OK"));
		// Level, now saved as discrete, is refused by Sensor Statistics.
		assertTrue(answerMessage("Error", 10000).contains("Discrete sensors cannot be used in statistical analysis at this time."));
	}

	@Test
	@Order(6)
	void overlayPresetsAreSavedSelectedAndRemoved() throws Exception
	{
		Window vOverlay = openOverlay();
		choose(vOverlay, 0, "Temperature");
		click(button(vOverlay, "Add Sensor"));
		choose(vOverlay, 1, "Aux PU");
		choose(vOverlay, 2, "Refugium");
		click(button(vOverlay, "Add Plug"));
		choose(vOverlay, 3, "pH");
		choose(vOverlay, 4, "Display");
		click(button(vOverlay, "Add Parameter"));
		// An empty preset name is refused.
		assertEquals("The preset name must be specified", savePreset(vOverlay, ""));
		// null means the preset was listed.
		assertNull(savePreset(vOverlay, "Reef"));
		// "REEF" differs from "Reef" only in case and is refused as already used.
		assertEquals("This preset name is already used.", savePreset(vOverlay, "REEF"));
		JList<?> vSelections = all(vOverlay, JList.class, l -> true).get(0);
		// Removes index 0 three times, emptying the three selections added above.
		for (int i = 0; i < 3; i++)
		{
			onEdt(() -> {
				vSelections.setSelectedIndex(0);
				return null;
			});
			click(button(vOverlay, "Remove From List"));
		}
		// With no selections left, the preset is refused.
		assertEquals("A preset can only be saved when one or more sensors or plugs or manual water parameters have been selected.", savePreset(vOverlay, "Empty"));
		click(button(vOverlay, "Remove Preset"));
		// Remove Preset with no preset selected is refused.
		assertTrue(answerMessage("Message", 10000).startsWith("First select an entry from the Preset list below to delete"));
		close(vOverlay, "Cancel");

		Window vReopened = openOverlay();
		JList<?> vPresets = find(button(vReopened, "Save Preset").getParent(), JList.class, l -> true);
		// After reopening, only Reef is listed, as stored by the earlier save.
		assertEquals("[Reef]", onEdt(() -> vPresets.getModel().toString()));
		onEdt(() -> {
			vPresets.setSelectedIndex(0);
			return null;
		});
		// Selecting the preset fills the selections list with its sensor, plug and parameter, in
		// the order they were added.
		assertEquals("[Temperature, Aux PU - Refugium, pH (Display)]", onEdt(() -> all(vReopened, JList.class, l -> true).get(0).getModel().toString()));
		click(button(vReopened, "Remove Preset"));
		waitFor("the preset to go", 5000, () -> vPresets.getModel().getSize() == 0);
		close(vReopened, "Cancel");
		Window vThird = openOverlay();
		// A third dialog lists no presets, so the removal was stored and not only cleared from the
		// open list.
		assertEquals(0, (int) onEdt(() -> find(button(vThird, "Save Preset").getParent(), JList.class, l -> true).getModel().getSize()));
		close(vThird, "Cancel");
	}

	/** Runs an export; returns the CSV rows written, or (pPrefix null) the message shown instead. */
	private List<String> export(String pItem, String pTitle, String pRange, String pPrefix, String... pChoices) throws Exception
	{
		File vTemp = new File(System.getProperty("java.io.tmpdir"));
		// Files already in the temp directory are listed first, so the export's file can be told
		// apart by being new.
		List<File> vBefore = Arrays.asList(vTemp.listFiles());
		menu(mFrame, "Export", pItem);
		Window vSelect = window(pTitle, 10000);
		for (int i = 0; i < pChoices.length; i++)
			choose(vSelect, i, pChoices[i]);
		range(vSelect, pRange, null, null);
		click(button(vSelect, "OK"));
		// pPrefix null means a message is expected; only its first line is returned.
		if (pPrefix == null)
			return Arrays.asList(answerMessage("Message", 10000).split("\n")[0]);
		List<File> vNew = new ArrayList<>();
		waitFor("the CSV file", 10000, () -> {
			// Cleared on each poll because the lambda reruns until exactly one new file with the
			// prefix exists.
			vNew.clear();
			for (File vFile : vTemp.listFiles())
				if (vFile.getName().startsWith(pPrefix) && !vBefore.contains(vFile))
					vNew.add(vFile);
			return vNew.size() == 1;
		});
		// The CSV is then opened with the desktop's browser; where it has none, a Critical Error tells so.
		String vError = onEdt(() -> showing("Critical Error") ? texts(window("Critical Error", 0)) : null);
		if (vError != null)
			click(button(window("Critical Error", 0), "Discard"));
		System.out.println("Opening " + vNew.get(0) + ": " + (vError == null ? "no error shown" : vError));
		// The file is read, then removed from the temp directory.
		List<String> vRows = Files.readAllLines(vNew.get(0).toPath());
		vNew.get(0).delete();
		return vRows;
	}

	/** What Sensor Statistics shows for Redox over a custom range. */
	private String statistics(String pFrom, String pTo) throws Exception
	{
		menu(mFrame, "Statistics", "Sensor Statistics...");
		Window vSelect = window("Select Sensor", 10000);
		choose(vSelect, 0, "Redox");
		range(vSelect, "Custom Dates", MINUTE.parse(pFrom), MINUTE.parse(pTo));
		click(button(vSelect, "OK"));
		return figures("Sensor Statistics");
	}

	/** The "Label: value" pairs a results dialog shows, joined by "|"; then OK closes it. */
	private static String figures(String pTitle) throws Exception
	{
		Window vDialog = window(pTitle, 20000);
		// The dialog text is read on the event thread before OK closes it.
		String[] vText = onEdt(() -> texts(vDialog)).split("\n");
		close(vDialog, "OK");
		List<String> vFigures = new ArrayList<>();
		// A line ending with ":" is a label and the next line is its value; for example, "Mean:"
		// then "-3.00" gives "Mean: -3.00". The loop stops one line short because the last line
		// has no following value.
		for (int i = 0; i < vText.length - 1; i++)
			if (vText[i].endsWith(":"))
				vFigures.add(vText[i] + " " + vText[i + 1]);
		return String.join("|", vFigures);
	}

	private Window openAlerts() throws Exception
	{
		menu(mFrame, "Alerts", "Alerts and Notifications...");
		return window("Define Alerts", 10000);
	}

	private Window openOverlay() throws Exception
	{
		menu(mFrame, "Graphing", "Overlay...");
		return window("Overlay Graph Selectors", 10000);
	}

	/** Types the preset name and clicks Save Preset; returns the message shown, or null when it was listed. */
	private String savePreset(Window pOverlay, String pName) throws Exception
	{
		JList<?> vPresets = find(button(pOverlay, "Save Preset").getParent(), JList.class, l -> true);
		int vCount = onEdt(() -> {
			// Matching the exact class JTextField excludes subclasses such as JFormattedTextField,
			// so only the plain name field is filled.
			find(button(pOverlay, "Save Preset").getParent(), JTextField.class, t -> t.getClass() == JTextField.class).setText(pName);
			// The count before the click tells a newly listed preset from those already there.
			return vPresets.getModel().getSize();
		});
		click(button(pOverlay, "Save Preset"));
		// The wait ends on either outcome: the list grows or a Message dialog appears.
		waitFor("a message or the preset listed", 10000, () -> vPresets.getModel().getSize() > vCount || showing("Message"));
		return showing("Message") ? answerMessage("Message", 10000).split("\n")[0] : null;
	}

	/** Clicks the button and waits for the dialog to close, so that the next window found is a new one. */
	private static void close(Window pDialog, String pButton) throws Exception
	{
		click(button(pDialog, pButton));
		waitFor("'" + title(pDialog) + "' to close", 5000, () -> !pDialog.isShowing());
	}

	private static boolean showing(String pTitle)
	{
		// Any showing window with exactly that title counts.
		for (Window vWindow : Window.getWindows())
			if (vWindow.isShowing() && title(vWindow).equals(pTitle))
				return true;
		return false;
	}

	/** Picks the item shown as pItem in the pIndex-th combo box of the dialog. */
	private static void choose(Container pDialog, int pIndex, String pItem) throws Exception
	{
		// The combo box is looked up on the event thread, then TestSupport.choose picks the item.
		TestSupport.choose(onEdt(() -> all(pDialog, JComboBox.class, c -> true).get(pIndex)), pItem);
	}

	/** Picks a date range button of the dialog's date panel; for Custom Dates also the two dates. */
	private static void range(Container pDialog, String pButton, Date pFrom, Date pTo) throws Exception
	{
		onEdt(() -> {
			// For ranges other than Custom Dates, pFrom is null and the date choosers are left
			// alone.
			button(pDialog, pButton).doClick();
			if (pFrom != null)
			{
				List<JDateChooser> vChoosers = all(pDialog, JDateChooser.class, c -> true);
				// The first date chooser found is given the start date and the second the end
				// date.
				vChoosers.get(0).setDate(pFrom);
				vChoosers.get(1).setDate(pTo);
			}
			return null;
		});
	}

	private static int rowOf(JTable pTable, int pColumn, String pValue)
	{
		for (int i = 0; i < pTable.getModel().getRowCount(); i++)
			if (pValue.equals(String.valueOf(pTable.getModel().getValueAt(i, pColumn))))
				return i;
		throw new AssertionError(pValue + " not in the table");
	}

	private static Date daysAgo(int pDays)
	{
		Calendar vCalendar = Calendar.getInstance();
		// Subtracts whole days, then fixes 10:00:00.000; for example, daysAgo(3) is three days ago
		// at 10:00.
		vCalendar.add(Calendar.DAY_OF_MONTH, -pDays);
		vCalendar.set(Calendar.HOUR_OF_DAY, 10);
		vCalendar.set(Calendar.MINUTE, 0);
		vCalendar.set(Calendar.SECOND, 0);
		vCalendar.set(Calendar.MILLISECOND, 0);
		return vCalendar.getTime();
	}

	/** A sensor reading at a chosen time, stored with the sampling thread's insert. */
	private static void insertSensor(String pName, String pValue, int pStatus, Date pTime)
	{
		// The sensor is looked up by name in sensor_definition; pValue is passed as the text the
		// callers give.
		DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("insert into sensor (sens_sd_id, sens_value, sens_status, sens_timestamp) values ((select sd_id from sensor_definition where sd_sensor_name = ?),?,?,?)", new Object[] {pName, pValue, pStatus, pTime}, false), "Aquatronica");
	}

	/** A plug reading at a chosen time, stored with the sampling thread's power unit and plug inserts. */
	private static void insertPlug(int pUnitID, int pPlugID, int pStatus, Date pTime)
	{
		// Both inserts go in one batch, so the plug row can refer to the power unit row added just
		// before it.
		SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
		vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertPowerUnit("insert into powerunit (pu_pud_id, pu_timestamp) values ((select pud_id from powerunit_definition where pud_unit_id = ?),?)", new Object[] {pUnitID, pTime}, 0));
		// pl_pu_id is given as SerialField "PowerUnit0", paired with the index 0 passed to the
		// power-unit insert above; the plug definition is found by unit and plug number.
		vBatch.addSQLStatement(new SQLStatement("insert into plug (pl_pu_id, pl_pld_id,pl_status, pl_timestamp) values  (?,(select pld_id from plug_definition, powerunit_definition where pud_id = pld_pud_id and pud_unit_id = ? and pld_plug_id = ?),?,?)", new Object[] {new SerialField("PowerUnit0"), pUnitID, pPlugID, pStatus, pTime}, false));
		DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
	}
}
