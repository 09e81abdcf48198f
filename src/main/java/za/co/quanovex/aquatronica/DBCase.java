package za.co.quanovex.aquatronica;

/**
 * Column keys of query rows: Derby reports column labels in upper case, PostgreSQL in lower case.
 */
public class DBCase
{
	/**
	 * With pEmbedded false the name is returned as given, so it must already be in the case
	 * PostgreSQL reports.
	 */
	public static String parse(boolean pEmbedded, String pColumn)
	{
		return pEmbedded ? pColumn.toUpperCase() : pColumn;
	}
}
