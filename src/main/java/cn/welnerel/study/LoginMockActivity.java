/*
 * Shows the mock-exam login screen for SystemData.currentCourse, setting the course name as its
 * title and wiring the login button to StartExamListener. If SystemData.getRegistration() reports
 * no authorization, it then shows a non-cancelable dialog chosen by SystemData.status, offering
 * payment, course purchase or support contact.
 */
package cn.welnerel.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.study.OpenBuyClickListener;
import app.study.OpenSupportDialogListener;
import app.study.PaymentDialogListener;
import app.study.StartExamListener;
import app.study.ScoreConfig;

public class LoginMockActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mock);

        // 横屏时隐藏标题栏
        int orientation = getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            //横屏
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }

        // Read without a null check, so currentCourse must be set before this screen opens or
        // course.name throws.
        ScoreConfig course = SystemData.currentCourse;

        TextView title = findViewById(R.id.textViewLoginMockCourse);
        title.setText(course.name);

        Button btnLogin = findViewById(R.id.buttonLoginMock);
        // The listener is attached before the authorization check, so the button is wired even
        // when the dialog below appears.
        btnLogin.setOnClickListener(new StartExamListener(LoginMockActivity.this ,course));

        final boolean authorized = SystemData.getRegistration();
        if (authorized) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(LoginMockActivity.this);
        int state = SystemData.status;
        // Status 5 adds a payment button, status 4 offers only OK and support, and any other
        // status gets the register-and-buy text with a course-selection button.
        if (state == 5) {
            builder.setTitle(R.string.authorization_expire);
            builder.setMessage("本课程的授权已过期，若需继续使用，请再次购买。");
            builder.setNeutralButton("支付", new PaymentDialogListener(LoginMockActivity.this));

        } else if(state == 4) {
            builder.setTitle(R.string.authorization_failed);
            builder.setMessage("本课程的授权已失效，请联系客服恢复授权。授权失效可能是因为程序数据被清理或软件被卸载过。");
        } else {
            builder.setTitle(R.string.login_or_buy);
            builder.setMessage("使用本软件首先要注册、登录上，并需要购买科目授权。\n支付时，请一定要备注您注册时填写的手机号，以便授权。\n支付后，请关闭软件，等待客服授权。若长时间未授权，请通过QQ或微信将支付单号、手机号发给客服，以便授权。");
            builder.setNeutralButton("选课、支付", new OpenBuyClickListener(LoginMockActivity.this));
        }

        builder.setPositiveButton("好的", null);
        builder.setNegativeButton("联系客服", new OpenSupportDialogListener(LoginMockActivity.this));
        // Back and outside taps cannot dismiss it, so one of the buttons must be pressed; OK
        // simply closes it and leaves the screen usable.
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

}
