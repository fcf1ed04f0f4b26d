/*
 * Builds a four-choice listening question from one course row. It can derive one audio file per
 * choice from the question's audio file name. It then shuffles the choices and their audio files
 * together, so each file stays paired with its option, and stores the shuffled correct letter in
 * answer. The Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 听力题，在选择题的基础上，每个选项可带一个音频文件。
 */
public class AudioQuestion extends Question {

    public String key;
    public List<String> choices;
    public String audioSource;
    public List<String> audioFiles;
    public String imageUrl;
    public String title;
    public String note;

    /**
     * Relies on the base constructor to set questionId before the query. When no row is found,
     * every field declared here stays null.
     */
    public AudioQuestion(Cursor cursor) {
        super(cursor);
        // Indexes follow this projection: field imageUrl is column t1, field title is column t3, and the
        // four choices are t4 to t7.
        Cursor courseCursor = SystemData.courseDb.query("question", new String[]{"key", "note", "t0", "t1", "t2", "t3", "t4", "t5", "t6", "t7"},
                new StringBuilder("id = ").append(questionId).toString(), null, null, null, null);
        if (courseCursor != null && courseCursor.moveToFirst()) {
            key = courseCursor.getString(0);
            note = SystemData.getColumnString(courseCursor, 1);
            audioSource = SystemData.getColumnString(courseCursor, 2);
            imageUrl = SystemData.getColumnString(courseCursor, 3);
            title = SystemData.getColumnString(courseCursor, 5);
            choices = new ArrayList<>();
            choices.add(SystemData.getColumnString(courseCursor, 6));
            choices.add(SystemData.getColumnString(courseCursor, 7));
            choices.add(SystemData.getColumnString(courseCursor, 8));
            choices.add(SystemData.getColumnString(courseCursor, 9));

            audioFiles = new ArrayList<>();
            // Only the last digit of courseId matters; 21 gives flag 1.
            int flag = SystemData.currentCourse.courseId % 10;
            if (flag == 1) {  //各选项的音频文件由题目音频文件名生成。
                if (audioSource != null) {
                    // Only the part before the first dot is kept. For example, "q12.mp3" yields
                    // q12_a.mp3 to q12_d.mp3, in choice order A to D.
                    String[] tmp = audioSource.split("\\.");
                    audioFiles.add(tmp[0] + "_a.mp3");
                    audioFiles.add(tmp[0] + "_b.mp3");
                    audioFiles.add(tmp[0] + "_c.mp3");
                    audioFiles.add(tmp[0] + "_d.mp3");
                }
            }
            // Must run after audioFiles is filled, because shuffleOptions reorders that list in
            // step with the choices.
            answer = shuffleOptions(choices, key);
            courseCursor.close();
        }
    }

    public AudioQuestion() {
    }

    /**
     * Requires key to start with the letter of the correct option, with A meaning index 0. When
     * audio is present, audioFiles needs at least as many entries as there are options. Each pass
     * draws a random remaining option and gives it the next letter. For example, with key "C", if
     * the third option is drawn first it becomes "A. ..." and the method returns "A".
     */
    @Override
    public String shuffleOptions(List<String> options, String key) {
        List<Option> tmp = new ArrayList<>();  //把结构化数据写入Option字段。
        // Read before audioFiles is cleared below. An empty list means the options carry no audio.
        boolean hasAudio = (audioFiles.size() > 0);
        List<String> tmpString = new ArrayList<>();
        int count = options.size();
        for (int i = 0; i < count; ++i) {
            Option op = new Option();
            if (key.charAt(0) - 'A' == i)  op.isAnswer = true;
            op.text = options.get(i);
            tmp.add(op);
            if (hasAudio)  tmpString.add(audioFiles.get(i));
        }
        options.clear();  //重用的。
        // Refilled in shuffled order below. tmpString still holds the original pairing.
        audioFiles.clear();
        Random random = new Random();  //在上面的ArrayList里面随机取值, 直到全部取完。
        for (int i = 0; i < count; ++i) {
            int j = random.nextInt(tmp.size());
            Option op = tmp.get(j);
            String newKey = String.valueOf((char) ('A' + i));
            if (op.isAnswer) key = newKey;
            options.add(new StringBuilder(newKey).append(". ").append(op.text).toString());
            tmp.remove(j);
            if (hasAudio) {
                // Uses the same index j as the option, so the audio file moves with it.
                audioFiles.add(tmpString.get(j));
                tmpString.remove(j);
            }
        }
        return key;  //返回化为字母的最终key，用于对比判定正误。
    }

    /**
     * After the base fields, reads key, imageUrl, title, choices, audioSource, audioFiles, note,
     * matching writeToParcel. Changing only one of the two orders breaks unparcelling.
     */
    public AudioQuestion(Parcel in) {
        super(in);
        key = in.readString();
        imageUrl = in.readString();
        title = in.readString();
        choices = new ArrayList<>();
        in.readStringList(choices);
        audioSource = in.readString();
        audioFiles = new ArrayList<>();
        in.readStringList(audioFiles);
        note = in.readString();
    }

    public static final Parcelable.Creator<AudioQuestion> CREATOR = new Parcelable.Creator<AudioQuestion>() {
        @Override
        public AudioQuestion createFromParcel(Parcel in) {
            return new AudioQuestion(in);
        }

        @Override
        public AudioQuestion[] newArray(int size) {
            return new AudioQuestion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(imageUrl);
        dest.writeString(title);
        dest.writeStringList(choices);
        dest.writeString(audioSource);
        dest.writeStringList(audioFiles);
        dest.writeString(note);
    }


    @Override
    public int describeContents() {
        return 0;
    }
}
