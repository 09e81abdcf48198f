/*
 * Shows a modal About dialog listing the application version, author, links and details of the
 * current database. The constructor first builds the fixed layout through initComponents, then
 * overwrites placeholder label text with the version constant, the patch level and database
 * description chosen by the configuration's embedded flag, and the size reported by DBHelper. The
 * website and email labels act as links: mouse listeners swap the dialog's cursor on enter and
 * exit and open the label text in a browser or mail client on click. The OK button, the Enter key
 * and closing the window all dispose the dialog.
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

public class AboutForm extends JDialog
{
	public AboutForm(Frame owner, Configuration pConfiguration)
	{
		super(owner);
		// initComponents must run before the label updates below, because the label fields are
		// null until it creates them.
		initComponents();

		mLabelVersion.setText(AquatronicaConstants.APP_VERSION);
		// The same isEmbedded flag picks both this patch level and the type-and-name text below,
		// so the two labels always describe the same database.
		mLabelDBPatchLevel.setText(Integer.toString(
				pConfiguration.isEmbedded() ? pConfiguration.getDBPatchLevelEmbedded() : pConfiguration.getDBPatchLevelRemote()));
		// The size is queried from the DBHelper singleton each time a dialog is built, so it
		// reflects the database at the moment About is opened.
		long vSize = DBHelper.getInstance().getDBSize();
		// Zero or negative sizes show "Unknown"; otherwise bytes become megabytes, e.g. 3,670,016
		// bytes / 1024 / 1024 = 3.5, then formatted with pattern ###,###.## and suffixed with "
		// MB".
		mLabelDBSize.setText(vSize <= 0 ? "Unknown" : StringUtils.formatDecimal((vSize / 1024d / 1024d), "###,###.##") + " MB");
		mLabelDBTypeAndName.setText(
				pConfiguration.isEmbedded() ? "Embedded Derby: aquatronica" : "Remote PostgreSQL: " + pConfiguration.getPostgreSQLDBName());

		// Makes Enter press OK, so the keyboard alone can dismiss the dialog.
		getRootPane().setDefaultButton(mOkButton);
	}

	private void okButtonActionPerformed(ActionEvent e)
	{
		// Window close is also set to DISPOSE_ON_CLOSE, so OK and the title-bar close behave
		// alike.
		dispose();
	}

	private void labelWebsiteMouseClicked(MouseEvent e)
	{
		try
		{
			// The URL is the label's displayed text, so changing the text in initComponents also
			// changes where the click goes.
			BrowserLauncher.openURL(mLabelWebsite.getText());
		}
		catch (Exception exc)
		{
			// Failures are handed to BugManager with this dialog as parent instead of escaping
			// from the mouse event handler.
			BugManager.handleError(this, exc);
		}
	}

	private void labelEmailMouseClicked(MouseEvent e)
	{
		try
		{
			// Prefixing the mailto: scheme lets the same URL opener start a mail client for the
			// displayed address.
			BrowserLauncher.openURL("mailto:" + mLabelEmail.getText());
		}
		catch (Exception exc)
		{
			BugManager.handleError(this, exc);
		}
	}

	private void labelWebsiteMouseEntered(MouseEvent e)
	{
		// The cursor is changed on the whole dialog, not just the label; the matching exit handler
		// must restore it or the hand cursor would persist.
		GUIUtils.showHandCursor(this);
	}

	private void labelEmailMouseEntered(MouseEvent e)
	{
		GUIUtils.showHandCursor(this);
	}

	private void labelWebsiteMouseExited(MouseEvent e)
	{
		GUIUtils.showNormalCursor(this);
	}

	private void labelEmailMouseExited(MouseEvent e)
	{
		GUIUtils.showNormalCursor(this);
	}

	private void initComponents()
	{
		// JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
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
		// Being modal, showing the dialog blocks input to the owner frame until it is disposed.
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
				mContentPanel.setLayout(new FormLayout(ColumnSpec.decodeSpecs("default:grow"), new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC, FormFactory.UNRELATED_GAP_ROWSPEC, new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1), FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.UNRELATED_GAP_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, new RowSpec("max(default;20dlu)"), }));

				// ---- mLabel1 ----
				mLabel1.setIcon(new ImageIcon(getClass().getResource("/images/aquastats_logo.png")));
				// The logo is centred horizontally in the single growing column.
				mContentPanel.add(mLabel1, cc.xywh(1, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
				mContentPanel.add(mLabel2, cc.xy(1, 3));

				// ======== mPanel1 ========
				{
					// Column 1 holds right-aligned bold captions, column 2 is the label/component
					// gap and column 3 the filled values; odd rows 1 to 13 carry seven
					// caption/value pairs separated by line-gap rows.
					mPanel1.setLayout(new FormLayout(new ColumnSpec[] { new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1), FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC, }));

					// ---- mLabel3 ----
					mLabel3.setText("Version:");
					mLabel3.setForeground(new Color(0, 128, 128));
					mLabel3.setFont(mLabel3.getFont().deriveFont(mLabel3.getFont().getStyle() | Font.BOLD));
					mPanel1.add(mLabel3, cc.xy(1, 1));

					// ---- mLabelVersion ----
					mLabelVersion.setText("1.0.2");
					mPanel1.add(mLabelVersion, cc.xy(3, 1));

					// ---- mLabel7 ----
					mLabel7.setText("Author:");
					mLabel7.setForeground(new Color(0, 128, 128));
					mLabel7.setFont(mLabel7.getFont().deriveFont(mLabel7.getFont().getStyle() | Font.BOLD));
					mPanel1.add(mLabel7, cc.xy(1, 3));

					// ---- mLabel8 ----
					mLabel8.setText("Jane Doe");
					mPanel1.add(mLabel8, cc.xy(3, 3));

					// ---- mLabel9 ----
					mLabel9.setText("Website:");
					mLabel9.setForeground(new Color(0, 128, 128));
					mLabel9.setFont(mLabel9.getFont().deriveFont(mLabel9.getFont().getStyle() | Font.BOLD));
					mPanel1.add(mLabel9, cc.xy(1, 5));

					// ---- mLabelWebsite ----
					mLabelWebsite.setText("http://www.vendor.example/");
					mLabelWebsite.setForeground(new Color(97, 194, 162));
					// Click, enter and exit are forwarded to the private handlers, giving the
					// link-coloured label a hand cursor while hovered.
					mLabelWebsite.addMouseListener(new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent e)
						{
							labelWebsiteMouseClicked(e);
						}

						@Override
						public void mouseExited(MouseEvent e)
						{
							labelWebsiteMouseExited(e);
						}

						@Override
						public void mouseEntered(MouseEvent e)
						{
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
					mLabelEmail.addMouseListener(new MouseAdapter()
					{
						@Override
						public void mouseClicked(MouseEvent e)
						{
							labelEmailMouseClicked(e);
						}

						@Override
						public void mouseExited(MouseEvent e)
						{
							labelEmailMouseExited(e);
						}

						@Override
						public void mouseEntered(MouseEvent e)
						{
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
				mContentPanel.add(mPanel1, cc.xy(1, 5));

				// ---- mLabel13 ----
				mLabel13.setText("Copyright (c) 2007 by Example Software.");
				mLabel13.setFont(mLabel13.getFont().deriveFont(mLabel13.getFont().getSize() - 2f));
				mLabel13.setIcon(new ImageIcon(getClass().getResource("/images/pwnlogo_small.png")));
				mContentPanel.add(mLabel13, cc.xy(1, 9));
			}
			mDialogPane.add(mContentPanel, BorderLayout.CENTER);

			// ======== mButtonBar ========
			{
				mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The glue column takes the spare width, pushing the OK button in column 2 to the
				// right edge.
				mButtonBar.setLayout(new FormLayout(new ColumnSpec[] { FormFactory.GLUE_COLSPEC, FormFactory.BUTTON_COLSPEC }, RowSpec.decodeSpecs("pref")));

				// ---- mOkButton ----
				mOkButton.setText("OK");
				mOkButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						okButtonActionPerformed(e);
					}
				});
				mButtonBar.add(mOkButton, cc.xy(2, 1));
			}
			mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
		}
		contentPane.add(mDialogPane, BorderLayout.CENTER);
		// Size is fixed and resizing is off, so the layout never reflows; centring comes after
		// setSize so it uses the final dimensions.
		setSize(535, 390);
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization  //GEN-END:initComponents
	}

	// JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
	private JPanel mDialogPane;
	private JPanel mContentPanel;
	private JLabel mLabel1;
	/**
	 * Declared as JComponent because the separator comes from the component factory rather than
	 * being built as a JLabel.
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
	// JFormDesigner - End of variables declaration  //GEN-END:variables
}
