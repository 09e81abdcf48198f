/*
 * Holds one sensor reading (time, value text, status text and status code), all set once in the
 * constructor. Readings are ordered by value, and anything that is not a SensorData, null
 * included, makes compareTo return 1.
 */
package za.co.quanovex.aquatronica;

import java.util.Date;

import net.za.quanovex.javaconfig.utils.Utils;

public class SensorData implements Comparable
{
	private Date mTime;
	private String mValue;
	private String mStatus;
	private int mStatusCode;
	public SensorData(Date pTime, String pValue, String pStatus, int pStatusCode)
	{
		super();
		mTime = pTime;
		mValue = pValue;
		mStatus = pStatus;
		mStatusCode = pStatusCode;
	}
	public Date getTime()
	{
		return mTime;
	}
	public String getValue()
	{
		return mValue;
	}
	public String getStatus()
	{
		return mStatus;
	}
	public int getStatusCode()
	{
		return mStatusCode;
	}
	@Override
	public int compareTo(Object pOther)
	{
		if (pOther != null
		&& pOther instanceof SensorData)
		{
			// Compare numerically when both values parse as doubles, otherwise as text
			if (Utils.isValidDouble(((SensorData)pOther).getValue())
			&& Utils.isValidDouble(getValue()))
			{
				// With values "10" and "9" this returns a positive result, whereas the text
				// comparison would put "10" first.
				return new Double(getValue()).compareTo(new Double(((SensorData)pOther).getValue()));
			} else {
				return this.getValue().compareTo(((SensorData)pOther).getValue());
			}
		} else {
			return 1;
		}
	}
}
