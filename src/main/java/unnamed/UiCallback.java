/*
 * Declares four notification callbacks: plain text, titled text, numbered events, and alerts.
 */
package unnamed;

public interface UiCallback {
    
    void notifyText(String text);
    void notifyTitled(String title, String text);
    void notifyEvent(int event, String p, String text);
    void notifyAlert(String title, int type, String text, String commands);    

}
