/*
 * Dialog click handler that starts DefrayActivity from the LoginMockActivity whichever button was
 * pressed, since the which argument is not read.
 */
package app.study;

import android.content.DialogInterface;
import android.content.Intent;

import cn.welnerel.study.DefrayActivity;
import cn.welnerel.study.LoginMockActivity;

/**
 * Dialog button of an expired licence: opens the payment screen.
 */
public class PaymentDialogListener implements DialogInterface.OnClickListener {

    public final LoginMockActivity activity;

    public PaymentDialogListener(LoginMockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(activity, DefrayActivity.class);
        activity.startActivity(intent);
    }
}
