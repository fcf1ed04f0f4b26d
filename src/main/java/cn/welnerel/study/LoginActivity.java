/*
 * Runs the login screen: it checks the typed user name and password, starts LoginTask on a
 * background thread, and turns the result that task posts to handler into UI. The handler reads
 * msg.arg1 as the login return code and then finishes with RESULT_OK, shows a dialog, or clears
 * the stored id_token; a message with what 105 instead shows a retry toast and calls
 * SystemData.openSystemDb with the same handler. The register link opens RegisterActivity with
 * request code 2, and onActivityResult offers to fill in the new user name. onDestroy clears
 * pending messages.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.study.LoginTask;

public class LoginActivity extends AppCompatActivity {

    /**
     * Set by the submit listener just before validation; passwordText is read only once the user
     * name is non-empty.
     */
    public String userNameText;
    public String passwordText;
    public EditText userNameEdit;
    public EditText passwordEdit;
    /**
     * Shown when LoginTask starts and hidden by handler for any result message other than 105 and
     * 9999.
     */
    public ProgressBar progressBar;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 2 (the register screen) is handled, and data is read only after
        // RESULT_OK, so a cancelled registration never reaches getStringExtra.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case 2:
                if(resultCode != RESULT_OK) //RESULT_OK的值是-1
                {
                    // 返回码不是 RESULT_OK 时不处理
                    break;
                }
                // Captured as final so the dialog's button listener can copy it into userNameEdit
                // when tapped; closing the dialog any other way leaves the field as it was.
                final String userName = data.getStringExtra("NAME");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("注册成功");
                String message = "请使用您注册的用户名：\n" + userName +" 登录。";
                builder.setMessage(message);
                DialogInterface.OnClickListener fillNameListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        userNameEdit.setText(userName);
                    }
                };
                builder.setPositiveButton("好的", fillNameListener);
                AlertDialog dialog = builder.create();
                dialog.show();

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The later call replaces the earlier one, so the caller receives RESULT_CANCELED when the
        // user backs out; the dispatcher then does the normal back handling.
        setResult(RESULT_OK);     // -1
        setResult(RESULT_CANCELED);   // 0
        getOnBackPressedDispatcher().onBackPressed();
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler() {
        // msg.arg1 为登录结果的返回码

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 9999) return; // progress of the system.db download that 105 starts
            if (isDestroyed()) return; // a result that arrives after the screen is gone shows nothing
            // Any message other than 105 is treated as a finished login, so the spinner is hidden
            // before the return code in arg1 is dispatched.
            if (msg.what != 105) {
                progressBar.setVisibility(View.GONE);

                AlertDialog.Builder builder;
                int returnCode = msg.arg1;
                switch (returnCode) {
                    case 14:
                        // 清空 id_token
                        SharedPreferences.Editor editor = SystemData.prefs.edit();
                        // Only the saved id_token is removed; apply() writes it asynchronously, no
                        // dialog is shown and the screen stays open for another attempt.
                        editor.remove("id_token");
                        editor.apply();
                        break;
                    case 12:
                    case 13:
                        // 用户名不存在或密码错误
                        builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage("用户名 不存在 或 密码 错误，请核实后登录。(也可使用您注册的手机号登录)");
                        // A null listener just dismisses the dialog, leaving both fields filled so
                        // the user can correct them.
                        builder.setPositiveButton("好的", null);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        break;
                    case 10:
                        // 登录成功
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 16:
                        // 非绑定设备登录
                        builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setTitle("非绑定设备登录");
                        builder.setMessage("您当前登录的设备与上次不同。\n如果您需要更换设备，请按以下操作：\n" +
                                "①在已注册的设备上登录，打开“我的信息”页面进行解绑操作。\n" +
                                "②在新设备上登录。\n" +
                                "③若需恢复课程授权，请联系客服。\n" +
                                "若需帮助请联系客服。");
                        // Both the OK button and cancelling the dialog close the login screen;
                        // only the support button keeps it open while KeFuActivity is shown.
                        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.setNegativeButton("联系客服", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(LoginActivity.this, KeFuActivity.class);
                                startActivity(intent);
                            }
                        });
                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        AlertDialog dialogSingleDevice = builder.create();
                        dialogSingleDevice.show();
                        break;
                    default:
                        // Every return code not listed above gets this same generic server-error
                        // dialog.
                        builder = new AlertDialog.Builder(LoginActivity.this);
                        builder.setMessage("服务器出现错误，请稍后再次尝试登录，若错误依旧，请联系技术人员。");
                        builder.setPositiveButton("好的", null);
                        AlertDialog dialogDefault = builder.create();
                        dialogDefault.show();
                        break;
                }
            } else {
                // The spinner stays visible here because the branch that hides it is skipped;
                // openSystemDb reports back through this same handler.
                Toast.makeText(getApplicationContext(), "服务器原因，请再次尝试登录。", Toast.LENGTH_LONG).show();
                SystemData.openSystemDb(LoginActivity.this, handler);

            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        progressBar = findViewById(R.id.progressBarLogin);

        userNameEdit = findViewById(R.id.editTextLoginUserName);
        // Pre-fills the name from SystemData.userId when one is set, so a returning user only has
        // to type the password.
        String userName = SystemData.userId;
        if (userName != null) {
            userNameEdit.setText(userName);
        }
        passwordEdit = findViewById(R.id.editTextLoginPassword);

        Button btn = findViewById(R.id.buttonLoginSubmit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network availability is checked before the fields are read; when offline nothing
                // is validated and only the toast appears.
                if (SystemData.isNetworkAvailable()) {
                    userNameText = userNameEdit.getText().toString().trim();
                    String note;
                    if (userNameText.isEmpty()) {
                        // Making the field focusable in touch mode lets requestFocus move the
                        // cursor there, so the user can type straight away.
                        userNameEdit.setFocusable(true);
                        userNameEdit.setFocusableInTouchMode(true);
                        userNameEdit.requestFocus();
                        note = "请输入你注册的用户名。";
                        Toast.makeText(getApplicationContext(), note, Toast.LENGTH_LONG).show();
                        return;
                    }
                    passwordText =  passwordEdit.getText().toString().trim();
                    // Input is trimmed first, so "  abc  " counts as 3 characters and is rejected;
                    // at least 6 characters are required.
                    if (passwordText.isEmpty() || passwordText.length() < 6) {
                        passwordEdit.setFocusable(true);
                        passwordEdit.setFocusableInTouchMode(true);
                        passwordEdit.requestFocus();
                        note = "请正确输入你的密码。";
                        Toast.makeText(getApplicationContext(), note, Toast.LENGTH_LONG).show();
                        return;
                    }
                    progressBar.setVisibility(View.VISIBLE);
                    // LoginTask receives the shared handler and reports through it; the spinner
                    // stays visible until a result message arrives.
                    new Thread(new LoginTask(userNameText, passwordText, handler)).start();
                } else {
                    Toast.makeText(getApplicationContext(), "网络不通！", Toast.LENGTH_LONG).show();
                }

            }
        });

        TextView register = findViewById(R.id.textViewLoginRegister);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemData.isNetworkAvailable()) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), RegisterActivity.class);
                    // Request code 2 is the value onActivityResult matches to show the
                    // registration-success dialog.
                    startActivityForResult(intent, 2);
                } else {
                    Toast.makeText(getApplicationContext(), "网络不通！", Toast.LENGTH_LONG).show();
                }

            }
        });

        TextView forgot = findViewById(R.id.textViewLoginForgotPassword);
        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemData.isNetworkAvailable()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setTitle("忘记密码");
                    builder.setMessage("由于系统不保存密码明文，且无法解密出原来的密码，所以无法找回密码。如果您确实忘记密码，请点击软件首页下方的版权信息，进入QQ群，联系群主或管理员，提供你注册的用户名和手机号，申请密码重置。\n密码重置后，请使用“123456”进行登录。登录后请尽快修改成你能记住的密码。");
                    // The dialog only informs; its button just dismisses it and the login form
                    // stays as it was.
                    builder.setPositiveButton("好的", null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(getApplicationContext(), "网络不通！", Toast.LENGTH_LONG).show();
                }
            }
        });

        SystemData.isNetworkAvailable();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued results and callbacks; handleMessage ignores any that a login finishing
        // late still sends, so none can show dialogs or touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

}
