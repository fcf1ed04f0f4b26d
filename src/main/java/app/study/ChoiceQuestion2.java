/*
 * Choice question with an audio clip, a three-part stem and four options. The Cursor constructor
 * first lets Question read the shared row, then looks up the question's content row by questionId
 * in the course database, shuffles the options and rewrites answer to the shuffled letter. The
 * Parcel constructor and writeToParcel carry the extra fields after the base fields, in one fixed
 * order.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.List;

public class ChoiceQuestion2 extends Question {
    public String key;
    public String partOne;
    public String partTwo;
    public String partThree;
    public List<String> options;
    public String audioFile;
    public String questionAudio;
    public String note;


    public ChoiceQuestion2(Cursor data) {
        super(data);
        // Course content columns: t0 is the audio file, t1 to t3 are the stem parts, and t4 to t7
        // are the four options.
        Cursor cursor = SystemData.courseDb.query("question", new String[]{
                        "key",
                        "note",
                        "t0",
                        "t1",
                        "t2",
                        "t3",
                        "t4",
                        "t5",
                        "t6",
                        "t7"
                },
                "id = " + questionId, null, null, null, null);
        // If no row matches, every content field here stays null.
        if (cursor != null && cursor.moveToFirst()){
            key = cursor.getString(0);
            note = SystemData.getColumnString(cursor,1);
            audioFile = SystemData.getColumnString(cursor, 2);
            partOne = SystemData.getColumnString(cursor, 3);
            partTwo = SystemData.getColumnString(cursor, 4);
            partThree = SystemData.getColumnString(cursor, 5);
            options = new ArrayList<>();
            options.add(SystemData.getColumnString(cursor, 6));
            options.add(SystemData.getColumnString(cursor, 7));
            options.add(SystemData.getColumnString(cursor, 8));
            options.add(SystemData.getColumnString(cursor, 9));
            // shuffleOptions reorders options in place, prefixing each with its new letter, and
            // returns the correct option's new letter; e.g. answer C, with the third option drawn
            // first, becomes A.
            answer = shuffleOptions(options, answer);
            // The question audio name is the part before the first dot plus q.mp3, so a12.mp3
            // gives a12q.mp3.
            questionAudio = audioFile.split("\\.")[0] + "q.mp3";

            cursor.close();
        } else if (cursor != null) cursor.close();
    }

    public ChoiceQuestion2() {
        super();
    }

    /**
     * Must read in exactly the order writeToParcel writes, after the base fields that super reads.
     */
    public ChoiceQuestion2(Parcel in) {
        super(in);
        key = in.readString();
        partOne = in.readString();
        partTwo = in.readString();
        partThree = in.readString();
        audioFile = in.readString();
        questionAudio = in.readString();
        options = new ArrayList<>();
        in.readStringList(options);
        note = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(key);
        dest.writeString(partOne);
        dest.writeString(partTwo);
        dest.writeString(partThree);
        dest.writeString(audioFile);
        dest.writeString(questionAudio);
        dest.writeStringList(options);
        dest.writeString(note);
    }

    public static final Creator<ChoiceQuestion2> CREATOR = new Creator<ChoiceQuestion2>(){

        @Override
        public ChoiceQuestion2 createFromParcel(Parcel source) {
            return new ChoiceQuestion2(source);
        }

        @Override
        public ChoiceQuestion2[] newArray(int size) {
            return new ChoiceQuestion2[size];
        }
    };
}
