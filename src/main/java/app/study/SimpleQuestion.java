/*
 * A question type holding just a stem and a correct key, fetched by questionId from the course
 * database after Question's constructor has read the cursor passed in. writeToParcel writes stem
 * and then key after the superclass fields, and the Parcel constructor reads them back in that
 * same order.
 */
package app.study;

import android.database.Cursor;
import android.os.Parcel;

import cn.welnerel.study.SystemData;


public class SimpleQuestion extends Question {

    public String stem;//题干
    public String key;//正确答案

    public SimpleQuestion(Cursor c) {
        super(c);
        // If no row matches, stem and key stay null. key is read raw with getString, while the
        // stem goes through SystemData.getColumnString.
        Cursor cursor = SystemData.courseDb.query("question", new String[]{"key", "t0"}, new StringBuilder("id = ").append(this.questionId).toString(), null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            this.key = cursor.getString(0);
            this.stem = SystemData.getColumnString(cursor, 1);
            cursor.close();
        } else if (cursor != null) cursor.close();
    }

    public SimpleQuestion(Parcel p){
        super(p);
        stem=p.readString();
        key=p.readString();
    }

    public SimpleQuestion(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel,flags);
        parcel.writeString(stem);
        parcel.writeString(key);
    }

    public static final Creator<SimpleQuestion> CREATOR = new Creator<SimpleQuestion>() {
        @Override
        public SimpleQuestion createFromParcel(Parcel in) {
            return new SimpleQuestion(in);
        }

        @Override
        public SimpleQuestion[] newArray(int size) {
            return new SimpleQuestion[size];
        }
    };
}
