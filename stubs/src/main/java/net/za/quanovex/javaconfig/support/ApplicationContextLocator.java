package net.za.quanovex.javaconfig.support;

// Replaces the maker's library class of the same name: hands out the one application context of
// the process.

public class ApplicationContextLocator
{
	private static final ApplicationContext mApplicationContext = new ApplicationContext();

	public ApplicationContext getApplicationContext()
	{
		return mApplicationContext;
	}
}
