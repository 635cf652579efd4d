/*
 * Base class for the Robolectric tests. Before each test it grants the permissions, makes the
 * Downloads folder and allows package installs. In the first test of a JVM it also creates the
 * update files and the server and puts the server's address into the launcher.api system property;
 * later tests find the property already set and reuse the server. Helpers seed the stored
 * preferences that decide which state the app resumes in, install the target package, and run the
 * main looper in waitFor while the core works on its own thread. Gate holds a download at exactly
 * half.
 */
package com.solmevio.launcher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.solmevio.launcher.core.core_interface;
import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import updateserver.UpdateServer;

/**
 * The device around the app: permissions granted, the Downloads folder made, the update-server
 * stand-in started on a free port (unless launcher.api already names one) with main/3.apk and
 * beta/4.apk, and the target app installed at will.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The package name that installTarget registers, together with a launcher activity.
     */
    protected static final String TARGET = "com.ovip.icebergmaster";
    /**
     * Static, so it outlives each test. ConnectionErrorTest stops it and puts a new server on the
     * same port.
     */
    protected static HttpServer server;
    /**
     * Holds main/3.apk and beta/4.apk. Gate and the MD5 checks read the served bytes from here.
     */
    protected static File updates;
    /**
     * The same singleton the screens use, so tests can read its status directly.
     */
    protected final core_interface core = core_interface.getInstance();
    protected Application app;
    /**
     * Captured when JUnit creates the test instance, which it does once per test, so restoreZone
     * undoes any change localHour makes.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Points the shadow's public storage directories at the external storage root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Only the first test in a JVM gets here; the property it sets below keeps later tests out
        // of this block.
        if (System.getProperty("launcher.api") == null) {
            updates = Files.createTempDirectory("updates").toFile();
            // The seed is the size, so each run writes the same 200,000 bytes for main and 50,000
            // for beta.
            update("main/3.apk", 200_000);
            update("beta/4.apk", 50_000);
            // Port 0 lets the system choose a free port; the port actually bound is read back on
            // the next line.
            server = UpdateServer.start(0, updates, Constants.MAIN, Constants.BETA);
            // The trailing slash is there because link appends download/ straight after it.
            System.setProperty("launcher.api", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
        // mkdirs leaves an existing folder alone and does not throw.
        new File(Constants.Directory).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_WIFI_STATE);
        // Makes canRequestPackageInstalls report true on the shadow package manager.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    @After
    public void restoreZone() {
        // Restores the zone captured at construction, so a test's localHour does not leak into the
        // next test.
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local clock reads this hour (and 30 minutes) now. */
    protected static void localHour(int hour) {
        // Example: with UTC time 14:10 (51,000,000 ms into the day) and hour 3, 3:30 is 12,600,000
        // ms. The offset is 12,600,000 − 51,000,000 = −38,400,000 ms, which is −10h40m, so the
        // local clock reads 3:30.
        long day = Duration.ofDays(1).toMillis();
        // The epoch modulo one day gives milliseconds since UTC midnight. The result lies between
        // about −24h and +24h30m, which fits in an int.
        int offset = (int) (Duration.ofHours(hour).plusMinutes(30).toMillis() - System.currentTimeMillis() % day);
        // SimpleTimeZone with only an offset has no daylight saving, so the hour does not shift
        // during the test.
        TimeZone.setDefault(new SimpleTimeZone(offset, "local"));
    }

    /**
     * name can include a subfolder such as main/; mkdirs creates it under updates before the
     * write.
     */
    protected static void update(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File file = new File(updates, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    /** Installs the target app at this version code, with a launcher activity. */
    protected void installTarget(long versionCode) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = TARGET;
        // The version code is what separates an installed target at 2 from the served 3.
        info.setLongVersionCode(versionCode);
        // The shadow package manager needs an ApplicationInfo whose package matches the
        // PackageInfo.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = TARGET;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The MAIN action plus LAUNCHER category filter lets the package manager resolve a launch
        // intent for the target.
        ComponentName launcher = new ComponentName(TARGET, TARGET + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /** What the app stored before it was closed: the state it comes back to. */
    protected SharedPreferences.Editor stored() {
        // The same file UISettings reads. The caller must call commit before starting a screen so
        // the values are there when it reads them.
        return app.getSharedPreferences("", Context.MODE_PRIVATE).edit();
    }

    /** Where the stand-in serves an update file. */
    protected static String link(String name) {
        return System.getProperty("launcher.api") + "download/" + name;
    }

    protected static int freePort() throws IOException {
        // Binds port 0 and closes the socket straight away. The returned port was free at that
        // moment but is not held.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static String md5(File file) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()))) {
            // Two lower-case hex digits per byte, so an MD5 digest becomes a 32-character string.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Serves main/3.apk at /download/main/3.apk, sending the first half and then holding the rest
     * until release(), so a download can be watched and stopped halfway.
     */
    protected static class Gate {
        /**
         * Starts at zero permits, so the handler blocks until release adds one. Each release lets
         * exactly one waiting request finish.
         */
        final Semaphore permits = new Semaphore(0);
        final HttpServer server;

        Gate() throws IOException {
            // A backlog of 0 leaves the system default in place.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // The context "/" matches every path, so any request here is served main/3.apk.
            server.createContext("/", exchange -> {
                byte[] bytes = Files.readAllBytes(new File(updates, "main/3.apk").toPath());
                // The full length is declared up front, so the client knows the total and its
                // progress reads 50% after the first half. For 200,000 bytes, 100,000 are sent
                // before the wait.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes, 0, bytes.length / 2);
                    out.flush();
                    // Waits without reacting to interrupts, so the response completes only after
                    // release.
                    permits.acquireUninterruptibly();
                    // Sends the remaining bytes: length minus half also covers an odd length.
                    out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
                }
            });
            // A thread pool keeps a handler blocked at the gate from stalling other requests.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        String link() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/download/main/3.apk";
        }

        void release() {
            permits.release();
        }
    }

    /** Comes back to main/3.apk waiting for download through the gate, and taps Download. */
    protected ActivityMain tapDownload(Gate gate) throws InterruptedException {
        // commit writes synchronously, so the screen started next resumes in
        // UPDATE_READY_TO_DOWNLOAD with the gate's link on the main branch at version 3.
        stored().putString(Constants.STATE_MSG, state.UPDATE_READY_TO_DOWNLOAD.name())
                .putString(Constants.URL, gate.link()).putString(Constants.CURRENT_BRANCH, "main")
                .putString(Constants.VERSION_CODE, "3").commit();
        ActivityMain screen = startMain();
        Button first = screen.findViewById(R.id.open);
        // The click would not reach a download action until the button shows the download label.
        waitFor("download button", () -> shows(first, screen.getString(R.string.download)));
        first.performClick();
        return screen;
    }

    protected ActivityMain startMain() {
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Runs the main looper until the condition holds; the core works on its own thread meanwhile. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Allows 45 seconds before the test fails; the failure message includes the core's status
        // at that moment.
        long end = System.nanoTime() + Duration.ofSeconds(45).toNanos();
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("no " + what + "; the core is at " + core.getStatus());
            }
            // Runs the tasks queued on the main looper, such as broadcasts and posted UI updates.
            // The sleep between runs gives the core's thread time to move.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more idle lets UI work posted just as the condition became true finish before the
        // caller checks views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a line shows; "" when hidden. */
    protected static String text(View view) {
        // A hidden line counts as showing nothing, whatever text it holds.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextSwitcher) {
            // Robolectric's ViewAnimator shadow keeps its own index, so TextSwitcher.setText always
            // writes the view that getNextView() returns.
            view = ((TextSwitcher) view).getNextView();
        }
        // The cast assumes a TextView; any other visible view makes this throw ClassCastException.
        return String.valueOf(((TextView) view).getText());
    }

    protected static boolean shows(Button button, String text) {
        // contentEquals compares characters, so a styled or non-String CharSequence still matches
        // the same text.
        return button.getVisibility() == View.VISIBLE && text.contentEquals(button.getText());
    }
}
