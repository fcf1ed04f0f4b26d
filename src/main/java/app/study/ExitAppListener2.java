/*
 * Shared dialog-button listener that ends the whole process with exit status 1 when pressed.
 */
package app.study;

import android.content.DialogInterface;

import cn.welnerel.study.MainActivity;

// 对话框按钮监听器：退出程序。
public final class ExitAppListener2 implements DialogInterface.OnClickListener {

    public static final ExitAppListener2 instance = new ExitAppListener2();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        boolean initialized = MainActivity.initialized;
        System.exit(1);
    }
}
