/*
 * Reads XML stanzas from a Connection2 on a background thread and turns each one into
 * MessageHandler callbacks or into replies sent through JabberTransport.sendRaw. startReading
 * opens the input and runs runReader. That loop hands each event to dispatchStanza, which routes
 * stream opens, stream errors and iq, message, presence and error elements to their handlers and
 * skips anything else. Handlers share state: sessionId, taken from a stream open, salts the auth
 * reply; rosterReceived, reset by that reply, lets the next roster result fire onReady; running
 * gates iq acknowledgements. stop and cancel set stopped, which the loop checks before each stanza
 * and which silences exception handling.
 */
package unnamed;

import core.IMLoader;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads data from the connection in a separate thread.
 * Notifies registered listeners after receiving and parsing the data.
 */
public class SkypeStreamReader {
    /**
     * The connection supplies the input stream and is closed by stop.
     */
    private Connection2 connection;
    private DataInputStream input;
    /**
     * Gates kind 0 iq results in handleIq. handleIqAck clears it on the first ack whose id has
     * neither the Jreg nor the Jroster prefix.
     */
    private boolean running = true;
    /**
     * Volatile because stop and cancel may run on another thread while the reader thread polls it.
     */
    private volatile boolean stopped = false;
    /**
     * Makes onReady fire only for the first roster result after each auth reply.
     */
    private boolean rosterReceived = false;
    /**
     * Listeners are notified in the order they were added. Each broadcast loops over the whole
     * vector.
     */
    private Vector listeners;
    /**
     * Taken from the stream open that carries no redirect. It is sent back as the salt of the auth
     * reply, so it stays null if no such stream open has been seen.
     */
    private String sessionId;
    /**
     * Rebuilt on every runReader call. Each handler builds its packet object from this shared
     * parser at the current event.
     */
    private XmlReader parser;
    private JabberTransport controller;

    /**
     * Constructs new reader working with the given connection
     */
    public SkypeStreamReader(Connection2 connection, JabberTransport controller) {
        this.connection = connection;
        this.controller = controller;
        listeners = new Vector(); // of MessageHandler
    }

    /**
     * Starts reading the stream in a separate thread
     */
    public void startReading() {
        // Opening the input and reading both happen on this thread, so the caller of startReading
        // never waits on the connection. The flag is reset here, so a stop that comes before the
        // thread runs holds.
        stopped = false;
        new Thread() {
            public void run() {
                try {
                    input = connection.openInput();
                } catch (Exception e) {
                    // A failure to open after stop is expected, so it neither disconnects nor
                    // notifies anyone.
                    if (stopped) return;
                    // Opening failed without a stop, so the transport is disconnected and
                    // runReader never starts.
                    controller.disconnect();
                    return;
                }
                runReader();
            }
        }.start();
    }

    /**
     * Runs the loop receiving and parsing the incoming data
     */
    private void runReader() {
        try {
            // running is reset on every run, and stopped by startReading, so that a reader
            // cancelled earlier loops again once restarted.
            running = true;
            // The parser reads characters from the raw stream through the platform default charset
            // of InputStreamReader.
            parser = new XmlReader(new InputStreamReader(input));
            parser.start();
            // The loop runs until the next event has type 8. Any exception thrown by the parser or
            // by a handler leaves the loop and goes to the catch below.
            while (parser.peek().getType() != 8) {
                if (stopped) {
                    return;
                }
                parser.peek();
                dispatchStanza(parser);
            }
        }
        catch (Exception e) {
            // After stop or cancel, a read failure is treated as the expected result of closing,
            // and no reconnect is triggered.
            if (stopped) {
                return;
            }

            // With no server left to try, the transport disconnects and listeners get onClose.
            // Otherwise the reader marks itself stopped and onRetry lets listeners reconnect.
            if (!controller.hasUntriedServers()) {
                controller.disconnect();
                for (int i = 0; i < listeners.size(); i++)
                    ((MessageHandler) listeners.elementAt(i)).onClose();
            } else {
                cancel();
                for (int i = 0; i < listeners.size(); i++)
                    ((MessageHandler) listeners.elementAt(i)).onRetry();
            }
        }
    }

  /**
   * Notifies listeners about error and tries to reconnect
   */
  private void reportError(String description) {
    // Every listener first sees the message, then is asked to retry. The reader then marks itself
    // stopped, so the loop returns before the next stanza.
    for (int i = 0; i < listeners.size(); i++) {
      ((MessageHandler) listeners.elementAt(i)).onUserMessage(description, false);
    }
    for (int i = 0; i < listeners.size(); i++) {
      ((MessageHandler) listeners.elementAt(i)).onRetry();
    }
    cancel();
  }

    /**
     * Invoked when complete Packet is read, parses packet and distributes it to
     * an appropriate handler
     */
    private void dispatchStanza(XmlReader xmlReader) throws Exception {

        // Only a type 16 event named "stream" counts as a stream error. Start events of type 64
        // are routed by element name, and every other event, including unknown element names, is
        // skipped whole.
        ParseEvent event = xmlReader.peek();
        if (event.getType() == 64 && event.getName().equals("stream")) {
            handleStreamOpen();
        } else if (event.getType() == 16 && event.getName().equals("stream")) {
            handleStreamError();
        } else if (event.getType() == 64 && event.getName().equals("iq")) {
            handleIq();
        } else if (event.getType() == 64 && event.getName().equals("message")) {
            handleMessage();
        } else if (event.getType() == 64 && event.getName().equals("presence")) {
            handlePresence();
        } else if (event.getType() == 64 && event.getName().equals("error")) {
            handleError();
        } else {
            xmlReader.skip();
        }
    }

    /**
     * Stops running thread
     */
    public void stop() {
        // stopped is set before closing, so an exception caused by the close reaches a catch that
        // sees stopped and returns quietly.
        stopped = true;
        if (connection != null) connection.closeAsync();
    }

    public void addListener(MessageHandler listener) {
        listeners.addElement(listener);
    }

    /**
     * Handles the start tag for <stream> element, either reporting a redirect
     * to the listeners or storing the session id and notifying about the start
     */
    private void handleStreamOpen() throws Exception {
        // A redirect and a session start are exclusive. Only the non-redirect branch stores
        // sessionId and fires onStart.
        StreamResponse resp = new StreamResponse(parser);

        // A redirect pair goes to every listener as two separate values, and the sessionId held so
        // far is kept.
        if (resp.hasPair()) {
            for (int i = 0; i < listeners.size(); i++)
                ((MessageHandler) listeners.elementAt(i)).onRedirect(resp.getPairFirst(), resp.getPairSecond());
        } else {
            // Overwritten on every non-redirect stream open. A later auth reply uses the latest
            // value.
            sessionId = resp.getSessionId();
            for (int i = 0; i < listeners.size(); i++)
                ((MessageHandler) listeners.elementAt(i)).onStart();
        }

    }

    /**
     * Handles the stream errors recevied from the server
     */
    private void handleStreamError() throws IOException {
        // Every listener gets the same fixed text. The stream element itself is not read here.
        for (int i = 0; i < listeners.size(); i++) {
            ((MessageHandler) listeners.elementAt(i)).onError("Connection error.");
        }
    }

  /**
   * Handles error elements, reporting failed logins to listeners
   */
  private void handleError() throws Exception {
    // Parses the error element. Only a not-logged-in result is reported, and any other error is
    // dropped silently.
    SkypeStatusCheck p = new SkypeStatusCheck(parser);

    if (p.isNotLoggedIn()) {
      for (int i = 0; i < listeners.size(); i++) {
        ((MessageHandler) listeners.elementAt(i)).onError("Please make sure you've entered your Skype Name and Password correctly, and try again");
      }
    }
  }

    /**
     * Handles message packets, distributes to listeners
     */
    private void handleMessage() throws Exception {
       // Checks run in a fixed order: error type, nick, topic, info, warning, login, and then a
       // plain body. Only the first match is delivered.
       ChatMessage p = new ChatMessage(parser);

        if (p.getType()!=null && p.getType().equals("error")) {
            //recepient choose not to be disturbed now and cant be contacted.
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onUserMessage(" chose not to be disturbed now, and can not be contacted.", false);
            }
        } else if (p.isNick()) {
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onNick(p.getBody());
            }
        
        } else if (p.isTopic()) {
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onTopic(p.getBody());
            }
        } else if (p.isInfo()) {
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onInfo(p.getBody());
            }
        } else if (p.isWarning()) {
            // A warning whose reason is "not subscribed" is sent as the marker "-1" instead of its
            // body. getReason must not be null here.
            for(int i=0; i<listeners.size(); i++) {
                 ((MessageHandler)listeners.elementAt(i)).
                    onWarning(
                       p.getReason().equals("not subscribed")?"-1":p.getBody()
                    );
                }
        } else if (p.isLogin()) {
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onLogin(p.getBody());
            }
        } else if (p.getBody()!=null && !p.getBody().equals("")) {
            // A plain body is delivered through onPresence with the sender's address. Messages
            // from an empty sender are dropped, and getFrom must not be null.
            if (!p.getFrom().equals("")) {
                for(int i=0; i<listeners.size(); i++) {
                    ((MessageHandler)listeners.elementAt(i)).onPresence(new SkypeAddress(p.getFrom()), p.getBody());
                }
            }
        }
    }

    /**
     * Handles presence packets, distributes to listeners
     */
    private void handlePresence() throws Exception {
       // show defaults to "offline". A non-empty show wins. Otherwise the type decides, and any
       // other or absent type falls back to "skypeout" when the sender starts with '+' (for
       // example "+100") and to "online" otherwise.
       Presence p = new Presence(parser);
        String show = "offline";

        if (p.getShow() != null && !p.getShow().equals(""))
            show = p.getShow();
        else if (p.getType() != null) {
            String type = p.getType();
            // Subscription requests and refusals leave here and produce no status callbacks.
            if (type.equals("unsubscribed") || type.equals("subscribe")) {
                handleSubscription(p);
                return;
            }

            if(type.equals("unavailable")) {
                show = "offline";
            } else if(type.equals("error")) {
                // An error for an add request (id such as "Jadd_4") removes the contact and tells
                // listeners. Every error presence returns without a status callback.
                if(p.getId() !=null && p.getId().startsWith("Jadd")){
                    controller.removeContact(new SkypeAddress(p.getFrom()));
                    for(int i=0; i<listeners.size(); i++)
                        ((MessageHandler)listeners.elementAt(i)).onUserMessage("Error adding contact, this user may not exist", false);
                }
                return;
            } else if(p.getFrom().charAt(0)=='+') {
                show = "skypeout";
            } else {
                show = "online";
            }
        } else {
            if (p.getFrom().charAt(0)=='+') {
                show = "skypeout";
            } else {
                show = "online";
            }
        }

        // A voice presence only raises an alert carrying show. A presence sent from our own
        // address reports our status as a server code. Others become a contact status change, but
        // only when they carry neither a jid nor a roster name.
        if(p.getType() != null && p.getType().equals("voice")) {
            for(int i=0; i<listeners.size(); i++)
                ((MessageHandler)listeners.elementAt(i)).onAlert(show);
        } else if(p.getFrom().equals(p.getTo())){
            for(int i=0; i<listeners.size(); i++)
                ((MessageHandler)listeners.elementAt(i)).onServerCode(
                        JabberTransport.toStatusCode(show),
                        p.getStatus() != null ? p.getStatus() : ""
                );
        } else if(p.getJid() == null && p.getRosterName() == null) {
          for(int i=0; i<listeners.size(); i++)
              ((MessageHandler)listeners.elementAt(i)).onStatusChange(
                      new SkypeAddress(p.getFrom()),
                      JabberTransport.toStatusCode(show),
                      p.getStatus() != null ? p.getStatus() : ""
              );
        }
    }

    /**
     * Presence stanzas received as a result of subscription
     * or unsubscription are currently ignored
     */
    private void handleSubscription(Presence p) {
    }

    /**
     * Parses data received as <iq> stanza and notifies all registered listeners
     * in response to this data
     */
    private void handleIq() throws Exception {
      // Kind 1 is the login query, and its type must not be null. Kind 0 results count only while
      // running is set. Kinds 2 and 4 are handled whatever their type. An "error" type reaches
      // handleIqError only when no earlier branch matched.
      IqPacket p = new IqPacket(parser);

        if (p.getKind() == 1 && p.getType().equals("result")) {
            handleLoginResult(p);
        } else if (p.getKind() == 0 && p.getType() != null && p.getType().equals("result")) {
          if (running) handleIqAck(p);
        } else if (p.getKind() == 2) {
            handleRosterResult(p);
        } else if (p.getKind() == 3 && p.getType() != null && p.getType().equals("result")) {
            handleRegisterResult(p);
        } else if (p.getKind() == 4) {
            handleInvite(p);
        } else if (p.getType() != null && p.getType().equals("error")) {
            handleIqError(p);
        }
    }

    /**
     * Answers the server's authentication query with the stored
     * credentials and client data
     */
    private void handleLoginResult(IqPacket p) {
        // The incoming query is read only to see whether it asks for authentication.
        AuthQuery q = (AuthQuery) p.getPayload();
        AuthQuery ack = new AuthQuery();

        // Salted with the session id from the last stream open, or null if none has arrived.
        ack.setSalt(sessionId);

        // Credentials and phone fields come from the stored settings for network 'K'.
        Hashtable settings = SettingsStore.getInstance().loadSettings('K');
        String login = (String)settings.get("login");
        String password = (String)settings.get("password");
        String ccode = (String)settings.get("ccode");
        String phone = (String)settings.get("phone");

        ack.setUsername(login);
        ack.setPassword(password);

    // One flag chooses between sending a license value and sending the install code, its checksum,
    // a fixed key and the login as addon.
    if(SettingsStore.getInstance().readBoolean2()){
        ack.setLicense(SettingsStore.getInstance().getSkypeUser());

    } else {
        ack.setInstCode(RegistrationClient.instCode);
        ack.setChecksum(RegistrationClient.computeChecksum(RegistrationClient.instCode));
        ack.setKey("1505s");
        ack.setAddon(login);
    }
    ack.setImei(SettingsStore.getInstance().getSkypePassword());

    ack.setProduct("IM_SKYPE_MIDP_B");
    ack.setVersion("1");

        ack.setDevice(ClientId.getDevice());
        ack.setCversion(System.getProperty(IMLoader.getInstance().getProperty("MIDlet-Version")));
        // The number is country code and phone joined, for example "1" and "2345" give "12345". It
        // is "" when either is missing or empty.
        if(ccode!=null && phone!=null && !ccode.equals("") && !phone.equals("")){
            ack.setNumber(ccode + phone);
        } else {
            ack.setNumber("");
        }

        if (q.getAuthentication() != null) {
            ack.setAuthentication("ntlm");
        }

        IqPacket iq = new IqPacket();
        iq.setTo("skype.localhost");
        // The Jauth id prefix is what handleIqError uses to recognise a failed login.
        iq.setId(IdGenerator.nextAuthId());
        iq.setPayload(ack);
        iq.setType("set");
        controller.sendRaw(iq.getTitle());

        // Reset after sending, so the first roster result of this session fires onReady again.
        rosterReceived = false;
    }

    /**
     * Parses and processes incoming roster query results,
     */
    private void handleRosterResult(IqPacket p) {
        // Entries with subscription "remove" go to onRosterItemRemoved and all others to
        // onRosterItem. A null item list fires neither these calls nor onReady.
        RosterQuery q = (RosterQuery) p.getPayload();
        Vector items = q.getItems();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                RosterItem item = (RosterItem) items.elementAt(i);
                String sub = item.getSubscription();
                if (sub != null && sub.equals("remove")) {
                    for (int j=0; j<listeners.size(); j++) {
                        ((MessageHandler)listeners.elementAt(j)).onRosterItemRemoved(new SkypeAddress(item.getJid()));
                    }
                } else {
                    for (int j=0; j<listeners.size(); j++) {
                        ((MessageHandler)listeners.elementAt(j)).onRosterItem(new SkypeAddress(item.getJid()), item.getNickname(), item.getGroups(), false);
                    }
                }
            }

            // onReady fires once per auth reply, even when the item list is empty but not null.
            if (!rosterReceived) {
                rosterReceived = true;
                for (int j=0; j<listeners.size(); j++) {
                    ((MessageHandler)listeners.elementAt(j)).onReady();
                }

            }
        }
    }

    /**
     * Sends a registration request when the result reports
     * that the user is not registered
     */
    private void handleRegisterResult(IqPacket iqp)
    {
        RegisterQuery rq = (RegisterQuery) iqp.getPayload();
        // Only an unregistered result triggers a request. Its Jreg id lets handleIqAck and
        // handleIqError recognise the answer.
        if (!rq.isRegistered()) {
            IqPacket iq = new IqPacket();
            iq.setId(IdGenerator.nextRegId());
            iq.setType("set");
            iq.setPayload(new RegisterQuery());
            controller.sendRaw(iq.getTitle());
        }
    }

    /**
     * Notifies listeners about an invitation to a voice session
     */
    private void handleInvite(IqPacket iqp)
    {
        // An invite without a sender is ignored.
        if (iqp.getFrom() != null) {
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onInvite(new SkypeAddress(iqp.getFrom())," invites you to a voise session");
            }
        }
    }

    /**
     * Handles errors in IQ packets and reports them to listeners
     */
    private void handleIqError(IqPacket iqp) {
        // An auth error drops the connection before listeners see the condition text.
        if (iqp.getErrorType() != null && iqp.getErrorType().equals("auth")) {

            controller.disconnect();
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onUserMessage(iqp.getErrorCondition(), false);
            }

        } else if (iqp.getErrorType() != null && iqp.getErrorType().equals("wait")
                && (iqp.getErrorCondition().equals("internal-server-error") || iqp.getErrorCondition().equals("recipient-unavailable")) ) {

                // A wait error with either condition ends the active call. Listeners get the
                // "finished" alert before the message. getErrorCondition must not be null here.
                IMLoader.getClient().setCallActive(false);

                for( int i = 0; i < listeners.size(); i++) {
                    ((MessageHandler) listeners.elementAt(i)).onAlert("finished");
                }

                for( int i = 0; i < listeners.size(); i++) {
                    ((MessageHandler) listeners.elementAt(i)).onUserMessage("Call was cancelled.", false);
                }
        } else if (iqp.getErrorType() != null && iqp.getErrorType().equals("modify") && iqp.getErrorCondition().equals("bad-request") ) {
            // bad request error
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onError("Bad connect");
            }
        } else if (iqp.getErrorType() != null && iqp.getErrorType().equals("unknown") ) {
            // Errors of type "unknown" are reported as a missing contact whatever their condition.
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onUserMessage("Contact cannot be found.", false);
            }
        } else {
            // Errors matching no type above are logged to standard output before further handling.
            System.out.println("=============================" +
                    "processErrorQuery::"+iqp.getId()+"::"+iqp.getErrorText()+"::"+iqp.getErrorType()+"::"+iqp.getErrorCondition()
            );

            if (iqp.getId() != null) {

                // A failed auth or registration asks listeners to retry and stops the reader. A
                // roster error only shows a message. Other ids fall through to the text mapping
                // below.
                if (iqp.getId().startsWith("Jauth")) {
                    reportError("Authentication failed, check your login and password");
                    return;
                } else if (iqp.getId().startsWith("Jreg")) {
                    reportError("Cannot register new user, maybe user whith the same name already exists");
                    return;
                } else if (iqp.getId().startsWith("Jroster")) {
                    for(int i=0; i<listeners.size(); i++) {
                        ((MessageHandler)listeners.elementAt(i)).onUserMessage("Cannot find user", false);
                    }

                    return;
                } else if (iqp.getId().startsWith("Jroster")) {
                    for(int i=0; i<listeners.size(); i++) {
                        ((MessageHandler)listeners.elementAt(i)).onUserMessage("Cannot find user", false);
                    }
                }
            }
            else if(iqp.getErrorText().equals("31 Unknown message id") && iqp.getErrorCondition().equals("internal-server-error")){
                // Only an error with no id reaches this check. This text and condition show a 5
                // second alert on the main screen instead of notifying listeners.
                IMLoader.showAlert(
                        "Wrong number",
                        "The number can not be added",
                        null,
                        null,
                        5000,
                        IMLoader.getMainScreen()
                );
                return;
            }

            // The server text is mapped by substring. The first match in this order wins, for
            // example any text containing "User is offline" becomes exactly that, and unmatched
            // text is passed through unchanged. getErrorText must not be null.
            String text = iqp.getErrorText();
            if (text.indexOf("General error")!=-1) {
                text = "General error";
            } else if (text.indexOf("User or phone number does not exist")!=-1) {
                // The name shown comes from the static JabberTransport.currentContact, not from
                // the packet.
                text = "Could not find "+ JabberTransport.currentContact +". This contact may be offline or has blocked you.";
            } else if (text.indexOf("User is offline")!=-1) {
                text = "User is offline";
            } else if (text.indexOf("No proxy found")!=-1) {
                text = "No proxy found";
            } else if (text.indexOf("Session terminated")!=-1) {
                text = "Session terminated";
            } else if (text.indexOf("No common codec found")!=-1) {
                text = "No common codec found";
            } else if (text.indexOf("Sound I/O error")!=-1) {
                text = "Sound I/O error";
            } else if (text.indexOf("Problem with remote sound device")!=-1) {
                text = "Problem with remote sound device";
            }else if (text.indexOf("Call blocked by recipient")!=-1) {
                text = "Call blocked by recipient";
            } else if (text.indexOf("Recipient not a friend")!=-1) {
                text = "Recipient not a friend";
            } else if (text.indexOf("Current user not authorized by recipient")!=-1) {
                text = "Current user not authorized by recipient";
            } else if (text.indexOf("Sound recording error")!=-1) {
                text = "Sound recording error";
            } else if (text.indexOf("pstn number not found")!=-1) {
                text = "Sorry, the number you dialed is incorrect. Please enter the correct number.";
            } else if (text.indexOf("not enough funds available")!=-1) {
                text = "Sorry, you don’t have enough funds available to place the call. Please recharge your SkypeOut account.";
            } else if (text.indexOf("busy here")!=-1) {
                text = "Sorry, the number you dialed is busy. Please redial later.";
            }

            // Every listener gets the "finished" alert before any of them sees the text.
            for( int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onAlert("finished");
            }
            for( int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onUserMessage(text, false);
            }
        }
    }

    private void handleIqAck(IqPacket iqp) {
        // Acks are routed by id prefix. Any other id, such as "Jauth_3", stops handling of later
        // kind 0 results and tells listeners the login is done. getId must not be null.
        if (iqp.getId().startsWith("Jreg")) {
            // this was registration confirmation
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onUserMessage("New account created successfully", true);
            }

            // After the success message, onStart is fired again, as on a new stream.
            for (int i = 0; i < listeners.size(); i++) {
                ((MessageHandler) listeners.elementAt(i)).onStart();
            }

        } else if (iqp.getId().startsWith("Jroster")) {
           // A Jroster ack is confirmed as a removed contact.
           for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onUserMessage("Contact removed", true);
            }
        } else {
            running = false;
            for(int i=0; i<listeners.size(); i++) {
                ((MessageHandler)listeners.elementAt(i)).onLoggedIn();
            }
        }
    }

    /**
     * Marks the reader as stopped
     */
    public void cancel() {
        // Unlike stop, the connection stays open. The loop returns at its next check, and read
        // errors after this are ignored.
        stopped = true;
    }


    /**
     * Returns the same Vector that addListener fills, so changes made through it affect later
     * broadcasts.
     */
    public Vector getListeners() {
        return listeners;
    }
}
