package za.co.quanovex.aquatronica.helpers;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Opens a URL (http, file or mailto) with the desktop's browser or mail program.
 */
public class BrowserLauncher
{
	/**
	 * A mailto link uses the MAIL action and anything else uses BROWSE. When Desktop or that
	 * action is not supported, the raw string goes to xdg-open unchanged.
	 */
	public static void openURL(String pURL) throws IOException
	{
		boolean vMail = pURL.startsWith("mailto:");
		Desktop.Action vAction = vMail ? Desktop.Action.MAIL : Desktop.Action.BROWSE;
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(vAction))
		{
			URI vURI;
			try
			{
				vURI = new URI(pURL);
			}
			catch (URISyntaxException e)
			{
				// A file path may hold spaces or backslashes, which a URI does not take.
				if (!pURL.startsWith("file://"))
				{
					throw new IOException("Invalid URL " + pURL, e);
				}
				vURI = new File(pURL.substring("file://".length())).toURI();
			}
			if (vMail)
			{
				Desktop.getDesktop().mail(vURI);
			}
			else
			{
				Desktop.getDesktop().browse(vURI);
			}
		}
		else
		{
			new ProcessBuilder("xdg-open", pURL).start();
		}
	}
}
