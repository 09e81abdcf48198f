package za.co.quanovex.aquatronica;

/**
 * A plug_definition row, or a plug read live from the controller (ID -1, not in the database).
 */
public class RawPlug
{
	private int mID;
	private int mPlugID;
	private int mRawPowerunitID;
	private String mName;

	public RawPlug(int pID, int pPlugID, int pRawPowerunitID, String pName)
	{
		mID = pID;
		mPlugID = pPlugID;
		mRawPowerunitID = pRawPowerunitID;
		mName = pName;
	}

	/**
	 * Takes the plug ID before the ID, the reverse of the four-argument constructor, and sets the
	 * power unit ID to -1.
	 */
	public RawPlug(int pPlugID, int pID, String pName)
	{
		this(pID, pPlugID, -1, pName);
	}

	public int getID()
	{
		return mID;
	}

	public int getPlugID()
	{
		return mPlugID;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String pName)
	{
		mName = pName;
	}
}
