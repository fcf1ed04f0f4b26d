/*
 * Background job that asks the server for an Alipay order string and posts the outcome to
 * PayActivity's messageHandler. The static post builds the order request from PayActivity's fields
 * and is shared with the WeChat job. The message starts as what 2, the error case, and changes to
 * what 3 only on success 1.
 */
package payment;

import android.os.Message;

import cn.welnerel.study.PayActivity;
import cn.welnerel.study.SystemData;

import app.study.LoginTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端申请支付宝订单串，收到后交给 PayActivity 调起支付（what 3，obj 为订单串）；
 * 出错时 what 2 带非 10 的 arg1，提示订单处理错误。
 */
public class AlipayOrderRunnable implements Runnable {

    public final PayActivity activity;

    public AlipayOrderRunnable(PayActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        Message message = Message.obtain();
        message.what = 2;
        JSONObject object = post(activity, "alipay_order.php");
        try {
            // arg1 keeps the server's success value, and a null reply leaves it at 0. For example,
            // success 1 gives what 3 with obj set to order_string, while success 5 gives what 2
            // with arg1 5.
            if (object != null && (message.arg1 = object.getInt("success")) == 1) {
                message.what = 3;
                message.obj = object.getString("order_string");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent on every path here, including after a JSON error, so PayActivity gets an answer for
        // each order attempt.
        activity.messageHandler.sendMessage(message);
    }

    /**
     * 把订单内容（课程ID串、月数串、总价、名称）POST 给服务端，返回一行 JSON 的应答；网络或格式错误时为 null。
     */
    public static JSONObject post(PayActivity activity, String name) {
        // IO and JSON failures both return null, which run() treats as an error. Any other
        // exception propagates to the caller.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_id", SystemData.userId);
            jsonObject.put("course_ids", activity.courseIds);
            jsonObject.put("months", activity.courseMonths);
            jsonObject.put("amount", activity.totalPrice);
            jsonObject.put("subject", activity.orderName);
            return LoginTask.post(name, jsonObject, true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
