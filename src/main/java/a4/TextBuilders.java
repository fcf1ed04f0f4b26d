package a4;

/**
 * Outlined StringBuilder code of WelcomeActivity.
 */
public class TextBuilders {
    public static StringBuilder startBuilder(String s) {
        return new StringBuilder(s);
    }

    public static void appendAll(StringBuilder sb, String a, String b, String c) {
        sb.append(a).append(b).append(c);
    }

    public static String appendAllToString(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }
}
