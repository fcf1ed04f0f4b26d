/*
 * Base model of a study question: progress and metadata read from a query cursor or a Parcel, plus
 * the shared logic that subclasses call. checkAnswer sets resultState from answer and userAnswer.
 * updateStats folds that result into the attempt counts and writes them to the user database.
 * shuffleOptions randomises the option order while remapping the answer letters.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Question implements Parcelable {
    public int totalCount;
    public int collected;
    public int deleted;
    public int questionId;
    public int bookId;
    /**
     * Not read from the cursor or the parcel, so it stays 0 unless assigned after construction.
     */
    public short type = 0;
    public int category;
    public String answer;
    public String userNote;
    public double accuracy;
    public int lastTime;
    public int chapterId;
    public String tags;
    public float difficulty;
    /**
     * -1 means not answered, 1 right and 0 wrong, as set by checkAnswer.
     */
    public int resultState;
    public String userAnswer;
    public int errorCount;
    public boolean noteShown=false;

    public void updateStats(){
        // An unanswered question leaves the statistics untouched.
        if(resultState == -1) return;
        totalCount++;
        if(resultState != 1) errorCount ++;
        // e.g. 4 attempts with 1 error, then a wrong answer: 5 attempts, 2 errors, accuracy 100 -
        // 40 = 60.
        accuracy = 100 - 100.0 * errorCount / totalCount;
        SystemData.userDb.execSQL(
                "update question set total = "+totalCount+
                        " , accuracy = "+accuracy+
                        " , error = "+errorCount+
                        " where id = "+ questionId);
    }


    public Question(){}

    /**
     * Expects the query's columns in a fixed order; column 3 is skipped and the error count is at
     * index 14.
     */
    public Question(Cursor data){
        questionId = data.getInt(0);
        bookId = data.getInt(1);
        // Only the last three digits are kept, e.g. 2302 becomes 302.
        category = data.getInt(2) % 1000;
        answer = data.getString(4);
        userNote = data.getString(5);
        totalCount = data.getInt(6);
        accuracy = data.getDouble(7);
        collected = data.getInt(8);
        deleted = data.getInt(9);
        lastTime = data.getInt(10);
        chapterId = data.getInt(11);
        tags = data.getString(12);
        difficulty = data.getFloat(13);
        resultState = -1;
        userAnswer = null;
        errorCount = data.getInt(14);
    }

    /**
     * Reads in exactly the order writeToParcel writes. type and noteShown are not carried, so they
     * come back as field defaults.
     */
    public Question(Parcel in) {
        questionId = in.readInt();
        bookId = in.readInt();
        category = in.readInt();
        answer = in.readString();
        userNote = in.readString();
        totalCount = in.readInt();
        accuracy = in.readDouble();
        collected = in.readInt();
        deleted = in.readInt();
        lastTime = in.readInt();
        difficulty = in.readFloat();
        userAnswer = in.readString();
        resultState = in.readInt();
        chapterId = in.readInt();
        tags = in.readString();
        errorCount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void checkAnswer(){
        // A null userAnswer never equals answer, so it scores 0.
        resultState = answer.equals(userAnswer) ? 1 :0;
    }

    /**
     * Only the first character of rightAnswer and of the answer field is read, as a letter index
     * counted from A.
     */
    public String shuffleOptions(List<String> optionTexts, String rightAnswer){
        ArrayList<Option> options = new ArrayList<>();
        int count = optionTexts.size();
        for(int i=0; i<count; i++){
            Option option = new Option();
            if(rightAnswer.charAt(0) - 'A' == i) option.isAnswer = true;
            if(answer.charAt(0) - 'A' == i) option.isUserChoice = true;
            option.text = optionTexts.get(i);
            options.add(option);
        }

        // optionTexts is refilled in place, so the caller's list ends up shuffled with a letter
        // prefix on each entry, e.g. "B. text".
        optionTexts.clear();
        Random random = new Random();
        for(int i = 0;i<count;i++){
            // Each pass draws one remaining option at random and gives it the next letter, so the
            // marked options' letters move with them.
            int index = random.nextInt(options.size());
            Option option = options.get(index);
            String key = String.valueOf((char)(i + 'A'));
            if(option.isAnswer) rightAnswer = key;
            if(option.isUserChoice) answer = key;
            optionTexts.add(key + ". "+option.text);
            options.remove(index);
        }
        return rightAnswer;
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the Parcel constructor's read order exactly.
        dest.writeInt(questionId);
        dest.writeInt(bookId);
        dest.writeInt(category);
        dest.writeString(answer);
        dest.writeString(userNote);
        dest.writeInt(totalCount);
        dest.writeDouble(accuracy);
        dest.writeInt(collected);
        dest.writeInt(deleted);
        dest.writeInt(lastTime);
        dest.writeFloat(difficulty);
        dest.writeString(userAnswer);
        dest.writeInt(resultState);
        dest.writeInt(chapterId);
        dest.writeString(tags);
        dest.writeInt(errorCount);
    }

    /**
     * Non-static inner class, so each Option keeps a reference to its Question.
     */
    public class Option{
        public String text;
        public boolean isAnswer = false;
        public boolean isUserChoice = false;
    }
}
