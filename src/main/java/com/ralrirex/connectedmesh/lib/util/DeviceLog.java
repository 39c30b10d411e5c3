/*
 * Appends per-device lines to dated log files under a folder on external storage, one file per
 * device address per day. init builds the folder path and creates it, and writeData then appends
 * to the file named from the date and the address.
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
import java.util.Date;
import java.util.Locale;

public class DeviceLog {
    /**
     * Takes the simple name of Util, so these messages are tagged Util rather than DeviceLog.
     */
    private static final String TAG = Util.class.getSimpleName();

    static String rootPath = "";
    public DeviceLog() {

    }

    /**
     * Names the file from today's date and the address; vaddr 0A gives a name of the form
     * yyyy_MM_dd_0A.log, so a new file starts each day.
     */
    private static String getLogFn(String vaddr) {    //获取后缀为.log的日志名
        Date date = Calendar.getInstance().getTime();//获取当前时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_");
        String LogFn  = formatter.format(date);
        LogFn = LogFn + vaddr + ".log";
        return LogFn;
    }

    public static void init() {
        // When Util.noLogger is set, the folder is neither built nor created and rootPath stays
        // empty.
        if (Util.noLogger) {
            return;
        }
        rootPath = Environment.getExternalStorageDirectory() + File.separator + "ralrirex" + File.separator + "log" + File.separator + "devices";
        File dir = null;
        dir = new File(rootPath);
        if(!dir.exists())
        {
            dir.mkdirs();
        }
    }

    public static void writeData(int timestamp,String vaddr,String data){
        Log.d(TAG, "log to " + rootPath + File.separator + getLogFn(vaddr) + ", data " + data);

        try (BufferedWriter out = new BufferedWriter(new FileWriter(rootPath + File.separator + getLogFn(vaddr),true))) {
            // Opened in append mode, so each call adds one line. IOException is printed, not
            // thrown.
            // The timestamp is written in octal, e.g. 8 becomes "10" and 64 becomes "100".
            out.write("time:" + Integer.toOctalString(timestamp) + "   " + data);
            out.newLine();
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the current local time as text with milliseconds, using an English locale.
     */
    public static String refFormatNowDate() {
        Date nowTime = new Date(System.currentTimeMillis());
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH);
        String retStrFormatNowDate = sdFormatter.format(nowTime);

        return retStrFormatNowDate;
    }

}
