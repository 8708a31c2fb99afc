// Stand-in for the chat relay server that the messenger signs in to (plain TCP, port 4443).
// Written for local runs and tests; it is not the real relay and does not judge licence fields.
//
// Accounts file: one account per line, fields separated by ';':
//     name;password;Display Name;Group1=contact1,contact2;Group2=contact3
// Blank lines and lines starting with '#' are skipped. The display name may be empty (the name is
// used). A contact may be another account, an unknown name or a phone number (+4912345).
// The client itself refuses to send a password for names shorter than 6 characters, so use
// account names of 6 or more characters. Passwords are ASCII. Roster changes made over the wire
// are kept in memory only; the file is never written.
//
// Presence flows between two signed-in accounts only while each lists the other (mutual roster,
// reported as subscription "both"). A contact added over the wire becomes mutual when the other
// side accepts (its client adds the contact back and sends "subscribed"). A "subscribe" presence
// reaches a signed-in account that does not list the sender yet.
//
// Calls: a voice presence lists the callback number, then whom to call (several for a conference,
// each rung alike). A signed-in account gets the incoming-call iq (jabber:iq:im+voice) and the
// caller gets "inprogress". The callee answers
// with a message holding answer_call or reject_call: a reject before an answer gives the caller
// "refused", after one (hanging up) "finished"; the callee signing out gives "missed". A phone
// number or an account that is not signed in gets "inprogress", a second later "missed". Each
// sign-in gets the credit notice (CREDIT).
//
// Usage: java relay.RelayServer [port] [accountsFile]   (defaults: 4443, accounts.txt)
// Console commands on stdin: "disconnect" (all clients), "disconnect NAME", "quit".
package relay;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class RelayServer {
    static final String DOMAIN = "skype.localhost";
    /** The credit notice sent on each sign-in (a message with a removal event; the body is the credit). */
    static final String CREDIT = "<message from=\"" + DOMAIN + "\"><x xmlns=\"jabber:x:event\"><removal/></x>"
            + "<body>EUR 5.00</body></message>";
    static boolean log = Boolean.getBoolean("relay.log");

    private final int requestedPort;
    private final File accountsFile;
    private ServerSocket server;
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, Session> online = new HashMap<String, Session>();
    private final List<Session> sessions = new ArrayList<Session>();
    private final Map<String, String> calls = new HashMap<String, String>(); // callee -> caller
    private final Set<String> answered = new HashSet<String>(); // callees who answered
    private final Random random = new Random();
    private int counter;

    public RelayServer(int port, File accounts) {
        this.requestedPort = port;
        this.accountsFile = accounts;
    }

    public static void main(String[] args) throws Exception {
        log = true;
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 4443;
        File file = new File(args.length > 1 ? args[1] : "accounts.txt");
        RelayServer relay = new RelayServer(port, file);
        relay.start();
        System.out.println("relay: listening on 127.0.0.1:" + relay.port() + ", accounts " + file);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = ""; line != null && !line.trim().equals("quit"); line = console.readLine()) {
            if (line.trim().equals("disconnect")) relay.disconnectAll();
            else if (line.startsWith("disconnect ")) relay.disconnect(line.substring(11).trim());
        }
        relay.stop();
    }

    /** Loads the accounts and starts listening on 127.0.0.1. */
    public synchronized void start() throws IOException {
        loadAccounts();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort));
        final ServerSocket listening = server;
        Thread acceptor = new Thread(new Runnable() {
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        Session s = new Session(listening.accept());
                        synchronized (RelayServer.this) { sessions.add(s); }
                        Thread t = new Thread(s, "relay-session");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) { /* closed by stop() */ }
                }
            }
        }, "relay-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException e) { /* already closed */ }
        disconnectAll();
    }

    /** Closes every client socket; the server keeps listening. */
    public synchronized void disconnectAll() {
        for (Session s : new ArrayList<Session>(sessions)) s.close();
    }

    /** Closes the socket of the signed-in account NAME, if any. */
    public synchronized void disconnect(String name) {
        Session s = online.get(name);
        if (s != null) s.close();
    }

    public synchronized int port() {
        return server == null ? requestedPort : server.getLocalPort();
    }

    /** True while the account is signed in. */
    public synchronized boolean isOnline(String name) {
        return online.containsKey(name);
    }

    // ---- accounts and rosters ----

    static class Account {
        String name, password, display;
        Map<String, Item> roster = new LinkedHashMap<String, Item>();
    }

    static class Item {
        String nick, group;
        Item(String n, String g) { nick = n; group = g; }
    }

    private void loadAccounts() throws IOException {
        accounts.clear();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(accountsFile), "UTF-8"))) {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) continue;
                String[] f = line.split(";");
                Account a = new Account();
                a.name = f[0].trim();
                a.password = f.length > 1 ? f[1] : "";
                a.display = f.length > 2 && f[2].trim().length() > 0 ? f[2].trim() : a.name;
                for (int i = 3; i < f.length; i++) {
                    int eq = f[i].indexOf('=');
                    String group = eq < 0 ? "" : f[i].substring(0, eq).trim();
                    for (String c : f[i].substring(eq + 1).split(",")) {
                        if (c.trim().length() > 0) a.roster.put(c.trim(), new Item(null, group));
                    }
                }
                accounts.put(a.name, a);
            }
        }
    }

    /** True while OWNER's roster holds CONTACT (account names). */
    public synchronized boolean lists(String owner, String contact) {
        Account a = accounts.get(owner);
        return a != null && a.roster.containsKey(contact);
    }

    private boolean mutual(String a, String b) {
        return lists(a, b) && lists(b, a);
    }

    private String nick(String owner, String contact) {
        Item item = accounts.get(owner).roster.get(contact);
        if (item != null && item.nick != null && item.nick.length() > 0) return item.nick;
        Account c = accounts.get(contact);
        return c != null ? c.display : contact;
    }

    private String itemXml(String owner, String contact, String subscription) {
        StringBuilder sb = new StringBuilder("<item jid=\"").append(esc(jid(contact))).append('"');
        Item item = accounts.get(owner).roster.get(contact);
        if (item != null) sb.append(" name=\"").append(esc(nick(owner, contact))).append('"');
        sb.append(" subscription=\"").append(subscription).append("\">");
        if (item != null && item.group != null && item.group.length() > 0) {
            sb.append("<group>").append(esc(item.group)).append("</group>");
        }
        return sb.append("</item>").toString();
    }

    private void pushItem(String owner, String contact, String subscription) {
        Session s = online.get(owner);
        if (s != null) {
            s.send("<iq type=\"set\" id=\"push" + (++counter) + "\"><query xmlns=\"jabber:iq:roster\">"
                    + itemXml(owner, contact, subscription) + "</query></iq>");
        }
    }

    // ---- presence ----

    /** The presence of FROM as seen by TO. */
    private String presenceXml(Session from, String to) {
        if (!from.available || "invisible".equals(from.show)) return pres("unavailable", from.user, to);
        StringBuilder sb = new StringBuilder("<presence from=\"").append(esc(jid(from.user))).append("\" to=\"")
                .append(esc(jid(to))).append("\" name=\"").append(esc(nick(to, from.user))).append("\">");
        if (from.show != null && from.show.length() > 0) sb.append("<show>").append(esc(from.show)).append("</show>");
        if (from.status != null) sb.append("<status>").append(esc(from.status)).append("</status>");
        return sb.append("</presence>").toString();
    }

    /** Tells every signed-in, present, mutual contact of S about S's presence. */
    private void broadcast(Session s) {
        for (Session r : online.values()) {
            if (r != s && r.available && mutual(s.user, r.user)) r.send(presenceXml(s, r.user));
        }
    }

    /** Exchanges presences between A and B when both are present and list each other. */
    private void exchange(String a, String b) {
        Session sa = online.get(a), sb = online.get(b);
        if (sa != null && sb != null && sa.available && sb.available && mutual(a, b)) {
            sa.send(presenceXml(sb, a));
            sb.send(presenceXml(sa, b));
        }
    }

    /** A bodiless presence of TYPE from account FROM to account TO. */
    private static String pres(String type, String from, String to) {
        return "<presence type=\"" + type + "\" from=\"" + esc(jid(from)) + "\" to=\"" + esc(jid(to)) + "\"/>";
    }

    private void callStatus(Session caller, String callee, String show) {
        caller.send("<presence type=\"voice\" from=\"" + esc(jid(callee)) + "\" to=\"" + esc(jid(caller.user))
                + "\"><show>" + show + "</show></presence>");
    }

    private synchronized void signedOut(Session s) {
        sessions.remove(s);
        if (s.user == null || online.get(s.user) != s) return;
        online.remove(s.user);
        if (s.available) {
            s.available = false;
            broadcast(s);
        }
        String caller = calls.remove(s.user);
        String show = answered.remove(s.user) ? "finished" : "missed";
        if (caller != null && online.containsKey(caller)) callStatus(online.get(caller), s.user, show);
        calls.values().removeAll(Collections.singleton(s.user));
        if (log) System.out.println("relay: " + s.user + " signed out");
    }

    // ---- one client connection ----

    class Session implements Runnable {
        final Socket socket;
        final OutputStream out;
        final XmlIn in;
        String streamId, user, show, status;
        boolean available;

        Session(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
            this.in = new XmlIn(new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")));
        }

        public void run() {
            try {
                while (true) {
                    Node t = in.next();
                    if (t == null || t.name.equals("/stream")) break;
                    if (t.name.startsWith("/") || t.name.equals("#text")) continue;
                    if (t.name.equals("stream")) {
                        if (streamId == null) {
                            streamId = randomId();
                            send("<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
                                    + " xmlns=\"jabber:client\" id=\"" + streamId + "\" from=\"" + DOMAIN + "\">");
                        }
                        continue;
                    }
                    Node n = in.element(t);
                    synchronized (RelayServer.this) {
                        try {
                            handle(n);
                        } catch (RuntimeException e) { /* a stanza it cannot use is ignored */ }
                    }
                }
            } catch (IOException e) { /* connection lost or closed */
            } finally {
                close();
                signedOut(this);
            }
        }

        synchronized void send(String xml) {
            try {
                out.write(xml.getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) { /* already closed */ }
        }

        private void handle(Node n) {
            if (n.name.equals("iq")) handleIq(n);
            else if (user == null) return;
            else if (n.name.equals("presence")) handlePresence(n);
            else if (n.name.equals("message")) handleMessage(n);
        }

        private void handleIq(Node n) {
            String type = n.attr("type"), id = n.attr("id");
            Node q = n.child("query");
            String ns = q == null ? "" : q.attr("xmlns");
            String idAttr = id == null ? "" : " id=\"" + esc(id) + "\"";
            if ("jabber:iq:auth".equals(ns) && "get".equals(type)) {
                send("<iq type=\"result\"" + idAttr
                        + "><query xmlns=\"jabber:iq:auth\"><username/><password/></query></iq>");
            } else if ("jabber:iq:auth".equals(ns) && "set".equals(type)) {
                String name = q.childText("username");
                Account a = name == null ? null : accounts.get(name);
                if (a != null && streamId != null && checkPassword(a, q.childText("password"))) {
                    Session old = online.get(name);
                    if (old != null && old != this) {
                        old.send("<iq type=\"error\"><error type=\"auth\"><concurrent-user-login/></error></iq>");
                        old.user = null;
                        old.close();
                    }
                    user = name;
                    online.put(name, this);
                    send("<iq type=\"result\"" + idAttr + "/>");
                    if (log) System.out.println("relay: " + name + " signed in");
                } else {
                    send("<iq type=\"error\"" + idAttr + "><error type=\"auth\"><not-authorized/></error></iq>");
                    if (log) System.out.println("relay: login refused for " + name);
                }
            } else if ("jabber:iq:roster".equals(ns) && user != null && "get".equals(type)) {
                StringBuilder sb = new StringBuilder("<iq type=\"result\"").append(idAttr)
                        .append("><query xmlns=\"jabber:iq:roster\">");
                for (String c : accounts.get(user).roster.keySet()) sb.append(itemXml(user, c, "both"));
                send(sb.append("</query></iq>").toString());
            } else if ("jabber:iq:roster".equals(ns) && user != null && "set".equals(type)) {
                for (Node item : q.children) {
                    if (item.name.equals("item") && item.attr("jid") != null) rosterSet(item);
                }
                send("<iq type=\"result\"" + idAttr + "/>");
            }
            // keep-alives (<iq id="JBB_N"></iq>) and anything else: no answer
        }

        private void rosterSet(Node item) {
            String contact = userOf(item.attr("jid"));
            Map<String, Item> roster = accounts.get(user).roster;
            if ("remove".equals(item.attr("subscription"))) {
                boolean wasMutual = mutual(user, contact);
                roster.remove(contact);
                pushItem(user, contact, "remove");
                Session other = online.get(contact);
                if (wasMutual && other != null && other.available) {
                    other.send(pres("unavailable", user, contact));
                }
                return;
            }
            Item old = roster.get(contact); // an absent name or group keeps the old one
            String nick = item.attr("name"), group = item.childText("group");
            roster.put(contact, new Item(nick != null || old == null ? nick : old.nick,
                    group != null ? group : old != null ? old.group : ""));
            pushItem(user, contact, "both");
            exchange(user, contact);
        }

        private void handlePresence(Node n) {
            String type = n.attr("type");
            String to = n.attr("to") == null ? null : userOf(n.attr("to"));
            if (type == null || type.equals("available")) {
                show = n.childText("show");
                status = n.childText("status");
                boolean first = !available;
                available = true;
                if (first) {
                    send(CREDIT); // the account's SkypeOut credit, shown in the list's title
                    for (Session c : online.values()) {
                        if (c != this && c.available && mutual(user, c.user)) send(presenceXml(c, user));
                    }
                }
                broadcast(this);
            } else if (type.equals("unavailable")) {
                available = false;
                broadcast(this);
            } else if (type.equals("voice")) {
                call(n);
            } else if (type.equals("info")) {
                send("<presence type=\"error\"/>"); // no call rates here
            } else if (type.equals("subscribe") && to != null && online.containsKey(to) && !lists(to, user)) {
                online.get(to).send(pres("subscribe", user, to));
            } else if (type.equals("subscribed") && to != null && accounts.containsKey(to)) {
                if (!lists(user, to)) {
                    accounts.get(user).roster.put(to, new Item(null, ""));
                    pushItem(user, to, "both");
                }
                exchange(user, to);
            } else if (type.equals("unsubscribed") && to != null && accounts.containsKey(to)) {
                if (accounts.get(to).roster.remove(user) != null && online.containsKey(to)) {
                    online.get(to).send(pres("unsubscribed", user, to));
                }
            }
        }

        /** The first user is the callback number; every later user but the caller is called (a conference). */
        private void call(Node n) {
            boolean callback = true;
            for (Node u : n.children) {
                if (u.name.equals("user") && callback) {
                    callback = false;
                } else if (u.name.equals("user") && u.attr("id") != null && !userOf(u.attr("id")).equals(user)) {
                    ring(userOf(u.attr("id")));
                }
            }
        }

        private void ring(String callee) {
            Session target = online.get(callee);
            if (target == null || isPhone(callee)) {
                // a callback rings the caller first; the unreachable party then misses it after a
                // second's ringing
                callStatus(this, callee, "inprogress");
                new Thread() {
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                        callStatus(Session.this, callee, "missed");
                    }
                }.start();
                return;
            }
            calls.put(callee, user);
            target.send("<iq type=\"set\" id=\"call" + (++counter) + "\" from=\"" + esc(jid(user)) + "\" to=\""
                    + esc(jid(callee)) + "\"><query xmlns=\"jabber:iq:im+voice\"/></iq>");
            callStatus(this, callee, "inprogress");
        }

        private void handleMessage(Node n) {
            if (n.find("answer_call") != null) {
                if (calls.containsKey(user)) answered.add(user); // the caller keeps "inprogress"
                return;
            }
            if (n.find("reject_call") != null) {
                String caller = calls.remove(user);
                boolean talked = answered.remove(user);
                if (caller != null && online.containsKey(caller)) {
                    callStatus(online.get(caller), user, talked ? "finished" : "refused");
                }
                return;
            }
            String type = n.attr("type"), id = n.attr("id"), body = n.childText("body");
            if ("sms".equals(type)) {
                String idAttr = id == null ? "" : " id=\"" + esc(id) + "\"";
                send("<message type=\"sms\"" + idAttr + "><body>sent to server</body></message>");
                send("<message type=\"sms\"" + idAttr + "><body>delivered</body></message>");
                return;
            }
            if (n.attr("to") == null || body == null) return;
            Session target = online.get(userOf(n.attr("to")));
            if (target == null) return; // no offline messages
            target.send("<message from=\"" + esc(jid(user)) + "\" to=\"" + esc(jid(target.user))
                    + "\" type=\"chat\"><body>" + esc(body) + "</body></message>");
        }

        private boolean checkPassword(Account a, String sent) {
            try {
                byte[] got = Base64.getMimeDecoder().decode(sent == null ? "" : sent);
                return Arrays.equals(got, encryptPassword(a.password, streamId, a.name));
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * DES-CBC with a zero IV over the password's UTF-8 bytes, zero-padded to 8-byte blocks. The key
     * is the first 4 characters of the stream id followed by the first 4 of the user name.
     */
    public static byte[] encryptPassword(String password, String streamId, String user) throws Exception {
        byte[] plain = password.getBytes("UTF-8");
        byte[] padded = Arrays.copyOf(plain, (plain.length + 7) / 8 * 8);
        if (padded.length == 0) return padded;
        byte[] key = (streamId.substring(0, 4) + user.substring(0, 4)).getBytes("UTF-8");
        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)),
                new IvParameterSpec(new byte[8]));
        return des.doFinal(padded);
    }

    // ---- helpers ----

    private String randomId() {
        StringBuilder sb = new StringBuilder();
        String alnum = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        while (sb.length() < 8) sb.append(alnum.charAt(random.nextInt(62)));
        return sb.toString();
    }

    static boolean isPhone(String id) {
        return id.length() > 0 && (id.charAt(0) == '+' || Character.isDigit(id.charAt(0)));
    }

    static String local(String qname) {
        return qname.substring(qname.indexOf(':') + 1);
    }

    /**
     * The jid of an account. The name is sent as it is (not %-encoded): the client's decoding keeps
     * '+' and '.', so "+4912345" stays a phone number whether or not a reader decodes it.
     */
    static String jid(String name) {
        return name + "@" + DOMAIN;
    }

    /** The account name in a jid: the part before the last '@', with %xx decoded ('+' kept). */
    static String userOf(String jid) {
        String s = jid.lastIndexOf('@') < 0 ? jid : jid.substring(0, jid.lastIndexOf('@'));
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    // ---- a small tolerant XML reader ----

    /** An element, or as a token: an end tag (name "/x") or text (name "#text"). */
    static class Node {
        String name;
        boolean empty;
        Map<String, String> attrs = new LinkedHashMap<String, String>();
        List<Node> children = new ArrayList<Node>();
        StringBuilder text = new StringBuilder();

        String attr(String n) { return attrs.get(n); }

        Node child(String n) {
            for (Node c : children) if (c.name.equals(n)) return c;
            return null;
        }

        String childText(String n) { return child(n) == null ? null : child(n).text.toString(); }

        /** The first descendant named N. */
        Node find(String n) {
            for (Node c : children) {
                Node f = c.name.equals(n) ? c : c.find(n);
                if (f != null) return f;
            }
            return null;
        }
    }

    static class XmlIn {
        static final Pattern NAME = Pattern.compile("^/?\\s*([^\\s/>]*)");
        static final Pattern ATTR = Pattern.compile("([^\\s=/]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
        private final Reader r;
        private int pushed = -1;

        XmlIn(Reader r) { this.r = r; }

        private int read() throws IOException {
            int c = pushed != -1 ? pushed : r.read();
            pushed = -1;
            return c;
        }

        private int must() throws IOException {
            int c = read();
            if (c < 0) throw new EOFException();
            return c;
        }

        /** Reads the children and text of the element START up to its end tag (any end tag). */
        Node element(Node start) throws IOException {
            if (start.empty) return start;
            while (true) {
                Node t = next();
                if (t == null) throw new EOFException();
                if (t.name.equals("#text")) start.text.append(t.text);
                else if (t.name.startsWith("/")) return start;
                else start.children.add(element(t));
            }
        }

        /** The next token, or null at the end of input. Names lose their prefix. */
        Node next() throws IOException {
            int c = read();
            if (c < 0) return null;
            Node t = new Node();
            if (c != '<') {
                for (; c >= 0 && c != '<'; c = read()) t.text.append((char) c);
                pushed = c;
                t.name = "#text";
                t.text = new StringBuilder(decode(t.text.toString()));
                return t;
            }
            StringBuilder tag = new StringBuilder();
            for (int q = 0; q != 0 || c != '>'; ) { // up to the '>' that is outside quotes
                c = must();
                if (q == 0 && (c == '"' || c == '\'')) q = c;
                else if (c == q) q = 0;
                if (q != 0 || c != '>') tag.append((char) c);
            }
            if (tag.length() == 0 || tag.charAt(0) == '?' || tag.charAt(0) == '!') return next(); // <?..?>, <!..>
            t.empty = tag.charAt(tag.length() - 1) == '/';
            Matcher m = NAME.matcher(tag);
            m.find();
            t.name = (tag.charAt(0) == '/' ? "/" : "") + local(m.group(1));
            for (m = ATTR.matcher(tag.substring(m.end())); m.find(); ) {
                t.attrs.put(m.group(1), decode(m.group(2) != null ? m.group(2) : m.group(3)));
            }
            return t;
        }
    }

    /** Decodes the five named entities and numeric references; any other '&' is kept. */
    static String decode(String s) {
        if (s.indexOf('&') < 0) return s;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            int semi = s.charAt(i) == '&' ? s.indexOf(';', i) : -1;
            String e = semi > i ? s.substring(i + 1, semi) : "", v = null;
            int named = Arrays.asList("lt", "gt", "amp", "quot", "apos").indexOf(e);
            if (named >= 0) v = "<>&\"'".substring(named, named + 1);
            else if (e.matches("#[0-9]{1,7}")) v = String.valueOf((char) Integer.parseInt(e.substring(1)));
            else if (e.matches("#x[0-9a-fA-F]{1,6}")) v = String.valueOf((char) Integer.parseInt(e.substring(2), 16));
            if (v != null) {
                sb.append(v);
                i = semi;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }
}
