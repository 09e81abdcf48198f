/*
 * Shows a modal, fixed-size dialog with the application logo, version, contact details and facts
 * about the database in use. The constructor first builds every component through initComponents,
 * then replaces the placeholder texts of the version, patch level, size and database labels with
 * live values read from the configuration and the database helper. The website and email labels
 * act as links: mouse listeners attached in initComponents open them and switch the cursor while
 * it hovers over them. The OK button, which is also the default button, and the window's close
 * control both dispose the dialog.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import net.za.quanovex.javaconfig.utils.StringUtils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BrowserLauncher;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.DBHelper;
import za.co.quanovex.aquatronica.helpers.GUIUtils;

/**
 * Main About Form
 */
public class AboutForm extends JDialog {
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JLabel mLabel1;
    /**
     * Typed as JComponent because the component factory returns a titled separator for it, not a
     * label.
     */
    private JComponent mLabel2;
    private JPanel mPanel1;
    private JLabel mLabel3;
    private JLabel mLabelVersion;
    private JLabel mLabel7;
    private JLabel mLabel8;
    private JLabel mLabel9;
    private JLabel mLabelWebsite;
    private JLabel mLabel11;
    private JLabel mLabelEmail;
    private JLabel mLabel10;
    private JLabel mLabelDBPatchLevel;
    private JLabel mLabel12;
    private JLabel mLabelDBSize;
    private JLabel mLabel14;
    private JLabel mLabelDBTypeAndName;
    private JLabel mLabel13;
    private JPanel mButtonBar;
    private JButton mOkButton;

    /**
     * Constructor
     *
     * @param owner The window to be owner by this dialog
     */
    public AboutForm(final Frame owner, Configuration pConfiguration) {
        super(owner);
        // Must run before the setText calls below, because it is what creates the labels; until it
        // returns every component field is still null.
        initComponents();
        mLabelVersion.setText(AquatronicaConstants.APP_VERSION);
        // Shows the patch level stored for whichever database mode the configuration selects,
        // embedded or remote, turned into text, so 8 becomes "8".
        mLabelDBPatchLevel.setText(Integer.toString((pConfiguration.isEmbedded()) ? pConfiguration.getDBPatchLevelEmbedded() : pConfiguration.getDBPatchLevelRemote()));
        long vSize = DBHelper.getInstance().getDBSize();
        // The size is treated as bytes and divided by 1024 twice to get megabytes: 1,572,864 gives
        // 1.5 before it is formatted with grouping and up to two decimals. Zero or a negative size
        // shows "Unknown" instead.
        mLabelDBSize.setText((vSize <= 0) ? "Unknown" : StringUtils.formatDecimal(vSize / 1024D / 1024D, "###,###.##") + " MB");
        // Embedded mode shows a fixed database name; remote mode appends the database name taken
        // from the configuration.
        mLabelDBTypeAndName.setText((pConfiguration.isEmbedded()) ? "Embedded Derby: aquatronica" : "Remote PostgreSQL: " + pConfiguration.getPostgreSQLDBName());
        // Pressing Enter anywhere in the dialog fires the OK button and so closes it.
        getRootPane().setDefaultButton(mOkButton);
    }

    /**
     * Since the dialog is modal, disposing it also lets the code that showed it continue.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Opens whatever text the website label shows, so changing that text changes the link. A
     * failure is handed to the bug manager with this dialog as parent rather than thrown out of
     * the mouse event.
     */
    private void labelWebsiteMouseClicked(MouseEvent e) {
        try {
            BrowserLauncher.openURL(mLabelWebsite.getText());
        } catch (Exception exc) {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Prefixing the label text with mailto: gives the launcher a mail URL rather than a bare
     * address.
     */
    private void labelEmailMouseClicked(MouseEvent e) {
        try {
            BrowserLauncher.openURL("mailto:" + mLabelEmail.getText());
        } catch (Exception exc) {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * The cursor is changed on the whole dialog, not just the label, so each entered handler
     * relies on the matching exited handler to set the normal cursor back.
     */
    private void labelWebsiteMouseEntered(MouseEvent e) {
        GUIUtils.showHandCursor(this);
    }

    private void labelEmailMouseEntered(MouseEvent e) {
        GUIUtils.showHandCursor(this);
    }

    private void labelWebsiteMouseExited(MouseEvent e) {
        GUIUtils.showNormalCursor(this);
    }

    private void labelEmailMouseExited(MouseEvent e) {
        GUIUtils.showNormalCursor(this);
    }

    /**
     * Builds the whole component tree in one pass: every field is instantiated first, then the
     * dialog, the content panel with its nested detail panel, and the button bar are configured
     * and nested from the inside out. One CellConstraints object is reused for every add, each xy
     * or xywh call setting it to the cell for that component.
     */
    private void initComponents() {
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mLabel1 = new JLabel();
        mLabel2 = compFactory.createSeparator("Aquatronica Statistical Data Analysis Toolkit");
        mPanel1 = new JPanel();
        mLabel3 = new JLabel();
        mLabelVersion = new JLabel();
        mLabel7 = new JLabel();
        mLabel8 = new JLabel();
        mLabel9 = new JLabel();
        mLabelWebsite = new JLabel();
        mLabel11 = new JLabel();
        mLabelEmail = new JLabel();
        mLabel10 = new JLabel();
        mLabelDBPatchLevel = new JLabel();
        mLabel12 = new JLabel();
        mLabelDBSize = new JLabel();
        mLabel14 = new JLabel();
        mLabelDBTypeAndName = new JLabel();
        mLabel13 = new JLabel();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        CellConstraints cc = new CellConstraints();
        // ======== this ========
        setTitle("About");
        // Modal, so showing the dialog blocks input to the owner until the dialog is disposed.
        setModal(true);
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        // ======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());
            // ======== mContentPanel ========
            {
                mContentPanel.setLayout(new FormLayout(
                        "default:grow",
                        "2*(default, $ugap), default:grow, $lgap, $ugap, $lgap, [20dlu,default]"));
                // ---- mLabel1 ----
                mLabel1.setIcon(new ImageIcon(getClass().getResource("/images/aquastats_logo.png")));
                // Centered horizontally in the single growing column.
                mContentPanel.add(mLabel1, cc.xywh(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
                mContentPanel.add(mLabel2, cc.xy(1, 3));
                // ======== mPanel1 ========
                {
                    // A right-aligned caption column, a gap column and a value column; the row
                    // spec yields 13 rows, and the seven caption and value pairs go on the odd
                    // rows 1 to 13.
                    mPanel1.setLayout(new FormLayout(
                            "right:default:grow, $lcgap, default:grow",
                            "6*(default, $lgap), default"));
                    // ---- mLabel3 ----
                    mLabel3.setText("Version:");
                    mLabel3.setForeground(new Color(0, 128, 128));
                    // OR-ing Font.BOLD into the current style keeps any existing style bits while
                    // adding bold; every caption uses the same pattern.
                    mLabel3.setFont(mLabel3.getFont().deriveFont(mLabel3.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel3, cc.xy(1, 1));

                    // ---- mLabelVersion ----
                    mLabelVersion.setText("1.0.2");
                    // Placeholder; the constructor overwrites it with the application version
                    // constant.
                    mPanel1.add(mLabelVersion, cc.xy(3, 1));

                    // ---- mLabel7 ----
                    mLabel7.setText("Author:");
                    mLabel7.setForeground(new Color(0, 128, 128));
                    mLabel7.setFont(mLabel7.getFont().deriveFont(mLabel7.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel7, cc.xy(1, 3));

                    // ---- mLabel8 ----
                    mLabel8.setText("John Sample");
                    mPanel1.add(mLabel8, cc.xy(3, 3));

                    // ---- mLabel9 ----
                    mLabel9.setText("Website:");
                    mLabel9.setForeground(new Color(0, 128, 128));
                    mLabel9.setFont(mLabel9.getFont().deriveFont(mLabel9.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel9, cc.xy(1, 5));

                    // ---- mLabelWebsite ----
                    mLabelWebsite.setText("http://www.aquastats.example/");
                    mLabelWebsite.setForeground(new Color(97, 194, 162));
                    // The link behaviour comes only from this listener; the label itself is plain
                    // text drawn in a distinct colour.
                    mLabelWebsite.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            labelWebsiteMouseClicked(e);
                        }

                        @Override
                        public void mouseExited(MouseEvent e) {
                            labelWebsiteMouseExited(e);
                        }

                        @Override
                        public void mouseEntered(MouseEvent e) {
                            labelWebsiteMouseEntered(e);
                        }
                    });
                    mPanel1.add(mLabelWebsite, cc.xy(3, 5));

                    // ---- mLabel11 ----
                    mLabel11.setText("Support Email:");
                    mLabel11.setFont(mLabel11.getFont().deriveFont(mLabel11.getFont().getStyle() | Font.BOLD));
                    mLabel11.setForeground(new Color(0, 128, 128));
                    mPanel1.add(mLabel11, cc.xy(1, 7));

                    // ---- mLabelEmail ----
                    mLabelEmail.setText("support@vendor.example");
                    mLabelEmail.setForeground(new Color(97, 194, 162));
                    mLabelEmail.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            labelEmailMouseClicked(e);
                        }

                        @Override
                        public void mouseExited(MouseEvent e) {
                            labelEmailMouseExited(e);
                        }

                        @Override
                        public void mouseEntered(MouseEvent e) {
                            labelEmailMouseEntered(e);
                        }
                    });
                    mPanel1.add(mLabelEmail, cc.xy(3, 7));

                    // ---- mLabel10 ----
                    mLabel10.setText("DB Patch Level");
                    mLabel10.setForeground(new Color(0, 128, 128));
                    mLabel10.setFont(mLabel10.getFont().deriveFont(mLabel10.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel10, cc.xy(1, 9));

                    // ---- mLabelDBPatchLevel ----
                    mLabelDBPatchLevel.setText("0");
                    // Like the size and database labels below, this placeholder is replaced by the
                    // constructor once the configuration is known.
                    mPanel1.add(mLabelDBPatchLevel, cc.xy(3, 9));

                    // ---- mLabel12 ----
                    mLabel12.setText("DB Size:");
                    mLabel12.setForeground(new Color(0, 128, 128));
                    mLabel12.setFont(mLabel12.getFont().deriveFont(mLabel12.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel12, cc.xy(1, 11));

                    // ---- mLabelDBSize ----
                    mLabelDBSize.setText("text");
                    mPanel1.add(mLabelDBSize, cc.xy(3, 11));

                    // ---- mLabel14 ----
                    mLabel14.setText("DB Type & Name:");
                    mLabel14.setForeground(new Color(0, 128, 128));
                    mLabel14.setFont(mLabel14.getFont().deriveFont(mLabel14.getFont().getStyle() | Font.BOLD));
                    mPanel1.add(mLabel14, cc.xy(1, 13));

                    // ---- mLabelDBTypeAndName ----
                    mLabelDBTypeAndName.setText("text");
                    mPanel1.add(mLabelDBTypeAndName, cc.xy(3, 13));
                }
                // The detail panel sits in row 5, the only growing row, so any extra height goes
                // to it.
                mContentPanel.add(mPanel1, cc.xy(1, 5));

                // ---- mLabel13 ----
                mLabel13.setText("Copyright (c) 2007 by Example Software.");
                // Two points smaller than the label's default font.
                mLabel13.setFont(mLabel13.getFont().deriveFont(mLabel13.getFont().getSize() - 2f));
                mLabel13.setIcon(new ImageIcon(getClass().getResource("/images/pwnlogo_small.png")));
                mContentPanel.add(mLabel13, cc.xy(1, 9));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            // ======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column takes the free width, pushing the OK button to the right edge of
                // the bar.
                mButtonBar.setLayout(new FormLayout(
                        "$glue, $button",
                        "pref"));

                // ---- mOkButton ----
                mOkButton.setText("OK");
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
        // The size is set directly instead of being computed from the content, in line with the
        // dialog not being resizable.
        setSize(535, 390);
        // Centers over the owner; with a null owner Swing centers it on the screen instead.
        setLocationRelativeTo(getOwner());
    }
}
