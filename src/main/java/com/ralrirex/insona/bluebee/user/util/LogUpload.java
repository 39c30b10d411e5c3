/*
 * Reads the server URL on the calling thread, then walks the log tree on a new thread, posting
 * each file's whole contents and counting only HTTP 200 answers. The count goes back through the
 * given handler to the PlBleApi set by logInit; before logInit the result is only logged. The
 * module sits in a static field, so every instance reports to the module set last.
 */
package com.ralrirex.insona.bluebee.user.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.ralrirex.insona.bluebee.user.R;
import com.ralrirex.insona.bluebee.user.api.PlBleApi;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

/**
 * Sends the log files that PlLog, DeviceLog and TestLog write under "ralrirex/log" on external
 * storage to the log server, one POST per file. The server's URL is the setting
 * "log_upload_url" (shared preferences "settings"), else the string resource of that name.
 */
public class LogUpload {
    private static final String TAG = Constant.PRE_LOG + " LogUpload";
    private static PlBleApi api;

    private final Context context;
    private final Handler handler;

    public LogUpload(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** The module that shows the upload's result. */
    public static void logInit(PlBleApi plBleApi) {
        api = plBleApi;
    }

    public void logUpload() {
        final String url = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
                .getString("log_upload_url", context.getString(R.string.log_upload_url));
        final File root = new File(Environment.getExternalStorageDirectory(), "ralrirex" + File.separator + "log");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // root is passed twice: once as where the walk starts, once as the base for
                // relative file names.
                int sent = upload(url, root, root);
                final String result = "log upload: " + sent + " files";
                Log.d(TAG, result);
                // The handler decides which thread shows the result; api.show runs there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (api != null) {
                            api.show(result);
                        }
                    }
                });
            }
        }).start();
    }

    private int upload(String url, File root, File file) {
        File[] files = file.listFiles();
        // listFiles gives null when the folder is missing or unreadable, which counts as nothing
        // sent.
        if (files == null) {
            return 0;
        }
        int sent = 0;
        for (File f : files) {
            if (f.isDirectory()) {
                // Subfolders add their own counts, and their names stay relative to the top root.
                sent += upload(url, root, f);
                continue;
            }
            try {
                String name = root.toURI().relativize(f.toURI()).getPath();
                // The relative name is URL-encoded into the query, so a/b.log goes out as
                // file=a%2Fb.log.
                HttpURLConnection conn = (HttpURLConnection) new URL(url + "?file=" + URLEncoder.encode(name, "UTF-8")).openConnection();
                try {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    try (OutputStream out = conn.getOutputStream()) {
                        // The whole file is read into memory and sent as one body.
                        out.write(Files.readAllBytes(f.toPath()));
                    }
                    // Any other status leaves the file uncounted, and nothing is logged for it.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        sent++;
                    }
                } finally {
                    conn.disconnect();
                }
            } catch (Exception e) {
                // One failing file is logged and the walk goes on to the next.
                Log.e(TAG, "upload " + f + ": " + e);
            }
        }
        return sent;
    }
}
