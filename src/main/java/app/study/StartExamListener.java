/*
 * Click handler that launches an exam screen for the configured course and then closes the current
 * activity. It puts content_id 9999, and config.name as the title, into the intent.
 * ExaminationActivity handles course ids below 1000 and ExaminationYYTLHHActivity handles the
 * rest. The activity is finished after the start, so Back does not return to it.
 */
package app.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.welnerel.study.ExaminationActivity;
import cn.welnerel.study.ExaminationYYTLHHActivity;
import cn.welnerel.study.LoginMockActivity;

public final class StartExamListener implements View.OnClickListener {
    public final LoginMockActivity activity;
    /**
     * Only name and courseId are read.
     */
    public final ScoreConfig config;

    public StartExamListener(LoginMockActivity loginMockActivity, ScoreConfig score) {
        this.activity = loginMockActivity;
        this.config = score;
    }

    @Override
    public final void onClick(View v) {
        Activity activity = this.activity;
        Intent intent = new Intent();
        intent.putExtra("content_id", 9999);
        intent.putExtra("title", config.name);
        Context applicationContext;
        Class target;
        // Course ids from 1000 on use the separate exam screen
        if (config.courseId < 1000) {
            applicationContext = activity.getApplicationContext();
            target = ExaminationActivity.class;
        } else {
            applicationContext = activity.getApplicationContext();
            target = ExaminationYYTLHHActivity.class;
        }
        intent.setClass(applicationContext, target);
        activity.startActivity(intent);
        activity.finish();
    }
}
