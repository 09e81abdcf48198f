package net.za.quanovex.javaconfig.support;

// Replaces the maker's library application context (returned by
// ApplicationContextLocator.getApplicationContext): reads a database context file from the class
// path and keeps a connection pool under the given name.
//
// Context file format:
//   <context properties="config.xml">
//     <datasource url="jdbc:..." user="..." password="..." passwordKey="..." initScript="/x.sql"/>
//   </context>
// "properties" (optional) names an XML properties file in the working folder; ${key} or
// ${key:default} in the datasource attributes are filled from it (a missing key gives the default,
// or ""). user/password are optional. passwordKey (optional): the password is RC4 hex cipher text
// under this key. initScript (optional): a class-path SQL script (statements end with ';', lines
// starting with -- are comments) run when the first connection has just created the database.

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

import net.za.quanovex.dblayer.DBLayer;
import net.za.quanovex.dblayer.conn.pool.DBConnectionPool;
import net.za.quanovex.javaconfig.exceptions.RuntimeNestedException;
import net.za.quanovex.javaconfig.utils.encryption.RC4Encryption;

public class ApplicationContext
{
	private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}:]*)(?::([^}]*))?\\}");

	private final Map<String, DBConnectionPool> mPools = new ConcurrentHashMap<String, DBConnectionPool>();
	private final DBLayer mDBLayer = new DBLayer(mPools);

	ApplicationContext()
	{
	}

	/**
	 * (Re)builds the pool pName from the context file pResource; a pool already under that name is
	 * stopped.
	 */
	public synchronized void addBasicConfiguration(String pResource, String pName)
	{
		try
		{
			Document vDocument;
			try (InputStream vIn = openResource(pResource))
			{
				vDocument = new SAXReader().read(vIn);
			}
			Element vRoot = vDocument.getRootElement();

			Properties vProperties = new Properties();
			String vPropertiesFile = vRoot.attributeValue("properties");
			if (vPropertiesFile != null && new File(vPropertiesFile).exists())
			{
				try (InputStream vIn = new FileInputStream(vPropertiesFile))
				{
					vProperties.loadFromXML(vIn);
				}
			}

			Element vDataSource = vRoot.element("datasource");
			String vURL = resolve(vDataSource.attributeValue("url"), vProperties);
			String vUser = resolve(vDataSource.attributeValue("user"), vProperties);
			String vPassword = resolve(vDataSource.attributeValue("password"), vProperties);
			String vPasswordKey = vDataSource.attributeValue("passwordKey");
			if (vPassword != null && vPasswordKey != null)
			{
				RC4Encryption vEncryption = new RC4Encryption();
				vEncryption.init(vPasswordKey);
				vPassword = vEncryption.decryptData(vPassword);
			}
			String vInitScript = vDataSource.attributeValue("initScript");

			DBConnectionPool vOldPool = mPools.put(pName, new DBConnectionPool(vURL, vUser, vPassword, vInitScript == null ? null : readScript(vInitScript)));
			if (vOldPool != null)
				vOldPool.stop();
		}
		catch (IOException | DocumentException | SQLException e)
		{
			throw new RuntimeNestedException("Could not load the context " + pResource + ": " + e.getMessage(), e);
		}
	}

	public DBLayer getDBLayer(String pName)
	{
		return mDBLayer;
	}

	public DBLayerBeanFactory getDBLayerBeanFactory(String pName)
	{
		return new DBLayerBeanFactory(mPools);
	}

	private static InputStream openResource(String pResource) throws IOException
	{
		InputStream vIn = ApplicationContext.class.getResourceAsStream(pResource);
		if (vIn == null)
			throw new IOException("Resource not found on the class path");
		return vIn;
	}

	private static String resolve(String pValue, Properties pProperties)
	{
		if (pValue == null)
			return null;

		Matcher vMatcher = PLACEHOLDER.matcher(pValue);
		StringBuilder vResult = new StringBuilder();
		while (vMatcher.find())
		{
			String vDefault = vMatcher.group(2) == null ? "" : vMatcher.group(2);
			vMatcher.appendReplacement(vResult, Matcher.quoteReplacement(pProperties.getProperty(vMatcher.group(1), vDefault)));
		}
		vMatcher.appendTail(vResult);
		return vResult.toString();
	}

	private static List<String> readScript(String pResource) throws IOException
	{
		StringBuilder vText = new StringBuilder();
		try (InputStream vIn = openResource(pResource))
		{
			for (String vLine : new String(vIn.readAllBytes(), StandardCharsets.UTF_8).split("\n"))
			{
				if (!vLine.trim().startsWith("--"))
					vText.append(vLine).append('\n');
			}
		}

		List<String> vStatements = new ArrayList<String>();
		for (String vStatement : vText.toString().split(";"))
		{
			if (vStatement.trim().length() > 0)
				vStatements.add(vStatement.trim());
		}
		return vStatements;
	}
}
