package app.util;

/**
 * Outlined StringBuilder code of AudioQuestionFragment.
 */
public class StringConcat {
    public static String concat(StringBuilder sb, String a, String b, String c) {
        return sb.append(a).append(b).append(c).toString();
    }
}
