/*
 * Drives MainActivity under Robolectric the way a user would, and checks what each screen shows
 * against the served data. Each test that edits the fixture does so through api.data() before
 * start, because StartTest.launch stores the served cars in the SmartCar singleton; cars, nids and
 * sortedBy then build their expected lists from that stored copy. Navigation is asynchronous, so
 * every step waits on a condition: waitShown polls for a fragment in the container with its view
 * built and the matching title bar, and settle advances the main looper and draws the window. The
 * main field is set by start and reassigned by the relaunch in the favourite test.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.CoupCoeurAdapter;
import fr.belradex.apps.android.fd10217.adapter.HomeFragmentGridViewAdapter;
import fr.belradex.apps.android.fd10217.customClass.VerticalViewPager;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;
import fr.belradex.apps.android.fd10217.fragment.Item_0_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_1_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_Notif_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_x_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Mention_fragment;
import fr.belradex.apps.android.fd10217.fragment.subfragment.Coup_coeur_fragment;
import fr.belradex.apps.android.fd10217.fragment.subfragment.Item_x_SubFragment;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Ui;

/** Browsing as a user does: home, drawer, car lists and their sorts, car detail, search drawer. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends ScreenTestBase {

    /**
     * Set by start and replaced on relaunch, so a view found before a relaunch belongs to the old
     * activity.
     */
    private MainActivity main;

    /**
     * Runs before any test body, so the property is already in place when start launches the
     * activity.
     */
    @Before
    public void setUp() {
        // a selection reaches the listener after layout, with its view, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Clearing the property stops it from leaking into later tests that run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void homeShowsTilesAndCoupsDeCoeurWhoseLinkOpensTheDetail() {
        start();
        GridView tiles = main.findViewById(R.id.home_fragment_gridview);
        // The captions and screens arrays below rely on exactly six tiles, one per index.
        assertEquals(6, tiles.getAdapter().getCount());
        int[] captions = {R.string.home_item_0_fragment_text, R.string.home_item_1_fragment_text, R.string.home_item_2_fragment_text,
                R.string.home_item_3_fragment_text, R.string.home_item_4_fragment_text, R.string.home_item_5_fragment_text};
        for (int i = 0; i < 6; i++) {
            // Passing a null convertView makes the adapter build a fresh tile, so the check does
            // not depend on which tiles are laid out.
            View tile = tiles.getAdapter().getView(i, null, tiles);
            assertEquals(main.getString(captions[i]), text(tile, R.id.home_item_1_fragment_textview));
            assertNotNull(((ImageView) tile.findViewById(R.id.home_item_1_fragment_imageview)).getDrawable());
        }

        VerticalViewPager pager = main.findViewById(R.id.home_viewpager);
        List<Coup_coeur_fragment> pages = ((CoupCoeurAdapter) pager.getAdapter()).getItems();
        LinearLayout dots = main.findViewById(R.id.home_fragment_linear_radiobutton);
        assertEquals(3, dots.getChildCount());
        // The nids are sorted before comparing, because only the set of coups de coeur matters
        // here and not the page order.
        assertEquals(Arrays.asList("101", "104", "106"), pages.stream().map(p -> ((Car) p.getArguments().getParcelable("car")).getNid()).sorted().collect(Collectors.toList()));
        View page = pages.get(0).getView();
        Car car = pages.get(0).getArguments().getParcelable("car");
        // grouped turns the raw price into the screen form; for example, "8900" becomes "8 900 €".
        assertEquals(grouped(car.getPrix()) + " €", text(page, R.id.vp_price_tx));
        assertEquals(car.getTitle().toUpperCase(), text(page, R.id.vp_titlecar_tx));
        TextView title = page.findViewById(R.id.vp_titlecar_tx);
        // The title is cut with an ellipsis on a single line and laid out to the left of the
        // price, so a long title cannot run over it.
        assertEquals(Arrays.asList(TextUtils.TruncateAt.END, 1, R.id.vp_price_tx), Arrays.asList(title.getEllipsize(), title.getMaxLines(),
                ((RelativeLayout.LayoutParams) title.getLayoutParams()).getRule(RelativeLayout.LEFT_OF)));
        assertEquals("Année : " + car.getAnnee(), text(page, R.id.home_vp_year_tx));
        assertEquals(grouped(car.getKilometrage()) + " km", text(page, R.id.vp_kilometrage_tx));

        // Tapping the third dot moves the pager to index 2 and selects that dot alone.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected() && !dots.getChildAt(0).isSelected());
        // The view of page 0, captured earlier, still opens its own car's detail even though the
        // pager now shows page 2.
        page.findViewById(R.id.home_vp_link_tx).performClick();
        waitShown(Item_x_SubFragment.class, R.string.navigation_item_4_fragment_text);
        assertEquals(car.getTitle(), text(main, R.id.sub_title_tx));

        // Tile 4 opens the contact screen, tiles 2, 3 and 5 open car lists, and tile 1's screen
        // has its own title string.
        Class<?>[] screens = {Item_0_Fragment.class, Item_1_Fragment.class, Item_x_Fragment.class, Item_x_Fragment.class, Item_6_Fragment.class, Item_x_Fragment.class};
        int[] titles = {R.string.home_item_0_fragment_text, R.string.item_1_fragment_title_text, R.string.home_item_2_fragment_text,
                R.string.home_item_3_fragment_text, R.string.home_item_4_fragment_text, R.string.home_item_5_fragment_text};
        for (int i = 0; i < 6; i++) {
            tapTile(i);
            waitShown(screens[i], titles[i]);
            // Tile 2 lists the new cars and tile 3 the used ones, each in descending nid order, as
            // nids builds them.
            if (i == 2) assertEquals(nids(Car.Type.NEUF.toString()), listed());
            if (i == 3) assertEquals(nids(Car.Type.OCCASION.toString()), listed());
        }
        // The loop ends on tile 5, the favourites. With none stored, the loading layout stays
        // visible and carries the empty-favourites message.
        assertEquals(View.VISIBLE, main.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(main.getString(R.string.no_vehicule_favori_list_text), text(main, R.id.loading_layout_textview));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndBackClosesTheDrawerFirst() throws Exception {
        start();
        ListView nav = main.findViewById(R.id.navigation_listview);
        // There are thirteen rows; 4 and 9 are separators and are disabled.
        assertEquals(13, nav.getAdapter().getCount());
        assertFalse(nav.getAdapter().getView(4, null, nav).isEnabled());
        assertFalse(nav.getAdapter().getView(9, null, nav).isEnabled());

        // Row 2 (share) and the separators 4 and 9 are left out here and tested further down.
        int[] rows = {0, 1, 3, 5, 6, 7, 8, 10, 11, 12};
        Class<?>[] screens = {Item_x_Fragment.class, Item_1_Fragment.class, Item_Notif_Fragment.class, Item_x_Fragment.class, Item_x_Fragment.class,
                Item_x_Fragment.class, Item_x_Fragment.class, Item_0_Fragment.class, Item_6_Fragment.class, Mention_fragment.class};
        int[] titles = {R.string.item_8_fragment_title_text, R.string.item_1_fragment_title_text, R.string.navigation_item_9_fragment_text,
                R.string.item_5_fragment_title_text, R.string.item_4_fragment_title_text, R.string.item_3_fragment_title_text,
                R.string.item_2_fragment_title_text, R.string.item_0_fragment_title_text, R.string.item_6_fragment_title_text,
                R.string.navigation_item_10_fragment_text};
        // Expected nids for each row, in the order the screen lists them; null skips the list
        // check, and row 0 must show an empty list.
        String[][] lists = {{}, null, null, {"105", "104", "102"}, {"106", "104", "101"},
                {"108", "106", "103", "102", "101"}, {"107", "105", "104"}, null, null, null};
        for (int i = 0; i < rows.length; i++) {
            openDrawer();
            nav.performItemClick(null, rows[i], rows[i]);
            waitShown(screens[i], titles[i]);
            // Each row's label must equal the title of the screen it opens.
            assertEquals(main.getString(titles[i]), text(nav.getAdapter().getView(rows[i], null, nav), R.id.navigation_item_textview));
            if (lists[i] != null) assertEquals(Arrays.asList(lists[i]), listed());
        }

        // separators do nothing and leave the drawer open
        Fragment before = shown();
        openDrawer();
        nav.performItemClick(null, 4, 4);
        // Waits in real time and then idles, so any navigation the separator might post would have
        // run before the comparison.
        Thread.sleep(400);
        Ui.idle();
        assertEquals(before, shown());
        assertTrue(main.isDrawerOpened());

        // back closes the drawer, and only then goes back
        main.onBackPressed();
        settle();
        assertFalse(main.isDrawerOpened());
        assertEquals(before, shown());
        // The second back returns to the screen shown before the legal notice, which is the one
        // row 11 opened.
        main.onBackPressed();
        waitShown(Item_6_Fragment.class, R.string.item_6_fragment_title_text);

        // the share row offers the chooser
        canHandle(new Intent(Intent.ACTION_SEND), "text/plain", null);
        openDrawer();
        nav.performItemClick(null, 2, 2);
        // peekNextStartedActivity only looks; getNextStartedActivity below removes the intent from
        // the queue.
        Ui.waitFor("the share chooser", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.item_7_fragment_share_text)));

        main.findViewById(R.id.top_bar_home).performClick();
        Ui.waitFor("home", () -> shown() instanceof HomeFragment);
    }

    @Test
    public void usedCarsListSortsAndKeepsTheChosenSort() throws Exception {
        start();
        tapTile(3);
        waitShown(Item_x_Fragment.class, R.string.home_item_3_fragment_text);
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        // Takes car 101 from the singleton, so the expected price and mileage follow whatever the
        // fixture served.
        Car car = cars().stream().filter(c -> c.getNid().equals("101")).findFirst().get();
        // The row is built at 101's current position, because the default sort decides where it
        // sits.
        View row = grid.getAdapter().getView(listed().indexOf("101"), null, grid);
        assertEquals("PEUGEOT 208", text(row, R.id.item_x_item_fragment_textview_1));
        assertEquals(grouped(car.getPrix()) + " €", text(row, R.id.item_x_item_fragment_textview_2));
        assertEquals("2017 / " + grouped(car.getKilometrage()) + " KM", text(row, R.id.item_x_item_info_tx));

        View panel = main.findViewById(R.id.item_x_tri_layout);
        main.findViewById(R.id.item_x_tri_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        main.findViewById(R.id.item_x_tri_button).performClick();
        // Hiding only takes effect once the looper has run, so the panel is checked after settle.
        settle();
        assertEquals(View.GONE, panel.getVisibility());

        main.findViewById(R.id.item_x_tri_button).performClick();
        // The third sort option closes the panel and orders the cars by price from the highest
        // down; negating the price makes sortedBy's ascending order match that.
        main.findViewById(R.id.item_x_tri_rb_3).performClick();
        settle();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(sortedBy(c -> -Double.parseDouble(c.getPrix())), listed());

        main.findViewById(R.id.top_bar_home).performClick();
        Ui.waitFor("home", () -> shown() instanceof HomeFragment);
        tapTile(3);
        waitShown(Item_x_Fragment.class, R.string.home_item_3_fragment_text);
        // Leaving through home and coming back keeps the chosen sort, and the label beside the
        // button shows that sort's text in lower case after a space.
        assertEquals(sortedBy(c -> -Double.parseDouble(c.getPrix())), listed());
        assertEquals(" " + main.getString(R.string.item_x_tri_prix_down).toLowerCase(), text(main, R.id.item_x_tri_textview_center));
    }

    @Test
    public void carDetailShowsTheCarAndItsActionsWork() throws Exception {
        start();
        openUsedCar("101");

        JSONObject json = carJson("101");
        assertEquals(grouped(json.getString("prix")) + " €", text(main, R.id.item_x_item_subfragment_textview_0));
        assertEquals(json.getString("title"), text(main, R.id.sub_title_tx));
        assertEquals("Année 2017", text(main, R.id.sub_text_year));
        assertEquals("68 500 KM", text(main, R.id.sub_text_kilo));
        // These are car 101's twelve values; the next assertion checks that the label column has
        // the same count.
        assertEquals(Arrays.asList("VO-101", "Citadine", "Essence", "4 cv", "82 ch", "Active", "Manuelle", "Peugeot", "208", "12 mois", "5", "2"),
                texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field_2)));
        assertEquals(12, ((ViewGroup) main.findViewById(R.id.item_x_item_subfragment_dynamic_field)).getChildCount());
        assertEquals(main.getString(R.string.item_x_item_subfragment_dynamic_field_10_text),
                texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field)).get(0));
        JSONArray equip = json.getJSONArray("equipements");
        // Equipment alternates between two columns: indexes 0, 2 and 4 go to the first, indexes 1
        // and 3 to the second.
        assertEquals(Arrays.asList(equip.getString(0), equip.getString(2), equip.getString(4)), texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field_3)));
        assertEquals(Arrays.asList(equip.getString(1), equip.getString(3)), texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field_4)));
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.sub_linear_radio)).getChildCount());
        // For car 101 only the sub_text_cc badge is visible.
        assertEquals(View.GONE, main.findViewById(R.id.sub_text_new).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.sub_text_liaison).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.sub_text_cc).getVisibility());

        main.findViewById(R.id.sub_fav_icone).performClick();
        assertEquals("Ajouté aux favoris", ShadowToast.getTextOfLatestToast());
        // The favourite flag is stored on the singleton's car as "1", which is what the favourites
        // list reads later.
        assertTrue(cars().stream().anyMatch(c -> c.getNid().equals("101") && c.isFavori().equals("1")));

        // The call needs both the CALL_PHONE permission and an activity for the tel scheme;
        // without either, no activity would be recorded.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        canHandle(new Intent(Intent.ACTION_CALL), null, "tel");
        main.findViewById(R.id.sub_tel_icone).performClick();
        assertEquals("tel:0478000000", shadowOf(main).getNextStartedActivity().getDataString());

        // The message goes out as an smsto intent, with the garage mobile in "address" and the car
        // title and price in "sms_body".
        canHandle(new Intent(Intent.ACTION_VIEW), null, "smsto");
        main.findViewById(R.id.sub_msg_icone).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("0600000000", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains(json.getString("title") + "\nPrix: 8900€"));

        canHandle(new Intent(Intent.ACTION_SEND), "text/plain", null);
        String link = main.getString(R.string.url_site) + "vehicules-occasion/peugeot-208-1-2-puretech-82-active-101.html";
        // Each attempt taps share again and consumes the chooser it starts; the wait ends once the
        // text ends with the car's site link after a blank line.
        Ui.waitFor("the shared text with both paths", () -> {
            main.findViewById(R.id.sub_share_icone).performClick();
            Intent chooser = shadowOf(main).getNextStartedActivity();
            return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\n" + link);
        });

        // The contact icon opens the contact form with the car's title as the only interest choice
        // and a preset message.
        main.findViewById(R.id.sub_contact_icone).performClick();
        waitShown(Item_6_Fragment.class, R.string.item_6_fragment_title_text);
        Spinner interest = main.findViewById(R.id.item_1_fragment_spinner_2);
        assertEquals(1, interest.getAdapter().getCount());
        assertEquals(json.getString("title"), interest.getAdapter().getItem(0));
        assertEquals(main.getString(R.string.msg_interest_car), text(main, R.id.item_1_fragment_edittext_4));
    }

    @Test
    public void leavingHomeBeforeItsCarsAreLoadedIsSafe() throws Exception {
        start();
        tapTile(0);
        waitShown(Item_0_Fragment.class, R.string.home_item_0_fragment_text);
        main.findViewById(R.id.top_bar_home).performClick();
        // Runs pending transactions now, so the home screen is already in the container before
        // back is pressed.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof HomeFragment);
        main.onBackPressed(); // before the home's cars have come
        // Gives the late car load time to arrive; the back navigation must still win, leaving
        // Item_0_Fragment shown.
        Thread.sleep(500);
        settle();
        assertTrue(shown() instanceof Item_0_Fragment);
    }

    @Test
    public void callDialsTheMobileWhenTheGarageHasNoLandline() throws Exception {
        // Changing the fixture before start blanks the landline, so the call falls back to the
        // mobile number the SMS also uses.
        api.data().getJSONObject("garage").put("tel", "");
        start();
        openUsedCar("101");
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        canHandle(new Intent(Intent.ACTION_CALL), null, "tel");
        main.findViewById(R.id.sub_tel_icone).performClick();
        assertEquals("tel:0600000000", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void searchDrawerListsExactlyTheMatchingCars() {
        start();
        DrawerLayout drawer = main.findViewById(R.id.search_drawer);
        View panel = main.findViewById(R.id.search_frag);
        main.findViewById(R.id.search_button).performClick();
        settle();
        // The first back closes the search drawer and leaves the home screen in place.
        main.onBackPressed(); // closes the drawer only
        settle();
        assertFalse(drawer.isDrawerOpen(panel));
        assertTrue(shown() instanceof HomeFragment);
        main.findViewById(R.id.search_button).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(panel));

        Spinner brand = main.findViewById(R.id.search_fragment_item_1_spinner_1);
        Spinner model = main.findViewById(R.id.search_fragment_item_1_spinner_2);
        // Brands appear once each, in alphabetical order, after the placeholder entry.
        assertEquals(Arrays.asList(main.getString(R.string.spinner_text_marquer_default), "Citroën", "Dacia", "Peugeot", "Porsche", "Renault"), items(brand));
        // Index 5 is the fifth brand after the placeholder, and choosing it fills the model
        // spinner with that brand's models.
        select(brand, 5);
        assertEquals(Arrays.asList(main.getString(R.string.spinner_text_default), "Clio", "Mégane", "Twingo"), items(model));
        List<String> years = Arrays.asList("2012", "2017", "2019", "2021", "2024");
        assertEquals(years, items(main.findViewById(R.id.search_fragment_item_4_spinner_1)));
        assertEquals(years, items(main.findViewById(R.id.search_fragment_item_4_spinner_2)));
        // the lowest price is the lowest as text ("104900" < "4500"), the highest as a number
        assertEquals("104 900 € - 104 901 €", text(main, R.id.search_fragment_item_2_textview_2));
        assertEquals("0Km - 152 300 Km", text(main, R.id.search_fragment_item_3_textview_2));

        // Used is the default car type; the two type views act as an exclusive pair.
        View used = main.findViewById(R.id.relative_car_type_0);
        View fresh = main.findViewById(R.id.relative_car_type_1);
        assertTrue(used.isSelected());
        fresh.performClick();
        assertTrue(fresh.isSelected() && !used.isSelected());
        used.performClick();
        assertTrue(used.isSelected() && !fresh.isSelected());

        select(brand, 0); // any brand
        // Choosing 2019 as the lower year narrows the upper spinner to 2019 and later, which is
        // years.subList(2, 5); index 1 of that narrowed list is 2021.
        select(main.findViewById(R.id.search_fragment_item_4_spinner_1), 2); // from 2019
        assertEquals(years.subList(2, 5), items(main.findViewById(R.id.search_fragment_item_4_spinner_2)));
        select(main.findViewById(R.id.search_fragment_item_4_spinner_2), 1); // to 2021
        main.findViewById(R.id.search_panel_button).performClick();
        waitShown(Item_x_Fragment.class, R.string.item_search_fragment_title_text);
        assertEquals(Arrays.asList("106"), listed()); // inside the price label: not 102 nor 103 (cheaper), nor 108 (2012)
        settle();
        // Running a search closes the drawer once the results are shown.
        assertFalse(drawer.isDrawerOpen(panel));

        main.findViewById(R.id.search_button).performClick();
        settle();
        assertTrue(drawer.isDrawerOpen(panel));
        // New cars with the chosen brand and its first model match nothing, so the list is empty
        // and shows the empty-category message.
        main.findViewById(R.id.relative_car_type_1).performClick();
        select(main.findViewById(R.id.search_fragment_item_1_spinner_1), 5);
        select(main.findViewById(R.id.search_fragment_item_1_spinner_2), 1);
        // The results fragment is kept so the wait can tell the new results screen from the old
        // one.
        Fragment results = shown();
        main.findViewById(R.id.search_panel_button).performClick();
        Ui.waitFor("the new results", () -> shown() != results && shown() instanceof Item_x_Fragment && shown().getView() != null);
        assertEquals(Arrays.asList(), listed());
        assertEquals(main.getString(R.string.no_vehicule_categorie_list_text), text(main, R.id.loading_layout_textview));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void eachSortOrdersTheCarsAsTriListeSays() {
        start();
        tapTile(3);
        waitShown(Item_x_Fragment.class, R.string.home_item_3_fragment_text);
        // The keys follow the options in order: highest nid first, price up, price down, mileage
        // up, newest year first. Negating a key turns a descending order into an ascending one, so
        // one natural-order check covers every option.
        List<Function<Car, Double>> keys = Arrays.asList(
                c -> -Double.parseDouble(c.getNid()),
                c -> Double.parseDouble(c.getPrix()),
                c -> -Double.parseDouble(c.getPrix()),
                c -> Double.parseDouble(c.getKilometrage()),
                c -> -Double.parseDouble(c.getAnnee()));
        int[] choices = {R.id.item_x_tri_rb_1, R.id.item_x_tri_rb_2, R.id.item_x_tri_rb_3, R.id.item_x_tri_rb_4, R.id.item_x_tri_rb_5};
        // The order 2, 3, 4, 5, 1 makes every click change the sort, ending on the first option.
        for (int choice : new int[] {2, 3, 4, 5, 1}) {
            main.findViewById(choices[choice - 1]).performClick();
            List<Car> shown = listedCars();
            List<Double> got = shown.stream().map(keys.get(choice - 1)).collect(Collectors.toList());
            List<Double> want = new ArrayList<>(got);
            want.sort(Comparator.naturalOrder());
            assertEquals("sort " + choice, want, got);
            // Every sort must keep all five used cars, neither dropping nor duplicating any.
            assertEquals(5, shown.size());
        }
    }

    @Test
    public void favouriteStaysAfterAReloadUntilRemoved() {
        start();
        VerticalViewPager pager = main.findViewById(R.id.home_viewpager);
        Coup_coeur_fragment page = ((CoupCoeurAdapter) pager.getAdapter()).getItems().get(0);
        String nid = ((Car) page.getArguments().getParcelable("car")).getNid();
        page.getView().findViewById(R.id.home_vp_link_tx).performClick();
        waitShown(Item_x_SubFragment.class, R.string.navigation_item_4_fragment_text);
        main.findViewById(R.id.sub_fav_icone).performClick();

        // The relaunch replaces main; only the favourite stored before it can explain why the list
        // still holds this nid.
        main = StartTest.launch(); // a reload: the launcher stores the served cars again
        tapTile(5);
        waitShown(Item_x_Fragment.class, R.string.home_item_5_fragment_text);
        assertEquals(Arrays.asList(nid), listed());
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Ui.waitFor("the detail", () -> shown() instanceof Item_x_SubFragment && shown().getView() != null);
        // Removing the favourite from the detail toasts, and going back must rebuild the
        // favourites list, which is now empty.
        main.findViewById(R.id.sub_fav_icone).performClick();
        assertEquals("Retiré des favoris.", ShadowToast.getTextOfLatestToast());
        main.onBackPressed();
        Ui.waitFor("the favourites again", () -> shown() instanceof Item_x_Fragment && shown().getView() != null);
        assertEquals(Arrays.asList(), listed());
        assertEquals(main.getString(R.string.no_vehicule_favori_list_text), text(main, R.id.loading_layout_textview));
    }

    @Test
    public void detailLeavesOutNullValuesAndShowsBothBadges() throws Exception {
        JSONObject json = carJson("103");
        // Edits car 103 before start: three values become the text "null", categorie becomes
        // empty, and both flags become "oui".
        for (String key : new String[] {"reference", "carburant", "puissance-fiscale"}) json.put(key, "null");
        json.put("categorie", "").put("nouveaute", "oui").put("favorite", "oui");
        start();
        ListView nav = main.findViewById(R.id.navigation_listview);
        openDrawer();
        nav.performItemClick(null, 5, 5);
        waitShown(Item_x_Fragment.class, R.string.item_5_fragment_title_text);
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        int pos = listed().indexOf("103");
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        waitShown(Item_x_SubFragment.class, R.string.navigation_item_3_fragment_text);

        // Fields holding "null" or an empty value are left out, leaving only the brand and model.
        assertEquals(Arrays.asList("Renault", "Mégane"), texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field_2)));
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.item_x_item_subfragment_dynamic_field)).getChildCount());
        // With no equipment shown, the first column holds the "Non communiqué" placeholder and the
        // second stays empty.
        assertEquals(Arrays.asList("Non communiqué"), texts(main.findViewById(R.id.item_x_item_subfragment_dynamic_field_3)));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.item_x_item_subfragment_dynamic_field_4)).getChildCount());
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.sub_linear_radio)).getChildCount());
        // Both "oui" flags, together with the car's own state, make all three badges visible.
        for (int id : new int[] {R.id.sub_text_new, R.id.sub_text_liaison, R.id.sub_text_cc}) {
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        }
    }

    @Test
    public void pricesAreGroupedByThousands() throws Exception {
        String[] prices = {"950", "1250000", "12500"};
        String[] nids = {"101", "104", "106"}; // the coups de coeur
        // Gives the three coups de coeur prices of three, seven and five digits, to check grouping
        // at each length.
        for (int i = 0; i < 3; i++) carJson(nids[i]).put("prix", prices[i]);
        start();
        VerticalViewPager pager = main.findViewById(R.id.home_viewpager);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Jumps without scrolling and then idles, so each page's view exists before its price
            // is read.
            pager.setCurrentItem(i, false);
            Ui.idle();
            shown.add(text(((CoupCoeurAdapter) pager.getAdapter()).getItems().get(i).getView(), R.id.vp_price_tx));
        }
        // The texts are compared sorted because page order is not fixed; "1 250 000 €" sorts
        // before "12 500 €" because a space comes before "2".
        shown.sort(Comparator.naturalOrder());
        assertEquals(Arrays.asList("1 250 000 €", "12 500 €", "950 €"), shown);

        // Tile 2 is the new-cars list, which includes car 104 with its seven-digit price.
        tapTile(5 - 3); // new cars: 104 among them
        waitShown(Item_x_Fragment.class, R.string.home_item_2_fragment_text);
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        int pos = listed().indexOf("104");
        assertEquals("1 250 000 €", text(grid.getAdapter().getView(pos, null, grid), R.id.item_x_item_fragment_textview_2));
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        waitShown(Item_x_SubFragment.class, R.string.navigation_item_2_fragment_text);
        assertEquals("1 250 000 €", text(main, R.id.item_x_item_subfragment_textview_0));
        // only numbers are grouped: a word passes as it is
        assertEquals("Prix€", TextUtil.templateObject(main, R.string.item_x_item_fragment_textview_2_text, "Prix").toString());
    }

    @Test
    public void scrolledRowsAreReusedOnlyForRowsOfTheirKind() {
        start();
        ListView nav = main.findViewById(R.id.navigation_listview);
        // Lays out the drawer from every starting row at a height that fits only a few rows, so
        // scrolling reuses views; each reused row must still match its own kind.
        for (int first = 0; first < 13; first++) {
            nav.setSelection(first);
            layOut(nav);
            for (int i = 0; i < nav.getChildCount(); i++) {
                int position = nav.getFirstVisiblePosition() + i;
                View row = nav.getChildAt(i);
                // Separators must be disabled and hide their arrow, and every other row must show
                // it, whatever view it reused.
                boolean separator = position == 4 || position == 9;
                assertEquals("row " + position, !separator, row.isEnabled());
                assertEquals("row " + position, separator ? View.GONE : View.VISIBLE, row.findViewById(R.id.arrow_view).getVisibility());
            }
        }

        List<HomeFragment.Item> items = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            // Every third tile uses the middle style and the rest use bottom_left, so the two
            // kinds mix in each row of two.
            HomeFragment.Item item = new HomeFragment.Item(i % 3 == 0 ? HomeFragment.Item.Style.middle : HomeFragment.Item.Style.bottom_left);
            item.setText("tile " + i);
            items.add(item);
        }
        HomeFragmentGridViewAdapter adapter = new HomeFragmentGridViewAdapter(main);
        adapter.setItems(items);
        GridView grid = new GridView(main);
        grid.setNumColumns(2);
        grid.setAdapter(adapter);
        // Moves two at a time because the grid has two columns.
        for (int first = 0; first < 12; first += 2) {
            grid.setSelection(first);
            layOut(grid);
            for (int i = 0; i < grid.getChildCount(); i++) {
                int position = grid.getFirstVisiblePosition() + i;
                // Middle tiles show their text in the home_item_0 text view and the others in the
                // home_item_1 one; a tile built from a reused view of the other kind would fail
                // this.
                int id = position % 3 == 0 ? R.id.home_item_0_fragment_textview : R.id.home_item_1_fragment_textview;
                assertEquals("tile " + position, text(grid.getChildAt(i), id));
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private void start() {
        main = StartTest.launch();
        // The screens read the garage and MainActivity.contact_select, so tests wait for both
        // before touching anything.
        Ui.waitFor("the garage and the contact options", () -> SmartCar.getInstance().getGarage() != null && MainActivity.contact_select != null);
    }

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void waitShown(Class<?> screen, int title) {
        // All three must hold: the right fragment class, its view created, and the title bar
        // showing the expected string.
        Ui.waitFor(screen.getSimpleName() + " titled " + main.getString(title), () -> screen.isInstance(shown()) && shown().getView() != null
                && main.getString(title).equals(text(main, R.id.title_bar_textview)));
    }

    private void tapTile(int i) {
        // Goes home first when another screen is shown, because the tiles exist only on the home
        // screen.
        if (!(shown() instanceof HomeFragment)) {
            main.findViewById(R.id.top_bar_home).performClick();
            Ui.waitFor("home", () -> shown() instanceof HomeFragment && shown().getView() != null);
        }
        GridView tiles = main.findViewById(R.id.home_fragment_gridview);
        tiles.performItemClick(tiles.getAdapter().getView(i, null, tiles), i, i);
    }

    /** Opens the used cars from their home tile, then the detail of the car with this nid. */
    private void openUsedCar(String nid) {
        tapTile(3);
        waitShown(Item_x_Fragment.class, R.string.home_item_3_fragment_text);
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        int pos = listed().indexOf(nid);
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
        waitShown(Item_x_SubFragment.class, R.string.navigation_item_3_fragment_text);
    }

    private void openDrawer() {
        main.findViewById(R.id.top_bar_burger).performClick();
        settle();
        assertTrue(main.isDrawerOpened());
    }

    /** Lets an activity take the intent's action (with this MIME type or data scheme). */
    private void canHandle(Intent intent, String type, String scheme) throws Exception {
        // A handler component is made up from the action, with dots replaced, so each action gets
        // its own entry.
        ComponentName handler = new ComponentName("org.example.handler", "org.example.handler." + intent.getAction().replace('.', '_'));
        IntentFilter filter = new IntentFilter(intent.getAction());
        if (type != null) filter.addDataType(type);
        if (scheme != null) filter.addDataScheme(scheme);
        // The default category is added because an implicit startActivity only matches filters
        // that declare it.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }

    private void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        settle();
    }

    /**
     * Runs the main looper for a second of its clock and draws the window, so animations end
     * (a drawer settles in computeScroll, which only drawing calls).
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            // Three rounds of 400 ms move the looper clock 1.2 seconds in total.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            View decor = main.getWindow().getDecorView();
            // The size is clamped to at least 1 because Bitmap.createBitmap rejects a zero width
            // or height, which a window that has not been laid out yet can report.
            decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
        }
    }

    /** Measures and lays the list out 120 pixels high, so that only a few rows fit. */
    private static void layOut(View list) {
        // Forces an exact 300 by 120 pixel size, whatever layout parameters the list has.
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 120);
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) items.add((String) spinner.getAdapter().getItem(i));
        return items;
    }

    private static List<Car> cars() {
        return SmartCar.getInstance().getCars();
    }

    private List<Car> listedCars() {
        GridView grid = main.findViewById(R.id.item_x_fragment_gridview);
        List<Car> cars = new ArrayList<>();
        // The grid's items are the adapter's cars in display order, which is what the sort checks
        // compare.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) cars.add((Car) grid.getAdapter().getItem(i));
        return cars;
    }

    private List<String> listed() {
        return listedCars().stream().map(Car::getNid).collect(Collectors.toList());
    }

    private List<String> nids(String termid) {
        // Sorts nids in reverse text order; for three-digit nids this matches numeric order, such
        // as 108 before 103.
        return cars().stream().filter(c -> c.getTermid().equals(termid)).map(Car::getNid).sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }

    private List<String> sortedBy(Function<Car, Double> key) {
        // Stream sorting is stable, so cars with equal keys keep the singleton's order.
        return cars().stream().filter(c -> c.getTermid().equals(Car.Type.OCCASION.toString()))
                .sorted(Comparator.comparing(key)).map(Car::getNid).collect(Collectors.toList());
    }

    private JSONObject carJson(String nid) throws Exception {
        // Returns the live fixture object, so a put made on it before start changes what the app
        // is served.
        JSONArray cars = api.data().getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("nid").equals(nid)) return cars.getJSONObject(i);
        }
        throw new AssertionError("no car " + nid);
    }

    /** Digits grouped by three with spaces, as the screens show prices and mileages. */
    private static String grouped(String digits) {
        // Formats with US commas and then swaps them for spaces: "68500" becomes "68,500" and then
        // "68 500". Input that is not a whole number throws NumberFormatException.
        return String.format(Locale.US, "%,d", Long.parseLong(digits)).replace(',', ' ');
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The texts of the TextViews under a view, in order. */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Walks the views depth-first, so the texts come out in the order they appear in the
        // layout tree.
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
