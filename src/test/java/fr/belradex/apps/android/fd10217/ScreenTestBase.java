package fr.belradex.apps.android.fd10217;

import fr.belradex.apps.android.fd10217.activity.MainActivity;

import org.junit.After;
import org.junit.Before;

import stubs.api.ApiStandIn;

/**
 * Starts the API stand-in for each test, and resets the app's static state, which outlives the
 * previous test.
 */
public abstract class ScreenTestBase {

    protected ApiStandIn api;

    @Before
    public void startStandIn() {
        api = ApiStandIn.startForTests();
        MainActivity.fragment_focused_index = -1;
        MainActivity.params = new MainActivity.SUBITEM();
        MainActivity.opened = false;
        MainActivity.contact_select = null;
        SmartCar.getInstance().setGarage(null);
    }

    @After
    public void stopStandIn() {
        if (api != null) {
            api.stop();
        }
    }
}
