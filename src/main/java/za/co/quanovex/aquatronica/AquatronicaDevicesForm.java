/*
 * Modal dialog with three tabs that lets the user reconcile powerunits, plugs and sensors read
 * from a live device sample against those stored in the database. The sample is read once when the
 * dialog is built. Each tab change reloads the stored lists, compares them with that sample and
 * refills the tab's tables, one row per item, with the item object itself kept in a hidden first
 * column. The Save, Link and Delink handlers read the ticked checkbox columns back out of those
 * same table models, so the column order set in initComponents, the row arrays written by
 * tabbedPane1StateChanged and the getValueAt indices in the handlers must stay in step. Powerunit
 * and sensor saves run on a worker thread behind a wait dialog and then refresh the grids; plug
 * saves run directly on the event thread.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.za.quanovex.javaconfig.utils.Utils;

import org.dom4j.DocumentException;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;

/**
 * All Swing fields are created in initComponents, and every handler below runs on the event thread
 * except the bodies of the two save worker threads.
 */
public class AquatronicaDevicesForm extends JDialog {
	/**
	 * Configuration handed to every AquatronicaInterface this dialog creates, for the sample,
	 * every refresh and every save.
	 */
	private Configuration mConfiguration; 
	/**
	 * Live snapshot taken once in init and never reassigned, so every refresh and every live plug
	 * lookup compares against this same sample; device changes made after the dialog opens are not
	 * seen until a new dialog is built.
	 */
	private AquatronicaSample mSample;
	
	/**
	 * Owned variant: the owner frame is what setLocationRelativeTo(getOwner()) in initComponents
	 * centres the dialog on.
	 */
	public AquatronicaDevicesForm(Frame owner, Configuration pConfiguration) throws DocumentException, IOException {
		super(owner);
		init(pConfiguration);
	}

	/**
	 * Variant without an owner frame; both constructors defer to init and pass on the
	 * DocumentException or IOException that init declares.
	 */
	public AquatronicaDevicesForm(Configuration pConfiguration) throws DocumentException, IOException {
		init(pConfiguration);
	}
	
	private void init(Configuration pConfiguration) throws IOException, DocumentException {
		this.mConfiguration = pConfiguration;
		// The sample must exist before initComponents runs. The tab change listener is attached
		// before any tab is added, and adding the first tab selects it, which can already call
		// tabbedPane1StateChanged and read mSample.
		this.mSample = new AquatronicaInterface(mConfiguration).sample();
		
		initComponents();
		
		// Column 0, headed "-", holds the RawPowerunit, RawPlug or RawSensor object of each row so
		// the save handlers can read it back with getValueAt(i, 0). Setting both max and min width
		// to zero hides it from view while leaving it in the model. getColumn("-") throws
		// IllegalArgumentException if that header text in initComponents ever changes.
		mTableKnownPowerunits.getColumn("-").setMaxWidth(0);
		mTableKnownPowerunits.getColumn("-").setMinWidth(0);
		mTableKnownPowerunits.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableKnownPowerunits.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableNewPowerunits.getColumn("-").setMaxWidth(0);
		mTableNewPowerunits.getColumn("-").setMinWidth(0);
		mTableNewPowerunits.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableNewPowerunits.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableArchivedPowerunits.getColumn("-").setMaxWidth(0);
		mTableArchivedPowerunits.getColumn("-").setMinWidth(0);
		mTableArchivedPowerunits.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableArchivedPowerunits.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableMissingPowerunits.getColumn("-").setMaxWidth(0);
		mTableMissingPowerunits.getColumn("-").setMinWidth(0);
		mTableMissingPowerunits.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableMissingPowerunits.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

		// Same hiding for the plug table and the four sensor tables; any table added to the form
		// that carries an object in column 0 needs the same four calls.
		mTableKnownPlugs.getColumn("-").setMaxWidth(0);
		mTableKnownPlugs.getColumn("-").setMinWidth(0);
		mTableKnownPlugs.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableKnownPlugs.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableKnownSensors.getColumn("-").setMaxWidth(0);
		mTableKnownSensors.getColumn("-").setMinWidth(0);
		mTableKnownSensors.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableKnownSensors.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableNewSensors.getColumn("-").setMaxWidth(0);
		mTableNewSensors.getColumn("-").setMinWidth(0);
		mTableNewSensors.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableNewSensors.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableArchivedSensors.getColumn("-").setMaxWidth(0);
		mTableArchivedSensors.getColumn("-").setMinWidth(0);
		mTableArchivedSensors.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableArchivedSensors.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		
		mTableMissingSensors.getColumn("-").setMaxWidth(0);
		mTableMissingSensors.getColumn("-").setMinWidth(0);
		mTableMissingSensors.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableMissingSensors.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
	}
	
	/**
	 * Refreshes only the tab that is selected now. It is also called with null after a save, and
	 * the event argument is never read. Each branch builds a fresh AquatronicaInterface, loads the
	 * stored list, derives the live list from mSample, splits the two into known, archived, new
	 * and missing with the interface's helpers, then clears and refills each table of that tab.
	 */
	private void tabbedPane1StateChanged(ChangeEvent e) {		
		try {
			AquatronicaInterface vAquatronicaInterface = new AquatronicaInterface(mConfiguration);
			if (mTabbedPane1.getSelectedComponent() == mPanelPowerunit) {
				List<RawPowerunit> vPowerUnits = vAquatronicaInterface.getPowerUnitsFromDB();
				List<RawPowerunit> vRealtimePowerUnits = vAquatronicaInterface.getPowerUnitsFromAquatronica(mSample);
				
				List<RawPowerunit> vKnownPowerUnits = vAquatronicaInterface.getKnownPowerUnits(vPowerUnits, vRealtimePowerUnits);
				List<RawPowerunit> vArchivedPowerUnits = vAquatronicaInterface.getArchivedPowerUnits(vPowerUnits, vRealtimePowerUnits);
				List<RawPowerunit> vNewPowerUnits = vAquatronicaInterface.getNewPowerUnits(vPowerUnits, vRealtimePowerUnits);
				List<RawPowerunit> vMissingPowerUnits = vAquatronicaInterface.getMissingPowerUnits(vPowerUnits, vRealtimePowerUnits);
				
				DefaultTableModel vModel = (DefaultTableModel)mTableKnownPowerunits.getModel();
				// Clearing the data vector drops both the placeholder rows built in initComponents
				// and the rows of the previous refresh; addRow below then notifies the table of
				// each new row.
				vModel.getDataVector().clear();
				for (RawPowerunit vPowerUnit: vKnownPowerUnits) {
					//Check if name changed
					String vName = vPowerUnit.getName();
					boolean vUpdate = false;
					
					// Known units are matched to live units by powerunit ID, and the first match
					// ends the search. When the names differ, the cell shows for example "Pump
					// (renamed to: Return)" and Update is pre-ticked.
					for (RawPowerunit vRealtimePowerUnit: vRealtimePowerUnits) {
						if (vRealtimePowerUnit.getPowerunitID() == vPowerUnit.getPowerunitID()) {
							if (!vRealtimePowerUnit.getName().equals(vPowerUnit.getName())) {
								vName += " (renamed to: " + vRealtimePowerUnit.getName() + ")";
								vUpdate = true;
							}
							// Whenever an ID matches, the object takes the live name, so the
							// object saved for a ticked row carries the name the device reports,
							// not the one shown before the bracket.
							vPowerUnit.setName(vRealtimePowerUnit.getName());
							break;
						}
					}
					// Row order object, ID, display name, update flag matches the columns "-", ID,
					// Name and Update declared in initComponents.
					vModel.addRow(new Object[] {vPowerUnit, vPowerUnit.getPowerunitID(), vName, vUpdate});
				}
				mTableKnownPowerunits.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableArchivedPowerunits.getModel();
				vModel.getDataVector().clear();
				for (RawPowerunit vPowerUnit: vArchivedPowerUnits) {
					// Archived rows start with Delete unticked, so nothing archived is removed
					// unless the user ticks it.
					vModel.addRow(new Object[] {vPowerUnit, vPowerUnit.getPowerunitID(), vPowerUnit.getName(), false});
				}
				mTableArchivedPowerunits.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableNewPowerunits.getModel();
				vModel.getDataVector().clear();
				for (RawPowerunit vPowerUnit: vNewPowerUnits) {
					// New units get their live plugs attached to the object here, so that plug
					// list travels with the object handed to the save.
					vPowerUnit.getPlugs().addAll(vAquatronicaInterface.getPlugsFromAquatronica(vPowerUnit.getPowerunitID(), mSample));
					// New units are pre-ticked for Add.
					vModel.addRow(new Object[] {vPowerUnit, vPowerUnit.getPowerunitID(), vPowerUnit.getName(), true});
				}
				mTableNewPowerunits.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableMissingPowerunits.getModel();
				vModel.getDataVector().clear();
				for (RawPowerunit vPowerUnit: vMissingPowerUnits) {
					// Missing units start with Archive (index 3) ticked and Delete (index 4)
					// clear; ticking both is rejected at save time.
					vModel.addRow(new Object[] {vPowerUnit, vPowerUnit.getPowerunitID(), vPowerUnit.getName(), true, false});
				}
				mTableMissingPowerunits.getSelectionModel().clearSelection();
				repaint();
			} else if (mTabbedPane1.getSelectedComponent() == mPanelPlugs) {
				// Only known powerunits are listed on this tab; plugs of new, missing or archived
				// powerunits get no rows.
				List<RawPowerunit> vPowerUnits = vAquatronicaInterface.getPowerUnitsFromDB();
				List<RawPowerunit> vRealtimePowerUnits = vAquatronicaInterface.getPowerUnitsFromAquatronica(mSample);
				
				List<RawPowerunit> vKnownPowerUnits = vAquatronicaInterface.getKnownPowerUnits(vPowerUnits, vRealtimePowerUnits);
				
				DefaultTableModel vModel = (DefaultTableModel)mTableKnownPlugs.getModel();
				vModel.getDataVector().clear();
				for (RawPowerunit vPowerUnit: vKnownPowerUnits) {
					// Stored plugs are fetched by the unit's getID while live plugs are fetched by
					// its getPowerunitID, and plugs are then matched by getPlugID.
					List<RawPlug> vPlugs = vAquatronicaInterface.getPlugsFromDB(vPowerUnit.getID());
					List<RawPlug> vRealtimePlugs = vAquatronicaInterface.getPlugsFromAquatronica(vPowerUnit.getPowerunitID(), mSample);
					// Groups rows under each unit: unit "A" with stored plugs 1 and 2 gives rows
					// ("A", 1) and ("", 2). Only stored plugs get rows, so a live plug with no
					// stored counterpart is not listed.
					boolean vFirst = true;
					for (RawPlug vPlug: vPlugs) {
						//Check if name changed
						String vName = vPlug.getName();
						boolean vUpdate = false;
						
						// Same rename detection as for powerunits: a differing live name is shown
						// in brackets, pre-ticks Update and is copied onto the plug object.
						for (RawPlug vRealtimePlug: vRealtimePlugs) {
							if (vRealtimePlug.getPlugID() == vPlug.getPlugID()) {
								if (!vRealtimePlug.getName().equals(vPlug.getName())) {
									vName += " (renamed to: " + vRealtimePlug.getName() + ")";
									vUpdate = true;
								}
								vPlug.setName(vRealtimePlug.getName());
								break;
							}
						}
						// Row order object, unit name or blank, plug ID, display name, update flag
						// matches the five plug columns; the save handler reads Update at index 4.
						vModel.addRow(new Object[] {vPlug, (vFirst? vPowerUnit.getName(): ""), vPlug.getPlugID(), vName, vUpdate});
						vFirst = false;
					}
				}
				mTableKnownPlugs.getSelectionModel().clearSelection();
			} else if (mTabbedPane1.getSelectedComponent() == mPanelSensors) {
				List<RawSensor> vSensors = vAquatronicaInterface.getSensorsFromDB();
				List<RawSensor> vRealtimeSensors = vAquatronicaInterface.getSensorsFromAquatronica(mSample);
				
				List<RawSensor> vKnownSensors = vAquatronicaInterface.getKnownSensors(vSensors, vRealtimeSensors);
				List<RawSensor> vArchivedSensors = vAquatronicaInterface.getArchivedSensors(vSensors, vRealtimeSensors);
				List<RawSensor> vNewSensors = vAquatronicaInterface.getNewSensors(vSensors, vRealtimeSensors);
				List<RawSensor> vMissingSensors = vAquatronicaInterface.getMissingSensors(vSensors, vRealtimeSensors);
				
				DefaultTableModel vModel = (DefaultTableModel)mTableKnownSensors.getModel();
				vModel.getDataVector().clear();
				for (RawSensor vSensor: vKnownSensors) {
					String vName = vSensor.getName();
					// Known sensors show the stored Discrete value with Update unticked; a change
					// to Discrete is saved only if Update is also ticked.
					vModel.addRow(new Object[] {vSensor, vName, vSensor.isDiscrete(), false});
				}
				mTableKnownSensors.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableArchivedSensors.getModel();
				vModel.getDataVector().clear();
				for (RawSensor vSensor: vArchivedSensors) {
					// Archived sensor rows have just three cells, so their Delete flag sits at
					// index 2.
					vModel.addRow(new Object[] {vSensor, vSensor.getName(), false});
				}
				mTableArchivedSensors.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableNewSensors.getModel();
				vModel.getDataVector().clear();
				for (RawSensor vSensor: vNewSensors) {
					// Add is pre-ticked only when there are no missing sensors, leaving the choice
					// between adding and linking to the user. Example: with 2 new and 1 missing,
					// both new rows start with Add unticked and the missing row starts with
					// Archive unticked.
					vModel.addRow(new Object[] {vSensor, false, vSensor.getName(), vMissingSensors.size() <= 0});
				}
				mTableNewSensors.getSelectionModel().clearSelection();

				vModel = (DefaultTableModel)mTableMissingSensors.getModel();
				vModel.getDataVector().clear();
				for (RawSensor vSensor: vMissingSensors) {
					// Row order object, Link, name, Archive, Delete; Archive is pre-ticked only
					// when there are no new sensors to link to.
					vModel.addRow(new Object[] {vSensor, false, vSensor.getName(), vNewSensors.size() <= 0, false});
				}
				mTableMissingSensors.getSelectionModel().clearSelection();

				// Linking needs at least one sensor on each side, so both buttons are disabled
				// otherwise; for example 0 new and 3 missing leaves them off.
				boolean vHaveMissingAndNewSensors = (vMissingSensors.size() > 0) && (vNewSensors.size() > 0);
				mButtonLink.setEnabled(vHaveMissingAndNewSensors);
				mButtonDelink.setEnabled(vHaveMissingAndNewSensors);

				repaint();
			}
		} catch (Exception exc) {
			// Any failure ends the refresh midway, leaving the tables already refilled in their
			// new state and the later ones unchanged, and is reported through BugManager.
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Shared by the Close button on all three tabs; any ticks not yet saved are discarded with the
	 * dialog.
	 */
	private void buttonCancelActionPerformed(ActionEvent e) {
		this.dispose();
	} 

	/**
	 * Builds update, add, delete and archive lists from the ticked checkboxes of the four
	 * powerunit tables, asks for confirmation when anything will be deleted, then saves on a
	 * worker thread.
	 */
	private void buttonSavePowerunitActionPerformed(ActionEvent e) {
		try {
			final List<RawPowerunit> vPowerunitsToUpdate = new ArrayList<RawPowerunit>();

			// Known table: Update is index 3. The Boolean casts rely on every refreshed row
			// holding a Boolean in the checkbox columns.
			DefaultTableModel vModel = (DefaultTableModel)mTableKnownPowerunits.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPowerunit vPowerunit = (RawPowerunit)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsUpdate
					vPowerunitsToUpdate.add(vPowerunit);
			}
			
			final List<RawPowerunit> vPowerunitsToAdd = new ArrayList<RawPowerunit>();

			// New table: Add is index 3, pre-ticked by the refresh.
			vModel = (DefaultTableModel)mTableNewPowerunits.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPowerunit vPowerunit = (RawPowerunit)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsAdding
					vPowerunitsToAdd.add(vPowerunit);
			}

			final List<RawPowerunit> vPowerunitsToDelete = new ArrayList<RawPowerunit>();
			// Missing table: Delete is index 4 and Archive index 3. A row with both ticked aborts
			// the whole save before anything is written; that ValidationFailedException reaches
			// the general catch and goes to BugManager.handleError.
			vModel = (DefaultTableModel)mTableMissingPowerunits.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPowerunit vPowerunit = (RawPowerunit)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 4)) { //mNeedsFlaggedForDelete
					if ((Boolean)vModel.getValueAt(i, 3)) { //mNeedsFlaggedForArchive
						throw new ValidationFailedException("Cannot mark a powerunit for Delete and Archive for powerunit " + vPowerunit.getName() + " - pick one...");
					} else {
						vPowerunitsToDelete.add(vPowerunit);
					}
				}
			}
			// Archived table: its Delete flag is index 3, and those rows join the same delete list
			// as the missing rows.
			vModel = (DefaultTableModel)mTableArchivedPowerunits.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPowerunit vPowerunit = (RawPowerunit)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsFlaggedForDelete
					vPowerunitsToDelete.add(vPowerunit);
			}
			
			final List<RawPowerunit> vPowerunitsToArchive = new ArrayList<RawPowerunit>();
			// Second pass over the missing table for Archive. Rows with both boxes ticked have
			// already aborted above, so no missing unit is both archived and deleted.
			vModel = (DefaultTableModel)mTableMissingPowerunits.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPowerunit vPowerunit = (RawPowerunit)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsArchiving
					vPowerunitsToArchive.add(vPowerunit);
			}
			// With every list empty only a warning is shown and nothing is written.
			if ((vPowerunitsToUpdate.size() <= 0) && (vPowerunitsToDelete.size() <= 0) && (vPowerunitsToAdd.size() <= 0) && (vPowerunitsToArchive.size() <= 0)) {
				JOptionPane.showMessageDialog(this, "No powerunit was ticked - hence nothing to save", "Warning", JOptionPane.WARNING_MESSAGE);
			} else {				
				// The confirmation appears only when the delete list is non-empty; answering No or
				// closing it leaves everything unsaved and the ticks in place.
				if ((vPowerunitsToDelete.size() <= 0) || (JOptionPane.showConfirmDialog(this, "Deleting a powerunit will delete all associated data with it. Are you sure?  If not, rather archive it.", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)) {
					// The lists are final so the anonymous thread can capture them. The save runs
					// off the event thread; the dialog, the grid refresh and the restore run on it.
					//Show please wait dialog...
					final PleaseWaitDialog vPWD = new PleaseWaitDialog((JDialog)SwingUtilities.getRoot(((Component) e.getSource())),"Please wait while AquaStats is updating your database..."); //NOI18N
					new Thread() { 
			  			public void run() { 
							try {
								// If the save throws, the refresh below is skipped, but the
								// finally block still queues the re-enable and the disposal of the
								// wait dialog.
								new AquatronicaInterface(mConfiguration).savePowerunitDefinition(vPowerunitsToUpdate, vPowerunitsToAdd, vPowerunitsToDelete, vPowerunitsToArchive);
								
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										// Rebuilds every powerunit table from the database, so
										// added, archived and deleted units move to their new
										// tables.
										tabbedPane1StateChanged(null); //refresh grids
									}
								});
							} finally {
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										//Restore enabled/focusable states for parents before disposing PleaseWait dialog
										AquatronicaDevicesForm.this.setEnabled(true);
										AquatronicaDevicesForm.this.setFocusable(true);
										vPWD.dispose();
									}
								});
							}
					    } 
					}.start();
				}
			}

		} catch (Exception exc) {
			BugManager.handleError(this, exc);				
		}
	}

	/**
	 * Saves ticked known plugs synchronously on the event thread, with no wait dialog and no
	 * confirmation since plugs are only updated, then refreshes the grids.
	 */
	private void buttonSavePlugsActionPerformed(ActionEvent e) {
		try {
			List<RawPlug> vPlugsToUpdate = new ArrayList<RawPlug>();

			DefaultTableModel vModel = (DefaultTableModel)mTableKnownPlugs.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawPlug vPlug = (RawPlug)vModel.getValueAt(i, 0);
				// Update is index 4 here because the plug table has the extra Powerunit column.
				if ((Boolean)vModel.getValueAt(i, 4)) //mNeedsUpdate
					vPlugsToUpdate.add(vPlug);
			}
			if (vPlugsToUpdate.size() <= 0) {
				JOptionPane.showMessageDialog(this, "No plug was ticked - hence nothing to save", "Warning", JOptionPane.WARNING_MESSAGE);
			} else {
				new AquatronicaInterface(mConfiguration).savePlugDefinition(vPlugsToUpdate);
				
				tabbedPane1StateChanged(null); //refresh grids
			}
			
		} catch (Exception exc) {
			BugManager.handleError(this, exc);				
		}
	}

	/**
	 * Pairs exactly one ticked missing sensor with exactly one ticked new sensor and records the
	 * pairing only on the missing sensor object through setNewName; nothing is written until Save.
	 */
	private void buttonLinkActionPerformed(ActionEvent e) {
		try {
			int vIndexMissing = -1;
			DefaultTableModel vModelMissing = (DefaultTableModel)mTableMissingSensors.getModel();
			// Scans the Link column (index 1); a second ticked row throws at once, so ticks on
			// rows 0 and 2 fail when row 2 is reached.
			for (int i = 0; i < vModelMissing.getRowCount(); i++) {
				if ((Boolean)vModelMissing.getValueAt(i, 1)) {
					if (vIndexMissing >= 0)
						throw new ValidationFailedException("Cannot tick multiple missing sensors to link to new sensors.  Only one may be selected at a time.");
					vIndexMissing = i;
				}
			}
			if (vIndexMissing < 0)
				throw new ValidationFailedException("One missing sensor needs to be selected for linking to a new sensor.");

			int vIndexNew = -1;
			DefaultTableModel vModelNew = (DefaultTableModel)mTableNewSensors.getModel();
			for (int i = 0; i < vModelNew.getRowCount(); i++) {
				if ((Boolean)vModelNew.getValueAt(i, 1)) {
					if (vIndexNew >= 0)
						throw new ValidationFailedException("Cannot tick multiple new sensors to link to missing sensors.  Only one may be selected at a time.");
					vIndexNew = i;
				}
			}
			if (vIndexNew < 0)
				throw new ValidationFailedException("One new sensor needs to be selected for linking to a missing sensor.");
			
			RawSensor vSensorMissing = (RawSensor)vModelMissing.getValueAt(vIndexMissing, 0);
			RawSensor vSensorNew = (RawSensor)vModelNew.getValueAt(vIndexNew, 0);
			// A missing sensor "Temp" linked to new sensor "Temp2" now shows "Temp (rename to:
			// Temp2)" in its Name cell (index 2); the new sensor's row text is left as it was.
			vSensorMissing.setNewName(vSensorNew.getName());
			
			vModelMissing.setValueAt(vSensorMissing.getName() + " (rename to: " + vSensorNew.getName() + ")", vIndexMissing, 2);
			// Unticking both Link boxes lets the user pick the next pair straight away without
			// tripping the single-tick check.
			vModelMissing.setValueAt(false, vIndexMissing, 1);
			vModelNew.setValueAt(false, vIndexNew, 1);
			
			mTableNewSensors.getSelectionModel().clearSelection();
			mTableMissingSensors.getSelectionModel().clearSelection();
			
		} catch (ValidationFailedException vfe) {
			// Validation problems are shown to the user as an error dialog; anything else goes to
			// BugManager.
			JOptionPane.showMessageDialog(this, vfe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);								
		} catch (Exception exc) {
			BugManager.handleError(this, exc);				
		}
	}

	/**
	 * Clears the pairing on every ticked missing row rather than just one, restoring the plain
	 * name and unticking Link. The Link ticks in the new sensor table are left alone.
	 */
	private void buttonDelinkActionPerformed(ActionEvent e) {
		try {
			int vIndexMissing = -1;
			DefaultTableModel vModelMissing = (DefaultTableModel)mTableMissingSensors.getModel();
			for (int i = 0; i < vModelMissing.getRowCount(); i++) {
				if ((Boolean)vModelMissing.getValueAt(i, 1)) {
					RawSensor vSensorMissing = (RawSensor)vModelMissing.getValueAt(i, 0);
					vSensorMissing.setNewName(null);
					
					vModelMissing.setValueAt(vSensorMissing.getName(), i, 2);
					vModelMissing.setValueAt(false, i, 1);
					vIndexMissing = i;
				}
			}
			
			// vIndexMissing only records that at least one row was ticked; with none ticked this
			// reports an error instead.
			if (vIndexMissing < 0)
				throw new ValidationFailedException("One or more missing sensor needs to be selected for delinking.");

			mTableMissingSensors.getSelectionModel().clearSelection();
		} catch (ValidationFailedException vfe) {
			JOptionPane.showMessageDialog(this, vfe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);								
		} catch (Exception exc) {
			BugManager.handleError(this, exc);				
		}
	}

	/**
	 * Builds update, add, delete and archive lists from the four sensor tables, also turning each
	 * linked missing sensor into a rename update, checks that links do not clash with Add or
	 * Delete, then saves on a worker thread after any delete confirmation.
	 */
	private void buttonSaveSensorsActionPerformed(ActionEvent e) {
		try {
			final List<RawSensor> vSensorsToUpdate = new ArrayList<RawSensor>();

			DefaultTableModel vModel = (DefaultTableModel)mTableKnownSensors.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawSensor vSensor = (RawSensor)vModel.getValueAt(i, 0);
				// The Discrete value (index 2) is copied onto the object only for rows with Update
				// (index 3) ticked, so an edited Discrete box without Update is not saved.
				if ((Boolean)vModel.getValueAt(i, 3)) {
					vSensor.setDiscrete((Boolean)vModel.getValueAt(i, 2));
					vSensorsToUpdate.add(vSensor); //mNeedsUpdate
				}
			}

			final List<RawSensor> vSensorsToAdd = new ArrayList<RawSensor>();
			vModel = (DefaultTableModel)mTableNewSensors.getModel();
			// The missing table is needed here to check new rows against existing links.
			DefaultTableModel vModelMissingSensors = (DefaultTableModel)mTableMissingSensors.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawSensor vSensor = (RawSensor)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) { //mNeedsAdding
					//See if there is a missing sensor linking to it...
					for (int j = 0; j < vModelMissingSensors.getRowCount(); j++) {
						RawSensor vMissingSensor = (RawSensor)vModelMissingSensors.getValueAt(j, 0);
						if (!Utils.isEmptyString(vMissingSensor.getNewName()) && (vMissingSensor.getNewName().equals(vSensor.getName())))
							throw new ValidationFailedException("Cannot mark a sensor for Add when it was linked to missing sensor: " + vMissingSensor.getName());
					}
					vSensorsToAdd.add(vSensor);
				}
			}

			final List<RawSensor> vSensorsToDelete = new ArrayList<RawSensor>();
			vModel = (DefaultTableModel)mTableMissingSensors.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawSensor vSensor = (RawSensor)vModel.getValueAt(i, 0);
				// A linked missing sensor cannot be deleted, and Delete (index 4) together with
				// Archive (index 3) is rejected, as for powerunits.
				if ((Boolean)vModel.getValueAt(i, 4)) { //mNeedsFlaggedForDelete
					if (!Utils.isEmptyString(vSensor.getNewName())) {
						throw new ValidationFailedException("Cannot mark a sensor for Delete when it was linked to new sensor: " + vSensor.getNewName());
					} else if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsFlaggedForArchive
						throw new ValidationFailedException("Cannot mark a sensor for Delete and Archive for sensor " + vSensor.getName() + " - pick one...");
					else 
						vSensorsToDelete.add(vSensor);
				} else if (!Utils.isEmptyString(vSensor.getNewName())) {
					vSensor.setName(vSensor.getNewName());
					vSensorsToUpdate.add(vSensor); //mNeedsUpdate (linked to new sensor)
				}
			}
			// Archived sensor rows have only three cells, so Delete is index 2 here.
			vModel = (DefaultTableModel)mTableArchivedSensors.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawSensor vSensor = (RawSensor)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 2)) //mNeedsFlaggedForDelete
					vSensorsToDelete.add(vSensor);
			}
			
			final List<RawSensor> vSensorsToArchive = new ArrayList<RawSensor>();
			// Archive is index 3; a linked missing sensor with Archive ticked ends up in both the
			// update list and this list.
			vModel = (DefaultTableModel)mTableMissingSensors.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				RawSensor vSensor = (RawSensor)vModel.getValueAt(i, 0);
				if ((Boolean)vModel.getValueAt(i, 3)) //mNeedsArchiving
					vSensorsToArchive.add(vSensor);
			}
			// With every list empty only a warning is shown and nothing is written.
			if ((vSensorsToUpdate.size() <= 0) && (vSensorsToAdd.size() <= 0) && (vSensorsToDelete.size() <= 0) && (vSensorsToArchive.size() <= 0)) {
				JOptionPane.showMessageDialog(this, "No sensor was ticked - hence nothing to save", "Warning", JOptionPane.WARNING_MESSAGE);
			} else {				
				// As for powerunits, the confirmation appears only when something will be deleted,
				// and No leaves everything unsaved.
				if ((vSensorsToDelete.size() <= 0) || (JOptionPane.showConfirmDialog(this, "Deleting a sensor will delete all associated data with it. Are you sure? If not, rather archive it.", "Warning", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION)) {
					//Show please wait dialog...
					final PleaseWaitDialog vPWD = new PleaseWaitDialog((JDialog)SwingUtilities.getRoot(((Component) e.getSource())),"Please wait while AquaStats is updating your database..."); //NOI18N
					new Thread() { 
						public void run() { 
							try {
								// Same worker-thread pattern as the powerunit save: refresh after
								// success, and re-enable plus wait dialog disposal in finally
								// either way.
								new AquatronicaInterface(mConfiguration).saveSensorDefinition(vSensorsToUpdate, vSensorsToAdd, vSensorsToDelete, vSensorsToArchive);
								
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										tabbedPane1StateChanged(null); //refresh grids
									}
								});
							} finally{
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										//Restore enabled/focusable states for parents before disposing PleaseWait dialog
										AquatronicaDevicesForm.this.setEnabled(true);
										AquatronicaDevicesForm.this.setFocusable(true);
										vPWD.dispose();
									}
								});
							}
					    } 
					}.start();
				}
			}
			
		} catch (ValidationFailedException vfe) {
			JOptionPane.showMessageDialog(this, vfe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);								
		} catch (Exception exc) {
			BugManager.handleError(this, exc);				
		}
	}

	/**
	 * Builds the three tabs. Each table model overrides getColumnClass so Boolean columns render
	 * and edit as checkboxes, and isCellEditable so that only those checkbox columns can be
	 * changed. The two rows given to each model are placeholders that the first refresh clears.
	 */
	private void initComponents() {
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		mTabbedPane1 = new JTabbedPane();
		mPanelPowerunit = new JPanel();
		mSeparator1 = compFactory.createSeparator("Known (Current) Powerunits");
		mScrollPane1 = new JScrollPane();
		mTableKnownPowerunits = new JTable();
		mSeparator8 = compFactory.createSeparator("Archived Powerunits");
		mScrollPane8 = new JScrollPane();
		mTableArchivedPowerunits = new JTable();
		mSeparator2 = compFactory.createSeparator("New Powerunits");
		mScrollPane2 = new JScrollPane();
		mTableNewPowerunits = new JTable();
		mSeparator3 = compFactory.createSeparator("Missing Powerunits");
		mScrollPane3 = new JScrollPane();
		mTableMissingPowerunits = new JTable();
		mPanel3 = new JPanel();
		mButtonSavePowerunit = new JButton();
		mButtonCancel = new JButton();
		mPanelPlugs = new JPanel();
		mSeparator4 = compFactory.createSeparator("Known (Current) Plugs");
		mScrollPane4 = new JScrollPane();
		mTableKnownPlugs = new JTable();
		mPanel4 = new JPanel();
		mButtonSavePlugs = new JButton();
		mButtonCancel2 = new JButton();
		mPanelSensors = new JPanel();
		mSeparator5 = compFactory.createSeparator("Known (Current) Sensors");
		mScrollPane5 = new JScrollPane();
		mTableKnownSensors = new JTable();
		mSeparator9 = compFactory.createSeparator("Archived Sensors");
		mScrollPane9 = new JScrollPane();
		mTableArchivedSensors = new JTable();
		mSeparator6 = compFactory.createSeparator("New Sensors");
		mScrollPane6 = new JScrollPane();
		mTableNewSensors = new JTable();
		mSeparator7 = compFactory.createSeparator("Missing Sensor");
		mScrollPane7 = new JScrollPane();
		mTableMissingSensors = new JTable();
		mPanel5 = new JPanel();
		mButtonLink = new JButton();
		mButtonDelink = new JButton();
		mButtonSaveSensors = new JButton();
		mButtonCancel3 = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle("Aquatronica Device Configuration");
		// Closing the window disposes it, the same as the Close buttons.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal: a caller's setVisible(true) blocks until the dialog is disposed.
		setModal(true);
		Container contentPane = getContentPane();
		// A single cell that grows with the window and holds only the tabbed pane.
		contentPane.setLayout(new FormLayout(
				"default:grow", // columns
				"fill:default:grow")); // rows

		//======== mTabbedPane1 ========
		{
			// Attached before any tab is added, so selecting the first tab as it is added already
			// triggers a refresh of the powerunit tab.
			mTabbedPane1.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					tabbedPane1StateChanged(e);
				}
			});

			//======== mPanelPowerunit ========
			{
				mPanelPowerunit.setBorder(new EmptyBorder(5, 5, 5, 5));
				// Odd rows hold components and even rows are gaps, so cc.xy(1, n) below places
				// items on rows 1 to 17; the last row grows and is bottom aligned so the buttons
				// sit at the foot.
				mPanelPowerunit.setLayout(new FormLayout(
						ColumnSpec.decodeSpecs("default:grow"),
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.PARAGRAPH_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT, 1.0)
						}));
				mPanelPowerunit.add(mSeparator1, cc.xy(1, 1));

				//======== mScrollPane1 ========
				{

					//---- mTableKnownPowerunits ----
					mTableKnownPowerunits.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, Boolean.FALSE},
							{null, null, null, null},
						},
						new String[] {
							"-", "ID", "Name", "Update"
						}
					) {
						// Index order here must match the row arrays written by the refresh and
						// the indices read by the powerunit save handler.
						Class[] columnTypes = new Class[] {
							Object.class, Integer.class, String.class, Boolean.class
						};
						// Only Update is editable; ID and Name stay read-only.
						boolean[] columnEditable = new boolean[] {
							false, false, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						// ID is fixed at 40 px and the checkbox column at 60 px, so Name takes the
						// remaining width; column 0 is squeezed to zero later in init.
						TableColumnModel cm = mTableKnownPowerunits.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
					}
					mScrollPane1.setViewportView(mTableKnownPowerunits);
				}
				mPanelPowerunit.add(mScrollPane1, cc.xy(1, 3));
				mPanelPowerunit.add(mSeparator8, cc.xy(1, 5));

				//======== mScrollPane8 ========
				{

					//---- mTableArchivedPowerunits ----
					mTableArchivedPowerunits.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, Boolean.FALSE},
							{null, null, null, null},
						},
						new String[] {
							"-", "ID", "Name", "Delete"
						}
					) {
						// Same layout as the known table, but index 3 is Delete, which the save
						// handler adds to the delete list.
						Class[] columnTypes = new Class[] {
							Object.class, Integer.class, String.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableArchivedPowerunits.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
					}
					// Grey background marks archived rows.
					mTableArchivedPowerunits.setBackground(new Color(204, 204, 204));
					mScrollPane8.setViewportView(mTableArchivedPowerunits);
				}
				mPanelPowerunit.add(mScrollPane8, cc.xy(1, 7));
				mPanelPowerunit.add(mSeparator2, cc.xy(1, 9));

				//======== mScrollPane2 ========
				{

					//---- mTableNewPowerunits ----
					mTableNewPowerunits.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, Boolean.FALSE},
							{null, null, null, null},
						},
						new String[] {
							"-", "ID", "Name", "Add"
						}
					) {
						// Index 3 here is Add, read by the save handler for the add list.
						Class[] columnTypes = new Class[] {
							Object.class, Integer.class, String.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableNewPowerunits.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
					}
					// Green background marks units found live but not yet stored.
					mTableNewPowerunits.setBackground(new Color(151, 252, 164));
					mScrollPane2.setViewportView(mTableNewPowerunits);
				}
				mPanelPowerunit.add(mScrollPane2, cc.xy(1, 11));
				mPanelPowerunit.add(mSeparator3, cc.xy(1, 13));

				//======== mScrollPane3 ========
				{

					//---- mTableMissingPowerunits ----
					mTableMissingPowerunits.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, Boolean.FALSE, Boolean.FALSE},
							{null, null, null, Boolean.FALSE, null},
						},
						new String[] {
							"-", "ID", "Name", "Archive", "Delete"
						}
					) {
						// Two checkbox columns, Archive at index 3 and Delete at index 4, which
						// the save handler checks for exclusivity.
						Class[] columnTypes = new Class[] {
							Object.class, Integer.class, String.class, Boolean.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, false, true, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableMissingPowerunits.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
						cm.getColumn(4).setResizable(false);
						cm.getColumn(4).setMinWidth(60);
						cm.getColumn(4).setMaxWidth(60);
						cm.getColumn(4).setPreferredWidth(60);
					}
					// Pink background marks stored units absent from the live sample.
					mTableMissingPowerunits.setBackground(new Color(254, 190, 190));
					mScrollPane3.setViewportView(mTableMissingPowerunits);
				}
				mPanelPowerunit.add(mScrollPane3, cc.xy(1, 15));

				//======== mPanel3 ========
				{
					// Right-aligned button strip, with Save before Close.
					mPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));

					//---- mButtonSavePowerunit ----
					mButtonSavePowerunit.setText("Save");
					mButtonSavePowerunit.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonSavePowerunitActionPerformed(e);
						}
					});
					mPanel3.add(mButtonSavePowerunit);

					//---- mButtonCancel ----
					mButtonCancel.setText("Close");
					mButtonCancel.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonCancelActionPerformed(e);
						}
					});
					mPanel3.add(mButtonCancel);
				}
				mPanelPowerunit.add(mPanel3, cc.xy(1, 17));
			}
			mTabbedPane1.addTab("Powerunits", mPanelPowerunit);

			//======== mPanelPlugs ========
			{
				mPanelPlugs.setBorder(new EmptyBorder(5, 5, 5, 5));
				// Rows 5 and 7 stay empty, leaving the table at row 3 and the buttons at row 9.
				mPanelPlugs.setLayout(new FormLayout(
						ColumnSpec.decodeSpecs("default:grow"),
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT, 1.0)
						}));
				mPanelPlugs.add(mSeparator4, cc.xy(1, 1));

				//======== mScrollPane4 ========
				{

					//---- mTableKnownPlugs ----
					mTableKnownPlugs.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, null, Boolean.FALSE},
							{null, null, null, null, null},
						},
						new String[] {
							"-", "Powerunit", "Plug ID", "Plug Name", "Update"
						}
					) {
						// Powerunit is typed Object because the refresh writes the unit name on a
						// unit's first plug row and an empty string on the rest.
						Class[] columnTypes = new Class[] {
							Object.class, Object.class, Integer.class, String.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, false, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableKnownPlugs.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						// The Powerunit and Plug Name columns only get preferred widths, so they
						// share any extra width; Plug ID and Update are fixed.
						cm.getColumn(1).setPreferredWidth(150);
						cm.getColumn(2).setResizable(false);
						cm.getColumn(2).setMinWidth(60);
						cm.getColumn(2).setMaxWidth(60);
						cm.getColumn(2).setPreferredWidth(60);
						cm.getColumn(3).setPreferredWidth(230);
						cm.getColumn(4).setResizable(false);
						cm.getColumn(4).setMinWidth(60);
						cm.getColumn(4).setMaxWidth(60);
						cm.getColumn(4).setPreferredWidth(60);
					}
					mScrollPane4.setViewportView(mTableKnownPlugs);
				}
				mPanelPlugs.add(mScrollPane4, cc.xy(1, 3));

				//======== mPanel4 ========
				{
					mPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT));

					//---- mButtonSavePlugs ----
					mButtonSavePlugs.setText("Save");
					mButtonSavePlugs.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonSavePlugsActionPerformed(e);
						}
					});
					mPanel4.add(mButtonSavePlugs);

					//---- mButtonCancel2 ----
					mButtonCancel2.setText("Close");
					mButtonCancel2.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonCancelActionPerformed(e);
						}
					});
					mPanel4.add(mButtonCancel2);
				}
				mPanelPlugs.add(mPanel4, cc.xy(1, 9));
			}
			mTabbedPane1.addTab("Plugs", mPanelPlugs);

			//======== mPanelSensors ========
			{
				mPanelSensors.setBorder(new EmptyBorder(5, 5, 5, 5));
				// The known table row (3) fills and has weight 1.0, the new and missing rows (11,
				// 15) have 0.3 and the button row 1.0, so extra height splits about 38%, 11.5%,
				// 11.5% and 38%; the archived row (7) does not grow.
				mPanelSensors.setLayout(new FormLayout(
						ColumnSpec.decodeSpecs("default:grow"),
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.PARAGRAPH_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 0.3),
							FormFactory.UNRELATED_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 0.3),
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.BOTTOM, Sizes.DEFAULT, 1.0)
						}));
				mPanelSensors.add(mSeparator5, cc.xy(1, 1));

				//======== mScrollPane5 ========
				{

					//---- mTableKnownSensors ----
					mTableKnownSensors.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, null},
							{null, null, null, null},
						},
						new String[] {
							"-", "Name", "Discrete?", "Update"
						}
					) {
						// Discrete is editable alongside Update, but only rows with Update ticked
						// carry their Discrete value into the save.
						Class[] columnTypes = new Class[] {
							Object.class, String.class, Boolean.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, true, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableKnownSensors.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(2).setResizable(false);
						cm.getColumn(2).setMinWidth(60);
						cm.getColumn(2).setMaxWidth(60);
						cm.getColumn(2).setPreferredWidth(60);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
					}
					mScrollPane5.setViewportView(mTableKnownSensors);
				}
				mPanelSensors.add(mScrollPane5, cc.xy(1, 3));
				mPanelSensors.add(mSeparator9, cc.xy(1, 5));

				//======== mScrollPane9 ========
				{
					// Fixes the preferred height of the archived, new and missing scroll panes at
					// 200 px; only the known sensor table gets the extra space by fill.
					mScrollPane9.setPreferredSize(new Dimension(454, 200));

					//---- mTableArchivedSensors ----
					mTableArchivedSensors.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, false},
							{null, null, null},
						},
						new String[] {
							"-", "Name", "Delete"
						}
					) {
						// Only three columns, so Delete is index 2 and there is no Archive.
						Class[] columnTypes = new Class[] {
							Object.class, String.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableArchivedSensors.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(2).setResizable(false);
						cm.getColumn(2).setMinWidth(60);
						cm.getColumn(2).setMaxWidth(60);
						cm.getColumn(2).setPreferredWidth(60);
					}
					mTableArchivedSensors.setBackground(new Color(204, 204, 204));
					mScrollPane9.setViewportView(mTableArchivedSensors);
				}
				mPanelSensors.add(mScrollPane9, cc.xy(1, 7));
				mPanelSensors.add(mSeparator6, cc.xy(1, 9));

				//======== mScrollPane6 ========
				{
					mScrollPane6.setPreferredSize(new Dimension(454, 200));

					//---- mTableNewSensors ----
					mTableNewSensors.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, false},
							{null, null, null, null},
						},
						new String[] {
							"-", "Link", "Name", "Add"
						}
					) {
						// Link sits at index 1, before Name, and Add at index 3; both are read by
						// the link and save handlers.
						Class[] columnTypes = new Class[] {
							Object.class, Boolean.class, String.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, true, false, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableNewSensors.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
					}
					mTableNewSensors.setBackground(new Color(151, 252, 164));
					mScrollPane6.setViewportView(mTableNewSensors);
				}
				mPanelSensors.add(mScrollPane6, cc.xy(1, 11));
				mPanelSensors.add(mSeparator7, cc.xy(1, 13));

				//======== mScrollPane7 ========
				{
					mScrollPane7.setPreferredSize(new Dimension(450, 200));

					//---- mTableMissingSensors ----
					mTableMissingSensors.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null, null, false},
							{null, null, null, null, null},
						},
						new String[] {
							"-", "Link", "Name", "Archive", "Delete"
						}
					) {
						// Link at index 1, Archive at index 3 and Delete at index 4, matching the
						// row arrays written by the refresh.
						Class[] columnTypes = new Class[] {
							Object.class, Boolean.class, String.class, Boolean.class, Boolean.class
						};
						boolean[] columnEditable = new boolean[] {
							false, true, false, true, true
						};
						@Override
						public Class<?> getColumnClass(int columnIndex) {
							return columnTypes[columnIndex];
						}
						@Override
						public boolean isCellEditable(int rowIndex, int columnIndex) {
							return columnEditable[columnIndex];
						}
					});
					{
						TableColumnModel cm = mTableMissingSensors.getColumnModel();
						cm.getColumn(0).setResizable(false);
						cm.getColumn(1).setResizable(false);
						cm.getColumn(1).setMinWidth(40);
						cm.getColumn(1).setMaxWidth(40);
						cm.getColumn(1).setPreferredWidth(40);
						cm.getColumn(3).setResizable(false);
						cm.getColumn(3).setMinWidth(60);
						cm.getColumn(3).setMaxWidth(60);
						cm.getColumn(3).setPreferredWidth(60);
						cm.getColumn(4).setResizable(false);
						cm.getColumn(4).setMinWidth(60);
						cm.getColumn(4).setMaxWidth(60);
						cm.getColumn(4).setPreferredWidth(60);
					}
					mTableMissingSensors.setBackground(new Color(254, 190, 190));
					mScrollPane7.setViewportView(mTableMissingSensors);
				}
				mPanelSensors.add(mScrollPane7, cc.xy(1, 15));

				//======== mPanel5 ========
				{
					mPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT));

					//---- mButtonLink ----
					mButtonLink.setText("Link");
					// Link and Delink are enabled by the sensor refresh only when both new and
					// missing sensors exist.
					mButtonLink.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonLinkActionPerformed(e);
						}
					});
					mPanel5.add(mButtonLink);

					//---- mButtonDelink ----
					mButtonDelink.setText("Delink");
					mButtonDelink.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonDelinkActionPerformed(e);
						}
					});
					mPanel5.add(mButtonDelink);

					//---- mButtonSaveSensors ----
					mButtonSaveSensors.setText("Save");
					mButtonSaveSensors.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonSaveSensorsActionPerformed(e);
						}
					});
					mPanel5.add(mButtonSaveSensors);

					//---- mButtonCancel3 ----
					mButtonCancel3.setText("Close");
					mButtonCancel3.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonCancelActionPerformed(e);
						}
					});
					mPanel5.add(mButtonCancel3);
				}
				mPanelSensors.add(mPanel5, cc.xy(1, 17));
			}
			mTabbedPane1.addTab("Sensors", mPanelSensors);
		}
		contentPane.add(mTabbedPane1, cc.xy(1, 1));
		// Initial size in pixels, before centring on the owner below.
		setSize(600, 740);
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JTabbedPane mTabbedPane1;
	private JPanel mPanelPowerunit;
	private JComponent mSeparator1;
	private JScrollPane mScrollPane1;
	/**
	 * Known powerunits, columns "-", ID, Name, Update; read by buttonSavePowerunitActionPerformed.
	 */
	private JTable mTableKnownPowerunits;
	private JComponent mSeparator8;
	private JScrollPane mScrollPane8;
	/**
	 * Archived powerunits, with Delete at index 3.
	 */
	private JTable mTableArchivedPowerunits;
	private JComponent mSeparator2;
	private JScrollPane mScrollPane2;
	/**
	 * New powerunits, with Add at index 3.
	 */
	private JTable mTableNewPowerunits;
	private JComponent mSeparator3;
	private JScrollPane mScrollPane3;
	/**
	 * Missing powerunits, with Archive at index 3 and Delete at index 4.
	 */
	private JTable mTableMissingPowerunits;
	private JPanel mPanel3;
	private JButton mButtonSavePowerunit;
	private JButton mButtonCancel;
	private JPanel mPanelPlugs;
	private JComponent mSeparator4;
	private JScrollPane mScrollPane4;
	/**
	 * Known plugs, with Update at index 4.
	 */
	private JTable mTableKnownPlugs;
	private JPanel mPanel4;
	private JButton mButtonSavePlugs;
	private JButton mButtonCancel2;
	private JPanel mPanelSensors;
	private JComponent mSeparator5;
	private JScrollPane mScrollPane5;
	/**
	 * Known sensors, with Discrete at index 2 and Update at index 3.
	 */
	private JTable mTableKnownSensors;
	private JComponent mSeparator9;
	private JScrollPane mScrollPane9;
	/**
	 * Archived sensors, with Delete at index 2.
	 */
	private JTable mTableArchivedSensors;
	private JComponent mSeparator6;
	private JScrollPane mScrollPane6;
	/**
	 * New sensors, with Link at index 1 and Add at index 3.
	 */
	private JTable mTableNewSensors;
	private JComponent mSeparator7;
	private JScrollPane mScrollPane7;
	/**
	 * Missing sensors, with Link at index 1, Archive at index 3 and Delete at index 4.
	 */
	private JTable mTableMissingSensors;
	private JPanel mPanel5;
	/**
	 * Enabled together with mButtonDelink by the sensor refresh.
	 */
	private JButton mButtonLink;
	private JButton mButtonDelink;
	private JButton mButtonSaveSensors;
	private JButton mButtonCancel3;
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
