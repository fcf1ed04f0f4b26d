/*
 * Keeps one audio file's bytes for playback. The constructor looks for the file in the image
 * directory and loads it when found. Otherwise it asks SystemData to download it, passing the
 * course folder, handler and arg. setCached later reloads the bytes or drops them.
 */
package app.study;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import cn.welnerel.study.SystemData;

import java.io.File;

public class AudioCache {
    public String fileName;
    public boolean cached;
    public boolean downloading;
    public byte[] data;

    public AudioCache(String fileName, Handler handler, int arg){
        this.data = null;
        String courseKey = SystemData.currentCourse.folder;
        String audioPath = SystemData.getImageDir();
        this.downloading = false;
        this.cached = false;
        SQLiteDatabase db = SystemData.userDb;
        this.fileName = fileName;
        // The name is appended directly, so getImageDir must end with a path separator.
        File file = new File(audioPath + this.fileName);
        if(file.exists() && file.length() > 10){//文件存在且大于10字节时视为已缓存
            this.cached = true;
            this.data = SystemData.loadFileBytes(this.fileName);
        }

        if(!this.cached && !this.downloading) {
            SystemData.startDownload(this.fileName, courseKey, handler, arg, null);
            this.downloading = true;
        }
    }

    /**
     * Pass true once the file is on disk, which reads the whole file into data again; false
     * releases the bytes.
     */
    public void setCached(boolean cached){
        this.cached = cached;
        if(cached){
            data = SystemData.loadFileBytes(this.fileName);
        } else {
            data = null;
        }
    }
}
