/*
 * Boots the application as a MIDlet. The constructor probes the device (API level, platform
 * prefix, touch support, device type), builds the shared singletons, a chat client on index 0 of
 * hosts and ports, and the main screen, and keeps them in fields that static getters read through
 * the instance reference. startApp then shows either the licence agreement or the activation
 * check. Screen changes go through show, showAlert and showAlertNow on one Display. shutdown waits
 * in destroyApp, clears the instance and calls notifyDestroyed, after which getInstance returns
 * null.
 */
package core;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

import unnamed.ActivationForm;
import unnamed.ChatClient;
import unnamed.ChatManager;
import unnamed.ContactList2;
import unnamed.ContactListScreen;
import unnamed.ContactRegistry;
import unnamed.GameList;
import unnamed.ImageCache;
import unnamed.NokiaLauncher;
import unnamed.RegistrationMain;
import unnamed.ResourceStrings;
import unnamed.ScrollTextCanvas;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.SocketConnection;
import unnamed.Strings;

public class IMLoader extends MIDlet {

	/**
	 * Set from ChatManager.getInstance() in the constructor, as controller is; stays null if setup
	 * throws before this step.
	 */
	private ChatManager session;
	private ContactListScreen config;

	private ChatManager controller;
	private ContactRegistry storage;

	/**
	 * Raised to 2 by detectCapabilities when javax.microedition.lcdui.CustomItem, a MIDP 2.0
	 * class, can be loaded; otherwise stays 1.
	 */
	public int platformLevel = 1;
	/**
	 * Filled by detectCapabilities with "SE" or "j2me"; detectDeviceType and StreamHeader's client
	 * string read it.
	 */
	public String platform = null;
	/**
	 * Guards startApp so its body runs once per MIDlet instance, even when the platform calls
	 * startApp again.
	 */
	private boolean started;
	
	public IMLoader() {
		// The timer must exist before any showAlert call, because a deferred alert is scheduled on
		// it.
		timer = new Timer();
		// instance is set before the detect calls because detectDeviceType reads platform through
		// getInstance(). detectCapabilities must run before detectDeviceType, since
		// detectDeviceType needs platform to be filled.
		instance = this;	
		
		detectCapabilities();
		detectTouchSupport();
		detectDeviceType();		
		// Any Throwable from the steps below is caught and dropped. Fields assigned after the
		// failing step stay null, and their getters then return null.
		try {
			ResourceStrings.instance = new ResourceStrings();
			Strings.instance = new Strings();
			Settings.getInstance((Displayable) null);
			ImageCache.initImages();			
			GameList.initIconPositions();
			session = ChatManager.getInstance();
			
			// hosts and ports are parallel arrays, so index 0 of each names one endpoint;
			// sslEnabled is read from Settings, which is initialised above.
			SocketConnection socket = new SocketConnection(hosts[0], ports[0], Settings.sslEnabled);
			
			ChatClient chatClient = new ChatClient(socket);
			
			// Kept as connectionManager and returned by getClient.
			connectionManager = new ContactList2(chatClient);
			storage = ContactRegistry.getInstance();

			// Create the config screen
			config = new ContactListScreen();
			
			// Create the controller and register its listener
			controller = ChatManager.getInstance();
			controller.registerListener();
		}catch (Throwable e) {
		}
		
	}

	/**
	 * When CustomItem is absent, Class.forName throws ClassNotFoundException, an Exception, and
	 * platformLevel stays 1. A null microedition.platform property, or any value without the
	 * checked prefix, gives platform "j2me".
	 */
	private void detectCapabilities() {
		try {
			Class.forName("javax.microedition.lcdui.CustomItem");
			platformLevel = 2;
		} catch (Exception e) {
		}

		String p = System.getProperty("microedition.platform");
		try {
			if (p != null) {
				if (p.startsWith("SonyEricsson")) {
					platform = "SE";
					return;
				}				
			}

			platform = "j2me";
		} catch (Exception e) {
		}
	}


	/**
	 * Gives deviceType 1 when platform starts with "SE" and 2 otherwise, including when platform
	 * is null.
	 */
	private static void detectDeviceType() { // 1 - Sony Ericsson		
		deviceType = 2;
		
		 if (getInstance().platform != null && getInstance().platform.startsWith("SE"))   
			 deviceType = 1;					
	}

	public void startApp() {
		// Prevent start from happening twice
		if(started)
			return;
		started = true;		
		// Record 9 equal to 1 sends start-up to the activation check; any other value shows the
		// licence agreement first.
		if (SettingsStore.getIntRecord(9)==1) {
			//check proper activation
			checkLicense();		
		}else{
			showEula();
		}		
	}
	
	/**
	 * If SettingsStore's flag is false, shows an alert with timeout -2 (noTimeout) that leads to
	 * the ActivationForm. Otherwise it shows the main screen and starts registration with the
	 * stored name.
	 */
	public final void checkLicense(){
		if (!SettingsStore.getInstance().getFlag()){
			showAlertNow("",ResourceStrings.getString(205),null,AlertType.INFO,-2,ActivationForm.getInstance());			
		}else{
			show(config);
			RegistrationMain.startRegistration(SettingsStore.getInstance().getSkypeName());
		}		
	}
	
	/**
	 * Builds the agreement form and wires three commands. Accept stores a settings record and then
	 * runs checkLicense, decline calls shutdown, and the website command opens the agreement page
	 * through the launcher, ignoring any exception.
	 */
	private void showEula(){
		Form licenseForm = new Form(ResourceStrings.getString(206));
		
		licenseForm.append(ResourceStrings.getString(45));		
		licenseForm.append(ResourceStrings.getString(46));
		licenseForm.append(ResourceStrings.getString(47));		
		licenseForm.append(new StringItem("","http://www.vendor-site.example/en/eula/messenger/index.html", Item.HYPERLINK ));		
		licenseForm.append(ResourceStrings.getString(207));
		
		// On touch devices the website and decline commands use type OK instead of SCREEN, which
		// changes where the platform places them.
		final Command websiteCommand  = new Command(ResourceStrings.getString(208), touchEnabled?Command.OK:Command.SCREEN, 3);
		licenseForm.addCommand(websiteCommand);
		
		// Accept is typed BACK with priority 1, so it sits on the back soft key.
		final Command acceptCommand  = new Command(ResourceStrings.getString(9), Command.BACK, 1);
		final Command declineCommand  = new Command(ResourceStrings.getString(52), touchEnabled?Command.OK:Command.SCREEN, 2);
		licenseForm.addCommand(acceptCommand);
		licenseForm.addCommand(declineCommand);

		licenseForm.setCommandListener(new CommandListener(){
			public void commandAction(Command c, Displayable d) {
				if (c==acceptCommand){					
					SettingsStore.setIntRecord(1, 9);
					checkLicense();
					
				} if (c==declineCommand){
					shutdown(false);
				} else if (c==websiteCommand){
					try {
						NokiaLauncher nl = new NokiaLauncher();
						nl.openUrl("http://www.vendor-site.example/en/eula/messenger/index.html");
					} catch (Exception e) { }					
				}
			}				
		});
		show(licenseForm);
	}
	

	public void pauseApp() {
	}

	/**
	 * Only delegates to destroyApp; it does not notify the platform, which shutdown does.
	 */
	public final void exit(boolean unconditional) {
		destroyApp(unconditional);
	}

	/**
	 * wait needs this object's monitor, so it is inside synchronized(this); without it wait throws
	 * IllegalMonitorStateException. The call blocks the caller for up to one second.
	 */
	public void destroyApp(boolean unconditional) {
		synchronized (this) {
			try {
				wait(1000);
			} catch (Exception e) {
				// Sleep interrupted
			}
		}
	}//destroyapp

	/**
	 * Always passes true to exit, whatever the argument. Clearing instance makes every static
	 * getter that goes through getInstance() fail after this point.
	 */
	public final void shutdown(boolean unconditional) {
		exit(true);

		// Delete instance
		instance = null;

		// Notify MIDlet that destroy is complete
		notifyDestroyed();
	}

	/**
	 * True only when the media Manager class can be loaded.
	 */
	public static boolean hasMediaApi() {
		boolean result = false;
		try {
			Class.forName("javax.microedition.media.Manager");
			result = true;
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Decides PIM support from the microedition.pim.version system property: any non-null value
	 * counts.
	 */
	public static boolean hasPimApi() {				
			if (System.getProperty("microedition.pim.version") != null) {
				return true;
			}else {
				return false;
			}				
	}

	public static final IMLoader getInstance() {
		return instance;
	}

	// //////////////////////////////////////////////////////////////////////
	//
	// Static elements
	//
	// //////////////////////////////////////////////////////////////////////

	/** Reference to the display */
	public static final Display getDisplay() {
		// Looks the Display up on each call from the current instance.
		return Display.getDisplay(getInstance());
	}

	public static final ContactRegistry getRoster() {
		return getInstance().storage;
	}

	/** Reference to the session */
	public static final ChatManager getSession() {
		return getInstance().session;
	}

	/** Reference to the controller */
	public static ChatManager getController() {
		return getInstance().controller;
	}

	/** Reference to the config screens */
	public static final ContactListScreen getMainScreen() {
		return getInstance().config;
	}

	/** Returns an application property */
	public final String getProperty(String key) {
		// A missing or empty application property falls back to a built-in default. For example,
		// an absent "MIDlet-Version" gives "1.0", and an unknown key gives "Missed".
		String value = getAppProperty(key);
		if (null == value || "".equals(value)) {
			value = getDefaultProperty(key);
		}
		return value;
	}

	private static String getDefaultProperty(String key) {

		if ("MIDlet-Info-URL".equals(key)) {
			return "http://www.vendor-site.example";
		} else if ("MIDlet-Name".equals(key)) {
			return "IM+ for Skype";
		} else if ("MIDlet-Version".equals(key)) {
			return "1.0";
		} else if ("CP-Date".equals(key)) {
			return "2007";
		} else if ("MIDlet-Vendor".equals(key)) {
			return "Example Vendor";
		} else {
			return "Missed";
		}
	}

	/**
	 * Shared by all deferred alerts and created in the constructor, so showAlert needs the MIDlet
	 * to be constructed first.
	 */
	private static Timer timer;
	/**
	 * Tries to show the alert at once. If that fails, it retries every second, starting after one
	 * second, until showAlertNow succeeds and the task cancels itself. For example, while an Alert
	 * is current, the first try shows afterAlert and returns false; the retry then finds a
	 * non-Alert screen, shows the canvas and stops. It returns true only when the first try
	 * succeeded.
	 */
	public static boolean showAlert(final String header, final String text,
			final Image technicalImage, final AlertType type, final int timeout,
			final Displayable afterAlert) {
		boolean result = true;
		if (!showAlertNow(header, text, technicalImage, type, timeout, afterAlert)) {
			timer.schedule(new TimerTask() {
				String capturedHeader = header,
						capturedText = text;
				public  Image capturedImage = technicalImage;
				AlertType capturedType = type;
				int capturedTimeout = timeout;
				Displayable capturedDisplayable = afterAlert;
				public void run() {
					if (showAlertNow(capturedHeader, capturedText, capturedImage,
							capturedType, capturedTimeout, capturedDisplayable))
						cancel();
				}
			}, 1000, 1000);
			result = false;
		}
		return result;
	}
	
	private static ScrollTextCanvas currentAlert;
	
	/**
	 * Synchronized on the class, so the timer thread and the UI thread cannot build two canvases
	 * at once. A current Alert blocks the canvas. If afterAlert is non-null, that screen replaces
	 * the Alert but the method still returns false. Exceptions give false.
	 */
	public static synchronized boolean showAlertNow(String header,
			String text, Image technicalImage, AlertType type, int timeout,
			Displayable afterAlert) {

		boolean result = false;
		try {
			if (!(getDisplay().getCurrent() instanceof Alert)) {
				currentAlert = new ScrollTextCanvas(header,text,afterAlert);			
				// unsetTimeout (-3) keeps the canvas's own delay; any other value, such as
				// noTimeout (-2), is stored as the delay.
				if (timeout!=unsetTimeout)//default delay	
					currentAlert.delay = timeout;
				getDisplay().setCurrent(currentAlert);
				result = true;
			} else if (afterAlert != null) {
				getDisplay().setCurrent(afterAlert);
			}
		} catch (Exception e) {
		}
		return result;
	}

	public static void show(Displayable screen) {
		// Records the outgoing screen in previousScreen before switching, so callers can return to
		// it.
		previousScreen = getDisplay().getCurrent();
		getDisplay().setCurrent(screen);
	}
	
	public static ContactList2 getClient() {
		return getInstance().connectionManager;
	}


	private ContactList2  connectionManager;
	
	/**
	 * hosts is primaryHosts followed by fallbackHosts in the same order, and each entry pairs by
	 * index with ports; all of the ports shown are 4443.
	 */
	public static final String[] hosts = {"ss1.chat-relay.example", "ss2.chat-relay.example",  "ss3.chat-relay.example", "ss4.chat-relay.example", "ss5-usa.relay-net.example", "ss6-usa.relay-net.example", "ss7-usa.relay-net.example", "ss8-usa.relay-net.example",  };
	public static final int[] ports = {4443,4443, 4443,  4443,4443, 4443,4443, 4443};
	public static final String[] fallbackHosts = new String[] {"ss5-usa.relay-net.example", "ss6-usa.relay-net.example", "ss7-usa.relay-net.example", "ss8-usa.relay-net.example", };
	public static final int[] fallbackPorts = new int[] {4443, 4443, 4443, 4443};
	public static final String[] primaryHosts = new String[] {"ss1.chat-relay.example", "ss2.chat-relay.example",  "ss3.chat-relay.example", "ss4.chat-relay.example" };
	public static final int[] primaryPorts = new int[] {4443,4443, 4443,  4443};
	
	public static boolean debug=false;
	/**
	 * Sentinel timeout meaning "leave the alert canvas delay unchanged"; see showAlertNow.
	 */
	public static int unsetTimeout = -3;
	/** Alert timeout that never closes by itself (Alert.FOREVER). */
	public static int noTimeout = -2;
	/** Default auto-close delay of the alert canvas; 0 or less keeps it open. */
	public static int autoCloseDelay = 0;
	public static boolean deferSelection = false;
	public static boolean launched = false;
	public static boolean sessionStarted = false;
	
	/**
	 * Set only by detectTouchSupport; it picks the command types in showEula.
	 */
	public static boolean touchEnabled = false;

	private static IMLoader instance;


	/**
	 * Updated by each show call; it holds the screen that was current just before the latest
	 * switch.
	 */
	public static Displayable previousScreen;
	
	/**
	 * 1 or 2 as set by detectDeviceType.
	 */
	public static int deviceType;
		
	/**
	 * Checks three ways in turn and stops testing further ways once one succeeds. First, known
	 * model prefixes in the platform string. Second, a pointer-capable throwaway Canvas on a
	 * symbianos platform. Third, the same Canvas test when either of two vendor classes loads.
	 */
	private void detectTouchSupport() {
		
		touchEnabled = false;
		String pl = System.getProperty("microedition.platform");
		// A null property is mapped to "" because replaceAll would throw on null. After
		// lowercasing, spaces are removed so that a value with a space between vendor and model
		// still matches the joined prefixes.
		pl = replaceAll(pl == null ? "" : pl.toLowerCase(), " ", "");
		
		String[] touchSupportedDevices = new String[] {"p910","p990","m600","p1","w950","w960"};
		
		for (int i=0;i<touchSupportedDevices.length;i++){
			if (pl.startsWith("sonyericsson" + touchSupportedDevices[i]))
				touchEnabled = true;
		}
		
		if ((!touchEnabled) && pl.startsWith("symbianos")) { // Nokia Series60 platform
		
			// The empty Canvas is never shown; it exists only to ask hasPointerEvents.
			final Canvas fullScreenCanvas =
				new Canvas() {
					public void paint(Graphics g) {
					}
				};
				
			if (fullScreenCanvas.hasPointerEvents()) {				
				touchEnabled = true;						
			}			
		}		
		
		if (!touchEnabled){  // Moto platform	
			boolean isMotorola = false; 
			// Either class loading marks the device; the second lookup runs only if the first one
			// failed.
			try { // Search for Vibrator class
				Class.forName("com.motorola.multimedia.Vibrator");
				isMotorola = true;
			}
			catch (Exception e) { }

			if (!isMotorola) {
				try {// Search for ComponentScreen
					Class.forName("com.motorola.lwt.ComponentScreen");				
					isMotorola = true;
				}
				catch (Exception e) { }
			}

			if (isMotorola) {
				final Canvas fullScreenCanvas =
					new Canvas() {
						public void paint(Graphics g) {
						}
					};
					
				if (fullScreenCanvas.hasPointerEvents()) {
					touchEnabled = true;
				}
			}			
		}
		
	}
	
	/**
	 * Rebuilds text piece by piece: it copies the text up to each match, appends the replacement
	 * and continues after the match. For example, ("a b c", " ", "") gives "abc". text must not be
	 * null.
	 */
	public static String replaceAll(String text,String str, String replacement){
		StringBuffer buffer = new StringBuffer();
		int index = text.indexOf(str);
		while (index != -1){
			buffer.append(text.substring(0,index)).append(replacement);
		    text = text.substring(index + str.length());
		    index = text.indexOf(str);
		}
		buffer.append(text);
		return buffer.toString();
	}
}
