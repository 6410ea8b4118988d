/*
 * Base fragment that sets the title bar and wires up a search panel found in the host activity's
 * layout. The panel has a back icon, two car-type toggles, two linked year spinners, and price and
 * mileage range labels. A subclass calls initSearchFragment first; init stores the toggle views
 * that search later reads. Choosing a year in either spinner reloads the other spinner's list
 * through CarUtil.loadYear, using the chosen year as the bound. search reads the panel's current
 * state, normalises the two years, splits the price and mileage labels, and passes everything to
 * CarUtil.getCars with the caller's listener.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.SpinnerAdapter;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSortCarsListener;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.utils.CarUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchFragment extends Fragment {

    private SlidingUpPanelLayout sliding_layout = null;
    private boolean isexpand = false;
    /**
     * Each car type has a container, an icon and an underline bar; search treats the selection
     * state of type_car_0 as the chosen type.
     */
    private RelativeLayout type_car_0 = null;
    private RelativeLayout type_car_1 = null;
    private ImageView img_type_0 = null;
    private ImageView img_type_1 = null;
    private TextView bar_type_0 = null;
    private TextView bar_type_1 = null;

    /**
     * Sets the title from a string resource, then runs init. context must be the host Activity,
     * and its layout must already hold every view that init looks up, or a null view makes the
     * following calls throw.
     */
    protected void initSearchFragment(final Context context, int title_text_id) {
        TextView title_bar_textview = (TextView) ((Activity) context).findViewById(R.id.title_bar_textview);
        title_bar_textview.setText(title_text_id);
        title_bar_textview.setTypeface(MainActivity.base_font);
        init(context);
    }

    /**
     * Same as the resource overload, but takes a literal title string.
     */
    protected void initSearchFragment(final Context context, String title_text) {
        TextView title_bar_textview = (TextView) ((Activity) context).findViewById(R.id.title_bar_textview);
        title_bar_textview.setText(title_text);
        title_bar_textview.setTypeface(MainActivity.base_font);
        init(context);
    }

    private void init(final Context context){
        // View ids handed to ContextUtil.setSearchFragment at the end of init, in this order.
        final int[] ids = {R.id.search_fragment_item_1_spinner_1, R.id.search_fragment_item_1_spinner_1, R.id.search_fragment_item_1_spinner_2, R.id.search_fragment_item_2_textview_2, R.id.search_fragment_item_2_rangebar, R.id.search_fragment_item_3_textview_2, R.id.search_fragment_item_3_rangebar};
        ImageView side_icone = (ImageView) ((Activity) context).findViewById(R.id.side_icone);
        side_icone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)context).onBackPressed();
                MainActivity.opened = false;
            }
        });

        type_car_0 = (RelativeLayout) ((Activity) context).findViewById(R.id.relative_car_type_0);
        type_car_1 = (RelativeLayout) ((Activity) context).findViewById(R.id.relative_car_type_1);
        img_type_0 = (ImageView) ((Activity) context).findViewById(R.id.img_car_type_0);
        img_type_1 = (ImageView) ((Activity) context).findViewById(R.id.img_car_type_1);
        bar_type_0 = (TextView) ((Activity) context).findViewById(R.id.bar_car_type_0);
        bar_type_1 = (TextView) ((Activity) context).findViewById(R.id.bar_car_type_1);

        TextView tx_car_type_0 = (TextView) ((Activity) context).findViewById(R.id.car_type_tx_0);
        TextView tx_car_type_1 = (TextView) ((Activity) context).findViewById(R.id.car_type_tx_1);
        TextView tx_car_title_1 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_1_textview);
        TextView tx_car_title_2 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_2_textview_1);
        TextView tx_car_subtitle_2 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_2_textview_2);
        TextView tx_car_title_3 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_3_textview_1);
        TextView tx_car_title_4 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_4_textview_1);
        TextView tx_car_subtitle_3 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_3_textview_2);

        tx_car_title_1.setTypeface(MainActivity.base_font);
        tx_car_type_0.setTypeface(MainActivity.base_font);
        tx_car_type_1.setTypeface(MainActivity.base_font);
        tx_car_subtitle_2.setTypeface(MainActivity.base_font);
        tx_car_subtitle_3.setTypeface(MainActivity.base_font);
        tx_car_title_2.setTypeface(MainActivity.base_font);
        tx_car_title_3.setTypeface(MainActivity.base_font);
        tx_car_title_4.setTypeface(MainActivity.base_font);

        // Type 0 starts selected, so search sends OCCASION until the user taps type 1.
        type_car_0.setSelected(true);
        bar_type_0.setSelected(true);
        img_type_0.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_frag_icone_car_red));
        // Each toggle selects its own container, bar and red icon, and sets the other toggle to
        // unselected with the white icon.
        type_car_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_car_0.setSelected(true);
                bar_type_0.setSelected(true);
                img_type_0.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_frag_icone_car_red));
                type_car_1.setSelected(false);
                bar_type_1.setSelected(false);
                img_type_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_frag_icone_car_white));
            }
        });

        type_car_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                type_car_1.setSelected(true);
                bar_type_1.setSelected(true);
                img_type_1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_frag_icone_car_red));
                type_car_0.setSelected(false);
                bar_type_0.setSelected(false);
                img_type_0.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.search_frag_icone_car_white));
            }
        });

        final Spinner search_fragment_item_4_spinner_1 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_4_spinner_1);
        final SpinnerAdapter adapter_4 = new SpinnerAdapter(context, true, true);
        // The from list is built with mode 0 and bound "9999", the to list with mode 1 and bound
        // "0"; the two listeners below reuse the same modes when they reload.
        final List<String> list_1 = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 0, "9999");
        adapter_4.setItems(list_1);
        search_fragment_item_4_spinner_1.setAdapter(adapter_4);

        final Spinner search_fragment_item_4_spinner_2 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_4_spinner_2);
        final SpinnerAdapter adapter_5 = new SpinnerAdapter(context, true, false);
        final List<String> list_2 = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 1, "0");
        adapter_5.setItems(list_2);
        search_fragment_item_4_spinner_2.setAdapter(adapter_5);
        // The to spinner starts on its last entry; for an empty list the index passed is -1.
        search_fragment_item_4_spinner_2.setSelection(list_2.size()-1);

        Log.i("TAGSEARCG", "TEst // " + list_1.size());
        search_fragment_item_4_spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // list starts empty, so when view is null the other spinner is refilled with
                // nothing.
                List<String> list = new ArrayList<>();
                if (position == 0){
                    if (view != null) {
                        // The selected row's first child is read as the TextView that holds its
                        // label.
                        TextView textView = (TextView) (((ViewGroup) view).getChildAt(0));
                        String val = String.valueOf(textView.getText());
                        // At position 0 the "De " prefix is replaced by "0", so "De " becomes "0"
                        // and "De 2010" becomes "02010". Any other position just drops the prefix,
                        // so "De 2010" becomes "2010".
                        val = val.replace("De ", "0");
                        list = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 1, val);
                    }
                }
                else {
                    if (view != null){
                        TextView textView = (TextView)(((ViewGroup)view).getChildAt(0));
                        String val = String.valueOf(textView.getText());
                        val = val.replace("De ", "");
                        list = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 1, val);
                    }
                }
                // Refills the to spinner from the chosen from year.
                adapter_5.setItems(list);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        search_fragment_item_4_spinner_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                List<String> list = new ArrayList<>();
                if (position == 0){
                    if (view != null) {
                        TextView textView = (TextView) (((ViewGroup) view).getChildAt(0));
                        String val = String.valueOf(textView.getText());
                        // Mirror of the from spinner: at position 0 "À " is replaced by "9999", so
                        // "À " becomes "9999". Elsewhere the prefix is removed, so "À 2018"
                        // becomes "2018".
                        val = val.replace("À ", "9999");
                        list = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 0, val);
                    }
                }
                else {
                    if (view != null){
                        TextView textView = (TextView)(((ViewGroup)view).getChildAt(0));
                        String val = String.valueOf(textView.getText());
                        val = val.replace("À ", "");
                        list = CarUtil.loadYear(SmartCar.getInstance().getCars(), context, 0, val);
                    }
                }
                // Refills the from spinner from the chosen to year.
                adapter_4.setItems(list);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs last, after every view above has been looked up and given its listener.
        ContextUtil.setSearchFragment(SmartCar.getInstance(), context, ids);
    }

    protected void bringSearchFragmentToFront() { sliding_layout.bringToFront(); sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);}
    public void collapseSearchFragment() { sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);}
    public boolean isExpanded(){ return sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED; }

    /**
     * Builds the filter from the panel's current state and hands it to CarUtil.getCars, which
     * reports the result through listener. initSearchFragment must have run first, since
     * type_car_0 is read here.
     */
    public void search(final Context context, OnSortCarsListener listener){

        Spinner search_fragment_item_1_spinner_1 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_1_spinner_1);
        Spinner search_fragment_item_1_spinner_2 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_1_spinner_2);
        Spinner search_fragment_item_4_spinner_1 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_4_spinner_1);
        Spinner search_fragment_item_4_spinner_2 = (Spinner) ((Activity) context).findViewById(R.id.search_fragment_item_4_spinner_2);
        TextView search_fragment_item_2_textview_2 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_2_textview_2);
        TextView search_fragment_item_3_textview_2 = (TextView) ((Activity) context).findViewById(R.id.search_fragment_item_3_textview_2);

        // The chosen literal goes through Car.Type.valueOf, so the text sent is the toString of
        // that enum constant.
        String type; if (type_car_0.isSelected()){ type = "OCCASION";} else { type = "NEUF"; }
        type = Car.Type.valueOf(type).toString();
        String marque = (String) search_fragment_item_1_spinner_1.getSelectedItem();
        String modele = (String) search_fragment_item_1_spinner_2.getSelectedItem();
        String year_from = (String) search_fragment_item_4_spinner_1.getSelectedItem();
        String year_to = (String) search_fragment_item_4_spinner_2.getSelectedItem();
        // The prefixes are stripped and an empty remainder becomes the open bound: "De " turns
        // into "" and then "0", and "À " turns into "" and then "9999".
        year_from = year_from.replace("De ", ""); year_to = year_to.replace("À ", "");
        if (year_from.isEmpty()) year_from = "0";
        if (year_to.isEmpty()) year_to = "9999";
        CharSequence raw_prix = search_fragment_item_2_textview_2.getText();
        CharSequence raw_kilometrage = search_fragment_item_3_textview_2.getText();
        // The displayed range labels are split with "€" as the unit for price and "Km" for
        // mileage; the array layout comes from TextUtil.
        String[] prix = TextUtil.splitIntegerArrayOfTextview(raw_prix, "€");
        String[] kilometrage = TextUtil.splitIntegerArrayOfTextview(raw_kilometrage, "Km");
        // Order is from, then to, as with the prix and kilometrage arrays.
        String[] years = {year_from, year_to};
        List<Car> cars = SmartCar.getInstance().getCars();

        CarUtil.getCars(context, cars, listener, type, marque, modele, prix, kilometrage, years);
    }
}
