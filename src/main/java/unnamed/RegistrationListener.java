package unnamed;

/**
 * Receives the outcome of a registration request (Registration) and update notices (Registration,
 * ProtocolHandler).
 */
public interface RegistrationListener {

    /** The server allows the unregistered (trial) mode. */
    void onActivate();
    /** The server accepted the licence code. */
    void onComplete();
    void onUpdate(String message, int releaseType, String updateUrl, String notes);
    void onError(int level, String message);

}
