/*
 * Holds a sensor's ID, name, discrete and alert-notification flags, archive state and a second
 * name, with equality decided by name alone; the shorter constructors fill in defaults and
 * delegate to the four-argument one.
 */
package za.co.quanovex.aquatronica;

public class RawSensor
{
    private int mID;
    private String mName;
    private boolean mDiscrete;
    private boolean mNotifyOnAlert;
    private String mNewName;
    /**
     * Stays false unless the five-argument constructor sets it.
     */
    private boolean mArchived;

    public RawSensor(int pID, String pName, boolean pDiscrete, boolean pNotifyOnAlert)
    {
        mID = pID;
        mName = pName;
        mDiscrete = pDiscrete;
        mNotifyOnAlert = pNotifyOnAlert;
        // Starts null; only setNewName changes it, and getNewName returns it as stored.
        mNewName = null;
    }

    public RawSensor(int pID, String pName, boolean pDiscrete, boolean pNotifyOnAlert, boolean pArchived)
    {
        this(pID, pName, pDiscrete, pNotifyOnAlert);
        mArchived = pArchived;
    }

    public RawSensor(String pName, boolean pDiscrete, boolean pNotifyOnAlert)
    {
        // Without a given ID the sensor gets -1, as the one-argument constructor does too.
        this(-1, pName, pDiscrete, pNotifyOnAlert);
    }

    public RawSensor(String pName)
    {
        this(-1, pName, false, false);
    }

    public int getID()
    {
        return mID;
    }

    public String getName()
    {
        return mName;
    }

    public boolean isDiscrete()
    {
        return mDiscrete;
    }

    public boolean isNotifyOnAlert()
    {
        return mNotifyOnAlert;
    }

    public boolean isArchived()
    {
        return mArchived;
    }

    @Override
    public boolean equals(Object pObject)
    {
        return (pObject != null
                && pObject instanceof RawSensor && ((RawSensor) pObject)
                .getName().equals(getName()));
    }

    public void setNewName(String pNewName)
    {
        mNewName = pNewName;
    }

    public void setDiscrete(boolean pDiscrete)
    {
        mDiscrete = pDiscrete;
    }

    public String getNewName()
    {
        return mNewName;
    }

    public void setName(String pName)
    {
        mName = pName;
    }
}
