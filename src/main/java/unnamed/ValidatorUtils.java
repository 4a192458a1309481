package unnamed;

/**
 * The nickname rules of the profile editor, checked in this order: characters, then length.
 */
public class ValidatorUtils {

    private static final int MIN_NICKNAME_LENGTH = 2;
    private static final int MAX_NICKNAME_LENGTH = 16;

    /**
     * Only Chinese characters, letters, digits and the underscore.
     */
    public static boolean isValidNickname(String nickname) {
        return nickname.matches("[\\u4e00-\\u9fa5A-Za-z0-9_]+");
    }

    /**
     * 2 to 16 characters.
     */
    public static boolean isNicknameLengthValid(String nickname) {
        return nickname.length() >= MIN_NICKNAME_LENGTH && nickname.length() <= MAX_NICKNAME_LENGTH;
    }
}
