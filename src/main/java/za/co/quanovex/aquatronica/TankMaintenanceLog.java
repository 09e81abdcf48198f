/*
 * Shows a dialog for recording tank maintenance log entries: a form at the top (summary, details,
 * date and time, tank, show-on-graphs flag) and a history table below it. Entries are loaded
 * through AquatronicaInterface when the dialog is built. Each table row keeps the TankLogEntry
 * object itself in a hidden first column, so the delete, edit and selection handlers read the
 * entry straight from the model instead of rebuilding it. Edit mode is tracked by mHistoryInEdit:
 * Edit pulls a row out of the table into the form and sets it, and Add then saves the form,
 * reusing that entry's ID when it is set, and inserts the result at the top of the table. The
 * selection listener fills the form from the selected row, but only while no edit is in progress.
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
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.toedter.calendar.JDateChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.FixedLengthJTextArea;
import za.co.quanovex.aquatronica.helpers.FixedLengthJTextField;
import za.co.quanovex.aquatronica.helpers.GUIUtils;

public class TankMaintenanceLog extends JDialog {
    /**
     * Assigned only after initComponents returns, which is why initComponents takes the
     * configuration as a parameter instead of reading this field.
     */
    private Configuration mConfiguration;
    /**
     * Formats the Time column text. Its pattern matches the date chooser's format string, so the
     * table and the form show times the same way.
     */
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * The entry taken out of the table by Edit, or null when no edit is in progress; while it is
     * non-null the selection listener leaves the form alone, Edit refuses to start another edit,
     * and Add copies its ID onto the entry it saves.
     */
    private TankLogEntry mHistoryInEdit;
    
    public TankMaintenanceLog(Frame pOwner, Configuration pConfiguration) {
        super(pOwner);
        // Must run first: it creates every component that the following lines use, including
        // mTableHistory and mButtonAdd.
        initComponents(pConfiguration);
        mSimpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
        mConfiguration = pConfiguration;
        
        // Hide the entry column
        mTableHistory.getColumn("-").setMaxWidth(0);
        mTableHistory.getColumn("-").setMinWidth(0);
        mTableHistory.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
        mTableHistory.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
        
        // Allow only single selections
        mTableHistory.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Start outside edit mode.
        mHistoryInEdit = null;

        DefaultTableModel vModel = ((DefaultTableModel) mTableHistory.getModel());
        // Drops the two placeholder rows that initComponents puts into the designer-built model,
        // so that only loaded entries remain.
        vModel.getDataVector().clear();
        List<TankLogEntry> vEntries = new AquatronicaInterface(mConfiguration).getTankMaintenanceLogEntries();
        for (TankLogEntry vEntry : vEntries) {
            // Column 0 holds the TankLogEntry itself for later lookups; the time is stored as
            // formatted text, matching the String class declared for column 3.
            vModel.addRow(new Object[] { vEntry, vEntry.getSubject(), vEntry.getDescription(), mSimpleDateFormat.format(vEntry.getTime()), vEntry.getTank(), vEntry.isPlot() });
        }

        // Registered after the rows are loaded, so filling the table does not trigger it.
        mTableHistory.getSelectionModel().addListSelectionListener(new HistoryTableSelectionListener(mTableHistory));
        
        // Pressing Enter in the dialog acts as a click on the Add/Save button.
        getRootPane().setDefaultButton(mButtonAdd);
        
    }

    /**
     * Closes the dialog without saving; anything left in the form is discarded.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Validates the form, saves it as one entry, and puts that entry at the top of the table.
     * Summary is checked before time, so with both empty only the summary message appears. Any
     * exception from saving goes to BugManager, and the table and edit state are then left as they
     * were.
     */
    private void buttonAddActionPerformed(ActionEvent e) {
        try {
            if ( Utils.isEmptyString(mTextFieldSummary.getText()) ) {
                JOptionPane.showMessageDialog(this, "The Summary field is mandatory");
            } else if ( mDateChooserDate.getDate() == null ) {
                JOptionPane.showMessageDialog(this, "The Time field is mandatory");
            } else {
                // Save the entry
                TankLogEntry vLogEntry =  new TankLogEntry(mTextFieldSummary.getText(), mTextAreaDetails.getText(), mDateChooserDate.getDate(), (Tank) mComboBoxTank.getSelectedItem(), mCheckBoxShowOnGraphs.isSelected());
                // In edit mode the new object takes the edited entry's ID; otherwise it is saved
                // without a set ID. A row merely selected (not edited) fills the form too, but Add
                // then saves a separate entry with those values.
                if ( mHistoryInEdit != null ) {
                    vLogEntry.setID(mHistoryInEdit.getID());
                }
                new AquatronicaInterface(mConfiguration).saveTankMaintenanceLog(vLogEntry);
                // Saving ends edit mode, so the listener resumes filling the form on selection.
                mHistoryInEdit = null;
                DefaultTableModel vModel = ((DefaultTableModel) mTableHistory.getModel());
                // Inserted at index 0 whatever its time, so the table shows the most recently
                // saved entry first, not time order.
                vModel.insertRow(0, new Object[] { vLogEntry, vLogEntry.getSubject(), vLogEntry.getDescription(), mSimpleDateFormat.format(vLogEntry.getTime()), vLogEntry.getTank(), vLogEntry.isPlot() });
                // Only summary and details are cleared; the date, tank and checkbox keep their
                // values for the next entry.
                mTextFieldSummary.setText("");
                mTextAreaDetails.setText("");
                mButtonAdd.setText("Add New Log");
                
            }
        } catch (Exception exc) {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Deletes the selected entry through AquatronicaInterface, using the ID from the hidden
     * column, then removes its row. With nothing selected it only shows a message.
     */
    private void buttonDeleteActionPerformed(ActionEvent e) {
        try {
            if ( mTableHistory.getSelectedRow() < 0 ) {
                JOptionPane.showMessageDialog(this, "First select an entry from the Tank Maintenance Log table below to delete");
            } else {
                DefaultTableModel vModel = ((DefaultTableModel) mTableHistory.getModel());
                // The table has no row sorter set here, so the selected view row equals the model
                // row used for the lookup.
                new AquatronicaInterface(mConfiguration).deleteTankMaintenanceLog(((TankLogEntry)vModel.getValueAt(mTableHistory.getSelectedRow(), 0)).getID());
                // Removed only after the delete call returns; if it throws, BugManager reports the
                // error and the row stays.
                vModel.removeRow(mTableHistory.getSelectedRow());
            }
        } catch (Exception exc) {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Moves the selected entry into the form and switches Add to saving it. The row is removed
     * from the table now and comes back at the top once Add succeeds.
     */
    private void buttonEditActionPerformed(ActionEvent e) {
        // Only one entry can be in edit at a time, because there is a single mHistoryInEdit slot.
        if ( mHistoryInEdit != null ) {
            JOptionPane.showMessageDialog(this, "You may not start editing another log entry before saving the current one.");
        } else {
            if ( mTableHistory.getSelectedRow() < 0 ) {
                JOptionPane.showMessageDialog(this, "You must first select a history log to modify");
            } else {
                DefaultTableModel vModel = ((DefaultTableModel) mTableHistory.getModel());

                // Set before the row is removed: removing the selected row changes the selection,
                // and the listener must already see edit mode so that it ignores that change.
                mHistoryInEdit = ((TankLogEntry) vModel.getValueAt(mTableHistory.getSelectedRow(), 0));

                vModel.removeRow(mTableHistory.getSelectedRow());

                // The form is filled here directly because the listener is now in edit mode and
                // ignores selection changes.
                this.mTextFieldSummary.setText(mHistoryInEdit.getSubject());
                this.mTextAreaDetails.setText(mHistoryInEdit.getDescription());
                this.mDateChooserDate.setDate(mHistoryInEdit.getTime());
                // Selects the tank in the combo box, which holds the tanks loaded when the dialog
                // was built.
                this.mComboBoxTank.setSelectedItem(mHistoryInEdit.getTank());
                this.mCheckBoxShowOnGraphs.setSelected(mHistoryInEdit.isPlot());

                // Add now saves the edit; buttonAddActionPerformed sets the label back to "Add New
                // Log" after saving.
                mButtonAdd.setText("Save Log");
            }
        }
    }

    /**
     * Inner class so it can read mHistoryInEdit and write to the form fields of the enclosing
     * dialog.
     */
    class HistoryTableSelectionListener implements ListSelectionListener {
        private JTable mTable;
        public HistoryTableSelectionListener(JTable pTable) {
            mTable = pTable;
        }

        /**
         * Copies the selected row's entry into the form. It does nothing in edit mode or when the
         * selection becomes empty (row -1), so clearing the selection leaves the form as it was.
         */
        public void valueChanged(ListSelectionEvent event) {
            try {
                if ( mHistoryInEdit == null ) {
                    if ( mTable.getSelectedRow() >= 0 ) {
                        // Reads column 0 of the model, where each row keeps its TankLogEntry.
                        TankLogEntry vTLE = (TankLogEntry) ((DefaultTableModel) mTable.getModel()).getValueAt(mTable.getSelectedRow(), 0);
                        mTextFieldSummary.setText(vTLE.getSubject());
                        mTextAreaDetails.setText(vTLE.getDescription());
                        mDateChooserDate.setDate(vTLE.getTime());
                        mComboBoxTank.setSelectedItem(vTLE.getTank());
                        mCheckBoxShowOnGraphs.setSelected(vTLE.isPlot());
                    }
                }
            } catch (Throwable error) {
                // The error is shown over the window that owns the table.
                BugManager.handleError((JDialog) SwingUtilities.getRoot(mTable), error);
            }
        }
    }

    /**
     * Generated by the designer tool: builds and lays out all components, fills the tank combo
     * box, and defines the history table model with its column classes and widths.
     */
    private void initComponents(Configuration pConfiguration) {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mSeparator1 = compFactory.createSeparator("Specify Tank Log Details");
        mLabel1 = new JLabel();
        // Summary field, constructed with 40.
        mTextFieldSummary = new FixedLengthJTextField(40);
        mLabel2 = new JLabel();
        mScrollPane1 = new JScrollPane();
        // Details area, constructed with 255.
        mTextAreaDetails = new FixedLengthJTextArea(255);
        mLabel3 = new JLabel();


        // On Mac OS X, the date chooser is created while the UIManager temporarily uses the Plastic3D L&F
        LookAndFeel vLAF = UIManager.getLookAndFeel();
        // On Mac OS X the chooser is built while Plastic3D is the look and feel. If setting it
        // fails, the chooser is built under the current look and feel.
        if ( GUIUtils.isMacOSX() ) {
            try {
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            } catch (Exception e) {
                // Just proceed
            }
        }
        mDateChooserDate = new JDateChooser();
        if ( GUIUtils.isMacOSX() ) {
            // Now we revert back to the previous L&F
            try {
                // Restores the saved look and feel; components created after this use it again.
                UIManager.setLookAndFeel(vLAF);
            } catch (Exception e) {
                // Just proceed
            }
        }
        

        mLabel4 = new JLabel();
        // The tank list is read once here, so tanks added later do not appear until the dialog is
        // reopened.
        mComboBoxTank = new JComboBox<Object>(new AquatronicaInterface(pConfiguration).getTanks().toArray());
        mCheckBoxShowOnGraphs = new JCheckBox();
        mPanel1 = new JPanel();
        mButtonAdd = new JButton();
        mButtonEdit = new JButton();
        mButtonDelete = new JButton();
        mSeparator2 = compFactory.createSeparator("Tank Log History");
        mScrollPane2 = new JScrollPane();
        mTableHistory = new JTable();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Tank Log");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // Three columns: right-aligned labels 80 dlu wide, a gap, then fields that take
                // all extra width. Odd rows hold components and even rows are gaps, so the rows
                // used below are 1, 3, 5 up to 17.
                mContentPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(80), 0.0),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
                    },
                    new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec("fill:max(min;40dlu):grow"),
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 0.8)
                    }));
                // The section separator spans all three columns.
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                //---- mLabel1 ----
                mLabel1.setText("Summary:");
                mLabel1.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel1, cc.xy(1, 3));
                mContentPanel.add(mTextFieldSummary, cc.xy(3, 3));

                //---- mLabel2 ----
                mLabel2.setText("Details:");
                mLabel2.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel2, cc.xy(1, 5));

                //======== mScrollPane1 ========
                {

                    //---- mTextAreaDetails ----
                    mTextAreaDetails.setRows(5);
                    // Word wrapping on, so long details wrap at word boundaries instead of
                    // scrolling sideways.
                    mTextAreaDetails.setLineWrap(true);
                    mTextAreaDetails.setWrapStyleWord(true);
                    mScrollPane1.setViewportView(mTextAreaDetails);
                }
                mContentPanel.add(mScrollPane1, cc.xy(3, 5));

                //---- mLabel3 ----
                mLabel3.setText("Exact Date and Time:");
                mLabel3.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel3, cc.xy(1, 7));

                //---- mDateChooserDate ----
                mDateChooserDate.setDateFormatString("dd MMM yyyy HH:mm");
                // Fixed preferred size; with LEFT alignment the chooser keeps this width instead
                // of filling the column.
                mDateChooserDate.setPreferredSize(new Dimension(200, 23));
                mContentPanel.add(mDateChooserDate, cc.xywh(3, 7, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                //---- mLabel4 ----
                mLabel4.setText("Tank:");
                mLabel4.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel4, cc.xy(1, 9));
                mContentPanel.add(mComboBoxTank, cc.xywh(3, 9, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                //---- mCheckBoxShowOnGraphs ----
                mCheckBoxShowOnGraphs.setText("Show on Graphs?");
                // New entries default to being shown on graphs.
                mCheckBoxShowOnGraphs.setSelected(true);
                mContentPanel.add(mCheckBoxShowOnGraphs, cc.xywh(3, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                //======== mPanel1 ========
                {
                    // Add sits at the left; Edit and Delete are in growing right-aligned columns,
                    // which pushes them toward the right edge.
                    mPanel1.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.RELATED_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0)
                        },
                        RowSpec.decodeSpecs("default")));

                    //---- mButtonAdd ----
                    mButtonAdd.setText("Add New Log");
                    mButtonAdd.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonAddActionPerformed(e);
                        }
                    });
                    mPanel1.add(mButtonAdd, cc.xywh(1, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                    //---- mButtonEdit ----
                    mButtonEdit.setText("Edit Log");
                    mButtonEdit.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonEditActionPerformed(e);
                        }
                    });
                    mPanel1.add(mButtonEdit, cc.xy(3, 1));

                    //---- mButtonDelete ----
                    mButtonDelete.setText("Delete Log");
                    mButtonDelete.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            buttonDeleteActionPerformed(e);
                        }
                    });
                    mPanel1.add(mButtonDelete, cc.xy(5, 1));
                }
                mContentPanel.add(mPanel1, cc.xy(3, 13));
                mContentPanel.add(mSeparator2, cc.xywh(1, 15, 3, 1));

                //======== mScrollPane2 ========
                {

                    //---- mTableHistory ----
                    mTableHistory.setModel(new DefaultTableModel(
                        new Object[][] {
                            {null, null, null, null, null, false},
                            {null, null, null, null, null, null},
                        },
                        new String[] {
                            "-", "Summary", "Description", "Time", "Tank", "Plot?"
                        }
                    ) {
                        // Column 5 is declared Boolean so the table draws the plot flag as a
                        // checkbox rather than text.
                        Class[] columnTypes = new Class[] {
                            Object.class, String.class, String.class, String.class, Object.class, Boolean.class
                        };
                        // No cell can be edited in the table; changes go through the form and the
                        // Edit button.
                        boolean[] columnEditable = new boolean[] {
                            false, false, false, false, false, false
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
                        TableColumnModel cm = mTableHistory.getColumnModel();
                        // Column 0 gets no width here because the constructor shrinks it to zero.
                        cm.getColumn(1).setPreferredWidth(150);
                        cm.getColumn(2).setPreferredWidth(170);
                        cm.getColumn(3).setPreferredWidth(120);
                        cm.getColumn(4).setPreferredWidth(100);
                        // Min, max and preferred width all 35, so the Plot? column keeps that
                        // width when the table is resized.
                        cm.getColumn(5).setMinWidth(35);
                        cm.getColumn(5).setMaxWidth(35);
                        cm.getColumn(5).setPreferredWidth(35);
                    }
                    mTableHistory.setShowHorizontalLines(false);
                    mTableHistory.setShowVerticalLines(false);
                    mScrollPane2.setViewportView(mTableHistory);
                }
                mContentPanel.add(mScrollPane2, cc.xywh(1, 17, 3, 1));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                // Separate bar under the form, with only the OK button in its last column.
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                mButtonBar.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.GLUE_COLSPEC,
                        FormFactory.BUTTON_COLSPEC,
                        FormFactory.RELATED_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC
                    },
                    RowSpec.decodeSpecs("pref")));

                //---- mOkButton ----
                mOkButton.setText("OK");
                mOkButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mOkButton, cc.xy(4, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // Fixed starting size of 660 by 475, centred over the owner frame.
        setSize(660, 475);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JComponent mSeparator1;
    private JLabel mLabel1;
    private FixedLengthJTextField mTextFieldSummary;
    private JLabel mLabel2;
    private JScrollPane mScrollPane1;
    private FixedLengthJTextArea mTextAreaDetails;
    private JLabel mLabel3;
    private JDateChooser mDateChooserDate;
    private JLabel mLabel4;
    /**
     * Raw type, filled with the Object array of tanks returned by getTanks.
     */
    private JComboBox mComboBoxTank;
    private JCheckBox mCheckBoxShowOnGraphs;
    private JPanel mPanel1;
    private JButton mButtonAdd;
    private JButton mButtonEdit;
    private JButton mButtonDelete;
    private JComponent mSeparator2;
    private JScrollPane mScrollPane2;
    private JTable mTableHistory;
    private JPanel mButtonBar;
    private JButton mOkButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
