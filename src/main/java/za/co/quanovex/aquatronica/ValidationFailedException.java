package za.co.quanovex.aquatronica;

/**
 * Thrown when the input of a form breaks one of its rules; the message is shown to the user.
 */
public class ValidationFailedException extends Exception
{
	public ValidationFailedException(String pMessage)
	{
		// pMessage becomes getMessage(), so it should read as text meant for the user.
		super(pMessage);
	}
}
