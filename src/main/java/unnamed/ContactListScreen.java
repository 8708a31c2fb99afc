/*
 * Shows the roster as a list of image rows, one per contact and, while groups are shown, one
 * header row per group. The vector contactNames holds each row's key in row order, and a row whose
 * key the roster does not resolve is a header; the insert and remove methods change rows and this
 * vector together. Roster events arrive through ContactEventListener and session events through
 * CallEventListener, feeding refreshContact, removeContactEntry and the header methods.
 * commandAction handles menu and row commands, refreshMenu fits the row commands to the selection,
 * and showNotify and hideNotify run the timer that blinks the unread icon.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class ContactListScreen extends ImageList implements CommandListener {


    /**
     * Read once, as the title given to the list's constructor; updateTitle replaces the shown
     * title from then on.
     */
    public static String listTitle = Strings.instance.getString(12);
    /**
     * The credit text before the server reports one. Nothing assigns currentStatus or
     * restrictedStatus, so both keep this value.
     */
    public static final String DEFAULT_STATUS = "No";
    public static String currentStatus = DEFAULT_STATUS, restrictedStatus = DEFAULT_STATUS;
    /**
     * How long an unanswered call waits; Settings shows it in seconds.
     */
    public static int callTimeoutMs = 30000;
    private Command chatCommand;
    private Command callCommand;
    /**
     * Package-level so CallEventListener can add and remove them when sign-in or sign-out is
     * reported.
     */
    Command callPhoneCommand, groupCallCommand, settingsCommand, addContactCommand, deleteCommand;
    private Command statusCommand;
    Command loginCommand;
    Command logoutCommand;
    private Command helpCommand, aboutCommand;
    private Command exitCommand;
    private Command profileCommand;
    private Command activeChatsCommand;
    /**
     * Never added to this screen; other screens remove it from themselves.
     */
    public Command defaultCommand = new Command("", Command.SCREEN, 1);
    private Command collapseCommand, expandCommand;
    public List contactList;
    private Command backCommand;
    /**
     * One entry per row, in row order: a contact key for a contact row, or the group name for a
     * header row. The code tells them apart by roster lookup, since getContact returns null for a
     * header's name.
     */
    Vector contactNames = new Vector();
    private int visibleRows = 1;
    private ListSelectListener listSelectListener;
    public Image messageIcon = ImageCache.loadImage("/message.png");
    /**
     * Names of the group headers currently collapsed; their arrow images point right.
     */
    Vector collapsedGroups = new Vector();
    /**
     * Keys of contacts held back without a row because their group is collapsed; expandGroup gives
     * them rows again.
     */
    Vector collapsedContacts = new Vector();
    /**
     * Set by showNotify, cleared by hideNotify and flipped each second by RefreshTask while
     * messages are unread, so paint draws the message icon only on alternate ticks.
     */
    boolean screenVisible = false;
    /**
     * Replaced by a new Timer in each showNotify and set to null in hideNotify.
     */
    private Timer refreshTimer = new Timer();
    private ProgressIndicator connectingBanner = new ProgressIndicator(Strings.instance.getString(103));
    /**
     * callCountText follows the status name in the title while connected and is set by
     * CallEventListener; callStatus holds the last text from showCallStatus.
     */
    String callCountText = "No", callStatus = "";
    /**
     * Set by showConnectingBanner and cleared by hideConnectingBanner and CallEventListener's
     * handlers; while set, addMenuCommands offers logout rather than login.
     */
    boolean connecting = false;
    /**
     * Wait screen shown after an incoming call is answered; built in createCommands.
     */
    public TextNoticeScreen callScreen;


    public ContactListScreen() {
        super(listTitle, 1);
        // Rows per screen: the height over a bold line height plus 5. For example 320 pixels with
        // a 16-pixel font gives 320 / 21 = 15.
        visibleRows = getHeight() / (5 + Font.getFont(fontFace, Font.STYLE_BOLD, fontSize).getHeight());
        setVisibleRows(visibleRows);
        listSelectListener = new ListSelectListener(this);
        // Secondary list. Entry 0 leads to ContactForm and entry 1 to AddContactForm; see the
        // addContactCommand branch.
        contactList = new List("Add Contact", List.IMPLICIT);
        contactList.append("Skype Contact", null);
        contactList.append("SkypeOut Contact", null);
        backCommand = new Command("Back", Command.BACK, 1);
        contactList.addCommand(backCommand);
        // Must come before refreshMenu, which adds these commands; MIDP's addCommand rejects a
        // null command.
        createCommands();
        refreshMenu();

        setCommandListener(this);
        updateTitle();
        // Also added here; a command already on the screen is not added twice.
        addCommand(loginCommand);

        // The listeners are registered last, so no event reaches this screen before its commands
        // and lists exist.
        IMLoader.getRoster().addListener(new ContactEventListener(this));

        EventHub.getInstance().addListener(new CallEventListener(this));


    }

    /**
     * After the superclass draws the list, the message icon is drawn right-aligned two pixels from
     * the right edge and one from the top while screenVisible is set and the session has unread
     * messages. An exception in that step is dropped, so the list stays drawn.
     */
    public void paint(Graphics g) {
        super.paint(g);
        try {
            if (screenVisible && IMLoader.getInstance().getSession().hasUnread) {
                g.drawImage(messageIcon, getWidth() - 2, 1, Graphics.RIGHT | Graphics.TOP);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Menu commands are matched first. Settings and exit return at once; the others fall through
     * to the row section below, where they match nothing and so end there.
     */
    public void commandAction(Command c, Displayable s) {
        int selectedIndex;

        if (c == statusCommand) {
            IMLoader.show(new StatusForm(IMLoader.getMainScreen(), 'K'));
        } else if (c == settingsCommand) {
            Settings.getInstance(this).show(this);
            return;
        } else if (c == helpCommand) {
            openHelp();
        } else if (c == loginCommand) {
            connect();
        } else if (c == logoutCommand) {
            disconnect();
        } else if (c == activeChatsCommand) {
            // Opened as from the first chat tab, whose row is then selected.
            if (IMLoader.getController().hasOpenChats()) {
                // chatScreens is looked up by the first entry of openChats, and that chat screen
                // is opened.
                ChatScreen firstChat = (ChatScreen) IMLoader.getController().chatScreens.get(IMLoader.getController().openChats.elementAt(0));
                MessageListScreen.getInstance().open(firstChat, firstChat.conversation);
            }
        } else if (c == aboutCommand) {
            showAbout();
        } else if (c == exitCommand) {
            IMLoader.getInstance().shutdown(true);
            return;
        } else if (c == callPhoneCommand) {
            // Without a 'K' connection an alert shows string 190 for 7000 ms. With one, the
            // address-book question appears only when the PIM API is available; otherwise the
            // call-back form opens directly.
            if (IMLoader.getClient().isConnected('K'))
                if (IMLoader.hasPimApi()) {
                    TextForm locForm = new TextForm("", "Do you want to pick phone number from Address Book for call?");
                    locForm.setCommandListener(new AddressBookPromptListener(this));
                    IMLoader.show(locForm);

                } else
                    IMLoader.show(CallBackForm.getInstance());
            else
                IMLoader.showAlert("", Strings.instance.getString(190), null, null, 7000, this);
        } else if (c == groupCallCommand) {
            startGroupCall();
        } else if (c == addContactCommand) {
            // The list's listener is set again on every use. Back returns here; any other command,
            // including the implicit list's select, acts on the selected entry and needs a 'K'
            // connection, else an info alert appears.
            IMLoader.show(contactList);
            contactList.setCommandListener(new CommandListener() {
                public void commandAction(Command command, Displayable displayable) {
                    if (command == backCommand) {
                        IMLoader.show(ContactListScreen.this);
                    } else {
                        if (contactList.getSelectedIndex() == 0) { // "Skype Contact"
                            if (IMLoader.getClient().isConnected('K')) {
                                IMLoader.show(new ContactForm("[Skype] - " + Strings.instance.getString(113), 'K'));
                            } else
                                IMLoader.showAlert("", Strings.instance.getString(115), null, AlertType.INFO, IMLoader.noTimeout, null);
                        } else if (IMLoader.getClient().isConnected('K')) {
                            IMLoader.show(AddContactForm.getInstance());
                        } else
                            IMLoader.showAlert("", Strings.instance.getString(115), null, AlertType.INFO, IMLoader.noTimeout, null);
                    }
                }
            });
        }


        // Reached after every command except settings and exit; with no row selected, row commands
        // do nothing.
        selectedIndex = getSelectedIndex();
        if (selectedIndex == -1) return; // Nothing selected

        // Row commands do nothing while an overlay such as the connecting banner is set.
        boolean noOverlay = (super.overlay == null);


        // SELECT
        if ((c == List.SELECT_COMMAND || c == collapseCommand || c == expandCommand) && noOverlay) {

            // List.SELECT_COMMAND also comes from ListSelectListener. A header row toggles between
            // collapsed and expanded; a contact row follows Settings.clickAction, asking for it
            // first while Settings.clickActionAsked is false.
            String selectedId = (String) contactNames.elementAt(selectedIndex);

            Contact2 selectedContact = IMLoader.getRoster().getContact(selectedId);
            if (selectedContact == null) // Group header: expand or collapse it
                if (collapsedGroups.contains(selectedId))
                    expandGroup(selectedId, selectedIndex);
                else
                    collapseGroup(selectedId, selectedIndex);
            else

                // Ask once for the default click action
                if (!Settings.clickActionAsked) {
                    // Marked as asked before the form is answered; the handler below stores the
                    // answer through SettingsStore.
                    Settings.clickActionAsked = true;

                    Form clickActionForm = new Form("");

                    Command clickActionOkCommand = new Command("OK", Command.OK, 1);

                    final ChoiceGroup clickActionGroup = new ChoiceGroup(Strings.instance.getString(181), ChoiceGroup.EXCLUSIVE);
                    clickActionGroup.append(Strings.instance.getString(182), null);
                    clickActionGroup.append(Strings.instance.getString(183), null);

                    clickActionForm.append(clickActionGroup);

                    clickActionForm.addCommand(clickActionOkCommand);

                    clickActionForm.setCommandListener(new CommandListener() {
                        final ChoiceGroup cg = clickActionGroup;

                        public void commandAction(Command command, Displayable displayable) {
                            // Writes 1 to record 19 and the chosen index to record 8, then acts on
                            // a row of this list as a click would.
                            SettingsStore.setIntRecord(1, 19);

                            Settings.clickAction = cg.getSelectedIndex();
                            SettingsStore.setIntRecord(Settings.clickAction, 8);

                            // Read again here rather than captured, so it is the row selected when
                            // OK is pressed.
                            String contactId = (String) contactNames.elementAt(getSelectedIndex());

                            Contact2 contact = IMLoader.getRoster().getContact(contactId);
                            // Choice 0 chats unless the contact's status is 10 or 11; choice 1, or
                            // status 10 or 11, opens the call form with only this contact. Later
                            // selections below follow the same rule.
                            if (Settings.clickAction == 0 && (contact.status != 10 && contact.status != 11))
                                chatWithContactAt(getSelectedIndex());
                            else
                                openConversation(contactId);
                        }
                    });

                    IMLoader.show(clickActionForm);

                }
                else
                if (Settings.clickAction == 0 && (selectedContact.status != 10 && selectedContact.status != 11))
                    chatWithContactAt(selectedIndex);
                else
                    openConversation(selectedId);


            // PROFILE
        } else if (c == deleteCommand && noOverlay) {
            // Deleting needs a contact row; for a header the roster returns null and nothing
            // happens. Profile below makes the same check.
            String id = (String) contactNames.elementAt(selectedIndex);
            if (IMLoader.getRoster().getContact(id) != null)
                showRemoveDialog(id);

            // CHAT
        } else if (c == chatCommand && noOverlay) {
            chatWithContactAt(selectedIndex);

        } else if (c == callCommand && noOverlay) {
            openConversation((String) contactNames.elementAt(selectedIndex));

            // CONTACT MENU
        } else if (c == profileCommand && noOverlay) {
            String id = (String) contactNames.elementAt(selectedIndex);
            if (IMLoader.getRoster().getContact(id) != null)
                showProfile(selectedIndex);
        }

    }

    /**
     * Opens a chat through the session for the contact whose key sits at index in contactNames.
     */
    private void chatWithContactAt(int index) {
        String contactId = (String) contactNames.elementAt(index);
        Contact2 contact = IMLoader.getRoster().getContact(contactId);
        IMLoader.getInstance().getSession().openChat(contact);
    }

    /**
     * Shows CallContactsForm loaded with a one-element vector holding this contact; startGroupCall
     * fills the same form with several.
     */
    public void openConversation(String contactId) {
        Contact2 selectedContact = IMLoader.getRoster().getContact(contactId);

        // This local vector shadows the contactList field.
        Vector contactList = new Vector();
        contactList.addElement(selectedContact);

        CallContactsForm.getInstance().setContacts(contactList);

        IMLoader.show(CallContactsForm.getInstance());
    }


    /**
     * Offers every 'K' contact whose status is not 7 in a multiple-choice form. Start passes the
     * ticked contacts, in form order, to CallContactsForm; Cancel returns to the main screen.
     * Without a 'K' connection only an alert appears.
     */
    private void startGroupCall() {
        if (IMLoader.getClient().isConnected('K')) {
            Vector onlineContacts = IMLoader.getRoster().getContacts('K');
            // Walks backwards so removeElementAt never shifts an element still to be checked.
            for (int i = onlineContacts.size() - 1; i >= 0; i--)
                if (((Contact2) onlineContacts.elementAt(i)).status == 7)
                    onlineContacts.removeElementAt(i);

            // When no contact is left after filtering, a 3000 ms warning is shown instead of the
            // form.
            if (onlineContacts.size() == 0) {
                IMLoader.showAlert("", "No online users to start a call with.", null, AlertType.WARNING, 3000, this);
            } else {
                Command startCommand = new Command(Strings.instance.getString(176), Command.OK, 1);
                final Command cancelCommand = new Command(Strings.instance.getString(17), Command.BACK, 2);

                // Entries go into the choice group in vector order, so selection flag i belongs to
                // element i of this vector.
                final Vector contacts = onlineContacts;

                Form startCallForm = new Form(Strings.instance.getString(191));

                final ChoiceGroup group = new ChoiceGroup("Contacts", ChoiceGroup.MULTIPLE);
                for (int i = 0; i < contacts.size(); i++)
                    group.append(((Contact2) contacts.elementAt(i)).nickname, null);

                startCallForm.append(group);
                startCallForm.addCommand(startCommand);
                startCallForm.addCommand(cancelCommand);
                startCallForm.setCommandListener(new CommandListener() {
                    public void commandAction(Command command, Displayable displayable) {
                        if (command == cancelCommand) {
                            IMLoader.show(IMLoader.getMainScreen());
                        } else {
                            // MIDP's getSelectedFlags needs an array at least as long as the
                            // group, which contacts.size() gives. With nothing ticked, the form
                            // gets an empty vector.
                            boolean[] selections = new boolean[contacts.size()];
                            group.getSelectedFlags(selections);

                            Vector selected = new Vector();
                            for (int i = 0; i < contacts.size(); i++)
                                if (selections[i])
                                    selected.addElement(contacts.elementAt(i));

                            CallContactsForm.getInstance().setContacts(selected);

                            IMLoader.show(CallContactsForm.getInstance());
                        }
                    }
                });

                IMLoader.show(startCallForm);
            }
        } else
            IMLoader.showAlert("", Strings.instance.getString(190), null, null, 7000, this);
    }

    /**
     * Collapses the header `id`. The header is recorded in collapsedGroups and its arrow turns right.
     * Every shown contact whose display name equals `id` moves to collapsedContacts and loses its
     * row.
     */
    private void collapseGroup(String id, int index) {
        collapsedGroups.addElement(id);
        setItem(index, id, ImageCache.getImage("arrow_right"));

        // Members are matched on connectionName against the header's name, across the whole list.
        for (int i = 0; i < contactNames.size(); i++) {
            String iterId = (String) contactNames.elementAt(i);
            // Header rows return null from the roster and are never removed here.
            if (iterId != null) {
                if (IMLoader.getRoster().getContact(iterId) != null)
                    if (IMLoader.getRoster().getContact(iterId).connectionName.equals(id)) {
                        collapsedContacts.addElement(iterId);
                        removeContactAt(i);
                        // Steps back so the row that moved into index i after the removal is
                        // checked too.
                        i--;
                    }
            }
        }

        refreshMenu();
    }

    /**
     * Expands the header `id`. The header is dropped from collapsedGroups first, so refreshContact puts
     * its members back as rows instead of collapsing them again.
     */
    private void expandGroup(String id, int index) {
        collapsedGroups.removeElement(id);
        setItem(index, id, ImageCache.getImage("arrow_down"));

        // Walks backwards because matching keys are removed from collapsedContacts during the
        // walk; keys whose contact is gone from the roster stay in the vector.
        for (int i = collapsedContacts.size() - 1; i >= 0; i--) {
            String iterId = (String) collapsedContacts.elementAt(i);
            if (IMLoader.getRoster().getContact(iterId) != null)
                if (IMLoader.getRoster().getContact(iterId).connectionName.equals(id)) {
                    refreshContact(IMLoader.getRoster().getContact(iterId));
                    collapsedContacts.removeElement(collapsedContacts.elementAt(i));
                }
        }

        refreshMenu();
    }

    /**
     * Sets the progress indicator as the overlay and starts it. While an overlay is set,
     * commandAction ignores row commands, until hideConnectingBanner clears it.
     */
    public void showConnectingBanner() {
        connecting = true;
        connectingBanner.canvas = this;
        setOverlay(connectingBanner);
        connectingBanner.start();

        repaint();
    }

    /**
     * Also clears connecting, so the next menu rebuild offers login again if the client is not
     * connected.
     */
    public void hideConnectingBanner() {
        connecting = false;
        connectingBanner.stop();
        setOverlay((Paintable) null);
        repaint();
    }

    /**
     * Re-places one contact's row after an add or a change. Synchronized, as are the insert
     * methods and removeContactEntry, so their edits of rows and names do not interleave with one
     * another.
     */
    public synchronized void refreshContact(Contact2 contact) {
        if (null == contact) return;

        int index = contactNames.indexOf(contact.getKey());

        // Hide offline contacts that have no open chat, if the settings say so
        if (Settings.hideOffline && contact.status == 7)
            if (!IMLoader.getInstance().getSession().openChats.contains(contact.getKey())) {
                // removeContactAt ignores -1, so a contact that has no row is simply left out.
                removeContactAt(index);
                return;
            }

        // Re-placed only if it has no row yet, or if the roster's contact for that row has the
        // same status as contact; otherwise the row stays. The old row is removed (a no-op for -1)
        // and the contact inserted by sortMode 0 or 1; any other sortMode leaves it removed.
        if (index == -1 || IMLoader.getRoster().getContact((String) contactNames.elementAt(index)).status == contact.status) {
            removeContactAt(index);

            // Smart contacts
            if( Settings.sortMode == 0 )
                insertContactSorted(contact);

                // Sorted by name
            else if( Settings.sortMode == 1 )
                insertContactByName(contact);

            // When the list has exactly one row afterwards, the menu is rebuilt so the row
            // commands appear.
            if (getSize() == 1)
                refreshMenu();
        }
    }

    // Smart contacts
    public synchronized void insertContactSorted(Contact2 contact) {

        // If it belongs to collapsed group
        if (collapsedGroups.contains(contact.connectionName)) {
            collapsedContacts.addElement(contact.getKey());
            return;
        }

        // Order within a group, or the whole list without groups: statuses 1, 2, 6 and any status
        // not named below, then 3 and 4, then 5, then 10 and 11, then 7. Each branch keeps the
        // last row of a lower rank, so a new contact goes to the top of its own rank; status 1
        // goes straight to the start.
        int i = 0;
        // With groups shown and the group's header present, the position starts just below the
        // header; otherwise at row 0. In the grouped case, only rows with the same connectionName
        // move the position.
        if ((Settings.showGroups) && contactNames.contains(contact.connectionName))
            i = contactNames.indexOf(contact.connectionName) + 1;


        // Goes after the last row with status 1, 2 or 6. For example, with rows A(1), B(2), C(5)
        // and no grouping, i starts at -1, becomes 0 at A and 1 at B, and the ++ gives 2, between
        // B and C.
        if (contact.status == 3 || contact.status == 4) {
            i--;
            for (int j = i + 1; j < contactNames.size(); j++) {
                String tempId = (String) contactNames.elementAt(j);
                if (tempId != null)
                    if (IMLoader.getRoster().getContact(tempId) != null)
                        if (IMLoader.getRoster().getContact(tempId).status == 1
                                || IMLoader.getRoster().getContact(tempId).status == 2
                                || IMLoader.getRoster().getContact(tempId).status == 6
                                )
                            if ((Settings.showGroups)) {
                                if (IMLoader.getRoster().getContact(tempId).connectionName.equals(contact.connectionName))
                                    i = j;
                            } else
                                i = j;
            }
            i++;
        } else if (contact.status == 5) {
            // Status 5 goes after the last row with status 1, 2, 6, 3 or 4.
            i--;
            for (int j = i + 1; j < contactNames.size(); j++) {
                String tempId = (String) contactNames.elementAt(j);
                if (tempId != null)
                    if (IMLoader.getRoster().getContact(tempId) != null)
                        if (IMLoader.getRoster().getContact(tempId).status == 1
                                || IMLoader.getRoster().getContact(tempId).status == 2
                                || IMLoader.getRoster().getContact(tempId).status == 6
                                || IMLoader.getRoster().getContact(tempId).status == 3
                                || IMLoader.getRoster().getContact(tempId).status == 4)
                            if ((Settings.showGroups)) {
                                if (IMLoader.getRoster().getContact(tempId).connectionName.equals(contact.connectionName))
                                    i = j;
                            } else
                                i = j;
            }
            i++;
        } else if (contact.status == 7) {
            // Status 7 goes after the last row with any other status.
            i--;
            for (int j = i + 1; j < contactNames.size(); j++) {
                String tempId = (String) contactNames.elementAt(j);
                if (tempId != null)
                    if (IMLoader.getRoster().getContact(tempId) != null)
                        if (IMLoader.getRoster().getContact(tempId).status != 7)
                            if ((Settings.showGroups)) {
                                if (IMLoader.getRoster().getContact(tempId).connectionName.equals(contact.connectionName))
                                    i = j;
                            } else
                                i = j;
            }
            i++;
        } else if (contact.status == 10
                || contact.status == 11) {
            // Status 10 or 11 goes after the last row with status 1, 6, 2, 3, 4 or 5.
            i--;
            for (int j = i + 1; j < contactNames.size(); j++) {
                String tempId = (String) contactNames.elementAt(j);
                if (tempId != null)
                    if (IMLoader.getRoster().getContact(tempId) != null)
                        if (IMLoader.getRoster().getContact(tempId).status == 1
                                || IMLoader.getRoster().getContact(tempId).status == 6
                                || IMLoader.getRoster().getContact(tempId).status == 2
                                || IMLoader.getRoster().getContact(tempId).status == 3
                                || IMLoader.getRoster().getContact(tempId).status == 4
                                || IMLoader.getRoster().getContact(tempId).status == 5)
                            if ((Settings.showGroups)) {
                                if (IMLoader.getRoster().getContact(tempId).connectionName.equals(contact.connectionName))
                                    i = j;
                            } else
                                i = j;
            }
            i++;
        }
        // i is the position for both this vector and the row, and stays below the header or at 0
        // when no branch ran.
        contactNames.insertElementAt(contact.getKey(), i);

        // Prevents collapsed group from showing
        if (collapsedGroups.contains(contact.connectionName)) {
            collapsedContacts.addElement(contact.getKey());
            return;
        }

        insertItem(i, contact.nickname, ImageCache.getContactImage(contact));

    }

    // Plain contacts
    public synchronized void insertContactByName(Contact2 contact) {
        // If it belongs to collapsed group
        if (collapsedGroups.contains(contact.connectionName)) {
            collapsedContacts.addElement(contact.getKey());
            return;
        }

        // Starts below the group's header when groups are shown, else at row 0, and walks until a
        // header or, with groups, another group's contact. A contact not of status 7 goes before
        // the first status-7 row or the first row whose lowercase nick sorts after its own; a
        // status-7 contact goes to the end of the block. For example rows amy, Zed, bob(7) and a
        // new Carl give position 1, between amy and Zed.
        Contact2 iterated = null;
        Object name = null;
        int i = 0;

        if ((Settings.showGroups) && contactNames.contains(contact.connectionName))
            i = contactNames.indexOf(contact.connectionName) + 1;

        for (int j = i; j < contactNames.size(); j++) {
            name = contactNames.elementAt(j);
            iterated = IMLoader.getRoster().getContact((String) name);

            // Stop at a group header or at another group
            if (iterated == null || ((Settings.showGroups) && !iterated.connectionName.equals(contact.connectionName)))
                break;

            if (contact.status != 7) {

                // Place before the offline contacts
                if (iterated.status == 7) {
                    i = j;
                    break;
                }

                // Alphabetical, ignoring case
                if (iterated.nickname.toLowerCase().compareTo(contact.nickname.toLowerCase()) > 0) {
                    i = j;
                    break;
                }
                i = j + 1;
            } else
                i = j + 1;
        }

        contactNames.insertElementAt(contact.getKey(), i);
        insertItem(i, contact.nickname, ImageCache.getContactImage(contact));

    }

    /**
     * Removes a contact's row and its collapsed entry. It also removes the group header and the
     * roster group if no member rows remain below the header and no member is held back in
     * collapsedContacts.
     */
    synchronized void removeContactEntry(Contact2 contact) {
        if (null == contact) return;

        String id = contact.getKey();

        removeContactAt(contactNames.indexOf(id));

        // Fix the collapsed group
        if (collapsedContacts.contains(id))
            collapsedContacts.removeElement(id);

        // The group counts as empty when the header is the last row or the row just below it is
        // another header, since members are placed directly under their header. For example rows
        // G1, a, G2: removing a leaves G1 followed by G2, so G1's header and roster group go.
        int headerIndex = contactNames.indexOf(contact.connectionName);

        // No group header shown
        if (headerIndex == -1)
            return;

        // Members hidden in a collapsed group keep its header and roster group.
        for (int i = 0; i < collapsedContacts.size(); i++) {
            Contact2 hidden = IMLoader.getRoster().getContact((String) collapsedContacts.elementAt(i));
            if (hidden != null && hidden.connectionName.equals(contact.connectionName))
                return;
        }

        // If it was a final group member
        if (headerIndex + 1 >= contactNames.size()
                || IMLoader.getRoster().getContact((String) contactNames.elementAt(headerIndex + 1)) == null) {
            // Remove group
            removeGroupHeader(contact.connectionName);
            // Free Contact2 Group from the hashing
            IMLoader.getRoster().removeGroup(IMLoader.getRoster().getGroup(contact.connectionName));
        }
    }

    /**
     * Removes rows from the end so indexes stay valid; the collapsed lists are kept, and the menu
     * is rebuilt once the list is empty.
     */
    public void clearContacts() {
        if (getSize() <= 0) return;
        for (int i = getSize() - 1; i >= 0; i--)
            removeContactAt(i);
    }

    /**
     * Keeps the row's text and replaces only its image, taken from the roster's current contact
     * for the key; contacts without a row are ignored.
     */
    public void updateContactIcon(Contact2 contact) {
        int index = contactNames.indexOf(contact.getKey());
        if (index == -1) return;

        Image icon = ImageCache.getContactImage(IMLoader.getRoster().getContact(contact.getKey()));
        setItem(index, getItem(index), icon);
    }

    public void showProfile(int index) {
        String id = (String) contactNames.elementAt(index);
        new MessageInfoForm(this, IMLoader.getRoster().getContact(id));
    }

    public void refreshAllContacts() {
        Enumeration keys = IMLoader.getRoster().keys();
        // Headers first, so that each contact is placed under its group's.
        if (Settings.showGroups)
            addGroupHeaders();

        // Every roster key goes through refreshContact, so existing rows are re-placed under the
        // same rules as new ones.
        while( keys.hasMoreElements() )
            refreshContact(IMLoader.getRoster().getContact( (String) keys.nextElement() ));
    }

    /**
     * Builds every command from localized strings, plus the call wait screen; the constructor runs
     * it once, before the first refreshMenu.
     */
    private void createCommands() {
        // Platforms whose name starts with "SE" get SCREEN type select commands
        int selectCommandType = Command.BACK;
        if (IMLoader.getInstance().platform != null)
            if (IMLoader.getInstance().platform.startsWith("SE"))
                selectCommandType = Command.SCREEN;


        chatCommand = new Command(Strings.instance.getString(14), selectCommandType, 20);
        // Lower priority values are placed first in the menu under MIDP. Collapse, expand and chat
        // share 20, but only collapse/expand or chat is added for any one row.
        callCommand = new Command(Strings.instance.getString(176), Command.SCREEN, 30);
        callPhoneCommand = new Command(Strings.instance.getString(177), Command.SCREEN, 33);
        groupCallCommand = new Command(Strings.instance.getString(191), Command.SCREEN, 34);

        loginCommand = new Command(Strings.instance.getString(29), Command.SCREEN, 32);
        // Priority 82 puts logout after delete (70) and before settings (90); login at 32 sits
        // between call (30) and call phone (33).
        logoutCommand = new Command(Strings.instance.getString(30), Command.SCREEN, 82);
        statusCommand = new Command(Strings.instance.getString(31), Command.SCREEN, 35);
        profileCommand = new Command(Strings.instance.getString(16), Command.SCREEN, 40);
        addContactCommand = new Command(Strings.instance.getString(111), Command.SCREEN, 60);
        deleteCommand = new Command(Strings.instance.getString(110), Command.SCREEN, 70);
        collapseCommand = new Command(Strings.instance.getString(147), selectCommandType, 20);
        expandCommand = new Command(Strings.instance.getString(148), selectCommandType, 20);
        settingsCommand = new Command(Strings.instance.getString(35), Command.SCREEN, 90 );
        helpCommand = new Command(Strings.instance.getString(37), Command.SCREEN, 100);
        aboutCommand = new Command(Strings.instance.getString(36), Command.SCREEN, 120);
        exitCommand = new Command(Strings.instance.getString(11), Command.SCREEN, 130);
        activeChatsCommand = new Command(ResourceStrings.getString(215), Command.SCREEN, 25);

        // Its OK command is replaced by cancel, which declines the call with answerCall(false) and
        // returns to the main screen.
        callScreen = new TextNoticeScreen("", "Please, wait...", null, null, this);
        callScreen.removeCommand(callScreen.okCommand);
        callScreen.addCommand(callScreen.cancelCommand);
        callScreen.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                if (command == callScreen.cancelCommand) {
                    IMLoader.getClient().answerCall(false);
                    IMLoader.show(IMLoader.getMainScreen());
                }
            }
        });
    }

    /**
     * Global commands are added on every call; a command already on the screen is not added twice.
     * The row commands depend on the current selection: expand or collapse for a header, and chat
     * (unless status 10/11), call, profile and delete for a contact.
     */
    private void addMenuCommands() {
        addCommand(statusCommand);
        addCommand(settingsCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        addCommand(exitCommand);
        // Login only when not connected and no login is under way; otherwise logout, also while a
        // login is still pending.
        if (!IMLoader.getClient().isConnected('K') && !connecting)
            addCommand(loginCommand);
        else
            addCommand(logoutCommand);

        int contactSelectionIndex = getSelectedIndex();
        // With no selection or no rows, only the global commands are present.
        if (contactSelectionIndex == -1 || contactNames.size() == 0) {
            return;
        }

        // Retrieve the contact
        String contactId = (String) contactNames.elementAt(contactSelectionIndex);
        Contact2 contact = IMLoader.getRoster().getContact(contactId);

        // Add "Collapse" or "Expand" for a group header
        if (contact == null)
            if (collapsedGroups.contains(contactId))
                addCommand(expandCommand);
            else
                addCommand(collapseCommand);

            // Otherwise show standard commands
        else {
            if (contact.status != 10 && contact.status != 11)
                addCommand(chatCommand);

            addCommand(callCommand);
            addCommand(profileCommand);
            addCommand(deleteCommand);
        }
    }


    /**
     * Removes only the row commands; the global ones stay, and addMenuCommands re-adding them has
     * no effect.
     */
    private void removeMenuCommands() {
        removeCommand(collapseCommand);
        removeCommand(expandCommand);
        removeCommand(chatCommand);
        removeCommand(callCommand);
        removeCommand(profileCommand);
        removeCommand(deleteCommand);
    }

    /**
     * Run after row changes, header changes and scroll release, so the row commands match the
     * selected row.
     */
    public void refreshMenu() {
        removeMenuCommands();
        addMenuCommands();
    }

    public void showNotify() {
        super.showNotify();
        addSelectionListener(listSelectListener);
        screenVisible = true;
        // A fresh Timer each time, since a cancelled java.util.Timer rejects new tasks. The task
        // first runs after 1 s and then every second. A Timer still running (the one made with the
        // screen) is cancelled first, so its thread ends.
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new RefreshTask(this), 1000, 1000);

        // hideNotify stops the banner while hidden, so it is restarted when the screen returns
        // with the overlay still set.
        if (super.overlay != null && !connectingBanner.isRunning())
            connectingBanner.start();

    }

    public void hideNotify() {
        removeSelectionListener(listSelectListener);
        screenVisible = false;
        // The catch turns a missing timer into a no-op.
        try {
            refreshTimer.cancel();
            refreshTimer = null;
        } catch (Exception e) {
        }

        if (super.overlay != null && connectingBanner.isRunning()) {
            connectingBanner.stop();
        }
    }

    /**
     * Removes the row and its entry in contactNames together. -1 is ignored, so callers can pass
     * an indexOf result unchecked; emptying the list rebuilds the menu to drop the row commands.
     */
    private void removeContactAt(int index) {
        if (index != -1) {
            super.removeItem(index);
            contactNames.removeElementAt(index);
            if (getSize() == 0) refreshMenu();
        }
    }


    public void addItem(String title, Image image) {
        super.addItem(title, image);
    }

    public void insertItem(int index, String title, Image image) {
        super.insertItem(index, title, image);
    }

    public void setItem(int n, String title, Image image) {
        super.setItem(n, title, image);
    }

    /**
     * Appends the header as the last row with a down arrow, the expanded state; the insert methods
     * later place the group's contacts below it.
     */
    void addGroupHeader(String name) {
        contactNames.addElement(name);
        addItem(name, ImageCache.getImage("arrow_down"));
        refreshMenu();
    }

    private void removeGroupHeader(String name) {
        int index = contactNames.indexOf(name);
        if (index >= 0)
            removeContactAt(index);
        refreshMenu();
    }

    /**
     * OK removes the contact through ChatClient and from the roster, then prunes its history by
     * trType and the key's hashCode; both answers return to the main screen.
     */
    private void showRemoveDialog(String contactId) {
        final Contact2 contact = IMLoader.getRoster().getContact(contactId);

        TextForm removeContactForm = new TextForm(Strings.instance.getString(107), Strings.instance.getString(108) + " \"" + contact.nickname + "\" " + Strings.instance.getString(199));
        removeContactForm.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable disp) {
                if (command == TextForm.okCommand) {
                    ChatClient.getInstance().removeContact(new ContactAddress(contact.contactId));
                    IMLoader.getRoster().removeContact(contact);
                    HistoryManager.getInstance().pruneHistory(contact.trType, contact.getKey().hashCode(), true);
                }
                IMLoader.show(IMLoader.getMainScreen());
            }
        });
        IMLoader.show(removeContactForm);
    }


    /*****************
     **SCROLL EVENTS**
     *****************/
    public void onUpMoved() {
    }

    /**
     * Left and the special key go to onRight and down to onUpMoved, both empty, so only releasing
     * the scroll does anything: it rebuilds the menu for the new selection.
     */
    public void onLeft() {
        onRight();
    }

    public void onDownMoved() {
        onUpMoved();
    }

    public void onScrollReleased() {
        refreshMenu();
    }

    public void onSpecialKey() {
        onRight();
    }

    public void onRight() {
    }

    /**
     * Swaps the menu to logout without requesting a login.
     */
    public void switchToLogout() {
        removeCommand(loginCommand);
        addCommand(logoutCommand);
    }

    /**
     * Sign In: logs in with the stored status message, or opens Account Setup when no account is
     * configured.
     */
    public void connect() {
        if (SettingsStore.getInstance().hasCredentials('K')) {
            IMLoader.getClient().login('K', SettingsStore.getInstance().getStatusMessage('K'));
            // The menu swap and banner come right after the request; CallEventListener's sign-in
            // or sign-out handler settles both when the result is reported.
            removeCommand(loginCommand);
            addCommand(logoutCommand);
            showConnectingBanner();
        } else
            IMLoader.show(new AccountForm(this, 'K'));
    }

    /**
     * Sign Out.
     */
    public void disconnect() {
        // The title is refreshed after the logout request, reading the client's 'K' status again.
        IMLoader.getClient().logout('K');
        removeCommand(logoutCommand);
        addCommand(loginCommand);
        hideConnectingBanner();
        updateTitle();
    }

    /**
     * Shows this list as Sign In leaves it, for a login started elsewhere.
     */
    public void activate() {
        switchToLogout();
        showConnectingBanner();
        IMLoader.show(this);
    }

    /**
     * Offers "Active Chats" while at least one chat is open.
     */
    public void showOpenMessages() {
        // Repeated calls leave one copy, since MIDP ignores adding a command already on the
        // screen.
        addCommand(activeChatsCommand);
    }

    public void hideOpenMessages() {
        removeCommand(activeChatsCommand);
    }

    /**
     * Nothing on this list depends on the location, so only a repaint is needed.
     */
    public void locationChanged() {
        repaint();
    }

    /**
     * Removes every group header row and forgets the collapsed groups. The held-back contacts
     * get rows again on the next refreshAllContacts.
     */
    public void clearGroups() {
        // Header rows are those the roster does not resolve; the walk goes backwards so removals
        // do not skip rows.
        for (int i = contactNames.size() - 1; i >= 0; i--)
            if (IMLoader.getRoster().getContact((String) contactNames.elementAt(i)) == null)
                removeContactAt(i);
        collapsedGroups.removeAllElements();
        collapsedContacts.removeAllElements();
        refreshMenu();
    }

    /**
     * Gives every group of the roster its header row, if it has none yet.
     */
    public static void addGroupHeaders() {
        // Acts on IMLoader's main screen, not on an instance; a name in ContactList2.groups that
        // the roster does not hold gets no header.
        for (int i = 0; i < ContactList2.groups.size(); i++) {
            String name = (String) ContactList2.groups.elementAt(i);
            if (IMLoader.getRoster().hasGroup(name) && !IMLoader.getMainScreen().contactNames.contains(name))
                IMLoader.getMainScreen().addGroupHeader(name);
        }
    }

    /**
     * Returns a new vector of the same contacts, ordered by nick, ignoring case.
     */
    public static Vector sortByDisplayName(Vector contacts) {
        // Insertion sort: each contact goes after every sorted entry whose lowercase nick compares
        // less than or equal, so equal nicks keep their input order. For example bob, Amy, amy
        // gives Amy, amy, bob.
        Vector sorted = new Vector(contacts.size());
        for (int i = 0; i < contacts.size(); i++) {
            Contact2 contact = (Contact2) contacts.elementAt(i);
            int j = 0;
            while (j < sorted.size() && ((Contact2) sorted.elementAt(j)).nickname.toLowerCase().compareTo(contact.nickname.toLowerCase()) <= 0)
                j++;
            sorted.insertElementAt(contact, j);
        }
        return sorted;
    }

    /**
     * Shows text followed by url. "Go" opens the url in the browser; "Back" returns to back.
     */
    public static void showLinkDialog(String title, String text, final String url, final Displayable back) {
        // The url follows text directly, with nothing between them. An exception from the browser
        // launch is dropped and the form stays up.
        Form linkForm = new Form(title);
        final Command linkBackCommand = new Command(Strings.instance.getString(64), Command.BACK, 1);
        final Command goCommand = new Command("Go", Command.SCREEN, 2);
        linkForm.append(text + url);
        linkForm.addCommand(linkBackCommand);
        linkForm.addCommand(goCommand);
        linkForm.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                if (command == linkBackCommand)
                    IMLoader.show(back);
                else if (command == goCommand) {
                    try {
                        new BrowserLauncher().openUrl(url);
                    } catch (Exception e1) {
                    }
                }
            }
        });
        IMLoader.show(linkForm);
    }


    public void showAbout() {
        try {
            // The vendor comes from the MIDlet-Vendor attribute. The whole build is inside a try
            // block, so any exception leaves the current screen as it was.
            String ABOUT = "IM+ for Skype Software 1.0.1 BETA" + "\n" + "www.imvendor.example" + "\n" + "\u00a9 "
                    + IMLoader.getInstance().getProperty("MIDlet-Vendor")
                    + "\n\n"
                    + "Press \"Goto WAP\" to visit our WAP site.";

            ImageCache.loadImage("/logo.png");

            Form aboutForm = new Form("About IM+ for Skype Software");

            final Command aboutCancelCommand = new Command(Strings.instance.getString(64), Command.BACK, 1);
            final Command goWapCommand = new Command("Goto WAP", Command.SCREEN, 2);

            aboutForm.append(ABOUT);

            aboutForm.addCommand(aboutCancelCommand);
            aboutForm.addCommand(goWapCommand);
            aboutForm.setCommandListener(new CommandListener() {
                public void commandAction(Command command, Displayable displayable) {
                    if (command == aboutCancelCommand)
                        IMLoader.show(IMLoader.getMainScreen());
                    else if (command == goWapCommand) {
                        try {
                            new BrowserLauncher().openUrl("http://wap.imvendor.example");
                        } catch (Exception e1) {
                        }

                    }
                }
            });
            IMLoader.show(aboutForm);
        } catch (Exception e) {
        }

    }

    /**
     * Creates a SkypePlanList and keeps no reference to it.
     */
    public void openHelp() {
        new SkypePlanList();
    }


    /**
     * The title is the name of the client's 'K' status; while connected it is followed by " | ",
     * callCountText and string 186. For example a count text of "3" gives the status name, then "
     * | 3 " and string 186.
     */
    public void updateTitle() {
        String status = Contact2.getTypeName(IMLoader.getClient().getStatus('K'));

        if (IMLoader.getClient().isConnected('K')) {
            status += " | " + callCountText + " " + Strings.instance.getString(186);
        }

        setTitle(status);
    }


}
