/*
 * Shows the detail screen for one car passed in the fragment arguments. It fills price, title,
 * year, mileage, a two-column spec list and an equipment list, and pages through the car's images
 * with a row of indicator dots. It also wires buttons for favorites, calling or texting the
 * garage, booking and sharing. onActivityCreated does all setup and finds views through the
 * activity, so it needs the layout inflated in onCreateView to be attached by then. Two chained
 * API requests fill path and path2, which the share text appends to the site URL. The nested Item
 * fragment renders one image page, while setRadioButton and pageChangeListener keep the dots in
 * step with the ViewPager.
 */
package fr.belradex.apps.android.fd10217.fragment.subfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.GalleryActivity;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.Item_X_SubFragment_ViewPagerAdapter;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;
import fr.belradex.apps.android.fd10217.fragment.SearchFragment;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * initSearchFragment comes from SearchFragment and is called here to set the screen header from
 * the arguments or the car type.
 */
public class Item_x_SubFragment extends SearchFragment {

    /**
     * Set from the "car" argument in onActivityCreated; the click listeners and onResume
     * dereference it, so they rely on that setup having run.
     */
    private Car car = null;
    private ViewPager item_x_item_subfragment_layout_viewpager = null;
    /**
     * Holds one indicator dot per image, in the same order as car.getImages(); it stays empty when
     * the car has fewer than two images, because setRadioButton only builds dots above one.
     */
    private List<ImageView> rb = new ArrayList<ImageView>();

    /**
     * Both start empty and are replaced by the two API responses; the share text joins the site
     * URL, then path2, then path, so before any response arrives the shared link is the site URL
     * alone.
     */
    private String path = "";
    private String path2 = "";

    /**
     * Read from the SmartCar singleton; when it is null the call and SMS buttons stay visible but
     * are disabled.
     */
    private Garage garage = null;

    private Item_X_SubFragment_ViewPagerAdapter adapter = null;

    /**
     * Parent of the indicator dots; pageChangeListener reads its children by index, which matches
     * rb because setRadioButton adds to both in the same order.
     */
    LinearLayout linear_radio;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View item_x_subfragment_layout = inflater.inflate(R.layout.item_x_subfragment_layout, container, false);


        return item_x_subfragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // All setup below is skipped when the fragment is no longer attached to an activity.
        final Activity activity = getActivity();
        if (activity != null) {

            final Bundle bundle = getArguments();
            // The arguments must hold a Parcelable under "car"; a missing bundle or car throws at
            // the first use of car just below.
            car = bundle.getParcelable("car");

            // One map serves both requests: the first sends the car's nid with itemlist "0", then
            // the callback overwrites it with termid and "1" before sending the second, so the
            // second request starts only after the first response.
            final HashMap<String, String> form = new HashMap<>();
            form.put("nid", car.getNid());
            form.put("itemlist", "0");


            ContextUtil.sendAPIRequest(getContext(), Connection.Method.GETPATHPROD, new OnSmartCarListener() {
                @Override
                public void onResponseReceived(String method, Object response) {
                    // The response is cast to String, so GETPATHPROD must answer with a string.
                    path = (String) response;

                    form.put("nid", car.getTermid());
                    form.put("itemlist", "1");
                    ContextUtil.sendAPIRequest(getContext(), Connection.Method.GETPATHPROD, new OnSmartCarListener() {
                        @Override
                        public void onResponseReceived(String method, Object response) {
                            path2 = (String) response;
                        }
                    }, form);

                }
            }, form);
            garage = SmartCar.getInstance().getGarage();

            assert car != null;
            // Used only by the last header fallback: marque "A" with modele "B" gives "A B", and
            // with a null modele gives just "A".
            String title = car.getModele() != null ? car.getMarque() + " " + car.getModele() : car.getMarque();
            // Header priority: an explicit title_cc argument, then a string resource when termid
            // fully matches the NEUF or OCCASION type text (String.matches treats that text as a
            // regex), otherwise the brand and model title.
            if (bundle.containsKey("title_cc"))
                initSearchFragment(activity, bundle.getString("title_cc"));
            else if (car.getTermid().matches(Car.Type.NEUF.toString()))
                initSearchFragment(activity, R.string.navigation_item_2_fragment_text);
            else if (car.getTermid().matches(Car.Type.OCCASION.toString()))
                initSearchFragment(activity, R.string.navigation_item_3_fragment_text);
            else
                initSearchFragment(activity, title);

            setItem_x_item_subfragment_textview_0(activity, car);
            setItem_x_item_subfragment_dynamic_field(activity, car);
            setItem_x_item_subfragment_textview_1(activity, car);

            // Sets the favorite icon from the car's current favorite flag before any click.
            ContextUtil.checkFavoriCar(activity, car, R.id.sub_fav_icone, R.drawable.is_favori_image, R.drawable.sub_favori_icone);

            ImageView item_x_item_subfragment_layout_favori_layout = (ImageView) activity.findViewById(R.id.sub_fav_icone);
            item_x_item_subfragment_layout_favori_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // flag keeps the value from before the toggle, so the toast below reports the
                    // change just made: "1" means it was a favorite and is now removed.
                    String flag = car.isFavori();

                    Log.i("ITEMXSUBFRAG", "FAVORI : " + flag + " // " + car.isFavori());
                    // Any value other than "1" is treated as not favorite and becomes "1"; the new
                    // value is saved through SmartCar and copied onto the local car so the icon
                    // refresh and the next click see it.
                    SmartCar.getInstance().updateCar(car.getNid(), flag.equals("1") ? "0" : "1");
                    Log.i("ITEMXSUBFRAG", "FAVORI : " + flag + " // " + car.isFavori());
                    car.setFavori(flag.equals("1") ? "0" : "1");
                    Log.i("ITEMXSUBFRAG", "FAVORI : " + flag + " // " + car.isFavori());
                    ContextUtil.checkFavoriCar(activity, car, R.id.sub_fav_icone, R.drawable.is_favori_image, R.drawable.sub_favori_icone);

                    String message = "Ajouté aux favoris";
                    if (flag.equals("1")) {
                        message = "Retiré des favoris.";
                    }
                    Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
                }
            });


            item_x_item_subfragment_layout_viewpager = (ViewPager) activity.findViewById(R.id.item_x_item_subfragment_layout_viewpager);

            // Pages are fragments nested in this one, so they go through the child fragment
            // manager; the adapter receives the car's image URLs.
            adapter = new Item_X_SubFragment_ViewPagerAdapter(activity, getChildFragmentManager());
            adapter.setUrls(car.getImages());


            item_x_item_subfragment_layout_viewpager.setAdapter(adapter);
            // Keeps two pages on each side of the current one alive while swiping.
            item_x_item_subfragment_layout_viewpager.setOffscreenPageLimit(2);


            // Called after the adapter is set because setRadioButton reads the pager's current
            // item to pick the selected dot.
            setRadioButton();

            item_x_item_subfragment_layout_viewpager.addOnPageChangeListener(pageChangeListener);

            ImageView item_x_item_subfragment_layout_1_button_0 = (ImageView) activity.findViewById(R.id.sub_tel_icone);
            ImageView item_x_item_subfragment_layout_1_button_1 = (ImageView) activity.findViewById(R.id.sub_msg_icone);

            item_x_item_subfragment_layout_1_button_0.setOnClickListener(appeler_listener);

            item_x_item_subfragment_layout_1_button_1.setOnClickListener(sms_listener);

            // The call button stays when either the landline or the mobile is non-empty, and the
            // SMS button only when the mobile is; a null garage leaves both visible but disabled.
            if (garage != null) {
                Log.d("TAGITEMX", "garage pas null");
                if (garage.getPhone() != null && !garage.getPhone().isEmpty()) {
                    item_x_item_subfragment_layout_1_button_0.setEnabled(true);
                } else if (garage.getMobile() != null && !garage.getMobile().isEmpty()) {
                    item_x_item_subfragment_layout_1_button_0.setEnabled(true);
                } else {
                    item_x_item_subfragment_layout_1_button_0.setVisibility(View.GONE);
                }
                if (garage.getMobile() != null && !garage.getMobile().isEmpty()) {
                    item_x_item_subfragment_layout_1_button_1.setEnabled(true);
                } else {
                    item_x_item_subfragment_layout_1_button_1.setVisibility(View.GONE);
                }
            } else {
                Log.d("TAGITEMX", "garage null");
                item_x_item_subfragment_layout_1_button_1.setEnabled(false);
                item_x_item_subfragment_layout_1_button_0.setEnabled(false);
            }


            final ImageView item_x_item_subfragment_layout_1_button_2 = (ImageView) activity.findViewById(R.id.sub_contact_icone);
            item_x_item_subfragment_layout_1_button_2.setOnClickListener(reserver_listener);


            final ImageView share_button = (ImageView) activity.findViewById(R.id.sub_share_icone);
            share_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    try {
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");

                        // Share text is the intro string, the car title, a second string, then the
                        // site URL followed by path2 and path, each part separated by a blank
                        // line.
                        intent.putExtra(Intent.EXTRA_TEXT,
                                getContext().getString(R.string.item_7_fragment_share_car_text) +
                                        "\n\n" +
                                        car.getTitle()
                                        + "\n\n" +
                                        getContext().getString(R.string.item_7_fragment_share_car_text_2) +
                                        "\n\n" +
                                        getString(R.string.url_site) +
                                        path2 +
                                        path);

                    } catch (Exception e) {

                    }
                    // Starts the chooser only if some installed app handles plain-text
                    // ACTION_SEND, so a device with none does nothing instead of throwing.
                    if (intent != null && intent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(Intent.createChooser(intent, getContext().getResources().getText(R.string.item_7_fragment_chooser_text)));
                    }
                }
            });

            TextView new_tx = (TextView) activity.findViewById(R.id.sub_text_new);
            TextView liaison_tx = (TextView) activity.findViewById(R.id.sub_text_liaison);
            TextView cc_tx = (TextView) activity.findViewById(R.id.sub_text_cc);

            // All three badge labels use the app font in italic.
            new_tx.setTypeface(MainActivity.base_font, Typeface.ITALIC);
            liaison_tx.setTypeface(MainActivity.base_font, Typeface.ITALIC);
            cc_tx.setTypeface(MainActivity.base_font, Typeface.ITALIC);

            // getNouveaute and getCoupCoeur are compared with equals, so both must be non-null;
            // only the exact value "oui" shows a badge.
            if (car.getNouveaute().equals("oui"))
                new_tx.setVisibility(View.VISIBLE);
            else
                new_tx.setVisibility(View.GONE);

            if (car.getCoupCoeur().equals("oui"))
                cc_tx.setVisibility(View.VISIBLE);
            else
                cc_tx.setVisibility(View.GONE);

            // The linking label shows only when both badges show, so it sits between them; with
            // one badge or none it is hidden.
            if (car.getNouveaute().equals("oui") && car.getCoupCoeur().equals("oui"))
                liaison_tx.setVisibility(View.VISIBLE);
            else
                liaison_tx.setVisibility(View.GONE);
        }


    }

    /**
     * Swaps the dot drawables so only the one at the selected page index shows as selected.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            Log.i("TAGSUBFRAG", "test :: " + position + "  // " + rb.size());
            // The loop is bounded by rb.size(), so with a single image (no dots) it does nothing;
            // the views themselves are read from linear_radio.
            for (int i = 0; i < rb.size(); i++) {
                ImageView v = (ImageView) linear_radio.getChildAt(i);
                Log.d("indicator2", "" + i);
                if (i == position) {
                    v.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.indicator_selected));
                } else {
                    v.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.indicator_deselected));
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };


    /**
     * Clears the container and rb first so repeated calls from onResume rebuild the dots rather
     * than adding duplicates.
     */
    private void setRadioButton() {

        linear_radio = (LinearLayout) getActivity().findViewById(R.id.sub_linear_radio);

        linear_radio.removeAllViews();
        rb.clear();
        int pos = 0;
        // Dots are built only for two or more images; with three images it creates dots 0, 1 and
        // 2, and tapping dot 2 sets the pager to page 2.
        if (car.getImages().length > 1) {

            for (String s : car.getImages()) {
                // A fresh final copy of pos per iteration, so each click listener keeps its own
                // index rather than the final count.
                final int posiv = pos;
                ImageView iV = new ImageView(getContext());
                iV.setSelected(false);
                // The dots start with this drawable and the selected flag; after the first page
                // change onPageSelected replaces them with the selected and deselected indicator
                // drawables.
                iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_0_vp_radiobutton));
                linear_radio.addView(iV);
                iV.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // The view is added first, then its params are copied into LinearLayout params so
                // margins can be set; setMargins takes pixels, giving 5 px on each side.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
                lp.setMargins(5, 0, 5, 0);
                iV.setLayoutParams(lp);
                rb.add(iV);
                iV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adapter != null) {
                            item_x_item_subfragment_layout_viewpager.setCurrentItem(posiv);
                        }
                    }
                });
                pos++;
            }
            // Marks the dot for the page the pager currently shows, which is 0 on first setup.
            rb.get(item_x_item_subfragment_layout_viewpager.getCurrentItem()).setSelected(true);
        }
    }


    /**
     * Fills the price, title, year and mileage views; the context passed in must be an Activity
     * because it is cast to one.
     */
    private void setItem_x_item_subfragment_textview_0(Context context, Car car) {
        String prix = TextUtil.formatValue(car.getPrix());

        Activity activity = (Activity)context;

        TextView item_x_item_subfragment_textview_0 = (TextView) activity.findViewById(R.id.item_x_item_subfragment_textview_0);
        // Every space in the formatted price is removed before it is inserted into the price
        // template string.
        item_x_item_subfragment_textview_0.setText(TextUtil.templateObject(activity, R.string.item_x_item_subfragment_textview_0_text, prix.replaceAll(" ", "")));
        item_x_item_subfragment_textview_0.setTypeface(MainActivity.base_font);

        TextView title_tx = (TextView) activity.findViewById(R.id.sub_title_tx);
        title_tx.setTypeface(MainActivity.base_font);
        title_tx.setText(car.getTitle());

        TextView year_tx = (TextView) activity.findViewById(R.id.sub_text_year);
        year_tx.setTypeface(MainActivity.base_font);
        year_tx.setText(getString(R.string.item_x_item_subfragment_dynamic_field_0_text));
        // The year is appended after the label with one space between them.
        year_tx.append(" " + car.getAnnee());

        TextView kilo_tx = (TextView) activity.findViewById(R.id.sub_text_kilo);
        kilo_tx.setTypeface(MainActivity.base_font);
        kilo_tx.setText(TextUtil.formatKilo(car.getKilometrage()));
    }

    /**
     * Adds each present spec to two columns in step: the first gets the labelled text and the
     * second gets the value only (label -1), so row n of one column matches row n of the other.
     */
    private void setItem_x_item_subfragment_dynamic_field(Context context, Car car) {
        Activity activity = (Activity)context;

        LinearLayout item_x_item_subfragment_dynamic_field = (LinearLayout) activity.findViewById(R.id.item_x_item_subfragment_dynamic_field);
        LinearLayout item_x_item_subfragment_dynamic_field_2 = (LinearLayout) activity.findViewById(R.id.item_x_item_subfragment_dynamic_field_2);

        String reference = car.getReference();
        // A field is skipped when it is null, empty or the literal text "null"; matches("null")
        // used below is the same whole-string test.
        if (reference != null && !reference.equals("") && !reference.equals("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_10_text, reference));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, reference));
        }

        String categorie = car.getCategorie();
        if (categorie != null && !categorie.equals("") && !categorie.equals("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_3_text, categorie));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, categorie));
        }
        String carburant = car.getCarburant();
        if (carburant != null && !carburant.equals("") && !carburant.matches("null")) {

            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_1_text, carburant));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, carburant));
        }
        String pfiscale = car.getPuifiscal();
        if (pfiscale != null && !pfiscale.equals("") && !pfiscale.matches("null")) {

            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_11_text, pfiscale));
            // Units are added only in the value column: a fiscal power of "7" shows as "7 cv", and
            // a DIN power of "90" shows as "90 ch".
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, pfiscale + " cv"));
        }
        String pdin = car.getPuidin();
        if (pdin != null && !pdin.equals("") && !pdin.matches("null")) {

            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_12_text, pdin));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, pdin + " ch"));
        }


        String version = car.getVersion();
        if (version != null && !version.equals("") && !version.matches("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_8_text, version));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, version));
        }

        String boite_vitesse = car.getBoite_vitesse();
        if (boite_vitesse != null && !boite_vitesse.equals("") && !boite_vitesse.matches("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_2_text, boite_vitesse));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, boite_vitesse));
        }

        String marque = car.getMarque();
        // Brand and model are skipped only when null or empty; the literal text "null" would still
        // be shown.
        if (marque != null && !marque.equals("")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_6_text, marque));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, marque));
        }

        String modele = car.getModele();
        if (modele != null && !modele.equals("")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_7_text, modele));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, modele));
        }

        String garantie = car.getGarantie();
        if (garantie != null && !garantie.equals("") && !garantie.matches("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_4_text, garantie));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, garantie));
        }

        String nbporte = car.getNbporte();
        if (nbporte != null && !nbporte.equals("") && !nbporte.matches("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_13_text, nbporte));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, nbporte));
        }

        String prmain = car.getPrmain();
        if (prmain != null && !prmain.equals("") && !prmain.matches("null")) {
            item_x_item_subfragment_dynamic_field.addView(TextUtil.createTextView(activity, R.string.item_x_item_subfragment_dynamic_field_9_text, prmain));
            item_x_item_subfragment_dynamic_field_2.addView(TextUtil.createTextView(activity, -1, prmain));
        }

        Log.i("TAGITEM", "test:: " + pdin + " // " + pfiscale + " // " + nbporte);


        LinearLayout item_x_item_subfragment_dynamic_field_3 = (LinearLayout) activity.findViewById(R.id.item_x_item_subfragment_dynamic_field_3);
        LinearLayout item_x_item_subfragment_dynamic_field_4 = (LinearLayout) activity.findViewById(R.id.item_x_item_subfragment_dynamic_field_4);


        // Equipment is split between two columns by index: with five items, items 0, 2 and 4 go
        // left and 1 and 3 go right.
        String equipements[] = car.getEquipements();

        if (equipements != null && equipements.length != 0) {
            for (int i = 0; i < equipements.length; i++) {


                LinearLayout linear_item = new LinearLayout(getContext());
                linear_item.setOrientation(LinearLayout.HORIZONTAL);
                linear_item.setGravity(Gravity.CENTER_VERTICAL);
                linear_item.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(linear_item.getLayoutParams());
                // Each row gets 10 px of top and bottom margin; the icon inside gets 5 px on the
                // left and 10 px on the right.
                lpl.setMargins(0, 10, 0, 10);
                linear_item.setLayoutParams(lpl);

                ImageView iV = new ImageView(getContext());
                iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icone_optandequip));
                linear_item.addView(iV);
                // getDimension returns pixels as a float, truncated here to int for both width and
                // height.
                iV.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.sub_icone_option), (int) getResources().getDimension(R.dimen.sub_icone_option)));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
                lp.setMargins(5, 0, 10, 0);
                iV.setLayoutParams(lp);

                linear_item.addView(TextUtil.createTextView(activity, -1, equipements[i]));


                if (i % 2 == 0)
                    item_x_item_subfragment_dynamic_field_3.addView(linear_item);
                else
                    item_x_item_subfragment_dynamic_field_4.addView(linear_item);
            }
        } else {
            // A null or empty equipment array yields one "Non communiqué" row, in the left column
            // only.
            LinearLayout linear_item = new LinearLayout(getContext());
            linear_item.setOrientation(LinearLayout.HORIZONTAL);
            linear_item.setGravity(Gravity.CENTER_VERTICAL);
            linear_item.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout.LayoutParams lpl = new LinearLayout.LayoutParams(linear_item.getLayoutParams());
            lpl.setMargins(0, 10, 0, 10);
            linear_item.setLayoutParams(lpl);

            ImageView iV = new ImageView(getContext());
            iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icone_optandequip));
            linear_item.addView(iV);
            iV.setLayoutParams(new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.sub_icone_option), (int) getResources().getDimension(R.dimen.sub_icone_option)));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
            lp.setMargins(5, 0, 10, 0);
            iV.setLayoutParams(lp);

            linear_item.addView(TextUtil.createTextView(activity, -1, "Non communiqué"));

            item_x_item_subfragment_dynamic_field_3.addView(linear_item);
        }
    }

    private void setItem_x_item_subfragment_textview_1(Context context, Car car) {

    }

    /**
     * One image page of the pager; its URL, the full URL list and its index travel in the
     * arguments set by newInstance.
     */
    public static class Item extends Fragment {

        private boolean isFirst = true;

        private DisplayImageOptions options = null;

        public static Item newInstance(Context context, String url, String urls[], int pos) {
            Bundle b = new Bundle();
            b.putString("url", url);
            b.putStringArray("urls", urls);
            b.putInt("pos", pos);
            // Fragment.instantiate creates the page through its no-argument constructor and
            // attaches the bundle as arguments, so the values are still there when the page is
            // recreated.
            return (Item) Item.instantiate(context, Item.class.getName(), b);
        }

        private Car car = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View item_x_subfragment_item_layout = inflater.inflate(R.layout.item_x_subfragment_item_layout, container, false);
            final Bundle bundle = getArguments();
            String url = bundle.getString("url");

            // A null URL leaves a blank page with no click handling; an empty URL keeps the
            // gallery click but loads no image.
            if (url != null) {
                ImageView imageView = (ImageView) item_x_subfragment_item_layout.findViewById(R.id.item_x_subfragment_item_imageview);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The gallery receives every image URL and this page's index, so it can
                        // open on the tapped image.
                        String[] taburl = bundle.getStringArray("urls");
                        int pos = bundle.getInt("pos");
                        Intent intent = new Intent(getActivity(), GalleryActivity.class);
                        intent.putExtra("urls", taburl);
                        intent.putExtra("pos", pos);
                        startActivity(intent);
                    }
                });

                if (!url.isEmpty()) {
                    // Every "medium/" segment is removed from the URL before loading; fit() with
                    // centerInside() scales the image to lie within the view's measured bounds.
                    Picasso.with(getContext()).load(url.replace("medium/", "")).fit().centerInside().into(imageView);
                }
            }
            return item_x_subfragment_item_layout;
        }
    }

    public final class Photo implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String image;

        public Photo(String image) {
            this.image = image;
        }

    }

    /**
     * Request code passed with the CALL_PHONE permission request; the result comes back to the
     * host activity under this code.
     */
    static int CALL_PHONE = 1;

    private View.OnClickListener appeler_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //appel
            String tel = "";
            // Prefers the landline over the mobile number, an empty landline counting as none, as
            // where the button is enabled. This listener assumes garage is not null, which holds
            // only because the button is disabled otherwise.
            if (garage.getPhone() != null && !garage.getPhone().isEmpty()) {
                tel = garage.getPhone();
            } else if (garage.getMobile() != null) {
                // The mobile is taken whenever it is non-null, even if empty; when both numbers
                // are absent tel stays "" and the call is attempted on a bare "tel:" URI.
                tel = garage.getMobile();

            }
            appeler(v.getContext(), tel);
        }
    };

    private View.OnClickListener sms_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //SMS
            Log.d("sms", "***********" + garage.getMobile());
            if (garage.getMobile() != null) {
                String tel = garage.getMobile();
                Log.d("sms", "***********" + garage.getMobile());
                // The body holds the car title and the unformatted price followed by the euro
                // sign.
                String s_body = " Je suis interessé par ce véhicule \n" + car.getTitle() + "\nPrix: " + car.getPrix() + "€";
                sms(v.getContext(), tel, s_body);
            }
        }
    };

    private View.OnClickListener reserver_listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hands the same car to the booking screen under the "car" key; the cast means the
            // host activity must be MainActivity.
            if (car != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("car", car);
                ((MainActivity) getActivity()).selectFragment(getContext(), Item_6_Fragment.class.getName(), bundle);

            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();

        Log.i("TAGSUBFRAG", "test " + rb.size());
        // The dots are rebuilt when their count differs from the image count; with a single image
        // rb stays at 0 against a length of 1, so this runs on every resume but builds nothing.
        if (rb.size() != car.getImages().length) {
            setRadioButton();
        }

        // ViewPager keeps a list of listeners, so the one added at creation or at the last resume
        // is removed before it is added again.
        item_x_item_subfragment_layout_viewpager.removeOnPageChangeListener(pageChangeListener);
        item_x_item_subfragment_layout_viewpager.addOnPageChangeListener(pageChangeListener);


    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("TAGSUBFRAG", "test " + rb.size());

    }

    /**
     * When CALL_PHONE is not granted it only requests the permission and returns, so the user has
     * to tap again once it is granted.
     */
    private void appeler(Context context, String tel) {
        Intent intent = null;
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            // No explanation needed, we can request the permission.

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{android.Manifest.permission.CALL_PHONE},
                    CALL_PHONE);

        } else {


            try {
                // ACTION_CALL places the call directly rather than opening the dialer, which is
                // why the permission check comes first.
                intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + tel));
            } catch (Exception e) {

            }
            // The call starts only if some app resolves the intent, so a device that can't place
            // calls does nothing.
            if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Opens the messaging app with an empty "smsto:" URI, passing the number and the text through
     * the "address" and "sms_body" extras.
     */
    private void sms(Context context, String address, String sms_body) {
        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("smsto:"));
            intent.putExtra("address", address);
            intent.putExtra("sms_body", sms_body);
        } catch (Exception e) {

        }
        // As in the other intent helpers, nothing starts when no app can handle the intent.
        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }

    }
}
