package za.co.quanovex.aquatronica;

import za.co.quanovex.aquatronica.config.Configuration;

/**
 * A water parameter type measured in one tank, as chosen for a graph or an export.
 */
public class WaterParameterData
{
	private Configuration.WaterParameters.WaterParameterType mWaterParameterType;
	private Tank mTank;

	public WaterParameterData(Configuration.WaterParameters.WaterParameterType pWaterParameterType, Tank pTank)
	{
		mWaterParameterType = pWaterParameterType;
		mTank = pTank;
	}

	public Configuration.WaterParameters.WaterParameterType getWaterParameterType()
	{
		return mWaterParameterType;
	}

	public Tank getTank()
	{
		return mTank;
	}

	/**
	 * Joins the two toString values as "type (tank)", which is how this entry reads wherever it is
	 * shown as text.
	 */
	@Override
	public String toString()
	{
		return mWaterParameterType + " (" + mTank + ")";
	}
}
