/*
 * Click listener that opens a text screen over the given activity. Action 0 starts
 * UserAgreementActivity and any other value starts PrivacyStatementActivity; the calling screen
 * stays open beneath it.
 */
package listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.welnerel.study.PrivacyStatementActivity;
import cn.welnerel.study.UserAgreementActivity;

/**
 * The two text links of the consent screen: 0 opens the user agreement, 1 the privacy statement.
 */
public final class ActivityClickListener implements View.OnClickListener {
    public final Activity activity;
    public final int action;

    public ActivityClickListener(Activity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        Class<?> target = action == 0 ? UserAgreementActivity.class : PrivacyStatementActivity.class;
        activity.startActivity(new Intent(activity, target));
    }
}
