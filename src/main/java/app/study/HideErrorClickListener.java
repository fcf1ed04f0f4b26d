package app.study;

import android.content.DialogInterface;
import android.view.View;

import cn.welnerel.study.RegisterActivity;

public final class HideErrorClickListener implements DialogInterface.OnClickListener {

    public final RegisterActivity.RegisterHandler registerHandler;

    public HideErrorClickListener(RegisterActivity.RegisterHandler registerHandler) {
        this.registerHandler = registerHandler;
    }

    /**
     * Hides the registration progress view whichever dialog button is pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        registerHandler.registerActivity.progressView.setVisibility(View.GONE);
    }

}
