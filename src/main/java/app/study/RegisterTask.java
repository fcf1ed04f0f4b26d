/*
 * On a background thread, reads the username, password and phone number from RegisterActivity's
 * fields and posts them with the device hash to the registration endpoint without a cookie. It
 * then passes the server's code and message text to the activity's handler.
 */
package app.study;

import android.os.Message;

import cn.welnerel.study.RegisterActivity;
import cn.welnerel.study.SystemData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the user typed into RegisterActivity. Posts what 1 on success, otherwise what 0 with
 * obj = the text to show.
 */
public class RegisterTask implements Runnable {

    public final RegisterActivity activity;

    public RegisterTask(RegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        try {
            JSONObject request = new JSONObject();
            request.put("user", activity.username);
            request.put("password", activity.password);
            request.put("phone", activity.phoneNumber);
            request.put("device", SystemData.deviceHash);
            JSONObject reply = LoginTask.post("register.php", request, false);
            message.what = reply.getInt("success");
            // If the reply has no message field, a generic server-error text is used instead, so
            // obj is never null.
            message.obj = reply.optString("message", "服务器出现错误，请稍后再试。");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Network and parse failures report 0 with their own text, so the activity has
            // something to show in every case.
            message.what = 0;
            message.obj = "网络或服务器出现错误，请稍后再试。";
        }
        activity.handler.sendMessage(message);
    }
}
