/*
 * Static logging front end that sends each message to up to three places: the app callback when
 * logLocal is false, Android logcat, and a log4j root logger writing to a file. The d, w and e
 * methods rank 0, 1 and 2. A message reaches logcat when Util's logcat level is at or below its
 * rank. It reaches the file under the same rule for the file level, unless Util.noLogger is set.
 * File output is configured lazily on the first file write.
 */
package com.ralrirex.connectedmesh.lib.util;

import android.os.Environment;
import android.util.Log;

import com.ralrirex.connectedmesh.lib.MeshService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class PlLog {
    private static final Logger log = Logger.getRootLogger();
    private static boolean isInitConfig;
    public static boolean logLocal = true;

    private PlLog() {
    }

    /**
     * One name per clock hour. It is taken once, when the file output is configured, so a
     * long-running process keeps writing to the file named for the hour of its first file log.
     */
    private static String getLogFn() {
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyy_MM_dd_HH");
        String time = format.format(now);
        return "pl_" + time + ".log";
    }

    /**
     * Runs its body once per process, since isInitConfig is set only after configure returns. The
     * log folder on external storage is created when missing.
     */
    private static void initConfig() {
        if (!isInitConfig) {
            PlLogConfigurator logConfigurator = new PlLogConfigurator();
            String logPath = Environment
                    .getExternalStorageDirectory()
                    + File.separator
                    + "ralrirex"
                    + File.separator
                    + "log" + File.separator + "connected";
            File file = new File(logPath);
            if(!file.exists()) {
                file.mkdirs();
            }
            logConfigurator.setFileName(logPath + File.separator
                    + getLogFn());
            // Set the root log level
            logConfigurator.setRootLevel(Level.DEBUG);

            logConfigurator.setUseFileAppender(true);
            logConfigurator
                    .setFilePattern("[%d] %m%n");
            logConfigurator.setImmediateFlush(true);
            logConfigurator.setInternalDebugging(false);
            // Passed to the configurator: up to 20 backups of at most 1 MiB each (1024 * 1024
            // bytes).
            logConfigurator.setMaxBackupSize(20);
            logConfigurator.setMaxFileSize(1024 * 1024);// 1M

            logConfigurator.setUseLogCatAppender(true);
            logConfigurator
                    .setLogCatPattern("%m%n");
            logConfigurator.configure();

            isInitConfig = true;
        }
    }

    /**
     * Each message is formatted as tag plus message for the file, and tag, comma, message for the
     * callback.
     */
    public static void d(String tag, String msg) {
        if(!logLocal && MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onPlLogData(tag + ", " + msg);
        }

        if (Util.get_logcat_level() <= 0) {
            // Debug messages go to logcat at warning priority, with the tag prefixed by PlLog_d.
            Log.w("PlLog_d " + tag, msg);
        }
        if (Util.noLogger) {
            return;
        }
        if (Util.get_filelog_level() > 0) {
            return;
        }
        initConfig();
        log.debug(tag + " " + msg);
    }

    public static void w(String tag, String msg) {
        if(!logLocal && MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onPlLogData(tag + ", " + msg);
        }

        if (Util.get_logcat_level() <= 1) {
            Log.w("PlLog_w " + tag, msg);
        }
        if (Util.noLogger) {
            return;
        }
        if (Util.get_filelog_level() > 1) {
            return;
        }
        initConfig();
        log.warn(tag + " " + msg);
    }

    public static void e(String tag, String msg) {
        if(!logLocal && MeshService.getInstance().mCallback != null) {
            MeshService.getInstance().mCallback.onPlLogData(tag + ", " + msg);
        }

        if (Util.get_logcat_level() <= 2) {
            Log.e("PlLog_e " + tag, msg);
        }
        if (Util.noLogger) {
            return;
        }
        if (Util.get_filelog_level() > 2) {
            return;
        }
        initConfig();
        log.error(tag + " " + msg);
    }
}
