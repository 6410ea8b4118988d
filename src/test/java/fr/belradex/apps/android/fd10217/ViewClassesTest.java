/*
 * Drives the app's own views with synthetic touch events and checks the result against the served
 * JSON. The tests cover the price RangeBar on the search panel and the results its maximum
 * selects, and horizontal versus vertical swipes on the home ViewPager. They also check the garage
 * page's text lines, which may carry bullets, and the gallery grid adapter fed with one missing
 * and one existing image. drag is the shared gesture helper. Tests that edit api.data() do so
 * before StartTest.launch, so the app loads the edited values.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.Item_0_FragmentGridViewAdapter;
import fr.belradex.apps.android.fd10217.fragment.Item_0_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_x_Fragment;
import fr.belradex.apps.android.rangeseekbar.RangeBar;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Ui;

/** The app's own views in their screens: price RangeBar, vertical home pager, lists in HTML. */
@RunWith(RobolectricTestRunner.class)
public class ViewClassesTest extends ScreenTestBase {


    /** Touches the view at from, moves in ten steps to to, and lifts there (view coordinates). */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time. The ten MOVE events are 10 ms apart and UP comes at 110
        // ms. For example, a drag from (0, 0) to (100, 50) puts move 3 at (30, 15).
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, toX, toY, 0));
        // Lets any work queued by the gesture run before the caller asserts, such as a label
        // update or a page settling.
        Ui.idle();
    }

    @Test
    public void draggingThePriceMaximumChangesTheLabelAndTheCarsFound() throws Exception {
        JSONArray cars = api.data().getJSONArray("cars");
        // every price of six digits, so that the lowest as text (the bar's minimum) is the lowest
        for (int i = 0; i < cars.length(); i++) {
            // For example, prices 9500 and 13990 compare as text with "13990" first. After adding
            // 100000 they become 109500 and 113990, and text order then agrees with number order.
            cars.getJSONObject(i).put("prix", String.valueOf(100000 + cars.getJSONObject(i).getInt("prix")));
        }
        MainActivity main = StartTest.launch();
        main.findViewById(R.id.search_button).performClick();
        Ui.idle();
        RangeBar<?> bar = main.findViewById(R.id.search_fragment_item_2_rangebar);
        TextView label = main.findViewById(R.id.search_fragment_item_2_textview_2);
        String before = label.getText().toString();
        // The drag coordinates are computed from the bar's size, so a zero width would mean the
        // bar was never laid out.
        assertTrue(bar.getWidth() > 0);

        // From the right end (the maximum's thumb) to the middle.
        drag(bar, bar.getWidth() - 1, bar.getHeight() / 2f, bar.getWidth() / 2f, bar.getHeight() / 2f);
        String after = label.getText().toString();
        // The label must change and match "digits € - digits €", where the digits may contain
        // spaces. The message shows both values on failure.
        assertTrue(before + " -> " + after, !after.equals(before) && after.matches("[\\d ]+ € - [\\d ]+ €"));
        // Removes spaces and € and splits at "-". For example, "109 500 € - 160 000 €" gives
        // ["109500", "160000"].
        String[] bounds = after.replace(" ", "").replace("€", "").split("-");
        // Only the maximum's thumb was dragged, so the part before "-" must be unchanged.
        assertEquals(before.split("-")[0], after.split("-")[0]);
        int max = Integer.parseInt(bounds[1]);

        // Expected results are the nids of termid "1" cars priced at or below the new maximum.
        Set<String> expected = new HashSet<>();
        int occasions = 0;
        for (int i = 0; i < cars.length(); i++) {
            JSONObject car = cars.getJSONObject(i);
            if (!car.getString("termid").equals("1")) continue; // the search's default type
            occasions++;
            if (Integer.parseInt(car.getString("prix")) <= max) expected.add(car.getString("nid"));
        }
        // At least one car of that type must cost more than the maximum, otherwise the filter
        // would not be exercised.
        assertTrue(expected.size() < occasions);

        main.findViewById(R.id.search_panel_button).performClick();
        Ui.waitFor("the search results", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Item_x_Fragment);
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        Set<String> found = new HashSet<>();
        // The grid's items are Car objects, compared with the expected set by nid.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) found.add(((Car) grid.getAdapter().getItem(i)).getNid());
        assertEquals(expected, found);
    }

    @Test
    public void homePagerTurnsOnAVerticalSwipeOnly() {
        MainActivity main = StartTest.launch();
        ViewPager pager = main.findViewById(R.id.home_viewpager);
        Ui.idle();
        int w = pager.getWidth(), h = pager.getHeight();
        // At least two pages are needed for the vertical swipe to move to page 1.
        assertTrue(pager.getAdapter().getCount() > 1 && h > 0);

        // A horizontal swipe from 90% to 10% of the width must leave the pager on page 0. The
        // vertical swipe over the same span must then turn it to page 1.
        drag(pager, w * 0.9f, h / 2f, w * 0.1f, h / 2f);
        assertEquals(0, pager.getCurrentItem());
        drag(pager, w / 2f, h * 0.9f, w / 2f, h * 0.1f);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void frontPageListShowsOneItemALine() throws Exception {
        MainActivity main = StartTest.launch();
        ((ListView) main.findViewById(R.id.navigation_listview)).performItemClick(null, 10, 10);
        // Drawer position 10 opens Item_0_Fragment. Waiting for "Adresse" in garage_tx ensures the
        // garage text has been filled, not just the view created.
        Ui.waitFor("the garage page", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Item_0_Fragment
                && main.findViewById(R.id.garage_tx) != null
                && ((TextView) main.findViewById(R.id.garage_tx)).getText().toString().contains("Adresse"));

        JSONObject garage = api.data().getJSONObject("garage");
        // The garage text is split into lines, and each expected line is built from the served
        // garage fields.
        List<String> lines = Arrays.asList(((TextView) main.findViewById(R.id.garage_tx)).getText().toString().split("\n"));
        for (String item : new String[] {
                "Adresse : " + garage.getString("adress") + ", " + garage.getString("zipcode") + " " + garage.getString("city"),
                "Téléphone : " + garage.getString("tel"),
                "Email : " + garage.getString("email"),
                "Horaires : " + garage.getString("opening_hours")}) {
            // A line may appear bare or prefixed by a bullet (U+2022) and a space, as a list item
            // rendered from HTML.
            assertTrue(item + " in " + lines, lines.contains(item) || lines.contains("\u2022 " + item));
        }
    }

    @Test
    public void galleryGridKeepsOnlyTheImagesThatLoaded() {
        MainActivity main = StartTest.launch();
        // The adapter is used directly, with no fragment, and its galleries point at the served
        // images path.
        Item_0_FragmentGridViewAdapter adapter = new Item_0_FragmentGridViewAdapter(main);
        GridView grid = new GridView(main);
        List<Gallery> galleries = new java.util.ArrayList<>();
        for (String name : new String[] {"missing.png", "shop1.png"}) { // downloaded in this order
            Gallery gallery = new Gallery();
            gallery.setUrl(api.baseUrl() + "images/" + name);
            galleries.add(gallery);
        }
        adapter.setGalleries(galleries);
        // Waits until the last entry is non-null, meaning the download that succeeded has been
        // added.
        Ui.waitFor("the loaded image", () -> adapter.getCount() > 0 && adapter.getItem(adapter.getCount() - 1) != null);
        // Only one entry remains: the missing image was dropped, not kept as an empty item.
        assertEquals(1, adapter.getCount());
        assertTrue(adapter.getView(0, null, grid) != null);
    }
}
