/*
 * Runs off the main thread to fetch the course list for BuyActivity. It POSTs JSON to the server's
 * read_courses.php, reads one line of JSON back, and fills a CurveSampler for each numbered
 * course. Name, job and grade come from the local course table, and description and prices come
 * from the server. Each course is appended to a cell of BuyActivity.courseCache chosen by its job.
 * The outcome is sent as a Message to activity.handler.
 */
package app.study;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.welnerel.study.BuyActivity;
import cn.welnerel.study.SystemData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取课程列表的任务
 */
public class CourseLoadTask implements Runnable {

    public final BuyActivity activity;

    public CourseLoadTask(BuyActivity activity){ this.activity = activity; }

    @Override
    public void run() {

        // 打开进度条
        activity.runOnUiThread(() -> activity.progressBar.setVisibility(View.VISIBLE));

        SQLiteDatabase systemDb = SystemData.systemDb;
        // Without the system database the activity is finished, and no message is sent.
        if(systemDb==null){
            activity.runOnUiThread(() -> {
                Toast.makeText(activity,"文件错误，请重新安装后使用。",Toast.LENGTH_LONG).show();
                activity.finish();
            });
            return;
        }

        // 网络通讯，拉取价格
        String result;
        Message message = Message.obtain();// 拉取结果交给出handler发父界面
        String path = SystemData.serverIp+"read_courses.php";// 服务端代码路径
        try {
            URL url = new URL(path);
            HttpURLConnection connection =
                    (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type",
                    "application/json; charset=UTF-8");
            connection.setRequestProperty("accept","application/json");
            connection.connect();
            DataOutputStream outputStream =
                    new DataOutputStream(connection.getOutputStream());

            JSONObject jsonObject = new JSONObject();
            // The request body is {"id":0}.
            jsonObject.accumulate("id",0);

            outputStream.write(jsonObject.toString().getBytes("UTF-8"));

            outputStream.flush();
            outputStream.close();
            int responseCode = connection.getResponseCode();
            if(responseCode == HttpURLConnection.HTTP_OK){
                BufferedReader reader =
                        new BufferedReader(
                                new InputStreamReader(
                                        connection.getInputStream()
                                )
                        );
                // Only the first line of the reply is parsed, so the JSON must arrive on one line.
                result = reader.readLine();
                if(result != null) {
                    JSONObject object = new JSONObject(result);
                    // A success value of 1 lists courses as id0, id1, ... with matching
                    // description<i> and price<i>. Any other value carries an error text in
                    // "message", which is sent with what 2.
                    int success = object.getInt("success");
                    if(success == 1){
                        // The loop runs while id<i> exists, so numbering must run without gaps
                        // from 0. For example, keys id0, id1 and id3 load only two courses.
                        for(int i=0;object.has("id"+i);i++){
                            CurveSampler course = new CurveSampler();
                            int id = object.getInt("id"+i);
                            // The id is written into the selection text directly, with no
                            // selection arguments.
                            Cursor cursor = systemDb.query(
                                    "course", // table
                                    new String[]{"name", "job", "grade", "description"}, // columns
                                    "id = "+id, // selection
                                    null, // selectionArgs
                                    null, // groupBy
                                    null, // having
                                    null  // orderBy
                            );
                            // Only in this branch are the local columns and the server's
                            // description and prices used; a course missing from the table is
                            // filled by BuyActivity.fetchCourse instead.
                            if (cursor != null && cursor.moveToFirst()) {
                                // 处理查询到的数据
                                course.name = cursor.getString(0);
                                course.id = id;
                                course.grade = cursor.getString(2);
                                course.job = cursor.getString(1);
                                course.description = object.getString("description"+i);
                                cursor.close();
                                String priceString = object.getString("price"+ i);
                                String[] prices = priceString.split("_");// 价格以下划线连接，这里拆分
                                // Exactly four prices are read. For example "98_168_298_398" gives
                                // 98.0, 168.0, 298.0 and 398.0.
                                course.prices[0] = Double.parseDouble(prices[0]);
                                course.prices[1] = Double.parseDouble(prices[1]);
                                course.prices[2] = Double.parseDouble(prices[2]);
                                course.prices[3] = Double.parseDouble(prices[3]);
                            } else {
                                BuyActivity.fetchCourse(activity,id,course);
                            }
                            // 按职务确定课程所在的行和列
                            int row;
                            int column;
                            // The job picks a cell in BuyActivity.courseCache. Any unmatched job
                            // goes to the first cell of the third specialty (其他), [2][0].
                            switch (course.job) {
                                case "船长":
                                    row = 0;
                                    column = 0;
                                    break;

                                case "大副":
                                    row = 0;
                                    column = 1;
                                    break;

                                case "二／三副":
                                    row = 0;
                                    column = 2;
                                    break;

                                case "轮机长":
                                    row = 1;
                                    column = 0;
                                    break;

                                case "大管轮":
                                    row = 1;
                                    column = 1;
                                    break;

                                case "二／三管轮":
                                    row = 1;
                                    column = 2;
                                    break;

                                default:
                                    row = 2;
                                    column = 0;
                                    break;
                            }
                            List<CurveSampler> courses = BuyActivity.courseCache[row][column];
                            // Each cache list must be non-empty here. A first entry with index -1 is
                            // a placeholder, which is cleared before the first real course is
                            // added.
                            if(courses.get(0).id==-1) courses.clear();
                            courses.add(course);
                        }
                        // what 0 reports success to the handler.
                        message.what = 0;
                    }
                    else {
                        message.what = 2;
                        message.obj = object.getString("message");// 错误时返回message
                    }
                }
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
        // The message is sent from this worker thread once the request and parsing are over.
        activity.handler.sendMessage(message);
    }
}
