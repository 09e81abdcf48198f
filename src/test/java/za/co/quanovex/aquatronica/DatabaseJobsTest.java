/*
 * Each subclass picks the engine through databaseName(), and tests 2 to 5 share the frame that
 * test 2 opens. Test 1 starts Main directly and disposes every window afterwards. Test 2 then adds
 * rows in the level 5 layout and starts the program again, which finishes the upgrade.
 * patchLevel() builds a new Configuration on each call and reads the counter for the configured
 * engine.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Window;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import net.za.quanovex.dblayer.trans.SQLStatement;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * The database at run time, as users meet it: the first start and its upgrade (with the devices dialog
 * at level 5), File > About, what sampling stores, and a later start. Each engine runs it in a JVM of
 * its own; the steps build on each other.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
abstract class DatabaseJobsTest
{
	private JFrame mFrame;

	/** The PostgreSQL database to use, or null for the embedded one. */
	abstract String databaseName() throws Exception;

	int patchLevel() throws Exception
	{
		Configuration vConfiguration = new Configuration();
		return vConfiguration.isEmbedded() ? vConfiguration.getDBPatchLevelEmbedded() : vConfiguration.getDBPatchLevelRemote();
	}

	@BeforeAll
	void configure() throws Exception
	{
		cleanWorkDir();
		File vState = controllerState(new File("state.properties"));
		// With no extra lines the controller answers from the default example state.
		TestSupport.configure(startStandIn("standin.ControllerStandIn", vState.getPath()), databaseName());
	}

	@Test
	@Order(1)
	void closingTheDevicesDialogWithoutSavingStopsTheUpgradeAtLevel5() throws Exception
	{
		// On a fresh database the start shows the upgrade notice, then the devices dialog during
		// the upgrade.
		Main.main(new String[0]);
		answerMessage("Upgrade Notice", 60000);
		Window vDevices = window("Aquatronica Device Configuration", 30000);
		click(visibleButton(vDevices, "Close"));
		Window vError = window("Critical Error", 30000);
		assertTrue(onEdt(() -> texts(vError)).contains("The powerunit definition was not properly saved in the previous dialog."));
		click(button(vError, "Discard"));
		// Closing without saving stops the upgrade after level 5.
		assertEquals(5, patchLevel());
		// Leaves no window behind, so window() and startProgram in later tests cannot pick up
		// stale ones.
		for (Window vWindow : Window.getWindows())
			vWindow.dispose();
	}

	@Test
	@Order(2)
	void aStartAtLevel5WithTheDevicesSavedUpgradesToLevel8() throws Exception
	{
		// A tank linked to a plug by the plug's name, as level 5 stores it.
		DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("insert into tank (tank_name) values (?)", new Object[]{"Reef"}, false), "Aquatronica");
		// At level 5 a plug is referred to by name; the subquery finds the tank just inserted.
		DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("insert into tank_plug (tp_tank_id, tp_plug_name) values ((select tank_id from tank where tank_name = ?), ?)", new Object[]{"Reef", "Heater"}, false), "Aquatronica");
		mFrame = startProgram(true);
		assertEquals(8, patchLevel());
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		// Two power units, eight plugs on the first, and five sensors must exist once the devices
		// are saved.
		assertEquals(2, vInterface.getPowerUnitsFromDB().size());
		assertEquals(8, vInterface.getPlugsFromDB(vInterface.getPowerUnitsFromDB().get(0).getID()).size());
		assertEquals(5, vInterface.getSensorNames(true).size());
		// The join only returns Heater if the upgrade replaced the stored name with a reference to
		// its plug_definition row.
		assertEquals("Heater", DBHelper.getInstance().getDBLayer().queryDatabaseScalar("select pld_plug_name from tank_plug inner join plug_definition on tp_pld_id = pld_id", null, "Aquatronica"));
	}

	@Test
	@Order(3)
	void aboutShowsTheVersionPatchLevelAndDatabaseSizeAndType() throws Exception
	{
		menu(mFrame, "File", "About...");
		Window vAbout = window("About", 10000);
		String vText = onEdt(() -> texts(vAbout));
		assertTrue(vText.contains(AquatronicaConstants.APP_VERSION + "\n"), vText);
		// The About dialog's texts are joined with newlines, so the patch level must stand alone
		// on its line.
		assertTrue(vText.contains("\n8\n"), vText);
		// The size is digits with dots or commas, followed by MB.
		assertTrue(vText.matches("(?s).*\n[0-9.,]+ MB\n.*"), vText);
		assertTrue(vText.contains(databaseName() == null ? "Embedded Derby: aquatronica" : "Remote PostgreSQL: " + databaseName()), vText);
		click(button(vAbout, "OK"));
	}

	@Test
	@Order(4)
	void whatSamplingStoresReadsBack() throws Exception
	{
		// Starts one second early, so a sample stored right after sampling starts falls in range.
		Date vFrom = new Date(System.currentTimeMillis() - 1000);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		menu(mFrame, "Monitoring", "Start Sampling");
		waitFor("a stored sample", 30000, () -> !vInterface.getSensorData("Temperature", vFrom, new Date()).isEmpty());
		menu(mFrame, "Monitoring", "Stop Sampling");
		Date vTo = new Date();
		List<SensorData> vTemperature = vInterface.getSensorData("Temperature", vFrom, vTo);
		assertEquals("25.4", vTemperature.get(0).getValue());
		// Matches the controller's example state: Return Pump on, Heater off.
		List<PlugData> vReturnPump = vInterface.getPlugData(new PowerUnitPlug("Main PU", "Return Pump"), vFrom, vTo);
		assertTrue(vReturnPump.get(0).isOn());
		assertFalse(vInterface.getPlugData(new PowerUnitPlug("Main PU", "Heater"), vFrom, vTo).get(0).isOn());
		// The second unit's plugs hang on the second unit's row (SerialField "PowerUnit1").
		assertTrue(vInterface.getPlugData(new PowerUnitPlug("Aux PU", "Refugium"), vFrom, vTo).get(0).isOn());
		assertFalse(vInterface.getPlugData(new PowerUnitPlug("Aux PU", "Dosing"), vFrom, vTo).get(0).isOn());
	}

	@Test
	@Order(5)
	void aLaterStartFindsLevel8AndPatchesNothing() throws Exception
	{
		menu(mFrame, "File", "Exit");
		// Shuts the database down after Exit, so the program started by runMain can open it.
		DBHelper.getInstance().shutdownDB();
		String vOutput = runMain(new File("."), 60, "STATUS");
		// On a later start the patcher must report the latest level and run no upgrade step.
		assertTrue(vOutput.contains("Database is already at latest patch level!"), vOutput);
		assertFalse(vOutput.contains("Upgrading"), vOutput);
		assertEquals(8, patchLevel());
	}
}
