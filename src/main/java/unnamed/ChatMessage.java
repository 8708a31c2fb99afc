/*
 * Decodes one stored chat record into its fields and renders it as a single text line. The
 * constructor reads the bytes in a fixed order: an int id, a type byte, a long time in
 * milliseconds, then modified-UTF-8 text. toString joins those fields with formatTime and size.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

public final class ChatMessage {

    private int messageId;
    public int recordId;
    public byte type;
    // Time 0 and empty text stand for what a short or null record does not hold.
    public Date time = new Date(0);
    public String text = "";


    /**
     * A null record leaves recordId at 0 and every field at its default. A record cut short keeps
     * the fields read before the failure, and the exception is only printed.
     */
    public ChatMessage(int recordId, byte[] data) {
        if (data == null) {
            return;
        }
        this.recordId = recordId;
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            messageId = dis.readInt();
            type = dis.readByte();
            time = new Date(dis.readLong());
            text = dis.readUTF();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private int size() {
        // 13 is the 4-byte int, the 1-byte type and the 8-byte long. The text is counted in the
        // platform default encoding, so "hi" gives 15.
        return 13 + this.text.getBytes().length;
    }

    public final String formatTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(this.time);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Day and month are unpadded, while hour, minute and second get a leading zero. So day 5,
        // month index 2, 9:07:03 renders as "5.3.<year> 09:07:03 ", with a trailing space.
        return day + "." + month + "." + year + " " +
               (hour < 10 ? "0" + hour : "" + hour) + ":" +
               (minute < 10 ? "0" + minute : "" + minute) + ":" +
               (second < 10 ? "0" + second : "" + second) + " ";
    }

    public final String toString() {
        return recordId + "|" + messageId + "|" + type + "|" +
               formatTime() + "|" + text + " (size: " + size() + ")";
    }


}
