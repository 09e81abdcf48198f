/*
 * Checks how the program behaves when started with no usable configuration. The headless SAMPLE,
 * STATUS and unknown-word starts run in a child JVM through runMain, and their printed output is
 * compared. The windowed start runs Main in this JVM and is driven through its menus and message
 * dialogs. The broken config.xml case runs the nested ReportFatalError class in its own child JVM,
 * so that its exit code can be checked. Each test starts from an emptied working folder.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How users start the program, in a folder that has no config.xml yet (or a broken one). */
class StartTest
{
	/**
	 * cleanWorkDir removes any config.xml a previous test left, so every test here meets an
	 * unconfigured program.
	 */
	@BeforeEach
	void clean() throws Exception
	{
		cleanWorkDir();
	}

	@Test
	void anyOtherSingleWordPrintsTheUsage() throws Exception
	{
		String vOutput = runMain(new File("."), 60, "HELP");
		assertTrue(vOutput.contains("Usage: java -jar AquaStats.jar [SAMPLE | STATUS]"), vOutput);
		// Printing the usage must not create a configuration file as a side effect.
		assertFalse(new File("config.xml").exists());
	}

	@Test
	void theHeadlessModesNeedAConfiguration() throws Exception
	{
		// trim drops the trailing line break, so the whole output must be exactly this one
		// message.
		assertEquals("Application is not configured yet!", runMain(new File("."), 60, "STATUS").trim());
		assertEquals("Application is not configured yet!", runMain(new File("."), 60, "SAMPLE").trim());
	}

	@Test
	void theWindowOpensAndAMenuJobSaysItIsNotConfigured() throws Exception
	{
		Main.main(new String[0]);
		JFrame vFrame = (JFrame) window("AquaStats", 30000);
		assertTrue(onEdt(() -> !all(vFrame, JLabel.class, l -> "AquaStats Loaded.".equals(l.getText())).isEmpty()));
		menu(vFrame, "Tools", "Tanks...");
		assertTrue(answerMessage("Message", 10000).contains("The application has not yet been configured.  Go to File | Preferences."));
		// Start Sampling refused: the item stays unchecked, so the next click starts again.
		menu(vFrame, "Monitoring", "Start Sampling");
		assertTrue(answerMessage("Message", 10000).contains("The application has not yet been configured."));
		assertFalse(onEdt(() -> find(vFrame, JCheckBoxMenuItem.class, i -> "Start Sampling".equals(i.getText())).isSelected()));
	}

	@Test
	void reportingAFatalErrorAtTheStartEndsTheProgram() throws Exception
	{
		// Text that is not a properties XML document is the broken configuration that brings up
		// the Fatal Error window in the child.
		Files.write(new File("config.xml").toPath(), "not a configuration".getBytes());
		File vOut = new File("fatal.txt");
		Process vProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), ReportFatalError.class.getName()).redirectErrorStream(true).redirectOutput(vOut).start();
		boolean vEnded = vProcess.waitFor(120, TimeUnit.SECONDS);
		// When the wait timed out, this keeps the child from outliving the test; on a process that
		// has already ended it does nothing.
		vProcess.destroyForcibly();
		String vOutput = new String(Files.readAllBytes(vOut.toPath()));
		assertTrue(vEnded, vOutput);
		// (?s) lets .* span the lines around the match, and \R requires a line break after " ->
		// OK".
		assertTrue(vOutput.matches("(?s).*POST \\S*/submit_bugreport\\.html:.* -> OK\\R.*"), vOutput);
		// ReportFatalError's own fallback exits with 3, so a 1 here shows that the program ended
		// itself after the report.
		assertEquals(1, vProcess.exitValue(), vOutput);
	}

	/** Run in a child JVM: starts the program on a broken config.xml and presses Report Bug in the Fatal Error. */
	static class ReportFatalError
	{
		public static void main(String[] pArgs) throws Exception
		{
			int vBugPort = startStandIn("standin.BugReportStandIn");
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(vBugPort));
			// Main runs on its own thread because the Fatal Error dialog is modal and would
			// otherwise block this thread before it could click.
			new Thread(() -> {
				try
				{
					Main.main(new String[0]);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}).start();
			click(button(window("Fatal Error", 30000), "Report Bug"));
			click(button(window("Info required", 10000), "OK"));
			answerMessage("Information", 60000);
			// If the program has not exited after this wait, exit code 3 makes the parent's exit
			// value check fail instead of hanging.
			Thread.sleep(30000);
			System.exit(3);
		}
	}
}
