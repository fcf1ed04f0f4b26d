/*
 * Loads a multiple-choice question, which may have several correct letters, by reading every
 * column of its course row by position. It then shuffles the options. shuffleOptions relabels them
 * A, B, C and so on, and rewrites both the correct key and the user's earlier selection held in
 * answer to the new letters. Parcel reading and writing follow one shared field order.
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
 * 选择题，正确答案可包含多个选项。
 */
public class ChoiceQuestion extends Question {

    public String key;
    public List<String> options;
    public String extraOne;
    public String extraTwo;
    public String stem;
    public String note;

    public ChoiceQuestion(Cursor cursor, short type) {
        super(cursor);
        // A null projection returns every column, so the indexes below depend on the table's
        // column order. Key is column 3, note is 4, and options start at 13.
        Cursor courseCursor = SystemData.courseDb.query("question", null, new StringBuilder("id = ").append(questionId).toString(), null, null, null, null);
        if (courseCursor != null && courseCursor.moveToFirst()) {
            this.type = type;
            key = courseCursor.getString(3);
            note = SystemData.getColumnString(courseCursor, 4);
            extraOne = SystemData.getColumnString(courseCursor, 10);
            extraTwo = SystemData.getColumnString(courseCursor, 11);
            stem = SystemData.getColumnString(courseCursor, 12);
            options = new ArrayList<>();
            // The option count is the last two digits of category. For example, category 104 reads
            // four options from columns 13 to 16, and 112 is cut to eight.
            int optionCount = category % 100;
            if (optionCount > 8) optionCount = 8;  //最多取8个选项。
            for (int i = 0; i < optionCount; ++i) {
                options.add(SystemData.getColumnString(courseCursor, i + 13));
            }
            //打乱选项，并换成打乱后的正确答案字母。
            key = shuffleOptions(options, key);
            courseCursor.close();
        } else if (courseCursor != null) courseCursor.close();
    }

    public ChoiceQuestion() {
    }

    //打乱选项顺序，同时更新用户已选项，返回新的正确答案。
    @Override
    public String shuffleOptions(List<String> options, String key) {
        // Needs answer to be non-null, and both answer and key to hold only letters from A up to
        // the option count. Example: options [p, q, r], key "AC", answer "B", draw order r, p, q.
        // The options become "A. r", "B. p", "C. q"; the method returns "AB" and answer becomes
        // "C".
        int answerCount = options.size();
        List<Option> listTmp = new ArrayList<>();  //把结构化数据写入Option字段。
        for (int i = 0; i < answerCount; ++i) {
            Option option = new Option();
            option.text = options.get(i);
            listTmp.add(option);
        }
        options.clear();  //清空参数列表，准备存放shuffled选项。

        int keyCount = answer.length();
        for (int i = 0; i < keyCount; ++i) {  //标记用户已选项。
            listTmp.get(answer.charAt(i) - 'A').isUserChoice = true;
        }
        keyCount = key.length();
        for (int i = 0; i < keyCount; ++i) {  //标记本题实际正确项。
            listTmp.get(key.charAt(i) - 'A').isAnswer = true;
        }

        String resultKey = "";
        answer = "";
        Random random = new Random(); //在上面的ArrayList里面随机取值, 直到全部取完。
        for (int i = 0; i < answerCount; ++i) {

            int j = random.nextInt(listTmp.size());
            Option op = listTmp.get(j);
            String newKey = String.valueOf((char) ('A' + i));
            // Letters are appended in the new order, so the returned key is always alphabetical.
            if (op.isAnswer) resultKey = resultKey + newKey;
            if (op.isUserChoice) answer = new StringBuilder().append(answer).append(newKey).toString();
            options.add(new StringBuilder(newKey).append(". ").append(op.text).toString());

            listTmp.remove(j);
        }

        return resultKey;  //返回化为字母的最终key，用于判断正误。
    }

    /**
     * After the base fields, reads key, extraOne, extraTwo, stem, options, note, the order
     * writeToParcel writes them.
     */
    public ChoiceQuestion(Parcel in) {
        super(in);
        key = in.readString();
        extraOne = in.readString();
        extraTwo = in.readString();
        stem = in.readString();
        options = new ArrayList<>();
        in.readStringList(options);
        note = in.readString();
    }

    public static final Parcelable.Creator<ChoiceQuestion> CREATOR = new Parcelable.Creator<ChoiceQuestion>() {
        @Override
        public ChoiceQuestion createFromParcel(Parcel in) {
            return new ChoiceQuestion(in);
        }

        @Override
        public ChoiceQuestion[] newArray(int size) {
            return new ChoiceQuestion[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(key);
        dest.writeString(extraOne);
        dest.writeString(extraTwo);
        dest.writeString(stem);
        dest.writeStringList(options);
        dest.writeString(note);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
