/*
 * Drives the course screens end to end under Robolectric: the my-courses list and deleting a
 * course, buying and its price total, the payment pages, downloading and unzipping resources,
 * backup, customer service and the mock-exam entry. Most tests start from TestApp.main() and move
 * between screens by clicking the real buttons through open, so each intent is checked on the way.
 * Login state sits in SystemData statics and is set with logIn only where the server's answer
 * depends on a session. BuyActivity.courseCache is static, so the tests that check catalogue
 * loading set it to null first. Background work is awaited with TestApp.waitFor.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import app.study.LoginTask;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    /**
     * Clicks view, takes the intent that the click started from the from activity, and asserts
     * that it targets type. It then builds and fully sets up that activity with the same intent,
     * so the extras arrive as they would in the app. getNextStartedActivity consumes the intent.
     * If the click started nothing, the intent is null and the assertion line throws a
     * NullPointerException.
     */
    private static <T extends Activity> T open(Activity from, View view, Class<T> type) {
        view.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs LoginTask on the calling thread through run() rather than a new thread, so the session
     * exists when this returns. The check on loginToken stops the test early if the demo login
     * failed.
     */
    private static void logIn() {
        new LoginTask("demo", "123456", new Handler(Looper.getMainLooper())).run();
        assertTrue(SystemData.loginToken != null);
    }

    /**
     * Throws a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void myCoursesListTheUsersCoursesWithTheirLicenceAndReturnTheTappedOne() {
        MainActivity main = TestApp.main();
        logIn();
        // The adapter count is known as soon as the screen is set up, but the RecyclerView creates
        // rows only when it lays out, hence the wait before row 1 is read.
        MyCourseActivity my = open(main, main.findViewById(R.id.buttonMainMyCourse), MyCourseActivity.class);
        assertEquals(2, my.adapter.getItemCount());
        assertEquals("航海英语听力与会话", my.courses.get(1).name);
        // The result of waitFor is ignored here, so a timeout shows up as a failure at getChildAt.
        TestApp.waitFor(() -> my.courseList.getChildCount() == 2);
        View row = my.courseList.getChildAt(1);
        assertEquals("授权截止：2099-12-31 23:59:59", ((TextView) row.findViewById(R.id.textViewItemMyCourseStatus)).getText().toString());
        // Tapping a row finishes the screen and returns that row's course as the int extra
        // "CourseID": 1001 for the second row.
        row.performClick();
        assertTrue(my.isFinishing());
        assertEquals(1001, shadowOf(my).getResultIntent().getIntExtra("CourseID", 0));
    }

    @Test
    public void deletingACourseWithAStaleLoginShowsTheServersMessageAndLogsOut() {
        MainActivity main = TestApp.main();
        logIn();
        // Only the cookie is made stale after login; the token stays set, so the request goes out
        // and the server rejects it.
        SystemData.cookie = "SID=stale";
        MyCourseActivity my = open(main, main.findViewById(R.id.buttonMainMyCourse), MyCourseActivity.class);
        TestApp.waitFor(() -> my.courseList.getChildCount() == 2);
        my.courseList.getChildAt(1).findViewById(R.id.buttonItemMyCourseDelete).performClick();
        // The confirmation dialog is kept in a variable so the wait below ends as soon as a
        // different dialog replaces it.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != confirm));
        // After the server refuses, myCourseIds still reads "1", so nothing was removed locally.
        assertEquals("1", SystemData.myCourseIds);
        assertEquals("登录已失效，请重新登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestApp.waitFor(my::isFinishing));
    }

    @Test
    public void buyLoadsTheCatalogueAndSubmitsOnlyAChosenCourseOfALoggedInUser() {
        // Clearing the static cache makes this test see the catalogue loaded from the server, not
        // what an earlier test left behind.
        BuyActivity.courseCache = null;
        MainActivity main = TestApp.main();
        MyCourseActivity my = open(main, main.findViewById(R.id.buttonMainMyCourse), MyCourseActivity.class);
        BuyActivity buy = open(my, my.findViewById(R.id.buttonMyCourseAdd), BuyActivity.class);
        // The wait ends once the first course in courseCache[0][2] has id 1, that is, after the
        // catalogue has been stored.
        assertTrue(TestApp.waitFor(() -> BuyActivity.courseCache[0][2].get(0).id == 1));
        // The spinner's listener is called directly with position 2 and null parent and view,
        // which selects a profession without opening the spinner.
        buy.professionSpinner.getOnItemSelectedListener().onItemSelected(null, null, 2, 2); // 二／三副
        buy.submitButton.performClick();
        // Submitting before login shows an alert instead of an order.
        assertEquals("请注册、登录后，再购买软件。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        logIn();
        buy.submitButton.performClick();
        // Once logged in, submitting with no course chosen shows only a toast.
        assertEquals("请选择拟购买的课程。", ShadowToast.getTextOfLatestToast());
        TestApp.waitFor(() -> buy.coursesView.getChildCount() == 2);
        // A single tap on increase chooses the first course, and the total then reads 95.00.
        buy.coursesView.getChildAt(0).findViewById(R.id.imageButtonBuyIncrease).performClick(); // 4 个月
        assertEquals("95.00 元", buy.totalText.getText().toString());
        buy.submitButton.performClick();
        // Confirming the order finishes the buy screen, starts DefrayActivity and returns the
        // chosen ids as the string extra "CourseIDs".
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(buy::isFinishing);
        assertEquals(DefrayActivity.class.getName(), shadowOf(buy).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", shadowOf(buy).getResultIntent().getStringExtra("CourseIDs"));
    }

    @Test
    public void aBuyRowScrolledToTheTopChangesItsOwnCourse() {
        BuyActivity.courseCache = null;
        TestApp.start();
        // BuyActivity is built directly here, without passing through the main and my-courses
        // screens.
        BuyActivity buy = Robolectric.buildActivity(BuyActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> BuyActivity.courseCache[0][2].get(0).id == 1));
        buy.professionSpinner.getOnItemSelectedListener().onItemSelected(null, null, 2, 2); // 二／三副
        assertTrue(TestApp.waitFor(() -> buy.coursesView.getChildCount() == 2));
        RecyclerView list = buy.coursesView;
        // The height of a row from the default layout is reused below to size the list to exactly
        // one row.
        int height = list.getChildAt(0).getHeight();
        // Measuring and laying out the list with exact specs, 480 px wide and one row tall, makes
        // the RecyclerView keep only the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, height); // a screen with room for one row
        list.scrollBy(0, height); // the second course is now the first row shown
        // After scrolling by one row height, only the second course's row is left and it is child
        // 0. A tap handler that used the child index would change the first course instead.
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        row.findViewById(R.id.imageButtonBuyIncrease).performClick(); // 4 个月
        assertEquals("4", ((TextView) row.findViewById(R.id.textViewBuyCourseNumber)).getText().toString());
        assertEquals("95.00 元", buy.totalText.getText().toString());
        // Index 1 of currentCourses is the second course, so its enabled flag shows that the tap
        // reached the course the row displays.
        assertTrue(BuyActivity.currentCourses.get(1).enabled);
    }

    @Test
    public void paymentPagesLeadToEachOtherAndAnOrderStaysUnpaid() {
        TestApp.start();
        DefrayActivity defray = Robolectric.buildActivity(DefrayActivity.class).setup().get();
        // open asserts that the WeiXin button starts WeiXinZhiFuActivity.
        open(defray, defray.findViewById(R.id.buttonBuyInformationWeiXin), WeiXinZhiFuActivity.class);
        // The order is passed as parallel extras with one entry per course: id 1 for 3 months at
        // 75, with its name and grade.
        Intent order = new Intent(defray, PayActivity.class).putExtra("ID", new int[]{1}).putExtra("MONTHS", new int[]{3})
                .putExtra("PRICE", new double[]{75}).putStringArrayListExtra("NAME", new java.util.ArrayList<>(java.util.List.of("船舶操纵与避碰")))
                .putStringArrayListExtra("GRADE", new java.util.ArrayList<>(java.util.List.of("无限航区3000总吨及以上")));
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, order).setup().get();
        pay.payButton.performClick(); // 支付宝, not logged in: the server knows no order
        assertTrue(TestApp.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "订单处理错误，请稍后再试或联系客服".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The failed payment leaves the registration flag unset.
        assertFalse(SystemData.getRegistration());
    }

    /** Opens the download screen of course 1's resource fileName, taps download and waits until it is done. */
    private static DownloadResourceActivity download(String fileName) {
        // The course name, grade and the "c1" path are fixed, and fileName chooses which stored
        // chunk is fetched.
        Intent intent = new Intent(SystemData.appContext, DownloadResourceActivity.class).putExtra("CourseName", "船舶操纵与避碰")
                .putExtra("Grade", "无限航区3000总吨及以上").putExtra("FileName", fileName).putExtra("FilePath", "c1");
        DownloadResourceActivity download = Robolectric.buildActivity(DownloadResourceActivity.class, intent).setup().get();
        download.downloadButton.performClick();
        // The downloading flag drops when an attempt ends in success or in failure, so the helper
        // serves both kinds of test.
        assertTrue(TestApp.waitFor(() -> !download.downloading));
        return download;
    }

    @Test
    public void downloadingResourcesUnzipsEachChunkUntilOneIsMissing() {
        TestApp.start();
        DownloadResourceActivity download = download("c1.zip");
        assertEquals("文件解压成功，请继续使用。", ShadowToast.getTextOfLatestToast());
        // Success is also checked on disk: the unzipped files appear under resourceDir.
        assertTrue(new File(download.resourceDir, "res/readme.txt").exists());
        assertTrue(new File(download.resourceDir, "res/part1.txt").exists());
        // again later: c1.zip is on the phone, and the size check finds no trial copy of it on the server
        DownloadResourceActivity again = download("c1.zip");
        assertEquals("文件信息获取错误，请关闭软件，稍后再试。", ShadowToast.getTextOfLatestToast());
        // After the failed second attempt the download button is enabled again, so the user can
        // retry.
        assertTrue(again.downloadButton.isEnabled());
    }

    @Test
    public void aChunkThatFailsToUnzipLetsTheUserTryAgain() throws Exception {
        TestApp.start();
        // The cos.root system property names the local directory that serves as storage; c1/c1.zip
        // there is a whole chunk.
        File whole = new File(System.getProperty("cos.root"), "c1/c1.zip");
        File cut = new File(whole.getParentFile(), "cut.zip"); // a chunk stored on the server half written
        // Writes the first half of c1.zip as cut.zip, so the fetch works but unzipping fails. The
        // finally block deletes it so other tests never see it.
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(whole.toPath()), (int) whole.length() / 2));
        try {
            DownloadResourceActivity download = download("cut.zip");
            assertEquals("文件解压失败，请检查手机存储是否已满。", ShadowToast.getTextOfLatestToast());
            assertTrue(download.downloadButton.isEnabled());
        } finally {
            cut.delete();
        }
    }

    @Test
    public void backupNeedsALoginAndTheLicence() {
        MainActivity main = TestApp.main();
        BackupMyCourseDataActivity backup = open(main, main.findViewById(R.id.buttonMainBackup), BackupMyCourseDataActivity.class);
        // The backup screen decides its state when it is created: with no login it shows a message
        // and disables upload.
        assertEquals("请登录后，再进行数据备份或恢复操作。", text(backup, R.id.textViewBackupMyCourseDataDate));
        assertFalse(backup.findViewById(R.id.buttonBackupMyCourseDataUp).isEnabled());
        logIn();
        // The screen is opened again after logIn because the earlier instance keeps its first
        // state. With no licence data, download stays disabled.
        backup = open(main, main.findViewById(R.id.buttonMainBackup), BackupMyCourseDataActivity.class);
        assertEquals("请在课程获得授权数据后，再进行数据备份或恢复操作。", text(backup, R.id.textViewBackupMyCourseDataDate));
        assertFalse(backup.downloadButton.isEnabled());
    }

    @Test
    public void customerServiceDialsAndOpensQqChatsAndGroups() {
        MainActivity main = TestApp.main();
        KeFuActivity kefu = open(main, main.findViewById(R.id.buttonMainKeFu), KeFuActivity.class);
        // Each contact view starts its own intent: the phone entry a dial action, the chat entry a
        // chat URI, and the image a group URI.
        kefu.findViewById(R.id.linearLayoutKeFuPhoneSong).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(kefu).getNextStartedActivity().getAction());
        kefu.findViewById(R.id.linearLayoutKeFuQQLu).performClick();
        assertTrue(shadowOf(kefu).getNextStartedActivity().getDataString().startsWith("mqqwpa://im/chat"));
        kefu.findViewById(R.id.imageViewKeFuQQSanFu).performClick();
        assertTrue(shadowOf(kefu).getNextStartedActivity().getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr"));
    }

    @Test
    public void mockExamEntryShowsTheLicenceDialogAndStartsTheExam() {
        MainActivity main = TestApp.main();
        // The mock button exists only once the home screen has built it, so the test waits until
        // it can be found.
        TestApp.waitFor(() -> main.findViewById(R.id.imageButtonHomeMock) != null);
        LoginMockActivity mock = open(main, main.findViewById(R.id.imageButtonHomeMock), LoginMockActivity.class);
        assertEquals(SystemData.currentCourse.name, text(mock, R.id.textViewLoginMockCourse));
        // The entry screen opens a dialog titled with login_or_buy. Its neutral button leads to
        // BuyActivity once the looper has idled.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mock.getString(R.string.login_or_buy), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BuyActivity.class.getName(), shadowOf(mock).getNextStartedActivity().getComponent().getClassName());
        // Starting the exam passes content_id 9999 to ExaminationActivity.
        mock.findViewById(R.id.buttonLoginMock).performClick();
        Intent exam = shadowOf(mock).getNextStartedActivity();
        assertEquals(ExaminationActivity.class.getName(), exam.getComponent().getClassName());
        assertEquals(9999, exam.getIntExtra("content_id", 0));
    }
}
