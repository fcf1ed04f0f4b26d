/*
 * Question subtype that adds the fields read from the course database: key, note, answerKey,
 * remark, stem and option texts. The cursor constructor loads them from the question row matching
 * questionId. The Parcel constructor and writeToParcel carry them through a Parcel after
 * Question's own fields, and CREATOR rebuilds instances from that Parcel.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.List;

public class QuestionData extends Question {
    public static final Parcelable.Creator<QuestionData> CREATOR = new Parcelable.Creator<QuestionData>() {
        @Override
        public QuestionData createFromParcel(Parcel parcel) {
            return new QuestionData(parcel);
        }

        @Override
        public QuestionData[] newArray(int i) {
            return new QuestionData[i];
        }
    };
    public String note;
    public String answerKey;
    public List<String> options;
    public String remark;
    public String key;

    @Override
    public int describeContents() {
        return 0;
    }

    public QuestionData() {
    }
    public String stem;
    /**
     * The read order must mirror writeToParcel exactly: base fields, then key, answerKey,
     * remark, stem, options, note.
     */
    public QuestionData(Parcel parcel) {
        super(parcel);
        this.key = parcel.readString();
        this.answerKey = parcel.readString();
        this.remark = parcel.readString();
        this.stem = parcel.readString();
        // readStringList fills an existing list, so the list has to be created first.
        this.options = new ArrayList();
        parcel.readStringList(this.options);
        this.note = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(this.key);
        parcel.writeString(this.answerKey);
        parcel.writeString(this.remark);
        parcel.writeString(this.stem);
        parcel.writeStringList(this.options);
        parcel.writeString(this.note);
    }

    /**
     * The base constructor runs first, and the query below uses the questionId it leaves.
     */
    public QuestionData(Cursor cursor, short type) {
        super(cursor);
        int optionCount = 4;
        if (SystemData.currentCourse.courseId != 1001) {
        }
        // Columns are read by position in the table's column order: 3, 4 and 10 to 12, then the
        // options from 13.
        Cursor query = SystemData.courseDb.query("question", null, "id = " + this.questionId, null, null, null, null);
        // When no row matches, every added field stays null and type is not set; the cursor is
        // only closed.
        if (query != null && query.moveToFirst()) {
            this.type = type;
            this.key = query.getString(3);
            this.note = SystemData.getColumnString(query, 4);
            this.answerKey = SystemData.getColumnString(query, 10);
            this.remark = SystemData.getColumnString(query, 11);
            this.stem = SystemData.getColumnString(query, 12);
            this.options = new ArrayList();
            // Option columns start at index 13; categories of 10 and above read four options
            if (this.category < 10) {
                // Category 5 reads five options from columns 13 to 17; category 12 keeps the
                // default of four.
                optionCount = this.category;
            }
            for (int i = 0; i < optionCount; i++) {
                this.options.add(SystemData.getColumnString(query, i + 13));
            }
            // Options must be complete before shuffleOptions, whose result replaces key.
            this.key = shuffleOptions(this.options, this.key);
            query.close();
        } else if (query != null) query.close();
    }
}
