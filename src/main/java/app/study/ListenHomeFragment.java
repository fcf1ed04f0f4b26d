/*
 * Builds the home page of a listening and conversation course from SystemData.currentCourse, which
 * must be set before the view is created. Most buttons open ContentActivity, passing the button's
 * string resource as both the title and the objective. The examination button passes target 2 and
 * all the others target 1. The remaining buttons start the mock login screen, the conversation
 * exam through ExamStartListener, and the one-by-one conversation screen.
 */
package app.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.welnerel.study.ContentActivity;
import cn.welnerel.study.ConversationOneByOne;
import cn.welnerel.study.LoginMockActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

/**
 * Home screen of listening and conversation courses (ids from 1000 on): each button opens its list, an exam or
 * the conversation practice for the current course, and the header shows the course name and grade.
 */
public class ListenHomeFragment extends Fragment {

    public Activity activity;
    /**
     * Read once when the view is created, so a later change of SystemData.currentCourse shows only
     * after the view is rebuilt.
     */
    public ScoreConfig currentCourse;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_listen_home, container, false);
        activity = getActivity();
        currentCourse = SystemData.currentCourse;
        ((TextView) view.findViewById(R.id.textViewListenHomeCourseName)).setText(currentCourse.name);
        ((TextView) view.findViewById(R.id.textViewListenHomeGrade)).setText(currentCourse.grade);

        // 打开章节列表的按钮及其目标；模拟考试（target 2）按章节考试，其余为练习
        int[] buttons = {R.id.buttonListenHomeExercise, R.id.buttonListenHomeRead, R.id.buttonListenHomeReadCollect,
                R.id.buttonListenHomeDictate, R.id.buttonListenHomeDictateCollect, R.id.buttonListenHomeConversation,
                R.id.buttonListenHomeConversationCollect, R.id.buttonListenHomeDeleted, R.id.buttonListenHomeExamination};
        // Parallel to buttons: entry i is the objective of button i, so both arrays must keep the
        // same order and length.
        int[] objectives = {R.string.home_exercise, R.string.home_hh_read, R.string.home_hh_read_collect,
                R.string.home_hh_dictate, R.string.home_hh_dictate_collect, R.string.home_hh_conversation,
                R.string.home_hh_conversation_collect, R.string.home_deleted_hui_hua, R.string.home_examination};
        for (int i = 0; i < buttons.length; i++) {
            // Copied to a final local so that each listener keeps its own objective.
            final int objective = objectives[i];
            view.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ContentActivity.class);
                    // The objective is a string resource id. Its text becomes the title, and the
                    // id itself is passed on so ContentActivity can tell the lists apart.
                    intent.putExtra("title", getString(objective));
                    intent.putExtra("objective", objective);
                    intent.putExtra("content", "content");
                    intent.putExtra("target", objective == R.string.home_examination ? 2 : 1);
                    startActivity(intent);
                }
            });
        }
        view.findViewById(R.id.buttonListenHomeMock).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(activity, LoginMockActivity.class));
            }
        });
        // ExamStartListener is given the fragment itself, not the activity.
        view.findViewById(R.id.buttonListenHomeConversationMock).setOnClickListener(new ExamStartListener(this));
        view.findViewById(R.id.buttonListenHomeOneByOne).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(activity, ConversationOneByOne.class));
            }
        });
        return view;
    }
}
