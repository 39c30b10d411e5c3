/*
 * Appends text lines to a log file named after the current day under the external storage folder
 * ralrirex/log/connection, and skips all writing while Util.noLogger is set. refFormatNowDate
 * gives the current time to the millisecond for use in such lines. Each writeData call opens,
 * appends to and closes the file on its own.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Appends one line per connection event (welcome, ready, exited) to a per-day file in the
 * "connection" log folder, while logging is on (Util.noLogger false).
 */
public class UtilLog {
    private static final String TAG = Util.class.getSimpleName();

    private static String getLogFn() {
        // The name follows the default locale and time zone, so every write on the same calendar
        // day lands in the same file.
        return new SimpleDateFormat("yyyy_MM_dd").format(Calendar.getInstance().getTime()) + ".log";
    }

    public static void writeData(String data) {
        if (Util.noLogger) {
            return;
        }
        File dir = new File(Environment.getExternalStorageDirectory(), "ralrirex" + File.separator + "log" + File.separator + "connection");
        dir.mkdirs();
        File file = new File(dir, getLogFn());
        Log.d(TAG, "log to " + file + ", data " + data);
        // Append mode keeps the day's earlier lines, and try-with-resources closes and flushes the
        // writer even when a write throws.
        try (BufferedWriter out = new BufferedWriter(new FileWriter(file, true))) {
            out.write(data);
            out.newLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String refFormatNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH).format(System.currentTimeMillis());
    }
}
