/*
 * Writes debug messages to a log file through log4j, but only while Util.get_filelog_enable()
 * returns true; otherwise every level method returns immediately. The first enabled call runs
 * initConfig, which creates a log directory under the app's external documents folder, or its
 * internal files folder when external storage is not mounted. It then configures a file appender
 * and a logcat appender pointing at a timestamp-named file. buildMessage prefixes each message
 * with the calling class file's base name and method.
 */
package com.ralrirex.ble.lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public final class PlLog {

    private static boolean initialized = false;
    private final static Logger logger = Logger.getRootLogger();

    private PlLog(){

    }

    /**
     * Timestamped to the second and chosen only once, at the first successful configuration, so
     * each process that enables logging writes a single new file.
     */
    private static String getLogFn() {
        Date dt = Calendar.getInstance().getTime();
        String logfileName = "pl_" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt) + ".log";
        return logfileName;
    }

    private static void initConfig() {
        if (initialized == false) {
            // Returning here leaves initialized false, so every later call tries to configure
            // again and logs this error again.
            if (Util.logfile_context == null) {
                Log.e("PlLog", "logfile context is null");
                return;
            }
            PlLogConfigurator logConfigurator = new PlLogConfigurator();

            String rootPath = "";
            String rootPath2 = "";
            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                rootPath = Util.logfile_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator;
                rootPath2 = Util.logfile_context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)+ File.separator +"log";
            }else{
                rootPath = Util.logfile_context.getFilesDir() + File.separator;
                rootPath2 = Util.logfile_context.getFilesDir() + File.separator +"log";
            }
            Log.d("PlLog","rootPath: "+rootPath2);
            // Creates the parent folder first and then the log subfolder inside it; the log file
            // goes into the subfolder.
            File rootdir = new File(rootPath);
            if(!rootdir.exists()) {
                rootdir.mkdirs();// 创建文件夹
            }

            File rootdir2 = new File(rootPath2);
            if(!rootdir2.exists()) {
                rootdir2.mkdirs();// 创建文件夹
            }

            String fileName = File.separator;
            fileName = rootPath2 + fileName + PlLog.getLogFn();
            logConfigurator.setFileName(fileName);
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setUseFileAppender();
            logConfigurator.setFilePattern("[%d] %m%n");
            logConfigurator.setImmediateFlush();
            logConfigurator.setInternalDebugging();

            logConfigurator.setMaxBackupSize();
            logConfigurator.setMaxFileSize();
            logConfigurator.setUseLogCatAppender();
            logConfigurator.setLogCatPattern("%m%n");

            logConfigurator.configure();
            // Set only after configure, so any earlier return leaves configuration pending.
            initialized = true;
        }
    }
    private static void v(String message) {
        if (Util.get_filelog_enable()==false) {
            return;
        }
        initConfig();
        logger.debug(buildMessage(message));
    }

    public static void d(String message) {
        if (Util.get_filelog_enable()==false) {
            return;
        }
        initConfig();
        logger.debug(buildMessage(message));
    }

    private static void i(String message) {
        if (Util.get_filelog_enable()==false) {
            return;
        }
        initConfig();
        logger.info(buildMessage(message));
    }

    private static void w(String message) {
        if (Util.get_filelog_enable()==false) {
            return;
        }
        initConfig();
        logger.warn(buildMessage(message));
    }

    private static void e(String message) {
        if (Util.get_filelog_enable()==false) {
            return;
        }
        initConfig();
        logger.error(buildMessage(message));
    }

    private static String buildMessage(String message) {
        initConfig();
        // Index 0 is buildMessage and index 1 is the level method, so index 2 is the code that
        // logged. For example, a call from connect in AppUtil.java produces "AppUtil.connect():
        // message".
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        String fileName = caller.getFileName();
        return fileName.substring(0, fileName.indexOf('.')) + "." + caller.getMethodName() + "(): " + message;
    }

}
