package unnamed;

/**
 * A failed request: the envelope's code and message, the HTTP status with no message, or
 * CODE_NETWORK with no message when no reply came at all.
 */
public class ApiError {

    public static final int CODE_NETWORK = -1;

    public int code;
    public String message;

    public ApiError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
