/*
 * Collects a username, password, repeated password and phone number, validates them in order on
 * the main thread, then starts a RegisterTask on a new thread with this activity as its argument.
 * The input fields are public, and the task holds the activity itself. Messages sent to handler
 * decide the outcome: what equal to 1 returns the username to the caller and closes the screen,
 * and any other value shows an error dialog. SystemData.baseKey must be set before this screen
 * opens.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.study.HideErrorClickListener;
import app.study.RegisterTask;

public class RegisterActivity extends AppCompatActivity {

    /**
     * Filled by the submit click from trimmed input, and public so code holding the activity
     * reference, such as the task constructed with it, can read them.
     */
    public String systemFlag;
    public String username;
    public String password;
    public String passwordRepeat;
    public String phoneNumber;
    public EditText usernameInput;
    public EditText passwordInput;
    public EditText passwordRepeatInput;
    public EditText phoneInput;

    public ProgressBar progressBar;

    /**
     * The no-argument constructor runs while the activity is built on the main thread, so the
     * handler binds to that thread's looper and handleMessage may touch views even when the
     * message comes from the background thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what != 1){
                // For any what other than 1, obj must be a String; it becomes the dialog text, and
                // HideErrorClickListener handles the button.
                new AlertDialog.Builder(RegisterActivity.this)
                        .setTitle("注册失败")
                        .setMessage((String) msg.obj)
                        .setPositiveButton("好的", new HideErrorClickListener(RegisterActivity.this))
                        .create().show();
            } else {
                // On success the caller receives RESULT_OK and the validated username under
                // "NAME", then this activity finishes.
                Intent intent = new Intent();
                intent.putExtra("NAME", username);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        usernameInput = findViewById(R.id.editTextRegisterUsername);
        passwordInput = findViewById(R.id.editTextRegisterPassword);
        passwordRepeatInput = findViewById(R.id.editTextRegisterPasswordRepeat);
        phoneInput = findViewById(R.id.editTextRegisterPhoneNumber);

        progressBar = findViewById(R.id.progressBarRegister);

        systemFlag = SystemData.baseKey;
        // Without a base key the screen cannot register; the dialog's only button ends the whole
        // process with System.exit(0).
        if(systemFlag == null || systemFlag.isEmpty()){
            new AlertDialog.Builder(this)
                    .setTitle("系统错误")
                    .setMessage("软件数据发生错误，请关闭软件，重新打开。")
                    .setPositiveButton("好的",
                            (dialog, which) -> System.exit(0)).create().show();
        }

        Button buttonSubmit = findViewById(R.id.buttonRegisterSubmit);
        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation stops at the first failure: that field gets focus, alertText is set,
                // and a single toast shows at the end. alertText stays null only when every check
                // passed and the task was started.
                String alertText = null;
                username = usernameInput.getText().toString().trim();
                if(username.isEmpty()){
                    usernameInput.setFocusable(true);
                    usernameInput.setFocusableInTouchMode(true);
                    usernameInput.requestFocus();
                    alertText = "请输入您钟意的用户名！";
                } else {
                    password = passwordInput.getText().toString().trim(); //尽快去除空格
                    // The length is measured after trimming, so "  12345  " counts as 5 characters
                    // and is rejected.
                    if(password.isEmpty() || password.length() < 6){
                        passwordInput.setFocusable(true);
                        passwordInput.setFocusableInTouchMode(true);
                        passwordInput.requestFocus();
                        alertText = "请输入您能记住的密码，密码长度不小于6位！";
                    } else {
                        passwordRepeat = passwordRepeatInput.getText().toString().trim();
                        if (passwordRepeat.isEmpty() || passwordRepeat.length() < 6) {
                            passwordRepeatInput.setFocusable(true);
                            passwordRepeatInput.setFocusableInTouchMode(true);
                            passwordRepeatInput.requestFocus();
                            alertText = "请重复输入您的密码，密码长度不小于6位！";
                        } else {
                            // A mismatch moves focus nowhere, because both fields already hold
                            // text of valid length.
                            if (!password.equals(passwordRepeat)) {
                                alertText = "您两次输入的密码不一致！";
                            } else {
                                phoneNumber = phoneInput.getText().toString().trim();
                                // Only the length is checked: any trimmed value of 11 or more
                                // characters passes, and a 10-character value is rejected.
                                if (phoneNumber.length() < 11) {
                                    phoneInput.setFocusable(true);
                                    phoneInput.setFocusableInTouchMode(true);
                                    phoneInput.requestFocus();
                                    alertText = "请输入您11位的手机号码！";
                                } else {
                                    // The progress bar stays visible while the task runs on its
                                    // own thread.
                                    progressBar.setVisibility(View.VISIBLE);
                                    new Thread(new RegisterTask(RegisterActivity.this)).start();
                                }
                            }
                        }
                    }
                }
                if (alertText != null)
                    Toast.makeText(getApplicationContext(), alertText, Toast.LENGTH_LONG).show();
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every queued callback and message, so results still waiting in the
        // queue are not handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
