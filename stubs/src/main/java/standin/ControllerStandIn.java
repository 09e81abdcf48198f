package standin;

/*
 * Stand-in for a DEVICE: the controller's ethernet module (replaces the real hardware).
 * Serves /rtMon.xml, /login.xml and /logout.xml over HTTP.
 *
 * Start: java -cp <jar> standin.ControllerStandIn <port> <stateFile>   (port 0 = any free port)
 *
 * The state file is a java.util.Properties file (UTF-8), re-read on every request:
 *   password=aqua                         module password (ASCII)
 *   disconnected=false                    true = every request but logout answers result 5
 *   sensor.<n>=<name>;<value>;<status>    listed in order of n; status 0 = normal, 1 = alarm
 *   unit.<id>=<name>                      power unit with its integer id, listed in order of id
 *   plug.<unitId>.<plugId>=<name>;<program>;<on|off>   plug ids 1..8, program code in decimal
 * Plug overrides (S: 0 = ForcedOff, 1 = ForcedOn, 2 = Auto) are kept in memory until changed and
 * reported as 120 / 248; Auto reports program | 0x80 when on.
 */

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ControllerStandIn
{
	private static final int FORCED_OFF = 0;
	private static final int FORCED_ON = 1;
	private static final int AUTO = 2;

	private final String mStateFile;
	private final Map<String, Integer> mOverrides = new HashMap<String, Integer>();
	private final Random mRandom = new Random();
	private String mSID = null;

	public ControllerStandIn(String pStateFile)
	{
		mStateFile = pStateFile;
	}

	public static void main(String[] pArgs) throws IOException
	{
		ControllerStandIn vStandIn = new ControllerStandIn(pArgs[1]);
		HttpServer vServer = HttpServer.create(new InetSocketAddress(Integer.parseInt(pArgs[0])), 0);
		vServer.createContext("/", vStandIn::handle);
		vServer.start();
		System.out.println("Controller stand-in listening on port " + vServer.getAddress().getPort() + ", state file " + pArgs[1]);
	}

	private synchronized void handle(HttpExchange pExchange) throws IOException
	{
		String vPath = pExchange.getRequestURI().getRawPath();
		String vQuery = pExchange.getRequestURI().getRawQuery();
		String vLine = vPath + (vQuery == null ? "" : "?" + vQuery);
		// The app sends its values unencoded, so the query is split by hand and never decoded.
		Map<String, String> vParams = new HashMap<String, String>();
		for (String vPart : (vQuery == null ? "" : vQuery).split("&"))
		{
			int vEq = vPart.indexOf('=');
			vParams.put(vEq < 0 ? vPart : vPart.substring(0, vEq), vEq < 0 ? "" : vPart.substring(vEq + 1));
		}
		String vBody;
		try
		{
			if (vPath.equals("/rtMon.xml"))
			{
				vBody = monitor(vParams);
			}
			else if (vPath.equals("/login.xml"))
			{
				vBody = login(vParams);
			}
			else if (vPath.equals("/logout.xml"))
			{
				if (vParams.containsKey("K") && vParams.get("K").equals(mSID))
				{
					mSID = null;
				}
				vBody = envelope(0, null, 0, "");
			}
			else
			{
				System.out.println(vLine + " -> 404");
				pExchange.sendResponseHeaders(404, -1);
				pExchange.close();
				return;
			}
		}
		catch (IOException | RuntimeException e)
		{
			System.out.println(vLine + " -> failed: " + e);
			throw e;
		}
		System.out.println(vLine + " -> result " + vBody.replaceAll("(?s).*<result>(\\d+)</result>.*", "$1"));
		byte[] vBytes = vBody.getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		pExchange.sendResponseHeaders(200, vBytes.length);
		try (OutputStream vOut = pExchange.getResponseBody())
		{
			vOut.write(vBytes);
		}
	}

	private String login(Map<String, String> pParams) throws IOException
	{
		Properties vState = readState();
		if (Boolean.parseBoolean(vState.getProperty("disconnected", "false").trim()))
		{
			return envelope(1, null, 5, "");
		}
		byte[] vGiven;
		try
		{
			vGiven = pParams.containsKey("L") ? java.util.Base64.getDecoder().decode(pParams.get("L")) : null;
		}
		catch (IllegalArgumentException e)
		{
			vGiven = null;
		}
		if (vGiven == null || !Arrays.equals(vGiven, vState.getProperty("password", "").getBytes(StandardCharsets.UTF_8)))
		{
			return envelope(0, null, 3, "");
		}
		mSID = String.format("%08X", mRandom.nextInt());
		return envelope(1, mSID, 0, "");
	}

	private String monitor(Map<String, String> pParams) throws IOException
	{
		Properties vState = readState();
		if (Boolean.parseBoolean(vState.getProperty("disconnected", "false").trim()))
		{
			return envelope(1, null, 5, "");
		}
		boolean vLoggedIn = mSID != null && mSID.equals(pParams.get("K"));
		if (pParams.containsKey("U") || pParams.containsKey("P") || pParams.containsKey("S"))
		{
			if (!vLoggedIn)
			{
				return envelope(0, null, 2, "");
			}
			String vPlug = pParams.get("U") + "." + pParams.get("P");
			String vCode = pParams.get("S");
			if (vState.getProperty("plug." + vPlug) == null || !vState.containsKey("unit." + pParams.get("U")) || vCode == null || !vCode.matches("[012]"))
			{
				return envelope(1, null, 1, "");
			}
			mOverrides.put(vPlug, Integer.parseInt(vCode));
		}
		// Sensors, units and plugs are listed in the numeric order of their keys.
		TreeMap<Integer, String> vSensors = new TreeMap<Integer, String>();
		TreeMap<Integer, String> vUnits = new TreeMap<Integer, String>();
		TreeMap<Integer, TreeMap<Integer, String>> vPlugs = new TreeMap<Integer, TreeMap<Integer, String>>();
		for (String vKey : vState.stringPropertyNames())
		{
			String[] vParts = vKey.split("\\.");
			if (vParts[0].equals("sensor"))
			{
				vSensors.put(Integer.parseInt(vParts[1]), vState.getProperty(vKey));
			}
			else if (vParts[0].equals("unit"))
			{
				vUnits.put(Integer.parseInt(vParts[1]), vState.getProperty(vKey).trim());
			}
			else if (vParts[0].equals("plug"))
			{
				vPlugs.computeIfAbsent(Integer.parseInt(vParts[1]), k -> new TreeMap<Integer, String>()).put(Integer.parseInt(vParts[2]), vState.getProperty(vKey));
			}
		}
		StringBuilder vXml = new StringBuilder("<Monitor>\n<sensorList>\n");
		for (String vSensor : vSensors.values())
		{
			String[] vFields = vSensor.split(";");
			vXml.append("<sensor><name>").append(escape(vFields[0])).append("</name><value>").append(escape(vFields[1].trim())).append("</value><status>").append(vFields[2].trim()).append("</status></sensor>\n");
		}
		vXml.append("</sensorList>\n<powerList>\n");
		for (Map.Entry<Integer, String> vUnit : vUnits.entrySet())
		{
			vXml.append("<powerUnit id=\"").append(vUnit.getKey()).append("\"><name>").append(escape(vUnit.getValue())).append("</name>\n<plugList>\n");
			for (Map.Entry<Integer, String> vPlug : vPlugs.getOrDefault(vUnit.getKey(), new TreeMap<Integer, String>()).entrySet())
			{
				String[] vFields = vPlug.getValue().split(";");
				Integer vOverride = mOverrides.get(vUnit.getKey() + "." + vPlug.getKey());
				int vStatus = Integer.parseInt(vFields[1].trim()) | (vFields[2].trim().equalsIgnoreCase("on") ? 0x80 : 0);
				if (vOverride != null && vOverride != AUTO)
				{
					vStatus = 0x78 | (vOverride == FORCED_ON ? 0x80 : 0);
				}
				vXml.append("<plug id=\"").append(vPlug.getKey()).append("\"><name>").append(escape(vFields[0])).append("</name><status>").append(vStatus).append("</status></plug>\n");
			}
			vXml.append("</plugList>\n</powerUnit>\n");
		}
		vXml.append("</powerList>\n</Monitor>\n");
		return envelope(vLoggedIn ? 1 : 0, null, 0, vXml.toString());
	}

	private Properties readState() throws IOException
	{
		Properties vState = new Properties();
		try (Reader vIn = Files.newBufferedReader(Paths.get(mStateFile), StandardCharsets.UTF_8))
		{
			vState.load(vIn);
		}
		return vState;
	}

	private static String envelope(int pStatus, String pSID, int pResult, String pMonitor)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<xmlResponse>\n<login><status>" + pStatus + "</status>" + (pSID == null ? "" : "<sid>" + pSID + "</sid>") + "</login><result>" + pResult + "</result>\n" + pMonitor + "</xmlResponse>\n";
	}

	private static String escape(String pText)
	{
		return pText.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
