/*
 * Tests SplashActivity, the launcher, and what it stores. The tests check that it finishes and
 * starts MainActivity, fills the home pager with only the favourite cars, and merges a second load
 * into the stored cars. They also check that it refuses to open when the served disable variable
 * is "true", and opens on the stored cars when the API cannot be reached. runSplash and launch are
 * package-level helpers that the other screen tests reuse to get a started MainActivity. Tests
 * edit api.data() before running the launcher. The reload and unreachable tests depend on SmartCar
 * keeping its cars between two launcher runs within one test.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.activity.SplashActivity;
import fr.belradex.apps.android.fd10217.adapter.CoupCoeurAdapter;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.Ui;

/** The launcher: loading, storing the cars, the disabled flag and an unreachable API. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreenTestBase {


    /** Starts the launcher, waits until it has finished, and returns the intent it started. */
    static Intent runSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Finishing is the launcher's last step, so the intent it started can be read once
        // isFinishing is true.
        Ui.waitFor("the launcher to open MainActivity", splash::isFinishing);
        return shadowOf(splash).getNextStartedActivity();
    }

    /** Launcher, then MainActivity from its intent, until the home pager is filled. */
    static MainActivity launch() {
        // MainActivity is built from the launcher's intent so that the extras it carries reach it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, runSplash()).setup().get();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        // The home pager's adapter is set once the home content has loaded, which is the point
        // where callers can start navigating.
        Ui.waitFor("the home pager", () -> pager.getAdapter() != null);
        return main;
    }

    @Test
    public void launcherLoadsAndOpensHomeOnTheCoupsDeCoeur() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitFor("the launcher to finish", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        TextView progress = splash.findViewById(R.id.splash_textview);
        // The progress text is formatted with 100, meaning loading completed before the launcher
        // finished.
        assertEquals(splash.getString(R.string.splash_progress_text, 100), progress.getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        Ui.waitFor("the home pager", () -> pager.getAdapter() != null);

        // Expected favourites are the served cars whose "favorite" is "oui", keyed by nid.
        // optString returns "" for a missing key, so cars without the field are not favourites.
        Set<String> expected = new HashSet<>();
        JSONArray cars = api.data().getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if ("oui".equals(cars.getJSONObject(i).optString("favorite"))) expected.add(cars.getJSONObject(i).getString("nid"));
        }
        // Guards against a pass where both sets are empty.
        assertFalse(expected.isEmpty());
        Set<String> shown = new HashSet<>();
        ((CoupCoeurAdapter) pager.getAdapter()).getItems()
                .forEach(f -> shown.add(((Car) f.getArguments().getParcelable("car")).getNid()));
        // The set comparison would hide duplicate pages, so the page count is checked against the
        // set size as well.
        assertEquals(expected, shown);
        assertEquals(expected.size(), pager.getAdapter().getCount());
    }

    @Test
    public void homeIsShownOnceOnAFreshStartAndNotAgainOnRecreation() {
        MainActivity first = launch();
        ((ListView) first.findViewById(R.id.navigation_listview)).performItemClick(null, 11, 11);
        Ui.waitFor("the contact screen", () -> first.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Item_6_Fragment);

        // A second launch from a fresh launcher run must show HomeFragment even though the first
        // instance navigated to the contact screen. MainActivity's static fields may still hold
        // that navigation.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, runSplash()).setup();
        Ui.idle();
        assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        // recreate rebuilds the activity as a configuration change would. Home must stay, and the
        // back stack must hold exactly one entry, so home was not pushed a second time.
        again.recreate();
        Ui.idle();
        assertTrue(again.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(1, again.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void reloadKeepsFavouritesUpdatesCarsAndDeletesTheOnesNoLongerServed() throws Exception {
        // The first load stores the served cars, so the local favourite flag can be set on a
        // stored row.
        runSplash();
        JSONArray cars = api.data().getJSONArray("cars");
        JSONObject kept = cars.getJSONObject(0);
        String removed = cars.getJSONObject(1).getString("nid");
        // The favourite is marked locally ("1"). The served price of the same car is then changed,
        // and the second car is dropped from the served list.
        SmartCar.getInstance().updateCar(kept.getString("nid"), "1");
        kept.put("prix", "12345");
        cars.remove(1);

        runSplash();

        Map<String, Car> stored = new HashMap<>();
        for (Car car : SmartCar.getInstance().getCars()) stored.put(car.getNid(), car);
        // The stored count equal to the shortened served list, plus a null lookup for the removed
        // nid, shows that the reload deleted the car no longer served.
        assertEquals(cars.length(), stored.size());
        assertNull(stored.get(removed));
        Car car = stored.get(kept.getString("nid"));
        // The local favourite survives the reload while the price takes the newly served value.
        assertEquals("1", car.isFavori());
        assertEquals("12345", car.getPrix());
    }

    @Test
    public void disabledAppSaysSoAndCloses() throws Exception {
        // With the served variable mobileapp_mode_disable set to "true", the launcher must toast
        // splash_disabled_text and start no activity.
        api.data().getJSONObject("variables").put("mobileapp_mode_disable", "true");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Ui.waitFor("the launcher to close", splash::isFinishing);
        assertEquals(splash.getString(R.string.splash_disabled_text), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableApiOpensTheAppOnTheStoredCars() throws Exception {
        runSplash();
        int stored = api.data().getJSONArray("cars").length();
        // api is set to null so the @After in ScreenTestBase, which stops only a non-null api,
        // does not stop the server a second time.
        api.stop();
        api = null;
        // With no server, the launcher still opens MainActivity, and SmartCar still holds the
        // number of cars stored by the first run.
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
        assertEquals(stored, SmartCar.getInstance().getCars().size());
    }
}
