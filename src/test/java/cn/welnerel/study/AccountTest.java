/*
 * Robolectric tests that drive the account and information screens by clicking real views: login,
 * registration, forgotten password, password change, device unbinding, account deletion, text size
 * and the consent screens. Screens are opened as a user opens them: a button is clicked and the
 * activity is built from the intent that click started. Server answers are awaited through
 * TestApp.waitFor before the resulting dialog is read. Several tests register a fresh user named
 * from System.nanoTime, so repeated runs do not collide with names that already exist.
 */
package cn.welnerel.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.study.LoginTask;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Clicks view, runs the main looper until the dialog of the server's answer shows, returns its text. */
    private static String answer(View view) {
        // The dialog shown before the click is remembered, so an older dialog that is still
        // showing is not mistaken for the answer.
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        // Both conditions are needed: a different dialog object must appear, and it must be
        // showing, because the answer arrives later through a handler.
        assertTrue(TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()));
        // Expects a dialog with a plain message text in the standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static <T extends Activity> T open(Activity from, View button, Class<T> type) {
        button.performClick();
        // getNextStartedActivity removes the recorded intent, so each call checks the screen
        // started by exactly this click.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the real intent keeps its extras, and setup() takes the activity through
        // create, start and resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Presses the OK button of the latest dialog (the click reaches its listener through the main looper). */
    private static void pressOk() {
        // Handles both the AndroidX and the platform AlertDialog, because the screens under test
        // show both kinds.
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastAfter(View button) {
        button.performClick();
        // Reads the latest toast at once, which suits checks that the click handler answers
        // locally without a request.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logInCatchesEmptyFieldsUnknownUserAndWrongPassword() {
        MainActivity main = TestApp.main();
        MineActivity mine = open(main, main.findViewById(R.id.buttonMainMine), MineActivity.class);
        LoginActivity login = open(mine, mine.loginButton, LoginActivity.class);
        View submit = login.findViewById(R.id.buttonLoginSubmit);
        // Each step corrects only the field the previous message named. An empty name is caught
        // first, then a 3-character password, and only then does a full form go to the server.
        login.userNameEdit.setText("");
        assertEquals("请输入你注册的用户名。", toastAfter(submit));
        login.userNameEdit.setText("demo");
        login.passwordEdit.setText("123");
        assertEquals("请正确输入你的密码。", toastAfter(submit));
        login.passwordEdit.setText("654321");
        // A wrong password and an unknown user get the same answer, so both are checked by the
        // same prefix.
        assertTrue(answer(submit).startsWith("用户名 不存在 或 密码 错误"));
        login.userNameEdit.setText("nobody");
        assertTrue(answer(submit).startsWith("用户名 不存在 或 密码 错误"));
        login.userNameEdit.setText("demo");
        login.passwordEdit.setText("123456");
        submit.performClick();
        // A successful login shows no dialog. The screen finishes with RESULT_OK, and the session
        // state in SystemData is checked afterwards.
        assertTrue(TestApp.waitFor(login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SystemData.cookie.startsWith("SID="));
        assertEquals("1_1001", SystemData.myCourseIds);
        assertEquals(2, SystemData.courseCodes.size());
        // The finished login's result is not delivered to mine here, so mine's result handler is
        // called by hand with request code 1.
        mine.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("demo", mine.usernameView.getText().toString());
    }

    @Test
    public void aLoginThatEndsAfterTheScreenIsGoneShowsNothing() {
        TestApp.start();
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog before = ShadowDialog.getLatestDialog();
        screen.pause().stop().destroy();
        // Run on the test thread after destroy, so the answer reaches the handler of a screen that
        // is already gone.
        new LoginTask("demo", "654321", screen.get().handler).run(); // the worker thread's late answer: wrong password
        shadowOf(Looper.getMainLooper()).idle();
        // An unchanged latest dialog means the late answer showed nothing.
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerChecksPasswordsAndGivesTheNameBackToTheLoginForm() {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        RegisterActivity register = open(login, login.findViewById(R.id.textViewLoginRegister), RegisterActivity.class);
        View submit = register.findViewById(R.id.buttonRegisterSubmit);
        type(register, R.id.editTextRegisterUsername, "demo");
        type(register, R.id.editTextRegisterPassword, "12345");
        assertEquals("请输入您能记住的密码，密码长度不小于6位！", toastAfter(submit));
        type(register, R.id.editTextRegisterPassword, "123456");
        type(register, R.id.editTextRegisterPasswordRepeat, "123457");
        assertEquals("您两次输入的密码不一致！", toastAfter(submit));
        type(register, R.id.editTextRegisterPasswordRepeat, "123456");
        // With a valid form, the server refuses the existing name "demo".
        type(register, R.id.editTextRegisterPhoneNumber, "13900000001");
        assertEquals("用户名已存在", answer(submit));
        // A name built from nanoTime is new on every run, so the registration succeeds.
        String name = "u" + System.nanoTime();
        type(register, R.id.editTextRegisterUsername, name);
        submit.performClick();
        assertTrue(TestApp.waitFor(register::isFinishing));
        // The register result is passed to the login screen by hand with request code 2. pressOk
        // confirms the dialog that follows, after which the new name must appear in the name
        // field.
        login.onActivityResult(2, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        pressOk();
        assertTrue(TestApp.waitFor(() -> name.equals(login.userNameEdit.getText().toString())));
    }

    @Test
    public void forgotPasswordReturnsCodeAndNewPassword() {
        TestApp.start();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The forgot-password link answers with a dialog. The reset form is then opened directly,
        // with the destination and delivery extras it reads.
        assertTrue(answer(login.findViewById(R.id.textViewLoginForgotPassword)).contains("版权信息"));
        Intent intent = new Intent().putExtra("destination", "138****0000").putExtra("deliveryMed", "短信");
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        forgot.securityCodeLayout.getEditText().setText("4321");
        forgot.newPasswordLayout.getEditText().setText("abcdef");
        forgot.repeatPasswordLayout.getEditText().setText("abcdeg");
        View submit = forgot.findViewById(R.id.buttonForgotPasswordSubmit);
        assertEquals("您两次输入的密码不一致！", toastAfter(submit));
        forgot.repeatPasswordLayout.getEditText().setText("abcdef");
        submit.performClick();
        // No wait is needed: the form returns the code and the new password as result extras
        // without making a request.
        assertEquals("4321", shadowOf(forgot).getResultIntent().getStringExtra("code"));
        assertEquals("abcdef", shadowOf(forgot).getResultIntent().getStringExtra("newPass"));
    }

    /** The main screen, a new user registered and logged in, and MineActivity opened from the main screen. */
    private static MineActivity newUserInMine() throws Exception {
        // Registration and login go straight through LoginTask rather than the screens. The login
        // runs on the test thread with a main-looper handler, so the user is logged in before
        // MineActivity opens.
        MainActivity main = TestApp.main();
        String name = "u" + System.nanoTime();
        JSONObject user = new JSONObject().put("user", name).put("password", "123456").put("phone", "13900000002");
        // register.php answers success 1 for a new user.
        assertEquals(1, LoginTask.post("register.php", user, false).getInt("success"));
        new LoginTask(name, "123456", new Handler(Looper.getMainLooper())).run();
        return open(main, main.findViewById(R.id.buttonMainMine), MineActivity.class);
    }

    private static boolean logsIn(String password) throws Exception {
        // Logs in directly with the stored user id and device hash. login.php signals success with
        // 10, unlike the 1 the other requests use.
        JSONObject request = new JSONObject().put("user", SystemData.userId).put("password", password).put("device", SystemData.deviceHash);
        return LoginTask.post("login.php", request, false).getInt("success") == 10;
    }

    /** Answers the latest dialog's password prompt and presses its OK button. */
    private static String enterPassword(EditText input, Dialog prompt, String password) {
        input.setText(password);
        // Takes the OK button of an AndroidX AlertDialog, so the prompt must be of that kind.
        return answer(((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void mineChangesThePassword() throws Exception {
        MineActivity mine = newUserInMine();
        // Being logged in hides the login button.
        assertEquals(View.GONE, mine.loginButton.getVisibility());
        AlterPasswordActivity alter = open(mine, mine.findViewById(R.id.buttonMineChangePassword), AlterPasswordActivity.class);
        type(alter, R.id.editTextAlterPasswordOld, "123456");
        type(alter, R.id.editTextAlterPasswordNew, "654321");
        type(alter, R.id.editTextAlterPasswordRepeat, "654320");
        View submit = alter.findViewById(R.id.buttonAlterPasswordSubmit);
        // The mismatch is caught locally, before any request is made.
        assertEquals("您两次输入的密码不一致！", toastAfter(submit));
        type(alter, R.id.editTextAlterPasswordRepeat, "654321");
        submit.performClick();
        assertTrue(TestApp.waitFor(alter::isFinishing));
        // The change is confirmed at the server by logging in with the new password.
        assertTrue(logsIn("654321"));
    }

    @Test
    public void mineUnbindsTheDevice() throws Exception {
        MineActivity mine = newUserInMine();
        // The first click answers with an explanation dialog, and confirming it opens the password
        // prompt.
        answer(mine.findViewById(R.id.buttonMineUntie));
        pressOk();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt's input is the first child of the dialog's custom view container.
        EditText input = (EditText) ((ViewGroup) prompt.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // A wrong password is refused, and the same prompt stays usable for a second try.
        assertEquals("您输入的密码不正确。", enterPassword(input, prompt, "000000"));
        assertTrue(enterPassword(input, prompt, "123456").startsWith("已解除绑定"));
        pressOk();
        assertTrue(TestApp.waitFor(mine::isFinishing));
        // Unbinding closes the screen and clears SystemData.loginToken.
        assertNull(SystemData.loginToken);
    }

    @Test
    public void mineDeletesTheAccount() throws Exception {
        MineActivity mine = newUserInMine();
        mine.findViewById(R.id.buttonMineDelete).performClick();
        pressOk();
        // This prompt is a platform AlertDialog whose whole view is the EditText, unlike the
        // unbind prompt.
        android.app.AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(prompt).getView();
        input.setText("000000");
        assertEquals("您输入的密码不正确。", answer(prompt.getButton(DialogInterface.BUTTON_POSITIVE)));
        input.setText("123456");
        assertEquals("您的账号和相关信息，已全部删除。", answer(prompt.getButton(DialogInterface.BUTTON_POSITIVE)));
        // The deleted account can no longer log in.
        assertTrue(!logsIn("123456"));
    }

    @Test
    public void textSizeIsKeptAcrossARestart() {
        MainActivity main = TestApp.main();
        TextSizeActivity textSize = open(main, main.findViewById(R.id.buttonMainTextSize), TextSizeActivity.class);
        textSize.seekBar.setProgress(150);
        textSize.findViewById(R.id.buttonTextSize).performClick();
        assertTrue(textSize.isFinishing());
        // zoomLevel is reset by hand, so after TestApp.start the value must come from what the
        // text-size screen saved: progress 150 becomes 1.5.
        SystemData.zoomLevel = 1;
        TestApp.start();
        assertEquals(1.5f, SystemData.zoomLevel, 0.001);
    }

    @Test
    public void privacyAgreementCopyrightSdkListAndConsentScreens() {
        MainActivity main = TestApp.main();
        PrivacyStatementActivity privacy = open(main, main.findViewById(R.id.textViewMainPrivacy), PrivacyStatementActivity.class);
        // Choosing No shows the refusal toast; choosing Yes stores agree_privacy in
        // SystemData.prefs.
        assertTrue(toastAfter(privacy.findViewById(R.id.radioButtonPrivacyStatementNo)).startsWith("您已不同意"));
        privacy.findViewById(R.id.radioButtonPrivacyStatementYes).performClick();
        assertTrue(SystemData.prefs.getBoolean("agree_privacy", false));
        open(main, main.findViewById(R.id.textViewMainAgreement), UserAgreementActivity.class);
        open(main, main.findViewById(R.id.textViewMainCopyright), IntercoActivity.class);
        SDKListActivity sdk = Robolectric.buildActivity(SDKListActivity.class).setup().get();
        assertEquals("第三方SDK目录", sdk.getSupportActionBar().getTitle());
        sdk.findViewById(R.id.buttonSdkListClose).performClick();
        assertTrue(sdk.isFinishing());
        ShowPrivacyPolicyActivity consent = Robolectric.buildActivity(ShowPrivacyPolicyActivity.class).setup().get();
        View agree = consent.findViewById(R.id.buttonShowPrivacyPolicyAgree);
        // The agree button starts disabled and becomes enabled only after the checkbox is clicked.
        assertFalse(agree.isEnabled());
        consent.findViewById(R.id.checkBoxShowPrivacyPolicy).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        // Consent is kept in the "yinsi" preferences under "agree", and the next screen started is
        // WelcomeActivity.
        assertTrue(consent.getSharedPreferences("yinsi", 0).getBoolean("agree", false));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
    }
}
