package cn.welnerel.study;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Test
    public void all() throws Exception {
        MainActivity main = TestApp.main();
        int[] ids = {R.id.buttonMainMyCourse, R.id.buttonMainMine, R.id.buttonMainTextSize, R.id.buttonMainKeFu,
                R.id.buttonMainBackup, R.id.textViewMainPrivacy, R.id.textViewMainAgreement, R.id.textViewMainCopyright,
                R.id.imageButtonHomeExercise, R.id.imageButtonHomeExamination, R.id.imageButtonHomeMock, R.id.imageButtonHomeCollect,
                R.id.imageButtonHomeDifficult, R.id.imageButtonHomeNew, R.id.imageButtonHomeDelete};
        for (int id : ids) {
            main.findViewById(id).performClick();
            Intent i = shadowOf(main).getNextStartedActivity();
            try {
                Class<?> c = Class.forName(i.getComponent().getClassName());
                Robolectric.buildActivity((Class) c, i).setup();
                TestApp.waitFor(() -> false == true);
                System.out.println("OK " + c.getSimpleName() + " " + i.getExtras());
            } catch (Throwable t) {
                System.out.println("FAIL " + i + " " + t);
            }
        }
        main.onBackPressed();
        System.out.println("back dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }
}
