/*
 * Dialog handler that opens a second dialog asking for the current login password in a masked
 * field. Confirm rejects an empty entry, or one shorter than six characters, with a long toast.
 * Otherwise it starts CheckPasswordTask on a new thread with the activity and the entered text, so
 * the check does not run on the UI thread. Cancel just closes the dialog.
 */
package app.study;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import cn.welnerel.study.MineActivity;

public class PasswordPromptListener implements DialogInterface.OnClickListener {
    public final MineActivity activity;

    public PasswordPromptListener(MineActivity mineActivity) {
        this.activity = mineActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("输入登录密码");
        final EditText input = new EditText(this.activity);
        input.setHint("请输入当前账户的登录密码");
        // Text input shown as password
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String password = input.getText().toString();
                // Empty input is checked first so it gets its own message instead of the length
                // one. For example, "abc" fails the length check and "abcdef" passes.
                if (password.isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), "您没有填写当前的密码", Toast.LENGTH_LONG).show();
                } else if (password.length() < 6) {
                    Toast.makeText(activity.getApplicationContext(), "您填写的密码长度小于6位", Toast.LENGTH_LONG).show();
                } else {
                    new Thread(new CheckPasswordTask(activity, password)).start();
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
