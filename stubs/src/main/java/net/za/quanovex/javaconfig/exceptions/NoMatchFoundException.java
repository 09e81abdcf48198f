package net.za.quanovex.javaconfig.exceptions;

// Replaces the maker's library class of the same name: a lookup found nothing.

public class NoMatchFoundException extends Exception
{
	public NoMatchFoundException(String pMessage)
	{
		super(pMessage);
	}
}
