/*
 * Drives MainActivity under Robolectric from its home screen through the booking form, the contact
 * form, the garage page, the legal mentions and the share and discover links, and checks both what
 * the screens show and which requests reach the base class's `api` object. The helpers at the top
 * find the fragment in R.id.container, tap home tiles, type into fields, select spinner positions
 * and read spinner entries back. Several tests change api.data() (an api_key of "refused", a
 * garage with a key removed, or no garage at all) or set SmartCar's garage to null so that a
 * screen has to fetch it again. State shared across screens is the SmartCar singleton, the static
 * MainActivity.contact_select and the ShadowLog and ShadowToast counters, which tests read as
 * before and after deltas. Some waits sleep on the real clock without running the main looper, so
 * the app's background answers arrive while main-thread work stays queued.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.FrontPagePagerAdapter;
import fr.belradex.apps.android.fd10217.dialog.DatePickerDialog;
import fr.belradex.apps.android.fd10217.dialog.TimePickerDialog;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;
import fr.belradex.apps.android.fd10217.fragment.Item_0_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_1_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Mention_fragment;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testsupport.Ui;

/** Booking, contact, garage page, legal mentions, share and link, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest extends ScreenTestBase {

    /** The garage keys that the front page and copyright HTML name as {key}. */
    private static final String[] PLACEHOLDERS = {"site_name", "adress", "city", "email", "opening_hours", "tel", "zipcode"};

    /**
     * The activity every helper reads views from; setUp replaces it before each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // StartTest.launch supplies the running MainActivity that each test starts from.
        main = StartTest.launch();
    }

    private Fragment shown() {
        // Null when the container holds no fragment; tests compare this result by type, or by
        // identity with assertSame, to tell which screen is showing.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a home tile and waits for its screen. */
    private Fragment open(int tile, Class<?> screen) {
        ((GridView) main.findViewById(R.id.home_fragment_gridview)).performItemClick(null, tile, tile);
        // performItemClick only starts the fragment change, so the helper waits until the
        // container holds an instance of the requested class, and the fragment it returns is the
        // new screen rather than the home one. The tile index is passed as both the position and
        // the id.
        Ui.waitFor(screen.getSimpleName(), () -> screen.isInstance(shown()));
        return shown();
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if it is
        // not in the current layout.
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Only sets the text; the form's checks run when the send button is clicked.
     */
    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    private void select(int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position);
        // Idles right after setSelection, so the steps that follow see the effects of the
        // selection.
        Ui.idle();
    }

    private List<String> items(int spinner) {
        Spinner s = main.findViewById(spinner);
        List<String> items = new ArrayList<>();
        // Keeps the adapter's order, so a spinner can be compared whole with an expected list
        // through assertEquals.
        for (int i = 0; i < s.getCount(); i++) items.add(s.getItemAtPosition(i).toString());
        return items;
    }

    /** The error mark a refused form puts on the right of a button or of a spinner's label. */
    private Object mark(View view) {
        // For a spinner the label is the first child of its first child view, the layout of the
        // selected item; any other view is cast to TextView itself. Another layout makes the casts
        // throw.
        TextView label = view instanceof Spinner ? (TextView) ((ViewGroup) ((Spinner) view).getChildAt(0)).getChildAt(0) : (TextView) view;
        // getCompoundDrawables returns left, top, right and bottom, so index 2 is the right-hand
        // drawable, which is null when the field carries no mark.
        return label.getCompoundDrawables()[2];
    }

    /** The fields both forms share: name, first name, e-mail and phone. */
    private void fillNames(String phone) {
        // These are the booking fragment's ids, and the contact screen reuses them, so the helper
        // fills either form.
        type(R.id.item_1_fragment_edittext_0, "Martin");
        type(R.id.item_1_fragment_edittext_1, "Anne");
        type(R.id.item_1_fragment_edittext_2, "anne@example.com");
        type(R.id.item_1_fragment_edittext_3, phone);
    }

    /** Picks 7 March 2025 and 09:05 in the booking's two dialogs. */
    private void pickDateAndTime(Fragment booking) {
        // Button 0 opens the date dialog. Idling lets the dialog fragment be added, so it can be
        // found under its class name as the tag.
        main.findViewById(R.id.item_1_fragment_button_0).performClick();
        Ui.idle();
        DialogFragment date = (DialogFragment) booking.getChildFragmentManager().findFragmentByTag(DatePickerDialog.class.getName());
        ((DatePicker) date.getDialog().findViewById(R.id.date_picker)).updateDate(2025, 2, 7);
        // updateDate above takes a zero-based month, so (2025, 2, 7) is 7 March; OK writes it onto
        // button 0 as 07/03/2025.
        date.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        main.findViewById(R.id.item_1_fragment_button_1).performClick();
        Ui.idle();
        DialogFragment time = (DialogFragment) booking.getChildFragmentManager().findFragmentByTag(TimePickerDialog.class.getName());
        TimePicker picker = time.getDialog().findViewById(R.id.time_picker);
        // setHour takes the 24-hour value, so 9 and 5 give the 09:05 that the tests expect on
        // button 1.
        picker.setHour(9);
        picker.setMinute(5);
        time.getDialog().findViewById(R.id.dialog_button_ok).performClick();
        Ui.idle();
        // After both OK clicks neither dialog may remain in the booking's child fragment manager;
        // a null lookup for each tag proves both were dismissed.
        assertNull(booking.getChildFragmentManager().findFragmentByTag(DatePickerDialog.class.getName()));
        assertNull(booking.getChildFragmentManager().findFragmentByTag(TimePickerDialog.class.getName()));
    }

    /**
     * Copies a JSON array of strings into a list in index order; getString throws if an element is
     * missing.
     */
    private static List<String> strings(JSONArray array) throws Exception {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    private List<String> options(String name) throws Exception {
        JSONArray lists = api.data().getJSONArray("selectoptions");
        // The loop has no upper bound, so if no select-option list has that name, getJSONObject
        // throws past the end and fails the test instead of returning.
        for (int i = 0; ; i++) {
            if (lists.getJSONObject(i).getString("name").equals(name)) return strings(lists.getJSONObject(i).getJSONArray("options"));
        }
    }

    /** Every placeholder of the data's HTML shows as the garage's value. */
    private void assertFilled(String html, String shown) throws Exception {
        // The garage object in api.data() supplies the values that the placeholders must show.
        JSONObject garage = api.data().getJSONObject("garage");
        // A '{' left in the shown text means some placeholder was not replaced.
        assertFalse(shown, shown.contains("{"));
        for (String key : PLACEHOLDERS) {
            // Each key must both appear in the source HTML as {key} and have its garage value
            // somewhere in the shown text. For "city", that means "{city}" in the HTML and the
            // garage's city string on screen; where in the text it lands is not checked.
            assertTrue(key, html.contains("{" + key + "}") && shown.contains(garage.getString(key)));
        }
    }

    /** The garage informations answers that the app logged so far. */
    private static int informationsAnswers() {
        // Counts TAGITEM0 log entries whose message does not end with "catch". Callers take a
        // count before and after an action, and compare the two to see how many answers arrived.
        return (int) ShadowLog.getLogsForTag("TAGITEM0").stream().filter(l -> !l.msg.endsWith("catch")).count();
    }

    /** Runs the main looper for a second and a half while the app's requests come and go. */
    private static void runAWhile() throws InterruptedException {
        // Thirty rounds of idle plus 50 ms of sleep come to about 1.5 s, enough time for a
        // repeated request to show up. An unchanged count afterwards therefore shows that none was
        // made.
        for (int i = 0; i < 30; i++) {
            Ui.idle();
            Thread.sleep(50);
        }
    }

    /** Waits, without running the main looper, until a screen has logged its answer under this tag. */
    private static void answered(String tag, int before) throws InterruptedException {
        // Polls the tag's log size every 20 ms against a 20-second deadline; the assertion fails
        // with the tag's name once the deadline passes. Only sleeping, never idling, keeps
        // whatever the answer posts to the main thread queued.
        for (long end = System.currentTimeMillis() + 20000; ShadowLog.getLogsForTag(tag).size() <= before; ) {
            assertTrue("no answer logged under " + tag, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Gives the background answer another 300 ms after it is logged before the caller leaves
        // the screen.
        Thread.sleep(300);
    }

    @Test
    public void bookingSendsThePickedDateAndTimeThenConfirms() throws Exception {
        Fragment booking = open(1, Item_1_Fragment.class);
        // Civility and referrer entries come from resource arrays. The services spinner comes from
        // the data's services, as the next lines build it.
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.item_1_fragment_item_0_spinner_items)), items(R.id.item_1_fragment_spinner_0));
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.item_1_fragment_item_1_spinner_items)), items(R.id.item_1_fragment_spinner_1));
        List<String> services = strings(api.data().getJSONArray("services"));
        // The presta_0 string sits at position 0 of the services spinner, so select(spinner_2, 2)
        // picks the data's second service, which is services.get(2) once the prompt is inserted.
        services.add(0, main.getString(R.string.presta_0));
        assertEquals(services, items(R.id.item_1_fragment_spinner_2));

        pickDateAndTime(booking);
        assertEquals("07/03/2025", text(R.id.item_1_fragment_button_0));
        assertEquals("09:05", text(R.id.item_1_fragment_button_1).trim());
        fillNames("0612345678");
        type(R.id.item_1_fragment_edittext_society, "ACME");
        type(R.id.item_1_fragment_edittext_4, "Bruit au freinage");
        select(R.id.item_1_fragment_spinner_0, 2);
        select(R.id.item_1_fragment_spinner_1, 1);
        select(R.id.item_1_fragment_spinner_2, 2);
        main.findViewById(R.id.item_1_fragment_button_3).performClick();

        Ui.waitFor("the booking request", () -> api.received("booking").size() == 1);
        // Copied into a HashMap so that book_time can be removed and compared after trimming; the
        // remaining fields are then compared whole, so any missing or extra field fails.
        Map<String, String> sent = new HashMap<>(api.received("booking").get(0));
        assertEquals("09:05", sent.remove("book_time").trim());
        assertEquals(Map.of("civility", items(R.id.item_1_fragment_spinner_0).get(2), "company", "ACME", "lastname", "Martin", "firstname", "Anne",
                "email", "anne@example.com", "phone", "0612345678", "knowing", items(R.id.item_1_fragment_spinner_1).get(1),
                "services", services.get(2), "book_date", "07-03-2025", "message", "Bruit au freinage"), sent);
        // Confirmation means the container no longer holds the booking fragment and
        // confirm_textview is visible.
        Ui.waitFor("the confirmation", () -> shown() != booking && main.findViewById(R.id.confirm_textview).getVisibility() == View.VISIBLE);
    }

    @Test
    public void bookingIsHeldBackWithoutDateOrServiceOrWithAWrongField() {
        Fragment booking = open(1, Item_1_Fragment.class);
        fillNames("0612345678");
        select(R.id.item_1_fragment_spinner_2, 1);
        int toasts = ShadowToast.shownToastCount();

        // The first send has no date and no time, so both picker buttons must carry the right-hand
        // error mark.
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        assertNotNull(mark(main.findViewById(R.id.item_1_fragment_button_0)));
        assertNotNull(mark(main.findViewById(R.id.item_1_fragment_button_1)));

        pickDateAndTime(booking);
        // Position 0 is the presta_0 prompt, so resetting the service refuses the send again: the
        // date mark clears, and the services spinner's label gets the mark.
        select(R.id.item_1_fragment_spinner_2, 0);
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        assertNull(mark(main.findViewById(R.id.item_1_fragment_button_0)));
        assertNotNull(mark(main.findViewById(R.id.item_1_fragment_spinner_2)));

        select(R.id.item_1_fragment_spinner_2, 1);
        type(R.id.item_1_fragment_edittext_0, "");
        // A nine-digit phone next to an emptied last name; only those two fields get errors, and
        // the filled first name stays clear.
        type(R.id.item_1_fragment_edittext_3, "061234567");
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        assertNotNull(((EditText) main.findViewById(R.id.item_1_fragment_edittext_0)).getError());
        assertNull(((EditText) main.findViewById(R.id.item_1_fragment_edittext_1)).getError());
        assertNotNull(((EditText) main.findViewById(R.id.item_1_fragment_edittext_3)).getError());

        // Each of the three refused sends shows one missing-field toast, and no booking request
        // arrives.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.item_1_fragment_missing_field_text), ShadowToast.getTextOfLatestToast());
        Ui.idle();
        // assertSame shows the same booking fragment is still in the container after the refusals.
        assertSame(booking, shown());
        assertTrue(api.received("booking").isEmpty());
    }

    @Test
    public void contactShowsTheGarageThenSendsTheFormAndClearsIt() throws Exception {
        Ui.waitFor("the contact form options", () -> MainActivity.contact_select != null);
        ((GridView) main.findViewById(R.id.home_fragment_gridview)).performItemClick(null, 4, 4);
        // Executing the transaction directly, without waiting on the garage, lets the next lines
        // see the tabs still disabled before the informations arrive.
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof Item_6_Fragment);
        int[] tabs = {R.id.tab_button_coord, R.id.tab_button_hour, R.id.tab_button_map};
        for (int tab : tabs) assertFalse(main.findViewById(tab).isEnabled());
        Ui.waitFor("the garage informations", () -> main.findViewById(R.id.tab_button_map).isEnabled());
        for (int tab : tabs) assertTrue(main.findViewById(tab).isEnabled());

        JSONObject garage = api.data().getJSONObject("garage");
        assertEquals(garage.getString("tel"), text(R.id.item_6_item_child_0_textview_1));
        assertEquals(garage.getString("mobile"), text(R.id.item_6_item_child_0_textview_1_mobile));
        // The address field shows adress, a newline, then zipcode and city joined by a space.
        assertEquals(garage.getString("adress") + "\n" + garage.getString("zipcode") + " " + garage.getString("city"),
                text(R.id.item_6_item_child_0_textview_2));
        main.findViewById(R.id.tab_button_hour).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_hours).getVisibility());
        assertEquals(garage.getString("opening_hours"), text(R.id.contact_tab_hour_textview));
        main.findViewById(R.id.tab_button_map).performClick();
        // After idling, the map tab is visible, the hours tab is gone, and the map view's first
        // child is a TextView that holds the garage's rs.
        Ui.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_map).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tab_hours).getVisibility());
        TextView map = (TextView) ((ViewGroup) main.findViewById(R.id.coord_mapview)).getChildAt(0);
        assertTrue(map.getText().toString(), map.getText().toString().contains(garage.getString("rs")));

        main.findViewById(R.id.item_6_item_child_0_textview_1).performClick();
        // getNextStartedActivity removes the intent it returns; tapping the phone number starts
        // ACTION_DIAL with tel: followed by the garage's tel.
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + garage.getString("tel"), dial.getDataString());
        main.findViewById(R.id.item_6_item_child_0_textview_2).performClick();
        Intent route = shadowOf(main).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", route.getPackage());
        // The route URI joins adress, zipcode and city with spaces, URL-encodes them in UTF-8 and
        // appends the encoded rs in parentheses, for the Google Maps package.
        assertEquals("google.navigation:?q=" + URLEncoder.encode(garage.getString("adress") + " " + garage.getString("zipcode") + " "
                + garage.getString("city"), "UTF-8") + "(" + URLEncoder.encode(garage.getString("rs"), "UTF-8") + ")", route.getDataString());

        // Unlike the booking's services spinner, each contact spinner lists exactly its named
        // options with nothing prepended, so position n sends options(...).get(n).
        assertEquals(options("civilite"), items(R.id.item_1_fragment_spinner_0));
        assertEquals(options("referrer"), items(R.id.item_1_fragment_spinner_1));
        assertEquals(options("interesstedby"), items(R.id.item_1_fragment_spinner_2));
        select(R.id.item_1_fragment_spinner_0, 2);
        select(R.id.item_1_fragment_spinner_2, 3);
        fillNames("0612345678");
        type(R.id.item_1_fragment_edittext_4, "Bonjour");
        main.findViewById(R.id.item_1_fragment_button_3).performClick();

        Ui.waitFor("the contact request", () -> api.received("contact").size() == 1);
        // The referrer spinner is left at position 0 and is sent as an empty knowing; the company
        // field is never typed and goes out empty.
        assertEquals(Map.of("gender", options("civilite").get(2), "company", "", "lastname", "Martin", "firstname", "Anne",
                "email", "anne@example.com", "phone", "0612345678", "knowing", "",
                "interested_by", options("interesstedby").get(3), "message", "Bonjour"), api.received("contact").get(0));
        Ui.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.confirm_textview).getVisibility());
        // An empty concatenation shows the last name, phone and message were all cleared after the
        // send, and civility returns to position 0.
        assertEquals("", text(R.id.item_1_fragment_edittext_0) + text(R.id.item_1_fragment_edittext_3) + text(R.id.item_1_fragment_edittext_4));
        assertEquals(0, ((Spinner) main.findViewById(R.id.item_1_fragment_spinner_0)).getSelectedItemPosition());
    }

    @Test
    public void bookingThatCannotBeSentIsNotConfirmed() throws Exception {
        Fragment booking = open(1, Item_1_Fragment.class);
        pickDateAndTime(booking);
        fillNames("0612345678");
        select(R.id.item_1_fragment_spinner_2, 1);
        // Changing api_key to "refused" in the data makes this send fail; the wait below looks for
        // the toast saying the request could not be sent.
        api.data().put("api_key", "refused");
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        Ui.waitFor("the refusal", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("pas pu être envoyée"));
        assertEquals(View.GONE, main.findViewById(R.id.confirm_textview).getVisibility());
        // The refused request is not recorded as a booking, and the confirmation stays hidden.
        assertTrue(api.received("booking").isEmpty());
    }

    @Test
    public void contactKeepsTheFormWhenSendingFailsAndLeavingBeforeTheFadeIsSafe() throws Exception {
        Ui.waitFor("the contact form options", () -> MainActivity.contact_select != null);
        open(4, Item_6_Fragment.class);
        Ui.waitFor("the garage informations", () -> main.findViewById(R.id.tab_button_map).isEnabled());
        select(R.id.item_1_fragment_spinner_0, 2);
        fillNames("0612345678");
        type(R.id.item_1_fragment_edittext_4, "Bonjour");
        // The original key is kept so that the second half of the test can send again
        // successfully.
        String key = api.data().getString("api_key");
        api.data().put("api_key", "refused");
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        // Waits until the message field reads Bonjour after the failed send; the name, phone and
        // civility must also keep their values.
        Ui.waitFor("the form back", () -> text(R.id.item_1_fragment_edittext_4).equals("Bonjour"));
        assertEquals(View.GONE, main.findViewById(R.id.confirm_textview).getVisibility());
        assertEquals("Martin0612345678", text(R.id.item_1_fragment_edittext_0) + text(R.id.item_1_fragment_edittext_3));
        assertEquals(2, ((Spinner) main.findViewById(R.id.item_1_fragment_spinner_0)).getSelectedItemPosition());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("pas pu être envoyé"));
        assertTrue(api.received("contact").isEmpty());

        // sent again, then the user leaves before the confirmation fades
        api.data().put("api_key", key);
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on any thread during the delayed confirmation go into this list rather
        // than being lost; the previous handler returns in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            main.findViewById(R.id.item_1_fragment_button_3).performClick();
            Ui.waitFor("the contact request", () -> api.received("contact").size() == 1);
            main.onBackPressed();
            // The seven-second sleep, with no idling, lets delayed work from the confirmation run
            // after the user has gone back; the idle then runs whatever it posted to the main
            // looper.
            Thread.sleep(7000);
            Ui.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Comparing with an empty list makes a failure print the collected exceptions.
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void contactIsHeldBackWithoutCivilityOrWithAnEmptyMessage() {
        Ui.waitFor("the contact form options", () -> MainActivity.contact_select != null);
        open(4, Item_6_Fragment.class);
        fillNames("0612345678");
        type(R.id.item_1_fragment_edittext_4, "Bonjour");
        int toasts = ShadowToast.shownToastCount();

        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        // A send without a civility marks the civility spinner's label.
        assertNotNull(mark(main.findViewById(R.id.item_1_fragment_spinner_0)));

        select(R.id.item_1_fragment_spinner_0, 1);
        // With civility chosen, an empty message is the only missing field, and it gets the error.
        type(R.id.item_1_fragment_edittext_4, "");
        main.findViewById(R.id.item_1_fragment_button_3).performClick();
        assertNotNull(((EditText) main.findViewById(R.id.item_1_fragment_edittext_4)).getError());

        // Two refused sends give two missing-field toasts; the form keeps its values, and no
        // contact request arrives.
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.item_1_fragment_missing_field_text), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, main.findViewById(R.id.confirm_textview).getVisibility());
        assertEquals("Martin", text(R.id.item_1_fragment_edittext_0));
        assertTrue(api.received("contact").isEmpty());
    }

    @Test
    public void garagePageFillsThePlaceholdersAndItsDotsTurnTheGallery() throws Exception {
        open(0, Item_0_Fragment.class);
        ViewPager pager = main.findViewById(R.id.garage_viewpager);
        ViewGroup dots = main.findViewById(R.id.garage_vp_linear_rb);
        // Both the adapter and the text arrive from the app's requests, so the test waits for the
        // two before checking them.
        Ui.waitFor("the garage text and gallery", () -> pager.getAdapter() != null && text(R.id.garage_tx).length() > 0);
        assertFilled(api.data().getString("frontpage"), text(R.id.garage_tx));

        JSONArray gallery = api.data().getJSONArray("gallery");
        assertEquals(gallery.length(), pager.getAdapter().getCount());
        // The gallery shows one dot per image, the same count as the pager's pages.
        assertEquals(gallery.length(), dots.getChildCount());
        for (int i = 0; i < gallery.length(); i++) {
            // Each page fragment receives its image URL as the "urlimage" argument, with {base}
            // replaced by api.baseUrl().
            assertEquals(gallery.getJSONObject(i).getString("url").replace("{base}", api.baseUrl()),
                    ((FrontPagePagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString("urlimage"));
        }
        // Clicking the third dot must move the pager to index 2; this needs a gallery of at least
        // three images.
        dots.getChildAt(2).performClick();
        Ui.idle();
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void legalMentionsFetchTheGarageWhenItIsNotKnownYet() throws Exception {
        Ui.waitFor("the garage informations", () -> SmartCar.getInstance().getGarage() != null);
        // Clearing the garage after it has loaded forces the mentions screen to fetch it by
        // itself.
        SmartCar.getInstance().setGarage(null);
        // The burger opens the navigation list, and position 12 of that list leads to the
        // Mention_fragment.
        main.findViewById(R.id.top_bar_burger).performClick();
        ((ListView) main.findViewById(R.id.navigation_listview)).performItemClick(null, 12, 12);
        Ui.waitFor("the legal mentions", () -> shown() instanceof Mention_fragment && text(R.id.mention_tx).length() > 0);
        // The title bar shows the navigation_item_10 string for this screen.
        assertEquals(main.getString(R.string.navigation_item_10_fragment_text), text(R.id.title_bar_textview));
        assertFilled(api.data().getString("copyright"), text(R.id.mention_tx));
    }

    @Test
    public void garagePageAndMentionsAskOnceForInformationsTheyCannotUse() throws Exception {
        Ui.waitFor("the garage informations", () -> SmartCar.getInstance().getGarage() != null);
        // Baseline count of informations answers logged before the garage is cleared.
        int answers = informationsAnswers();
        api.data().getJSONObject("garage").remove("email"); // a garage that cannot fill {email}
        // With the garage cleared, the garage page has to ask for it again, and the reply lacks
        // email.
        SmartCar.getInstance().setGarage(null);
        open(0, Item_0_Fragment.class);
        Ui.waitFor("the informations", () -> informationsAnswers() > answers);
        runAWhile();
        // Exactly one more answer after 1.5 s shows the page asked once and did not repeat the
        // request for the unusable garage.
        assertEquals(answers + 1, informationsAnswers());

        api.data().remove("garage"); // the informations request fails
        SmartCar.getInstance().setGarage(null);
        main.findViewById(R.id.top_bar_burger).performClick();
        ((ListView) main.findViewById(R.id.navigation_listview)).performItemClick(null, 12, 12);
        // The mentions screen, with the informations request failing, must also log exactly one
        // answer and stop.
        Ui.waitFor("the failed informations", () -> shown() instanceof Mention_fragment && informationsAnswers() > answers + 1);
        runAWhile();
        assertEquals(answers + 2, informationsAnswers());
    }

    @Test
    public void leavingTheGaragePageOrTheMentionsBeforeTheirAnswersIsSafe() throws Exception {
        Ui.waitFor("the garage informations", () -> SmartCar.getInstance().getGarage() != null);
        // The baseline for TAGITEM0FRAG lets answered() wait for the gallery's answer alone.
        int logged = ShadowLog.getLogsForTag("TAGITEM0FRAG").size();
        ((GridView) main.findViewById(R.id.home_fragment_gridview)).performItemClick(null, 0, 0);
        main.getSupportFragmentManager().executePendingTransactions();
        answered("TAGITEM0FRAG", logged); // the gallery
        // Going back right after the answer is logged, with main-thread work still queued, must
        // leave the app running.
        main.onBackPressed();
        Ui.idle();

        SmartCar.getInstance().setGarage(null);
        logged = ShadowLog.getLogsForTag("TAGITEM0FRAG").size();
        main.findViewById(R.id.top_bar_burger).performClick();
        ((ListView) main.findViewById(R.id.navigation_listview)).performItemClick(null, 12, 12);
        // Half a second passes before the pending transactions run and the container is checked
        // for the mentions fragment.
        Thread.sleep(500);
        main.getSupportFragmentManager().executePendingTransactions();
        assertTrue(shown() instanceof Mention_fragment);
        answered("TAGITEM0FRAG", logged); // the copyright
        main.onBackPressed();
        Ui.idle();
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void shareAndDiscoverOfferAChooser() {
        // The phone's apps that take a shared text and open a web link.
        ResolveInfo app = new ResolveInfo();
        // The same fake app is registered for the text/plain ACTION_SEND and for the ACTION_VIEW
        // of the link_fdapps URI, so both intents resolve in the package manager.
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.browser";
        app.activityInfo.name = "com.example.browser.Main";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.link_fdapps))), app);

        main.findViewById(R.id.home_fragment_share_textview).performClick();
        // Sharing starts a chooser titled item_7_fragment_chooser_text, and the ACTION_SEND intent
        // is wrapped in EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.item_7_fragment_chooser_text), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Only the start of the shared text is fixed; more may follow the share string.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(main.getString(R.string.item_7_fragment_share_text)));

        main.findViewById(R.id.top_bar_burger).performClick();
        // The discover link in the navigation drawer also starts a chooser, whose wrapped
        // ACTION_VIEW intent opens link_fdapps.
        main.findViewById(R.id.navigation_discover_link).performClick();
        chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(main.getString(R.string.discover_us), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent link = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(main.getString(R.string.link_fdapps), link.getDataString());
    }
}
