package fr.belradex.apps.android.fd10217.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.adapter.SpinnerAdapter;
import fr.belradex.apps.android.rangeseekbar.RangeBar;
import fr.belradex.apps.android.smartcar_lib.SmartCar;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.utils.CarUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * ContextUtil is the utility class for the API
 * The smartCar is initialized here with given 'API_KEY'
 */
public class ContextUtil {

    /**
     * Use this method to send normal requests to the API Server
     * @param c Context referer
     * @param method the code request referer, see @Connection.Method enum for more details
     * @param smartCarListener the callback listener
     */

    public static void sendAPIRequest(Context c, Connection.Method method, OnSmartCarListener smartCarListener){
        // A new SmartCar client is built on every call, so each request gets its own listener.
        final String API_KEY = c.getResources().getString(R.string.API_KEY);

        final SmartCar smartCar = new SmartCar(API_KEY);
        smartCar.setOnSmartCarListener(smartCarListener);

        // Methods that are not listed here are ignored, and no request is sent for them.
        switch (method){
            case GARAGE:
                smartCar.getGarage(c);
                break;
            case CARS:
                smartCar.getCars(c);
                break;
            case FRONT_PAGE:
                smartCar.getFrontPage(c);
                break;
            case GALLERY:
                smartCar.getGallery(c);
                break;
            case GARAGE_DISABLE:
                smartCar.getDisable(c);
                break;
            case APPLINK:
                smartCar.getAppLink(c);
                break;
            case NOTIF:
                smartCar.getNotif(c);
                break;
            case SERVICES:
                smartCar.getServices(c);
                break;
            case COPYRIGHT:
                smartCar.getCopyright(c);
                break;
            case CONTACTFORM:
                smartCar.getContactForm(c);
                break;
            case INFORMATIONS:
                smartCar.getInformations(c);
                break;
        }
    }

    /**
     * Use this method to send special requests to the API Server
     * @param c Context referer
     * @param method code request referer, see @Connection.Method enum for more details
     * @param smartCarListener the callback listener
     * @param form to send to the SERVER API post request
     */
    public static void sendAPIRequest(Context c, Connection.Method method, OnSmartCarListener smartCarListener, HashMap<String, String> form){
        final String API_KEY = c.getResources().getString(R.string.API_KEY);

        final SmartCar smartCar = new SmartCar(API_KEY);
        smartCar.setOnSmartCarListener(smartCarListener);

        // Only these four methods use the form. Any other method sends nothing.
        switch (method){
            case NOTIFSEND:
                smartCar.sendNotif(c, form);
                break;
            case EVENTREG:
                smartCar.sendReg(c, form);
                break;
            case CONTACT:
                smartCar.sendContact(c, form);
                break;
            case GETPATHPROD:
                smartCar.getPath(c, form);
                break;
        }
    }

    /**
     * Use this method to show message on UIThread
     * @param context
     * @param message to show
     */
    public static void showMessage(final Context context, final String message){
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * Use this method to show message on UIThread
     * @param context
     * @param message to show
     * @param period time to show message
     */
    public static void showMessage(final Context context, final String message, final int period){
        //Using an UI Thread to refresh the views
        ((Activity)context).runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    // The context must be an Activity, because the cast above fails on any other
                    // Context.
                    Toast.makeText(context, message, period).show();
                }
            }
        );
    }

    /**
     * Use this method to change the drawable depending on the favori property of the car
     * @param context the context application
     * @param car the car to check
     * @param imageview the imageview to apply drawable
     * @param drawable_on_id when car has favori flag
     * @param drawable_off_id when car hasn't favori flag
     */
    public static void checkFavoriCar(Context context, Car car, ImageView imageview, int drawable_on_id, int drawable_off_id){
        // Only the exact string "1" counts as a favorite.
        boolean isFavori = car.isFavori().equals("1");
        imageview.setImageDrawable(
            ContextCompat.getDrawable(context, !isFavori ? drawable_off_id : drawable_on_id)
        );
    }

    /**
     * Use this method to change the drawable depending on the favori property of the car
     * @param context the context application
     * @param car the car to check
     * @param imageview_id the imageview to apply drawable
     * @param drawable_on_id when car has favori flag
     * @param drawable_off_id when car hasn't favori flag
     */
    public static void checkFavoriCar(Context context, Car car, int imageview_id, int drawable_on_id, int drawable_off_id){
        checkFavoriCar(context, car, (ImageView) ((Activity)context).findViewById(imageview_id), drawable_on_id, drawable_off_id);
    }

    /**
     * Use this method to set visibility depending on the coupcoeur property of the car
     * @param context focus context application
     * @param car the car to check
     * @param layout_id the layout to set
     */
    public static void checkCoupCoeur(Context context, Car car, int layout_id){
        // The view at layout_id must be an ImageView in the activity. Only "oui" makes it visible.
        final ImageView imageView = (ImageView) ((Activity)context).findViewById(layout_id);
        if(car.getCoupCoeur().equals("oui")) {
            imageView.setVisibility(View.VISIBLE);
        }else{
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Use this method to get screen width of the device
     * @param mContext focus context application
     * @return the screen width in dp
     */
    public static float getScreenWidth(Context mContext) {

        // get display scaling to account for High DPI devices
        final float scale = mContext.getResources().getDisplayMetrics().density;

        // screen width in pixels divided by the density
        float screen_width = getMetrics(mContext).widthPixels / scale;


        return screen_width;
    }

    /**
     * Use this to get the DisplayMetrics object of the device
     * @param mContext focus context application
     * @return DisplayMetrics object
     */
    public static DisplayMetrics getMetrics(Context mContext) {

        // Uses the default display of the window service, so the metrics are in physical pixels
        // for the whole screen.
        final WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        return outMetrics;
    }

    /**
     * Use this method to check the device's screen size
     * @param mContext focus context application
     * @return true if the screen diagonal is under 6.5 inches (not a tablet)
     */
    public static boolean getScreenPortait(Context mContext){
        DisplayMetrics metrics = ContextUtil.getMetrics(mContext);

        // Converts pixels to inches on each axis. Example: 1080x1920 at 420 dpi gives about 2.57 x
        // 4.57 in, a diagonal of about 5.2 in, so the result is true.
        float yInches= metrics.heightPixels/metrics.ydpi;
        float xInches= metrics.widthPixels/metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches*xInches + yInches*yInches);
        return !(diagonalInches>=6.5);
    }

    /**
     * Use this method to set the search fragment ui elements
     * @param smartCar the smartCar singleton object
     * @param context focus context application
     * @param ids_fragment the ids of views to use for set by listener
     */
    public static void setSearchFragment(final fr.belradex.apps.android.fd10217.SmartCar smartCar, final Context context, final int[] ids_fragment) {

        // ids_fragment needs at least 7 entries. Index 0 is not used here, 1 and 2 are the two
        // spinners, and 3 to 6 are textview, rangebar, textview, rangebar.
        int[] spinner_ids = new int[2];
        System.arraycopy(ids_fragment, 1, spinner_ids, 0, 2);
        setSpinners(smartCar,context, spinner_ids);

        int[] rangebars_ids = new int[4];
        System.arraycopy(ids_fragment, 3, rangebars_ids, 0, 4);
        setRangeBars(context, rangebars_ids);
    }

    /**
     * Use this method to set the spinners of the search filter 1
     * @param smartCar the smartCar singleton object
     * @param context the context application
     * @param ids_spinner the ids of spinners for searchFilter_1
     */
    private static void setSpinners(final fr.belradex.apps.android.fd10217.SmartCar smartCar, final Context context, final int[] ids_spinner) {

        final Spinner search_fragment_item_1_spinner_1 = (Spinner) ((Activity)context).findViewById(ids_spinner[0]);
        final SpinnerAdapter adapter_1 = new SpinnerAdapter(context);
        search_fragment_item_1_spinner_1.setAdapter(adapter_1);

        // The first spinner lists the brands. The second spinner is filled only after a brand is
        // selected.
        List<String> list_1 = CarUtil.loadMarques(smartCar.getCars(), context);
        adapter_1.setItems(list_1);

        final Spinner search_fragment_item_1_spinner_2 = (Spinner) ((Activity)context).findViewById(ids_spinner[1]);
        final SpinnerAdapter adapter_2 = new SpinnerAdapter(context);
        search_fragment_item_1_spinner_2.setAdapter(adapter_2);

        search_fragment_item_1_spinner_1.setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                    // The view can be null during a rebuild of the layout. Its first child holds
                    // the selected brand text.
                    if(view != null){
                        final TextView textView = (TextView) ((ViewGroup) view).getChildAt(0);
                        List<String> list_2 = CarUtil.loadModeles(smartCar.getCars(), String.valueOf(textView.getText()), context);
                        // A default entry is put first so that no model is preselected.
                        list_2.add(0, view.getContext().getResources().getString(R.string.spinner_text_default));
                        adapter_2.setItems(list_2);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            }
        );
    }

    /**
     * Use this method to set the RangeBars of the search fragment
     * @param context focus context application
     * @param rangebars_ids the ids of textviews and rangebars of the search layout
     */
    private static void setRangeBars(Context context, final int[] rangebars_ids) {

        final TextView search_fragment_item_2_textview_2 = (TextView) ((Activity)context).findViewById(rangebars_ids[0]);
        final RangeBar<Integer> search_fragment_item_2_rangebar = (RangeBar<Integer>) ((Activity)context).findViewById(rangebars_ids[1]);
        final TextView search_fragment_item_3_textview_2 = (TextView) ((Activity)context).findViewById(rangebars_ids[2]);
        final RangeBar<Integer> search_fragment_item_3_rangebar = (RangeBar<Integer>) ((Activity)context).findViewById(rangebars_ids[3]);

        RangeBar.OnRangeSeekBarChangeListener range_0_listener = new RangeBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeBar bar, Object minValue, Object maxValue) {

            }

            @Override
            public void onRangeSeekBarValuesInstantChanged(RangeBar bar, final Object minValue, final Object maxValue) {
                // The activity is taken from the bar, because the label must be updated on the UI
                // thread.
                final Context context = bar.getContext();
                //Using an UI Thread to set range
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRangeValues(context, search_fragment_item_2_textview_2, R.string.search_item_2_value_text, minValue, maxValue);
                    }
                });

            }
        };

        RangeBar.OnRangeSeekBarChangeListener range_1_listener = new RangeBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeBar bar, Object minValue, Object maxValue) {

            }

            @Override
            public void onRangeSeekBarValuesInstantChanged(RangeBar bar, final Object minValue, final Object maxValue) {
                final Context context = bar.getContext();
                //Using an UI Thread to set range
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRangeValues(context, search_fragment_item_3_textview_2, R.string.search_item_3_value_text, minValue, maxValue);
                    }
                });

            }
        };

        search_fragment_item_2_rangebar.setOnRangeSeekBarChangeListener(range_0_listener);
        search_fragment_item_3_rangebar.setOnRangeSeekBarChangeListener(range_1_listener);

        int prixmin = fr.belradex.apps.android.fd10217.SmartCar.getInstance().getPriceMin();
        int kilomin = fr.belradex.apps.android.fd10217.SmartCar.getInstance().getKiloMin();
        int prixmax = fr.belradex.apps.android.fd10217.SmartCar.getInstance().getPriceMax();
        int kilomax = fr.belradex.apps.android.fd10217.SmartCar.getInstance().getKiloMax();

        // A range whose minimum equals its maximum is widened by one so the bar still has a span
        // to slide over.
        if(prixmin == prixmax){
            prixmax++;
        }
        if(kilomin == kilomax){
            kilomax++;
        }
        search_fragment_item_2_rangebar.setRangeValues(prixmin, prixmax);
        search_fragment_item_3_rangebar.setRangeValues(kilomin, kilomax);
        Log.i("CONTEXTUTIL", " PRIXMAX : " + prixmax);
        // Fills the labels once with the full range, since the listeners only fire after the user
        // moves a bar.
        setRangeValues(context, search_fragment_item_2_textview_2, R.string.search_item_2_value_text, prixmin, prixmax);
        setRangeValues(context, search_fragment_item_3_textview_2, R.string.search_item_3_value_text, kilomin, kilomax);
    }

    /**
     * Use this method to set the values of the rangebar depending on the template id and the textview
     * @param context focus context application
     * @param textView the textview to set
     * @param template_id the id of template from string.xml
     * @param min value of the min range
     * @param max value of the max range
     */
    private static void setRangeValues(Context context, TextView textView, int template_id, Object min, Object max){
        Object[] objects = {min, max};
        String values = String.valueOf(TextUtil.templateObject(context, template_id, objects));
        Log.i("TAGCONTEXT",values);
        textView.setText(values);
    }

    /**
     * Use this method to load values from a resource key
     * @param context focus context application
     * @param resource the resource key to use
     * @return the list of strings associated to the key, a list of carnames, modelNames etc...
     */
    public static List<String> loadValuesFromXML(Context context, final int resource) {
        final String[] items = context.getResources().getStringArray(resource);
        // The list is backed by the array, so it has a fixed size; adding or removing items
        // throws.
        List<String> list = Arrays.asList(items);
        return list;
    }

    /**
     * Use this method to finish activity and all tasks
     * The finishAffinity() is not available on API < 16, this method is basically 'finishAffinity' when compatible
     * @param activity
     */
    public static void finishActivity(Activity activity){
        // Below API 16 only this activity finishes, and the task is moved to the back in its
        // place.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            //Finish tasks and close activities on API < 16
            activity.moveTaskToBack(true);
            activity.finish();
        }
        else
            activity.finishAffinity();
    }

    /**
     * Use this method to start easily activity
     * @param activity the current activity to use
     * @param clazz to redirect to...
     */
    public static void startActivity(Activity activity, Class clazz){
        Intent intent = new Intent(activity, clazz);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when no fragment has the tag. A fragment found under the tag must be a
     * DialogFragment.
     */
    public static void dismissDialog(FragmentManager fm, String tag){
        Fragment prev = fm.findFragmentByTag(tag);
        if (prev != null) {
            final DialogFragment frag = (DialogFragment) prev;
            frag.dismiss();
        }
    }

    /**
     * Day and month are padded to two digits, and the year is left as given. Example: 3, 7, 9
     * gives "03/07/9".
     */
    public static String concatDate(int day, int month, int year) {
        String date = "";
        String separator = "/";
        date += fillInt(day, 2) + separator;
        date += fillInt(month, 2) + separator;
        date += year;
        return date;
    }

    /**
     * The result always ends with a trailing space. Example: 9, 5 gives "09:05 ".
     */
    public static String concatTime(int hour, int minute) {
        String time = "";
        String separator = ":";
        time += fillInt(hour, 2) + separator;
        time += fillInt(minute, 2);
        return time + " ";
    }

    private static String getAM_PM(int hour){
        String AM_PM;
        if(hour < 12) {
            AM_PM = "AM";
        }
        else {
            AM_PM = "PM";
        }
        return AM_PM;
    }

    /**
     * Left-pads with zeros up to the given length. Example: 7 with length 2 gives "07". Longer
     * values and negative values such as "-5" are left unchanged.
     */
    private static String fillInt(int data, int length){
        String contained = String.valueOf(data);
        if(contained.length() < length){
            contained = String.format("%0" + (length - contained.length()) + "d%s", 0, contained);
        }

        return contained;
    }

    /**
     * get Latitude and longitude from given address
     * @return latitude and longitude of position
     */
    public static double[] getLatlng(Context context, String address) throws IOException {

        Geocoder geocoder = new Geocoder(context);
        // Asks for at most one match. When nothing is found, the array is empty.
        List<Address> addresses = geocoder.getFromLocationName(address, 1);
        double[] latlng = new double[addresses.size() > 0 ? 2 : 0];

        if (addresses.size() > 0) {
            latlng[0] = addresses.get(0).getLatitude();
            latlng[1] = addresses.get(0).getLongitude();
        }

        return latlng;
    }

    public static void drawMarker(Context context, GoogleMap n_map, String title, String address)
            throws IOException {

        // Existing markers are cleared before geocoding, so a failed lookup leaves the map empty.
        n_map.clear();

        double[] latlng = getLatlng(context, address);
        if(latlng.length > 0) {

            double latitude = latlng[0];
            double longitude = latlng[1];

            LatLng currentPosition = new LatLng(
                    latitude,
                    longitude);
            // Zoom level 16 frames the area at street scale.
            n_map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    currentPosition, 16));
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions
                    .position(currentPosition)
                    .title(title)
                    .snippet("Lat:" + latitude + "Lng:" + longitude)
                    .draggable(true);
            n_map.addMarker(markerOptions);
        }
    }

    /** Set count number for Badge
     *
     * @param count count number.
     */
    public static void setBadge(Context context, int count) {
        // Without a launcher activity no broadcast is sent.
        String launcherClassName = getLauncherClassName(context);
        if (launcherClassName == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClassName);
        context.sendBroadcast(intent);
    }

    /** get the launcher activity of this application
     * @param context the context to use
     *
     * @return A String class name that you need to use to set count in badge.
     */
    private static String getLauncherClassName(Context context) {

        PackageManager pm = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resolveInfos) {
            String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
            // Takes the first launcher entry belonging to this package.
            if (pkgName.equalsIgnoreCase(context.getPackageName())) {
                return resolveInfo.activityInfo.name;
            }
        }
        return null;
    }

}
