/*
 * Holds the single shared chat state: a cached ChatScreen per contact key, the ordered open tabs
 * in openChats with currentIndex pointing at the shown one, and an unread marker string per key
 * with a global hasUnread flag. openChat creates or reuses a screen, adds its tab, moves the
 * cursor and shows it; nextChat and previousChat rotate through tabs; markRead and closeChat undo.
 * ChatEventHandler, registered by registerListener, fills the same tables through the static
 * accessors at the end.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatManager
{
    /**
     * Set by the constructor and returned by getInstance, which creates it on first use.
     */
    private static ChatManager instance;
    public Hashtable chatScreens;
    /**
     * Maps contact key to a marker string; a non-empty string means unread messages.
     */
    public Hashtable unreadContacts;
    public boolean hasUnread = false;
    public Vector openChats;
    /**
     * Index into openChats of the tab last shown, or -1 when none has been.
     */
    private int currentIndex;
    private ToneNotifier notifier = null;
    public Image rightDialogImage;
    public Image leftDialogImage;

    private ChatManager()
    {
        chatScreens = new Hashtable();
        unreadContacts = new Hashtable();
        openChats = new Vector(1);
        currentIndex = -1;
        notifier = null;
        instance = this;
        // Without the media API the notifier stays null, and callers check for null before using
        // it.
        if(IMLoader.hasMediaApi())
            notifier = new ToneNotifier();
        rightDialogImage = ImageCache.loadImage("/dialog_right.png");
        leftDialogImage = ImageCache.loadImage("/dialog_left.png");
    }

    public static ChatManager getInstance()
    {
        if(instance == null)
            instance = new ChatManager();
        return instance;
    }

    public final void registerListener()
    {
        IMLoader.getClient().addListener(new ChatEventHandler(this));
    }

    public final void openChat(Contact2 contact)
    {
        if(null == contact){
            return;
        }
        ChatScreen chatscreen = null;
        // A cached screen is reused, so its earlier messages are shown again.
        if (getChatWindow(contact) == null)
        {
            chatscreen = new ChatScreen(contact);
            if (contact.note != null)
                    chatscreen.addMessage('\003', contact.note);
            chatScreens.put(contact.getKey(), chatscreen);
        }
        else
        {
            chatscreen = (ChatScreen)chatScreens.get(contact.getKey());
            ChatScreen.refreshCommands();
        }
        if(! openChats.contains(contact.getKey()))
        {
            openChats.addElement(contact.getKey());
            IMLoader.getMainScreen().showOpenMessages();
        }
        // The cursor moves to the contact's tab whether it was just appended or already open.
        currentIndex = openChats.indexOf(contact.getKey());
        IMLoader.show(chatscreen);
    }

    public static void deliverMessage(Contact2 contact, String text)
    {
        ChatClient.getInstance().sendChat(contact, text);
    }

    public final boolean hasUnreadFrom(Contact2 contact)
    {
        if(null == contact)
            return false;
        if(unreadContacts.containsKey(contact.getKey())) {
            if( ((String)unreadContacts.get(contact.getKey())).length() > 0)
                return true;
            else
                return false;
        }
        else
            return false;
    }

    public final void markRead(Contact2 contact)
    {
        // Only keys already present are reset to ""; a contact with no entry is left without one.
        if(unreadContacts.containsKey(contact.getKey()))
        {
            if(unreadContacts.get(contact.getKey()) == null)
                unreadContacts.put(contact.getKey(), "");
            unreadContacts.put(contact.getKey(), "");
        }
        // hasUnread is recomputed over the whole roster, so it stays true while any other roster
        // contact still has a marker.
        hasUnread = anyUnread();
        IMLoader.getMainScreen().refreshContact(contact);
    }

    public final ChatScreen getChatWindow(Contact2 contact)
    {
        if(null == contact)
            return  null;
        return (ChatScreen)chatScreens.get(contact.getKey());
    }

    /**
     * Empties the contact's chat screen, as its Clear Chat command does. The tab stays open.
     */
    public final void clearChat(Contact2 contact)
    {
        ChatScreen chatscreen = getChatWindow(contact);
        if(chatscreen != null)
            chatscreen.commandAction(chatscreen.clearCommand, chatscreen);
    }

    /**
     * The screen stays in chatScreens, so reopening keeps its history. currentIndex drops by one when
     * the closed tab was at or before it, and can reach -1.
     */
    public final void closeChat(Contact2 contact)
    {
        if(openChats.contains(contact.getKey()))
        {
            if(openChats.size() == 1) {
                IMLoader.getMainScreen().hideOpenMessages();
            }
            if(openChats.indexOf(contact.getKey()) <= currentIndex)
                currentIndex--;
            openChats.removeElement(contact.getKey());
        }
    }

    public final boolean hasMultipleChats()
    {
        if(openChats.size() > 1)
            return true;
        else
            return false;
    }

    public final void nextChat()
    {
        if(hasMultipleChats())
        {
            // Wraps around: with 3 tabs and currentIndex 2 the next tab is 0; from -1 it moves to
            // 0.
            if(currentIndex + 1 < openChats.size())
                currentIndex++;
            else
                currentIndex = 0;
            IMLoader.show((ChatScreen)chatScreens.get(openChats.elementAt(currentIndex)));
        }
    }

    public final void previousChat()
    {
        if(openChats.size() > 1)
        {
            // Wraps the other way: from 0 with 3 tabs it goes to 2, and from -1 it also lands on
            // the last tab.
            if(currentIndex - 1 >= 0)
                currentIndex--;
            else
                currentIndex = openChats.size() - 1;
            IMLoader.show((ChatScreen)chatScreens.get(openChats.elementAt(currentIndex)));
        }
    }

    private boolean anyUnread()
    {
        // Only roster contacts are checked, so markers for keys outside the roster do not count.
        for(Enumeration enumeration = IMLoader.getRoster().elements(); enumeration.hasMoreElements();)
            if(hasUnreadFrom((Contact2)enumeration.nextElement()))
                return true;

        return false;
    }

    public final boolean hasOpenChats()
    {
        if(openChats.size() > 0)
            return true;
        else
            return false;
    }

    public final void clearAll()
    {
        // currentIndex and the notifier are not reset here.
        openChats.removeAllElements();
        chatScreens.clear();
        unreadContacts.clear();
        hasUnread = false;
    }

    /**
     * Static accessors give ChatEventHandler access to these fields.
     */
    public static Hashtable getChatScreens(ChatManager _this) { return _this.chatScreens; }
    public static Hashtable getUnreadContacts(ChatManager _this) { return _this.unreadContacts; }
    public static boolean setHasUnread(ChatManager _this, boolean hasUnread) { _this.hasUnread = hasUnread; return _this.hasUnread; }
    public static Vector getOpenChats(ChatManager _this) { return _this.openChats; }
    public static ToneNotifier getNotifier(ChatManager _this) { return _this.notifier; }
}
