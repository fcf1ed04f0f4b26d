/*
 * Builds an order from BuyActivity's static course list and posts it with the user id and the
 * session cookie. Only entries that are enabled and have a positive month count are included.
 * Nothing is reported back to the activity: a rejected order is written to standard error, and
 * exceptions are only logged.
 */
package app.study;

import cn.welnerel.study.BuyActivity;
import cn.welnerel.study.SystemData;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单的任务：把选中的课程（BuyActivity.currentCourses 中 enabled 的）和月数发给服务端，
 * 记在登录用户名下。不涉及界面。
 */
public class OrderSubmitter implements Runnable {

    public final BuyActivity activity;

    public OrderSubmitter(BuyActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        try {
            JSONArray courses = new JSONArray();
            // Each selected entry becomes an object with id and months; with nothing selected the
            // courses array is sent empty.
            for (CurveSampler cs : BuyActivity.currentCourses) {
                if (cs.enabled && cs.count > 0) {
                    JSONObject course = new JSONObject();
                    course.put("id", cs.id);
                    course.put("months", cs.count);
                    courses.put(course);
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SystemData.userId);
            jsonObject.put("courses", courses);
            // 订单结果只读一行，支付在后面的付款页面进行
            JSONObject result = LoginTask.post("submit_order.php", jsonObject, true);
            // Any success code other than 1 counts as rejected.
            if (result.getInt("success") != 1)
                System.err.println("submit_order: " + result);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
