/*
 * Extracts the downloaded archive at the activity's targetFile into its resourceDir. When done, it
 * posts message 11 to the activity's download handler. arg1 is 1 when the archive was read to the
 * end and 0 when opening or reading it threw. Entries that resolve outside the target folder are
 * skipped, and a failure on one entry is printed while extraction continues.
 */
package app.study;

import android.os.Handler;
import android.os.Message;

import cn.welnerel.study.DownloadResourceActivity;
import cn.welnerel.study.SystemData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipTask implements Runnable {

	public final DownloadResourceActivity activity;

	public UnzipTask(DownloadResourceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String path = activity.targetFile.getAbsolutePath();
		String dir = activity.resourceDir;
		Handler handler = activity.downloadHandler;
		List<ExamItem> examItemList = SystemData.updateList;

		Message message = Message.obtain();
		message.what = 11;

		try {
			// basePath gets a trailing separator so that a sibling such as /data/res2 does not
			// pass the prefix test meant for /data/res.
			String basePath = new File(dir).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			FileInputStream fis = new FileInputStream(path);
			ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(fis));
			while (true) {
				ZipEntry entry;
				if ((entry = zipStream.getNextEntry()) == null) {
					break;
				}
				try {
					byte[] buffer = new byte[4096];
					String fileName = entry.getName();
					// dir is joined to the entry name by plain concatenation, so resourceDir must
					// end with a separator. An entry named ../x resolves outside basePath and is
					// skipped.
					File newFile = new File(dir + fileName);
					if (!newFile.getCanonicalPath().startsWith(basePath)) {
						continue;
					}
					// Parents are created before the directory check. An entry a/b/ makes a but
					// not b itself, and later file entries create their own parents.
					newFile.getParentFile().mkdirs();
					if (entry.isDirectory()) continue;
					FileOutputStream fos = new FileOutputStream(newFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos, 4096);
					int read;
					// read returns -1 at the end of the current entry, not the end of the archive,
					// so each loop copies exactly one entry.
					while ((read = zipStream.read(buffer, 0, 4096)) != -1) {
						bos.write(buffer, 0, read);
					}
					bos.flush();
					bos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			zipStream.close();
			message.arg1 = 1;
		} catch (Exception e) {
			message.arg1 = 0;
			e.printStackTrace();
		}
		// The message is sent after either outcome, so the handler learns that extraction has
		// finished.
		handler.sendMessage(message);
	}
}
