/*
 * Extends the configuration with setters and writes the values back to config.xml as an XML
 * properties file in the working directory. Setters change fields in memory only; nothing persists
 * until save() copies every field into the inherited properties, encrypting the three passwords,
 * and stores them all. The database patch level is kept separately for embedded and remote
 * databases, and the patch level accessors pick one by the current embedded flag, so setEmbedded
 * changes which level they read and write.
 */
package za.co.quanovex.aquatronica.config;

import java.io.FileOutputStream;
import java.io.IOException;

import net.za.quanovex.javaconfig.utils.encryption.RC4Encryption;

import za.co.quanovex.aquatronica.AquatronicaConstants;

/**
 * The configuration with setters, saved back to config.xml. save() writes every key Configuration
 * reads, so callers may change only a few values.
 */
public class MutableConfiguration extends Configuration
{
	/**
	 * Lets the enabled flag of each water parameter type be changed in place; the no-argument
	 * constructor passes an instance of it to the Configuration constructor.
	 */
	public static class MutableWaterParameters extends Configuration.WaterParameters
	{
		public void setTypeEnabled(WaterParameterType pType, boolean pEnabled)
		{
			// Writing a type that is already present replaces its flag; save() then writes one
			// water_param_ key per type from these flags.
			mParameters.put(pType, pEnabled);
		}
	}

	public MutableConfiguration() throws IOException
	{
		// The declared IOException can only come from the Configuration constructor, the one call
		// made here.
		super(new MutableWaterParameters());
	}

	/**
	 * The patch level of the database in use, embedded or remote.
	 */
	public int getDBPatchLevel()
	{
		return isEmbedded() ? mDBPatchLevelEmbedded : mDBPatchLevelRemote;
	}

	public void setDBPatchLevel(int pDBPatchLevel)
	{
		// Only the level of the database now selected changes; call setEmbedded first when the
		// level belongs to the other database.
		if (isEmbedded())
		{
			mDBPatchLevelEmbedded = pDBPatchLevel;
		}
		else
		{
			mDBPatchLevelRemote = pDBPatchLevel;
		}
	}

	/**
	 * The patch level this version of the program needs for the database in use.
	 */
	public int getApplicationPatchLevel()
	{
		// Chosen by the same embedded flag as getDBPatchLevel, so the two always refer to the same
		// database type.
		return isEmbedded() ? AquatronicaConstants.CURRENT_EMBEDDED_PATCH_LEVEL : AquatronicaConstants.CURRENT_REMOTE_PATCH_LEVEL;
	}

	public void save() throws IOException
	{
		// Same key as Configuration, which decrypts these values.
		RC4Encryption vEncryption = new RC4Encryption();
		vEncryption.init("RC4_KEY_PLACEHOLDER");

		// Embedded is stored as E and remote as R.
		mProperties.setProperty("db_type", mEmbedded ? "E" : "R");
		// Each key string must match the one Configuration reads, letter for letter, or the saved
		// value is not picked up on the next load.
		mProperties.setProperty("aquaronica_ethernet_module_ip", mIP);
		mProperties.setProperty("aquaronica_ethernet_module_port", String.valueOf(mPort));
		mProperties.setProperty("aquaronica_ethernet_module_poll_interval", String.valueOf(mInterval));
		mProperties.setProperty("aquaronica_ethernet_module_discrete_poll_interval", String.valueOf(mDiscreteInterval));
		mProperties.setProperty("graph_interval_threshold", String.valueOf(mGraphIntervalThreshold));
		mProperties.setProperty("graph_width", String.valueOf(mGraphWidth));
		mProperties.setProperty("graph_height", String.valueOf(mGraphHeight));
		mProperties.setProperty("graph_xaxis_resolution", mXAxisResolution);
		// Both patch levels are written, not only the one in use, so switching the database type
		// keeps the other level.
		mProperties.setProperty("db_patch_level_embedded", String.valueOf(mDBPatchLevelEmbedded));
		mProperties.setProperty("db_patch_level_remote", String.valueOf(mDBPatchLevelRemote));
		mProperties.setProperty("keep_main_window_on_top", String.valueOf(mKeepMainWindowOnTop));
		mProperties.setProperty("show_tank_maintenance_log_annotations", String.valueOf(mShowTankMaintenanceLogAnnotations));
		// Each of the three password values is stored as the output of encryptData rather than as
		// typed.
		mProperties.setProperty("password", vEncryption.encryptData(mPassword));
		mProperties.setProperty("postgresql_ip", mPostgreSQLIP);
		mProperties.setProperty("postgresql_port", String.valueOf(mPostgreSQLPort));
		mProperties.setProperty("postgresql_dbname", mPostgreSQLDBName);
		mProperties.setProperty("postgresql_user", mPostgreSQLUser);
		mProperties.setProperty("postgresql_password", vEncryption.encryptData(mPostgreSQLPassword));
		mProperties.setProperty("aquaronica_smtp_ip", mSMTPIP);
		mProperties.setProperty("aquaronica_smtp_port", String.valueOf(mSMTPPort));
		mProperties.setProperty("aquaronica_smtp_mail_from", mMailFromAddress);
		mProperties.setProperty("aquaronica_smtp_auth_enabled", String.valueOf(mSMTPAuthEnabled));
		mProperties.setProperty("aquaronica_smtp_auth_username", mSMTPAuthUsername);
		mProperties.setProperty("aquaronica_smtp_auth_password", vEncryption.encryptData(mSMTPAuthPassword));
		// One boolean key per type, named water_param_ plus the constant name, so a constant X
		// gives water_param_X; every type is written, enabled or not.
		for (WaterParameters.WaterParameterType vWaterParameterType : WaterParameters.WaterParameterType.values())
		{
			mProperties.setProperty("water_param_" + vWaterParameterType.toString(), String.valueOf(mWaterParameters.isTypeEnabled(vWaterParameterType)));
		}
		mProperties.setProperty("rtm_polling_interval", String.valueOf(mRTMPollingInterval));
		mProperties.setProperty("rtm_polling_enabled", String.valueOf(mRTMPollingEnabled));
		mProperties.setProperty("auto_sampling_enabled", String.valueOf(mAutoSamplingEnabled));
		mProperties.setProperty("mainframe_pos_left", String.valueOf(mMainFramePosLeft));
		mProperties.setProperty("mainframe_pos_top", String.valueOf(mMainFramePosTop));
		mProperties.setProperty("mainframe_width", String.valueOf(mMainFrameWidth));
		mProperties.setProperty("mainframe_height", String.valueOf(mMainFrameHeight));
		mProperties.setProperty("mainframe_remember_pos_and_size", String.valueOf(mMainFrameRememberPosAndSize));

		// The file is overwritten whole; the stream is closed in finally even when storeToXML
		// fails, and that error still reaches the caller.
		FileOutputStream vOut = new FileOutputStream("config.xml");
		try
		{
			mProperties.storeToXML(vOut, "AquaStats configuration");
		}
		finally
		{
			vOut.close();
		}
	}

	/**
	 * Also switches which patch level getDBPatchLevel, setDBPatchLevel and
	 * getApplicationPatchLevel use.
	 */
	public void setEmbedded(boolean pEmbedded)
	{
		mEmbedded = pEmbedded;
	}

	public void setIP(String pIP)
	{
		mIP = pIP;
	}

	public void setPort(int pPort)
	{
		mPort = pPort;
	}

	public void setInterval(int pInterval)
	{
		mInterval = pInterval;
	}

	public void setDiscreteInterval(int pDiscreteInterval)
	{
		mDiscreteInterval = pDiscreteInterval;
	}

	public void setGraphIntervalThreshold(int pGraphIntervalThreshold)
	{
		mGraphIntervalThreshold = pGraphIntervalThreshold;
	}

	public void setGraphWidth(int pGraphWidth)
	{
		mGraphWidth = pGraphWidth;
	}

	public void setGraphHeight(int pGraphHeight)
	{
		mGraphHeight = pGraphHeight;
	}

	public void setKeepMainWindowOnTop(boolean pKeepMainWindowOnTop)
	{
		mKeepMainWindowOnTop = pKeepMainWindowOnTop;
	}

	public void setShowTankMaintenanceLogAnnotations(boolean pShowTankMaintenanceLogAnnotations)
	{
		mShowTankMaintenanceLogAnnotations = pShowTankMaintenanceLogAnnotations;
	}

	public void setPostgreSQLIP(String pPostgreSQLIP)
	{
		mPostgreSQLIP = pPostgreSQLIP;
	}

	public void setPostgreSQLPort(int pPostgreSQLPort)
	{
		mPostgreSQLPort = pPostgreSQLPort;
	}

	public void setPostgreSQLUser(String pPostgreSQLUser)
	{
		mPostgreSQLUser = pPostgreSQLUser;
	}

	public void setPostgreSQLDBName(String pPostgreSQLDBName)
	{
		mPostgreSQLDBName = pPostgreSQLDBName;
	}

	public void setPostgreSQLPassword(String pPostgreSQLPassword)
	{
		mPostgreSQLPassword = pPostgreSQLPassword;
	}

	/**
	 * Kept as plain text in memory; save() encrypts it only when writing.
	 */
	public void setPassword(String pPassword)
	{
		mPassword = pPassword;
	}

	public void setSMTPIP(String pSMTPIP)
	{
		mSMTPIP = pSMTPIP;
	}

	public void setSMTPPort(int pSMTPPort)
	{
		mSMTPPort = pSMTPPort;
	}

	public void setMailFromAddress(String pMailFromAddress)
	{
		mMailFromAddress = pMailFromAddress;
	}

	public void setSMTPAuthEnabled(boolean pSMTPAuthEnabled)
	{
		mSMTPAuthEnabled = pSMTPAuthEnabled;
	}

	public void setSMTPAuthUsername(String pSMTPAuthUsername)
	{
		mSMTPAuthUsername = pSMTPAuthUsername;
	}

	public void setSMTPAuthPassword(String pSMTPAuthPassword)
	{
		mSMTPAuthPassword = pSMTPAuthPassword;
	}

	public void setRTMPollingInterval(int pRTMPollingInterval)
	{
		mRTMPollingInterval = pRTMPollingInterval;
	}

	public void setRTMPollingEnabled(boolean pRTMPollingEnabled)
	{
		mRTMPollingEnabled = pRTMPollingEnabled;
	}

	public void setAutoSamplingEnabled(boolean pAutoSamplingEnabled)
	{
		mAutoSamplingEnabled = pAutoSamplingEnabled;
	}

	/**
	 * save() writes the position and size keys whatever this flag holds.
	 */
	public void setMainFrameRememberPosAndSize(boolean pMainFrameRememberPosAndSize)
	{
		mMainFrameRememberPosAndSize = pMainFrameRememberPosAndSize;
	}

	public void setMainFramePosLeft(int pMainFramePosLeft)
	{
		mMainFramePosLeft = pMainFramePosLeft;
	}

	public void setMainFramePosTop(int pMainFramePosTop)
	{
		mMainFramePosTop = pMainFramePosTop;
	}

	public void setMainFrameWidth(int pMainFrameWidth)
	{
		mMainFrameWidth = pMainFrameWidth;
	}

	public void setMainFrameHeight(int pMainFrameHeight)
	{
		mMainFrameHeight = pMainFrameHeight;
	}
}
