package za.co.quanovex.aquatronica.helpers;

/**
 * Thrown when a database upgrade fails.
 */
public class DBPatchingFailedException extends RuntimeException
{
	/**
	 * Unchecked, so a failed upgrade step can propagate without throws clauses.
	 */
	public DBPatchingFailedException(String pMessage, Throwable pCause)
	{
		super(pMessage, pCause);
	}
}
