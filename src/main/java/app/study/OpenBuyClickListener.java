/*
 * Dialog button handler that opens BuyActivity from the context given at construction, using an
 * explicit intent with no extras. It does not check which dialog or button fired it.
 */
package app.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.welnerel.study.BuyActivity;

public class OpenBuyClickListener implements DialogInterface.OnClickListener {

    public final Context context;

    public OpenBuyClickListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(context, BuyActivity.class);
        context.startActivity(intent);
    }
}
