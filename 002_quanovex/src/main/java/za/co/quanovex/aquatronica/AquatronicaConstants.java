/*
 * Shared constants for application naming, database patch levels, the configuration file name,
 * version string and controller connection and read timeouts.
 */
package za.co.quanovex.aquatronica;

public interface AquatronicaConstants
{
	String APP_AQUATRONICA = "Aquatronica";
	String DB_AQUATRONICA = "Aquatronica";

	int CURRENT_EMBEDDED_PATCH_LEVEL = 8;
	int CURRENT_REMOTE_PATCH_LEVEL = 8;

	String CONFIG_FILE_NAME = "config.xml";

	String APP_VERSION = "1.2.5p1";

	String KEY = "<KEY_PLACEHOLDER>";

	int CONTROLLER_CONN_TIMEOUT = 60000;
	int CONTROLLER_READ_TIMEOUT = 60000;
}
