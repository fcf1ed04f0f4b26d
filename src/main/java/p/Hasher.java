package p;

/**
 * Outlined StringBuilder code of WelcomeActivity (the device string that is hashed afterwards).
 */
public class Hasher {
    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
