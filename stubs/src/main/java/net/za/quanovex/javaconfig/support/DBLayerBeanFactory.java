package net.za.quanovex.javaconfig.support;

// Replaces the maker's library bean factory (returned by ApplicationContext.getDBLayerBeanFactory):
// looks up the connection pools of the context by name.

import java.util.Map;

import net.za.quanovex.dblayer.DBLayerException;
import net.za.quanovex.dblayer.conn.pool.DBConnectionPool;

public class DBLayerBeanFactory
{
	private final Map<String, DBConnectionPool> mPools;

	DBLayerBeanFactory(Map<String, DBConnectionPool> pPools)
	{
		mPools = pPools;
	}

	public <T> T getBean(String pName, Class<T> pType)
	{
		DBConnectionPool vPool = mPools.get(pName);
		if (vPool == null)
			throw new DBLayerException("No database named " + pName + " is configured");
		return pType.cast(vPool);
	}
}
