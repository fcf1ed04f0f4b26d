/*
 * Base LinearLayout for question widgets, whose refresh and setData do nothing here and are
 * overridden by subclasses such as QuestionView.
 */
package app.study;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseWidget extends LinearLayout {
    public BaseWidget(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void refresh() {
    }

    public void setData(Question question) {
    }
}
