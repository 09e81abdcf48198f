/*
 * Modal dialog for choosing a water parameter type, a tank and a from/to date range, which the
 * caller reads after it closes through getWaterParameterData, getFrom and getTo. Both combo boxes
 * are filled once while the components are built: the parameter types from the Configuration's
 * enabled water parameters and the tanks from AquatronicaInterface.getTanks(). OK wraps the two
 * selections in a WaterParameterData, copies the DateForGraph range and disposes the dialog.
 * Cancel only disposes, so the getters keep returning null. The two constructors differ only in
 * whether the owner is a Frame or a Dialog.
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
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.panels.DateForGraph;

public class SelectWaterParameter extends JDialog
{

    /**
     * Null until OK is pressed, so a null result after the dialog closes means it was cancelled or
     * closed.
     */
    private WaterParameterData mWaterParameterData;
    private Date mFrom;
    private Date mTo;

    public SelectWaterParameter(Frame owner, Configuration pConfiguration)
    {
        super(owner);
        initComponents(pConfiguration);
        init();
    }

    public SelectWaterParameter(Dialog owner, Configuration pConfiguration)
    {
        super(owner);
        initComponents(pConfiguration);
        init();
    }

    /**
     * Shared tail of both constructors. It must run after initComponents, which creates mOkButton,
     * so that Enter triggers OK.
     */
    private void init()
    {
        getRootPane().setDefaultButton(mOkButton);
    }

    private void okButtonActionPerformed(ActionEvent e)
    {
        // The casts depend on the items placed in the combo boxes by initComponents; an item of
        // any other type throws ClassCastException here.
        mWaterParameterData = new WaterParameterData(
        	(Configuration.WaterParameters.WaterParameterType)
        		mComboBoxWaterParameters.getSelectedItem(),
        	((Tank)mComboBoxTank.getSelectedItem()));
        // The date range is read at the moment OK is pressed, not when the dialog opens.
        mFrom = mDateForGraph1.getFromDate();
        mTo = mDateForGraph1.getToDate();
        this.dispose();
    }

    public WaterParameterData getWaterParameterData()
    {
    	return mWaterParameterData;
    }

    public Date getFrom()
    {
    	return mFrom;
    }

    public Date getTo()
    {
    	return mTo;
    }
    
    private void cancelButtonActionPerformed(ActionEvent e)
    {
        // Result fields are left as they were.
        this.dispose();
    }

    private void initComponents(Configuration pConfiguration) {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        mDialogPane = new JPanel();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        mContentPanel = new JPanel();
        mLabel1 = new JLabel();
        // Each list is turned into an array once; nothing in this dialog refills the combo boxes,
        // so a later configuration change shows only in a newly built dialog.
        mComboBoxWaterParameters = new JComboBox<>(pConfiguration.getWaterParameters().getWaterParameterTypesEnabled().toArray());
        mLabel4 = new JLabel();
        mComboBoxTank = new JComboBox<>(new AquatronicaInterface(pConfiguration).getTanks().toArray());
        mDateForGraph1 = new DateForGraph();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setResizable(false);
        // Modal, so setVisible(true) blocks the caller until OK or Cancel disposes the dialog.
        setModal(true);
        setTitle("Select Water Parameter");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mButtonBar ========
            {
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
            // It is added before the content panel, which makes no difference because BorderLayout
            // places each component by its region.
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // The columns are label, gap, combo box, gap and a spare-width column of weight
                // 1.0. Odd rows hold the parameter selector, the tank selector and the date panel;
                // even rows are line gaps.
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
                mLabel1.setText("Select the water parameter:");
                mLabel1.setLabelFor(mComboBoxWaterParameters);
                mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel1, cc.xy(1, 1));
                mContentPanel.add(mComboBoxWaterParameters, cc.xy(3, 1));

                //---- mLabel4 ----
                mLabel4.setText("Select the tank:");
                mLabel4.setFont(mLabel4.getFont().deriveFont(mLabel4.getFont().getStyle() | Font.BOLD));
                // Right-aligned so the shorter tank label sits against the combo boxes in column
                // 3.
                mContentPanel.add(mLabel4, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                mContentPanel.add(mComboBoxTank, cc.xy(3, 3));
                // The date panel spans all five columns in row 5.
                mContentPanel.add(mDateForGraph1, cc.xywh(1, 5, 5, 1));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // Taller than the sensor dialog's 385 to fit the extra tank row; not resizable, and
        // centred over the owner.
        setSize(495, 415);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;
    private JPanel mContentPanel;
    private JLabel mLabel1;
    private JComboBox mComboBoxWaterParameters;
    private JLabel mLabel4;
    private JComboBox mComboBoxTank;
    private DateForGraph mDateForGraph1;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
