/*
 * Holds a question whose note, stem, title and two option texts are loaded from the course
 * database row matching the id that Question's cursor constructor read. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, so any change to one must be
 * made to the other.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;

import cn.welnerel.study.SystemData;


public class DetailedQuestion extends Question {

    public String title;
    public String option1;
    public String option2;
    public String option3;
    public String option4;
    public String stem;
    public String note;

    public DetailedQuestion(Cursor c) {
        super(c);
        // The column order is note, t0, t1, t2, t3, and these map in turn to note, stem, title,
        // option3 and option4.
        Cursor cursor = SystemData.courseDb.query("question", new String[]{"note", "t0", "t1", "t2", "t3"}, new StringBuilder("id = ").append(this.questionId).toString(), null, null, null, null);
        // If no row matches, every field loaded here stays null.
        if (cursor != null && cursor.moveToFirst()) {
            this.note = SystemData.getColumnString(cursor, 0);
            this.stem = SystemData.getColumnString(cursor, 1);
            this.title = SystemData.getColumnString(cursor, 2);
            this.option3 = SystemData.getColumnString(cursor, 3);
            this.option4 = SystemData.getColumnString(cursor, 4);
            cursor.close();
        } else if (cursor != null) cursor.close();
    }

    /**
     * The read order is title, option1, option2, option4, stem, option3, note. It follows neither
     * field order nor option numbering, so any reordering must be mirrored in writeToParcel.
     */
    public DetailedQuestion(Parcel p) {
        super(p);
        title = p.readString();
        option1 = p.readString();
        option2 = p.readString();
        option4 = p.readString();
        stem = p.readString();
        option3 = p.readString();
        note = p.readString();
    }

    public DetailedQuestion() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(title);
        parcel.writeString(option1);
        parcel.writeString(option2);
        parcel.writeString(option4);
        parcel.writeString(stem);
        parcel.writeString(option3);
        parcel.writeString(note);
    }

    public static final Creator<DetailedQuestion> CREATOR = new Creator<DetailedQuestion>() {
        @Override
        public DetailedQuestion createFromParcel(Parcel in) {
            return new DetailedQuestion(in);
        }

        @Override
        public DetailedQuestion[] newArray(int size) {
            return new DetailedQuestion[size];
        }
    };
}
