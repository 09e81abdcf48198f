package net.za.quanovex.dblayer;

// Replaces the maker's library class of the same name: an unchecked database failure.

public class DBLayerException extends RuntimeException
{
	public DBLayerException(String pMessage)
	{
		super(pMessage);
	}

	public DBLayerException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
