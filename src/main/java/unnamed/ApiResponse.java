package unnamed;

/**
 * The backend's reply envelope: {"code": 200, "message": "...", "data": ...}. Code 200 is success
 * and data is the result; any other code is a failure whose message is meant for the user.
 */
public class ApiResponse<T> {

    public static final int CODE_SUCCESS = 200;

    public int code;
    public String message;
    public T data;
}
