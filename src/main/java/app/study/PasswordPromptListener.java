package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import cn.welnerel.study.MineActivity;

/**
 * Opens a second dialog asking for the login password; the check itself runs on a new thread.
 */
public class PasswordPromptListener implements DialogInterface.OnClickListener {
    public final MineActivity activity;

    public PasswordPromptListener(MineActivity mineActivity) {
        this.activity = mineActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("输入登录密码");
        final EditText input = new EditText(this.activity);
        input.setHint("请输入当前账户的登录密码");
        // Text input shown as password
        input.setInputType(129);
        builder.setView(input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String obj = input.getText().toString();
                Toast makeText;
                // Empty input gets its own message before the six-character minimum applies, so a
                // 5-character entry gets the length message and is not sent.
                if (obj.isEmpty()) {
                    makeText = Toast.makeText(activity.getApplicationContext(), "您没有填写当前的密码", 1);
                    makeText.show();
                } else if (obj.length() < 6) {
                    makeText = Toast.makeText(activity.getApplicationContext(), "您填写的密码长度小于6位", 1);
                    makeText.show();
                } else {
                    MineActivity mineActivity = activity;
                    // Runs off the UI thread; the prompt closes on confirm whether or not the
                    // check passes.
                    new Thread(new CheckPasswordTask(mineActivity, obj)).start();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
