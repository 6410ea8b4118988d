/*
 * Shows the garage contact screen. On activity creation it wires three tab buttons that switch
 * between coordinate, hours and map panels, and fills a contact form whose spinners take their
 * choices from MainActivity.contact_select. It then asks the API for the garage's details. The
 * tabs stay disabled until that INFORMATIONS response arrives; getGarage then fills the texts,
 * puts a marker on the lite-mode map and enables them. Submitting runs validateData, which checks
 * the fields, sends a CONTACT request, clears the form at once and shows a confirmation that a
 * Timer fades out. If the request answers with an Exception, the typed values are put back.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.SpinnerAdapter;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
    This class shows the contact screen of the garage:
        - Tabs with the coordinates, the opening hours and a map of the garage
        - A form to collect some customer informations
 */

public class Item_6_Fragment extends SearchFragment {

    /**
     * Hidden once getGarage has displayed the garage; it stays as it is if the INFORMATIONS
     * response is not a Garage.
     */
    private RelativeLayout contact_holder;

    /**
     * Tab buttons. The click listeners keep one of them selected and switch the panel visibilities
     * and the pressed images together with the selection.
     */
    private LinearLayout tab_but_coord;
    private LinearLayout tab_but_hour;
    private LinearLayout tab_but_map;
    /**
     * Tab images, swapped between the normal and the pressed drawable to mirror which tab is
     * selected.
     */
    private ImageView coord_img;
    private ImageView hour_img;
    private ImageView map_img;

    /**
     * Panels of the three tabs; a tab click makes its own panel VISIBLE and sets the other two to
     * GONE.
     */
    private RelativeLayout frag_coord;
    private LinearLayout frag_map;
    private LinearLayout frag_hour;
    /**
     * Texts filled by getGarage; phone_tx shows the mobile number instead when the garage has no
     * fixed phone.
     */
    private TextView phone_tx;
    private TextView mobile_tx;
    private TextView adresse_tx;
    private TextView hour_tx;

    /**
     * Civility, referrer and service choices; validateData treats the first item of each
     * contact_select list as a placeholder.
     */
    private Spinner item_1_fragment_spinner_0 = null;
    private Spinner item_1_fragment_spinner_1 = null;
    private Spinner item_1_fragment_spinner_2 = null;

    private TextView form_button;
    /**
     * Confirmation shown after a form is sent and faded out by a timer; the failure callback hides
     * it again.
     */
    private RelativeLayout confirm;
    private FormEditText nom_et;
    private FormEditText prenom_et;
    private FormEditText phone_et;
    private FormEditText mail_et;
    private FormEditText msg_et;

    /**
     * Scrolled to the top after a form is sent.
     */
    private ScrollView sv;

    /**
     * Fade task of the last sent form; each successful submit replaces it.
     */
    private TimerTask task;

    /**
     * Title of the car passed in the arguments, or empty; when set, the service spinner offers
     * only this title.
     */
    private String interested_by = "";
    private int item_expanded_position = -1;

    /**
     * Lite-mode map placed in coord_mapview as a child fragment; getGarage asks it for the
     * GoogleMap once the garage is known.
     */
    private SupportMapFragment mapFragment;

    /**
     * Progress bar of the activity, hidden once the garage details are displayed.
     */
    private ProgressBar pb;

    /**
     * Only inflates the layout; every view is looked up through the activity in onActivityCreated,
     * once this layout is part of the activity's hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View home_fragment_layout = inflater.inflate(R.layout.item_6_fragment_layout, container, false);

        return home_fragment_layout;
    }

    /**
     * Views are found with activity.findViewById, so this must run after the fragment's layout is
     * attached; nothing is set up when the fragment has no activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        final Activity activity = getActivity();

        if (activity != null) {

            // Arguments are optional. A Car stored under "car" turns the form into a request about
            // that car: its title becomes interested_by, which later limits the service spinner
            // and prefills the message.
            Bundle b = getArguments();
            int title_id = R.string.item_6_fragment_title_text;
            // If the fragment is call with a bundle
            if (b != null) {
                // if the bundle contents a car object
                // The user wants to contact about a car
                if (b.containsKey("car")) {
                    Car car = b.getParcelable("car");
                    interested_by = car.getTitle();
                }

            }
            // title_id is never changed, so the same contact title is passed whether or not a car
            // was given.
            initSearchFragment(activity, title_id);
            pb = (ProgressBar) activity.findViewById(R.id.progressbar);

            sv = (ScrollView) activity.findViewById(R.id.item_6_scroll);
            contact_holder = (RelativeLayout) activity.findViewById(R.id.contact_holder);

            /**
             * TAB CONTROLLERS BUTTONS
             */

            // 1 -> Coord Controller
            tab_but_coord = (LinearLayout) activity.findViewById(R.id.tab_button_coord);
            // 2 -> Horraire Controller
            tab_but_hour = (LinearLayout) activity.findViewById(R.id.tab_button_hour);
            // 3 -> Map Controller
            tab_but_map = (LinearLayout) activity.findViewById(R.id.tab_button_map);

            /**
             * TAB CONTROLLER FRAGMENTS CONTAINER
             */

            frag_coord = (RelativeLayout) activity.findViewById(R.id.tab_coord);
            frag_hour = (LinearLayout) activity.findViewById(R.id.tab_hours);
            frag_map = (LinearLayout) activity.findViewById(R.id.tab_map);

            /**
             * IMAGES FOR CONTROLLER
             */

            coord_img = (ImageView) activity.findViewById(R.id.contact_img_coord);
            hour_img = (ImageView) activity.findViewById(R.id.contact_img_hour);
            map_img = (ImageView) activity.findViewById(R.id.contact_img_map);


            // Clicking a tab that is already selected does nothing; otherwise the selection flags,
            // panel visibilities and images are all set so that only the coord tab appears active.
            tab_but_coord.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tab_but_coord.isSelected()) {
                        tab_but_coord.setSelected(true);
                        tab_but_hour.setSelected(false);
                        tab_but_map.setSelected(false);
                        frag_coord.setVisibility(RelativeLayout.VISIBLE);
                        frag_map.setVisibility(LinearLayout.GONE);
                        frag_hour.setVisibility(LinearLayout.GONE);
                        coord_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_0_image_pressed));
                        hour_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_1_image));
                        map_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_2_image));
                    }
                }
            });
            // Each tab stays disabled until getGarage has displayed the garage, so no panel can be
            // opened before its data is filled in.
            tab_but_coord.setEnabled(false);
            // Same pattern as the coord tab, with the hours panel and its pressed image.
            tab_but_hour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tab_but_hour.isSelected()) {
                        tab_but_hour.setSelected(true);
                        tab_but_coord.setSelected(false);
                        tab_but_map.setSelected(false);
                        frag_coord.setVisibility(RelativeLayout.GONE);
                        frag_map.setVisibility(LinearLayout.GONE);
                        frag_hour.setVisibility(LinearLayout.VISIBLE);
                        coord_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_0_image));
                        hour_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_1_image_pressed));
                        map_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_2_image));
                    }
                }
            });
            tab_but_hour.setEnabled(false);
            // Same pattern for the map panel; the lite map inside it gets its camera and marker in
            // getGarage.
            tab_but_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!tab_but_map.isSelected()) {
                        tab_but_map.setSelected(true);
                        tab_but_hour.setSelected(false);
                        tab_but_coord.setSelected(false);
                        frag_coord.setVisibility(RelativeLayout.GONE);
                        frag_map.setVisibility(LinearLayout.VISIBLE);
                        frag_hour.setVisibility(LinearLayout.GONE);
                        coord_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_0_image));
                        hour_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_1_image));
                        map_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_2_image_pressed));
                    }
                }
            });
            tab_but_map.setEnabled(false);

            // Initial state marks the coord tab active; its panel is made visible only when the
            // garage arrives.
            tab_but_coord.setSelected(true);
            coord_img.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_6_item_parent_0_image_pressed));

            // getActivity() here is the same non-null activity held in the local variable.
            confirm = (RelativeLayout) getActivity().findViewById(R.id.confirm_textview);

            phone_tx = (TextView) activity.findViewById(R.id.item_6_item_child_0_textview_1);
            mobile_tx = (TextView) activity.findViewById(R.id.item_6_item_child_0_textview_1_mobile);
            adresse_tx = (TextView) activity.findViewById(R.id.item_6_item_child_0_textview_2);

            phone_tx.setTypeface(MainActivity.base_font);
            mobile_tx.setTypeface(MainActivity.base_font);
            adresse_tx.setTypeface(MainActivity.base_font);

            FormEditText item_1_fragment_edittext_0 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_0);
            FormEditText item_1_fragment_edittext_1 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_1);
            FormEditText item_1_fragment_edittext_2 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_2);
            FormEditText item_1_fragment_edittext_3 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_3);
            // Found as a plain EditText here but cast to FormEditText in validateData, so the
            // layout must declare this message field as a FormEditText.
            EditText item_1_fragment_edittext_4 = (EditText) activity.findViewById(R.id.item_1_fragment_edittext_4);
            FormEditText item_1_fragment_society = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_society);

            item_1_fragment_edittext_0.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_1.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_2.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_3.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_4.setTypeface(MainActivity.base_font);
            item_1_fragment_society.setTypeface(MainActivity.base_font);

            item_1_fragment_spinner_0 = (Spinner) activity.findViewById(R.id.item_1_fragment_spinner_0);
            item_1_fragment_spinner_1 = (Spinner) activity.findViewById(R.id.item_1_fragment_spinner_1);
            item_1_fragment_spinner_2 = (Spinner) activity.findViewById(R.id.item_1_fragment_spinner_2);

            SpinnerAdapter adapter_0 = new SpinnerAdapter(activity, true);
            SpinnerAdapter adapter_1 = new SpinnerAdapter(activity, true);
            SpinnerAdapter adapter_2_presta = new SpinnerAdapter(activity, true);

            // contact_select maps "civilite", "referrer" and "interesstedby" to choice lists whose
            // first entry is the placeholder that validateData compares against.
            List<String> items_civil = MainActivity.contact_select.get("civilite");

            adapter_0.setItems(items_civil);

            List<String> list_1 = MainActivity.contact_select.get("referrer");

            adapter_1.setItems(list_1);

            List<String> list_2;

            // With a car, the service list holds only the car title and the spinner is disabled;
            // otherwise the full "interesstedby" list is used.
            if (!TextUtils.isEmpty(interested_by)) {
                list_2 = setServiceList(item_1_fragment_edittext_4);
            } else {
                list_2 = MainActivity.contact_select.get("interesstedby");
            }

            adapter_2_presta.setItems(list_2);



            item_1_fragment_spinner_0.setAdapter(adapter_0);
            item_1_fragment_spinner_1.setAdapter(adapter_1);
            item_1_fragment_spinner_2.setAdapter(adapter_2_presta);

            // The submit button only triggers validateData; validation, sending and resetting all
            // happen there.
            Button item_1_fragment_button_3 = (Button) activity.findViewById(R.id.item_1_fragment_button_3);

            item_1_fragment_button_3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateData();
                }
            });

            hour_tx = (TextView) activity.findViewById(R.id.contact_tab_hour_textview);

            // Lite mode draws a static map image; the camera and marker are set later in
            // getGarage.
            GoogleMapOptions option = new GoogleMapOptions();
            option.liteMode(true);

            mapFragment = SupportMapFragment.newInstance(option);

            // The map is added through the child fragment manager so it lives inside this
            // fragment; commit() is asynchronous, and getGarage reaches the map only through
            // getMapAsync's callback.
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.coord_mapview, mapFragment);
            fragmentTransaction.commit();
            // Started last, after every view that the response fills has been found.
            getGarage(activity);

        }
    }

    /**
     * Builds the one-item service list for a car request, disables the service spinner so the
     * choice cannot change, and prefills the message with the car-interest string. It relies on
     * the spinners having been found first. With interested_by "X", the spinner shows only X, and
     * validateData sends X because it differs from the "interesstedby" placeholder.
     */
    private List<String> setServiceList(EditText item_1_fragment_edittext_4) {
        List<String> list_2;

        list_2 = new ArrayList<>();

        list_2.add(interested_by);

        item_1_fragment_spinner_2.setEnabled(false);
        item_1_fragment_edittext_4.setText(getString(R.string.msg_interest_car));
        return list_2;
    }

    /**
     * Reads the form back from the activity's views, trims and validates the five required text
     * fields, and checks the civility spinner. It then either sends the CONTACT request and resets
     * the form, or shows a toast and an error icon. The company field is optional, while the
     * message field counts among the required ones.
     */
    private void validateData() {
        Context context = getContext();

        FormEditText item_1_fragment_edittext_0 = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_0));
        FormEditText item_1_fragment_edittext_1 = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_1));
        FormEditText item_1_fragment_edittext_2 = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_2));
        FormEditText item_1_fragment_edittext_3 = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_3));
        FormEditText item_1_fragment_edittext_4 = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_4));
        FormEditText society_ftx = (FormEditText) (getActivity().findViewById(R.id.item_1_fragment_edittext_society));

        FormEditText[] require_text_fields = {item_1_fragment_edittext_0, item_1_fragment_edittext_1, item_1_fragment_edittext_2, item_1_fragment_edittext_3, item_1_fragment_edittext_4};

        boolean required_texts_valid = true;

        // The phone must be exactly ten digits after trimming: "0123456789" passes, while "01 23
        // 45 67 89" fails.
        item_1_fragment_edittext_3.addValidator(new Validator("Numéro invalide") {
            @Override
            public boolean isValid(EditText et) {
                String text = et.getText().toString();
                return (text.matches("[0-9]{10}"));
            }
        });

        // testValidity runs first in the condition, so every field is checked and shows its own
        // error even after an earlier one failed; the flag ends true only if all five pass.
        // Trimming before the check keeps leading or trailing spaces from counting.
        for (FormEditText field : require_text_fields) {

            field.setText(field.getText().toString().trim());

            if (!field.testValidity() || !required_texts_valid) {
                required_texts_valid = false;
            } else {
                required_texts_valid = true;
            }
        }

        String society = society_ftx.getText().toString();
        if (society == null) {
            society = "";
        }

        // Each spinner must hold at least one item, since its selected item is converted with
        // toString.
        String civil = item_1_fragment_spinner_0.getSelectedItem().toString();
        String knowing = item_1_fragment_spinner_1.getSelectedItem().toString();
        String interested_by = item_1_fragment_spinner_2.getSelectedItem().toString();

        boolean spinners_valid = true;

        // Only civility is mandatory: its placeholder makes the form invalid, while the referrer
        // and service placeholders are sent as empty strings. For a car request the single service
        // item is the car title, which is sent as it is unless it equals the placeholder.
        if (civil == null || civil.equals(MainActivity.contact_select.get("civilite").get(0))) {
            spinners_valid = false;
        }
        if (knowing.equals(MainActivity.contact_select.get("referrer").get(0))) {
            knowing = "";
        }
        if (interested_by.equals(MainActivity.contact_select.get("interesstedby").get(0))) {
            interested_by = "";
        }

        if (required_texts_valid && spinners_valid) {
            // The map is handed to sendAPIRequest as the data of the CONTACT request.
            HashMap<String, String> form = new HashMap<>();

            form.put("gender", civil);
            form.put("company", society);
            form.put("lastname", item_1_fragment_edittext_0.getText().toString());
            form.put("firstname", item_1_fragment_edittext_1.getText().toString());
            form.put("email", item_1_fragment_edittext_2.getText().toString());
            form.put("phone", item_1_fragment_edittext_3.getText().toString());
            form.put("knowing", knowing);
            form.put("interested_by", interested_by);
            form.put("message", item_1_fragment_edittext_4.getText().toString());

            Log.i("TAGRDV", "t:: " + form.toString());

            // The form is sent and the screen cleared right away, without waiting for the answer;
            // a failed request puts the form back in place of the confirmation and says so.
            ContextUtil.sendAPIRequest(getContext(), Connection.Method.CONTACT, new OnSmartCarListener() {
                // Only an Exception response is handled, and only while the fragment still has an
                // activity. The values kept in form are put back into the text fields, the
                // civility spinner is reselected, and the confirmation is hidden before the toast.
                @Override
                public void onResponseReceived(String method, Object response) {
                    Log.i("TAG_ITEM_1", "RESPONSE :" + response.toString());
                    final Activity activity = getActivity();
                    if (!(response instanceof Exception) || activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            confirm.setVisibility(View.GONE);
                            item_1_fragment_edittext_0.setText(form.get("lastname"));
                            item_1_fragment_edittext_1.setText(form.get("firstname"));
                            item_1_fragment_edittext_2.setText(form.get("email"));
                            item_1_fragment_edittext_3.setText(form.get("phone"));
                            item_1_fragment_edittext_4.setText(form.get("message"));
                            society_ftx.setText(form.get("company"));
                            // indexOf looks up the sent civility in the same "civilite" list that
                            // was given to the spinner's adapter.
                            item_1_fragment_spinner_0.setSelection(MainActivity.contact_select.get("civilite").indexOf(form.get("gender")));
                            Toast.makeText(activity, "Votre message n'a pas pu être envoyé, merci de réessayer.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }, form);

            // form holds its own String copies of the texts, so clearing the fields here changes
            // neither what is sent nor what the failure callback restores.
            for (FormEditText field : require_text_fields) {
                field.setText("");
            }

            // Index 0 is the placeholder of each list; for a car request it is the car title, the
            // service spinner's only item.
            item_1_fragment_spinner_0.setSelection(0);
            item_1_fragment_spinner_1.setSelection(0);
            item_1_fragment_spinner_2.setSelection(0);

            // The optional company field is not in the loop, so it is cleared separately.
            society_ftx.setText("");
            item_1_fragment_edittext_4.setText("");
            item_1_fragment_edittext_0.setText("");

            // Alpha is reset to 1 because an earlier fade leaves the view at 0.
            confirm.setAlpha(1);
            confirm.setVisibility(RelativeLayout.VISIBLE);

            // A new timer is created for each sent form; after 6000 ms the confirmation fades to
            // transparent over 2000 ms and is then hidden; the timer ends with its task.
            final Timer t = new Timer();

            // Fade out the confirmation after a delay
            task = new TimerTask() {
                @Override
                public void run() {
                    t.cancel();

                    // TimerTask runs on a background thread, so the animation is posted back to
                    // the UI thread. getActivity() is read when the timer fires, not when it is
                    // scheduled, and is null once the user has left the screen.
                    Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The fade starts from the current alpha, which is 1 unless another
                            // fade is already running on the same view.
                            confirm.animate().setDuration(2000).alpha(0)
                                    .setListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // GONE rather than alpha 0 alone, so the hidden view
                                            // no longer takes space or receives touches.
                                            confirm.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {

                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {

                                        }
                                    });
                        }
                    });
                }
            };

            // Delay counted from now; a second submit within these 6000 ms schedules another
            // timer, and both fades act on the same confirm view.
            t.schedule(task, 6000);

            sv.smoothScrollTo(0, 0);

        } else {
            // The text fields already show their own FormEditText errors from testValidity; only a
            // placeholder civility also gets an icon.
            Toast.makeText(context, R.string.item_1_fragment_missing_field_text, Toast.LENGTH_LONG).show();
            Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.formualire_icon_error_image);
            // setCompoundDrawables draws the drawable at its bounds as given, so they are set to
            // 40 by 40 pixels first.
            d.setBounds(0, 0, 40, 40);
            if (!spinners_valid) {

                // The icon goes to the right of the first TextView inside the spinner's displayed
                // view, which must be a RelativeLayout for the casts to hold.
                if (civil.equals(MainActivity.contact_select.get("civilite").get(0))) {
                    View layout = item_1_fragment_spinner_0.getChildAt(0);
                    ((TextView) ((RelativeLayout) layout).getChildAt(0)).setCompoundDrawables(null, null, d, null);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
        This method send the request to the API to get the garage object
        into the response and show the informations to the user
     */
    private void getGarage(final Context context) {

        // Views are updated through runOnUiThread on context cast to Activity, so context must be
        // an Activity, as it is when called from onActivityCreated. A response that is not a
        // Garage changes nothing: the progress bar stays and the tabs stay disabled.
        ContextUtil.sendAPIRequest(context, Connection.Method.INFORMATIONS, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object response) {
                // the response is an object Garage
                if (response instanceof Garage) {
                    final Garage garage = (Garage) response;
                    // Show the informations on the UI
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            final String phone = garage.getPhone();
                            final String mobile = garage.getMobile();
                            // The display form puts the street on its own line, followed by e.g.
                            // "75001 Paris"; openMap gets the same parts joined by spaces.
                            String address = garage.getAddress() + "\n" + garage.getZipcode() + " " + garage.getCity();
                            String hours = garage.getHours();


                            Log.i("TAGITEM6", String.valueOf(phone));

                            // phone_tx is filled only for a non-empty phone; otherwise it keeps
                            // its layout text unless the mobile takes its place below.
                            if (phone != null && !phone.isEmpty()) {

                                phone_tx.setText(phone);

                                phone_tx.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        appeler(phone);
                                    }
                                });
                            }

                            // With both numbers, the mobile goes in its own field; with only a
                            // mobile, it takes the phone field and mobile_tx keeps its layout
                            // text. Each listener dials the number it shows.
                            if (mobile != null && !mobile.isEmpty()) {

                                if (phone != null && !phone.isEmpty()) {
                                    mobile_tx.setText(mobile);
                                    mobile_tx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            appeler(mobile);
                                        }
                                    });
                                } else {
                                    phone_tx.setText(mobile);
                                    phone_tx.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            appeler(mobile);
                                        }
                                    });
                                }
                            }

                            adresse_tx.setText(address);
                            adresse_tx.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Address parts are joined with spaces, and getRaison() is
                                    // passed as the name for the map app to show.
                                    openMap(garage.getAddress() + " " + garage.getZipcode() + " " + garage.getCity(), garage.getRaison());
                                }
                            });

                            hour_tx.setText(hours);

                            // Coordinates are read from the SmartCar singleton's garage, not from
                            // this response, so the singleton must hold a garage with coordinates
                            // by the time the map is ready.
                            mapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    if (googleMap != null) {
                                        try {
                                            // A non-numeric latitude or longitude throws
                                            // NumberFormatException, caught below with a toast,
                                            // and then no marker is added.
                                            final double latitude = Double.parseDouble(SmartCar.getInstance().getGarage().getLatitude());
                                            final double longitude = Double.parseDouble(SmartCar.getInstance().getGarage().getLongitude());

                                            LatLng latlng = new LatLng(latitude, longitude);
                                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                            // Zoom level 12, centred on the garage; lite mode
                                            // renders the map at this fixed camera.
                                            googleMap.moveCamera(CameraUpdateFactory
                                                    .newCameraPosition(
                                                            CameraPosition.fromLatLngZoom(
                                                                    latlng, 12f
                                                            )
                                                    )
                                            );

                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(latlng)
                                                    .title(garage.getRaison()));
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            Toast.makeText(context, "Coordonnées incorrectes, contactez votre administrateur!", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });

                            // Only now are the coord panel shown, the progress bar and
                            // contact_holder hidden and the tabs enabled, matching the coord tab
                            // selected at start.
                            frag_coord.setVisibility(RelativeLayout.VISIBLE);

                            pb.setVisibility(ProgressBar.GONE);
                            contact_holder.setVisibility(RelativeLayout.GONE);
                            tab_but_map.setEnabled(true);
                            tab_but_coord.setEnabled(true);
                            tab_but_hour.setEnabled(true);
                        }
                    });
                }
            }
        });
    }

    /*
        This method open the native phone app to dial the selected number
     */
    private void appeler(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still places the call,
        // so no call permission is needed.
        Intent i = new Intent(Intent.ACTION_DIAL);
        i.setData(Uri.parse("tel:" + tel));
        startActivity(i);
    }

    /*
       This method open the native map app to open the selected adresse in to the map
    */
    private void openMap(String adresse, String raison) {

        Uri gmmIntentUri = null;
        try {
            // Address and name are URL-encoded separately; the name stands in parentheses. If
            // encoding throws, the URI stays null.
            gmmIntentUri = Uri.parse("google.navigation:?q=" + URLEncoder.encode(adresse, "UTF-8") + "(" + URLEncoder.encode(raison, "UTF-8") + ")");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Intent mapI = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

        // setPackage limits the intent to the Google Maps app, which reads the google.navigation
        // query as a destination.
        mapI.setPackage("com.google.android.apps.maps");

        startActivity(mapI);
    }
}
