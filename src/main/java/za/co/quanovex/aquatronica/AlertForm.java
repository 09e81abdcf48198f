/*
 * Builds a tabbed dialog for editing email alert and summary notification settings, loads the
 * current values through AquatronicaInterface and writes them back when the user saves. Each
 * constructor runs initComponents first to create and lay out every widget, then init fills those
 * widgets from the stored NotificationDetails, so init depends on fields that exist only after
 * initComponents has run. The Save handler and the test-email handler both call
 * buildNotificationDetails, which reads the sensor table, recipient list, text fields, radio
 * buttons and spinners back into a new NotificationDetails. Each load, save or send creates a
 * fresh AquatronicaInterface from the Configuration kept in mConfiguration.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.FormSpec;
import com.jgoodies.forms.layout.RowSpec;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.GUIUtils;

/**
 * Dialog whose widgets are the only working copy of the settings: nothing is stored until Save
 * succeeds, and Cancel or closing the window leaves the stored settings as they were.
 */
public class AlertForm extends JDialog {

    /**
     * Builds the dialog over a Frame owner; the widgets must exist before init reads and fills
     * them, so the two calls cannot swap order.
     */
    public AlertForm(Frame owner, Configuration pConfiguration) {
        super(owner);
        initComponents();
        init(pConfiguration);
    }

    /**
     * Same two-step setup as the Frame constructor, for a dialog opened from another Dialog.
     */
    public AlertForm(Dialog owner, Configuration pConfiguration) {
        super(owner);
        initComponents();
        init(pConfiguration);
    }

    /**
     * Fills every tab from the stored NotificationDetails and wires the parts that the generated
     * layout code does not set, such as the hidden sensor column and the default button.
     */
    private void init(Configuration pConfiguration) {

        // Kept so the Save and test-email handlers can build their own AquatronicaInterface and so
        // the SMTP check can read the mail server setting.
        mConfiguration = pConfiguration;

        // One sensor row at a time can be selected; the checkbox in the Monitor column is still
        // edited per row.
        mTableSelectedSensors.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The "-" column stores the SensorDefinition object for each row; squeezing its width to
        // zero hides it while leaving the object reachable at column index 0 for
        // buildNotificationDetails.
        mTableSelectedSensors.getColumn("-").setMaxWidth(0);
        mTableSelectedSensors.getColumn("-").setMinWidth(0);
        // The same zero width is also applied through the table header's column model, to index 0,
        // the "-" column.
        mTableSelectedSensors.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
        mTableSelectedSensors.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);

        // The cast holds because initComponents installs an anonymous DefaultTableModel subclass
        // as this table's model.
        DefaultTableModel vModel = (DefaultTableModel) mTableSelectedSensors.getModel();
        // Empties the backing row vector before rows are added; the table is created with no rows,
        // so this only matters if init runs on a filled table.
        vModel.getDataVector().clear();

        // One read of the stored settings supplies every value set below.
        NotificationDetails vNotificationDetails = new AquatronicaInterface(pConfiguration).getNotificationDetails();
        mCheckBoxEnableAlarmNotification.setSelected(vNotificationDetails.isAlertEnabled());
        mCheckBoxEnableAlarmOnMissingDevicesNotification.setSelected(vNotificationDetails.isAlertOnMissingDevicesEnabled());
        mCheckBoxEnableAlarmOnAquaStatDisconnect.setSelected(vNotificationDetails.isAlertOnAquaStatsDisconnected());
        mCheckBoxEnableSummaryNotifications.setSelected(vNotificationDetails.isSummaryEnabled());

        // Each row is built as {sensor object, sensor name, notify flag}; this order must match
        // the column types in initComponents and the indexes 0 and 2 read back in
        // buildNotificationDetails.
        for (SensorDefinition vSensor : vNotificationDetails.getSensorDefinitions()) {
            vModel.addRow(new Object[] { vSensor, vSensor.getName(), vSensor.isNotifyOnAlert() });
        }

        // The list was created with a DefaultListModel in initComponents, which makes this cast
        // and the ones in the other handlers hold.
        DefaultListModel vEmailModel = (DefaultListModel) mListReceiverEmailAddresses.getModel();
        vEmailModel.clear();
        for (String vAddress : vNotificationDetails.getReceiverEmailAddresses()) {
            vEmailModel.addElement(vAddress);
        }

        // Stored template texts replace the defaults typed into these fields by initComponents.
        mTextFieldNewAlertSubject.setText(vNotificationDetails.getNewAlertTemplateSubject());
        mTextAreaNewAlertBody.setText(vNotificationDetails.getNewAlertTemplateBody());

        mTextFieldAlertClearedSubject.setText(vNotificationDetails.getClearedAlertTemplateSubject());
        mTextAreaAlertClearedBody.setText(vNotificationDetails.getClearedAlertTemplateBody());

        mTextFieldSummaryStatusSubject.setText(vNotificationDetails.getSummaryUpdateNotificationSubject());
        
        // If the stored frequency is neither Daily nor Hourly, nothing is set here and Daily stays
        // selected from initComponents.
        if (vNotificationDetails.getSummaryUpdateFrequency() == NotificationDetails.SummaryUpdateFrequency.Daily) {
            mRadioButtonDaily.setSelected(true);
        } else if (vNotificationDetails.getSummaryUpdateFrequency() == NotificationDetails.SummaryUpdateFrequency.Hourly) {
            mRadioButtonHourly.setSelected(true);
        }

        // Only hour and minute are taken from the stored time; for a stored 07:30 the spinners
        // show 7 and 30. With no stored time the spinners keep their defaults of 20 and 0.
        Calendar vTime = Calendar.getInstance();
        if (vNotificationDetails.getSummaryOfUpdateTime() != null) {
            vTime.setTime(vNotificationDetails.getSummaryOfUpdateTime());
            mSpinnerTimeHour.setValue(vTime.get(Calendar.HOUR_OF_DAY));
            mSpinnerTimeMinute.setValue(vTime.get(Calendar.MINUTE));
        }

        // Called directly because the item listener fires only on a change: when the stored
        // frequency is Daily, Daily was already selected, no event fires, and without this call
        // the time controls would not be set to match.
        toggleSpinnerStatus(mRadioButtonDaily.isSelected());

        // With no stored dead time the spinner keeps its default model value of 0.
        if (vNotificationDetails.getDeadTimeAlertNotification() != null) {
            mSpinnerDeadTime.setValue(vNotificationDetails.getDeadTimeAlertNotification());
        }

        // With no stored delay this spinner also keeps its default model value of 0.
        if (vNotificationDetails.getAlertOnAquaStatsDisconnectedDelay() != null) {
            mSpinnerDisconnectDelay.setValue(vNotificationDetails.getAlertOnAquaStatsDisconnectedDelay());
        }

        // Pressing Enter anywhere in the dialog triggers Save.
        getRootPane().setDefaultButton(mOkButton);
    }

    /**
     * Checks that the alert settings have somewhere to send mail, then builds and stores the
     * settings and closes the dialog; on a failed check it stays open.
     */
    private void okButtonActionPerformed(ActionEvent e) {
        try {
            // Saving is allowed when none of the three alert checkboxes is ticked, or when at
            // least one recipient exists. For example, with only the missing-devices alert ticked
            // and zero addresses the save is refused; with all three unticked and zero addresses
            // it goes ahead. The summary checkbox is not part of this check.
            if ((!mCheckBoxEnableAlarmNotification.isSelected() && !mCheckBoxEnableAlarmOnMissingDevicesNotification.isSelected() && !mCheckBoxEnableAlarmOnAquaStatDisconnect.isSelected()) ||
                (((DefaultListModel)mListReceiverEmailAddresses.getModel()).size() > 0)) {
                // The settings are built from the widgets at the moment of saving, so edits made
                // on every tab are included.
                NotificationDetails vNotificationDetails = buildNotificationDetails();
                new AquatronicaInterface(mConfiguration).saveNotificationDetails(vNotificationDetails);
                // The dialog is disposed only after the save call returns without throwing; if the
                // save throws, control jumps to the catch and the dialog stays open with the
                // user's edits.
                JOptionPane.showMessageDialog(this, "<html>Saved new settings.  Remember that any changes made in this dialog will not\n take effect until all instances of AquaStats have been restarted.", "Notice", JOptionPane.INFORMATION_MESSAGE);
                dispose();
            } else {
                // Switching to the notification details tab puts the user where recipients are
                // added.
                JOptionPane.showMessageDialog(this, "It does not make sense to enable email alarm notification without specifying any recipient email addresses", "Input Error", JOptionPane.WARNING_MESSAGE);
                mTabbedPaneNotificationSettings.setSelectedComponent(mContentPanelNotificationDetails);
            }
        } catch (Exception exc) {
            // Any exception from building or saving, including a ClassCastException from a model
            // cast, is passed to BugManager with this dialog as parent.
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Gathers the current state of every widget into a new NotificationDetails; used both by Save
     * and by the test email, so the test reflects unsaved edits.
     */
    private NotificationDetails buildNotificationDetails() {

        // Rows keep the order they were added in init, so the sensor list comes back in its stored
        // order.
        List<SensorDefinition> vSensors = new ArrayList<>();
        DefaultTableModel vModel = (DefaultTableModel) mTableSelectedSensors.getModel();
        for (int i = 0; i < vModel.getRowCount(); i++) {
            SensorDefinition vSensor = (SensorDefinition) vModel.getValueAt(i, 0);
            // Sets the flag on the same SensorDefinition object that sits in the row, so the
            // objects loaded in init are changed in place before being added to the list.
            vSensor.setNotifyOnAlert((Boolean)vModel.getValueAt(i, 2));
            vSensors.add(vSensor);
        }

        // Addresses are copied in list order; duplicates cannot be present because the add handler
        // rejects them.
        List<String> vEmailAddresses = new ArrayList<>();

        DefaultListModel vEmailModel = (DefaultListModel) mListReceiverEmailAddresses.getModel();
        for (int i = 0; i < vEmailModel.getSize(); i++) {
            // toString is used because the raw list model holds Objects, though only Strings are
            // ever added.
            vEmailAddresses.add(vEmailModel.get(i).toString());
        }

        // Starts from the epoch instant so the date part is fixed; only the hour and minute from
        // the spinners carry meaning. For spinners 20 and 0 the result is 20:00 on the epoch day
        // in the default time zone.
        Calendar vTime = Calendar.getInstance();
        vTime.setTimeInMillis(0);
        vTime.set(Calendar.HOUR_OF_DAY, (Integer)mSpinnerTimeHour.getValue());
        vTime.set(Calendar.MINUTE, (Integer)mSpinnerTimeMinute.getValue());

        // The constructor arguments are positional, so their order must match NotificationDetails;
        // the frequency is Hourly whenever Daily is not selected, and the spinner values are cast
        // to Integer because their number models hold Integers.
        return new NotificationDetails(vSensors,
                                       vEmailAddresses,
                                       mCheckBoxEnableAlarmNotification.isSelected(),
                                       mTextFieldNewAlertSubject.getText(),
                                       mTextAreaNewAlertBody.getText(),
                                       mTextFieldAlertClearedSubject.getText(),
                                       mTextAreaAlertClearedBody.getText(),
                                       mTextFieldSummaryStatusSubject.getText(),
                                       mCheckBoxEnableSummaryNotifications.isSelected(),
                                       mRadioButtonDaily.isSelected() ? NotificationDetails.SummaryUpdateFrequency.Daily : NotificationDetails.SummaryUpdateFrequency.Hourly,
                                       vTime.getTime(),
                                       (Integer) mSpinnerDeadTime.getValue(),
                                       mCheckBoxEnableAlarmOnMissingDevicesNotification.isSelected(),
                                       mCheckBoxEnableAlarmOnAquaStatDisconnect.isSelected(),
                                       (Integer)mSpinnerDisconnectDelay.getValue());
    }

    /**
     * Closes without saving; the stored settings are untouched because nothing is written until
     * Save.
     */
    private void cancelButtonActionPerformed(ActionEvent e) {
        dispose();
    }

    /**
     * Adds the typed address to the recipient list unless it is empty or already listed, then
     * clears the field for the next entry.
     */
    private void buttonAddEmailActionPerformed(ActionEvent e) {
        if (Utils.isEmptyString(mTextFieldEmailAddress.getText())) {
            JOptionPane.showMessageDialog(this, "The recipient's email address is required", "Input Error", JOptionPane.WARNING_MESSAGE);

        } else {
            DefaultListModel vModel = (DefaultListModel) mListReceiverEmailAddresses.getModel();
            for (int i = 0; i < vModel.getSize(); i++) {
                if (vModel.get(i).toString().toUpperCase().equals(mTextFieldEmailAddress.getText().toUpperCase())) {
                    JOptionPane.showMessageDialog(this, "The recipient's email address is already in the list below", "Input Error", JOptionPane.WARNING_MESSAGE);
                    return;
                }
            }

            // The address is stored as typed, keeping its original letter case.
            vModel.addElement(mTextFieldEmailAddress.getText());
            mTextFieldEmailAddress.setText("");
        }
    }

    /**
     * Removes the selected recipient, or warns when nothing is selected.
     */
    private void buttonRemoveActionPerformed(ActionEvent e) {
        if (mListReceiverEmailAddresses.getSelectedIndex() < 0) {
            JOptionPane.showMessageDialog(this, "The email address to delete must be selected from the list below", "Input Error", JOptionPane.WARNING_MESSAGE);

        } else {
            DefaultListModel vModel = (DefaultListModel) mListReceiverEmailAddresses.getModel();
            // The list allows single selection only, so the selected index names exactly one entry
            // to remove.
            vModel.remove(mListReceiverEmailAddresses.getSelectedIndex());
        }
    }

    /**
     * Sends a test email built from the current, possibly unsaved, dialog state after checking
     * that a mail server and at least one recipient exist.
     */
    private void buttonTestEmailsActionPerformed(ActionEvent e) {
        // The mail server setting comes from the Configuration, not from this dialog, so the
        // message directs the user to the preferences screen.
        if (Utils.isEmptyString(mConfiguration.getSMTPIP())) {
            JOptionPane.showMessageDialog(this,
                                          "The SMTP settings for email has not yet been defined.  Go to File | Preferences | Notifications.",
                                          "Configuration Missing",
                                          JOptionPane.WARNING_MESSAGE);

        } else if (((DefaultListModel) mListReceiverEmailAddresses.getModel()).size() <= 0) {
            // With no recipients the dialog switches to the tab where addresses are added.
            JOptionPane.showMessageDialog(this, "No recipients were defined.", "Configuration Missing", JOptionPane.WARNING_MESSAGE);
            mTabbedPaneNotificationSettings.setSelectedComponent(mContentPanelNotificationDetails);

        } else {
            // The outer try catches failures from building or sending; the inner try only restores
            // the cursor.
            try {

                // The finally block below restores the normal cursor whether the send succeeds or
                // throws.
                GUIUtils.showBusyCursor(this);
                try {
                    // Building here reads the same widgets as Save, so the test uses the templates
                    // and recipients currently shown.
                    NotificationDetails vNotificationDetails = buildNotificationDetails();
                    new AquatronicaInterface(mConfiguration).sendTestEmail(vNotificationDetails);
                } finally {
                    GUIUtils.showNormalCursor(this);
                }

                // Reached only when the send returned without an exception; by then the cursor is
                // already normal again.
                JOptionPane.showMessageDialog(this, "The test email has been successfully sent to your designated recipient address(es).", "Notice", JOptionPane.INFORMATION_MESSAGE);

            } catch (Exception exc) {
                BugManager.handleError(this, exc);
            }
        }
    }

    /**
     * Enables the time controls when Daily becomes selected and disables them when it is
     * deselected, which happens when Hourly is chosen because both share a ButtonGroup.
     */
    private void radioButtonDailyItemStateChanged(ItemEvent e) {
        toggleSpinnerStatus(e.getStateChange() == ItemEvent.SELECTED);
    }

    /**
     * The daily time only applies to daily summaries, so the label and both spinners follow the
     * Daily radio button together.
     */
    private void toggleSpinnerStatus(boolean pEnabled) {
        mLabelAtWhatTime.setEnabled(pEnabled);
        mSpinnerTimeHour.setEnabled(pEnabled);
        mSpinnerTimeMinute.setEnabled(pEnabled);
    }

    /**
     * Creates every widget, lays out the button bar and the six tabs with FormLayout and wires the
     * handlers; init relies on these fields, models and default texts existing.
     */
    private void initComponents() {
        // JFormDesigner - Component initialization - DO NOT MODIFY  //GEN-BEGIN:initComponents
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
        // All widgets are created first so the layout code below can place any of them in any
        // order.
        mDialogPane = new JPanel();
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        mTabbedPaneNotificationSettings = new JTabbedPane();
        mContentPanelPreferences2 = new JPanel();
        mSeparator7 = compFactory.createSeparator("Alert Notifications");
        mCheckBoxEnableAlarmNotification = new JCheckBox();
        mCheckBoxEnableAlarmOnMissingDevicesNotification = new JCheckBox();
        mCheckBoxEnableAlarmOnAquaStatDisconnect = new JCheckBox();
        mCheckBoxEnableSummaryNotifications = new JCheckBox();
        mContentPanelSensors = new JPanel();
        mSeparator1 = compFactory.createSeparator("Select Sensors To Monitor For Alarm Conditions");
        mScrollPane1 = new JScrollPane();
        mTableSelectedSensors = new JTable();
        mContentPanelNotificationDetails = new JPanel();
        mSeparator2 = compFactory.createSeparator("Specify The Notification Details");
        mLabel1 = new JLabel();
        mTextFieldEmailAddress = new JTextField();
        mButtonAddEmail = new JButton();
        mButtonRemove = new JButton();
        mScrollPane2 = new JScrollPane();
        // The list is given a DefaultListModel here; the handlers and init cast the model to that
        // class.
        mListReceiverEmailAddresses = new JList<Object>(new DefaultListModel());
        mContentPanelAlertTemplates = new JPanel();
        mSeparator3 = compFactory.createSeparator("Specify The Alert Templates");
        mTitle1 = compFactory.createTitle("New Alarm Condition Template");
        mLabel2 = new JLabel();
        mTextFieldNewAlertSubject = new JTextField();
        mLabel11 = new JLabel();
        mLabel4 = new JLabel();
        mScrollPane3 = new JScrollPane();
        mTextAreaNewAlertBody = new JTextArea();
        mTitle2 = compFactory.createTitle("Alarm Cleared Template");
        mLabel5 = new JLabel();
        mTextFieldAlertClearedSubject = new JTextField();
        mLabel6 = new JLabel();
        mScrollPane4 = new JScrollPane();
        mTextAreaAlertClearedBody = new JTextArea();
        mContentPanelSummaryUpdates = new JPanel();
        mSeparator4 = compFactory.createSeparator("Specify The Summary Status Notification Details");
        mLabel7 = new JLabel();
        mTextFieldSummaryStatusSubject = new JTextField();
        mLabel3 = new JLabel();
        mRadioButtonHourly = new JRadioButton();
        mPanel1 = new JPanel();
        mRadioButtonDaily = new JRadioButton();
        mLabelAtWhatTime = new JLabel();
        mSpinnerTimeHour = new JSpinner();
        mLabel9 = new JLabel();
        mSpinnerTimeMinute = new JSpinner();
        mSeparator5 = compFactory.createSeparator("Test Email");
        mButtonTestEmails = new JButton();
        mContentPanelPreferences = new JPanel();
        mSeparator6 = compFactory.createSeparator("Alert Notification Preferences");
        mLabel8 = new JLabel();
        mPanel2 = new JPanel();
        mSpinnerDeadTime = new JSpinner();
        mLabel10 = new JLabel();
        mLabel12 = new JLabel();
        mPanel3 = new JPanel();
        mSpinnerDisconnectDelay = new JSpinner();
        mLabel13 = new JLabel();
        // One CellConstraints is reused for every add call; each cc.xy or cc.xywh call sets it
        // before the component is added.
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setTitle("Define Alerts");
        // The dialog pane fills the whole content area through BorderLayout.CENTER.
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            // Inside the dialog pane, the button bar takes the south edge and the tabbed pane the
            // centre.
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The glue column absorbs extra width, which pushes the two button columns to the
                // right edge; cell columns 2 and 4 hold Save and Cancel, with column 3 as the gap
                // between them.
                mButtonBar.setLayout(new FormLayout(
                    new ColumnSpec[] {
                        FormFactory.GLUE_COLSPEC,
                        FormFactory.BUTTON_COLSPEC,
                        FormFactory.RELATED_GAP_COLSPEC,
                        FormFactory.BUTTON_COLSPEC
                    },
                    RowSpec.decodeSpecs("pref")));

                //---- mOkButton ----
                mOkButton.setText("Save");
                // The anonymous listener only forwards to the private handler, keeping the save
                // logic in okButtonActionPerformed.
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

            //======== mTabbedPaneNotificationSettings ========
            {

                //======== mContentPanelPreferences2 ========
                {
                    // Odd columns hold content and even columns are gaps; the checkboxes all sit
                    // in the middle column 3, on the odd rows 3 to 9.
                    mContentPanelPreferences2.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(100), 0.5),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 0.5)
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
                            FormFactory.DEFAULT_ROWSPEC
                        }));
                    // Spans all five columns of row 1 so the separator runs across the whole tab.
                    mContentPanelPreferences2.add(mSeparator7, cc.xywh(1, 1, 5, 1));

                    //---- mCheckBoxEnableAlarmNotification ----
                    mCheckBoxEnableAlarmNotification.setText("Enable Alarm Notification");
                    mContentPanelPreferences2.add(mCheckBoxEnableAlarmNotification, cc.xy(3, 3));

                    //---- mCheckBoxEnableAlarmOnMissingDevicesNotification ----
                    mCheckBoxEnableAlarmOnMissingDevicesNotification.setText("Enable Alarm On Disconnected Devices Notification");
                    mContentPanelPreferences2.add(mCheckBoxEnableAlarmOnMissingDevicesNotification, cc.xy(3, 5));

                    //---- mCheckBoxEnableAlarmOnAquaStatDisconnect ----
                    mCheckBoxEnableAlarmOnAquaStatDisconnect.setText("Enable Alarm On AquaStats Disconnect from Controller");
                    mContentPanelPreferences2.add(mCheckBoxEnableAlarmOnAquaStatDisconnect, cc.xy(3, 7));

                    //---- mCheckBoxEnableSummaryNotifications ----
                    mCheckBoxEnableSummaryNotifications.setText("Enable Summary Notifications");
                    mContentPanelPreferences2.add(mCheckBoxEnableSummaryNotifications, cc.xy(3, 9));
                }
                // Tabs are added in the order they appear; the numbered titles follow that order.
                mTabbedPaneNotificationSettings.addTab("0: Start", mContentPanelPreferences2);

                //======== mContentPanelSensors ========
                {
                    mContentPanelSensors.setBorder(new EmptyBorder(5, 5, 5, 5));
                    // Row 3 holds the table; the column group {1, 3} below makes the two growing
                    // columns equal in width.
                    mContentPanelSensors.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            FormFactory.GROWING_BUTTON_COLSPEC,
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            FormFactory.GROWING_BUTTON_COLSPEC
                        },
                        new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            new RowSpec(RowSpec.TOP, Sizes.DEFAULT, FormSpec.NO_GROW)
                        }));
                    ((FormLayout)mContentPanelSensors.getLayout()).setColumnGroups(new int[][] {{1, 3}});
                    // Spans columns 1 to 3 of row 1 and fills the width.
                    mContentPanelSensors.add(mSeparator1, cc.xywh(1, 1, 3, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //======== mScrollPane1 ========
                    {

                        //---- mTableSelectedSensors ----
                        mTableSelectedSensors.setModel(new DefaultTableModel(
                            new Object[][] {
                            },
                            new String[] {
                                "-", "Sensor", "Monitor"
                            }
                        ) {
                            // Declaring column 2 as Boolean makes the table render and edit it as
                            // a checkbox, which is why buildNotificationDetails can cast its
                            // values to Boolean.
                            Class[] columnTypes = new Class[] {
                                Object.class, String.class, Boolean.class
                            };
                            // Only the Monitor column can be edited; the hidden object column and
                            // the name column are read-only.
                            boolean[] columnEditable = new boolean[] {
                                false, false, true
                            };
                            // Indexes straight into columnTypes, so this array needs one entry per
                            // column.
                            @Override
                            public Class<?> getColumnClass(int columnIndex) {
                                return columnTypes[columnIndex];
                            }
                            // The row index is ignored: editability depends on the column alone.
                            @Override
                            public boolean isCellEditable(int rowIndex, int columnIndex) {
                                return columnEditable[columnIndex];
                            }
                        });
                        {
                            // The Monitor column is pinned to 70 pixels by equal min, max and
                            // preferred widths, leaving the rest of the width to the name column.
                            TableColumnModel cm = mTableSelectedSensors.getColumnModel();
                            cm.getColumn(1).setPreferredWidth(75);
                            cm.getColumn(2).setMinWidth(70);
                            cm.getColumn(2).setMaxWidth(70);
                            cm.getColumn(2).setPreferredWidth(70);
                        }
                        // Hiding both kinds of grid lines gives the table a plain list look.
                        mTableSelectedSensors.setShowHorizontalLines(false);
                        mTableSelectedSensors.setShowVerticalLines(false);
                        mScrollPane1.setViewportView(mTableSelectedSensors);
                    }
                    // The scroll pane spans columns 1 to 3 of row 3.
                    mContentPanelSensors.add(mScrollPane1, cc.xywh(1, 3, 3, 1));
                }
                mTabbedPaneNotificationSettings.addTab("1: Sensors", mContentPanelSensors);

                //======== mContentPanelNotificationDetails ========
                {
                    mContentPanelNotificationDetails.setBorder(new EmptyBorder(5, 5, 5, 5));
                    // The last row spec has the default grow weight, so the recipient list in row
                    // 7 takes any extra height.
                    mContentPanelNotificationDetails.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(70), 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1)
                        },
                        new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            new RowSpec(RowSpec.FILL, Sizes.DEFAULT, FormSpec.DEFAULT_GROW)
                        }));
                    mContentPanelNotificationDetails.add(mSeparator2, cc.xywh(1, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //---- mLabel1 ----
                    mLabel1.setText("Recipient's Email Address:");
                    // deriveFont keeps the label's own family and size and only adds bold to its
                    // existing style.
                    mLabel1.setFont(mLabel1.getFont().deriveFont(mLabel1.getFont().getStyle() | Font.BOLD));
                    // The label is right-aligned in column 1, next to the text field in column 3.
                    mContentPanelNotificationDetails.add(mLabel1, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                    mContentPanelNotificationDetails.add(mTextFieldEmailAddress, cc.xy(3, 3));

                    //---- mButtonAddEmail ----
                    mButtonAddEmail.setText("Add Address");
                    // Forwards clicks to the add handler.
                    mButtonAddEmail.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            buttonAddEmailActionPerformed(e);
                        }
                    });
                    // Add Address sits right-aligned under the label, with Remove Address centred
                    // under the text field in column 3.
                    mContentPanelNotificationDetails.add(mButtonAddEmail, cc.xywh(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //---- mButtonRemove ----
                    mButtonRemove.setText("Remove Address");
                    // Forwards clicks to the remove handler.
                    mButtonRemove.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            buttonRemoveActionPerformed(e);
                        }
                    });
                    // Centred in column 3 of row 5.
                    mContentPanelNotificationDetails.add(mButtonRemove, cc.xywh(3, 5, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                    //======== mScrollPane2 ========
                    {

                        //---- mListReceiverEmailAddresses ----
                        mListReceiverEmailAddresses.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        // The scroll pane lets the list show any number of addresses.
                        mScrollPane2.setViewportView(mListReceiverEmailAddresses);
                    }
                    // Spans all five columns of row 7, the row that grows.
                    mContentPanelNotificationDetails.add(mScrollPane2, cc.xywh(1, 7, 5, 1));
                }
                mTabbedPaneNotificationSettings.addTab("2: Notification Details", mContentPanelNotificationDetails);

                //======== mContentPanelAlertTemplates ========
                {
                    mContentPanelAlertTemplates.setBorder(new EmptyBorder(5, 5, 5, 5));
                    // Column 5 is reserved for the help label beside both templates; rows 3 to 7
                    // hold the new-alert template and rows 9 to 13 the cleared template.
                    mContentPanelAlertTemplates.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(70), 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(60), 1)
                        },
                        new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                        }));
                    mContentPanelAlertTemplates.add(mSeparator3, cc.xywh(1, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
                    // The first title spans all five columns and is centred across the tab.
                    mContentPanelAlertTemplates.add(mTitle1, cc.xywh(1, 3, 5, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                    //---- mLabel2 ----
                    mLabel2.setText("Subject:");
                    mLabel2.setFont(mLabel2.getFont().deriveFont(mLabel2.getFont().getStyle() | Font.BOLD));
                    mContentPanelAlertTemplates.add(mLabel2, cc.xywh(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //---- mTextFieldNewAlertSubject ----
                    mTextFieldNewAlertSubject.setText("A new alarm was raised for your aquarium");
                    // The new-alert subject text here is only a default; init replaces it with the
                    // stored subject.
                    mContentPanelAlertTemplates.add(mTextFieldNewAlertSubject, cc.xy(3, 5));

                    //---- mLabel11 ----
                    mLabel11.setText("<html><div style='font-size: 8px'>The following variables can be used:<br><br>${DATESTRING}<br><br>Where DATESTRING is a combination of<br>yyyy for year,<br>MM for month,<br>dd for day,<br>HH for hour,<br>mm for minute.<br>eg. ${yyyy-MM-dd HH:mm} becomes 2007-12-22 14:03</div>");
                    // The help label sits in column 5 and spans nine rows, 5 to 13, aligned to the
                    // top, so it stays beside both templates.
                    mContentPanelAlertTemplates.add(mLabel11, cc.xywh(5, 5, 1, 9, CellConstraints.DEFAULT, CellConstraints.TOP));

                    //---- mLabel4 ----
                    mLabel4.setText("Message Body:");
                    mLabel4.setFont(mLabel4.getFont().deriveFont(mLabel4.getFont().getStyle() | Font.BOLD));
                    mContentPanelAlertTemplates.add(mLabel4, cc.xywh(1, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //======== mScrollPane3 ========
                    {

                        //---- mTextAreaNewAlertBody ----
                        mTextAreaNewAlertBody.setRows(5);
                        mTextAreaNewAlertBody.setLineWrap(true);
                        mTextAreaNewAlertBody.setWrapStyleWord(true);
                        // Default body text, replaced by the stored body in init.
                        mTextAreaNewAlertBody.setText("The following sensor is currently in alarm: ");
                        // A fixed Helvetica font sets the look of both body areas.
                        mTextAreaNewAlertBody.setFont(new Font("Helvetica", Font.PLAIN, 11));
                        mScrollPane3.setViewportView(mTextAreaNewAlertBody);
                    }
                    mContentPanelAlertTemplates.add(mScrollPane3, cc.xy(3, 7));
                    // Unlike the first title, this one sits only in column 3, centred above the
                    // cleared-alert fields.
                    mContentPanelAlertTemplates.add(mTitle2, cc.xywh(3, 9, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                    //---- mLabel5 ----
                    mLabel5.setText("Subject:");
                    mLabel5.setFont(mLabel5.getFont().deriveFont(mLabel5.getFont().getStyle() | Font.BOLD));
                    mContentPanelAlertTemplates.add(mLabel5, cc.xywh(1, 11, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //---- mTextFieldAlertClearedSubject ----
                    mTextFieldAlertClearedSubject.setText("The alarm previously raised for your aquarium has been cleared");
                    mContentPanelAlertTemplates.add(mTextFieldAlertClearedSubject, cc.xy(3, 11));

                    //---- mLabel6 ----
                    mLabel6.setText("Message Body:");
                    mLabel6.setFont(mLabel6.getFont().deriveFont(mLabel6.getFont().getStyle() | Font.BOLD));
                    mContentPanelAlertTemplates.add(mLabel6, cc.xywh(1, 13, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //======== mScrollPane4 ========
                    {

                        //---- mTextAreaAlertClearedBody ----
                        mTextAreaAlertClearedBody.setRows(5);
                        mTextAreaAlertClearedBody.setLineWrap(true);
                        mTextAreaAlertClearedBody.setWrapStyleWord(true);
                        mTextAreaAlertClearedBody.setFont(new Font("Helvetica", Font.PLAIN, 11));
                        // Default body for the cleared template; init replaces it as well.
                        mTextAreaAlertClearedBody.setText("The following sensor is NOT in alarm anymore: ");
                        mScrollPane4.setViewportView(mTextAreaAlertClearedBody);
                    }
                    mContentPanelAlertTemplates.add(mScrollPane4, cc.xy(3, 13));
                }
                mTabbedPaneNotificationSettings.addTab("3: Alert Templates", mContentPanelAlertTemplates);

                //======== mContentPanelSummaryUpdates ========
                {
                    mContentPanelSummaryUpdates.setBorder(new EmptyBorder(5, 5, 5, 5));
                    // Rows 3 and 5 hold subject and frequency, row 7 the daily time panel, row 11
                    // the test-email separator and row 15 the test button.
                    mContentPanelSummaryUpdates.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(60), 0.5),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 0.5)
                        },
                        new RowSpec[] {
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.PARAGRAPH_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC,
                            FormFactory.LINE_GAP_ROWSPEC,
                            FormFactory.DEFAULT_ROWSPEC
                        }));
                    mContentPanelSummaryUpdates.add(mSeparator4, cc.xywh(1, 1, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //---- mLabel7 ----
                    mLabel7.setText("Summary Message Subject:");
                    // These labels use a fixed bold Helvetica at size 13 rather than deriving from
                    // their own font.
                    mLabel7.setFont(new Font("Helvetica", Font.BOLD, 13));
                    mContentPanelSummaryUpdates.add(mLabel7, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //---- mTextFieldSummaryStatusSubject ----
                    mTextFieldSummaryStatusSubject.setText("Summary of all aquatronica peripherals");
                    mContentPanelSummaryUpdates.add(mTextFieldSummaryStatusSubject, cc.xy(3, 3));

                    //---- mLabel3 ----
                    mLabel3.setText("Frequency Of Notification:");
                    mLabel3.setFont(new Font("Helvetica", Font.BOLD, 13));
                    mContentPanelSummaryUpdates.add(mLabel3, cc.xywh(1, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                    //---- mRadioButtonHourly ----
                    mRadioButtonHourly.setText("Hourly");
                    // Hourly sits on the frequency row; Daily and its time controls go on the next
                    // row inside mPanel1.
                    mContentPanelSummaryUpdates.add(mRadioButtonHourly, cc.xywh(3, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

                    //======== mPanel1 ========
                    {
                        // Column 1 holds the Daily radio, column 3 the label, column 5 the hour
                        // spinner, column 7 the colon and column 9 the minute spinner; the even
                        // columns are gaps.
                        mPanel1.setLayout(new FormLayout(
                            new ColumnSpec[] {
                                FormFactory.MIN_COLSPEC,
                                FormFactory.UNRELATED_GAP_COLSPEC,
                                FormFactory.DEFAULT_COLSPEC,
                                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                                FormFactory.DEFAULT_COLSPEC,
                                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                                FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                                FormFactory.DEFAULT_COLSPEC
                            },
                            RowSpec.decodeSpecs("default")));

                        //---- mRadioButtonDaily ----
                        mRadioButtonDaily.setText("Daily");
                        // Selected before the listener is attached, so no item event fires here;
                        // the time controls start enabled.
                        mRadioButtonDaily.setSelected(true);
                        // Forwards selection changes to the handler that enables or disables the
                        // time controls.
                        mRadioButtonDaily.addItemListener(new ItemListener() {
                            @Override
                            public void itemStateChanged(ItemEvent e) {
                                radioButtonDailyItemStateChanged(e);
                            }
                        });
                        mPanel1.add(mRadioButtonDaily, cc.xy(1, 1));

                        //---- mLabelAtWhatTime ----
                        mLabelAtWhatTime.setText("At what time?");
                        mPanel1.add(mLabelAtWhatTime, cc.xywh(3, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

                        //---- mSpinnerTimeHour ----
                        mSpinnerTimeHour.setModel(new SpinnerNumberModel(20, 0, 23, 1));
                        // The hour spinner's model, set just above, allows 0 to 23 and starts at
                        // 20, the value kept when no time is stored.
                        mPanel1.add(mSpinnerTimeHour, cc.xy(5, 1));

                        //---- mLabel9 ----
                        mLabel9.setText(":");
                        mLabel9.setHorizontalAlignment(SwingConstants.CENTER);
                        // The colon is centred in column 7, between the hour spinner in column 5
                        // and the minute spinner in column 9.
                        mPanel1.add(mLabel9, cc.xywh(7, 1, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                        //---- mSpinnerTimeMinute ----
                        mSpinnerTimeMinute.setModel(new SpinnerNumberModel(0, 0, 59, 1));
                        // The minute spinner allows 0 to 59 and starts at 0.
                        mPanel1.add(mSpinnerTimeMinute, cc.xy(9, 1));
                    }
                    // The panel shares column 3 with the other fields on this tab.
                    mContentPanelSummaryUpdates.add(mPanel1, cc.xy(3, 7));
                    // The separator runs across all five columns on row 11.
                    mContentPanelSummaryUpdates.add(mSeparator5, cc.xywh(1, 11, 5, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //---- mButtonTestEmails ----
                    mButtonTestEmails.setText("Send Test Email(s)");
                    // Forwards clicks to the test-email handler.
                    mButtonTestEmails.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            buttonTestEmailsActionPerformed(e);
                        }
                    });
                    // The test button spans all five columns of row 15 and is centred.
                    mContentPanelSummaryUpdates.add(mButtonTestEmails, cc.xywh(1, 15, 5, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
                }
                mTabbedPaneNotificationSettings.addTab("4: Summary Updates", mContentPanelSummaryUpdates);

                //======== mContentPanelPreferences ========
                {
                    // Labels go right-aligned in column 1 and each spinner panel in column 3.
                    mContentPanelPreferences.setLayout(new FormLayout(
                        new ColumnSpec[] {
                            new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(100), 0.5),
                            FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
                            new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 0.30000000000000004)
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
                            FormFactory.DEFAULT_ROWSPEC
                        }));
                    mContentPanelPreferences.add(mSeparator6, cc.xywh(1, 1, 3, 1));

                    //---- mLabel8 ----
                    mLabel8.setText("Dead time between alarm notifications:");
                    mLabel8.setFont(new Font("Helvetica", Font.BOLD, 13));
                    mContentPanelPreferences.add(mLabel8, cc.xy(1, 3));

                    //======== mPanel2 ========
                    {
                        // Each spinner panel puts the spinner in column 1 and its unit label in
                        // column 3.
                        mPanel2.setLayout(new FormLayout(
                            new ColumnSpec[] {
                                FormFactory.DEFAULT_COLSPEC,
                                FormFactory.RELATED_GAP_COLSPEC,
                                new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, FormSpec.DEFAULT_GROW)
                            },
                            RowSpec.decodeSpecs("default")));

                        //---- mSpinnerDeadTime ----
                        mSpinnerDeadTime.setMinimumSize(new Dimension(100, 26));
                        // Fixed minimum and preferred sizes keep the spinner 100 by 26 pixels
                        // whatever value it holds.
                        mSpinnerDeadTime.setPreferredSize(new Dimension(100, 26));
                        mPanel2.add(mSpinnerDeadTime, cc.xy(1, 1));

                        //---- mLabel10 ----
                        mLabel10.setText("seconds");
                        mLabel10.setFont(new Font("Helvetica", Font.ITALIC, 13));
                        mPanel2.add(mLabel10, cc.xy(3, 1));
                    }
                    // The dead-time panel sits on row 3, beside its label.
                    mContentPanelPreferences.add(mPanel2, cc.xy(3, 3));

                    //---- mLabel12 ----
                    mLabel12.setText("Delay after disconnect from controller before raising alert:");
                    mLabel12.setFont(new Font("Helvetica", Font.BOLD, 13));
                    mContentPanelPreferences.add(mLabel12, cc.xy(1, 5));

                    //======== mPanel3 ========
                    {
                        // Same spinner-plus-unit layout as mPanel2.
                        mPanel3.setLayout(new FormLayout(
                            new ColumnSpec[] {
                                FormFactory.DEFAULT_COLSPEC,
                                FormFactory.RELATED_GAP_COLSPEC,
                                new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, FormSpec.DEFAULT_GROW)
                            },
                            RowSpec.decodeSpecs("default")));

                        //---- mSpinnerDisconnectDelay ----
                        mSpinnerDisconnectDelay.setMinimumSize(new Dimension(100, 26));
                        // Same fixed size as the dead-time spinner, so the two line up.
                        mSpinnerDisconnectDelay.setPreferredSize(new Dimension(100, 26));
                        mPanel3.add(mSpinnerDisconnectDelay, cc.xy(1, 1));

                        //---- mLabel13 ----
                        mLabel13.setText("seconds");
                        mLabel13.setFont(new Font("Helvetica", Font.ITALIC, 13));
                        mPanel3.add(mLabel13, cc.xy(3, 1));
                    }
                    // The disconnect-delay panel sits on row 5, beside its label.
                    mContentPanelPreferences.add(mPanel3, cc.xy(3, 5));
                }
                // This tab is added last and its title has no number prefix.
                mTabbedPaneNotificationSettings.addTab("Preferences", mContentPanelPreferences);
            }
            // The tabbed pane fills the centre of the dialog pane, above the button bar.
            mDialogPane.add(mTabbedPaneNotificationSettings, BorderLayout.CENTER);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // A fixed starting size, applied after all content is added.
        setSize(860, 400);
        // Centres the dialog over its owner once the size is known.
        setLocationRelativeTo(getOwner());

        //---- buttonGroup1 ----
        ButtonGroup buttonGroup1 = new ButtonGroup();
        // Grouping makes Hourly and Daily mutually exclusive; choosing Hourly deselects Daily,
        // which fires the Daily item listener and disables the time controls.
        buttonGroup1.add(mRadioButtonHourly);
        buttonGroup1.add(mRadioButtonDaily);
        // JFormDesigner - End of component initialization  //GEN-END:initComponents
    }

    // JFormDesigner - Variables declaration - DO NOT MODIFY  //GEN-BEGIN:variables
    private Configuration mConfiguration;
    private JPanel mDialogPane;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;
    private JTabbedPane mTabbedPaneNotificationSettings;
    private JPanel mContentPanelPreferences2;
    private JComponent mSeparator7;
    private JCheckBox mCheckBoxEnableAlarmNotification;
    private JCheckBox mCheckBoxEnableAlarmOnMissingDevicesNotification;
    private JCheckBox mCheckBoxEnableAlarmOnAquaStatDisconnect;
    private JCheckBox mCheckBoxEnableSummaryNotifications;
    private JPanel mContentPanelSensors;
    private JComponent mSeparator1;
    private JScrollPane mScrollPane1;
    private JTable mTableSelectedSensors;
    private JPanel mContentPanelNotificationDetails;
    private JComponent mSeparator2;
    private JLabel mLabel1;
    private JTextField mTextFieldEmailAddress;
    private JButton mButtonAddEmail;
    private JButton mButtonRemove;
    private JScrollPane mScrollPane2;
    private JList mListReceiverEmailAddresses;
    private JPanel mContentPanelAlertTemplates;
    private JComponent mSeparator3;
    private JLabel mTitle1;
    private JLabel mLabel2;
    private JTextField mTextFieldNewAlertSubject;
    private JLabel mLabel11;
    private JLabel mLabel4;
    private JScrollPane mScrollPane3;
    private JTextArea mTextAreaNewAlertBody;
    private JLabel mTitle2;
    private JLabel mLabel5;
    private JTextField mTextFieldAlertClearedSubject;
    private JLabel mLabel6;
    private JScrollPane mScrollPane4;
    private JTextArea mTextAreaAlertClearedBody;
    private JPanel mContentPanelSummaryUpdates;
    private JComponent mSeparator4;
    private JLabel mLabel7;
    private JTextField mTextFieldSummaryStatusSubject;
    private JLabel mLabel3;
    private JRadioButton mRadioButtonHourly;
    private JPanel mPanel1;
    private JRadioButton mRadioButtonDaily;
    private JLabel mLabelAtWhatTime;
    private JSpinner mSpinnerTimeHour;
    private JLabel mLabel9;
    private JSpinner mSpinnerTimeMinute;
    private JComponent mSeparator5;
    private JButton mButtonTestEmails;
    private JPanel mContentPanelPreferences;
    private JComponent mSeparator6;
    private JLabel mLabel8;
    private JPanel mPanel2;
    private JSpinner mSpinnerDeadTime;
    private JLabel mLabel10;
    private JLabel mLabel12;
    private JPanel mPanel3;
    private JSpinner mSpinnerDisconnectDelay;
    private JLabel mLabel13;
    // JFormDesigner - End of variables declaration  //GEN-END:variables
}
