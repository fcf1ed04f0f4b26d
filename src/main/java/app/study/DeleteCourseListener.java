package app.study;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import cn.welnerel.study.MyCourseActivity;
import cn.welnerel.study.MyCourseActivity.CourseAdapter;
import cn.welnerel.study.SystemData;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Removes the course at the position captured when the confirmation dialog was built.
 */
public class DeleteCourseListener implements DialogInterface.OnClickListener {
    public final CourseAdapter adapter;
    public final int position;

    public DeleteCourseListener(CourseAdapter courseAdapter, int i) {
        this.adapter = courseAdapter;
        this.position = i;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        String str;
        String id2 = SystemData.myCourseIds;
        String courseId = String.valueOf(adapter.activity.courses.get(position).courseId);
        // Marks the activity when the course being removed is the current one.
        if (SystemData.currentCourse.courseId == adapter.activity.courses.get(position).courseId) {
            adapter.activity.hasCourseResult = true;
        }
        // Stored course ids are joined with "_"
        ArrayList arrayList = new ArrayList(Arrays.asList(id2.split("_")));
        // Only the first matching id is removed; a duplicate id stays in the list.
        for (int i2 = 0; i2 < arrayList.size(); i2++) {
            if (((String) arrayList.get(i2)).equals(courseId)) {
                arrayList.remove(i2);
                break;
            }
        }
        // Rejoins with "_": removing 7 from "3_7" leaves "3", and removing the only id leaves an
        // empty string.
        if (arrayList.size() > 0) {
            str = (String) arrayList.get(0);
            for (int i3 = 1; i3 < arrayList.size(); i3++) {
                str = str + "_" + ((String) arrayList.get(i3));
            }
        } else {
            str = "";
        }
        // The item leaves the adapter's list before the calls that follow, which use the shortened
        // courses size.
        adapter.activity.adapter.courses.remove(position);
        int i2 = position;
        adapter.activity.adapter.notifyItemRemoved(i2);
        adapter.activity.adapter.notifyDataSetChanged();
        MyCourseActivity myCourseActivity = adapter.activity;
        RecyclerView.Adapter baseAdapter = myCourseActivity.adapter;
        int size = myCourseActivity.courses.size();
        baseAdapter.notifyItemRangeChanged(i2, size);
        // The shortened id list is stored before the removal task starts on its own thread.
        SystemData.setMyCourseIds(str);
        MyCourseActivity myCourseActivity2 = adapter.activity;
        new Thread(new DeleteCourseTask(myCourseActivity2, courseId)).start();
    }
}
