/*
 * Question made of a shared stem (audio, image, text) and four audio sub-questions. Its answer
 * column holds the sub-question ids joined by semicolons. The Cursor constructor reads the stem
 * from the course database, then builds each sub-question from two rows: progress from the user
 * database and content from the course database. updateStats rolls the sub-questions' figures into
 * this question's own row, and the Parcel members carry the stem and the typed sub-question list.
 */
package app.study;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;

public class CompositeQuestion extends Question {
    public String stemAudioUrl;
    public String stemImageUrl;
    public String stemText;
    public String note;

    /**
     * The Cursor constructor adds four entries, one for each of the first four ids in answer, in
     * the order listed.
     */
    public ArrayList<AudioQuestion> subQuestions;
    /**
     * User database handle, used for the sub-question progress reads and by updateStats.
     */
    public SQLiteDatabase database;

    public CompositeQuestion(Cursor data) {
        super(data);
        database = SystemData.userDb;
        // Stem columns: t0 is the audio, t1 the image and t3 the text; t2 is not read.
        Cursor cursor = SystemData.courseDb.query("question", new String[]{
                        "note",
                        "t0",
                        "t1",
                        "t3",
                },
                "id = " + questionId, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()){
            note = SystemData.getColumnString(cursor, 0);
            stemAudioUrl = SystemData.getColumnString(cursor, 1);
            stemImageUrl = SystemData.getColumnString(cursor, 2);
            stemText = SystemData.getColumnString(cursor, 3);
            cursor.close();
        } else if (cursor != null) cursor.close();

        if(subQuestions == null) subQuestions = new ArrayList<>();
        else subQuestions.clear();
        // e.g. answer 11;12;13;14 gives four ids, and only the first four are used.
        String[] questionIdArray = answer.split(";");
        for(int i=0; i<4; i++){
            cursor = database.query("question", new String[]{
                            "id",
                            "my_key",
                            "total",
                            "accuracy"
                    },
                    "id = "+questionIdArray[i], null, null, null, null);
            // A sub-question is added even when its rows are missing, keeping only the fields that
            // were filled.
            AudioQuestion subQuestion = new AudioQuestion();
            if(cursor != null && cursor.moveToFirst()){
                subQuestion.questionId = cursor.getInt(0);
                // my_key from the user database becomes the answer, whose first character
                // shuffleOptions reads as a letter.
                subQuestion.answer = cursor.getString(1);
                subQuestion.totalCount = cursor.getInt(2);
                subQuestion.accuracy = cursor.getDouble(3);
                subQuestion.userAnswer = null;
                // -1 marks the sub-question as not yet answered, which Question.updateStats skips.
                subQuestion.resultState = -1;
                cursor.close();
            } else if (cursor != null) cursor.close();

            cursor = SystemData.courseDb.query("question", new String[]{
                            "key",
                            "t0",
                            "t3",
                            "t4",
                            "t5",
                            "t6",
                            "t7"
                    },
                    "id = "+questionIdArray[i], null, null, null, null);
            if(cursor != null && cursor.moveToFirst()){
                subQuestion.key = cursor.getString(0);
                subQuestion.audioSource = SystemData.getColumnString(cursor, 1);
                subQuestion.title = SystemData.getColumnString(cursor, 2);
                ArrayList<String> choices = new ArrayList<>();
                choices.add(SystemData.getColumnString(cursor, 3));
                choices.add(SystemData.getColumnString(cursor, 4));
                choices.add(SystemData.getColumnString(cursor, 5));
                choices.add(SystemData.getColumnString(cursor, 6));
                // Reorders the choices and maps the sub-answer to its new letter, the same way the
                // single choice question does.
                subQuestion.answer = shuffleOptions(choices, subQuestion.answer);
                subQuestion.choices = choices;
                cursor.close();
            } else if (cursor != null) cursor.close();

            subQuestions.add(subQuestion);
        }
    }

    public CompositeQuestion() {
        super();
    }

    /**
     * Reads in writeToParcel's order: base fields, image, text, sub-questions, audio, note.
     */
    public CompositeQuestion(Parcel in) {
        super(in);
        stemImageUrl = in.readString();
        stemText = in.readString();
        subQuestions = new ArrayList<>();
        in.readTypedList(subQuestions, AudioQuestion.CREATOR);
        stemAudioUrl = in.readString();
        note = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void updateStats() {
        // The base update runs first; the update below then overwrites total, accuracy and error
        // in the same row with the aggregated values.
        super.updateStats();
        int n = subQuestions.size();
        int total = Integer.MAX_VALUE;
        int wrong = 0;
        double accuracy = 0;
        for(Question subQuestion: subQuestions){
            // e.g. totals 3,5,4,5 give 3; errors 0,2,1,0 give 2; accuracies 100,50,75,75 give an
            // average of 75.
            total = Math.min(total, subQuestion.totalCount);
            wrong = Math.max(wrong, subQuestion.errorCount);
            accuracy += subQuestion.accuracy;
        }
        double avg = accuracy / n;
        database.execSQL("update question set total = "+total+" , accuracy = "+avg+" , error = "
        +wrong+" where id = "+questionId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(stemImageUrl);
        dest.writeString(stemText);
        dest.writeTypedList(subQuestions);
        dest.writeString(stemAudioUrl);
        dest.writeString(note);
    }

    public static final Creator<CompositeQuestion> CREATOR = new Creator<CompositeQuestion>(){

        @Override
        public CompositeQuestion createFromParcel(Parcel source) {
            return new CompositeQuestion(source);
        }

        @Override
        public CompositeQuestion[] newArray(int size) {
            return new CompositeQuestion[size];
        }
    };
}
