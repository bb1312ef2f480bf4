package app.oaid;

/**
 * Reads the advertising id (OAID) from one phone maker's id service.
 */
public interface IdSupplier {
    /** Whether the maker's id service is on this device. */
    boolean isSupported();

    /** The OAID, or null when it can't be read. */
    String getOaid();
}
