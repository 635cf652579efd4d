package com.solmevio.launcher;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.solmevio.launcher.core.state;
import com.solmevio.launcher.core.utils.Constants;
import com.solmevio.launcher.ui.ActivityMain;

import org.junit.Test;

import updateserver.UpdateServer;

/**
 * With the server stopped, the main screen shows the connection-lost countdown of 1 to 10 seconds
 * and an exit button, with no open button. A server then restarted on the same port must lead to
 * an update offer without any tap.
 */
public class ConnectionErrorTest extends AppHarness {

    @Test
    public void aLostServerShowsTheCountdownAndExitThenIsAskedAgain() throws Exception {
        // The port is kept because launcher.api still names it, so the restarted server has to
        // bind the same one.
        int port = server.getAddress().getPort();
        server.stop(0);
        ActivityMain screen = startMain();
        // Formatting with # puts a marker where the number goes; splitting on it gives the text
        // before and after the number.
        String[] lost = screen.getString(R.string.connection_lost, "#").split("#");
        waitFor("countdown", () -> text(screen.findViewById(R.id.status2)).startsWith(lost[0]));
        // Stripping both pieces leaves only the digits of the remaining seconds.
        String seconds = text(screen.findViewById(R.id.status2)).replace(lost[0], "").replace(lost[1], "");
        assertTrue(seconds, Integer.parseInt(seconds) > 0 && Integer.parseInt(seconds) <= 10);
        assertTrue(shows(screen.findViewById(R.id.delete), screen.getString(R.string.exit)));
        assertTrue(screen.findViewById(R.id.open).getVisibility() != View.VISIBLE);

        // Replaces the static server, so later tests in the JVM use the new one.
        server = UpdateServer.start(port, updates, Constants.MAIN, Constants.BETA);
        waitFor("update offer", () -> core.getStatus() == state.UPDATE_READY_TO_DOWNLOAD);
    }
}
