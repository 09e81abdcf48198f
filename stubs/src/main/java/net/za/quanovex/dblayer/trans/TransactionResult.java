package net.za.quanovex.dblayer.trans;

// Replaces the maker's library class of the same name: the keys that the serial-returning inserts
// of a transaction generated.

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionResult
{
	private final List<Integer> mSerials = new ArrayList<Integer>();
	private final Map<String, Integer> mSerialsByName = new HashMap<String, Integer>();

	public void addSerial(String pSerialName, int pSerial)
	{
		mSerials.add(pSerial);
		mSerialsByName.put(pSerialName, pSerial);
	}

	/**
	 * The key of the last serial insert under pSerialName, or null.
	 */
	public Integer getSerial(String pSerialName)
	{
		return mSerialsByName.get(pSerialName);
	}

	/**
	 * The key of the (last) serial insert, 0 when there was none.
	 */
	public int getSerial()
	{
		return mSerials.isEmpty() ? 0 : mSerials.get(mSerials.size() - 1);
	}

	/**
	 * The keys in insert order.
	 */
	public List<Integer> getSerials()
	{
		return mSerials;
	}
}
