/*
 * Hands a web address to the platform through the IMLoader instance; openHomePage passes the
 * support address from Strings.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.io.ConnectionNotFoundException;

public class BrowserLauncher
{

	public void openHomePage() throws ConnectionNotFoundException
	{
		this.openUrl(Strings.supportUrl);
	}

	public void openUrl(String url) throws ConnectionNotFoundException
	{
		IMLoader.getInstance().platformRequest(url);
	}
}
