/*
 * Click listener that opens the system dialler with a fixed support number through ACTION_DIAL, so
 * the number is only prefilled and the user still has to press call.
 */
package app.study;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the dialler with the second support phone number.
 */
public final class SecondContactPhoneListener implements View.OnClickListener {

    public final Activity activity;

    public SecondContactPhoneListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:13800000002")));
    }
}
