package za.co.quanovex.aquatronica.helpers;

/**
 * A thread that does not keep the program running; subclasses supply run().
 */
public class DaemonThread extends Thread
{
	public DaemonThread()
	{
		// Set in the constructor, before start(), so the JVM may exit while this thread runs.
		setDaemon(true);
	}
}
