package za.co.quanovex.aquatronica;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One reading of the controller: sensors by name and power units by name, in the order the
 * controller lists them.
 */
public class AquatronicaSample
{
	private Map<String, SensorData> mSensorData;
	private Map<String, PowerUnitSample> mPowerUnitSample;

	public AquatronicaSample()
	{
		mSensorData = new LinkedHashMap<String, SensorData>();
		mPowerUnitSample = new LinkedHashMap<String, PowerUnitSample>();
	}

	/**
	 * Returns the map itself, not a copy, so callers fill the sample through it and the
	 * LinkedHashMap keeps the order they insert in.
	 */
	public Map<String, SensorData> getSensorData()
	{
		return mSensorData;
	}

	public Map<String, PowerUnitSample> getPowerUnitSample()
	{
		return mPowerUnitSample;
	}
}
