/*
 * Holds application-wide constants: version text, configuration file name, expected database patch
 * levels and controller timeouts.
 */
package za.co.quanovex.aquatronica;

/**
 * Constants for this Application
 */
@SuppressWarnings({"WeakerAccess", "unused", "UnnecessaryInterfaceModifier"})
public interface AquatronicaConstants {
    
    public static final String APP_AQUATRONICA = "Aquatronica";

    public static final String DB_AQUATRONICA = "Aquatronica";

    // Embedded and remote databases carry separate patch levels, both currently 8.
    public static final int CURRENT_EMBEDDED_PATCH_LEVEL = 8;
    public static final int CURRENT_REMOTE_PATCH_LEVEL = 8;

    public static final String CONFIG_FILE_NAME = "config.xml";

    public static final String APP_VERSION = "1.2.5c";

    public static final String KEY = "REPLACE_WITH_SECRET_KEY";
    public static final int CONTROLLER_CONN_TIMEOUT = 60000;
    public static final int CONTROLLER_READ_TIMEOUT = 60000;
}
