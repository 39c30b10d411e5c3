package com.ralrirex.ble.lib;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * The log4j set-up that PlLog configures. The setters without an argument apply the values that
 * the mesh library's PlLog gives: a file appender flushed on every line, no internal debugging,
 * 20 backups of 1 MiB each, and the logcat appender.
 */
public class PlLogConfigurator extends LogConfigurator {

    public void setUseFileAppender() {
        setUseFileAppender(true);
    }

    public void setImmediateFlush() {
        setImmediateFlush(true);
    }

    public void setInternalDebugging() {
        setInternalDebugging(false);
    }

    public void setMaxBackupSize() {
        setMaxBackupSize(20);
    }

    public void setMaxFileSize() {
        setMaxFileSize(1024 * 1024);
    }

    public void setUseLogCatAppender() {
        setUseLogCatAppender(true);
    }
}
