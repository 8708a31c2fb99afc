package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * "Active Chats": one row per open chat tab of ChatManager, in tab order. Selecting a row opens
 * that chat; Close and Close All close tabs. With no open chats left, the list is not shown and
 * the "list is empty" notice appears instead.
 */
public final class MessageListScreen extends List implements CommandListener {

    private static MessageListScreen instance;
    private Command openCommand = new Command(ResourceStrings.getString(274), Command.ITEM, 10);
    private Command closeCommand = new Command(ResourceStrings.getString(275), Command.ITEM, 20);
    private Command closeAllCommand = new Command(ResourceStrings.getString(276), Command.SCREEN, 30);
    private Command backCommand = new Command(ResourceStrings.getString(14), Command.BACK, 40);

    private MessageListScreen() {
        super(ResourceStrings.getString(215), List.IMPLICIT);
        addCommand(openCommand);
        addCommand(closeCommand);
        addCommand(closeAllCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public static MessageListScreen getInstance() {
        if (instance == null) {
            instance = new MessageListScreen();
        }
        return instance;
    }

    /**
     * Shows the list with the row of the given contact selected. With no open chats the notice is
     * shown over the chat screen the list was asked for from.
     */
    public final void open(ChatScreen chatScreen, Contact2 contact) {
        if (!ChatManager.getInstance().hasOpenChats()) {
            IMLoader.showAlert("", ResourceStrings.getString(277), null, AlertType.INFO, 3000, chatScreen);
            return;
        }
        refreshList();
        updateTitle();
        int index = ChatManager.getInstance().openChats.indexOf(contact.getKey());
        if (index != -1) {
            setSelectedIndex(index, true);
        }
        IMLoader.show(this);
    }

    /**
     * Rebuilds the rows from the open tabs, keeping the selected row where it still exists. The
     * icon shows the contact's status or its unread mark.
     */
    public final void refreshList() {
        int selected = getSelectedIndex();
        deleteAll();
        for (int i = 0; i < ChatManager.getInstance().openChats.size(); i++) {
            Contact2 contact = getContact(i);
            append(contact.nickname, ImageCache.getContactImage(contact));
        }
        if (selected != -1 && selected < size()) {
            setSelectedIndex(selected, true);
        }
    }

    /**
     * The title carries the number of open chats.
     */
    public final void updateTitle() {
        setTitle(ResourceStrings.getString(215) + " (" + size() + ")");
    }

    /**
     * The contact of the i-th open tab, taken from its chat screen, or from the contact store when
     * the tab has no screen (ChatEventHandler.onContactChanged closes the tab with its screen).
     */
    private Contact2 getContact(int i) {
        String key = (String) ChatManager.getInstance().openChats.elementAt(i);
        ChatScreen chatScreen = (ChatScreen) ChatManager.getInstance().chatScreens.get(key);
        return chatScreen != null ? chatScreen.conversation : IMLoader.getRoster().getContact(key);
    }

    public final void commandAction(Command command, Displayable displayable) {
        int index = getSelectedIndex();
        if (command == openCommand || command == List.SELECT_COMMAND) {
            if (index != -1) {
                ChatManager.getInstance().openChat(getContact(index));
            }
        } else if (command == closeCommand || command == closeAllCommand) {
            if (command == closeCommand) {
                if (index != -1) {
                    ChatManager.getInstance().closeChat(getContact(index));
                }
            } else {
                while (ChatManager.getInstance().hasOpenChats()) {
                    ChatManager.getInstance().closeChat(getContact(0));
                }
            }
            if (ChatManager.getInstance().hasOpenChats()) {
                refreshList();
                updateTitle();
            } else {
                IMLoader.showAlert("", ResourceStrings.getString(277), null, AlertType.INFO, 3000, IMLoader.getMainScreen());
            }
        } else if (command == backCommand) {
            // Back leads to the contact list: a chat opened from here returns here on its own
            // Back, so returning to a chat would go round in a circle.
            IMLoader.getMainScreen().refreshAllContacts();
            IMLoader.show(IMLoader.getMainScreen());
        }
    }
}
