package unnamed;

/**
 * The password rules of sign-in and registration, checked in this order: length, then content.
 */
public class PasswordValidator {

    private static final int MIN_LENGTH = 6;
    private static final int MAX_LENGTH = 16;

    /**
     * 6 to 16 characters.
     */
    public static boolean isLengthValid(String password) {
        return password.length() >= MIN_LENGTH && password.length() <= MAX_LENGTH;
    }

    /**
     * Only letters and digits.
     */
    public static boolean isContentValid(String password) {
        return password.matches("[A-Za-z0-9]+");
    }
}
