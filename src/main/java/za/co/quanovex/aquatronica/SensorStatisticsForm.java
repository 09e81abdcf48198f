/*
 * Shows summary statistics for one sensor over a date range in a dialog window. Each constructor
 * first builds the widget tree with initComponents and then calls init, which writes the sensor
 * name, the range and the computed figures into value labels. That order is required because init
 * writes into labels that exist only after initComponents has run. Every statistic is fetched from
 * an AquatronicaInterface built from the passed configuration, and the OK button disposes the
 * dialog.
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

import net.za.quanovex.javaconfig.utils.StringUtils;

import za.co.quanovex.aquatronica.config.Configuration;

public class SensorStatisticsForm extends JDialog
{
    /**
     * Variant for a Frame owner; the owner is passed to super so that setLocationRelativeTo in
     * initComponents can centre the dialog over it.
     */
    public SensorStatisticsForm(Frame owner, Configuration pConfiguration, String pSelectedSensor, Date pFrom, Date pTo)
    {
        super(owner);
        initComponents();
        init(pConfiguration, pSelectedSensor, pFrom, pTo);
    }

    /**
     * Same steps as the Frame variant, for a dialog opened from another Dialog.
     */
    public SensorStatisticsForm(Dialog owner, Configuration pConfiguration, String pSelectedSensor, Date pFrom, Date pTo)
    {
        super(owner);
        initComponents();
        init(pConfiguration, pSelectedSensor, pFrom, pTo);
    }

    /**
     * Fills every value label that initComponents created. Each figure comes from a separate
     * AquatronicaInterface call with the same sensor, start and end. Every numeric result goes
     * through StringUtils.formatDecimal with the same pattern, so all figures in the dialog share
     * one format.
     */
    private void init(Configuration pConfiguration, String pSelectedSensor, Date pFrom, Date pTo)
    {
        // The minute-precision pattern is used for the range and the extreme dates.
        SimpleDateFormat vSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        
        // The sensor identifier is shown exactly as passed in, replacing the "text" placeholder.
        mLabelSensorName.setText(pSelectedSensor);
        // Both ends use the minute pattern, so seconds in pFrom or pTo are not shown even if the
        // query uses them.
        mLabelDateRange.setText(vSDF.format(pFrom) + "  to  " + vSDF.format(pTo));
        
        // A new interface object is built for each dialog from the caller's configuration and is
        // used only inside this method.
        AquatronicaInterface vAI = new AquatronicaInterface(pConfiguration);
        
        mLabelMean.setText(StringUtils.formatDecimal(vAI.calculateMeanSensorValue(pSelectedSensor, pFrom, pTo), "0.00###"));
        mLabelInterquartileMean.setText(StringUtils.formatDecimal(vAI.calculateInterquartileMeanSensorValue(pSelectedSensor, pFrom, pTo), "0.00###"));
        // Maximum and minimum come back as ResultOnDate pairs, so the dialog can show when each
        // extreme occurred as well as its value.
        AquatronicaInterface.ResultOnDate vMaximum = vAI.calculateMaximumSensorValue(pSelectedSensor, pFrom, pTo);
        AquatronicaInterface.ResultOnDate vMinimum = vAI.calculateMinimumSensorValue(pSelectedSensor, pFrom, pTo);
        // Label text is the formatted value, then " on ", then the moment of that extreme in the
        // same minute format as the range.
        mLabelMaximum.setText(StringUtils.formatDecimal(vMaximum.getValue(), "0.00###") + " on " + vSDF.format(vMaximum.getDate()));
        mLabelMinimum.setText(StringUtils.formatDecimal(vMinimum.getValue(), "0.00###") + " on " + vSDF.format(vMinimum.getDate()));
        // Variance and standard deviation are requested separately; neither is derived from the
        // other here.
        mLabelVariance.setText(StringUtils.formatDecimal(vAI.calculateVarianceSensorValue(pSelectedSensor, pFrom, pTo), "0.00###"));
        mLabelStandardDeviation.setText(StringUtils.formatDecimal(vAI.calculateStandardDeviationSensorValue(pSelectedSensor, pFrom, pTo), "0.00###"));
    }

    /**
     * Closing through OK and through the window's close box both end in dispose, because the
     * default close operation is set to DISPOSE_ON_CLOSE.
     */
    private void okButtonActionPerformed(ActionEvent e)
    {
        dispose();
    }

    /**
     * Builds a nested layout: the content pane holds mDialogPane, which has mContentPanel in its
     * centre and mButtonBar along its south edge.
     */
    private void initComponents()
    {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mSeparator1 = compFactory.createSeparator("Basic Statistics");
        mLabel1 = new JLabel();
        mLabelSensorName = new JLabel();
        mLabel2 = new JLabel();
        mLabelDateRange = new JLabel();
        mSeparator2 = compFactory.createSeparator("Extremes");
        mLabel4 = new JLabel();
        mLabelMaximum = new JLabel();
        mLabel5 = new JLabel();
        mLabelMinimum = new JLabel();
        mSeparator3 = compFactory.createSeparator("Deviations");
        mLabel3 = new JLabel();
        mLabelMean = new JLabel();
        mLabel8 = new JLabel();
        mLabelInterquartileMean = new JLabel();
        mLabel7 = new JLabel();
        mLabelVariance = new JLabel();
        mLabel6 = new JLabel();
        mLabelStandardDeviation = new JLabel();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        // One CellConstraints object serves both panels; each xy or xywh call sets its fields and
        // returns it for that add.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Sensor Statistics");
        // Disposing instead of hiding frees the window on close, so a dialog is not reused after
        // it is closed.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                // Three columns: right-aligned captions in column 1, a label gap in column 2, and
                // values filling column 3. The 21 row specs alternate 11 content rows with 10 gap
                // rows, so content sits only on odd rows 1, 3, up to 21, and every add below uses
                // an odd row.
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
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.LINE_GAP_ROWSPEC,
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
                // Separators span width 3, starting at column 1, so each heading runs across
                // captions, gap and values. The separators sit on rows 1, 7 and 13.
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 3, 1));

                //---- mLabel1 ----
                mLabel1.setText("Sensor:");
                // Each caption uses the same bold 13-point Helvetica, which sets it apart from the
                // plain value text beside it.
                mLabel1.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel1, cc.xy(1, 3));

                //---- mLabelSensorName ----
                mLabelSensorName.setText("text");
                // The "text" placeholder stays visible only until init overwrites it in the
                // constructor.
                mContentPanel.add(mLabelSensorName, cc.xy(3, 3));

                //---- mLabel2 ----
                mLabel2.setText("Date Range:");
                mLabel2.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel2, cc.xy(1, 5));

                //---- mLabelDateRange ----
                mLabelDateRange.setText("text");
                mContentPanel.add(mLabelDateRange, cc.xy(3, 5));
                // Extremes section: heading on row 7, maximum on row 9, minimum on row 11.
                mContentPanel.add(mSeparator2, cc.xywh(1, 7, 3, 1));

                //---- mLabel4 ----
                mLabel4.setText("Maximum:");
                mLabel4.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel4, cc.xy(1, 9));

                //---- mLabelMaximum ----
                mLabelMaximum.setText("text");
                mContentPanel.add(mLabelMaximum, cc.xy(3, 9));

                //---- mLabel5 ----
                mLabel5.setText("Minimum:");
                mLabel5.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel5, cc.xy(1, 11));

                //---- mLabelMinimum ----
                mLabelMinimum.setText("text");
                mContentPanel.add(mLabelMinimum, cc.xy(3, 11));
                // Deviations section: heading on row 13, then mean, interquartile mean, variance
                // and standard deviation on rows 15 to 21.
                mContentPanel.add(mSeparator3, cc.xywh(1, 13, 3, 1));

                //---- mLabel3 ----
                mLabel3.setText("Mean:");
                mLabel3.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel3, cc.xy(1, 15));

                //---- mLabelMean ----
                mLabelMean.setText("text");
                mContentPanel.add(mLabelMean, cc.xy(3, 15));

                //---- mLabel8 ----
                mLabel8.setText("Interquartile Mean:");
                mLabel8.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel8, cc.xy(1, 17));

                //---- mLabelInterquartileMean ----
                mLabelInterquartileMean.setText("text");
                mContentPanel.add(mLabelInterquartileMean, cc.xy(3, 17));

                //---- mLabel7 ----
                mLabel7.setText("Variance:");
                mLabel7.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel7, cc.xy(1, 19));

                //---- mLabelVariance ----
                mLabelVariance.setText("text");
                mContentPanel.add(mLabelVariance, cc.xy(3, 19));

                //---- mLabel6 ----
                mLabel6.setText("Standard Deviation:");
                mLabel6.setFont(new Font("Helvetica", Font.BOLD, 13));
                mContentPanel.add(mLabel6, cc.xy(1, 21));

                //---- mLabelStandardDeviation ----
                mLabelStandardDeviation.setText("text");
                mContentPanel.add(mLabelStandardDeviation, cc.xy(3, 21));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column takes up the spare width, so the button in column 2 stays at the
                // right edge of the bar.
                mButtonBar.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.GLUE_COLSPEC,
                        FormFactory.BUTTON_COLSPEC
                    },
                    RowSpec.decodeSpecs("pref")));

                //---- mOkButton ----
                mOkButton.setText("OK");
                // The anonymous listener only forwards to okButtonActionPerformed, which keeps the
                // close logic in a named method.
                mOkButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        okButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mOkButton, cc.xy(2, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // The size is fixed before centring so that setLocationRelativeTo places the window using
        // its final 610 by 390 dimensions.
        setSize(610, 390);
        setLocationRelativeTo(getOwner());
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    /**
     * Separators are typed as JComponent because the component factory creates them rather than a
     * plain constructor.
     */
    private JComponent mSeparator1;
    private JLabel mLabel1;
    /**
     * The value labels from here on are the only fields that init writes to after construction;
     * the caption labels keep their text from initComponents.
     */
    private JLabel mLabelSensorName;
    private JLabel mLabel2;
    private JLabel mLabelDateRange;
    private JComponent mSeparator2;
    private JLabel mLabel4;
    private JLabel mLabelMaximum;
    private JLabel mLabel5;
    private JLabel mLabelMinimum;
    private JComponent mSeparator3;
    private JLabel mLabel3;
    private JLabel mLabelMean;
    private JLabel mLabel8;
    private JLabel mLabelInterquartileMean;
    private JLabel mLabel7;
    private JLabel mLabelVariance;
    private JLabel mLabel6;
    private JLabel mLabelStandardDeviation;
    private JPanel mButtonBar;
    /**
     * The single action button; its listener disposes the dialog.
     */
    private JButton mOkButton;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
