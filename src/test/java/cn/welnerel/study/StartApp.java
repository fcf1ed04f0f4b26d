/*
 * Prints the main screen as text. The test builds MainActivity through TestApp.main, and collect
 * walks the content view depth first: each visible horizontal LinearLayout becomes one line, and
 * each other leaf becomes its own line. leaves turns the views of a row into labels. main runs the
 * test through JUnitCore and turns the outcome into the exit code.
 */
package cn.welnerel.study;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command's host (README): starts the server replacement, runs the app from WelcomeActivity under
 * Robolectric, follows it to the main screen and prints what that screen shows, a line per row of views.
 * Run with `mvn test -Dtest=StartApp` (or main() on the test class path, with the surefire argLine settings).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // The exit code is 0 when the test passed and 1 otherwise.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void showMainScreen() {
        MainActivity main = TestApp.main();
        List<String> lines = new ArrayList<>();
        lines.add("== " + main.getClass().getSimpleName() + ": " + main.getTitle());
        collect(main.findViewById(android.R.id.content), lines);
        System.out.println(String.join("\n", lines));
    }

    /**
     * A hidden view hides its whole subtree. A horizontal row is flattened into one line joined by
     * two spaces, and an empty row adds nothing. Other groups recurse, so each of their children
     * gets lines of its own.
     */
    private static void collect(View view, List<String> lines) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof LinearLayout && ((LinearLayout) view).getOrientation() == LinearLayout.HORIZONTAL) {
            List<String> row = new ArrayList<>();
            leaves(view, row);
            if (!row.isEmpty()) {
                lines.add(String.join("  ", row));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), lines);
            }
        } else {
            leaves(view, lines);
        }
    }

    // Buttons as [text] (image buttons by their description, their label beneath not repeated), texts as they are.
    private static void leaves(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = null;
        // Groups nested inside a row are flattened, in order, into the same list.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                leaves(((ViewGroup) view).getChildAt(i), out);
            }
        } else if (view instanceof ImageButton) {
            text = "[" + view.getContentDescription() + "]";
        } else if (view instanceof Button) {
            text = "[" + ((Button) view).getText() + "]";
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            text = ((TextView) view).getText().toString();
        }
        // Drops a text equal to the previous entry without its brackets: after "[Exam]", a label
        // "Exam" adds nothing. Only the entry just before is compared.
        if (text != null && !(!out.isEmpty() && out.get(out.size() - 1).equals("[" + text + "]"))) {
            out.add(text);
        }
    }
}
