package com.valdano.source;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.RuntimeEnvironment;

import com.valdano.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Base of the app's tests: one stand-in server for the JVM, Constants.BASE_URL pointed at it, state reset. */
public abstract class TestSupport {
    static StubServer server;

    static {
        try {
            if (server == null) {
                server = StubServer.start(0);
                System.setProperty("valdano.base_url", server.baseUrl());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetAppState() {
        // The requests an earlier test left in the app's queue end before this test's state is set.
        endQueue();
        Constants._loggedUser = null;
        Constants._webMenuStore.clear();
        Constants._activityStore.clear();
        Constants._homeScreen = null;
        Constants._myTimer = null;
        Constants._animationLevel = 0;
        Utilties.createDirInternalMemory(RuntimeEnvironment.getApplication());
    }

    /** Holds the app's request queue: what is queued after this waits until the latch is counted down. */
    static CountDownLatch holdQueue() {
        CountDownLatch held = new CountDownLatch(1);
        Utilties.queueThread(new HTTPThread() {
            public void run() {
                try {
                    held.await();
                } catch (InterruptedException e) {
                }
            }
        });
        return held;
    }

    /** Waits, without running the main looper, until every request queued so far has ended. */
    static void endQueue() {
        CountDownLatch ended = new CountDownLatch(1);
        Utilties.queueThread(new HTTPThread() {
            public void run() {
                ended.countDown();
            }
        });
        try {
            assertTrue(ended.await(15, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until the condition holds (background requests post back to it). */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** The next activity the app started, waiting for it. */
    static Intent nextStarted() {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        return next[0];
    }

    static Intent nextStarted(Class<? extends Activity> screen) {
        Intent next = nextStarted();
        while (!next.getComponent().getClassName().equals(screen.getName())) {
            next = nextStarted();
        }
        return next;
    }

    /** The text a screen's view shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tap on a list row, as a finger gives it (the screens' RecyclerItemClickListener reads touches). */
    static void tap(RecyclerView list, int position) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Calls the stand-in server directly, as another device would. */
    static JSONObject call(String actionAndParams) {
        try (InputStream in = new URL(server.baseUrl() + "&action=" + actionAndParams).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Registers a user on the server and returns it as the app parses it. */
    static User registerUser(String first, String email, String mobile) {
        try {
            JSONArray data = call("user_registered&email=" + email + "&password=&first_name=" + first
                    + "&last_name=Singh&mobile=" + mobile + "&accountkit_id=" + mobile).getJSONArray("data");
            User user = ResponseParser.parseUserData(new JSONObject().put("data", data).toString()).elementAt(0);
            assertNotNull(user);
            return user;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A registered user, saved as the app's login. */
    static User loginAs(String first, String mobile) {
        User user = registerUser(first, first.toLowerCase() + mobile + "@example.com", mobile);
        as(user);
        return user;
    }

    /** The user becomes the app's saved login. */
    static void as(User user) {
        Utilties.saveLoginInfo(RuntimeEnvironment.getApplication(), user);
        Constants._loggedUser = user;
    }
}
