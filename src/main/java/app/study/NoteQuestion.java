/*
 * Loads a question's key, note and three text columns from the course database for the id the base
 * constructor sets. It carries the same five fields through a Parcel in one fixed order. No method
 * here grades or shuffles.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.welnerel.study.SystemData;

/**
 * 只含答案、笔记和附加文本的题目。
 */
public class NoteQuestion extends Question {

    public String key;
    public String t0;
    public String t1;
    public String stem;
    public String note;

    /**
     * The projection fixes the indexes: 0 key, 1 note, 2 t0, 3 t1, and 4 t2, which fills stem. The
     * cursor is closed whether or not a row is found. With no row, type and every field keep their
     * defaults.
     */
    public NoteQuestion(Cursor cursor, short type) {
        super(cursor);
        Cursor courseCursor = SystemData.courseDb.query("question",  new String[]{"key", "note", "t0", "t1","t2"},
                new StringBuilder("id = ").append(questionId).toString(), null, null, null, null);
        if (courseCursor != null && courseCursor.moveToFirst()) {
            this.type = type;
            // Key is read as the raw column value, while the other columns go through
            // SystemData.getColumnString.
            key = courseCursor.getString(0);
            note = SystemData.getColumnString(courseCursor, 1);
            t0 = SystemData.getColumnString(courseCursor, 2);
            t1 = SystemData.getColumnString(courseCursor, 3);
            stem = SystemData.getColumnString(courseCursor, 4);
            courseCursor.close();
        } else if (courseCursor != null) courseCursor.close();
    }

    public NoteQuestion() {
    }

    /**
     * After the super fields, reads key, t0, t1, stem, note, the order writeToParcel uses.
     */
    public NoteQuestion(Parcel in) {
        super(in);
        key = in.readString();
        t0 = in.readString();
        t1 = in.readString();
        stem = in.readString();
        note = in.readString();
    }

    public static final Parcelable.Creator<NoteQuestion> CREATOR = new Parcelable.Creator<NoteQuestion>() {
        @Override
        public NoteQuestion createFromParcel(Parcel in) {
            return new NoteQuestion(in);
        }

        @Override
        public NoteQuestion[] newArray(int size) {
            return new NoteQuestion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(t0);
        dest.writeString(t1);
        dest.writeString(stem);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
