/*
 * Shows a screen made of a text, built from a front-page HTML template filled with the stored
 * garage's details, and a pager of galleries with one tappable indicator per page. Once the
 * activity exists, onActivityCreated wires the views and starts two requests. The front-page
 * answer stores the template in data, and getGarageRec then fills and shows it on the UI thread,
 * fetching the garage first if none is stored. The gallery answer builds the pager adapter and the
 * indicator views, keeping rb and the children of linear_radio in the same order so a page
 * position maps to an indicator index.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.FrontPagePagerAdapter;
import fr.belradex.apps.android.fd10217.customClass.MyTagHandler;
import fr.belradex.apps.android.fd10217.customClass.SpecialViewPager;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.fd10217.utils.TextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.FrontPage;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.util.ArrayList;
import java.util.List;

public class Item_0_Fragment extends SearchFragment {
    private static final String TAG = "TAGBOUTIQUE";

    /**
     * Starts empty, then holds the front-page template and afterwards the same text with its
     * placeholders replaced by garage fields.
     */
    private String data = "";
    /**
     * Set in the constructor, so it always points at the most recently created instance, until
     * that instance is destroyed.
     */
    private static Item_0_Fragment instance = null;
    /**
     * One list per fragment, so its indicators go with the fragment; it is emptied and refilled
     * each time galleries load.
     */
    private List<ImageView> rb = new ArrayList<ImageView>();
    /**
     * Stays null until galleries load; its children are the indicators, in the same order as rb.
     */
    private LinearLayout linear_radio;

    private TextView garage_tx = null;
    private SpecialViewPager garage_vp = null;
    private FrontPagePagerAdapter vp_adapter = null;

    public Item_0_Fragment() {
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: " + rb.size());
        Log.i(TAG, "onPause2: " + rb.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the views are looked up later through the activity in
        // onActivityCreated, not through this returned view.
        View home_fragment_layout = inflater.inflate(
                R.layout.item_0_fragment_layout, container, false);

        return home_fragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            // Default title, used when there are no arguments or they hold no "title" int.
            int title_id = R.string.item_0_fragment_title_text;

            if (bundle != null) {
                title_id = bundle.getInt("title",
                        R.string.item_0_fragment_title_text);
            }

            initSearchFragment(activity, title_id);

            // findViewById on the activity returns the first matching view anywhere in its
            // hierarchy, not only inside this fragment's layout.
            garage_tx = (TextView) activity.findViewById(R.id.garage_tx);
            garage_tx.setTypeface(MainActivity.base_font);

            garage_vp = (SpecialViewPager) activity.findViewById(R.id.garage_viewpager);

            garage_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    Log.d("indicator", ""+position);
                    Log.d("indicator size", ""+linear_radio.getChildCount());

                    // Loops over rb's size but reads the views from linear_radio; both are filled
                    // together, so index i is the indicator for page i. With three galleries and
                    // position 1, index 1 gets the selected drawable and 0 and 2 the deselected
                    // one. With one gallery or none, rb is empty and nothing changes.
                    for (int i = 0; i < rb.size(); i++) {
                        ImageView v = (ImageView)linear_radio.getChildAt(i);
                        Log.d("indicator2", "" + i);
                        if (i == position) {
                            v.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.indicator_selected));

                        } else {
                            v.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.indicator_deselected));
                        }
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The response handlers cast this context to Activity for runOnUiThread, so it must be
            // the host activity.
            getDatas(getContext());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so destroying an older instance does not
        // drop a newer one.
        if (instance == this) instance = null;
    }

    /**
     * The two requests are independent: the front-page answer leads to the garage text and the
     * gallery answer to the pager, and neither reads state the other writes.
     */
    private void getDatas(Context context) {
        getFrontPage(context);
        getGalleries(context);
    }

    private void getFrontPage(final Context context) {
        ContextUtil.sendAPIRequest(context, Connection.Method.FRONT_PAGE, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object response) {
                Log.i("TAGFRONTPAGE", response.toString());
                if (response instanceof FrontPage) {
                    FrontPage frontPage = (FrontPage) response;
                    // Each answer replaces data with a fresh template, so the following fill
                    // starts from the placeholders again.
                    data = frontPage.getResponse();

                    getGarage(context);
                }
            }
        });

    }

    private void getGalleries(final Context context) {
        ContextUtil.sendAPIRequest(context, Connection.Method.GALLERY, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object response) {
                Log.i("TAGITEM0FRAG", response.toString());
                if (response instanceof List) {
                    final List<Gallery> galleries = (List<Gallery>) response;

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left the screen before the answer came
                            if (!isAdded()) return;
                            // Pages are child fragments of this fragment, so they belong to it
                            // rather than to the activity; each load replaces any earlier adapter.
                            vp_adapter = new FrontPagePagerAdapter(getContext(), getChildFragmentManager());
                            vp_adapter.setUrls(galleries);
                            garage_vp.setAdapter(vp_adapter);

                            linear_radio = (LinearLayout) getActivity().findViewById(R.id.garage_vp_linear_rb);

                            int pos = 0;
                            Log.i(TAG, "run: " + rb.size());
                            // Both are emptied before refilling, so a repeated load does not add a
                            // second set of indicators.
                            rb.clear();
                            linear_radio.removeAllViews();
                            // One page indicator per gallery, only when there is more than one
                            if (galleries.size() > 1) {
                                for (Gallery gallery : galleries) {
                                    // Fixed copy of the loop counter for the click listener, since
                                    // pos keeps changing: the first indicator keeps 0, the second
                                    // 1, and so on.
                                    final int posiv = pos;
                                    ImageView iV = new ImageView(getContext());
                                    if (pos == 0) {
                                        iV.setSelected(true);
                                    } else {
                                        iV.setSelected(false);
                                    }
                                    iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.item_0_vp_radiobutton));
                                    linear_radio.addView(iV);
                                    // addView gave the view default params; they are copied into
                                    // LinearLayout params so the left and right margins of 5
                                    // pixels can be set.
                                    iV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
                                    lp.setMargins(5, 0, 5, 0);
                                    iV.setLayoutParams(lp);
                                    rb.add(iV);

                                    iV.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Moving the pager fires onPageSelected when the page
                                            // changes, which redraws the indicators.
                                            if (vp_adapter != null) {

                                                garage_vp.setCurrentItem(posiv);
                                            }
                                        }
                                    });
                                    pos++;
                                }
                            }
                            Log.i(TAG, "run: " + rb.size());
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts getGarageRec to the UI thread because it sets the text view; the cast needs the
     * context to be an Activity.
     */
    private void getGarage(final Context context) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getGarageRec();
            }
        });
    }

    /**
     * Fills the front-page template held in data with the stored garage's fields and shows it as
     * HTML. A missing garage sends an INFORMATIONS request, and a garage received calls this
     * method again on the UI thread; a garage that is there and still fails, such as one with a null
     * field, is not asked for again.
     */
    private void getGarageRec() {

        // Null when no garage is stored yet; then the first getter throws before data is
        // reassigned, so the template is still intact for the retry.
        Garage garage = SmartCar.getInstance().getGarage();
        try {
            data = TextUtil.replace(data, Connection.Parameter.NOMSITE.toString(), garage.getNomsite());
            data = TextUtil.replace(data, Connection.Parameter.ADDRESS.toString(), garage.getAddress());
            data = TextUtil.replace(data, Connection.Parameter.CITY.toString(), garage.getCity());
            data = TextUtil.replace(data, Connection.Parameter.EMAIL.toString(), garage.getEmail());
            data = TextUtil.replace(data, Connection.Parameter.HOURS.toString(), garage.getHours());
            data = TextUtil.replace(data, Connection.Parameter.TEL.toString(), garage.getPhone());
            data = TextUtil.replace(data, Connection.Parameter.ZIPCODE.toString(), garage.getZipcode());

            garage_tx.setText(Html.fromHtml(data, null, new MyTagHandler()));
        } catch (Exception e) {
            // Garage not available yet: fetch it, then try again
            Log.i("TAGITEM0", "garage :: " + "catch");
            // getContext() is null once the fragment is detached, and then no request is sent.
            if (garage != null || getContext() == null) return;
            ContextUtil.sendAPIRequest(getContext(), Connection.Method.INFORMATIONS, new OnSmartCarListener() {
                @Override
                public void onResponseReceived(String method, Object response) {
                    Log.i("TAGITEM0", "garage :: " + response.toString());
                    if (response instanceof Garage) {
                        // Stored in the SmartCar singleton, where the retry below reads it through
                        // getGarage.
                        SmartCar.getInstance().setGarage((Garage) response);
                    }

                    // Only a garage is tried again, and only while the fragment is in its activity
                    Activity activity = getActivity();
                    if (!(response instanceof Garage) || activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getGarageRec();
                        }
                    });
                }
            });
        }
    }
}
