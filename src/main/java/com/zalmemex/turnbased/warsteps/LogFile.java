/*
 * Appends timestamped text entries to two files in a folder on external storage: Log writes to the
 * general log, and LogException writes to the exceptions log. Constructing an instance creates the
 * folder. The static methods need no instance, but they write only once the folder exists. update
 * asks the media scanner to index both files.
 */
package com.zalmemex.turnbased.warsteps;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class LogFile {

    private static final String TAG = "LogFile";

    Context cntx;
    /**
     * The storage path is resolved once, when the class loads.
     */
    static String log_file_path = Environment.getExternalStorageDirectory().getPath() + "/WarStepsTesting";
    static String log_filename = "log.txt";
    static String log_exception_filename = "log_exceptions.txt";

    public LogFile(Context context) {
        this.cntx = context;

        checkFolderExist();
    }

    private void checkFolderExist() {

        File file = new File(log_file_path);
        boolean created = false;
        if (!file.exists()) {
            // mkdir creates only the last folder level and returns false if it cannot.
            created = file.mkdir();

            Log.d(TAG, " -------------------------> dir: " + file.getPath());
            Log.d(TAG, " -------------------------> created : " + created);
        }
    }

    public static void Log(String logName, String text) {

        File log_file = new File(log_file_path, log_filename);

        Date date = Calendar.getInstance().getTime();
        // An entry looks like "name: -------> text [date]" and is followed by a blank line.
        String log_text = logName + ": -------> " + text + " [" + date.toString() + "]\n\n";

        if (!log_file.exists()) {
            try {
                // If the folder is missing, this throws; the error is printed and the exists check
                // below then skips the write.
                log_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (log_file.exists()) {
            try {
                // Opening with true appends, so earlier entries are kept.
                FileOutputStream fos = new FileOutputStream(log_file, true);
                try {
                    fos.write(log_text.getBytes());
                } finally {
                    // Closing in finally releases the stream even when the write throws.
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as Log, but written to the exceptions file.
     */
    public static void LogException(String logName, String text) {

        File log_file = new File(log_file_path, log_exception_filename);

        Date date = Calendar.getInstance().getTime();
        String log_text = logName + ": -------> " + text + " [" + date.toString() + "]\n\n";

        if (!log_file.exists()) {
            try {
                log_file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (log_file.exists()) {
            try {
                FileOutputStream fos = new FileOutputStream(log_file, true);
                try {
                    fos.write(log_text.getBytes());
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static public void update(Context context) {
        // Asks the media scanner to index the log files.
        MediaScannerConnection.scanFile(context, new String[]{new File(log_file_path, log_filename).getPath(),
                new File(log_file_path, log_exception_filename).getPath()}, null, null);
    }
}
