/*
 * Sends registration requests to a registration server over HTTP on a background worker and
 * reports the results to a RegistrationListener. The constructor starts the worker and picks a
 * server; enqueueRequest builds the query string, derives the shared instCode from the IMEI or
 * from random digits, queues the query and wakes the worker, which takes requests one at a time in
 * order. sendRequest performs a GET with up to three attempts per server and one switch to the
 * other server, extracts and decodes the reply, then hands the body to handleStatus and
 * handleUpdate, which turn "Label: value" lines into listener calls. listener must be set before a
 * request is queued, because every outcome is delivered through it.
 */
package unnamed;

import core.IMLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

public final class Registration
implements Runnable {

   private String serverUrl;
   /**
    * Overwritten by each enqueueRequest and read by decodeXor, so decoding uses the code of the
    * most recent request.
    */
   public static String instCode = "";
   /**
    * Becomes true after the first failed round; from then on selectServer only flips between
    * servers and sendRequest no longer fails over.
    */
   private boolean fallbackUsed;
   private Vector requestQueue = new Vector();
   /**
    * Ends the worker loop; it is checked again after every wait.
    */
   private volatile boolean stopped = false;
   public RegistrationListener listener = null;
   /**
    * Set when a round fails after some bytes were read; such a failure skips the onError report at
    * the end of sendRequest.
    */
   private boolean partialResponse = false;
   public static boolean registrationFailed;
   /**
    * Counts exhausted rounds across all instances; registrationFailed turns true when it reaches
    * 2.
    */
   private static int failureCount;


   public Registration() {

      // The worker only waits on the still-empty queue, so serverUrl is set by selectServer before
      // any request can be sent.
      new Thread(this).start();
      this.selectServer();
   }

   public final synchronized void enqueueRequest(String version, String product, String device, String imei, String licenceCode, String clientVersion) {

      // instCode is recomputed on every call; a null or empty IMEI gives random digits and is
      // itself replaced by that code.
      instCode = this.buildKey(imei);
      if(imei == null || imei.length() == 0) {

         imei = instCode;
      }

      // The literal "&cversion = " contains spaces that the removal step below strips, giving
      // "&cversion="; values are not URL-encoded, and any spaces inside them are removed too.
      String base = "instCode=" + instCode + "&product=" + product + "&version=" + version + "&device=" + device + "&imei=" + imei + "&cversion = " + clientVersion;
      String query;
      // Without a licence code, the login stored for 'K' and a checksum of instCode are sent; with
      // one, only the licence code is added.
      if("".equals(licenceCode)) {

         SettingsStore.getInstance();
         Hashtable settings = SettingsStore.loadSettings('K');
         String login = (String)settings.get("login");
         query = base + "&checksum=" + computeChecksum(instCode) + "&key=" + "" + "&addon=" + login;
      }
      else {

         query = base + "&licenceCode=" + licenceCode;
      }

      String referer;
      if((referer = ((MIDlet)IMLoader.getInstance()).getAppProperty("REFERER")) != null) {

         query = query + "&referer=" + referer;
      }

      if(query.indexOf(" ") != -1) {

         query = IMLoader.replaceAll(query, " ", "");
      }

      // Queueing and notify happen under the instance lock, which notify requires and which the
      // worker holds while it checks the queue.
      this.requestQueue.addElement(query);
      this.notify();
   }

   public final void run() {

      while(!this.stopped) {

         String request;
         // wait until a request is queued or the worker is stopped
         dequeue: {
            synchronized(this) {

               // The queue is rechecked after every wake-up; an interrupt is ignored and the loop
               // waits again.
               do {

                  if(this.requestQueue.size() != 0) {

                     request = (String)this.requestQueue.elementAt(0);
                     this.requestQueue.removeElementAt(0);
                     break dequeue;
                  }

                  try {

                     this.wait();
                  }
                  catch(InterruptedException e) {}
               }
               while(!this.stopped);

               // Reached when stopped is set while the queue is empty; once stopped is set, the
               // outer loop also exits after the request in progress.
               return;
            }
         }

         this.sendRequest(request);
      }
   }

   // picks one of the two servers at random; after a failure switches to the other one
   private void selectServer() {

      if(!this.fallbackUsed) {

         Random random = new Random(System.currentTimeMillis());
         // nextInt() % 2 is -1, 0 or 1, so any odd value, negative or not, selects the port-443
         // server and even values select the port-80 one.
         if(random.nextInt() % 2 != 0) {

            this.serverUrl = "http://reg2.example:443/regServer/wmlregistration";
            return;
         }

         this.serverUrl = "http://reg1.example:80/regServer/wmlregistration";
      }
      else if(this.serverUrl != null && this.serverUrl.equals("http://reg1.example:80/regServer/wmlregistration")) {

         this.serverUrl = "http://reg2.example:443/regServer/wmlregistration";
      }
      else {

         this.serverUrl = "http://reg1.example:80/regServer/wmlregistration";
      }
   }

   private static boolean isSkipChar(char value) {

      // With no entries in skipChars, the loop never runs and every character is kept.
      char[] skipChars;
      char[] chars = skipChars = new char[0];

      for(int index = 0; index < chars.length; ++index) {

         if(value == skipChars[index]) {

            return true;
         }
      }

      return false;
   }

   private String extractBody(String response) throws Exception {

      String startMarker = "";
      String endMarker = "";
      int startIndex;
      int pos = (startIndex = response.indexOf(startMarker)) - startMarker.length();
      int endIndex = response.indexOf(endMarker);
      // The thrown message is stored as errorMessage by sendRequest's general catch, which ends
      // the retries.
      if(startIndex == -1 || endIndex == -1) {

         throw new Exception("BAD SERVER RESPONSE");
      }

      for(pos += startMarker.length(); pos < response.length(); ++pos) {

         if(!isSkipChar(response.charAt(pos))) {

            return response.substring(pos, endIndex);
         }
      }

      return response;
   }

   private void sendRequest(String query) {

      HttpConnection connection = null;
      InputStream stream = null;
      String response = "";
      String errorMessage = "";
      int failed = 0;
      int unlicensed = 0;
      // Three attempts per server; the failover below grants three more, once.
      int retries = 3;
      this.partialResponse = false;
      // Requests built without a licence code are marked so that their reply body is XOR-decoded
      // later.
      if(query.indexOf("licenceCode") == -1) {

         unlicensed = 1;
      }

      while(retries > 0) {

         try {

            String url = this.serverUrl + "?" + query;
            // Mode 3 is Connector.READ_WRITE, and true asks the platform to raise timeout
            // exceptions.
            connection = (HttpConnection)Connector.open(url, 3, true);
            connection.setRequestMethod("GET");
            int responseCode;
            try {

               responseCode = connection.getResponseCode();
            }
            catch(IOException e) {

               // Both a failed status read and any status other than 200 become an IOException
               // with the same localized text, so both count against the retries.
               throw new IOException(ResourceStrings.getString(177));
            }

            if(responseCode != 200) {

               throw new IOException(ResourceStrings.getString(177));
            }

            stream = ((InputConnection)connection).openInputStream();
            // Bytes are appended one at a time as chars, without charset decoding;
            // EscapedUtf8Reader converts the text afterwards.
            for(int read = stream.read(); read != -1; read = stream.read()) {

               response = response + (char)read;
            }

            response = this.extractBody(response);
            EscapedUtf8Reader reader = new EscapedUtf8Reader();
            response = reader.readString(response.getBytes());
            // Success ends the loop by zeroing retries.
            retries = 0;
            stream.close();
            ((Connection)connection).close();
         }
         catch(SecurityException e) {

            // A SecurityException ends the request at once with no listener call; the only way on
            // is the exit command, which shuts the application down.
            String message = ResourceStrings.getString(73);
            Form form = new Form(ResourceStrings.getString(0));
            Command command = new Command(ResourceStrings.getString(10), IMLoader.touchEnabled?4:Command.SCREEN, 100);
            form.append(message);
            form.addCommand(command);
            form.setCommandListener(new CommandListener() {

               public final void commandAction(Command command, Displayable displayable) {

                  IMLoader.getInstance().shutdown(false);
               }
            });
            IMLoader.show(form);
            return;
         }
         catch(IOException e) {

            // response is not reset between attempts, so text read before a failure is still there
            // when retries run out and marks the round as partial.
            if(--retries <= 0) {

               failed = 1;
               if(!response.equals("")) {

                  this.partialResponse = true;
                  retries = 0;
               }

               // Counted once per exhausted round; the second such round, on either server, sets
               // registrationFailed.
               ++failureCount;
               if(failureCount == 2) {

                  registrationFailed = true;
               }

               errorMessage = e.getMessage();
            }

            if(stream != null) {

               try {

                  stream.close();
               }
               catch(IOException e1) {}
            }

            if(connection != null) {

               try {

                  ((Connection)connection).close();
               }
               catch(IOException e1) {}
            }
         }
         catch(Exception e) {

            // Any other exception, such as BAD SERVER RESPONSE or a decoding error, fails the
            // round without further retries.
            failed = 1;
            errorMessage = e.getMessage();
            if(stream != null) {

               try {

                  stream.close();
               }
               catch(IOException e1) {}
            }

            if(connection != null) {

               try {

                  ((Connection)connection).close();
               }
               catch(IOException e1) {}
            }

            retries = 0;
         }

         // The first failed round switches servers with fresh retries; a failure on the second
         // server leaves failed set and ends the loop, e.g. three IOExceptions on each server make
         // six attempts before onError.
         if(failed != 0 && !this.fallbackUsed) {

            this.fallbackUsed = true;
            failed = 0;
            retries = 3;
            this.selectServer();
         }
      }

      // A failure that left partial data skips this report and falls through to the checks below,
      // which work on whatever was read.
      if(failed != 0 && !this.partialResponse) {

         RegistrationListener target = this.listener;
         String message = errorMessage;
         if(errorMessage != null) {

            errorMessage.equals("BAD SERVER RESPONSE");
         }

         target.onError(0, message);
         return;
      }

      // Each INCOMPLET_DATA code marks a separate stage: an empty reply here, missing markers
      // next, missing fields in handleStatus.
      if("".equals(response)) {

         this.listener.onError(0, "INCOMPLET_DATA_1");
         return;
      }

      int startIndex = response.indexOf("");
      int endIndex = response.indexOf("");
      if(startIndex == -1 || endIndex == -1) {

         this.listener.onError(0, "INCOMPLET_DATA_2");
         return;
      }

      String body = response.substring(startIndex + 7, endIndex - 2);
      // Only replies to unlicensed requests are decoded, and only when the body does not already
      // contain the plain word "Registration".
      if(unlicensed != 0 && body.indexOf("Registration") == -1) {

         body = decodeXor(body);
      }

      // Both parsers run on the same body, so one reply can trigger both a status callback and an
      // update callback.
      this.handleStatus(body);
      this.handleUpdate(body);
   }

   private void handleStatus(String body) {

      String errorCode = extractValue(body, "Error Code: ");
      String registrationKey = extractValue(body, "Registration Key: ");
      String digest = extractValue(body, "Digest: ");
      // All three fields must be present; otherwise INCOMPLET_DATA_3 is reported.
      if(!"".equals(errorCode) && !"".equals(registrationKey) && !"".equals(digest)) {

         // Error code 0 with key 0 calls onActivate, error code 0 with any other key calls
         // onComplete, and a nonzero code goes to onError; a non-numeric code makes
         // Integer.valueOf throw NumberFormatException.
         if(errorCode.equals("0") && registrationKey.equals("0")) {

            this.listener.onActivate();
            return;
         }

         if(errorCode.equals("0") && !registrationKey.equals("0")) {

            this.listener.onComplete();
            return;
         }

         if(!errorCode.equals("0")) {

            int code = Integer.valueOf(errorCode).intValue();
            this.listener.onError(code, "");
         }

         return;
      }

      this.listener.onError(0, "INCOMPLET_DATA_3");
   }

   private void handleUpdate(String body) {

      String levelText = extractValue(body, "UPD level: ");
      String firstValue = extractValue(body, "");
      String secondValue = extractValue(body, "");
      String updateVersion = extractValue(body, "UPD version: ");
      int level = 0;
      // A missing or unparsable level stays 0.
      if(levelText != null) {

         try {

            level = Integer.parseInt(levelText);
         }
         catch(Exception e) {
         }
      }

      // An update is reported only when a version line with text is present.
      if(updateVersion != null && !updateVersion.equals("")) {

         this.listener.onUpdate(updateVersion, level, secondValue, firstValue);
      }

   }

   // returns the text after the given label up to the next carriage return
   public static String extractValue(String text, String label) {

      String value = "";
      // Returns "" when the label is absent, and without a carriage return the value runs to the
      // end of the text; e.g. "Error Code: 12\r\n" with label "Error Code: " gives "12".
      int labelIndex = text.indexOf(label);
      if(labelIndex != -1) {

         char current;
         for(int pos = labelIndex + label.length(); pos < text.length() && (current = text.charAt(pos)) != '\r'; ++pos) {

            value = value + current;
         }
      }

      return value;
   }

   public static String computeChecksum(String code) {

      long sum = 0L;
      int saltSum = 0;
      byte[] codeBytes = code.getBytes();
      byte[] saltBytes = "".getBytes();

      for(int index = 0; index < 5; ++index) {

         saltSum += saltBytes[index];
      }

      // code must have at least 16 bytes, since indexes 0 to 15 are read.
      for(int index = 0; index < 13; ++index) {

         sum += (long)codeBytes[index];
      }

      // The three-byte product is computed as an int before it is widened to long.
      long product = sum * (codeBytes[13] * codeBytes[14] * codeBytes[15]);
      // + binds tighter than ^, so this is product ^ (codeBytes[1] + codeBytes[7]); e.g. a code of
      // sixteen '1' characters (byte 49) gives sum 637, product 74942413, mixed 74942413 ^ 98 =
      // 74942383, shifted 149884766 and combined 149884766 | 49 = 149884799.
      long mixed = product ^ codeBytes[1] + codeBytes[7];
      long shifted = mixed << 1;
      long combined = shifted | codeBytes[5];
      long checksum = combined + (saltSum & saltBytes[3] ^ saltBytes[0]);
      return new String(new Long(checksum).toString());
   }

   // xors the text with a six-character key derived from the install code, walking the key backwards
   private static String decodeXor(String data) {

      char[] decoded = new char[data.length()];
      char[] key = new char[]{(char)(instCode.charAt(3) ^ "".charAt(4)), (char)("".charAt(3) | "".charAt(2)), (char)("".charAt(1) * 2), '\0', (char)(("".charAt(0) & "".charAt(2)) * 2), '\0'};
      // Entries 3 and 5 depend on entries 0 and 2, so they are filled after the array is built;
      // instCode needs at least 10 characters for charAt(9).
      key[3] = (char)(key[0] ^ instCode.charAt(9));
      key[5] = (char)(key[2] & 115);
      // Counting down from 5, position 0 uses key[5], position 5 uses key[0], and position 6 wraps
      // back to key[5].
      int keyIndex = 5;

      for(int pos = 0; pos < data.length(); ++pos) {

         decoded[pos] = (char)(data.charAt(pos) ^ key[keyIndex]);
         if(0 == keyIndex) {

            keyIndex = 5;
         }
         else {

            --keyIndex;
         }
      }

      return new String(decoded);
   }

   private static String digitToString(byte value) {

      // Math.abs is needed because callers pass remainders of possibly negative bytes, which
      // Java's % keeps negative, e.g. -21 % 16 = -5 becomes 5.
      byte absValue = (byte)Math.abs(value);
      String result;
      // 0 to 9 map to their decimal digit, and values outside the cases give "0".
      switch(absValue) {

      case 0:
         result = "0";
         return result;

      case 1:
         result = "1";
         return result;

      case 2:
         result = "2";
         return result;

      case 3:
         result = "3";
         return result;

      case 4:
         result = "4";
         return result;

      case 5:
         result = "5";
         return result;

      case 6:
         result = "6";
         return result;

      case 7:
         result = "7";
         return result;

      case 8:
         result = "8";
         return result;

      case 9:
         result = "9";
         return result;

      case 10:
         result = "";
         return result;

      case 11:
         result = "";
         return result;

      case 12:
         result = "";
         return result;

      case 13:
         result = "";
         return result;

      case 14:
         result = "";
         return result;

      case 15:
         result = "";
         return result;

      default:
         result = "0";
         return result;
      }
   }

   // turns up to 16 bytes of the text into a string of digits
   private String condense(String text) {

      String result = "";
      byte[] bytes = text.getBytes();
      int count;
      // At most 16 bytes are used; shorter text uses all of its bytes.
      if(text.length() > 16) {

         count = 16;
      }
      else {

         count = bytes.length;
      }

      byte previous = 0;

      for(int pos = 0; pos < count; ++pos) {

         // Each digit mixes the byte with its position, the next byte and, at later positions, the
         // bytes 4 and 6 back, reducing mod 16 after each step.
         byte digit = (byte)((bytes[pos] + pos + 4) % 16);
         if(pos < count - 1) {

            digit = (byte)((digit * 3 | bytes[pos + 1]) % 16);
         }

         if(pos > 4) {

            digit = (byte)((digit * 2 | bytes[pos - 4]) % 16);
         }

         if(pos > 8) {

            digit = (byte)((digit * 2 | bytes[pos - 6]) % 16);
         }

         if(pos == 0) {

            result = result + digitToString(digit);
            previous = digit;
         }
         else if(digit != previous) {

            result = result + digitToString(digit);
            previous = digit;
         }
         else {

            byte adjusted = (byte)((digit + pos + previous) % 16);
            result = result + digitToString(adjusted);
            previous = adjusted;
         }
      }

      return result;
   }

   private String buildKey(String imei) {

      if(imei != null && imei.length() != 0) {

         byte[] source = imei.getBytes();
         byte[] encoded = encodeBytes(imei.getBytes());
         int length;
         // Only the overlap of the two arrays is rewritten.
         if(source.length < encoded.length) {

            length = source.length;
         }
         else {

            length = encoded.length;
         }

         for(int pos = 0; pos < length; ++pos) {

            byte mask;
            // + binds tighter than &, so this is (source[pos] + pos) & mask; e.g. bytes 49 and 50
            // at positions 0 and 1 give mask 3, so encoded[0] becomes 49 & 3 = 1 and then 1 + 0 +
            // 1 = 2.
            if(pos < length - 1 && (mask = (byte)((source[pos] ^ source[pos + 1]) % 127)) != 0) {

               encoded[pos] = (byte)(source[pos] + pos & mask);
            }

            int bits;
            // Applies from position 2 on and overwrites the value set just above; the cast to byte
            // happens before % 127.
            if(pos > 1 && (bits = (byte)(source[pos] ^ source[pos - 1]) % 127) != 0) {

               encoded[pos] = (byte)(source[pos] - pos | bits);
            }

            encoded[pos] = (byte)(encoded[pos] + pos + 1);
         }

         byte[] reencoded = encodeBytes(encoded);
         // The mixed bytes go through encodeBytes a second time and are condensed into at most 16
         // digits.
         return condense(new String(reencoded));
      }
      else {

         StringBuffer buffer = new StringBuffer();
         Random random = new Random();

         // Without an IMEI, the key is 16 random decimal digits, so it differs on every call.
         for(int index = 0; index < 16; ++index) {

            int digit = Math.abs(random.nextInt()) % 10;
            buffer.append(digit);
         }

         return buffer.toString();
      }
   }

   private static byte[] encodeBytes(byte[] data) {

      try {

         StreamEncoder encoder;
         (encoder = new StreamEncoder(null)).update(data);
         byte[] result = encoder.finish();
         return StreamEncoder.encode(result).getBytes();
      }
      catch(Exception e) {

         return null;
      }
   }
}
