/*
 * Shows stored water-parameter readings in a table, one row per group taken at the same time for
 * the same tank, and lets the user add a new group or delete the selected one. Each constructor
 * first builds the widgets in initComponents and then fills them in init. The order matters
 * because init uses mContentPanel, mDateChooserTime and mTableWaterParameters, which
 * initComponents creates. Each row holds its list of WaterParameter objects in hidden column 0,
 * and both the add and remove handlers read that list. mTypes fixes the columns, so the type at
 * index i is shown in column i + 3.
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
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.GUIUtils;

/**
* Input form for manually updating water parameters.
* 
*/
public class WaterParametersForm extends JDialog {
	/**
	 * Kept so that the add and remove handlers can create their own AquatronicaInterface.
	 */
	private Configuration mConfiguration;
	/**
	 * Keyed by the type's toString text, which is also the field's label and the name given to
	 * each new WaterParameter.
	 */
	private Map<String, JTextField> mFields;
	/**
	 * Enabled types in column order, and the order in which the entry fields are laid out.
	 */
	private List<Configuration.WaterParameters.WaterParameterType> mTypes;
	/**
	 * Minute precision, the same pattern as the date chooser; it is used both for display and for
	 * the clash check in buttonAddActionPerformed.
	 */
	private SimpleDateFormat mSimpleDateFormat;
	
	/**
	 * initComponents must run before init because init fills the components it creates.
	 */
	public WaterParametersForm(Frame owner, Configuration pConfiguration) {
		super(owner);
		initComponents(pConfiguration);
		init(pConfiguration);
	}

	public WaterParametersForm(Dialog owner, Configuration pConfiguration) {
		super(owner);
		initComponents(pConfiguration);
		init(pConfiguration);
	}
	
	/**
	 * Init GUI.
	 * @param pConfiguration
	 */
	private void init(Configuration pConfiguration) {
		mConfiguration = pConfiguration;
		mSimpleDateFormat = new SimpleDateFormat("dd MMM yyyy HH:mm");
		
		// The chooser starts at the current time, so Add records "now" unless the user changes it.
		mDateChooserTime.setDate(new Date());

		mTypes = pConfiguration.getWaterParameters().getWaterParameterTypesEnabled();
		Vector vColumnNames = new Vector();
		vColumnNames.add("-");
		vColumnNames.add("Time");
		vColumnNames.add("Tank");
		for (Configuration.WaterParameters.WaterParameterType vType : mTypes) {
			vColumnNames.add(vType.toString());
		}
		
		// The model starts with no rows; its column names are the three fixed headers plus one per
		// enabled type.
		mTableWaterParameters.setModel(new DefaultTableModel(vColumnNames, 0));
		// Hidden column holding the row's list of WaterParameter objects
		mTableWaterParameters.getColumn("-").setMaxWidth(0);
		mTableWaterParameters.getColumn("-").setMinWidth(0);
		// Column 0 gets zero minimum and maximum width, so it stays hidden and cannot be dragged
		// wider.
		mTableWaterParameters.getTableHeader().getColumnModel().getColumn(0).setMaxWidth(0);
		mTableWaterParameters.getTableHeader().getColumnModel().getColumn(0).setMinWidth(0);
		// Time is fixed at 130 pixels while the other columns share what remains.
		mTableWaterParameters.getColumn("Time").setMaxWidth(130);
		mTableWaterParameters.getColumn("Time").setMinWidth(130);
		mTableWaterParameters.getTableHeader().getColumnModel().getColumn(1).setMaxWidth(130);
		mTableWaterParameters.getTableHeader().getColumnModel().getColumn(1).setMinWidth(130);
		mTableWaterParameters.getColumn("Tank").setPreferredWidth(100);
		mTableWaterParameters.getTableHeader().getColumnModel().getColumn(2).setPreferredWidth(100);
		mTableWaterParameters.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		DefaultTableModel vModel = (DefaultTableModel)mTableWaterParameters.getModel();
		
		// Each inner list is one group of readings with a shared time and tank.
		List<List<WaterParameter>> vParams = new AquatronicaInterface(pConfiguration).getWaterParameters();
		// Rows are added in the order of the returned groups, so the display order is that list's
		// order.
		for (List<WaterParameter> vValues : vParams) {
			// Empty groups are skipped because the row's time and tank come from its first
			// element.
			if (vValues.size() > 0) {
				Date vTime = vValues.get(0).getTime();
				// Three fixed cells plus one per type; with 4 enabled types the array has 7 cells
				// and the type at mTypes index 2 goes in cell 5.
				Object[] vTableValues = new Object[mTypes.size() + 3];
				vTableValues[0] = vValues;
				vTableValues[1] = mSimpleDateFormat.format(vTime);
				vTableValues[2] = vValues.get(0).getTank();
				for (WaterParameter vValue : vValues) {
					// A stored name that is not a WaterParameterType constant makes valueOf throw.
					// A constant that is valid but not enabled gives indexOf -1 and has no column,
					// so its value is not shown.
					int vIndex = mTypes.indexOf(Configuration.WaterParameters.WaterParameterType.valueOf(vValue.getName()));
					if (vIndex >= 0)
						vTableValues[vIndex + 3] = vValue.getValue();
				}
				vModel.addRow(vTableValues);
			}
		}
		
		mFields = new HashMap<String, JTextField>();
		// Two fields per row: labels go in layout columns 1 and 5 and boxes two columns to their
		// right. With 5 types the labels land at (1,3), (5,3), (1,5), (5,5), (1,7). Odd rows 3 to
		// 19 hold up to 18 fields before row 21, where mPanel1 sits.
		int c = 1, r = 3;
		for (Configuration.WaterParameters.WaterParameterType vType : mTypes) {
			createField(vType.toString(), c, r);
			c += 4;
			if (c >= 7) {
				c = 1;
				r += 2;
			}
		}
		
		// The fields are added after initComponents has laid out and sized the dialog, so the
		// layout is recomputed here.
		validate();
		repaint();
	}
	
	/**
	 * Create a new field for manually recording water parameters.
	 * @param pName
	 * @param c
	 * @param r
	 */
	private void createField(String pName, int c, int r) {
		// The label takes cell (c, r) and the text box takes (c + 2, r), filled horizontally. The
		// column groups set in initComponents give all labels one width and all boxes another.
		CellConstraints cc = new CellConstraints();
		
		JLabel vLabel = new JLabel(pName+": ");
		vLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		JTextField vTextBox = new JTextField();
		
		mContentPanel.add(vLabel, cc.xy(c, r));
		c += 2;
		mContentPanel.add(vTextBox, cc.xywh(c, r, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));
		
		mFields.put(pName, vTextBox);
	}

	/**
	 * ok button action listener
	 * @param e
	 */
	private void okButtonActionPerformed(ActionEvent e) {
		// Only closes the dialog; values were already saved when Add was pressed.
		dispose();
	}

	
	/**
	 * Add manually controlled water parameter values.
	 * @param e
	 */
	private void buttonAddActionPerformed(ActionEvent e) {
		try {
			DefaultTableModel vModel = (DefaultTableModel)mTableWaterParameters.getModel();
			// This scan uses the first value of each row, so it catches a clash when the tank and
			// the time as the table shows it (to the minute) both match.
			for (int i=0; i<vModel.getRowCount(); i++) {
				// The row's hidden list; its first element carries the time and tank for the whole
				// group.
				WaterParameter vWaterParameter = ((List<WaterParameter>)vModel.getValueAt(i, 0)).get(0);
				// Tanks are compared by ID, not by object identity.
				if (mSimpleDateFormat.format(vWaterParameter.getTime()).equals(mSimpleDateFormat.format(mDateChooserTime.getDate())) &&
						vWaterParameter.getTank().getID() == ((Tank)mComboBoxTank.getSelectedItem()).getID()) {
					JOptionPane.showMessageDialog(this, "An entry with the same time and tank has already been added.  All parameters for the same time and tank must be specified simultaneously.", "Input Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}
			}
			
			List<WaterParameter> vParams = new ArrayList<WaterParameter>();
			// Fields are read in HashMap order. They are cleared only once the values are saved, so
			// a non-numeric entry, which makes parseDouble throw, keeps what the user typed.
			for (String vParameterName : mFields.keySet()) {
				JTextField vField = mFields.get(vParameterName);
				// Blank fields are skipped, so a group may hold only some of the enabled types.
				if (!Utils.isEmptyString(vField.getText())) {
					// The chooser's date is read again for each value and again for the row cells
					// below, all within this handler.
					vParams.add(new WaterParameter(mDateChooserTime.getDate(), vParameterName, Double.parseDouble(vField.getText()), (Tank)mComboBoxTank.getSelectedItem()));
				}
			}
			if (vParams.size() <= 0) {
				JOptionPane.showMessageDialog(this, "At least one water parameter value must be entered.", "Input Warning", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Saving happens before the row is built.
			new AquatronicaInterface(mConfiguration).saveWaterParameters(vParams);
			for (JTextField vField : mFields.values()) {
				vField.setText("");
			}
			
			// Same cell layout as the rows built in init, with the new list in hidden column 0.
			Object[] vTableValues = new Object[mTypes.size() + 3];
			vTableValues[0] = vParams;
			vTableValues[1] = mSimpleDateFormat.format(mDateChooserTime.getDate());
			vTableValues[2] = vParams.get(0).getTank();
			for (WaterParameter vValue : vParams) {
				// Names here are keys of mFields, created from mTypes, and are mapped back to a
				// column as in init but without its negative-index check.
				vTableValues[mTypes.indexOf(Configuration.WaterParameters.WaterParameterType.valueOf(vValue.getName())) + 3] = vValue.getValue();
			}
			
			// The table is kept newest first. The new row goes in front of the first row that is
			// older than it, or at the bottom when no row is older.
			int vIndex = vModel.getRowCount();
			for (int i=0; i<vModel.getRowCount(); i++) {
				WaterParameter vWaterParameter = ((List<WaterParameter>)vModel.getValueAt(i, 0)).get(0);
				if (vWaterParameter.getTime().before(mDateChooserTime.getDate())) {
					vIndex = i;
					break;
				}
			}
			vModel.insertRow(vIndex, vTableValues);
		} catch (Exception exc) {
			// Any failure, including a non-numeric entry, is reported through BugManager with this
			// dialog as the parent.
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * Remove water parameters.
	 * @param e
	 */
	private void buttonRemoveActionPerformed(ActionEvent e) {
		try {
			if (mTableWaterParameters.getSelectedRow() < 0) {
				JOptionPane.showMessageDialog(this, "First select an entry from the Water Parameter Log table below to delete");
			}
			else {
				DefaultTableModel vModel = (DefaultTableModel)mTableWaterParameters.getModel();
				// Deletion from storage happens first, so if it throws the row stays in the table.
				new AquatronicaInterface(mConfiguration).deleteWaterParameters((List<WaterParameter>)vModel.getValueAt(mTableWaterParameters.getSelectedRow(), 0));
				vModel.removeRow(mTableWaterParameters.getSelectedRow());
			}
		} catch (Exception exc) {
			BugManager.handleError(this, exc);
		}
	}

	/**
	 * GUI builder form.
	 */
	private void initComponents(Configuration pConfiguration) {
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		
		mDialogPane = new JPanel();
		mContentPanel = new JPanel();
		mSeparator1 = compFactory.createSeparator("New Water Parameter Values");
		mPanel1 = new JPanel();
		mLabel4 = new JLabel();
		// The tank list is read once, when the dialog is built.
		mComboBoxTank = new JComboBox(new AquatronicaInterface(pConfiguration).getTanks().toArray());
		mLabel1 = new JLabel();
		
		//Determine if we are running on MacOS X
		LookAndFeel vLAF = UIManager.getLookAndFeel();
		if (GUIUtils.isMacOSX()){
		    //Switch to Plastic 3D LAF
		    try{
		        UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
		    }catch(Exception e){}
			}
		//Create our Calendar components
		mDateChooserTime = new JDateChooser();
		//Switch back to our original LAF
		if (GUIUtils.isMacOSX()){
		    try{
		    	UIManager.setLookAndFeel(vLAF);
		    }catch(Exception e){}
		}
		
		mButtonAdd = new JButton();
		mButtonRemove = new JButton();
		mSeparator2 = compFactory.createSeparator("Previous Water Parameter Values");
		mScrollPane1 = new JScrollPane();
		mTableWaterParameters = new JTable();
		mButtonBar = new JPanel();
		mOkButton = new JButton();
		CellConstraints cc = new CellConstraints();

		//======== this ========
		setTitle("Manual Water Parameters");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== mDialogPane ========
		mDialogPane.setBorder(Borders.DIALOG_BORDER);
		mDialogPane.setLayout(new BorderLayout());

		//======== mContentPanel ========
		mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Seven columns: label, gap, field, gap, label, gap, field. The 27 rows alternate content
		// and line gaps, so content sits in odd rows.
		mContentPanel.setLayout(new FormLayout(
			new ColumnSpec[] {
				new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(20), 1.0),
				FormFactory.RELATED_GAP_COLSPEC,
				new ColumnSpec(ColumnSpec.FILL, Sizes.DEFAULT, 1.0),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				new ColumnSpec(ColumnSpec.FILL, Sizes.dluX(20), 1.0)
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
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC
			}));
		((FormLayout)mContentPanel.getLayout()).setColumnGroups(new int[][] {{1, 5}, {3, 7}});
		// The separator spans all seven columns of row 1, above the entry fields.
		mContentPanel.add(mSeparator1, cc.xywh(1, 1, 7, 1));

		//======== mPanel1 ========
		{
			mPanel1.setLayout(new FormLayout(
				new ColumnSpec[] {
					FormFactory.DEFAULT_COLSPEC,
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					new ColumnSpec(ColumnSpec.LEFT, Sizes.DEFAULT, 1.0),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0),
					FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
					new ColumnSpec(ColumnSpec.RIGHT, Sizes.DEFAULT, 1.0)
				},
				RowSpec.decodeSpecs("default, default")));

			//---- mLabel4 ----
			mLabel4.setText("Tank:");
			mPanel1.add(mLabel4, cc.xywh(1, 1, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
			mPanel1.add(mComboBoxTank, cc.xywh(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

			//---- mLabel1 ----
			mLabel1.setText("Date and Time:");
			mPanel1.add(mLabel1, cc.xywh(1, 2, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
			
			// Same pattern as mSimpleDateFormat, so the chooser shows times the way the table
			// does.
			mDateChooserTime.setDateFormatString("dd MMM yyyy HH:mm");
			mDateChooserTime.setPreferredSize(new Dimension(200,23)); 
			
			mPanel1.add(mDateChooserTime, new CellConstraints(3, 2));

			//---- mButtonAdd ----
			mButtonAdd.setText("Add");
			mButtonAdd.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonAddActionPerformed(e);
				}
			});
			mPanel1.add(mButtonAdd, cc.xywh(5, 2, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

			//---- mButtonRemove ----
			mButtonRemove.setText("Remove");
			mButtonRemove.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					buttonRemoveActionPerformed(e);
				}
			});
			mPanel1.add(mButtonRemove, cc.xywh(7, 2, 1, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));
		}
		// The tank, date and button panel, the second separator and the table take rows 21, 23 and
		// 25, below the field rows.
		mContentPanel.add(mPanel1, cc.xywh(1, 21, 7, 1));
		mContentPanel.add(mSeparator2, cc.xywh(1, 23, 7, 1));

		//======== mScrollPane1 ========
		{

			//---- mTableWaterParameters ----
			mTableWaterParameters.setShowHorizontalLines(false);
			mTableWaterParameters.setShowVerticalLines(false);
			mScrollPane1.setViewportView(mTableWaterParameters);
		}
		mContentPanel.add(mScrollPane1, cc.xywh(1, 25, 7, 1));
		mDialogPane.add(mContentPanel, BorderLayout.CENTER);

		//======== mButtonBar ========
		mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
		// The glue column takes the spare width, which pushes the OK button in column 4 to the
		// right.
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
		mButtonBar.add(mOkButton, cc.xy(4, 1));
		mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
		contentPane.add(mDialogPane, BorderLayout.CENTER);
		// Fixed size, centred on the owner window.
		setSize(840, 530);
		setLocationRelativeTo(getOwner());
	}

	/**
	 * All created in initComponents; mContentPanel, mDateChooserTime and mTableWaterParameters are
	 * used again by init and the handlers.
	 */
	private JPanel mDialogPane;
	private JPanel mContentPanel;
	private JComponent mSeparator1;
	private JPanel mPanel1;
	private JLabel mLabel4;
	private JComboBox mComboBoxTank;
	private JLabel mLabel1;
	private JDateChooser mDateChooserTime;
	private JButton mButtonAdd;
	private JButton mButtonRemove;
	private JComponent mSeparator2;
	private JScrollPane mScrollPane1;
	private JTable mTableWaterParameters;
	private JPanel mButtonBar;
	private JButton mOkButton;
}
