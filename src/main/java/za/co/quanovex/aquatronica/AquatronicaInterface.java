/*
 * Connects a controller reached over HTTP with XML replies to a relational store. sample() turns
 * one monitor reply into sensor and power unit maps, and setPlugStatus wraps a plug override in a
 * login and a logout. The SampleThread inner class calls sample() in a loop and writes the
 * readings in batched transactions. The other methods read and write tanks, maintenance logs,
 * graph presets, water parameters, notification settings and sensor or power unit definitions, and
 * compare stored definitions with what a live sample reports. Every row map is read through keys
 * from DBCase.parse, chosen by the configuration's embedded flag.
 */
package za.co.quanovex.aquatronica;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.za.quanovex.dblayer.trans.SQLBatch;
import net.za.quanovex.dblayer.trans.SQLStatement;
import net.za.quanovex.dblayer.trans.TransactionResult;
import net.za.quanovex.dblayer.trans.support.SerialField;
import net.za.quanovex.javaconfig.exceptions.NoMatchFoundException;
import net.za.quanovex.javaconfig.mail.SMTPMail;
import net.za.quanovex.javaconfig.utils.DateUtils;
import net.za.quanovex.javaconfig.utils.ListUtils;
import net.za.quanovex.javaconfig.utils.MapUtils;
import net.za.quanovex.javaconfig.utils.Utils;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.DBHelper;
import za.co.quanovex.aquatronica.helpers.StatusCallback;

public class AquatronicaInterface
{
  /**
   * Supplies the controller address and port, the password, the SMTP settings, the embedded flag
   * and the sampling intervals. The same object is handed to every SampleThread started here.
   */
  private Configuration mConfiguration;
  /**
   * Formats the first column of every CSV export to minute precision. SimpleDateFormat keeps
   * mutable state, so this one instance works for exports only while they don't run at the same
   * time on this object.
   */
  private SimpleDateFormat mSimpleDateFormat;
  
  public AquatronicaInterface(Configuration pConfiguration)
  {
    mConfiguration = pConfiguration;
    mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
  }

  /**
   * A plain poll with no extra query parameters; sample(String) appends nothing after the load
   * parameter.
   */
  public AquatronicaSample sample() throws IOException, DocumentException
  {
    return sample("");
  }
  
  /**
   * Fetches the monitor page, checks its login block, then walks sensorList and powerList with
   * 1-based XPath indexes. Sensors and power units are keyed by name, so a repeated name keeps
   * only the last entry. Plugs are keyed by their integer id within their unit. pExtra is appended
   * as one more query fragment, which is how setPlugStatus sends a plug command on the same
   * request.
   */
  public AquatronicaSample sample(String pExtra) throws IOException, DocumentException
  {
    // One timestamp is taken before the request and stamped on every sensor and plug reading in
    // this sample.
    Date vNow = new Date();
    
    // The load parameter carries the current epoch milliseconds, so each request URL differs from
    // the previous one.
    Document vDoc = submitAquatronicaCommand("rtMon.xml?load=" + vNow.getTime() + (Utils.isEmptyString(pExtra) ? "" : "&" + pExtra));
    
    // Throws for any non-zero result code, for example the disconnected-module exception on code
    // 5. The session id it returns is not needed for a poll.
    parseLogin(vDoc, false);
    
    AquatronicaSample vAquatronicaSample = new AquatronicaSample();
    
    // Both lists are optional; when one is absent the matching map in the sample stays empty
    // instead of failing.
    if (vDoc.selectSingleNode("/xmlResponse/Monitor/sensorList") != null)
    {
      // count() gives the number of sensor elements. XPath positions start at 1, so the loop runs
      // from 1 to count inclusive.
      int vCnt = Utils.getInt(vDoc.valueOf("count(/xmlResponse/Monitor/sensorList/sensor)"));
      for (int i = 1; i <= vCnt; i++)
      {
        // Each sensor needs name, value and status children. If one is missing, selectSingleNode
        // returns null and the getTextTrim call throws NullPointerException.
        String vSensorName = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/sensorList/sensor[" + i + "]/name")).getTextTrim();
        String vSensorValue = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/sensorList/sensor[" + i + "]/value")).getTextTrim();
        String vSensorStatus = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/sensorList/sensor[" + i + "]/status")).getTextTrim();
  
        // The status text is parsed to an int twice: once for the EventCodes description, and once
        // kept raw as the code that SampleThread writes to the sensor table.
        vAquatronicaSample.getSensorData().put(vSensorName, new SensorData(vNow, vSensorValue, EventCodes.parseSensorStatus(Utils.getInt(vSensorStatus)), Utils.getInt(vSensorStatus)));
      }
    }

    if (vDoc.selectSingleNode("/xmlResponse/Monitor/powerList") != null)
    {
      int vCnt = Utils.getInt(vDoc.valueOf("count(/xmlResponse/Monitor/powerList/powerUnit)"));
      for (int i = 1; i <= vCnt; i++)
      {
        // The id comes from the powerUnit element's id attribute through valueOf, which yields
        // text rather than a node.
        String vPowerUnitID = vDoc.valueOf("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/@id");
        String vPowerUnitName = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/name")).getTextTrim();
        
        PowerUnitSample vPowerUnitSample = new PowerUnitSample(Utils.getInt(vPowerUnitID), vPowerUnitName);
        // The unit object goes into the map before its plugs are read; the plug puts below add to
        // this same instance.
        vAquatronicaSample.getPowerUnitSample().put(vPowerUnitName, vPowerUnitSample);
  
        if (vDoc.selectSingleNode("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/plugList") != null)
        {
          // Plug positions are counted inside the i-th power unit, so the XPath nests both
          // indexes, e.g. powerUnit[2]/plugList/plug[3].
          int vCnt2 = Utils.getInt(vDoc.valueOf("count(/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/plugList/plug)"));
          for (int j = 1; j <= vCnt2; j++)
          {
            String vPlugID = vDoc.valueOf("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/plugList/plug[" + j + "]/@id");
            String vPlugName = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/plugList/plug[" + j + "]/name")).getTextTrim();
            String vPlugStatus = ((Element)vDoc.selectSingleNode("/xmlResponse/Monitor/powerList/powerUnit[" + i + "]/plugList/plug[" + j + "]/status")).getTextTrim();
        
            // Plug status stays as text here; createReport and takeSample parse it with
            // Utils.getInt when they need the number.
            vPowerUnitSample.getPlugSample().put(Utils.getInt(vPlugID), new PlugSample(Utils.getInt(vPlugID), vPlugName, vNow, vPlugStatus));
          }
        }
      }
    }

    return vAquatronicaSample;
  }
    
  private Document submitAquatronicaCommand(String pURL) throws IOException, DocumentException
  {
    URL vUrl = new URL("http://" + mConfiguration.getIP() + ":" + mConfiguration.getPort() + "/" + pURL);
    URLConnection vConnection = vUrl.openConnection();
    vConnection.setConnectTimeout(AquatronicaConstants.CONTROLLER_CONN_TIMEOUT);
    vConnection.setReadTimeout(AquatronicaConstants.CONTROLLER_READ_TIMEOUT);
    // The body is decoded as UTF-8 whatever the response headers declare.
    BufferedReader vIn = new BufferedReader(new InputStreamReader(vConnection.getInputStream(), "UTF-8"));
    StringBuffer vResponse = new StringBuffer();
    try
    {
      String vInputLine;
      while ((vInputLine = vIn.readLine()) != null)
      {
        vResponse.append(vInputLine);
      }
    }
    finally
    {
      // Closing in finally releases the stream even if readLine throws partway through.
      vIn.close();
    }
    
    // External entities and DTDs are not resolved
    SAXReader vReader = new SAXReader();
    try
    {
      vReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      vReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      vReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch (SAXException e)
    {
      // A parser that rejects one of these features is reported as a DocumentException, so callers
      // handle only the two declared exception types.
      throw new DocumentException(e.getMessage(), e);
    }
    // The XML is parsed from the buffered string, so the connection is already closed by the time
    // parsing starts.
    return vReader.read(new StringReader(vResponse.toString()));  
  }

  /**
   * Starts the background loop at once; keep the returned thread so you can call terminate()
   * later. A non-null callback makes the thread a daemon that does not keep the JVM alive; with
   * null it does keep it alive.
   */
  public SampleThread startSampling(StatusCallback pStatusCallback)
  {
    SampleThread vThread = new SampleThread(mConfiguration, pStatusCallback);
    vThread.start();
    return vThread;
  }

  /**
   * Without a callback the thread is not a daemon and reports only through standard output.
   */
  public SampleThread startSampling()
  {
    return startSampling(null);
  }

  /**
   * Returns names in sorted order. With pOnlyActive, only rows whose archived flag equals 'F' are
   * returned, so any other value, including SQL null, is left out.
   */
  public List<String> getSensorNames(boolean pOnlyActive)
  {
    // The filter is a constant fragment spliced into the SQL; no caller text ever reaches the
    // statement string.
    String vFilter = "";
    if (pOnlyActive)
    {
      vFilter = " where sd_archived = 'F' ";
    }
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select sd_sensor_name from sensor_definition " + vFilter + " order by sd_sensor_name", null, "Aquatronica");
    List<String> vSensorNames = new ArrayList<String>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      String vSensorName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_sensor_name"), true);
      vSensorNames.add(vSensorName);
    }
    return vSensorNames;
  }

  /**
   * Returns readings for one sensor between pFrom and pTo inclusive (SQL BETWEEN), oldest first.
   * Rows whose stored value is exactly '-' or '?' are filtered out in SQL. Each remaining value
   * goes through stripUnits, so numeric callers see only the numeric characters when a value
   * starts with a digit, '.' or '-'.
   */
  public List<SensorData> getSensorData(String pSensorName, Date pFrom, Date pTo)
  {
    List<SensorData> vResults = new ArrayList<SensorData>();

    List vRes2 = DBHelper.getInstance().getDBLayer().queryDatabase("select sens_value,sens_status,sens_timestamp from sensor, sensor_definition where sens_sd_id = sd_id and sd_sensor_name = ? and sens_timestamp between ? and ? and sens_value not in ('-','?') order by sens_timestamp", new Object[]{pSensorName, pFrom, pTo}, "Aquatronica");
    for (int j = 0; j < vRes2.size(); j++)
    {
      Map vRow2 = (Map)vRes2.get(j);
      String vSensorValue = MapUtils.getMapValueAsString(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "sens_value"), true);
      int vSensorStatus = MapUtils.getMapValueAsInteger(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "sens_status"));
      Date vDate = MapUtils.getMapValueAsSQLTimestamp(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "sens_timestamp"));
      // The stored status code is kept raw and is also turned into a description by EventCodes.
      vResults.add(new SensorData(vDate, stripUnits(vSensorValue), EventCodes.parseSensorStatus(vSensorStatus), vSensorStatus));
    }
    return vResults;
  }

  /**
   * Keeps digits, every '.', and a '-' only in first position, and only when the value starts with
   * a digit, '.' or '-'; any other value comes back unchanged. Examples: "25.4 C" gives "25.4",
   * "-0.3mV" gives "-0.3", "7-8" gives "78", and "Open" stays "Open". An empty string is returned
   * as it is.
   */
  private String stripUnits(String pSensorValue)
  {
    String vSensorValue = pSensorValue;
    StringBuffer vFormatted = new StringBuffer();
    if (pSensorValue.length() > 0 && (pSensorValue.charAt(0) == '.' || pSensorValue.charAt(0) == '-' || Character.isDigit(pSensorValue.charAt(0))))
    {
      for (int k = 0; k < pSensorValue.length(); k++)
      {
        if (pSensorValue.charAt(k) == '.' || (pSensorValue.charAt(k) == '-' && k == 0) || Character.isDigit(pSensorValue.charAt(k)))
        {
          vFormatted.append(pSensorValue.charAt(k));
        }
      }
      vSensorValue = vFormatted.toString();
    }
    return vSensorValue;
  }

  /**
   * Returns the status rows of one plug, found by its power unit name and plug name, between pFrom
   * and pTo inclusive, oldest first. The four-table join maps the names through the definition
   * tables to the stored plug rows. Each status code is decoded into an on flag and a description.
   */
  public List<PlugData> getPlugData(PowerUnitPlug pSelectedPlug, Date pFrom, Date pTo)
  {
    List<PlugData> vPlugData = new ArrayList<PlugData>();

    List vRes2 = DBHelper.getInstance().getDBLayer().queryDatabase("select pl_status, pl_timestamp from powerunit, plug, powerunit_definition, plug_definition " + 
        " where pu_id = pl_pu_id and pu_pud_id = pud_id and pl_pld_id = pld_id " + 
        "and pud_powerunit_name = ? and pld_plug_name = ? and pl_timestamp between ? and ? order by pl_timestamp", new Object[]{pSelectedPlug.getPowerUnitName(), pSelectedPlug.getPlugName(), pFrom, pTo}, "Aquatronica");
    for (int j = 0; j < vRes2.size(); j++)
    {
      Map vRow2 = (Map)vRes2.get(j);
      int vPlugStatus = MapUtils.getMapValueAsInteger(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "pl_status"));
      Date vDate = MapUtils.getMapValueAsSQLTimestamp(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "pl_timestamp"));
      vPlugData.add(new PlugData(vDate, EventCodes.isPlugOn(vPlugStatus), EventCodes.parsePlugStatus(vPlugStatus)));
    }
    return vPlugData;
  }

  /**
   * Writes the sensor's readings to a new temp CSV and returns the file. Each line is
   * time,value,status, with no header. Returns null when the range has no rows. The file is not
   * deleted here, so the caller owns it.
   */
  public File exportSensorData(String pSelectedSensor, Date pFrom, Date pTo) throws IOException
  {
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);
    if (vSensorData.size() <= 0)
    {
      return null;
    }
    File vTmpFile = File.createTempFile("export_sensor", ".csv");
    FileOutputStream vFOS = new FileOutputStream(vTmpFile);
    try
    {
      PrintWriter vPW = new PrintWriter(vFOS);
      try
      {
        for (SensorData vData : vSensorData)
        {
          vPW.println(mSimpleDateFormat.format(vData.getTime()) + "," + vData.getValue() + "," + vData.getStatus());
        }
      }
      finally
      {
        // Closing the PrintWriter flushes its buffered lines into the file stream and closes that
        // stream too; the outer close then finds it already closed.
        vPW.close();
      }
    }
    finally
    {
      vFOS.close();
    }
    return vTmpFile;
  }

  /**
   * Same CSV shape as exportSensorData, with the tank name in the third column. Returns null when
   * there are no readings in the range.
   */
  public File exportWaterParameterData(WaterParameterData pWaterParameterData, Date pFrom, Date pTo) throws IOException
  {
    List<WaterParameter> vWaterParameterData = getWaterParameterData(pWaterParameterData, pFrom, pTo);
    if (vWaterParameterData.size() <= 0)
    {
      return null;
    }
    File vTmpFile = File.createTempFile("export_waterparam", ".csv");
    FileOutputStream vFOS = new FileOutputStream(vTmpFile);
    try
    {
      PrintWriter vPW = new PrintWriter(vFOS);
      try
      {
        for (WaterParameter vData : vWaterParameterData)
        {
          vPW.println(mSimpleDateFormat.format(vData.getTime()) + "," + vData.getValue() + "," + vData.getTank().getName());
        }
      }
      finally
      {
        vPW.close();
      }
    }
    finally
    {
      vFOS.close();
    }
    return vTmpFile;
  }

  /**
   * Names are sorted, and empty names are skipped, unlike getSensorNames, which keeps every row.
   */
  public List<String> getPowerUnitNames(boolean pOnlyActive)
  {
    String vFilter = "";
    if (pOnlyActive)
    {
      vFilter = " where pud_archived = 'F' ";
    }
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select pud_powerunit_name from powerunit_definition " + vFilter + " order by pud_powerunit_name", null, "Aquatronica");
    List<String> vPowerUnitNames = new ArrayList<String>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      String vPowerUnitName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pud_powerunit_name"), true);
      if (!Utils.isEmptyString(vPowerUnitName))
      {
        vPowerUnitNames.add(vPowerUnitName);
      }
    }
    return vPowerUnitNames;
  }

  /**
   * Returns the plug names defined for one power unit. The query has no ORDER BY, so the order is
   * whatever the database yields. Empty names are dropped.
   */
  public List<String> getPlugNames(String pPowerUnitName)
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select pld_plug_name from plug_definition, powerunit_definition where pud_id = pld_pud_id and pud_powerunit_name = ?", new Object[]{pPowerUnitName}, "Aquatronica");
    List<String> vPlugNames = new ArrayList<String>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      String vPlugName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_plug_name"), true);
      if (!Utils.isEmptyString(vPlugName))
      {
        vPlugNames.add(vPlugName);
      }
    }
    return vPlugNames;
  }

  /**
   * Plug export with three columns: the time, On or Off from the decoded flag, then the status
   * description. Returns null for an empty range.
   */
  public File exportPlugData(PowerUnitPlug pSelectedPlug, Date pFrom, Date pTo) throws IOException
  {
    List<PlugData> vPlugData = getPlugData(pSelectedPlug, pFrom, pTo);
    if (vPlugData.size() <= 0)
    {
      return null;
    }
    File vTmpFile = File.createTempFile("export_plug", ".csv");
    FileOutputStream vFOS = new FileOutputStream(vTmpFile);
    try
    {
      PrintWriter vPW = new PrintWriter(vFOS);
      try
      {
        for (PlugData vData : vPlugData)
        {
          vPW.println(mSimpleDateFormat.format(vData.getTime()) + "," + (vData.isOn() ? "On" : "Off") + "," + vData.getStatus());
        }
      }
      finally
      {
        vPW.close();
      }
    }
    finally
    {
      vFOS.close();
    }
    return vTmpFile;
  }

  /**
   * Inserts a new entry or updates an existing one with a single statement, storing the plot flag
   * as 'T' or 'F'. A new entry's insert is built by DBHelper, and the serial from the transaction
   * result is written back as the entry's id.
   */
  public void saveTankMaintenanceLog(TankLogEntry pTankLogEntry)
  {
    SQLStatement vSQLStatement;
    if (pTankLogEntry.isNew())
    {
      vSQLStatement = DBHelper.getInstance().generateSQLStatementInsertTankMaintenanceLog("insert into tank_maintenance_log(tml_title, tml_details, tml_date, tml_tank_id,tml_plot) values (?,?,?,?,?)", new Object[]{pTankLogEntry.getSubject(), pTankLogEntry.getDescription(), pTankLogEntry.getTime(), pTankLogEntry.getTank().getID(), pTankLogEntry.isPlot() ? "T" : "F"});
    }
    else
    {
      vSQLStatement = new SQLStatement("update tank_maintenance_log set tml_title = ?, tml_details = ?, tml_date = ?, tml_tank_id = ?, tml_plot = ? where tml_id = ?", new Object[]{pTankLogEntry.getSubject(), pTankLogEntry.getDescription(), pTankLogEntry.getTime(), pTankLogEntry.getTank().getID(), pTankLogEntry.isPlot() ? "T" : "F", pTankLogEntry.getID()}, false);
    }
    TransactionResult vTR = DBHelper.getInstance().getDBLayer().submitTransaction(vSQLStatement, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    // isNew() is checked again after submission, so only inserted entries have their id set.
    if (pTankLogEntry.isNew())
    {
      pTankLogEntry.setID(vTR.getSerial());
    }
  }

  /**
   * Returns all entries newest first, each joined to its tank for the tank name.
   */
  public List<TankLogEntry> getTankMaintenanceLogEntries()
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from tank_maintenance_log, tank where tml_tank_id = tank_id order by tml_date desc", null, "Aquatronica");
    return findTankMaintenanceLogEntries(vRes);
  }

  /**
   * Returns entries between pFrom and pTo for any tank linked to the named sensor through
   * tank_sensor. The query has no ORDER BY.
   */
  public List<TankLogEntry> getTankMaintenanceLogEntries(Date pFrom, Date pTo, String pSensorName)
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from tank_maintenance_log inner join tank on tml_tank_id = tank_id inner join tank_sensor on tank_id = ts_tank_id inner join sensor_definition on ts_sd_id = sd_id where sd_sensor_name = ? and tml_date between ? and ?", new Object[]{pSensorName, pFrom, pTo}, "Aquatronica");
    return findTankMaintenanceLogEntries(vRes);
  }

  /**
   * Returns entries between pFrom and pTo for one tank, matched by id, in no explicit order.
   */
  public List<TankLogEntry> getTankMaintenanceLogEntries(Date pFrom, Date pTo, Tank pTank)
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from tank_maintenance_log inner join tank on tml_tank_id = tank_id where tank_id = ? and tml_date between ? and ?", new Object[]{pTank.getID(), pFrom, pTo}, "Aquatronica");
    return findTankMaintenanceLogEntries(vRes);
  }

  /**
   * Maps each joined row to an entry whose Tank carries only an id and a name, with no associated
   * sensors. The plot flag falls back to the TRUE default given to the helper.
   */
  private List<TankLogEntry> findTankMaintenanceLogEntries(List pRes)
  {
    List<TankLogEntry> vEntries = new ArrayList<TankLogEntry>();
    for (int i = 0; i < pRes.size(); i++)
    {
      Map vRow = (Map)pRes.get(i);
      int vID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_id"));
      String vSubject = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_title"), true);
      String vDetails = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_details"), true);
      Date vTime = MapUtils.getMapValueAsSQLTimestamp(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_date"));
      int vTankID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_tank_id"));
      String vTankName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_name"), true);
      boolean vPlot = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tml_plot"), Boolean.TRUE);
      vEntries.add(new TankLogEntry(vID, vSubject, vDetails, vTime, new Tank(vTankID, vTankName), vPlot));
    }
    return vEntries;
  }

  /**
   * Removes one entry by id; an id that matches nothing deletes no rows.
   */
  public void deleteTankMaintenanceLog(int pID)
  {
    SQLStatement vSQLStatement = new SQLStatement("delete from tank_maintenance_log where tml_id = ?", new Object[]{pID}, false);
    DBHelper.getInstance().getDBLayer().submitTransaction(vSQLStatement, "Aquatronica");
  }

  /**
   * Returns tanks sorted by name, each with its linked sensor names filled in. One extra query
   * runs per tank.
   */
  public List<Tank> getTanks()
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from tank order by tank_name", null, "Aquatronica");
    List<Tank> vEntries = new ArrayList<Tank>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      int vID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_id"));
      String vName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_name"), true);
      Tank vTank = new Tank(vID, vName);
      vTank.getAssociatedSensors().addAll(getTankSensors(vTank.getID()));
      vEntries.add(vTank);
    }
    return vEntries;
  }

  /**
   * Returns the sensor names linked to one tank through tank_sensor, in database order.
   */
  private List<String> getTankSensors(int pTankID)
  {
    List vRes2 = DBHelper.getInstance().getDBLayer().queryDatabase("select * from tank_sensor, sensor_definition where ts_sd_id = sd_id and ts_tank_id = ?", new Object[]{pTankID}, "Aquatronica");
    List<String> vSensors = new ArrayList<String>();
    for (int j = 0; j < vRes2.size(); j++)
    {
      Map vRow2 = (Map)vRes2.get(j);
      String vSensorName = MapUtils.getMapValueAsString(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "sd_sensor_name"), true);
      vSensors.add(vSensorName);
    }
    return vSensors;
  }

  /**
   * Saves a tank and replaces its sensor links in one batch. For an existing tank the name is
   * updated and all its links are deleted before the current list is inserted again, so links
   * removed from pEntry disappear. Each link's sensor id is looked up by name in a subquery; a
   * name with no sensor_definition row makes that subquery yield SQL null.
   */
  public void saveTank(Tank pEntry)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    if (pEntry.isNew())
    {
      vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertTank("insert into tank(tank_name) values (?)", new Object[]{pEntry.getName()}));
    }
    else
    {
      vBatch.addSQLStatement(new SQLStatement("update tank set tank_name = ? where tank_id = ?", new Object[]{pEntry.getName(), pEntry.getID()}, false));
      vBatch.addSQLStatement(new SQLStatement("delete from tank_sensor where ts_tank_id = ?", new Object[]{pEntry.getID()}, false));
    }
    for (String vSensor : pEntry.getAssociatedSensors())
    {
      // A new tank has no id yet, so a SerialField named "Tank" is passed in the id position of
      // each link insert.
      vBatch.addSQLStatement(new SQLStatement("insert into tank_sensor(ts_tank_id, ts_sd_id) values (?,(select sd_id from sensor_definition where sd_sensor_name = ?))", new Object[]{pEntry.isNew() ? new SerialField("Tank") : pEntry.getID(), vSensor}, false));
    }
    TransactionResult vTR = DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
    if (pEntry.isNew())
    {
      // The batch's serial is written back as the new tank's id.
      pEntry.setID(vTR.getSerial());
    }
  }

  /**
   * Removes the tank's tank_sensor and tank_plug link rows first and the tank row last, all
   * submitted together as one batch.
   */
  public void deleteTank(int pID)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    vBatch.addSQLStatement(new SQLStatement("delete from tank_sensor where ts_tank_id = ?", new Object[]{pID}, false));
    vBatch.addSQLStatement(new SQLStatement("delete from tank_plug where tp_tank_id = ?", new Object[]{pID}, false));
    vBatch.addSQLStatement(new SQLStatement("delete from tank where tank_id = ?", new Object[]{pID}, false));
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }

  /**
   * Requires a non-null callback, which receives progress text. Logs in to get a session id, then
   * sends the override through sample() with K (the session id), U (the power unit id), P (the
   * plug id) and S (the state code). Logs out in finally whether or not the override succeeded.
   * Runtime failures are reported to the callback as errors and rethrown; IOException and
   * DocumentException pass through without a status update.
   */
  public void setPlugStatus(int pPowerUnitID, int pPlugID, PlugData.OverridePlugState pPlugState, StatusCallback pStatusCallback) throws DocumentException, IOException
  {
    pStatusCallback.updateStatusText("Authenticating...", false);
    String vSID;
    try
    {
      vSID = login();
    }
    catch (RuntimeException e)
    {
      pStatusCallback.updateStatusText("Could not log in: " + e.getMessage(), true);
      // Rethrown unchanged after reporting, so the caller still sees the message from parseLogin.
      throw e;
    }
    pStatusCallback.updateStatusText("Logged In, Updating Plug Status...", false);
    try
    {
      sample("K=" + vSID + "&U=" + pPowerUnitID + "&P=" + pPlugID + "&S=" + pPlugState.getCode());
      pStatusCallback.updateStatusText("Plug Status Updated", false);
    }
    catch (RuntimeException e)
    {
      pStatusCallback.updateStatusText("Failed Updating Plug Status", true);
      throw e;
    }
    finally
    {
      // Reached only after login succeeded, because vSID is assigned before this try. An exception
      // from logout replaces any exception already in flight.
      logout(vSID);
    }
  }

  /**
   * Base64-encodes the configured password and sends it as the L parameter of login.xml.
   * parseLogin, in login mode, then pulls the session id from the reply. getBytes() uses the
   * platform default charset.
   */
  private String login() throws DocumentException, IOException
  {
    String vPassword = new String(new Base64().encode(mConfiguration.getPassword().getBytes()));
    Document vDoc = submitAquatronicaCommand("login.xml?L=" + vPassword);
    return parseLogin(vDoc, true);
  }

  /**
   * Ends the session named by pSID; the trailing X parameter is sent without a value. The reply
   * goes through the same result check as a monitor poll.
   */
  private String logout(String pSID) throws DocumentException, IOException
  {
    Document vDoc = submitAquatronicaCommand("logout.xml?K=" + pSID + "&X");
    return parseLogin(vDoc, false);
  }

  /**
   * Reads login/status, the optional login/sid and the top-level result code. Status 0 fails a
   * login attempt at once. For status 0 or 1 the result decides: 0 returns the session id, and
   * every other code throws with its own message. Any other status returns an empty string without
   * checking the result. Example: status 1, result 0 and sid "ab12" return "ab12"; status 1 with
   * result 3 throws the password message.
   */
  private String parseLogin(Document pDoc, boolean pLoginAttempt)
  {
    // The status and result elements must exist. A missing one makes the cast dereference throw
    // NullPointerException, which takeSample prints with its stack trace.
    int vStatus = Utils.getInt(((Element)pDoc.selectSingleNode("/xmlResponse/login/status")).getTextTrim());
    String vSID = null;
    if (pDoc.selectSingleNode("/xmlResponse/login/sid") != null)
    {
      vSID = ((Element)pDoc.selectSingleNode("/xmlResponse/login/sid")).getTextTrim();
    }
    int vResult = Utils.getInt(((Element)pDoc.selectSingleNode("/xmlResponse/result")).getTextTrim());
    if (vStatus == 0 && pLoginAttempt)
    {
      throw new RuntimeException("Could not log user in");
    }
    else if (vStatus == 1 || vStatus == 0)
    {
      switch (vResult)
      {
        case 0:
          // Only a login needs the session id. A poll or logout with result 0 returns whatever sid
          // was found, which is null when the element is absent.
          if (Utils.isEmptyString(vSID) && pLoginAttempt)
          {
            throw new RuntimeException("Logged user in but failed to retrieve session ID");
          }
          return vSID;
        case 1:
          throw new RuntimeException("Syntax error");
        case 2:
          throw new RuntimeException("Login Failed");
        case 3:
          throw new RuntimeException("Login Denied - Password invalid?");
        case 4:
          throw new RuntimeException("Multiple logins detected");
        case 5:
          // Thrown as its own type so the sampling thread can tell the notification module that
          // the controller link is down.
          throw new DisconnectedFromEthernetModuleException("Ethernet module is DISCONNECTED from the Aquatronica Controller.  Is the Aquatronica PC Software running?");
        case 255:
          throw new RuntimeException("Internal error");
        default:
          throw new RuntimeException("Unknown error");
      }
    }
    return "";
  }

  /**
   * Loads every preset, sorted by name, with its sensor names, plugs and water parameters, using
   * three extra queries per preset. Plugs are rebuilt from the controller-side unit and plug ids
   * (pud_unit_id and pld_plug_id), not from the definition table keys. saveOverlayGraphPreset
   * looks them up the same way.
   */
  public List<OverlayGraphPreset> getOverlayGraphPresets()
  {
    List vRes2 = DBHelper.getInstance().getDBLayer().queryDatabase("select * from overlay_graph_preset order by ogp_name", null, "Aquatronica");
    List<OverlayGraphPreset> vPresets = new ArrayList<OverlayGraphPreset>();
    for (int j = 0; j < vRes2.size(); j++)
    {
      Map vRow2 = (Map)vRes2.get(j);
      int vID = MapUtils.getMapValueAsInteger(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "ogp_id"));
      String vName = MapUtils.getMapValueAsString(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "ogp_name"), true);
      OverlayGraphPreset vPreset = new OverlayGraphPreset(vID, vName);
      List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from overlay_graph_preset_sensor, sensor_definition where ogps_sd_id = sd_id and ogps_ogp_id = ?", new Object[]{vID}, "Aquatronica");
      for (int i = 0; i < vRes.size(); i++)
      {
        Map vRow = (Map)vRes.get(i);
        String vSensorName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_sensor_name"), true);
        vPreset.getSensorNames().add(vSensorName);
      }
      vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from overlay_graph_preset_plug, plug_definition, powerunit_definition where ogpp_pld_id = pld_id and pld_pud_id = pud_id and ogpp_ogp_id = ?", new Object[]{vID}, "Aquatronica");
      for (int i = 0; i < vRes.size(); i++)
      {
        Map vRow = (Map)vRes.get(i);
        int vPowerUnitID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pud_unit_id"));
        int vPlugID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_plug_id"));
        vPreset.getPlugs().add(new Plug(vPowerUnitID, vPlugID));
      }
      vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from overlay_graph_preset_water_parameter inner join tank on ogpwp_tank_id = tank_id where ogpwp_ogp_id = ?", new Object[]{vID}, "Aquatronica");
      for (int i = 0; i < vRes.size(); i++)
      {
        Map vRow = (Map)vRes.get(i);
        String vType = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "ogpwp_water_parameter_type"), true);
        int vTankID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_id"));
        String vTankName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_name"), true);
        // The stored type text must equal a WaterParameterType constant name, or valueOf throws
        // IllegalArgumentException.
        vPreset.getWaterParameters().add(new WaterParameterData(Configuration.WaterParameters.WaterParameterType.valueOf(vType), new Tank(vTankID, vTankName)));
      }
      vPresets.add(vPreset);
    }
    return vPresets;
  }

  /**
   * Maps a power unit name to the controller-side unit id. The scalar result is cast to Integer
   * and unboxed, so it must be a non-null Integer.
   */
  public int getPowerUnitID(String pPowerUnitName)
  {
    return (Integer)DBHelper.getInstance().getDBLayer().queryDatabaseScalar("select pud_unit_id from powerunit_definition where pud_powerunit_name = ?", new Object[]{pPowerUnitName}, "Aquatronica");
  }

  /**
   * Finds a plug's controller-side id within the unit given by its controller-side id, with the
   * same non-null Integer requirement.
   */
  public int getPlugID(int pPowerUnitID, String pPlugName)
  {
    return (Integer)DBHelper.getInstance().getDBLayer().queryDatabaseScalar("select pld_plug_id from plug_definition, powerunit_definition where pld_pud_id = pud_id and pud_unit_id = ? and pld_plug_name = ?", new Object[]{pPowerUnitID, pPlugName}, "Aquatronica");
  }

  /**
   * Uses the same replace pattern as saveTank across three link tables. For an existing preset,
   * the batch renames it and deletes its sensor, plug and water parameter links, then inserts the
   * current ones. A new preset passes a SerialField named "OverlayGraphPreset" in the id position
   * and receives the batch's serial as its id afterwards.
   */
  public void saveOverlayGraphPreset(OverlayGraphPreset pPreset)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    if (pPreset.isNew())
    {
      vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertOverlayGraphPreset("insert into overlay_graph_preset(ogp_name) values (?)", new Object[]{pPreset.getName()}));
    }
    else
    {
      vBatch.addSQLStatement(new SQLStatement("update overlay_graph_preset set ogp_name = ? where ogp_id = ?", new Object[]{pPreset.getName(), pPreset.getID()}, false));
      vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_sensor where ogps_ogp_id = ?", new Object[]{pPreset.getID()}, false));
      vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_plug where ogpp_ogp_id = ?", new Object[]{pPreset.getID()}, false));
      vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_water_parameter where ogpwp_ogp_id = ?", new Object[]{pPreset.getID()}, false));
    }
    for (String vSensor : pPreset.getSensorNames())
    {
      vBatch.addSQLStatement(new SQLStatement("insert into overlay_graph_preset_sensor(ogps_ogp_id, ogps_sd_id) values (?,(select sd_id from sensor_definition where sd_sensor_name = ?))", new Object[]{pPreset.isNew() ? new SerialField("OverlayGraphPreset") : pPreset.getID(), vSensor}, false));
    }
    for (Plug vPlug : pPreset.getPlugs())
    {
      // The plug link stores the definition key found by joining the controller unit id and plug
      // id, the reverse of how getOverlayGraphPresets reads plugs back.
      vBatch.addSQLStatement(new SQLStatement("insert into overlay_graph_preset_plug(ogpp_ogp_id, ogpp_pld_id) values (?,(select pld_id from plug_definition, powerunit_definition where pld_pud_id = pud_id and pud_unit_id = ? and pld_plug_id = ?))", new Object[]{pPreset.isNew() ? new SerialField("OverlayGraphPreset") : pPreset.getID(), vPlug.getPowerUnitID(), vPlug.getPlugID()}, false));
    }
    for (WaterParameterData vParam : pPreset.getWaterParameters())
    {
      // The water parameter type is stored as its string form, together with the tank id.
      vBatch.addSQLStatement(new SQLStatement("insert into overlay_graph_preset_water_parameter(ogpwp_ogp_id, ogpwp_water_parameter_type, ogpwp_tank_id) values (?,?,?)", new Object[]{pPreset.isNew() ? new SerialField("OverlayGraphPreset") : pPreset.getID(), vParam.getWaterParameterType().toString(), vParam.getTank().getID()}, false));
    }
    TransactionResult vTR = DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
    if (pPreset.isNew())
    {
      pPreset.setID(vTR.getSerial());
    }
  }

  /**
   * Empties the preset's link tables before deleting the preset row itself, in one batch.
   */
  public void deleteOverlayGraphPreset(int pID)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_water_parameter where ogpwp_ogp_id = ?", new Object[]{pID}, false));
    vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_plug where ogpp_ogp_id = ?", new Object[]{pID}, false));
    vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset_sensor where ogps_ogp_id = ?", new Object[]{pID}, false));
    vBatch.addSQLStatement(new SQLStatement("delete from overlay_graph_preset where ogp_id = ?", new Object[]{pID}, false));
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }

  /**
   * Reverse of getPowerUnitID: turns a controller-side unit id into a name, cast to String.
   */
  public String getPowerUnitName(int pPowerUnitID)
  {
    return (String)DBHelper.getInstance().getDBLayer().queryDatabaseScalar("select pud_powerunit_name from powerunit_definition where pud_unit_id = ?", new Object[]{pPowerUnitID}, "Aquatronica");
  }

  /**
   * Returns the plug name for a controller unit id and plug id pair.
   */
  public String getPlugName(int pPowerUnitID, int pPlugID)
  {
    return (String)DBHelper.getInstance().getDBLayer().queryDatabaseScalar("select pld_plug_name from plug_definition, powerunit_definition where pld_pud_id = pud_id and pud_unit_id = ? and pld_plug_id = ?", new Object[]{pPowerUnitID, pPlugID}, "Aquatronica");
  }

  /**
   * Inserts all readings in one batch, then copies the returned serials back into the list by
   * position, so the n-th serial becomes the id of pParams.get(n). Each insert is built with its
   * running index: 0 for the first reading, 1 for the next, and so on.
   */
  public void saveWaterParameters(List<WaterParameter> pParams)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    int i = 0;
    for (WaterParameter vParam : pParams)
    {
      vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertWaterParameter("insert into water_parameter (wp_type,wp_value,wp_timestamp,wp_tank_id) values (?,?,?,?)", new Object[]{vParam.getName(), vParam.getValue(), vParam.getTime(), vParam.getTank().getID()}, i++));
    }
    TransactionResult vTR = DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
    // i is reset so the second loop walks pParams from the start, in step with the serials.
    i = 0;
    for (Integer vSerial : vTR.getSerials())
    {
      pParams.get(i++).setID(vSerial);
    }
  }

  /**
   * Returns readings of one type for one tank between pFrom and pTo inclusive, oldest first. The
   * type is matched against the enum's toString() text.
   */
  public List<WaterParameter> getWaterParameterData(WaterParameterData pWaterParameterData, Date pFrom, Date pTo)
  {
    List<WaterParameter> vParams = new ArrayList<WaterParameter>();
    
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from water_parameter inner join tank on wp_tank_id = tank_id where wp_timestamp between ? and ? and wp_tank_id = ? and wp_type = ? order by wp_timestamp", new Object[]{pFrom, pTo, pWaterParameterData.getTank().getID(), pWaterParameterData.getWaterParameterType().toString()}, "Aquatronica");
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      vParams.add(populateWaterParameter(vRow));
    }
    
    return vParams;
  }
  
  /**
   * Builds a reading from a water_parameter row joined to tank; wp_value is read as a Double.
   */
  private WaterParameter populateWaterParameter(Map pRow)
  {
    int vID = MapUtils.getMapValueAsInteger(pRow, DBCase.parse(mConfiguration.isEmbedded(), "wp_id"));
    String vType = MapUtils.getMapValueAsString(pRow, DBCase.parse(mConfiguration.isEmbedded(), "wp_type"), true);
    Double vValue = MapUtils.getMapValueAsDouble(pRow, DBCase.parse(mConfiguration.isEmbedded(), "wp_value"));
    int vTankID = MapUtils.getMapValueAsInteger(pRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_id"));
    String vTankName = MapUtils.getMapValueAsString(pRow, DBCase.parse(mConfiguration.isEmbedded(), "tank_name"), true);
    Date vTime = MapUtils.getMapValueAsSQLTimestamp(pRow, DBCase.parse(mConfiguration.isEmbedded(), "wp_timestamp"));
    return new WaterParameter(vID, vTime, vType, vValue, new Tank(vTankID, vTankName));        
  }
  
  public List<List<WaterParameter>> getWaterParameters()
  {
    // The list keeps the descending timestamp order of the query.
    List<List<WaterParameter>> vResult = new ArrayList<List<WaterParameter>>();
    
    // One group per distinct (timestamp, tank) pair, newest first, so two tanks sharing a
    // timestamp each keep their own group.
    List vRes2 = DBHelper.getInstance().getDBLayer().queryDatabase("select distinct wp_timestamp, wp_tank_id from water_parameter order by wp_timestamp desc", null, "Aquatronica");
    for (int j = 0; j < vRes2.size(); j++)
    {
      Map vRow2 = (Map)vRes2.get(j);
      Date vTime = MapUtils.getMapValueAsSQLTimestamp(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "wp_timestamp"));
      int vUniqueTankID = MapUtils.getMapValueAsInteger(vRow2, DBCase.parse(mConfiguration.isEmbedded(), "wp_tank_id"));

      List<WaterParameter> vParams = new ArrayList<WaterParameter>();

      // Fetches every reading stored at exactly that timestamp for that tank, so one group holds
      // all the types saved with that time. One query runs per group.
      List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from water_parameter inner join tank on wp_tank_id = tank_id where wp_timestamp = ? and wp_tank_id = ?", new Object[]{vTime, vUniqueTankID}, "Aquatronica");
      for (int i = 0; i < vRes.size(); i++)
      {
        Map vRow = (Map)vRes.get(i);
        vParams.add(populateWaterParameter(vRow));
      }
      
      vResult.add(vParams);
    }
    
    return vResult;
  }

  /**
   * Returns the distinct type strings found in stored readings, sorted; a type that was never
   * saved does not appear.
   */
  public List<String> getWaterParameterTypes()
  {
    List<String> vResult = new ArrayList<String>();
    
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select distinct wp_type from water_parameter order by wp_type", null, "Aquatronica");
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      String vType = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "wp_type"), true);
      vResult.add(vType);
    }
    
    return vResult;    
  }
  
  /**
   * Deletes each reading by id in one batch; an empty list submits an empty batch.
   */
  public void deleteWaterParameters(List<WaterParameter> pWaterParameters)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    for (WaterParameter vParam : pWaterParameters)
    {
      vBatch.addSQLStatement(new SQLStatement("delete from water_parameter where wp_id = ?", new Object[]{vParam.getID()}, false));
    }
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }

  /**
   * Returns definitions sorted by name, optionally only those archived as 'F'. The discrete and
   * notify flags default to false through the helper.
   */
  public List<SensorDefinition> getSensorDefinitions(boolean pOnlyActive)
  {
    String vFilter = "";
    if (pOnlyActive)
    {
      vFilter = " where sd_archived = 'F' ";
    }

    List<SensorDefinition> vResult = new ArrayList<SensorDefinition>();
    
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from sensor_definition " + vFilter + " order by sd_sensor_name", null, "Aquatronica");
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      int vID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_id"));
      String vName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_sensor_name"), true);
      boolean vDiscrete = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_discrete"), Boolean.FALSE);
      boolean vNotifyOnAlert = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_ntfy_on_alert"), Boolean.FALSE);
      vResult.add(new SensorDefinition(vID, vName, vDiscrete, vNotifyOnAlert));
    }

    return vResult;
  }
  
  /**
   * The notification table holds a single settings row, so the batch deletes every row and inserts
   * the new one, then writes each sensor's notify flag. Booleans go in as 'T' or 'F', the
   * receivers as one comma-separated string, and the frequency as its enum text, which
   * getNotificationDetails reads back with valueOf.
   */
  public void saveNotificationDetails(NotificationDetails pNotificationDetails)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());

    vBatch.addSQLStatement(new SQLStatement("delete from notification", null, false));

    vBatch.addSQLStatement(new SQLStatement("insert into notification" + 
        " (not_alarm_enabled, not_receiver_address, not_new_alert_tmpl_subj," + 
        "not_new_alert_tmpl_body, not_cleared_alert_tmpl_subj, not_cleared_alert_tmpl_body," + 
        "not_summary_upd_subj,not_summary_upd_enabled,not_summary_upd_freq,not_summary_upd_time, not_dead_time_alarm, not_alarm_disconnect_enabled,not_aquastats_disconnect_enabled,not_aquastats_disconnect_delay_alarm) " + 
        "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
            pNotificationDetails.isAlertEnabled() ? "T" : "F", 
            pNotificationDetails.getReceiverEmailAddressesAsCSV(),
            pNotificationDetails.getNewAlertTemplateSubject(), 
            pNotificationDetails.getNewAlertTemplateBody(), 
            pNotificationDetails.getClearedAlertTemplateSubject(), 
            pNotificationDetails.getClearedAlertTemplateBody(),
            pNotificationDetails.getSummaryUpdateNotificationSubject(),
            pNotificationDetails.isSummaryEnabled() ? "T" : "F",
            pNotificationDetails.getSummaryUpdateFrequency().toString(),
            pNotificationDetails.getSummaryOfUpdateTime(),
            pNotificationDetails.getDeadTimeAlertNotification(),
            pNotificationDetails.isAlertOnMissingDevicesEnabled() ? "T" : "F",
            pNotificationDetails.isAlertOnAquaStatsDisconnected() ? "T" : "F",
            pNotificationDetails.getAlertOnAquaStatsDisconnectedDelay()
        }, false));

    // All sensor definitions passed should be saved as part of the batch as the detail might have been changed
    for (SensorDefinition vSensorDefinition : pNotificationDetails.getSensorDefinitions())
    {
      // Only sd_ntfy_on_alert changes; the other definition columns are left as they are.
      vBatch.addSQLStatement(new SQLStatement("update sensor_definition set sd_ntfy_on_alert = ? where sd_id = ?", new Object[]{vSensorDefinition.isNotifyOnAlert() ? "T" : "F", vSensorDefinition.getID()}, false));
    }

    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }
  
  /**
   * Starts from built-in defaults and overrides them from the first notification row when one
   * exists. An empty table therefore gives alerts off, summary off, Daily frequency, and a null
   * time and delays. Only active sensor definitions are included.
   */
  public NotificationDetails getNotificationDetails()
  {
    List<SensorDefinition> vSensorDefinitions = getSensorDefinitions(true);
    List<String> vReceiverEmailAddresses = new ArrayList<String>();
    boolean vAlertEnabled = false;
    boolean vAlarmOnMissingDevicesEnabled = false;
    boolean vAlarmOnAquaStatsDisconnected = false;
    String vNewAlertTemplateSubject = "A new alarm was raised for your aquarium";
    String vNewAlertTemplateBody = "The following sensor is currently in alarm: ";
    String vClearedAlertTemplateSubject = "The alarm previously raised for your aquarium has been cleared";
    String vClearedAlertTemplateBody = "The following sensor is NOT in alarm anymore: ";
    String vSummaryUpdateNotificationSubject = "Summary of all aquatronica peripherals";
    boolean vSummaryEnabled = false;
    NotificationDetails.SummaryUpdateFrequency vSummaryUpdateFrequency = NotificationDetails.SummaryUpdateFrequency.Daily;
    Date vSummaryUpdateTime = null;
    Integer vDeadTimeAlertNotification = null;
    Integer vAlertOnAquaStatsDisconnectDelay = null;
    
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from notification", null, "Aquatronica");
    if (vRes.size() > 0)
    {
      Map vRow = (Map)vRes.get(0);
      vAlertEnabled = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_alarm_enabled"), Boolean.FALSE);
      vAlarmOnMissingDevicesEnabled = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_alarm_disconnect_enabled"), Boolean.FALSE);
      vAlarmOnAquaStatsDisconnected = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_aquastats_disconnect_enabled"), Boolean.FALSE);
      String vEmailAddresses = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_receiver_address"), true);
      // The comma-separated string written by saveNotificationDetails is split on commas. Blank
      // pieces are skipped, and each address passes through Utils.makeProperString. Example:
      // "p,,q" gives two entries.
      String[] vAddresses = vEmailAddresses.split(",");
      for (int i = 0; i < vAddresses.length; i++)
      {
        String vAddress = vAddresses[i];
        if (!Utils.isEmptyString(vAddress))
        {
          vReceiverEmailAddresses.add(Utils.makeProperString(vAddress));
        }
      }
      // Once a row exists, its template texts replace the defaults even when they are empty.
      vNewAlertTemplateSubject = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_new_alert_tmpl_subj"), true);
      vNewAlertTemplateBody = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_new_alert_tmpl_body"), true);
      vClearedAlertTemplateSubject = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_cleared_alert_tmpl_subj"), true);
      vClearedAlertTemplateBody = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_cleared_alert_tmpl_body"), true);
      vSummaryUpdateNotificationSubject = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_summary_upd_subj"), true);
      vSummaryEnabled = MapUtils.getMapValueAsBooleanFromTF(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_summary_upd_enabled"), Boolean.FALSE);
      vDeadTimeAlertNotification = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_dead_time_alarm"));
      vAlertOnAquaStatsDisconnectDelay = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_aquastats_disconnect_delay_alarm"));
      String vSummaryUpdateFrequencyRaw = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_summary_upd_freq"), true);
      // An empty stored frequency keeps the Daily default; any other text must match a
      // SummaryUpdateFrequency constant or valueOf throws.
      if (!Utils.isEmptyString(vSummaryUpdateFrequencyRaw))
      {
        vSummaryUpdateFrequency = NotificationDetails.SummaryUpdateFrequency.valueOf(vSummaryUpdateFrequencyRaw);
      }
      vSummaryUpdateTime = MapUtils.getMapValueAsSQLTime(vRow, DBCase.parse(mConfiguration.isEmbedded(), "not_summary_upd_time"));
    }
    return new NotificationDetails(vSensorDefinitions, vReceiverEmailAddresses, vAlertEnabled, vNewAlertTemplateSubject, vNewAlertTemplateBody, vClearedAlertTemplateSubject, vClearedAlertTemplateBody, vSummaryUpdateNotificationSubject, vSummaryEnabled, vSummaryUpdateFrequency, vSummaryUpdateTime, vDeadTimeAlertNotification, vAlarmOnMissingDevicesEnabled, vAlarmOnAquaStatsDisconnected, vAlertOnAquaStatsDisconnectDelay);
  }

  /**
   * Sends a fixed test subject and body through sendEmail to the receivers in
   * pNotificationDetails.
   */
  public void sendTestEmail(NotificationDetails pNotificationDetails)
  {
    sendEmail(pNotificationDetails, "Test email from AquaStats", "This is a test email from AquaStats to verify your configuration is working");
  }

  /**
   * Picks the SMTP setup from the configuration: host and port alone, or host, port, user name and
   * password when SMTP auth is enabled. Recipients come from pNotificationDetails and the sender
   * address from the configuration.
   */
  public void sendEmail(NotificationDetails pNotificationDetails, String pSubject, String pBody)
  {
    SMTPMail vMail = new SMTPMail();
    if (!mConfiguration.isSMTPAuthEnabled())
    {
      vMail.setMailSettings(mConfiguration.getSMTPIP(), mConfiguration.getSMTPPort());
    }
    else
    {
      vMail.setMailSettings(mConfiguration.getSMTPIP(), mConfiguration.getSMTPPort(), mConfiguration.getSMTPAuthUsername(), mConfiguration.getSMTPAuthPassword(), false);
    }
    vMail.setMailData(mConfiguration.getMailFromAddress(), pNotificationDetails.getReceiverEmailAddresses().toArray(new String[0]), null, null, pSubject, pBody);
    vMail.sendEMail();
  }
  
  /**
   * Builds a plain-text summary of one sample. It has a Sensor Data section with one "name value -
   * status" line per sensor, then a Plug Data section listing each power unit with its plugs
   * indented beneath it. Entries follow the maps' own key order.
   */
  public String createReport(AquatronicaSample pSample)
  {
    StringBuffer vReport = new StringBuffer();

    vReport.append("Sensor Data:\n");
    vReport.append("============\n");
    for (String vSensorName : pSample.getSensorData().keySet())
    {
      SensorData vSensorData = pSample.getSensorData().get(vSensorName);
      vReport.append(vSensorName + " " + vSensorData.getValue() + " - " + vSensorData.getStatus() + "\n");
    }
    vReport.append("\n");

    vReport.append("Plug Data:\n");
    vReport.append("==========\n");
    for (String vPowerUnitName : pSample.getPowerUnitSample().keySet())
    {
      vReport.append(vPowerUnitName + "\n");
      
      PowerUnitSample vPowerUnitSample = pSample.getPowerUnitSample().get(vPowerUnitName);
      
      for (Integer vPlugID : vPowerUnitSample.getPlugSample().keySet())
      {
        PlugSample vPlugSample = vPowerUnitSample.getPlugSample().get(vPlugID);
        // The raw status text is parsed again for each use. An empty program description drops the
        // "Program:" part from the plug line.
        String vPlugStatus = EventCodes.parsePlugStatus(Utils.getInt(vPlugSample.getStatus()));
        vReport.append("   " + (Utils.isEmptyString(vPlugSample.getName()) ? "<Not Named>" : vPlugSample.getName()) 
            + ", State: " + (EventCodes.isPlugOn(Utils.getInt(vPlugSample.getStatus())) ? "On" : "Off") + ", "
            + (Utils.isEmptyString(vPlugStatus) ? "" : "Program: " + vPlugStatus + ", ")
            + "Plug Override: " + EventCodes.getPlugOverride(Utils.getInt(vPlugSample.getStatus())) 
            + "\n");
      }
    }
    
    vReport.append("End of report.\n");
    
    return vReport.toString();
  }

  /**
   * Returns the minutes the plug spent on between pFrom and pTo, estimated from its stored status
   * rows by calculateTotalTime.
   */
  public double calculateTotalOnTime(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateTotalTime(pPowerUnitPlug, pFrom, pTo, true);
  }

  /**
   * Returns the minutes spent off, using the same estimate.
   */
  public double calculateTotalOffTime(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateTotalTime(pPowerUnitPlug, pFrom, pTo, false);
  }

  /**
   * Walks the plug's rows in time order, tracking whether the previous row was in the wanted
   * state. Between two wanted rows the whole gap counts; where the state changes, half the gap
   * counts; between two unwanted rows nothing counts. The first gap starts at pFrom and counts
   * fully when the first row is wanted. Time after the last row up to pTo is not added. The result
   * is in minutes.
   */
  private double calculateTotalTime(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo, boolean pOn)
  {
    double vTotalTime = 0;
    
    List<PlugData> vPlugData = getPlugData(pPowerUnitPlug, pFrom, pTo);
    
    Date vStart = pFrom;
    Boolean vLastState = null;
    for (PlugData vData : vPlugData)
    {
      // Whole interval counts when the state held, half of it when the state changed
      if ((vLastState == null || vLastState) && (pOn ? vData.isOn() : !vData.isOn()))
      {
        // Example with pOn true and rows at pFrom+10 and +20 minutes (both on) and +30 minutes
        // (off): +10, then +10, then the change adds 5, for a total of 25 minutes.
        vTotalTime += (vData.getTime().getTime() - vStart.getTime()) / 1000.0f / 60.0f;
      }
      else if (vLastState != null && vLastState.booleanValue() != (pOn ? vData.isOn() : !vData.isOn()))
      {
        // t - (t + start) / 2 is half the gap, computed with long division in milliseconds before
        // the conversion to minutes.
        vTotalTime += (vData.getTime().getTime() - ((vData.getTime().getTime() + vStart.getTime()) / 2)) / 1000.0f / 60.0f;
      }

      // vLastState records whether the row was in the wanted state, not the raw on flag, so the
      // same tests serve both the on and the off totals.
      vLastState = pOn ? vData.isOn() : !vData.isOn();
      vStart = vData.getTime();
    }

    return vTotalTime;
  }

  /**
   * Returns the average minutes on per day across the range.
   */
  public double calculateAverageOnTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateAverageTimePerDay(pPowerUnitPlug, pFrom, pTo, true);
  }

  /**
   * Returns the average minutes off per day across the range.
   */
  public double calculateAverageOffTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateAverageTimePerDay(pPowerUnitPlug, pFrom, pTo, false);
  }

  /**
   * Returns 0 for ranges under 24 hours. Otherwise scales the total minutes by 24 over the range's
   * hour count from DateUtils.getHoursDifference: 600 minutes across 48 hours gives 600 / 48 * 24
   * = 300 minutes per day.
   */
  private double calculateAverageTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo, boolean pOn)
  {
    if (DateUtils.getHoursDifference(pFrom, pTo) < 24)
    {
      return 0;
    }
    long vTotalHours = DateUtils.getHoursDifference(pFrom, pTo);
    double vTotalTime = calculateTotalTime(pPowerUnitPlug, pFrom, pTo, pOn);
    return vTotalTime / vTotalHours * 24;
  }

  /**
   * Returns the day with the most on minutes, together with that total.
   */
  public ResultOnDate calculateMaximumOnTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateMaximumTimePerDay(pPowerUnitPlug, pFrom, pTo, true);
  }

  /**
   * Returns the day with the most off minutes, together with that total.
   */
  public ResultOnDate calculateMaximumOffTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateMaximumTimePerDay(pPowerUnitPlug, pFrom, pTo, false);
  }

  /**
   * Returns 0 dated pTo for ranges under 24 hours. Otherwise steps one calendar day at a time from
   * the start of pFrom's day while that start is before pTo, totalling each day from its start to
   * DateUtils.makeEndOfDay. The first and last days are therefore measured whole even when pFrom
   * or pTo fall inside them. The strict > keeps the earliest of equal days; if every day totals 0,
   * the date stays null.
   */
  private ResultOnDate calculateMaximumTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo, boolean pOn)
  {
    if (DateUtils.getHoursDifference(pFrom, pTo) < 24)
    {
      return new ResultOnDate(0, pTo);
    }

    Calendar vStart = Calendar.getInstance();
    vStart.setTime(DateUtils.makeStartOfDay(pFrom));
    
    double vMaximumTime = 0;
    Date vDay = null;
    while (vStart.getTime().before(pTo))
    {
      double vTotalTime = calculateTotalTime(pPowerUnitPlug, vStart.getTime(), DateUtils.makeEndOfDay(vStart.getTime()), pOn);
      if (vTotalTime > vMaximumTime)
      {
        vMaximumTime = vTotalTime;
        vDay = vStart.getTime();
      }
      // Calendar.add on DAY_OF_YEAR moves to the next calendar day, carrying over into the next
      // year at year end.
      vStart.add(Calendar.DAY_OF_YEAR, 1);
    }
    
    return new ResultOnDate(vMaximumTime, vDay);
  }

  /**
   * Returns the day with the fewest on minutes, together with that total.
   */
  public ResultOnDate calculateMinimumOnTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateMinimumTimePerDay(pPowerUnitPlug, pFrom, pTo, true);
  }

  /**
   * Returns the day with the fewest off minutes, together with that total.
   */
  public ResultOnDate calculateMinimumOffTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo)
  {
    return calculateMinimumTimePerDay(pPowerUnitPlug, pFrom, pTo, false);
  }

  /**
   * Mirrors the maximum. Starting at Double.MAX_VALUE means the first day always sets a value and
   * a date, and the strict < keeps the earliest of equal minima. Ranges under 24 hours give 0
   * dated pTo.
   */
  private ResultOnDate calculateMinimumTimePerDay(PowerUnitPlug pPowerUnitPlug, Date pFrom, Date pTo, boolean pOn)
  {
    if (DateUtils.getHoursDifference(pFrom, pTo) < 24)
    {
      return new ResultOnDate(0, pTo);
    }

    Calendar vStart = Calendar.getInstance();
    vStart.setTime(DateUtils.makeStartOfDay(pFrom));
    
    double vMinimumTime = Double.MAX_VALUE;
    Date vDay = null;
    while (vStart.getTime().before(pTo))
    {
      double vTotalTime = calculateTotalTime(pPowerUnitPlug, vStart.getTime(), DateUtils.makeEndOfDay(vStart.getTime()), pOn);
      if (vTotalTime < vMinimumTime)
      {
        vMinimumTime = vTotalTime;
        vDay = vStart.getTime();
      }
      vStart.add(Calendar.DAY_OF_YEAR, 1);
    }
    
    return new ResultOnDate(vMinimumTime, vDay);
  }

  /**
   * Returns the arithmetic mean of the unit-stripped readings. Each value must parse as a double,
   * or NumberFormatException is thrown. An empty range divides 0 by 0 and returns NaN.
   */
  public double calculateMeanSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);

    double vTotal = 0;
    for (SensorData vData : vSensorData)
    {
      vTotal += Double.parseDouble(vData.getValue());
    }
    
    return vTotal / vSensorData.size();
  }

  /**
   * Returns the largest reading and its time; the >= makes the latest of equal maxima win. With no
   * readings the result is -Double.MAX_VALUE dated pTo.
   */
  public ResultOnDate calculateMaximumSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);

    double vMaximum = -Double.MAX_VALUE;
    Date vDate = pTo;
    for (SensorData vData : vSensorData)
    {
      if (Double.parseDouble(vData.getValue()) >= vMaximum)
      {
        vMaximum = Double.parseDouble(vData.getValue());
        vDate = vData.getTime();
      }
    }
    return new ResultOnDate(vMaximum, vDate);
  }

  /**
   * Returns the smallest reading and its time; the <= makes the latest of equal minima win. With
   * no readings the result is Double.MAX_VALUE dated pTo.
   */
  public ResultOnDate calculateMinimumSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);

    double vMinimum = Double.MAX_VALUE;
    Date vDate = pTo;
    for (SensorData vData : vSensorData)
    {
      if (Double.parseDouble(vData.getValue()) <= vMinimum)
      {
        vMinimum = Double.parseDouble(vData.getValue());
        vDate = vData.getTime();
      }
    }
    return new ResultOnDate(vMinimum, vDate);
  }

  /**
   * Returns the population variance: squared distances from the mean, summed and divided by n, not
   * n-1. The mean and the sum each query the readings, so two queries run. Example: 2, 4 and 6
   * have mean 4 and variance (4+0+4)/3 = 8/3.
   */
  public double calculateVarianceSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    double vMean = calculateMeanSensorValue(pSelectedSensor, pFrom, pTo);

    double vVariance = 0;
    
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);
    for (SensorData vData : vSensorData)
    {
      vVariance = vVariance + Math.pow(Double.parseDouble(vData.getValue()) - vMean, 2);
    }
    
    return vVariance / vSensorData.size();
  }

  /**
   * Returns the square root of the population variance; a variance of zero or below is returned as
   * 0.0.
   */
  public double calculateStandardDeviationSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    double vVariance = calculateVarianceSensorValue(pSelectedSensor, pFrom, pTo);
    if (vVariance <= 0)
    {
      return 0.0;
    }
    return Math.sqrt(vVariance);
  }

  /**
   * Returns the mean of the middle half of the readings after sorting them by SensorData's natural
   * ordering. When n is not a multiple of 4, the two boundary elements are weighted by 1 - (n mod
   * 4)/4, and the weighted sum is multiplied by 2/n. Each value must parse as a double.
   */
  public double calculateInterquartileMeanSensorValue(String pSelectedSensor, Date pFrom, Date pTo)
  {
    List<SensorData> vSensorData = getSensorData(pSelectedSensor, pFrom, pTo);
    
    // Arrays.sort on an Object[] requires SensorData to be Comparable; the order it defines
    // decides which readings are trimmed.
    Object[] vArray = vSensorData.toArray();
    Arrays.sort(vArray);
    // A single sample is its own interquartile mean; the weighting below would count it 1.5 times.
    if (vArray.length == 1)
    {
      return Double.parseDouble(((SensorData)vArray[0]).getValue());
    }
    
    double vTotal = 0;
    // n=8: no partial bounds, so indexes 2 to 5 are summed and scaled by 2/8, the mean of the
    // middle four. n=5: factor 0.75, indexes 1 to 3 weighted 0.75, 1 and 0.75, and the total
    // weight 2.5 times 2/5 comes to 1.
    boolean vPartialBounds = vArray.length % 4 != 0;
    double vFactor = (1 - vArray.length % 4 / 4.0F);
    // (n/4 + 1) - 1 is n/4 with integer division: 0 for n below 4, and 1 for n from 4 to 7.
    int vLowerLimit = (vArray.length / 4 + 1) - 1;
    // With partial bounds the upper index mirrors the lower one; otherwise it is 3n/4 - 1, the
    // last index of the middle half.
    int vUpperLimit = vPartialBounds ? (vArray.length - vLowerLimit - 1) : (3 * vArray.length / 4) - 1;
    for (int i = vLowerLimit; i <= vUpperLimit ; i++)
    {
      if (vPartialBounds && (i == vLowerLimit || i == vUpperLimit))
      {
        vTotal = vTotal + vFactor * (Double.parseDouble(((SensorData)vArray[i]).getValue()));
      }
      else
      {
        vTotal = vTotal + (Double.parseDouble(((SensorData)vArray[i]).getValue()));
      }
    }
    
    // An empty list skips the loop, and 2/0 times 0 gives NaN.
    return 2.0F / vArray.length * vTotal;
  }
  
  /**
   * Returns all power unit definitions in key order. The archived flag is read only when the row
   * map has that column key; otherwise it is false.
   */
  public List<RawPowerunit> getPowerUnitsFromDB()
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from powerunit_definition order by pud_id", null, "Aquatronica");
    List<RawPowerunit> vPowerUnits = new ArrayList<RawPowerunit>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      int vID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pud_id"));
      int vPowerUnitID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pud_unit_id"));
      String vPowerUnitName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pud_powerunit_name"), true);
      String vArchivedKey = DBCase.parse(mConfiguration.isEmbedded(), "pud_archived");
      boolean vArchived = vRow.containsKey(vArchivedKey) ? MapUtils.getMapValueAsBooleanFromTF(vRow, vArchivedKey, Boolean.FALSE) : false;
      vPowerUnits.add(new RawPowerunit(vID, vPowerUnitID, vPowerUnitName, vArchived));
    }
    return vPowerUnits;
  }

  /**
   * Returns the power units seen in a live sample, built from the controller unit id and the name
   * with archived set to false; no database key is known for them.
   */
  public List<RawPowerunit> getPowerUnitsFromAquatronica(AquatronicaSample pSample)
  {
    List<RawPowerunit> vPowerUnits = new ArrayList<RawPowerunit>();
    for (String vPowerunitName : pSample.getPowerUnitSample().keySet())
    {
      PowerUnitSample vSample = pSample.getPowerUnitSample().get(vPowerunitName);
      vPowerUnits.add(new RawPowerunit(vSample.getPowerUnitID(), vPowerunitName, false));
    }
    return vPowerUnits;
  }

  /**
   * Returns the units in both the database list and the live list, minus archived ones; ListUtils
   * decides membership with RawPowerunit's equality. Example: database {A, B, C archived} and live
   * {A, C, D} give known {A}, new {D}, missing {B} and archived {C}, provided equal units match
   * across the two lists.
   */
  public List<RawPowerunit> getKnownPowerUnits(List<RawPowerunit> pPowerUnitsFromDB, List<RawPowerunit> pRealtimePowerUnits)
  {
    return ListUtils.difference(ListUtils.intersection(pPowerUnitsFromDB, pRealtimePowerUnits), getArchivedPowerUnits(pPowerUnitsFromDB, pRealtimePowerUnits));
  }

  /**
   * Returns the archived definitions from the database list; the live list is not consulted.
   */
  public List<RawPowerunit> getArchivedPowerUnits(List<RawPowerunit> pPowerUnitsFromDB, List<RawPowerunit> pRealtimePowerUnits)
  {
    List<RawPowerunit> vList = new ArrayList<RawPowerunit>();
    for (RawPowerunit vRawPowerunit : pPowerUnitsFromDB)
    {
      if (vRawPowerunit.isArchived())
      {
        vList.add(vRawPowerunit);
      }
    }
    return vList;
  }

  /**
   * Returns live units that are not in the database list.
   */
  public List<RawPowerunit> getNewPowerUnits(List<RawPowerunit> pPowerUnitsFromDB, List<RawPowerunit> pRealtimePowerUnits)
  {
    return ListUtils.difference(pRealtimePowerUnits, pPowerUnitsFromDB);
  }

  /**
   * Returns database units absent from the live sample, leaving out archived ones.
   */
  public List<RawPowerunit> getMissingPowerUnits(List<RawPowerunit> pPowerUnitsFromDB, List<RawPowerunit> pRealtimePowerUnits)
  {
    return ListUtils.difference(ListUtils.difference(pPowerUnitsFromDB, pRealtimePowerUnits), getArchivedPowerUnits(pPowerUnitsFromDB, pRealtimePowerUnits));
  }

  /**
   * Applies the reconciliation in one batch, in this order: deletes, inserts with their plugs,
   * renames, then archive flags. Each added unit's insert is built with its index i, and its plug
   * rows pass SerialField("PowerunitDefinition" + i) as pld_pud_id. The second added unit's plugs
   * therefore carry "PowerunitDefinition1". i grows only once per added unit, which keeps plug and
   * unit indexes in step.
   */
  public void savePowerunitDefinition(List<RawPowerunit> pPowerunitsToUpdate, List<RawPowerunit> pPowerunitsToAdd, List<RawPowerunit> pPowerunitsToDelete, List<RawPowerunit> pPowerunitsToArchive)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    for (RawPowerunit vPowerunit : pPowerunitsToDelete)
    {
      vBatch.addSQLStatement(new SQLStatement("delete from powerunit_definition where pud_id = ?", new Object[]{vPowerunit.getID()}, false));
    }
    int i = 0;
    for (RawPowerunit vPowerunit : pPowerunitsToAdd)
    {
      vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertPowerunitDefinition("insert into powerunit_definition (pud_unit_id, pud_powerunit_name) values (?,?)", new Object[]{vPowerunit.getPowerunitID(), vPowerunit.getName()}, i));
      for (RawPlug vRawPlug : vPowerunit.getPlugs())
      {
        vBatch.addSQLStatement(new SQLStatement("insert into plug_definition (pld_plug_name, pld_plug_id, pld_pud_id) values (?,?,?)", new Object[]{vRawPlug.getName(), vRawPlug.getPlugID(), new SerialField("PowerunitDefinition" + i)}, false));
      }
      i++;
    }
    for (RawPowerunit vPowerunit : pPowerunitsToUpdate)
    {
      // Only the display name changes; the controller unit id is kept.
      vBatch.addSQLStatement(new SQLStatement("update powerunit_definition set pud_powerunit_name = ? where pud_id = ?", new Object[]{vPowerunit.getName(), vPowerunit.getID()}, false));
    }
    for (RawPowerunit vPowerunit : pPowerunitsToArchive)
    {
      // Archiving sets the flag to 'T' and keeps the row in place.
      vBatch.addSQLStatement(new SQLStatement("update powerunit_definition set pud_archived = 'T' where pud_id = ?", new Object[]{vPowerunit.getID()}, false));
    }
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }
  
  /**
   * Returns the plug definitions of one power unit, matched on its database key (pld_pud_id), in
   * key order.
   */
  public List<RawPlug> getPlugsFromDB(int pRawPowerunitID)
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from plug_definition where pld_pud_id = ? order by pld_id", new Object[]{pRawPowerunitID}, "Aquatronica");
    List<RawPlug> vPlugs = new ArrayList<RawPlug>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      int vID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_id"));
      int vRawPowerUnitID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_pud_id"));
      int vPlugID = MapUtils.getMapValueAsInteger(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_plug_id"));
      String vPlugName = MapUtils.getMapValueAsString(vRow, DBCase.parse(mConfiguration.isEmbedded(), "pld_plug_name"), true);
      vPlugs.add(new RawPlug(vID, vPlugID, vRawPowerUnitID, vPlugName));
    }
    return vPlugs;
  }

  /**
   * Returns the plugs of the first power unit in the sample whose controller id equals
   * pPowerunitID, built from its plug map with -1 as the second constructor argument. Returns an
   * empty list when no unit matches.
   */
  public List<RawPlug> getPlugsFromAquatronica(int pPowerunitID, AquatronicaSample pSample)
  {
    List<RawPlug> vPlugs = new ArrayList<RawPlug>();
    for (String vPowerunitName : pSample.getPowerUnitSample().keySet())
    {
      PowerUnitSample vSample = pSample.getPowerUnitSample().get(vPowerunitName);
      if (vSample.getPowerUnitID() != pPowerunitID)
      {
        continue;
      }
      for (Integer vPlugID : vSample.getPlugSample().keySet())
      {
        vPlugs.add(new RawPlug(vPlugID.intValue(), -1, vSample.getPlugSampleByPlugID(vPlugID.intValue()).getName()));
      }
      break;
    }
    return vPlugs;
  }

  /**
   * Renames plug definitions by key in one batch; no other column changes.
   */
  public void savePlugDefinition(List<RawPlug> pPlugsToUpdate)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    for (RawPlug vPlug : pPlugsToUpdate)
    {
      vBatch.addSQLStatement(new SQLStatement("update plug_definition set pld_plug_name = ? where pld_id = ?", new Object[]{vPlug.getName(), vPlug.getID()}, false));
    }
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }

  /**
   * Returns all sensor definitions in key order, archived ones included.
   */
  public List<RawSensor> getSensorsFromDB()
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from sensor_definition order by sd_id", null, "Aquatronica");
    List<RawSensor> vSensors = new ArrayList<RawSensor>();
    for (int i = 0; i < vRes.size(); i++)
    {
      Map vRow = (Map)vRes.get(i);
      vSensors.add(populateRawSensor(vRow));
    }
    return vSensors;
  }

  /**
   * Row mapper shared by the sensor lookups. The archived flag counts only when its column key is
   * present in the row map; otherwise it is false.
   */
  private RawSensor populateRawSensor(Map pRow)
  {
    int vID = MapUtils.getMapValueAsInteger(pRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_id"));
    String vName = MapUtils.getMapValueAsString(pRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_sensor_name"), true);
    boolean vDiscrete = MapUtils.getMapValueAsBooleanFromTF(pRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_discrete"), Boolean.FALSE);
    boolean vNotifyOnAlert = MapUtils.getMapValueAsBooleanFromTF(pRow, DBCase.parse(mConfiguration.isEmbedded(), "sd_ntfy_on_alert"), Boolean.FALSE);
    String vArchivedKey = DBCase.parse(mConfiguration.isEmbedded(), "sd_archived");
    boolean vArchived = pRow.containsKey(vArchivedKey) ? MapUtils.getMapValueAsBooleanFromTF(pRow, vArchivedKey, Boolean.FALSE) : false;
    return new RawSensor(vID, vName, vDiscrete, vNotifyOnAlert, vArchived);
  }

  /**
   * Looks up one definition by exact name. No row throws NoMatchFoundException; with several rows,
   * the first is used.
   */
  public RawSensor getRawSensor(String pSensorName) throws NoMatchFoundException
  {
    List vRes = DBHelper.getInstance().getDBLayer().queryDatabase("select * from sensor_definition where sd_sensor_name = ?", new Object[]{pSensorName}, "Aquatronica");
    if (vRes.size() <= 0)
    {
      throw new NoMatchFoundException("Could not locate sensor " + pSensorName);
    }
    else
    {
      return populateRawSensor((Map)vRes.get(0));
    }
  }

  /**
   * Returns the sensors seen live, built from their names alone, so they carry no database key.
   */
  public List<RawSensor> getSensorsFromAquatronica(AquatronicaSample pSample)
  {
    List<RawSensor> vSensors = new ArrayList<RawSensor>();
    for (String vSensorName : pSample.getSensorData().keySet())
    {
      vSensors.add(new RawSensor(vSensorName));
    }
    return vSensors;
  }

  /**
   * Uses the same set logic as getKnownPowerUnits, with RawSensor equality through ListUtils.
   */
  public List<RawSensor> getKnownSensors(List<RawSensor> pSensorsFromDB, List<RawSensor> pRealtimeSensors)
  {
    return ListUtils.difference(ListUtils.intersection(pSensorsFromDB, pRealtimeSensors), getArchivedSensors(pSensorsFromDB, pRealtimeSensors));
  }

  /**
   * Returns the archived sensor definitions from the database list; the live list is not
   * consulted.
   */
  public List<RawSensor> getArchivedSensors(List<RawSensor> pSensorsFromDB, List<RawSensor> pRealtimeSensors)
  {
    List<RawSensor> vList = new ArrayList<RawSensor>();
    for (RawSensor vRawSensor : pSensorsFromDB)
    {
      if (vRawSensor.isArchived())
      {
        vList.add(vRawSensor);
      }
    }
    return vList;
  }

  /**
   * Returns live sensors that are not in the database list.
   */
  public List<RawSensor> getNewSensors(List<RawSensor> pSensorsFromDB, List<RawSensor> pRealtimeSensors)
  {
    return ListUtils.difference(pRealtimeSensors, pSensorsFromDB);
  }

  /**
   * Returns database sensors missing from the live sample, archived ones excluded.
   */
  public List<RawSensor> getMissingSensors(List<RawSensor> pSensorsFromDB, List<RawSensor> pRealtimeSensors)
  {
    return ListUtils.difference(ListUtils.difference(pSensorsFromDB, pRealtimeSensors), getArchivedSensors(pSensorsFromDB, pRealtimeSensors));
  }

  /**
   * Applies the sensor reconciliation in one batch, in this order: deletes, inserts with the
   * discrete and notify flags as 'T' or 'F', updates that change only the name and the discrete
   * flag, then archive flags. Nothing else in the batch refers to a new sensor's key, so no serial
   * is needed.
   */
  public void saveSensorDefinition(List<RawSensor> pSensorsToUpdate, List<RawSensor> pSensorsToAdd, List<RawSensor> pSensorsToDelete, List<RawSensor> pSensorsToArchive)
  {
    SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
    for (RawSensor vSensor : pSensorsToDelete)
    {
      vBatch.addSQLStatement(new SQLStatement("delete from sensor_definition where sd_id = ?", new Object[]{vSensor.getID()}, false));
    }
    for (RawSensor vSensor : pSensorsToAdd)
    {
      vBatch.addSQLStatement(new SQLStatement("insert into sensor_definition (sd_sensor_name, sd_discrete, sd_ntfy_on_alert) values (?,?,?)", new Object[]{vSensor.getName(), vSensor.isDiscrete() ? "T" : "F", vSensor.isNotifyOnAlert() ? "T" : "F"}, false));
    }
    for (RawSensor vSensor : pSensorsToUpdate)
    {
      vBatch.addSQLStatement(new SQLStatement("update sensor_definition set sd_sensor_name = ?, sd_discrete = ? where sd_id = ?", new Object[]{vSensor.getName(), vSensor.isDiscrete() ? "T" : "F", vSensor.getID()}, false));
    }
    for (RawSensor vSensor : pSensorsToArchive)
    {
      vBatch.addSQLStatement(new SQLStatement("update sensor_definition set sd_archived = 'T' where sd_id = ?", new Object[]{vSensor.getID()}, false));
    }
    DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
  }

  /**
   * Runs one database lookup per call; throws NoMatchFoundException for an unknown name.
   */
  public boolean isDiscreteSensor(String pSensor) throws NoMatchFoundException
  {
    return getRawSensor(pSensor).isDiscrete();
  }
  
  /**
   * Background loop that samples the controller once per discrete interval. It stores analogue
   * readings once per configured interval and discrete sensor changes as they happen, and passes
   * each new sample to a NotificationModule. As an inner class it calls sample() and
   * getRawSensor() on the enclosing instance. Stop it with terminate(); a pass already running
   * completes first.
   */
  public class SampleThread extends Thread
  {
    /**
     * Holds the configuration passed in, hiding the outer field of the same name inside this
     * class.
     */
    private Configuration mConfiguration;
    /**
     * volatile so that a terminate() call from another thread is seen by the loop test.
     */
    private volatile boolean mTerminateRequested;
    private StatusCallback mStatusCallback;
    /**
     * Milliseconds of the first sleep in each cycle; the same amount is subtracted from the
     * analogue save threshold.
     */
    final int PAUSE_DURATION = 5000;
    /**
     * Previous sample, compared with the new one for discrete changes and notifications; null
     * before the first completed pass.
     */
    private AquatronicaSample mLastAquatronicaSample;
    /**
     * Wall-clock milliseconds of the last submitted analogue save.
     */
    private long mLastAnaloguePollSaved;
    private NotificationModule mNotificationModule;

    public SampleThread(Configuration pConfiguration, StatusCallback pStatusCallback)
    {
      // The thread is a daemon only when a callback is given.
      setDaemon(pStatusCallback != null);
      mConfiguration = pConfiguration;
      mTerminateRequested = false;
      mStatusCallback = pStatusCallback;
      mLastAquatronicaSample = null;
      mLastAnaloguePollSaved = 0; // Store the first lot of samples immediately
      mNotificationModule = new NotificationModule(mConfiguration);
    }
    
    public SampleThread(Configuration pConfiguration)
    {
      this(pConfiguration, null);
    }
    
    /**
     * Forwards status text only when a callback exists; without one the thread reports only on
     * standard output.
     */
    private void setStatus(String pStatus, boolean pError)
    {
      if (mStatusCallback != null)
      {
        mStatusCallback.updateStatusText(pStatus, pError);
      }
    }
    
    @Override
    public void run()
    {
      // Prints the legend for the progress characters that takeSample writes.
      System.out.println("Sampling... (Each \".\" represents a sample taken, each \"!\" represents a discrete state change, each \"?\" indicates an superfluous, ignored discrete state change)");
      setStatus("Sampling started...", false);
      while (!mTerminateRequested)
      {
        // takeSample catches its own exceptions, so one failed pass does not end the loop.
        takeSample();
        try
        {
          sleep(PAUSE_DURATION);
          // Clears the status text five seconds after each sample. The following sleep needs a
          // discrete interval of at least five seconds: a shorter one makes its argument negative,
          // and Thread.sleep rejects that with IllegalArgumentException, which this catch does not
          // handle.
          setStatus("", false);
          // Wait out the rest of the discrete interval
          sleep(DateUtils.convertTime(mConfiguration.getDiscreteInterval(), DateUtils.SECONDS, DateUtils.MILLISECONDS) - PAUSE_DURATION);
        }
        catch (InterruptedException e)
        {
          // An interrupt, such as the one from terminate(), ends the loop once control returns to
          // the while test.
          mTerminateRequested = true;
        }
      }
      System.out.println();
      System.out.println("Stopped.");
      setStatus("Sampling stopped.", false);
    }

    @SuppressWarnings("unchecked")
    private void takeSample()
    {
      try
      {
        AquatronicaSample vAquatronicaSample = sample();
        SQLBatch vBatch = new SQLBatch(true, "Aquatronica", DBHelper.getInstance().getXLayerProperties());
        long vAnalogueSaved = 0;
        // Interval is in minutes, so the threshold is interval x 60000 minus the 5-second pause;
        // 10 minutes gives 595,000 ms, so a pass arriving up to five seconds early still saves. An
        // mLastAnaloguePollSaved of 0 always passes, so every pass takes this branch until one
        // completes a save.
        if (System.currentTimeMillis() - mLastAnaloguePollSaved >= (mConfiguration.getInterval() * 60 * 1000) - PAUSE_DURATION) // Save analogue data once per configured interval
        {
          Date vTime = new Date();
          for (String vSensorName : vAquatronicaSample.getSensorData().keySet())
          {
            SensorData vSensorData = vAquatronicaSample.getSensorData().get(vSensorName);
            // The sensor key comes from a subquery on the name, and the raw status code is stored.
            vBatch.addSQLStatement(new SQLStatement("insert into sensor (sens_sd_id, sens_value, sens_status, sens_timestamp) values ((select sd_id from sensor_definition where sd_sensor_name = ?),?,?,?)", new Object[]{vSensorName, vSensorData.getValue(), vSensorData.getStatusCode(), vTime}, false));
          }
          int i = 0;
          for (String vPowerUnitName : vAquatronicaSample.getPowerUnitSample().keySet())
          {
            PowerUnitSample vPowerUnitSample = vAquatronicaSample.getPowerUnitSample().get(vPowerUnitName);
  
            // Each power unit insert is built with index i, and the plug rows that follow pass
            // SerialField("PowerUnit" + i) with the same i as pl_pu_id.
            vBatch.addSQLStatement(DBHelper.getInstance().generateSQLStatementInsertPowerUnit("insert into powerunit (pu_pud_id, pu_timestamp) values ((select pud_id from powerunit_definition where pud_unit_id = ?),?)", new Object[]{vPowerUnitSample.getPowerUnitID(), vTime}, i));

            for (Integer vPlugID : vPowerUnitSample.getPlugSample().keySet())
            {
              PlugSample vPlugSample = vPowerUnitSample.getPlugSample().get(vPlugID);
              vBatch.addSQLStatement(new SQLStatement("insert into plug (pl_pu_id, pl_pld_id,pl_status, pl_timestamp) values  (?,(select pld_id from plug_definition, powerunit_definition where pud_id = pld_pud_id and pud_unit_id = ? and pld_plug_id = ?),?,?)", new Object[]{new SerialField("PowerUnit" + i), vPowerUnitSample.getPowerUnitID(), vPlugSample.getPlugID(), Utils.getInt(vPlugSample.getStatus()), vTime}, false));
            }
            // i counts units, not plugs, so unit 0's plugs use "PowerUnit0" and unit 1's plugs use
            // "PowerUnit1".
            i++;
          }
          // Stamped when the batch is built, and kept only once it is submitted.
          vAnalogueSaved = System.currentTimeMillis();
        }
        else
        {
          // The discrete path is reached only after an analogue save has completed, by which point
          // mLastAquatronicaSample was set at the end of that pass.
          for (String vSensorName : vAquatronicaSample.getSensorData().keySet())
          {
            SensorData vNewData = vAquatronicaSample.getSensorData().get(vSensorName);
            // Null when the sensor was absent from the previous sample, which counts as a change.
            SensorData vOldData = mLastAquatronicaSample.getSensorData().get(vSensorName);
            // getRawSensor queries the database for each sensor on every pass. It throws
            // NoMatchFoundException for a live sensor with no definition, which aborts the whole
            // pass.
            if (getRawSensor(vSensorName).isDiscrete() && (vOldData == null || !vOldData.getValue().equals(vNewData.getValue())))
            {
              // Ignore changes between unknown readings ("-" or "?")
              if (vOldData != null && (vOldData.getValue().equals("-") || vOldData.getValue().equals("?")) && (vNewData.getValue().equals("-") || vNewData.getValue().equals("?")))
              {
                System.out.print("?");
                continue;
              }
              
              Date vTime = new Date();
              Date vPreviousTime = new Date(vTime.getTime() - (mConfiguration.getDiscreteInterval() * 1000)); // Previous value is recorded one discrete interval earlier
              // With a 30-second interval, a change seen at hh:00:30 stores the old value at
              // hh:00:00 and the new value at hh:00:30. A first sighting stores only the new
              // value.
              if (vOldData != null)
              {
                vBatch.addSQLStatement(new SQLStatement("insert into sensor (sens_sd_id, sens_value, sens_status, sens_timestamp) values ((select sd_id from sensor_definition where sd_sensor_name = ?),?,?,?)", new Object[]{vSensorName, vOldData.getValue(), vOldData.getStatusCode(), vPreviousTime}, false));
              }
              vBatch.addSQLStatement(new SQLStatement("insert into sensor (sens_sd_id, sens_value, sens_status, sens_timestamp) values ((select sd_id from sensor_definition where sd_sensor_name = ?),?,?,?)", new Object[]{vSensorName, vNewData.getValue(), vNewData.getStatusCode(), vTime}, false));
              System.out.print("!");
            }
          }
        }
        // An empty batch, such as a discrete pass with no changes, is not submitted and prints no
        // dot.
        if (vBatch.getSQLStatementCount() > 0)
        {
          DBHelper.getInstance().getDBLayer().submitTransaction(vBatch);
          System.out.print(".");
          setStatus("Sample Taken Successfully", false);
        }
        // A failed submission throws before this point and leaves the old save time, so the next
        // pass tries the analogue save again.
        if (vAnalogueSaved > 0)
          mLastAnaloguePollSaved = vAnalogueSaved;
        
        // On the first completed pass, the previous sample passed here is null.
        mNotificationModule.checkStatus(mLastAquatronicaSample, vAquatronicaSample);
        // Stored only after notifications have run, so the next pass compares against this sample.
        mLastAquatronicaSample = vAquatronicaSample;
      }
      catch (Exception e)
      {
        // Result code 5 from parseLogin is passed to the notification module before the generic
        // report.
        if (e instanceof DisconnectedFromEthernetModuleException)
        {
          mNotificationModule.disconnectedFromAquatronica();
        }
        System.out.println("");
        System.out.println("Error occurred - skipping this check: " + e.getMessage());
        // Only NullPointerExceptions get a stack trace; other errors print just their message.
        if (e instanceof NullPointerException)
        {
          e.printStackTrace();
        }
        setStatus("Error occurred - skipping this check: " + e.getMessage(), true);
      }
    }
    
    /**
     * Can be called from any thread. Sets the flag, interrupts a sleep so the loop exits promptly,
     * and stops the notification module. A pass already inside takeSample runs until it returns.
     */
    public void terminate()
    {
      mTerminateRequested = true;
      interrupt();
      mNotificationModule.terminate();
    }
  }

  /**
   * Pairs a computed value with the date it belongs to. The date is null when
   * calculateMaximumTimePerDay finds no day above 0, and pTo for the under-24-hour and no-reading
   * results.
   */
  public static class ResultOnDate
  {
    private double mValue;
    private Date mDate;
    
    public ResultOnDate(double pValue, Date pDate)
    {
      mValue = pValue;
      mDate = pDate;
    }
    
    public double getValue()
    {
      return mValue;
    }
    
    public Date getDate()
    {
      return mDate;
    }
  }
}
