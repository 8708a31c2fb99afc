/*
 * Drives one chat session over a socket-style transport. It picks a server by account type, builds
 * stanzas for presence, chat, SMS, roster and queries, and hands each serialized payload to a
 * BatchWriter that each connect call creates anew. connect queues the stream header and starts a
 * ConnectThread, which opens the stream, flushes pendingQueue and starts the ProtocolHandler. The
 * built-in ChatUi listener answers handler callbacks by sending the auth or register query, the
 * roster request or the stored presence, or by disconnecting and reconnecting. Static accessors
 * expose private state to that listener, the writer and the connect thread.
 */
package unnamed;

import core.IMLoader;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public final class ChatClient {
        /**
         * Resource texts read once when the class loads; the numbers are ResourceStrings indices.
         */
        public static String CONCURRENT_LOGIN_TEXT = ResourceStrings.getString(258);
        public static String SERVER_NOT_FOUND_TEXT = ResourceStrings.getString(228);
        public static String NOT_AUTHORIZED_TEXT = ResourceStrings.getString(239);

        /**
         * Set by each constructor call, so it holds the most recently built client; getInstance
         * and getActiveClient both return it, and both give null until one is built.
         */
        private static ChatClient instance;

        private ProtocolHandler dispatcher;

        /**
         * Set true by the listener's refreshScreen and false by disconnect and onResume;
         * keepAlive, disconnect and the writer's onError act on it.
         */
        public boolean loggedIn = false;

        /**
         * Payloads waiting for the output stream; flushQueue writes them oldest first, and
         * connect, disconnect and onResume empty it.
         */
        private Vector pendingQueue = new Vector();

        /**
         * Set true by the constructor; while true, ConnectThread schedules the keep-alive timer
         * and disconnect and onResume cancel it.
         */
        private boolean keepAliveEnabled = false;

        /**
         * Presence name of the session; connect sets it from its code, and disconnect resets it to
         * offline and statusMessage to a single space.
         */
        private String presence;
        public String statusMessage = "";

        // Maps a presence name to its numeric status code.
        public static int presenceToCode(String presence) {
                if (presence.equals("offline")) return 7;
                if (presence.equals("online")) return 1;
                if (presence.equals("away")) return 3;
                if (presence.equals("dnd")) return 5;
                if (presence.equals("na")) return 4;
                if (presence.equals("chat")) return 2;
                if (presence.equals("invisible")) return 6;
                if (presence.equals("offline_forwarding")) return 9;
                if (presence.equals("skypeout")) return 10;
                return 7;
        }

        /**
         * Inverse of presenceToCode. Code 8 and any unknown code map to offline, so an unknown
         * name or code round-trips to offline (7).
         */
        private static String codeToPresence(int presenceCode) {
                switch (presenceCode) {
                case 7:
                        return "offline";
                case 1:
                        return "online";
                case 3:
                        return "away";
                case 5:
                        return "dnd";
                case 4:
                        return "na";
                case 2:
                        return "chat";
                case 6:
                        return "invisible";
                case 9:
                        return "offline_forwarding";
                case 10:
                        return "skypeout";
                default:
                        return "offline";
                }
        }

        /**
         * Server indices chosen by connect, one Integer per rotating attempt, in order. Nothing
         * here removes entries, and because nextServerIndex wraps, one index can appear more than
         * once.
         */
        private Vector rotationHistory = new Vector();

        /**
         * When true, the next onStart sends the register query instead of the auth query and
         * clears the flag.
         */
        private boolean reconnecting;
        /**
         * Set by connectAs so that one connect keeps the host and port already on the transport;
         * connect clears it again.
         */
        private boolean skipRotation = false;
        public static String errorText = "";
        public static String statusNote = "";

        /**
         * Suffix for SMS ids; it starts at 1 and grows by one per sendSms, so ids run sms1, sms2
         * and so on.
         */
        private int messageCounter = 1;

        /**
         * Shared map from SMS id to "H:MM,user" text, filled by sendSms.
         */
        public static Hashtable smsTimestamps = new Hashtable();

        /**
         * Writer for the current connection, replaced by each connect; it is null before the first
         * connect, so sendPacket needs connect to have run.
         */
        private BatchWriter connectionHandler;

        private TimerTask keepAliveTask;
        private Timer keepAliveTimer;

        private ConnectionBase transport;

        private DataOutputStream output;

        /**
         * Starts offline with keep-alive on and registers itself as the shared instance. The
         * ProtocolHandler is created before the built-in listener is added, because addListener
         * delegates to it.
         */
        public ChatClient(ConnectionBase transport) {
                this.presence = "offline";
                this.transport = transport;
                this.keepAliveEnabled = true;
                instance = this;

                dispatcher = new ProtocolHandler(transport, this);

                addListener(new ChatUi() {
                        private final ChatClient client;

                        {
                                this.client = ChatClient.this;
                        }

                        // After a reconnect the register query is sent; otherwise the auth query
                        // goes to the fixed local host name.
                        public final void onStart() {
                                if (ChatClient.isReconnecting(this.client)) {
                                        ChatClient.setReconnecting(this.client, false);
                                        this.client.requestContacts();
                                        return;
                                }
                                this.client.requestSelf();
                        }

                        // Marks the session logged in, which enables keep-alives and the logout
                        // presence, then asks for the roster.
                        public final void refreshScreen() {
                                ChatClient.setLoggedIn(this.client, true);
                                IqStanza iqStanza;
                                (iqStanza = new IqStanza()).type = "get";
                                iqStanza.query = new RosterIq();

                                this.client.sendPacket(iqStanza.serialize());
                        }

                        // Resends the stored presence and status through setPresence; a stored
                        // offline presence disconnects instead.
                        public final void onStop() {
                                this.client.setPresence(ChatClient.getPresence(this.client), ChatClient.getStatusMessage(this.client));
                        }

                        // Any message disconnects the shared client; the payload itself is not
                        // shown here.
                        public final void showMessage(String payload) {
                                ChatClient.getActiveClient().disconnect();
                        }

                        // Moves the session to the given host and port. The presence code and
                        // status are read first, because disconnect resets them to offline. After
                        // a one-second pause the transport is retargeted, and connectAs keeps that
                        // target instead of rotating.
                        public final void addContact(String host, String port) {
                                int presenceCode = ChatClient.getInstance().getPresenceCode();
                                String statusMessage = ChatClient.getInstance().statusMessage;

                                ChatClient.getInstance().disconnect();
                                try {
                                Thread.sleep(1000L);
                                } catch (Exception e) { }

                                ChatClient.setTransportTarget(host, port);
                                ChatClient.getInstance().connectAs(presenceCode, statusMessage);
                        }

                        public final void onResume() {
                                // Stops the writer and the reader, cancels the keep-alive and empties
                                // the pending queue. It then waits two seconds, shows the cleared
                                // main screen and connects again with the same presence.
                                ChatClient.setLoggedIn(this.client, false);
                                if (ChatClient.getConnectionHandler(this.client) != null) {
                                        ChatClient.getConnectionHandler(this.client).stop();
                                }
                                if (ChatClient.isKeepAliveEnabled(this.client)) {
                                        ChatClient.getKeepAliveTask(this.client).cancel();
                                        ChatClient.getKeepAliveTimer(this.client).cancel();
                                }
                                ChatClient.getQueue(this.client).removeAllElements();
                                // Closes the lost socket, so that the next stream header is queued
                                // for the new one instead of being written to the old one.
                                ChatClient.getDispatcher(this.client).stop();
                                try {
                                        Thread.sleep(2000L);
                                } catch (Exception e) {
                                }
                                IMLoader.getMainScreen().clearContacts();
                                IMLoader.getMainScreen().refreshAllContacts();
                                IMLoader.show(IMLoader.getMainScreen());
                                this.client.connect(this.client.getPresenceCode(), this.client.statusMessage);
                        }

                        // The remaining callbacks do nothing in this listener.
                        public final void updateContacts(ContactAddress contact, String nickname, Vector groups) {
                        }

                        public final void setStatus(ContactAddress contact, String text) {
                        }

                        public final void addMessage(ContactAddress contact, int mid, String timestamp, String fwdProxy, String text) {
                        }

                        public final void showNotice(String contact, boolean requiresAction) {
                        }

                        public final void onReconnect() {
                        }

                        public final void showContact(ContactAddress contact) {
                        }

                        public final void showError(String error) {
                        }

                        public final void showWarning(String warning) {
                        }

                        public final void showInfo(String info) {
                        }

                        public final void showDialog(String username, String text) {
                        }

                        public final void removeContact(String contactId) {
                        }

                        public final void blockContact(String contactId) {
                        }

                        public final void renameContact(String contactId) {
                        }

                        public final void updateContact(String userId, String trType) {
                        }
                });
        }

        public static ChatClient getInstance() {
                return instance;
        }

        /**
         * Chooses the host list by account type in the same way as connect and nextServerIndex, so
         * the three must stay in step. It returns false once the number of rotating attempts
         * equals the list length; with three hosts and history [2, 0, 1] it returns false.
         */
        public final boolean hasMoreHosts() {
                int totalHosts;
                if (Settings.accountIndex == 2) {
                        totalHosts = IMLoader.hosts.length;
                } else if (Settings.accountIndex != 37 && Settings.accountIndex != 1) {
                        totalHosts = IMLoader.primaryHosts.length;
                } else {
                        totalHosts = IMLoader.fallbackHosts.length;
                }
                if (rotationHistory.size() == totalHosts) {
                        return false;
                }
                return true;
        }

        /**
         * Sets the host and port on the shared client's transport, which must be a
         * SocketConnection. A port that does not parse leaves the old port, while the host still
         * changes.
         */
        public static void setTransportTarget(String host, String port) {
                ((SocketConnection) getInstance().transport).host = host;
                try {
                        getInstance().transport.setPort(Integer.parseInt(port));
                } catch (NumberFormatException e) {
                }
        }

        /**
         * Stores both values first. online sends only a status, invisible sends an empty status,
         * and any other name is sent as the show value with the status. offline sends nothing and
         * disconnects, which then resets the stored values.
         */
        public final void setPresence(String presence, String statusMessage) {
                this.presence = presence;
                this.statusMessage = statusMessage;

                PresenceInfo presenceInfo = new PresenceInfo();
                if (presence.equals("online")) {
                        if (statusMessage.equals("")) {
                                presenceInfo.status = "";
                        } else {
                                presenceInfo.status = statusMessage;
                        }
                } else if (presence.equals("offline")) {
                        disconnect();
                        return;
                } else if (presence.equals("invisible")) {
                        presenceInfo.show = "invisible";
                        presenceInfo.status = "";
                } else {
                        presenceInfo.show = presence;
                        presenceInfo.status = statusMessage;
                }

                sendPacket(presenceInfo.toXml());
        }

        public final void setPresenceByCode(int presenceCode, String statusMessage) {
                setPresence(codeToPresence(presenceCode), statusMessage);
        }

        /**
         * Connects to whatever host and port the transport already has, such as those set by
         * setTransportTarget.
         */
        public final void connectAs(int presenceCode, String statusMessage) {
                this.skipRotation = true;
                this.connect(presenceCode, statusMessage);
        }

        /**
         * Returns the index after the last one tried, wrapping to 0 at the end of the account's
         * host list; with four hosts, a last index of 3 gives 0. It needs a non-empty history,
         * which connect ensures before calling it.
         */
        private int nextServerIndex() {
                int totalHosts;

                int index;
                if (Settings.accountIndex == 2) {
                        index = ((Integer) rotationHistory.lastElement()).intValue() + 1;
                        totalHosts = IMLoader.hosts.length;
                } else {
                        index = ((Integer) rotationHistory.lastElement()).intValue() + 1;
                        if (Settings.accountIndex == 37 || Settings.accountIndex == 1) {
                                totalHosts = IMLoader.fallbackHosts.length;
                        } else {
                                totalHosts = IMLoader.primaryHosts.length;
                        }
                }

                if (index >= totalHosts) {
                        index = 0;
                }

                return index;
        }

        /**
         * Account type 2 uses the main host and port lists, 37 and 1 the fallback lists, and every
         * other type the primary lists; hosts and ports are indexed together.
         */
        public final void connect(int presenceCode, String statusMessage) {
                String[] hosts;
                int[] ports;

                if (Settings.accountIndex == 2) {
                        hosts = IMLoader.hosts;
                        ports = IMLoader.ports;
                } else if (Settings.accountIndex == 37 || Settings.accountIndex == 1) {
                        hosts = IMLoader.fallbackHosts;
                        ports = IMLoader.fallbackPorts;
                } else {
                        hosts = IMLoader.primaryHosts;
                        ports = IMLoader.primaryPorts;
                }

                // The first attempt picks a random server, later ones rotate through the list.
                if (!this.skipRotation) {
                        int nextIndex;

                        if (this.rotationHistory.size() == 0) {
                                Random random = new Random(System.currentTimeMillis());
                                // Seeded with the current time; the absolute value modulo the list
                                // length gives the index, so 17 with five hosts picks index 2.
                                nextIndex = Math.abs(random.nextInt()) % hosts.length;
                        } else {
                                nextIndex = nextServerIndex();
                        }

                        ((SocketConnection) this.transport).host = hosts[nextIndex];
                        this.transport.setPort(ports[nextIndex]);

                        // Recorded so that hasMoreHosts can count attempts and nextServerIndex
                        // knows the last server.
                        this.rotationHistory.addElement(new Integer(nextIndex));
                }
                this.skipRotation = false;

                // Stored before connecting, so that onStop can send this presence and reconnects
                // can reuse it.
                this.presence = codeToPresence(presenceCode);
                this.statusMessage = statusMessage;

                this.connectionHandler = new BatchWriter() {
                        private final ChatClient client;

                        {
                                this.client = ChatClient.this;
                        }

                        // Writes the payload straight to the current output stream.
                        public final void send(String payload) throws IOException {
                                ChatClient.writeLineOf(this.client, payload);
                        }

                        // Puts the string back on pendingQueue and, while logged in, notifies each
                        // listener. The built-in listener's showMessage then disconnects, which
                        // empties that queue again.
                        public final void onError(String message) {
                                synchronized (this) {
                                        ChatClient.getQueue(this.client).addElement(message);

                                        if (this.client.loggedIn) {
                                                for (int i = 0; i < ChatClient.getDispatcher(this.client).listeners.size(); i++) {
                                                        ((ChatUi) ChatClient.getDispatcher(this.client).listeners.elementAt(i)).showMessage("Connection to the server failed. Please try again.");
                                                }
                                        }
                                }
                        }
                };
                // Drops payloads and the output stream left over from an earlier connection. The
                // stream opening goes to the writer before the connect thread starts, and waits in
                // pendingQueue until that thread sets the new stream.
                this.pendingQueue.removeAllElements();
                this.output = null;
                sendPacket((new StreamHeader("")).toXml());

                // Opening the socket, flushing the queue and starting the handler run on this new
                // thread, not on the caller's.
                new ConnectThread(this).start();
        }

        /**
         * A presence with a blank status is sent only while logged in, and it is sent before the
         * writer is stopped further down.
         */
        public final void disconnect() {
                if (loggedIn) {
                        PresenceInfo presenceInfo = new PresenceInfo();
                        presenceInfo.status = " ";

                        sendPacket(presenceInfo.toXml());

                        loggedIn = false;
                }
                // Contact entries are cleared here and again after the handler and writer have
                // stopped.
                ContactList2.entries.removeAllElements();
                this.presence = "offline";
                this.statusMessage = " ";
                pendingQueue.removeAllElements();
                // Listeners are told before the handler stops.
                for (int i = 0; i < dispatcher.listeners.size(); i++) {
                        ((ChatUi) dispatcher.listeners.elementAt(i)).onReconnect();
                }
                dispatcher.stop();
                if (connectionHandler != null) {
                        connectionHandler.stop();
                }
                ContactList2.entries.removeAllElements();
                // The catch absorbs the error from a task or timer that was never created, as when
                // no connect thread got that far.
                if (this.keepAliveEnabled) {
                        try {
                                keepAliveTask.cancel();
                                keepAliveTimer.cancel();
                        } catch (Exception ex) {
                        }
                }
        }

        public final int getPresenceCode() {
                return presenceToCode(presence);
        }

        private static String localhostName() {
                return "skype.localhost";
        }

        /**
         * Sends an IqStanza with default fields, only while logged in; ConnectThread's timer calls
         * it through keepAliveFor.
         */
        private void keepAlive() {
                if (loggedIn) {
                        IqStanza iqStanza = new IqStanza();
                        sendPacket(iqStanza.serialize());
                }
        }

        /**
         * Addresses the message with the contact's id as parsed by ContactAddress.
         */
        public final void sendChat(Contact2 contact2, String text) {
                ContactAddress contact = new ContactAddress(contact2.contactId);
                OutgoingMessage outgoingMessage = new OutgoingMessage();
                outgoingMessage.to = contact.address();
                outgoingMessage.body = text;
                outgoingMessage.type = "chat";

                sendPacket(outgoingMessage.toXml());
        }

        /**
         * A text signal carries signalType as its body; otherwise an empty signal is sent and
         * signalType is ignored.
         */
        public final void sendSignal(boolean textSignal, String signalType) {
                OutgoingMessage outgoingMessage = new OutgoingMessage();

                if (textSignal) {
                        outgoingMessage.textSignal = true;
                        outgoingMessage.body = signalType;
                } else {
                        outgoingMessage.emptySignal = true;
                }

                sendPacket(outgoingMessage.toXml());
        }

        /**
         * contact must contain "@"; the part before it is stored with the send time under the new
         * id.
         */
        public final void sendSms(String contact, String text) {
                OutgoingMessage outgoingMessage = new OutgoingMessage();
                String smsId = "sms" + String.valueOf(messageCounter++);
                outgoingMessage.id = smsId;
                outgoingMessage.to = contact;
                outgoingMessage.body = text;
                outgoingMessage.type = "sms";
                outgoingMessage.thread = null;
                int hour = Calendar.getInstance().get(Calendar.HOUR);
                if (Calendar.getInstance().get(Calendar.AM_PM) == 1) {
                        hour += 12;
                }
                int minutes = Calendar.getInstance().get(Calendar.MINUTE);
                String mins = String.valueOf(minutes);
                // Pads single-digit minutes, so 5 becomes "05".
                if (minutes <= 9) {
                        mins = "0" + String.valueOf(minutes);
                }
                // HOUR runs 0 to 11, and adding 12 for PM gives 24-hour time; at 3:05 PM, sending
                // to "alice@host" stores "15:05,alice".
                smsTimestamps.put(smsId, String.valueOf(hour) + ":" + mins + "," + contact.substring(0, contact.indexOf("@")));
                sendPacket(outgoingMessage.toXml());
        }

        public final void addListener(ChatUi listener) {
                this.dispatcher.addListener(listener);
        }

        /**
         * Sends a message with no id or thread that carries only the given flag.
         */
        public final void sendStatusFlag(int statusFlag) {
                OutgoingMessage outgoingMessage = new OutgoingMessage();
                outgoingMessage.id = null;
                outgoingMessage.thread = null;
                outgoingMessage.setFlag(true, statusFlag);

                sendPacket(outgoingMessage.toXml());
        }

        /**
         * Sends a register get query with a fresh id from IdGenerator.
         */
        public final void requestContacts() {
                IqStanza iqStanza = new IqStanza();
                iqStanza.id = IdGenerator.nextRegId();
                iqStanza.type = "get";
                iqStanza.query = new RegisterIq();

                sendPacket(iqStanza.serialize());
        }

        /**
         * Auth get query with a fresh auth id, addressed to the fixed local host name.
         */
        public final void requestSelf() {
                IqStanza iqStanza = new IqStanza();
                iqStanza.id = IdGenerator.nextAuthId();
                iqStanza.type = "get";
                iqStanza.to = localhostName();
                iqStanza.query = new AuthIq();

                sendPacket(iqStanza.serialize());
        }

        /**
         * Clears the handler's errorPending flag, then hands the payload to the current writer's
         * enqueue.
         */
        public final void sendPacket(String payload) {
                this.dispatcher.errorPending = false;

                connectionHandler.enqueue(payload);
        }

        /**
         * Sends a roster set for the contact, then the subscribe presence that asks the contact.
         */
        public final void sendContactUpdate(ContactAddress contact, String nickname, Vector groups) {
                IqStanza iqStanza = new IqStanza();
                iqStanza.id = IdGenerator.nextRosterId();
                iqStanza.type = "set";
                iqStanza.from = localhostName();

                RosterIq rosterIq = new RosterIq();
                ContactUpdate contactUpdate = new ContactUpdate(contact, nickname, groups);
                rosterIq.addItem(contactUpdate);
                iqStanza.query = rosterIq;

                PresenceInfo subscribe = new PresenceInfo();
                subscribe.to = contact.address();
                subscribe.type = "subscribe";
                subscribe.id = IdGenerator.nextAddId();

                sendPacket(iqStanza.serialize());
                sendPacket(subscribe.toXml());
        }

        /**
         * Sends a roster set whose single item has subscription remove and no nickname or groups.
         */
        public final void removeContact(ContactAddress contact) {
                IqStanza iqStanza = new IqStanza();
                iqStanza.id = IdGenerator.nextRosterId();
                iqStanza.type = "set";
                iqStanza.from = localhostName();

                ContactUpdate contactUpdate = new ContactUpdate(contact, null, null);
                contactUpdate.subscription = "remove";

                RosterIq rosterIq = new RosterIq();
                rosterIq.addItem(contactUpdate);
                iqStanza.query = rosterIq;

                sendPacket(iqStanza.serialize());
        }

        /**
         * Sends a voice-type presence with the given channel data as its users and priority 0;
         * sendInfo does the same with type info.
         */
        public final void sendVoice(Vector channelData) {
                PresenceInfo presenceInfo = new PresenceInfo();
                presenceInfo.type = "voice";

                presenceInfo.users = channelData;
                presenceInfo.priority = 0;

                sendPacket(presenceInfo.toXml());
        }

        public final void sendInfo(Vector channelData) {
                PresenceInfo presenceInfo = new PresenceInfo();
                presenceInfo.type = "info";

                presenceInfo.users = channelData;
                presenceInfo.priority = 0;

                sendPacket(presenceInfo.toXml());
        }

        /**
         * Writes queued payloads oldest first, under the client's lock. An entry is removed only
         * after its write returns; a failed write ends the flush with its exception.
         */
        private void flushQueue() throws Exception {
                synchronized (this) {
                        while (pendingQueue.size() > 0) {
                                try {
                                        writeLine((String) pendingQueue.elementAt(0));
                                        pendingQueue.removeElementAt(0);
                                } catch (Exception e) {
                                        throw e;
                                }
                        }
                }
        }

        /**
         * Encodes the payload as UTF-8 and flushes after each one; output must already have been
         * set by ConnectThread.
         */
        private void writeLine(String payload) throws IOException {
                output.write(payload.getBytes("UTF-8"));
                output.flush();
        }

        /**
         * The static accessors below let the anonymous listener, the writer and ConnectThread read
         * and set private fields; each setter returns the value it set.
         */
        public static void writeLineOf(ChatClient client, String payload) throws IOException {
                client.writeLine(payload);
        }

        public static Vector getQueue(ChatClient client) {
                return client.pendingQueue;
        }

        public static ProtocolHandler getDispatcher(ChatClient client) {
                return client.dispatcher;
        }

        public static ConnectionBase getTransport(ChatClient client) {
                return client.transport;
        }

        public static DataOutputStream setOutput(ChatClient client, DataOutputStream output) {
                return client.output = output;
        }

        public static void flushPending(ChatClient client) throws Exception {
                client.flushQueue();
        }

        public static boolean isKeepAliveEnabled(ChatClient client) {
                return client.keepAliveEnabled;
        }

        public static TimerTask setKeepAliveTask(ChatClient client, TimerTask keepAliveTask) {
                return client.keepAliveTask = keepAliveTask;
        }

        public static void keepAliveFor(ChatClient client) {
                client.keepAlive();
        }

        public static Timer setKeepAliveTimer(ChatClient client, Timer keepAliveTimer) {
                return client.keepAliveTimer = keepAliveTimer;
        }

        public static TimerTask getKeepAliveTask(ChatClient client) {
                return client.keepAliveTask;
        }

        public static Timer getKeepAliveTimer(ChatClient client) {
                return client.keepAliveTimer;
        }

        public static boolean isReconnecting(ChatClient client) {
                return client.reconnecting;
        }

        public static boolean setReconnecting(ChatClient client, boolean reconnecting) {
                return client.reconnecting = reconnecting;
        }

        public static boolean setLoggedIn(ChatClient client, boolean loggedIn) {
                return client.loggedIn = loggedIn;
        }

        public static String getPresence(ChatClient client) {
                return client.presence;
        }

        public static String getStatusMessage(ChatClient client) {
                return client.statusMessage;
        }

        /**
         * Same shared instance as getInstance.
         */
        public static ChatClient getActiveClient() {
                return instance;
        }

        public static BatchWriter getConnectionHandler(ChatClient client) {
                return client.connectionHandler;
        }
}
