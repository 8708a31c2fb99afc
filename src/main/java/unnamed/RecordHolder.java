/*
 * Holds one decoded record string, which SortedRecordStore refills on each read.
 */
package unnamed;

public final class RecordHolder {
    public String text;
}
