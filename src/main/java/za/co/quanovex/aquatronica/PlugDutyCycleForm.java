/*
 * Shows duty-cycle statistics for one power unit plug over a date range in a dialog. Each
 * constructor first builds the widget tree in initComponents and then calls init, which fills the
 * value labels with figures from an AquatronicaInterface built from the given configuration. Every
 * figure is split into hours and minutes by dividing and taking the remainder by 60, so the
 * display treats it as a count of minutes. The maximum and minimum results also carry the day they
 * occurred on, and a missing day is shown as "<Insufficient Data>". The layout is a three-column
 * form of bold captions and value labels in three titled sections, with an OK button below that
 * disposes the dialog.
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
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import za.co.quanovex.aquatronica.config.Configuration;

/**
 * The only state is the Swing components held in the fields. They are created once in
 * initComponents and given their text in init; nothing is recomputed after construction.
 */
public class PlugDutyCycleForm extends JDialog {

    /**
     * initComponents must run before init, because init writes into labels that initComponents
     * creates. In the other order the first setText call would hit a null field.
     */
    public PlugDutyCycleForm(Frame owner, Configuration pConfiguration, PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo) {
        super(owner);
        initComponents();
        init(pConfiguration, pPowerUnitPlug, pFrom, pTo);
    }

    /**
     * Same construction as the Frame-owned version, but owned by a dialog so it can open over
     * another dialog. It keeps the same required order of initComponents then init.
     */
    public PlugDutyCycleForm(Dialog owner, Configuration pConfiguration, PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo) {
        super(owner);
        initComponents();
        init(pConfiguration, pPowerUnitPlug, pFrom, pTo);
    }

    /**
     * Each statistic is a separate call to AquatronicaInterface with the same plug and range, and
     * nothing is cached between those calls here. The totals and averages are formatted straight
     * away, while the extremes go through a null-date check first.
     */
    private void init(Configuration pConfiguration, PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo) {

        // The range is shown down to the minute, but the extremes only name the day they fall on,
        // hence two patterns.
        SimpleDateFormat vSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat vSDFDate = new SimpleDateFormat("yyyy-MM-dd");

        mLabelPlugName.setText(pPowerUnitPlug.toString());
        // Two spaces on each side of "to" are part of the shown text, and both ends use the minute
        // pattern.
        mLabelDateRange.setText(vSDF.format(pFrom) + "  to  " + vSDF.format(pTo));

        AquatronicaInterface vAI = new AquatronicaInterface(pConfiguration);
        double vOnTime = vAI.calculateTotalOnTime(pPowerUnitPlug, pFrom, pTo);
        double vOffTime = vAI.calculateTotalOffTime(pPowerUnitPlug, pFrom, pTo);
        // The cast to int truncates any fraction before the split, so 135.9 becomes 135 and shows
        // as "2 hours, 15 minutes".
        mLabelTotalTimeOn.setText(((int)vOnTime) / 60 + " hours, " + ((int)vOnTime) % 60 + " minutes");
        mLabelTotalTimeOff.setText(((int)vOffTime) / 60 + " hours, " + ((int)vOffTime) % 60 + " minutes");


        // The averages are formatted the same way as the totals, so a value of 90.5 shows as "1
        // hours, 30 minutes".
        double vAverageOnTime = vAI.calculateAverageOnTimePerDay(pPowerUnitPlug, pFrom, pTo);
        double vAverageOffTime = vAI.calculateAverageOffTimePerDay(pPowerUnitPlug, pFrom, pTo);
        mLabelAverageOnTime.setText(((int)vAverageOnTime) / 60 + " hours, " + ((int)vAverageOnTime) % 60 + " minutes");
        mLabelAverageOffTime.setText(((int)vAverageOffTime) / 60 + " hours, " + ((int)vAverageOffTime) % 60 + " minutes");

        // ResultOnDate pairs a value with the day it belongs to, and a null date is the only sign
        // this code uses for "no result".
        AquatronicaInterface.ResultOnDate vMaximumOnTime = vAI.calculateMaximumOnTimePerDay(pPowerUnitPlug, pFrom, pTo);
        AquatronicaInterface.ResultOnDate vMaximumOffTime = vAI.calculateMaximumOffTimePerDay(pPowerUnitPlug, pFrom, pTo);
        // The check keeps a null date away from the date formatter, which could not format it, and
        // shows a placeholder text instead.
        if (vMaximumOnTime.getDate() != null) {
            // A value of 1380.0 shows as "23 hours, 0 minutes on " followed by that day in
            // yyyy-MM-dd form.
            mLabelMaximumOnTime.setText(((int)vMaximumOnTime.getValue()) / 60 + " hours, " + ((int)vMaximumOnTime.getValue()) % 60 + " minutes on " + vSDFDate.format(vMaximumOnTime.getDate()));
        } else {
            mLabelMaximumOnTime.setText("<Insufficient Data>");
        }
        if (vMaximumOffTime.getDate() != null) {
            mLabelMaximumOffTime.setText(((int)vMaximumOffTime.getValue()) / 60 + " hours, " + ((int)vMaximumOffTime.getValue()) % 60 + " minutes on " + vSDFDate.format(vMaximumOffTime.getDate()));
        } else {
            mLabelMaximumOffTime.setText("<Insufficient Data>");
        }

        // The minima follow the same rule as the maxima: a null date shows "<Insufficient Data>"
        // and otherwise the value is shown with its day.
        AquatronicaInterface.ResultOnDate vMinimumOnTime = vAI.calculateMinimumOnTimePerDay(pPowerUnitPlug, pFrom, pTo);
        AquatronicaInterface.ResultOnDate vMinimumOffTime = vAI.calculateMinimumOffTimePerDay(pPowerUnitPlug, pFrom, pTo);
        if (vMinimumOnTime.getDate() != null) {
            mLabelMinimumOnTime.setText(((int)vMinimumOnTime.getValue()) / 60 + " hours, " + ((int)vMinimumOnTime.getValue()) % 60 + " minutes on " + vSDFDate.format(vMinimumOnTime.getDate()));
        } else {
            mLabelMinimumOnTime.setText("<Insufficient Data>");
        }
        if (vMinimumOffTime.getDate() != null) {
            mLabelMinimumOffTime.setText(((int)vMinimumOffTime.getValue()) / 60 + " hours, " + ((int)vMinimumOffTime.getValue()) % 60 + " minutes on " + vSDFDate.format(vMinimumOffTime.getDate()));
        } else {
            mLabelMinimumOffTime.setText("<Insufficient Data>");
        }
    }

    /**
     * Closing through OK disposes the window, which has the same effect as the window's close
     * control because of DISPOSE_ON_CLOSE.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Builds every component with placeholder text and lays them out. No data is read here, so
     * init must be called afterwards to fill in the values.
     */
    private void initComponents() {
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        // The three titled separators mark the sections "Basic Statistics", "Averages" and
        // "Extremes". Each one spans all three form columns.
        mSeparator1 = compFactory.createSeparator("Basic Statistics");
        mLabel1 = new JLabel();
        mLabelPlugName = new JLabel();
        mLabel2 = new JLabel();
        mLabelDateRange = new JLabel();
        mLabel3 = new JLabel();
        mLabelTotalTimeOn = new JLabel();
        mLabel4 = new JLabel();
        mLabelTotalTimeOff = new JLabel();
        mSeparator2 = compFactory.createSeparator("Averages");
        mLabel5 = new JLabel();
        mLabelAverageOnTime = new JLabel();
        mLabel6 = new JLabel();
        mLabelAverageOffTime = new JLabel();
        mSeparator3 = compFactory.createSeparator("Extremes");
        mLabel7 = new JLabel();
        mLabelMaximumOnTime = new JLabel();
        mLabel8 = new JLabel();
        mLabelMaximumOffTime = new JLabel();
        mLabel9 = new JLabel();
        mLabelMinimumOnTime = new JLabel();
        mLabel10 = new JLabel();
        mLabelMinimumOffTime = new JLabel();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Plug Duty Cycle");
        // Closing releases the dialog rather than hiding it, so each statistics view is a fresh
        // instance.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                // Column 1 holds right-aligned captions, column 2 is the standard label gap, and
                // column 3 holds the value labels stretched to fill. Of the 25 rows, the odd ones
                // hold content and the even ones are gaps. The larger unrelated gaps at rows 10
                // and 16 separate the sections, so adding a field means inserting a content row
                // and a gap row and shifting every later row index.
                mContentPanel.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1)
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
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.UNRELATED_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                    }));
                // Width 3 makes the separator cover the caption column, the gap and the value
                // column.
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 3, 1));

                //---- mLabel1 ----
                mLabel1.setText("Plug:");
                // OR-ing Font.BOLD into the current style keeps any existing style bits, such as
                // italic, while adding bold.
                mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel1, cc.xy(1, 3));

                //---- mLabelPlugName ----
                mLabelPlugName.setText("text");
                // The text "text" is only a placeholder that init replaces with the plug's
                // toString value.
                mContentPanel.add(mLabelPlugName, cc.xy(3, 3));

                //---- mLabel2 ----
                mLabel2.setText("Date Range:");
                mLabel2.setFont(mLabel2.getFont().deriveFont(mLabel2.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel2, cc.xy(1, 5));

                //---- mLabelDateRange ----
                mLabelDateRange.setText("text");
                mContentPanel.add(mLabelDateRange, cc.xy(3, 5));

                //---- mLabel3 ----
                mLabel3.setText("Total Time On:");
                mLabel3.setFont(mLabel3.getFont().deriveFont(mLabel3.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel3, cc.xy(1, 7));

                //---- mLabelTotalTimeOn ----
                mLabelTotalTimeOn.setText("text");
                mContentPanel.add(mLabelTotalTimeOn, cc.xy(3, 7));

                //---- mLabel4 ----
                mLabel4.setText("Total Time Off:");
                mLabel4.setFont(mLabel4.getFont().deriveFont(mLabel4.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel4, cc.xy(1, 9));

                //---- mLabelTotalTimeOff ----
                mLabelTotalTimeOff.setText("text");
                mContentPanel.add(mLabelTotalTimeOff, cc.xy(3, 9));
                // Row 11 follows the unrelated gap at row 10, which is what sets the Averages
                // section apart from the basic figures.
                mContentPanel.add(mSeparator2, cc.xywh(1, 11, 3, 1));

                //---- mLabel5 ----
                mLabel5.setText("Average Time On Per Day:");
                mLabel5.setFont(mLabel5.getFont().deriveFont(mLabel5.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel5, cc.xy(1, 13));

                //---- mLabelAverageOnTime ----
                mLabelAverageOnTime.setText("text");
                mContentPanel.add(mLabelAverageOnTime, cc.xy(3, 13));

                //---- mLabel6 ----
                mLabel6.setText("Average Time Off Per Day:");
                mLabel6.setFont(mLabel6.getFont().deriveFont(mLabel6.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel6, cc.xy(1, 15));

                //---- mLabelAverageOffTime ----
                mLabelAverageOffTime.setText("text");
                mContentPanel.add(mLabelAverageOffTime, cc.xy(3, 15));
                // Row 17 follows the second unrelated gap at row 16 and opens the Extremes
                // section.
                mContentPanel.add(mSeparator3, cc.xywh(1, 17, 3, 1));

                //---- mLabel7 ----
                mLabel7.setText("Maximum Time On Per Day:");
                mLabel7.setFont(mLabel7.getFont().deriveFont(mLabel7.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel7, cc.xy(1, 19));

                //---- mLabelMaximumOnTime ----
                mLabelMaximumOnTime.setText("text");
                mContentPanel.add(mLabelMaximumOnTime, cc.xy(3, 19));

                //---- mLabel8 ----
                mLabel8.setText("Maximum Time Off Per Day:");
                mLabel8.setFont(mLabel8.getFont().deriveFont(mLabel8.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel8, cc.xy(1, 21));

                //---- mLabelMaximumOffTime ----
                mLabelMaximumOffTime.setText("text");
                mContentPanel.add(mLabelMaximumOffTime, cc.xy(3, 21));

                //---- mLabel9 ----
                mLabel9.setText("Minimum Time On Per Day:");
                mLabel9.setFont(mLabel9.getFont().deriveFont(mLabel9.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel9, cc.xy(1, 23));

                //---- mLabelMinimumOnTime ----
                mLabelMinimumOnTime.setText("text");
                mContentPanel.add(mLabelMinimumOnTime, cc.xy(3, 23));

                //---- mLabel10 ----
                mLabel10.setText("Minimum Time Off Per Day:");
                mLabel10.setFont(mLabel10.getFont().deriveFont(mLabel10.getFont().getStyle() | Font.BOLD));
                mContentPanel.add(mLabel10, cc.xy(1, 25));

                //---- mLabelMinimumOffTime ----
                mLabelMinimumOffTime.setText("text");
                // Row 25 is the last row spec, so adding a row below here also needs new entries
                // in the RowSpec array.
                mContentPanel.add(mLabelMinimumOffTime, cc.xy(3, 25));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column takes all spare width, which pushes the single button column to
                // the right edge.
                mButtonBar.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.GLUE_COLSPEC,
                        FormFactory.BUTTON_COLSPEC
                    },
                    RowSpec.decodeSpecs("pref")));

                //---- mOkButton ----
                mOkButton.setText("OK");
                // The anonymous listener only forwards to okButtonActionPerformed, so closing
                // behaviour lives in one method.
                mOkButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mOkButton, cc.xy(2, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // A fixed size is used rather than one computed from the contents. Longer value texts do
        // not resize the window.
        setSize(610, 390);
        // This call comes after setSize so that centring over the owner uses the final dimensions.
        // With a null owner the dialog is centred on the screen instead.
        setLocationRelativeTo(getOwner());
    }
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JComponent mSeparator1;
    private JLabel mLabel1;
    /**
     * Value labels such as this one are written by init, while the numbered labels only carry
     * fixed captions set in initComponents.
     */
    private JLabel mLabelPlugName;
    private JLabel mLabel2;
    private JLabel mLabelDateRange;
    private JLabel mLabel3;
    private JLabel mLabelTotalTimeOn;
    private JLabel mLabel4;
    private JLabel mLabelTotalTimeOff;
    private JComponent mSeparator2;
    private JLabel mLabel5;
    private JLabel mLabelAverageOnTime;
    private JLabel mLabel6;
    private JLabel mLabelAverageOffTime;
    private JComponent mSeparator3;
    private JLabel mLabel7;
    private JLabel mLabelMaximumOnTime;
    private JLabel mLabel8;
    private JLabel mLabelMaximumOffTime;
    private JLabel mLabel9;
    private JLabel mLabelMinimumOnTime;
    private JLabel mLabel10;
    private JLabel mLabelMinimumOffTime;
    private JPanel mButtonBar;
    private JButton mOkButton;

}
