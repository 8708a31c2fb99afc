/*
 * Positional table of user-interface text. Constructing a ResourceStrings fills a static array,
 * after which the static getString returns the entry at a numeric id, and formatString substitutes
 * a value into an entry's first placeholder. Every caller depends on the order of the array,
 * because an entry's id is simply its position. Any getString call made before the first
 * construction finds the array null and fails, and this includes static initializers such as
 * ConfirmForm's.
 */
package unnamed;

/**
 * All lookups use static state, so every instance shares one table and constructing more instances
 * only rebuilds the same array.
 */
public final class ResourceStrings {
    /**
     * Starts null, and the constructor does not assign it.
     */
    public static ResourceStrings instance = null;
    /**
     * A public mutable static string kept apart from the indexed table; getString and formatString
     * never read it.
     */
    public static String supportUrl = "http://www.examplesoft.example/en/support/immidp_skype_support_form.php#support";
    /**
     * Null until the first constructor call. The id passed to getString is used directly as an
     * index into this array.
     */
    private static String[] strings;

    public ResourceStrings() {
        // Builds a new array on each construction, replacing the previous reference with identical
        // contents.
        loadStrings();
    }

    private static void loadStrings()    {
        // Ids run from zero up to the array length minus one. Id 0 is Error, 8 is Cancel, 9 is Yes
        // and 10 is Quit, counting each literal in order.
        strings = new String[]{"Error", "Warning", "Online", "Away", "Do Not Disturb", "Not Available", "Invisible",
                "Offline", "Cancel", "Yes", "Quit", "Contact List", "Chat", "View Profile", "Back", "Send", "Contacts",
                "New message. You've received a message from {%1}", "Sign In", "Sign Out", "Status", "Settings",
                "About", "Help & Support", "Save", "Skype Name: ", "Password: ", "Settings",
                "Show Online contacts only:", "Enabled", "Settings saved.", "Security options (needs restart!): ",
                "Back", "Register", "Register with the license. To purchase an unlimited license, please\n",
                "The license is typed incorrectly. The license consists of 15 symbols, letters and digits only, no spaces or special symbols. 0 is zero (not capital \"O\") 1 is one (not lowercase \"L\").",
                "Profile", "Nickname: ", "Skype Name: ", "Status: ", "Change status", "Change", "Short description",
                "IM+ for Skype is a fully mobile application that enables voice and text communication with other Skype users and provides cost-effective calling to landlines and mobiles.\r\nApplication requires Internet connection.\r\nTechnical support: imsupport@examplesoft.example",
                "or select \"Try\" for trial mode",
                "Make sure you have read and agree with EULA:\r\nLIMITED WARRANTY\r\nThe USER understands that the Software uses the official Skype API according to the Skype API Terms.The USER also understands that for all voice communications from the Software the SkypeOut credits are required and SkypeOut rates per minute can vary. ",
                "In addition, staying online, sending and receiving messages will require payment to his telephone operator and he will incur usage charges for this data transfer. \r\nThe USER acknowledges that the DEVELOPER has no agreement with Skype and that any changes in Skype API may cause a permanent or temporary inability of the Software to connect to the Skype network. ",
                "The DEVELOPER is not obliged to refund the USER in case Skype makes any changes in API specification, changes conditions of licensing/using Skype API, changes conditions of using Skype system or SkypeOut service, or makes any other changes that make the work of IM+ for Skype impossible. The DEVELOPER will do his best to fix bugs and to provide customers with the convenient use of IM+ for Skype.\r\n\r\nFull EULA is available at: ",
                "Connecting... ", "You", "Confirmation", "Are you sure you want to delete", "No", "Delete contact",
                "Add", "Can't add contacs. Please connect to service at first.", "Try", "History",
                "Allocated history size (max. 300 messages): ", "History for this contact will be deleted. Continue? ",
                "Clear history", "Play sound: ", "Network", "Notifications", "Clear", "History is empty.",
                "When you have a new message or incoming call: ", "Appearance", "Write", "Sort contacts:", "by status",
                "alphabetically", "Vibrate: ",
                "Application requires network connection. Remember to allow network connection when you restart IM+ for Skype.",
                "Undefined", "Group: ", "Collapse", "Expand", "None", "Write",
                "Optional settings for incoming message: ", "Do nothing", "Show groups:", "Online IM+ support",
                "Please, enter correct ID. ", "Status message: ", "From IM+ on mobile", "Close Chat", "Call",
                "Call Phone", "Show popup", "Jump to chat", "Sign in automatically: ", "When I click on a Contact: ",
                "Start a Chat", "Start a Call", "Account Setup", "Credits", "Country or region: ",
                "SkypeOut is required to make and receive phone calls and to send Skype SMS. To get SkypeOut go to http://skype.com. If you want to learn about making calls in IM+ for Skype visit: ",
                "Please connect to the service to start a call.", "Conference Call", "Your Skype plan:", "Standard",
                "Unlimited USA&Canada", "Skype Pro",
                "Please enter a valid login (6-32 characters long) and a password (minimum 4 characters long) for your account.",
                "\r\nHistory is disabled. Please enter the allocated history size in Settings.", "Start",
                "from the contact list ?", "Display name:", "Phone number:", "Please, enter a name.",
                "Address Book is busy", "Address Book", "Phone numbers", "Attention",
                "Enter the phone number of the party you wish to call in the \"Call to\" field. Choose your current location or enter any other number in the \"Callback number\" field. You should choose your country from the list and enter the phone number preceded by the area code in the \"Phone number\" field.\n",
                "Total call cost may differ from the cost displayed. You may be charged extra for incoming calls and data use by your carrier.",
                "Choose your current location or enter any other number in the \"Callback number\" field. You should choose your country from the list and enter the phone number preceded by the area code in the \"Phone number\" field.\n",
                "Total call cost may differ from the cost displayed. You may be charged extra for incoming calls and data use by your carrier.",
                "Please enter a valid phone number", " is not valid\n", "Call Phone", "Call to: ", "Country or region:",
                "Phone number:", "Callback number:", "Help", "Call", "Calling...", "Recent Callbacks",
                "This number is not supported", "Call a Contact", "Conference", "You must enter the Phone number",
                "Skype Plan", "SkypeOut", "You should specify your Skype Plan in Account Setup.",
                "SkypeOut is required to make and receive calls with IM+ for Skype. Please visit Skype website to learn more about SkypeOut and Skype credits. The calling rates with IM+ for Skype are by far a lot lower than regular phone calls.",
                "IM+ for Skype", "This is a BETA version of IM+ for Skype.\n",
                "\nPlease, send us your reports to \nbetaskype.java@examplesoft.example\n",
                "Your opinion is very important for us!", "Home page: \r\nwww.examplesoft.example\r\n",
                "Support: \r\nimsupport@examplesoft.example", "Skype Contact", "SkypeOut Contact", "Call ended.",
                "Call missed.", "Incoming Call", "You have an incoming call from ",
                "\r\nDo you wish to answer the call?",
                "Do you want to pick the phone number from the Address Book to call?", "Loading...",
                "No online users to start a call with.", "Please wait...", "About IM+ for Skype", "Goto WAP",
                "\r\n\r\nPress \"", "\" to visit our WAP site.",
                "Please enter your Skype login information here. If you have \"Skype Unlimited\" or \"Skype Pro\" please select it from the list, otherwise select 'Standard'. Skype plans allow you to save even more. For details visit: www.skype.com\r\nPress \"Save on calls\" to learn more",
                "There are three common ways to save with IM+ for Skype:\r\n1) Use \"Skype Unlimited\" or \"Skype Pro\" plans.\r\n2) In roaming it is recommended to set a local number in the Callback field instead of SkypeIn to avoid high roaming charges.\r\n",
                "3) Non-USA users can use the nearest landline phone number as a \"Callback\" in \"Call\" or \"Call Phone\" dialogs.\r\nIn most cases (except USA and Canada) SkypeOut charge to a landline phone number is less than to a mobile number. If you want to learn more about how to save on calls you may visit the website www.examplesoft.example/saveoncalls",
                "This number ",
                "To complete the setup, you will  be offered to create a new Location now. Location is defined by the phone number that ",
                "will be used as a callback number for the location you have typed in.\r\nCallback number is the number of the phone that will ring when you place or receive a call in \"IM+ for Skype\"\r\nImportant! Please view an example for the proper phone number entry:\r\nExample for the U.S.:\r\n",
                "- select United States from the country list\r\n- enter AAANNNNNNN in \"Phone number\", where AAA is your area code and NNNNNNN is your phone number. No dashes or spaces allowed.",
                "Registration", "New version of IM+ for Skype available!", "Update",
                "Do you wish to update IM+ for Skype now?\r\n", "Version:", "Update notes: ",
                "Please enter a valid phone number.\nYou should enter the phone number only with area code, not country code",
                "IM+ for Skype connects you to the other party by calling you back to the PSTN or cell phone. Usually it is much cheaper (up to  90%) to forward the call to the landline phone. We suggest you to preset some typical locations with known landline numbers. ",
                "IM+ for Skype will forward calls to the appropriate landline number, thus saving your costs. Examples of the locations are Home, Office, NY Office, Car etc.",
                "Unable to register the application. Connection failed. Please, 1. check if the network is available; 2. make sure that you use WiFi or GPRS WEB (GPRS Internet) connection.\nFull data plan(not just WAP GPRS) is required to use IM+ for Skype.If you still get the same error, please click the \"Support\" button and fill out the web form.",
                "Please enter a valid Skype Name", "Please enter a valid Skype password",
                "Skype Name may be 6-32 characters long.", "Password can`t be less than 4 characters long",
                "Price quote for the destination is not available", "Advanced",
                "Do you want to pick the phone number from the Address Book to send an sms?",
                "Each Skype SMS has a limit of 160 characters. If your Skype SMS is longer than 160 characters it will be split into two or more and you will be charged according to the number of Skype SMS sent. If your Skype SMS contains non-latin characters, its maximum size will be less than 160 ",
                "characters. Recipients of your Skype SMS will see the first 11 characters of your Skype name when they receive your SMS. (For example: if your Skype Name is 'thisismyskypename', your contacts will see 'thisismysky')",
                "Voicemail", "You can't insert that smile - the message is too long.",
                "Skype SMS delivery notification", "Please check your callback number and the recipient\u2019s number.",
                "The number you entered is too short. Please correct the number.", "Please connect to Skype at first.",
                "I\u2019m calling you from IM+ for Skype. Please don\u2019t hang up while it connects you with my mobile phone.",
                "General", "Skype SMS Cost",
                "The cost of Skype SMS depends on the destination rate (the cost is only 9 cents to most destinations). Sending SMS from IM+ for Skype is cheaper than sending a regular SMS.",
                "Save on Calls", "Send Skype SMS",
                "Sorry, the number you dialed is incorrect. Please enter the correct number.",
                "Skype Name cannot contain spaces.",
                "First character in your Skype Name must be a latin letter (a..z, A..Z).", "This character '",
                "' cannot be used in your Skype Name.", "Please enter only digits in \"Reconnection attempts\" field",
                "Welcome! Have a pleasant experience! You need to have a license to register. If you don\u2019t have a code yet, select \"Try\" or \"Buy Online\"",
                "Important!", "To read full version of EULA select 'Read All' from menu.", "Read All", "Loading\n",
                "IM+ for Skype is registered now. Thank you for choosing our product!", "Registration error",
                "You have entered a wrong license. Please try to enter the correct license again.",
                " If you still get the same error, please click \"Support\" button and fill out the web form.", "OK",
                "Active Chats", "Clear Chat", "Show Time Stamps", "Hide Time Stamps", "Emoticons",
                "The message contains invalid symbols", "You can't send empty message", "Settings", "Memory is full",
                "No memory to store message in history.", "Please wait", "Cleaning history.",
                "Please make sure you've entered your Skype Name and Password correctly, and try again",
                "Connection to the server failed. Please try again.",
                "Mobile phone number is wrong. Please make sure you have entered it correctly",
                "Error occurred during sending sms. Request Support?",
                " chose not to be disturbed now, and can not be contacted.", "Message sent at ", " is delivered to '",
                "Error adding contact, this user may not exist", "\r\n Hello! Please add me to your Contact List",
                " invites you to a voise session", "Call was cancelled.", "Contact cannot be found.",
                "Authentication failed, check your login and password",
                "Cannot register new user, maybe user whith the same name already exists", "Cannot find user",
                "Wrong number", "The number can not be added", "Contact is offline. Try calling again later.",
                "No proxy found", "No common codec found", "Sound I/O error", "Problem with remote sound device",
                "Call blocked by recipient", "Recipient not a friend", "Current user not authorized by recipient",
                "Sound recording error",
                "You do not have enough funds available to place the call. Please recharge your SkypeOut account.",
                "The number you are trying to reach is busy. Please redial later.", "New account created successfully",
                "Contact removed",
                "Connection to the server failed. Please check your network coverage. Full data plan(not just WAP GPRS) is required to use IM+ for Skype.",
                "Login from another device", "Create", "Location name:", "Mobile", " / Active",
                "Please enter a Location name", "Location name already exists", "Locations", "Activate", "Edit",
                "Remove", "You cannot delete active location", "This location is already active", "Error occurred: ",
                "New message from '", "New Message Error", "Open", "Close", "Close All", "Active Chats list is empty",
                "SkypeOut rate:\n", "License info", "Your License code:", "UNREGISTERED", "Select", "Number '",
                "' is too long", "- go to www.examplesoft.example OR\n",
                "- select \"Buy Online\" from the menu on your mobile phone", "Buy Online", "Call Status information:",
                "Show SkypeOut contacts:", "Reconnection attempts:",
                "Allow messages from users not on your contact list:", "Alert when Skype SMS is sent:",
                "Skype contact call notification:", "Forward voice messages to my e-mail inbox:",
                "If I don't answer on incoming call within ", " seconds:", "answer the call", "redirect to voicemail",
                "Saving now", "You can't save empty message", "Please, enter a valid e-mail",
                "Please choose 'Yes' if you want to apply new settings now (IM+ for Skype will reconnect)", "Later",
                "Select All", "Unselect All", "SkypeOut Contacts",
                "Do you want to choose contacts from your Contact List?", "Please select at least one contact.",
                "Send to: ", "Do you want to add another recipient or send Skype SMS now?",
                "Skype SMS has been sent. You will receive a notification when it is delivered. If you go offline before Skype SMS is delivered, you may not be able to receive this notification.",
                "Don't show this alert again", "Do you want to save settings?", "Show Password", "Hide Password",
                "Add contact", "Connecting to", "Location:", "To Voicemail", "You have a missed call from ",
                "\r\nIf you want to accept calls in the future, please recharge your SkypeOut.\r\nTo know what is SkypeOut visit ",
                "Visit", "\r\n\r\nYou may Chat with '", "Recording a voice message. Please wait",
                "You have a new voice message from '", "'. You may listen to it by going to: ",
                "\r\nYou can find it at: ",
                "\r\nIf you wish to have your Skype voice messages delivered to your e-mail inbox, go to Settings -> Voicemail and place a checkmark.",
                "Your call to '", "' is being processed. Please wait.\n", "Please connect to service for sending SMS",
                "Next", "Please, choose at least one contact.", "You may select up to ", " contacts.", "contact",
                "Go to Background",
                "You cannot use one license on more than one device. If you think you have received this message by mistake, please click \"Support\" below and enter the full description about the steps you have taken before the error message appeared.",
                "Group license is used on all declared devices",
                "Your license expired. If you want to continue using IM+ for Skype please register with a valid license. If you don\u2019t have a valid license yet, click Buy below.",
                "Your 7-day free trial expired. If you want to continue using IM+ for Skype, you need to buy a license. If you have the license, click \"Register\" below.",
                "You have entered a wrong license. Please try to enter the correct license again.",
                "Your license is intended to register another version of IM+ for Skype or another Example Soft product. Please contact us by clicking \"Support\" below and we will help you exchange the license.",
                "Wrong or not all parameters specified.",
                "The license was cancelled. You may have requested:\n1. a refund;\n2. exchange for another one.\nIf none of these reasons apply, please click \"Support\" below and fill out the web form.",
                "Unknown registration error has occurred. Please click \"Support\" button and send the request to our support team",
                "Support", "Buy", "The license field cannot be empty, please enter the license."};
    }

    public static String getString(int id) {
        // Performs no bounds or load check. An id outside the array throws
        // ArrayIndexOutOfBoundsException, and a call before any construction throws
        // NullPointerException because the array is still null.
        return strings[id];
    }

    // Replaces the first "{%1}" placeholder in the string with the given value.
    public final String formatString(int id, Object value) {
        // Reads through the static getString, so the same preconditions apply: the table must be
        // loaded and the id must be within range.
        String str = getString(id);
        // The position starts at -1 and is then set by the search in the condition below.
        int pos = -1;
        // Entries without the placeholder are returned unchanged, so formatString(0, x) returns
        // Error whatever x is.
        if((pos = str.indexOf( "{%1}" )) == -1)
            return str;
        // The 4-character placeholder is cut out at pos and the
        // value is inserted at the same position.
        StringBuffer buffer = new StringBuffer(str).delete(pos, pos+"{%1}".length());
        // String.valueOf turns a null value into the text null rather than failing. Example: for
        // id 17, value Bob, the placeholder is found at the end of the entry, its four characters
        // are removed, and Bob is inserted at that position, giving "New message. You've received
        // a message from Bob". A second placeholder in an entry would be left as it is.
        buffer.insert(pos, String.valueOf(value));

        // Returns a new string; the entry in the table is not modified.
        return buffer.toString();
    }
}
