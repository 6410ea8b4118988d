/*
 * Covers two screens reached from MainActivity after StartTest.launch. The first test opens the
 * drawer's notifications row and compares every list row with the served notifications, using the
 * message and the French long-form date kept in DATES. The second test opens a car's detail
 * sub-fragment through selectSubFragment, clicks its second image, and follows the intent
 * Robolectric recorded into a GalleryActivity. It then checks that the gallery has one page per
 * image and opens on the clicked one.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.activity.GalleryActivity;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.Item_X_SubFragment_ViewPagerAdapter;
import fr.belradex.apps.android.fd10217.adapter.ScreenSlidePagerAdapter;
import fr.belradex.apps.android.fd10217.fragment.Item_Notif_Fragment;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Ui;

/** The notifications screen from the drawer, and the gallery from a car's detail. */
@RunWith(RobolectricTestRunner.class)
public class NotifGalleryTest extends ScreenTestBase {


    /** The date_add values of stubs/api/data.json in NotifAdapter's French long form. */
    private static final String[] DATES = {"Jeudi 02 mai 2024 à 09h30", "Lundi 15 avril 2024 à 14h05", "Vendredi 01 mars 2024 à 08h00"};

    @Test
    public void drawerRowShowsTheNotificationsWithTheirDates() throws Exception {
        MainActivity main = StartTest.launch();
        ListView nav = main.findViewById(R.id.navigation_listview);
        // Drawer position 3 is expected to open Item_Notif_Fragment, as the wait below checks.
        nav.performItemClick(null, 3, 3);

        JSONArray notifs = api.data().getJSONArray("notifications");
        // The list fills after the fragment appears, so the adapter count is also waited on. This
        // keeps the row loop from running against a partly filled list.
        Ui.waitFor("the notifications", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Item_Notif_Fragment
                && ((ListView) main.findViewById(R.id.notif_listview)).getAdapter().getCount() == notifs.length());
        // The title bar must show the string for navigation item 9.
        assertEquals(main.getString(R.string.navigation_item_9_fragment_text),
                ((TextView) main.findViewById(R.id.title_bar_textview)).getText().toString());

        ListView list = main.findViewById(R.id.notif_listview);
        // Rows are matched to served notifications by index, so the adapter must keep the served
        // order. DATES has three entries, so serving more than three notifications makes DATES[i]
        // throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < notifs.length(); i++) {
            // Passing a null convertView builds a fresh row for each index without the ListView
            // having to lay it out.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(notifs.getJSONObject(i).getString("message"), ((TextView) row.findViewById(R.id.textView_body)).getText().toString());
            assertEquals(DATES[i], ((TextView) row.findViewById(R.id.textView_date)).getText().toString());
        }
    }

    @Test
    public void secondImageOfADetailOpensTheGalleryOnIt() {
        MainActivity main = StartTest.launch();
        // Picks the first stored car with at least two images; get() throws NoSuchElementException
        // if the served data has none.
        Car car = SmartCar.getInstance().getCars().stream().filter(c -> c.getImages() != null && c.getImages().length > 1).findFirst().get();
        Bundle args = new Bundle();
        args.putParcelable("car", car);
        // The car is passed under the "car" key, the argument the detail sub-fragment reads.
        main.selectSubFragment(main, args);

        // Waits until page 1's fragment has a view, because the click below needs its image view.
        Ui.waitFor("the detail's image pages", () -> {
            ViewPager pager = main.findViewById(R.id.item_x_item_subfragment_layout_viewpager);
            return pager != null && pager.getAdapter() != null && ((Item_X_SubFragment_ViewPagerAdapter) pager.getAdapter()).getItem(1).getView() != null;
        });
        ViewPager pager = main.findViewById(R.id.item_x_item_subfragment_layout_viewpager);
        Fragment second = ((Item_X_SubFragment_ViewPagerAdapter) pager.getAdapter()).getItem(1);
        second.getView().findViewById(R.id.item_x_subfragment_item_imageview).performClick();

        // getNextStartedActivity takes the intent Robolectric recorded when the click started an
        // activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The gallery is built from that exact intent, so its extras reach GalleryActivity as they
        // would on a device.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        ViewPager pages = gallery.findViewById(R.id.gallery_viewpager);
        assertEquals(car.getImages().length, pages.getAdapter().getCount());
        // Page 1 is the index of the clicked second image, and its fragment's "urlimage" argument
        // must be that image's URL.
        assertEquals(1, pages.getCurrentItem());
        Fragment shown = ((ScreenSlidePagerAdapter) pages.getAdapter()).getItem(1);
        assertEquals(car.getImages()[1], shown.getArguments().getString("urlimage"));
    }
}
