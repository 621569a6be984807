/*
 * Send states; fromName matches constant names exactly through valueOf.
 */
package co.ixleza.sdk;

public enum SendStatus {
    PENDING, SENT;
    public static SendStatus fromName(String name) {
        return SendStatus.valueOf(name);
    }
}
