/*
 * Starts the examination screen for the current course with content_id 99999 and target 2. Before
 * that, if a flag is set in the "hhmock" preferences, it clears those preferences and deletes the
 * files m0.m4a through m11.m4a.
 */
package app.study;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import cn.welnerel.study.ExaminationYYTLHHActivity;

import java.io.File;

public final class ExamStartListener implements View.OnClickListener {

    public final ListenHomeFragment owner;

    public ExamStartListener(ListenHomeFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setClass(owner.activity,ExaminationYYTLHHActivity.class);
        intent.putExtra("content_id",99999);

        intent.putExtra("title",owner.currentCourse.name);
        intent.putExtra("target",2);

        SharedPreferences sharedPreferences = owner.activity.getSharedPreferences("hhmock",Context.MODE_PRIVATE);

        // The flag is stored under the key "0". A missing key reads as 0, so the cleanup runs only
        // after a positive value was saved.
        int hhmode = sharedPreferences.getInt(String.valueOf(0),0);
        if(hhmode>0){
            sharedPreferences.edit().clear().apply();
            for (int i=0;i<12;i++){
                // For i = 3 this gives <external files dir>/m3.m4a. Files that do not exist are
                // skipped.
                String filePath = owner.activity.getExternalFilesDir("").getAbsolutePath()+String.format("/m%d.m4a",i);
                File file = new File(filePath);
                if(file.exists()){
                    file.delete();
                }
            }
        }

        // The cleanup finishes before the launch, so the new screen starts with the preferences
        // cleared in memory and the twelve files gone.
        owner.startActivity(intent);
    }
}
