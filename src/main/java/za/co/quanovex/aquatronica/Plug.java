package za.co.quanovex.aquatronica;

/**
 * A plug named by its power unit id and plug id, as the controller numbers them.
 */
public class Plug
{
	private int mPowerUnitID;
	private int mPlugID;

	/**
	 * Equality is identity, so two Plugs with the same ids are not equal.
	 */
	public Plug(int pPowerUnitID, int pPlugID)
	{
		mPowerUnitID = pPowerUnitID;
		mPlugID = pPlugID;
	}

	public int getPowerUnitID()
	{
		return mPowerUnitID;
	}

	public int getPlugID()
	{
		return mPlugID;
	}
}
