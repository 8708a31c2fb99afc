/*
 * Decodes one stored message-history record from its bytes and formats it for display. The payload
 * is read in order: an int contact hash, a byte type, a long time in milliseconds, then a string
 * read by readUTF. A decoding error is printed, and fields not yet read keep their defaults.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;

public class HistoryRecord {

    /**
     * HistoryManager.pruneHistory passes this id to deleteMessage.
     */
    private int recordId;

    private int contactHash;
    private byte type;
    // Time 0 and empty text stand for what a short or null record does not hold.
    private Date date = new Date(0);
    private String text = "";

    /**
     * On a partial read, the fields read before the error keep their decoded values.
     */
    public HistoryRecord(int recordId, byte[] data) {
        // A null payload leaves every field at its default: recordId 0, type 0, date 0 and empty
        // text.
        if (data == null) {
            return;
        }
        this.recordId = recordId;
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(byteStream);
        try {
            this.contactHash = dataStream.readInt();
            this.type = dataStream.readByte();
            long dateLong = dataStream.readLong();
            this.date = new Date(dateLong);
            this.text = dataStream.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compute the size needed by the HistoryRecord
     * @return number of bytes needed to store HistoryRecord
     */
    public int getSize() {
        // 13 counts the int, byte and long (4 + 1 + 8), plus the text's bytes in the default
        // encoding. For example, "hi" gives 15.
        return 13 + text.getBytes().length;
    }

    /**
     * Calendar.MONTH is zero-based, hence the +1. Day and month are not padded, but time parts
     * are: hour 9, minute 7 and second 3 give "09:07:03", followed by a trailing space.
     */
    public String getFormattedDate() {
        Calendar cal = Calendar.getInstance();

        cal.setTime(getDate());

        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        String formattedDate;

        String hh = (hour < 10) ? "0" + hour : "" + hour;
        String mm = (min < 10) ? "0" + min : "" + min;
        String ss = (sec < 10) ? "0" + sec : "" + sec;

        formattedDate = day + "." + month + "." + year + " " +
                hh + ":" +
                mm + ":" +
                ss + " ";

        return formattedDate;
    }

    public Date getDate() {
        return this.date;
    }

    public String getText() {
        return this.text;
    }

    public int getRecordId() {
        return this.recordId;
    }

    public String toString() {
        return recordId + "|" + contactHash + "|" + type + "|" + getFormattedDate() + "|" + text + " (size: " + getSize() + ")" ;
    }

    public byte getType() {
        return this.type;
    }

}
