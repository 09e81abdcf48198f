package net.za.quanovex.javaconfig.exceptions;

// Replaces the maker's library class of the same name.

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHelper
{
	/**
	 * The stack trace as printStackTrace writes it, causes included.
	 */
	public static String getFullStackTrace(Throwable pError)
	{
		StringWriter vWriter = new StringWriter();
		pError.printStackTrace(new PrintWriter(vWriter));
		return vWriter.toString();
	}
}
