/*
 * Tests the map tab of MainActivity's contact screen against the garage served by the API that
 * ScreenTestBase starts. Each map test launches the app with StartTest.launch. openContactMap then
 * waits for the SmartCar singleton to hold the served garage, opens the contact row of the drawer,
 * switches to the map tab and captures the GoogleMap from the SupportMapFragment. The checks cover
 * the marker and camera, the map fragment's text view, drawing an expandable list child twice, and
 * a latitude that does not parse. The latitude test edits api.data() before launching, so the app
 * receives the altered garage.
 */
package fr.belradex.apps.android.fd10217;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.Item_6_ExpandableListViewAdapter;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testsupport.Ui;

/** The contact screen's map tab, over the Google Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MapStandInTest extends ScreenTestBase {


    /**
     * Once MainActivity has stored the served garage (the singleton outlives a test), opens the
     * contact screen from the drawer and returns its map when the tabs are enabled.
     */
    private GoogleMap openContactMap(MainActivity main) throws Exception {
        // The wait compares against the served latitude rather than only checking for a non-null
        // garage, so it passes only once the garage from this test's data has been stored. In the
        // bad-latitude test the compared string is "inconnue" itself.
        String latitude = api.data().getJSONObject("garage").getString("latitude");
        Ui.waitFor("the garage", () -> SmartCar.getInstance().getGarage() != null
                && latitude.equals(SmartCar.getInstance().getGarage().getLatitude()));
        ((ListView) main.findViewById(R.id.navigation_listview)).performItemClick(null, 11, 11);
        // The wait needs both Item_6_Fragment in the container and an enabled map tab button; the
        // javadoc ties that enabled state to the garage being present.
        Ui.waitFor("the contact screen's garage", () -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Item_6_Fragment
                && main.findViewById(R.id.tab_button_map).isEnabled());
        main.findViewById(R.id.tab_button_map).performClick();
        // Lets the tab switch and the attaching of the child map fragment run before that fragment
        // is looked up below.
        Ui.idle();
        Fragment contact = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // A one-element array, because the getMapAsync lambda can only write through an
        // effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) contact.getChildFragmentManager().findFragmentById(R.id.coord_mapview)).getMapAsync(m -> map[0] = m);
        // Returns whatever the callback wrote before this line; map[0] is null if the callback has
        // not run yet.
        return map[0];
    }

    @Test
    public void mapTabShowsTheGarageMarkerWithTheCameraOnIt() throws Exception {
        MainActivity main = StartTest.launch();
        GoogleMap map = openContactMap(main);
        JSONObject garage = api.data().getJSONObject("garage");
        // The served coordinates are strings, so they are parsed here to compare with the marker's
        // and the camera's LatLng within 1e-9.
        double lat = Double.parseDouble(garage.getString("latitude"));
        double lng = Double.parseDouble(garage.getString("longitude"));

        // Exactly one marker is expected, titled with the garage's "rs" field.
        assertEquals(1, map.getMarkers().size());
        MarkerOptions marker = map.getMarkers().get(0);
        assertEquals(garage.getString("rs"), marker.getTitle());
        assertEquals(lat, marker.getPosition().latitude, 1e-9);
        assertEquals(lng, marker.getPosition().longitude, 1e-9);
        assertEquals(lat, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, map.getCameraPosition().target.longitude, 1e-9);
        // A delta of 0 requires the zoom to be exactly 12.
        assertEquals(12f, map.getCameraPosition().zoom, 0f);

        // The map fragment's view is cast to TextView. It must be shown, and its text must begin
        // with the garage's rs value.
        TextView placeholder = (TextView) main.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.coord_mapview).getView();
        assertTrue(placeholder.isShown());
        assertTrue(placeholder.getText().toString().startsWith(garage.getString("rs")));
    }

    /**
     * Builds the adapter directly with one parent group holding one Child_2. The same child is
     * then requested twice with a null convertView. assertEquals uses View identity here, so the
     * adapter must hand back the very same view on the second call.
     */
    @Test
    public void mapChildOfTheExpandableListIsDrawnAgainWithoutCrash() {
        MainActivity main = StartTest.launch();
        Item_6_ExpandableListViewAdapter adapter = new Item_6_ExpandableListViewAdapter(main);
        Item_6_ExpandableListViewAdapter.Parent_Item group = new Item_6_ExpandableListViewAdapter.Parent_Item(
                R.drawable.item_6_item_parent_2_image, R.string.item_6_fragment_title_text);
        group.setChild_item(new Item_6_ExpandableListViewAdapter.Child_2(0, "Garage", "nulle part"));
        adapter.addParent_item(group);
        ExpandableListView list = new ExpandableListView(main);

        View shown = adapter.getChildView(0, 0, true, null, list);
        assertEquals(shown, adapter.getChildView(0, 0, true, null, list));
    }

    @Test
    public void latitudeThatIsNoNumberToastsAndLeavesNoMarker() throws Exception {
        // A non-numeric latitude is put into the served garage before the launcher loads it.
        api.data().getJSONObject("garage").put("latitude", "inconnue");
        MainActivity main = StartTest.launch();
        GoogleMap map = openContactMap(main);

        // The toast text doubles as the failure message, so a failing run shows what was actually
        // toasted. A toast starting "Coordonnées incorrectes" and an empty marker list are both
        // required.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Coordonnées incorrectes"));
        assertTrue(map.getMarkers().isEmpty());
    }
}
