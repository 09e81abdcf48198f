package net.za.quanovex.javaconfig.utils;

// Replaces the maker's library class of the same name: list set operations.

import java.util.ArrayList;
import java.util.List;

public class ListUtils
{
	/**
	 * A new list of the elements of pFirst (in its order) that pSecond contains (by equals).
	 */
	public static <T> List<T> intersection(List<T> pFirst, List<T> pSecond)
	{
		List<T> vResult = new ArrayList<T>();
		for (T vElement : pFirst)
		{
			if (pSecond.contains(vElement))
				vResult.add(vElement);
		}
		return vResult;
	}

	/**
	 * A new list of the elements of pFirst (in its order) that pSecond does not contain.
	 */
	public static <T> List<T> difference(List<T> pFirst, List<T> pSecond)
	{
		List<T> vResult = new ArrayList<T>();
		for (T vElement : pFirst)
		{
			if (!pSecond.contains(vElement))
				vResult.add(vElement);
		}
		return vResult;
	}
}
