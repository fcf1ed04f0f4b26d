/*
 * Parcelable tree node that lets a chapter hierarchy travel between screens in an Intent or
 * Bundle. The children are written and read recursively through the same CREATOR, so a whole
 * subtree goes into one parcel.
 */
package app.study;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One node of the chapter tree of ContentActivity: the id range [contentId, contentId +
 * contentIdBase), its question count, its title and its child nodes (null for a leaf).
 */
public class QuestionNode implements Parcelable {
    public int contentId;
    public int contentIdBase;
    public int total;
    public String title;
    public ArrayList<QuestionNode> children;

    /**
     * Used when nodes are built in code; every field starts at zero or null, so a new node is a
     * leaf.
     */
    public QuestionNode() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them. A null children list
     * comes back as null, which keeps leaves apart from nodes with an empty list.
     */
    public QuestionNode(Parcel in) {
        contentId = in.readInt();
        contentIdBase = in.readInt();
        total = in.readInt();
        title = in.readString();
        children = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contentId);
        dest.writeInt(contentIdBase);
        dest.writeInt(total);
        dest.writeString(title);
        dest.writeTypedList(children);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuestionNode> CREATOR = new Creator<QuestionNode>() {
        @Override
        public QuestionNode createFromParcel(Parcel in) {
            return new QuestionNode(in);
        }

        @Override
        public QuestionNode[] newArray(int size) {
            return new QuestionNode[size];
        }
    };
}
