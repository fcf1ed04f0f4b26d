/*
 * Runs off the UI thread. It sends the stored user id and the given password to the server's
 * account-deletion endpoint with the session cookie, then hands the server's success code to
 * MineActivity's handler as the message's what.
 */
package app.study;

import android.os.Message;

import cn.welnerel.study.MineActivity;
import cn.welnerel.study.SystemData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the logged-in account once the server has checked its password. Posts what 1 deleted,
 * 13 wrong password, anything else failure.
 */
public class CheckPasswordTask implements Runnable {

    public final MineActivity activity;
    public final String password;

    public CheckPasswordTask(MineActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        try {
            JSONObject request = new JSONObject();
            request.put("user_id", SystemData.userId);
            request.put("password", password);
            // A network, HTTP or JSON failure, including a reply without an integer success field,
            // lands in the catch below, so the activity always receives exactly one message.
            message.what = LoginTask.post("delete_account.php", request, true).getInt("success");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            message.what = 0;
        }
        activity.handler.sendMessage(message);
    }
}
