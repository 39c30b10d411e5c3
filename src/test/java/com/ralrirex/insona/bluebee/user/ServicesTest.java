/*
 * Drives the app's log upload, analytics start, one-tap login and in-app update through PlBleApi
 * calls and checks what each leaves behind: a file stored by a local LogServer, the key
 * UMConfigure holds, the token events, or the intent the activity starts next. Each test calls a
 * method by name, lets time pass, then inspects the server, the printed output or the activity.
 */
package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import host.LogServer;

/** Log upload, analytics, one-tap login and app update. */
public class ServicesTest extends AppTestBase {

    @Test
    public void uploadLogSendsTheLogFoldersToTheLogServer() throws Exception {
        // Port 0 takes a free port; url() then builds the address from the port actually bound.
        LogServer server = new LogServer(0, new java.io.PrintStream(output));
        try {
            File log = new File(Environment.getExternalStorageDirectory(), "ralrirex/log/devices/day.log");
            log.getParentFile().mkdirs();
            Files.write(log.toPath(), "time:1 on".getBytes());
            // commit() writes the setting at once, so uploadLog reads this server's address.
            MainApplication.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                    .putString("log_upload_url", server.url("log")).commit();
            app.call("uploadLog");
            // The upload arrives over HTTP, so the test waits until the server has stored one
            // instead of checking right after the call.
            waitFor(() -> !server.uploads.isEmpty());
            // The server keys each upload by its file= query name, here the path below the log
            // folder.
            assertEquals("time:1 on", new String(server.uploads.get("devices/day.log")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void initYoumengStartsTheAnalytics() throws Exception {
        app.call("initYoumeng");
        // appKey is a static field, so it is read by reflection with get(null).
        Field key = UMConfigure.class.getDeclaredField("appKey");
        key.setAccessible(true);
        assertEquals("YOUR_UMENG_APP_KEY", key.get(null));
    }

    @Test
    public void getLoginTokenSendsThePageAndThenTheToken() throws Exception {
        app.call("getLoginToken", 5000);
        app.run(100);
        JsonObject last = JsonParser.parseString(app.event("onTokenSuccess", 500)).getAsJsonObject();
        assertEquals("600000", last.get("code").getAsString());
        assertTrue(last.get("token").getAsString().length() > 8);
        // event() gives only the last event of a name, so the earlier 600001 page event is looked
        // for in the printed output.
        assertTrue(output.toString().contains("\"code\":\"600001\""));
    }

    @Test
    public void goToMarketDownloadsAndOpensTheUpdate() throws Exception {
        LogServer server = new LogServer(0, new java.io.PrintStream(output));
        try {
            byte[] apk = new byte[150000];
            apk[0] = 'P';
            server.serve("app.apk", apk);
            app.call("goToMarket", server.url("app.apk"), "local");
            waitFor(() -> output.toString().contains("{\"state\":1,\"progress\":0}"));
            File saved = new File(Environment.getExternalStorageDirectory(), "Download/inSona_To_Server.apk");
            // The saved file must hold the whole 150000-byte body.
            assertEquals(150000, saved.length());
            Intent install = shadowOf(app.activity.get()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().startsWith("content://com.ralrirex.insona.bluebee.user.fileProvider/"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void goToMarketOpensTheStoreForGooglePlay() throws Exception {
        // No server is started: for this channel the app opens the store rather than downloading.
        app.call("goToMarket", "market://details?id=com.ralrirex.insona.bluebee.user", "android-googlePlay");
        Intent store = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
    }
}
