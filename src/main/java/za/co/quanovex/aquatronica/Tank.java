package za.co.quanovex.aquatronica;

import java.util.ArrayList;
import java.util.List;

/**
 * A tank and the names of its sensors. An ID of -1 marks a tank not yet saved. Tanks are equal by
 * ID, so a tank read by another query selects the same combo box entry.
 */
public class Tank
{
	private int mID;
	private String mName;
	private List<String> mAssociatedSensors;

	public Tank(int pID, String pName)
	{
		mID = pID;
		mName = pName;
		mAssociatedSensors = new ArrayList<String>();
	}

	public Tank(String pName)
	{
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
		// Any negative ID counts as unsaved, not only -1.
		return mID < 0;
	}

	public String getName()
	{
		return mName;
	}

	/**
	 * Returns the stored list itself, so sensors added through it belong to this tank.
	 */
	public List<String> getAssociatedSensors()
	{
		return mAssociatedSensors;
	}

	public String getAssociatedSensorsAsString()
	{
		// Names are joined with a comma and a space, so pH and Temp give "pH, Temp".
		return String.join(", ", mAssociatedSensors);
	}

	@Override
	public boolean equals(Object pObject)
	{
		return pObject instanceof Tank && ((Tank) pObject).getID() == mID;
	}

	@Override
	public int hashCode()
	{
		// The hash code is the ID, which matches equals. Two unsaved tanks both have -1 and are
		// equal.
		return mID;
	}

	@Override
	public String toString()
	{
		return mName;
	}
}
