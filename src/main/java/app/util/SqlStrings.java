package app.util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Outlined StringBuilder code of the question classes and DeleteCourseTask.
 */
public class SqlStrings {
    public static StringBuilder startSql(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }

    public static StringBuilder startBuilder(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String joinKey(String a, String b) {
        return a + b;
    }

    public static String appendKey(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    public static void execWithId(StringBuilder sb, int id, SQLiteDatabase db) {
        db.execSQL(sb.append(id).toString());
    }

    public static void execUpdate(StringBuilder sb, int id, SQLiteDatabase db) {
        db.execSQL(sb.append(id).toString());
    }
}
