/*
 * Runs a background worker thread that sends registration requests to an HTTP server and reports
 * outcomes to a UiCallback listener. submitRegistration builds a query string and queues it under
 * the object lock, notifying the worker. run takes requests off the queue one at a time and calls
 * sendRequest. That method makes GET attempts against one server, switching once to the other
 * server after the first round fails, then extracts the payload, optionally unscrambles it and
 * parses line fields for the result and update info. The listener must be set before a request is
 * processed, since sendRequest calls it without a null check.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;

public class RegistrationClient implements Runnable {
    private String serverUrl;
    /**
     * Install code of the latest submission. It is static and overwritten by every
     * submitRegistration call, and unscramble reads it later when the reply arrives.
     */
    public static String instCode;
    /**
     * Set after the first failed round in sendRequest and never cleared, so selectServer
     * alternates servers from then on.
     */
    private boolean useFallback;
    /**
     * FIFO of query strings guarded by this object's monitor; submitRegistration fills it and run
     * drains it.
     */
    private Vector queue = new Vector();
    private volatile boolean stopped = false;
    private UiCallback listener = null;
    /**
     * True when retries ran out but response text had already been accumulated; it lets
     * sendRequest go on to parse that text instead of reporting the error.
     */
    private boolean partialResponse = false;
    
    /**
     * Starts the worker thread, which waits while the queue is empty, then picks the initial
     * server at random.
     */
    public RegistrationClient() {
        Thread thread = new Thread(this);
        thread.start();
        selectServer();
    }

    public void setListener(UiCallback listener) {
        this.listener = listener;
    }

    /**
     * Synchronized so that the queue append and notify happen under the same monitor the worker
     * waits on.
     */
    public synchronized void submitRegistration(
        String version
        , String product
        , String device
        , String imei
        , String licenceCode
        , String cversion) {
        // The install code is derived from the IMEI, or is 16 random decimal digits when the IMEI
        // is null. In the null case the install code is also sent as the imei parameter.
        instCode = generateImei( imei );
        String deviceId = imei;
        if( deviceId == null )
            deviceId = instCode;
        String params = "instCode=" + instCode
            + "&product=" + product
            + "&version=" + version
            + "&device=" + device
            + "&imei=" + deviceId
            + "&cversion=" + cversion;

        // An empty licence code selects the checksum path, and sendRequest then unscrambles the
        // reply because the query lacks the text licenceCode. A null licence code takes the else
        // branch and appends the string null.
        if( "".equals(licenceCode) ) {
            String login = (String)SettingsStore.getInstance().loadSettings('K').get("login");
            String checksum = computeChecksum(instCode);
            params += "&checksum=" + checksum
                + "&key=" + "KEY_PLACEHOLDER"
                +"&addon=" + login;
        } else {
            params += "&licenceCode=" + licenceCode;
        }
        queue.addElement(params);
        notify();
    }
    
    /**
     * Re-checks the queue after each wake-up and ignores interrupts. The request is removed inside
     * the lock but sent outside it, so submitRegistration is not blocked during network I/O.
     */
    public void run() {
        String s = "";
        while (!stopped) {
            String request = "";
            synchronized (this) {
                if (queue.size() == 0) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                    if (stopped) {
                        return;
                    }
                    continue;
                }
                request = (String) queue.elementAt(0);
                queue.removeElementAt(0);
            }
            sendRequest(request);
        }
    }
    
    // Picks a random server first; once in fallback mode switches to the other one.
    private void selectServer() {
        if (!useFallback) {
            Random rnd = new Random( System.currentTimeMillis() );
            // The parity of nextInt picks the server; a negative odd value gives remainder -1,
            // which still lands in the else branch.
            int i = rnd.nextInt();
            if( i % 2 == 0 )
                serverUrl = "http://reg-primary.example/regServer/wmlregistration";
            else
                serverUrl = "http://reg-backup.example:8080/regServer/wmlregistration";
        } else if( serverUrl != null && serverUrl.equals("http://reg-primary.example/regServer/wmlregistration") )
            serverUrl = "http://reg-backup.example:8080/regServer/wmlregistration";
        else
            serverUrl = "http://reg-primary.example/regServer/wmlregistration";
    }
    
    /**
     * Only carriage return, line feed and space count here; tabs are not skipped.
     */
    private boolean isWhitespace(char ch) {
        char[] spaces = new char[] { 0x0d, 0x0a, 0x20 };
        for (int i = 0; i < spaces.length; i++) {
            if (ch == spaces[i]) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Returns the text from the first non-whitespace character after the first <p> up to the first
     * </p>, so "<p>\r\n abc</p>" yields "abc" and "<p> </p>" yields the empty string. If only
     * whitespace follows <p> to the end, the whole response comes back unchanged.
     */
    private String extractPayload(String response) throws Exception {
        String start = "<p>";
        String end = "</p>";
        int indexOfStart = response.indexOf(start);
        int indexOfEnd = response.indexOf(end);
        if (indexOfStart == -1 || indexOfEnd == -1) {
            throw new Exception("BAD SERVER RESPONSE");
        } else {
            for (int i = indexOfStart + start.length(); i < response.length(); i++) {
                char ch = response.charAt(i);
                if (!isWhitespace(ch)) {
                    return response.substring(i, indexOfEnd);
                }
            }
            return response;
        }
    }

    
    private void sendRequest(String params) {
        HttpConnection httpConn = null;
        InputStream is = null;
        int rc = -1;
        String response = "";
        String message = "";
        boolean reportError = false;
        boolean decode = false;
        // Attempts per server; set to 0 to leave the loop after success or after a non-I/O
        // failure.
        int count = 3;
        partialResponse = false;
    
        // Replies to checksum requests, which have no licenceCode parameter, are scrambled and
        // need unscramble later.
        if( params.indexOf("licenceCode") == -1 )
            decode = true;
        
        while (count > 0) {
            try {
                httpConn = (HttpConnection) Connector.open(serverUrl + "?"
                                                           + params, Connector.READ_WRITE, true);
                httpConn.setRequestMethod(HttpConnection.GET);
                rc = httpConn.getResponseCode();
                // A non-200 status is turned into IOException so that it shares the retry path.
                if (rc != HttpConnection.HTTP_OK) {
                    throw new IOException("HTTP response code: " + rc + ", "
                        + httpConn.getResponseMessage());
                }
                is = ((InputConnection) httpConn).openInputStream();
                int ch = 0;
                // Each byte becomes the char with the same value from 0 to 255; getBytes later
                // turns these back into bytes for EscapedUtf8Reader.
                do {
                    ch = is.read();
                    if (ch != -1) {
                        response += (char) ch;
                    }
                } while (ch != -1);
                // extractPayload throws a plain Exception with BAD SERVER RESPONSE, and the second
                // catch treats that as final, so there are no further attempts on this server.
                response = extractPayload(response);
                
                response = new EscapedUtf8Reader().readString(response.getBytes());
                count=0;
                is.close();
                httpConn.close();
            } catch (IOException e) {
                // Only the last of the three attempts records the error message. If response text
                // had already been gathered, it is kept as a partial result and parsed below.
                --count;
                if (count <= 0) {
                    reportError = true;
                    if (!response.equals("")) {
                        partialResponse = true;
                        count=0;
                    }    
                    message = e.getMessage();                    
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                    }
                }
                if (httpConn != null) {
                    try {
                        httpConn.close();
                    } catch (IOException ex) {
                    }
                }
            } catch (Exception e2) {
                // Non-I/O failures, such as missing p markers, end the attempts on this server at
                // once.
                reportError = true;
                message = e2.getMessage();
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (httpConn != null) {
                    try {
                        httpConn.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                count=0;
            }

            // On the first failure retry against the other server.
            if (reportError && !useFallback) {
                // Because useFallback stays true, the switch happens at most once per client.
                // Later failing requests get only their three attempts on the current server.
                useFallback = true;
                reportError = false;
                count=3;
                selectServer();
            }
            
        }

        String parsed = null;        

        // On the error path the response text is passed along only for the BAD SERVER RESPONSE
        // message, when it still holds the raw reply that lacked p markers.
        if( reportError && !partialResponse ) {
            listener.notifyEvent(0 , message
                , message != null && message.equals("BAD SERVER RESPONSE") ? response : "");
        } else if( "".equals(response) ) {
            listener.notifyEvent( 0, "INCOMPLET_DATA_1","Empty response string");
        } else {
            int start = response.indexOf("<pre>");
            int end =  response.indexOf("</pre>");
            if (start == -1 || end == -1) {
                listener.notifyEvent(0, "INCOMPLET_DATA_2", response);
                return;
            }
            // Skips seven characters after the start of <pre> and drops two before </pre>, so
            // "<pre>\r\nX\r\n</pre>" yields "X".
            parsed = response.substring(start + 7, end - 2);
            
            // A reply that already contains the word Registration is taken as plain text, even for
            // checksum requests.
            if (decode && parsed.indexOf("Registration") == -1) {
                parsed = unscramble( parsed );
            }

            // Both handlers read the same text, and each looks up its own fields.
            handleRegistrationResult( parsed );            
            handleUpdateInfo( parsed );
        }
    }
    
    /**
     * Any missing field reports INCOMPLET_DATA_3. Error code 0 with key 0 sends the digest through
     * notifyText, and error code 0 with another key sends digest and key through notifyTitled. A
     * nonzero code is parsed as an int and reported as the event code, and a non-numeric code
     * throws NumberFormatException.
     */
    private void handleRegistrationResult( String response ) {
        String ec = extractField( response, "Error Code: ");
        String rk = extractField( response, "Registration Key: ");
        String digest = extractField( response, "Digest: ");

        if( "".equals(ec) || "".equals(rk) || "".equals(digest) ) {
            listener.notifyEvent( 0, "INCOMPLET_DATA_3", response );
        } else {
            if( ec.equals("0") && rk.equals("0") ) {
                listener.notifyText( digest );
            } else if ( ec.equals("0") && rk.equals("0") == false ) {
                listener.notifyTitled( digest, rk );
            } else if( ec.equals("0") == false ) {
               listener.notifyEvent( Integer.valueOf(ec).intValue(), "", "" );
            }
        }
    }
    
    /**
     * Update info is optional and is reported only when a non-empty version field is present.
     * Missing fields arrive as empty strings, and an empty or non-numeric level leaves iLevel at
     * 0.
     */
    private void handleUpdateInfo(String response) {
        String level = extractField( response, "UPD level: ");
        String text = extractField( response, "UPD note: ");
        String url = extractField( response, "UPD url: ");
        String version = extractField( response, "UPD version: ");
        
        int iLevel = 0;
        if( level != null ) {
            try {
                iLevel = Integer.parseInt(level);
            } catch (Exception e) {
            }
        }
        
        if(  version != null && !version.equals("") ) {
            listener.notifyAlert( version, iLevel, url, text );
        }
    }
    
    /**
     * Returns the text after the first occurrence of field, up to the next carriage return or the
     * end of content, or the empty string when field is absent. For "Digest: ab12\r\n" and field
     * "Digest: " it returns "ab12"; a bare line feed does not end the value.
     */
    public static String extractField( String content, String field ) {
        String respond = "";
        int start = content.indexOf(field);
        if( start != -1 ) {
            for(int i = start + field.length(); i < content.length(); i++) {
                char ch = content.charAt(i);
                if( ch == '\r' ) break;
                respond += ch;
            }
        }
        
        return respond;
    }

    // Checksum of the install code sent along when no licence code is given.
    public static String computeChecksum(String inst) {
        long checksum = 0;

        int keySum = 0;
        // inst needs at least 16 bytes, since indexes 13 to 15 are read, or
        // ArrayIndexOutOfBoundsException follows; the random install code has exactly 16 digits.
        byte[] bInst = inst.getBytes();
        byte[] bKey = "KEY_PLACEHOLDER".getBytes();

        for( int i = 0 ; i < 5 ; i++) {
            keySum += (int)bKey[i];
        }

        for( int i = 0 ; i < 13 ; i++) {
            checksum += (long)bInst[i];
        }

        // The sum of the first 13 bytes is multiplied by the int product of bytes 13 to 15, XORed
        // with bytes 1 plus 7, shifted left one bit and ORed with byte 5.
        checksum = ( ( ( checksum * ((int)bInst[13]*(int)bInst[14]*(int)bInst[15]) ) ^
            ((int)bInst[1] +(int)bInst[7]) ) << 1 ) | (int)bInst[5];

        checksum += ( ((int)bKey[3] & keySum) ^ (int)bKey[0] );

        return new String(new Long(checksum).toString() );
    }
    
    // XORs the response with a rolling key derived from the install code.
    private String unscramble(String respond) {
        char[] result = new char[respond.length()];
        char[] key = new char[] {
            (char)(instCode.charAt(3) ^ "KEY_PLACEHOLDER".charAt(4)),
            (char)("KEY_PLACEHOLDER".charAt(3) | "KEY_PLACEHOLDER".charAt(2)),
            (char)("KEY_PLACEHOLDER".charAt(1) * 2),
            0,
            (char)((("KEY_PLACEHOLDER".charAt(0) & "KEY_PLACEHOLDER".charAt(2)) * 2)),
            0
        };
        // Key positions 3 and 5 depend on other entries, so they are filled after the array
        // literal; instCode must have at least 10 characters.
        key[3] = (char)(key[0] ^ instCode.charAt(9));
        key[5] = (char)(key[2] & 0x73);
        // The key is applied from index 5 down to 0 and then wraps back to 5, so character i uses
        // key[5 - i % 6]. Applying the same key again restores the input.
        int keyIdx = 5;
        for (int i = 0; i < respond.length(); i++) {
            char cur = respond.charAt(i);
            result[i] = (char)(cur ^ key[keyIdx]);
            if (0 == keyIdx) {
                keyIdx = 5;
            } else {
                keyIdx--;
            }

        }
        return new String(result);
    }
    
    /**
     * Maps values 0 to 15, taken by absolute value, to one lowercase hex digit and anything else
     * to "0". The byte cast turns Math.abs(-128) back into -128, which also falls to "0".
     */
    private String hexDigit(byte value) {
        switch ((byte)Math.abs(value)) {
            case 0: return "0";
            case 1: return "1";
            case 2: return "2";
            case 3: return "3";
            case 4: return "4";
            case 5: return "5";
            case 6: return "6";
            case 7: return "7";
            case 8: return "8";
            case 9: return "9";
            case 10: return "a";
            case 11: return "b";
            case 12: return "c";
            case 13: return "d";
            case 14: return "e";
            case 15: return "f";
        }
        return "0";
    }
    
    /**
     * Produces one hex digit per input byte for at most 16 bytes, mixing each byte with its next
     * neighbour and with bytes 4 and 6 back. Java's % can give negative values here, which
     * hexDigit folds by absolute value. A digit equal to the previous one is replaced by (digit +
     * i + previous) mod 16; for cur 3, prev 3 and i 2 that gives 8.
     */
    private String hashHex(String pswd) {
        byte[] result = new byte[pswd.length()];
        String out = "";

        byte[] pswdBytes = pswd.getBytes();
        int len;
        if (pswd.length() > 16)
            len = 16;
        else
            len = pswdBytes.length;

        byte prev = 0;

        int count=0;

        for (int i = 0; i < len; i++) {
            byte cur = (byte)((pswdBytes[i] + i + 4) % 16);
            if (i < (len - 1)) {
                cur = (byte)(((pswdBytes[i + 1]) | (cur * 3)) % 16);
            }
            if (i > 4) {
                cur = (byte)(((pswdBytes[i - 4]) | (cur * 2)) % 16);
            }
            if (i > 8) {
                cur = (byte)(((pswdBytes[i - 6]) | (cur * 2)) % 16);
            }
            if (i == 0) {
                out += hexDigit(cur);
                prev = cur;
            } else {
                if (cur != prev) {
                    out += hexDigit(cur);
                    prev = cur;
                } else {
                    byte val = (byte)((cur + i + prev) % 16);
                    out += hexDigit(val);
                    prev = val;
                }
                
            }
        }
        return out;
    }
    
    /**
     * A null IMEI yields 16 random decimal digits. Otherwise the bytes are encoded, mixed with the
     * raw bytes over the shorter length, encoded again and condensed by hashHex into at most 16
     * hex digits.
     */
    private String generateImei(String info) {
        if (null == info) {
            StringBuffer sb = new StringBuffer();
            Random rnd = new Random();
            for (int i = 0; i < 16; i++) {
                int val = rnd.nextInt();
                val = Math.abs(val) % 10;
                sb.append(val);
            }
            return sb.toString();
        }
        byte[] inp = info.getBytes();
        byte[] tmp = encodeBytes(info.getBytes());
        byte[] result;
        int reslen;
        if (inp.length < tmp.length)
            reslen = inp.length;
        else
            reslen = tmp.length;
        // encodeRes writes into the encoded array itself, so result and tmp are the same array.
        result = tmp;
        result = encodeRes(result, inp, reslen);
        result = encodeBytes(result);
        return hashHex(new String(result));
    }
    
    /**
     * For each index, a nonzero XOR with the next byte sets result[i] to inp[i] + i masked by it.
     * From index 2, a nonzero XOR with the previous byte overrides that with inp[i] - i ORed with
     * it. Every position then gains i + 1, so with equal neighbours result[0] just grows by 1.
     * reslen must not exceed either array's length.
     */
    private byte[] encodeRes(byte[] result, byte[] inp, int reslen) {
        for (int i = 0; i < reslen; i++) {
            if (i < reslen - 1) {
                byte b1 = inp[i];
                byte b2 = inp[i + 1];
                byte val = (byte)((b1 ^ b2) % 127 );
                if (val != 0) {
                    result[i] = (byte)((inp[i] + i)  & val);
                }
            }
            if (i > 1) {
                byte b1 = inp[i];
                byte b2 = inp[i - 1];
                byte val = (byte)((b1 ^ b2) % 127);
                if (val != 0) {
                    result[i] = (byte)((inp[i] - i )| val);
                }
            }
            result[i] = (byte)(result[i] + i + 1);
        }
        return result;
    }
    
    /**
     * Feeds the bytes to a StreamEncoder and returns StreamEncoder.encode of its finished output
     * as bytes in the platform default charset; any exception yields null.
     */
    private byte[] encodeBytes(byte[] inp) {
        try {
            StreamEncoder e = new StreamEncoder( null );
            e.update(inp);
            return StreamEncoder.encode( e.finish() ).getBytes();
        } catch (Exception e) {
            return null;
        }
    }
}
