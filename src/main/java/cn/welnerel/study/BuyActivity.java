/*
 * Lets a user pick courses to buy from cached lists, set how many months of each they want, and
 * hand the chosen course IDs back to the caller before moving on to payment. Two spinners choose a
 * cell of a static 3 by 5 cache of course lists. The chosen list becomes currentCourses, which the
 * RecyclerView adapter, its row holders, the totals routine and the submit button all read and
 * modify. Row taps change each course's count and enabled flag, and each change ends in
 * updateTotals refreshing the count and price labels. Confirming an order posts a message to
 * CourseHandler, which opens the payment screen, sets the result and finishes; fetchCourse fills
 * one course from a server reply and stores it in the local database.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.study.CourseLoadTask;
import app.study.CurveSampler;
import app.study.OrderSubmitter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends AppCompatActivity {

    public ProgressBar progressBar;

    /**
     * Created in onCreate before the load thread is started; the order confirm dialog sends it
     * message 1.
     */
    public CourseHandler handler;

    @SuppressLint("HandlerLeak")
    public class CourseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Only cell [0][0] is shown, which matches both spinners starting at position
                    // 0; a new adapter is built so the view points at the refreshed list.
                    if (courseCache[0][0] != null) {
                        currentCourses = courseCache[0][0];
                        coursesAdapter = new CourseAdapter(BuyActivity.this, currentCourses);
                        coursesView.setAdapter(coursesAdapter);
                        // The listener must be set on every new adapter, because the row handlers
                        // do nothing while it is null.
                        coursesAdapter.listener = changeListener;
                        progressBar.setVisibility(View.GONE);
                    }

                    break;

                case 1:// Go pay
                    Intent intent = new Intent();

                    // The payment screen is started before this activity finishes, so it stays on
                    // top once this one is gone.
                    intent.setClass(getApplicationContext(), DefrayActivity.class);
                    startActivity(intent);

                    String courseIDs = (String) msg.obj;

                    Intent data = new Intent();
                    data.putExtra("CourseIDs", courseIDs);
                    // The caller receives the IDs joined with "_", for example "3_7".
                    setResult(RESULT_OK, data); // Return data

                    finish();

                    break;
                default:
                    break;
            }

        }
    }

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);

        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar()
                    .setTitle("选购课程");
        } else {
            ActionBar ab = getSupportActionBar();
            if (ab != null) {
                ab.hide();
            }
        }

        handler = new CourseHandler();

        progressBar = (ProgressBar) findViewById(R.id.progressBarBuy);
        progressBar.setVisibility(View.GONE);

        // The cache is static, so it is built and the load thread started only on the first
        // creation in a process; later instances reuse whatever the cache already holds.
        if (courseCache == null) {
            // Array.newInstance makes the generic array that plain new cannot; the first index
            // follows the specialty spinner (0 to 2) and the second the profession spinner (0 to
            // 4).
            courseCache = (List<CurveSampler>[][])Array.newInstance(ArrayList.class, 3, 5);

            for (int i = 0; i < 3; i++)
                for (int j = 0; j < 5; j++)
                    courseCache[i][j] = createPlaceholderList();

            currentCourses = createPlaceholderList();

            // Runs off the main thread and receives this activity, whose handler already exists at
            // this point.
            new Thread(new CourseLoadTask(this)).start();
        }

        submitButton = (Button) findViewById(R.id.buttonBuySubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ordering is gated first on a login token and then on a positive total; a zero
                // total only shows a toast.
                if (SystemData.loginToken != null) {
                    if (totalPrice > 0) {
                        int no = 1;
                        String orderInfo = "";

                        // Each selected course becomes one numbered line. For example, a course
                        // with count 3 and evaluate() of 90 gives "1.name(grade)3个月90.00元".
                        for (CurveSampler cs : currentCourses) {
                            if (cs.enabled && cs.count > 0) {
                                orderInfo += String.format(Locale.CHINA,
                                        "%d.%s(%s)%d个月%.2f元\n\n", no++,
                                        cs.name, cs.grade, cs.count, cs.evaluate());
                            }
                        }

                        orderInfo += "这里只是在软件中选上课程，具体支付请扫描后面展示的二维码。";

                        // The title uses the count and total from the last updateTotals run, for
                        // example "共2门，75.50元".
                        new AlertDialog.Builder(BuyActivity.this).setTitle(
                                String.format(Locale.CHINA, "共%d门，%.2f元", courseCount,
                                        totalPrice)).setMessage(orderInfo).setPositiveButton(
                                "确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        SQLiteDatabase db = SystemData.systemDb;
                                        String courseIDs = "";
                                        for (CurveSampler cs : currentCourses) {
                                            if (cs.enabled && cs.count > 0) {
                                                courseIDs += cs.id + "_";
                                            }
                                        }
                                        // Drops the trailing "_", so "3_7_" becomes "3_7"; this
                                        // needs at least one enabled course with a positive count,
                                        // or the substring end would be -1.
                                        courseIDs = courseIDs.substring(0, courseIDs.length() - 1);
                                        Message msg = Message.obtain();
                                        msg.what = 1;
                                        msg.obj = courseIDs;
                                        // The message is queued, so the handler runs after this
                                        // click returns; the order thread is started in the same
                                        // step.
                                        handler.sendMessage(msg);
                                        new Thread(new OrderSubmitter(BuyActivity.this)).start();
                                    }
                                }).setNegativeButton("取消", null).create().show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "请选择拟购买的课程。", Toast.LENGTH_LONG)
                                .show();
                    }

                } else {
                    // Declining leaves the user here; accepting opens the login screen on top
                    // without closing this one.
                    new AlertDialog.Builder(BuyActivity.this).setTitle("请登录").setMessage(
                            "请注册、登录后，再购买软件。").setPositiveButton("好的",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setClass(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }).setNegativeButton("不了", null).create().show();
                }
            }
        });

        // Counters start at zero; updateTotals recomputes them from currentCourses whenever a row
        // is bound or changed.
        courseCount = 0;
        totalPrice = 0;
        courseCountText = (TextView) findViewById(R.id.textViewBuyNumber);
        totalText = (TextView) findViewById(R.id.textViewBuyTotal);
        courseCountText.setText("0门");
        totalText.setText("0.00元");

        professionSpinner = (Spinner) findViewById(R.id.spinnerBuyProfession);
        specialtySpinner = (Spinner) findViewById(R.id.spinnerBuySpecialty);
        coursesView = (RecyclerView) findViewById(R.id.recyclerViewBuyCourses);

        ArrayAdapter<String> specialtyAdapter = new ArrayAdapter<String>(BuyActivity.this,
                R.layout.spinner_item, getResources().getStringArray(R.array.Specialty));

        specialtySpinner.setAdapter(specialtyAdapter);

        // The specialty position becomes professionIndex, the first cache index, and picks which
        // profession array fills the other spinner, whose own selection then chooses the list.
        specialtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                professionIndex = position;

                switch (position) {
                    case 0:
                        ArrayAdapter<String> hanHaiAdapter = new ArrayAdapter<String>(
                                BuyActivity.this, R.layout.spinner_item,
                                getResources().getStringArray(R.array.ProfessionHanHai));
                        professionSpinner.setAdapter(hanHaiAdapter);
                        break;

                    case 1:
                        ArrayAdapter<String> lunJiAdapter = new ArrayAdapter<String>(
                                BuyActivity.this, R.layout.spinner_item,
                                getResources().getStringArray(R.array.ProfessionLunJi));
                        professionSpinner.setAdapter(lunJiAdapter);
                        break;

                    case 2:
                        ArrayAdapter<String> otherAdapter = new ArrayAdapter<String>(
                                BuyActivity.this, R.layout.spinner_item,
                                getResources().getStringArray(R.array.ProfessionOther));
                        professionSpinner.setAdapter(otherAdapter);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Looks up cache cell [professionIndex][position], falling back to a fresh placeholder
        // list when that cell is null, and swaps in a new adapter over it.
        professionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<CurveSampler> courses;

                if (courseCache[professionIndex][position] != null)
                    courses = courseCache[professionIndex][position];
                else
                    courses = createPlaceholderList();

                currentCourses = courses;
                coursesAdapter = new CourseAdapter(BuyActivity.this, currentCourses);
                coursesView.setAdapter(coursesAdapter);
                coursesAdapter.listener = changeListener;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // On first creation this shows the placeholder list until a spinner selection or message 0
        // replaces currentCourses.
        coursesView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        coursesAdapter = new CourseAdapter(this, currentCourses);
        coursesView.setAdapter(coursesAdapter);
        coursesAdapter.listener = changeListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops pending messages so a late message 0 or 1 cannot touch views or start screens for
        // a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows are bound from this list, while the click handlers read currentCourses; every
         * adapter built in this class gets currentCourses, so both name the same list.
         */
        public List<CurveSampler> courses;
        public CourseChangeListener listener;

        public CourseAdapter(Context context, List<CurveSampler> courses) {
            this.courses = courses;
        }

        /**
         * Handles taps on the whole row and on both buttons, plus check changes; edits go straight
         * into the course object, so they persist in the cached list.
         */
        public class CourseViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, CheckBox.OnCheckedChangeListener {
            public CheckBox checkBox;
            public TextView gradeText;
            public ImageButton decreaseButton;
            public ImageButton increaseButton;
            public TextView countText;
            public TextView priceText;
            public TextView descriptionText;

            public CourseViewHolder(View itemView) {
                super(itemView);

                checkBox = (CheckBox) itemView.findViewById(R.id.checkboxBuyCourseName);
                gradeText = (TextView) itemView.findViewById(R.id.textViewBuyGrade);
                descriptionText = (TextView) itemView.findViewById(R.id.textViewBuyDescription);
                decreaseButton = (ImageButton) itemView.findViewById(R.id.imageButtonBuyDecrease);
                increaseButton = (ImageButton) itemView.findViewById(R.id.imageButtonBuyIncrease);
                countText = (TextView) itemView.findViewById(R.id.textViewBuyCourseNumber);
                priceText = (TextView) itemView.findViewById(R.id.textViewBuyCoursePrice);

                itemView.setOnClickListener(this);
                decreaseButton.setOnClickListener(this);
                increaseButton.setOnClickListener(this);
                checkBox.setOnCheckedChangeListener(this);
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The holder's current index into currentCourses.
                    int position = getAdapterPosition();
                    CurveSampler cs;
                    // The row is this holder's own view; the adapter position picks its course.
                    LinearLayout row = (LinearLayout) itemView;
                    TextView countView = null;
                    TextView priceView;
                    CheckBox checkBox;

                    if (row != null) {
                        countView = (TextView) row.findViewById(R.id.textViewBuyCourseNumber);
                        checkBox = (CheckBox) row.findViewById(R.id.checkboxBuyCourseName);
                        priceView = (TextView) row.findViewById(R.id.textViewBuyCoursePrice);

                        cs = currentCourses.get(position);

                        switch (view.getId()) {
                            case R.id.imageButtonBuyDecrease:
                                // Pre-decrement: from 3 the count becomes 2 and the course stays
                                // selected; from 1 it becomes 0 and takes the else branch.
                                if (--cs.count > 0) {
                                    if (!checkBox.isChecked()) {
                                        // setChecked(true) fires onCheckedChanged, which sets
                                        // enabled and updates totals; the count is already at
                                        // least 1 there, so it is left as is.
                                        checkBox.setChecked(true);
                                        cs.enabled = true;
                                    }

                                    priceView.setText(String
                                            .format("%.2f", cs.evaluate()));
                                } else {
                                    // Clamps a decrement from 0, which gives -1, back to 0;
                                    // unchecking fires onCheckedChanged, which clears enabled
                                    // without touching the count.
                                    cs.count = 0;
                                    checkBox.setChecked(false);
                                    cs.enabled = false;
                                    priceView.setText("0.00");
                                }

                                countView.setText(String.valueOf(cs.count));
                                break;

                            case R.id.imageButtonBuyIncrease:
                                // Going from 0 to 1 selects the course; the box is checked after
                                // the increment, so onCheckedChanged's minimum of 1 does not add a
                                // second month.
                                cs.count++;

                                if (!checkBox.isChecked()) {
                                    checkBox.setChecked(true);
                                    cs.enabled = true;
                                }

                                countView.setText(String.valueOf(cs.count));
                                priceView.setText(String
                                        .format("%.2f", cs.evaluate()));
                                break;

                            default:
                                // A tap elsewhere on the row only toggles the box; the return
                                // skips updateTotals because onCheckedChanged has already run it.
                                if (checkBox.isChecked())
                                    checkBox.setChecked(false);
                                else
                                    checkBox.setChecked(true);

                                return;
                        }

                        updateTotals(BuyActivity.this);
                    }
                }
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    CurveSampler cs;
                    TextView countView;
                    TextView priceView;
                    LinearLayout row = (LinearLayout) itemView;

                    if (row != null) {
                        countView = (TextView) row.findViewById(R.id.textViewBuyCourseNumber);
                        priceView = (TextView) row.findViewById(R.id.textViewBuyCoursePrice);
                        cs = currentCourses.get(position);
                        // Enabled follows the box. Checking raises a count of 0 to 1 and refreshes
                        // the price; unchecking keeps the count and shown price but removes the
                        // course from the totals.
                        cs.enabled = isChecked;

                        if (isChecked) {
                            if (cs.count < 1)
                                cs.count = 1;

                            priceView.setText(String.format("%.2f", cs.evaluate()));
                            countView.setText(String.valueOf(cs.count));
                        }

                        updateTotals(BuyActivity.this);
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_buy_course, parent, false);
            return new CourseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CourseViewHolder courseHolder = (CourseViewHolder) holder;
            CurveSampler cs = courses.get(position);

            courseHolder.checkBox.setText(cs.name);
            courseHolder.gradeText.setText(cs.grade);
            courseHolder.descriptionText.setText(cs.description);

            courseHolder.checkBox.setChecked(cs.enabled);

            courseHolder.countText.setText(String.valueOf(cs.count));
            courseHolder.priceText.setText(String.format("%.2f", cs.evaluate()));

            // Recomputing totals on each bind keeps the labels right after an adapter swap, at the
            // cost of one pass over the list per bound row.
            updateTotals(BuyActivity.this);
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    // Marker listener: row clicks and check changes are handled only while one is set
    public interface CourseChangeListener {
    }

    public CourseChangeListener changeListener = new CourseChangeListener() {

    };

    /**
     * Returns a new one-item list whose single entry has id -1 and fixed name and grade text, used
     * wherever a cache cell or the current list has nothing else to show.
     */
    public final List<CurveSampler> createPlaceholderList() {
        ArrayList<CurveSampler> courses = new ArrayList<CurveSampler>();
        CurveSampler unavaliable = new CurveSampler();

        unavaliable.id = -1;
        unavaliable.name = "暂时空缺";
        unavaliable.grade = "欢迎提供资料或合作开发。";

        courses.add(unavaliable);

        return courses;
    }

    public Spinner professionSpinner;

    public Spinner specialtySpinner;

    public RecyclerView coursesView;

    public CourseAdapter coursesAdapter;

    /**
     * Static and shared by the adapter, the row handlers, updateTotals and the submit button; it
     * is the list on screen, not a copy.
     */
    public static List<CurveSampler> currentCourses;

    /**
     * Set from the specialty spinner's position and used as the first cache index.
     */
    public static int professionIndex;

    /**
     * Static, so the loaded lists outlive any one activity instance.
     */
    public static List<CurveSampler>[][] courseCache;

    public int courseCount;

    public double totalPrice;

    public TextView courseCountText;

    public TextView totalText;

    public Button submitButton;

    /**
     * Counts enabled courses and sums evaluate() over them, so a course with months set but
     * unchecked adds nothing. For example, enabled courses evaluating to 30 and 45.5 give "2 门"
     * and "75.50 元".
     */
    public static void updateTotals(BuyActivity activity) {
        activity.courseCount = 0;
        activity.totalPrice = 0;

        for (CurveSampler course : currentCourses) {
            if (course.enabled) {
                activity.courseCount++;
                activity.totalPrice += course.evaluate();
            }

            activity.courseCountText.setText(String.format("%d 门", activity.courseCount));
            activity.totalText.setText(String.format("%.2f 元", activity.totalPrice));
        }
    }

    /**
     * Does network I/O, so Android requires it to run off the main thread. It posts
     * {"id":courseID} as JSON and reads only the first line of the reply as one JSON object.
     */
    public static void fetchCourse(BuyActivity activity, int courseID, CurveSampler course) {
        SQLiteDatabase db = SystemData.systemDb;
        // The script name is appended directly, so serverIp must already end where a file name can
        // follow, such as with "/".
        String spec = SystemData.serverIp + "read_courses.php";
        try {
            URL url = new URL(spec);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");

            connection.setRequestProperty("Connection", "keep-alive");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("accept", "application/json");

            connection.connect();

            DataOutputStream os = new DataOutputStream(connection.getOutputStream());

            JSONObject json = new JSONObject();
            json.accumulate("id", courseID);
            os.write(json.toString().getBytes("UTF-8"));
            os.flush();
            os.close();

            int resp = connection.getResponseCode();
            // Any other status code, or an empty body, leaves course untouched.
            if (resp == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection
                        .getInputStream()));
                String line = reader.readLine();
                reader.close();

                if (line != null) {
                    JSONObject jsonObject = new JSONObject(line);
                    int status = jsonObject.getInt("success");

                    // With success 1 the course is filled in place and a row for it is inserted
                    // into the course table; other success values change nothing.
                    if (status == 1) {
                        course.name = jsonObject.getString("name");
                        course.id = courseID;
                        course.grade = jsonObject.getString("grade");
                        course.job = jsonObject.getString("job");
                        course.description = jsonObject.getString("description");
                        // The price field must hold at least four "_"-separated numbers, which
                        // fill prices[0] to prices[3] in order. For example, "10_25_45_80" gives
                        // prices[0] = 10.0 and prices[3] = 80.0.
                        String[] prices = jsonObject.getString("price").split("_");

                        course.prices[0] = Double.parseDouble(prices[0]);
                        course.prices[1] = Double.parseDouble(prices[1]);
                        course.prices[2] = Double.parseDouble(prices[2]);
                        course.prices[3] = Double.parseDouble(prices[3]);

                        ContentValues values = new ContentValues();
                        values.put("id", courseID);
                        values.put("name", course.name);
                        // soft_id and school_id are always stored as 1; db_name, content, logo and
                        // filepath come from the reply and go only into the database, not onto
                        // course.
                        values.put("soft_id", 1);
                        values.put("job", course.job);
                        values.put("school_id", 1);
                        values.put("grade", course.grade);
                        values.put("db_file_name", jsonObject.getString("db_name"));
                        values.put("content_field", jsonObject.getString("content"));
                        values.put("logo", jsonObject.getString("logo"));
                        values.put("description", course.description);
                        values.put("filepath", jsonObject.getString("filepath"));
                        // SQLiteDatabase.insert signals a rejected row by returning -1 rather than
                        // throwing, so the course object stays filled either way.
                        db.insert("course", null, values);
                    }

                }
            }
            connection.disconnect();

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
