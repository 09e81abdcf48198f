package net.za.quanovex.javaconfig.net;

// Replaces the maker's library class of the same name: a form POST over java.net.URLConnection
// (so the JVM's http.proxyHost/http.proxyPort settings apply).

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpClient2
{
	/**
	 * Posts pFields as application/x-www-form-urlencoded (UTF-8) and returns the response body,
	 * trimmed.
	 */
	public static String submitPOSTRequest(String pURL, Map<String, String> pFields) throws IOException
	{
		StringBuilder vForm = new StringBuilder();
		for (Map.Entry<String, String> vField : pFields.entrySet())
		{
			if (vForm.length() > 0)
				vForm.append('&');
			vForm.append(URLEncoder.encode(vField.getKey(), StandardCharsets.UTF_8)).append('=').append(URLEncoder.encode(vField.getValue(), StandardCharsets.UTF_8));
		}

		URLConnection vConnection = new URL(pURL).openConnection();
		vConnection.setDoOutput(true);
		vConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream vOut = vConnection.getOutputStream())
		{
			vOut.write(vForm.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream vIn = vConnection.getInputStream())
		{
			return new String(vIn.readAllBytes(), StandardCharsets.UTF_8).trim();
		}
	}
}
