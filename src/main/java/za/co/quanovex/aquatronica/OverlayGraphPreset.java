package za.co.quanovex.aquatronica;

import java.util.ArrayList;
import java.util.List;

/**
 * A named set of sensors, plugs and water parameters to graph together. An ID of -1 marks a
 * preset not yet saved.
 */
public class OverlayGraphPreset
{
	private int mID;
	private String mName;
	private List<String> mSensorNames;
	private List<Plug> mPlugs;
	private List<WaterParameterData> mWaterParameters;

	public OverlayGraphPreset(int pID, String pName)
	{
		mID = pID;
		mName = pName;
		mSensorNames = new ArrayList<String>();
		mPlugs = new ArrayList<Plug>();
		mWaterParameters = new ArrayList<WaterParameterData>();
	}

	public OverlayGraphPreset(String pName)
	{
		// A -1 ID marks the preset as unsaved, and isNew treats any negative ID that way. Once
		// setID stores a real ID, isNew returns false.
		this(-1, pName);
	}

	public int getID()
	{
		return mID;
	}

	public void setID(int pID)
	{
		mID = pID;
	}

	public boolean isNew()
	{
		return mID < 0;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * These getters return the preset's own lists rather than copies, so adding to or removing
	 * from them changes the preset itself.
	 */
	public List<String> getSensorNames()
	{
		return mSensorNames;
	}

	public List<Plug> getPlugs()
	{
		return mPlugs;
	}

	public List<WaterParameterData> getWaterParameters()
	{
		return mWaterParameters;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
