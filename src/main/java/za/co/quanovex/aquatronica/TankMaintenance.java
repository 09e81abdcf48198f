/*
 * Builds a tank maintenance dialog: a list of current tanks on the left with two buttons ("+" and
 * "-") beneath it, and a tabbed editor on the right with an OK button bar underneath. Each
 * constructor passes the owner to JDialog and then calls initComponents. That method creates every
 * component, nests them in JGoodies FormLayout grids and stores them in the fields at the end of
 * the class. Only the OK button gets a listener here; it forwards to okButtonActionPerformed. On
 * Mac OS X the date chooser is built under the Plastic look and feel, which is swapped in and then
 * restored around its construction.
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
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import za.co.quanovex.aquatronica.helpers.GUIUtils;

public class TankMaintenance extends JDialog {
    /**
     * The owner reaches JDialog before any component exists; the centering step at the end of
     * initComponents then uses it through getOwner.
     */
    public TankMaintenance(Frame owner) {
        super(owner);
        initComponents();
    }

    public TankMaintenance(Dialog owner) {
        super(owner);
        initComponents();
    }

    private void buttonAddActionPerformed(ActionEvent e) {
    }

    private void buttonEditActionPerformed(ActionEvent e) {
    }

    private void buttonDeleteActionPerformed(ActionEvent e) {
    }

    /**
     * Reached only through the anonymous ActionListener attached to mOkButton in initComponents.
     */
    private void okButtonActionPerformed(ActionEvent e) {
    }

    /**
     * Creates every component first and then configures and nests them from the top down: the
     * content pane holds mDialogPane, which holds mContentPanel in the center and mButtonBar in
     * the south. Sizing and centering come last, so they act on the finished tree.
     */
    private void initComponents() {

        // The factory is used only for the titled "Current tanks" separator.
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mSeparator1 = compFactory.createSeparator("Current tanks");
        mScrollPane1 = new JScrollPane();
        mList1 = new JList();
        mTabbedPane1 = new JTabbedPane();
        mPanel1 = new JPanel();
        mLabel1 = new JLabel();
        mTextField1 = new JTextField();
        mLabel2 = new JLabel();
        mScrollPane2 = new JScrollPane();
        mList2 = new JList();
        mPanel5 = new JPanel();
        mToggleButton1 = new JToggleButton();
        mScrollPane3 = new JScrollPane();
        mList3 = new JList();
        mLabel3 = new JLabel();
        mPanelImage = new JPanel();
        mLabelImage = new JLabel();
        mLabel4 = new JLabel();
        mComboBox1 = new JComboBox();
        mLabel5 = new JLabel();
        // On Mac OS X the date chooser is created under the Plastic look and feel
        LookAndFeel previousLookAndFeel = UIManager.getLookAndFeel();
        if(GUIUtils.isMacOSX())
        {
            try {
                UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
            } catch (Exception e) {
            }
        }
        // Only this constructor runs between the swap and the restore, so only the date chooser
        // and the subcomponents it creates pick up Plastic3D.
        mDateChooser1 = new JDateChooser();
        if(GUIUtils.isMacOSX())
        {
            // Set back
            try {
                // Restores the captured look and feel so mPanel2 and every component after it get
                // the application's normal appearance. If setting Plastic3D had thrown, this
                // simply reinstalls the look and feel that was already active.
                UIManager.setLookAndFeel(previousLookAndFeel);
            } catch (Exception e) {
            }
        }
        mPanel2 = new JPanel();
        mPanel3 = new JPanel();
        mPanel4 = new JPanel();
        mButton1 = new JButton();
        mButton2 = new JButton();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        // One CellConstraints instance serves every add call below. Each xy or xywh call sets its
        // cell and alignment just before the matching add.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Tank Maintenance");
        // Closing the window disposes the dialog instead of only hiding it.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        Container contentPane = getContentPane();
        // Uses a single growing column and a single filling row, so mDialogPane (placed at 1,1)
        // takes up the whole content pane as the window is resized.
        contentPane.setLayout(new FormLayout(
                "default:grow", // columns
                "fill:default:grow"));

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // Column 1 is a fixed 80 dlu wide and right-aligned, column 2 is the label gap,
                // and column 3 fills and takes all extra width. Row 3 is the only row that grows
                // vertically. So the tank list and the tabs stretch, while the separator in row 1
                // and the button row in row 5 keep their default heights.
                mContentPanel.setLayout(new FormLayout(
                        new ColumnSpec[] {
                        new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(80), 0.0),
                        FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                        new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
                        },
                        new RowSpec[] {
                        FormFactory.DEFAULT_ROWSPEC,
                        FormFactory.RELATED_GAP_ROWSPEC,
                        new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
                        FormFactory.LINE_GAP_ROWSPEC,
                        FormFactory.DEFAULT_ROWSPEC
                        }));
                // Spanning only column 1 keeps the "Current tanks" title directly above the tank
                // list instead of across the tabs.
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                //======== mScrollPane1 ========
                {
                    mScrollPane1.setViewportView(mList1);
                }
                // The list sits in the growing row 3 of the narrow column, so it gets taller but
                // never wider than the 80 dlu column.
                mContentPanel.add(mScrollPane1, cc.xywh(1, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

                //======== mPanel1 ========
                {
                    mPanel1.setBorder(new EmptyBorder(5, 5, 5, 5));
                    // Odd columns hold content and even columns are label gaps; columns 3 and 5
                    // share the extra width equally. The odd rows hold the five fields. Row 3
                    // grows with centered contents, and row 5 is at least 40 dlu tall and also
                    // grows.
                    mPanel1.setLayout(new FormLayout(
                            new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.DEFAULT_COLSPEC
                            },
                            new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0),
                            FormFactory.LINE_GAP_ROWSPEC,
                            new RowSpec("max(default;40dlu):grow"),
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                            }));

                    //---- mLabel1 ----
                    mLabel1.setText("Tank Name:");
                    mPanel1.add(mLabel1, cc.xy(1, 1));
                    // The name field fills column 3 horizontally but keeps its default height.
                    mPanel1.add(mTextField1, cc.xywh(3, 1, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //---- mLabel2 ----
                    mLabel2.setText("Associated Sensors:");
                    mPanel1.add(mLabel2, cc.xy(1, 3));

                    //======== mScrollPane2 ========
                    {
                        mScrollPane2.setViewportView(mList2);
                    }
                    // Uses the default cell alignment, so this sensor list sits beside mPanel5 in
                    // column 5 at the same row height.
                    mPanel1.add(mScrollPane2, cc.xy(3, 3));

                    //======== mPanel5 ========
                    {
                        // Stacks the toggle above a list that fills the remaining height of the
                        // cell.
                        mPanel5.setLayout(new FormLayout(
                                ColumnSpec.decodeSpecs("default:grow"),
                                new RowSpec[] {
                                FormFactory.DEFAULT_ROWSPEC,
                                FormFactory.LINE_GAP_ROWSPEC,
                                new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0)
                                }));

                        //---- mToggleButton1 ----
                        mToggleButton1.setText("Select sensors to add");
                        // Centered horizontally, so the toggle keeps its natural width instead of
                        // spanning the column.
                        mPanel5.add(mToggleButton1, cc.xywh(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                        //======== mScrollPane3 ========
                        {
                            mScrollPane3.setViewportView(mList3);
                        }
                        mPanel5.add(mScrollPane3, cc.xy(1, 3));
                    }
                    mPanel1.add(mPanel5, cc.xy(5, 3));

                    //---- mLabel3 ----
                    mLabel3.setText("Tank Picture:");
                    mPanel1.add(mLabel3, cc.xy(1, 5));

                    //======== mPanelImage ========
                    {
                        // The final true argument gives the one-pixel black outline rounded
                        // corners.
                        mPanelImage.setBorder(new LineBorder(Color.black, 1, true));
                        mPanelImage.setLayout(new FormLayout(
                                "default:grow",
                                "fill:default:grow"));

                        //---- mLabelImage ----
                        mLabelImage.setText("Drag a picture and drop it here...");
                        // Derives a font two points smaller from the label's current font; for
                        // example, a 13 pt default becomes 11 pt.
                        mLabelImage.setFont(mLabelImage.getFont().deriveFont(mLabelImage.getFont().getSize() - 2f));
                        mLabelImage.setForeground(Color.darkGray);
                        // A fresh constraint with 5-pixel insets keeps the hint text off the
                        // rounded border on every side.
                        mPanelImage.add(mLabelImage, new CellConstraints(1, 1, 1, 1, CellConstraints.FILL, CellConstraints.FILL, new Insets(5, 5, 5, 5)));
                    }
                    // A width of 3 covers columns 3, 4 and 5, so the picture area runs under both
                    // sensor columns.
                    mPanel1.add(mPanelImage, cc.xywh(3, 5, 3, 1, CellConstraints.FILL, CellConstraints.FILL));

                    //---- mLabel4 ----
                    mLabel4.setText("Kind of Tank:");
                    mPanel1.add(mLabel4, cc.xy(1, 7));

                    //---- mComboBox1 ----
                    mComboBox1.setModel(new DefaultComboBoxModel(new String[] {
                            "Reef",
                            "Species",
                            "Predator",
                            "FOWLR",
                            "Fish Only - Salt",
                            "Fish Only - Fresh",
                            "Planted",
                            "Malawi",
                            "Quarantine",
                            "Hospital",
                            "Breeding"
                    }));
                    mPanel1.add(mComboBox1, cc.xy(3, 7));

                    //---- mLabel5 ----
                    mLabel5.setText("Date Started:");
                    mPanel1.add(mLabel5, cc.xy(1, 9));
                    // The date chooser created under the temporary look and feel goes in row 9,
                    // the last field of the details form.
                    mPanel1.add(mDateChooser1, cc.xy(3, 9));
                }
                // Tabs appear in the order they are added: Tank Details, then Log, then Water
                // Parameters.
                mTabbedPane1.addTab("Tank Details", mPanel1);

                //======== mPanel2 ========
                {
                    // Sets up a three-column, five-row grid, but no components are added to it
                    // here, so the Log tab shows as an empty panel.
                    mPanel2.setLayout(new FormLayout(
                            new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.DEFAULT_COLSPEC
                            },
                            new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                            }));
                }
                mTabbedPane1.addTab("Log", mPanel2);

                //======== mPanel3 ========
                {
                    // Uses the same grid shape as the Log panel and likewise gets no children.
                    mPanel3.setLayout(new FormLayout(
                            new ColumnSpec[] {
                            FormFactory.DEFAULT_COLSPEC,
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.DEFAULT_COLSPEC
                            },
                            new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                            }));
                }
                mTabbedPane1.addTab("Water Parameters", mPanel3);

                // Placed in column 3 of the growing row 3, so the tabs take all extra width and
                // height next to the tank list.
                mContentPanel.add(mTabbedPane1, cc.xywh(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.FILL));

                //======== mPanel4 ========
                {
                    // Two filling columns split the fixed 80 dlu width around a label gap.
                    mPanel4.setLayout(new FormLayout(
                            new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
                            },
                            RowSpec.decodeSpecs("default")));
                    ((FormLayout)mPanel4.getLayout()).setColumnGroups(new int[][] {{1, 3}});

                    //---- mButton1 ----
                    mButton1.setText("+");
                    // The preferred width of 60 is used when there is room. The minimum width of
                    // 20 lets the button shrink when half of the 80 dlu column, less the gap, is
                    // narrower than 60 pixels.
                    mButton1.setPreferredSize(new Dimension(60, 29));
                    mButton1.setMinimumSize(new Dimension(20, 29));
                    mPanel4.add(mButton1, cc.xywh(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                    //---- mButton2 ----
                    mButton2.setText("-");
                    mButton2.setPreferredSize(new Dimension(60, 29));
                    mButton2.setMinimumSize(new Dimension(20, 29));
                    mPanel4.add(mButton2, cc.xywh(3, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
                }
                // Row 5 sits directly under the tank list, so the two buttons line up with it in
                // column 1.
                mContentPanel.add(mPanel4, cc.xywh(1, 5, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                // Puts the standard gap between the content above and the button bar.
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The leading glue column takes up all the spare width and pushes the button
                // columns to the right edge. Each button column is at least the standard button
                // width.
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
                // OK goes in column 4, the rightmost button column.
                mButtonBar.add(mOkButton, cc.xy(4, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        // Added at cell 1,1 of the content pane's single-cell grid.
        contentPane.add(mDialogPane, cc.xy(1, 1));
        // The size must be set before centering: setLocationRelativeTo uses the current size to
        // work out a position centered on the owner.
        setSize(900, 500);
        setLocationRelativeTo(getOwner());
    }

    /**
     * Each field is assigned once in initComponents and not reassigned elsewhere in this class, so
     * none of them is null once a constructor returns.
     */
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    /**
     * Typed as JComponent because the factory's separator is used only through the container APIs
     * here.
     */
    private JComponent mSeparator1;
    private JScrollPane mScrollPane1;
    private JList mList1;
    private JTabbedPane mTabbedPane1;
    private JPanel mPanel1;
    private JLabel mLabel1;
    private JTextField mTextField1;
    private JLabel mLabel2;
    private JScrollPane mScrollPane2;
    private JList mList2;
    private JPanel mPanel5;
    private JToggleButton mToggleButton1;
    private JScrollPane mScrollPane3;
    private JList mList3;
    private JLabel mLabel3;
    private JPanel mPanelImage;
    private JLabel mLabelImage;
    private JLabel mLabel4;
    private JComboBox mComboBox1;
    private JLabel mLabel5;
    /**
     * It is the only component here whose look and feel can differ from the rest of the dialog,
     * and only on Mac OS X.
     */
    private JDateChooser mDateChooser1;
    private JPanel mPanel2;
    private JPanel mPanel3;
    private JPanel mPanel4;
    private JButton mButton1;
    private JButton mButton2;
    private JPanel mButtonBar;
    private JButton mOkButton;
}
