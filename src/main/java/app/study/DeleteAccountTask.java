/*
 * Runs off the UI thread. It posts the given user id and password, together with this device's
 * hash, to the server's unbind endpoint with the session cookie, then forwards the server's
 * success code to MineActivity's handler.
 */
package app.study;

import android.os.Message;

import cn.welnerel.study.MineActivity;
import cn.welnerel.study.SystemData;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unbinds this device from the account. Posts what 15 unbound, 16 refused, 13 wrong password,
 * anything else failure.
 */
public class DeleteAccountTask implements Runnable {

    public final MineActivity activity;
    public final String userId;
    public final String password;

    public DeleteAccountTask(MineActivity activity, String userId, String password) {
        this.activity = activity;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        try {
            JSONObject request = new JSONObject();
            request.put("user_id", userId);
            request.put("password", password);
            request.put("device", SystemData.deviceHash);
            // A failed connection, a non-200 status or a reply without an integer success field
            // ends in the catch, which reports 0 so the handler sees a failure.
            message.what = LoginTask.post("unbind_device.php", request, true).getInt("success");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            message.what = 0;
        }
        activity.handler.sendMessage(message);
    }
}
