/*
 * Builds a composite question whose parts are listed by id in a semicolon-separated key. Its title
 * and note come from the course database, and each part comes from the user database. updateStats
 * folds the parts' figures into one row for the parent question. The Parcel constructor and
 * writeToParcel move the same fields in the same order, so the two must change together.
 */
package app.study;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import cn.welnerel.study.SystemData;


import java.util.ArrayList;
import java.util.List;

public class ComprehensiveQuestion extends Question {

    public String title;
    public List<Question> subQuestions;
    public String note;

    public ComprehensiveQuestion(Cursor c, short type) {
        super(c);
        this.type = type;
        // Column 0 is the key that lists the part ids, column 1 is the title and column 2 is the
        // note, all from the row matching questionId.
        Cursor cursor = SystemData.courseDb.query("question", new String[]{"key", "t2", "note"}, new StringBuilder("id = ").append(this.questionId).toString(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String courseKey = cursor.getString(0);
            // For a key such as "12;15" this yields the ids "12" and "15", and each is looked up
            // by its own query below.
            String[] keys = courseKey.split(";");
            this.title = SystemData.getColumnString(cursor, 1);
            this.note = SystemData.getColumnString(cursor, 2);
            this.subQuestions = new ArrayList<>();
            SQLiteDatabase database = SystemData.userDb;
            if (keys.length > 0) {
                Cursor cursor1;
                for (String key : keys) {
                    cursor1 = database.query("question", null, "id = " + key, null, null, null, null);
                    if (cursor1 != null && cursor1.moveToFirst()) {
                        // Only rows whose column 2 value leaves 4 modulo 1000 become parts. For
                        // example, 1004 % 1000 is 4 and is kept, while 1003 is skipped. The cursor
                        // is closed in both cases.
                        int extra = cursor1.getInt(2) % 1000;
                        if (extra == 4) {
                            Question subQuestion = new QuestionData(cursor1, type);
                            // The parent's type is set on each part after construction.
                            subQuestion.type = type;
                            this.subQuestions.add(subQuestion);
                        }
                        cursor1.close();
                    } else if (cursor1 != null) cursor1.close();
                }
            }
            cursor.close();
        } else if (cursor != null) cursor.close();
    }

    @Override
    public void updateStats() {
        // total starts at Integer.MAX_VALUE so that Math.min takes the first part's count, which
        // makes total the smallest attempt count among the parts. error becomes the largest error
        // count. With no parts, total stays MAX_VALUE and 0/0 makes accuracy NaN.
        int total = Integer.MAX_VALUE;
        double accuracy = 0;
        int error = 0;
        for (Question question : subQuestions) {
            total = Math.min(total, question.totalCount);
            error = Math.max(error, question.errorCount);
            accuracy += question.accuracy;
        }
        // accuracy is the mean over the parts. For two parts at 0.5 and 1.0 it is 1.5 / 2 = 0.75.
        accuracy /= subQuestions.size();
        SystemData.userDb.execSQL(new StringBuilder("update question set total = ").append(total).append(" , accuracy = ").append(accuracy).append(" , error = ").append(error).append(" where id = ").append(questionId).toString());
    }

    /**
     * Reads title, note and then the typed list of QuestionData parts, matching the order in
     * writeToParcel.
     */
    public ComprehensiveQuestion(Parcel p) {
        super(p);
        title = p.readString();
        note = p.readString();
        subQuestions = new ArrayList<>();
        // The list is read with QuestionData.CREATOR, so every part comes back as a QuestionData,
        // matching the writeTypedList call in writeToParcel.
        subQuestions.addAll(p.createTypedArrayList(QuestionData.CREATOR));
    }

    public ComprehensiveQuestion() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 序列化
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeString(title);
        parcel.writeString(note);
        parcel.writeTypedList(subQuestions);
    }

    public static final Creator<ComprehensiveQuestion> CREATOR = new Creator<ComprehensiveQuestion>() {
        @Override
        public ComprehensiveQuestion createFromParcel(Parcel in) {
            return new ComprehensiveQuestion(in);
        }

        @Override
        public ComprehensiveQuestion[] newArray(int size) {
            return new ComprehensiveQuestion[size];
        }
    };
}
