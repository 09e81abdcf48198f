/*
 * Swing dialog for creating, editing and deleting tanks and the sensor names tied to each. The
 * constructor builds the widgets through initComponents and loads every stored tank into a table
 * whose hidden first column carries the Tank object itself. Edit moves a tank out of the table
 * into the form and records it in mTankInEdit; the Add button then saves the form with that tank's
 * ID and puts the row back. The sensor list is the working copy for both adding and editing, and
 * the selection listener copies a clicked tank into the form only while nothing is being edited.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.FixedLengthJTextField;

/**
 * This dialog is used to create/edit/delete tanks.
 */
public class TankSetup extends JDialog {

	/**
	 * Passed to every AquatronicaInterface this dialog creates to load, save or delete tanks.
	 */
	private Configuration mConfiguration;
	/**
	 * Null in add mode. Between Edit and Save it holds the tank being changed, whose row has
	 * already been taken out of the table, so its own name does not trip the uniqueness check when
	 * it is saved again.
	 */
	private Tank mTankInEdit;
	
	public TankSetup(Frame owner, Configuration pConfiguration) {
		super(owner);
		// The configuration is passed in directly because mConfiguration is still unset here and
		// initComponents needs it to fill the sensor combo box.
		initComponents(pConfiguration);
		mConfiguration = pConfiguration;

		// Collapses the "-" column to zero width, so each row still carries its Tank object at
		// index 0 without showing it.
		mTableTanks.getColumn("-").setMaxWidth(0);
		mTableTanks.getColumn("-").setMinWidth(0);
		mTableTanks.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableTanks.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

		// Single selection keeps every handler working on the one row given by getSelectedRow.
		mTableTanks.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTankInEdit = null;
		
		DefaultTableModel vModel = (DefaultTableModel) mTableTanks.getModel();
		// Drops the two placeholder rows of nulls that initComponents put into the model before
		// the real tanks are added.
		vModel.getDataVector().clear();
		
		List<Tank> vEntries = new AquatronicaInterface(mConfiguration).getTanks();
		for (Tank vEntry : vEntries) {
			// Row layout used throughout this class is Tank, name, sensor string; handlers cast
			// column 0 back to Tank.
			vModel.addRow(new Object[] { vEntry, vEntry.getName(), vEntry.getAssociatedSensorsAsString() });
		}
		
		DefaultListModel vModelList = (DefaultListModel) mListSensors.getModel();
		vModelList.clear();
		
		// From here on, selecting a row copies that tank's name and sensors into the form.
		mTableTanks.getSelectionModel().addListSelectionListener(new TableTanksSelectionListener(mTableTanks));
		
		// Pressing Enter in the dialog triggers Add or Save, whichever the button currently shows.
		getRootPane().setDefaultButton(mButtonAdd);
	}
	
	/**
	 * Validates the name, rejects duplicates, builds a Tank from the form, saves it and appends
	 * its row, then resets the form to add mode. Names are compared in upper case, so with "Reef"
	 * in the table, typing "reef" gives "REEF" equals "REEF" and is refused.
	 */
	private void buttonAddActionPerformed(ActionEvent e) {
		try {
			if (Utils.isEmptyString(mTextFieldTankName.getText())) {
				JOptionPane.showMessageDialog(this, "The Tank Name field is mandatory");
				return;
			}

			DefaultTableModel vModel = (DefaultTableModel) mTableTanks.getModel();
			for (int i = 0; i < vModel.getRowCount(); i++) {
				if (((Tank) vModel.getValueAt(i, 0)).getName().toUpperCase().equals(mTextFieldTankName.getText().toUpperCase())) {
					JOptionPane.showMessageDialog(this, "<html>Tank names must be unique.  If you want to edit a tank, select it then click on \"Edit Tank\".");
					return;
				}
			}
	
			// Carrying over the ID keeps the saved tank tied to the one taken out by Edit.
			Tank vEntry = new Tank(mTextFieldTankName.getText());
			if (mTankInEdit != null)
				vEntry.setID(mTankInEdit.getID());
			
			DefaultListModel vModelList = (DefaultListModel) mListSensors.getModel();
			for (int i = 0; i < vModelList.getSize(); i++) {
				vEntry.getAssociatedSensors().add((String) vModelList.getElementAt(i));
			}
	
			// Saving comes before the row is added, so if saveTank throws, the catch reports it
			// and the form, the sensor list and mTankInEdit stay as they were.
			new AquatronicaInterface(mConfiguration).saveTank(vEntry);
			vModel.addRow(new Object[] { vEntry, vEntry.getName(), vEntry.getAssociatedSensorsAsString() });
			
			// Clearing the name, the sensor list and mTankInEdit, and restoring the caption,
			// returns the dialog to add mode.
			mTextFieldTankName.setText("");
			vModelList.clear();
			mTankInEdit = null;
			mButtonAdd.setText("Add New Tank");
		} catch (Exception exc) {
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Deletes the selected tank from storage by the ID in column 0, then removes its row; if
	 * deleteTank throws, the row stays in the table.
	 */
	private void buttonDeleteActionPerformed(ActionEvent e) {
		try {
			if (mTableTanks.getSelectedRow() < 0)
				JOptionPane.showMessageDialog(this, "First select an entry from the Tank table below to delete");
			else {
				DefaultTableModel vModel = (DefaultTableModel) mTableTanks.getModel();
				// No row sorter is set, so the selected view row is also the model row.
				new AquatronicaInterface(mConfiguration).deleteTank(((Tank) vModel.getValueAt(mTableTanks.getSelectedRow(), 0)).getID());
				vModel.removeRow(mTableTanks.getSelectedRow());
			}
		} catch (Exception exc) {
			BugManager.handleError(this, exc);
		}
	}

	private void okButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Appends the combo box's current sensor to the working list unless an equal entry is already
	 * there, in which case it only shows a message.
	 */
	private void buttonAssociateActionPerformed(ActionEvent e) {
		DefaultListModel vListModel = (DefaultListModel) mListSensors.getModel();
		
		boolean vFound = false;
		for (int i = 0; i < vListModel.getSize(); i++) {
			String vSensor = (String) vListModel.get(i);
			if (mComboBoxSensors.getSelectedItem().equals(vSensor)) {
				JOptionPane.showMessageDialog(this, "Sensor [" + vSensor + "] is already in the list");
				vFound = true;
				break;
			}
		}
		
		if (vFound == false)
			vListModel.addElement(mComboBoxSensors.getSelectedItem());
	}

	/**
	 * With no selection the index is -1 and nothing is removed.
	 */
	private void buttonDisassociateActionPerformed(ActionEvent e) {
		if (mListSensors.getSelectedIndex() >= 0)
			((DefaultListModel) mListSensors.getModel()).removeElementAt(mListSensors.getSelectedIndex());
	}
	
	/**
	 * Refuses while another tank is in edit or when no row is selected; otherwise moves the
	 * selected tank into the form and switches to save mode.
	 */
	private void buttonEditActionPerformed(ActionEvent e) {
		if (mTankInEdit != null) 
			JOptionPane.showMessageDialog(this, "You may not start editing another tank before saving the current one.");
		else if (mTableTanks.getSelectedRow() < 0) 
			JOptionPane.showMessageDialog(this, "You must first select a tank to modify");
		else {
			DefaultTableModel vModel = (DefaultTableModel) mTableTanks.getModel();
			// mTankInEdit is set before the row is removed, so the selection change caused by the
			// removal is ignored by the listener instead of overwriting the form.
			mTankInEdit = ((Tank) vModel.getValueAt(mTableTanks.getSelectedRow(), 0));
			vModel.removeRow(mTableTanks.getSelectedRow());
			mTextFieldTankName.setText(mTankInEdit.getName());

			DefaultListModel vModelList = (DefaultListModel) mListSensors.getModel();
			vModelList.clear();
			for (String vSensorName : mTankInEdit.getAssociatedSensors()) {
				vModelList.addElement(vSensorName);
			}
			
			// The caption marks save mode; buttonAddActionPerformed sets it back after a
			// successful save.
			mButtonAdd.setText("Save Tank");
		}
		
	}

	/**
	 * Catch selection events in the Tanks table and populate the fields as required.
	 */
	class TableTanksSelectionListener implements ListSelectionListener {
		/**
		 * Table whose selection drives the form; also used to find the owning dialog when
		 * reporting errors.
		 */
		private JTable mTable;
		
		public TableTanksSelectionListener(JTable pTable) {
			mTable = pTable;
		}
		
		@Override
		public void valueChanged(ListSelectionEvent event) {
			try {
				// Skips filling while a tank is in edit so the edited values are kept, and skips
				// the -1 reported when the selection is cleared.
				if ((mTankInEdit == null) && (mTable.getSelectedRow() >= 0)) {
					DefaultTableModel vModel = (DefaultTableModel) mTable.getModel();
					Tank vTank = (Tank) vModel.getValueAt(mTable.getSelectedRow(), 0);
					mTextFieldTankName.setText(vTank.getName());

					DefaultListModel vModelList = (DefaultListModel) mListSensors.getModel();
					vModelList.clear();
					for (String vSensorName : vTank.getAssociatedSensors())
						vModelList.addElement(vSensorName);
				}
			} catch (Throwable error) {
				// The error is reported against the dialog that owns the table.
				BugManager.handleError((JDialog) SwingUtilities.getRoot(mTable), error);
			}
		}
	}
	
	
	/**
	 * Creates and lays out all widgets. The content panel has five columns (right-aligned 80dlu
	 * labels, a growing field column, a growing column of at least 60dlu) and content on odd rows
	 * 1 to 11 with gaps between; row 11 takes the extra height.
	 */
	private void initComponents(Configuration pConfiguration) {
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		mDialogPane = new JPanel();
		mContentPanel = new JPanel();
		mSeparator1 = compFactory.createSeparator("Define Your Tank");
		mLabel1 = new JLabel();
		mTextFieldTankName = new FixedLengthJTextField(40);
		mButtonDisassociate = new JButton();
		mLabel2 = new JLabel();
		mPanel2 = new JPanel();
		// The sensor choices are read once here and are not refreshed while the dialog is open.
		mComboBoxSensors = new JComboBox(new AquatronicaInterface(pConfiguration).getSensorNames(true).toArray());
		mButtonAssociate = new JButton();
		mScrollPane2 = new JScrollPane();
		// Handlers cast this model to DefaultListModel, so it must stay that type.
		mListSensors = new JList(new DefaultListModel());
		mPanel1 = new JPanel();
		mButtonAdd = new JButton();
		mButtonEdit = new JButton();
		mButtonDelete = new JButton();
		mSeparator2 = compFactory.createSeparator("Current Tanks");
		mScrollPane1 = new JScrollPane();
		mTableTanks = new JTable();
		mButtonBar = new JPanel();
		mOkButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle("Tanks");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			mDialogPane.setBorder(Borders.DIALOG_BORDER);
			mDialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
				mContentPanel.setLayout(new FormLayout(
					new ColumnSpec[] {
						new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(80), 0.0),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
						FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
						new ColumnSpec("max(min;60dlu):grow"),
					},
					new RowSpec[] {
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.RELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						FormFactory.LINE_GAP_ROWSPEC,
						new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1),
					}));
				// The heading separator spans all five columns.
				mContentPanel.add(mSeparator1, cc.xywh(1, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

				//---- Tank Name ----
				mLabel1.setText("Tank Name:");
				mLabel1.setFont(new Font("Helvetica", Font.BOLD, 11));

				mContentPanel.add(mLabel1, cc.xy(1, 3));
				mContentPanel.add(mTextFieldTankName, cc.xy(3, 3));

				mButtonDisassociate.setText("Disassociate");
				mButtonDisassociate.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						buttonDisassociateActionPerformed(e);
					}
				});
				// Sits in column 5 directly above the sensor list it acts on.
				mContentPanel.add(mButtonDisassociate, cc.xywh(5, 3, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

				//---- label2 ----
				mLabel2.setText("Associate a Sensor:");
				mLabel2.setLabelFor(mComboBoxSensors);
				mLabel2.setFont(new Font("Helvetica", Font.BOLD, 11));
				
				mContentPanel.add(mLabel2, cc.xy(1, 5));

				//======== panel2 ========
				{
					mPanel2.setLayout(new FormLayout(
						new ColumnSpec[] {
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
						},
						RowSpec.decodeSpecs("default")));
					// Combo box and Associate button share column 3 of row 5 through this nested
					// panel.
					mPanel2.add(mComboBoxSensors, cc.xy(1, 1));

					mButtonAssociate.setText("Associate");
					mButtonAssociate.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonAssociateActionPerformed(e);
						}
					});
					mPanel2.add(mButtonAssociate, cc.xywh(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
				}
				mContentPanel.add(mPanel2, cc.xy(3, 5));

				mListSensors.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				mScrollPane2.setViewportView(mListSensors);
				// The sensor list sits in column 5, next to the combo box that feeds it.
				mContentPanel.add(mScrollPane2, cc.xy(5, 5));

				//======== panel1 ========
				{
					// Three equally growing centred columns hold the Add, Edit and Delete buttons.
					mPanel1.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.CENTER, Sizes.DEFAULT, 1),
							},
							RowSpec.decodeSpecs("default")));

					//---- buttonAdd ----
					mButtonAdd.setText("Add New Tank");
					mButtonAdd.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonAddActionPerformed(e);
						}
					});	
					mPanel1.add(mButtonAdd, cc.xy(1, 1));

					mButtonEdit.setText("Edit Tank");
					mButtonEdit.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonEditActionPerformed(e);
						}
					});
					mPanel1.add(mButtonEdit, cc.xy(3, 1));
					
					mButtonDelete.setText("Delete Tank");
					mButtonDelete.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							buttonDeleteActionPerformed(e);
						}
					});	
					mPanel1.add(mButtonDelete, cc.xy(5, 1));
				}
				mContentPanel.add(mPanel1, cc.xy(3, 7));
				mContentPanel.add(mSeparator2, cc.xywh(1, 9, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

				//======== scrollPane1 ========
				{
					// Starts with two rows of nulls, later cleared by the constructor; the "-"
					// header is how the constructor finds column 0 to hide it.
					mTableTanks.setModel(new DefaultTableModel(
						new Object[][] {
							{null, null, null},
							{null, null, null},
						},
						new String[] {
							"-", "Tank Name", "Associated Sensors"
						}
					) {
						// Column 0 is typed Object because it holds Tank instances, not text.
						Class[] columnTypes = new Class[] {
							Object.class, String.class, String.class
						};
						// No cell is editable; tanks change only through the form and buttons.
						boolean[] columnEditable = new boolean[] {
							false, false, false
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
						TableColumnModel cm = mTableTanks.getColumnModel();
						// Only the visible columns get preferred widths; column 0 is collapsed by
						// the constructor.
						cm.getColumn(1).setPreferredWidth(100);
						cm.getColumn(2).setPreferredWidth(200);
					}
					// Preferred viewport of 450 by 100 pixels; the table's row 11 then grows with
					// the dialog.
					mTableTanks.setPreferredScrollableViewportSize(new Dimension(450, 100));
					mTableTanks.setShowHorizontalLines(false);
					mTableTanks.setShowVerticalLines(false);
					mScrollPane1.setViewportView(mTableTanks);
				}
				// The table spans all five columns on the growing row.
				mContentPanel.add(mScrollPane1, cc.xywh(1, 11, 5, 1));
			}
			mDialogPane.add(mContentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The glue column takes the spare width, pushing the OK button to the right.
				mButtonBar.setLayout(new FormLayout(
					new ColumnSpec[] {
						FormFactory.GLUE_COLSPEC,
						FormFactory.BUTTON_COLSPEC,
					},
					RowSpec.decodeSpecs("pref")));

				//---- okButton ----
				mOkButton.setText("OK");
				mOkButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// OK just disposes the dialog; every change has already been saved by its
						// own button.
						okButtonActionPerformed(e);
					}
				});
				mButtonBar.add(mOkButton, cc.xy(2, 1));
			}
			mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
		}
		contentPane.add(mDialogPane, BorderLayout.CENTER);
		// Size is fixed before positioning because setLocationRelativeTo centres using the current
		// size.
		setSize(715, 450);
		setLocationRelativeTo(getOwner());
	}

	private JPanel mDialogPane;
	private JPanel mContentPanel;
	private JComponent mSeparator1;
	private JLabel mLabel1;
	private FixedLengthJTextField mTextFieldTankName;
	private JButton mButtonDisassociate;
	private JLabel mLabel2;
	private JPanel mPanel2;
	private JComboBox mComboBoxSensors;
	private JButton mButtonAssociate;
	private JScrollPane mScrollPane2;
	private JList mListSensors;
	private JPanel mPanel1;
	private JButton mButtonAdd;
	private JButton mButtonEdit;
	private JButton mButtonDelete;
	private JComponent mSeparator2;
	private JScrollPane mScrollPane1;
	private JTable mTableTanks;
	private JPanel mButtonBar;
	private JButton mOkButton;

	
}
