/*
 * Routes chat client callbacks into the shared ChatManager state. Incoming notes get a cached chat
 * screen and a tab if needed, an unread marker when the chat is not on screen, and then a sound,
 * vibration, contact refresh and history save. The tables are read and changed through
 * ChatManager's static accessors. Status changes update a contact's stored note, roster removals
 * drop its screen and tab, and notices only alert the user.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public final class ChatEventHandler extends MessageListener
{
    /**
     * ChatManager whose screen, tab and unread tables every handler reads and changes.
     */
    private final ChatManager owner;

    public ChatEventHandler(ChatManager _owner) {
        owner = _owner;
    }

    public final void onMessage(String s)
    {
    }

    /**
     * A roster push removed the contact: drops the cached screen and closes its tab, so no tab is
     * left without a screen. The unread marker for the key remains.
     */
    public final void onContactChanged(Contact2 contact)
    {
        // Nothing is done for a null contact or one without a cached screen, so closeChat only
        // runs for contacts that had a chat.
        if(null == contact)
            return;
        if(!ChatManager.getChatScreens(owner).containsKey(contact.getKey()) )
            return;
        if(ChatManager.getChatScreens(owner).containsKey(contact.getKey()))
            ChatManager.getChatScreens(owner).remove(contact.getKey());
        owner.closeChat(contact);
    }

    public final void onContactNoteChanged(Contact2 contact, String note)
    {
        // The whole body is inside one try, so any exception ends in the error alert below rather
        // than reaching the client.
        try{
	            // String.replace swaps every '\0' in the note for a space, and runs only when the
	            // note ends with one; for example "hi\0" becomes "hi ".
	            if (note.length() > 0 &&
	                    note.charAt(note.length() - 1) == '\0')
	                    		note = note.replace(note.charAt(note.length() - 1), ' ');
        // The roster copy is preferred for keys, nickname and history, and the passed contact is
        // used only when the roster has no entry for the key.
        Contact2 cstored = IMLoader.getRoster().getContact(contact.getKey());
        if (null == cstored) {
            cstored = contact;
        }

        // Create a tab for this contact in chat manager if it's not already there
        ChatScreen chatscreen = (ChatScreen)ChatManager.getChatScreens(owner).get(cstored.getKey());
        if (null == chatscreen)
        {
            // A new screen first shows the contact's stored note, and its unread entry starts as
            // "" so the '*' prefix below begins from empty.
            chatscreen = new ChatScreen(cstored);
            if (contact.note != null) {
            	chatscreen.addMessage('\003', contact.note);
            }
            ChatManager.getChatScreens(owner).put(contact.getKey(), chatscreen);
            ChatManager.getUnreadContacts(owner).put(cstored.getKey(), "");
        }

        // Mark as unread unless this chat is the screen currently shown
        if ((ChatManager.getChatScreens(owner).get(cstored.getKey()) != null) &&
            (ChatManager.getChatScreens(owner).get(cstored.getKey()) != IMLoader.getDisplay().getCurrent())
           )
        {
        	// The unread branch runs only while the contact's screen exists and is not the
        	// displayed screen.
        	ChatManager.setHasUnread(owner, true);
            if(! ChatManager.getOpenChats(owner).contains(cstored.getKey()))
            {
                ChatManager.getOpenChats(owner).addElement(cstored.getKey());
                IMLoader.getMainScreen().showOpenMessages();
            }
            // One '*' is prepended per note that arrives unseen: "" becomes "*", then "**";
            // hasUnreadFrom only checks that the string is non-empty.
            ChatManager.getUnreadContacts(owner).put(cstored.getKey(),
                                                      (new StringBuffer())
                                                      .append("*")
                                                      .append( ( ChatManager.getUnreadContacts(owner).get(cstored.getKey()) != null  ) ? (String)ChatManager.getUnreadContacts(owner).get(cstored.getKey()) : "" )
                                                      .toString());
        }

        // Carriage returns become spaces, and this cleaned text is both displayed and saved to
        // history.
        String s = note.replace('\r', ' ');
        chatscreen.addMessage('\001', s);

        if(! chatscreen.isShown())
        {
            IMLoader.getMainScreen().refreshContact(cstored);
            // modeIndex 1 shows a 3-second info alert, 2 may open the chat, and other values only
            // refresh the contact.
            if(Settings.modeIndex == 1)
            {
                IMLoader.showAlert("", ResourceStrings.instance.formatString(17, cstored.nickname), null, AlertType.INFO, 3000, null);
            }
            else if(Settings.modeIndex == 2)
            {
                    Displayable dsp = IMLoader.getDisplay().getCurrent();

                    // From the contact list, message list or another chat it switches straight to
                    // this chat; text boxes, alerts and ScrollTextCanvas screens are left alone; a
                    // Form or List gets a confirmation first.
                    if(dsp instanceof ContactListScreen || dsp instanceof MessageListScreen || dsp instanceof ChatScreen)
                    {
                        owner.openChat(contact);
                    }
                    else if (dsp instanceof TextBox || dsp instanceof Alert || dsp instanceof ScrollTextCanvas ) { }
                    else if (dsp instanceof Form || dsp instanceof List) {
                        ConfirmForm confirmform;
                        // Final copies let the anonymous listener reopen this contact on Yes or
                        // restore the interrupted screen on No.
                        final Displayable current = dsp;
                        final Contact2 scontact = contact;
                        confirmform = new ConfirmForm(ResourceStrings.getString(116), (new StringBuffer())
                                  .append(ResourceStrings.getString(272))
                                  .append(scontact.nickname).append("'. ")
                                  .append( ResourceStrings.getString(91) ).append("?")
                                  .toString());
                           confirmform.setCommandListener( new CommandListener () {
                            public final void commandAction(Command command, Displayable displayable1)
                            {
                                if(command == ConfirmForm.yesCommand) {
                                    getOwner(ChatEventHandler.this).openChat(scontact);
                                    return;
                                } else if(command == ConfirmForm.noCommand) {
                                    IMLoader.show(current);
                                }
                            }
                        });

                           IMLoader.show(confirmform);
                    }
                }
            }
            // Sound, vibration, icon update and history save run for every note, even while the
            // chat is on screen.
            if(ChatManager.getNotifier(owner) != null)
                ChatManager.getNotifier(owner).onEvent(1);
            if(Settings.vibrateEnabled)
                IMLoader.getDisplay().vibrate(800);
            IMLoader.getMainScreen().updateContactIcon(cstored);
            if (IMLoader.getDisplay().getCurrent() == MessageListScreen.getInstance())
            {
                    MessageListScreen.getInstance().refreshList();
                    MessageListScreen.getInstance().updateTitle();
            }
            // The cleaned text s is what reaches history, saved with byte 1.
            HistoryManager.getInstance().saveMessage(cstored, (byte)1, s);
    		return;}catch(Exception e){

    				IMLoader.showAlert(
    					ResourceStrings.getString(0),
    					ResourceStrings.getString(273),
    					null,
    					AlertType.ERROR,
    					-2,
    					null);
    		return;}
    }

    public final void onStatusChanged(Contact2 contact, byte status) {
        Contact2 stored = null;
        if(contact != null) {
            // Contacts missing from the roster are ignored entirely.
            if((stored = IMLoader.getRoster().getContact(contact.getKey())) == null)
                return;
        } else { return; }

        ChatScreen chatscreen = (ChatScreen)ChatManager.getChatScreens(owner).get(contact.getKey());
        if( null != chatscreen ) {
            // The note is added to an open chat when status is 7, when no note was stored, or when
            // it differs; otherwise a repeated note is not shown twice.
            if ((contact.note != null) && (
                status == 7 || stored.note == null || !stored.note.equals(contact.note))
               )
            {
                    chatscreen.addMessage('\003', contact.note);
            }
        }
        // The stored contact keeps the newest note, which the next status change compares against.
        if(contact.note != null)
            stored.note = contact.note;
    }

    public final void onWarning(String warning)
    {
    }

    public final void onNotice(String notice)
    {
        // A notice only triggers tone event 1 and a 1500 ms vibration; its text is not shown.
        if(ChatManager.getNotifier(owner) != null)
            ChatManager.getNotifier(owner).onEvent(1);
        if(Settings.vibrateEnabled)
            IMLoader.getDisplay().vibrate(1500);
    }

    public final void onTopicChanged(String text)
    {
    }

    /**
     * Lets the anonymous confirm listener reach the owner through ChatEventHandler.this.
     */
    public static ChatManager getOwner(ChatEventHandler _owner) { return _owner.owner; }
 }
