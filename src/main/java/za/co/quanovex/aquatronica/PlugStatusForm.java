/*
 * Shows a modal, fixed-size dialog that describes one plug of a power unit and lets the user force
 * it on, force it off or return it to automatic control. The constructors build the widgets first.
 * They then fill the read-only labels and preselect the radio button that matches the override
 * already held in the plug's status value. Because the dialog is modal, a caller that shows it is
 * blocked until OK or Cancel disposes it, and can then read getPlugState. OK stores the chosen
 * override, while Cancel or closing the window leaves it null.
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
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;

import net.za.quanovex.javaconfig.utils.Utils;

/**
 * Presents a JDialog form allowing the user to override the plug status.
 */
public class PlugStatusForm extends JDialog {

    /**
     * Override picked by the user; it stays null unless OK was pressed, so null means the dialog
     * was cancelled or closed.
     */
    private PlugData.OverridePlugState mPlugState;

    /**
     * initComponents must run first because setLabels writes into the labels and radio buttons it
     * creates; the two constructors differ only in the kind of owner window.
     */
    public PlugStatusForm(Frame owner, String pPowerUnitName, PlugSample pPlugSample) {
        super(owner);
        initComponents();
        mPlugState = null;
        setLabels(pPowerUnitName, pPlugSample);
    }

    /**
     * Same sequence as the Frame-owned constructor, for when the owner is another dialog.
     */
    public PlugStatusForm(Dialog owner, String pPowerUnitName, PlugSample pPlugSample) {
        super(owner);
        initComponents();
        mPlugState = null;
        setLabels(pPowerUnitName, pPlugSample);
    }

    /**
     * Converts the sample's status with Utils.getInt at each use, and that one integer drives the
     * On/Off text, the description and the override lookup. If the override is none of ForcedOn,
     * ForcedOff or Auto, no branch matches and the default selection made in initComponents, Force
     * Plug On, stays in place.
     */
    private void setLabels(String pPowerUnitName, PlugSample pPlugSample) {
        mLabelPowerUnit.setText(pPowerUnitName);
        mLabelPlug.setText(pPlugSample.getName());
        mLabelStatus.setText(EventCodes.isPlugOn(Utils.getInt(pPlugSample.getStatus())) ? "On" : "Off");
        mLabelDescription.setText(EventCodes.parsePlugStatus(Utils.getInt(pPlugSample.getStatus())));
        
        PlugData.OverridePlugState vPlugOverride = EventCodes.getPlugOverride(Utils.getInt(pPlugSample.getStatus()));
        // Selecting one button deselects the others through the ButtonGroup built at the end of
        // initComponents.
        if (vPlugOverride == PlugData.OverridePlugState.ForcedOn) {
            mRadioButtonOn.setSelected(true);
        }
        else if (vPlugOverride == PlugData.OverridePlugState.ForcedOff) {
            mRadioButtonOff.setSelected(true);
        }
        else if (vPlugOverride == PlugData.OverridePlugState.Auto) {
            mRadioButtonRestore.setSelected(true);
        }
    }

    /**
     * Checks On first, then Off, and otherwise falls back to Auto, which is the Restore to
     * Automatic choice; one button is always selected because Force Plug On starts selected inside
     * a group. Disposing afterwards ends the caller's modal wait, and the caller then sees the
     * value through getPlugState.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        mPlugState = mRadioButtonOn.isSelected() ? PlugData.OverridePlugState.ForcedOn : mRadioButtonOff.isSelected() ? PlugData.OverridePlugState.ForcedOff : PlugData.OverridePlugState.Auto;
        dispose();
    }

    /**
     * Leaves mPlugState untouched, so getPlugState keeps returning null.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Null until OK has been pressed; read it after the modal dialog returns.
     */
    public PlugData.OverridePlugState getPlugState() {
        return mPlugState;
    }

    /**
     * Builds a dialog pane with the plug details and the override choices in the centre and an
     * OK/Cancel bar at the bottom, then fixes size and position and groups the radio buttons.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mSeparator1 = compFactory.createSeparator("Selected Plug Details");
        mLabel1 = new JLabel();
        mLabelPowerUnit = new JLabel();
        mLabel2 = new JLabel();
        mLabelPlug = new JLabel();
        mLabel3 = new JLabel();
        mLabelStatus = new JLabel();
        mLabel4 = new JLabel();
        mLabelDescription = new JLabel();
        mSeparator2 = compFactory.createSeparator("Change Plug Status");
        mPanel1 = new JPanel();
        mRadioButtonOn = new JRadioButton();
        mRadioButtonOff = new JRadioButton();
        mRadioButtonRestore = new JRadioButton();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Plug Status");
        setResizable(false);
        // Modality makes setVisible(true) block the caller until one of the button handlers calls
        // dispose.
        setModal(true);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // Three columns: right-aligned captions, a standard gap, then the values, with
                // both outer columns taking equal shares of extra width. Odd rows hold components
                // and even rows are gaps, so content sits in rows 1, 3, 5, 7, 9, 11 and 13, with
                // wider unrelated gaps before the second separator and before the radio panel.
                mContentPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
                    },
                    new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                    }));
                // Spans all three columns (x 1, width 3) so the titled separator runs across both
                // captions and values.
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 3, 1));

                //---- mLabel1 ----
                mLabel1.setText("Power Unit:");
                // OR-ing Font.BOLD into the current style keeps any existing style bits, such as
                // italic, while making the caption bold.
                mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel1, cc.xy(1, 3));

                //---- mLabelPowerUnit ----
                mLabelPowerUnit.setText("text");
                mContentPanel.add(mLabelPowerUnit, cc.xy(3, 3));

                //---- mLabel2 ----
                mLabel2.setText("Plug:");
                mLabel2.setFont(mLabel2.getFont().deriveFont(mLabel2.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel2, cc.xy(1, 5));

                //---- mLabelPlug ----
                mLabelPlug.setText("text");
                mContentPanel.add(mLabelPlug, cc.xy(3, 5));

                //---- mLabel3 ----
                mLabel3.setText("Status:");
                mLabel3.setFont(mLabel3.getFont().deriveFont(mLabel3.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel3, cc.xy(1, 7));

                //---- mLabelStatus ----
                mLabelStatus.setText("text");
                mContentPanel.add(mLabelStatus, cc.xy(3, 7));

                //---- mLabel4 ----
                mLabel4.setText("Description:");
                mLabel4.setFont(mLabel4.getFont().deriveFont(mLabel4.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel4, cc.xy(1, 9));

                //---- mLabelDescription ----
                mLabelDescription.setText("text");
                mContentPanel.add(mLabelDescription, cc.xy(3, 9));
                mContentPanel.add(mSeparator2, cc.xywh(1, 11, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                //======== mPanel1 ========
                {
                    // Five columns of equal weight with the buttons only in the middle one, column
                    // 3, which keeps the radio group centred between two empty columns.
                    mPanel1.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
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

                    //---- mRadioButtonOn ----
                    mRadioButtonOn.setText("Force Plug On");
                    // Default selection, which remains when setLabels finds no recognised override
                    // in the status.
                    mRadioButtonOn.setSelected(true);
                    mPanel1.add(mRadioButtonOn, cc.xywh(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                    //---- mRadioButtonOff ----
                    mRadioButtonOff.setText("Force Plug Off");
                    mPanel1.add(mRadioButtonOff, cc.xywh(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                    //---- mRadioButtonRestore ----
                    mRadioButtonRestore.setText("Restore to Automatic");
                    mPanel1.add(mRadioButtonRestore, cc.xywh(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
                }
                // Spans the three content columns of row 13 and fills the cell.
                mContentPanel.add(mPanel1, cc.xywh(1, 13, 3, 1, CellConstraints.FILL, CellConstraints.FILL));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column absorbs spare width and pushes the OK and Cancel buttons, in
                // columns 2 and 4, to the right edge.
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
        // The dialog is not resizable, so the layout must fit 355 by 305 pixels. Positioning comes
        // after sizing so that centring over the owner uses the final size.
        setSize(355, 305);
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(mRadioButtonOn);
        buttonGroup1.add(mRadioButtonOff);
        buttonGroup1.add(mRadioButtonRestore);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JComponent mSeparator1;
    private JLabel mLabel1;
    private JLabel mLabelPowerUnit;
    private JLabel mLabel2;
    private JLabel mLabelPlug;
    private JLabel mLabel3;
    private JLabel mLabelStatus;
    private JLabel mLabel4;
    private JLabel mLabelDescription;
    private JComponent mSeparator2;
    private JPanel mPanel1;
    private JRadioButton mRadioButtonOn;
    private JRadioButton mRadioButtonOff;
    private JRadioButton mRadioButtonRestore;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
