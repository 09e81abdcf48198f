/*
 * Checks that settings saved through MutableConfiguration come back unchanged through
 * Configuration, and which defaults Configuration gives for keys that config.xml lacks. Both tests
 * first write config.xml with Properties.storeToXML, as a file left from an earlier run, and then
 * read it with a new Configuration. The first test also looks at the raw file for plain-text
 * passwords.
 */
package za.co.quanovex.aquatronica.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import za.co.quanovex.aquatronica.TestSupport;
import za.co.quanovex.aquatronica.config.Configuration.WaterParameters.WaterParameterType;

class ConfigurationTest
{
	/**
	 * Both tests write their own config.xml into the working folder, so any file left earlier is
	 * removed first.
	 */
	@BeforeEach
	void clean() throws Exception
	{
		TestSupport.cleanWorkDir();
	}

	@Test
	void whatPreferencesSaveComesBackThroughConfiguration() throws Exception
	{
		Properties vOld = new Properties();
		// This key is not set below; reading "Second" back later shows that save keeps keys it was
		// not given.
		vOld.setProperty("graph_xaxis_resolution", "Second");
		try (OutputStream vOut = new FileOutputStream("config.xml"))
		{
			vOld.storeToXML(vOut, null);
		}
		MutableConfiguration vConfiguration = new MutableConfiguration();
		// Not embedded, so the patch level set below is read back as the remote database's level.
		vConfiguration.setEmbedded(false);
		vConfiguration.setIP("127.0.0.1");
		vConfiguration.setPort(8123);
		vConfiguration.setPassword("module-pw");
		vConfiguration.setInterval(7);
		vConfiguration.setDiscreteInterval(20);
		vConfiguration.setGraphIntervalThreshold(12);
		vConfiguration.setGraphWidth(640);
		vConfiguration.setGraphHeight(480);
		vConfiguration.setShowTankMaintenanceLogAnnotations(false);
		vConfiguration.setPostgreSQLIP("localhost");
		vConfiguration.setPostgreSQLPort(5433);
		vConfiguration.setPostgreSQLDBName("aqua");
		vConfiguration.setPostgreSQLUser("aquauser");
		vConfiguration.setPostgreSQLPassword("pg-secret");
		vConfiguration.setSMTPIP("127.0.0.1");
		vConfiguration.setSMTPPort(2525);
		vConfiguration.setMailFromAddress("tank@localhost");
		vConfiguration.setSMTPAuthEnabled(true);
		vConfiguration.setSMTPAuthUsername("mailer");
		vConfiguration.setSMTPAuthPassword("smtp-secret");
		vConfiguration.setRTMPollingEnabled(true);
		vConfiguration.setRTMPollingInterval(30);
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(WaterParameterType.values()[0], true);
		vConfiguration.setDBPatchLevel(6);
		vConfiguration.save();

		String vFile = new String(Files.readAllBytes(Paths.get("config.xml")), "UTF-8");
		// The three passwords are missing from the raw file, yet the getters below return them as
		// set, so save encodes them and Configuration decodes them.
		assertFalse(vFile.contains("module-pw") || vFile.contains("pg-secret") || vFile.contains("smtp-secret"), "passwords are stored encrypted");

		Configuration vRead = new Configuration();
		assertFalse(vRead.isEmbedded());
		assertEquals("127.0.0.1", vRead.getIP());
		assertEquals(8123, vRead.getPort());
		assertEquals("module-pw", vRead.getPassword());
		assertEquals(7, vRead.getInterval());
		assertEquals(20, vRead.getDiscreteInterval());
		assertEquals(12, vRead.getGraphIntervalThreshold());
		assertEquals(640, vRead.getGraphWidth());
		assertEquals(480, vRead.getGraphHeight());
		assertEquals("Second", vRead.getXAxisResolution());
		assertFalse(vRead.isShowTankMaintenanceLogAnnotations());
		assertEquals("localhost", vRead.getPostgreSQLIP());
		assertEquals(5433, vRead.getPostgreSQLPort());
		assertEquals("aqua", vRead.getPostgreSQLDBName());
		assertEquals("aquauser", vRead.getPostgreSQLUser());
		assertEquals("pg-secret", vRead.getPostgreSQLPassword());
		assertEquals("127.0.0.1", vRead.getSMTPIP());
		assertEquals(2525, vRead.getSMTPPort());
		assertEquals("tank@localhost", vRead.getMailFromAddress());
		assertTrue(vRead.isSMTPAuthEnabled());
		assertEquals("mailer", vRead.getSMTPAuthUsername());
		assertEquals("smtp-secret", vRead.getSMTPAuthPassword());
		assertTrue(vRead.isRTMPollingEnabled());
		assertEquals(30, vRead.getRTMPollingInterval());
		assertTrue(vRead.getWaterParameters().isTypeEnabled(WaterParameterType.values()[0]));
		// The patch level went to the remote level only; the embedded level keeps its default of
		// 0.
		assertEquals(6, vRead.getDBPatchLevelRemote());
		assertEquals(0, vRead.getDBPatchLevelEmbedded());
	}

	@Test
	void missingKeysGiveTheDefaults() throws Exception
	{
		Properties vPartial = new Properties();
		// Only the module address and poll interval are present, so every other getter must fall
		// back to its default.
		vPartial.setProperty("aquaronica_ethernet_module_ip", "127.0.0.1");
		vPartial.setProperty("aquaronica_ethernet_module_poll_interval", "9");
		try (OutputStream vOut = new FileOutputStream("config.xml"))
		{
			vPartial.storeToXML(vOut, null);
		}
		Configuration vRead = new Configuration();
		assertTrue(vRead.isEmbedded());
		assertEquals(80, vRead.getPort());
		assertEquals(9, vRead.getInterval());
		assertEquals(15, vRead.getDiscreteInterval());
		assertEquals(9, vRead.getGraphIntervalThreshold(), "the threshold defaults to the poll interval");
		assertEquals(800, vRead.getGraphWidth());
		assertEquals(500, vRead.getGraphHeight());
		assertEquals("Minute", vRead.getXAxisResolution());
		assertTrue(vRead.isShowTankMaintenanceLogAnnotations());
		// A missing password comes back as an empty string rather than null.
		assertEquals("", vRead.getPassword());
		assertEquals(5432, vRead.getPostgreSQLPort());
		assertEquals("aquatronica", vRead.getPostgreSQLDBName());
		assertEquals("postgres", vRead.getPostgreSQLUser());
		assertEquals(25, vRead.getSMTPPort());
		assertEquals(60, vRead.getRTMPollingInterval());
		assertTrue(vRead.isMainFrameRememberPosAndSize());
		// With no stored position, the left edge is -1, while remembering position and size
		// defaults to on.
		assertEquals(-1, vRead.getMainFramePosLeft());
	}
}
