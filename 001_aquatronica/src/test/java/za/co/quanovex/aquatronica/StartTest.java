package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How users start the program, in a folder that has no config.xml yet. */
class StartTest
{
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
		assertFalse(new File("config.xml").exists());
	}

	@Test
	void theHeadlessModesNeedAConfiguration() throws Exception
	{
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
	}
}
