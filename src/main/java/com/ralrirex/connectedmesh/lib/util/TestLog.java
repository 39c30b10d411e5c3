/*
 * Appends timestamped lines to per-day, per-name text files in a test folder on external storage,
 * only while MeshService's test_logging flag is on. init must set rootPath first; until then
 * rootPath is empty and file paths start with the separator.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.os.Environment;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TestLog {
    private static final String TAG = Util.class.getSimpleName();
    static String rootPath = "";

    /**
     * The name is the date pattern yyyy_MM_dd_ followed by the tag and .log. Tag "scan" gives the
     * date prefix plus scan.log, so each name gets one file per day.
     */
    private static String getLogFn(String tag) {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_");
        String time = format.format(now);
        return time + tag+".log";
    }

    public static void init() {
        rootPath = Environment
                .getExternalStorageDirectory()
                + File.separator
                + "ralrirex"
                + File.separator
                + "log" + File.separator + "test";
        File file = new File(rootPath);
        if(!file.exists()) {
            file.mkdirs();
        }
    }

    public static void writeData(String file, String data) {
        if(!MeshService.getInstance().test_logging) return;
        Log.d(TAG, (MeshService.getInstance().test_logging ? "" : "@") + "log to " + rootPath + File.separator + getLogFn(file) + ", data " + data);
        // Opened in append mode and closed by try-with-resources. An IOException is only printed,
        // so a failed write never reaches the caller.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(rootPath + File.separator + getLogFn(file), true)))
        {
            bw.write(refFormatNowDate() + "   " + data);
            bw.newLine();
            bw.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Millisecond timestamp with a colon before the milliseconds, formatted in the English locale.
     */
    public static String refFormatNowDate() {
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH);
        String retStrFormatNowDate = sdFormatter.format(nowTime);
        return retStrFormatNowDate;
    }

}
