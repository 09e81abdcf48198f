/*
 * Shows a modal dialog where the user picks a power unit, one of its plugs and a date range for a
 * graph. The power-unit combo box is filled from AquatronicaInterface at construction. Each change
 * of its selection rebuilds the plug combo box for that unit, and toggling the All check box
 * rebuilds the power-unit list itself, which then cascades into the plug list. OK copies the
 * choices into fields and disposes the dialog, after which the caller reads them through the
 * getters; all three stay null if the dialog is cancelled or closed.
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
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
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

/**
 * Presents a form from where the user can select a power unit, a plug and date range.
 */
public class SelectPlugForm extends JDialog {
    /**
     * Assigned only after initComponents returns, so code run during widget construction gets the
     * configuration as a parameter instead.
     */
    private Configuration mConfiguration;
    /**
     * Stays null unless OK succeeds, which tells callers that nothing was chosen.
     */
    private PowerUnitPlug mPowerUnitPlug = null;
    private Date mFrom, mTo;

    /**
     * Order matters here. The power-unit list is built from pConfiguration before mConfiguration
     * is set. The plug list is then filled by calling the item handler directly, because the first
     * power unit was selected when its combo box was constructed, before its listener existed, so
     * no event fired for it. The default button makes Enter act as OK.
     */
    public SelectPlugForm(Frame owner, Configuration pConfiguration) {
        super(owner);
        initComponents(pConfiguration);
        mConfiguration = pConfiguration;
        comboBoxPowerUnitItemStateChanged(null);
        getRootPane().setDefaultButton(mOkButton);
    }

    /**
     * With either combo box empty, as when a power unit has no plugs, the user is asked to select a
     * plug and the dialog stays open.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        if (mComboBoxPowerUnit.getSelectedItem() == null || mComboBoxPlug.getSelectedItem() == null) {
            JOptionPane.showMessageDialog(this, "First select a plug");
            return;
        }
        // Stores the displayed names of both selections, read through toString, and the date range
        // as the date panel reports it at this moment.
        mPowerUnitPlug = new PowerUnitPlug(mComboBoxPowerUnit.getSelectedItem().toString(), mComboBoxPlug.getSelectedItem().toString());
        mFrom = mDateForGraph1.getFromDate();
        mTo = mDateForGraph1.getToDate();
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Null unless OK was accepted; the same holds for getTo.
     */
    public Date getFrom() {
        return mFrom;
    }

    public Date getTo() {
        return mTo;
    }

    public PowerUnitPlug getSelectedPlug() {
        return mPowerUnitPlug;
    }

    /**
     * Ignores the event, so it also works when the constructor calls it with null. Swing sends
     * both a deselect and a select event for one change; each run clears and refills the list,
     * leaving it matching the current selection. With no selected unit the plug list stays empty.
     */
    private void comboBoxPowerUnitItemStateChanged(ItemEvent e) {
        // The cast holds because the plug combo box is created with the no-argument constructor,
        // which uses a DefaultComboBoxModel.
        DefaultComboBoxModel vModel = (DefaultComboBoxModel) mComboBoxPlug.getModel();
        vModel.removeAllElements();
        if (mComboBoxPowerUnit.getSelectedItem() != null) {
            List<String> vPlugNames = new AquatronicaInterface(mConfiguration).getPlugNames(mComboBoxPowerUnit.getSelectedItem().toString());
            for (String vPlugName : vPlugNames) {
                vModel.addElement(vPlugName);
            }
        }
    }

    /**
     * Passes true while All is unchecked, the same value used for the initial list. Clearing fires
     * item events that empty the plug list, and adding the first entry to the empty model selects
     * it, which refills the plugs for that unit.
     */
    private void checkBoxAllPowerunitsItemStateChanged(ItemEvent e) {
        mComboBoxPowerUnit.removeAllItems();
        List<String> vEntries = new AquatronicaInterface(mConfiguration).getPowerUnitNames(!mCheckBoxAllPowerunits.isSelected());
        for (String vEntry : vEntries) {
            mComboBoxPowerUnit.addItem(vEntry);
        }
    }

    private void initComponents(Configuration pConfiguration) {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mLabel1 = new JLabel();
        // Uses the parameter because mConfiguration is still unassigned; the first entry becomes
        // selected without an item event since no listener is attached yet.
        mComboBoxPowerUnit = new JComboBox<>(new AquatronicaInterface(pConfiguration).getPowerUnitNames(true).toArray());
        mCheckBoxAllPowerunits = new JCheckBox();
        mLabel2 = new JLabel();
        mComboBoxPlug = new JComboBox<>();
        mDateForGraph1 = new DateForGraph();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setResizable(false);
        setModal(true);
        setTitle("Select Plug");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // Columns are captions, gap, combo boxes, gap, and a growing fill column that
                // holds the All check box.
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
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                    }));

                //---- mLabel1 ----
                mLabel1.setText("Select Power Unit:");
                mContentPanel.add(mLabel1, cc.xy(1, 1));

                //---- mComboBoxPowerUnit ----
                mComboBoxPowerUnit.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        comboBoxPowerUnitItemStateChanged(e);
                    }
                });
                mContentPanel.add(mComboBoxPowerUnit, cc.xy(3, 1));

                //---- mCheckBoxAllPowerunits ----
                mCheckBoxAllPowerunits.setText("All");
                mCheckBoxAllPowerunits.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        checkBoxAllPowerunitsItemStateChanged(e);
                    }
                });
                mContentPanel.add(mCheckBoxAllPowerunits, cc.xywh(5, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                //---- mLabel2 ----
                mLabel2.setText("Select Plug:");
                mContentPanel.add(mLabel2, cc.xy(1, 3));
                mContentPanel.add(mComboBoxPlug, cc.xy(3, 3));
                // Spans x 1 to 5 so the date selector takes the full width below the two combo
                // rows.
                mContentPanel.add(mDateForGraph1, cc.xywh(1, 5, 5, 1));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column pushes OK and Cancel to the right edge.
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
        // Fixed at 495 by 415 with resizing off; centring comes afterwards so it uses this size.
        setSize(495, 415);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JLabel mLabel1;
    private JComboBox mComboBoxPowerUnit;
    private JCheckBox mCheckBoxAllPowerunits;
    private JLabel mLabel2;
    private JComboBox mComboBoxPlug;
    private DateForGraph mDateForGraph1;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
