/*
 * Dialog-button counterpart of OpenSupportClickListener. It starts KeFuActivity from the stored
 * context on any button press, since neither the dialog nor the which argument is read.
 */
package app.study;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.welnerel.study.KeFuActivity;

public class OpenSupportDialogListener implements DialogInterface.OnClickListener {

    public final Context context;

    public OpenSupportDialogListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setClass(this.context, KeFuActivity.class);
        this.context.startActivity(intent);
    }
}
