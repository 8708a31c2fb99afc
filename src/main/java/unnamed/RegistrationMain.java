/*
 * Runs a registration request and reacts to its results on screen. startRegistration builds a
 * Registration, attaches an anonymous listener and queues the request. The listener's callbacks
 * store update details in the static fields and may show the update notice, send errors through
 * showError, or move on to showActivation, which either signs in or opens the account form. The
 * static fields hold state shared between these callbacks and the screens they build, so the
 * update notice shows whatever onUpdate stored last.
 */
package unnamed;

import core.IMLoader;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public final class RegistrationMain
{
    /**
     * Set to true by onUpdate, and set back to false only when the user chooses to open the update
     * link.
     */
    public static boolean   registering = false;
    /**
     * The message, link and notes that onUpdate stores here are read later by showUpdateNotice.
     */
    public static String            lastMessage;
    public static String            updateUrl  = null;
    
    public static String detail;
    
    /**
     * Chosen by showActivation: when true, an informational alert is shown before the account
     * form.
     */
    private static boolean _promptShown = false;
    
    /**
     * False until the first level-1 error. The first such error shows only the base text, and
     * every later one appends a second string.
     */
    private static boolean displayRepeatRegistration = false;

    /**
     * Replaced on each call to startRegistration, so it holds only the latest request's client and
     * listener.
     */
    public static Registration registrationClient;

    public static void startRegistration(final String instCode)
    {
        // The alert closes after 8000 ms and then returns to the main screen while the request
        // runs.
        IMLoader.showAlert("IM+ for Skype", ResourceStrings.getString(209) + ResourceStrings.getString(156), null, null, 8000, IMLoader.getMainScreen());
        
        registrationClient = new Registration();
        
        RegistrationListener listener = new RegistrationListener()
        {
            public void onActivate()
            {
            	
            	// Stores 0 in int record 23. The level-255 and "registration failed" paths of
            	// showError read this record to choose between staying in the app and shutting
            	// down.
            	SettingsStore.setIntRecord(0, 23);
            	
            	openActivation();
            }
            
            // When the flag is unset, this shows an alert, pauses the calling thread for the
            // alert's 3000 ms, then removes the main screen's default command and marks the prompt
            // as shown. It then saves the installation code as the account and opens activation if
            // 'K' is not connected.
            public void onComplete()
            {
            	if (!SettingsStore.getInstance().getFlag())
            	{
            		IMLoader.showAlert("", ResourceStrings.getString(210), null,
                    		AlertType.INFO, 3000, IMLoader.getMainScreen());
            		
            		try
            		{
            			Thread.sleep(3000);
            		}
            		catch (InterruptedException exc)
            		{
            			
            		}
            		
            		((Displayable)IMLoader.getMainScreen()).removeCommand(IMLoader.getMainScreen().defaultCommand);
            		RegistrationMain.setPromptShown(true);
            	}
            	
            	ActivationForm.submitted = false;
            	
            	SettingsStore.getInstance().setAccount(instCode, true);

                if(!IMLoader.getClient().isConnected('K'))
                {
                    openActivation();
                }
            }
            
            // Worked example: with releaseType 1 and a last notice 3 days old, 3 days is more than
            // 2 days, so record 17 is set to now and the notice is shown. Any releaseType other
            // than 0, 1 or 2 leaves doNotify false, so only the fields are updated.
            public void onUpdate(String message, int releaseType, String updateUrl, String notes)
            {
            	//store values locally and notify user
            	RegistrationMain.registering = true;
            	RegistrationMain.lastMessage = message;
            	RegistrationMain.updateUrl = updateUrl;
            	RegistrationMain.detail = notes;
            	
            	boolean doNotify = false;
            	
            	long lastNotification = SettingsStore.getLongRecord(17);
            	
            	// notify at most every 5, 2 or 1 days depending on the release type
            	switch (releaseType)
            	{
            		case 0:
            			if (System.currentTimeMillis() - lastNotification > 5 * 24 * 60 * 60 * 1000)
        					doNotify = true;
            			break;
            			
            		case 1:
            			if (System.currentTimeMillis() - lastNotification > 2 * 24 * 60 * 60 * 1000)
        					doNotify = true;
            			break;
            			
            		case 2:
            			if (System.currentTimeMillis() - lastNotification > 1 * 24 * 60 * 60 * 1000)
        					doNotify = true;
            			break;
            	}
            	
            	if (doNotify)
            	{
            		// The time is saved before the notice is shown, so that later calls to
            		// onUpdate within the interval stay silent.
            		SettingsStore.setLongRecord(System.currentTimeMillis(), 17);
            		showUpdateNotice();
            	}
            }
            
            // When registration has already failed, the error is dropped if the flag is set or the
            // activation form was already submitted. In every other case it goes to showError.
            public void onError(int level, String message)
            {
            	if (Registration.registrationFailed)
        		{
        			if (SettingsStore.getInstance().getFlag())
        				return;
        			
        			if (ActivationForm.getInstance().isSubmitted())
        				return;
        		}
            	
            	showError("Registration:", level, message);
            }
        };
        
        registrationClient.listener = listener;

        //build a parameter set
        //If no password on record, derive one from the device id
        String password = SettingsStore.getInstance().getPassword();
        // The derived password is saved, so later registrations send the same value instead of a
        // new one.
        if (password == null)
        {
            password = getImei();
            SettingsStore.getInstance().setPassword(password);
        }
        
        // The application's version property is sent with the request along with the platform
        // name, the password and the installation code.
        String version = IMLoader.getInstance().getProperty("MIDlet-Version");
        
        registrationClient.enqueueRequest("1", "IM_SKYPE_MIDP", getPlatform(), password, instCode, version);
    }
    
    /**
     * Builds a form from the fields that onUpdate stored last. The details item is added only when
     * notes exist.
     */
    public static void showUpdateNotice()
    {
        Form newVersionForm = new Form(ResourceStrings.getString(169));
        Command binddCommand = new Command(ResourceStrings.getString(170), Command.OK, 1);
        
        // On touch devices the "later" command is given type OK, and otherwise CANCEL.
        int laterPriority = IMLoader.touchEnabled ? Command.OK : Command.CANCEL;
        
        Command exitCommand = new Command(ResourceStrings.getString(8), laterPriority, 2);
        
        // The link is copied at build time, so a later onUpdate cannot change what this form
        // opens.
        final String url = updateUrl;
        
        newVersionForm.append(ResourceStrings.getString(171));
        newVersionForm.append(new StringItem(ResourceStrings.getString(172), lastMessage + "\r\n"));
        
        if (detail != null)
        	newVersionForm.append(new StringItem(ResourceStrings.getString(173), detail + "\r\n"));

        newVersionForm.addCommand(binddCommand);
        newVersionForm.addCommand(exitCommand);
        
        final Command openCommandRef = binddCommand;

        // The screen on display before the form appears is captured here, so that "later" can
        // return to it.
        final Displayable returnScreen = IMLoader.getDisplay().getCurrent();
        
        newVersionForm.setCommandListener(new CommandListener()
        {
            public void commandAction(Command command, Displayable displayable)
            {
                if (command == openCommandRef)
                {
                    registering = false;
                    
                    // The app shuts down even when platformRequest throws, because the exception
                    // is caught and ignored.
                    try
                    {
                        ((MIDlet)IMLoader.getInstance()).platformRequest(url);
                    }
                    catch (Exception exc)
                    {
                    }
                    
                    IMLoader.getInstance().shutdown(false);
                }
                else
                {
                	IMLoader.show(returnScreen);
                }
            }
        });

        IMLoader.show(newVersionForm);
    }

    /**
     * Maps a level to a resource message. Level 4 builds a form with its own commands and returns
     * early. Every other level shows a scrolling text screen, which displays the caller's original
     * message for level 0 and, for any nonzero level, a "title + level + message" text.
     */
    public static void showError(String title, int level, String originalMessage)
    {
        String message;
        String custom = null;

        switch (level)
        {
            case 1:
                message = ResourceStrings.getString(212);
                
                // Only the second and later level-1 errors append string 213, because the field is
                // set to true after the check.
                if (displayRepeatRegistration)
                	message += ResourceStrings.getString(213);
                
                displayRepeatRegistration = true;
                break;

            case 2:
                message = ResourceStrings.getString(338);
                break;

            case 3:
                message = ResourceStrings.getString(339);
                break;

            case 4:
                message = SettingsStore.getInstance().getFlag() ? ResourceStrings.getString(340) : ResourceStrings.getString(341);
                break;
                
            case 10:
                message = ResourceStrings.getString(342);
                break;

            case 11:
                message = ResourceStrings.getString(343);
                break;

            case 20:
                message = ResourceStrings.getString(344);
                break;
                
            case 30:
                message = ResourceStrings.getString(345);
                break;

            // Every level not listed here, including 0 and 255, gets string 346. Level 0 still
            // shows originalMessage on screen because the custom text is only built for nonzero
            // levels.
            default:
                message = ResourceStrings.getString(346);
                break;
        }

        if (level != 0)
            custom = ResourceStrings.getString(0) + " " + Integer.toString(level) + "\n" + message;

        // When the flag is unset, int record 23 is set to 1. That makes the level-255 path on the
        // text screen shut down the app.
        if (level == 4)
        {
            if (!SettingsStore.getInstance().getFlag())
                SettingsStore.setIntRecord(1, 23);
            
            Form errorForm = new Form(ResourceStrings.getString(0) + " " + Integer.toString(level));
            Command closeCommand = new Command(ResourceStrings.getString(10), Command.SCREEN, 100);
            Command detailsCommand = new Command(ResourceStrings.getString(33), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 20);
            Command websiteCommand = new Command(ResourceStrings.getString(348), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 1);
            
            errorForm.addCommand(detailsCommand);
            errorForm.addCommand(websiteCommand);
            
            final Command backCommandRef = closeCommand;
            final Command detailsCommandRef = detailsCommand;            
            final Command websiteCommandRef = websiteCommand;
            
            errorForm.append(message);
            
            Command retryCommand = null;

            // The retry command is added only when the flag is set, so retryCommandRef stays null
            // otherwise and can never match a command.
            if (SettingsStore.getInstance().getFlag())
            {
                retryCommand = new Command(ResourceStrings.getString(347), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 30);
                
                errorForm.addCommand(retryCommand);
            }
            
            errorForm.addCommand(closeCommand);
            
            final Command retryCommandRef = retryCommand;
            
            errorForm.setCommandListener(new CommandListener()
            {
                public void commandAction(Command command, Displayable displayable)
                {
                    if (command == backCommandRef)
                    {
                        // Closing this form ends the application instead of returning to an
                        // earlier screen.
                        IMLoader.getInstance().shutdown(true);

                        return ;
                    }
                    else if (command == retryCommandRef)
                    {
                    	try
                    	{
                    		NokiaLauncher launcher = new NokiaLauncher();
                    	
                    		launcher.openStore();
                    	}
                    	catch (Exception exc)
                    	{
                    		
                    	}
                    }
                    else if (command == detailsCommandRef)
                    {
                        // When the flag is unset, the activate command is removed before the
                        // activation form is shown.
                        if (!SettingsStore.getInstance().getFlag())
                            ActivationForm.getInstance().removeActivateCommand();

                        ActivationForm.showForm();
                    }
                    else if (command == websiteCommandRef)
                    {
                        try
                        {
                            NokiaLauncher launcher = new NokiaLauncher();
                            launcher.openUrl("http://wap.vendor.example");
                        }
                        catch (Exception exc)
                        {
                            
                        }
                    }
                }
            });
            
            IMLoader.show(errorForm);

            return ;
        }

        ScrollTextCanvas errorScreen = new ScrollTextCanvas(title, (level == 0 ? originalMessage : custom), null);
        Command retryErrorCommand = new Command(ResourceStrings.getString(347), Command.BACK, 1);

        // The retry command is offered only when the chosen message itself contains the retry
        // label, string 347.
        if (message.indexOf(ResourceStrings.getString(347)) != -1)
            errorScreen.addCommand(retryErrorCommand);

        final ScrollTextCanvas errorRef = errorScreen;
        final Command retryErrorCommandRef = retryErrorCommand;
        final int levelRef = level;

        final String originalMessageRef = originalMessage;

        errorScreen.setCommandListener(new CommandListener()
        {
            public void commandAction(Command command, Displayable displayable)
            {
                if (command == errorRef.okCommand)
                {
                    // Level 255 falls to the default message. Going back leaves via
                    // IMLoader.getInstance().shutdown(true) only when record 23 is nonzero and the flag is unset.
                    if (levelRef == 255)
                    {
                        if (SettingsStore.getIntRecord(23) != 0)
                        {
                            if (!SettingsStore.getInstance().getFlag())
                            {
                                IMLoader.getInstance().shutdown(true);

                                return ;
                            }
                        }

                        IMLoader.show(IMLoader.getMainScreen());
                    }
                    else
                    {
                        // When registration failed with message 177 and record 23 is 0, this
                        // returns to the main screen instead of opening the activation form.
                        if (Registration.registrationFailed && originalMessageRef.equals(ResourceStrings.getString(177)))
                        {
                            if (SettingsStore.getIntRecord(23) == 0)
                            {
                                IMLoader.show(IMLoader.getMainScreen());
                                return ;
                            }
                        }

                        if (levelRef == 4)
                        {
                            if (!SettingsStore.getInstance().getFlag())
                                ActivationForm.getInstance().removeActivateCommand();
                        }

                        ActivationForm.showForm();

                        // The activation form is reopened with the stored name already filled in
                        // as its key.
                        ActivationForm.getInstance().setKey(SettingsStore.getInstance().getSkypeName());
                    }

                    return ;
                }
                else if (command == retryErrorCommandRef)
                {
                	try
                	{
                		NokiaLauncher launcher = new NokiaLauncher();
                	
                		launcher.openStore();
                	}
                	catch (Exception exc)
                	{
                		
                	}
                }
            }
        });
        
        IMLoader.show(errorScreen);
    }
    
    /**
     * Logs in when credentials for 'K' are stored, otherwise opens the account form.
     */
    private static void showActivation()
    {
        // Auto sign-in logs in with the stored status message, then refreshes the contacts and
        // activates the main screen. Without it, the main screen is simply shown.
        if (SettingsStore.getInstance().hasCredentials('K'))
        {
        	if (Settings.autoSignIn)
        	{
	            IMLoader.getClient().login('K', SettingsStore.getInstance().getStatusMessage('K'));
	            
	            IMLoader.getMainScreen().refreshAllContacts();
	            IMLoader.getMainScreen().activate();
        	}
        	else
        	{
        		IMLoader.show(IMLoader.getMainScreen());
        	}
        }
        else
        {
        	if (_promptShown)
        		IMLoader.showAlert("", ResourceStrings.getString(210), null, AlertType.INFO, Alert.FOREVER, new AccountForm(IMLoader.getMainScreen(), 'K'));
        	else
        		IMLoader.show(new AccountForm(IMLoader.getMainScreen(), 'K'));
        }
    }
    
    /**
     * Returns the first non-null value among the listed system properties. A null or empty result
     * is replaced by a generated id, and the value is then cleaned of separators.
     */
    private static String getImei()
    {
        //try to get IMEI from various sources
        String imei = "";
        String[] propertyKeys = new String[]{"phone.imei",  "com.nokia.IMEI", "com.siemens.IMEI", "com.sonyericsson.imei", "IMEI", "com.motorola.IMEI", "com.samsung.imei", "com.nokia.mid.imei"};
        
        for (int i=0; i<propertyKeys.length; i++)
        {
            imei = System.getProperty(propertyKeys[i]);
            
            // The loop stops at the first non-null value, so an empty string ends it too and is
            // then caught by the fallback check below.
            if (imei != null)
                break;
        }
        
        //fallback option - use a randomly generated string
        if (imei == null || imei.length() == 0)
            imei = generateFallbackId();
        
        if (imei != null)
        {
            //strip separators and prefix
            imei = IMLoader.replaceAll(imei, " ", "");
            imei = IMLoader.replaceAll(imei, "IMEI ", "");
            
            // Hyphens, and after them dots, are removed only while the id is still longer than 20
            // characters. For example, "35-12.34" keeps both separators.
            if (imei.length() > 20)
                imei = IMLoader.replaceAll(imei, "-", "");
            
            if (imei.length() > 20)
                imei = IMLoader.replaceAll(imei, ".", "");
        }
        
        return imei;
    }
    
    /**
     * Builds "j" followed by the absolute sum of the current time, the platform name's hash and a
     * random number under 10000. If the result is shorter than 10 characters, a dot and a second
     * random number are appended, so "j12345" becomes something like "j12345.678".
     */
    private static String generateFallbackId()
    {
        String uid = System.getProperty("microedition.platform");
        
        // When the platform property is absent, the hash of "j2me" is used instead.
        if (uid == null)
            uid = "j2me";
        
        uid = "j" + Math.abs(System.currentTimeMillis() + uid.hashCode() + Math.abs((new Random().nextInt() % 10000)));
        
        if (uid.length() < 10)
            uid += "." + Math.abs(new Random().nextInt() % 100000);
        
        return uid;
    }
    
    /**
     * Returns the platform property up to its first slash, so "ABC/1.0" gives "ABC". It returns
     * null when the property is not set.
     */
    public static String getPlatform()
    {
        String platform = System.getProperty("microedition.platform");
        
        if (platform != null)
        {
            if (platform.indexOf('/') != -1)
                platform = platform.substring(0, platform.indexOf('/'));
        }
        
        return platform;
    }
    
    public static void openActivation()
    {
        showActivation();
    }
    
    /**
     * Returns the value just stored, so a caller can set the field and test it in one expression.
     */
    public static boolean setPromptShown(boolean promptShown_)
    {
    	_promptShown = promptShown_;
    	return _promptShown;
    }
}
