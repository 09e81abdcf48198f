package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.PreferencesAndDevicesTest.*;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import com.toedter.calendar.JDateChooser;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.Configuration.WaterParameters.WaterParameterType;
import za.co.quanovex.aquatronica.config.MutableConfiguration;

/**
 * Tools > Tanks, Tank Log and Capture Water Parameters on an embedded database at level 8, driven
 * from the main window. The steps build on each other.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TanksAndWaterParametersTest
{
	/**
	 * The pattern is the one the tables print times in, so a parsed Date and the row text describe
	 * the same minute; it is only used for parsing on the test thread.
	 */
	private static final SimpleDateFormat TIME = new SimpleDateFormat("dd MMM yyyy HH:mm");
	/**
	 * The main window, opened once in start and shared by every ordered step.
	 */
	private JFrame mFrame;
	/**
	 * Reads the stored tanks, log entries and water parameters directly, so each step can check
	 * that its dialog really saved.
	 */
	private AquatronicaInterface mInterface;

	@BeforeAll
	void start() throws Exception
	{
		cleanWorkDir();
		configure(startStandIn("standin.ControllerStandIn", controllerState(new File("state.properties")).getPath()), null);
		// As File > Preferences > Manually Monitored Water Parameters would.
		MutableConfiguration vConfiguration = new MutableConfiguration();
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(WaterParameterType.Temperature, true);
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(WaterParameterType.pH, true);
		// Saved before the program starts, so the program reads the enabled Temperature and pH
		// types along with the controller settings.
		vConfiguration.save();
		// The new database needs the first-start steps: answering the upgrade notice and saving
		// every device.
		mFrame = startProgram(true);
		// A fresh Configuration reads the config.xml that was just saved, so this interface sees
		// the same settings as the program.
		mInterface = new AquatronicaInterface(new Configuration());
	}

	@Test
	@Order(1)
	void tanksAreAddedEditedWithTheirSensorsAndDeleted() throws Exception
	{
		menu(mFrame, "Tools", "Tank Log...");
		// With no tanks defined, Tank Log only shows this message, and the Tanks dialog that the
		// next step waits for is what follows it.
		assertTrue(answerMessage("Message", 10000).contains("At least one tank needs to be defined before the maintenance log can be accessed"));
		Window vForm = window("Tanks", 10000);
		JTextField vName = beside(vForm, "Tank Name:", JTextField.class);
		JComboBox<?> vSensors = beside(vForm, "Associate a Sensor:", JComboBox.class);
		JTable vTanks = grid(vForm, "-", "Tank Name", "Associated Sensors");
		click(button(vForm, "Add New Tank"));
		// Add with an empty name is refused before anything else is checked.
		assertTrue(answerMessage("Message", 10000).contains("The Tank Name field is mandatory"));
		type(vName, "Reef");
		for (String vSensor : new String[] {"Temperature", "pH"})
		{
			choose(vSensors, vSensor);
			click(button(vForm, "Associate"));
		}
		onEdt(() -> {
			// Index 1 is pH, the second sensor associated, so Disassociate leaves Reef with
			// Temperature alone.
			find(vForm, JList.class, l -> true).setSelectedIndex(1);
			return null;
		});
		click(button(vForm, "Disassociate"));
		click(button(vForm, "Add New Tank"));
		// REEF differs from Reef only in letter case; it is the one refused, so the uniqueness
		// check ignores case.
		for (String vTank : new String[] {"Quarantine", "Spare", "REEF"})
		{
			type(vName, vTank);
			click(button(vForm, "Add New Tank"));
		}
		assertTrue(answerMessage("Message", 10000).contains("Tank names must be unique."));
		// Reef keeps only Temperature, Quarantine and Spare have no sensors, and REEF was never
		// added.
		assertEquals("[[Reef, Temperature], [Quarantine, ], [Spare, ]]", rows(vTanks));

		select(vTanks, 0);
		click(button(vForm, "Edit Tank"));
		assertEquals("Reef", onEdt(vName::getText));
		type(vName, "Reef Main");
		choose(vSensors, "pH");
		click(button(vForm, "Associate"));
		click(button(vForm, "Save Tank"));
		// The edited tank comes back at the end of the table, which is why the expected order
		// changes after Save Tank.
		waitFor("the saved tank", 5000, () -> rows(vTanks).equals("[[Quarantine, ], [Spare, ], [Reef Main, Temperature, pH]]"));
		// Row 1 is now Spare.
		select(vTanks, 1);
		click(button(vForm, "Delete Tank"));
		waitFor("the deleted tank", 5000, () -> rows(vTanks).equals("[[Quarantine, ], [Reef Main, Temperature, pH]]"));
		click(button(vForm, "OK"));
		List<String> vStored = new ArrayList<>();
		// Read back after OK: Spare is gone, and the renamed tank holds both sensors.
		for (Tank vTank : mInterface.getTanks())
			vStored.add(vTank.getName() + vTank.getAssociatedSensors());
		assertEquals("[Quarantine[], Reef Main[Temperature, pH]]", vStored.toString());
	}

	@Test
	@Order(2)
	void tankLogEntriesAreAddedEditedAndDeleted() throws Exception
	{
		// Parsed with the table's pattern, so the same value can be compared against both the row
		// text and the stored time in milliseconds.
		Date vTime = TIME.parse("10 Mar 2024 09:30");
		menu(mFrame, "Tools", "Tank Log...");
		Window vForm = window("Tank Log", 10000);
		JTable vLog = grid(vForm, "-", "Summary", "Description", "Time", "Tank", "Plot?");
		JTextField vSummary = beside(vForm, "Summary:", JTextField.class);
		click(button(vForm, "Add New Log"));
		assertTrue(answerMessage("Message", 10000).contains("The Summary field is mandatory"));
		type(vSummary, "Water change");
		type(beside(vForm, "Details:", JTextArea.class), "20 litres");
		onEdt(() -> {
			beside(vForm, "Exact Date and Time:", JDateChooser.class).setDate(vTime);
			return null;
		});
		// Reef Main exists because step 1 renamed Reef and kept it.
		choose(beside(vForm, "Tank:", JComboBox.class), "Reef Main");
		click(button(vForm, "Add New Log"));
		waitFor("the new entry", 5000, () -> rows(vLog).equals("[[Water change, 20 litres, 10 Mar 2024 09:30, Reef Main, true]]"));
		// The stored ID is kept, so the later edit can be shown to update this entry rather than
		// add a second one.
		int vID = mInterface.getTankMaintenanceLogEntries().get(0).getID();
		click(button(vForm, "OK"));
		// Waiting until it is hidden stops the next window lookup from returning this first Tank
		// Log dialog.
		waitFor("the log to close", 5000, () -> !vForm.isShowing());

		// Opened again, the entry is read back; the user picks another tank, then selects the entry:
		// the form shows the entry's own tank, and saving the edit keeps it.
		menu(mFrame, "Tools", "Tank Log...");
		Window vAgain = window("Tank Log", 10000);
		JTable vLogAgain = grid(vAgain, "-", "Summary", "Description", "Time", "Tank", "Plot?");
		assertEquals("[[Water change, 20 litres, 10 Mar 2024 09:30, Reef Main, true]]", rows(vLogAgain));
		JTextField vSummaryAgain = beside(vAgain, "Summary:", JTextField.class);
		choose(beside(vAgain, "Tank:", JComboBox.class), "Quarantine");
		select(vLogAgain, 0);
		click(button(vAgain, "Edit Log"));
		assertEquals("Water change", onEdt(vSummaryAgain::getText));
		type(vSummaryAgain, "Big water change");
		click(button(vAgain, "Save Log"));
		waitFor("the edited entry", 5000, () -> rows(vLogAgain).equals("[[Big water change, 20 litres, 10 Mar 2024 09:30, Reef Main, true]]"));
		List<TankLogEntry> vEntries = mInterface.getTankMaintenanceLogEntries();
		assertEquals(1, vEntries.size());
		// ID, subject, time in milliseconds and tank name are joined into one string, so a
		// mismatch reports all four together.
		assertEquals(vID + " Big water change " + vTime.getTime() + " Reef Main", vEntries.get(0).getID() + " " + vEntries.get(0).getSubject() + " " + vEntries.get(0).getTime().getTime() + " " + vEntries.get(0).getTank().getName());

		select(vLogAgain, 0);
		click(button(vAgain, "Delete Log"));
		waitFor("the deleted entry", 5000, () -> rows(vLogAgain).equals("[]"));
		// Delete Log removed the row from the database as well as from the table.
		assertTrue(mInterface.getTankMaintenanceLogEntries().isEmpty());
		click(button(vAgain, "OK"));
	}

	@Test
	@Order(3)
	void waterParametersAreCapturedNewestFirstAndRemoved() throws Exception
	{
		// Three times a day apart, captured in the order middle, later, earlier, so the
		// newest-first ordering of the table is visible.
		Date vFirst = TIME.parse("10 Mar 2024 10:00"), vLater = TIME.parse("11 Mar 2024 10:00"), vEarlier = TIME.parse("09 Mar 2024 10:00");
		menu(mFrame, "Tools", "Capture Water Parameters...");
		Window vForm = window("Manual Water Parameters", 10000);
		JTable vTable = grid(vForm, "-", "Time", "Tank", "Temperature", "pH");
		choose(beside(vForm, "Tank:", JComboBox.class), "Reef Main");
		capture(vForm, vFirst, "25.5", "8.1");
		capture(vForm, vLater, "26", "");
		// An empty field leaves that parameter out of the set, and the table shows it as null.
		capture(vForm, vEarlier, "", "8");
		waitFor("three sets", 5000, () -> vTable.getRowCount() == 3);
		// Newest first; "26" and "8" come back as 26.0 and 8.0 because the values are stored as
		// numbers.
		assertEquals("[[11 Mar 2024 10:00, Reef Main, 26.0, null], [10 Mar 2024 10:00, Reef Main, 25.5, 8.1], [09 Mar 2024 10:00, Reef Main, null, 8.0]]", rows(vTable));
		// Same time and tank as the first set, so it is refused even though the values differ.
		capture(vForm, vFirst, "25", "");
		assertTrue(answerMessage("Input Warning", 10000).contains("An entry with the same time and tank has already been added."));
		// A value that is no number: nothing is saved and the typed values stay.
		capture(vForm, TIME.parse("12 Mar 2024 10:00"), "25", "8,1");
		click(button(window("Critical Error", 10000), "Discard"));
		assertEquals("25 8,1", onEdt(() -> beside(vForm, "Temperature: ", JTextField.class).getText() + " " + beside(vForm, "pH: ", JTextField.class).getText()));
		// The refused set added no row.
		assertEquals(3, vTable.getRowCount());

		// Newest first, so row 1 is the middle set, the one captured first.
		select(vTable, 1);
		click(button(vForm, "Remove"));
		waitFor("the removed set", 5000, () -> vTable.getRowCount() == 2);
		click(button(vForm, "OK"));
		waitFor("the dialog to close", 5000, () -> !vForm.isShowing());
		List<List<WaterParameter>> vStored = mInterface.getWaterParameters();
		// Each stored set is identified by the time of its first value; the middle set is gone and
		// the rest stay newest first.
		assertEquals(Arrays.asList(vLater.getTime(), vEarlier.getTime()), vStored.stream().map(g -> g.get(0).getTime().getTime()).collect(Collectors.toList()));
		// The newest set holds only its temperature, since its pH field was left empty.
		assertEquals(26.0, vStored.get(0).get(0).getValue());

		// Opened again, the table is read back newest first, and a stored set's time and tank is refused.
		menu(mFrame, "Tools", "Capture Water Parameters...");
		Window vAgain = window("Manual Water Parameters", 10000);
		assertEquals("[[11 Mar 2024 10:00, Reef Main, 26.0, null], [09 Mar 2024 10:00, Reef Main, null, 8.0]]", rows(grid(vAgain, "-", "Time", "Tank", "Temperature", "pH")));
		choose(beside(vAgain, "Tank:", JComboBox.class), "Reef Main");
		// vLater is already stored, so the duplicate check also covers sets read back from the
		// database.
		capture(vAgain, vLater, "27", "");
		assertTrue(answerMessage("Input Warning", 10000).contains("An entry with the same time and tank has already been added."));
		click(button(vAgain, "OK"));
	}

	/** Fills the time and the values in the water parameters dialog and clicks Add. */
	private static void capture(Window pForm, Date pTime, String pTemperature, String pPH) throws Exception
	{
		// The date is set on the event thread because the dialog is showing; the first
		// JDateChooser found is taken as the time field.
		onEdt(() -> {
			find(pForm, JDateChooser.class, c -> true).setDate(pTime);
			return null;
		});
		type(beside(pForm, "Temperature: ", JTextField.class), pTemperature);
		type(beside(pForm, "pH: ", JTextField.class), pPH);
		// The click is only queued, so callers must wait on the table or on a message dialog
		// before checking the result.
		click(button(pForm, "Add"));
	}

	private static void select(JTable pTable, int pRow) throws Exception
	{
		onEdt(() -> {
			// Giving the same index for both ends selects exactly one row.
			pTable.setRowSelectionInterval(pRow, pRow);
			return null;
		});
	}
}
