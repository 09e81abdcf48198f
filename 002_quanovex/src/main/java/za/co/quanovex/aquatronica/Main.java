/*
 * Starts the program headless or with a GUI, chosen by the command-line arguments. With exactly
 * one argument of SAMPLE or STATUS it loads the saved configuration, starts the database at the
 * configured patch level, runs the upgrade, then either starts sampling or prints one status
 * report; any other single argument prints usage. With zero or several arguments it enables
 * anti-aliased text, applies the system look and feel and opens the main window.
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
 * Main program entry point
 */
public class Main
{
	public static void main(String[] args) throws IOException, DocumentException
	{
		if (args.length == 1)
		{
			if (args[0].equals("SAMPLE") || args[0].equals("STATUS"))
			{
				// Both headless modes need a saved configuration; without one they print a message
				// and return instead of prompting for setup.
				if (Configuration.configExists())
				{
					Configuration vConfiguration = new Configuration();
					DBHelper.getInstance().startDB(vConfiguration.isEmbedded(),
							vConfiguration.isEmbedded() ? vConfiguration.getDBPatchLevelEmbedded() : vConfiguration.getDBPatchLevelRemote());
					// The upgrade is run on the started database before the controller interface
					// is created.
					DBHelper.getInstance().runDBUpgrade(null);
					System.out.println(vConfiguration.getAppTitle());
					AquatronicaInterface vAquatronicaInterface = new AquatronicaInterface(vConfiguration);
					if (args[0].equals("SAMPLE"))
					{
						vAquatronicaInterface.startSampling();
					}
					else if (args[0].equals("STATUS"))
					{
						System.out.println("Fetching latest status from controller...");
						AquatronicaSample vSample = vAquatronicaInterface.sample();
						System.out.println(vAquatronicaInterface.createReport(vSample));
					}
				}
				else
				{
					System.out.println("Application is not configured yet!");
				}
			}
			else
			{
				System.out.println("AquaStats v" + AquatronicaConstants.APP_VERSION + " - Copyright (c) " + Calendar.getInstance().get(Calendar.YEAR) + " by Example Software. All rights reserved.  ");
				System.out.println("Feel free to re-distribute, but do not modify application.");
				System.out.println("Usage: java -jar AquaStats.jar [SAMPLE | STATUS] ");
				System.out.println("SAMPLE           This will run the sampling process headless");
				System.out.println("STATUS           This will poll the ethernet module for the latest status");
			}
		}
		else
		{
			// Any failure while setting the look and feel or building the main window goes to the
			// fatal-bug handler.
			try
			{
				System.setProperty("swing.aatext", "true");
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				JFrame vForm = new MainForm();
				vForm.setVisible(true);
			}
			catch (Exception e)
			{
				BugManager.handleFatalBug(e);
			}
		}
	}
}
