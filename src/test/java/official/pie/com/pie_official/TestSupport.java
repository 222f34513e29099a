package official.pie.com.pie_official;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the stub server once and points the app's setting at it; waits for the app's work. */
class TestSupport {
    static StubServer server;

    static void useStubServer() throws Exception {
        if (server == null) {
            server = StubServer.start(new File("stubs/data"));
        }
        System.setProperty("pie.server", server.baseUrl());
    }

    /** A server that answers nothing: the port of a socket that is closed again. */
    static void useDeadServer() throws Exception {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            System.setProperty("pie.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
    }

    /** Runs the start against the stub server until it opens its next screen, so the sheets and video details are cached. */
    static void startApp() throws Exception {
        useStubServer();
        Robolectric.buildActivity(SplashScreen.class).setup();
        nextScreen();
    }

    /** A list's row, after laying the list out tall enough to hold it. */
    static View item(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next screen of this app that was started, skipping system intents (permission asks). */
    static Intent nextScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && app.getPackageName().equals(intent.getComponent().getPackageName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
