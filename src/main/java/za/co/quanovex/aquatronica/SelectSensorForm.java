/*
 * Modal dialog that lets the user pick a sensor name and a from/to date range, then closes so the
 * caller can read the choice through getSelectedSensor, getFrom and getTo. The sensor combo box is
 * filled from AquatronicaInterface.getSensorNames(true) when the components are built. Toggling
 * the "All?" check box refills it by calling getSensorNames with the negated check-box state. OK
 * copies the combo selection and the DateForGraph range into fields and disposes the dialog.
 * Cancel disposes without touching them, so the caller must wait for the dialog to close before
 * reading the getters, which are null unless OK succeeded.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.panels.DateForGraph;

public class SelectSensorForm extends JDialog
{

    /**
     * Stays null unless OK was pressed with a sensor selected, so a null result after the dialog
     * closes means it was cancelled or closed.
     */
    private String mSelectedSensorName = null;
    /**
     * mFrom and mTo are copied from the date panel only on OK, so they stay null after Cancel or
     * after closing the window.
     */
    private Date mFrom;
    private Date mTo;
    /**
     * Kept for the check-box handler, which builds a fresh AquatronicaInterface from it on every
     * toggle.
     */
    private Configuration mConfiguration;

    public SelectSensorForm(Frame owner, Configuration pConfiguration)
    {
        super(owner);
        // initComponents is given the parameter rather than mConfiguration because the field is
        // only assigned on the next line; the check-box listener reads the field later, once the
        // user can click it.
        initComponents(pConfiguration);
        mConfiguration = pConfiguration;
        // Set after initComponents because mOkButton is created there; pressing Enter then runs
        // the same OK handler as clicking the button.
        getRootPane().setDefaultButton(mOkButton);
    }

    private void okButtonActionPerformed(ActionEvent e)
    {
        // getSelectedItem() is null when the sensor list is empty or when the last reload returned
        // nothing; the user is then asked to select a sensor and the dialog stays open.
        if(mComboBoxSensors.getSelectedItem() == null)
        {
            JOptionPane.showMessageDialog(this, "First select a sensor");
            return;
        }
        // The item's toString() becomes the result; the items are whatever getSensorNames
        // returned, so this is the listed name.
        mSelectedSensorName = mComboBoxSensors.getSelectedItem().toString();
        mFrom = mDateForGraph1.getFromDate();
        mTo = mDateForGraph1.getToDate();
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent e)
    {
        // Leaves the result fields as they were.
        dispose();
    }

    public String getSelectedSensor()
    {
        return mSelectedSensorName;
    }

    public Date getFrom()
    {
        return mFrom;
    }

    public Date getTo()
    {
        return mTo;
    }

    private void checkBoxAllSensorsItemStateChanged(ItemEvent e)
    {
        // The ItemListener fires both when the box is ticked and when it is cleared, so the list
        // is rebuilt on every toggle. Clearing first keeps names from piling up across toggles.
        mComboBoxSensors.removeAllItems();
        List<String> vEntries = new AquatronicaInterface(mConfiguration).getSensorNames(!mCheckBoxAllSensors.isSelected());
        for(String vEntry : vEntries)
            mComboBoxSensors.addItem(vEntry);
    }

    private void initComponents(Configuration pConfiguration) {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mLabel1 = new JLabel();
        // Built with getSensorNames(true), the same argument the check-box handler passes when the
        // box is unticked, so the first list matches the check box's initial unselected state.
        mComboBoxSensors = new JComboBox<>(new AquatronicaInterface(pConfiguration).getSensorNames(true).toArray());
        mCheckBoxAllSensors = new JCheckBox();
        mDateForGraph1 = new DateForGraph();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setResizable(false);
        // Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog,
        // after which the getters can be read.
        setModal(true);
        setTitle("Select Sensor");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // The columns are label, gap, combo box, gap, and a last column that takes all
                // spare width (weight 1.0). The rows are the selector row, a line gap and the date
                // panel row.
                mContentPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.DEFAULT_COLSPEC,
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        FormFactory.DEFAULT_COLSPEC,
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
                    },
                    new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                    }));

                //---- mLabel1 ----
                mLabel1.setText("Select the sensor:");
                mLabel1.setLabelFor(mComboBoxSensors);
                mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel1, cc.xy(1, 1));
                mContentPanel.add(mComboBoxSensors, cc.xy(3, 1));

                //---- mCheckBoxAllSensors ----
                mCheckBoxAllSensors.setText("All?");
                mCheckBoxAllSensors.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        checkBoxAllSensorsItemStateChanged(e);
                    }
                });
                // The check box is left-aligned in the growing column so it stays beside the combo
                // box instead of stretching across the spare width.
                mContentPanel.add(mCheckBoxAllSensors, cc.xywh(5, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
                // The date panel spans all five columns of row 3.
                mContentPanel.add(mDateForGraph1, cc.xywh(1, 3, 5, 1));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column absorbs the free width, pushing OK and Cancel to the right edge
                // with a related-component gap between them.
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
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mOkButton, cc.xy(2, 1));

                //---- mCancelButton ----
                mCancelButton.setText("Cancel");
                mCancelButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        cancelButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mCancelButton, cc.xy(4, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // The size is fixed, matching setResizable(false), and the dialog is centred over its
        // owner.
        setSize(495, 385);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JLabel mLabel1;
    private JComboBox mComboBoxSensors;
    private JCheckBox mCheckBoxAllSensors;
    private DateForGraph mDateForGraph1;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
