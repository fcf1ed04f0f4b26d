/*
 * Lists the user's courses from the underscore-separated ID string in SystemData.myCourseIds, for
 * example "3_7_12". loadCourse builds one ScoreConfig per ID from the course table in systemDb,
 * plus authorization data from SystemData.findCourse. The add button opens BuyActivity with
 * request code 1; the "CourseIDs" it returns are merged into the list, the combined string is
 * saved through SystemData.setMyCourseIds, and the adapter is rebuilt. Row and button taps go from
 * CourseViewHolder to clickListener, which deletes, downloads, or returns the chosen CourseID to
 * the caller and finishes.
 */
package cn.welnerel.study;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.study.DeleteCourseListener;
import app.study.ExitAppListener;
import app.study.OpenPayClickListener;
import app.study.QuestionRecord;
import app.study.ScoreConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyCourseActivity extends AppCompatActivity {
    /**
     * When true, onBackPressed returns the first listed course's ID as the result.
     */
    public boolean hasCourseResult = false;
    /**
     * This is taken from SystemData.currentCourse in onCreate. Only the row with this ID can show
     * its download button.
     */
    public int selectedCourseId; // 选中的ID
    /**
     * Read once in onCreate; it is a further condition for showing the download button.
     */
    public boolean registered;
    /**
     * The same list object is handed to each new CourseAdapter, so adding to it or clearing it
     * changes what the adapter shows. Its order follows the ID string.
     */
    public List<ScoreConfig> courses;
    public RecyclerView courseList;
    public CourseAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 1 is merged. Example: the current list is 3
        // and 7 and "7_9" is returned. The loop removes "7", targetIds becomes ["9"], newCIds
        // becomes "3_7_9", and loadCourse(9) is appended.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String cIds = data.getStringExtra("CourseIDs");
            if (cIds != null && !cIds.isEmpty()) {
                if (SystemData.systemDb == null) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyCourseActivity.this);
                    dialogBuilder.setMessage("数据错误，请重新打开软件试试，或卸载后重新安装(卸载将导致做题记录等数据丢失，授权数据失效，若需恢复授权，请联系技术人员)。");
                    dialogBuilder.setPositiveButton("好的", new ExitAppListener(MyCourseActivity.this));
                    dialogBuilder.create().show();
                } else {
                    // The list is copied into an ArrayList because the list from Arrays.asList is
                    // fixed-size and would reject the remove below.
                    List<String> targetIds = new ArrayList<>(Arrays.asList(cIds.split("_")));
                    if (courses == null) {
                        courses = new ArrayList<ScoreConfig>();
                    } else {
                        if (courses.size() > 0) {
                            // 遍历已存在的课程，从候选ID中移除。
                            for (ScoreConfig course : courses) {
                                // Each ID must parse as an int, because parseInt is used to
                                // compare it with courseId.
                                for (int i = 0; i < targetIds.size(); i++) {
                                    String id = targetIds.get(i);
                                    if (course.courseId == Integer.parseInt(id)) {
                                        // After the first match the loop breaks, so each existing
                                        // course removes at most one matching ID. The break also
                                        // avoids reading past the index shift that remove causes.
                                        targetIds.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if (targetIds.size() > 0) {
                        // The saved string lists the existing IDs first, in list order, then the
                        // new IDs in the order they were returned. This keeps it in step with the
                        // courses list.
                        String newCIds = "";
                        if (courses.size() > 0) {
                            newCIds += String.valueOf(courses.get(0).courseId);
                            for (int i = 1; i < courses.size(); i++)
                                newCIds = newCIds + "_" + courses.get(i).courseId;
                        }
                        for (int i = 0; i < targetIds.size(); i++) {
                            String id = targetIds.get(i);
                            if (!newCIds.isEmpty())
                                newCIds = newCIds + "_" + id;
                            else newCIds = id;
                            courses.add(loadCourse(Integer.parseInt(id)));
                        }
                        SystemData.setMyCourseIds(newCIds);

                        // A new adapter is built instead of notifying the old one, so
                        // clickListener has to be attached again each time.
                        adapter = new CourseAdapter(courses, this);
                        courseList.setAdapter(adapter);
                        adapter.clickListener = clickListener;
                    }
                }
            }
        }
        // This runs for every result, including cancelled ones. When logged in, it rebuilds the
        // whole list from SystemData.myCourseIds, which also reloads authorization fields for each
        // course.
        if (SystemData.loginToken != null)
            loadCourses(SystemData.myCourseIds);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (hasCourseResult) {
            // A null or empty list returns ID 0.
            int courseId = courses == null || courses.size() == 0 ? 0 : courses.get(0).courseId;
            Intent data = new Intent();
            data.putExtra("CourseID", courseId);
            setResult(Activity.RESULT_OK, data);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);

        // In landscape the action bar is hidden to leave more room for the list.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) actionBar.hide();
        }

        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        new Date().getTime();
        courseList = findViewById(R.id.recyclerViewMyCourse);
        courseList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // SystemData.currentCourse must be non-null here.
        selectedCourseId = SystemData.currentCourse.courseId;
        registered = SystemData.getRegistration();
        String cIds = SystemData.myCourseIds;
        // With no saved IDs the list stays empty and only a hint toast is shown.
        if (cIds == null || cIds.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请点击页面最下方的按钮，添加需要的课程。", Toast.LENGTH_LONG).show();
        } else {
            // On a fresh activity courses is null, so loadCourses is the usual path. The else
            // branch only reuses a list that already holds entries.
            if (courses == null || courses.size() == 0)
                loadCourses(cIds);
            else {
                adapter = new CourseAdapter(courses, this);
                courseList.setAdapter(adapter);
                adapter.clickListener = clickListener;
            }
        }

        final Button buttonAddCourse = findViewById(R.id.buttonMyCourseAdd);
        buttonAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BuyActivity is opened only when the network is reported available. Its result
                // comes back with request code 1.
                if (SystemData.isNetworkAvailable()) {
                    Intent intent = new Intent();
                    intent.setClass(MyCourseActivity.this, BuyActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_LONG).show();
                }
            }
        });
        final Button buttonDefray = findViewById(R.id.buttonMyCourseDefray); // 在线支付
        buttonDefray.setOnClickListener(new OpenPayClickListener(this));
    }

    /**
     * Builds a course from its numeric ID. Columns 0 to 3 of the query map to name, grade, resFile
     * and folder. When no row matches, the name holds an error text followed by the ID and the
     * other fields stay null, so a null resFile also hides the download button. If
     * SystemData.findCourse returns a record, its image and title fields then become data and
     * expirationDate.
     */
    public final ScoreConfig loadCourse(int id) {
        ScoreConfig c = new ScoreConfig();
        c.courseId = id;

        // The ID is an int, so concatenating it into the selection can only yield digits. The
        // cursor is closed on both branches.
        Cursor resultSet = SystemData.systemDb.query("course", new String[]{"name", "grade", "res_file", "filepath"}, "id = " + id, null, null, null, null);
        if (resultSet != null && resultSet.moveToFirst()) {
            c.name = resultSet.getString(0);
            c.grade = resultSet.getString(1);
            c.resFile = resultSet.getString(2);
            c.folder = resultSet.getString(3);
            resultSet.close();
        } else {
            if (resultSet != null) resultSet.close();
            c.name = "数据错误，请删除本课程后重新选择，或联系技术人员。" + id;
        }
        QuestionRecord qr = SystemData.findCourse(id);
        if (qr != null) {
            c.data = qr.image;
            c.expirationDate = qr.title;
        }
        return c;
    }

    /**
     * Replaces the whole list with one course per ID in the string, for example "3_7" gives
     * courses 3 and 7 in that order. A null or empty string leaves everything unchanged. A missing
     * systemDb shows a dialog whose button exits the process.
     */
    public final void loadCourses(String cIds) {
        if (cIds != null && !cIds.isEmpty()) {
            if (SystemData.systemDb == null) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyCourseActivity.this);
                dialogBuilder.setMessage("数据错误，请重新打开软件试试，或卸载后重新安装(卸载将导致做题记录等数据丢失，授权数据失效，若需恢复授权，请联系技术人员)。");
                dialogBuilder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        });
                dialogBuilder.create().show();
            } else {
                String[] ids = cIds.split("_");
                // Clearing keeps the same list object that the field refers to, and the adapter
                // built below shares it.
                if (courses == null) courses = new ArrayList<ScoreConfig>();
                else courses.clear();
                for (String id : ids) {
                    ScoreConfig c = loadCourse(Integer.parseInt(id));
                    courses.add(c);
                }
                adapter = new CourseAdapter(courses, this);
                courseList.setAdapter(adapter);
                adapter.clickListener = clickListener;
            }
        }
    }

    /**
     * Without a user ID, a tap opens LoginActivity without waiting for a result and is otherwise
     * ignored. With one, the clicked view's ID picks the action: the delete button asks for
     * confirmation and passes the adapter and position to DeleteCourseListener; the download
     * button opens DownloadResourceActivity with the course's name, grade, file and folder; any
     * other view, which is the row itself, returns that course's ID and finishes.
     */
    public CourseClickListener clickListener = new CourseClickListener() {
        @Override
        public void onClick(View view, int position) {
            boolean loggedIn;
            String userId = SystemData.userId;
            if (userId != null && !userId.isEmpty()) {
                loggedIn = true;
            } else {
                // 未登录时先打开登录页面
                Intent intent = new Intent();
                intent.setClass(MyCourseActivity.this, LoginActivity.class);
                startActivity(intent);
                loggedIn = false;
            }
            if (loggedIn) {
                Intent intent = new Intent();
                // The course is looked up before the switch, using the adapter position passed in
                // by the holder.
                ScoreConfig course = courses.get(position);
                switch (view.getId()) {
                    case R.id.buttonItemMyCourseDelete: {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MyCourseActivity.this);
                        dialogBuilder.setTitle("删除课程");
                        dialogBuilder.setMessage("你确定要删除此课程吗？");
                        dialogBuilder.setPositiveButton("删除", new DeleteCourseListener(adapter, position));
                        dialogBuilder.setNegativeButton("取消", null);
                        dialogBuilder.create().show();
                        break;
                    }
                    case R.id.buttonItemMyCourseDownload: {
                        intent.setClass(getApplicationContext(), DownloadResourceActivity.class);
                        intent.putExtra("CourseName", course.name);
                        intent.putExtra("Grade", course.grade);
                        intent.putExtra("FileName", course.resFile);
                        intent.putExtra("FilePath", course.folder);
                        startActivity(intent);
                        break;
                    }
                    default: {
                        intent.putExtra("CourseID", course.courseId);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    }
                }
            }
        }
    };


    /**
     * The clicked view is passed along so the receiver can tell the row apart from its buttons by
     * view ID.
     */
    public interface CourseClickListener {
        void onClick(View view, int position);
    }

    /**
     * Holds the course list by reference. The context passed in must be a MyCourseActivity,
     * because the constructor casts it.
     */
    public class CourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<ScoreConfig> courses;
        public CourseClickListener clickListener;

        public MyCourseActivity activity;

        public CourseAdapter(List<ScoreConfig> courses, Context context) {
            this.courses = courses;
            this.activity = (MyCourseActivity) context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_course, parent, false);
            return new CourseViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CourseViewHolder cholder = (CourseViewHolder) holder;
            ScoreConfig course = courses.get(position);
            cholder.nameView.setText(course.name);
            cholder.gradeView.setText(course.grade);
            String statusMsg;
            // The status text depends on the login state: with no token (or an empty one) it asks
            // the user to log in. An expirationDate that is null, or is the literal text "null",
            // shows the unauthorized message. Otherwise the expiration date is shown.
            if (SystemData.loginToken == null || SystemData.loginToken.isEmpty())
                statusMsg = "登录后，显示授权信息。";
            else {
                if (course.expirationDate == null || course.expirationDate.equals("null"))
                    statusMsg = "没有获得授权，若已支付成功，请等待授权或联系客服。";
                else statusMsg = "授权截止：" + course.expirationDate;
            }
            cholder.statusView.setText(statusMsg);
            // The download button is shown only if four things all hold at bind time: the network
            // is available, a resource file is known, the row is the selected course, and
            // registered is true. Otherwise it is hidden.
            if (SystemData.isNetworkAvailable() && course.resFile != null && selectedCourseId == course.courseId && registered) {
                cholder.downloadButton.setVisibility(View.VISIBLE);
            } else {
                cholder.downloadButton.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return courses != null ? courses.size() : 0;
        }

        /**
         * One listener instance serves the row, the delete button and the download button. The
         * clicked view is forwarded, and its ID is what decides the action.
         */
        public class CourseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView nameView;
            public TextView gradeView;
            public TextView statusView;
            public Button downloadButton;
            public Button deleteButton;

            public CourseViewHolder(View view) {
                super(view);

                nameView = view.findViewById(R.id.textViewItemMyCourseName);
                gradeView = view.findViewById(R.id.textViewItemMyCourseGrade);
                statusView = view.findViewById(R.id.textViewItemMyCourseStatus);
                deleteButton = view.findViewById(R.id.buttonItemMyCourseDelete);
                downloadButton = view.findViewById(R.id.buttonItemMyCourseDownload);

                view.setOnClickListener(this);
                deleteButton.setOnClickListener(this);
                downloadButton.setOnClickListener(this);

                // Without a token, both buttons are hidden when the holder is created.
                // onBindViewHolder sets the download button's visibility again on every bind, so
                // only the delete button's state depends on this step alone.
                if (SystemData.loginToken == null) {
                    deleteButton.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View v) {
                // clickListener here resolves to the adapter's field, not the activity's. It is
                // null until assigned after setAdapter, and taps made before then are dropped.
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onClick(v, position);
                }
            }
        }
    }
}
