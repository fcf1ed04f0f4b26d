/*
 * Confirm handler that removes the course at position from the user's course list. It sets
 * hasCourseResult when the removed course is the current one. It then drops the id from the
 * "_"-joined SystemData.myCourseIds, removes the row from the activity's adapter and notifies it,
 * and saves the rebuilt id string. Finally it hands the id to a DeleteCourseTask on a new thread.
 */
package app.study;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import cn.welnerel.study.MyCourseActivity;
import cn.welnerel.study.MyCourseActivity.CourseAdapter;
import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.Arrays;

public class DeleteCourseListener implements DialogInterface.OnClickListener {
    public final CourseAdapter adapter;
    public final int position;

    public DeleteCourseListener(CourseAdapter courseAdapter, int position) {
        this.adapter = courseAdapter;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newIds;
        String storedIds = SystemData.myCourseIds;
        String courseId = String.valueOf(adapter.activity.courses.get(position).courseId);
        if (SystemData.currentCourse.courseId == adapter.activity.courses.get(position).courseId) {
            adapter.activity.hasCourseResult = true;
        }
        // Stored course ids are joined with "_"
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(storedIds.split("_")));
        for (int i = 0; i < ids.size(); i++) {
            if (ids.get(i).equals(courseId)) {
                ids.remove(i);
                break;
            }
        }
        if (ids.size() > 0) {
            newIds = ids.get(0);
            for (int i = 1; i < ids.size(); i++) {
                newIds = newIds + "_" + ids.get(i);
            }
        } else {
            // Removing the only id stores an empty string.
            newIds = "";
        }
        adapter.activity.adapter.courses.remove(position);
        adapter.activity.adapter.notifyItemRemoved(position);
        adapter.activity.adapter.notifyDataSetChanged();
        MyCourseActivity myCourseActivity = adapter.activity;
        RecyclerView.Adapter baseAdapter = myCourseActivity.adapter;
        int size = myCourseActivity.courses.size();
        // Rows from position onward have shifted up, so that range is refreshed using the list
        // size read after the removal.
        baseAdapter.notifyItemRangeChanged(position, size);
        SystemData.setMyCourseIds(newIds);
        new Thread(new DeleteCourseTask(adapter.activity, courseId)).start();
    }
}
