/*
 * Shows a modal preferences dialog that loads the saved Configuration into its controls, lets the
 * user edit them across three tabs, and on OK checks the numeric inputs and writes every value
 * into a new MutableConfiguration that it then saves. The constructor builds all widgets through
 * initComponents first, because both the loading code and the listeners use the fields it assigns.
 * Item listeners on the two database radio buttons and the SMTP authentication check box enable or
 * disable the dependent fields through togglePostgreSQLParams and setSMTPAuthStatus. The
 * constructor calls those same helpers once after loading, since setting a control to the state it
 * already has fires no item event. Cancel, or closing the window, disposes the dialog without
 * saving anything.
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
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.config.Configuration.WaterParameters.WaterParameterType;
import za.co.quanovex.aquatronica.config.MutableConfiguration;
import za.co.quanovex.aquatronica.config.MutableConfiguration.MutableWaterParameters;
import za.co.quanovex.aquatronica.helpers.BugManager;

/**
 * Every widget is a private field assigned in initComponents. The constructor does not show the
 * dialog; because it is modal, a caller's setVisible(true) blocks until OK succeeds or the dialog
 * is cancelled or closed.
 */
public class PreferencesForm extends JDialog {

	/**
	 * The declared IOException can only come from the Configuration calls, since building the
	 * widgets throws no checked exceptions.
	 */
	public PreferencesForm(Frame owner) throws IOException {
		super(owner);
		// Must run first: every field used below is null until initComponents assigns it, and the
		// item listeners it attaches are what keep the dependent fields in step from here on.
		initComponents();
		
		// Without a saved configuration the widgets keep the defaults set in initComponents:
		// embedded database, spinners at 15, 15, 15 and 60, and annotations ticked. An OK then
		// writes a first configuration from those values.
		if(Configuration.configExists()) {
			Configuration vConfig = new Configuration();
			// The item listeners are already attached at this point. Selecting the remote button
			// fires a SELECTED event that enables the PostgreSQL fields. Selecting embedded, which
			// initComponents already selected, changes nothing and so fires no event.
			if(vConfig.isEmbedded()) {
				mRadioButtonDBTypeEmbedded.setSelected(true);
			} else {
				mRadioButtonDBTypeRemote.setSelected(true);
			}

			mTextFieldIP.setText(vConfig.getIP());
			// Ports and graph sizes go into plain text fields as decimal strings, so OK has to
			// check them again with Utils.isValidInteger before parsing them.
			mTextFieldPort.setText(Integer.toString(vConfig.getPort()));
			// Spinner values are set directly. OK later casts getValue() to Integer, so the values
			// placed here must be Integer objects for that cast to work.
			mTextFieldPollInterval.setValue(vConfig.getInterval());
			mTextFieldDiscretePollInterval.setValue(vConfig.getDiscreteInterval());
			mTextFieldGraphThreshold.setValue(vConfig.getGraphIntervalThreshold());
			mTextFieldGraphWidth.setText(Integer.toString(vConfig.getGraphWidth()));
			mTextFieldGraphHeight.setText(Integer.toString(vConfig.getGraphHeight()));
			mCheckBoxTankMaintenanceLogAnnotations.setSelected(vConfig.isShowTankMaintenanceLogAnnotations());
			mCheckBoxKeepMainWindowOnTop.setSelected(vConfig.isKeepMainWindowOnTop());
			// The stored password is shown masked. OK reads it back through getPassword and saves
			// it whatever database type is chosen.
			mPasswordFieldPassword.setText(vConfig.getPassword());
			
			mTextFieldPostgreSQLIP.setText(vConfig.getPostgreSQLIP());
			mTextFieldPostgreSQLPort.setText(Integer.toString(vConfig.getPostgreSQLPort()));
			mTextFieldPostgreSQLUser.setText(vConfig.getPostgreSQLUser());
			mPasswordFieldPostgreSQLPassword.setText(vConfig.getPostgreSQLPassword());
			mTextFieldPostgreSQLDBName.setText(vConfig.getPostgreSQLDBName());
			// Needed for the embedded case. There no item event fired above, and text fields and
			// labels start enabled, so without this call the PostgreSQL inputs would stay
			// editable. In the remote case it repeats what the listener already did.
			togglePostgreSQLParams(vConfig.isEmbedded());

			mTextFieldSMTPIP.setText(vConfig.getSMTPIP());
			mTextFieldSMTPPort.setText(Integer.toString(vConfig.getSMTPPort()));
			mTextFieldMailFrom.setText(vConfig.getMailFromAddress());
			
			// Each of these sixteen check boxes is tied to one WaterParameterType constant. OK
			// writes the same pairs back, so a new parameter box needs a line both here and in the
			// save step.
			mCheckBoxTemp.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Temperature));
			mCheckBoxpH.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.pH));
			mCheckBoxSalinity.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Salinity));
			mCheckBoxAmmonia.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Ammonia));
			mCheckBoxAlkalinity.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Alkalinity));
			mCheckBoxCalcium.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Calcium));
			mCheckBoxMagnesium.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Magnesium));
			mCheckBoxPhosphate.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Phosphate));
			mCheckBoxNitrite.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Nitrite));
			mCheckBoxNitrate.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Nitrate));
			mCheckBoxSilica.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Silica));
			mCheckBoxIodine.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Iodine));
			mCheckBoxStrontium.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Strontium));
			mCheckBoxORP.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.ORP));
			mCheckBoxBoron.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Boron));
			mCheckBoxIron.setSelected(vConfig.getWaterParameters().isTypeEnabled(Configuration.WaterParameters.WaterParameterType.Iron));
			
			mCheckBoxUseSMTPAuth.setSelected(vConfig.isSMTPAuthEnabled());
			mTextFieldSMTPAuthUsername.setText(vConfig.getSMTPAuthUsername());
			mPasswordFieldSMTPAuthPassword.setText(vConfig.getSMTPAuthPassword());
			// Reads the box back instead of using the saved flag. When the flag is false the box
			// was already unticked and no event fired, so this call is what disables the username
			// and password widgets.
			setSMTPAuthStatus(mCheckBoxUseSMTPAuth.isSelected());
			
			mTextFieldRTMPollInterval.setValue(vConfig.getRTMPollingInterval());
			mCheckBoxRTMEnabled.setSelected(vConfig.isRTMPollingEnabled());
			mCheckBoxAutoSampling.setSelected(vConfig.isAutoSamplingEnabled());
			mCheckBoxRememberWindowPosition.setSelected(vConfig.isMainFrameRememberPosAndSize());
			// Enter then presses OK. This is set only when a saved configuration was loaded, so on
			// a first run Enter does not trigger OK.
			getRootPane().setDefaultButton(mOkButton);
		} else {
			// With no saved configuration, the embedded button is preselected in initComponents,
			// so the PostgreSQL fields start out disabled, and so do the unticked authentication's.
			togglePostgreSQLParams(mRadioButtonDBTypeEmbedded.isSelected());
			setSMTPAuthStatus(mCheckBoxUseSMTPAuth.isSelected());
		}
		
	}

	/**
	 * Discards every edit: only the OK path calls save, so closing here leaves the stored
	 * configuration as it was.
	 */
	private void cancelButtonActionPerformed(ActionEvent e) {
		dispose();
	}

	/**
	 * Runs the checks in a fixed order and stops at the first failure, showing a warning and
	 * leaving the dialog open with the edits intact. Only when every check passes is a new
	 * MutableConfiguration filled from the widgets, saved and the dialog disposed.
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		try {
			// Both interval checks work in seconds: the analogue minutes are multiplied by 60.
			// With 1 minute and 120 seconds, 60 < 120 gives the first warning. With 15 minutes and
			// 40 seconds, 900 is not below 40, but 900 % 40 = 20, so the divisibility warning
			// shows. With 15 minutes and 45 seconds both checks pass, since 900 = 20 × 45.
			if((Integer)mTextFieldPollInterval.getValue() * 60 < (Integer)mTextFieldDiscretePollInterval.getValue()) {
				JOptionPane.showMessageDialog(this, "The Analogue interval (minutes) cannot be less than the Discrete interval (seconds)", "Input Invalid", JOptionPane.WARNING_MESSAGE);
			} else if(((Integer)mTextFieldPollInterval.getValue() * 60) % (Integer)mTextFieldDiscretePollInterval.getValue() != 0) {
				JOptionPane.showMessageDialog(this, "The Analogue interval (minutes) must be evenly divisable by the Discrete interval (seconds)", "Input Invalid", JOptionPane.WARNING_MESSAGE);
			} else if(! Utils.isValidInteger(mTextFieldPort.getText())) {
				JOptionPane.showMessageDialog(this, "The Ethernet Module Port field is not a valid numeric value", "Input Problem", JOptionPane.WARNING_MESSAGE);
				// Focus moves to the field that failed so the user can correct it at once. The
				// port and size checks all do this, while the two interval warnings move no focus.
				mTextFieldPort.grabFocus();
			} else if(! Utils.isValidInteger(mTextFieldGraphWidth.getText())) {
				JOptionPane.showMessageDialog(this, "The Graph Width field is not a valid numeric value", "Input Problem", JOptionPane.WARNING_MESSAGE);
				mTextFieldGraphWidth.grabFocus();
			} else if(! Utils.isValidInteger(mTextFieldGraphHeight.getText())) {
				JOptionPane.showMessageDialog(this, "The Graph Height field is not a valid numeric value", "Input Problem", JOptionPane.WARNING_MESSAGE);
				mTextFieldGraphHeight.grabFocus();
			} else if(mRadioButtonDBTypeRemote.isSelected() && ! Utils.isValidInteger(mTextFieldPostgreSQLPort.getText())) {
				// This port check applies only when the remote database is chosen, matching the
				// save step, which writes PostgreSQL settings only in that case. With embedded
				// chosen, non-numeric text in the disabled port field is ignored.
				JOptionPane.showMessageDialog(this, "The PostgreSQL Port field is not a valid numeric value", "Input Problem", JOptionPane.WARNING_MESSAGE);
				mTextFieldPostgreSQLPort.grabFocus();
			} else if(! Utils.isEmptyString(mTextFieldSMTPPort.getText()) && (! Utils.isValidInteger(mTextFieldSMTPPort.getText()))) {
				// An empty SMTP port passes, and the save step then skips setSMTPPort altogether
				// rather than parsing empty text. Only non-empty text that is not an integer is
				// rejected.
				JOptionPane.showMessageDialog(this, "The SMTP Port field is not a valid numeric value", "Input Problem", JOptionPane.WARNING_MESSAGE);
				mTextFieldSMTPPort.grabFocus();
			} else {
				// Starts from a new MutableConfiguration, not the Configuration read in the
				// constructor. Every setting the dialog shows is set on it below, except the
				// PostgreSQL ones when embedded is chosen and the SMTP port when its field is
				// empty.
				MutableConfiguration vConfig = new MutableConfiguration();
				
				vConfig.setEmbedded(mRadioButtonDBTypeEmbedded.isSelected());
				vConfig.setIP(mTextFieldIP.getText());
				// The checks above rejected non-integer text in this field and both graph size
				// fields, so Utils.getInt is only reached with text that Utils.isValidInteger
				// accepted.
				vConfig.setPort(Utils.getInt(mTextFieldPort.getText()));
				// The three interval spinners are read as Integer. Their values are whole minutes,
				// seconds and minutes, already checked against each other above.
				vConfig.setInterval((Integer)mTextFieldPollInterval.getValue());
				vConfig.setDiscreteInterval((Integer)mTextFieldDiscretePollInterval.getValue());
				vConfig.setGraphIntervalThreshold((Integer)mTextFieldGraphThreshold.getValue());
				vConfig.setGraphWidth(Utils.getInt(mTextFieldGraphWidth.getText()));
				vConfig.setGraphHeight(Utils.getInt(mTextFieldGraphHeight.getText()));
				vConfig.setKeepMainWindowOnTop(mCheckBoxKeepMainWindowOnTop.isSelected());
				vConfig.setShowTankMaintenanceLogAnnotations(mCheckBoxTankMaintenanceLogAnnotations.isSelected());
				
				// Only the remote choice writes the PostgreSQL host, port, user, database name and
				// password. With embedded chosen these setters are not called at all.
				if(mRadioButtonDBTypeRemote.isSelected()) {
					vConfig.setPostgreSQLIP(mTextFieldPostgreSQLIP.getText());
					vConfig.setPostgreSQLPort(Utils.getInt(mTextFieldPostgreSQLPort.getText()));
					vConfig.setPostgreSQLUser(mTextFieldPostgreSQLUser.getText());
					vConfig.setPostgreSQLDBName(mTextFieldPostgreSQLDBName.getText());
					// getPassword returns a fresh char array. Once its contents are copied into a
					// String for the configuration, the loop below overwrites each element with
					// zero so the characters do not stay in the array.
					char[] vChars = mPasswordFieldPostgreSQLPassword.getPassword();
					vConfig.setPostgreSQLPassword(new String(vChars));
					for(int i=0;i<vChars.length;i++) vChars[i] = 0;
				}
				
				// This vChars is a new variable, because the earlier one was declared inside the
				// remote block. It is reused for the SMTP password further down and cleared the
				// same way each time.
				char[] vChars = mPasswordFieldPassword.getPassword();
				vConfig.setPassword(new String(vChars));
				for(int i=0;i<vChars.length;i++) vChars[i] = 0;

				vConfig.setSMTPIP(mTextFieldSMTPIP.getText());
				// Parsing is skipped for an empty port field. A non-empty value was already
				// checked to be an integer above.
				if(! Utils.isEmptyString(mTextFieldSMTPPort.getText())) vConfig.setSMTPPort(Utils.getInt(mTextFieldSMTPPort.getText()));
				vConfig.setMailFromAddress(mTextFieldMailFrom.getText());

				// The cast expects the water parameters of a MutableConfiguration to be a
				// MutableWaterParameters. If they are not, the ClassCastException reaches the
				// catch below and nothing is saved.
				MutableWaterParameters vWaterParameters = (MutableWaterParameters)vConfig.getWaterParameters(); 
				// Writes the sixteen check boxes back in the same pairing the constructor used to
				// load them.
				vWaterParameters.setTypeEnabled(WaterParameterType.Temperature, mCheckBoxTemp.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.pH, mCheckBoxpH.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Salinity, mCheckBoxSalinity.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Ammonia, mCheckBoxAmmonia.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Alkalinity, mCheckBoxAlkalinity.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Calcium, mCheckBoxCalcium.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Magnesium, mCheckBoxMagnesium.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Phosphate, mCheckBoxPhosphate.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Nitrite, mCheckBoxNitrite.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Nitrate, mCheckBoxNitrate.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Silica, mCheckBoxSilica.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Iodine, mCheckBoxIodine.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Strontium, mCheckBoxStrontium.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.ORP, mCheckBoxORP.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Boron, mCheckBoxBoron.isSelected());
				vWaterParameters.setTypeEnabled(WaterParameterType.Iron, mCheckBoxIron.isSelected());
				
				// The username and password are stored even when authentication is unticked, so
				// whatever the disabled fields hold is kept.
				vConfig.setSMTPAuthEnabled(mCheckBoxUseSMTPAuth.isSelected());
				vConfig.setSMTPAuthUsername(mTextFieldSMTPAuthUsername.getText());
				// Same copy-then-zero steps as for the other two passwords.
				vChars = mPasswordFieldSMTPAuthPassword.getPassword();
				vConfig.setSMTPAuthPassword(new String(vChars));
				for(int i=0;i<vChars.length;i++) vChars[i] = 0;
				
				vConfig.setRTMPollingInterval((Integer)mTextFieldRTMPollInterval.getValue());
				vConfig.setRTMPollingEnabled(mCheckBoxRTMEnabled.isSelected());
				vConfig.setAutoSamplingEnabled(mCheckBoxAutoSampling.isSelected());
				vConfig.setMainFrameRememberPosAndSize(mCheckBoxRememberWindowPosition.isSelected());
				
				// save runs before dispose. If save throws, the catch reports the error and the
				// dialog stays open with the user's input still in it.
				vConfig.save();
				dispose();
			}
		} catch(Exception exc) {
			// Every exception from the checks, parsing, casts or save ends here with the dialog as
			// the message parent. The dialog is neither closed nor reset, so the user can retry.
			BugManager.handleError(this, exc);
		}
		
		

	}

	/**
	 * Radio buttons in one ButtonGroup fire DESELECTED on the old choice and SELECTED on the new
	 * one. Acting only on SELECTED means each switch calls togglePostgreSQLParams exactly once,
	 * from the handler of the newly chosen button.
	 */
	private void radioButtonDBTypeEmbeddedItemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) {
			togglePostgreSQLParams(true);
		}
	}

	/**
	 * Choosing the remote database passes false, which enables the PostgreSQL labels and fields.
	 */
	private void radioButtonDBTypeRemoteItemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED) {
			togglePostgreSQLParams(false);
		}		
	}

	/**
	 * true disables all five PostgreSQL inputs and their five labels; false enables them. Because
	 * of this inversion, callers pass the embedded state, not the remote one.
	 */
	private void togglePostgreSQLParams(boolean pEmbedded) {
		mTextFieldPostgreSQLIP.setEnabled(! pEmbedded);
		mTextFieldPostgreSQLPort.setEnabled(! pEmbedded);
		mTextFieldPostgreSQLUser.setEnabled(! pEmbedded);
		mPasswordFieldPostgreSQLPassword.setEnabled(! pEmbedded);
		mTextFieldPostgreSQLDBName.setEnabled(! pEmbedded);
		mLabelPostgreSQLIP.setEnabled(! pEmbedded);
		mLabelPostgreSQLPort.setEnabled(! pEmbedded);
		mLabelPostgreSQLUser.setEnabled(! pEmbedded);
		mLabelPostgreSQLPassword.setEnabled(! pEmbedded);
		mLabelPostgreSQLDBName.setEnabled(! pEmbedded);
	}

	/**
	 * Unlike the radio handlers this reacts to both states: ticking enables the credential widgets
	 * and unticking disables them.
	 */
	private void checkBoxUseSMTPAuthItemStateChanged(ItemEvent e) {
		setSMTPAuthStatus(e.getStateChange() == ItemEvent.SELECTED);
	}
	
	/**
	 * Only the username and password labels and fields change. The SMTP server, port and sender
	 * fields stay enabled in both cases.
	 */
	private void setSMTPAuthStatus(boolean pSelected) {
		mLabelSMTPAuthUserName.setEnabled(pSelected);
		mLabelSMTPAuthPwd.setEnabled(pSelected);
		mTextFieldSMTPAuthUsername.setEnabled(pSelected);
		mPasswordFieldSMTPAuthPassword.setEnabled(pSelected);
	}
	
	/**
	 * Creates every widget first, then arranges them into three tabs of nested FormLayout panels,
	 * and finally groups the radio buttons. It sets only defaults and never reads the
	 * configuration, which the constructor loads afterwards.
	 */
	private void initComponents() {
		// The factory supplies the titled separators that head each section.
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();

		mDialogPane = new JPanel();
		mButtonBar = new JPanel();
		mOkButton = new JButton();
		mCancelButton = new JButton();
		mTabbedPaneOptions = new JTabbedPane();
		mContentPanel = new JPanel();
		mSeparator1 = compFactory.createSeparator("Database Settings");
		mPanel1 = new JPanel();
		mLabel1 = new JLabel();
		mRadioButtonDBTypeEmbedded = new JRadioButton();
		mRadioButtonDBTypeRemote = new JRadioButton();
		mPanel7 = new JPanel();
		mLabelPostgreSQLIP = new JLabel();
		mTextFieldPostgreSQLIP = new JTextField();
		mLabelPostgreSQLUser = new JLabel();
		mTextFieldPostgreSQLUser = new JTextField();
		mLabelPostgreSQLPort = new JLabel();
		mTextFieldPostgreSQLPort = new JTextField();
		mLabelPostgreSQLPassword = new JLabel();
		mPasswordFieldPostgreSQLPassword = new JPasswordField();
		mLabelPostgreSQLDBName = new JLabel();
		mTextFieldPostgreSQLDBName = new JTextField();
		mSeparator2 = compFactory.createSeparator("Ethernet Module Settings");
		mPanel2 = new JPanel();
		mLabel2 = new JLabel();
		mTextFieldIP = new JTextField();
		mLabel3 = new JLabel();
		mTextFieldPort = new JTextField();
		mLabel4 = new JLabel();
		mTextFieldPollInterval = new JSpinner();
		mLabel5 = new JLabel();
		mLabel13 = new JLabel();
		mTextFieldDiscretePollInterval = new JSpinner();
		mLabel14 = new JLabel();
		mLabel6 = new JLabel();
		mPasswordFieldPassword = new JPasswordField();
		mSeparator3 = compFactory.createSeparator("Graph Preferences");
		mPanel3 = new JPanel();
		mLabel7 = new JLabel();
		mTextFieldGraphWidth = new JTextField();
		mLabel9 = new JLabel();
		mLabel8 = new JLabel();
		mTextFieldGraphHeight = new JTextField();
		mLabel10 = new JLabel();
		mLabel11 = new JLabel();
		mTextFieldGraphThreshold = new JSpinner();
		mLabel12 = new JLabel();
		mCheckBoxTankMaintenanceLogAnnotations = new JCheckBox();
		mSeparator4 = compFactory.createSeparator("Window/State Preferences");
		mPanel4 = new JPanel();
		mCheckBoxKeepMainWindowOnTop = new JCheckBox();
		mCheckBoxRememberWindowPosition = new JCheckBox();
		mCheckBoxAutoSampling = new JCheckBox();
		mCheckBoxRTMEnabled = new JCheckBox();
		mLabel17 = new JLabel();
		mTextFieldRTMPollInterval = new JSpinner();
		mLabel16 = new JLabel();
		mContentPanel3 = new JPanel();
		mSeparator7 = compFactory.createSeparator("Email Settings");
		mPanel8 = new JPanel();
		mLabelSMTPIP = new JLabel();
		mTextFieldSMTPIP = new JTextField();
		mLabelSMTPPort = new JLabel();
		mTextFieldSMTPPort = new JTextField();
		mLabelMailFrom = new JLabel();
		mTextFieldMailFrom = new JTextField();
		mCheckBoxUseSMTPAuth = new JCheckBox();
		mLabelSMTPAuthUserName = new JLabel();
		mTextFieldSMTPAuthUsername = new JTextField();
		mLabelSMTPAuthPwd = new JLabel();
		mPasswordFieldSMTPAuthPassword = new JPasswordField();
		mContentPanel2 = new JPanel();
		mSeparator5 = compFactory.createSeparator("Critical Water Parameters To Monitor Manually");
		mPanel5 = new JPanel();
		mCheckBoxTemp = new JCheckBox();
		mCheckBoxpH = new JCheckBox();
		mCheckBoxSalinity = new JCheckBox();
		mCheckBoxAmmonia = new JCheckBox();
		mCheckBoxAlkalinity = new JCheckBox();
		mCheckBoxCalcium = new JCheckBox();
		mCheckBoxMagnesium = new JCheckBox();
		mCheckBoxPhosphate = new JCheckBox();
		mSeparator6 = compFactory.createSeparator("Other Water Parameters To Monitor Manually");
		mPanel6 = new JPanel();
		mCheckBoxNitrite = new JCheckBox();
		mCheckBoxNitrate = new JCheckBox();
		mCheckBoxSilica = new JCheckBox();
		mCheckBoxIodine = new JCheckBox();
		mCheckBoxStrontium = new JCheckBox();
		mCheckBoxORP = new JCheckBox();
		mCheckBoxBoron = new JCheckBox();
		mCheckBoxIron = new JCheckBox();
		mLabel15 = new JLabel();

		// One CellConstraints is reused for every add. Each cc.xy or cc.xywh call reconfigures it
		// and returns it, and FormLayout keeps its own copy when a component is added, so later
		// calls do not move components added earlier.
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle("Preferences");
		// Closing the window behaves like Cancel: the dialog is disposed and nothing is saved.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// Modal, so while the dialog is shown it blocks input to its owner until it is disposed.
		setModal(true);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== mDialogPane ========
		{
			// Gives the whole dialog content the standard JGoodies dialog margin.
			mDialogPane.setBorder(Borders.DIALOG_BORDER);
			mDialogPane.setLayout(new BorderLayout());

			//======== mButtonBar ========
			{
				mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The glue column comes first and takes the spare width, pushing both buttons to
				// the right. OK sits in column 2 and Cancel in column 4, with a related gap in
				// column 3 between them.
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
				// Forwards the click to okButtonActionPerformed, which runs the checks and the
				// save.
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

			//======== mTabbedPaneOptions ========
			{

				//======== mContentPanel ========
				{
					mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
					// Odd rows hold content and even rows are line gaps. The separators sit in
					// rows 1, 5, 9 and 13 and their panels in rows 3, 7, 11 and 15. Column 1 takes
					// all extra width; nothing is added to columns 2 or 3.
					mContentPanel.setLayout(new FormLayout(
						new ColumnSpec[] {
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC
						},
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0.7),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0)
						}));
					mContentPanel.add(mSeparator1, cc.xy(1, 1));

					//======== mPanel1 ========
					{
						// Row 1 holds the type label and the two radio buttons, and row 3 holds
						// mPanel7 spanning all five columns. The first row is at least 15 dlu
						// tall.
						mPanel1.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(110), 0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
							},
							new RowSpec[] {
								new RowSpec("max(min;15dlu)"),
								FormFactory.LINE_GAP_ROWSPEC,
								new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0)
							}));

						//---- mLabel1 ----
						mLabel1.setText("Database Type:");
						mLabel1.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel1.add(mLabel1, cc.xy(1, 1));

						//---- mRadioButtonDBTypeEmbedded ----
						mRadioButtonDBTypeEmbedded.setText("Embedded Derby DB");
						// Embedded is selected before its listener is attached, so this selection
						// triggers no handler. That is why the constructor calls
						// togglePostgreSQLParams itself.
						mRadioButtonDBTypeEmbedded.setSelected(true);
						// Forwards item events to the embedded handler, which acts only on
						// selection.
						mRadioButtonDBTypeEmbedded.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent e) {
								radioButtonDBTypeEmbeddedItemStateChanged(e);
							}
						});
						mPanel1.add(mRadioButtonDBTypeEmbedded, cc.xy(3, 1));

						//---- mRadioButtonDBTypeRemote ----
						mRadioButtonDBTypeRemote.setText("External PostgreSQL DB");
						mRadioButtonDBTypeRemote.setSelectedIcon(null);
						mRadioButtonDBTypeRemote.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent e) {
								radioButtonDBTypeRemoteItemStateChanged(e);
							}
						});
						mPanel1.add(mRadioButtonDBTypeRemote, cc.xy(5, 1));

						//======== mPanel7 ========
						{
							// Two label and field pairs per row: labels in columns 1 and 5, fields
							// in columns 3 and 7. The column groups set right after this give both
							// label columns one shared width and both field columns another, so
							// the two halves line up.
							mPanel7.setLayout(new FormLayout(
								new ColumnSpec[] {
									new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0),
									FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
									new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
									FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
									new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 0.5),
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
							((FormLayout)mPanel7.getLayout()).setColumnGroups(new int[][] {{1, 5}, {3, 7}});

							//---- mLabelPostgreSQLIP ----
							mLabelPostgreSQLIP.setText("PostgreSQL IP:");
							mLabelPostgreSQLIP.setFont(new Font("Helvetica", Font.BOLD, 11));
							mPanel7.add(mLabelPostgreSQLIP, cc.xy(1, 1));

							//---- mTextFieldPostgreSQLIP ----
							mTextFieldPostgreSQLIP.setPreferredSize(new Dimension(150, 25));
							mPanel7.add(mTextFieldPostgreSQLIP, cc.xy(3, 1));

							//---- mLabelPostgreSQLUser ----
							mLabelPostgreSQLUser.setText("PostgreSQL User:");
							mLabelPostgreSQLUser.setFont(new Font("Helvetica", Font.BOLD, 11));
							mPanel7.add(mLabelPostgreSQLUser, cc.xy(5, 1));
							mPanel7.add(mTextFieldPostgreSQLUser, cc.xy(7, 1));

							//---- mLabelPostgreSQLPort ----
							mLabelPostgreSQLPort.setText("PostgreSQL Port:");
							mLabelPostgreSQLPort.setFont(new Font("Helvetica", Font.BOLD, 11));
							mPanel7.add(mLabelPostgreSQLPort, cc.xy(1, 3));
							mPanel7.add(mTextFieldPostgreSQLPort, cc.xy(3, 3));

							//---- mLabelPostgreSQLPassword ----
							mLabelPostgreSQLPassword.setText("PostgreSQL Password:");
							mLabelPostgreSQLPassword.setFont(new Font("Helvetica", Font.BOLD, 11));
							mPanel7.add(mLabelPostgreSQLPassword, cc.xy(5, 3));
							mPanel7.add(mPasswordFieldPostgreSQLPassword, cc.xy(7, 3));

							//---- mLabelPostgreSQLDBName ----
							mLabelPostgreSQLDBName.setText("PostgreSQL DB Name:");
							mLabelPostgreSQLDBName.setFont(new Font("Helvetica", Font.BOLD, 11));
							mPanel7.add(mLabelPostgreSQLDBName, cc.xy(1, 5));
							mPanel7.add(mTextFieldPostgreSQLDBName, cc.xy(3, 5));
						}
						// Spans columns 1 to 5 of row 3, so the PostgreSQL block sits under the
						// radio buttons across the whole panel width.
						mPanel1.add(mPanel7, cc.xywh(1, 3, 5, 1));
					}
					// Insets of 5 pixels top and bottom and 10 pixels left and right indent the
					// panel under its separator. The other three General panels use the same
					// insets.
					mContentPanel.add(mPanel1, new CellConstraints(1, 3, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(5, 10, 5, 10)));
					mContentPanel.add(mSeparator2, cc.xy(1, 5));

					//======== mPanel2 ========
					{
						// Right-aligned labels sit in a 120 dlu column, inputs in a 100 dlu
						// column, and unit labels such as minutes or seconds in the left-aligned
						// column 5.
						mPanel2.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(120), 0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(Sizes.dluX(100)),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 1.0)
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

						//---- mLabel2 ----
						mLabel2.setText("IP Address:");
						mLabel2.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel2.add(mLabel2, cc.xy(1, 1));
						mPanel2.add(mTextFieldIP, cc.xy(3, 1));

						//---- mLabel3 ----
						mLabel3.setText("Port:");
						mLabel3.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel2.add(mLabel3, cc.xy(1, 3));
						mPanel2.add(mTextFieldPort, cc.xy(3, 3));

						//---- mLabel4 ----
						mLabel4.setText("Analogue Sensor Poll Interval:");
						mLabel4.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel2.add(mLabel4, cc.xy(1, 5));

						//---- mTextFieldPollInterval ----
						mTextFieldPollInterval.setModel(new SpinnerNumberModel(15, 1, null, 1));
						// The model set just before makes the analogue interval an Integer spinner
						// that starts at 15, has minimum 1 and no maximum, and steps by 1.
						mTextFieldPollInterval.setToolTipText("<html>The time interval (in minutes) to poll the Ethernet module<br> \nfor a status update, for analogue sensors only.  Analogue<br> \nsensors are sensors that have continuous values, and not<br>\na specific set of states, like Temperature, pH etc.");
						mPanel2.add(mTextFieldPollInterval, cc.xy(3, 5));

						//---- mLabel5 ----
						mLabel5.setText("minutes");
						mLabel5.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel2.add(mLabel5, cc.xy(5, 5));

						//---- mLabel13 ----
						mLabel13.setText("Discrete Sensor Poll Interval:");
						mLabel13.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel2.add(mLabel13, cc.xy(1, 7));

						//---- mTextFieldDiscretePollInterval ----
						mTextFieldDiscretePollInterval.setToolTipText("<html>The time interval (in seconds) to poll the Ethernet module<br> \nfor a status update, for discrete sensors only.  Discrete<br> \nsensors are sensors that have a specific set of values, and not<br>\na continues, like Water Leak, Level etc.<br>\n<br>\nIt is customary to keep this interval very short so that a state<br>\nchange can quickly be detected, and any duty cycle calculations<br>\nto be more accurate.  ");
						// A minimum of 15 keeps any value entered through this spinner well away
						// from zero, which OK uses as the divisor of its modulo check. The default
						// of 15 seconds divides the default 15-minute analogue interval evenly,
						// since 900 % 15 = 0.
						mTextFieldDiscretePollInterval.setModel(new SpinnerNumberModel(15, 15, null, 1));
						mPanel2.add(mTextFieldDiscretePollInterval, cc.xy(3, 7));

						//---- mLabel14 ----
						mLabel14.setText("seconds");
						mLabel14.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel2.add(mLabel14, cc.xy(5, 7));

						//---- mLabel6 ----
						mLabel6.setText("Module Password");
						mLabel6.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel2.add(mLabel6, cc.xy(1, 9));
						// The module password field shares row 9 with its label. Its text is saved
						// on OK for both database types.
						mPanel2.add(mPasswordFieldPassword, cc.xy(3, 9));
					}
					mContentPanel.add(mPanel2, new CellConstraints(1, 7, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(5, 10, 5, 10)));
					mContentPanel.add(mSeparator3, cc.xy(1, 9));

					//======== mPanel3 ========
					{
						// Same label, input and unit arrangement as the module panel, but with a
						// 110 dlu label column. Row 7 holds the annotations check box.
						mPanel3.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(110), 0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(Sizes.dluX(100)),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 1.0)
							},
							new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC
							}));

						//---- mLabel7 ----
						mLabel7.setText("Default Graph Width:");
						mLabel7.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel3.add(mLabel7, cc.xy(1, 1));
						mPanel3.add(mTextFieldGraphWidth, cc.xy(3, 1));

						//---- mLabel9 ----
						mLabel9.setText("pixels");
						mLabel9.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel3.add(mLabel9, cc.xy(5, 1));

						//---- mLabel8 ----
						mLabel8.setText("Default Graph Height:");
						mLabel8.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel3.add(mLabel8, cc.xy(1, 3));
						mPanel3.add(mTextFieldGraphHeight, cc.xy(3, 3));

						//---- mLabel10 ----
						mLabel10.setText("pixels");
						mLabel10.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel3.add(mLabel10, cc.xy(5, 3));

						//---- mLabel11 ----
						mLabel11.setText("Graph Interval Threshold:");
						mLabel11.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel3.add(mLabel11, cc.xy(1, 5));

						//---- mTextFieldGraphThreshold ----
						mTextFieldGraphThreshold.setModel(new SpinnerNumberModel(15, 1, null, 1));
						// The threshold spinner model set before this line starts at 15, has
						// minimum 1 and no maximum.
						mPanel3.add(mTextFieldGraphThreshold, cc.xy(3, 5));

						//---- mLabel12 ----
						mLabel12.setText("minutes");
						mLabel12.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel3.add(mLabel12, cc.xy(5, 5));

						//---- mCheckBoxTankMaintenanceLogAnnotations ----
						mCheckBoxTankMaintenanceLogAnnotations.setText("Show Tank Maintenance Log Annotations");
						// Ticked by default, so a first-run save turns annotations on unless the
						// user unticks the box.
						mCheckBoxTankMaintenanceLogAnnotations.setSelected(true);
						// Spans columns 3 to 5 and aligns left, so the box starts under the input
						// column rather than under the labels.
						mPanel3.add(mCheckBoxTankMaintenanceLogAnnotations, cc.xywh(3, 7, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
					}
					mContentPanel.add(mPanel3, new CellConstraints(1, 11, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(5, 10, 5, 10)));
					mContentPanel.add(mSeparator4, cc.xy(1, 13));

					//======== mPanel4 ========
					{
						// Row 1 holds the on-top, remember-position and auto-sampling boxes. Row 3
						// holds the RTM box, its interval label, the spinner and the unit label.
						// The 30 dlu column 7 holds the spinner.
						mPanel4.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0),
								FormFactory.UNRELATED_GAP_COLSPEC,
								new ColumnSpec(Sizes.dluX(80)),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(Sizes.dluX(30)),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(60), 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
							},
							new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC
							}));

						//---- mCheckBoxKeepMainWindowOnTop ----
						mCheckBoxKeepMainWindowOnTop.setText("Keep Main Window On Top");
						mPanel4.add(mCheckBoxKeepMainWindowOnTop, cc.xywh(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

						//---- mCheckBoxRememberWindowPosition ----
						mCheckBoxRememberWindowPosition.setText("Remember Window Position");
						// Spans columns 5 to 7, so it lines up above the RTM label and spinner in
						// row 3.
						mPanel4.add(mCheckBoxRememberWindowPosition, cc.xywh(5, 1, 3, 1));

						//---- mCheckBoxAutoSampling ----
						mCheckBoxAutoSampling.setText("Auto Sampling");
						mPanel4.add(mCheckBoxAutoSampling, cc.xywh(9, 1, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

						//---- mCheckBoxRTMEnabled ----
						mCheckBoxRTMEnabled.setText("Auto Real Time Monitoring");
						mPanel4.add(mCheckBoxRTMEnabled, cc.xywh(3, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

						//---- mLabel17 ----
						mLabel17.setText("RTM Interval:");
						mLabel17.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel4.add(mLabel17, cc.xywh(5, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.CENTER));

						//---- mTextFieldRTMPollInterval ----
						mTextFieldRTMPollInterval.setModel(new SpinnerNumberModel(60, 10, null, 1));
						// The model set just before defaults the RTM spinner to 60, with minimum
						// 10 and no maximum. The label beside it reads seconds.
						mTextFieldRTMPollInterval.setToolTipText("<html>The time interval (in minutes) to poll the Ethernet module<br> \nfor a status update, for analogue sensors only.  Analogue<br> \nsensors are sensors that have continuous values, and not<br>\na specific set of states, like Temperature, pH etc.");
						mPanel4.add(mTextFieldRTMPollInterval, cc.xy(7, 3));

						//---- mLabel16 ----
						mLabel16.setText("seconds");
						mLabel16.setFont(new Font("Helvetica", Font.ITALIC, 11));
						mPanel4.add(mLabel16, cc.xywh(9, 3, 3, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
					}
					mContentPanel.add(mPanel4, new CellConstraints(1, 15, 1, 1, CellConstraints.DEFAULT, CellConstraints.DEFAULT, new Insets(5, 10, 5, 10)));
				}
				// Tabs appear in the order they are added: General, Notifications, then the water
				// parameters.
				mTabbedPaneOptions.addTab("General", mContentPanel);


				//======== mContentPanel3 ========
				{
					mContentPanel3.setBorder(new EmptyBorder(5, 5, 5, 5));
					mContentPanel3.setLayout(new FormLayout(
						new ColumnSpec[] {
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC
						},
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.TOP, Sizes.DEFAULT, 0.7),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0)
						}));
					// Same row pattern as the General tab, but only the separator in row 1 and
					// mPanel8 in row 3 are placed.
					mContentPanel3.add(mSeparator7, cc.xy(1, 1));

					//======== mPanel8 ========
					{
						// Rows 1 to 11 hold, in order: SMTP IP, port, sender address, the
						// authentication box, username and password. Labels go in column 1 and
						// inputs in column 3.
						mPanel8.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.RIGHT, Sizes.dluX(110), 0),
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
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0),
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC
							}));

						//---- mLabelSMTPIP ----
						mLabelSMTPIP.setText("SMTP Server IP Address:");
						mLabelSMTPIP.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel8.add(mLabelSMTPIP, cc.xy(1, 1));
						mPanel8.add(mTextFieldSMTPIP, cc.xy(3, 1));

						//---- mLabelSMTPPort ----
						mLabelSMTPPort.setText("SMTP Server Port:");
						mLabelSMTPPort.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel8.add(mLabelSMTPPort, cc.xy(1, 3));
						mPanel8.add(mTextFieldSMTPPort, cc.xy(3, 3));

						//---- mLabelMailFrom ----
						mLabelMailFrom.setText("Sender's Email Address:");
						mLabelMailFrom.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel8.add(mLabelMailFrom, cc.xy(1, 5));
						mPanel8.add(mTextFieldMailFrom, cc.xy(3, 5));

						//---- mCheckBoxUseSMTPAuth ----
						mCheckBoxUseSMTPAuth.setText("Use SMTP Authentication");
						// Forwards both tick and untick events to
						// checkBoxUseSMTPAuthItemStateChanged.
						mCheckBoxUseSMTPAuth.addItemListener(new ItemListener() {
							@Override
							public void itemStateChanged(ItemEvent e) {
								checkBoxUseSMTPAuthItemStateChanged(e);
							}
						});
						// Placed in the input column with no label beside it, directly above the
						// credentials it controls.
						mPanel8.add(mCheckBoxUseSMTPAuth, cc.xy(3, 7));

						//---- mLabelSMTPAuthUserName ----
						mLabelSMTPAuthUserName.setText("Username:");
						mLabelSMTPAuthUserName.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel8.add(mLabelSMTPAuthUserName, cc.xy(1, 9));
						mPanel8.add(mTextFieldSMTPAuthUsername, cc.xy(3, 9));

						//---- mLabelSMTPAuthPwd ----
						mLabelSMTPAuthPwd.setText("Password:");
						mLabelSMTPAuthPwd.setFont(new Font("Helvetica", Font.BOLD, 11));
						mPanel8.add(mLabelSMTPAuthPwd, cc.xy(1, 11));
						mPanel8.add(mPasswordFieldSMTPAuthPassword, cc.xy(3, 11));
					}
					mContentPanel3.add(mPanel8, cc.xy(1, 3));
				}
				mTabbedPaneOptions.addTab("Notifications", mContentPanel3);


				//======== mContentPanel2 ========
				{
					mContentPanel2.setBorder(new EmptyBorder(5, 5, 5, 5));
					mContentPanel2.setLayout(new FormLayout(
						new ColumnSpec[] {
							new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
							FormFactory.DEFAULT_COLSPEC
						},
						new RowSpec[] {
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 0.7),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.FILL, Sizes.DEFAULT, 1.0),
							FormFactory.LINE_GAP_ROWSPEC,
							FormFactory.DEFAULT_ROWSPEC,
							FormFactory.LINE_GAP_ROWSPEC,
							new RowSpec(RowSpec.CENTER, Sizes.DEFAULT, 1.0)
						}));
					mContentPanel2.add(mSeparator5, cc.xy(1, 1));

					//======== mPanel5 ========
					{
						// Four fill columns tied by one column group, so all four share a width.
						// The eight boxes fill two rows of four.
						mPanel5.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
							},
							new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC
							}));
						((FormLayout)mPanel5.getLayout()).setColumnGroups(new int[][] {{1, 3, 5, 7}});

						//---- mCheckBoxTemp ----
						mCheckBoxTemp.setText("Temperature");
						mPanel5.add(mCheckBoxTemp, cc.xy(1, 1));

						//---- mCheckBoxpH ----
						mCheckBoxpH.setText("pH");
						mPanel5.add(mCheckBoxpH, cc.xy(3, 1));

						//---- mCheckBoxSalinity ----
						mCheckBoxSalinity.setText("Salinity");
						mPanel5.add(mCheckBoxSalinity, cc.xy(5, 1));

						//---- mCheckBoxAmmonia ----
						mCheckBoxAmmonia.setText("Ammonia");
						mPanel5.add(mCheckBoxAmmonia, cc.xy(7, 1));

						//---- mCheckBoxAlkalinity ----
						mCheckBoxAlkalinity.setText("Alkalinity");
						mPanel5.add(mCheckBoxAlkalinity, cc.xy(1, 3));

						//---- mCheckBoxCalcium ----
						mCheckBoxCalcium.setText("Calcium");
						mPanel5.add(mCheckBoxCalcium, cc.xy(3, 3));

						//---- mCheckBoxMagnesium ----
						mCheckBoxMagnesium.setText("Magnesium");
						mPanel5.add(mCheckBoxMagnesium, cc.xy(5, 3));

						//---- mCheckBoxPhosphate ----
						mCheckBoxPhosphate.setText("Phosphate");
						mPanel5.add(mCheckBoxPhosphate, cc.xy(7, 3));
					}
					// The critical-parameter grid sits in row 3 under its separator, and the other
					// parameters follow from row 5.
					mContentPanel2.add(mPanel5, cc.xy(1, 3));
					mContentPanel2.add(mSeparator6, cc.xy(1, 5));

					//======== mPanel6 ========
					{
						// Same four-equal-column grid as mPanel5, holding the remaining eight
						// parameter boxes.
						mPanel6.setLayout(new FormLayout(
							new ColumnSpec[] {
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
								FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
								new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0)
							},
							new RowSpec[] {
								FormFactory.DEFAULT_ROWSPEC,
								FormFactory.LINE_GAP_ROWSPEC,
								FormFactory.DEFAULT_ROWSPEC
							}));
						((FormLayout)mPanel6.getLayout()).setColumnGroups(new int[][] {{1, 3, 5, 7}});

						//---- mCheckBoxNitrite ----
						mCheckBoxNitrite.setText("Nitrite");
						mPanel6.add(mCheckBoxNitrite, cc.xy(1, 1));

						//---- mCheckBoxNitrate ----
						mCheckBoxNitrate.setText("Nitrate");
						mPanel6.add(mCheckBoxNitrate, cc.xy(3, 1));

						//---- mCheckBoxSilica ----
						mCheckBoxSilica.setText("Silica");
						mPanel6.add(mCheckBoxSilica, cc.xy(5, 1));

						//---- mCheckBoxIodine ----
						mCheckBoxIodine.setText("Iodine");
						mPanel6.add(mCheckBoxIodine, cc.xy(7, 1));

						//---- mCheckBoxStrontium ----
						mCheckBoxStrontium.setText("Strontium");
						mPanel6.add(mCheckBoxStrontium, cc.xy(1, 3));

						//---- mCheckBoxORP ----
						mCheckBoxORP.setText("ORP");
						mPanel6.add(mCheckBoxORP, cc.xy(3, 3));

						//---- mCheckBoxBoron ----
						mCheckBoxBoron.setText("Boron");
						mPanel6.add(mCheckBoxBoron, cc.xy(5, 3));

						//---- mCheckBoxIron ----
						mCheckBoxIron.setText("Iron");
						mPanel6.add(mCheckBoxIron, cc.xy(7, 3));
					}
					mContentPanel2.add(mPanel6, cc.xy(1, 7));

					//---- mLabel15 ----
					mLabel15.setText("<html><font style=\"color: red\">NOTE: Do not choose a parameter here if it is monitored through an Aquatronica probe as this will lead to duplication in values!");
					// The HTML note sits in row 9, below both parameter grids. Rows 11 to 15 of
					// this panel stay empty.
					mContentPanel2.add(mLabel15, cc.xy(1, 9));
				}
				mTabbedPaneOptions.addTab("Manually Monitored Water Parameters", mContentPanel2);

			}
			// The tabs fill the center of the dialog pane, above the button bar added to the
			// south.
			mDialogPane.add(mTabbedPaneOptions, BorderLayout.CENTER);
		}
		contentPane.add(mDialogPane, BorderLayout.CENTER);
		// A fixed 675 by 740 size is set before the dialog is positioned, so centring on the owner
		// uses the final size.
		setSize(675, 740);
		setLocationRelativeTo(getOwner());

		// Grouping makes the two radio buttons exclusive. Embedded was already selected when
		// added, so it stays the group's selection.
		ButtonGroup buttonGroupDBType = new ButtonGroup();
		buttonGroupDBType.add(mRadioButtonDBTypeEmbedded);
		buttonGroupDBType.add(mRadioButtonDBTypeRemote);
	}

	/**
	 * Each widget field below is assigned once in initComponents. The constructor, the OK handler
	 * and the two enable helpers read them.
	 */
	private JPanel mDialogPane;
	private JPanel mButtonBar;
	private JButton mOkButton;
	private JButton mCancelButton;
	private JTabbedPane mTabbedPaneOptions;
	private JPanel mContentPanel;
	private JComponent mSeparator1;
	private JPanel mPanel1;
	private JLabel mLabel1;
	/**
	 * The selected one of these two radio buttons decides whether OK validates and saves the
	 * PostgreSQL settings.
	 */
	private JRadioButton mRadioButtonDBTypeEmbedded;
	private JRadioButton mRadioButtonDBTypeRemote;
	private JPanel mPanel7;
	private JLabel mLabelPostgreSQLIP;
	private JTextField mTextFieldPostgreSQLIP;
	private JLabel mLabelPostgreSQLUser;
	private JTextField mTextFieldPostgreSQLUser;
	private JLabel mLabelPostgreSQLPort;
	private JTextField mTextFieldPostgreSQLPort;
	private JLabel mLabelPostgreSQLPassword;
	/**
	 * Read only through getPassword on OK, and only when the remote database is chosen.
	 */
	private JPasswordField mPasswordFieldPostgreSQLPassword;
	private JLabel mLabelPostgreSQLDBName;
	private JTextField mTextFieldPostgreSQLDBName;
	private JComponent mSeparator2;
	private JPanel mPanel2;
	private JLabel mLabel2;
	private JTextField mTextFieldIP;
	private JLabel mLabel3;
	private JTextField mTextFieldPort;
	private JLabel mLabel4;
	/**
	 * Holds a JSpinner whose Integer value is the analogue interval in minutes; OK multiplies it
	 * by 60 before comparing it with the discrete interval.
	 */
	private JSpinner mTextFieldPollInterval;
	private JLabel mLabel5;
	private JLabel mLabel13;
	/**
	 * Holds a JSpinner whose Integer value is the discrete interval in seconds, the divisor in
	 * OK's modulo check.
	 */
	private JSpinner mTextFieldDiscretePollInterval;
	private JLabel mLabel14;
	private JLabel mLabel6;
	private JPasswordField mPasswordFieldPassword;
	private JComponent mSeparator3;
	private JPanel mPanel3;
	private JLabel mLabel7;
	private JTextField mTextFieldGraphWidth;
	private JLabel mLabel9;
	private JLabel mLabel8;
	private JTextField mTextFieldGraphHeight;
	private JLabel mLabel10;
	private JLabel mLabel11;
	/**
	 * Holds a JSpinner whose Integer value is saved as the graph interval threshold, shown with a
	 * minutes label.
	 */
	private JSpinner mTextFieldGraphThreshold;
	private JLabel mLabel12;
	private JCheckBox mCheckBoxTankMaintenanceLogAnnotations;
	private JComponent mSeparator4;
	private JPanel mPanel4;
	private JCheckBox mCheckBoxKeepMainWindowOnTop;
	private JCheckBox mCheckBoxRememberWindowPosition;
	private JCheckBox mCheckBoxAutoSampling;
	private JCheckBox mCheckBoxRTMEnabled;
	private JLabel mLabel17;
	/**
	 * Holds a JSpinner whose Integer value is saved as the RTM polling interval, shown with a
	 * seconds label.
	 */
	private JSpinner mTextFieldRTMPollInterval;
	private JLabel mLabel16;
	private JPanel mContentPanel3;
	private JComponent mSeparator7;
	private JPanel mPanel8;
	private JLabel mLabelSMTPIP;
	private JTextField mTextFieldSMTPIP;
	private JLabel mLabelSMTPPort;
	private JTextField mTextFieldSMTPPort;
	private JLabel mLabelMailFrom;
	private JTextField mTextFieldMailFrom;
	/**
	 * Its state drives setSMTPAuthStatus through the item listener and is saved as the SMTP
	 * authentication flag.
	 */
	private JCheckBox mCheckBoxUseSMTPAuth;
	private JLabel mLabelSMTPAuthUserName;
	private JTextField mTextFieldSMTPAuthUsername;
	private JLabel mLabelSMTPAuthPwd;
	private JPasswordField mPasswordFieldSMTPAuthPassword;
	private JPanel mContentPanel2;
	private JComponent mSeparator5;
	private JPanel mPanel5;
	private JCheckBox mCheckBoxTemp;
	private JCheckBox mCheckBoxpH;
	private JCheckBox mCheckBoxSalinity;
	private JCheckBox mCheckBoxAmmonia;
	private JCheckBox mCheckBoxAlkalinity;
	private JCheckBox mCheckBoxCalcium;
	private JCheckBox mCheckBoxMagnesium;
	private JCheckBox mCheckBoxPhosphate;
	private JComponent mSeparator6;
	private JPanel mPanel6;
	private JCheckBox mCheckBoxNitrite;
	private JCheckBox mCheckBoxNitrate;
	private JCheckBox mCheckBoxSilica;
	private JCheckBox mCheckBoxIodine;
	private JCheckBox mCheckBoxStrontium;
	private JCheckBox mCheckBoxORP;
	private JCheckBox mCheckBoxBoron;
	private JCheckBox mCheckBoxIron;
	/**
	 * Shows the red HTML warning beneath the water parameter check boxes.
	 */
	private JLabel mLabel15;
}
