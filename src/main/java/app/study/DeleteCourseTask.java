/*
 * Asks the server to remove one of the user's courses by sending the course id as JSON in a POST,
 * along with the stored session cookie. Without a cookie it opens the login screen and makes no
 * request. A 200 reply whose success field is 2 shows the server's message in a dialog posted
 * through runOnUiThread, and ExitClickListener handles the dialog's button. Any other success
 * value ends the task without showing anything. Network and JSON failures are only printed.
 */
package app.study;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import cn.welnerel.study.LoginActivity;
import cn.welnerel.study.MyCourseActivity;
import cn.welnerel.study.SystemData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteCourseTask implements Runnable {

    public final MyCourseActivity activity;
    public final String courseId;

    public DeleteCourseTask(MyCourseActivity activity, String courseId) {
        this.activity = activity;
        this.courseId = courseId;
    }

    @Override
    public final void run() {
        // serverIp is used directly as the prefix, so it must end with a path separator for the
        // script name to form a valid URL.
        String url = new StringBuilder().append(SystemData.serverIp).append("delete_my_course.php").toString();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");
            String cookie = SystemData.cookie;
            // A missing cookie is treated as not logged in, and the request is never sent.
            if (cookie != null) {
                connection.setRequestProperty("cookie", cookie);
                connection.connect();
                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                JSONObject request = new JSONObject();
                // courseId must be a decimal string. A value like "abc" throws
                // NumberFormatException, which none of the catch clauses below handle, so it
                // leaves run().
                request.accumulate("course_id", Integer.parseInt(courseId));
                out.write(request.toString().getBytes("UTF-8"));
                out.flush();
                out.close();
                // Any status other than 200 ends the task without reading the body.
                if (connection.getResponseCode() == 200) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String body = "";
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, so newlines are dropped, which JSON
                        // parsing tolerates.
                        body = body + line;
                    }
                    reader.close();
                    JSONObject response = new JSONObject(body);
                    // Only success equal to 2 leads on to the dialog. A value such as 1 returns
                    // here with nothing shown, and a missing field throws JSONException.
                    if (response.getInt("success") != 2) {
                        return;
                    }
                    String message = response.getString("message");
                    // The dialog must be built on the UI thread, so the message is captured first
                    // and the dialog is shown through runOnUiThread.
                    activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle("数据错误").setMessage(message)
                            .setPositiveButton("好的", new ExitClickListener(activity)).create().show());
                }
            } else {
                // 未登录时转到登录界面
                Intent intent = new Intent();
                intent.setClass(activity, LoginActivity.class);
                activity.startActivity(intent);
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
