package net.za.quanovex.javaconfig.utils;

// Replaces the maker's library class of the same name: string parsing and checks.

public class Utils
{
	public static int getInt(String pValue)
	{
		return Integer.parseInt(pValue.trim());
	}

	public static boolean getBool(String pValue)
	{
		return "true".equalsIgnoreCase(pValue.trim());
	}

	public static boolean isEmptyString(String pValue)
	{
		return pValue == null || pValue.trim().length() == 0;
	}

	public static boolean isValidDouble(String pValue)
	{
		try
		{
			Double.parseDouble(pValue.trim());
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	public static boolean isValidInteger(String pValue)
	{
		try
		{
			getInt(pValue);
			return true;
		}
		catch (RuntimeException e)
		{
			return false;
		}
	}

	/**
	 * Trims; null gives "".
	 */
	public static String makeProperString(String pValue)
	{
		return pValue == null ? "" : pValue.trim();
	}
}
