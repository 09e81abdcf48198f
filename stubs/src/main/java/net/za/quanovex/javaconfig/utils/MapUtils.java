package net.za.quanovex.javaconfig.utils;

// Replaces the maker's library class of the same name: typed reads of a database row (Map).

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

public class MapUtils
{
	/**
	 * pNullAsEmpty: a missing or null value gives "" instead of null.
	 */
	public static String getMapValueAsString(Map pMap, String pKey, boolean pNullAsEmpty)
	{
		Object vValue = pMap.get(pKey);
		if (vValue == null)
			return pNullAsEmpty ? "" : null;
		return vValue.toString();
	}

	public static Integer getMapValueAsInteger(Map pMap, String pKey)
	{
		Object vValue = pMap.get(pKey);
		if (vValue == null)
			return null;
		if (vValue instanceof Number)
			return ((Number) vValue).intValue();
		return Integer.valueOf(vValue.toString().trim());
	}

	public static Double getMapValueAsDouble(Map pMap, String pKey)
	{
		Object vValue = pMap.get(pKey);
		if (vValue == null)
			return null;
		if (vValue instanceof Number)
			return ((Number) vValue).doubleValue();
		return Double.valueOf(vValue.toString().trim());
	}

	public static Timestamp getMapValueAsSQLTimestamp(Map pMap, String pKey)
	{
		Object vValue = pMap.get(pKey);
		if (vValue == null || vValue instanceof Timestamp)
			return (Timestamp) vValue;
		return new Timestamp(((Date) vValue).getTime());
	}

	public static Time getMapValueAsSQLTime(Map pMap, String pKey)
	{
		Object vValue = pMap.get(pKey);
		if (vValue == null || vValue instanceof Time)
			return (Time) vValue;
		return new Time(((Date) vValue).getTime());
	}

	/**
	 * "T" gives true, "F" false; anything else, or no value, gives pDefault.
	 */
	public static boolean getMapValueAsBooleanFromTF(Map pMap, String pKey, Boolean pDefault)
	{
		Object vValue = pMap.get(pKey);
		String vText = vValue == null ? "" : vValue.toString().trim();
		if (vText.equals("T"))
			return true;
		if (vText.equals("F"))
			return false;
		return pDefault;
	}
}
