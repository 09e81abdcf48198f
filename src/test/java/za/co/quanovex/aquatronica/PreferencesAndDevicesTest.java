/*
 * Drives the running program through its main window menus as a user would, in four ordered tests
 * that share one main window and one controller state file. Each step relies on the windows and
 * stored data left by the one before, so the tests run in Order sequence on a single per-class
 * instance. Preference and window-position checks read a fresh Configuration after the dialog
 * closes. Device checks compare the dialog tables with what AquatronicaInterface reads from the
 * database. The last test runs Restart in a child JVM and judges it by its exit value and printed
 * output.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * File > Preferences, Tools > Aquatronica Devices and File > Exit on an embedded database at level 8,
 * driven from the main window; the restart on a new database type runs in a child JVM. The steps
 * build on each other.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PreferencesAndDevicesTest
{
	/**
	 * The state file whose path is passed to startStandIn in start(); test 2 rewrites entries in
	 * it to change what the controller reports live.
	 */
	private File mState;
	/**
	 * The main window opened once for all tests; test 3 closes it with File > Exit, so no later
	 * step can use it.
	 */
	private JFrame mFrame;

	@BeforeAll
	void start() throws Exception
	{
		// Starts from an empty work directory, so Configuration and the embedded database hold
		// nothing from an earlier run.
		cleanWorkDir();
		mState = controllerState(new File("state.properties"));
		configure(startStandIn("standin.ControllerStandIn", mState.getPath()), null);
		mFrame = startProgram(true);
	}

	@Test
	@Order(1)
	void preferencesRejectABadPortThenSaveTheSettings() throws Exception
	{
		menu(mFrame, "File", "Preferences...");
		Window vForm = window("Preferences", 10000);
		JTextField vPort = beside(vForm, "Port:", JTextField.class);
		// Keeps the port the form opened with, so it can be restored after the invalid one and
		// compared with the saved value.
		String vGoodPort = vPort.getText();
		// "80a" is not numeric, so OK must be refused with an Input Problem message and the form
		// left open.
		type(vPort, "80a");
		click(button(vForm, "OK"));
		assertTrue(answerMessage("Input Problem", 10000).contains("The Ethernet Module Port field is not a valid numeric value"));
		assertTrue(vForm.isShowing());
		type(vPort, vGoodPort);
		type(beside(vForm, "Default Graph Width:", JTextField.class), "640");
		// Clicking toggles the checkbox; the later assertFalse shows that it was ticked when the
		// form opened.
		click(button(vForm, "Show Tank Maintenance Log Annotations"));
		click(button(vForm, "OK"));
		waitFor("the preferences to close", 10000, () -> !vForm.isShowing());
		// A new Configuration rereads the stored settings, so these checks see what OK saved
		// rather than the form's state.
		Configuration vConfiguration = new Configuration();
		assertEquals(640, vConfiguration.getGraphWidth());
		assertFalse(vConfiguration.isShowTankMaintenanceLogAnnotations());
		assertEquals(Integer.parseInt(vGoodPort), vConfiguration.getPort());
		// The password and embedded mode were not touched in the form; checking them shows that
		// the save kept the fields it did not edit.
		assertEquals("aqua", vConfiguration.getPassword());
		assertTrue(vConfiguration.isEmbedded());
	}

	@Test
	@Order(2)
	void devicesSaveNewRenamedMissingAndArchivedUnitsPlugsAndSensors() throws Exception
	{
		// The live sample: unit 1 and plug 1.8 renamed, unit 2 gone, unit 3 new, Redox renamed ORP, Level gone.
		controllerState(mState, "unit.1=Main Unit", "plug.1.8=Fan;0;off", "unit.2=", "plug.2.1=", "plug.2.2=", "plug.2.3=", "plug.2.4=", "unit.3=Extra PU", "plug.3.1=Pump;10;on", "sensor.3=ORP;345;0", "sensor.5=");
		// Reads the database directly, beside the dialog, to check what each save stored.
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		// Redox's ID is kept before linking, so the end of the test can show that ORP took over
		// the same row.
		int vRedoxID = vInterface.getRawSensor("Redox").getID();
		// Starts recording table and dialog changes made off the event thread; the list is checked
		// for emptiness at the end.
		List<String> vOffEdt = offEdtChanges();
		menu(mFrame, "Tools", "Aquatronica Devices...");
		Window vForm = window("Aquatronica Device Configuration", 30000);
		// Tables are told apart only by their column names; the leading "-" column is the one rows
		// leaves out.
		JTable vKnown = grid(vForm, "-", "ID", "Name", "Update"), vArchived = grid(vForm, "-", "ID", "Name", "Delete");
		JTable vNew = grid(vForm, "-", "ID", "Name", "Add"), vMissing = grid(vForm, "-", "ID", "Name", "Archive", "Delete");
		// Unit 1 is shown under its stored name with the live name in brackets, ticked for Update.
		// Unit 2, absent from the sample, is ticked for Archive but not Delete.
		assertEquals("[[1, Main PU (renamed to: Main Unit), true]]", rows(vKnown));
		assertEquals("[[3, Extra PU, true]]", rows(vNew));
		assertEquals("[[2, Aux PU, true, false]]", rows(vMissing));
		click(visibleButton(vForm, "Save"));
		// After the save, unit 2 moves to the archived table and the new unit 3 leaves the New
		// table.
		saved(vForm, () -> rows(vArchived).equals("[[2, Aux PU, false]]") && rows(vNew).equals("[]"));
		assertEquals("[[1, Main Unit, false], [3, Extra PU, false]]", rows(vKnown));
		assertEquals("[]", rows(vMissing));
		List<RawPowerunit> vUnits = vInterface.getPowerUnitsFromDB();
		// The archived unit stays in the database, at index 1 between Main Unit and Extra PU.
		assertEquals("[Main Unit, Aux PU, Extra PU]", vUnits.stream().map(RawPowerunit::getName).collect(Collectors.toList()).toString());
		assertTrue(vUnits.get(1).isArchived());
		// The new unit's first plug is stored with the name from plug.3.1=Pump.
		assertEquals("Pump", vInterface.getPlugsFromDB(vUnits.get(2).getID()).get(0).getName());

		// Every Update box now reads false, so a second save has nothing to store and only warns.
		click(visibleButton(vForm, "Save"));
		assertTrue(answerMessage("Warning", 10000).contains("No powerunit was ticked - hence nothing to save"));
		set(vArchived, 0, "Delete", true);
		click(visibleButton(vForm, "Save"));
		// Deleting the archived unit warns first; once the warning is answered, the save runs and
		// the archived table empties.
		assertTrue(answerMessage("Warning", 10000).contains("Deleting a powerunit will delete all associated data with it."));
		saved(vForm, () -> rows(vArchived).equals("[]"));
		// Two units remain: Main Unit and Extra PU.
		assertEquals(2, vInterface.getPowerUnitsFromDB().size());

		// The dialog's tabs hold plugs at index 1 and sensors at index 2.
		JTabbedPane vTabs = find(vForm, JTabbedPane.class, t -> true);
		onEdt(() -> {
			vTabs.setSelectedIndex(1);
			return null;
		});
		JTable vPlugs = grid(vForm, "-", "Powerunit", "Plug ID", "Plug Name", "Update");
		// Plug 8 of unit 1 is shown with its stored name Spare and the live name Fan; the
		// Powerunit column is empty on this row.
		assertTrue(rows(vPlugs).contains("[, 8, Spare (renamed to: Fan), true]"), rows(vPlugs));
		click(visibleButton(vForm, "Save"));
		saved(vForm, () -> rows(vPlugs).contains("[, 8, Fan, false]"));
		// get(7) is read as plug 8 of unit 1, the list being zero-based.
		assertEquals("Fan", vInterface.getPlugsFromDB(vUnits.get(0).getID()).get(7).getName());

		onEdt(() -> {
			vTabs.setSelectedIndex(2);
			return null;
		});
		JTable vNewSensors = grid(vForm, "-", "Link", "Name", "Add"), vMissingSensors = grid(vForm, "-", "Link", "Name", "Archive", "Delete");
		JTable vArchivedSensors = grid(vForm, "-", "Name", "Delete");
		// ORP appears as new and Redox and Level as missing, since the sample renamed sensor 3 and
		// cleared sensor 5.
		assertEquals("[[false, ORP, false]]", rows(vNewSensors));
		assertEquals("[[false, Redox, false, false], [false, Level, false, false]]", rows(vMissingSensors));
		click(visibleButton(vForm, "Link"));
		// Link with no missing sensor ticked is refused.
		assertTrue(answerMessage("Error", 10000).contains("One missing sensor needs to be selected for linking to a new sensor."));
		set(vMissingSensors, 0, "Link", true);
		set(vNewSensors, 0, "Link", true);
		click(visibleButton(vForm, "Link"));
		// Linking marks Redox for renaming to ORP; nothing is stored until Save.
		waitFor("the link", 5000, () -> rows(vMissingSensors).startsWith("[[false, Redox (rename to: ORP)"));
		set(vMissingSensors, 0, "Link", true);
		click(visibleButton(vForm, "Delink"));
		// Delink returns Redox to its plain name, undoing the pending link.
		waitFor("the delink", 5000, () -> rows(vMissingSensors).startsWith("[[false, Redox, "));
		set(vMissingSensors, 0, "Link", true);
		set(vNewSensors, 0, "Link", true);
		// Links the pair again; Level is then archived, and one save stores both changes.
		click(visibleButton(vForm, "Link"));
		set(vMissingSensors, 1, "Archive", true);
		click(visibleButton(vForm, "Save"));
		saved(vForm, () -> rows(vArchivedSensors).equals("[[Level, false]]") && rows(vMissingSensors).equals("[]"));
		assertEquals("[]", rows(vNewSensors));
		// ORP keeps the ID Redox had, so the link renamed the existing sensor instead of adding
		// one.
		assertEquals(vRedoxID, vInterface.getRawSensor("ORP").getID());
		assertTrue(vInterface.getRawSensor("Level").isArchived());
		set(vArchivedSensors, 0, "Delete", true);
		click(visibleButton(vForm, "Save"));
		assertTrue(answerMessage("Warning", 10000).contains("Deleting a sensor will delete all associated data with it."));
		saved(vForm, () -> rows(vArchivedSensors).equals("[]"));
		// Level is gone after the delete, Redox is listed as ORP, and the other sensors keep their
		// order.
		assertEquals("[Temperature, pH, ORP, Conductivity]", vInterface.getSensorsFromDB().stream().map(RawSensor::getName).collect(Collectors.toList()).toString());
		click(visibleButton(vForm, "Close"));
		// The saves ran on their own threads, but the wait dialog and the tables were left to the event thread.
		assertEquals("[]", vOffEdt.toString());
	}

	@Test
	@Order(3)
	void exitSavesTheWindowPosition() throws Exception
	{
		// The test expects Exit to store the bounds, so it first checks that remembering position
		// and size is on.
		assertTrue(new Configuration().isMainFrameRememberPosAndSize());
		onEdt(() -> {
			// Bounds are set on the event thread, as Swing components require.
			mFrame.setBounds(40, 30, 700, 500);
			return null;
		});
		menu(mFrame, "File", "Exit");
		waitFor("the main window to close", 10000, () -> !mFrame.isShowing());
		Configuration vConfiguration = new Configuration();
		// Joined as left,top,width,height to match setBounds(40, 30, 700, 500).
		assertEquals("40,30,700,500", vConfiguration.getMainFramePosLeft() + "," + vConfiguration.getMainFramePosTop() + "," + vConfiguration.getMainFrameWidth() + "," + vConfiguration.getMainFrameHeight());
	}

	@Test
	@Order(4)
	void changingTheDatabaseTypeSavesItAndShutsDown() throws Exception
	{
		// Releases the database this JVM holds before the child JVM starts the program in the same
		// working directory, which ProcessBuilder inherits.
		DBHelper.getInstance().shutdownDB();
		File vOut = new File("restart.txt");
		// Runs Restart with this JVM's java and class path. Standard error goes into the same file
		// as output, so any failure trace appears in the assertion messages.
		Process vProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), Restart.class.getName()).redirectErrorStream(true).redirectOutput(vOut).start();
		boolean vEnded = vProcess.waitFor(120, TimeUnit.SECONDS);
		// Kills the child if it is still running after two minutes; a process that has already
		// ended is unaffected.
		vProcess.destroyForcibly();
		String vOutput = new String(Files.readAllBytes(vOut.toPath()));
		assertTrue(vEnded, vOutput);
		// Restart exits with 3 on its own only after a 60-second wait, so 0 means the program shut
		// the JVM down itself after the message.
		assertEquals(0, vProcess.exitValue(), vOutput);
		assertTrue(vOutput.contains("When changing database types it is required that you restart the application.  It will now shut down."), vOutput);
		assertFalse(new Configuration().isEmbedded());
	}

	/** Run in a child JVM: starts the program, chooses External PostgreSQL DB in the preferences and answers the message. */
	static class Restart
	{
		public static void main(String[] pArgs) throws Exception
		{
			JFrame vFrame = startProgram(false);
			menu(vFrame, "File", "Preferences...");
			Window vForm = window("Preferences", 10000);
			click(button(vForm, "External PostgreSQL DB"));
			click(button(vForm, "OK"));
			// Prints the answered message text so the parent test can find it in restart.txt.
			System.out.println(answerMessage("Message", 20000));
			// The program is expected to end the JVM during this wait; if it does not, exit code 3
			// tells the parent.
			Thread.sleep(60000);
			System.exit(3);
		}
	}

	/** Waits until a save on its background thread has refreshed the tables and enabled the dialog again. */
	private static void saved(Window pForm, java.util.function.BooleanSupplier pRefreshed) throws Exception
	{
		// An enabled dialog alone is not enough: the tables must also show the refreshed rows that
		// pRefreshed checks for.
		waitFor("the save", 20000, () -> pForm.isEnabled() && pRefreshed.getAsBoolean());
	}

	/** The field a user finds next to a label: the first component of that type after it. */
	static <T extends Component> T beside(Container pContainer, String pLabel, Class<T> pType)
	{
		// Position in this list defines "after": the result is the first pType component at or
		// after the label's index.
		List<Component> vAll = all(pContainer, Component.class, c -> true);
		int vAt = vAll.indexOf(find(pContainer, JLabel.class, l -> pLabel.equals(l.getText())));
		// subList starts at the label itself; get throws NoSuchElementException when no pType
		// component follows it.
		return pType.cast(vAll.subList(vAt, vAll.size()).stream().filter(pType::isInstance).findFirst().get());
	}

	static void type(JTextComponent pField, String pText) throws Exception
	{
		// Replaces the whole text on the event thread rather than sending keystrokes.
		onEdt(() -> {
			pField.setText(pText);
			return null;
		});
	}

	/** The table with exactly these columns. */
	static JTable grid(Container pContainer, String... pColumns)
	{
		// Columns must match in number and order; for example, "-", "ID", "Name", "Update" does
		// not match a table that also has Archive.
		return find(pContainer, JTable.class, t -> {
			List<String> vNames = new ArrayList<>();
			for (int i = 0; i < t.getModel().getColumnCount(); i++)
				vNames.add(t.getModel().getColumnName(i));
			return vNames.equals(Arrays.asList(pColumns));
		});
	}

	/** The rows a user sees (the hidden column 0 left out), e.g. [[1, Main PU, true]]. */
	static String rows(JTable pTable)
	{
		try
		{
			return onEdt(() -> {
				List<List<Object>> vRows = new ArrayList<>();
				for (int r = 0; r < pTable.getModel().getRowCount(); r++)
				{
					List<Object> vRow = new ArrayList<>();
					// Starts at column 1 so the hidden first column is skipped.
					for (int c = 1; c < pTable.getModel().getColumnCount(); c++)
						vRow.add(pTable.getModel().getValueAt(r, c));
					vRows.add(vRow);
				}
				return vRows.toString();
			});
		}
		catch (Exception e)
		{
			// Exceptions from onEdt are rethrown unchecked, so rows can be called inside the
			// BooleanSupplier lambdas passed to waitFor and saved.
			throw new AssertionError(e);
		}
	}

	/** Ticks or fills a cell as a user editing the table would. */
	static void set(JTable pTable, int pRow, String pColumn, Object pValue) throws Exception
	{
		onEdt(() -> {
			// Writes straight to the model, with no cell editor involved; findColumn turns the
			// column name into its index.
			pTable.getModel().setValueAt(pValue, pRow, findColumn(pTable, pColumn));
			return null;
		});
	}
}
