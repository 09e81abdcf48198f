package za.co.quanovex.aquatronica;

import java.util.ArrayList;
import java.util.List;

/**
 * A powerunit_definition row, or a power unit read live from the controller (ID -1). Two units
 * are equal when the controller's power unit id is the same, whatever their names.
 */
public class RawPowerunit
{
	private int mID;
	private int mPowerunitID;
	private String mName;
	private boolean mArchived;
	private List<RawPlug> mPlugs;

	public RawPowerunit(int pID, int pPowerunitID, String pName, boolean pArchived)
	{
		mID = pID;
		mPowerunitID = pPowerunitID;
		mName = pName;
		mArchived = pArchived;
		mPlugs = new ArrayList<RawPlug>();
	}

	public RawPowerunit(int pPowerunitID, String pName, boolean pArchived)
	{
		this(-1, pPowerunitID, pName, pArchived);
	}

	public int getID()
	{
		return mID;
	}

	public int getPowerunitID()
	{
		return mPowerunitID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String pName)
	{
		mName = pName;
	}

	public boolean isArchived()
	{
		return mArchived;
	}

	/**
	 * Returns the list itself, not a copy, so callers add a unit's plugs through it; it starts
	 * empty.
	 */
	public List<RawPlug> getPlugs()
	{
		return mPlugs;
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof RawPowerunit && ((RawPowerunit) pObject).getPowerunitID() == mPowerunitID;
	}

	/**
	 * Matches equals, so a live unit and its database row with the same power unit ID hash alike.
	 */
	@Override
	public int hashCode()
	{
		return mPowerunitID;
	}
}
