package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * `java -jar <jar> STATUS` and `SAMPLE` as users run them (child JVMs), on a level-8 Derby
 * database prepared by a first start in this JVM, with the sensor Level marked discrete.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HeadlessModesTest
{
	/**
	 * Receives the copied output; only polls() reads it.
	 */
	private final StringBuffer mLog = new StringBuffer();
	private final File mState = new File("state.properties");

	@BeforeAll
	void prepare() throws Exception
	{
		copyOutputTo(mLog);
		cleanWorkDir();
		configure(startStandIn("standin.ControllerStandIn", controllerState(mState).getPath()), null);
		// The first start sets up the database and the sensor definitions that the child runs use.
		startProgram(true);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		RawSensor vLevel = vInterface.getRawSensor("Level");
		vLevel.setDiscrete(true);
		// Only the first list, the changed Level definition, carries anything; the other three are
		// empty.
		vInterface.saveSensorDefinition(Arrays.asList(vLevel), new ArrayList<RawSensor>(), new ArrayList<RawSensor>(), new ArrayList<RawSensor>());
		for (java.awt.Window vWindow : java.awt.Window.getWindows())
			vWindow.dispose();
		// Embedded Derby lets only one JVM hold the database, so it is released before any child
		// run.
		DBHelper.getInstance().shutdownDB();
	}

	/** The number of polls the controller stand-in has answered. */
	private int polls()
	{
		Matcher vMatcher = Pattern.compile("/rtMon\\.xml\\?load=\\d+ -> result").matcher(mLog);
		int vCount = 0;
		while (vMatcher.find())
			vCount++;
		return vCount;
	}

	@Test
	@Order(1)
	void statusReportsEachSensorAndPlug() throws Exception
	{
		// Overrides for one run: pH gets status 1, reported as Alarm, and two plugs on unit 1 are
		// forced on and off.
		controllerState(mState, "sensor.2=pH;8.21;1", "plug.1.4=Light Blue;120;on", "plug.1.7=Wave 2;120;off", "plug.2.1=Dosing;-1;off");
		String vOutput = runMain(new File("."), 60, "STATUS");
		for (String vLine : new String[] { "Temperature 25.4 - Normal", "pH 8.21 - Alarm", "Level 1 - Normal", "Main PU",
				"   Return Pump, State: On, Program: Timer Program, Plug Override: Auto",
				"   Heater, State: Off, Program: Temperature Sensor Program, Plug Override: Auto",
				"   Light Blue, State: On, Program: Manual Setting, Plug Override: ForcedOn",
				"   Wave 2, State: Off, Program: Manual Setting, Plug Override: ForcedOff",
				"   Spare, State: Off, Plug Override: Auto", "Aux PU",
				"   Dosing, State: Off, Program: Not Present, Plug Override: Auto",
				"   ATO, State: Off, Program: Level Sensor Program, Plug Override: Auto", "End of report." })
			assertTrue(vOutput.contains("\n" + vLine + "\n"), vLine + " in:\n" + vOutput);
	}

	@Test
	@Order(2)
	void sampleStoresEachIntervalAndDiscreteChangesAndGoesOnAfterAControllerError() throws Exception
	{
		controllerState(mState);
		Date vFrom = new Date();
		// Baseline taken before the child starts, so only its polls are counted.
		int vPolls = polls();
		CompletableFuture<String> vRun = CompletableFuture.supplyAsync(() -> {
			try
			{
				return runMain(new File("."), 120, "SAMPLE");
			}
			catch (Exception e)
			{
				throw new CompletionException(e);
			}
		});
		String vOutput;
		try
		{
			// Poll 1 stores everything; 2 a change of Level; 3 fails; 4 a change of Level after reconnecting.
			String[][] vStates = { { "sensor.5=Level;0;0" }, { "sensor.5=Level;0;0", "disconnected=true" }, {}, {} };
			for (int i = 0; i < vStates.length; i++)
			{
				int vPoll = vPolls + i + 1;
				waitFor("poll " + (i + 1), 30000, () -> polls() >= vPoll);
				// Each state is written after poll i + 1 has been answered, so it takes effect on
				// the following poll.
				controllerState(mState, vStates[i]);
			}
			// Poll 5 starts after poll 4 was stored.
			waitFor("poll 5", 30000, () -> polls() >= vPolls + 5);
		}
		finally
		{
			// SAMPLE keeps polling until stopped; destroying the child lets runMain return its
			// output within 30 s.
			ProcessHandle.current().children().forEach(ProcessHandle::destroy);
			vOutput = vRun.get(30, TimeUnit.SECONDS);
		}
		assertTrue(vOutput.contains(".!.\nError occurred - skipping this check: Ethernet module is DISCONNECTED from the Aquatronica Controller."), vOutput);

		// Opens the database again in this JVM, now that the child has let it go.
		DBHelper.getInstance().startDB(true, 8);
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		Date vTo = new Date();
		List<String> vLevel = new ArrayList<String>();
		for (SensorData vData : vInterface.getSensorData("Level", vFrom, vTo))
			vLevel.add(vData.getValue());
		// Each change also stores the old value one discrete interval (5 s) earlier.
		assertEquals(Arrays.asList("1", "1", "0", "0", "1"), vLevel);
		// Only the first poll stored Temperature during this run.
		assertEquals(1, vInterface.getSensorData("Temperature", vFrom, vTo).size());
		assertEquals(1, vInterface.getPlugData(new PowerUnitPlug("Aux PU", "Refugium"), vFrom, vTo).size());
		DBHelper.getInstance().shutdownDB();
	}
}
