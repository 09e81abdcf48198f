/*
 * Runs one program instance, started once in start(), through ordered tests that share its frame
 * and tables. The ControllerStandIn process answers from a properties file; state() rewrites that
 * file between steps, so the next request sees new values without a restart. Most tests end with
 * state() to put back the default example. Work runs off the event thread, so status() polls the
 * labels until a job reports, while cell() and plugTip() read the tables on the event thread.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import za.co.quanovex.aquatronica.config.Configuration;

/**
 * The main window's controller jobs against the controller stand-in: fetch, real-time monitoring,
 * plug commands from the plug grid, a disconnected controller (fetch and sampling) and the bug
 * report behind a Critical Error. The stand-ins' request lines are read from this JVM's output.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ControllerJobsTest
{
	/**
	 * Must match the program's text exactly: the Critical Error is checked with contains and the
	 * status line with a prefix.
	 */
	private static final String DISCONNECTED = "Ethernet module is DISCONNECTED from the Aquatronica Controller.";
	/**
	 * Cleared after each plug round, so a round's pattern cannot match an earlier round's
	 * requests.
	 */
	private final StringBuffer mLog = new StringBuffer();
	/**
	 * Rewritten by state() and handed by path to the controller process, which reads its answers
	 * from it.
	 */
	private final File mState = new File("state.properties");
	private JFrame mFrame;
	private JTable mSensors;
	private JTable mPlugs;

	@BeforeAll
	void start() throws Exception
	{
		// Capture starts before anything else runs, so no request line is missed.
		copyOutputTo(mLog);
		cleanWorkDir();
		// The null database name picks the embedded database, as databaseName() does in
		// DatabaseJobsTest.
		configure(startStandIn("standin.ControllerStandIn", state().getPath()), null);
		mFrame = startProgram(true);
		// Each table is found by its column headers; the plug grid's first header is a single
		// space.
		mSensors = table(mFrame, "Sensor Name", "Value");
		mPlugs = table(mFrame, " ", "A", "H");
	}

	/** The example state with pH in alarm, plus the given lines. */
	private File state(String... pLines) throws Exception
	{
		String[] vLines = new String[pLines.length + 1];
		vLines[0] = "sensor.2=pH;8.21;1";
		System.arraycopy(pLines, 0, vLines, 1, pLines.length);
		return controllerState(mState, vLines);
	}

	/** The status bar once it shows a text starting with pText. */
	private JLabel status(String pText, long pMillis) throws Exception
	{
		// A prefix match also accepts error texts with details appended after the expected start.
		waitFor("status '" + pText + "'", pMillis, () -> !all(mFrame, JLabel.class, l -> l.getText() != null && l.getText().startsWith(pText)).isEmpty());
		return find(mFrame, JLabel.class, l -> l.getText() != null && l.getText().startsWith(pText));
	}

	private void fetch() throws Exception
	{
		click(button(mFrame, "Fetch Latest Controller Status"));
		status("New Status Fetched Successfully", 10000);
	}

	private Object cell(JTable pTable, int pRow, int pColumn) throws Exception
	{
		return onEdt(() -> pTable.getValueAt(pRow, pColumn));
	}

	private String plugTip(int pRow, int pColumn) throws Exception
	{
		// The tooltip lives on the rendered component, not in the model, so the cell is rendered
		// first.
		return onEdt(() -> ((JComponent) mPlugs.prepareRenderer(mPlugs.getCellRenderer(pRow, pColumn), pRow, pColumn)).getToolTipText());
	}

	/** A right-click on a plug cell as MainForm receives it; returns the Plug Status dialog. */
	private Window rightClickPlug(int pRow, int pColumn) throws Exception
	{
		// Only a button-3 press is sent, at the cell centre and marked as a popup trigger. It is
		// queued on the event thread, because the dialog it opens blocks there.
		SwingUtilities.invokeLater(() -> {
			Rectangle vCell = mPlugs.getCellRect(pRow, pColumn, true);
			mPlugs.dispatchEvent(new MouseEvent(mPlugs, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, vCell.x + vCell.width / 2, vCell.y + vCell.height / 2, 1, true, MouseEvent.BUTTON3));
		});
		return window("Plug Status", 10000);
	}

	@Test
	@Order(1)
	void fetchAndRealTimeMonitoringFillTheSensorTableAndThePlugGrid() throws Exception
	{
		fetch();
		assertEquals(5, mSensors.getRowCount());
		assertEquals("Temperature", cell(mSensors, 0, 1));
		assertEquals("25.4", cell(mSensors, 0, 2));
		assertEquals("pH", cell(mSensors, 1, 1));
		// Row 1 (pH, in alarm) must render red; row 0 (Temperature) must not.
		assertEquals(Color.RED, onEdt(() -> mSensors.prepareRenderer(mSensors.getCellRenderer(1, 2), 1, 2).getBackground()));
		assertFalse(Color.RED.equals(onEdt(() -> mSensors.prepareRenderer(mSensors.getCellRenderer(0, 2), 0, 2).getBackground())));
		assertEquals(2, mPlugs.getRowCount());
		// Column 1 holds the unit name; columns 2 to 9 hold its eight plugs.
		assertEquals("Main PU", cell(mPlugs, 0, 1));
		assertEquals("Return Pump", ((JLabel) cell(mPlugs, 0, 2)).getText());
		assertEquals("Spare", ((JLabel) cell(mPlugs, 0, 9)).getText());
		assertEquals("Plug: Return Pump, Status: On - Timer Program", plugTip(0, 2));
		assertEquals("Plug: Heater, Status: Off - Temperature Sensor Program", plugTip(0, 4));
		assertEquals("Aux PU", cell(mPlugs, 1, 1));
		assertEquals("Refugium", ((JLabel) cell(mPlugs, 1, 5)).getText());
		assertEquals("", ((JLabel) cell(mPlugs, 1, 6)).getText());

		// Real-time monitoring at its shortest interval (10 s): a refresh at once, one an interval later.
		onEdt(() -> {
			// The frame's only spinner is the monitoring interval.
			find(mFrame, JSpinner.class, s -> true).setValue(10);
			return null;
		});
		// Written before monitoring starts, so the refresh made at once already reads 26.1.
		state("sensor.1=Temperature;26.1;0");
		click(button(mFrame, "Enable Real Time Monitoring"));
		status("Real Time Monitoring Activated...", 5000);
		waitFor("the first refresh", 5000, () -> "26.1".equals(mSensors.getValueAt(0, 2)));
		long vFirst = System.currentTimeMillis();
		state("sensor.1=Temperature;26.7;0");
		waitFor("the refresh an interval later", 15000, () -> "26.7".equals(mSensors.getValueAt(0, 2)));
		long vSecond = System.currentTimeMillis();
		// 8000 ms leaves 2 s of slack under the 10 s interval. A refresh made without waiting
		// would show up as about 0 ms.
		assertTrue(vSecond - vFirst > 8000, "refreshed after " + (vSecond - vFirst) + " ms");
		click(button(mFrame, "Enable Real Time Monitoring"));
		status("Real Time Monitoring Cancelled.", 5000);
		state("sensor.1=Temperature;27.3;0");
		// Sleeps until 11.5 s after the second refresh, past the time a third would have come.
		// 26.7 must still show, proving the cancel. Math.max avoids a negative sleep if that time
		// has passed.
		Thread.sleep(Math.max(0, vSecond + 11500 - System.currentTimeMillis()));
		assertEquals("26.7", cell(mSensors, 0, 2));
		state();
	}

	@Test
	@Order(2)
	void plugCommandsFromThePlugGridReachTheControllerAndShowAtTheNextFetch() throws Exception
	{
		fetch();
		// Each round: the dialog shows the state of the last fetch; the chosen override is sent.
		String[][] vRounds = {
				{ "On", "Timer Program", "Restore to Automatic", "Force Plug Off", "0", "Plug: Return Pump, Status: Off - Manual Setting" },
				{ "Off", "Manual Setting", "Force Plug Off", "Force Plug On", "1", "Plug: Return Pump, Status: On - Manual Setting" },
				{ "On", "Manual Setting", "Force Plug On", "Restore to Automatic", "2", "Plug: Return Pump, Status: On - Timer Program" } };
		// Columns: state shown, program shown, override selected on open, override chosen,
		// expected S value, and tooltip after the next fetch. Round one: On under Timer Program,
		// Force Plug Off sends S=0, and the tooltip becomes Off - Manual Setting.
		for (String[] vRound : vRounds)
		{
			Window vForm = rightClickPlug(0, 2);
			String vText = onEdt(() -> texts(vForm));
			assertTrue(vText.contains("Main PU\n") && vText.contains("Return Pump\n") && vText.contains("\n" + vRound[0] + "\n") && vText.contains(vRound[1]), vText);
			assertTrue(button(vForm, vRound[2]).isSelected(), vRound[2]);
			onEdt(() -> {
				button(vForm, vRound[3]).setSelected(true);
				return null;
			});
			click(button(vForm, "OK"));
			status("Plug Status Updated", 10000);
			// \R matches any line break, so the command must come right after a successful login.
			Pattern vCommand = Pattern.compile("/login\\.xml\\?L=YXF1YQ== -> result 0\\R/rtMon\\.xml\\?load=\\d+&K=(\\w+)&U=1&P=1&S=" + vRound[4] + " -> result 0");
			waitFor("login, command and logout", 5000, () -> {
				Matcher vMatcher = vCommand.matcher(mLog);
				// The session key captured from the command must reappear in a later logout, so
				// all three requests belong to one session.
				return vMatcher.find() && mLog.indexOf("/logout.xml?K=" + vMatcher.group(1) + "&X -> result 0", vMatcher.end()) > 0;
			});
			fetch();
			assertEquals(vRound[5], plugTip(0, 2));
			mLog.setLength(0);
		}

		// A wrong module password: the login error in red and a Critical Error.
		state("password=wrong");
		Window vForm = rightClickPlug(0, 4);
		click(button(vForm, "OK"));
		Window vError = window("Critical Error", 10000);
		assertTrue(onEdt(() -> texts(vError)).contains("Could not log user in"));
		assertEquals(Color.RED, status("Could not log in: Could not log user in", 5000).getForeground());
		click(button(vError, "Discard"));
		state();
		fetch();
		// The heater keeps its earlier state, confirming the failed command changed nothing.
		assertEquals("Plug: Heater, Status: Off - Temperature Sensor Program", plugTip(0, 4));
	}

	@Test
	@Order(3)
	void aDisconnectedControllerFailsTheFetchWhileSamplingGoesOnAndStoresAfterReconnecting() throws Exception
	{
		state("disconnected=true");
		click(button(mFrame, "Fetch Latest Controller Status"));
		Window vError = window("Critical Error", 10000);
		assertTrue(onEdt(() -> texts(vError)).contains(DISCONNECTED));
		assertEquals(Color.RED, status("Failed fetching new status: " + DISCONNECTED, 5000).getForeground());
		click(button(vError, "Discard"));

		menu(mFrame, "Monitoring", "Start Sampling");
		// Sampling reports the error and keeps running instead of stopping.
		assertEquals(Color.RED, status("Error occurred - skipping this check: " + DISCONNECTED, 10000).getForeground());
		// Taken before the state is restored, so the next stored sample falls inside the range
		// read back below.
		Date vReconnected = new Date();
		state();
		status("Sample Taken Successfully", 15000);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		// Reads the stored value through a separate AquatronicaInterface after reconnecting.
		assertEquals("25.4", vInterface.getSensorData("Temperature", vReconnected, new Date()).get(0).getValue());
		menu(mFrame, "Monitoring", "Stop Sampling");
		status("Sampling stopped.", 10000);
	}

	@Test
	@Order(4)
	void reportBugFromACriticalErrorIsSubmitted() throws Exception
	{
		int vBugPort = startStandIn("standin.BugReportStandIn");
		state("disconnected=true");
		click(button(mFrame, "Fetch Latest Controller Status"));
		Window vError = window("Critical Error", 10000);
		// Routes the program's HTTP requests to the bug report process's port; cleared in finally
		// so later requests are not sent there.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(vBugPort));
		try
		{
			click(button(vError, "Report Bug"));
			Window vAsk = window("Info required", 10000);
			onEdt(() -> {
				find(vAsk, JTextField.class, f -> true).setText("reef@example.org");
				return null;
			});
			click(button(vAsk, "OK"));
			assertTrue(answerMessage("Information", 20000).contains("Successfully submitted bug report"));
			waitFor("the Critical Error to close", 5000, () -> !vError.isShowing());
			// (?s) lets .* cross lines; the log must hold a POST to submit_bugreport.html answered
			// OK.
			assertTrue(mLog.toString().matches("(?s).*POST \\S*/submit_bugreport\\.html:.* -> OK\\R.*"), mLog.toString());
		}
		finally
		{
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			state();
		}
	}
}
