package fr.belradex.apps.android.fd10217;

import android.content.Context;

import fr.belradex.apps.android.smartcar_lib.database.CarManager;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's singleton: the cars kept in SQLite through CarManager, the garage informations and
 * the services list. init(Context) must run first (the launcher does it); the database calls are
 * synchronized because screens read the cars from worker threads too.
 */
public class SmartCar {

    private static final int DB_VERSION = 1;

    private static SmartCar instance = null;

    private Context context = null;
    private CarManager carManager = null;
    private volatile Garage garage = null;
    private volatile List<String> services = new ArrayList<>();

    private SmartCar() {
    }

    public static synchronized SmartCar getInstance() {
        if (instance == null) {
            instance = new SmartCar();
        }
        return instance;
    }

    /**
     * Opens the cars database of the application; a second call with the same application keeps
     * the open one, a call with another application closes the previous database first.
     */
    public synchronized void init(Context c) {
        final Context app = c.getApplicationContext();
        if (carManager == null || context != app) {
            if (carManager != null) {
                carManager.closeDatabase();
            }
            context = app;
            carManager = new CarManager(app, DB_VERSION);
        }
        carManager.openDatabase();
    }

    /**
     * Stores the list the API serves: new cars are inserted, known ones updated (their favori
     * flag is kept by CarManager.insertCar), and the stored cars missing from the list deleted.
     */
    public synchronized void setCars(List<Car> cars) {
        final Set<String> served = new HashSet<>();
        for (Car car : cars) {
            served.add(car.getNid());
        }
        final List<String> gone = new ArrayList<>();
        for (Car car : carManager.getCars()) {
            if (!served.contains(car.getNid())) {
                gone.add(car.getNid());
            }
        }
        carManager.deleteCar(gone);
        for (Car car : cars) {
            carManager.insertCar(car);
        }
    }

    public synchronized List<Car> getCars() {
        return carManager.getCars();
    }

    public synchronized List<Car> getCCCars() {
        return carManager.getCCCars();
    }

    /**
     * Sets the favori flag ("1" or "0") of the stored car with this nid.
     */
    public synchronized void updateCar(String nid, String favori_flag) {
        carManager.updateCarFavori(nid, favori_flag);
    }

    public synchronized int getPriceMin() {
        return carManager.getPriceMin();
    }

    public synchronized int getPriceMax() {
        return carManager.getPriceMax();
    }

    public synchronized int getKiloMin() {
        return carManager.getKiloMin();
    }

    public synchronized int getKiloMax() {
        return carManager.getKiloMax();
    }

    public Garage getGarage() {
        return garage;
    }

    public void setGarage(Garage garage) {
        this.garage = garage;
    }

    /**
     * Empty until the launcher has loaded the services.
     */
    public List<String> getServices() {
        return services;
    }

    public void setServices(List<String> services) {
        this.services = services;
    }
}
