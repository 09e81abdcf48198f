package za.co.quanovex.aquatronica.helpers;

/**
 * Receives progress messages; it may be called from background threads.
 */
public interface StatusCallback
{
	/**
	 * Implementations that touch Swing must pass the work to the event thread themselves.
	 */
	void updateStatusText(String pText, boolean pError);
}
