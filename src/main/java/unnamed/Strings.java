/*
 * Holds the application's user-facing text in one static table indexed by integer id, so callers
 * fetch messages by number rather than by literal. Constructing an instance or calling initStrings
 * fills the table, and it must be filled before getString or formatString are used. formatString
 * builds on getString and fills the first "{%1}" placeholder with an argument. The table is
 * static, so every instance reads the same array, and any later initStrings call replaces it for
 * all of them.
 */
package unnamed;

public class Strings {
    /**
     * Set by IMLoader before the settings are built.
     */
    public static Strings instance = null;
    /**
     * Kept outside the indexed table, so it has no id and is read directly by name rather than
     * through getString.
     */
    public static String supportUrl = "http://www.vendor.example/en/support/immidp_skype_support_form.php";

    /**
     * Stays null until initStrings runs; an entry's id is its position in the array, which the
     * trailing numeric comments on each entry mirror.
     */
    private static String[] strings;

    /**
     * Each new instance rebuilds the shared static table, so creating one is enough to make
     * getString usable even for code that reads another instance.
     */
    public Strings() {
        initStrings();
    }

    /**
     * Static so the table can be filled without an instance; each call allocates a fresh array
     * with the same contents.
     */
    public static void initStrings() {
        // Order is the contract: the empty entries hold their slots so later ids keep their
        // numbers, and inserting or removing any entry shifts every id after it. Repeated texts
        // such as "Send" at 18 and 63 are separate ids, and the multi-line entries at 93 and 95
        // are each a single element built by string concatenation.
        strings = new String[]{
                "Error", //0
                "Warning", //1
                "Information", //2
                "Online", //3
                "Away", //4
                "DND", //5
                "N/A", //6
                "Invisible", //7
                "Offline", //8
                "Cancel", //9
                "Yes", //10
                "Quit", //11
                "Contact List", //12
                "Services", //13
                "Chat", //14
                "",//15
                "View Profile", //16
                "Back", //17
                "Send", //18
                "Contacts", //19
                "Clear Chat", //20
                "Prev", //21
                "New message. You've received a message from {%1}",//22
                "No messages. There are no unread messages from this user", //23
                "System message", //24
                "From: ", //25
                "mes #{%1}", //26
                "Service List", //27
                "Contacts",//28
                "Sign In",//29
                "Sign Out", //30
                "Status",//31
                "Configure",//32
                "Connect all",//33
                "Disconnect all",//34
                "Settings",//35
                "About",//36
                "Help&Support",//37
                "\n Reason: ", //38
                "Connection to {%1} failed. ", //39
                "All services are already connected. ", //40
                "Connecting to all configured services... ", //41
                "All services are now disconnected. ", //42
                "You are already connected to this service. ", //43
                "", //44
                "Connecting to {%1}...", //45
                "{%1} settings", //46
                "Save", //47
                "Skype Name: ", //48
                "Password: ", //49
                "Encoding: ", //50
                "Reconnect to use new login.", //51
                "Settings", //52
                "Server polling rate (min): ", //53
                "Show Online contacts only: ", //54
                "Enabled", //55
                "Settings saved.", //56
                " NOTE: TCP/IP connection requires data plan with full Internet access.", // 57
                " Restart IM+ now.", //58
                "\n NOTICE: Work with TCP/IP is more effective, but your phone and operator should support it.", //59
                "The \"Connection Type\" option was disabled because you phone has no socket support.", //60
                "Security options (needs restart!): ", //61
                "", //62
                "Send",//63
                "Back",//64
                "Can't send an empty message", //65
                "Can't send a message to offline MSN user", //66
                "Registration", //67
                "Register", //68
                "Please enter your Licence code: ", //69
                "Wrong Licence. Licence code must consist of {%1} symbols", //70
                "Can`t connect to server. Try one more time?", //71
                "Unknown critical error", //72
                "You can buy full-function, not limited version at www.vendor.example\n", //73
                "Profile",//74
                "Nickname: ",//75
                "ID: ",//76
                "Service: ",//77
                "Status: ",//78
                "Change status",//79
                "Change", //80
                "Invalid command name: ", //81
                "Unsupported param name: ", //82
                "Parameter not set: paramName=", //83
                "Registering,\n please wait... ", //84
                "Logging in to server,\n please wait... ", //85
                "Invalid SessionID", //86
                "Connection to server lost, reconnecting... ", //87
                "Disconnecting from server", //88
                "Aim of the application", //89
                "Short description", //90
                "Use of keys", //91
                "Chat and cheap calls using Skype Software.", //92
                "IM+ for Skype Software is a fully mobile application that enables voice and text communication with other Skype users and provides cost-effective calling to landlines and mobiles.\n" //93
                        + "Application requires Internet connection.\n" //93
                        + "Technical support: support@vendor.example", //93
                "All features of IM+ are available from the main menu and labeled soft keys. ", //94
                "Work period of your program has been expired. \n\n" //95
                        + "You can buy a new version at www.vendor.example", //95
                "or select 'Trial' for trial mode", //96
                "Make sure you have read and agreed with EULA, located here: http://www.vendor.example/en/eula/imskype/", //97
                "Keypad is locked", //98
                "Press and hold \"#\" key", //99
                "to unlock the keypad", //100
                "", //101
                "Block keypad", //102
                "Connecting... ", //103
                "", //104
                "Can't send a message to offline AOL user", //105
                "You", //106
                "Confirmation", //107
                "Are you sure you want to delete", //108
                "No", //109
                "Delete contact", //110
                "Add contact", //111
                "Add user", //112
                "adding contact", //113
                "Getting contact list, please wait... ", //114
                "Can't add contacs. Please connect to service at first.", //115
                "Please connect to service.", //116
                "Trial",//117
                "IM+ theme", //118
                "History", //119
                "Maximum history size (messages): ", //120
                "History for this user will be deleted. Continue? ", //121
                "Clear history", //122
                "Play sound: ", //123
                "Alert message: ", //124
                "Network", //125
                "Notifications", //126
                "Clear history", //127
                "History is empty.", //128
                "When you have a new message or incoming call: ", //129
                "Interface", //130
                "Write", //131
                "Add user {%1} to contact list? ", //132
                "Sort contacts ", //133
                "by status", //134
                "alphabetically", //135
                "Vibration: ", //136
                "Language", //137
                "English", //138
                "Simplified Chinese", //139
                "Traditional Chinese", //140
                "Set up the time interval between requests to the IM+ server (Polling Rate) to control your connection costs(for HTTP connection type) ", //141
                "IM+ is not allowed to use network connections now. Please allow connection for IM+. ", //142
                "Registration successful! ", //143
                "Authorization failed, please check your login and password. ", //144
                "Undefined", //145
                "Group: ", //146
                "Collapse", //147
                "Expand", //148
                "Default", //149
                "Forest", //150
                "Sky", //151
                "Midnight", //152
                "None", //153
                "New messages! ", //154
                "No new messages.", //155
                "Write", //156
                "Chat with ", //157
                "Optional actions when new message arrives: ", //158
                "Action: ", //159
                "Do nothing", //160
                "Play sound", //161
                "Vibrate", //162
                "Show groups", //163
                "Online IM+ support", //164
                "Please select the service you want to connect to and select \"Configure\" from the program menu.", //165
                "You are signed in to {%1} on another device.", //166
                "Messaging is not allowed.", //167
                "Contact is offline.", //168
                "You are in invisible mode.", //169
                "Please, enter correct ID. ", //170
                "Status message: ", //171
                "From IM+ on mobile", //172
                "Insert smiley", //173
                "Allow user {%1} to add you to his contact list? ", //174
                "Close Chat", //175
                "Call", //176
                "Call Phone", //177
                "Show popup", //178
                "Jump to chat", //179
                "Autoconnect on startup: ", //180
                "When I click on Contact: ", //181
                "Start a Chat", //182
                "Start a Call", //183
                "Please, enter correct call phone number and callback number.", //184
                "Skype Account", //185
                "Skype credits", //186
                "Phone Number: ", //187
                "Country or region: ", //188
                "You don't have enough SkypeOut credits to start a call.", //189
                "Please connect to service to start a call.", //190
                "Conference Call", //191
                "Your Skype plan", //192
                "Standard", //193
                "Unlimited for USA and Canada", //194
                "Skype Pro", //195
                "Please, enter valid login and password for your account.", //196
                "\nHistory is disabled. Enable history in application settings.", //197
                "Start", //198
                "from contact list ?", //199
                "Display name:", //200
                "Phone number:", //201
                "Please, enter name." //202
        };
    }

    /**
     * No bounds check: an id outside the table throws ArrayIndexOutOfBoundsException, and a call
     * before the table is filled throws NullPointerException.
     */
    public String getString(int id) {
        return strings[id];
    }

    /**
     * Only the first "{%1}" is replaced; text without one comes back unchanged, and a null
     * argument is inserted as "null" by String.valueOf. Example: id 45 is "Connecting to {%1}...",
     * the placeholder is found at index 14, characters 14 to 18 are removed and the argument "X"
     * is inserted there, giving "Connecting to X...".
     */
    public String formatString(int id, Object argument) {
        String text = getString(id);
        String argTemplate = "{%1}";
        int index = text.indexOf(argTemplate);
        if (index == -1) return text;
        // Deleting the four placeholder characters and inserting at the same index together act as
        // a replace of that one occurrence.
        StringBuffer strBuffer = (new StringBuffer(text)).delete(index, index + argTemplate.length());
        strBuffer.insert(index, String.valueOf(argument));
        return strBuffer.toString();
    }

}
