package za.co.quanovex.aquatronica;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One power unit of a sample, with its plugs keyed by plug id.
 */
public class PowerUnitSample
{
	private int mPowerUnitID;
	private String mName;
	private Map<Integer, PlugSample> mPlugSample;

	public PowerUnitSample(int pPowerUnitID, String pName)
	{
		mPowerUnitID = pPowerUnitID;
		mName = pName;
		// A LinkedHashMap keeps the plugs in the order they were put, so iteration follows that
		// order.
		mPlugSample = new LinkedHashMap<Integer, PlugSample>();
	}

	public int getPowerUnitID()
	{
		return mPowerUnitID;
	}

	public String getName()
	{
		return mName;
	}

	public Map<Integer, PlugSample> getPlugSample()
	{
		// The live map is returned, and callers fill the unit through it.
		return mPlugSample;
	}

	/**
	 * Null when the unit has no plug with this id.
	 */
	public PlugSample getPlugSampleByPlugID(int pPlugID)
	{
		return mPlugSample.get(pPlugID);
	}
}
