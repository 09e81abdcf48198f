package net.za.quanovex.javaconfig.exceptions;

// Replaces the maker's library class of the same name: an unchecked failure.

public class RuntimeFailureException extends RuntimeException
{
	public RuntimeFailureException(String pMessage)
	{
		super(pMessage);
	}
}
