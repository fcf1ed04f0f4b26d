/*
 * Acts as the launch screen: it prepares the local databases and the shared static state in
 * SystemData, then either opens MainActivity directly or starts an update check whose results come
 * back as messages to messageHandler. onCreate first copies or refreshes the bundled SQLite files.
 * It then loads saved preferences, builds hashed device identifiers, and sets up the cloud storage
 * client and night mode, so SystemData is filled before any update step reads it. The handler
 * chains the stages: an APK check may show an upgrade dialog or start an install, otherwise
 * updateSystemDb may download a newer system.db, and every other path ends in openMainActivity.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.FileProvider;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;

import p3.LocalCredentialProvider;

import app.study.ExamItem;

import y0.CancelListener;
import y0.SkipUpdateListener;
import y0.UpgradeListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class WelcomeActivity extends AppCompatActivity {
    @SuppressLint({"HandlerLeak"})
    public final MessageHandler messageHandler = new MessageHandler();
    public static final int defaultCode = 0;

    public WelcomeActivity() {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_welcome);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Copy the bundled databases on first run, or refresh an outdated system database
        File intSystemData = this.getDatabasePath("system.db");
        // mkdirs creates the whole path, including a directory named system.db, and delete removes
        // only that last directory. This leaves the databases folder in place so the copy can
        // create its output file. yangti.db is copied only here on first run; the version check
        // below refreshes system.db alone.
        if (!intSystemData.exists()) {
            intSystemData.mkdirs();
            intSystemData.delete();
            this.copyRawDatabase("system.db", R.raw.system);
            this.copyRawDatabase("yangti.db", R.raw.yangti);
        } else {
            // Flag 1 is OPEN_READONLY, because only the version row is read.
            SQLiteDatabase db = SQLiteDatabase.openDatabase(intSystemData.getAbsolutePath(), null, 1);
            Cursor c = db.query("property", null, "name = \'version\'", null, null, null, null);
            if (c != null && c.moveToFirst()) {
                // The version is the second column of the row named version. A stored 16 makes the
                // bundled copy replace the file, while 17 or more keeps it. A non-numeric value
                // makes parseInt throw.
                int ver = Integer.parseInt(c.getString(1));
                if (ver < 17) {
                    this.copyRawDatabase("system.db", R.raw.system);
                }

                c.close();
            } else if (c != null) c.close();

            db.close();
        }

        Context context = this.getApplicationContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int heightPixels = displayMetrics.heightPixels;
        SystemData.maxImageWidth = displayMetrics.widthPixels;
        SystemData.density = displayMetrics.density;
        SystemData.prefs = context.getSharedPreferences("mydata", 0);
        SystemData.myCourseIds = SystemData.prefs.getString("string_my_course_ids", "");
        SystemData.lastCourseId = SystemData.prefs.getInt("last_course_id", 0);
        SystemData.zoomLevel = SystemData.prefs.getFloat("textScale", 1.0F);
        SystemData.idToken = SystemData.prefs.getString("id_token", null);
        SystemData.userId = SystemData.prefs.getString("user_id", null);
        SystemData.userPhone = SystemData.prefs.getString("user_phone", null);
        SystemData.uuid = SystemData.prefs.getString("uuid", null);
        SystemData.lastTime = SystemData.prefs.getLong("last_time", 0L);
        SystemData.lastTimeFinger = SystemData.prefs.getString("last_time_finger", "");
        SystemData.exerciseAutoNext = SystemData.prefs.getBoolean("exercise_auto_next", false);

        // A device with a baseband radio that is not an x86 emulator counts as a real device
        String radioVersion = Build.getRadioVersion();
        // realDevice is only ever set to true here and never reset. When no usable radio version
        // is reported, "nil" is substituted so the identifiers below still contain a fixed value.
        if (radioVersion != null && radioVersion.length() >= 2) {
            String hardware = Build.HARDWARE;
            if (!"intel".equals(hardware) && !"amd".equals(hardware)) {
                SystemData.realDevice = true;
            }
        } else {
            radioVersion = "nil";
        }

        // Build several device identifiers from the build properties, hashed below with MD5
        String hardware = Build.HARDWARE;
        String brand = Build.BRAND;
        String product = Build.PRODUCT;
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        String board = Build.BOARD;
        String device = Build.DEVICE;
        // deviceHash leaves out the radio version. The other three add more build fields in turn:
        // the radio hash adds the radio version, the fingerprint hash adds Build.FINGERPRINT, and
        // the build hash adds HOST and DISPLAY too.
        SystemData.deviceHash = hardware + "\u00b6\u0419\u249a" + brand + product + model + "\u2522\u2eca\u340f" + manufacturer + board + device;
        StringBuilder builder = new StringBuilder();
        builder.append(hardware);
        builder.append("\u00b6\u0419\u249a");
        builder.append(brand);
        builder.append(radioVersion);
        builder.append(product);
        builder.append(model).append("\u2522\u2eca\u340f").append(manufacturer);
        SystemData.deviceRadioHash = builder.append(Build.BOARD).append(device).toString();
        StringBuilder fingerprintBuilder = new StringBuilder(hardware).append(Build.BOARD).append(brand).append(radioVersion).append(product);
        String fingerprint = Build.FINGERPRINT;
        SystemData.deviceFingerprintHash = fingerprintBuilder.append(fingerprint).append(manufacturer).append(model).append(device).toString();
        SystemData.deviceBuildHash = new StringBuilder(hardware).append(Build.BOARD).append(Build.HOST).append(brand).append(Build.DISPLAY)
                .append(radioVersion).append(product).append(fingerprint).append(manufacturer).append(model).append(device).toString();
        // clientDate is a newline followed by today's date as yyyy-MM-dd in the device's default
        // time zone.
        SystemData.clientDate = new StringBuilder("\n").append(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))
                .toString();
        try {
            // digest() resets the MessageDigest after each call, so one instance serves all four
            // values. Flag 2 is Base64.NO_WRAP, which turns each 16-byte MD5 result into a
            // 24-character string with no line break.
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            SystemData.deviceHash = Base64.encodeToString(md5.digest(SystemData.deviceHash.getBytes()), 2);
            SystemData.deviceBuildHash = Base64.encodeToString(md5.digest(SystemData.deviceBuildHash.getBytes()), 2);
            SystemData.deviceFingerprintHash = Base64.encodeToString(md5.digest(SystemData.deviceFingerprintHash.getBytes()), 2);
            SystemData.deviceRadioHash = Base64.encodeToString(md5.digest(SystemData.deviceRadioHash.getBytes()), 2);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, all four identifiers become null, so code reading them must
            // allow for null.
            SystemData.deviceHash = null;
            SystemData.deviceBuildHash = null;
            SystemData.deviceFingerprintHash = null;
            SystemData.deviceRadioHash = null;
            e.printStackTrace();
        }

        // Fall back to the first course when the last course is no longer among the user's courses
        if (SystemData.lastCourseId != 0) {
            String courseIds = SystemData.myCourseIds;
            if (courseIds != null && !courseIds.isEmpty()) {
                // Course ids are stored as numbers joined by underscores. For example, "3_7_12"
                // with lastCourseId 5 finds no match and falls back to 3. A string of only
                // underscores splits to an empty array, which gives 0. A non-numeric entry makes
                // parseInt throw.
                String[] ids = SystemData.myCourseIds.split("_");
                boolean missing = true;
                for (String id : ids) {
                    if (SystemData.lastCourseId == Integer.parseInt(id)) {
                        missing = false;
                        break;
                    }
                }
                if (missing) {
                    SystemData.lastCourseId = ids.length > 0 ? Integer.parseInt(ids[0]) : 0;
                    SystemData.setLastCourseId(SystemData.lastCourseId);
                }
            } else {
                // With no saved courses, any remembered course is cleared to 0 and saved.
                SystemData.lastCourseId = 0;
                SystemData.setLastCourseId(0);
            }
        }

        if (SystemData.uuid == null) {
            // The random UUID is created once and persisted, so later launches reuse it. apply
            // writes it asynchronously.
            SystemData.uuid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = SystemData.prefs.edit();
            editor.putString("uuid", SystemData.uuid);
            editor.apply();
        }

        // The storage client uses region ap-beijing over HTTPS with credentials from
        // LocalCredentialProvider. The transfer manager wraps that same service with default
        // transfer settings.
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder().setRegion("ap-beijing").isHttps(true).builder();
        LocalCredentialProvider credentialProvider = new LocalCredentialProvider();
        SystemData.cosService = new CosXmlService(context, config, credentialProvider);
        TransferConfig transferConfig = new TransferConfig.Builder().build();
        SystemData.transferManager = new TransferManager(SystemData.cosService, transferConfig);
        SystemData.reload(context);
        PackageManager packageManager = context.getPackageManager();
        try {
            // versionCode is the value the handler compares against the published APK entry. If
            // the lookup fails, both fields keep whatever they held before.
            SystemData.versionCode = packageManager.getPackageInfo("cn.welnerel.study", 0).versionCode;
            SystemData.version = packageManager.getPackageInfo("cn.welnerel.study", 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // day_mode defaults to true. Mode 1 is MODE_NIGHT_NO and mode 2 is MODE_NIGHT_YES, so the
        // theme follows the saved choice rather than the system setting.
        if (SystemData.prefs.getBoolean("day_mode", true)) {
            AppCompatDelegate.setDefaultNightMode(1);
        } else {
            AppCompatDelegate.setDefaultNightMode(2);
        }

        // Without a network all update stages are skipped. Otherwise the outcome arrives through
        // messageHandler, which decides when MainActivity opens.
        if (SystemData.isNetworkAvailable()) {
            SystemData.checkUpdates(this, this.messageHandler);
        } else {
            this.openMainActivity();
        }
    }

    /**
     * Replaces a database file with a copy of a raw resource. It first closes any open handle
     * through SystemData so the file is not in use, deletes the old file, then streams the
     * resource across in 4096-byte chunks. Errors are printed, not thrown.
     */
    public final void copyRawDatabase(String databaseName, int resourceId) {
        SystemData.closeDatabase(databaseName, this);
        File file = this.getDatabasePath(databaseName);
        if (file.exists()) {
            file.delete();
        }

        file.setWritable(true);
        file.setReadable(true);
        OutputStream os = null;
        InputStream is = this.getResources().openRawResource(resourceId);

        try {
            os = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at end of stream; the loop also stops on a zero-length read.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            is.close();
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Compares the published system.db version against SystemData.systemDbVersion, using 16 as a
     * floor. For example, an entry count of 20 with a local version of 18 starts a download. A
     * count of 10 is raised to 16, which does nothing once the local version is 16 or more.
     */
    public final void updateSystemDb() {
        int systemDbVer = 16;
        ExamItem systemDbEntry = SystemData.findUpdatePackage("system.db");
        if (systemDbEntry != null) {
            systemDbVer = Math.max(systemDbEntry.count, 16);
        }

        // The network is checked again because it may have dropped since onCreate.
        if (systemDbVer <= SystemData.systemDbVersion || !SystemData.isNetworkAvailable()) {
            this.openMainActivity();
        } else {
            SystemData.closeDatabase("system.db", this);
            // 26 is the message code passed with the download; case 26 in the handler reloads
            // SystemData and opens MainActivity.
            SystemData.downloadFile("system.db", null, this.messageHandler, 26);
        }
    }

    /**
     * Every startup path other than installing an APK finishes here.
     */
    public final void openMainActivity() {
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        this.startActivity(intent);
    }

    /**
     * Installs study.apk, which must already be in the app's external Downloads files directory.
     * 268435456 is FLAG_ACTIVITY_NEW_TASK. On API 24 and later, a FileProvider content URI
     * replaces the file URI, and flag 1 is FLAG_GRANT_READ_URI_PERMISSION. 65536 is
     * MATCH_DEFAULT_ONLY, and mode 3 grants read and write on the URI to every package that can
     * handle the intent.
     */
    public static void installApk(WelcomeActivity activity) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setFlags(268435456);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "study.apk");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(1);
            uri = FileProvider.getUriForFile(activity, "cn.welnerel.study.fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        for (ResolveInfo resolveInfo : activity.getPackageManager().queryIntentActivities(intent, 65536)) {
            activity.grantUriPermission(resolveInfo.activityInfo.packageName, uri, 3);
        }

        activity.startActivity(intent);
    }

    final class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The default branch sits in the middle but still runs only for unlisted codes. 9999
            // is listed so that repeated progress messages do not each open MainActivity.
            switch (msg.what) {
                case 9999: // download progress
                    break;
                default:
                    WelcomeActivity.this.openMainActivity();
                    break;
                case 25:
                    // Above API 26, when install permission is missing, this opens this package's
                    // unknown-sources settings page and then calls installApk straight away,
                    // without waiting for the user.
                    if (Build.VERSION.SDK_INT > 26 && !WelcomeActivity.this.getPackageManager().canRequestPackageInstalls()) {
                        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", Uri.parse(new StringBuilder("package:").append(WelcomeActivity.this.getPackageName()).toString()));
                        intent.addFlags(268435456);
                        WelcomeActivity.this.startActivity(intent);
                        WelcomeActivity.installApk(WelcomeActivity.this);
                    } else {
                        WelcomeActivity.installApk(WelcomeActivity.this);
                    }
                    break;
                case 26:
                    SystemData.reload(WelcomeActivity.this.getApplicationContext());
                    WelcomeActivity.this.openMainActivity();
                    break;
                case 104:
                    // Only arg1 == 10 leads to the version comparison; any other value goes
                    // straight to MainActivity.
                    if (msg.arg1 == 10) {
                        ExamItem apkEntry = SystemData.findUpdatePackage("study.apk");
                        if (apkEntry != null) {
                            int ver = SystemData.versionCode;
                            // A skipped version raises the bar. For example, with versionCode 30
                            // and skipped version 32, an entry count of 32 shows no dialog and
                            // moves on to updateSystemDb, while a count of 33 shows it.
                            if (ver < SystemData.getSkippedVersion("study.apk")) {
                                ver = SystemData.getSkippedVersion("study.apk");
                            }

                            if (apkEntry.count > ver) {
                                // The dialog shows the entry's value text and three buttons. Their
                                // listeners receive this activity, and the neutral one also gets
                                // the entry. This handler does nothing further, so what happens
                                // next depends on those listeners.
                                AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                                builder.setTitle("软件升级");
                                builder.setMessage(apkEntry.value);
                                builder.setPositiveButton("升级", new UpgradeListener(WelcomeActivity.this));
                                builder.setNegativeButton("下次提醒", new CancelListener(WelcomeActivity.this));
                                builder.setNeutralButton("跳过", new SkipUpdateListener(WelcomeActivity.this, apkEntry));
                                AlertDialog upgradeInquiry = builder.create();
                                upgradeInquiry.show();
                            } else {
                                WelcomeActivity.this.updateSystemDb();
                            }
                        } else {
                            WelcomeActivity.this.updateSystemDb();
                        }
                    } else {
                        WelcomeActivity.this.openMainActivity();
                    }
                    break;
                case 105:
                    // Reloads SystemData and runs checkUpdates again, which restarts the update
                    // sequence through this same handler.
                    SystemData.reload(WelcomeActivity.this.getApplicationContext());
                    SystemData.checkUpdates(WelcomeActivity.this, WelcomeActivity.this.messageHandler);
            }

        }
    }
}
