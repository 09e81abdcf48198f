package za.co.quanovex.aquatronica.graphing;

import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.za.quanovex.javaconfig.utils.Utils;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.chart.util.UnitType;
import org.jfree.data.time.Minute;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

import za.co.quanovex.aquatronica.AquatronicaInterface;
import za.co.quanovex.aquatronica.PlugData;
import za.co.quanovex.aquatronica.PowerUnitPlug;
import za.co.quanovex.aquatronica.SensorData;
import za.co.quanovex.aquatronica.TankLogEntry;
import za.co.quanovex.aquatronica.WaterParameter;
import za.co.quanovex.aquatronica.WaterParameterData;
import za.co.quanovex.aquatronica.config.Configuration;

/**
 * Draws stored sensor, plug and water parameter data on one time axis, in a non-modal window
 * owned by the main window. Each graph method builds the chart on the calling (worker) thread,
 * hands the window to the event thread and returns, so the caller's wait dialog can close.
 */
public class Graphing
{
	private JFrame mOwner;
	private Configuration mConfiguration;
	private AquatronicaInterface mAquatronicaInterface;
	/**
	 * Used whenever graph_xaxis_resolution names no usable period class.
	 */
	private Class mPeriodClass = Minute.class;
	// Sampled series (sensors, plugs) break across long gaps; manual water parameters do not.
	private TimeSeriesCollection mSampled = new TimeSeriesCollection();
	private TimeSeriesCollection mManual = new TimeSeriesCollection();
	// Tank maintenance log entries to mark, by ID, as several selections may reach one entry.
	private Map<Integer, TankLogEntry> mNotes = new LinkedHashMap<Integer, TankLogEntry>();

	public Graphing(JFrame pOwner, Configuration pConfiguration)
	{
		mOwner = pOwner;
		mConfiguration = pConfiguration;
		mAquatronicaInterface = new AquatronicaInterface(pConfiguration);
		// graph_xaxis_resolution names a time period class (Second, Minute, Hour, Day...);
		// anything else stays Minute.
		try
		{
			Class vClass = Class.forName("org.jfree.data.time." + pConfiguration.getXAxisResolution());
			// createInstance gives null for a class it cannot build from a date, time zone and
			// locale, and such a class is not used.
			if (RegularTimePeriod.class.isAssignableFrom(vClass) && RegularTimePeriod.createInstance(vClass, new Date(), TimeZone.getDefault(), Locale.getDefault()) != null)
				mPeriodClass = vClass;
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	public void graphSensorData(String pSensorName, Date pFrom, Date pTo)
	{
		graph(pSensorName, pSensorName, Arrays.asList(pSensorName), pFrom, pTo);
	}

	public void graphPlugData(PowerUnitPlug pPlug, Date pFrom, Date pTo)
	{
		graph(pPlug.toString(), pPlug.toString(), Arrays.asList(pPlug), pFrom, pTo);
	}

	public void graphWaterParameterData(WaterParameterData pWaterParameterData, Date pFrom, Date pTo)
	{
		graph(pWaterParameterData.toString(), pWaterParameterData.toString(), Arrays.asList(pWaterParameterData), pFrom, pTo);
	}

	/**
	 * Overlay: one series per selection (sensor name, PowerUnitPlug or WaterParameterData).
	 */
	public void graphData(List pSelections, Date pFrom, Date pTo)
	{
		graph("Overlay", "the selected items", pSelections, pFrom, pTo);
	}

	private void graph(final String pTitle, final String pWhat, List pSelections, Date pFrom, Date pTo)
	{
		// Series and notes gather in fields and are never cleared, so a second call on the same
		// instance also draws the earlier series.
		for (Object vSelection : pSelections)
		{
			// An empty combo in the selection forms gives null or a WaterParameterData without a
			// type or tank; these are skipped.
			if (vSelection instanceof String)
				addSensor((String)vSelection, pFrom, pTo);
			else if (vSelection instanceof PowerUnitPlug)
				addPlug((PowerUnitPlug)vSelection, pFrom, pTo);
			else if (vSelection instanceof WaterParameterData && ((WaterParameterData)vSelection).getTank() != null && ((WaterParameterData)vSelection).getWaterParameterType() != null)
				addWaterParameter((WaterParameterData)vSelection, pFrom, pTo);
		}
		if (mSampled.getSeriesCount() + mManual.getSeriesCount() == 0)
		{
			// graph runs off the event thread, so the message is posted to it.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					JOptionPane.showMessageDialog(mOwner, "No data was found for " + pWhat);
				}
			});
			return;
		}
		// The chart is built here on the calling thread; only the window is made on the event
		// thread.
		final JFreeChart vChart = createChart(pTitle);
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				showChart(pTitle, vChart);
			}
		});
	}

	private void addSensor(String pSensorName, Date pFrom, Date pTo)
	{
		TimeSeries vSeries = new TimeSeries(pSensorName);
		// Samples that fall in one period collapse into a single point holding the value added
		// last. With Hour resolution, readings at 10:05 and 10:40 give one 10:00 point with the
		// 10:40 value.
		for (SensorData vData : mAquatronicaInterface.getSensorData(pSensorName, pFrom, pTo))
		{
			// Discrete sensors may hold text; only numbers are drawn.
			if (Utils.isValidDouble(vData.getValue()))
				vSeries.addOrUpdate(getPeriod(vData.getTime()), Double.parseDouble(vData.getValue()));
		}
		// Notes are added only when the series was added, so an empty or repeated selection adds
		// no markers.
		if (addSeries(mSampled, vSeries) && mConfiguration.isShowTankMaintenanceLogAnnotations())
			addNotes(mAquatronicaInterface.getTankMaintenanceLogEntries(pFrom, pTo, pSensorName));
	}

	private void addPlug(PowerUnitPlug pPlug, Date pFrom, Date pTo)
	{
		TimeSeries vSeries = new TimeSeries(pPlug.toString());
		for (PlugData vData : mAquatronicaInterface.getPlugData(pPlug, pFrom, pTo))
			vSeries.addOrUpdate(getPeriod(vData.getTime()), vData.isOn() ? 1 : 0);
		addSeries(mSampled, vSeries);
	}

	private void addWaterParameter(WaterParameterData pWaterParameterData, Date pFrom, Date pTo)
	{
		TimeSeries vSeries = new TimeSeries(pWaterParameterData.toString());
		for (WaterParameter vData : mAquatronicaInterface.getWaterParameterData(pWaterParameterData, pFrom, pTo))
			vSeries.addOrUpdate(getPeriod(vData.getTime()), vData.getValue());
		if (addSeries(mManual, vSeries) && mConfiguration.isShowTankMaintenanceLogAnnotations())
			addNotes(mAquatronicaInterface.getTankMaintenanceLogEntries(pFrom, pTo, pWaterParameterData.getTank()));
	}

	private boolean addSeries(TimeSeriesCollection pCollection, TimeSeries pSeries)
	{
		// An empty series is left out, and so is a repeated selection.
		if (pSeries.getItemCount() <= 0 || pCollection.getSeries(pSeries.getKey()) != null)
			return false;
		pCollection.addSeries(pSeries);
		return true;
	}

	private void addNotes(List<TankLogEntry> pEntries)
	{
		for (TankLogEntry vEntry : pEntries)
		{
			// Only entries marked "Show on Graphs?" are drawn.
			if (vEntry.isPlot())
				mNotes.put(vEntry.getID(), vEntry);
		}
	}

	private RegularTimePeriod getPeriod(Date pTime)
	{
		return RegularTimePeriod.createInstance(mPeriodClass, pTime, TimeZone.getDefault(), Locale.getDefault());
	}

	private JFreeChart createChart(String pTitle)
	{
		// Dataset 0 is mSampled; legend and tooltips are on, URLs off.
		JFreeChart vChart = ChartFactory.createTimeSeriesChart(pTitle, "Time", "Value", mSampled, true, true, false);
		XYPlot vPlot = vChart.getXYPlot();

		// No line is drawn across a gap longer than the threshold (minutes). Samples are saved up
		// to one discrete poll late and snapped to the resolution's period, so both are allowed
		// on top; otherwise a threshold equal to the poll interval would break ordinary lines.
		RegularTimePeriod vPeriod = getPeriod(new Date());
		StandardXYItemRenderer vSampledRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.DISCONTINUOUS_LINES);
		vSampledRenderer.setGapThresholdType(UnitType.ABSOLUTE);
		// For example, a threshold of 30, a discrete interval of 60 s and Minute resolution give
		// 1,800,000 + 60,000 + 60,000 = 1,920,000 ms before a line breaks.
		vSampledRenderer.setGapThreshold(mConfiguration.getGraphIntervalThreshold() * 60000.0 + mConfiguration.getDiscreteInterval() * 1000.0 + (vPeriod.getLastMillisecond() - vPeriod.getFirstMillisecond() + 1));
		vSampledRenderer.setDefaultToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
		vPlot.setRenderer(0, vSampledRenderer);

		StandardXYItemRenderer vManualRenderer = new StandardXYItemRenderer(StandardXYItemRenderer.SHAPES_AND_LINES);
		vManualRenderer.setDefaultToolTipGenerator(StandardXYToolTipGenerator.getTimeSeriesInstance());
		// Manual values go on dataset 1, drawn as points joined by lines with no gap threshold.
		vPlot.setDataset(1, mManual);
		vPlot.setRenderer(1, vManualRenderer);

		for (TankLogEntry vEntry : mNotes.values())
		{
			// Markers take the entry time in milliseconds, the same scale as the time axis.
			ValueMarker vMarker = new ValueMarker(vEntry.getTime().getTime());
			vMarker.setLabel(vEntry.getSubject());
			vMarker.setLabelAnchor(RectangleAnchor.TOP_RIGHT);
			vMarker.setLabelTextAnchor(TextAnchor.TOP_LEFT);
			vPlot.addDomainMarker(vMarker);
		}
		return vChart;
	}

	private void showChart(String pTitle, JFreeChart pChart)
	{
		// The window is non-modal, so the main window stays usable, and each call opens a separate
		// window.
		JDialog vDialog = new JDialog(mOwner, pTitle, false);
		vDialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		vDialog.setContentPane(new ChartPanel(pChart));
		// The size comes from the configured graph width and height.
		vDialog.setSize(mConfiguration.getGraphWidth(), mConfiguration.getGraphHeight());
		vDialog.setLocationRelativeTo(mOwner);
		vDialog.setVisible(true);
	}
}
