/*
 * Background job that requests a WeChat prepay order through AlipayOrderRunnable.post and always
 * posts what 2 to PayActivity's handler. On success 1 it copies the four payment fields into the
 * activity before sending, so the handler can read them. arg1 is 10 only then; otherwise it stays
 * 0.
 */
package payment;

import android.os.Message;

import cn.welnerel.study.PayActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向服务端申请微信预支付订单，填好 PayActivity 的 prepayId、nonceStr、timeStamp、sign 后发 what 2：
 * arg1 为 10 时调起微信支付，其他值为出错。
 */
public class WeChatOrderRunnable implements Runnable {

    public final PayActivity activity;

    public WeChatOrderRunnable(PayActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        Message message = Message.obtain();
        message.what = 2;
        JSONObject object = AlipayOrderRunnable.post(activity, "wechat_order.php");
        try {
            if (object != null && object.getInt("success") == 1) {
                activity.prepayId = object.getString("prepay_id");
                activity.nonceStr = object.getString("nonce_str");
                activity.timeStamp = object.getString("time_stamp");
                activity.sign = object.getString("sign");
                // A JSON error partway through can leave some fields set, but arg1 then stays 0.
                message.arg1 = 10;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.messageHandler.sendMessage(message);
    }
}
