/*
 * Collects a security code and a new password typed twice, then hands both back to the caller as
 * the activity result. If the launching intent carries `destination`, a hint shows where the code
 * was sent and by which medium. On submit the three fields are checked in order, and the first
 * empty one gets focus and a toast. Only when the two passwords match does the activity finish
 * with `RESULT_OK`, `newPass` and `code`.
 */
package cn.welnerel.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.textfield.TextInputLayout;

public class ForgotPasswordActivity extends AppCompatActivity {
    public TextInputLayout securityCodeLayout;
    public TextInputLayout newPasswordLayout;
    public TextInputLayout repeatPasswordLayout;

    /**
     * These hold the trimmed field values from the latest submit attempt.
     */
    public String securityCode;
    public String newPassword;
    public String repeatPassword;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        this.securityCodeLayout = findViewById(R.id.textInputLayoutForgotPasswordSecurityCode);
        this.newPasswordLayout = findViewById(R.id.textInputLayoutForgotPasswordNewPassword);
        this.repeatPasswordLayout = findViewById(R.id.textInputLayoutForgotPasswordNewPasswordRepeat);
        TextView hintTV = findViewById(R.id.textViewForgotPasswordHint);

        Bundle bundle = this.getIntent().getExtras();
        // The hint is replaced only when `destination` is present, so otherwise the layout's
        // default hint text stays.
        if ((null != bundle) && bundle.containsKey("destination")) {
            String destination = bundle.getString("destination");
            String deliveryMedium = bundle.getString("deliveryMed");
            hintTV.setText("设置新密码的验证码，已通过 " +
                    deliveryMedium + " 发至：" + destination + "，请将其填入下面的文本框：");
        }

        Button submitBtn = findViewById(R.id.buttonForgotPasswordSubmit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Input is trimmed, so a field of only spaces counts as empty, and passwords
                // differing only in surrounding spaces compare equal.
                securityCode = securityCodeLayout.getEditText().getText().toString().trim();
                if (securityCode.isEmpty()) {
                    EditText editText = securityCodeLayout.getEditText();
                    // Focusable flags are set before `requestFocus` so the focus request can take
                    // effect on the empty field.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    Toast.makeText(getApplicationContext(), "请输入您登记手机号接收的验证码！", Toast.LENGTH_LONG).show();
                    return;
                }

                newPassword = newPasswordLayout.getEditText().getText().toString().trim();
                if (newPassword.isEmpty()) {
                    EditText editText = newPasswordLayout.getEditText();
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    Toast.makeText(getApplicationContext(), "请输入您能记住的新密码！", Toast.LENGTH_LONG).show();
                    return;
                }

                repeatPassword = repeatPasswordLayout.getEditText().getText().toString().trim();
                if (repeatPassword.isEmpty()) {
                    EditText editText = repeatPasswordLayout.getEditText();
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    Toast.makeText(getApplicationContext(), "请重复输入您的新密码！", Toast.LENGTH_LONG).show();
                    return;
                }

                // Comparison is case-sensitive and exact after trimming.
                if (!newPassword.equals(repeatPassword)) {
                    // The repeat box is tinted opaque red and the screen stays open. Later
                    // successful submits do not reset this tint.
                    repeatPasswordLayout.setBoxBackgroundColor(0xffff0000);
                    Toast.makeText(getApplicationContext(), "您两次输入的密码不一致！", Toast.LENGTH_LONG).show();
                } else {
                    // Both values go back unhashed as plain extras for the caller to act on.
                    Intent intent = new Intent();
                    intent.putExtra("newPass", newPassword);
                    intent.putExtra("code", securityCode);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
