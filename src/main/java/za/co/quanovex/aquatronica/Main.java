/*
 * Starts the program either headless or with its main window, depending on the command line. With
 * exactly one argument, SAMPLE or STATUS runs against the configured database with no window, and
 * any other single argument prints usage text. With no arguments, or more than one, the system
 * look and feel is applied and the main form is shown.
 */
package za.co.quanovex.aquatronica;

import java.io.IOException;
import java.util.Calendar;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.dom4j.DocumentException;

import za.co.quanovex.aquatronica.config.Configuration;
import za.co.quanovex.aquatronica.helpers.BugManager;
import za.co.quanovex.aquatronica.helpers.DBHelper;

/**
 * Main class for the Aquatronica Statistical Data Analysis Toolkit
 */
public class Main {
    /**
     * Main startup method for application
     *
     * @param args If passed SAMPLE argument, app will start sampling process, if STATUS,
     * process will only fetch status and print output to stdout
     */
    public static void main(String[] args) throws IOException, DocumentException {
        // Check if we got passed any parameters

        if (args.length == 1) {
            // The match is exact and case-sensitive, so "sample" prints the usage text.
            if ((!args[0].equals("SAMPLE")) && (!args[0].equals("STATUS"))) {
                System.out.println("AquaStats v" + AquatronicaConstants.APP_VERSION + " - " +
                        "Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR) + " by Example Software. All rights reserved.  ");
                System.out.println("Feel free to re-distribute, but do not modify application.");
                System.out.println("Usage: java -jar AquaStats.jar [SAMPLE | STATUS] ");
                System.out.println("SAMPLE           This will run the sampling process headless");
                System.out.println("STATUS           This will poll the ethernet module for the latest status");
            } else {
                // Both headless modes need an existing configuration; without one the program only
                // prints a message and returns.
                if (Configuration.configExists()) {
                    Configuration vConfiguration = new Configuration();

                    // The database is started with the patch level for its mode and then upgraded,
                    // all before the controller interface is created.
                    DBHelper.getInstance().startDB(vConfiguration.isEmbedded(),
                            (vConfiguration.isEmbedded()) ? vConfiguration.getDBPatchLevelEmbedded() : vConfiguration.getDBPatchLevelRemote());
                    DBHelper.getInstance().runDBUpgrade(null);

                    System.out.println(vConfiguration.getAppTitle());
                    AquatronicaInterface vAquatronicaInterface = new AquatronicaInterface(vConfiguration);
                    if (args[0].equals("SAMPLE")) {
                        vAquatronicaInterface.startSampling();
                    } else if (args[0].equals("STATUS")) {
                        System.out.println("Fetching latest status from controller...");
                        AquatronicaSample vSample = vAquatronicaInterface.sample();
                        System.out.println(vAquatronicaInterface.createReport(vSample));
                    }
                } else
                    System.out.println("Application is not configured yet!");
            }
        } else {
            try {
                // Use the system look and feel
                System.setProperty("swing.aatext", "true");
                // The anti-aliasing property and the look and feel are set before any component
                // exists, so the main form is built with both.
                UIManager.setLookAndFeel(
                        UIManager.getSystemLookAndFeelClassName());

                JFrame vForm = new MainForm();
                vForm.setVisible(true);

            } catch (Exception e) {
                // Only startup failures in window mode reach the fatal handler; exceptions in the
                // headless branch are not caught here and leave main.
                BugManager.handleFatalBug(e);
            }
        }

    }
}
