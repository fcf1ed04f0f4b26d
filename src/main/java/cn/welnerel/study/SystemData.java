/*
 * Holds the app-wide state in static fields, and most screens and tasks read and write it
 * directly: context, preferences, open databases, login identity, current course and licence keys.
 * reload wires it up. It sets the context and preferences, opens system.db, the course database
 * and the current course's user database, and asks the native library to check the course licence.
 * Missing files are fetched through startDownload, and the result arrives as a Handler message
 * that triggers the next step. The class also reads and decrypts stored files, parses the app's
 * five-letter markup tags into styled text, and keeps the offline licence cache in my_data.db.
 */
package cn.welnerel.study;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.transfer.TransferManager;

import app.study.LoginTask;
import app.study.ExamItem;
import app.study.ScoreConfig;
import app.study.QuestionRecord;
import app.study.Question;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SystemData {
    public static String version;
    public static int versionCode;
    public static String rootDir;
    public static TransferManager transferManager;
    public static Context appContext;
    public static SharedPreferences prefs;
    public static CosXmlService cosService;
    public static List<QuestionRecord> courseCodes;
    public static List<Question> itemList;
    public static SQLiteDatabase userDb;
    public static SQLiteDatabase systemDb;
    public static SQLiteDatabase courseDb;
    public static String loginToken;
    /**
     * Starts at 1 so a display that never sets it uses unscaled sizes.
     */
    public static float zoomLevel = 1;
    public static float density;
    public static int maxImageWidth;
    /**
     * logout resets this to 0.
     */
    public static int syncState;
    public static boolean offline;
    public static ScoreConfig currentCourse;
    public static String serverIp;
    public static String checksum;
    public static String baseKey;
    /**
     * Holds the key suffix the native check last accepted; refreshCourseState switches it to B, C
     * or D when one of those works instead.
     */
    public static String activeKeySuffix;
    public static String keySuffixC;
    public static String keySuffixD;
    public static String keySuffixB;
    /**
     * Derived by refreshCourseState: 0 registered, 1 or 3 for course 0 logged out or in, 2 not
     * logged in, 4 valid date, 5 expired, 6 no date.
     */
    public static int status;
    /**
     * The start of the offline window that findCourse checks, in epoch milliseconds.
     */
    public static long timestamp;
    public static boolean ready = true;
    public static int lastCourseId;
    public static String userId;
    public static String userPhone;
    public static String deviceKey;
    public static String idToken;
    public static String myCourseIds;
    public static boolean exerciseAutoNext;
    public static List<ExamItem> updateList;
    public static boolean useKeyChain = true; //  是否使用密钥链
    public static String cookie;
    public static String uuid;
    public static long lastTime;
    public static String lastTimeFinger;
    public static boolean realDevice;
    public static String deviceHash;
    public static String deviceBuildHash;
    public static String deviceFingerprintHash;
    public static String deviceRadioHash;
    public static String clientDate;
    public static int systemDbVersion;
    /**
     * The message code for the user database download that openUserDb waits for.
     */
    private static final int USER_DB_DOWNLOADED = 27;

    static {
        // The native methods below can only be called once this library is loaded, and the static
        // initializer guarantees that before any use of the class.
        System.loadLibrary("native-lib");
    }

    /**
     * refreshCourseState calls this and then asks getRegistration whether the given key and course
     * data were accepted.
     */
    public static native void setCode(String userId, String baseKey,
                                      String expirationDate, String name, String signature,
                                      String info, byte[] data);

    /**
     * Callers treat null as failure; for a non-null result they drop trailing padding whose length
     * is the last byte.
     */
    public static native byte[] decrypt(byte[] buffer);

    /**
     * This result decides whether files and columns are decrypted, which remote key form
     * DownloadTask uses and which status refreshCourseState sets.
     */
    public static native boolean getRegistration(); 



    /**
     * Each call starts a new thread with no queue or duplicate check, so two calls for one file
     * start two transfers.
     */
    public static void startDownload(String fileName, String remoteDir, Handler handler, int msg, String localDir) {
        // 开始下载任务
        DownloadTask downloadTask = new DownloadTask(fileName, localDir, remoteDir, handler, msg);
        Thread thread = new Thread(downloadTask);
        thread.start();
    }


    // 文件下载
    public static void downloadFile(String fileName, String type, Handler handler, int msg) {
        // No remote prefix and no local folder, so the object key is the bare name and the
        // extension alone picks the folder.
        startDownload(fileName, null, handler, msg, null);
    }



    //  按规则，合并除列表外的目录名和传进来的文件名。然后将其解密
    public static byte[] loadFileBytes(String fileName) {
        byte[] data = null;

        // 取出文件名
        if (fileName == null) {
            return null;
        }
        // The name must contain a dot; png, jpg and mp3 are read from the course image folder,
        // everything else from the root folder.
        String[] names = fileName.split("\\.");
        String suffix = names[1];

        // 从文件名的结尾找出目录名
        String fullPath;
        switch (suffix) {
            case "png":    // 图片类
            case "jpg":
            case "mp3":
                fullPath = SystemData.getImageDir();
                break;

            default:
                fullPath = SystemData.getDefaultDir();
        }

        // Names such as "../x" that resolve outside the chosen folder return null before any file
        // is opened.
        if (!isInsideDir(fullPath, fileName)) {
            return null;
        }

        // 打开文件
        File file = new File(fullPath + fileName);
        // A missing file, or one of 100 bytes or less, returns null.
        if (file.exists() && file.length() > 100) {
            try {
                int len;
                FileInputStream in = new FileInputStream(file);
                data = new byte[in.available()];
                len = in.read(data);
                in.close();

                // Unregistered installs get the bytes exactly as read; only a registered state
                // decrypts them.
                if (SystemData.getRegistration()) {
                    data = decrypt(data);
                    if (data != null) { // 去除填充
                        // The last byte holds the pad length: 48 decrypted bytes ending in 4 leave
                        // 44 bytes.
                        len = data.length - data[data.length - 1];
                        byte[] rData = new byte[len];
                        System.arraycopy(data, 0, rData, 0, len);
                        return rData;
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return data;
    }


    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. The base gets a
     * trailing separator: with dir "/a/img/", the name "../img2/x" resolves to "/a/img2/x", which
     * doesn't start with "/a/img/" and is rejected. An IOException also counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + name).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getKeySuffixB() {
        return keySuffixB;
    }



    public static String setLoginToken(String loginToken) {
        SystemData.loginToken = loginToken;
        return loginToken;
    }



    public static SharedPreferences getPrefs() {
        return prefs;
    }


    public static boolean setUseKeyChain(boolean useKeyChain) {
        SystemData.useKeyChain = useKeyChain;
        return useKeyChain;
    }



    public static boolean setReady(boolean ready) {
        SystemData.ready = ready;
        return ready;
    }



    // 是否有可用的网络
    public static boolean isNetworkAvailable() {
        // Any non-null active network counts as available, whatever its connection state.
        ConnectivityManager connectivityManager = (ConnectivityManager) SystemData.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        }
    }

    /**
     * These setters update the static field and queue the write with apply, so the field changes
     * at once and the preference file is written later.
     */
    public static void setUserPhone(String userPhone) {
        SharedPreferences.Editor e = prefs.edit();
        SystemData.userPhone = userPhone;
        e.putString("user_phone", userPhone);
        e.apply();
    }

    public static void setUserId(String userId) {
        SharedPreferences.Editor e = prefs.edit();
        SystemData.userId = userId;
        e.putString("user_id", userId);
        e.apply();
    }

    public static void setMyCourseIds(String myCourseIds) {
        SharedPreferences.Editor e = prefs.edit();
        SystemData.myCourseIds = myCourseIds;
        e.putString("string_my_course_ids", myCourseIds);
        e.apply();
    }

    public static void setIdToken(String idToken) {
        SharedPreferences.Editor e = prefs.edit();
        SystemData.idToken = idToken;
        e.putString("id_token", idToken);
        e.apply();
    }



    /**
     * The previous handle is closed before it is replaced, so references to it kept elsewhere stop
     * working; passing null just closes it.
     */
    public static void setUserDb(SQLiteDatabase userDb) {
        if (SystemData.userDb != null && SystemData.userDb.isOpen()) {
            SystemData.userDb.close();
        }
        SystemData.userDb = userDb;
    }




    /**
     * Opens system.db, reads its version and key, and then the server address. If opening fails,
     * it leaves systemDb null and, given an activity, shows a dialog whose button exits the
     * process. If the file is missing, nothing is opened and a download is started that reports
     * message 105 to the handler.
     */
    public static void openSystemDb(Activity activity, Handler handler) {
        if (systemDb != null && systemDb.isOpen()) {
            systemDb.close();
        }
        File file = appContext.getDatabasePath("system.db");

        if (file.exists()) {
            try {
                systemDb = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
                String ver = readProperty("version");
                // A missing version row gives 0; a non-numeric one throws NumberFormatException,
                // which closes the database below.
                systemDbVersion = ver == null ? 0 : Integer.parseInt(ver);
                baseKey = readProperty("key");
            } catch (SQLiteException | NumberFormatException e) {
                e.printStackTrace();
                setSystemDbClosed();
            }

            if (systemDb != null) {
                // The ip row must exist; like readProperty, it takes the value from column 1.
                Cursor cursor = systemDb.query("property", null, "name = 'ip'", null, null, null, null);
                cursor.moveToFirst();
                serverIp = cursor.getString(1);
                cursor.close();

            } else if (activity != null) {  //  对话框须建在界面上
                // The dialog needs an activity window; reload passes null, so a failure there just
                // leaves systemDb null.
                new AlertDialog.Builder(activity).setTitle("").setMessage("程序错误，请重新安装。").setPositiveButton("好的",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                System.exit(0);
                            }
                        }).create().show();
            }

        } else {
            startDownload("system.db", null, handler, 105, null);
        }
    }

    /**
     * Both failure and overwrite paths go through here, so systemDb is always null afterwards,
     * never a closed handle.
     */
    private static void setSystemDbClosed() {
        if (systemDb != null && systemDb.isOpen()) {
            systemDb.close();
        }
        systemDb = null;
    }

    // system.db 的 property 表中按名取值
    private static String readProperty(String name) {
        // The name is bound as an argument; a missing row gives null. systemDb must already be
        // open.
        Cursor cursor = systemDb.query("property", null, "name = ?", new String[]{name}, null, null, null);
        String value = cursor.moveToFirst() ? cursor.getString(1) : null;
        cursor.close();
        return value;
    }

    // 载入设置、数据库与当前课程（启动时及 system.db 更新后）
    public static void reload(Context context) {
        appContext = context.getApplicationContext();
        if (prefs == null) {
            prefs = appContext.getSharedPreferences("mydata", 0);
        }
        File dir = appContext.getExternalFilesDir("");
        // Falls back to internal storage when external storage is unavailable.
        rootDir = (dir != null ? dir : appContext.getFilesDir()).getAbsolutePath();
        if (maxImageWidth == 0) {
            maxImageWidth = appContext.getResources().getDisplayMetrics().widthPixels;
        }
        if (density == 0) {
            density = appContext.getResources().getDisplayMetrics().density;
        }
        if (appContext.getDatabasePath("system.db").exists()) {
            openSystemDb(null, null);
        }
        if (courseDb != null && courseDb.isOpen()) {
            courseDb.close();
        }
        File courseFile = appContext.getDatabasePath("yangti.db");
        courseDb = courseFile.exists() ? SQLiteDatabase.openDatabase(courseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE) : null;
        if (systemDb == null) {
            return;
        }
        // Uses whatever lastCourseId holds now; setLastCourseId updates it.
        currentCourse = loadCourse(lastCourseId);
        refreshCourseState(currentCourse);
        openUserDb();
    }

    // 课程表中按 id 取课程，没有该课程时取第一门
    private static ScoreConfig loadCourse(int id) {
        ScoreConfig course = new ScoreConfig();
        Cursor cur = systemDb.query("course", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (!cur.moveToFirst()) {
            cur.close();
            // Ordered by id with limit 1, this gives the course with the smallest id.
            cur = systemDb.query("course", null, null, null, null, null, "id", "1");
            if (!cur.moveToFirst()) {
                cur.close();
                return course;
            }
        }
        course.courseId = cur.getInt(cur.getColumnIndex("id"));
        course.name = courseColumn(cur, "name");
        course.grade = courseColumn(cur, "grade");
        course.folder = courseColumn(cur, "filepath");
        course.dbFileName = courseColumn(cur, "db_file_name");
        course.resFile = courseColumn(cur, "res_file");
        course.groupColumn = courseColumn(cur, "group_column");
        course.signature = courseColumn(cur, "signature");
        String good = courseColumn(cur, "good_threshold");
        String failure = courseColumn(cur, "failure_threshold");
        // A missing or NULL column gives 80 and 60; non-numeric text throws NumberFormatException,
        // which isn't caught here.
        course.goodThreshold = good == null ? 80 : Double.parseDouble(good);
        course.failureThreshold = failure == null ? 60 : Double.parseDouble(failure);
        cur.close();
        return course;
    }

    /**
     * A column absent from the table (index -1) and an SQL NULL both come back as null, so older
     * table layouts still load.
     */
    private static String courseColumn(Cursor cur, String name) {
        int column = cur.getColumnIndex(name);
        return column < 0 || cur.isNull(column) ? null : cur.getString(column);
    }

    // 打开当前课程的用户数据库，本地没有时从云端下载
    private static void openUserDb() {
        if (currentCourse.dbFileName == null) {
            setUserDb(null);
            return;
        }
        File file = appContext.getDatabasePath(currentCourse.dbFileName);
        if (file.exists()) {
            setUserDb(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE));
            return;
        }
        setUserDb(null);
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A result counts only if it succeeded and names the current course's file, so a
                // late download for a course switched away from doesn't reopen the wrong database.
                if (msg.what == USER_DB_DOWNLOADED && msg.arg1 == 1 && msg.obj.equals(currentCourse.dbFileName)) {
                    openUserDb();
                }
            }
        };
        // The .db extension sends the file to the databases folder; the listener clears the side
        // files and then sends code 27 with arg1 1.
        downloadFile(currentCourse.dbFileName, null, handler, USER_DB_DOWNLOADED);
    }

    // 关闭将被覆盖的数据库文件
    public static void closeDatabase(String name, Context context) {
        String path = context.getDatabasePath(name).getAbsolutePath();
        if (systemDb != null && path.equals(systemDb.getPath())) {
            setSystemDbClosed();
        }
        if (courseDb != null && path.equals(courseDb.getPath())) {
            courseDb.close();
            courseDb = null;
        }
        if (userDb != null && path.equals(userDb.getPath())) {
            setUserDb(null);
        }
    }

    // 保存当前课程的授权信息（my_data.db 的 course_code 表）并刷新状态
    public static void saveCurrentCourse(ScoreConfig course) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath("my_data.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS course_code (course_id INTEGER PRIMARY KEY, expiration_date TEXT, info TEXT, code BLOB)");
        ContentValues values = new ContentValues();
        values.put("course_id", course.courseId);
        values.put("expiration_date", course.expirationDate);
        values.put("info", course.info);
        values.put("code", course.data);
        db.insertWithOnConflict("course_code", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close();
        if (courseCodes != null) {
            for (QuestionRecord record : courseCodes) {
                if (record.id == course.courseId) {
                    record.title = course.expirationDate;
                    record.content = course.info;
                    record.image = course.data;
                }
            }
        }
        refreshCourseState(course);
    }

    // 从服务器取更新列表，登录用户同步数据，最后发 104（arg1 为 10 表示列表已取得）
    public static void checkUpdates(final Activity activity, final Handler handler) {
        if (systemDb == null) {
            openSystemDb(activity, handler);
            if (systemDb == null) {
                return;
            }
        }
        // This Handler doesn't override handleMessage, so the sync's result messages are dropped
        // rather than reaching the caller.
        syncUserData(new Handler(Looper.getMainLooper()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 104;
                try {
                    JSONObject request = new JSONObject();
                    request.put("version", versionCode);
                    JSONObject reply = LoginTask.post("update_list.php", request, false);
                    if (reply.getInt("success") == 1) {
                        List<ExamItem> list = new ArrayList<>();
                        // Reads numbered keys until one is missing: with name0 and name1 present
                        // and name2 absent, the list holds two items.
                        for (int i = 0; reply.has("name" + i); i++) {
                            ExamItem item = new ExamItem();
                            item.name = reply.getString("name" + i);
                            item.count = reply.getInt("version" + i);
                            item.value = reply.optString("description" + i);
                            list.add(item);
                        }
                        setUpdateList(list);
                        msg.arg1 = 10;
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
                // Errors and a reply without success 1 leave arg1 at 0.
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 在用科目表查出的题包名列表找标题
    public static QuestionRecord findCourse(int id) {

        if (courseCodes == null && !isNetworkAvailable()) {
            if (offline) {
                // 不可用
                SystemData.ready = true;
                MessageDigest messageDigest;
                try {
                    messageDigest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
					return null;
				}
                // mydata is the preferences file that reload opens; its modification time limits
                // how far the clock may lag.
                File mydata =  new File("/data/data/cn.welnerel.study/shared_prefs/mydata.xml");
                long modifyTime = 0;
                if(mydata.exists()) {
                	modifyTime =  mydata.lastModified();
                }
                // The MD5 digest of baseKey, timestamp, a fixed string and activeKeySuffix is
                // turned into a String with the default charset and compared with checksum.
                String sCode = new String(messageDigest.digest((SystemData.baseKey + SystemData.timestamp + "do$12" +
                        SystemData.activeKeySuffix).getBytes()));
                Date date = new Date();
                long currentTime = date.getTime();
                // Valid means from timestamp up to timestamp plus 4,320,000,000 ms, which is 50
                // days, and no more than 120,000 ms (2 minutes) before the preference file's
                // modification time.
                if (sCode.equals(SystemData.checksum) &&
                		currentTime >= modifyTime - 120000 && currentTime >= SystemData.timestamp &&
                		currentTime <= SystemData.timestamp + 4320000000L) {   //  校验码一致且当前时间在有效期内
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath("my_data.db"), null);
                    if (db != null) {
                        try {
                            Cursor cur = db.query("course_code", null, null, null, null, null, null);
                            if (cur != null) {
                                if (cur.moveToFirst()) {
                                    SystemData.courseCodes = new ArrayList<>();
                                    do {
                                        QuestionRecord courseRecord = new QuestionRecord();
                                        // Columns come in the order saveCurrentCourse creates
                                        // them: course_id, expiration_date, info, code.
                                        courseRecord.id = cur.getInt(0);
                                        courseRecord.title = cur.getString(1);
                                        courseRecord.content = cur.getString(2);
                                        courseRecord.image = cur.getBlob(3);
                                        SystemData.courseCodes.add(courseRecord);
                                    } while (cur.moveToNext());
                                    cur.close();
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        db.close();
                    }

                } else {    //  删除表
                    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(appContext.getDatabasePath("my_data.db"), null);
                    if (db != null) {
                        // Dropping the table keeps the offline path from finding codes again until
                        // saveCurrentCourse recreates them.
                        db.execSQL("DROP TABLE IF EXISTS course_code");
                        db.close();
                    }
                    return null;
                }
            }
        }

        if (courseCodes != null && courseCodes.size() > 0) {
            for (QuestionRecord course : courseCodes) {
                if (course.id == id) {
                    return course;
                }
            }
        }

        return null;
    }

    /**
     * currentCourse must be set. The cached codes and the course's date and data are cleared
     * before the status is recomputed, so status falls to 1 for course 0 or otherwise to 2, unless
     * the native check still reports registered.
     */
    public static void logout() {
        loginToken = null;
        SharedPreferences.Editor e = prefs.edit();
        e.remove("id_token");
        e.apply();
        if (courseCodes != null) {
            courseCodes.clear();
        }
        currentCourse.expirationDate = null;
        currentCourse.data = null;
        syncState = 0;
        refreshCourseState(currentCourse);
    }

    /**
     * All three of userId, baseKey and idToken are needed to start LoginTask on a new thread;
     * otherwise the handler gets 104 with arg1 0 at once.
     */
    public static void syncUserData(Handler handler) {
        if (userId != null && baseKey != null && idToken != null) {
            LoginTask loginTask = new LoginTask(userId, null, handler);
            Thread thread = new Thread(loginTask);
            thread.start();
        } else {
            Message msg = Message.obtain();
            msg.what = 104;
            msg.arg1 = 0;
            handler.sendMessage(msg);
        }
    }


    // 取跳过的版本号
    public static int getSkippedVersion(String fileName) {
        // Stored per file under "skip_" + name; 0 means no version was skipped.
        return prefs.getInt("skip_" + fileName, 0);
    }



    public static void setLastCourseId(int lastCourseId) {
        SystemData.lastCourseId = lastCourseId;
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("last_course_id", lastCourseId);
        e.apply();
    }



    public static void setSkippedVersion(String fileName, int version) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("skip_" + fileName, version);
        e.apply();
    }


    /**
     * Only permissions not yet granted are requested, with request code 1; if all are granted, no
     * dialog is shown.
     */
    public static void requestPermissions(Activity activity) {
        String[] permissionArray = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.REQUEST_INSTALL_PACKAGES,
        };
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissionArray.length; i++) {
            if (ContextCompat.checkSelfPermission(appContext, permissionArray[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissionArray[i]);
            }
        }
        if (!permissionList.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissionList.toArray(new String[permissionList.size()]), 1);
        }
    }


    static public SpannableStringBuilder formatRichText(String string, Handler handler) {
        // With no activity, images get no click-to-zoom span; 106 is the message code for image
        // downloads.
        return parseMarkup(string, handler, null, 106);
        
    }
    
    
    /**
     * Opening tags are five characters and closing tags six, so a styled pair removes 11
     * characters. Scanning uses indexes into the unchanged string. The builder shrinks as tags are
     * deleted, and reduce holds how many characters have gone, so an original index minus reduce
     * gives the builder index. Null or empty input returns null.
     */
    public static SpannableStringBuilder parseMarkup(String string, Handler handler, Activity activity, int imageStartId){
    	if(string == null || string.isEmpty())
    		return null;
    	
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
    	int start, end;
		int reduce = 0;
    	int strLength;

    	start = string.indexOf("<",0);
    	strLength = string.length();
		int endLabel;

    	// A '<' followed by 10 or fewer characters can't start a full tag pair, so the scan ends
    	// there.
    	while (start > -1 && strLength - start > 10) {
            String mark = string.substring(start, start + 5);
            switch (mark) {
                case "<bgc>":   //  背景色
                    endLabel = string.indexOf("</bgc>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;
                        // For "A<bod>BC</bod>…": start 1 and endLabel 8. Deleting [1,6) leaves
                        // "ABC</bod>…". The span is set on [1,8), then deleting [3,9) shrinks it
                        // to "BC" at [1,3), and reduce becomes 11.
                        spannableStringBuilder.delete(start, start + 5);
                        CharacterStyle span;
                        span = new BackgroundColorSpan(Color.MAGENTA);
                        spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    // 没有结束标记，跳过开始标记
                    start += 5;
                    break;
                case "<b_i>":
                    endLabel = string.indexOf("</b_i>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;
                        spannableStringBuilder.delete(start, start + 5);
                        CharacterStyle span;
                        span = new StyleSpan(Typeface.BOLD_ITALIC);
                        spannableStringBuilder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<bod>":    //  粗体
                    endLabel = string.indexOf("</bod>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;
                        spannableStringBuilder.delete(start, start + 5);
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<itl>":    //  斜体
                    endLabel = string.indexOf("</itl>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;
                        spannableStringBuilder.delete(start, start + 5);
                        spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<img>":    //    内嵌图片
                    // Searching from start + 9 means the file name between the tags has at least
                    // four characters.
                    endLabel = string.indexOf("</img>", start + 9);
                    if (endLabel > 0) {
                        // 分离文件名
                        final String fileName = string.substring(start + 5, endLabel);
                        // A name resolving outside the image folder stays as plain text instead of
                        // being loaded or downloaded.
                        if (!isInsideDir(SystemData.getImageDir(), fileName)) {
                            start += 5;
                            break;
                        }
                        // 验证文件是否存在
                        File imgFile = new File(SystemData.getImageDir() + fileName);
                        if (imgFile.exists()) {
                            byte[] imageBytes = loadFileBytes(fileName);
                            if (imageBytes != null) {    //  插入图片
                                Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                                if (bitmap != null) {

                                    int bitmapWidth = bitmap.getWidth();
                                    if (bitmapWidth > maxImageWidth - 10) {

                                        int bitmapHeight = bitmap.getHeight();
                                        // Wide images are scaled to fit: with maxImageWidth 1080,
                                        // a 2140-pixel bitmap gets scale 1070/2140 = 0.5.
                                        float scale = (maxImageWidth - 10) / (float) bitmapWidth;

                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scale, scale);
                                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

                                    }

                                    ImageSpan imageSpan = new ImageSpan(appContext, bitmap);
                                    // The image span covers the whole tagged range, and nothing is
                                    // deleted, so reduce stays as it is.
                                    spannableStringBuilder.setSpan(imageSpan, start - reduce,
                                            endLabel - reduce + 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                                    // 设置点击大图查看
                                    if (activity != null) {
                                        spannableStringBuilder.setSpan(new ClickableSpan() {
                                                                           @Override
                                                                           public void onClick(View widget) {
                                                                               Intent intent = new Intent();
                                                                               intent.setClass(activity.getApplicationContext(), ImageZoomActivity.class);
                                                                               intent.putExtra("bitmap", fileName);
                                                                               activity.startActivity(intent);
                                                                           }
                                                                       },
                                                start - reduce,
                                                endLabel - reduce + 6,  // 结束标记中包括</img>长度，所以要加6
                                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                                    }
                                }
                                start = string.indexOf("<", endLabel + 6);

                            } else {    //  没读到图片数据
                                startDownload(fileName, currentCourse.folder, handler, imageStartId, null);
                                // A missing or unreadable image starts its download and replaces
                                // the whole result with a placeholder; nothing after this tag is
                                // parsed.
                                return new SpannableStringBuilder("正在下载文件......");
                            }

                        } else {
                            startDownload(fileName, currentCourse.folder, handler, imageStartId, null);
                            return new SpannableStringBuilder("正在下载文件......");
                        }
                        break;
                    }
                    start += 5;
                    break;
                case "<s_t>":    //  删除线
                    endLabel = string.indexOf("</s_t>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;

                        spannableStringBuilder.delete(start, start + 5);

                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        spannableStringBuilder.setSpan(strikethroughSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<u_l>":
                    endLabel = string.indexOf("</u_l>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;

                        spannableStringBuilder.delete(start, start + 5);

                        UnderlineSpan underlineSpan = new UnderlineSpan();
                        spannableStringBuilder.setSpan(underlineSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<sup>":    //  上标
                    endLabel = string.indexOf("</sup>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;

                        spannableStringBuilder.delete(start, start + 5);

                        SuperscriptSpan superscriptSpan = new SuperscriptSpan();
                        spannableStringBuilder.setSpan(superscriptSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                case "<sub>":   //  下标
                    endLabel = string.indexOf("</sub>", start + 6);
                    if (endLabel > 0) {
                        start -= reduce;
                        end = endLabel - reduce;

                        spannableStringBuilder.delete(start, start + 5);

                        SubscriptSpan subscriptSpan = new SubscriptSpan();
                        // Unlike the other styles, this span is cut to end - 5 before the closing
                        // tag is deleted.
                        spannableStringBuilder.setSpan(subscriptSpan, start, end - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                        spannableStringBuilder.delete(end - 5, end + 1);
                        start = string.indexOf("<", end + reduce + 6);
                        reduce += 11;

                        break;
                    }
                    start += 5;
                    break;
                default:
                    // A doubled "<<" escapes: one '<' is deleted, and the search skips the second,
                    // so "<<bod>" shows as "<bod>".
                    if (mark.charAt(1) == '<') {
                        spannableStringBuilder.delete(start - reduce, start - reduce + 1);
                        start = start + 1;
                        reduce++;
                    }
                    start = string.indexOf("<", start + 1);
                    break;
            }
			strLength = string.length();
        }
    	
		return spannableStringBuilder;
    }


	public static int setSyncState(int syncState) {
		SystemData.syncState = syncState;
		return syncState;
	}

	public static void setPrivacyAgreed(boolean agreePrivacy) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("agree_privacy", agreePrivacy);
        e.apply();
	}


	/**
	 * Copies the cached licence fields for this course into it, and passes them to the native
	 * library with a key. With the key chain on, it tries baseKey plus the active suffix, then B,
	 * C and D. It stops at the first one accepted and remembers it as activeKeySuffix. Then it
	 * sets status from the course id, registration, login and expiration date.
	 */
	public static void refreshCourseState(ScoreConfig course) {
		// 在当前题包名列表中寻找当前题包内容
		if (courseCodes != null &&courseCodes.size() > 0) {
			for (QuestionRecord quePack : courseCodes) {
				if (quePack.id == course.courseId) {
					course.data = quePack.image;
					course.expirationDate = quePack.title;
					course.info = quePack.content;
				}
			}
		}

		if (course.data != null) {
			String base64Str = new String(course.data);
			int len = course.data.length;
		}

	        // 考试密钥
	        if (useKeyChain) {
			setCode(userId, baseKey + activeKeySuffix, course.expirationDate, course.name,
					course.signature, course.info, course.data);
			if (!getRegistration()) {
				setCode(userId, baseKey + keySuffixB, course.expirationDate, course.name,
						course.signature, course.info, course.data);
				if (getRegistration()) {
					activeKeySuffix = keySuffixB;
				} else {
					setCode(userId, baseKey + keySuffixC, course.expirationDate, course.name,
							course.signature, course.info, course.data);
					if (getRegistration()) {
						activeKeySuffix = keySuffixC;
					} else {
						setCode(userId, baseKey + keySuffixD, course.expirationDate, course.name,
								course.signature, course.info, course.data);
						if (getRegistration()) {
							activeKeySuffix = keySuffixD;
						}
					}
				}
			}
	        } else {
			setCode(userId, baseKey, course.expirationDate, course.name, course.signature, course.info,
					course.data);
	        }

		// 根据注册与登录情况设置状态
		if (course.courseId == 0) {
			if (loginToken == null) {
				status = 1;
			} else {
				status = 3;
			}
		} else if (getRegistration()) {
			status = 0;
		} else {
			if (loginToken == null) {
				status = 2;
			} else {
				if (course.expirationDate == null || course.expirationDate.equals("null")) {
					status = 6;
				} else {
					// The date must be "yyyy-MM-dd HH:mm:ss". If it can't be parsed, the time
					// stays 0, which is earlier than now, so the course counts as expired with
					// status 5.
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
					Long timE = 0L;
					try {
						timE = simpleDateFormat.parse(course.expirationDate).getTime();
					} catch (ParseException e) {
						e.printStackTrace();
					}
					if (timE < (new Date()).getTime()) {
						status = 5;
					} else {
						status = 4;
					}
				}
			}
		}
	}



	/**
	 * Returns the first entry with exactly this name, or null when no list has been fetched.
	 */
	public static ExamItem findUpdatePackage(String name) {
		if(updateList != null){
			for(ExamItem updatePackage : updateList) {
				if(updatePackage.name.equals(name))
					return updatePackage;
			}
		}
		return null;
	}



	/**
	 * The trailing slash lets callers append a file name directly.
	 */
	public static String getDefaultDir() {
		StringBuilder strb = new StringBuilder();
		strb.append(rootDir).append("/");
		return strb.toString();
	}

	// 内嵌图片的图片目录
	static public String getImageDir() {
		StringBuilder strb = new StringBuilder();
		// currentCourse must be set; rootDir "/x" with folder "math" gives "/x/math/".
		return strb.append(rootDir).append("/").append(currentCourse.folder).append("/").toString();
	}

	@SuppressWarnings("unused")
	public static String getBaseKey() {
		return baseKey;
	}

	public static String getKeySuffixD() {
		return keySuffixD;
	}

	/**
	 * An invalid column or SQL NULL gives null. When registered, the column is a blob that is
	 * decrypted and unpadded like loadFileBytes, and an empty blob or a failed decryption gives
	 * null. Otherwise the plain string is returned.
	 */
	static public String getColumnString(Cursor cur, int column) {
    	if(column <0 || cur.isNull(column))
    		return null;

    	if(SystemData.getRegistration()){
    		byte[] enc = cur.getBlob(column);
    		if(enc.length < 1)
    			return null;

			byte[] data = decrypt(enc);
			if(data != null) {
				int len = data.length;
				len = len - data[len - 1];
				byte[] rData = new byte[len];
				System.arraycopy(data, 0, rData, 0, len);
				return new String(rData);
			}
		} else
    		return cur.getString(column);

		return null;
    }


	static public String getIdToken() {
		return idToken;
	}

	@SuppressWarnings("unused")
	public static String getDeviceKey() {
		return deviceKey;
	}

	public static List setUpdateList(List list) {
		updateList = list;
		return list;
	}

	public static List getUpdateList() {
		return updateList;
	}

	@SuppressWarnings("unused")
	public static String getActiveKeySuffix() {
		return activeKeySuffix;
	}

	public static String getKeySuffixC() {
		return keySuffixC;
	}


	public static String setChecksum(String Str) {
		checksum = Str;
		return Str;
	}
	public static String getChecksum() {
		return checksum;
	}

	public static long setTimestamp(long lo) {
		timestamp = lo;
		return lo;
	}
	public static long getTimestamp() {
		return timestamp;
	}

	public static boolean isOffline() {
		return offline;
	}

	public static Context getAppContext() {
		return appContext;
	}
	public static int getVersion() {
		return versionCode;
	}
}
