package com.jalvotra.motherandbaby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvotra.motherandbaby.applycation.Dapplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import standin.Backend;

/** Shared helper: the backend stand-in on loopback, the main looper, screens, clicks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = Backend.start(0);
        System.setProperty("motherandbaby.server", backend.url());
        Dapplication.userId = "";
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds (replies arrive from worker threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper until nothing has happened for a while. */
    protected void settle() {
        long quietUntil = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < quietUntil) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietUntil = System.currentTimeMillis() + 400;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("no view " + id, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static ListView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    protected static ListView list(Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    /** Scrolls the list to pos and tells the screen that scrolling came to rest there. */
    protected static void stopAt(AbsListView.OnScrollListener screen, ListView list, int pos) {
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The row view of list position pos (header and footer included), bound as the list would bind it. */
    protected static View row(ListView list, int pos) {
        return list.getAdapter().getView(pos, null, list);
    }

    protected static String rowText(ListView list, int pos, int id) {
        return text(row(list, pos), id);
    }

    /** The list once it shows count rows (footer and header included). */
    protected ListView loaded(View list, int count) {
        ListView l = (ListView) list;
        waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == count);
        return l;
    }

    /** What a GET of url answers. */
    protected static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Waits for a toast with this text. */
    protected void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits until the activity starts another screen, and returns its intent. */
    protected Intent waitForStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the screen an intent names, as the app would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T follow(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens an article or post as the lists do and waits for both of its detail replies: onCreate's
     * sets the read count; onResume's shows one of two buttons (first, second), which are hidden here.
     */
    protected <T extends Activity> T openDetails(Class<T> type, String pcode, int first, int second) {
        ActivityController<T> c = Robolectric.buildActivity(type, new Intent().putExtra("pcode", pcode)).create();
        T d = c.get();
        d.findViewById(first).setVisibility(View.GONE);
        d.findViewById(second).setVisibility(View.GONE);
        c.start().postCreate(null).resume().visible();
        waitFor(() -> !text(d, R.id.tv_article_num).isEmpty()
                && (d.findViewById(first).getVisibility() == View.VISIBLE
                || d.findViewById(second).getVisibility() == View.VISIBLE));
        return d;
    }

    /** Hands the result of a finished screen back to the screen that started it for a result. */
    protected void returnResult(Activity caller, Intent started, Activity done) {
        shadowOf(caller).receiveResult(started, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
