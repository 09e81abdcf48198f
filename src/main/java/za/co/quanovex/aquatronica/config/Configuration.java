/*
 * Loads the application's settings once, at construction, from an XML properties file in the
 * working directory and exposes them through read-only getters. Every key is read with a built-in
 * default, so a missing file or a missing key still yields a full set of values. Three secret
 * values pass through a decrypter that is initialised with a fixed key before they are stored. The
 * water parameter flags are copied into a nested holder that reports which types are enabled. The
 * raw Properties object stays available to callers, but replacing it later does not change any
 * field that has already been parsed.
 */
package za.co.quanovex.aquatronica.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.za.quanovex.javaconfig.utils.Utils;
import net.za.quanovex.javaconfig.utils.encryption.RC4Encryption;

public class Configuration
{
	/**
	 * Holds one enabled flag per water parameter type. The map starts empty and is filled only by
	 * the Configuration constructor, so a holder created on its own knows no types yet.
	 */
	public static class WaterParameters
	{
		public enum WaterParameterType
		{
			Temperature,
			pH,
			Salinity,
			Ammonia,
			Alkalinity,
			Calcium,
			Magnesium,
			Phosphate,
			Nitrite,
			Nitrate,
			Silica,
			Iodine,
			Strontium,
			ORP,
			Boron,
			Iron
		}

		/**
		 * After the constructor loop runs, the key set holds every enum constant, each mapped to
		 * the flag read from the file.
		 */
		protected Map<WaterParameterType, Boolean> mParameters;

		{
			mParameters = new HashMap<WaterParameterType, Boolean>();
		}

		/**
		 * Throws IllegalArgumentException for any type that has no entry, including null. On an
		 * unfilled holder, every type therefore throws.
		 */
		public boolean isTypeEnabled(WaterParameterType pType)
		{
			if (!mParameters.containsKey(pType))
			{
				throw new IllegalArgumentException("Unknown type " + pType);
			}

			return mParameters.get(pType);
		}

		/**
		 * The result follows HashMap key order, not enum declaration order. For example, if only
		 * pH and Calcium are true, both are returned, in an unspecified order.
		 */
		public List<WaterParameterType> getWaterParameterTypesEnabled()
		{
			List<WaterParameterType> vEnabled = new ArrayList<WaterParameterType>();

			for (WaterParameterType vWaterParameterType : mParameters.keySet())
			{
				if (isTypeEnabled(vWaterParameterType))
				{
					vEnabled.add(vWaterParameterType);
				}
			}
			return vEnabled;
		}

		/**
		 * Stops at the first true flag. It returns false when every flag is false or the map is
		 * empty.
		 */
		public boolean isOneOrMoreWaterParametersDefined()
		{
			for (Iterator<Boolean> vIterator = mParameters.values().iterator(); vIterator.hasNext();)
			{
				Boolean vValue = vIterator.next();

				if (vValue)
				{
					return true;
				}
			}

			return false;
		}
	}

	protected boolean mEmbedded;
	protected String mIP;
	protected int mPort;
	protected int mInterval;
	protected int mDiscreteInterval;
	protected int mGraphWidth;
	protected int mGraphHeight;
	protected int mGraphIntervalThreshold;
	protected boolean mShowTankMaintenanceLogAnnotations;
	protected String mXAxisResolution;
	protected int mDBPatchLevelEmbedded;
	protected int mDBPatchLevelRemote;
	protected boolean mKeepMainWindowOnTop;
	protected String mPassword;
	protected String mSMTPIP;
	protected int mSMTPPort;
	protected String mMailFromAddress;
	protected boolean mSMTPAuthEnabled;
	protected String mSMTPAuthUsername;
	protected String mSMTPAuthPassword;
	protected boolean mRTMPollingEnabled;
	protected int mRTMPollingInterval;
	protected boolean mAutoSamplingEnabled;
	protected WaterParameters mWaterParameters;

	protected String mPostgreSQLIP;
	protected int mPostgreSQLPort;
	protected String mPostgreSQLUser;
	protected String mPostgreSQLPassword;
	protected String mPostgreSQLDBName;

	protected int mMainFramePosLeft;
	protected int mMainFramePosTop;
	protected int mMainFrameWidth;
	protected int mMainFrameHeight;
	protected boolean mMainFrameRememberPosAndSize;

	protected Properties mProperties;

	/**
	 * The path is relative, so it resolves against the process working directory, not the install
	 * location.
	 */
	public static boolean configExists()
	{
		return new File("config.xml").exists();
	}

	public Configuration() throws IOException
	{
		this(new WaterParameters());
	}

	/**
	 * Lets a subclass supply its own WaterParameters instance. That instance is filled in place
	 * rather than replaced.
	 */
	protected Configuration(WaterParameters pWaterParameters) throws IOException
	{
		RC4Encryption vEncryption = new RC4Encryption();
		// The decrypter must be initialised here, before the three decryptData calls below use it.
		vEncryption.init("RC4_KEY_PLACEHOLDER");

		mWaterParameters = pWaterParameters;
		mProperties = new Properties();
		// When the file is absent, mProperties stays empty and every lookup below falls back to
		// its default.
		if (configExists())
		{
			mProperties.loadFromXML(new FileInputStream("config.xml"));
		}
		// Only the exact value "E" selects embedded mode, and a missing key also means embedded.
		// Any other value selects the remote database.
		mEmbedded = mProperties.getProperty("db_type", "E").equals("E");
		mIP = mProperties.getProperty("aquaronica_ethernet_module_ip", "");
		mPort = Utils.getInt(mProperties.getProperty("aquaronica_ethernet_module_port", "80"));
		mInterval = Utils.getInt(mProperties.getProperty("aquaronica_ethernet_module_poll_interval", "5"));
		mDiscreteInterval = Utils.getInt(mProperties.getProperty("aquaronica_ethernet_module_discrete_poll_interval", "15"));
		// The default is taken from mInterval, so this line must come after it. For example, a
		// poll interval of 10 in the file and no threshold key gives a threshold of 10.
		mGraphIntervalThreshold = Utils.getInt(mProperties.getProperty("graph_interval_threshold", String.valueOf(mInterval)));
		mGraphWidth = Utils.getInt(mProperties.getProperty("graph_width", "800"));
		mGraphHeight = Utils.getInt(mProperties.getProperty("graph_height", "500"));
		mXAxisResolution = mProperties.getProperty("graph_xaxis_resolution", "Minute");
		mDBPatchLevelEmbedded = Utils.getInt(mProperties.getProperty("db_patch_level_embedded", "0"));
		mDBPatchLevelRemote = Utils.getInt(mProperties.getProperty("db_patch_level_remote", "0"));
		mKeepMainWindowOnTop = Utils.getBool(mProperties.getProperty("keep_main_window_on_top", "false"));
		mShowTankMaintenanceLogAnnotations = Utils.getBool(mProperties.getProperty("show_tank_maintenance_log_annotations", "true"));
		// The file holds this value encrypted. It is decrypted once here, and the field keeps the
		// decrypted form.
		mPassword = vEncryption.decryptData(mProperties.getProperty("password", ""));
		mPostgreSQLIP = mProperties.getProperty("postgresql_ip", "");
		mPostgreSQLPort = Utils.getInt(mProperties.getProperty("postgresql_port", "5432"));
		mPostgreSQLDBName = mProperties.getProperty("postgresql_dbname", "aquatronica");
		mPostgreSQLUser = mProperties.getProperty("postgresql_user", "postgres");
		// The default is written in the same encrypted form as a stored value, so it goes through
		// decryptData just like a value read from the file.
		mPostgreSQLPassword = vEncryption.decryptData(mProperties.getProperty("postgresql_password", "C294CD1BE8F88B13"));
		mSMTPIP = mProperties.getProperty("aquaronica_smtp_ip", "");
		mSMTPPort = Utils.getInt(mProperties.getProperty("aquaronica_smtp_port", "25"));
		mMailFromAddress = mProperties.getProperty("aquaronica_smtp_mail_from", "");
		mSMTPAuthEnabled = Utils.getBool(mProperties.getProperty("aquaronica_smtp_auth_enabled", "false"));
		mSMTPAuthUsername = mProperties.getProperty("aquaronica_smtp_auth_username", "");
		mSMTPAuthPassword = vEncryption.decryptData(mProperties.getProperty("aquaronica_smtp_auth_password", ""));

		// Runs over every enum constant, so afterwards the holder has an entry for each type and
		// isTypeEnabled no longer throws for a non-null type.
		for (WaterParameters.WaterParameterType vWaterParameterType : WaterParameters.WaterParameterType.values())
		{
			// The key is "water_param_" plus the constant name, for example water_param_pH. A
			// missing key leaves that type disabled.
			mWaterParameters.mParameters.put(vWaterParameterType, Utils.getBool(mProperties.getProperty("water_param_" + vWaterParameterType.toString(), "false")));
		}

		mRTMPollingInterval = Utils.getInt(mProperties.getProperty("rtm_polling_interval", "60"));
		mRTMPollingEnabled = Utils.getBool(mProperties.getProperty("rtm_polling_enabled", "false"));
		mAutoSamplingEnabled = Utils.getBool(mProperties.getProperty("auto_sampling_enabled", "false"));
    // Each window position and size value defaults to -1 when the file has no entry for it.
    mMainFramePosLeft = Utils.getInt(mProperties.getProperty("mainframe_pos_left", "-1"));
    mMainFramePosTop = Utils.getInt(mProperties.getProperty("mainframe_pos_top", "-1"));
    mMainFrameWidth = Utils.getInt(mProperties.getProperty("mainframe_width", "-1"));
    mMainFrameHeight = Utils.getInt(mProperties.getProperty("mainframe_height", "-1"));
    mMainFrameRememberPosAndSize = Utils.getBool(mProperties.getProperty("mainframe_remember_pos_and_size", "true"));
	}

	public boolean isEmbedded()
	{
		return mEmbedded;
	}

	public String getIP()
	{
		return mIP;
	}

	public int getPort()
	{
		return mPort;
	}

	public int getInterval()
	{
		return mInterval;
	}

	public int getGraphIntervalThreshold()
	{
		return mGraphIntervalThreshold;
	}

	public int getGraphWidth()
	{
		return mGraphWidth;
	}

	public int getGraphHeight()
	{
		return mGraphHeight;
	}

	public String getXAxisResolution()
	{
		return mXAxisResolution;
	}

	public int getDBPatchLevelEmbedded()
	{
		return mDBPatchLevelEmbedded;
	}

	public int getDBPatchLevelRemote()
	{
		return mDBPatchLevelRemote;
	}

	public boolean isKeepMainWindowOnTop()
	{
		return mKeepMainWindowOnTop;
	}

	public String getPassword()
	{
		return mPassword;
	}

	public boolean isShowTankMaintenanceLogAnnotations()
	{
		return mShowTankMaintenanceLogAnnotations;
	}

	public String getPostgreSQLIP()
	{
		return mPostgreSQLIP;
	}

	public int getPostgreSQLPort()
	{
		return mPostgreSQLPort;
	}

	public String getPostgreSQLUser()
	{
		return mPostgreSQLUser;
	}

	public String getPostgreSQLPassword()
	{
		return mPostgreSQLPassword;
	}

	public int getDiscreteInterval()
	{
		return mDiscreteInterval;
	}

	public WaterParameters getWaterParameters()
	{
		return mWaterParameters;
	}

	/**
	 * Delegates to the holder, which returns false when no flag is set.
	 */
	public boolean isOneOrMoreWaterParametersDefined()
	{
		return mWaterParameters.isOneOrMoreWaterParametersDefined();
	}

	public String getSMTPIP()
	{
		return mSMTPIP;
	}

	public int getSMTPPort()
	{
		return mSMTPPort;
	}

	public String getMailFromAddress()
	{
		return mMailFromAddress;
	}

	public boolean isSMTPAuthEnabled()
	{
		return mSMTPAuthEnabled;
	}

	public String getSMTPAuthUsername()
	{
		return mSMTPAuthUsername;
	}

	public String getSMTPAuthPassword()
	{
		return mSMTPAuthPassword;
	}

	public boolean isRTMPollingEnabled()
	{
		return mRTMPollingEnabled;
	}

	public boolean isAutoSamplingEnabled()
	{
		return mAutoSamplingEnabled;
	}

  public int getMainFramePosLeft()
  {
    return mMainFramePosLeft;
  }

  public int getMainFramePosTop()
  {
    return mMainFramePosTop;
  }

  public int getMainFrameWidth()
  {
    return mMainFrameWidth;
  }

  public int getMainFrameHeight()
  {
    return mMainFrameHeight;
  }

  public boolean isMainFrameRememberPosAndSize()
  {
    return mMainFrameRememberPosAndSize;
  }

  public int getRTMPollingInterval()
	{
		return mRTMPollingInterval;
	}

	/**
	 * Returns the live object, not a copy, so changes a caller makes to it are seen by every later
	 * caller.
	 */
	public Properties getProperties()
	{
		return mProperties;
	}

	/**
	 * Replaces only the raw property set. The parsed fields keep the values read at construction.
	 */
	public void setProperties(Properties pProperties)
	{
		mProperties = pProperties;
	}

	public String getPostgreSQLDBName()
	{
		return mPostgreSQLDBName;
	}

	/**
	 * Builds the title from the database mode and the controller IP. For example, remote mode with
	 * database name "tanks" and an IP that Utils.isEmptyString reports as empty gives "... Remote
	 * PostgreSQL: tanks, Controller IP: <Not Configured>".
	 */
	public String getAppTitle()
	{
		return "AquaStats v1.2.5c - " + (isEmbedded() ? "Embedded Derby: aquatronica" : "Remote PostgreSQL: " + getPostgreSQLDBName()) + ", Controller IP: " + (Utils.isEmptyString(getIP()) ? "<Not Configured>" : getIP());
	}
}
