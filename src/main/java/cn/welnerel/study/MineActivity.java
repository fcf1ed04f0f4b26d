/*
 * Shows the account page: depending on whether SystemData.loginToken is set, it shows either the
 * login button or the logged-in block with user ID and phone. It also wires entries for changing
 * the password, deleting the account, unbinding the device and four contact listeners. Unbinding
 * walks through a confirmation dialog and a password dialog, then starts DeleteAccountTask on a
 * new thread with the user ID and password. The handler maps a message code to a result dialog on
 * the UI thread, and onDestroy clears its queue. Coming back from the login page with RESULT_OK
 * swaps the views to the logged-in state.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.study.ContactPhoneListener;
import app.study.DeleteAccountClickListener;
import app.study.DeleteAccountTask;
import app.study.ContactQqListener;
import app.study.ScoreConfig;
import app.study.SecondContactPhoneListener;
import app.study.SecondContactQqListener;

public class MineActivity extends AppCompatActivity {

    /**
     * These two views are toggled as a pair so that only one of them is visible. Both onCreate and
     * onActivityResult do this, and the visibility decision rests only on the login state in
     * SystemData.
     */
    public LinearLayout loggedInLayout;
    public Button loginButton;
    public TextView usernameView;
    public TextView phoneNumberView;
    public final static int defaultValue = 0;

    /**
     * This handler is built with the no-argument constructor while the activity is being created,
     * so it binds to the main looper. handleMessage therefore runs on the UI thread, which lets
     * work on other threads show dialogs by sending a message code.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AlertDialog.Builder dialogBuilder = null;
            // Each branch assigns dialogBuilder, and unknown codes fall into default, so the show
            // call below never sees the initial null. Codes 1 and 15 attach cleanup actions to the
            // button; codes 13, 16 and any other code only show text.
            switch (msg.what) {
                case 1:
                    dialogBuilder = new AlertDialog.Builder(MineActivity.this)
                            .setMessage("您的账号和相关信息，已全部删除。")
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Logging out before System.exit clears the session
                                            // state held in SystemData before the process ends.
                                            SystemData.logout();
                                            System.exit(1);
                                        }
                                    });
                    break;
                case 13:
                    dialogBuilder = new AlertDialog.Builder(MineActivity.this)
                            .setTitle("请核对密码")
                            .setMessage("您输入的密码不正确。")
                            .setPositiveButton("好的", null);
                    break;
                case 15:
                    dialogBuilder = new AlertDialog.Builder(MineActivity.this)
                            .setTitle("解绑成功")
                            .setMessage("已解除绑定，在新设备上登录后，请联系客服恢复课程授权。")
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Local unbind cleanup runs in this order: log out,
                                            // drop uuid and id_token from the preferences, empty
                                            // the in-memory course codes, then save the current
                                            // course with its data nulled so the stripped copy is
                                            // what gets persisted.
                                            SystemData.logout();
                                            SharedPreferences.Editor editor = SystemData.prefs.edit();
                                            editor.remove("uuid");
                                            editor.remove("id_token");
                                            editor.apply();
                                            SystemData.courseCodes.clear();
                                            ScoreConfig course = SystemData.currentCourse;
                                            course.data = null;
                                            SystemData.saveCurrentCourse(course);
                                            // openOrCreateDatabase creates my_data.db if it is
                                            // missing, and DROP TABLE IF EXISTS makes the
                                            // statement harmless when course_code was never
                                            // created.
                                            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(SystemData.appContext.getDatabasePath("my_data.db"), null);
                                            if (null != db) {
                                                String sql = "DROP TABLE IF EXISTS course_code";
                                                db.execSQL(sql);
                                                db.close();
                                            }
                                            // The page closes after cleanup instead of exiting the
                                            // process, unlike the account-deleted case.
                                            MineActivity.this.finish();
                                        }
                                    });
                    break;
                case 16:
                    dialogBuilder = new AlertDialog.Builder(MineActivity.this)
                            .setTitle("解绑失败")
                            .setMessage("解除绑定失败，请在原绑定设备上登录后，再解除绑定。")
                            .setPositiveButton("好的", null);
                    break;
                default:
                    dialogBuilder = new AlertDialog.Builder(MineActivity.this)
                            .setMessage("删除失败，密码或服务器错误，请稍后再试或联系客服。")
                            .setPositiveButton("好的", null);
                    break;
            }
            dialogBuilder.create().show();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            loginButton.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            usernameView.setText(SystemData.userId);
            phoneNumberView.setText(SystemData.userPhone);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller always
        // receives RESULT_OK on back navigation, whether or not the user logged in.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        TextView textViewVersion = findViewById(R.id.textViewMineVersion);
        textViewVersion.setText("（版本号：" + SystemData.version + "）");

        loggedInLayout = findViewById(R.id.linearLayoutMine);
        usernameView = findViewById(R.id.textViewMineUsername);
        phoneNumberView = findViewById(R.id.textViewMinePhoneNumber);

        loginButton = findViewById(R.id.buttonMineLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(MineActivity.this.getApplicationContext(), LoginActivity.class);
                // Request code 1 is sent here, but onActivityResult reacts to the result code
                // alone.
                MineActivity.this.startActivityForResult(intent, 1);
            }
        });

        // A non-null loginToken alone decides the logged-in layout, even if the token is empty.
        if (SystemData.loginToken != null) {
            loginButton.setVisibility(View.GONE);
            loggedInLayout.setVisibility(View.VISIBLE);
            usernameView.setText(SystemData.userId);
            phoneNumberView.setText(SystemData.userPhone);
        } else {
            loggedInLayout.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
        }

        final Button buttonChangePassword = findViewById(R.id.buttonMineChangePassword);
        buttonChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MineActivity.this.getApplicationContext(), AlterPasswordActivity.class);
                startActivity(intent);
            }
        });

        final Button buttonDelete = findViewById(R.id.buttonMineDelete);
        // The listener receives this activity, so it can reach the public handler and views.
        buttonDelete.setOnClickListener(new DeleteAccountClickListener(this));

        final Button buttonUntie = findViewById(R.id.buttonMineUntie);
        // Unbinding needs two confirmations: a warning dialog, then a password prompt built inside
        // its positive button. Cancelling either dialog ends the flow without any request.
        buttonUntie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MineActivity.this);
                builder.setTitle("解绑当前设备");
                builder.setMessage("解绑设备，会导致授权失效。\n如果您购买的课程在有效期内，请在新设备上登录后，联系客服重新授权。\n你确定要解绑设备？");
                builder.setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final EditText input = new EditText(MineActivity.this);
                                // Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD
                                // masks the characters as they are typed.
                                input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MineActivity.this);
                                builder.setTitle("请输入登录密码");
                                builder.setView(input);
                                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The password is trimmed before checking, so "
                                                // 12345 " counts as 5 characters and is rejected by
                                                // the check below.
                                                String password = input.getText().toString().trim();
                                                // The password must be longer than 5 characters:
                                                // "123456" passes, "12345" only shows a toast.
                                                if (password.length() > 5) {
                                                    // The task runs on its own thread so the dialog
                                                    // callback returns at once. Because the task gets
                                                    // this activity, its outcome can come back through
                                                    // handler as one of the codes handled there.
                                                    new Thread(new DeleteAccountTask(MineActivity.this, SystemData.userId, password)).start();
                                                } else {
                                                    Toast.makeText(MineActivity.this, "密码长度不足", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                builder.setNegativeButton("取消", null);
                                builder.create().show();
                            }
                        });
                builder.setNegativeButton("不了", null);
                builder.create().show();
            }
        });

        // Each contact entry gets a separate listener built with this activity as its context.
        LinearLayout phoneLayout = findViewById(R.id.linearLayoutMinePhoneSong);
        phoneLayout.setOnClickListener(new ContactPhoneListener(this));

        LinearLayout qqLayout = findViewById(R.id.linearLayoutMineQQSong);
        qqLayout.setOnClickListener(new ContactQqListener(this));

        LinearLayout secondPhoneLayout = findViewById(R.id.linearLayoutMinePhoneLu);
        secondPhoneLayout.setOnClickListener(new SecondContactPhoneListener(this));

        LinearLayout secondQqLayout = findViewById(R.id.linearLayoutMineQQ);
        secondQqLayout.setOnClickListener(new SecondContactQqListener(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending message, so a result that arrives after the page is
        // gone does not try to build a dialog on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
