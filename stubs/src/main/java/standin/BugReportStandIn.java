package standin;

/*
 * Stand-in for the bug-report web service that BugManager posts to (replaces the remote service).
 *
 * Start: java -cp <jar> standin.BugReportStandIn <port>   (port 0 = any free port)
 * Run the program with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> so that its fixed URL
 * reaches this server. A POST of a form (application/x-www-form-urlencoded, UTF-8) to any path that
 * carries Key, Client, Subject and Body is answered "OK"; otherwise "MISSING <field>".
 */

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BugReportStandIn
{
	private static final String[] FIELDS = { "Key", "Client", "Subject", "Body" };

	public static void main(String[] pArgs) throws IOException
	{
		HttpServer vServer = HttpServer.create(new InetSocketAddress(Integer.parseInt(pArgs[0])), 0);
		vServer.createContext("/", BugReportStandIn::handle);
		vServer.start();
		System.out.println("Bug-report stand-in listening on port " + vServer.getAddress().getPort());
	}

	private static synchronized void handle(HttpExchange pExchange) throws IOException
	{
		String vBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> vFields = new LinkedHashMap<String, String>();
		for (String vPart : vBody.split("&"))
		{
			int vEq = vPart.indexOf('=');
			if (vEq > 0)
			{
				vFields.put(URLDecoder.decode(vPart.substring(0, vEq), StandardCharsets.UTF_8), URLDecoder.decode(vPart.substring(vEq + 1), StandardCharsets.UTF_8));
			}
		}
		String vAnswer = "OK";
		if (!pExchange.getRequestMethod().equals("POST"))
		{
			vAnswer = "NOT A POST";
		}
		else
		{
			for (String vField : FIELDS)
			{
				if (!vFields.containsKey(vField))
				{
					vAnswer = "MISSING " + vField;
					break;
				}
			}
		}
		StringBuilder vLine = new StringBuilder(pExchange.getRequestMethod() + " " + pExchange.getRequestURI() + ":");
		for (Map.Entry<String, String> vField : vFields.entrySet())
		{
			vLine.append(" ").append(vField.getKey()).append("(").append(vField.getValue().length()).append(" chars)");
		}
		System.out.println(vLine.append(" -> ").append(vAnswer));
		byte[] vBytes = vAnswer.getBytes(StandardCharsets.UTF_8);
		pExchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		pExchange.sendResponseHeaders(200, vBytes.length);
		try (OutputStream vOut = pExchange.getResponseBody())
		{
			vOut.write(vBytes);
		}
	}
}
