/*
 * Screen for backing up and restoring the current course's data file in cloud storage. onCreate
 * builds one object key from the course file name and the sync state. It then either disables both
 * buttons with a notice or asks for the stored object's metadata, and gives both buttons listeners
 * built with that key. Listeners and async callbacks report back through handler, which hides the
 * progress bar, shows any text from msg.obj and acts on the what code. A recorded upload success
 * is returned to the caller as RESULT_OK when the user presses back.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.cos.xml.model.object.HeadObjectRequest;

import app.study.LastModifiedListener;

public class BackupMyCourseDataActivity extends AppCompatActivity {
    public TextView dateView;
    public Button downloadButton;
    public ProgressBar progressBar;
    /**
     * Set only by a message with what 1 and arg1 1, and read in onBackPressed.
     */
    public boolean uploadSucceeded = false;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressBar.setVisibility(View.GONE);
            String message;
            // A non-null obj must be a String. It replaces the date line in every case, including
            // case 2, which also shows it in a dialog.
            if (msg.obj != null) {
                message = (String) msg.obj;
                dateView.setText(message);
            }
            switch (msg.what) {
                case 1:
                    // RestoreConfirmListener closed the course data before the restore: reopen it.
                    SystemData.userDb = SQLiteDatabase.openDatabase(getDatabasePath(SystemData.currentCourse.dbFileName).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
                    // Any other arg1 leaves the flag unchanged, so one success stays recorded for
                    // the life of the activity.
                    if (msg.arg1 == 1) {
                        uploadSucceeded = true;
                    }
                    break;
                case 2:
                    AlertDialog dialog = new AlertDialog.Builder(BackupMyCourseDataActivity.this)
                            .setMessage((String) msg.obj)
                            .setPositiveButton("好的", null)
                            .create();
                    dialog.show();
                    // arg1 1 re-enables download. Case 3 below disables it only for arg1 0, and
                    // other values change nothing.
                    if (msg.arg1 == 1) {
                        downloadButton.setEnabled(true);
                    }
                    break;
                case 3:
                    if (msg.arg1 == 0) {
                        downloadButton.setEnabled(false);
                    }
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Without a recorded success the result stays at the default, RESULT_CANCELED.
        if (uploadSucceeded) setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_backup_my_course_data);

        TextView courseNameView = (TextView) findViewById(R.id.textViewBackupMyCourseDataName);
        dateView = (TextView) findViewById(R.id.textViewBackupMyCourseDataDate);
        Button uploadButton = (Button) findViewById(R.id.buttonBackupMyCourseDataUp);
        downloadButton = (Button) findViewById(R.id.buttonBackupMyCourseDataDown);
        progressBar = (ProgressBar) findViewById(R.id.progressBarBackupMyCourseData);

        courseNameView.setText(SystemData.currentCourse.name);

        /*
            COS 云中用来下载上传的数据文件的 key。
            （下载和上传使用同一个 key，以保证一一对应。）
         */
        String key = SystemData.currentCourse.dbFileName;
        // Drops the last three characters and appends "id" plus the sync state, so "math.db" with
        // syncState 2 gives "mathid2". RestoreConfirmListener reverses this by cutting the key at
        // "id".
        key = key.substring(0, key.length() - 3) + "id" + SystemData.syncState;
        // Logged out disables both buttons, a registered course requests metadata, and any other
        // case disables both with a different notice.
        if (SystemData.loginToken == null) {
            downloadButton.setEnabled(false);
            uploadButton.setEnabled(false);
            dateView.setText("请登录后，再进行数据备份或恢复操作。");
        }
        else if (SystemData.getRegistration()) {
            //request last access time of selected key
            //和元数据访问，使用异步，需要实现回调
            //这里的 handler 引用了类变量 'this' ，在onDestroy方法中，有removeCallbacksAndMessages(null)，避免内存泄露。
            // The "userdata/" prefix must match the one used by backup and restore.
            String objectKey = "userdata/" + key;
            String bucketName = "exercise-APPID";
            HeadObjectRequest headRequest = new HeadObjectRequest(bucketName, objectKey);
            SystemData.cosService.headObjectAsync(headRequest, new LastModifiedListener(this.handler));
        }
        else {
                downloadButton.setEnabled(false);
                uploadButton.setEnabled(false);
                dateView.setText("请在课程获得授权数据后，再进行数据备份或恢复操作。");
        }

        // Listeners are attached in every branch; disabled buttons simply deliver no clicks.
        downloadButton.setOnClickListener(new RestoreClickListener(this, key));
        uploadButton.setOnClickListener(new BackupClickListener(this, key));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //避免内存泄露
        handler.removeCallbacksAndMessages(null);
    }

}
