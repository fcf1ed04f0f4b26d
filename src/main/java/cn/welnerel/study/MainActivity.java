/*
 * Hosts the current course's home fragment and sends the toolbar buttons and footer links to their
 * screens. onCreate wires every listed view to the one onClick, shows the home and requests
 * permissions. Every return from an opened screen rebuilds the home. A return from the course list
 * that carries a new id first stores that id and reloads SystemData.
 */
package cn.welnerel.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.study.ExitAppListener2;
import app.study.HomeFragment;
import app.study.ListenHomeFragment;

/**
 * The main screen: the home of the current course (HomeFragment for ids below 1000, ListenHomeFragment for
 * listening courses) and the way to the screens that only this screen opens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set true at the end of onCreate; nothing in this class sets it back, so it records that a
     * main screen has been created in this process.
     */
    public static boolean initialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every id here must be handled in onClick. An id that none of the checks match falls to
        // IntercoActivity, which is how textViewMainCopyright is reached.
        int[] buttons = {R.id.buttonMainMyCourse, R.id.buttonMainMine, R.id.buttonMainTextSize, R.id.buttonMainKeFu,
                R.id.buttonMainBackup, R.id.textViewMainPrivacy, R.id.textViewMainAgreement, R.id.textViewMainCopyright};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        showHome();
        SystemData.requestPermissions(this);
        initialized = true;
    }

    // 按当前课程显示首页：听力会话课程（编号1000以上）与其他课程各用一种首页。
    public final void showHome() {
        // Id 999 gets HomeFragment, while 1000 and 1001 get ListenHomeFragment. replace() keeps
        // only one home in frameLayoutMain.
        Fragment home = SystemData.currentCourse.courseId < 1000 ? new HomeFragment() : new ListenHomeFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutMain, home).commit();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        int id = v.getId();
        if (id == R.id.buttonMainMyCourse) {
            intent.setClass(this, MyCourseActivity.class);
        } else if (id == R.id.buttonMainMine) {
            intent.setClass(this, MineActivity.class);
        } else if (id == R.id.buttonMainTextSize) {
            intent.setClass(this, TextSizeActivity.class);
        } else if (id == R.id.buttonMainKeFu) {
            intent.setClass(this, KeFuActivity.class);
        } else if (id == R.id.buttonMainBackup) {
            intent.setClass(this, BackupMyCourseDataActivity.class);
        } else if (id == R.id.textViewMainPrivacy) {
            intent.setClass(this, PrivacyStatementActivity.class);
        } else if (id == R.id.textViewMainAgreement) {
            intent.setClass(this, UserAgreementActivity.class);
        } else {
            intent.setClass(this, IntercoActivity.class);
        }
        // Request code 1 marks the course list, whose result carries the chosen course. Every
        // other screen uses 2, and its result only triggers a rebuild of the home.
        startActivityForResult(intent, id == R.id.buttonMainMyCourse ? 1 : 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 我的课程返回选中的课程：记住它并载入
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // A missing extra yields 0, which counts as no choice. Choosing the course that is
            // already current also skips the reload.
            int courseId = data.getIntExtra("CourseID", 0);
            if (courseId != 0 && courseId != SystemData.currentCourse.courseId) {
                SystemData.setLastCourseId(courseId);
                SystemData.reload(getApplicationContext());
            }
        }
        // 登录、授权或课程可能已改变，重建首页
        showHome();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; only the dialog's exit button acts, through
        // ExitAppListener2.instance.
        new AlertDialog.Builder(this).setMessage("确定退出程序吗？").setPositiveButton("退出", ExitAppListener2.instance)
                .setNegativeButton("取消", null).create().show();
    }
}
