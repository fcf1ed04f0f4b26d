/*
 * Builds the home screen. It inflates the home layout, wires seven image buttons to launch other
 * screens, and shows the current course's name and grade. Six buttons open ContentActivity with
 * the same extras: the resolved title, that same string's resource id as "objective", the fixed
 * value "content", and a target. target is 2 for the examination button and 1 for the rest. The
 * mock button opens LoginMockActivity with no extras.
 */
package app.study;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.welnerel.study.ContentActivity;
import cn.welnerel.study.LoginMockActivity;
import cn.welnerel.study.R;
import cn.welnerel.study.SystemData;

public class HomeFragment extends Fragment {

    /**
     * Assigned in onCreateView before any listener can fire. The click handlers use it as the
     * Context for their intents.
     */
    public Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ImageButton exerciseButton = (ImageButton) view.findViewById(R.id.imageButtonHomeExercise);
        ImageButton examinationButton = (ImageButton) view.findViewById(R.id.imageButtonHomeExamination);
        ImageButton mockButton = (ImageButton) view.findViewById(R.id.imageButtonHomeMock);
        ImageButton collectButton = (ImageButton) view.findViewById(R.id.imageButtonHomeCollect);
        ImageButton difficultButton = (ImageButton) view.findViewById(R.id.imageButtonHomeDifficult);
        ImageButton deleteButton = (ImageButton) view.findViewById(R.id.imageButtonHomeDelete);
        ImageButton newButton = (ImageButton) view.findViewById(R.id.imageButtonHomeNew);
        // onCreateView runs while the fragment is attached, so getActivity returns the host
        // activity here.
        hostActivity = getActivity();

        exerciseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_exercise));
                // objective receives the raw int resource id, while title receives its resolved
                // text, so the receiver gets both.
                intent.putExtra("objective", R.string.home_exercise);
                intent.putExtra("content", "content");
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });
        examinationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_examination));
                intent.putExtra("objective", R.string.home_examination);
                intent.putExtra("content", "content");
                // This is the only launch in this fragment that passes target 2; every other
                // ContentActivity launch passes 1.
                intent.putExtra("target", 2);
                startActivity(intent);
            }
        });
        mockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {//登录页面
                Intent intent = new Intent();
                intent.setClass(hostActivity, LoginMockActivity.class);
                startActivity(intent);
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_collect));
                intent.putExtra("objective", R.string.home_collect);
                intent.putExtra("content", "content");
                // The collect, difficult, deleted and new entries share target 1 with exercise, so
                // only title and objective set them apart.
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });
        difficultButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_difficult));
                intent.putExtra("objective", R.string.home_difficult);
                intent.putExtra("content", "content");
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_deleted_exercise));
                intent.putExtra("objective", R.string.home_deleted_exercise);
                intent.putExtra("content", "content");
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });
        newButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(hostActivity, ContentActivity.class);
                intent.putExtra("title", HomeFragment.this.getString(R.string.home_new));
                intent.putExtra("objective", R.string.home_new);
                intent.putExtra("content", "content");
                intent.putExtra("target", 1);
                startActivity(intent);
            }
        });

        TextView courseNameView = (TextView) view.findViewById(R.id.textViewHomeCourseName);
        TextView gradeView = (TextView) view.findViewById(R.id.textViewHomeGrade);
        // SystemData.currentCourse must be set before this view is created; a null course throws
        // here.
        ScoreConfig course = SystemData.currentCourse;
        courseNameView.setText(course.name);
        gradeView.setText(course.grade);
        return view;
    }
}
