/*
 * Drives the Graphing menu of the running program and inspects the JFreeChart held by each graph
 * window it opens. storeData takes one real sample through the GUI, then writes five more
 * Temperature rows, a tank, three pH values and two log entries at minute offsets from that
 * sample. The tests run in order and share the main frame, the stored data and mOverlay, which
 * step 4 fills and step 5 renders. Steps 7 and 8 change preferences and archive every sensor, so
 * they come last. The graph helper waits for the chart dialog, checks its owner and size, disposes
 * it and hands back the chart.
 */
package za.co.quanovex.aquatronica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static za.co.quanovex.aquatronica.TestSupport.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.za.quanovex.dblayer.trans.SQLStatement;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.ui.Layer;
import org.jfree.data.time.Minute;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.Configuration.WaterParameters.WaterParameterType;
import za.co.quanovex.aquatronica.config.MutableConfiguration;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * The Graphing menu on stored data: Temperature sampled once and stored 50, 45, 40, 10 and 5 minutes
 * before that sample (a 30 minute hole, threshold 10 minutes); pH of tank "Reef" (linked to
 * Temperature) 50, 20 and 2 minutes before it; one tank log entry shown on graphs and one not.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GraphingTest
{
	private static final int[] TEMPERATURE_MINUTES = {-50, -45, -40, -10, -5, 0};
	private static final String[] TEMPERATURES = {"24.0", "24.2", "24.4", "24.6", "24.8"};
	private JFrame mFrame;
	/**
	 * Time of the one real sample; at() measures every stored timestamp from it.
	 */
	private Date mSampled;
	/**
	 * Set by step 4 and read by step 5, which relies on the test order.
	 */
	private JFreeChart mOverlay;

	@BeforeAll
	void storeData() throws Exception
	{
		cleanWorkDir();
		configure(startStandIn("standin.ControllerStandIn", controllerState(new File("state.properties")).getPath()), null);
		// Saved before startProgram so the program reads these settings when it starts. Nitrate is
		// enabled only so step 6 can ask for a parameter that has no values.
		MutableConfiguration vConfiguration = new MutableConfiguration();
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(WaterParameterType.pH, true);
		((MutableConfiguration.MutableWaterParameters) vConfiguration.getWaterParameters()).setTypeEnabled(WaterParameterType.Nitrate, true);
		// 10 minute threshold: the 30 minute hole in the Temperature rows must break the line,
		// while the 5 minute steps must not (step 5).
		vConfiguration.setGraphIntervalThreshold(10);
		// Checked by graph(..., true) in step 1.
		vConfiguration.setGraphWidth(700);
		vConfiguration.setGraphHeight(450);
		vConfiguration.save();
		mFrame = startProgram(true);

		// Reads and writes the same database directly, outside the GUI.
		AquatronicaInterface vInterface = new AquatronicaInterface(new Configuration());
		// One second back so the sample taken just after falls inside the queried range.
		Date vFrom = new Date(System.currentTimeMillis() - 1000);
		menu(mFrame, "Monitoring", "Start Sampling");
		waitFor("a stored sample", 30000, () -> !vInterface.getSensorData("Temperature", vFrom, new Date()).isEmpty());
		// Sampling stops at once so exactly one live row exists; step 1 expects six points in all.
		menu(mFrame, "Monitoring", "Stop Sampling");
		// With one stored row, get(0) is the real sample.
		mSampled = vInterface.getSensorData("Temperature", vFrom, new Date()).get(0).getTime();
		// Each row looks up the Temperature sensor id by name; values are stored as text with
		// status 0, timestamped before the sample. For example, at(-50) lies 3,000,000 ms before
		// it.
		for (int i = 0; i < 5; i++)
			DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("insert into sensor (sens_sd_id, sens_value, sens_status, sens_timestamp) values ((select sd_id from sensor_definition where sd_sensor_name = ?),?,?,?)", new Object[]{"Temperature", TEMPERATURES[i], 0, at(TEMPERATURE_MINUTES[i])}, false), "Aquatronica");

		Tank vTank = new Tank("Reef");
		// The tank's link to Temperature lets the tank's log entry appear as a marker on the
		// Temperature graph.
		vTank.getAssociatedSensors().add("Temperature");
		vInterface.saveTank(vTank);
		vInterface.saveWaterParameters(new ArrayList<>(Arrays.asList(new WaterParameter(at(-50), "pH", 8.0, vTank), new WaterParameter(at(-20), "pH", 8.2, vTank), new WaterParameter(at(-2), "pH", 8.3, vTank))));
		// Only this entry is flagged for graphs, so every markers() check below expects "Water
		// change" alone.
		vInterface.saveTankMaintenanceLog(new TankLogEntry("Water change", "20%", at(-30), vTank, true));
		vInterface.saveTankMaintenanceLog(new TankLogEntry("Filter clean", "", at(-20), vTank, false));
	}

	@Test
	@Order(1)
	void sensorDataOpensTheStoredSeriesWithTheFlaggedLogEntries() throws Exception
	{
		menu(mFrame, "Graphing", "Sensor Data...");
		Window vSelect = window("Select Sensor", 10000);
		choose(vSelect, "Temperature");
		// Past 2 Days easily covers the 50 minutes of stored data.
		ok(vSelect, "Past 2 Days");
		JFreeChart vChart = graph("Temperature", true);
		TimeSeries vSeries = ((TimeSeriesCollection) vChart.getXYPlot().getDataset(0)).getSeries(0);
		assertEquals("Temperature", vSeries.getKey());
		List<Long> vTimes = new ArrayList<>();
		List<Long> vExpectedTimes = new ArrayList<>();
		// Compares the start of each period; expected times pass through Minute, so both the
		// series and the check work at minute resolution.
		for (int i = 0; i < vSeries.getItemCount(); i++)
			vTimes.add(vSeries.getTimePeriod(i).getFirstMillisecond());
		for (int vMinutes : TEMPERATURE_MINUTES)
			vExpectedTimes.add(new Minute(at(vMinutes)).getFirstMillisecond());
		assertEquals(vExpectedTimes, vTimes);
		// The five stored values and then the live sample, in time order.
		assertEquals(Arrays.asList(24.0, 24.2, 24.4, 24.6, 24.8, 25.4), values(vSeries));
		assertEquals(Arrays.asList("Water change"), markers(vChart));
	}

	@Test
	@Order(2)
	void plugbarDataDrawsOnAsOne() throws Exception
	{
		menu(mFrame, "Graphing", "Plugbar Data...");
		Window vSelect = window("Select Plug", 10000);
		// The unit is chosen first and then the plug; the window title joins both names.
		choose(vSelect, "Main PU");
		choose(vSelect, "Return Pump");
		ok(vSelect, "Today");
		TimeSeries vSeries = ((TimeSeriesCollection) graph("Main PU - Return Pump", false).getXYPlot().getDataset(0)).getSeries(0);
		// One sample was taken, and the plug's on state is plotted as 1.0.
		assertEquals(Arrays.asList(1.0), values(vSeries));
	}

	@Test
	@Order(3)
	void manualWaterParametersOpensTheTanksValuesWithItsLogEntries() throws Exception
	{
		menu(mFrame, "Graphing", "Manual Water Parameters...");
		Window vSelect = window("Select Water Parameter", 10000);
		choose(vSelect, "pH");
		choose(vSelect, "Reef");
		ok(vSelect, "Past Week");
		JFreeChart vChart = graph("pH (Reef)", false);
		// The pH series sits in the second dataset, index 1.
		TimeSeries vSeries = ((TimeSeriesCollection) vChart.getXYPlot().getDataset(1)).getSeries(0);
		assertEquals("pH (Reef)", vSeries.getKey());
		assertEquals(Arrays.asList(8.0, 8.2, 8.3), values(vSeries));
		assertEquals(Arrays.asList("Water change"), markers(vChart));
	}

	@Test
	@Order(4)
	void overlayDrawsEverySelectionOnOneAxisAndSoDoesItsSavedPreset() throws Exception
	{
		menu(mFrame, "Graphing", "Overlay...");
		Window vSelect = window("Overlay Graph Selectors", 10000);
		choose(vSelect, "Temperature");
		click(button(vSelect, "Add Sensor"));
		choose(vSelect, "Main PU");
		choose(vSelect, "Heater");
		click(button(vSelect, "Add Plug"));
		// pH of the water parameter list, the one that also holds Nitrate (the sensor list holds a pH too).
		TestSupport.choose(find(vSelect, JComboBox.class, c -> java.util.stream.IntStream.range(0, c.getItemCount()).anyMatch(i -> "Nitrate".equals(String.valueOf(c.getItemAt(i))))), "pH");
		click(button(vSelect, "Add Parameter"));
		onEdt(() -> {
			// The preset name goes into the only plain text field; formatted fields are skipped.
			find(vSelect, JTextField.class, f -> !(f instanceof JFormattedTextField)).setText("Reef view");
			return null;
		});
		click(button(vSelect, "Save Preset"));
		ok(vSelect, "Past 2 Days");
		mOverlay = graph("Overlay", false);
		XYPlot vPlot = mOverlay.getXYPlot();
		// The sensor and plug series share dataset 0, one axis, in the order they were added.
		assertEquals(Arrays.asList("Temperature", "Main PU - Heater"), ((TimeSeriesCollection) vPlot.getDataset(0)).getSeries().stream().map(s -> ((TimeSeries) s).getKey()).toList());
		assertEquals(6, ((TimeSeriesCollection) vPlot.getDataset(0)).getSeries(0).getItemCount());
		// The Heater was off in the sample, plotted as 0.0.
		assertEquals(Arrays.asList(0.0), values(((TimeSeriesCollection) vPlot.getDataset(0)).getSeries(1)));
		assertEquals(Arrays.asList(8.0, 8.2, 8.3), values(((TimeSeriesCollection) vPlot.getDataset(1)).getSeries(0)));
		// The entry reaches the overlay through the sensor's tank and through the tank itself.
		assertEquals(Arrays.asList("Water change"), markers(mOverlay));

		menu(mFrame, "Graphing", "Overlay...");
		Window vAgain = window("Overlay Graph Selectors", 10000);
		onEdt(() -> {
			// Takes the first preset in the list, the one just saved, instead of adding the
			// selections again.
			find(vAgain, JList.class, l -> l.getModel().getSize() > 0 && l.getModel().getElementAt(0) instanceof OverlayGraphPreset).setSelectedIndex(0);
			return null;
		});
		ok(vAgain, "Past 2 Days");
		XYPlot vPresetPlot = graph("Overlay", false).getXYPlot();
		assertEquals(Arrays.asList("Temperature", "Main PU - Heater"), ((TimeSeriesCollection) vPresetPlot.getDataset(0)).getSeries().stream().map(s -> ((TimeSeries) s).getKey()).toList());
		// The preset restores the same three series, and the manual parameter is again in dataset
		// 1.
		assertEquals("pH (Reef)", ((TimeSeriesCollection) vPresetPlot.getDataset(1)).getSeries(0).getKey());
	}

	@Test
	@Order(5)
	void aSampledLineBreaksOnlyAcrossAGapLongerThanTheThreshold() throws Exception
	{
		// Temperature items are at -50, -45, -40, -10, -5 and 0 minutes, so item 1 to 2 is a 5
		// minute step, under the 10 minute threshold.
		assertTrue(onEdt(() -> drawn(mOverlay, 0, 0, 1)), "45 to 40 minutes before the sample");
		assertTrue(onEdt(() -> drawn(mOverlay, 0, 0, 4)), "5 minutes before to the sample");
		// Item 2 to 3 runs from -40 to -10, 30 minutes, over the threshold, so no line is drawn.
		assertFalse(onEdt(() -> drawn(mOverlay, 0, 0, 2)), "the 30 minute hole");
		// Manual water parameters are joined whatever the gap.
		assertTrue(onEdt(() -> drawn(mOverlay, 1, 0, 0)), "pH 50 to 20 minutes before");
	}

	@Test
	@Order(6)
	void noDataTellsTheUserAndOpensNoGraph() throws Exception
	{
		menu(mFrame, "Graphing", "Manual Water Parameters...");
		Window vSelect = window("Select Water Parameter", 10000);
		choose(vSelect, "Nitrate");
		choose(vSelect, "Reef");
		ok(vSelect, "Past Week");
		// Nitrate is enabled but has no values for Reef.
		assertTrue(answerMessage("Message", 30000).contains("No data was found for Nitrate (Reef)"));
		waitFor("the main window to be usable", 10000, () -> mFrame.isEnabled());
		// No graph window was opened for the empty selection.
		assertTrue(Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && title(w).startsWith("Nitrate")));
	}

	@Test
	@Order(7)
	void switchingAnnotationsOffInPreferencesDrawsNoLogEntries() throws Exception
	{
		menu(mFrame, "File", "Preferences...");
		Window vPreferences = window("Preferences", 10000);
		onEdt(() -> {
			// This preference is saved and holds for the rest of the class, including step 8.
			find(vPreferences, JCheckBox.class, c -> "Show Tank Maintenance Log Annotations".equals(c.getText())).setSelected(false);
			return null;
		});
		click(button(vPreferences, "OK"));
		waitFor("the preferences to close", 10000, () -> !vPreferences.isShowing());
		menu(mFrame, "Graphing", "Sensor Data...");
		Window vSelect = window("Select Sensor", 10000);
		choose(vSelect, "Temperature");
		ok(vSelect, "Past 2 Days");
		assertEquals(List.of(), markers(graph("Temperature", false)));
	}

	@Test
	@Order(8)
	void okOnAnEmptyPickListAsksForASelection() throws Exception
	{
		// A power unit with no plugs, so choosing it leaves the plug list empty.
		DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("insert into powerunit_definition (pud_powerunit_name, pud_unit_id, pud_archived) values (?,?,?)", new Object[]{"Empty PU", 9, "F"}, false), "Aquatronica");
		menu(mFrame, "Graphing", "Plugbar Data...");
		Window vPlugs = window("Select Plug", 10000);
		choose(vPlugs, "Empty PU");
		ok(vPlugs, "Today");
		assertTrue(answerMessage("Message", 10000).contains("First select a plug"));
		click(button(vPlugs, "Cancel"));

		// Archives every sensor so the Select Sensor dialog offers none; done last because no
		// later step could graph a sensor.
		DBHelper.getInstance().getDBLayer().submitTransaction(new SQLStatement("update sensor_definition set sd_archived = ?", new Object[]{"T"}, false), "Aquatronica");
		menu(mFrame, "Graphing", "Sensor Data...");
		Window vSensors = window("Select Sensor", 10000);
		ok(vSensors, "Today");
		assertTrue(answerMessage("Message", 10000).contains("First select a sensor"));
		click(button(vSensors, "Cancel"));
	}

	private Date at(int pMinutes)
	{
		// The minutes are multiplied as a long (60000L), so large offsets cannot overflow int.
		return new Date(mSampled.getTime() + pMinutes * 60000L);
	}

	/** Selects the item shown as pItem in whichever combo box of the dialog holds it. */
	private static void choose(Container pDialog, String pItem) throws Exception
	{
		// Scans every combo box on the EDT; the first item whose text matches is selected, and no
		// match fails the test.
		onEdt(() -> {
			for (JComboBox<?> vCombo : all(pDialog, JComboBox.class, c -> true))
				for (int i = 0; i < vCombo.getItemCount(); i++)
					if (pItem.equals(String.valueOf(vCombo.getItemAt(i))))
					{
						vCombo.setSelectedIndex(i);
						return null;
					}
			throw new AssertionError("No combo box item " + pItem);
		});
	}

	/** Picks the date range option and presses OK. */
	private static void ok(Container pDialog, String pRange)
	{
		click(find(pDialog, JRadioButton.class, b -> pRange.equals(b.getText())));
		click(button(pDialog, "OK"));
	}

	/**
	 * The chart of the graph window titled pTitle, which must be owned by the main window with the wait dialog
	 * closed and the main window usable again; the window is then closed.
	 */
	private JFreeChart graph(String pTitle, boolean pCheckSize) throws Exception
	{
		AtomicReference<JDialog> vGraph = new AtomicReference<>();
		// Polls for up to 30 s for a showing dialog with exactly this title and a ChartPanel as
		// its content; if several match, the last one listed wins.
		waitFor("graph '" + pTitle + "'", 30000, () -> {
			for (Window vWindow : Window.getWindows())
				if (vWindow.isShowing() && vWindow instanceof JDialog && pTitle.equals(title(vWindow)) && ((JDialog) vWindow).getContentPane() instanceof ChartPanel)
					vGraph.set((JDialog) vWindow);
			return vGraph.get() != null;
		});
		// The graph is only taken as finished when the Please Wait dialog has gone and the main
		// window accepts input again.
		waitFor("the wait dialog to close", 10000, () -> mFrame.isEnabled() && Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && title(w).equals("Please Wait")));
		assertSame(mFrame, vGraph.get().getOwner());
		assertFalse(vGraph.get().isModal());
		if (pCheckSize)
			assertEquals(new Dimension(700, 450), vGraph.get().getSize());
		JFreeChart vChart = ((ChartPanel) vGraph.get().getContentPane()).getChart();
		// Disposed so old graph windows with the same title cannot match a later lookup; the chart
		// object stays usable, and step 5 renders it offscreen.
		onEdt(() -> {
			vGraph.get().dispose();
			return null;
		});
		return vChart;
	}

	private static List<Double> values(TimeSeries pSeries)
	{
		List<Double> vValues = new ArrayList<>();
		for (int i = 0; i < pSeries.getItemCount(); i++)
			vValues.add(pSeries.getValue(i).doubleValue());
		return vValues;
	}

	/**
	 * Only foreground domain markers count; JFreeChart returns null for a layer that has no
	 * markers, hence the check.
	 */
	private static List<String> markers(JFreeChart pChart)
	{
		List<String> vLabels = new ArrayList<>();
		Collection<?> vMarkers = pChart.getXYPlot().getDomainMarkers(Layer.FOREGROUND);
		if (vMarkers != null)
			for (Object vMarker : vMarkers)
				vLabels.add(((Marker) vMarker).getLabel());
		return vLabels;
	}

	/** Whether the line from item pItem of the series to the next is drawn: a pixel of the series' colour midway. */
	private static boolean drawn(JFreeChart pChart, int pDataset, int pSeries, int pItem)
	{
		// With anti-aliasing off, line pixels carry the series colour exactly, so an RGB
		// comparison works.
		pChart.setAntiAlias(false);
		ChartRenderingInfo vInfo = new ChartRenderingInfo();
		BufferedImage vImage = pChart.createBufferedImage(1000, 600, vInfo);
		XYPlot vPlot = pChart.getXYPlot();
		XYDataset vData = vPlot.getDataset(pDataset);
		Rectangle2D vArea = vInfo.getPlotInfo().getDataArea();
		// Midpoint in pixels of the segment from item pItem to pItem + 1, so the series must have
		// an item after pItem. For the -40 to -10 segment it lies at -25 minutes, where only a
		// drawn line leaves colour.
		int vX = (int) Math.round((vPlot.getDomainAxis().valueToJava2D(vData.getXValue(pSeries, pItem), vArea, vPlot.getDomainAxisEdge()) + vPlot.getDomainAxis().valueToJava2D(vData.getXValue(pSeries, pItem + 1), vArea, vPlot.getDomainAxisEdge())) / 2);
		int vY = (int) Math.round((vPlot.getRangeAxis().valueToJava2D(vData.getYValue(pSeries, pItem), vArea, vPlot.getRangeAxisEdge()) + vPlot.getRangeAxis().valueToJava2D(vData.getYValue(pSeries, pItem + 1), vArea, vPlot.getRangeAxisEdge())) / 2);
		// Assumes the renderer's paint for the series is a plain Color.
		int vColour = ((Color) vPlot.getRenderer(pDataset).getItemPaint(pSeries, pItem)).getRGB();
		// A 3 by 3 neighbourhood allows for rounding the midpoint to whole pixels.
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (vImage.getRGB(vX + dx, vY + dy) == vColour)
					return true;
		return false;
	}
}
