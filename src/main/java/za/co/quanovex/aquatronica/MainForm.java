/*
 * Builds and runs the main window of the monitoring application: a live sensor table, a plug
 * status grid, real time polling controls, a status bar and menus that open the setup, graphing,
 * export and statistics dialogs. The constructor lays out the widgets and reads the configuration.
 * It then starts the database and its schema upgrade on a daemon thread and, once that is done,
 * reloads the configuration on the event thread and may start auto-sampling. Samples come from
 * AquatronicaInterface either on demand or from a daemon Timer; updateStatus rewrites both table
 * models, and the custom renderers colour cells from that same data. Worker threads that report
 * progress do so through StatusBarStatusCallback, which moves each status text onto the event
 * thread, and most menu actions first pass checkSettings.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.MutableConfiguration;
import za.co.quanovex.aquatronica.graphing.Graphing;
import za.co.quanovex.aquatronica.helpers.BrowserLauncher;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.DBHelper;
import za.co.quanovex.aquatronica.helpers.DBPatchingFailedException;
import za.co.quanovex.aquatronica.helpers.DaemonThread;
import za.co.quanovex.aquatronica.helpers.GUIUtils;
import za.co.quanovex.aquatronica.helpers.StatusCallback;

public class MainForm extends JFrame
{
	/**
	 * Replaced by a fresh Configuration on every loadConfig call, so code that needs current
	 * settings reads this field again rather than keeping an old reference.
	 */
	protected Configuration mConfiguration;
	/**
	 * Set by loadConfig from whether a configuration file exists; checkSettings and the startup
	 * code use it to decide whether anything beyond the preferences may run.
	 */
	private       boolean   mAppConfigured = true;

	/**
	 * The shared DBHelper singleton; later calls to DBHelper.getInstance() in this class reach the
	 * same object.
	 */
	private DBHelper mDBHelper = DBHelper.getInstance();

	/**
	 * The running background sampler. It is created when the Start Sampling item is checked, and
	 * terminated and joined when the item is unchecked.
	 */
	private AquatronicaInterface.SampleThread mSampleThread;
	/**
	 * Real time monitoring timer. It is replaced by scheduleTask and set back to null by
	 * cancelTask while monitoring is off.
	 */
	private Timer        mRTMTimer;

	/**
	 * The last sample shown. The sensor table renderer paints values that differ from it in blue;
	 * it is null until the first update, so the first fetch highlights nothing.
	 */
	private AquatronicaSample mPreviousSample;

	/**
	 * Icons keyed by plug status code; updateStatus looks them up through
	 * EventCodes.getPlugStatusCode to draw each plug's state.
	 */
	private Map<Integer, ImageIcon> mPlugStatuses;

	/**
	 * The Main Form
	 *
	 * @throws IOException - If an IO problem occurred
	 */
	public MainForm() throws IOException
	{
		// The widgets must exist before the rest of the constructor touches the tables, the status
		// label, the spinner and the checkbox.
		initComponents();

		// Reads the configuration once here, so mAppConfigured and the settings used below are
		// known before the database thread is started.
		loadConfig();

		// Column 0 ("-") of each table holds the row's data object (SensorData or PowerUnitSample)
		// for the renderers and the click handler. Forcing its minimum and maximum width to zero
		// keeps it in the model but out of sight.
		mTableSensorData.getColumn("-").setMaxWidth(0);
		mTableSensorData.getColumn("-").setMinWidth(0);
		mTableSensorData.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableSensorData.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

		mTablePlugStatus.getColumn("-").setMaxWidth(0);
		mTablePlugStatus.getColumn("-").setMinWidth(0);
		mTablePlugStatus.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTablePlugStatus.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

		// Shown until the startup thread's callback posts its own texts; an unconfigured
		// application switches straight to the loaded text instead.
		mLabelStatus.setText("AquaStats loading...");

		// The DB start and schema upgrade run off the event thread so the window can appear while
		// the database comes up. loadConfig then runs again on the event thread because the
		// upgrade may change the stored configuration. Auto-sampling is started only after the
		// database is up.
		if(mAppConfigured)
		{
			final JFrame vMainForm = this;
			// A daemon thread does not keep the JVM alive if the window closes while the database
			// is still starting.
			new DaemonThread()
			{
				public void run()
				{
					try
					{
						StatusBarStatusCallback vCallBack = new StatusBarStatusCallback();
						// Starts the database in embedded or remote mode, with the patch level
						// stored for that mode, and passes the callback so progress appears in the
						// status bar.
						mDBHelper.startDB(mConfiguration.isEmbedded(), mConfiguration.isEmbedded() ? mConfiguration.getDBPatchLevelEmbedded() : mConfiguration.getDBPatchLevelRemote(), vCallBack);
						DBHelper.getInstance().runDBUpgrade(vCallBack);
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								try
								{
									// This runs on the event thread. Reloading picks up
									// configuration changes the upgrade may have written, and the
									// title is then taken from the reloaded values.
									loadConfig();
									if(mConfiguration.isAutoSamplingEnabled())
									{
										mCheckBoxMenuItemStartSampling.setSelected(true);
										// The menu item is ticked first because the handler reads
										// the item's state, not the event; the event argument is
										// unused there, so null is accepted.
										checkBoxMenuItemStartSamplingActionPerformed(null);
									}
									setTitle(mConfiguration.getAppTitle());
								}
								catch(Exception e)
								{
									BugManager.handleError(vMainForm, e);
								}
							}
						});
					}
					catch(DBPatchingFailedException e)
					{
						// Patch failures and other errors both end in BugManager. Auto-sampling
						// and the title update are skipped in that case, because they are only
						// queued after a successful upgrade.
						BugManager.handleError(vMainForm, e);
					}
					catch(Exception e)
					{
						BugManager.handleError(vMainForm, e);
					}
				}
			}.start();
		}
		else
			mLabelStatus.setText("AquaStats Loaded.");

		// Icon map used by updateStatus for the plug grid.
		mPlugStatuses = EventCodes.getStatusIcons();

		mPreviousSample = null;

		// Setting the spinner value fires its change listener, which does nothing yet because the
		// monitoring checkbox is still unselected.
		mSpinnerRTMInterval.setValue(mConfiguration.getRTMPollingInterval());
		// Selecting the checkbox fires its item listener. A configuration with RTM enabled
		// therefore starts polling during construction, after checkSettings(false) has passed.
		mCheckBoxEnableRTM.setSelected(mConfiguration.isRTMPollingEnabled());

		if(mConfiguration.isMainFrameRememberPosAndSize())
		{
			// A remembered position is applied only when both coordinates are non-negative, and a
			// size only when both dimensions are positive. Other stored values leave the centred
			// default set in initComponents.
			if(mConfiguration.getMainFramePosLeft() >= 0 && mConfiguration.getMainFramePosTop() >= 0)
				setLocation(mConfiguration.getMainFramePosLeft(), mConfiguration.getMainFramePosTop());
			if(mConfiguration.getMainFrameWidth() > 0 && mConfiguration.getMainFrameHeight() > 0)
				GUIUtils.setFrameDimensions(this, mConfiguration.getMainFrameWidth(), mConfiguration.getMainFrameHeight(), true, false);
		}
	}


	/**
	 * Load the configuration
	 *
	 * @throws IOException - If reading the config file failed
	 */
	private void loadConfig() throws IOException
	{
		// Each call builds a new Configuration and refreshes mAppConfigured and the always-on-top
		// flag from it. The constructor, the startup thread and the preferences handler all call
		// it after the stored settings may have changed.
		mAppConfigured = Configuration.configExists();
		mConfiguration = new Configuration();
		setAlwaysOnTop(mConfiguration.isKeepMainWindowOnTop());
	}

	private void menuItemPreferencesActionPerformed(ActionEvent e)
	{
		try
		{
			// The database settings are copied before the dialog opens, so they can be compared
			// with whatever it saves.
			boolean vEmbedded = mConfiguration.isEmbedded();
			String vPostgreSQLIP = mConfiguration.getPostgreSQLIP();
			int vPostgreSQLPort = mConfiguration.getPostgreSQLPort();

			PreferencesForm vForm = new PreferencesForm(this);
			vForm.setVisible(true);

			// The configuration is reread after the dialog returns, and three cases follow. A
			// newly configured application whose database is not running gets it started in the
			// background, as at startup. A switch between embedded and remote mode, or a changed
			// PostgreSQL address or port while in remote mode, shuts the database down and exits
			// the application.
			loadConfig();
			if(mAppConfigured && !mDBHelper.isStarted())
			{
				final JFrame vMainForm = this;
				new DaemonThread()
				{
					public void run()
					{
						try
						{
							StatusBarStatusCallback vCallBack = new StatusBarStatusCallback();
							mDBHelper.startDB(mConfiguration.isEmbedded(), mConfiguration.isEmbedded() ? mConfiguration.getDBPatchLevelEmbedded() : mConfiguration.getDBPatchLevelRemote(), vCallBack);
							DBHelper.getInstance().runDBUpgrade(vCallBack);
							// The reload after the upgrade happens here on the daemon thread
							// itself, not through invokeLater as in the constructor.
							loadConfig();
						}
						catch(DBPatchingFailedException e)
						{
							BugManager.handleError(vMainForm, e);
						}
						catch(Exception e)
						{
							BugManager.handleError(vMainForm, e);
						}
					}
				}.start();
			}
			else if(mAppConfigured && vEmbedded != mConfiguration.isEmbedded())
			{
				JOptionPane.showMessageDialog(this, "When changing database types it is required that you restart the application.  It will now shut down.");
				DBHelper.getInstance().shutdownDB();
				System.exit(0);
			}
			else if(mAppConfigured && !mConfiguration.isEmbedded() && (!vPostgreSQLIP.equals(mConfiguration.getPostgreSQLIP()) || vPostgreSQLPort != mConfiguration.getPostgreSQLPort()))
			{
				JOptionPane.showMessageDialog(this, "When changing the IP or Port of PostgreSQL, it is required that you restart the application.  It will now shut down.");
				DBHelper.getInstance().shutdownDB();
				System.exit(0);
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemExitActionPerformed(ActionEvent e)
	{
		// Calls the closing handler directly because dispose does not send a windowClosing event;
		// without this call, leaving through Exit would not save the window position and size.
		thisWindowClosing(new WindowEvent(this, 0));
		dispose();
	}

	private void checkBoxMenuItemStartSamplingActionPerformed(ActionEvent e)
	{
		// The label switches to the action the next click will perform. Start creates a sample
		// thread. Stop terminates it and waits for it to finish. A refused start leaves the item
		// unchecked.
		if(!checkSettings(true))
		{
			mCheckBoxMenuItemStartSampling.setSelected(false);
			return;
		}
		try
		{
			mCheckBoxMenuItemStartSampling.setText(mCheckBoxMenuItemStartSampling.getState() ? "Stop Sampling" : "Start Sampling");
			if(mCheckBoxMenuItemStartSampling.getState())
			{
				StatusCallback vCallback = new StatusBarStatusCallback();
				// A new AquatronicaInterface is built from the current configuration on each
				// start, so settings saved since the last start take effect.
				mSampleThread = new AquatronicaInterface(mConfiguration).startSampling(vCallback);
			}
			else
			{
				// join blocks the event thread until the sampler has ended. An interrupt while
				// waiting is ignored and the handler simply carries on.
				mSampleThread.terminate();
				try
				{
					mSampleThread.join();
				}
				catch(InterruptedException e1)
				{
				}
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemExportSensorDataActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			SelectSensorForm vDialog = new SelectSensorForm(this, mConfiguration);
			vDialog.setVisible(true);
			// An empty selection ends the action without exporting anything.
			if(!Utils.isEmptyString(vDialog.getSelectedSensor()))
				exportSensorData(vDialog.getSelectedSensor(), vDialog.getFrom(), vDialog.getTo());
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Export sensor data
	 *
	 * @param pSelectedSensor - The name of the sensor
	 * @param pFrom           - The from date
	 * @param pTo             - The to date
	 * @throws IOException - If the data file couldn't be written
	 */
	private void exportSensorData(String pSelectedSensor, Date pFrom, Date pTo) throws IOException
	{
		File vTmpFile = new AquatronicaInterface(mConfiguration).exportSensorData(pSelectedSensor, pFrom, pTo);
		if(vTmpFile == null)
			JOptionPane.showMessageDialog(this, "No data was found for " + pSelectedSensor);
		else
			BrowserLauncher.openURL("file://" + vTmpFile.getCanonicalPath());
	}

	/**
	 * Export WaterParameterData
	 *
	 * @param pWaterParameterData - the water parameter to export
	 * @param pFrom               - The from date
	 * @param pTo                 - The to date
	 * @throws IOException - If the data file couldn't be written
	 */
	private void exportWaterParameterData(WaterParameterData pWaterParameterData, Date pFrom, Date pTo) throws IOException
	{
		// Same pattern for manually captured water parameters; the parameter's toString names it
		// in the no-data message.
		File vTmpFile = new AquatronicaInterface(mConfiguration).exportWaterParameterData(pWaterParameterData, pFrom, pTo);
		if(vTmpFile == null)
			JOptionPane.showMessageDialog(this, "No data was found for " + pWaterParameterData.toString());
		else
			BrowserLauncher.openURL("file://" + vTmpFile.getCanonicalPath());
	}

	private void menuItemPlugBarDataActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			SelectPlugForm vDialog = new SelectPlugForm(this, mConfiguration);
			vDialog.setVisible(true);
			// A plug selection is an object rather than a name, so null means nothing was chosen.
			if(vDialog.getSelectedPlug() != null)
				exportPlugData(vDialog.getSelectedPlug(), vDialog.getFrom(), vDialog.getTo());
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Export PlugBar Data
	 *
	 * @param pSelectedPlug - The PowerUnitPlug
	 * @param pFrom         - The From date
	 * @param pTo           - The To date
	 * @throws IOException - If the data file couldn't be written
	 */
	private void exportPlugData(PowerUnitPlug pSelectedPlug, Date pFrom, Date pTo) throws IOException
	{
		// Same null-or-open pattern as the sensor export; the plug object's string form goes into
		// the no-data message.
		File vTmpFile = new AquatronicaInterface(mConfiguration).exportPlugData(pSelectedPlug, pFrom, pTo);
		if(vTmpFile == null)
			JOptionPane.showMessageDialog(this, "No data was found for " + pSelectedPlug);
		else
			BrowserLauncher.openURL("file://" + vTmpFile.getCanonicalPath());
	}

	private void menuItemGraphSensorDataActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final SelectSensorForm vDialog = new SelectSensorForm(this, mConfiguration);
			vDialog.setVisible(true);
			if(!Utils.isEmptyString(vDialog.getSelectedSensor()))
			{
				final JFrame vOwner = this;
				// Graphing runs on a new thread so the event thread stays free to paint the wait
				// dialog. The finally block re-enables the main window, restores its focusability
				// and disposes the dialog whether graphing succeeds or throws, and any error is
				// then reported against the main window.
				new Thread()
				{
					public void run()
					{
						final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is creating the graph...");
						try
						{
							try
							{
								// The selection is read from the dialog inside the thread; the
								// final local keeps the dialog object reachable after setVisible
								// has returned.
								new Graphing(vOwner, mConfiguration).graphSensorData(vDialog.getSelectedSensor(), vDialog.getFrom(), vDialog.getTo());
							}
							finally
							{
								vOwner.setEnabled(true);
								vOwner.setFocusable(true);
								vPWD.dispose();
							}
						}
						catch(Exception exc)
						{
							BugManager.handleError(vOwner, exc);
						}
					}
				}.start();
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemGraphPlugbarDataActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final SelectPlugForm vDialog = new SelectPlugForm(this, mConfiguration);
			vDialog.setVisible(true);
			if(vDialog.getSelectedPlug() != null)
			{
				final JFrame vOwner = this;
				new Thread()
				{
					public void run()
					{
						final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is creating the graph...");
						try
						{
							try
							{
								// Same worker pattern as the sensor graph, here for the chosen
								// plug and date range.
								new Graphing(vOwner, mConfiguration).graphPlugData(vDialog.getSelectedPlug(), vDialog.getFrom(), vDialog.getTo());
							}
							finally
							{
								vOwner.setEnabled(true);
								vOwner.setFocusable(true);
								vPWD.dispose();
							}
						}
						catch(Exception exc)
						{
							BugManager.handleError(vOwner, exc);
						}
					}
				}.start();
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void buttonFetchStatusActionPerformed(ActionEvent e)
	{
		if(!checkSettings(false))
			return;
		try
		{
			setStatus("Fetching New Status...", false);
			// The sample is fetched on the event thread, so the window cannot repaint until the
			// call returns. The timer path fetches on its own thread instead.
			updateStatus(new AquatronicaInterface(mConfiguration).sample());
			setStatus("New Status Fetched Successfully", false);
		}
		catch(Exception exc)
		{
			// On failure the message turns red in the status bar before the error handler runs.
			setStatus("Failed fetching new status: " + exc.getMessage(), true);
			BugManager.handleError(this, exc);
		}
	}

	private void updateStatus(final AquatronicaSample pSample)
	{
		// Rebuilds both tables from one sample: one sensor row per sensor name and one row per
		// power unit. It changes table models, so it runs on the event thread; the timer reaches
		// it through invokeLater.
		DefaultTableModel vModel = (DefaultTableModel)mTableSensorData.getModel();
		// Rows are removed straight from the data vector; the addRow calls that follow fire the
		// insert events that refresh the view.
		vModel.getDataVector().clear();
		for(String vSensorName : pSample.getSensorData().keySet())
		{
			SensorData vSensorData = pSample.getSensorData().get(vSensorName);
			// Column 0 gets the whole SensorData so the renderer can read its alarm status.
			// Columns 1 and 2 show the name and the value.
			vModel.addRow(new Object[]{vSensorData, vSensorName, vSensorData.getValue()});
		}
		GUIUtils.setTableColumnToFit(mTableSensorData, 1);

		vModel = (DefaultTableModel)mTablePlugStatus.getModel();
		vModel.getDataVector().clear();
		for(String vPowerUnitName : pSample.getPowerUnitSample().keySet())
		{
			PowerUnitSample vPowerUnitSample = pSample.getPowerUnitSample().get(vPowerUnitName);
			// One row of ten cells: the PowerUnitSample in column 0, the unit name in column 1,
			// and plug labels in columns 2 to 9 under the headers "A" to "H".
			Vector vVector = new Vector();
			vVector.setSize(10);
			vVector.set(0, vPowerUnitSample);
			vVector.set(1, vPowerUnitName);
			for(Integer vPlugID : vPowerUnitSample.getPlugSample().keySet())
			{
				PlugSample vPlugSample = vPowerUnitSample.getPlugSample().get(vPlugID);
				// The raw status is parsed to an int and mapped to a status code, and that code
				// selects the icon.
				ImageIcon vImageIcon = mPlugStatuses.get(EventCodes.getPlugStatusCode(Utils.getInt(vPlugSample.getStatus())));
				JLabel vPlug = new JLabel(vPlugSample.getName(), vImageIcon, JLabel.CENTER);
				vPlug.setVerticalTextPosition(JLabel.TOP);
				vPlug.setHorizontalTextPosition(JLabel.CENTER);
				// Plug label fonts are shrunk by 3 points on macOS and by 2 elsewhere to fit the
				// narrow plug columns.
				vPlug.setFont(new Font(vPlug.getFont().getFontName(), Font.PLAIN, vPlug.getFont().getSize() - (GUIUtils.isMacOSX() ? 3 : 2)));
				// Plug IDs map to columns by adding one. Plug 1 lands in column 2 ("A") and plug 8
				// in column 9 ("H"), which the vector size of 10 allows.
				vVector.set(vPlugSample.getPlugID() + 1, vPlug);
			}
			// Now fill in blanks for non-existent plugs
			for(int i = vPowerUnitSample.getPlugSample().keySet().size() + 1; i <= 8; i++)
			{
				// The loop counts from the number of plugs reported, not from their IDs. A unit
				// reporting 5 plugs gets blank icons for i = 6, 7 and 8, in columns 7 to 9; with 8
				// plugs the loop does not run. Status code 0 supplies the icon for an empty slot.
				ImageIcon vImageIcon = mPlugStatuses.get(EventCodes.getPlugStatusCode(0));
				JLabel vPlug = new JLabel("", vImageIcon, JLabel.CENTER);
				vPlug.setVerticalTextPosition(JLabel.TOP);
				vPlug.setHorizontalTextPosition(JLabel.CENTER);
				vPlug.setFont(new Font(vPlug.getFont().getFontName(), Font.PLAIN, vPlug.getFont().getSize() - (GUIUtils.isMacOSX() ? 3 : 2)));
				vVector.set(i + 1, vPlug);
			}
			// Any cell not set above stays null in the vector.
			vModel.addRow(vVector);
		}
		GUIUtils.setTableColumnToFit(mTablePlugStatus, 1);
		// A row height of 60 leaves room for the icon with the plug name above it.
		mTablePlugStatus.setRowHeight(60);
		// mPreviousSample is replaced through invokeLater rather than here. The renderer therefore
		// still compares against the older sample while the current event is handled, and only
		// later treats this sample as the previous one.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				mPreviousSample = pSample;
			}
		});
	}

	/**
	 * Check whether the application has been configured, and
	 * Optionally also ensure that the database support is working
	 *
	 * @param pNeedDB - Flag indicating if the DB support should be online.
	 * @return True if the everything is ok
	 */
	private boolean checkSettings(boolean pNeedDB)
	{
		// The configuration is checked first, and the database only when pNeedDB is set. The
		// manual fetch and real time monitoring pass false, so they can run before the database is
		// up.
		if(!mAppConfigured)
		{
			JOptionPane.showMessageDialog(this, "The application has not yet been configured.  Go to File | Preferences.");
			return false;
		}
		if(pNeedDB && !DBHelper.getInstance().isStarted())
		{
			// This message uses a null parent, so it is placed independently of the main window.
			JOptionPane.showMessageDialog(null, "The application is configured, however the database has not yet started.");
			return false;
		}
		return true;
	}

	private void menuItemAboutActionPerformed(ActionEvent e)
	{
		JDialog vAboutForm = new AboutForm(this, mConfiguration);
		vAboutForm.setVisible(true);
	}

	private void menuItemOverlayActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final OverlayGraphForm vOverlayGraphForm = new OverlayGraphForm(this, mConfiguration);
			vOverlayGraphForm.setVisible(true);
			// A graph is drawn only when at least one series was selected; getSelections is read
			// again inside the thread.
			if(vOverlayGraphForm.getSelections().size() > 0)
			{
				final JFrame vOwner = this;
				new Thread()
				{
					public void run()
					{
						final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is creating the graph...");
						try
						{
							try
							{
								new Graphing(vOwner, mConfiguration).graphData(vOverlayGraphForm.getSelections(), vOverlayGraphForm.getFrom(), vOverlayGraphForm.getTo());
							}
							finally
							{
								vOwner.setEnabled(true);
								vOwner.setFocusable(true);
								vPWD.dispose();
							}
						}
						catch(Exception exc)
						{
							BugManager.handleError(vOwner, exc);
						}
					}
				}.start();
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemTankMaintenanceLogActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			// With no tanks defined, the user is told and sent straight to tank setup, which runs
			// its own checkSettings.
			if(new AquatronicaInterface(mConfiguration).getTanks().size() <= 0)
			{
				JOptionPane.showMessageDialog(this, "At least one tank needs to be defined before the maintenance log can be accessed");
				menuItemTanksActionPerformed(e);
			}
			else
			{
				TankMaintenanceLog vTankMaintenanceLog = new TankMaintenanceLog(this, mConfiguration);
				vTankMaintenanceLog.setVisible(true);
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemTanksActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			TankSetup vTankSetup = new TankSetup(this, mConfiguration);
			vTankSetup.setVisible(true);
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void checkBoxEnableRTMItemStateChanged(ItemEvent e)
	{
		if(!checkSettings(false))
		{
			mCheckBoxEnableRTM.setSelected(false);
			return;
		}
		// SELECTED creates and schedules a new timer, while DESELECTED cancels the current one.
		if(e.getStateChange() == ItemEvent.SELECTED)
		{
			setStatus("Real Time Monitoring Activated...", false);
			scheduleTask();
		}
		else
		{
			cancelTask();
			setStatus("Real Time Monitoring Cancelled.", false);
		}
	}

	private void cancelTask()
	{
		// Timer.cancel stops future runs; a run already in progress is allowed to finish. The
		// field is then cleared so a fresh timer is made on the next schedule.
		mRTMTimer.cancel();
		mRTMTimer = null;
	}

	private void scheduleTask()
	{
		// A daemon timer thread does not keep the application running after the window is gone.
		mRTMTimer = new Timer(true);
		final JFrame vMainForm = this;
		// The timer thread passes its status texts to the event thread through the callback.
		final StatusCallback vCallback = new StatusBarStatusCallback();
		// The first run comes after 1000 ms, then one every interval seconds: the spinner default
		// of 60 gives a 60000 ms period and its minimum of 10 gives 10000 ms. The interval is read
		// once here, so a change needs a new schedule.
		mRTMTimer.schedule(new TimerTask()
		{
			public void run()
			{
				try
				{
					vCallback.updateStatusText("Fetching New Status...", false);
					// Get the status and then invoke on the GUI to update the GUI as GUI access is NOT thread safe
					final AquatronicaSample vAquatronicaSample = new AquatronicaInterface(mConfiguration).sample();
					vCallback.updateStatusText("New Status Fetched Successfully.", false);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							try
							{
								updateStatus(vAquatronicaSample);
							}
							catch(Exception exc)
							{
								BugManager.handleError(vMainForm, exc);
							}
						}
					});
				}
				catch(Exception exc)
				{
					// Failures are only reported in red in the status bar. The exception is caught
					// inside the task, so the timer keeps polling at the next period.
					vCallback.updateStatusText("Failed fetching new status: " + exc.getMessage(), true);
				}
			}
		}, 1000, (Integer)mSpinnerRTMInterval.getValue() * 1000);
	}

	private void spinnerRTMIntervalStateChanged(ChangeEvent e)
	{
		System.out.println("StateChanged");
		// The timer is rebuilt only while monitoring is on, and the new timer picks up the
		// spinner's new value.
		if(mCheckBoxEnableRTM.isSelected())
		{
			cancelTask();
			scheduleTask();
		}
	}

	private void tablePlugStatusMousePressed(MouseEvent e)
	{
		try
		{
			// Only a right click opens the plug control form; other buttons are ignored.
			if(SwingUtilities.isRightMouseButton(e))
			{
				int vRow = ((JTable)e.getSource()).rowAtPoint(e.getPoint());
				int vColumn = ((JTable)e.getSource()).columnAtPoint(e.getPoint());
				// Column 0 of the clicked row holds the PowerUnitSample that updateStatus stored
				// there.
				final PowerUnitSample vPowerUnitSample = (PowerUnitSample)((DefaultTableModel)((JTable)e.getSource()).getModel()).getValueAt(vRow, 0);
				// Columns 2 to 9 map back to plug IDs by subtracting one, the reverse of
				// updateStatus; a click in column 4 ("C") selects plug 3. Columns 0 and 1 and
				// slots without a plug do nothing.
				if(vColumn > 1 && vPowerUnitSample != null && vPowerUnitSample.getPlugSample().containsKey(vColumn - 1))
				{
					PlugStatusForm vPlugStatusForm = new PlugStatusForm(this, vPowerUnitSample.getName(), vPowerUnitSample.getPlugSampleByPlugID(vColumn - 1));
					vPlugStatusForm.setLocationRelativeTo(this);
					Point vPoint = e.getPoint();
					// convertPointToScreen rewrites vPoint in place from table coordinates to
					// screen coordinates, so the form opens at the click. This setLocation
					// overrides the earlier setLocationRelativeTo.
					SwingUtilities.convertPointToScreen(vPoint, (JTable)e.getSource());
					vPlugStatusForm.setLocation(vPoint);
					vPlugStatusForm.setVisible(true);

					// A null state means no change was chosen. Otherwise the command is sent on a
					// daemon thread that reports through the status bar.
					if(vPlugStatusForm.getPlugState() != null)
					{
						final JFrame vMainForm = this;
						final PlugStatusForm finalPlugStatusForm = vPlugStatusForm;
						new DaemonThread()
						{
							public void run()
							{
								try
								{
									StatusCallback vCallback = new StatusBarStatusCallback();
									// The plug ID is the clicked column minus one, the same
									// mapping checked above.
									new AquatronicaInterface(mConfiguration).setPlugStatus(vPowerUnitSample.getPowerUnitID(), vColumn - 1, finalPlugStatusForm.getPlugState(), vCallback);
								}
								catch(Exception exc)
								{
									BugManager.handleError(vMainForm, exc);
								}
							}
						}.start();
					}
				}
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Lets any thread post a status text. Each call is queued to the event thread through
	 * invokeLater, where setStatus updates the label.
	 */
	class StatusBarStatusCallback implements StatusCallback
	{
		public void updateStatusText(String pText, boolean pError)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setStatus(pText, pError);
				}
			});
		}
	}

	private void setStatus(String pText, boolean pError)
	{
		// Runs on the event thread. Error text is red; other text takes the foreground of a new
		// default JLabel, which restores the normal label colour after an error.
		mLabelStatus.setText(pText);
		if(pError)
			mLabelStatus.setForeground(Color.RED);
		else
			mLabelStatus.setForeground(new JLabel().getForeground());
	}

	private void menuItemCaptureWaterParametersActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;

		// This check comes after checkSettings, so a missing configuration or database is reported
		// first.
		if(!mConfiguration.isOneOrMoreWaterParametersDefined())
		{
			JOptionPane.showMessageDialog(this, "At least one Manual Water Parameter must be defined.  Go to File | Preferences | Manually Monitored Water Parameters.", "Configuration Missing", JOptionPane.WARNING_MESSAGE);
			return;
		}

		try
		{
			WaterParametersForm vWaterParametersForm = new WaterParametersForm(this, mConfiguration);
			vWaterParametersForm.setVisible(true);
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemGraphManualWaterParamsActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final SelectWaterParameter vDialog = new SelectWaterParameter(this, mConfiguration);
			vDialog.setVisible(true);
			if(vDialog.getWaterParameterData() != null)
			{
				final JFrame vOwner = this;
				new Thread()
				{
					public void run()
					{
						final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is creating the graph...");
						try
						{
							try
							{
								new Graphing(vOwner, mConfiguration).graphWaterParameterData(vDialog.getWaterParameterData(), vDialog.getFrom(), vDialog.getTo());
							}
							finally
							{
								vOwner.setEnabled(true);
								vOwner.setFocusable(true);
								vPWD.dispose();
							}
						}
						catch(Exception exc)
						{
							BugManager.handleError(vOwner, exc);
						}
					}
				}.start();
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemExportManualWaterParamsActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			SelectWaterParameter vDialog = new SelectWaterParameter(this, mConfiguration);
			vDialog.setVisible(true);
			if(vDialog.getWaterParameterData() != null)
				exportWaterParameterData(vDialog.getWaterParameterData(), vDialog.getFrom(), vDialog.getTo());
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemAlertsActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			AlertForm vAlertForm = new AlertForm(this, mConfiguration);
			vAlertForm.setVisible(true);
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void thisWindowClosing(WindowEvent e)
	{
		// Geometry is saved only when remembering is enabled. It is written through a new
		// MutableConfiguration, so mConfiguration keeps the values it loaded.
		if(mConfiguration.isMainFrameRememberPosAndSize())
		{
			try
			{
				MutableConfiguration vConfig = new MutableConfiguration();
				// Screen coordinates are stored as ints; the constructor later restores them only
				// when both are non-negative.
				vConfig.setMainFramePosLeft((int)getLocationOnScreen().getX());
				vConfig.setMainFramePosTop((int)getLocationOnScreen().getY());
				vConfig.setMainFrameWidth(getWidth());
				vConfig.setMainFrameHeight(getHeight());
				vConfig.save();
			}
			catch(Exception exc)
			{
				BugManager.handleError(this, exc);
			}
		}
	}

	private void menuItemPlugDutyCycleActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final SelectPlugForm vDialog = new SelectPlugForm(this, mConfiguration);
			vDialog.setVisible(true);
			if(vDialog.getSelectedPlug() != null)
			{
				final JFrame vOwner = this;
				new Thread()
				{
					public void run()
					{
						// The duty cycle form is built and shown on the worker thread, under the
						// same wait-dialog and finally cleanup as the graph actions.
						final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is calculating things...");
						try
						{
							try
							{
								PlugDutyCycleForm vPlugDutyCycleForm = new PlugDutyCycleForm(vOwner, mConfiguration, vDialog.getSelectedPlug(), vDialog.getFrom(), vDialog.getTo());
								vPlugDutyCycleForm.setVisible(true);
							}
							finally
							{
								vOwner.setEnabled(true);
								vOwner.setFocusable(true);
								vPWD.dispose();
							}
						}
						catch(Exception exc)
						{
							BugManager.handleError(vOwner, exc);
						}
					}
				}.start();
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemSensorStatisticsActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			final SelectSensorForm vDialog = new SelectSensorForm(this, mConfiguration);
			vDialog.setVisible(true);
			if(vDialog.getSelectedSensor() != null)
			{
				// Discrete sensors are turned away with an error message before any worker thread
				// starts.
				if(new AquatronicaInterface(mConfiguration).isDiscreteSensor(vDialog.getSelectedSensor()))
					JOptionPane.showMessageDialog(this, "Discrete sensors cannot be used in statistical analysis at this time.", "Error", JOptionPane.ERROR_MESSAGE);
				else
				{
					final JFrame vOwner = this;
					new Thread()
					{
						public void run()
						{
							final PleaseWaitDialog vPWD = new PleaseWaitDialog(vOwner, "Please wait while AquaStats is calculating things...");
							try
							{
								try
								{
									// The statistics form receives the sensor and date range and
									// is shown from the worker thread; the finally block then
									// clears the wait dialog.
									SensorStatisticsForm vSensorStatisticsForm = new SensorStatisticsForm(vOwner, mConfiguration, vDialog.getSelectedSensor(), vDialog.getFrom(), vDialog.getTo());
									vSensorStatisticsForm.setVisible(true);
								}
								finally
								{
									vOwner.setEnabled(true);
									vOwner.setFocusable(true);
									vPWD.dispose();
								}
							}
							catch(Exception exc)
							{
								BugManager.handleError(vOwner, exc);
							}
						}
					}.start();
				}
			}
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void menuItemAquatronicaActionPerformed(ActionEvent e)
	{
		if(!checkSettings(true))
			return;
		try
		{
			AquatronicaDevicesForm vDialog = new AquatronicaDevicesForm(this, mConfiguration);
			vDialog.setVisible(true);
		}
		catch(Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Returns the cell value itself as the renderer component, so each plug cell shows the JLabel
	 * that updateStatus prepared, with its icon and name. The plug table picks this renderer for
	 * columns whose class resolves to JLabel.
	 */
	class JLabelCellRenderer implements TableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table,
											Object value,
											boolean isSelected,
											boolean hasFocus,
											int row,
											int column)
		{
			// The cast needs the value to be a JLabel, which holds for the plug cells filled by
			// updateStatus.
			return (JLabel)value;
		}
	}

	private void initComponents()
	{
		// Builds the whole widget tree: the menus and their listeners, both tables with their
		// renderers and models, the monitoring controls and the status bar, all placed with
		// JGoodies FormLayout.
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		mPanel1 = new JPanel();
		mMenuBar1 = new JMenuBar();
		mMenu1 = new JMenu();
		mMenuItemAbout = new JMenuItem();
		mMenuItemPreferences = new JMenuItem();
		mMenuItemExit = new JMenuItem();
		mMenu2 = new JMenu();
		mCheckBoxMenuItemStartSampling = new JCheckBoxMenuItem();
		mMenu5 = new JMenu();
		mMenuItemAquatronica = new JMenuItem();
		mMenuItemTanks = new JMenuItem();
		mMenuItemTankMaintenanceLog = new JMenuItem();
		mMenuItemCaptureWaterParameters = new JMenuItem();
		mMenu6 = new JMenu();
		mMenuItemAlerts = new JMenuItem();
		mMenu4 = new JMenu();
		mMenuItemGraphSensorData = new JMenuItem();
		mMenuItemGraphPlugbarData = new JMenuItem();
		mMenuItemGraphManualWaterParams = new JMenuItem();
		mMenuItemOverlay = new JMenuItem();
		mMenu3 = new JMenu();
		mMenuItemExportSensorData = new JMenuItem();
		mMenuItemPlugBarData = new JMenuItem();
		mMenuItemExportManualWaterParams = new JMenuItem();
		mMenu7 = new JMenu();
		mMenuItemPlugDutyCycle = new JMenuItem();
		mMenuItemSensorStatistics = new JMenuItem();
		mPanel2 = new JPanel();
		mLabel1 = new JLabel();
		mButtonFetchStatus = new JButton();
		mScrollPane1 = new JScrollPane();
		mTableSensorData = new JTable()
		{
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
			{
				Component c = super.prepareRenderer(renderer, row, column);
				// The value column is coloured per row from the SensorData in hidden column 0.
				if(column == mTableSensorData.getColumnCount() - 1)
				{
					SensorData vData = (SensorData)getModel().getValueAt(row, 0);
					// Selected cells keep the selection colour; other cells turn red when the
					// sensor is in alarm, otherwise they get the table background.
					if(!c.getBackground().equals(getSelectionBackground()))
						c.setBackground(EventCodes.isSensorInAlarm(vData.getStatusCode()) ? Color.RED : getBackground());
					// Renderer components are reused across cells, so each branch resets what
					// another branch changed. The value column clears the bold that the name
					// column sets.
					c.setFont(c.getFont().deriveFont(c.getFont().getStyle() & ~Font.BOLD));
					((JLabel)c).setHorizontalAlignment(SwingConstants.LEFT);
					DefaultTableModel vModel = (DefaultTableModel)mTableSensorData.getModel();
					// A value is painted blue when the same sensor name in mPreviousSample holds a
					// value that differs by equals. A sensor missing from the previous sample
					// stays in the normal colour.
					if(mPreviousSample != null && mPreviousSample.getSensorData().get(vModel.getValueAt(row, 1)) != null && !mPreviousSample.getSensorData().get(vModel.getValueAt(row, 1)).getValue().equals(vData.getValue()))
						c.setForeground(Color.BLUE);
					else
						c.setForeground(getForeground());
				}
				else if(column == 1)
				{
					// Name column: bold white text on dark blue, right-aligned next to its value.
					c.setForeground(Color.WHITE);
					c.setBackground(new Color(0, 64, 130));
					c.setFont(c.getFont().deriveFont(c.getFont().getStyle() | Font.BOLD));
					((JLabel)c).setHorizontalAlignment(SwingConstants.RIGHT);
				}
				return c;
			}
		};
		mPanel3 = new JPanel();
		mSeparator2 = compFactory.createSeparator("Real Time Monitoring");
		mCheckBoxEnableRTM = new JCheckBox();
		mLabel3 = new JLabel();
		mSpinnerRTMInterval = new JSpinner();
		mLabel2 = new JLabel();
		mScrollPane2 = new JScrollPane();
		mTablePlugStatus = new JTable()
		{
			public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
			{
				Component c = super.prepareRenderer(renderer, row, column);
				// The row's PowerUnitSample from hidden column 0 drives the colours, borders and
				// tooltips below.
				PowerUnitSample vData = (PowerUnitSample)getModel().getValueAt(row, 0);
				if(column == 1)
				{
					// Unit name column: white text on a teal background, centred.
					c.setForeground(Color.WHITE);
					c.setBackground(new Color(0, 127, 129));
					((JComponent)c).setBorder(((JComponent)c).getBorder());
					((JLabel)c).setHorizontalAlignment(JLabel.CENTER);
				}
				else if(column > 1 && vData.getPlugSampleByPlugID(column - 1) != null && EventCodes.isPlugOn(Utils.getInt(vData.getPlugSampleByPlugID(column - 1).getStatus())))
				{
					// A plug that is on gets the normal colours plus a rounded blue border 3
					// pixels wide.
					c.setForeground(getForeground());
					c.setBackground(getBackground());
					((JComponent)c).setBorder(new LineBorder(Color.blue, 3, true));
				}
				else if(c != null)
				{
					// Other cells get the table colours back, undoing the name column's colours on
					// a reused renderer component.
					c.setForeground(getForeground());
					c.setBackground(getBackground());
					((JComponent)c).setBorder(((JComponent)c).getBorder());
				}

				if(column > 1)
				{
					// Plug columns get a tooltip with the plug name, On or Off, and the parsed
					// status text. Slots without a plug get no tooltip.
					String vStatus = "Undefined";
					PlugSample vPlugSample = vData.getPlugSampleByPlugID(column - 1);
					if(vPlugSample != null)
					{
						vStatus = (EventCodes.isPlugOn(Utils.getInt(vPlugSample.getStatus())) ? "On" : "Off");
						if(c != null)
							((JComponent)c).setToolTipText("Plug: " + vPlugSample.getName() + ", Status: " + vStatus + " - " + EventCodes.parsePlugStatus(Utils.getInt(vPlugSample.getStatus())));
					}
				}

				return c;
			}

			public Class getColumnClass(int column)
			{
				// Overrides the model's column types with the class of the value in row 0, so plug
				// columns holding JLabels get JLabelCellRenderer. A null cell in row 0 falls back
				// to String.
				return getValueAt(0, column) == null ? String.class : getValueAt(0, column).getClass();
			}
		};
		// Pairs with the column class above so that label cells draw as components rather than as
		// their toString text.
		mTablePlugStatus.setDefaultRenderer(JLabel.class, new JLabelCellRenderer());
		mPanelStatusBar = new JPanel();
		mLabelStatus = new JLabel();

		//======== this ========
		setTitle("AquaStats ");
		// Closing the window disposes it; the listener below saves the window geometry first.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// The window icon is loaded from the classpath resource /images/icon.png.
		setIconImage(new ImageIcon(getClass().getResource("/images/icon.png")).getImage());
		// A single CellConstraints is reused for every add; each cc.xy or cc.xywh call resets it
		// before it is passed on.
		CellConstraints cc = new CellConstraints();
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				thisWindowClosing(e);
			}
		});
		Container contentPane = getContentPane();
		// The content pane is a single growing cell holding mPanel1.
		contentPane.setLayout(new FormLayout(
				"default:grow",
				"fill:default:grow"));

		//======== mPanel1 ========
		{
			// mPanel1 stacks the menu bar in a 17dlu row above a growing body row.
			mPanel1.setLayout(new FormLayout(
					"default:grow",
					"17dlu, $lgap, fill:default:grow"));

			//======== mMenuBar1 ========
			{

				//======== mMenu1 ========
				{
					mMenu1.setText("File");

					//---- mMenuItemAbout ----
					mMenuItemAbout.setText("About...");
					mMenuItemAbout.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemAboutActionPerformed(e);
						}
					});
					mMenu1.add(mMenuItemAbout);

					//---- mMenuItemPreferences ----
					mMenuItemPreferences.setText("Preferences...");
					mMenuItemPreferences.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemPreferencesActionPerformed(e);
						}
					});
					mMenu1.add(mMenuItemPreferences);

					//---- mMenuItemExit ----
					mMenuItemExit.setText("Exit");
					mMenuItemExit.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemExitActionPerformed(e);
						}
					});
					mMenu1.add(mMenuItemExit);
				}
				mMenuBar1.add(mMenu1);

				//======== mMenu2 ========
				{
					mMenu2.setText("Monitoring");

					//---- mCheckBoxMenuItemStartSampling ----
					mCheckBoxMenuItemStartSampling.setText("Start Sampling");
					mCheckBoxMenuItemStartSampling.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							checkBoxMenuItemStartSamplingActionPerformed(e);
						}
					});
					mMenu2.add(mCheckBoxMenuItemStartSampling);
				}
				mMenuBar1.add(mMenu2);

				//======== mMenu5 ========
				{
					mMenu5.setText("Tools");

					//---- mMenuItemAquatronica ----
					mMenuItemAquatronica.setText("Aquatronica Devices...");
					mMenuItemAquatronica.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemAquatronicaActionPerformed(e);
						}
					});
					mMenu5.add(mMenuItemAquatronica);

					//---- mMenuItemTanks ----
					mMenuItemTanks.setText("Tanks...");
					mMenuItemTanks.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemTanksActionPerformed(e);
						}
					});
					mMenu5.add(mMenuItemTanks);

					//---- mMenuItemTankMaintenanceLog ----
					mMenuItemTankMaintenanceLog.setText("Tank Log...");
					mMenuItemTankMaintenanceLog.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemTankMaintenanceLogActionPerformed(e);
						}
					});
					mMenu5.add(mMenuItemTankMaintenanceLog);
					mMenu5.addSeparator();

					//---- mMenuItemCaptureWaterParameters ----
					mMenuItemCaptureWaterParameters.setText("Capture Water Parameters...");
					mMenuItemCaptureWaterParameters.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemCaptureWaterParametersActionPerformed(e);
						}
					});
					mMenu5.add(mMenuItemCaptureWaterParameters);
				}
				mMenuBar1.add(mMenu5);

				//======== mMenu6 ========
				{
					mMenu6.setText("Alerts");

					//---- mMenuItemAlerts ----
					mMenuItemAlerts.setText("Alerts and Notifications...");
					mMenuItemAlerts.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemAlertsActionPerformed(e);
						}
					});
					mMenu6.add(mMenuItemAlerts);
				}
				mMenuBar1.add(mMenu6);

				//======== mMenu4 ========
				{
					mMenu4.setText("Graphing");

					//---- mMenuItemGraphSensorData ----
					mMenuItemGraphSensorData.setText("Sensor Data...");
					mMenuItemGraphSensorData.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemGraphSensorDataActionPerformed(e);
						}
					});
					mMenu4.add(mMenuItemGraphSensorData);

					//---- mMenuItemGraphPlugbarData ----
					mMenuItemGraphPlugbarData.setText("Plugbar Data...");
					mMenuItemGraphPlugbarData.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemGraphPlugbarDataActionPerformed(e);
						}
					});
					mMenu4.add(mMenuItemGraphPlugbarData);

					//---- mMenuItemGraphManualWaterParams ----
					mMenuItemGraphManualWaterParams.setText("Manual Water Parameters...");
					mMenuItemGraphManualWaterParams.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemGraphManualWaterParamsActionPerformed(e);
						}
					});
					mMenu4.add(mMenuItemGraphManualWaterParams);
					mMenu4.addSeparator();

					//---- mMenuItemOverlay ----
					mMenuItemOverlay.setText("Overlay...");
					mMenuItemOverlay.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemOverlayActionPerformed(e);
						}
					});
					mMenu4.add(mMenuItemOverlay);
				}
				mMenuBar1.add(mMenu4);

				//======== mMenu3 ========
				{
					mMenu3.setText("Export");

					//---- mMenuItemExportSensorData ----
					mMenuItemExportSensorData.setText("Sensor Data...");
					mMenuItemExportSensorData.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemExportSensorDataActionPerformed(e);
						}
					});
					mMenu3.add(mMenuItemExportSensorData);

					//---- mMenuItemPlugBarData ----
					mMenuItemPlugBarData.setText("Plugbar Data...");
					mMenuItemPlugBarData.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemPlugBarDataActionPerformed(e);
						}
					});
					mMenu3.add(mMenuItemPlugBarData);

					//---- mMenuItemExportManualWaterParams ----
					mMenuItemExportManualWaterParams.setText("Manual Water Parameters...");
					mMenuItemExportManualWaterParams.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemExportManualWaterParamsActionPerformed(e);
						}
					});
					mMenu3.add(mMenuItemExportManualWaterParams);
				}
				mMenuBar1.add(mMenu3);

				//======== mMenu7 ========
				{
					mMenu7.setText("Statistics");

					//---- mMenuItemPlugDutyCycle ----
					mMenuItemPlugDutyCycle.setText("Plug Duty Cycle...");
					mMenuItemPlugDutyCycle.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemPlugDutyCycleActionPerformed(e);
						}
					});
					mMenu7.add(mMenuItemPlugDutyCycle);

					//---- mMenuItemSensorStatistics ----
					mMenuItemSensorStatistics.setText("Sensor Statistics...");
					mMenuItemSensorStatistics.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							menuItemSensorStatisticsActionPerformed(e);
						}
					});
					mMenu7.add(mMenuItemSensorStatistics);
				}
				mMenuBar1.add(mMenu7);
			}
			mPanel1.add(mMenuBar1, cc.xy(1, 1));

			//======== mPanel2 ========
			{
				// mPanel2 is a two-column grid. Row 1 holds the heading and fetch button, row 3
				// the sensor table beside the monitoring panel, row 5 the plug heading, row 7 the
				// plug table across both columns, and row 9 the 12dlu status bar.
				mPanel2.setLayout(new FormLayout(
						"left:default, $lcgap, left:default:grow",
						"default, $rgap, fill:default:grow, $ugap, default, $lgap, fill:default:grow, $lgap, 12dlu"));

				//---- mLabel1 ----
				mLabel1.setText("Current Sensor Data");
				mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | java.awt.Font.BOLD, mLabel1.getFont().getSize() + 2f));
				mPanel2.add(mLabel1, cc.xy(1, 1));

				//---- mButtonFetchStatus ----
				mButtonFetchStatus.setText("Fetch Latest Controller Status");
				mButtonFetchStatus.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						buttonFetchStatusActionPerformed(e);
					}
				});
				mPanel2.add(mButtonFetchStatus, cc.xy(3, 1));

				//======== mScrollPane1 ========
				{
					mScrollPane1.setPreferredSize(new Dimension(454, 380));

					//---- mTableSensorData ----
					mTableSensorData.setModel(new DefaultTableModel(
							new Object[][]{
							},
							new String[]{
									"-", "Sensor Name", "Value"
							}
					) {
						// The three columns match the hidden data object, the sensor name and the
						// value. No cell is editable.
						Class[] columnTypes = new Class[]{
								Object.class, String.class, String.class
						};
						boolean[] columnEditable = new boolean[]{
								false, false, false
						};

						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}

						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					TableColumnModel cm = mTableSensorData.getColumnModel();
					cm.getColumn(0).setResizable(false);
					// Row selection is turned off, so the selected-background case in the renderer
					// does not come up from row clicks.
					mTableSensorData.setRowSelectionAllowed(false);
					mTableSensorData.setShowHorizontalLines(false);
					mTableSensorData.setShowVerticalLines(false);
					mScrollPane1.setViewportView(mTableSensorData);
				}
				mPanel2.add(mScrollPane1, cc.xy(1, 3));

				//======== mPanel3 ========
				{
					mPanel3.setLayout(new FormLayout(
							"default:grow, $lcgap, default:grow",
							"2*(default, $lgap), default"));
					mPanel3.add(mSeparator2, cc.xywh(1, 1, 3, 1));

					//---- mCheckBoxEnableRTM ----
					mCheckBoxEnableRTM.setText("Enable Real Time Monitoring");
					mCheckBoxEnableRTM.setHorizontalTextPosition(SwingConstants.LEADING);
					mCheckBoxEnableRTM.addItemListener(new ItemListener()
					{
						public void itemStateChanged(ItemEvent e)
						{
							checkBoxEnableRTMItemStateChanged(e);
						}
					});
					mPanel3.add(mCheckBoxEnableRTM, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

					//---- mLabel3 ----
					mLabel3.setText("Monitor Interval (seconds):");
					mPanel3.add(mLabel3, cc.xywh(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

					//---- mSpinnerRTMInterval ----
					mSpinnerRTMInterval.setPreferredSize(new Dimension(50, 24));
					// The model starts at 60 seconds, has a minimum of 10, has no maximum, and
					// steps by 1.
					mSpinnerRTMInterval.setModel(new SpinnerNumberModel(60, 10, null, 1));
					mSpinnerRTMInterval.addChangeListener(new ChangeListener()
					{
						public void stateChanged(ChangeEvent e)
						{
							spinnerRTMIntervalStateChanged(e);
						}
					});
					// The text field is read-only, so the interval changes only through the
					// arrows. The white background keeps the read-only field from looking
					// disabled.
					JFormattedTextField vTf = ((JSpinner.DefaultEditor)mSpinnerRTMInterval.getEditor()).getTextField();
					vTf.setEditable(false);
					vTf.setBackground(Color.white);
					mPanel3.add(mSpinnerRTMInterval, cc.xywh(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
				}
				mPanel2.add(mPanel3, cc.xywh(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.TOP));

				//---- mLabel2 ----
				mLabel2.setText("Plug Status");
				mLabel2.setFont(mLabel2.getFont().deriveFont(mLabel2.getFont().getStyle() | java.awt.Font.BOLD, mLabel2.getFont().getSize() + 2f));
				mPanel2.add(mLabel2, cc.xy(1, 5));

				//======== mScrollPane2 ========
				{
					mScrollPane2.setEnabled(false);
					mScrollPane2.setPreferredSize(new Dimension(454, 430));

					//---- mTablePlugStatus ----
					mTablePlugStatus.setModel(new DefaultTableModel(
							new Object[][]{
							},
							new String[]{
									"-", " ", "A", "B", "C", "D", "E", "F", "G", "H"
							}
					) {
						// Ten columns: the hidden data object, the unit name and plugs "A" to "H",
						// matching the ten-slot rows that updateStatus builds.
						Class[] columnTypes = new Class[]{
								Object.class, String.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class, Object.class
						};
						boolean[] columnEditable = new boolean[]{
								false, false, false, false, false, false, false, false, false, false
						};

						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}

						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					TableColumnModel cm1 = mTablePlugStatus.getColumnModel();
					cm1.getColumn(0).setResizable(false);
					mTablePlugStatus.setShowHorizontalLines(false);
					mTablePlugStatus.setShowVerticalLines(false);
					// Mouse presses are routed to the right-click plug control handler.
					mTablePlugStatus.addMouseListener(new MouseAdapter()
					{
						public void mousePressed(MouseEvent e)
						{
							tablePlugStatusMousePressed(e);
						}
					});
					mScrollPane2.setViewportView(mTablePlugStatus);
				}
				mPanel2.add(mScrollPane2, cc.xywh(1, 7, 3, 1));

				//======== mPanelStatusBar ========
				{
					mPanelStatusBar.setLayout(new FormLayout(
							"default:grow, $lcgap, default:grow",
							"default"));

					//---- mLabelStatus ----
					mLabelStatus.setText("text");
					mLabelStatus.setFont(mLabelStatus.getFont().deriveFont(mLabelStatus.getFont().getSize() - 1f));
					mPanelStatusBar.add(mLabelStatus, cc.xy(1, 1));
				}
				mPanel2.add(mPanelStatusBar, cc.xywh(1, 9, 3, 1));
			}
			// The body sits inside a 10-pixel margin on every side.
			mPanel1.add(mPanel2, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(10, 10, 10, 10)));
		}
		contentPane.add(mPanel1, cc.xy(1, 1));
		// A default size of 845 by 575, centred on screen. The constructor may then apply a
		// remembered position and size.
		setSize(845, 575);
		setLocationRelativeTo(null);
	}

	private JPanel mPanel1;
	private JMenuBar mMenuBar1;
	private JMenu mMenu1;
	private JMenuItem mMenuItemAbout;
	private JMenuItem mMenuItemPreferences;
	private JMenuItem mMenuItemExit;
	private JMenu mMenu2;
	private JCheckBoxMenuItem mCheckBoxMenuItemStartSampling;
	private JMenu mMenu5;
	private JMenuItem mMenuItemAquatronica;
	private JMenuItem mMenuItemTanks;
	private JMenuItem mMenuItemTankMaintenanceLog;
	private JMenuItem mMenuItemCaptureWaterParameters;
	private JMenu mMenu6;
	private JMenuItem mMenuItemAlerts;
	private JMenu mMenu4;
	private JMenuItem mMenuItemGraphSensorData;
	private JMenuItem mMenuItemGraphPlugbarData;
	private JMenuItem mMenuItemGraphManualWaterParams;
	private JMenuItem mMenuItemOverlay;
	private JMenu mMenu3;
	private JMenuItem mMenuItemExportSensorData;
	private JMenuItem mMenuItemPlugBarData;
	private JMenuItem mMenuItemExportManualWaterParams;
	private JMenu mMenu7;
	private JMenuItem mMenuItemPlugDutyCycle;
	private JMenuItem mMenuItemSensorStatistics;
	private JPanel mPanel2;
	private JLabel mLabel1;
	private JButton mButtonFetchStatus;
	private JScrollPane mScrollPane1;
	private JTable mTableSensorData;
	private JPanel mPanel3;
	private JComponent mSeparator2;
	private JCheckBox mCheckBoxEnableRTM;
	private JLabel mLabel3;
	private JSpinner mSpinnerRTMInterval;
	private JLabel mLabel2;
	private JScrollPane mScrollPane2;
	private JTable mTablePlugStatus;
	private JPanel mPanelStatusBar;
	private JLabel mLabelStatus;
}
