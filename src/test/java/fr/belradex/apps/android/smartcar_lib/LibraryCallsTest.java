/*
 * Drives the client library end to end against ApiStandIn, a local HTTP server. It is started
 * afresh for each test on a free loopback port and points the library at itself through system
 * properties. Most tests send one request with ContextUtil.sendAPIRequest, collect every object
 * its listener gets, and wait until a non-Integer arrives, since Integers are progress reports.
 * Tests edit the server's data first to steer its answers: removing a car, setting a variable,
 * adding a form entry or changing the key. One test skips the network and feeds SmartCar's garage
 * handler from two threads at once.
 */
package fr.belradex.apps.android.smartcar_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.event.ConnectionEvent;
import fr.belradex.apps.android.smartcar_lib.loader.Connection.Method;
import fr.belradex.apps.android.smartcar_lib.loader.Connection.Parameter;
import fr.belradex.apps.android.smartcar_lib.loader.Viewer;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.FrontPage;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;
import fr.belradex.apps.android.smartcar_lib.object.Garage;
import fr.belradex.apps.android.smartcar_lib.object.Notif;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.api.ApiStandIn;
import testsupport.Ui;

/** Every library call through ContextUtil.sendAPIRequest and SmartCar, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    /**
     * Replaced before every test, so data edits and stored forms from one test are gone in the
     * next.
     */
    private ApiStandIn api;
    /**
     * Robolectric's application, passed as the context of each request.
     */
    private Context app;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        api = ApiStandIn.startForTests();
    }

    @After
    public void stop() {
        api.stop();
    }

    /** Sends the call and returns everything its listener received once a non-progress answer came. */
    private List<Object> call(Method method, HashMap<String, String> form) {
        // The listener may run on a request thread while the wait reads the list, hence a
        // copy-on-write list.
        List<Object> got = new CopyOnWriteArrayList<>();
        // A null form selects the overload without a form.
        if (form == null) {
            ContextUtil.sendAPIRequest(app, method, (name, o) -> got.add(o));
        } else {
            ContextUtil.sendAPIRequest(app, method, (name, o) -> got.add(o), form);
        }
        // Waits only for the first object that is not an Integer; objects arriving later are not
        // awaited.
        Ui.waitFor(method.name(), () -> got.stream().anyMatch(o -> !(o instanceof Integer)));
        return got;
    }

    /**
     * The last object received is the answer, so any progress values before it are skipped.
     */
    private Object answer(Method method) {
        List<Object> got = call(method, null);
        return got.get(got.size() - 1);
    }

    @Test
    public void readCallsHandTheirParsedAnswer() throws Exception {
        String base = api.baseUrl();
        // Each method maps to a check of its parsed answer against the data file. Braced names
        // such as "{site_name}" are expected literally, while "{base}" in the gallery URL becomes
        // the server address.
        Map<Method, Predicate<Object>> table = Map.of(
                Method.FRONT_PAGE, o -> ((FrontPage) o).getResponse().startsWith("<h2>Bienvenue chez {site_name}</h2>"),
                Method.COPYRIGHT, o -> ((String) o).contains("{adress}, {zipcode} {city}"),
                Method.APPLINK, o -> ((String) o).endsWith("?id=fr.belradex.apps.android.fd10217"),
                Method.SERVICES, o -> ((List<?>) o).equals(List.of("Révision", "Vidange", "Pneumatiques",
                        "Contrôle technique", "Carrosserie")),
                Method.NOTIF, o -> ((List<?>) o).size() == 3
                        && ((Notif) ((List<?>) o).get(1)).getDate_add().equals("2024-04-15 14:05:00"),
                Method.CONTACTFORM, o -> ((Map<?, ?>) o).size() == 3
                        && ((List<?>) ((Map<?, ?>) o).get("referrer")).get(0).equals("Comment nous avez-vous connus ?"),
                Method.INFORMATIONS, o -> ((Garage) o).getAddress().equals("12 avenue des Tilleuls")
                        && ((Garage) o).getLatitude().equals("45.7601"),
                Method.GALLERY, o -> ((List<?>) o).size() == 3
                        && ((Gallery) ((List<?>) o).get(2)).getUrl().equals(base + "images/shop3.png"));
        // Map.of has no fixed iteration order, so the calls go out in any order; the method name
        // labels a failed assertion.
        for (Map.Entry<Method, Predicate<Object>> row : table.entrySet()) {
            assertTrue(row.getKey().name(), row.getValue().test(answer(row.getKey())));
        }
    }

    @Test
    public void carsReportProgressThenTheList() throws Exception {
        // Removing index 7 leaves seven cars, the size checked below.
        api.data().getJSONArray("cars").remove(7);
        List<Object> got = call(Method.CARS, null);
        // One progress value is expected per car, then the list. The values equal k*100/7 with
        // integer division for k = 1 to 7, for example 3*100/7 = 42 and 4*100/7 = 57.
        assertEquals(List.of(14, 28, 42, 57, 71, 85, 100), got.subList(0, 7));
        List<?> cars = (List<?>) got.get(7);
        Car first = (Car) cars.get(0);
        Car third = (Car) cars.get(2);
        assertEquals(7, cars.size());
        assertEquals(List.of("8900", "oui", "non", "1", "4"),
                List.of(first.getPrix(), first.getCoupCoeur(), first.getNouveaute(), first.getTermid(), first.getPuifiscal()));
        // The URL carries the test server's address because the server replaces "{base}" in every
        // answer line.
        assertEquals(api.baseUrl() + "images/car2.png", first.getImages()[1]);
        assertEquals(null, third.getBoite_vitesse());
        assertEquals("", third.getPuidin());
    }

    @Test
    public void garageIsSentOnceItsElevenRequestsAnswered() {
        // The first non-Integer object must be a garage whose isFull holds.
        Garage garage = (Garage) answer(Method.GARAGE);
        assertTrue(garage.isFull());
        assertEquals(List.of("Garage des Tilleuls SARL", "0600000000", "69003", "Lyon"),
                List.of(garage.getRaison(), garage.getMobile(), garage.getZipcode(), garage.getCity()));
    }

    /** The last two answers of each client handled at the same moment, as two of its worker threads may. */
    @Test
    public void garageAnswersArrivingTogetherSendTheGarageOnce() throws Exception {
        // One GET answer line is reused for every parameter; only the event's parameter name
        // changes between calls.
        Viewer answer = new Viewer("{\"error\":false,\"hostname\":\"h\",\"method\":\"variable_get\",\"response\":\"v\"}");
        Parameter[] fields = Arrays.copyOfRange(Parameter.values(), 1, 12); // all but DISABLE
        // With many clients, it is likely that at least one pair of last answers overlaps in time.
        int n = 10000;
        SmartCar[] clients = new SmartCar[n];
        AtomicIntegerArray sent = new AtomicIntegerArray(n);
        // Each client counts into its own slot c and first gets nine answers on this thread, so
        // the two left are its last ones.
        for (int i = 0; i < n; i++) {
            int c = i;
            clients[i] = new SmartCar("key");
            clients[i].setOnSmartCarListener((name, o) -> sent.incrementAndGet(c));
            for (int f = 0; f < 9; f++) clients[i].OnGarageReceived(new ConnectionEvent(this, "variable_get", fields[f].toString(), answer));
        }
        // step[w] counts the clients worker w has finished. After client i, each worker spins
        // until the other has also finished i, so both handle the same client together.
        AtomicIntegerArray step = new AtomicIntegerArray(2);
        Thread[] workers = new Thread[2];
        for (int w = 0; w < 2; w++) {
            int me = w;
            // Worker 0 sends parameter 9 and worker 1 sends parameter 10 to every client.
            ConnectionEvent last = new ConnectionEvent(this, "variable_get", fields[9 + w].toString(), answer);
            workers[w] = new Thread(() -> {
                for (int i = 0; i < n; i++) {
                    clients[i].OnGarageReceived(last);
                    step.set(me, i + 1);
                    while (step.get(1 - me) <= i) Thread.onSpinWait();
                }
            });
            workers[w].start();
        }
        for (Thread t : workers) t.join();
        // Each client must have called its listener exactly once; a count of 0 or 2 fails.
        for (int i = 0; i < n; i++) assertEquals("client " + i, 1, sent.get(i));
    }

    @Test
    public void disableFlagArrivesAsBoolean() throws Exception {
        // The variable is stored as the string "true" but expected as Boolean.TRUE, so the library
        // converts it.
        api.data().getJSONObject("variables").put("mobileapp_mode_disable", "true");
        assertEquals(Boolean.TRUE, answer(Method.GARAGE_DISABLE));
    }

    @Test
    public void disableAnswerReachesOnDisableReceived() {
        List<String> got = new CopyOnWriteArrayList<>();
        // Both handlers are overridden to record which one the disable answer reaches;
        // OnGarageReceived must record nothing.
        new SmartCar(app.getString(R.string.API_KEY)) {
            @Override
            public void OnGarageReceived(ConnectionEvent event) { got.add("garage"); }

            @Override
            public void OnDisableReceived(ConnectionEvent event) { got.add("disable"); }
        }.getDisable(app);
        Ui.waitFor("the disable answer", () -> !got.isEmpty());
        assertEquals(List.of("disable"), got);
    }

    @Test
    public void contactFormEntryWithoutOptionsGivesAnEmptyList() throws Exception {
        // The added fourth entry has no options: the form then has four keys, and "message" maps
        // to an empty list rather than being dropped.
        api.data().getJSONArray("selectoptions").put(new JSONObject().put("name", "message"));
        Map<?, ?> form = (Map<?, ?>) answer(Method.CONTACTFORM);
        assertEquals(4, form.size());
        assertEquals(List.of(), form.get("message"));
    }

    @Test
    public void formsArePostedAndTheAnswerHandedOn() {
        // Each form method maps to the path under which the test server stores its posts.
        Map<Method, String> wires = Map.of(Method.NOTIFSEND, "notifications/token", Method.EVENTREG, "booking",
                Method.CONTACT, "contact");
        for (Map.Entry<Method, String> row : wires.entrySet()) {
            // The accented message checks that non-ASCII text survives the form encoding.
            HashMap<String, String> form = new HashMap<>(Map.of("email", "jean@example.org", "message", "Bonjour à tous"));
            List<Object> got = call(row.getKey(), form);
            assertTrue(got.get(0) instanceof String && ((String) got.get(0)).contains("received"));
            // The server strips key and access_token before storing, so the stored form equals the
            // one sent; each path is used once, so exactly one form is expected.
            assertEquals(List.of(form), api.received(row.getValue()));
        }
    }

    @Test
    public void pathGivesTheItemThenTheListPath() {
        // itemlist 0 expects only the car page (its title slug plus nid), and itemlist 1 only the
        // list page, so each call hands on a single path.
        HashMap<String, String> form = new HashMap<>(Map.of("nid", "106", "itemlist", "0"));
        assertEquals(List.of("porsche-911-carrera-s-106.html"), call(Method.GETPATHPROD, form));
        form.put("nid", "1");
        form.put("itemlist", "1");
        assertEquals(List.of("vehicules-occasion/"), call(Method.GETPATHPROD, form));
    }

    @Test
    public void failuresReachOnRequestFailed() throws Exception {
        // With another key, the server refuses the token request with status 401, and the failure
        // answer is expected to mention it.
        api.data().put("api_key", "another-key");
        assertTrue(answer(Method.FRONT_PAGE).toString().contains("401"));
        // With the server stopped the connection itself fails, and the listener is expected to get
        // the ConnectException.
        api.stop();
        assertTrue(answer(Method.CARS) instanceof java.net.ConnectException);
    }
}
