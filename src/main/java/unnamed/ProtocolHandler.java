/*
 * Reads an XML stream from the server on its own thread and turns each top-level element into
 * calls on the registered ChatUi listeners and the ChatClient session. start obtains the input
 * stream and runs runLoop, which passes each peeked event to dispatchElement. dispatchElement
 * routes stream headers, iq, message, presence and the error and info variants to handlers; each
 * handler parses its element with a reader class and then notifies every listener in order. A
 * stream header has to arrive before the login query, because its id seeds the login request. The
 * stopped flag is shared with stop: it ends the loop and decides whether a read failure is quiet
 * or leads to reconnect handling.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ProtocolHandler {
    /**
     * Connection whose input stream the reader thread reads and which stop closes asynchronously.
     */
    private ConnectionBase client;
    /**
     * Set only by the reader thread in start, before runLoop wraps it in an XmlReader.
     */
    private InputStream input;
    /**
     * True while kind-0 iq results are still routed to handleIqResult. runLoop sets it at each
     * start. handleIqResult clears it on the first result whose id is neither a registration nor a
     * roster one, so handleIq drops later such results.
     */
    private boolean initialized = true;
    /**
     * Ends runLoop when set. It also marks a read failure as expected, so the catch blocks in
     * start and runLoop return without disconnecting or notifying.
     */
    private boolean stopped = false;
    /**
     * Makes handleRoster fire onStop only once per login: handleLogin clears it after sending the
     * login request, and the first roster result with items sets it.
     */
    private boolean sessionPending = false;
    /**
     * Notified in insertion order. Every element is cast to ChatUi when notified, so each entry
     * must be a ChatUi.
     */
    public Vector listeners;
    /**
     * Id from the last non-redirect stream header, used as the seed of the login request.
     */
    private String sessionId;
    /**
     * Created fresh at each runLoop start and shared with the element readers through the
     * handlers.
     */
    private XmlReader reader;
    private ChatClient session;
    /**
     * Alternates across call errors in handleIqError. When clear, the next error is shown and the
     * flag is set; when set, the next error only clears it.
     */
    public boolean errorPending = false;
    /**
     * Set to true by every handleIqError call and not cleared anywhere in this class.
     */
    public static boolean errorFlag = false;
    /**
     * True only when the last handleIqError call that reached the text mapping matched a general
     * call error, because that mapping resets it first.
     */
    public static boolean errorState = false;

    /**
     * Only stores the connection and the session; no reading happens until start is called.
     */
    public ProtocolHandler(ConnectionBase client, ChatClient session) {
        this.client = client;
        this.session = session;
        this.listeners = new Vector();
    }

    /**
     * Reads on a new thread so the caller is not blocked. stopped is reset to false first, so a
     * handler that was stopped can be started again. If getting the input stream fails and stop
     * was not requested, the session is disconnected and the loop never runs.
     */
    public final void start() {
        new Thread() {
            // Captures the outer handler; the static accessors at the end of the class reach its
            // private state from here.
            private final ProtocolHandler handler;

            {
                this.handler = ProtocolHandler.this;
            }

            public final void run() {
                ProtocolHandler.setStopped(this.handler,false);
                try {
                    ProtocolHandler.setInput(this.handler, ProtocolHandler.getClient(this.handler).getInputStream());
                } catch (Exception e) {
                    if (ProtocolHandler.isStopped(this.handler)) {
                        return;
                    }
                    ProtocolHandler.getSession(this.handler).disconnect();
                    return;
                }
                // Runs the read loop on this same thread until the stream ends, the handler is
                // stopped or a read fails.
                ProtocolHandler.runLoopFor(this.handler);
            }
        }.start();
    }

    /**
     * Reads top-level elements until an event of type 8 is peeked or stopped is set;
     * dispatchElement skips unmatched events one at a time, so the loop always moves on. Any
     * Throwable, including parse and number errors from the handlers, lands in the catch below.
     */
    private void runLoop() {
        try {
            // Reset on every run so that a restarted handler routes kind-0 iq results again.
            this.initialized = true;
            this.reader = new XmlReader(this.input);
            this.reader.skipIgnorable();
            while (this.reader.peekEvent().type != 8 && !this.stopped) {
                this.dispatchElement(this.reader);
            }
        } catch (Throwable t) {
            // Any failure while stopped is set ends the thread quietly, with no disconnect and no
            // listener calls.
            if (this.stopped) {
                return;
            }
            // With no other host left, the session is disconnected and listeners get onReconnect.
            // Otherwise the handler only marks itself stopped and listeners get onResume.
            if (!this.session.hasMoreHosts()) {
                this.session.disconnect();
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).onReconnect();
                }
                return;
            }
            this.markStopped();
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).onResume();
            }
        }
    }

    /**
     * Shows the text to every listener, then sends onResume, then marks the handler stopped so
     * that runLoop exits after the current element.
     */
    private void notifyAllError(String string) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).showNotice(string, false);
        }
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).onResume();
        }
        this.markStopped();
    }

    /**
     * Routes by peeking, not consuming, so each handler's reader can take the element from its
     * first event. The tests are mutually exclusive: name 'error' is told apart by the event data
     * 'stream' or 'sar', and 'info' needs the data 'sar'. Any other event, such as text between
     * elements or end events a reader left behind, is consumed and dropped by the final nextEvent.
     */
    private void dispatchElement(XmlReader xmlReader) throws Exception {
        XmlEvent xmlEvent = xmlReader.peekEvent();
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("stream")) {
            this.handleStream();
            return;
        }
        // A type 16 event named stream goes to handleStreamError, which shows string 228 and stops
        // the loop.
        if (xmlEvent.type == 16 && xmlEvent.getName().equals("stream")) {
            this.handleStreamError();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("iq")) {
            this.handleIq();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("message")) {
            this.handleMessage();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("presence")) {
            this.handlePresence();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("error") && xmlEvent.getData().equals("stream")) {
            this.handleErrorStanza();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("error") && xmlEvent.getData().equals("sar")) {
            this.handleRegistrationError();
            return;
        }
        if (xmlEvent.type == 64 && xmlEvent.getName().equals("info") && xmlEvent.getData().equals("sar")) {
            this.handleUpdateInfo();
            return;
        }
        xmlReader.nextEvent();
    }

    /**
     * Reads the error element, then takes the number after the 'Error Code: ' label in its code
     * text. The session is disconnected and the stored account cleared before the error screen
     * opens. A missing or non-numeric code makes Integer.parseInt throw NumberFormatException,
     * which reaches runLoop's catch.
     */
    private void handleRegistrationError() throws IOException {
        RegistrationErrorReader errorReader = new RegistrationErrorReader(this, this.reader);
        String string2 = Registration.extractValue(errorReader.code, "Error Code: ");
        this.session.disconnect();
        SettingsStore.getInstance().setAccount("", false);
        RegistrationMain.showError("Registration:", Integer.parseInt(string2), "");
    }

    /**
     * Reads the info text and extracts four labelled values from that one body. The level is 2
     * when its label is absent or not an integer; for example a level text of '3' gives 3 and 'x'
     * gives 2. The update listener is called only when a non-empty version was found.
     */
    private void handleUpdateInfo() throws IOException {
        UpdateInfoReader updateInfoReader = new UpdateInfoReader(this, this.reader);
        String levelText = Registration.extractValue(updateInfoReader.body, "UPD level: ");
        String note = Registration.extractValue(updateInfoReader.body, "UPD note: ");
        String url = Registration.extractValue(updateInfoReader.body, "UPD url: ");
        String version = Registration.extractValue(updateInfoReader.body, "UPD version: ");
        int n = 2;
        if (levelText != null) {
            try {
                n = Integer.parseInt(levelText);
            }
            catch (Exception exception) {
                // keep the default level
            }
        }
        if (version != null && !version.equals("")) {
            RegistrationMain.registrationClient.listener.onUpdate(version, n, url, note);
        }
    }

    /**
     * Sets stopped before closing, so the read failure that the close causes is treated as
     * intended by runLoop and start.
     */
    public final void stop() {
        this.stopped = true;
        if (this.client != null) {
            this.client.closeAsync();
        }
    }

    /**
     * Has no duplicate check, so a listener added twice is notified twice for every event.
     */
    public final void addListener(ChatUi chatUi) {
        this.listeners.addElement(chatUi);
    }

    /**
     * A redirecting stream header passes its address and port to addContact and no session id is
     * stored. Otherwise the id is kept as the seed for the next login request.
     */
    private void handleStream() throws Exception {
        StreamHeader envelope = new StreamHeader(this.reader);
        if (envelope.redirect) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).addContact(envelope.address, envelope.port);
            }
            return;
        }
        // Each non-redirect header overwrites the id, so a later login uses the newest one.
        this.sessionId = envelope.id;
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).onStart();
        }
    }

    /**
     * Notifies with string 228 and stops the loop; the session itself is not disconnected here.
     */
    private void handleStreamError() throws IOException {
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).showMessage(ResourceStrings.getString(228));
        }
        this.markStopped();
    }

    /**
     * The two flags are tested separately. Not logged in: the session is disconnected, message 227
     * is shown and the loop stops. Internal login error: the session is disconnected and the
     * client status for 'K' is set from its current status and the stored message for 'K'. The
     * main screen's contacts are then cleared and redrawn, and the loop keeps running.
     */
    private void handleErrorStanza() throws Exception {
        LoginResult loginResult = new LoginResult(this.reader);
        if (loginResult.userNotLoggedIn) {
            this.session.disconnect();
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showMessage(ResourceStrings.getString(227));
            }
            this.markStopped();
        }
        if (loginResult.loginInternalError) {
            this.session.disconnect();
            IMLoader.getClient().setStatus('K', IMLoader.getClient().status, SettingsStore.getInstance().getStatusMessage('K'));
            IMLoader.getMainScreen().clearContacts();
            IMLoader.getMainScreen().refreshAllContacts();
        }
    }

    /**
     * Tests run in a fixed order and the first match returns. Error types come first, then sms
     * receipts, then the info, warning, dialog, removal and block flags. A plain body comes last
     * and becomes the status text of a non-empty sender. An empty or missing body ends handling
     * before that last step.
     */
    private void handleMessage() throws Exception {
        OutgoingMessage outgoingMessage = new OutgoingMessage(this.reader);
        if (outgoingMessage.type != null) {
            // An error about the recipient sets ComposeForm.restoreDraft and shows an alert that
            // returns to the compose form.
            if (outgoingMessage.type.equals("error") && outgoingMessage.errorText != null && outgoingMessage.errorText.equals("Wrong parameter 'to'")) {
                ComposeForm.restoreDraft = true;
                IMLoader.showAlert("", ResourceStrings.getString(229), null, AlertType.ERROR, -2, ComposeForm.getInstance());
                return;
            }
            // An unknown error asks for confirmation. Yes tries openStore and ignores any
            // exception; no returns to the main screen.
            if (outgoingMessage.type.equals("error") && outgoingMessage.errorText != null && outgoingMessage.errorText.equals("Unknown error")) {
                ConfirmForm confirmForm = new ConfirmForm(ResourceStrings.getString(0), ResourceStrings.getString(230));
                confirmForm.setCommandListener(new CommandListener(){
                    public final void commandAction(Command command, Displayable displayable) {
                        if (command == ConfirmForm.noCommand) {
                            IMLoader.show(IMLoader.getMainScreen());
                        } else if (command == ConfirmForm.yesCommand) {
                            try {
                                new NokiaLauncher().openStore();
                                return;
                            }
                            catch (Exception exception) {
                                return;
                            }
                        }
                    }
                });
                IMLoader.show(confirmForm);
                return;
            }
            // Any other error type shows the generic notice 231.
            if (outgoingMessage.type.equals("error")) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(231), false);
                }
                return;
            }
        }
        // A 'sent to server' receipt is ignored; only 'delivered' produces a notice.
        if (outgoingMessage.type != null && outgoingMessage.type.equals("sms") && outgoingMessage.body != null && outgoingMessage.body.equals("sent to server")) {
            return;
        }
        if (outgoingMessage.type != null && outgoingMessage.type.equals("sms") && outgoingMessage.body != null && outgoingMessage.body.equals("delivered")) {
            // The entry stored under the message id must exist and hold the time and recipient
            // separated by a comma, split at the first one. For example 't1,r1' gives time 't1'
            // and recipient 'r1', and the notice is string 232 + 't1' + string 233 + 'r1' + a
            // closing quote.
            String entry = (String)ChatClient.smsTimestamps.get(outgoingMessage.id);
            String time = entry.substring(0, entry.indexOf(","));
            String recipient = entry.substring(entry.indexOf(",") + 1);
            String notice = new StringBuffer().append(ResourceStrings.getString(232)).append(time).append(ResourceStrings.getString(233)).append(recipient).append("'").toString();
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(notice, false);
            }
            return;
        }
        if (outgoingMessage.isInfo) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showInfo(outgoingMessage.body);
            }
            return;
        }
        if (outgoingMessage.isWarning) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showWarning(outgoingMessage.body);
            }
            return;
        }
        if (outgoingMessage.isDialog) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showDialog(outgoingMessage.from, outgoingMessage.title);
            }
            return;
        }
        // A removal whose status is 'not subscribed' passes '-1' to removeContact instead of the
        // body.
        if (outgoingMessage.isRemoval) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).removeContact(outgoingMessage.status.equals("not subscribed") ? "-1" : outgoingMessage.body);
            }
            return;
        }
        if (outgoingMessage.isBlock) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).blockContact(outgoingMessage.body);
            }
            return;
        }
        if (outgoingMessage.body == null || outgoingMessage.body.equals("")) {
            return;
        }
        // Here the body is a status text, applied to the sender's address only when from is
        // non-empty.
        if (!outgoingMessage.from.equals("")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).setStatus(new ContactAddress(outgoingMessage.from), outgoingMessage.body);
            }
        }
    }

    /**
     * type "info" and type "error" are handled first and return, except an error to a contact add
     * (id "Jadd..."), which removes the contact further down. The shown status comes from show
     * when it is non-empty. Otherwise "unavailable" becomes "offline" and a sender starting with
     * '+' gets the phone-number status. Every remaining case defaults to "online". from must be
     * non-empty, because charAt(0) is read.
     */
    private void handlePresence() throws Exception {
        PresenceInfo presenceInfo = new PresenceInfo(this.reader);
        if (presenceInfo.type != null) {
            if (presenceInfo.type.equals("info")) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).updateContact(presenceInfo.connectionFee, presenceInfo.perMinuteFee);
                }
                return;
            }
            if (presenceInfo.type.equals("error") && (presenceInfo.id == null || !presenceInfo.id.startsWith("Jadd"))) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).updateContact(null, null);
                }
                return;
            }
        }
        String show = null;
        if (presenceInfo.show == null || presenceInfo.show.equals("")) {
            if (presenceInfo.type != null) {
                // Subscription changes skip the show resolution and the remaining checks and go
                // straight to handleSubscription.
                if (presenceInfo.type.equals("unsubscribed") || presenceInfo.type.equals("subscribe")) {
                    this.handleSubscription(presenceInfo);
                    return;
                }
                if (presenceInfo.type.equals("unavailable")) {
                    show = "offline";
                } else {
                    if (presenceInfo.type.equals("error")) {
                        if (presenceInfo.id != null && presenceInfo.id.startsWith("Jadd")) {
                            this.session.removeContact(new ContactAddress(presenceInfo.from));
                            for (int i = 0; i < this.listeners.size(); ++i) {
                                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(234), false);
                            }
                        }
                        return;
                    }
                    if (presenceInfo.from.charAt(0) == '+') {
                        show = "skypeout";
                    }
                }
            } else if (presenceInfo.from.charAt(0) == '+') {
                show = "skypeout";
            }
        } else {
            show = presenceInfo.show;
        }
        if (show == null) {
            show = "online";
        }
        // A voice presence only calls renameContact with the resolved show and updates no contact.
        // For example, type 'voice' with an empty show and a sender not starting with '+' gives
        // 'online'.
        if (presenceInfo.type != null && presenceInfo.type.equals("voice")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).renameContact(show);
            }
            return;
        }
        // A presence whose sender equals its recipient is ignored.
        if (presenceInfo.from.equals(presenceInfo.to)) {
            return;
        }
        // A presence carrying a roster item or a subscription value is ignored here.
        if (presenceInfo.itemJid != null || presenceInfo.subscription != null) {
            return;
        }
        // Contacts are looked up under the 'K' key built from the sender's address.
        Contact2 rosterEntry = ContactRegistry.getInstance().getContact(Contact2.makeKey('K', presenceInfo.from));
        // Unknown sender: listeners get updateContacts with a group list of zero or one names, and
        // the addMessage call below still runs.
        if (rosterEntry == null) {
            Vector vector = new Vector();
            if (presenceInfo.group != null && !presenceInfo.group.equals("")) {
                vector.addElement(presenceInfo.group);
            }
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).updateContacts(new ContactAddress(presenceInfo.from), presenceInfo.name, vector);
            }
        } else {
            // Known sender: the contact entry is left as is, and only its presence group is
            // checked against the roster.
            Vector vector = IMLoader.getClient().dispatcher.listeners;
            if (presenceInfo.group != null && !presenceInfo.group.equals("")) {
                // With groups shown, a new group goes to the dispatcher handlers as a request
                // and is not added directly.
                if (Settings.showGroups && !IMLoader.getRoster().hasGroup(presenceInfo.group)) {
                    for (int i = 0; i < vector.size(); ++i) {
                        ((MessageListener)vector.elementAt((int)i)).onRequestAdded(new ItemList(presenceInfo.group));
                    }
                } else if (!IMLoader.getRoster().hasGroup(presenceInfo.group)) {
                    IMLoader.getRoster().addGroup(new ItemList(presenceInfo.group));
                }
            }
        }
        // Every presence that reaches this point goes to addMessage, with show converted by
        // presenceToCode and an empty status text when none was sent.
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).addMessage(new ContactAddress(presenceInfo.from), ChatClient.presenceToCode(show), presenceInfo.name, presenceInfo.group, presenceInfo.status != null ? presenceInfo.status : "");
        }
    }

    /**
     * unsubscribed shows notice 234 before removing the contact. subscribe asks through a confirm
     * form whose text starts with the part of the sender before '@', so from must contain '@'. The
     * reply presence is sent after every command: 'subscribed' after yes, 'unsubscribed' after no.
     * Yes also runs the default-group removal check and sends a contact update for the sender.
     */
    private void handleSubscription(PresenceInfo presenceInfo) {
        if (presenceInfo.type.equals("unsubscribed")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(234), false);
            }
            this.session.removeContact(new ContactAddress(presenceInfo.from));
            return;
        }
        if (presenceInfo.type.equals("subscribe")) {
            PresenceInfo reply = new PresenceInfo();
            reply.to = presenceInfo.from;
            String name = presenceInfo.from.substring(0, presenceInfo.from.indexOf("@"));
            ConfirmForm confirmForm = new ConfirmForm("", new StringBuffer().append(name).append(ResourceStrings.getString(235)).toString());
            confirmForm.setCommandListener(new CommandListener(){
                // Copies of the reply and the request, read by the listener after this method has
                // returned.
                private final PresenceInfo replyCopy;
                private final PresenceInfo requestCopy;
                {
                    this.replyCopy = reply;
                    this.requestCopy = presenceInfo;
                }
                public final void commandAction(Command command, Displayable displayable) {
                    if (command == ConfirmForm.yesCommand) {
                        this.replyCopy.type = "subscribed";
                        ProtocolHandler.notifyDefaultGroupRemovedFor(ProtocolHandler.this);
                        ProtocolHandler.getSession(ProtocolHandler.this).sendContactUpdate(new ContactAddress(this.requestCopy.from), null, null);
                        IMLoader.show(IMLoader.getMainScreen());
                    } else if (command == ConfirmForm.noCommand) {
                        this.replyCopy.type = "unsubscribed";
                        IMLoader.show(IMLoader.getMainScreen());
                    }
                    ProtocolHandler.getSession(ProtocolHandler.this).sendPacket(this.replyCopy.toXml());
                }
            });
            IMLoader.show(confirmForm);
        }
    }

    /**
     * Only notifies the dispatcher handlers that the group named by string 74 is removed. This
     * happens only when groups are shown and that group's count is exactly 1.
     */
    private static void notifyDefaultGroupRemoved() {
        String groupName = ResourceStrings.getString(74);
        if (Settings.showGroups && IMLoader.getRoster().hasGroup(groupName)) {
            Vector vector = IMLoader.getClient().dispatcher.listeners;
            if (IMLoader.getRoster().getGroup(groupName).getCount() == 1) {
                for (int i = 0; i < vector.size(); ++i) {
                    ((MessageListener)vector.elementAt((int)i)).onRequestRemoved(new ItemList(groupName));
                }
            }
        }
    }

    /**
     * Routes by the query kind and the iq type; kind 2 and kind 4 are handled whatever their type.
     * A kind-0 result is handled only while initialized is set. Any 'error' type not matched
     * earlier goes to handleIqError, and every other iq is read and then dropped.
     */
    private void handleIq() throws Exception {
        IqStanza iqStanza = new IqStanza(this.reader);
        if (iqStanza.getKind() == 1 && iqStanza.type.equals("result")) {
            this.handleLogin(iqStanza);
            return;
        }
        if (iqStanza.getKind() == 0 && iqStanza.type != null && iqStanza.type.equals("result") && this.initialized) {
            this.handleIqResult(iqStanza);
            return;
        }
        if (iqStanza.getKind() == 2) {
            this.handleRoster(iqStanza);
            return;
        }
        if (iqStanza.getKind() == 3 && iqStanza.type != null && iqStanza.type.equals("result")) {
            this.handleRegisterResult(iqStanza);
            return;
        }
        if (iqStanza.getKind() == 4) {
            this.handleVoiceInvite(iqStanza);
            return;
        }
        if (iqStanza.type != null && iqStanza.type.equals("error")) {
            this.handleIqError(iqStanza);
            return;
        }
    }

    /**
     * Answers the server's login query with a new set request built from the settings stored for
     * 'K'. The seed is the id from the last stream header, so that header must have arrived first.
     * Depending on SettingsStore.getFlag, the request carries either the stored account name as
     * license, or a checksum, a key and the login as addon. After sending, sessionPending is
     * cleared so that the next roster result fires onStop once.
     */
    private void handleLogin(IqStanza iqStanza) {
        AuthIq authIq = (AuthIq)iqStanza.query;
        AuthIq authIq2 = new AuthIq();
        authIq2.seed = this.sessionId;
        SettingsStore.getInstance();
        Hashtable hashtable = SettingsStore.loadSettings('K');
        String string = (String)hashtable.get("login");
        String string2 = (String)hashtable.get("password");
        String string3 = (String)hashtable.get("ccode");
        String string4 = (String)hashtable.get("phone");
        authIq2.username = string;
        authIq2.password = string2;
        SettingsStore.getInstance();
        if (SettingsStore.getFlag()) {
            authIq2.license = SettingsStore.getInstance().getSkypeName();
        } else {
            authIq2.checksum = Registration.computeChecksum(Registration.instCode);
            authIq2.key = "1505s";
            authIq2.addon = string;
        }
        authIq2.instanceCode = Registration.instCode;
        authIq2.imei = SettingsStore.getInstance().getPassword();
        authIq2.product = "IM_SKYPE_MIDP";
        authIq2.version = "1";
        authIq2.device = RegistrationMain.getPlatform();
        authIq2.clientVersion = System.getProperty(IMLoader.getInstance().getProperty("MIDlet-Version"));
        // The phone number is the country code followed by the number, only when both are
        // non-empty. For example '1' and '555' give '1555'; otherwise it is empty.
        if (string3 != null && string4 != null && !string3.equals("") && !string4.equals("")) {
            authIq2.phoneNumber = new StringBuffer().append(string3).append(string4).toString();
        } else {
            authIq2.phoneNumber = "";
        }
        // Account types 0 to 37 each map to a fixed name; any other value leaves accountType
        // unset.
        switch (SettingsStore.getInstance().getAccountType()) {
            case 0: {
                authIq2.accountType = "standard";
                break;
            }
            case 2: {
                authIq2.accountType = "skype pro germany";
                break;
            }
            case 1: {
                authIq2.accountType = "unlimited usa canada";
                break;
            }
            case 3: {
                authIq2.accountType = "unlimited world";
                break;
            }
            case 4: {
                authIq2.accountType = "unlimited europe";
                break;
            }
            case 5: {
                authIq2.accountType = "unlimited australia";
                break;
            }
            case 6: {
                authIq2.accountType = "unlimited austria";
                break;
            }
            case 7: {
                authIq2.accountType = "unlimited belgium";
                break;
            }
            case 8: {
                authIq2.accountType = "unlimited china";
                break;
            }
            case 9: {
                authIq2.accountType = "unlimited chili";
                break;
            }
            case 10: {
                authIq2.accountType = "unlimited czech republic";
                break;
            }
            case 11: {
                authIq2.accountType = "unlimited denmark";
                break;
            }
            case 12: {
                authIq2.accountType = "unlimited estonia";
                break;
            }
            case 13: {
                authIq2.accountType = "unlimited france";
                break;
            }
            case 14: {
                authIq2.accountType = "unlimited german";
                break;
            }
            case 15: {
                authIq2.accountType = "unlimited greece";
                break;
            }
            case 16: {
                authIq2.accountType = "unlimited guam";
                break;
            }
            case 17: {
                authIq2.accountType = "unlimited hong kong";
                break;
            }
            case 18: {
                authIq2.accountType = "unlimited hungary";
                break;
            }
            case 19: {
                authIq2.accountType = "unlimited ireland";
                break;
            }
            case 20: {
                authIq2.accountType = "unlimited italy";
                break;
            }
            case 21: {
                authIq2.accountType = "unlimited japan";
                break;
            }
            case 22: {
                authIq2.accountType = "unlimited korea";
                break;
            }
            case 23: {
                authIq2.accountType = "unlimited luxembourg";
                break;
            }
            case 24: {
                authIq2.accountType = "unlimited malaysia";
                break;
            }
            case 25: {
                authIq2.accountType = "unlimited netherlands";
                break;
            }
            case 26: {
                authIq2.accountType = "unlimited new zealand";
                break;
            }
            case 27: {
                authIq2.accountType = "unlimited norway";
                break;
            }
            case 28: {
                authIq2.accountType = "unlimited poland";
                break;
            }
            case 29: {
                authIq2.accountType = "unlimited portugal";
                break;
            }
            case 30: {
                authIq2.accountType = "unlimited puerto rico";
                break;
            }
            case 31: {
                authIq2.accountType = "unlimited singapore";
                break;
            }
            case 32: {
                authIq2.accountType = "unlimited spain";
                break;
            }
            case 33: {
                authIq2.accountType = "unlimited sweden";
                break;
            }
            case 34: {
                authIq2.accountType = "unlimited switzerland";
                break;
            }
            case 35: {
                authIq2.accountType = "unlimited taiwan";
                break;
            }
            case 36: {
                authIq2.accountType = "unlimited united kingdom";
                break;
            }
            case 37: {
                authIq2.accountType = "unlimited_usa";
                break;
            }
        }
        // The request asks for 'ntlm' only when the server's query has a non-null authentication
        // value.
        if (authIq.authentication != null) {
            authIq2.authentication = "ntlm";
        }
        if (!Settings.loggingEnabled) {
            authIq2.disableCallStatuses();
        }
        IqStanza iqStanza2 = new IqStanza();
        iqStanza2.to = "skype.localhost";
        iqStanza2.id = IdGenerator.nextAuthId();
        iqStanza2.query = authIq2;
        iqStanza2.type = "set";
        this.session.sendPacket(iqStanza2.serialize());
        this.sessionPending = false;
    }

    /**
     * Each item whose subscription is 'remove' goes to showContact; every other item goes to
     * updateContacts with its name and groups. After the first non-null item list since the last
     * login request, listeners get onStop once. A roster with no item list changes nothing, not
     * even sessionPending.
     */
    private void handleRoster(IqStanza iqStanza) {
        RosterIq rosterIq = (RosterIq)iqStanza.query;
        Vector items = rosterIq.items;
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                ContactUpdate contactUpdate = (ContactUpdate)items.elementAt(i);
                String subscription = contactUpdate.subscription;
                if (subscription != null && subscription.equals("remove")) {
                    for (int j = 0; j < this.listeners.size(); ++j) {
                        ((ChatUi)this.listeners.elementAt((int)j)).showContact(new ContactAddress(contactUpdate.jid));
                    }
                    continue;
                }
                for (int j = 0; j < this.listeners.size(); ++j) {
                    ((ChatUi)this.listeners.elementAt((int)j)).updateContacts(new ContactAddress(contactUpdate.jid), contactUpdate.name, contactUpdate.groups);
                }
            }
            if (!this.sessionPending) {
                this.sessionPending = true;
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).onStop();
                }
            }
        }
    }

    /**
     * When the server reports the client as not registered, a set request with a fresh
     * registration id and a new RegisterIq is sent. A registered result needs no answer.
     */
    private void handleRegisterResult(IqStanza iqStanza) {
        RegisterIq registerIq = (RegisterIq)iqStanza.query;
        if (!registerIq.registered) {
            IqStanza request = new IqStanza();
            request.id = IdGenerator.nextRegId();
            request.type = "set";
            request.query = new RegisterIq();
            this.session.sendPacket(request.serialize());
        }
    }

    private void handleVoiceInvite(IqStanza iqStanza) {
        // The incoming voice invite: the sender goes to the incoming-call dialog.
        if (iqStanza.from != null) {
            // Each listener gets the sender's address with string 236; an invite with no sender is
            // ignored.
            for (int i = 0; i < this.listeners.size(); ++i) {
                ChatUi chatUi = (ChatUi)this.listeners.elementAt(i);
                ContactAddress sender = new ContactAddress(iqStanza.from);
                chatUi.showDialog(sender.address(), ResourceStrings.getString(236));
            }
        }
    }

    /**
     * Checks run in order and the first match returns. The error type decides first: 'auth'
     * disconnects and shows the server's message, and 'wait' with a server or recipient failure
     * ends the call. 'modify' bad-request and 'unknown' show fixed strings. Next, the id prefix
     * decides for login, registration and roster requests. Anything left is treated as a call
     * error, and its text is mapped to a message.
     */
    private void handleIqError(IqStanza iqStanza) {
        errorFlag = true;
        if (iqStanza.errorType != null && iqStanza.errorType.equals("auth")) {
            this.session.disconnect();
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(iqStanza.errorMessage, false);
            }
            return;
        }
        if (iqStanza.errorType != null && iqStanza.errorType.equals("wait") && (iqStanza.errorMessage.equals("internal-server-error") || iqStanza.errorMessage.equals("recipient-unavailable"))) {
            IMLoader.getClient().setCallState(false, null);
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).renameContact("finished");
            }
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(237), false);
            }
            return;
        }
        if (iqStanza.errorType != null && iqStanza.errorType.equals("modify") && iqStanza.errorMessage.equals("bad-request")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showMessage(ResourceStrings.getString(228));
            }
            return;
        }
        if (iqStanza.errorType != null && iqStanza.errorType.equals("unknown")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(238), false);
            }
            return;
        }
        // Login and registration errors also stop the loop through notifyAllError; a roster error
        // only shows notice 241. Ids with other prefixes fall through to the call-error mapping.
        if (iqStanza.id != null) {
            if (iqStanza.id.startsWith("Jauth")) {
                this.notifyAllError(ResourceStrings.getString(239));
                return;
            }
            if (iqStanza.id.startsWith("Jreg")) {
                this.notifyAllError(ResourceStrings.getString(240));
                return;
            }
            if (iqStanza.id.startsWith("Jroster")) {
                for (int i = 0; i < this.listeners.size(); ++i) {
                    ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(241), false);
                }
                return;
            }
        } else if (iqStanza.textBody.equals("31 Unknown message id") && iqStanza.errorMessage.equals("internal-server-error")) {
            // With no id, this server text together with this message shows an alert for 5000 ms
            // over the main screen.
            IMLoader.showAlert(ResourceStrings.getString(242), ResourceStrings.getString(243), null, null, 5000, IMLoader.getMainScreen());
            return;
        }
        // The first substring found in the server text, in the order below, picks the message;
        // with no match the generic message is kept. Several texts share string 244. For example,
        // a text containing 'busy here' gives string 254.
        String text = iqStanza.textBody;
        String message = "Unexpected error has occurred. Please, contact our technical support: helpdesk@vendor.example";
        errorState = false;
        if (text.indexOf("General error") != -1) {
            message = new StringBuffer().append("General call error. ").append(ResourceStrings.getString(190)).toString();
            errorState = true;
            // Saves errorPending and restores it after setCallState, so any change that call makes
            // does not disturb the alternation below.
            boolean pending = this.errorPending;
            IMLoader.getClient().setCallState(false, null);
            this.errorPending = pending;
        } else if (text.indexOf("User or phone number does not exist") != -1) {
            message = ResourceStrings.getString(244);
        } else if (text.indexOf("User is offline") != -1) {
            message = ResourceStrings.getString(244);
        } else if (text.indexOf("No proxy found") != -1) {
            message = ResourceStrings.getString(245);
        } else if (text.indexOf("Session terminated") != -1) {
            message = ResourceStrings.getString(244);
        } else if (text.indexOf("No common codec found") != -1) {
            message = ResourceStrings.getString(246);
        } else if (text.indexOf("Sound I/O error") != -1) {
            message = ResourceStrings.getString(247);
        } else if (text.indexOf("Problem with remote sound device") != -1) {
            message = ResourceStrings.getString(248);
        } else if (text.indexOf("Call blocked by recipient") != -1) {
            message = ResourceStrings.getString(249);
        } else if (text.indexOf("Recipient not a friend") != -1) {
            message = ResourceStrings.getString(250);
        } else if (text.indexOf("Current user not authorized by recipient") != -1) {
            message = ResourceStrings.getString(251);
        } else if (text.indexOf("Sound recording error") != -1) {
            message = ResourceStrings.getString(252);
        } else if (text.indexOf("pstn number not found") != -1) {
            message = ResourceStrings.getString(199);
        } else if (text.indexOf("not enough funds available") != -1) {
            message = ResourceStrings.getString(253);
        } else if (text.indexOf("busy here") != -1) {
            message = ResourceStrings.getString(254);
        } else if (text.indexOf("no skypeout subscription") != -1) {
            message = "no skypeout subscription";
        }
        // Errors alternate. With errorPending clear, the error is shown and the flag set; with it
        // set, nothing is shown and the flag is cleared, so three call errors in a row show only
        // the first and the third. A shown error renames with 'finished'. The subscription message
        // then opens a link dialog and string 199 an alert over the previous screen; every other
        // message becomes a notice.
        if (!this.errorPending) {
            this.errorPending = true;
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).renameContact("finished");
            }
            if (message.equals("no skypeout subscription")) {
                ContactListScreen.showLinkDialog("", ResourceStrings.getString(99), "http://wap.vendor.example/java/skypeout.php", IMLoader.previousScreen);
                return;
            }
            if (message.equals(ResourceStrings.getString(199))) {
                IMLoader.showAlert("", message, null, AlertType.ERROR, -2, IMLoader.previousScreen);
                return;
            }
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(message, false);
            }
            return;
        }
        this.errorPending = false;
    }

    /**
     * A registration result shows notice 255 and sends onStart, and a roster result shows notice
     * 256. Any other id ends the initial phase: initialized is cleared, so handleIq ignores later
     * kind-0 results, and listeners refresh their screens. The id must be non-null.
     */
    private void handleIqResult(IqStanza iqStanza) {
        if (iqStanza.id.startsWith("Jreg")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(255), true);
            }
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).onStart();
            }
            return;
        }
        if (iqStanza.id.startsWith("Jroster")) {
            for (int i = 0; i < this.listeners.size(); ++i) {
                ((ChatUi)this.listeners.elementAt((int)i)).showNotice(ResourceStrings.getString(256), true);
            }
            return;
        }
        this.initialized = false;
        for (int i = 0; i < this.listeners.size(); ++i) {
            ((ChatUi)this.listeners.elementAt((int)i)).refreshScreen();
        }
    }

    /**
     * Stops runLoop after the current element without closing the connection.
     */
    private void markStopped() {
        this.stopped = true;
    }

    /**
     * Static accessors that give the anonymous thread and the command listener access to private
     * state; setStopped and setInput return the value they store.
     */
    public static boolean setStopped(ProtocolHandler protocolHandler, boolean bl) {
        protocolHandler.stopped = bl;
        return bl;
    }

    public static InputStream setInput(ProtocolHandler protocolHandler, InputStream inputStream) {
        protocolHandler.input = inputStream;
        return inputStream;
    }

    public static ConnectionBase getClient(ProtocolHandler protocolHandler) {
        return protocolHandler.client;
    }

    public static boolean isStopped(ProtocolHandler protocolHandler) {
        return protocolHandler.stopped;
    }

    public static ChatClient getSession(ProtocolHandler protocolHandler) {
        return protocolHandler.session;
    }

    public static void runLoopFor(ProtocolHandler protocolHandler) {
        protocolHandler.runLoop();
    }

    /**
     * The handler argument is unused, because the default-group check is static.
     */
    public static void notifyDefaultGroupRemovedFor(ProtocolHandler protocolHandler) {
        ProtocolHandler.notifyDefaultGroupRemoved();
    }
}
