package net.za.quanovex.dblayer.locking;

// Replaces the maker's library class of the same name. The embedded database is given (true, true)
// and the remote one the defaults; this layer leaves locking to the JDBC driver, so the values are
// not read.

public class XLayerProperties
{
	public XLayerProperties()
	{
		this(false, false);
	}

	public XLayerProperties(boolean pNonDefaultLocking, boolean pNonDefaultWaiting)
	{
	}
}
