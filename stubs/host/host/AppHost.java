/*
 * Stand-in for the Android system and the JS side around the app, on Robolectric. It switches
 * Bluetooth on, creates the services of the manifest and hands them to bindService, adds a
 * stand-in mesh node, starts MainActivity (which starts MainApplication's React Native host),
 * and then plays JS: it calls PlBleApi's methods by name with JS values, lets the main looper
 * run while the clock advances, and prints every event sent to JS.
 *
 * Run as a program (the README's start command) it also runs the log server (LogServer) on
 * port 8765, and reads one call per line from standard input:
 * `method arg arg ...` with JS values (numbers, true/false, "strings", [arrays], {objects}),
 * and `wait <ms>` to let time pass.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.ReadableMap;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ralrirex.ble.lib.PlBleService;
import com.ralrirex.connectedmesh.lib.MeshService;
import com.ralrirex.insona.bluebee.user.MainActivity;
import com.ralrirex.insona.bluebee.user.MainApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /** The mesh of the stand-in node: home id 12345 (as switchNet's "12345" gives it). */
    public static final String NODE_ADDRESS = "F0:AC:D7:12:34:56";
    public static final byte[] NODE_VADDR = {0x11, 0x22, 0x33, 0x44};
    public static final byte[] HOME_ID = {0x39, 0x30, 0x00, 0x00};

    /**
     * Every Bluetooth adapter the app has been given in this JVM. Robolectric makes a new one for
     * each test, while the libraries' singletons keep the scanner of the first; the light is heard
     * on all of them, as on the one radio of a phone.
     */
    private static final List<BluetoothAdapter> adapters = new CopyOnWriteArrayList<>();

    public final List<String[]> events = new CopyOnWriteArrayList<>();
    public ActivityController<MainActivity> activity;
    public MeshNode node;
    private ServiceController<MeshService> meshService;
    private ServiceController<PlBleService> bleService;
    public PrintStream out = System.out;
    private ReactNativeHost reactHost;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The program: start the app, then take JS calls from standard input. */
    @Test
    public void session() throws Exception {
        AppHost app = start(System.out);
        // The log server on the port the app's setting names; it also serves an update at /app.apk.
        LogServer logServer = new LogServer(8765, System.out);
        logServer.serve("app.apk", new byte[200000]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            try {
                Object result = app.callLine(line);
                if (result != null) {
                    System.out.println("= " + new Gson().toJson(result));
                }
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            app.run(300);
        }
        app.run(1000);
        app.stop();
        logServer.stop();
    }

    public static AppHost start(PrintStream out) {
        AppHost app = new AppHost();
        app.out = out;
        Application application = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        adapters.add(adapter);
        app.node = new MeshNode(NODE_ADDRESS, NODE_VADDR, HOME_ID, out);
        app.node.attach(adapter);

        app.meshService = Robolectric.buildService(MeshService.class).create();
        app.bleService = Robolectric.buildService(PlBleService.class).create();
        MeshService mesh = app.meshService.get();
        PlBleService ble = app.bleService.get();
        Intent meshIntent = new Intent(application, MeshService.class);
        Intent bleIntent = new Intent(application, PlBleService.class);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                meshIntent, new ComponentName(application, MeshService.class), mesh.onBind(meshIntent));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                bleIntent, new ComponentName(application, PlBleService.class), ble.onBind(bleIntent));

        app.activity = Robolectric.buildActivity(MainActivity.class).setup();
        app.reactHost = ((MainApplication) application).getReactNativeHost();
        app.reactHost.getReactContext().addJSListener((module, method, args) -> {
            String data = args[1] instanceof ReadableMap ? ((ReadableMap) args[1]).getString("data") : String.valueOf(args[1]);
            app.events.add(new String[]{(String) args[0], data});
            app.out.println("event " + args[0] + " " + data);
        });
        app.run(100);
        return app;
    }

    /**
     * The app's process ends: the activity and the services are destroyed and the light sees its
     * links drop.
     */
    public void stop() {
        activity.pause().stop().destroy();
        meshService.destroy();
        bleService.destroy();
        node.dropLinks();
        run(100);
    }

    /** A call from JS to PlBleApi: its method and JS values. */
    public Object call(String method, Object... jsArgs) throws Exception {
        List<Object> args = new ArrayList<>();
        for (Object arg : jsArgs) {
            args.add(arg);
        }
        Object result = reactHost.callNativeMethod("PlBleApi", method, args);
        run(50);
        return result;
    }

    /** `method arg arg ...`, or `wait <ms>`. */
    public Object callLine(String line) throws Exception {
        String[] parts = line.split("\\s+", 2);
        List<Object> args = new ArrayList<>();
        if (parts.length > 1) {
            JsonReader reader = new JsonReader(new StringReader(parts[1]));
            reader.setLenient(true);
            while (reader.peek() != JsonToken.END_DOCUMENT) {
                args.add(jsValue(reader));
            }
        }
        if (parts[0].equals("wait")) {
            run(((Number) args.get(0)).longValue());
            return null;
        }
        return call(parts[0], args.toArray());
    }

    private static Object jsValue(JsonReader reader) throws Exception {
        switch (reader.peek()) {
            case BEGIN_ARRAY:
                List<Object> list = new ArrayList<>();
                reader.beginArray();
                while (reader.hasNext()) {
                    list.add(jsValue(reader));
                }
                reader.endArray();
                return list;
            case BEGIN_OBJECT:
                Map<String, Object> map = new java.util.LinkedHashMap<>();
                reader.beginObject();
                while (reader.hasNext()) {
                    map.put(reader.nextName(), jsValue(reader));
                }
                reader.endObject();
                return map;
            case NUMBER:
                return reader.nextDouble();
            case BOOLEAN:
                return reader.nextBoolean();
            case NULL:
                reader.nextNull();
                return null;
            default:
                return reader.nextString();
        }
    }

    /**
     * Lets ms of time pass: the clock advances in steps, the main looper runs what is due, the
     * node advertises to the running scans every 100 ms, and background threads get real time to work.
     */
    public void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            for (BluetoothAdapter adapter : adapters) {
                if (t % 100 == 0 && adapter.getBluetoothLeScanner() != null) {
                    node.advertise(adapter.getBluetoothLeScanner());
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The data of the last event of that name, letting the app run up to ms of its time, and ten
     * times that of real time, for it (other threads work in real time).
     */
    public String event(String name, long ms) {
        long end = System.currentTimeMillis() + 10 * ms;
        while (true) {
            for (int i = events.size() - 1; i >= 0; i--) {
                if (events.get(i)[0].equals(name)) {
                    return events.get(i)[1];
                }
            }
            if (ms <= 0 && System.currentTimeMillis() >= end) {
                return null;
            }
            run(50);
            ms -= 50;
        }
    }
}
