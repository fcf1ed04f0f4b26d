package app.study;

import android.app.AlertDialog;
import android.view.View;

import cn.welnerel.study.MineActivity;

/**
 * Opens a confirmation dialog first; only the "删除" button runs PasswordPromptListener, and
 * "不了" just dismisses.
 */
public final class DeleteAccountClickListener implements View.OnClickListener {

    public final MineActivity activity;

    public DeleteAccountClickListener(MineActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle("删除当前账户")
                .setMessage("你确定不再使用本软件了吗？\n删除账户将删除服务器上账户相关的所有信息，且不能恢复，若需再次使用本软件，需要重新注册、购买。\n您确实要删除当前账户？")
                .setPositiveButton("删除", new PasswordPromptListener(activity)).setNegativeButton("不了", null).create().show();
    }

}
