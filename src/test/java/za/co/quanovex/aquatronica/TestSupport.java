package za.co.quanovex.aquatronica;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Test helpers: the working folder (surefire's working directory), child JVMs started as users start
 * the program, and finding and using Swing components as a user would.
 */
public final class TestSupport
{
	private TestSupport()
	{
	}

	/** Empties the working folder of a previous test class: config.xml, the Derby folder, exports. */
	public static void cleanWorkDir() throws IOException
	{
		// This deletes everything in the current working folder, so tests must run with that set
		// to a scratch folder.
		File vDir = new File(".").getCanonicalFile();
		for (File vFile : vDir.listFiles())
			delete(vFile);
	}

	public static void delete(File pFile)
	{
		// Children go first because File.delete() does not remove a folder that still has
		// contents.
		if (pFile.isDirectory())
			for (File vChild : pFile.listFiles())
				delete(vChild);
		pFile.delete();
	}

	/** Runs Main in a new JVM in pDir with the test class path; returns its output (stdout and stderr). */
	public static String runMain(File pDir, long pSeconds, String... pArgs) throws Exception
	{
		// The child is headless, so it never opens windows. Class path entries are made absolute
		// because the child runs in pDir, where relative entries would point elsewhere.
		List<String> vCommand = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true", "-cp", absoluteClassPath(), Main.class.getName()));
		vCommand.addAll(Arrays.asList(pArgs));
		Process vProcess = new ProcessBuilder(vCommand).directory(pDir).redirectErrorStream(true).redirectOutput(new File(pDir, "out.txt")).start();
		// After a timeout the child is stopped and given 10 seconds to end, and whatever it
		// printed up to then is still returned.
		if (!vProcess.waitFor(pSeconds, TimeUnit.SECONDS))
		{
			vProcess.destroy();
			vProcess.waitFor(10, TimeUnit.SECONDS);
		}
		return new String(Files.readAllBytes(new File(pDir, "out.txt").toPath()), StandardCharsets.UTF_8);
	}

	private static String absoluteClassPath() throws IOException
	{
		StringBuilder vPath = new StringBuilder();
		for (String vEntry : System.getProperty("java.class.path").split(File.pathSeparator))
			vPath.append(vPath.length() > 0 ? File.pathSeparator : "").append(new File(vEntry).getCanonicalPath());
		return vPath.toString();
	}

	/** Starts a stand-in (standin.ControllerStandIn or BugReportStandIn) in this JVM on a free port; it ends with the JVM. */
	public static int startStandIn(String pMain, String... pMoreArgs) throws Exception
	{
		int vPort;
		try (java.net.ServerSocket vSocket = new java.net.ServerSocket(0))
		{
			vPort = vSocket.getLocalPort();
		}
		List<String> vArgs = new ArrayList<>(Arrays.asList(String.valueOf(vPort)));
		vArgs.addAll(Arrays.asList(pMoreArgs));
		Class.forName(pMain).getMethod("main", String[].class).invoke(null, (Object) vArgs.toArray(new String[0]));
		return vPort;
	}

	/** Writes the controller stand-in's state file: the example state of stubs/ with the given lines replaced or added; an empty value removes the line. */
	public static File controllerState(File pFile, String... pLines) throws IOException
	{
		java.util.Properties vState = new java.util.Properties();
		try (java.io.Reader vIn = Files.newBufferedReader(new File(projectDir(), "stubs/controller-state.properties").toPath(), StandardCharsets.UTF_8))
		{
			vState.load(vIn);
		}
		for (String vLine : pLines)
		{
			// Each line is key=value, split at the first '=', so the value may itself contain '='.
			// A line without '=' throws StringIndexOutOfBoundsException.
			String vKey = vLine.substring(0, vLine.indexOf('='));
			String vValue = vLine.substring(vLine.indexOf('=') + 1);
			if (vValue.isEmpty())
				vState.remove(vKey);
			else
				vState.setProperty(vKey, vValue);
		}
		// Written to a temporary file, then moved over pFile in one atomic step. A reader of pFile
		// therefore sees the old state or the new one, never half a file.
		File vTemp = new File(pFile.getPath() + ".tmp");
		try (java.io.Writer vOut = Files.newBufferedWriter(vTemp.toPath(), StandardCharsets.UTF_8))
		{
			vState.store(vOut, null);
		}
		Files.move(vTemp.toPath(), pFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING, java.nio.file.StandardCopyOption.ATOMIC_MOVE);
		return pFile;
	}

	/** The project's root folder (the working folder is target/work below it). */
	public static File projectDir() throws IOException
	{
		File vDir = new File(".").getCanonicalFile();
		// This needs a pom.xml in the working folder or one of its parents.
		while (!new File(vDir, "pom.xml").exists())
			vDir = vDir.getParentFile();
		return vDir;
	}

	/** Saves what File > Preferences would for a controller stand-in on this machine (module password "aqua"); pDBName null means embedded. */
	public static void configure(int pControllerPort, String pDBName) throws IOException
	{
		za.co.quanovex.aquatronica.config.MutableConfiguration vConfiguration = new za.co.quanovex.aquatronica.config.MutableConfiguration();
		vConfiguration.setIP("127.0.0.1");
		vConfiguration.setPort(pControllerPort);
		vConfiguration.setPassword("aqua");
		vConfiguration.setInterval(1);
		vConfiguration.setDiscreteInterval(5);
		vConfiguration.setEmbedded(pDBName == null);
		if (pDBName != null)
		{
			vConfiguration.setPostgreSQLIP("127.0.0.1");
			vConfiguration.setPostgreSQLPort(5432);
			vConfiguration.setPostgreSQLUser("aquatronica");
			vConfiguration.setPostgreSQLPassword("aquatronica");
			vConfiguration.setPostgreSQLDBName(pDBName);
		}
		vConfiguration.save();
	}

	/** A new, empty PostgreSQL database on localhost (the server and role that .ci/run sets up). */
	public static String createPostgreSQLDatabase(String pName) throws Exception
	{
		try (java.sql.Connection vConnection = java.sql.DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "aquatronica", "aquatronica");
				java.sql.Statement vStatement = vConnection.createStatement())
		{
			// PostgreSQL cannot drop the database a session is connected to, hence the connection
			// to "postgres". pName goes into the statement as is, so it must be a plain
			// identifier.
			vStatement.execute("drop database if exists " + pName);
			vStatement.execute("create database " + pName);
		}
		return pName;
	}

	/**
	 * The main window as users start it (no arguments); with pFirstStart it answers the upgrade notice at
	 * patch level 5 and saves every live power unit (with its plugs) and sensor in the devices dialog.
	 */
	public static JFrame startProgram(boolean pFirstStart) throws Exception
	{
		Main.main(new String[0]);
		if (pFirstStart)
		{
			answerMessage("Upgrade Notice", 60000);
			saveAllDevices(window("Aquatronica Device Configuration", 30000));
		}
		// The main frame is found by the configured application title.
		return (JFrame) window(new za.co.quanovex.aquatronica.config.Configuration().getAppTitle(), 60000);
	}

	/** In the devices dialog: Save on the Powerunits tab (new units come ticked), Save on the Sensors tab, then Close. */
	public static void saveAllDevices(Window pDialog) throws Exception
	{
		javax.swing.JTabbedPane vTabs = find(pDialog, javax.swing.JTabbedPane.class, t -> true);
		javax.swing.JTable vNewUnits = table(pDialog, "ID", "Add");
		// Waits until the dialog has found at least one new power unit, so that Save has something
		// to store.
		waitFor("new power units", 10000, () -> vNewUnits.getRowCount() > 0);
		// Each tab has its own Save button, so only the showing one is pressed.
		click(visibleButton(pDialog, "Save"));
		// The save is complete only when the new rows are gone and the dialog is enabled again.
		waitFor("the power units to be saved", 20000, () -> vNewUnits.getRowCount() == 0 && pDialog.isEnabled());
		onEdt(() -> {
			// Index 2 is the Sensors tab.
			vTabs.setSelectedIndex(2);
			return null;
		});
		javax.swing.JTable vNewSensors = table(pDialog, "Link", "Add");
		waitFor("new sensors", 10000, () -> vNewSensors.getRowCount() > 0);
		click(visibleButton(pDialog, "Save"));
		waitFor("the sensors to be saved", 20000, () -> vNewSensors.getRowCount() == 0 && pDialog.isEnabled());
		click(visibleButton(pDialog, "Close"));
	}

	/** The table whose columns include all the given names. */
	public static javax.swing.JTable table(Container pContainer, String... pColumns)
	{
		return find(pContainer, javax.swing.JTable.class, t -> {
			for (String vColumn : pColumns)
				if (t.getModel().getColumnCount() == 0 || findColumn(t, vColumn) < 0)
					return false;
			return true;
		});
	}

	public static int findColumn(javax.swing.JTable pTable, String pName)
	{
		for (int i = 0; i < pTable.getModel().getColumnCount(); i++)
			if (pName.equals(pTable.getModel().getColumnName(i)))
				return i;
		return -1;
	}

	public static AbstractButton visibleButton(Container pContainer, String pText)
	{
		return find(pContainer, AbstractButton.class, b -> pText.equals(b.getText()) && b.isShowing());
	}

	/** Copies what this JVM prints (the stand-ins' request lines among it) into pLog as well. */
	public static void copyOutputTo(StringBuffer pLog)
	{
		java.io.PrintStream vOut = System.out;
		System.setOut(new java.io.PrintStream(new java.io.OutputStream()
		{
			public void write(int pByte)
			{
				vOut.write(pByte);
				pLog.append((char) pByte);
			}
		}, true));
	}

	/**
	 * From now on, records each Swing component that a thread other than the event thread and the
	 * caller repaints or lays out (Swing's rule: only the event thread touches a shown window's components).
	 */
	public static List<String> offEdtChanges()
	{
		Thread vCaller = Thread.currentThread();
		// Synchronized because repaints can be requested from any thread.
		List<String> vChanges = java.util.Collections.synchronizedList(new ArrayList<>());
		RepaintManager.setCurrentManager(new RepaintManager()
		{
			private void check(javax.swing.JComponent pComponent)
			{
				// The calling test thread is left out, so its own component changes are not
				// recorded.
				if (!SwingUtilities.isEventDispatchThread() && Thread.currentThread() != vCaller)
					vChanges.add(pComponent.getClass().getSimpleName() + " from " + Thread.currentThread().getName());
			}

			@Override
			public void addInvalidComponent(javax.swing.JComponent pComponent)
			{
				check(pComponent);
				super.addInvalidComponent(pComponent);
			}

			@Override
			public void addDirtyRegion(javax.swing.JComponent pComponent, int pX, int pY, int pWidth, int pHeight)
			{
				check(pComponent);
				super.addDirtyRegion(pComponent, pX, pY, pWidth, pHeight);
			}
		});
		return vChanges;
	}

	public static void waitFor(String pWhat, long pMillis, BooleanSupplier pCondition) throws InterruptedException
	{
		long vEnd = System.currentTimeMillis() + pMillis;
		while (!pCondition.getAsBoolean())
		{
			// The condition is tried before the deadline is checked, so it gets at least one try.
			// It is then polled every 100 ms.
			if (System.currentTimeMillis() > vEnd)
				throw new AssertionError("Timed out waiting for " + pWhat);
			Thread.sleep(100);
		}
	}

	public static <T> T onEdt(Callable<T> pCall) throws Exception
	{
		AtomicReference<T> vResult = new AtomicReference<>();
		AtomicReference<Exception> vError = new AtomicReference<>();
		// invokeAndWait cannot be called on the event thread itself, so this must only be used
		// from other threads.
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				vResult.set(pCall.call());
			}
			catch (Exception e)
			{
				vError.set(e);
			}
		});
		// The exception is rethrown on the caller's thread, so the test fails with the original
		// error.
		if (vError.get() != null)
			throw vError.get();
		return vResult.get();
	}

	/** The showing window whose title contains pTitle, waited for. */
	public static Window window(String pTitle, long pMillis) throws InterruptedException
	{
		AtomicReference<Window> vFound = new AtomicReference<>();
		waitFor("window '" + pTitle + "'", pMillis, () -> {
			for (Window vWindow : Window.getWindows())
				if (vWindow.isShowing() && title(vWindow).contains(pTitle))
				{
					vFound.set(vWindow);
					return true;
				}
			return false;
		});
		return vFound.get();
	}

	public static String title(Window pWindow)
	{
		// Window types other than JDialog and JFrame count as untitled.
		String vTitle = pWindow instanceof JDialog ? ((JDialog) pWindow).getTitle() : pWindow instanceof JFrame ? ((JFrame) pWindow).getTitle() : null;
		return vTitle == null ? "" : vTitle;
	}

	/** Waits for a message dialog with that title and returns the text it shows, then presses its first button. */
	public static String answerMessage(String pTitle, long pMillis) throws Exception
	{
		Window vWindow = window(pTitle, pMillis);
		String vText = onEdt(() -> texts(vWindow));
		// Presses the first showing button found, which is OK in a plain message dialog.
		click(find(vWindow, AbstractButton.class, b -> b.isShowing()));
		// Waits for the dialog to close, so a later window() call cannot find this dialog again.
		waitFor("'" + pTitle + "' to close", 5000, () -> !vWindow.isShowing());
		return vText;
	}

	/** All the text a container shows: labels, buttons, text components and option pane messages. */
	public static String texts(Container pContainer)
	{
		StringBuilder vText = new StringBuilder();
		for (Component vComponent : all(pContainer, Component.class, c -> true))
		{
			if (vComponent instanceof JLabel)
				vText.append(((JLabel) vComponent).getText()).append('\n');
			else if (vComponent instanceof JTextComponent)
				vText.append(((JTextComponent) vComponent).getText()).append('\n');
			else if (vComponent instanceof JOptionPane && ((JOptionPane) vComponent).getMessage() instanceof String)
				vText.append(((JOptionPane) vComponent).getMessage()).append('\n');
		}
		return vText.toString();
	}

	public static <T extends Component> List<T> all(Container pContainer, Class<T> pType, Predicate<T> pFilter)
	{
		List<T> vFound = new ArrayList<>();
		// A JMenu's items sit in its popup, not among its children, so they are fetched with
		// getMenuComponents().
		for (Component vComponent : pContainer instanceof JMenu ? ((JMenu) pContainer).getMenuComponents() : pContainer.getComponents())
		{
			if (pType.isInstance(vComponent) && pFilter.test(pType.cast(vComponent)))
				vFound.add(pType.cast(vComponent));
			if (vComponent instanceof Container)
				vFound.addAll(all((Container) vComponent, pType, pFilter));
		}
		return vFound;
	}

	public static <T extends Component> T find(Container pContainer, Class<T> pType, Predicate<T> pFilter)
	{
		List<T> vFound = all(pContainer, pType, pFilter);
		if (vFound.isEmpty())
			throw new AssertionError("No " + pType.getSimpleName() + " found in " + pContainer.getName());
		// The first match is taken, in depth-first order.
		return vFound.get(0);
	}

	public static AbstractButton button(Container pContainer, String pText)
	{
		return find(pContainer, AbstractButton.class, b -> pText.equals(b.getText()));
	}

	/** Selects the item shown as pItem in the combo box, as a user picks it. */
	public static void choose(javax.swing.JComboBox<?> pCombo, String pItem) throws Exception
	{
		onEdt(() -> {
			for (int i = 0; i < pCombo.getItemCount(); i++)
				if (pItem.equals(String.valueOf(pCombo.getItemAt(i))))
					pCombo.setSelectedIndex(i);
			// If several items show pItem, the last one stays selected; if none does, the check
			// fails.
			if (!pItem.equals(String.valueOf(pCombo.getSelectedItem())))
				throw new AssertionError("No combo box item " + pItem);
			return null;
		});
	}

	/** Clicks later on the event thread, so that a modal dialog the click opens does not block the test. */
	public static void click(AbstractButton pButton)
	{
		// This returns before the click has happened, so callers wait for its effect.
		SwingUtilities.invokeLater(pButton::doClick);
	}

	/** Chooses a menu item of the frame's menu bar, e.g. menu(frame, "File", "Preferences..."). */
	public static void menu(JFrame pFrame, String pMenu, String pItem)
	{
		JMenu vMenu = find(find(pFrame, javax.swing.JMenuBar.class, b -> true), JMenu.class, m -> pMenu.equals(m.getText()));
		// startsWith lets "Tanks" match "Tanks...". Items without text are skipped.
		click(find(vMenu, JMenuItem.class, i -> i.getText() != null && i.getText().startsWith(pItem)));
	}
}
