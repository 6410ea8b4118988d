package fr.belradex.apps.android.fd10217.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.List;

/**
 * Launcher: asks whether the dealer's app is disabled, then loads and stores the cars, loads the
 * services and opens MainActivity. When the API cannot be reached, MainActivity opens on the cars
 * already stored. The answers come on worker threads.
 */
public class SplashActivity extends Activity {

    private TextView splash_textview = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splash_textview = (TextView) findViewById(R.id.splash_textview);

        SmartCar.getInstance().init(this);
        ContextUtil.sendAPIRequest(this, Connection.Method.GARAGE_DISABLE, disable_listener);
    }

    /**
     * A Boolean is the disabled flag; anything else is a failure.
     */
    private final OnSmartCarListener disable_listener = new OnSmartCarListener() {
        @Override
        public void onResponseReceived(String method, Object response) {
            if (!(response instanceof Boolean)) {
                openMain();
            } else if ((Boolean) response) {
                ContextUtil.showMessage(SplashActivity.this, getString(R.string.splash_disabled_text));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ContextUtil.finishActivity(SplashActivity.this);
                    }
                });
            } else {
                ContextUtil.sendAPIRequest(SplashActivity.this, Connection.Method.CARS, cars_listener);
            }
        }
    };

    /**
     * Integers are the progress figures, a List the cars; anything else is a failure.
     */
    private final OnSmartCarListener cars_listener = new OnSmartCarListener() {
        @Override
        public void onResponseReceived(String method, final Object response) {
            if (response instanceof Integer) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        splash_textview.setText(getString(R.string.splash_progress_text, (Integer) response));
                    }
                });
            } else if (response instanceof List) {
                SmartCar.getInstance().setCars((List<Car>) response);
                ContextUtil.sendAPIRequest(SplashActivity.this, Connection.Method.SERVICES, services_listener);
            } else {
                openMain();
            }
        }
    };

    private final OnSmartCarListener services_listener = new OnSmartCarListener() {
        @Override
        public void onResponseReceived(String method, Object response) {
            if (response instanceof List) {
                SmartCar.getInstance().setServices((List<String>) response);
            }
            openMain();
        }
    };

    /**
     * The launcher finishes, so back from MainActivity leaves the app.
     */
    private void openMain() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContextUtil.startActivity(SplashActivity.this, MainActivity.class);
                finish();
            }
        });
    }
}
