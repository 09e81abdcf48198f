package net.za.quanovex.javaconfig.utils;

// Replaces the maker's library class of the same name: number formatting.

import java.text.DecimalFormat;

public class StringUtils
{
	/**
	 * pPattern is a java.text.DecimalFormat pattern, e.g. "###,###.##".
	 */
	public static String formatDecimal(double pValue, String pPattern)
	{
		return new DecimalFormat(pPattern).format(pValue);
	}
}
