/*
 * Downloads a course resource archive, possibly split into numbered parts, into a per-course
 * folder and unzips each part. A click resets the part index and calls startUnzipOrDownload. An
 * existing local file is checked against the server size by HeadObjectTask (message 12); otherwise
 * SystemData.startDownload runs, reporting progress as 9999 and the result as 10. A finished
 * download or a matching size starts UnzipTask (message 11), and each successful unzip switches
 * fileName to the next part and repeats until a download fails. While downloading is true the back
 * key is refused; each stopping point re-enables the button and clears the flag.
 */
package cn.welnerel.study;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.study.HeadObjectTask;
import app.study.UnzipTask;

import java.io.File;
import java.util.Locale;

public class DownloadResourceActivity extends AppCompatActivity {

    /**
     * Changed after each unzip to name the next part, so during a run it holds the current part's
     * name.
     */
    public String fileName; // 文件名
    public File targetFile; // 目标文件
    public String filePath; // 资源路径
    public String resourceDir; // 资源下载路径
    public Button downloadButton; // 下载资源按钮
    public ProgressBar downloadProgressBar, unzipProgressBar;
    /**
     * Length of targetFile when it already exists, compared with the server's size in message 12.
     */
    public long localFileSize; // 文件的本地大小
    /**
     * Boxed, so onCreate must set it before onBackPressed can unbox it.
     */
    public Boolean downloading; // 正在下载标志
    public int fileIndex; // 下载目标文件的分块文件下标
    /**
     * Index of the first part; message 10 compares fileIndex with it to tell a failed first
     * download from the end of the parts.
     */
    public static final int initialValue = 0;

    @SuppressLint("HandlerLeak")
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 12: {
                    // 获取文件头信息
                    if (msg.arg1 == 1) {
                        // 获取对象成功
                        String sizeText = (String) msg.obj;
                        // A missing size stays -1, which never equals a file length, so the file
                        // is downloaded again.
                        long s3FileSize = -1;
                        if (sizeText != null) {
                            s3FileSize = Long.parseLong(sizeText);
                        }
                        if (s3FileSize == localFileSize) {
                            // 本地文件尺寸和服务器一致，开始解压
                            unzipProgressBar.setVisibility(View.VISIBLE);
                            // Unzipping runs off the UI thread; UnzipTask reports back as message
                            // 11.
                            new Thread(new UnzipTask(DownloadResourceActivity.this)).start();
                        } else {
                            // 开始下载
                            startDownload();
                        }
                    } else {
                        // 获取失败，提示用户
                        Toast.makeText(DownloadResourceActivity.this.getApplicationContext(), "文件信息获取错误，请关闭软件，稍后再试。", Toast.LENGTH_LONG).show();
                        downloadButton.setEnabled(true);
                        downloading = false;
                    }
                }
                break;

                // arg1 is applied as a percentage, matching setMax(100) in onCreate.
                case 9999: {
                    // 更新下载进度
                    downloadProgressBar.setProgress(msg.arg1);
                }
                break;

                case 10: {
                    // 下载结束，开始解压
                    if (msg.arg1 == 1) {
                        // 下载成功，开始解压
                        downloadProgressBar.setVisibility(View.GONE);
                        unzipProgressBar.setVisibility(View.VISIBLE);
                        new Thread(new UnzipTask(DownloadResourceActivity.this)).start();
                    } else {
                        // 下载失败；若已解压过分块文件，则视为全部完成
                        int firstChunkFailed = (fileIndex == initialValue) ? 1 : 0;
                        Toast.makeText(DownloadResourceActivity.this.getApplicationContext(),
                                firstChunkFailed == 1 ? "文件下载失败，请稍后再试或联系客服。" : "文件解压成功，请继续使用。",
                                Toast.LENGTH_LONG).show();
                        downloadButton.setEnabled(true);
                        downloading = false;
                    }
                }
                break;

                case 11: {
                    // 解压结束，准备处理下一个分块文件
                    unzipProgressBar.setVisibility(View.GONE);
                    if (msg.arg1 == 1) {
                        fileIndex++;
                        // Keeps the text up to and including the first dot and appends the
                        // three-digit index, e.g. fileIndex 2 turns res.001 into res.002. A name
                        // without a dot gives indexOf -1, so the whole name is replaced by the
                        // number.
                        fileName = fileName.substring(0, fileName.indexOf(".") + 1) + String.format(Locale.CHINA, "%03d", fileIndex);
                        targetFile = new File(resourceDir + fileName);
                        // The next part goes through the same size check or download as the first.
                        startUnzipOrDownload(DownloadResourceActivity.this);
                    } else {
                        Toast.makeText(DownloadResourceActivity.this.getApplicationContext(),
                                "文件解压失败，请检查手机存储是否已满。",
                                Toast.LENGTH_LONG).show();
                        downloadButton.setEnabled(true);
                        downloading = false;
                    }
                }
                break;
            }
        }
    };

    public static void startUnzipOrDownload(DownloadResourceActivity downloadResourceActivity) {
        // An existing file is not unzipped on presence alone: HeadObjectTask runs on its own
        // thread and answers with message 12, where the sizes are compared.
        if (downloadResourceActivity.targetFile.exists()) {
            // 获取本地文件尺寸
            downloadResourceActivity.localFileSize = downloadResourceActivity.targetFile.length();
            // 获取文件头信息，以便和本地文件尺寸对比
            new Thread(new HeadObjectTask(downloadResourceActivity.fileName, downloadResourceActivity.filePath, downloadResourceActivity.downloadHandler, 12)).start();
        } else {
            // 没有本地文件，开始下载
            downloadResourceActivity.startDownload();
        }
    }

    @Override
    public void onBackPressed() {
        // While a run is in progress the back key only shows a toast, so the activity is not
        // closed mid-download.
        if (downloading)
            Toast.makeText(getApplicationContext(), "正在下载资源，请勿退出。", Toast.LENGTH_LONG).show();
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_resource);
        downloading = false;

        // 获取传入的课程信息
        Intent intent = getIntent();
        String courseName = intent.getStringExtra("CourseName");
        String grade = intent.getStringExtra("Grade");
        fileName = intent.getStringExtra("FileName");
        filePath = intent.getStringExtra("FilePath");

        // 显示课程信息
        TextView courseText = findViewById(R.id.textViewDownloadResourceCourseName);
        TextView gradeText = findViewById(R.id.textViewDownloadResourceGrade);
        courseText.setText("课程名称：" + courseName);
        gradeText.setText("课程等级：" + grade);

        // 初始化下载和解压进度条
        downloadProgressBar = findViewById(R.id.progressBarDownloadResourceDownload);
        downloadProgressBar.setMax(100);
        unzipProgressBar = findViewById(R.id.progressBarDownloadResourceUnzip);

        // 初始化资源路径
        File file = this.getExternalFilesDir("");
        // getExternalFilesDir returns null when shared storage is unavailable; the internal files
        // directory is then used instead.
        if (file == null) {
            file = this.getFilesDir();
        }
        // 拼接资源路径
        resourceDir = file.getAbsolutePath();
        resourceDir += "/";
        resourceDir += filePath;
        resourceDir += "/";
        file = new File(resourceDir);
        if (!file.exists()) {
            file.mkdirs();
        }

        // 设置下载按钮
        downloadButton = findViewById(R.id.buttonDownloadResource);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each run restarts at the first part; the button stays disabled until a handler
                // case clears downloading and re-enables it.
                downloading = true;
                fileIndex = initialValue;
                targetFile = new File(resourceDir + fileName);
                downloadButton.setEnabled(false);
                startUnzipOrDownload(DownloadResourceActivity.this);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so queued progress or results are not handled after destruction.
        downloadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 调用SystemData的startDownload()方法开始下载。
     */
    public final void startDownload() {
        // The 10 passed below is the result code handled in downloadHandler, and the file is
        // written into resourceDir.
        downloadButton.setEnabled(false);
        SystemData.startDownload(fileName, filePath, downloadHandler, 10, resourceDir);
        downloadProgressBar.setVisibility(View.VISIBLE);
        downloading = true;
    }
}
