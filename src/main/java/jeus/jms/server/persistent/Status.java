/*
 * Abstract base for a block's status. It holds one fixed integer code, ranging from START (0) to
 * COMPLETED (5), and renders it as a two-letter tag. Subclasses decide whether records may be
 * registered and which changes of status are allowed; the base refuses both.
 */
package jeus.jms.server.persistent;

abstract class Status {
    public static final int STATUS_START = 0;

    public static final int STATUS_ACTIVE = 1;

    public static final int STATUS_DELEGATING = 2;

    public static final int STATUS_WAITING = 3;

    public static final int STATUS_COMMITTING = 4;

    public static final int STATUS_COMPLETED = 5;

    private final int status;

    public Status(int status) {
        this.status = status;
    }

    public int value() {
        return status;
    }

    public boolean isRegistable() {
        return false;
    }

    public boolean isChangeableTo(Status status) {
        return false;
    }

    public String toString() {
        return getStatus(status);
    }

    public static String getStatus(int status) {
        switch (status) {
            case STATUS_START:
                return "St";

            case STATUS_ACTIVE:
                return "Ac";

            case STATUS_DELEGATING:
                return "De";

            case STATUS_WAITING:
                return "Wt";

            case STATUS_COMMITTING:
                return "Cm";

            case STATUS_COMPLETED:
                return "Ed";

            default:
                // Codes outside 0 to 5 return a descriptive string instead of throwing, so
                // toString works for any value.
                return "invalid block status " + status;
        }
    }
}
