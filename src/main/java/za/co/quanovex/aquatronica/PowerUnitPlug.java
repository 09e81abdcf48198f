package za.co.quanovex.aquatronica;

/**
 * A plug named by its power unit name and plug name.
 */
public class PowerUnitPlug
{
	private String mPowerUnitName;
	private String mPlugName;

	public PowerUnitPlug(String pPowerUnitName, String pPlugName)
	{
		mPowerUnitName = pPowerUnitName;
		mPlugName = pPlugName;
	}

	public String getPowerUnitName()
	{
		return mPowerUnitName;
	}

	public String getPlugName()
	{
		return mPlugName;
	}

	@Override
	public String toString()
	{
		// This is the display text, so unit "A" with plug "Light" shows as "A - Light".
		return mPowerUnitName + " - " + mPlugName;
	}
}
