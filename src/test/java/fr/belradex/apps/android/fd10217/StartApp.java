/*
 * A runnable program and a JUnit test in one class. main runs the start test through JUnitCore,
 * prints each failure's stack trace to standard error, and exits with 0 on success or 1 on
 * failure. start brings up the API server and builds SplashActivity. Once the launcher has started
 * its next activity, it builds MainActivity from that intent and waits until the home fragment,
 * its pager, contact_select and the stored garage are all present. It then prints every visible
 * text and the counts of cars, menu tiles and pager pages. The server is stopped in finally, so a
 * timed-out wait does not leave it running.
 */
package fr.belradex.apps.android.fd10217;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.activity.SplashActivity;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.api.ApiStandIn;
import testsupport.Ui;

/**
 * The README's start program (`mvn -q test-compile exec:java`): starts the API stand-in on
 * loopback, launches the launcher activity under Robolectric, follows it into MainActivity, waits
 * for the home screen and prints what it shows; then stops the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * JUnitCore is used instead of calling start() directly, because the RobolectricTestRunner
     * must set up the Android environment before any activity can be built.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ApiStandIn api = ApiStandIn.startForTests();
        try {
            System.out.println("API stand-in (stubs.api.ApiStandIn) on " + api.baseUrl());
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // peekNextStartedActivity does not consume the recorded intent, so
            // getNextStartedActivity on the next line still returns it.
            Ui.waitFor("the launcher to open MainActivity", () -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            ViewPager pager = main.findViewById(R.id.home_viewpager);
            // Each of the four conditions is data the printed output depends on: the home
            // fragment, a filled pager, the selected contact and the stored garage.
            Ui.waitFor("the home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment
                    && pager.getAdapter() != null && MainActivity.contact_select != null && SmartCar.getInstance().getGarage() != null);
            // Runs any UI work still queued after the wait, so the texts printed below are
            // settled.
            Ui.idle();

            System.out.println("Screen: " + main.getClass().getSimpleName() + " / HomeFragment");
            printTexts(main.getWindow().getDecorView());
            GridView tiles = main.findViewById(R.id.home_fragment_gridview);
            System.out.println("Cars stored: " + SmartCar.getInstance().getCars().size());
            System.out.println("Menu tiles: " + tiles.getAdapter().getCount());
            System.out.println("Coups de coeur pager pages: " + pager.getAdapter().getCount());
        } finally {
            api.stop();
        }
    }

    /** Prints the text of every shown TextView on screen, in view-tree order. */
    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) return;
        // Only non-empty texts with a visible rectangle on screen are printed, which leaves out
        // TextViews that are clipped or scrolled away.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            // Newlines become spaces so each text stays on a single output line.
            System.out.println("  text: " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, with children in index order, which yields the view-tree order of the
            // javadoc.
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
