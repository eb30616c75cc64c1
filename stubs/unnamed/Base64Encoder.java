// Stand-in for the missing Base64 encoder of the upload form (standard Base64 through java.util.Base64).
package unnamed;

/**
 * Standard Base64: the usual alphabet, '=' padding, no line breaks.
 */
public final class Base64Encoder {

    public Base64Encoder() {
    }

    public String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
