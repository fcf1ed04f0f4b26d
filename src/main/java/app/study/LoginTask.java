/*
 * Signs in on a background thread. On success it copies the session data from the reply into
 * SystemData and rebuilds the local table of course licence records. The static post helper is the
 * HTTP path the other tasks share: it sends a JSON body to the server address in SystemData, with
 * the session cookie if asked, and parses the first line of the reply. Every outcome ends in
 * exactly one message to the given handler, so callers only switch on what and arg1.
 */
package app.study;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import cn.welnerel.study.SystemData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in on the server, with the password, or with the stored id_token when the password is null.
 * Posts what 104 with arg1 = the server's code (10 ok, 12 no such user, 13 wrong password, 14 token
 * invalid, 16 another device, 0 no answer), or what 105 when the server address is not known yet.
 */
public class LoginTask implements Runnable {

    public final String user;
    public final String password;
    public final Handler handler;

    public LoginTask(String user, String password, Handler handler) {
        this.user = user;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = Message.obtain();
        // Without a known server address no request is made, and the caller gets 105 with no arg1.
        if (SystemData.serverIp == null) {
            message.what = 105;
            handler.sendMessage(message);
            return;
        }
        // arg1 keeps its default of 0 if the request fails before a code is read, which callers
        // see as no answer.
        message.what = 104;
        try {
            JSONObject request = new JSONObject();
            request.put("user", user);
            // A null password means a token login, which reuses the id_token saved by an earlier
            // successful login.
            if (password != null) {
                request.put("password", password);
            } else {
                request.put("id_token", SystemData.idToken);
            }
            request.put("device", SystemData.deviceHash);
            JSONObject object = post("login.php", request, false);
            message.arg1 = object.getInt("success");
            // Only code 10 changes stored state; every other code leaves SystemData as it was.
            if (message.arg1 == 10) {
                SystemData.setUserId(object.getString("user_id"));
                SystemData.setUserPhone(object.optString("phone"));
                SystemData.setIdToken(object.getString("id_token"));
                SystemData.setLoginToken(object.getString("id_token"));
                SystemData.setMyCourseIds(object.optString("course_ids"));
                SystemData.cookie = object.getString("cookie");
                // The licence records of the user's courses, kept in my_data.db for offline starts
                SystemData.courseCodes = new ArrayList<>();
                JSONArray codes = object.getJSONArray("course_codes");
                // The database file lives in the app's database directory and is opened again for
                // each successful login.
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(SystemData.appContext.getDatabasePath("my_data.db"), null);
                db.execSQL("CREATE TABLE IF NOT EXISTS course_code (course_id INTEGER PRIMARY KEY, expiration_date TEXT, info TEXT, code BLOB)");
                // Existing rows are wiped before inserting, so the table holds exactly this
                // reply's records; an empty course_codes array leaves it empty.
                db.execSQL("DELETE FROM course_code");
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject code = codes.getJSONObject(i);
                    // QuestionRecord serves as a plain holder here: id is the course id, title the
                    // expiration date, content the info text and image the code bytes.
                    QuestionRecord record = new QuestionRecord();
                    record.id = code.getInt("course_id");
                    record.title = code.getString("expiration_date");
                    record.content = code.optString("info");
                    record.image = code.getString("code").getBytes();
                    SystemData.courseCodes.add(record);
                    // Values are bound as arguments, not built into the SQL text, and their order
                    // must match the column order of the CREATE TABLE above.
                    db.execSQL("INSERT INTO course_code VALUES (?, ?, ?, ?)",
                            new Object[]{record.id, record.title, record.content, record.image});
                }
                db.close();
                // Refreshes the current course, if one is selected, after the new licence records
                // are stored.
                SystemData.setSyncState(1);
                if (SystemData.currentCourse != null) {
                    SystemData.refreshCourseState(SystemData.currentCourse);
                }
            }
        } catch (IOException | JSONException e) {
            // Failures are only logged; the message is still sent below with whatever arg1 was
            // reached.
            e.printStackTrace();
        }
        handler.sendMessage(message);
    }

    /**
     * POSTs the JSON request to serverIp + name, with the session cookie when asked, and returns the
     * one-line JSON reply.
     */
    public static JSONObject post(String name, JSONObject request, boolean withCookie) throws IOException, JSONException {
        // serverIp is joined directly to the endpoint name, so it must already end with the
        // separator that names like login.php follow.
        HttpURLConnection connection = (HttpURLConnection) new URL(SystemData.serverIp + name).openConnection();
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Connection", "keep-alive");
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        connection.setRequestProperty("accept", "application/json");
        // The cookie is sent only when the caller asks for it and a login has stored one.
        if (withCookie && SystemData.cookie != null) {
            connection.setRequestProperty("Cookie", SystemData.cookie);
        }
        connection.connect();
        DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
        // The body is the compact JSON text encoded as UTF-8, matching the declared content type.
        outputStream.write(request.toString().getBytes("UTF-8"));
        outputStream.flush();
        outputStream.close();
        // Any status other than 200 becomes an IOException, so callers treat server errors the
        // same way as network errors.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + connection.getResponseCode());
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
        // Only the first line is read, so the server must return the whole JSON object on one
        // line; an empty body throws.
        String result = reader.readLine();
        reader.close();
        if (result == null) {
            throw new IOException("empty reply");
        }
        return new JSONObject(result);
    }
}
