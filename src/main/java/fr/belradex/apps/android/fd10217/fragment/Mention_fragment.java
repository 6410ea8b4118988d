package fr.belradex.apps.android.fd10217.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.customClass.MyTagHandler;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.FrontPage;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.util.ArrayList;
import java.util.List;

public class Mention_fragment extends SearchFragment {

    private static Mention_fragment instance = null;
    private TextView garage_tx = null;
    /**
     * Holds the raw response text at first, then the text with its placeholders replaced; the
     * request listener writes it and getGarageRec reads and rewrites it on the UI thread.
     */
    private String data = "";
    private final List<ImageView> rb = new ArrayList<>();

    public Mention_fragment() {
        // Each new instance overwrites the static field, so it always refers to the most recently
        // constructed fragment, until that fragment is destroyed.
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        rb.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View home_fragment_layout = inflater.inflate(R.layout.item_10_fragment_layout, container, false);
        return home_fragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();
        // Every view is looked up on the activity rather than on the fragment's own layout, so
        // nothing is set up while the fragment is detached.
        if (activity != null) {
            final Context context = getContext();
            Bundle bundle = getArguments();
            int title_id = R.string.navigation_item_10_fragment_text;
            // A "title" int argument overrides the default title resource; a missing bundle or key
            // keeps the default.
            if (bundle != null) title_id = bundle.getInt("title", R.string.navigation_item_10_fragment_text);
            initSearchFragment(activity, title_id);
            // garage_tx must be assigned before getDatas, since getGarageRec writes the final text
            // into it.
            garage_tx = (TextView) activity.findViewById(R.id.mention_tx);
            garage_tx.setTypeface(MainActivity.base_font);
            getDatas(context);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    private void getDatas(Context context){
        getMention(context);
    }

    private void getFrontPage(final Context context){
        ContextUtil.sendAPIRequest(context, Connection.Method.FRONT_PAGE, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object response) {
                Log.i("TAGFRONTPAGE", response.toString());
                // Responses that are not a FrontPage are dropped and the view is left unchanged.
                if (!(response instanceof FrontPage)) return;
                FrontPage frontPage = (FrontPage) response;
                data = frontPage.getResponse();
                getGarage(context);
            }
        });
    }

    private void getMention(final Context context){
        ContextUtil.sendAPIRequest(context, Connection.Method.COPYRIGHT, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object response) {
                Log.i("TAGITEM0FRAG", response.toString());
                // Only a String response is used; anything else ends the chain here, so the text
                // view keeps whatever it showed before.
                if (!(response instanceof String)) return;
                data = (String)response;
                getGarage(context);
            }
        });
}

    private void getGarage(final Context context){
        ((Activity) context).runOnUiThread(new Runnable(){
            @Override
            public void run() {
                getGarageRec();
            }
        });
    }

    /**
     * Replaces each Connection.Parameter placeholder in data with the matching garage field, then
     * shows the result. Because data is overwritten, a later call finds no placeholders left to
     * replace. A garage that is there and still fails, such as one with a null field, is not asked
     * for again.
     */
    private void getGarageRec(){
        // When the shared SmartCar instance has no garage yet, this is null, the first getter
        // throws, and control goes to the catch.
        Garage garage = SmartCar.getInstance().getGarage();
        try {
            data = TextUtil.replace(data, Connection.Parameter.NOMSITE.toString(), garage.getNomsite());
            data = TextUtil.replace(data, Connection.Parameter.ADDRESS.toString(), garage.getAddress());
            data = TextUtil.replace(data, Connection.Parameter.CITY.toString(), garage.getCity());
            data = TextUtil.replace(data, Connection.Parameter.EMAIL.toString(), garage.getEmail());
            data = TextUtil.replace(data, Connection.Parameter.HOURS.toString(), garage.getHours());
            data = TextUtil.replace(data, Connection.Parameter.TEL.toString(), garage.getPhone());
            data = TextUtil.replace(data, Connection.Parameter.ZIPCODE.toString(), garage.getZipcode());
            // Html.fromHtml parses data as HTML with no image getter; MyTagHandler receives the
            // tags the framework does not handle itself.
            garage_tx.setText(Html.fromHtml(data, null, new MyTagHandler()));
        } catch (Exception e){
            // Garage not loaded yet: fetch it, then try again on the UI thread
            Log.i("TAGITEM0", "garage :: catch");
            if (garage != null || getContext() == null) return;
            // The retry is posted only when a Garage was received and the fragment is still in its
            // activity, so a failed INFORMATIONS request is not sent again.
            ContextUtil.sendAPIRequest(getContext(), Connection.Method.INFORMATIONS, new OnSmartCarListener() {
                @Override
                public void onResponseReceived(String method, Object response) {
                    Log.i("TAGITEM0", "garage :: " + response.toString());
                    // The garage is stored in the shared instance, so the retried getGarageRec
                    // finds it there instead of null.
                    if (response instanceof Garage){ SmartCar.getInstance().setGarage((Garage)response); }
                    Activity activity = getActivity();
                    // getActivity() is read when the response arrives, because the fragment may
                    // have left its activity while the request was running.
                    if (!(response instanceof Garage) || activity == null) return;
                    activity.runOnUiThread(new Runnable(){@Override public void run() { getGarageRec(); }});
                }
            });
        }
    }
}
