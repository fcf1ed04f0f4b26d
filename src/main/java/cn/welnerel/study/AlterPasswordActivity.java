/*
 * Lets a logged-in user change the password. The submit click first checks the three fields
 * locally. Only a valid form starts a background thread, which posts user_id, the old password and
 * the new password to alter_password.php and sends the server's success code to the main-thread
 * handler. The handler hides the progress bar, then either closes the screen with a toast or shows
 * a failure dialog. onDestroy drops messages still queued when the screen goes away.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import app.study.LoginTask;

/**
 * Change-password screen, opened from MineActivity. The rules are RegisterActivity's: at least 6
 * characters, the repeat equal to the new password.
 */
public class AlterPasswordActivity extends AppCompatActivity {

    public EditText oldPasswordInput;
    public EditText newPasswordInput;
    public EditText repeatPasswordInput;
    public ProgressBar progressBar;

    /**
     * what is the server's code: 1 changed, 13 wrong old password, anything else failure.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every answer ends the request, so the spinner started by the submit click is hidden
            // before either outcome is shown.
            progressBar.setVisibility(View.GONE);
            if (msg.what == 1) {
                Toast.makeText(getApplicationContext(), "密码已修改，请使用新密码登录。", Toast.LENGTH_LONG).show();
                finish();
            } else {
                new AlertDialog.Builder(AlterPasswordActivity.this)
                        .setTitle("修改失败")
                        .setMessage(msg.what == 13 ? "您输入的原密码不正确。" : "服务器出现错误，请稍后再试。")
                        .setPositiveButton("好的", null)
                        .create().show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_password);

        oldPasswordInput = findViewById(R.id.editTextAlterPasswordOld);
        newPasswordInput = findViewById(R.id.editTextAlterPasswordNew);
        repeatPasswordInput = findViewById(R.id.editTextAlterPasswordRepeat);
        progressBar = findViewById(R.id.progressBarAlterPassword);

        Button buttonSubmit = findViewById(R.id.buttonAlterPasswordSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both passwords are trimmed before they are checked and sent, so leading or
                // trailing spaces never count toward the 6-character minimum; for example " 12345
                // " is rejected as 5 characters.
                final String oldPassword = oldPasswordInput.getText().toString().trim();
                final String newPassword = newPasswordInput.getText().toString().trim();
                String repeat = repeatPasswordInput.getText().toString().trim();
                String alertText = null;
                // The checks run in order and only the first failure is reported: a too-short old
                // password is reported even if the new passwords also differ.
                if (oldPassword.length() < 6) {
                    alertText = "请输入您当前的密码！";
                } else if (newPassword.length() < 6) {
                    alertText = "请输入您能记住的新密码，密码长度不小于6位！";
                } else if (!newPassword.equals(repeat)) {
                    alertText = "您两次输入的密码不一致！";
                }
                if (alertText != null) {
                    Toast.makeText(getApplicationContext(), alertText, Toast.LENGTH_LONG).show();
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
                // LoginTask.post is called off the main thread, and its result reaches the views
                // only through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Message.obtain() starts with what 0. Any exception here, such as a
                        // network error or a missing "success" key, leaves it at 0, and the
                        // handler then shows the server-error dialog.
                        Message message = Message.obtain();
                        try {
                            JSONObject request = new JSONObject();
                            request.put("user_id", SystemData.userId);
                            request.put("old_password", oldPassword);
                            request.put("new_password", newPassword);
                            // Only the integer "success" field of the reply is used, and it
                            // becomes the handler's result code.
                            message.what = LoginTask.post("alter_password.php", request, true).getInt("success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Sent after both the normal path and the exception path, so the handler
                        // always gets an answer for this request.
                        handler.sendMessage(message);
                    }
                }).start();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears messages still queued for this handler, so an answer already waiting when the
        // screen is destroyed is not handled.
        handler.removeCallbacksAndMessages(null);
    }
}
