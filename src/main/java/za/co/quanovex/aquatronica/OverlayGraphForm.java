/*
 * Builds a modal dialog where the user assembles a list of graph overlay items (sensor names as
 * Strings, PowerUnitPlug name pairs and WaterParameterData entries) in mListSelections and picks a
 * date range in mDateForGraph1. The constructor builds the components, fills the plug combo for
 * the power unit already shown, and loads the stored presets into mListPresets. Choosing a preset
 * replaces the selection list with that preset's contents, turning stored plug IDs back into
 * names. Saving a preset goes the other way, turning names into IDs through AquatronicaInterface.
 * Only OK copies the list into mSelections and records the dates; Cancel or closing the window
 * leaves mSelections empty and both dates null.
 */
package za.co.quanovex.aquatronica;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.za.quanovex.javaconfig.utils.Utils;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.panels.DateForGraph;

/**
 * Dialog to select what to overlay on a graph:
 * Load sensors to combo box
 * Load power units to combo box
 * Load presets into the preset list
 * Save and remove presets
 * Load plugs for selected power unit
 * Add manual water parameters per tank
 * Remove selected From List
 * Return the items on the list and the selected date range.
 */
public class OverlayGraphForm extends JDialog
{
    /**
     * Raw list of mixed entry types, filled only by okButtonActionPerformed in display order;
     * callers tell entries apart by type, as buttonSavePresetActionPerformed does.
     */
    private List mSelections;
    /**
     * Every data lookup and preset change builds a fresh AquatronicaInterface from this
     * configuration instead of keeping one instance.
     */
    private Configuration mConfiguration;
    /**
     * Stays null unless OK was pressed, and likewise for mTo.
     */
    private Date mFrom;
    private Date mTo;
    private JPanel mDialogPane;
    private JPanel mContentPanel;
    private JComponent mSeparator1;
    private JLabel mLabel1;
    private JComboBox mComboBoxSensors;
    private JCheckBox mCheckBoxAllSensors;
    private JButton mButtonAddSensor;
    private JButton mButtonRemove;
    private JScrollPane mScrollPane1;
    private JList mListSelections;
    private JComponent mSeparator2;
    private JLabel mLabel2;
    private JComboBox mComboBoxPowerUnit;
    private JCheckBox mCheckBoxAllPowerunits;
    private JLabel mLabel3;
    private JComboBox mComboBoxPlug;
    private JButton mButtonAddPlug;
    private JComponent mSeparator4;
    private JLabel mLabel5;
    private JComboBox mComboBoxWaterParameters;
    private JLabel mLabel6;
    private JComboBox mComboBoxTank;
    private JButton mButtonAddWaterParameter;
    private DateForGraph mDateForGraph1;
    private JPanel mPanel1;
    private JComponent mSeparator3;
    private JLabel mLabel4;
    private JTextField mTextFieldPresetName;
    private JButton mButtonSavePreset;
    private JButton mButtonRemovePreset;
    private JScrollPane mScrollPane2;
    private JList mListPresets;
    private JPanel mButtonBar;
    private JButton mOkButton;
    private JButton mCancelButton;

    /**
     * The order matters: initComponents gets the configuration as a parameter because
     * mConfiguration is not yet assigned, and mConfiguration must be set before the plug handler
     * below runs, since that handler reads it.
     */
    public OverlayGraphForm(Frame owner, Configuration pConfiguration)
    {
        super(owner);
        initComponents(pConfiguration);
        mConfiguration = pConfiguration;
        mSelections = new ArrayList();

        // The power-unit combo was filled before its item listener was attached, so no event has
        // fired yet; calling the handler directly with a null event (it never reads the event)
        // loads the plugs for the first power unit, which a combo built from an array selects by
        // default.
        comboBoxPowerUnitItemStateChanged(null);

        DefaultListModel vModelList = (DefaultListModel) mListPresets.getModel();
        vModelList.clear();

        //now add all the presets to the list
        List<OverlayGraphPreset> vPresets = new AquatronicaInterface(mConfiguration).getOverlayGraphPresets();
        for(OverlayGraphPreset vPreset: vPresets)
            vModelList.addElement(vPreset);

        // Pressing Enter anywhere in the dialog then acts like OK.
        getRootPane().setDefaultButton(mOkButton);
    }

    /**
     * Copies the visible selection list into mSelections and reads the range from the date panel;
     * disposing then ends the modal wait, so the caller can call getSelections, getFrom and getTo.
     */
    private void okButtonActionPerformed(ActionEvent e)
    {
        DefaultListModel vListModel = (DefaultListModel) mListSelections.getModel();

        for(int i = 0; i < vListModel.getSize(); i++)
            mSelections.add(vListModel.getElementAt(i));

        mFrom = mDateForGraph1.getFromDate();
        mTo = mDateForGraph1.getToDate();

        this.dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent e)
    {
        this.dispose();
    }

    /**
     * Rebuilds the plug combo from scratch for the currently selected power unit. A selection
     * change fires this once for the deselected item and once for the selected one; clearing the
     * model first keeps the result correct. With no power unit selected (for example while the
     * power-unit combo is being emptied), the plug combo simply stays empty.
     */
    private void comboBoxPowerUnitItemStateChanged(ItemEvent e)
    {
        // The cast relies on the no-argument JComboBox created in initComponents, which uses a
        // DefaultComboBoxModel.
        DefaultComboBoxModel vModel = (DefaultComboBoxModel) mComboBoxPlug.getModel();
        vModel.removeAllElements();

        if(mComboBoxPowerUnit.getSelectedItem() != null)
        {
            List<String> vPlugNames = new AquatronicaInterface(mConfiguration).getPlugNames(mComboBoxPowerUnit.getSelectedItem().toString());
            for(String vPlugName : vPlugNames)
                vModel.addElement(vPlugName);
        }
    }

    /**
     * Null until OK is pressed; after OK it is whatever the date panel returned.
     */
    public Date getFrom()
    {
        return mFrom;
    }

    public Date getTo()
    {
        return mTo;
    }

    /**
     * Removes only the highlighted entry of the selection list, which allows a single selection;
     * with nothing highlighted the index is -1 and nothing happens. Stored presets are not
     * touched.
     */
    private void buttonRemoveActionPerformed(ActionEvent e)
    {
        if(mListSelections.getSelectedIndex() >= 0)
        {
            ((DefaultListModel) mListSelections.getModel()).removeElementAt(mListSelections.getSelectedIndex());
        }
    }

    /**
     * Returns the field itself, so changes by the caller show up in later calls; it is empty
     * unless the dialog was closed with OK.
     */
    public List getSelections()
    {
        return mSelections;
    }

    /**
     * Appends the chosen sensor name as a String. That type is what
     * buttonSavePresetActionPerformed uses to classify the entry as a sensor. Repeated additions
     * are not checked, so the same sensor can be listed twice.
     */
    private void buttonAddSensorActionPerformed(ActionEvent e)
    {
        DefaultListModel vListModel = (DefaultListModel) mListSelections.getModel();
        vListModel.addElement(mComboBoxSensors.getSelectedItem());
    }

    /**
     * Entries hold names, not IDs; the IDs are looked up only when a preset is saved.
     */
    private void buttonAddPlugActionPerformed(ActionEvent e)
    {
        DefaultListModel vListModel = (DefaultListModel) mListSelections.getModel();
        // Nothing is added unless both a power unit and a plug are selected.
        if(mComboBoxPowerUnit.getSelectedItem() != null && mComboBoxPlug.getSelectedItem() != null)
            vListModel.addElement(new PowerUnitPlug(mComboBoxPowerUnit.getSelectedItem().toString(), mComboBoxPlug.getSelectedItem().toString()));
    }

    /**
     * Checks, in this order, that a name is given, that no existing preset has the same name
     * ignoring case (for example an existing "Night" blocks "NIGHT"), and that the selection list
     * is not empty. Each failed check shows a message and returns. Then it builds the preset,
     * stores it, and adds it to the preset list.
     */
    private void buttonSavePresetActionPerformed(ActionEvent e)
    {
        try
        {
            if(Utils.isEmptyString(mTextFieldPresetName.getText()))
            {
                JOptionPane.showMessageDialog(this, "The preset name must be specified");
                return;
            }

            DefaultListModel vModelList = (DefaultListModel) mListPresets.getModel();
            boolean vDupFound = false;

            // Compares against the presets shown in the list, which the constructor loaded from
            // storage and this method appends to, so the check covers every preset known to this
            // dialog.
            for(int i = 0; i < vModelList.getSize(); i++)
            {
                //check for duplicate names (ignore case)
                if(((OverlayGraphPreset) vModelList.get(i)).getName().toUpperCase().equals(mTextFieldPresetName.getText().toUpperCase()))
                {
                    vDupFound = true;
                    break;
                }
            }

            if(vDupFound)
            {
                JOptionPane.showMessageDialog(this, "This preset name is already used.");
                return;
            }

            // The check is done only after the name checks, so an empty selection list with a
            // clashing name reports the name clash first.
            if(mListSelections.getModel().getSize() <= 0)
            {
                JOptionPane.showMessageDialog(this, "A preset can only be saved when one or more sensors or plugs or manual water parameters have been selected.");
                return;
            }

            AquatronicaInterface vAquatronicaInterface = new AquatronicaInterface(mConfiguration);

            //save new preset
            OverlayGraphPreset vPreset = new OverlayGraphPreset(mTextFieldPresetName.getText());

            // This is the same model that the emptiness check above read.
            DefaultListModel vSelectedList = (DefaultListModel) mListSelections.getModel();

            //copy each item into appropriate preset structure
            for(int i = 0; i < vSelectedList.getSize(); i++)
            {
                Object vEntry = vSelectedList.get(i);

                // Each entry is sorted into the preset's three collections by its runtime type.
                // Entries of any other type are skipped without a message.
                if(vEntry instanceof String)
                    vPreset.getSensorNames().add((String) vEntry);
                else if(vEntry instanceof PowerUnitPlug)
                {
                    // The plug ID can only be looked up once its power unit's ID is known, because
                    // plug names are resolved within a power unit.
                    int vPowerUnitID = vAquatronicaInterface.getPowerUnitID(((PowerUnitPlug) vEntry).getPowerUnitName());
                    int vPlugID = vAquatronicaInterface.getPlugID(vPowerUnitID, ((PowerUnitPlug) vEntry).getPlugName());
                    vPreset.getPlugs().add(new Plug(vPowerUnitID, vPlugID));
                }
                else if(vEntry instanceof WaterParameterData)
                {
                    vPreset.getWaterParameters().add((WaterParameterData) vEntry);
                }
            }

            //all ok, then store the preset
            vAquatronicaInterface.saveOverlayGraphPreset(vPreset);
            // The preset is added to the list only after saveOverlayGraphPreset returns. If it
            // throws, BugManager reports the error, the list is unchanged, and the typed name
            // stays in the text field so the user can retry.
            vModelList.addElement(vPreset);
            mTextFieldPresetName.setText("");
        }
        catch(Exception exc)
        {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Deletes the highlighted preset by its ID from storage first and only then from the list, so
     * a failing delete leaves the list entry in place and reports the error through BugManager.
     */
    private void buttonRemovePresetActionPerformed(ActionEvent e)
    {
        try
        {
            if(mListPresets.getSelectedIndex() < 0)
                JOptionPane.showMessageDialog(this, "First select an entry from the Preset list below to delete");
            else
            {
                DefaultListModel vModelList = (DefaultListModel) mListPresets.getModel();
                new AquatronicaInterface(mConfiguration).deleteOverlayGraphPreset(((OverlayGraphPreset) vModelList.get(mListPresets.getSelectedIndex())).getID());
                vModelList.remove(mListPresets.getSelectedIndex());
            }
        }
        catch(Exception exc)
        {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Runs on every selection change in the preset list. An index of -1 (nothing selected) is
     * ignored, so clearing the selection leaves the current selection list as it is.
     */
    private void listPresetsValueChanged(ListSelectionEvent e)
    {
        try
        {
            //current selection changed - add entries or plugs or manual parameters
            if(mListPresets.getSelectedIndex() >= 0)
            {
                //select the preset to load
                DefaultListModel vModelList = (DefaultListModel) mListPresets.getModel();
                OverlayGraphPreset vPreset = (OverlayGraphPreset) vModelList.get(mListPresets.getSelectedIndex());

                DefaultListModel vSelectModel = (DefaultListModel) mListSelections.getModel();
                // Loading a preset discards whatever the user had added by hand, without asking.
                vSelectModel.clear();

                //first add all the sensor entries
                for(String vSensorName : vPreset.getSensorNames())
                    vSelectModel.addElement(vSensorName);

                //now add all the plugs
                AquatronicaInterface vAquatronicaInterface = new AquatronicaInterface(mConfiguration);

                // Plugs are stored as ID pairs. They are turned back into names here so the
                // entries match the ones buttonAddPlugActionPerformed creates, and any renamed
                // power unit or plug shows its current name.
                for(Plug vPlug : vPreset.getPlugs())
                {
                    String vPowerUnitName = vAquatronicaInterface.getPowerUnitName(vPlug.getPowerUnitID());
                    String vPlugName = vAquatronicaInterface.getPlugName(vPlug.getPowerUnitID(), vPlug.getPlugID());
                    vSelectModel.addElement(new PowerUnitPlug(vPowerUnitName, vPlugName));
                }

                //now add all the manual water parameters
                for(WaterParameterData vParam : vPreset.getWaterParameters())
                    vSelectModel.addElement(vParam);
            }
        }
        catch(Exception exc)
        {
            BugManager.handleError(this, exc);
        }
    }

    /**
     * Pairs the chosen water parameter type with the chosen tank. The casts rely on initComponents
     * filling these two combos from getWaterParameterTypesEnabled() and getTanks().
     */
    private void buttonAddWaterParameterActionPerformed(ActionEvent e)
    {
        DefaultListModel vListModel = (DefaultListModel) mListSelections.getModel();
        vListModel.addElement(new WaterParameterData((Configuration.WaterParameters.WaterParameterType) mComboBoxWaterParameters.getSelectedItem(), (Tank) mComboBoxTank.getSelectedItem()));
    }

    /**
     * Refills the sensor combo whenever the box is toggled, and the previous choice is lost. The
     * argument is the inverse of the box: unchecked passes true, the same value initComponents
     * used for the first fill, so unticking restores the starting list.
     */
    private void checkBoxAllSensorsItemStateChanged(ItemEvent e)
    {
        mComboBoxSensors.removeAllItems();
        List<String> vEntries = new AquatronicaInterface(mConfiguration).getSensorNames(!mCheckBoxAllSensors.isSelected());

        for(String vEntry : vEntries)
            mComboBoxSensors.addItem(vEntry);
    }

    /**
     * Works like the sensor checkbox handler. Emptying and refilling the power-unit combo fires
     * its item listener, so comboBoxPowerUnitItemStateChanged empties the plug combo and then
     * reloads it for the first unit added.
     */
    private void checkBoxAllPowerunitsItemStateChanged(ItemEvent e)
    {
        mComboBoxPowerUnit.removeAllItems();
        List<String> vEntries = new AquatronicaInterface(mConfiguration).getPowerUnitNames(!mCheckBoxAllPowerunits.isSelected());

        for(String vEntry : vEntries)
            mComboBoxPowerUnit.addItem(vEntry);
    }


    /**
     * Component initialization
     */
    private void initComponents(Configuration pConfiguration)
    {
        // Builds every component and wires every listener. All data used for the first fill comes
        // from pConfiguration, because the caller has not yet stored it in mConfiguration.
        DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();


        mDialogPane = new JPanel();
        mContentPanel = new JPanel();
        mSeparator1 = compFactory.createSeparator("Select a sensor");
        mLabel1 = new JLabel();
        // The first fill passes true, matching the unchecked state of the "All?" box, so the combo
        // agrees with the checkbox from the start.
        mComboBoxSensors = new JComboBox(new AquatronicaInterface(pConfiguration).getSensorNames(true).toArray());
        mCheckBoxAllSensors = new JCheckBox();
        mButtonAddSensor = new JButton();
        mButtonRemove = new JButton();
        mScrollPane1 = new JScrollPane();
        // Both lists must use DefaultListModel, because every handler casts getModel() to that
        // class in order to add, remove or clear entries.
        mListSelections = new JList(new DefaultListModel());
        mSeparator2 = compFactory.createSeparator("Select a plug");
        mLabel2 = new JLabel();
        mComboBoxPowerUnit = new JComboBox(new AquatronicaInterface(pConfiguration).getPowerUnitNames(true).toArray());
        mCheckBoxAllPowerunits = new JCheckBox();
        mLabel3 = new JLabel();
        // The plug combo starts empty; the constructor fills it once mConfiguration is set.
        mComboBoxPlug = new JComboBox();
        mButtonAddPlug = new JButton();
        mSeparator4 = compFactory.createSeparator("Select a manual water parameter");
        mLabel5 = new JLabel();
        mComboBoxWaterParameters = new JComboBox(pConfiguration.getWaterParameters().getWaterParameterTypesEnabled().toArray());
        mLabel6 = new JLabel();
        mComboBoxTank = new JComboBox(new AquatronicaInterface(pConfiguration).getTanks().toArray());
        mButtonAddWaterParameter = new JButton();
        mDateForGraph1 = new DateForGraph();
        mPanel1 = new JPanel();
        mSeparator3 = compFactory.createSeparator("Presets");
        mLabel4 = new JLabel();
        mTextFieldPresetName = new JTextField();
        mButtonSavePreset = new JButton();
        mButtonRemovePreset = new JButton();
        mScrollPane2 = new JScrollPane();
        mListPresets = new JList(new DefaultListModel());
        mButtonBar = new JPanel();
        mOkButton = new JButton();
        mCancelButton = new JButton();
        CellConstraints cc = new CellConstraints();

        //======== this ========
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Being modal, setVisible(true) blocks the caller until the dialog is disposed by OK,
        // Cancel or the window close button.
        setModal(true);
        setTitle("Overlay Graph Selectors");
        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        //======== mDialogPane ========
        {
            mDialogPane.setBorder(Borders.DIALOG_BORDER);
            mDialogPane.setLayout(new BorderLayout());

            //======== mContentPanel ========
            {
                mContentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
                // The column spec gives 13 columns: content in odd columns 1, 3, 5 and 7 on the
                // left, column 9 plus two more gap/default pairs (10 to 13) on the right. The row
                // spec gives 17 rows, ending in the growing row 17. The left block never goes past
                // column 7, which is why the separators span 7 columns.
                mContentPanel.setLayout(new FormLayout(
                        "right:default:grow(0.5), $lcgap, left:default:grow(0.1), $lcgap, default, $lcgap, left:default:grow(0.25), $lcgap, [80dlu,default]:grow, 2*($lcgap, default)",
                        "default, $lgap, default, $ugap, default, $rgap, default, $lgap, default, $pgap, 3*(default, $lgap), fill:default:grow"));
                mContentPanel.add(mSeparator1, cc.xywh(1, 1, 7, 1));

                //---- mLabel1 ----
                mLabel1.setText("Sensor:");
                mLabel1.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel1, cc.xy(1, 3));
                mContentPanel.add(mComboBoxSensors, cc.xy(3, 3));

                //---- mCheckBoxAllSensors ----
                mCheckBoxAllSensors.setText("All?");
                mCheckBoxAllSensors.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        checkBoxAllSensorsItemStateChanged(e);
                    }
                });
                mContentPanel.add(mCheckBoxAllSensors, cc.xy(5, 3));

                //---- mButtonAddSensor ----
                mButtonAddSensor.setText("Add Sensor");
                mButtonAddSensor.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        buttonAddSensorActionPerformed(e);
                    }
                });
                mContentPanel.add(mButtonAddSensor, cc.xy(7, 3));

                //---- mButtonRemove ----
                mButtonRemove.setText("Remove From List");
                mButtonRemove.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        buttonRemoveActionPerformed(e);
                    }
                });
                // Spans columns 9 to 13 (start 9, width 5), the same span as the selection list
                // below, and is centred over it.
                mContentPanel.add(mButtonRemove, cc.xywh(9, 3, 5, 1, CellConstraints.CENTER, CellConstraints.DEFAULT));

                //======== mScrollPane1 ========
                {

                    //---- mListSelections ----
                    mListSelections.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    mScrollPane1.setViewportView(mListSelections);
                }
                // Spans columns 9 to 13 and rows 5 to 15 (start 5, height 11), so the selection
                // list runs beside the sensor, plug and water parameter sections.
                mContentPanel.add(mScrollPane1, cc.xywh(9, 5, 5, 11));
                mContentPanel.add(mSeparator2, cc.xywh(1, 5, 7, 1));

                //---- mLabel2 ----
                mLabel2.setText("Power Unit:");
                mLabel2.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel2, cc.xy(1, 7));

                //---- mComboBoxPowerUnit ----
                mComboBoxPowerUnit.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        comboBoxPowerUnitItemStateChanged(e);
                    }
                });
                mContentPanel.add(mComboBoxPowerUnit, cc.xy(3, 7));

                //---- mCheckBoxAllPowerunits ----
                mCheckBoxAllPowerunits.setText("All?");
                mCheckBoxAllPowerunits.addItemListener(new ItemListener()
                {
                    public void itemStateChanged(ItemEvent e)
                    {
                        checkBoxAllPowerunitsItemStateChanged(e);
                    }
                });
                mContentPanel.add(mCheckBoxAllPowerunits, cc.xy(5, 7));

                //---- mLabel3 ----
                mLabel3.setText("Plug:");
                mLabel3.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel3, cc.xy(1, 9));
                mContentPanel.add(mComboBoxPlug, cc.xy(3, 9));

                //---- mButtonAddPlug ----
                mButtonAddPlug.setText("Add Plug");
                mButtonAddPlug.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        buttonAddPlugActionPerformed(e);
                    }
                });
                mContentPanel.add(mButtonAddPlug, cc.xy(7, 9));
                // Unlike the other separators, this one is stretched horizontally with FILL.
                mContentPanel.add(mSeparator4, cc.xywh(1, 11, 7, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                //---- mLabel5 ----
                mLabel5.setText("Select the water parameter:");
                mLabel5.setLabelFor(mComboBoxWaterParameters);
                mLabel5.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel5, cc.xy(1, 13));
                mContentPanel.add(mComboBoxWaterParameters, cc.xy(3, 13));

                //---- mLabel6 ----
                mLabel6.setText("Select the tank:");
                mLabel6.setFont(new Font("Helvetica", Font.BOLD, 11));
                mContentPanel.add(mLabel6, cc.xy(1, 15));
                mContentPanel.add(mComboBoxTank, cc.xy(3, 15));

                //---- mButtonAddWaterParameter ----
                mButtonAddWaterParameter.setText("Add Parameter");
                mButtonAddWaterParameter.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        buttonAddWaterParameterActionPerformed(e);
                    }
                });
                mContentPanel.add(mButtonAddWaterParameter, cc.xy(7, 15));
                // The date panel takes row 17 of the left block. Row 17 is the only growing row,
                // so extra height goes to it and to the preset panel beside it.
                mContentPanel.add(mDateForGraph1, cc.xywh(1, 17, 7, 1));

                //======== mPanel1 ========
                {
                    // This nested layout has 3 columns and 7 rows. The preset list sits in row 7,
                    // the only growing row, so it takes all spare height.
                    mPanel1.setLayout(new FormLayout(
                            "center:default:grow, $lcgap, center:default:grow",
                            "3*(default, $lgap), fill:default:grow"));
                    mPanel1.add(mSeparator3, cc.xywh(1, 1, 3, 1));

                    //---- mLabel4 ----
                    mLabel4.setText("Preset Name:");
                    mLabel4.setFont(new Font("Helvetica", Font.BOLD, 11));
                    mPanel1.add(mLabel4, cc.xywh(1, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));
                    mPanel1.add(mTextFieldPresetName, cc.xywh(3, 3, 1, 1, CellConstraints.FILL, CellConstraints.DEFAULT));

                    //---- mButtonSavePreset ----
                    mButtonSavePreset.setText("Save Preset");
                    mButtonSavePreset.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            buttonSavePresetActionPerformed(e);
                        }
                    });
                    mPanel1.add(mButtonSavePreset, cc.xy(1, 5));

                    //---- mButtonRemovePreset ----
                    mButtonRemovePreset.setText("Remove Preset");
                    // Setting the selected icon to null leaves the button text-only in every
                    // state.
                    mButtonRemovePreset.setSelectedIcon(null);
                    mButtonRemovePreset.addActionListener(new ActionListener()
                    {
                        public void actionPerformed(ActionEvent e)
                        {
                            buttonRemovePresetActionPerformed(e);
                        }
                    });
                    mPanel1.add(mButtonRemovePreset, cc.xy(3, 5));

                    //======== mScrollPane2 ========
                    {

                        //---- mListPresets ----
                        mListPresets.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                        // Listening for selection changes is what loads a preset: clicking an
                        // entry fills the selection list through listPresetsValueChanged.
                        mListPresets.addListSelectionListener(new ListSelectionListener()
                        {
                            public void valueChanged(ListSelectionEvent e)
                            {
                                listPresetsValueChanged(e);
                            }
                        });
                        mScrollPane2.setViewportView(mListPresets);
                    }
                    // Spans both content columns (start 1, width 3), so the list is as wide as the
                    // name field and the two buttons together.
                    mPanel1.add(mScrollPane2, cc.xywh(1, 7, 3, 1));
                }
                // Placed in row 17, columns 9 to 13, under the selection list and level with the
                // date panel.
                mContentPanel.add(mPanel1, cc.xywh(9, 17, 5, 1));
            }
            mDialogPane.add(mContentPanel, BorderLayout.CENTER);

            //======== mButtonBar ========
            {
                mButtonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
                // The leading glue column takes all free width, pushing OK (column 2) and Cancel
                // (column 4) to the right edge with a related gap between them.
                mButtonBar.setLayout(new FormLayout(
                        "$glue, $button, $rgap, $button",
                        "pref"));

                //---- mOkButton ----
                mOkButton.setText("OK");
                mOkButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        okButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mOkButton, cc.xy(2, 1));

                //---- mCancelButton ----
                mCancelButton.setText("Cancel");
                mCancelButton.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e)
                    {
                        cancelButtonActionPerformed(e);
                    }
                });
                mButtonBar.add(mCancelButton, cc.xy(4, 1));
            }
            mDialogPane.add(mButtonBar, BorderLayout.SOUTH);
        }
        contentPane.add(mDialogPane, BorderLayout.CENTER);
        // The size is fixed here rather than packed, so the growing rows and columns share
        // whatever space 860 by 600 pixels leaves.
        setSize(860, 600);
        // Runs after setSize, so the dialog is centred over its owner using its final size.
        setLocationRelativeTo(getOwner());
    }

}
