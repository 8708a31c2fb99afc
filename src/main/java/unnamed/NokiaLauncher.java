/*
 * Opens a URL through the running application's platform request. On handsets whose platform
 * property names a listed Nokia model, it then shuts the application down, as the existing note
 * explains. openStore opens the support URL this way.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.io.ConnectionNotFoundException;

public final class NokiaLauncher {

	public final void openStore() throws ConnectionNotFoundException {
		openUrl(ResourceStrings.supportUrl);
	}

	public static void openUrl(String url) throws ConnectionNotFoundException {
		IMLoader.getInstance().platformRequest(url);
		// these models only handle the request once the MIDlet has quit
		if(isNokiaPlatform()) {
			IMLoader.getInstance().shutdown(true);
		}
	}

	private static final int[] nokiaModelIds = { 
		5070, 2626, 6080, 2610, 6070, 6102, 6103, 2855, 7360, 5140, 8801, 6030, 6101, 6102, 6230, 3500, 8600, 3109, 3110, 6131, 6300, 6086, 6133, 5300, 5200, 6288, 6085, 7373, 7390, 8800, 6275, 6275, 6151, 2865, 2865, 6126, 6131, 6136, 6125, 6282, 6233, 6234, 6165, 7370, 6280, 6265, 6265, 6270, 6111, 8600, 6131, 6133, 8800, 6151, 6126, 6131, 6136, 6125, 6233, 6234, 3500, 3109, 3110, 6300, 6086, 5300, 5200, 6085, 7373, 7390
	};

	public static boolean isNokiaPlatform() {
		String platform = System.getProperty("microedition.platform");
		boolean success = false;
		for(int i = 0; i < nokiaModelIds.length; i++) {
			// A match needs the property to begin with "Nokia" followed directly by a listed
			// number, so "Nokia6300/07.21" matches 6300; the loop stops at the first hit.
			if(platform.startsWith("Nokia")
			&& platform.startsWith("Nokia" + String.valueOf(nokiaModelIds[i]))) {
				success = true;
				break;
			}
		}
		return success;
	}

}
