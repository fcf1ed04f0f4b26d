/*
 * Shows the courses passed in by the launching Intent, totals their prices, and starts an Alipay
 * or WeChat payment for them. onCreate reads parallel arrays from the extras, looks up course
 * names in the local system.db to build the title and the order name, and builds "_"-joined ID and
 * month strings. The submit button starts an order runnable on a worker thread. Results come back
 * to messageHandler on the UI thread: what 3 carries the Alipay order string that payV2 pays, what
 * 1 carries the Alipay result map, and what 2 says whether the WeChat order fields are ready.
 */
package cn.welnerel.study;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import payment.AlipayOrderRunnable;
import payment.WeChatOrderRunnable;

public class PayActivity extends AppCompatActivity
{
    public static final int zero = 0;
    // 商品总价
    public Double totalPrice = 0.0;
    // 支付按钮
    public Button payButton;
    // 课程名称串
    public String orderName;
    // 所有课程的ID串
    public String courseIds = "";
    // 所有课程的月数串
    public String courseMonths = "";
    // 微信订单参数
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    /**
     * Alipay order string; case 3 of messageHandler stores it just before calling payV2, whose
     * worker thread passes it unchanged to PayTask.payV2.
     */
    public String orderInfo;

    // 微信 IWXAPI 是第三方app和微信通信的openApi接口
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        getIntent();
        // The five extras are parallel arrays: entry i of each describes one course. The loop
        // length comes from MONTHS, so the other arrays must hold at least as many entries.
        Bundle bundle = getIntent().getExtras();
        // 获得所有传递到Intent的参数内容
        ArrayList<String> courseNames = bundle.getStringArrayList("NAME");
        ArrayList<String> courseGrades = bundle.getStringArrayList("GRADE");
        int[] courseMonths = bundle.getIntArray("MONTHS");
        double[] coursePrice = bundle.getDoubleArray("PRICE");
        int[] courseId = bundle.getIntArray("ID");
        // 准备适配器的数据
        ArrayList<CourseItem> data = new ArrayList<>();
        int size = courseMonths.length;
        CourseItem courseItem;
        // 读取本地的数据库

        String tableName;
        String[] columns;
        String whereClause;
        // 更新标题课程名称
        tableName = "course";
        columns = new String[]{"job"};
        // Only the first course's "job" column is used, for the title and as the start of
        // orderName, so at least one course ID must be passed.
        whereClause = "id = " + courseId[0];
        String courseName;
        orderName = "";
        // One read-only handle on the app's system.db serves the title query and every per-course
        // query in the loop, and is closed only after the loop.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(getDatabasePath
                ("system.db").getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(tableName, columns,
                whereClause, null, null, null, null);
        // When no row matches, orderName stays "" and the title TextView keeps its layout text.
        if (cursor != null && cursor.moveToFirst())
        {
            orderName = cursor.getString(0);
            cursor.close();
            ((TextView) findViewById(R.id.textViewPayTitle)).setText("购买课程清单━━" +
                    orderName);
        }
        // 载入适配器的数据
        for (int i = 0; i < size; i++)
        {
            // For IDs 3 and 7 with months 6 and 12, the loop builds courseIds "3_7_" and
            // courseMonths "6_12_", and adds both prices to totalPrice.
            courseItem = new CourseItem();
            courseItem.name = courseNames.get(i);
            courseItem.grade = courseGrades.get(i);
            courseItem.months = courseMonths[i];
            courseItem.price = coursePrice[i];
            data.add(courseItem);
            // 统计总计金额
            totalPrice += courseItem.price;
            // 准备课程ID串和月数串
            this.courseIds += courseId[i] + "_";
            this.courseMonths += courseMonths[i] + "_";
            // 拼接课程名称串
            tableName = "course";
            columns = new String[]{"short_name"};
            whereClause = "id = " + courseId[i];
            cursor = db.query(tableName, columns, whereClause, null, null,
                    null, null);
            if (cursor != null && cursor.moveToFirst())
            {
                courseName = cursor.getString(0);
                // Each short name is followed directly by its month count. With short names A and
                // B, orderName becomes the job text followed by "A6B12".
                orderName += courseName + courseMonths[i];
                cursor.close();
            }
        }
        db.close();

        // 去除末尾的"_"
        this.courseMonths = this.courseMonths.substring(0,
                this.courseMonths.length() - 1);
        // Drops the trailing separator, so "3_7_" becomes "3_7". At least one entry was appended,
        // because courseId[0] was already read above.
        this.courseIds = this.courseIds.substring(0,
                this.courseIds.length() - 1);
        // 创建Recycler视图并绑定适配器
        RecyclerView recyclerView = findViewById(R.id.recyclerViewPay);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        CourseAdapter courseAdapter = new CourseAdapter(data);
        recyclerView.setAdapter(courseAdapter);

        // 获取UI的引用和建立事件
        RadioGroup radioGroupPayMode = findViewById(R.id.radioGroupPayMode);
        // Both scan buttons open another activity only when SystemData reports a network;
        // otherwise they only show the net_error toast.
        Button button = findViewById(R.id.buttonPaySaoZhuFuBao);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemData.isNetworkAvailable())
                {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            DefrayActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.net_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        button = findViewById(R.id.buttonPaySaoWeiXin);
        button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (SystemData.isNetworkAvailable())
                {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(),
                            WeiXinZhiFuActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.net_error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
        payButton = findViewById(R.id.buttonPaySubmit);
        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Stays -1 when none of the first three options is checked.
                int checkedIndex = -1;
                // 扫描当前选项
                for (int i = 0; i < 3; i++)
                {
                    // The first three children of the radio group are cast to RadioButton, so the
                    // layout must place the options first.
                    if (((RadioButton) radioGroupPayMode.getChildAt(i))
                                    .isChecked())
                    {
                        checkedIndex = i;
                        break;
                    }
                }
                // Index 0 starts the Alipay order runnable. Every other index, including -1 when
                // nothing is checked, starts the WeChat one. Both get this activity so they can
                // reach its fields and messageHandler.
                if (checkedIndex == 0)
                {
                    new Thread(new AlipayOrderRunnable(PayActivity.this)).start();
                }
                else
                {
                    new Thread(new WeChatOrderRunnable(PayActivity.this)).start();
                }
            }
        });
        // 支付宝支付
        RadioButton radioButton =
                findViewById(R.id.radioButtonPayZhiFuBao);
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 修改支付按钮文字
                payButton.setTextColor(Color.rgb(0x16, 0x78, 0xFF));
                // "%5.2f" gives two decimals with minimum width 5, so 128.5 shows "128.50" and 9.9
                // shows " 9.90". The text is set only when an option is clicked, not at startup.
                payButton.setText(String.format(Locale.CHINA,
                        "支付宝支付 %5.2f", totalPrice));
            }
        });
        radioButton = findViewById(R.id.radioButtonPayWeiXin);
        radioButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 修改支付按钮文字
                payButton.setTextColor(Color.rgb(0xFF, 0x66, 0x00));
                payButton.setText(String.format(Locale.CHINA,
                        "微信支付 %5.2f", totalPrice));
            }
        });

        // The same app ID string is set on PayReq.appId in case 2 of messageHandler, so the two
        // must stay equal.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // 判断有没有安装微信
        if (!wxApi.isWXAppInstalled())
        {
            // radioButton now refers to the WeChat option. Hiding it does not change the submit
            // handler, whose else branch still starts the WeChat runnable.
            radioButton.setVisibility(View.GONE);
        }
    }


    /**
     * 支付宝支付
     */
    public void payV2(View v)
    {
        // PayTask.payV2 blocks until the Alipay flow returns, so it runs on a new thread. The
        // result map goes back to the UI thread as message what 1. The View argument is unused;
        // case 3 calls this with null.
        Runnable payRunnable = () ->
        {
            PayTask alipay = new PayTask(PayActivity.this);
            Map<String, String> result = alipay.payV2(orderInfo, true);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = result;
            messageHandler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Field initialisers run on the thread that creates the activity, so this handler is bound to
     * the main looper. That lets it show dialogs and finish the activity from results posted by
     * worker threads.
     */
    public final Handler messageHandler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            AlertDialog.Builder builder;
            switch (msg.what)
            {
                case 1: // 支付宝支付
                    // 对获取结果进行解析
                    // noinspection unchecked
                    @SuppressWarnings("unchecked")
                    String resultStatus = ((Map<String, String>) msg.obj)
                            .get("resultStatus");
                    // Only resultStatus "9000" counts as success. RESULT_OK is set and the
                    // activity finishes only when the user taps the dialog button.
                    if ("9000".equals(resultStatus))
                    {
                        new AlertDialog.Builder(PayActivity.this).setTitle("支付成功").setMessage("请返回软件首页继续使用。\n正常情况下会自动授权，如果授权不正常，请关闭软件，再打开看看。").setPositiveButton("好的", (dialog, which) ->
                                {
                                    setResult(RESULT_OK);
                                    finish();
                                }).create().show();
                        break;
                    }
                    String msgText;
                    // 8000 and 6004 share the same unknown-result text, and every code not listed
                    // gets the generic failure text. The failure dialog leaves the activity open.
                    switch (resultStatus)
                    {
                        case "8000":
                            msgText = "支付结果未知，请查询您的支付宝交易记录，或联系客服";
                            break;
                        case "4000":
                            msgText = "订单支付失败";
                            break;
                        case "5000":
                            msgText = "重复请求支付";
                            break;
                        case "6001":
                            msgText = "支付已取消";
                            break;
                        case "6002":
                            msgText = "支付未成功，网络连接出错";
                            break;
                        case "6004":
                            msgText = "支付结果未知，请查询您的支付宝交易记录，或联系客服";
                            break;
                        default:
                            msgText = "支付未成功，错误未知";
                            break;
                    }
                    builder = new
                            AlertDialog.Builder(PayActivity.this).setTitle("支付失败")
                            .setMessage(msgText).setPositiveButton("好的", null);
                    builder.create().show();
                    break;
                // The WeChat order has to supply prepayId, nonceStr, timeStamp and sign in the
                // public fields before posting what 2. Only arg1 10 uses them.
                case 2:
                    // 微信支付
                    if (msg.arg1 == 10)
                    {
                        // 可以跳转微信的支付界面了
                        PayReq payReq = new PayReq();
                        payReq.appId = "YOUR_WECHAT_APP_ID";
                        payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
                        // packageValue is the fixed "Sign=WXPay". The variable values all come
                        // from the fields filled for this order.
                        payReq.packageValue = "Sign=WXPay";
                        payReq.prepayId = prepayId;
                        payReq.nonceStr = nonceStr;
                        payReq.timeStamp = timeStamp;
                        payReq.sign = sign;
                        wxApi.sendReq(payReq);
                        // RESULT_OK is set and the activity finishes right after the request is
                        // handed to WeChat, without waiting for a payment outcome.
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
                    // Any arg1 other than 10 shows a generic order-error dialog and leaves the
                    // activity open.
                    builder = new
                            AlertDialog.Builder(PayActivity.this)
                            .setMessage("订单处理错误，请稍后再试或联系客服").setPositiveButton("好的", null);
                    builder.create().show();
                    break;
                case 3:
                    // 收到订单信息后调起支付宝支付
                    orderInfo = (String) msg.obj;
                    payV2(null);
                    break;
                default:
            }
        }
    };

    // 课程项
    public static final class CourseItem
    {
        // 课程名称
        public String name;
        // 课程等级
        public String grade;
        // 课程月份
        public int months;
        // 课程价格
        public double price;
    }

    // 课程项的视图保持
    public static final class CourseViewHolder extends RecyclerView.ViewHolder
    {
        /**
         * Each row's four views are looked up once, when its layout is inflated, and reused on
         * every bind.
         */
        public final TextView nameView;
        public final TextView gradeView;
        public final TextView numberView;
        public final TextView priceView;

        public CourseViewHolder(@NonNull View itemView)
        {
            super(itemView);
            nameView = itemView.findViewById(R.id.textViewItemPayName);
            gradeView =
                    itemView.findViewById(R.id.textViewItemPayGrade);
            numberView =
                    itemView.findViewById(R.id.textViewItemPayNumber);
            priceView =
                    itemView.findViewById(R.id.textViewItemPayPrice);
        }
    }

    // 课程项的适配器类
    public static final class CourseAdapter extends
            RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        /**
         * The adapter keeps the list passed in rather than a copy, so the items shown are that
         * list's current contents.
         */
        public final List<CourseItem> items;

        public CourseAdapter(List<CourseItem> items)
        {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_pay_course, parent,
                            false);
            // attachToRoot is false because RecyclerView attaches each row to the parent itself.
            return new CourseViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
        {
            // The cast holds because onCreateViewHolder only ever returns CourseViewHolder.
            CourseViewHolder courseHolder = (CourseViewHolder) holder;
            CourseItem item = items.get(position);
            courseHolder.nameView.setText(item.name);
            courseHolder.gradeView.setText(item.grade);
            courseHolder.numberView.setText(String.valueOf(item.months));
            // String.valueOf(double) shows 99.0 as "99.0", unlike the two-decimal total on the pay
            // button.
            courseHolder.priceView.setText(String.valueOf(item.price));
        }

        @Override
        public int getItemCount()
        {
            // Matches the size of the list from onCreate, one row per course passed in the extras.
            return items.size();
        }
    }

}
