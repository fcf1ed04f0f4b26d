/*
 * Runs on its own thread to choose a local folder and a remote object key for one file, then hands
 * both to the shared transfer manager, which downloads asynchronously. The folder depends on the
 * extension. Databases go to the app's databases folder, media and update files go to the given
 * folder or the course image folder, apk files go to the external Downloads folder, and anything
 * else goes to the root folder. The finish result comes back through DownloadListener and progress
 * through message code 9999, both on the same Handler.
 */
package cn.welnerel.study;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.transfer.COSXMLTask;

public class DownloadTask implements Runnable {

    /**
     * The name must contain a dot: the text between the first and second dot picks the folder.
     */
    public final String fileName;
    public final String localDir;
    public final String remotePrefix;
    public final int msg;
    public final Handler handler;


    public DownloadTask(String fileName, String localDir, String remotePrefix, Handler handler, int msg) {
        this.fileName = fileName;
        this.localDir = localDir;
        this.remotePrefix = remotePrefix;
        this.handler = handler;
        this.msg = msg;
    }

    @Override
    public void run() {
        // With no active network the task returns before sending anything, so the Handler gets no
        // message at all.
        if (!SystemData.isNetworkAvailable()) {
            return;
        }
        String[] names = fileName.split("\\.");
        String path;
        String suffix = names[1];
        if (suffix != null) {
            int len = suffix.length();
            if (len > 0) {
                int i;
                char[] chars = suffix.toCharArray();
                for (i = 0; i < len; i++) {
                    if (!Character.isDigit(chars[i]))
                        break;
                }
                // An extension made only of digits, such as "17" in "pack.17", is treated as an
                // update file and lands with the images.
                if (i == len) {  //  全部是数字，是更新文件
                    suffix = "update";
                }
            }
        }

        // 从文件名的结尾找出目录名
        switch (suffix) {
            case "db"://  数据库
                String dbPath = SystemData.appContext.getDatabasePath(fileName).getAbsolutePath();
                // Cutting the full database path at the last occurrence of the base name leaves
                // the folder. For example, ".../databases/system.db" gives ".../databases/".
                int nameStart = dbPath.lastIndexOf(names[0]);
                path = dbPath.substring(0, nameStart);
                break;

            case "png":    // 图片类
            case "jpg":
            case "mp3":
            case "update":
            case "zip":
                if (localDir != null)
                    path = localDir;
                else
                    path = SystemData.getImageDir();
                break;

            case "apk":    // 程序文件
                path = SystemData.appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                break;

            default:
                path = SystemData.getDefaultDir();
        }

        // 指定远程目录时拼接对象键
        String key;
        // With a remote prefix and no local folder, the native registration check picks the key
        // form: unregistered gives prefix + "j/" + name, registered gives prefix + "/" + name.
        if (remotePrefix != null) {
            if (localDir == null) {
                if (!SystemData.getRegistration()) {
                    key = remotePrefix + "j/" + fileName;
                } else {
                    key = remotePrefix + "/" + fileName;
                }
            } else
                key = remotePrefix + "/" + fileName;
        } else {
            // 普通
            key = fileName;
        }

        COSXMLTask task = SystemData.transferManager.download(
                SystemData.appContext,
                "exercise-YOUR_APP_ID",
                key,
                path, null);

        // 自定义腾讯云的返回接收器
        task.setCosXmlResultListener(new DownloadListener(this, names));

        // 自定义腾讯云进度回调接收器
        task.setCosXmlProgressListener(new CosXmlProgressListener() {

            @Override
            public void onProgress(long complete, long target) {
                if (handler != null) {
                    Message message = Message.obtain();
                    message.what = 9999;
                    // Progress is sent as a whole percentage. For example, 512 of 2048 bytes gives
                    // 25.
                    message.arg1 = (int) (complete * 100 / target);
                    handler.sendMessage(message);
                }
            }
        });
    }

}
