/*
 * Shows one level of a numbered tree of question groups and opens either a deeper level or a
 * practice or exam screen for the chosen group. On first entry it reads every row of the table
 * named by the "content" extra. It files rows into up to four nested levels by how their content
 * id divides, and counts matching questions per node using a where clause picked from the
 * "objective" extra. Deeper levels start new instances of this same screen with the parent's child
 * list in the "data" extra, so the table is read once and the counts travel with the nodes. The
 * adapter and the click listener index the same questions list, so a row position maps straight to
 * a node.
 */
package cn.welnerel.study;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.study.QuestionNode;

import java.util.ArrayList;

public class ContentActivity extends AppCompatActivity {

    /**
     * Passed on unchanged to sub lists and to the next screen; 1, the default, opens the exercise
     * screen, and any other value opens an examination screen.
     */
    public int target;   // 做题还是考试
    public String title; // 本组题目的名称
    /**
     * Holds a string resource id; the switch below compares it with home screen string ids to
     * choose the where clause and the header action.
     */
    public int objective; // 学习目标，如收藏、纠错
    /**
     * Each clause has two placeholders, the lower and upper content id bounds, which
     * countQuestions binds for each node.
     */
    public String whereClause; // 查询条件
    /**
     * Only read when this screen builds the tree itself; sub lists arrive with nodes already built
     * and do not query it.
     */
    public String contentSource; // 内容的来源表
    public TextView titleView;
    /**
     * Top-level nodes of this screen; the same list object backs the adapter and the click
     * listener.
     */
    public ArrayList<QuestionNode> questions;
    public ContentAdapter adapter;
    /**
     * Sum of the top-level node counts when the tree is built here, or the parent node's total
     * when it is passed in.
     */
    public int totalNumber; // 题目总数
    public SQLiteDatabase database;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        getSupportActionBar().hide();
        Intent intent = getIntent();
        // A missing extra gives 0, which matches no string resource id and so falls to the default
        // case.
        objective = intent.getIntExtra("objective", 0);
        title = intent.getStringExtra("title");
        contentSource = intent.getStringExtra("content");
        target = intent.getIntExtra("target", 1);
        // When present and non-empty, these nodes already carry titles, counts and children, and
        // the table is not read again.
        questions = intent.getParcelableArrayListExtra("data");
        totalNumber = intent.getIntExtra("total_number", 0);
        titleView = (TextView) findViewById(R.id.textViewContentTitle);
        TextView actionView = (TextView) findViewById(R.id.textViewContentClear);

        // Every query and clearing update goes through this shared database; without it the screen
        // closes at once.
        database = SystemData.userDb;
        if (database == null) {
            finish();
            return;
        }

        SwitchCompat autoNextSwitch = (SwitchCompat) findViewById(R.id.switchContentAutoNext);
        autoNextSwitch.setChecked(SystemData.exerciseAutoNext);
        // The choice is kept in memory for this run and in preferences under "exercise_auto_next"
        // so it lasts across restarts.
        autoNextSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SystemData.exerciseAutoNext = isChecked;
                SharedPreferences.Editor editor = SystemData.prefs.edit();
                editor.putBoolean("exercise_auto_next", isChecked);
                editor.apply();
            }
        });

        // Each objective fixes the filter and the header action; any objective not listed falls to
        // the default, which shows all non-deleted questions below type 1000 and offers to clear
        // all records.
        switch (objective) {
            case R.string.home_new:
                // These cases exclude rows with type 1000 or above. The listening cases instead
                // match their own types, 404 to 406.
                whereClause = "content_id >= ? and content_id < ? and total = 0 and del = 0 and type < 1000";
                actionView.setVisibility(View.GONE);
                break;

            case R.string.home_difficult:
                // A question counts as wrong once it has been answered (total above 0) and its
                // accuracy is below 99.8, so 99.9 or 100.0 drop out.
                whereClause = "content_id >= ? and content_id < ? and accuracy < 99.8 and del = 0 and total > 0 and type < 1000";
                actionView.setText("清除错题");
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ContentActivity.this).setTitle("清除所有错题标记").setMessage("清除后，错题数量将为0。")
                                .setPositiveButton("清除所有", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // The update has no where clause, so it resets every
                                        // question in the table, not only those in this group; the
                                        // screen then closes instead of showing counts that no
                                        // longer hold.
                                        database.execSQL("update question set error = 0, accuracy = 100.0;");
                                        finish();
                                    }
                                }).setNegativeButton("不，点错了", null).create().show();
                    }
                });
                break;

            case R.string.home_collect:
                whereClause = "content_id >= ? and content_id < ? and collect = 1 and del = 0 and type < 1000";
                actionView.setText("清除收藏");
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ContentActivity.this).setTitle("清除所有收藏标记").setMessage("清除后，收藏题目数量将为0。")
                                .setPositiveButton("清除所有", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Like the other clear actions, it changes the whole
                                        // question table and then closes the screen.
                                        database.execSQL("update question set collect = 0;");
                                        finish();
                                    }
                                }).setNegativeButton("不，点错了", null).create().show();
                    }
                });
                break;

            case R.string.home_deleted_exercise:
                whereClause = "content_id >= ? and content_id < ? and del = 1 and type < 1000";
                actionView.setText("清除已删");
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ContentActivity.this).setTitle("清除所有删除标记").setMessage("清除后，所有被删除的题目恢复到练习中。")
                                .setPositiveButton("清除所有", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        database.execSQL("update question set del = 0;");
                                        finish();
                                    }
                                }).setNegativeButton("不，点错了", null).create().show();
                    }
                });
                break;

            case R.string.home_hh_read:
                whereClause = "content_id >= ? and content_id < ? and type = 404 and del = 0";
                actionView.setVisibility(View.GONE);
                // Listening groups hide both the clear action and the auto-next switch.
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_hh_read_collect:
                whereClause = "content_id >= ? and content_id < ? and type = 404 and del = 0 and collect = 1";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_hh_dictate_collect:
                whereClause = "content_id >= ? and content_id < ? and type = 405 and del = 0 and collect = 1";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_hh_conversation_collect:
                whereClause = "content_id >= ? and content_id < ? and type = 406 and del = 0 and collect = 1";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_deleted_hui_hua:
                // Lists deleted rows of all three listening types together, while each undeleted
                // listening list keeps to a single type.
                whereClause = "content_id >= ? and content_id < ? and ( type = 404 or type = 405 or type = 406) and del = 1";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_hh_dictate:
                whereClause = "content_id >= ? and content_id < ? and type = 405 and del = 0";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_hh_conversation:
                whereClause = "content_id >= ? and content_id < ? and type = 406 and del = 0";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            case R.string.home_examination:
                // Same filter as the default case, but with no clear action and with the switch
                // hidden.
                whereClause = "content_id >= ? and content_id < ? and type < 1000 and del = 0 ";
                actionView.setVisibility(View.GONE);
                autoNextSwitch.setVisibility(View.GONE);
                break;

            default:
                whereClause = "content_id >= ? and content_id < ? and type < 1000 and del = 0 ";
                actionView.setText("清除记录");
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(ContentActivity.this).setTitle("清除所有做题记录").setMessage("清除后，做题次数、收藏题目、错题本均为0。")
                                .setPositiveButton("清除所有", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Resets every tracked field at once, so the wrong,
                                        // collected and deleted lists all become empty and every
                                        // question counts as new again.
                                        database.execSQL("update question set error = 0, accuracy = 100.0, total = 0, del = 0, collect = 0;");
                                        finish();
                                    }
                                }).setNegativeButton("不，点错了", null).create().show();
                    }
                });
                break;
        }

        // The tree is built only when no nodes were passed in; a null list and an empty list both
        // lead here.
        boolean init = questions == null || questions.isEmpty();
        if (init) {

            // 查询、统计本层下的题目
            totalNumber = 0;
            // All columns are read in table order; column 0 must hold the content id and column 1
            // the group name.
            Cursor cursor = database.query(contentSource, null, null, null, null, null, null);
            boolean ok = false;
            if (cursor != null) {

                if (questions == null) questions = new ArrayList<>();

                if (cursor.moveToFirst()) {

                    ok = true;
                    int p = 0;
                    int s = 0;
                    int c = 0;
                    int q = 0;
                    do {

                        QuestionNode node = new QuestionNode();
                        int contentId = cursor.getInt(0);
                        node.contentId = contentId;
                        // Levels come from divisibility: 2000000 is level one, 2030000 level two,
                        // 2030100 level three and 2030105 a leaf. Rows must arrive with each
                        // parent before its children, since a child is filed under the latest node
                        // of the level above.
                        if (contentId % 1000000 == 0) {
                            p++;
                            s = 0;
                            c = 0;
                            q = 0;
                            node.contentIdBase = 1000000;
                            countQuestions(node); // 查询题目数量
                            // Only level-one counts are summed; deeper nodes fall inside their
                            // ancestors' ranges, so adding them as well would count a question
                            // more than once.
                            totalNumber += node.total;
                            // For the first top-level row this gives a title such as "1 Name".
                            node.title = String.format("%d %s", p, cursor.getString(1));
                            questions.add(node);

                        } else if (contentId % 10000 == 0) {
                            s++;
                            c = 0;
                            q = 0;
                            node.contentIdBase = 10000;
                            countQuestions(node); // 查询题目数量
                            node.title = String.format("%d.%d %s", p, s, cursor.getString(1));
                            // With p at 2 the child goes into the second top-level node, which
                            // gets its child list when its first child arrives.
                            ArrayList<QuestionNode> ss = questions.get(p - 1).children;
                            if (ss == null) ss = questions.get(p - 1).children = new ArrayList<>();
                            ss.add(node);

                        } else if (contentId % 100 == 0) {
                            c++;
                            q = 0;
                            node.contentIdBase = 100;
                            countQuestions(node);
                            node.title = String.format("%d.%d.%d %s", p, s, c, cursor.getString(1));
                            // Counters s and c point at the latest level-two and level-three nodes
                            // under the current top node.
                            ArrayList<QuestionNode> cs = questions.get(p - 1).children.get(s - 1).children;
                            if (cs == null) cs = questions.get(p - 1).children.get(s - 1).children = new ArrayList<>();
                            cs.add(node);

                        } else {
                            q++;
                            // A base of 1 makes the range one id wide, so a leaf counts only
                            // questions whose content id equals its own.
                            node.contentIdBase = 1;
                            countQuestions(node);
                            node.title = String.format("%d.%d.%d.%d %s", p, s, c, q, cursor.getString(1));
                            ArrayList<QuestionNode> qs = questions.get(p - 1).children.get(s - 1).children.get(c - 1).children;
                            if (qs == null)
                                qs = questions.get(p - 1).children.get(s - 1).children.get(c - 1).children = new ArrayList<>();
                            qs.add(node);
                        }

                    } while (cursor.moveToNext());

                    cursor.close();
                } else
                    cursor.close();
            }

            // A missing cursor or a table with no rows leaves ok false; the dialog cannot be
            // cancelled, and its only button closes the screen.
            if (!ok) {
                titleView.setText("习题数据发生错误");
                new AlertDialog.Builder(this).setTitle("需“修复”习题").setMessage("请点击软件首页右上角菜单，点击“更新/修复习题”，点击“下载”按钮。").setPositiveButton("好的", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                }).setCancelable(false).create().show();
                return;
            }
        }

        // totalNumber is either the sum built above or the count the parent passed in.
        titleView.setText(title + " ( " + totalNumber + " 题)");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerViewContent);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new ContentAdapter(questions, this);
        recyclerView.setAdapter(adapter);
        // The listener field is set when the activity is constructed, so it already exists when
        // this line hands it to the adapter.
        adapter.itemClickListener = itemClickListener;
    }

    /**
     * Counts questions whose content id lies in the half-open range from the node's id up to id
     * plus base, filtered by the current whereClause. For node 2030000 with base 10000 the range
     * is 2030000 to 2039999, covering the node and everything beneath it. Total is 0 when nothing
     * matches.
     */
    public final void countQuestions(QuestionNode node) {

        Cursor cursor = database.query("question", new String[]{"id"}, whereClause, new String[]{
                String.valueOf(node.contentId), String.valueOf(node.contentId + node.contentIdBase)
        }, null, null, null);

        node.total = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // getCount gives the number of rows in the whole result, so a single moveToFirst
                // check is enough.
                node.total = cursor.getCount();
            }
        }
        cursor.close();
    }

    /**
     * Receives clicks from both a row and its sub-list button; the view id tells the two apart.
     */
    public abstract interface ItemClickListener {

        void onItemClick(View v, int id, int position);
    }

    /**
     * Shows one row per node of the given list; clicks go to itemClickListener, which the activity
     * sets after creating the adapter.
     */
    public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ItemClickListener itemClickListener;
        public ArrayList<QuestionNode> items;

        public ContentAdapter(ArrayList<QuestionNode> items, Context ctx) {
            this.items = items;
        }

        // item count
        @Override
        public int getItemCount() {
            return items.size();
        }

        // create view holder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_content, parent, false);
            return new ContentViewHolder(view);
        }

        // bind view holder
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ContentViewHolder vh = (ContentViewHolder) holder;
            QuestionNode node = items.get(position);
            // Shows the title with its count, for example "1.2 Name ( 15 题)".
            vh.titleView.setText(node.title + " ( " + node.total + " 题)");

            // The sub-list button appears only for nodes that have children; leaf nodes show just
            // the row.
            vh.subButton.setVisibility(node.children == null ? View.GONE : View.VISIBLE);
        }


        public class ContentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public TextView titleView;
            public Button subButton;

            public ContentViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.textViewItemContent);
                subButton = (Button) itemView.findViewById(R.id.buttonItemContent);
                itemView.setOnClickListener(this);
                subButton.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                if (itemClickListener == null) return;
                // Passes the clicked view and its id so the listener can tell a sub-list tap from
                // a row tap; clicks do nothing until a listener is set.
                itemClickListener.onItemClick(v, v.getId(), getAdapterPosition());
            }
        }
    }

    /**
     * Looks up the node at the clicked position in questions, the same list the adapter shows.
     */
    public ContentActivity.ItemClickListener itemClickListener = new ContentActivity.ItemClickListener() {

        @Override
        public void onItemClick(View v, int id, int position) {
            Intent intent = new Intent();
            QuestionNode node = questions.get(position);

            // Opens a new instance of this screen for the node's children; no "content" extra is
            // sent, because the children already carry their titles and counts.
            if (v.getId() == R.id.buttonItemContent) { // open sub list
                intent.setClass(getApplicationContext(), ContentActivity.class);
                intent.putParcelableArrayListExtra("data", node.children);
                intent.putExtra("title", node.title);
                intent.putExtra("objective", objective);
                intent.putExtra("target", target);
                // The child screen shows this number in its header instead of summing its own
                // nodes.
                intent.putExtra("total_number", node.total);
                startActivity(intent);

            } else { // next activity

                // A group with no matching question only shows a short notice.
                if (node.total > 0) {

                    int courseId = SystemData.currentCourse.courseId;
                    // When target is not 1, the current course id decides between the two
                    // examination screens, using the same 1000 boundary.
                    intent.setClass(getApplicationContext(), target == 1 ? ExerciseActivity.class : (courseId < 1000 ? ExaminationActivity.class : ExaminationYYTLHHActivity.class));
                    // The next screen receives the node's content id and base, the same pair that
                    // defined the range this screen counted, along with the objective and target.
                    intent.putExtra("objective", objective);
                    intent.putExtra("content_id", node.contentId);
                    intent.putExtra("content_id_base", node.contentIdBase);
                    intent.putExtra("title", node.title);
                    intent.putExtra("target", target);
                    startActivity(intent);

                } else {
                    Toast.makeText(getApplicationContext(), "没有题目。", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
}
