package com.ralrirex.insona.bluebee.user;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;

/** Each test starts the program as the start command does, then plays JS through PlBleApi. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The stand-in light's virtual address, as JS passes it. */
    protected static final List<Object> NODE = addr(0x11, 0x22, 0x33, 0x44);
    protected static final List<Object> ALL = addr(255, 255, 255, 255);

    protected AppHost app;
    protected final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @Before
    public void startApp() throws Exception {
        app = AppHost.start(new PrintStream(output, true));
        app.call("plBleInit");
    }

    @After
    public void stopApp() {
        app.stop();
    }

    protected static List<Object> addr(int... bytes) {
        List<Object> list = new ArrayList<>();
        for (int b : bytes) {
            list.add(b);
        }
        return list;
    }

    /** Joins the light's mesh and pings it into the device list. */
    protected void join() throws Exception {
        app.call("switchNet", "12345", "1234", "Home", true);
        waitFor(() -> output.toString().contains("{\"addr\":\"\",\"status\":7}"));
        app.call("pingAll", ALL, 0);
        waitFor(() -> output.toString().contains("{\"addr\":\"\",\"status\":8}"));
        assertTrue("the light answers the ping", output.toString().contains("{\"addr\":\"\",\"status\":8}"));
    }

    /** Lets the app run until the condition holds, for at most 20 s of real time (work on other threads). */
    protected void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            app.run(50);
        }
    }

    /** The last frame the light received that starts with these hex bytes, waiting up to 5 s. */
    protected String frame(String hexPrefix) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            for (int i = app.node.received.size() - 1; i >= 0; i--) {
                if (app.node.received.get(i).startsWith(hexPrefix)) {
                    return app.node.received.get(i);
                }
            }
            app.run(50);
        }
        return null;
    }

    /**
     * The light received a unit control frame from the phone (source: the virtual address the light
     * gave it at the handshake, its own) whose opcode
     * (LE16) and payload start as given, e.g. "41 03 01".
     */
    protected boolean sent(String opcodeAndPayload) {
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            for (String f : app.node.received) {
                if (f.startsWith("03 ") && f.contains(" 01 11 22 33 44 " + opcodeAndPayload)) {
                    return true;
                }
            }
            app.run(50);
        }
        return false;
    }
}
