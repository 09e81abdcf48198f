package net.za.quanovex.javaconfig.exceptions;

// Replaces the maker's library class of the same name: an unchecked wrapper of another exception.

public class RuntimeNestedException extends RuntimeException
{
	public RuntimeNestedException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
