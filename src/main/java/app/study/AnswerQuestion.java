/*
 * Models a question made of several sub-questions, each with its own answer. The constructor loads
 * the key string, note and three text columns for one question id from the course database.
 * checkAnswer grades the user's answers list against those keys. The Parcel constructor and
 * writeToParcel carry the same fields in one fixed order.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 解答题，每个小题对应一个答案。
 */
public class AnswerQuestion extends Question {

    public List<String> keys;  //各小题的正确答案。
    public List<String> answers;  //用户各小题的回答。
    public String t0;
    public String t1;
    public String stem;
    public String note;

    /**
     * Runs the base constructor first so questionId is set, then looks up the matching course row.
     * If no row is found, type, keys, answers and the text fields keep their defaults.
     */
    public AnswerQuestion(Cursor cursor, short type) {
        super(cursor);
        Cursor courseCursor = SystemData.courseDb.query("question",  new String[]{"key", "note", "t0", "t1", "t2"},
                new StringBuilder("id = ").append(questionId).toString(), null, null, null, null);
        if (courseCursor != null && courseCursor.moveToFirst()) {
            this.type = type;
            String keyText = courseCursor.getString(0);
            // An empty or null key column leaves keys null. Otherwise the list has a fixed size,
            // because it is backed by the split array.
            if (keyText != null && !keyText.isEmpty())  keys = Arrays.asList(keyText.split(";"));  //各小题答案以分号分隔。
            note = SystemData.getColumnString(courseCursor, 1);
            t0 = SystemData.getColumnString(courseCursor, 2);
            t1 = SystemData.getColumnString(courseCursor, 3);
            stem = SystemData.getColumnString(courseCursor, 4);
            // Starts empty. checkAnswer reads one entry per sub-question, so it must be filled
            // before grading.
            answers = new ArrayList<>();
            courseCursor.close();
        }

    }

    public AnswerQuestion() {
    }

    //每个小题的回答都与某个可接受的答案一致才算正确。
    @Override
    public void checkAnswer() {
        // Requires keys and answers to hold at least count entries each. Example: category 102,
        // keys [x_y, z] and answers [y, z] give count 2; both match, so resultState is 1. The loop
        // stops at the first sub-question that has no match.
        int count = category % 100;  //小题数目。

        /* 每个小题的答案可用下划线分隔多个可接受的写法。 */
        boolean isCorrect = true;
        for (int i = 0; isCorrect && i < count; ++i) {
            String[] tempKeys = keys.get(i).split("_");
            boolean matched = false;
            for (String s : tempKeys) {
                if (s.equals(answers.get(i))) {
                    matched = true;
                    break;
                }
            }
            isCorrect = isCorrect && matched;
        }
        resultState = isCorrect ? 1 : 0;
    }

    /**
     * Same order as writeToParcel: t0, t1, stem, note, keys, answers.
     */
    public AnswerQuestion(Parcel in) {
        super(in);
        t0 = in.readString();
        t1 = in.readString();
        stem = in.readString();
        note = in.readString();
        // Always rebuilt as a growable ArrayList, whatever list type was written.
        keys = new ArrayList<>();
        in.readStringList(keys);
        answers = new ArrayList<>();
        in.readStringList(answers);
    }

    public static final Parcelable.Creator<AnswerQuestion> CREATOR = new Parcelable.Creator<AnswerQuestion>() {
        @Override
        public AnswerQuestion createFromParcel(Parcel in) {
            return new AnswerQuestion(in);
        }

        @Override
        public AnswerQuestion[] newArray(int size) {
            return new AnswerQuestion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(t0);
        dest.writeString(t1);
        dest.writeString(stem);
        dest.writeString(note);
        dest.writeStringList(keys);
        dest.writeStringList(answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
