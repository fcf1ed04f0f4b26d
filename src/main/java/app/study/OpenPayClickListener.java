/*
 * View click handler that opens DefrayActivity only when SystemData reports network access. When
 * offline it shows the net_error string in a long toast built with the application context, and
 * opens no screen. The calling activity stays open in both cases.
 */
package app.study;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.DefrayActivity;
import cn.welnerel.study.MyCourseActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

public final class OpenPayClickListener implements View.OnClickListener {

    public final MyCourseActivity activity;

    public OpenPayClickListener(MyCourseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (SystemData.isNetworkAvailable()) {
            Intent intent = new Intent();
            intent.setClass(activity, DefrayActivity.class);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.net_error), Toast.LENGTH_LONG).show();
        }
    }

}
