/*
 * Runs license registration at launch and sends its outcome either to the start screen or to an
 * error notice. start shows a loading alert and makes sure a device identifier is stored as the
 * password. It takes that identifier from a vendor IMEI system property or generates one. It then
 * submits the registration with the platform name and MIDlet version. The RegistrationClient
 * reports back through ClientIdCallback, which calls resumeLaunch or reportError to continue.
 */
package unnamed;

import core.IMLoader;

import java.util.Random;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

public class ClientId {
    private static String appUrl = "";

    public static void start(String url) {
        String caption = "IM+ for Skype Software";
        final String loadingText = "Loading.";
        appUrl = url;
        IMLoader.showAlert(
                caption,
                new StringBuffer().append(loadingText).append("\nPlease wait...").toString(),
                null,
                null,
                8000,
                IMLoader.getMainScreen());

        final RegistrationClient client = new RegistrationClient();
        client.setListener(new ClientIdCallback(url));
        // The stored password doubles as the user id. On first run it is null, so an identifier is
        // derived once and saved, and later launches reuse it.
        String userId = SettingsStore.getInstance().getPassword();
        if (userId == null) {
            userId = ClientId.getImei();
            SettingsStore.getInstance().setPassword(userId);
        }
        String version = IMLoader.getInstance().getProperty("MIDlet-Version");
        client.submitRegistration("1", "IM_SKYPE_MIDP_B", getPlatform(), userId, url, version);
    }

    /**
     * For any nonzero result the caller's details are replaced by "Error N", a newline and the
     * message for that code. A result of 0 keeps the caller's details. The notice's OK command
     * shuts the application down with shutdown(true).
     */
    private static void showError(String text, int result, String details) {
        String caption = "Registration error";
        String errorString = "";
        switch (result) {
            case 11:
                errorString = "The license belongs to other product or device. For additional information contact us at support@vendor.example";
                break;

            case 30:
                errorString = "Your license is canceled. For additional information, please, contact us at support@vendor.example";
                break;

            case 2:
                errorString = "The license is in use on another device. Please, enter another Licence code.";
                break;

            case 1:
                errorString = "The license is not specified. For additional information, please, contact us at support@vendor.example";
                break;

            case 4:
                // The wording for code 4 depends on the stored flag: when set, a license has
                // expired; when clear, a beta build has expired.
                if (SettingsStore.getInstance().getFlag())
                    errorString = "The license has been expired. For additional information, please, contact us at support@vendor.example";
                else
                    errorString = "This Beta version has been expired. Please, check for new version at www.vendor.example";
                break;
            case 3:
                errorString = "Group license is used on all declared devices";
                break;

            case 20:
                errorString = "Wrong or not all parameters specified.";
                break;

            case 10:
                errorString = "Installation code doesn't exist in database.";
                break;

            default:
                errorString = "Unknown error.";
                break;
        }
        // For example, result 2 gives the details "Error 2" with the in-use license message on the
        // next line.
        if (result != 0) {
            String errorLabel = "Error " + Integer.toString(result);
            details = errorLabel + "\n" + errorString;
        }
        IMLoader.show(new TextNoticeScreen(caption, details, null, AlertType.INFO, null) {
            // The code is copied into a field so the listener can read it after showError has
            // returned.
            private final int errorCode = result;

            public void commandAction(Command command, Displayable displayable) {
                if (command == super.okCommand) {
                    if (errorCode == 255)
                        IMLoader.getInstance().shutdown(true);
                    else {
                        IMLoader.getInstance().shutdown(true);
                    }
                }
            }

        }
        );
    }

    /**
     * With stored credentials for account 'K', it either signs in at once with the saved status
     * message (when autoSignIn is set) or just shows the main screen. Without credentials it opens
     * the account form for 'K'.
     */
    private static void showStartScreen() {
        if (SettingsStore.getInstance().hasCredentials('K')) {
            if (Settings.autoSignIn) {
                IMLoader.getClient().login('K', SettingsStore.getInstance().getStatusMessage('K'));
                IMLoader.getMainScreen().refreshAllContacts();
                IMLoader.getMainScreen().activate();
            } else {
                IMLoader.show(IMLoader.getMainScreen());
            }
        } else {
            IMLoader.show(new AccountForm(IMLoader.getMainScreen(), 'K'));
        }
    }

    private static String getImei() {
        String imei = "";
        String keys[] =
                {
                        "phone.imei",
                        "com.nokia.IMEI",
                        "com.siemens.IMEI",
                        "com.sonyericsson.imei",
                        "IMEI",
                        "com.motorola.IMEI",
                        "com.samsung.imei"
                };
        for (int i = 0; i < keys.length; i++) {
            // The search stops at the first property that exists. An empty value still ends the
            // loop and is replaced by a generated id below.
            if ((imei = System.getProperty(keys[i])) != null) {
                break;
            }
        }
        if ((imei == null) || (imei.length() == 0)) {
            imei = generateDeviceId();
        }

        if (imei != null) {
            imei = replaceAll(replaceAll(imei, " ", ""), "IMEI ", "");
        }
        // Dashes, and then dots, are removed only while the id exceeds 20 characters. For example,
        // 25 characters with four dashes become 21, so the dots are stripped as well.
        if (imei.length() > 20) {
            imei = replaceAll(imei, "-", "");
        }
        if (imei.length() > 20) {
            imei = replaceAll(imei, ".", "");
        }
        return imei;
    }

    /**
     * Builds "j" followed by the absolute sum of the current time, the platform name's hash and a
     * random 0..9999. If that is under 10 characters, a dot and a random 0..99999 are appended.
     */
    private static String generateDeviceId() {
        String platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "j2me";
        }
        long base = System.currentTimeMillis() + platform.hashCode();
        int random = Math.abs(new Random().nextInt() % 10000);
        String imei = "j" + Math.abs(base + random);
        if (imei.length() < 10) {
            random = Math.abs(new Random().nextInt() % 100000);
            imei += "." + random;
        }
        return imei;
    }

    /**
     * The target must be non-empty, since an empty target matches at index 0 on every pass. Each
     * pass cuts the source after a match, so inserted replacements are never rescanned. For
     * example, "a-b-c" with "-" and "" gives "abc".
     */
    public static String replaceAll(String source, String target, String replacement) {
        StringBuffer sb = new StringBuffer();
        for (int idx = source.indexOf(target); idx != -1; idx = source.indexOf(target)) {
            sb.append(source.substring(0, idx)).append(replacement);
            source = source.substring(idx + target.length());
        }
        sb.append(source);
        return sb.toString();
    }

    /**
     * For example, "Model/1.0" gives "Model". A value without a slash is returned whole, and null
     * is returned when the property is unset.
     */
    public static String getPlatform() {
        String platform = System.getProperty("microedition.platform");
        if (platform != null) {
            int indexSlash = platform.indexOf('/');
            if (indexSlash != -1)
                return platform.substring(0, indexSlash);
            return platform;
        }
        return null;
    }

    /**
     * The registration callback calls this on text and titled results to continue to the start
     * screen.
     */
    public static void resumeLaunch() {
        showStartScreen();
    }

    /**
     * Lets the callback show a registration error, where errorCode selects the message text.
     */
    public static void reportError(String message, int errorCode, String details) {
        showError(message, errorCode, details);
    }
}
