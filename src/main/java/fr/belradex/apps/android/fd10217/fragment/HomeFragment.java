/*
 * Builds the home screen: a grid of six tiles that navigate through MainActivity.selectFragment,
 * and a vertical pager of cars loaded in the background by TaskGetCC from SmartCar. The pager
 * comes with a row of indicator images (rb) kept in step with the selected page. vpchange fades in
 * the selected page's info layout and hides the others. setRetainInstance(true) keeps coeurAdapter
 * across recreations, so onActivityCreated either starts the load or reuses the retained adapter
 * and rebuilds the indicators. vpchange is attached in onResume and removed in onPause and
 * onDestroyView, so it only fires while the screen is resumed.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.CoupCoeurAdapter;
import fr.belradex.apps.android.fd10217.adapter.HomeFragmentGridViewAdapter;
import fr.belradex.apps.android.fd10217.customClass.VerticalViewPager;
import fr.belradex.apps.android.fd10217.fragment.subfragment.Coup_coeur_fragment;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.typeface.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class HomeFragment extends SearchFragment {

    private GridView home_fragment_gridview = null;
    private TextView home_fragment_share_textview = null;
    private VerticalViewPager home_viewpager = null;
    /**
     * Null until TaskGetCC finishes the first load; after that it is kept across view recreations
     * because the instance is retained.
     */
    private CoupCoeurAdapter coeurAdapter;

    /**
     * One indicator per car when there are at least two cars, where index i matches pager page i.
     * Empty otherwise.
     */
    private final List<ImageView> rb = new ArrayList<>();

    private int count_cc_charge = 0;
    /**
     * Index of the last selected page, set by onPageSelected; onPageScrolled hides every page's
     * info layout except this one.
     */
    private int pos_cc = 0;

    /**
     * Keeps the indicators and the pages' info layouts in step with the pager.
     */
    private ViewPager.OnPageChangeListener vpchange = new ViewPager.OnPageChangeListener () {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // coeurAdapter is read here, so a scroll event before the adapter exists would throw.
            int nbf = coeurAdapter.getCount();
            // Hide the info layout of every page except the selected one
            for (int i=0; i < nbf; ++i) {
                if (i != pos_cc) {
                    RelativeLayout laytohide = ((Coup_coeur_fragment) ((CoupCoeurAdapter)home_viewpager.getAdapter()).getItem(i)).getInfo_layout();
                    if (laytohide != null) {
                        laytohide.setAlpha(0.f);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            RelativeLayout lay;
            // Recorded first so that later scroll events hide every page except this one.
            pos_cc = position;
            // With fewer than two cars rb is empty and this loop does nothing. With three cars and
            // position 1, indicators 0 and 2 are deselected and indicator 1 is selected.
            for (int i=0; i < rb.size(); ++i) {
                if (i == position)
                    rb.get(position).setSelected(true);
                else
                    rb.get(i).setSelected(false);
            }
            Coup_coeur_fragment frag = (Coup_coeur_fragment) ((CoupCoeurAdapter)home_viewpager.getAdapter()).getItem(position);
            lay = frag.getInfo_layout();
            if (lay != null) {
                // Stops any running animation on the layout before the 500 ms fade from its
                // current alpha to fully opaque.
                lay.clearAnimation();
                lay.animate().alpha(1.f).setDuration(500);
                int nbf = coeurAdapter.getCount();
                // Same hiding pass as in onPageScrolled, so only the selected page's info layout
                // stays visible once a page settles.
                for (int i=0; i < nbf; ++i) {
                    if (i != position) {
                        RelativeLayout laytohide = ((Coup_coeur_fragment) ((CoupCoeurAdapter) home_viewpager.getAdapter()).getItem(i)).getInfo_layout();
                        if (laytohide != null) {
                            laytohide.setAlpha(0.f);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            Log.i("TTAGSCROLL", "t: " + state);
        }
    };

     /**
      * Title string ids indexed by grid position. Position 4's title goes into the bundle even
      * though the index sent on becomes 6.
      */
     private int[] titles_string_ids = {
             R.string.home_item_0_fragment_text,
             R.string.item_1_fragment_title_text,
             R.string.home_item_2_fragment_text,
             R.string.home_item_3_fragment_text,
             R.string.home_item_4_fragment_text,
             R.string.home_item_5_fragment_text,
             R.string.home_item_6_fragment_text
     };

    private GridView.OnItemClickListener onItemClickListener = new GridView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Context context = parent.getContext();
            if (context != null) {
                Bundle bundle = new Bundle();
                try {
                    // Positions 0 to 6 have a title. A larger position throws
                    // ArrayIndexOutOfBoundsException, which the catch swallows, and navigation
                    // still happens with whatever the bundle holds.
                    bundle.putInt("title", titles_string_ids[position]);
                    // Position 2 adds type NEUF, 3 adds OCCASION and 5 adds field FAVORI, while 4
                    // is passed to selectFragment as 6. Positions 0 and 1 pass only the title.
                    switch (position) {
                        case 2:
                            bundle.putString("type", Car.Type.NEUF.toString());
                        break;
                        case 3:
                            bundle.putString("type", Car.Type.OCCASION.toString());
                            break;
                        case 4:
                            position = 6;
                        break;
                        case 5:
                            bundle.putString("field", Car.FAVORI);
                        break;
                    }
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                ((MainActivity)context).selectFragment(getContext(), position, bundle);
            }
        }
    };

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View home_fragment_layout = inflater.inflate(R.layout.home_fragment_layout, container, false);
        // Keeps this instance, and with it coeurAdapter, across activity recreation, so
        // onActivityCreated reuses the loaded cars instead of starting TaskGetCC again.
        setRetainInstance(true);
        return home_fragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if (activity != null) {
            // Views are looked up through the activity because by this callback the layout
            // returned from onCreateView is part of the activity's view hierarchy.
            home_fragment_share_textview = (TextView)activity.findViewById(R.id.home_fragment_share_textview);
            // The font file name comes from a string resource and is loaded from the assets
            // "fonts/" folder.
            home_fragment_share_textview.setTypeface(Typeface.createFromAsset(activity.getAssets(),
                    "fonts/" + activity.getString(R.string.home_fragment_font)));
            home_fragment_gridview = (GridView)activity.findViewById(R.id.home_fragment_gridview);
            home_fragment_gridview.setOnItemClickListener(onItemClickListener);
            HomeFragmentGridViewAdapter adapter = new HomeFragmentGridViewAdapter(activity);
            home_fragment_gridview.setAdapter(adapter);

            // Six tiles, all in bottom_left style, each pairing a drawable with a text. Their
            // order in the list is the grid position handled by onItemClickListener.
            Item item_1 = new Item(Item.Style.bottom_left);
            item_1.setText(activity.getString(R.string.home_item_0_fragment_text));
            item_1.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_1_image));

            Item item_2 = new Item(Item.Style.bottom_left);
            item_2.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_2_image));
            item_2.setText(activity.getString(R.string.home_item_1_fragment_text));

            Item item_3 = new Item(Item.Style.bottom_left);
            item_3.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_3_image));
            item_3.setText(activity.getString(R.string.home_item_2_fragment_text));

            Item item_4 = new Item(Item.Style.bottom_left);
            item_4.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_4_image));
            item_4.setText(activity.getString(R.string.home_item_3_fragment_text));

            Item item_5 = new Item(Item.Style.bottom_left);
            item_5.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_5_image));
            item_5.setText(activity.getString(R.string.home_item_4_fragment_text));

            Item item_6 = new Item(Item.Style.bottom_left);
            item_6.setBitmap(ContextCompat.getDrawable(getContext(),R.drawable.home_item_6_image));
            item_6.setText(activity.getString(R.string.home_item_5_fragment_text));

            List<Item> items = new Vector<>(6);
            items.add(item_1);
            items.add(item_2);
            items.add(item_3);
            items.add(item_4);
            items.add(item_5);
            items.add(item_6);
            adapter.setItems(items);

            home_viewpager = (VerticalViewPager) activity.findViewById(R.id.home_viewpager);
            // On first creation the cars are loaded in the background. On later creations the
            // retained adapter is put straight onto the new pager.
            if (coeurAdapter == null)
                charge_cc_car();
            else {
                Log.i("HOMEFRAG", "test " + coeurAdapter.getCount());
                home_viewpager.setAdapter(coeurAdapter);
                LinearLayout linear_radio = (LinearLayout) activity.findViewById(R.id.home_fragment_linear_radiobutton);
                // The indicator row and rb are emptied first, so rebuilding does not leave a
                // second set of indicators next to the old ones.
                linear_radio.removeAllViews();
                rb.clear();
                int pos = 0;
                // A single car gets no indicators.
                if (coeurAdapter.getCount() > 1) {
                    for (int c = 0; c < coeurAdapter.getCount(); ++c, ++pos) {
                        // Final copy of the index for the click listener, so tapping indicator n
                        // moves the pager to page n.
                        final int posiv = pos;
                        ImageView iV = new ImageView(getContext());
                        if (pos == 0)
                            iV.setSelected(true);
                        else
                            iV.setSelected(false);
                        iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.home_viewpage_radiobutton));
                        // Added to the row before sizing, because getLayoutParams returns the
                        // parent's params only once the view is inside the LinearLayout.
                        linear_radio.addView(iV);
                        iV.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.home_vp_linear_button_size);
                        iV.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.home_vp_linear_button_size);
                        // Copies the sized params into LinearLayout params so that 5-pixel top and
                        // bottom margins can be set.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
                        lp.setMargins(0, 5, 0, 5);
                        iV.setLayoutParams(lp);
                        rb.add(iV);
                        iV.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (coeurAdapter != null) {
                                    home_viewpager.setCurrentItem(posiv);
                                }
                            }
                        });
                    }
                }
            }
            // Runs in both branches, after the grid and the pager are set up.
            initSearchFragment(getContext(), "ACCUEIL");
        }
    }

    /**
     * Starts the background load; TaskGetCC.onPostExecute applies the result on the main thread.
     */
    private void charge_cc_car() {
        TaskGetCC task = new TaskGetCC();
        task.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the shared static index in MainActivity to -1 each time this screen resumes.
        MainActivity.fragment_focused_index = -1;
        // Added on every resume and removed on every pause, and in onDestroyView.
        home_viewpager.addOnPageChangeListener(vpchange);
    }

    @Override
    public void onPause() {
        super.onPause();
        home_viewpager.removeOnPageChangeListener(vpchange);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the pager of the view being destroyed, while coeurAdapter
        // keeps the cars for the next onActivityCreated.
        home_viewpager.setAdapter(null);
        home_viewpager.removeOnPageChangeListener(vpchange);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private class TaskGetCC extends AsyncTask<Void, Void, List<Car>> {
        @Override
        protected List<Car> doInBackground(Void... params) {
            // Runs on a worker thread, and the returned list is handed to onPostExecute.
            List<Car> _cars = SmartCar.getInstance().getCCCars();
            return _cars;
        }

        @Override
        protected void onPostExecute(final List<Car> _cars) {
            // The user may have left the screen meanwhile; it fetches the cars again on return
            if (!isAdded()) return;
            //run on Ui Thread
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The pages are fragments nested in this one, so the adapter is given the
                    // child fragment manager.
                    coeurAdapter = new CoupCoeurAdapter(getActivity(), getChildFragmentManager());
                    coeurAdapter.setItems(_cars);
                    home_viewpager.setAdapter(coeurAdapter);
                    LinearLayout linear_radio = (LinearLayout) getActivity().findViewById(R.id.home_fragment_linear_radiobutton);
                    linear_radio.removeAllViews();
                    rb.clear();
                    int pos = 0;
                    // Same indicator building as in onActivityCreated, with pos counted by hand.
                    // For three cars it creates indicators 0, 1 and 2, and only the first is
                    // selected.
                    if (_cars.size() > 1) {
                        for (final Car car : _cars) {
                            final int posiv = pos;
                            ImageView iV = new ImageView(getContext());
                            if (pos == 0)
                                iV.setSelected(true);
                            else
                                iV.setSelected(false);
                            iV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.home_viewpage_radiobutton));
                            linear_radio.addView(iV);
                            iV.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.home_vp_linear_button_size);
                            iV.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.home_vp_linear_button_size);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(iV.getLayoutParams());
                            lp.setMargins(0, 5, 0, 5);
                            iV.setLayoutParams(lp);
                            rb.add(iV);
                            pos += 1;
                            iV.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (coeurAdapter != null) {
                                        home_viewpager.setCurrentItem(posiv);
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    private void animateFirst() {
        Coup_coeur_fragment frag = (Coup_coeur_fragment) coeurAdapter.getItem(0);
        RelativeLayout lay = frag.getInfo_layout();
        Log.i("TAGANIM", "test");
        if (lay != null) {
            Log.i("TAGANIM2", "test");
            lay.animate().alpha(1.f).setDuration(500);
        }

    }

    /**
     * Data for one home grid tile: a fixed style, plus a drawable and a text that stay null until
     * set.
     */
    public static class Item {

        private final Style style;
        private Drawable bitmap = null;
        private String text = null;

        /**
         * Each constant carries a string code, "0" or "1", which toString returns.
         */
        public enum Style {
            middle("0"),
            bottom_left("1");

            private String style = null;

            private Style(String style) {
                this.style = style;
            }

            private String getStyle() {
                return style;
            }

            private void setStyle(String style) {
                this.style = style;
            }

            @Override
            public String toString() {
                return getStyle();
            }

            /**
             * Finds the constant by code, ignoring case, so "1" gives bottom_left. Any other
             * string, including null, matches no code and throws IllegalArgumentException.
             */
            public static Style getStyle(String style) {
                for (Style b : Style.values()) {
                    if (b.getStyle().equalsIgnoreCase(style)) {
                        return b;
                    }
                }
                throw new IllegalArgumentException(style + " is not a part of Style enumeration");
            }
        }

        public Item(Style style) {
            this.style = style;
        }

        public Style getStyle() {
            return style;
        }

        public Drawable getBitmap() {
            return bitmap;
        }

        public void setBitmap(Drawable bitmap) {
            this.bitmap = bitmap;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
