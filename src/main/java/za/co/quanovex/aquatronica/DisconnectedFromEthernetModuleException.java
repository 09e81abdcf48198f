package za.co.quanovex.aquatronica;

/**
 * Thrown when the controller reports that its ethernet module has lost the controller.
 */
public class DisconnectedFromEthernetModuleException extends RuntimeException
{
	/**
	 * Unchecked, so callers need not declare it. The message is passed on as given.
	 */
	public DisconnectedFromEthernetModuleException(String pMessage)
	{
		super(pMessage);
	}
}
