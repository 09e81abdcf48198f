/*
 * Builds a panel where the user picks a graph's date range from seven radio buttons and turns that
 * choice into a pair of Dates. Callers read the range through getFromDate and getToDate, which
 * check the buttons in the same order and compute preset bounds from the clock at the moment of
 * the call. The two date choosers are used only for the custom option, and an item listener
 * enables them only while that option is selected. initComponents must run before anything touches
 * the fields, so the constructor calls it first.
 */
package za.co.quanovex.aquatronica.panels;

import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.plaf.plastic.Plastic3DLookAndFeel;
import com.toedter.calendar.JDateChooser;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import net.za.quanovex.javaconfig.utils.DateUtils;

import za.co.quanovex.aquatronica.helpers.GUIUtils;

public class DateForGraph extends JPanel {

    public DateForGraph() {
        initComponents();
        // The handler ignores its event, so null is fine here. Running it once disables the
        // choosers to match Today, which starts selected.
        radioButtonCustomDatesItemStateChanged(null);
    }

    /**
     * Every preset returns the start of a day counted back from now, so calls on either side of
     * midnight give different results. For example, Past Week on the 10th returns the start of the
     * 3rd.
     */
    public Date getFromDate() {
        if (mRadioButtonToday.isSelected()) {
            return DateUtils.makeStartOfDay(new Date());
        }
        if (mRadioButtonYesterday.isSelected()) {
            return DateUtils.makeStartOfDay(DateUtils.add(new Date(), Calendar.DAY_OF_MONTH, -1));
        }
        // Taken with getToDate, which returns the end of today for this option, the range covers
        // two calendar days: all of yesterday and all of today.
        if (mRadioButtonPast2Days.isSelected()) {
            return DateUtils.makeStartOfDay(DateUtils.add(new Date(), Calendar.DAY_OF_MONTH, -1));
        }
        if (mRadioButtonPastWeek.isSelected()) {
            return DateUtils.makeStartOfDay(DateUtils.add(new Date(), Calendar.DAY_OF_MONTH, -7));
        }
        if (mRadioButtonPastMonth.isSelected()) {
            // This counts back a fixed 30 days, not a calendar month.
            return DateUtils.makeStartOfDay(DateUtils.add(new Date(), Calendar.DAY_OF_MONTH, -30));
        }
        if (mRadioButtonCustomDates.isSelected()) {
            // The chooser's value is returned as entered, with its time of day kept rather than
            // moved to a day boundary.
            return mDateChooserFrom.getDate();
        }
        if (mRadioButtonAll.isSelected()) {
            return new Date(0); // Jan 1, 1970
        }
        // This is reached only if no button is selected. The group allows one selection at a time,
        // and Today starts selected.
        throw new RuntimeException("Unknown date selected");
    }

    /**
     * This checks the buttons in the same order as getFromDate. Every preset except Yesterday ends
     * at the end of today.
     */
    public Date getToDate() {
        if (mRadioButtonToday.isSelected()) {
            return DateUtils.makeEndOfDay(new Date());
        }
        if (mRadioButtonYesterday.isSelected()) {
            return DateUtils.makeEndOfDay(DateUtils.add(new Date(), Calendar.DAY_OF_MONTH, -1));
        }
        if (mRadioButtonPast2Days.isSelected()) {
            return DateUtils.makeEndOfDay(new Date());
        }
        if (mRadioButtonPastWeek.isSelected()) {
            return DateUtils.makeEndOfDay(new Date());
        }
        if (mRadioButtonPastMonth.isSelected()) {
            return DateUtils.makeEndOfDay(new Date());
        }
        if (mRadioButtonCustomDates.isSelected()) {
            return mDateChooserTo.getDate();
        }
        if (mRadioButtonAll.isSelected()) {
            return DateUtils.makeEndOfDay(new Date());
        }
        throw new RuntimeException("Unknown date selected");
    }

    /**
     * The handler reads the button state rather than the event, so it gives the right result for
     * null and for both select and deselect events. When another button takes the group's
     * selection, the deselect event from Custom Dates disables the choosers.
     */
    private void radioButtonCustomDatesItemStateChanged(ItemEvent e) {
        mDateChooserFrom.setEnabled(mRadioButtonCustomDates.isSelected());
        mDateChooserTo.setEnabled(mRadioButtonCustomDates.isSelected());
    }

    private void initComponents() {
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mSeparator1 = compFactory.createSeparator("Select Graph Date Range");
        mRadioButtonToday = new JRadioButton();
        mRadioButtonYesterday = new JRadioButton();
        mRadioButtonPast2Days = new JRadioButton();
        mRadioButtonPastWeek = new JRadioButton();
        mRadioButtonPastMonth = new JRadioButton();
        mRadioButtonAll = new JRadioButton();
        mRadioButtonCustomDates = new JRadioButton();
        mPanel1 = new JPanel();
        mLabel1 = new JLabel();
        mLabel2 = new JLabel();
        // On Mac OS X the date choosers are created under the Plastic look and feel, then the previous one is restored
        LookAndFeel vLAF = UIManager.getLookAndFeel();
        // Exceptions are swallowed, so if the switch fails the choosers are built under the
        // current look and feel and the panel still works.
        if (GUIUtils.isMacOSX()) {
            try {
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            } catch (Exception e) {
            }
        }
        mDateChooserFrom = new JDateChooser();
        mDateChooserTo = new JDateChooser();
        if (GUIUtils.isMacOSX()) {
            try {
                UIManager.setLookAndFeel(vLAF);
            } catch (Exception e) {
            }
        }
        CellConstraints cc = new CellConstraints();
        // Column 1 is a 10dlu indent. Row 1 holds the separator and row 2 is a gap. The seven
        // pairs fill rows 3 to 16, putting the buttons on odd rows 3 to 15, and the growing row 17
        // holds the chooser panel.
        setLayout(new FormLayout(
                "10dlu, left:default:grow",
                "default, $pgap, 7*(default, $lgap), top:default:grow"));
        // The title spans both columns, so it starts to the left of the indent that the buttons
        // sit behind.
        add(mSeparator1, cc.xywh(1, 1, 2, 1));
        mRadioButtonToday.setText("Today");
        mRadioButtonToday.setSelected(true);
        add(mRadioButtonToday, cc.xy(2, 3));
        mRadioButtonYesterday.setText("Yesterday");
        add(mRadioButtonYesterday, cc.xy(2, 5));
        mRadioButtonPast2Days.setText("Past 2 Days");
        add(mRadioButtonPast2Days, cc.xy(2, 7));
        mRadioButtonPastWeek.setText("Past Week");
        add(mRadioButtonPastWeek, cc.xy(2, 9));
        mRadioButtonPastMonth.setText("Past Month");
        add(mRadioButtonPastMonth, cc.xy(2, 11));
        mRadioButtonAll.setText("All");
        mRadioButtonAll.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonCustomDatesItemStateChanged(e);
            }
        });
        add(mRadioButtonAll, cc.xy(2, 13));
        mRadioButtonCustomDates.setText("Custom Dates");
        mRadioButtonCustomDates.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                radioButtonCustomDatesItemStateChanged(e);
            }
        });
        add(mRadioButtonCustomDates, cc.xy(2, 15));
        // This layout has three columns and five rows: the labels sit on row 1 in columns 1 and 3,
        // with the choosers under them on row 3.
        mPanel1.setLayout(new FormLayout(
                "default, $lcgap, default",
                "2*(default, $lgap), default"));
        mLabel1.setText("From:");
        mLabel1.setLabelFor(mDateChooserFrom);
        mLabel1.setFont(new Font("Helvetica", Font.BOLD, 11));
        mPanel1.add(mLabel1, cc.xy(1, 1));
        mLabel2.setText("To:");
        mLabel2.setFont(new Font("Helvetica", Font.BOLD, 11));
        mPanel1.add(mLabel2, cc.xy(3, 1));
        // The pattern includes hours and minutes, so the time kept in custom values is visible.
        mDateChooserFrom.setDateFormatString("dd MMM yyyy HH:mm");
        mDateChooserFrom.setPreferredSize(new Dimension(200, 23));
        mPanel1.add(mDateChooserFrom, cc.xy(1, 3));
        mDateChooserTo.setDateFormatString("dd MMM yyyy HH:mm");
        mDateChooserTo.setPreferredSize(new Dimension(200, 23));
        mPanel1.add(mDateChooserTo, cc.xy(3, 3));
        add(mPanel1, cc.xywh(2, 17, 1, 1, CellConstraints.FILL, CellConstraints.FILL));
        // The group makes the buttons mutually exclusive. Both getters rely on this, since each
        // returns as soon as it finds a selected button.
        ButtonGroup buttonGroup1 = new ButtonGroup();
        buttonGroup1.add(mRadioButtonToday);
        buttonGroup1.add(mRadioButtonYesterday);
        buttonGroup1.add(mRadioButtonPast2Days);
        buttonGroup1.add(mRadioButtonPastWeek);
        buttonGroup1.add(mRadioButtonPastMonth);
        buttonGroup1.add(mRadioButtonAll);
        buttonGroup1.add(mRadioButtonCustomDates);
    }
    private JComponent mSeparator1;
    private JRadioButton mRadioButtonToday;
    private JRadioButton mRadioButtonYesterday;
    private JRadioButton mRadioButtonPast2Days;
    private JRadioButton mRadioButtonPastWeek;
    private JRadioButton mRadioButtonPastMonth;
    private JRadioButton mRadioButtonAll;
    private JRadioButton mRadioButtonCustomDates;
    private JPanel mPanel1;
    private JLabel mLabel1;
    private JLabel mLabel2;
    private JDateChooser mDateChooserFrom;
    private JDateChooser mDateChooserTo;
}
