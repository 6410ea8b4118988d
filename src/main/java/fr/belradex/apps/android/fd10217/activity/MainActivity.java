/*
 * Hosts the app's single screen: a navigation drawer of list entries, a search drawer, and a
 * container whose content is swapped by fragment transactions pushed onto the back stack. On
 * creation it clears the launcher badge, sends two API requests whose callbacks fill the static
 * contact map and the shared garage, loads the base typeface, and shows home on a fresh start. A
 * navigation click maps its list position to a fragment class name and a Bundle of filter
 * arguments; a search reports its cars through a sort listener, which opens a result list. Static
 * fields hold the state that the fragments and this activity share.
 */
package fr.belradex.apps.android.fd10217.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.adapter.NavigationListViewAdapter;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;
import fr.belradex.apps.android.fd10217.fragment.Item_0_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_1_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_6_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_Notif_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Item_x_Fragment;
import fr.belradex.apps.android.fd10217.fragment.Mention_fragment;
import fr.belradex.apps.android.fd10217.fragment.SearchFragment;
import fr.belradex.apps.android.fd10217.fragment.subfragment.Item_x_SubFragment;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.listener.OnSortCarsListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity{

    /**
     * Set in onCreate from the assets folder, so it stays null until the first activity has been
     * created.
     */
    public static Typeface base_font = null;
    private Garage garage = null;
    /**
     * Filled by the CONTACTFORM callback in onCreate; any non-map response becomes an empty map,
     * so it is null only until that callback runs.
     */
    public static HashMap<String, List<String>> contact_select = null;

    /**
     * Holds -1 for home, -2 for a search result list, or else an index into whichever of the two
     * name arrays the last selector used; both selectors write the same field.
     */
    static public int fragment_focused_index = -1;  //HOME DISPLAYED by default

    private String[] fragments_name = {
            Item_0_Fragment.class.getName(),
            Item_1_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_6_Fragment.class.getName(),
            null,
            Item_x_Fragment.class.getName(),
            Item_Notif_Fragment.class.getName()
    };

    /**
     * Matches the navigation list positions one-to-one, as does titles_string_ids. Position 2 is
     * handled by share, and the click listener never selects positions 4 and 9, so those null
     * entries are never instantiated from a click.
     */
    private String[] nav_fragments_name = {
            Item_x_Fragment.class.getName(),
            Item_1_Fragment.class.getName(),
            null, //Share entry
            Item_Notif_Fragment.class.getName(),
            null,
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            Item_x_Fragment.class.getName(),
            null,
            Item_0_Fragment.class.getName(),
            Item_6_Fragment.class.getName(),
            Mention_fragment.class.getName()
    };

    /**
     * Sent as the "title" int argument. The 0 entries sit at positions 4 and 9, the same positions
     * that are never opened.
     */
    private int[] titles_string_ids = {
            R.string.item_8_fragment_title_text,
            R.string.item_1_fragment_title_text,
            R.string.item_7_fragment_title_text,
            R.string.navigation_item_9_fragment_text,
            0,
            R.string.item_5_fragment_title_text,
            R.string.item_4_fragment_title_text,
            R.string.item_3_fragment_title_text,
            R.string.item_2_fragment_title_text,
            0,
            R.string.item_0_fragment_title_text,
            R.string.item_6_fragment_title_text,
            R.string.navigation_item_10_fragment_text
    };

    private DrawerLayout navigation_drawer = null;
    private LinearLayout navigation = null;

    private SearchFragment searchFragment = null;
    private DrawerLayout search_drawer = null;
    private LinearLayout search_fragment = null;
    private RelativeLayout search_button = null;
    /**
     * Static toggle for the search drawer, updated by the search button and reset wherever the
     * app closes the drawer (side icon, back, search); the button itself asks the drawer whether
     * it is open, so a swipe close that leaves the flag stale costs no extra tap.
     */
    public static boolean opened = false;

    /**
     * A single instance for the process, read and written by the fragments to carry list state
     * across fragment changes.
     */
    static public SUBITEM params = new SUBITEM(); //Param transmits between activity and fragments



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);

        // Locks orientation only when ContextUtil reports a portrait-only setup; otherwise the
        // manifest or system decides.
        if (ContextUtil.getScreenPortait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        this.navigation_drawer = (DrawerLayout) findViewById(R.id.navigation_drawer);
        this.navigation = (LinearLayout) findViewById(R.id.navigation);
        ListView navigation_listview = (ListView) findViewById(R.id.navigation_listview);

        NavigationListViewAdapter adapter = new NavigationListViewAdapter(this);

        navigation_listview.setAdapter(adapter);
        navigation_listview.setOnItemClickListener(navigation_click_listener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears the launcher badge and the stored "badge_n" count together, so the two start at
        // zero in step.
        ContextUtil.setBadge(this, 0);
        sharedPreferences.edit().putInt("badge_n", 0).apply();

        this.search_drawer = (DrawerLayout) findViewById(R.id.search_drawer);
        this.search_fragment = (LinearLayout) findViewById(R.id.search_frag);
        this.search_button = (RelativeLayout) findViewById(R.id.search_button);
        this.search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queries the drawer itself rather than the static flag, so the toggle is right
                // even after a swipe close.
                if(!search_drawer.isDrawerOpen(search_fragment)){
                    search_drawer.openDrawer(search_fragment);
                    opened = true;
                }else {
                    // Closes whatever drawer sits on the right edge instead of naming the search
                    // view, which has the same effect provided that view is the one on the right.
                    search_drawer.closeDrawer(Gravity.RIGHT);
                    opened = false;
                }
            }
        });


        //Récup infos contact au démmarage
        ContextUtil.sendAPIRequest(this, Connection.Method.CONTACTFORM, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object object_result) {
                // The raw map is cast without checking its generic types; any other response still
                // leaves an empty, non-null map.
                if (object_result instanceof HashMap<?,?>) {
                    contact_select = (HashMap<String, List<String>>)object_result;
                }else {
                    contact_select = new HashMap<String, List<String>>();
                }
            }
        });

        //Récup infos Garage au démmarage
        ContextUtil.sendAPIRequest(this, Connection.Method.INFORMATIONS, new OnSmartCarListener() {
            @Override
            public void onResponseReceived(String method, Object object_result) {

                Log.i("TAGITEM0","garage :: " + object_result.toString());
                if (object_result instanceof Garage) {
                    // The garage is stored in the SmartCar singleton, not in this activity's
                    // garage field.
                    SmartCar.getInstance().setGarage((Garage)object_result);
                }
            }
        });


        /* Init font */
        base_font = Typeface.createFromAsset(getAssets(), "fonts/" +
                getString(R.string.home_fragment_font));

        // Skipped when the activity is recreated, since the fragment manager's restored back
        // stack carries the previous screen across recreation.
        if (savedInstanceState == null) {
            showHome(this);
        }
    }

    /** ---------------- **/
    /* Manage onBackPress */
    /** ---------------- **/

    @Override
    public void onBackPressed() {

        Log.i("TAGONBACKPRESS","count : " + getSupportFragmentManager().getBackStackEntryCount());

        // Back is handled in priority order: the navigation drawer, then the search drawer, then
        // the back stack. When only one entry (home) remains, nothing happens, so back never
        // finishes the activity from here.
        if (isDrawerOpened()) {
            this.navigation_drawer.closeDrawer(navigation);
        }else{
            if (search_drawer != null && this.search_drawer.isDrawerOpen(this.search_fragment) ) {
                search_drawer.closeDrawers();
                opened = false;
            }else {
                //Get the number of entries in the back stack
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    //Count is greater than 1, go back to the previous fragment.
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Used by onBackPressed to decide whether back should only close the navigation drawer.
     */
    public boolean isDrawerOpened() {
        return navigation_drawer.isDrawerOpen(navigation);
    }

    /** ------------------ **/
    /* Manage fragments   */
    /** ----------------- **/


    private void showHome(Context context) {
        // The index is reset to -1 after the transaction, so home counts as "no item focused" even
        // though a HomeFragment entry is on the stack.
        try{
            selectFragment(context, HomeFragment.class.getName(), null);
            fragment_focused_index = -1;
        }catch (Exception e){

        }
    }

    /**
     * selectFragment(String) catches its own failures, so the focus index is written even when the
     * fragment could not be shown. An out-of-range index throws before either step.
     */
    public void selectFragment(Context context, int fragment_index, Bundle params_bundle) {
        selectFragment(context, fragments_name[fragment_index], params_bundle);
        fragment_focused_index = fragment_index;
    }

    /**
     * Same as the overload above but indexed by navigation list position, so index 7 here means
     * the used-cars list, not fragments_name[7].
     */
    public void selectNavFragment(Context context, int fragment_index, Bundle params_bundle) {
        selectFragment(context, nav_fragments_name[fragment_index], params_bundle);
        fragment_focused_index = fragment_index;
    }

    public void selectFragment(Context context, String fragment_name, Bundle params) {
        try {

            // Built by class name; any failure while creating or committing goes to the catch
            // below, which shows the not-implemented message instead of crashing.
            Fragment new_fragment = Fragment.instantiate(context, fragment_name);

            if (params != null) {
                new_fragment.setArguments(params);
            }

            FragmentManager manager = ((AppCompatActivity) context).getSupportFragmentManager();
            FragmentTransaction tx = manager.beginTransaction();
            // The class name serves as both the tag and the back-stack entry name. Every call adds
            // a new entry, even when the same fragment is selected again, so back walks through
            // repeated screens.
            tx.replace(R.id.container, new_fragment, fragment_name);
            tx.setTransition(FragmentTransaction.TRANSIT_NONE);
            tx.addToBackStack(new_fragment.getClass().getName());
            tx.commit();

            // This reference is what search_clicked later calls; it is only set when a
            // SearchFragment is opened through this method.
            if(new_fragment instanceof  SearchFragment){
                searchFragment = (SearchFragment) new_fragment;
            }

        } catch (Exception e) {
            ContextUtil.showMessage(context, context.getResources().getString(R.string.home_item_fragment_not_implemented));

        }
    }

    /**
     * Raises the shared flag after the transaction so the list fragment can tell it was left for a
     * detail screen and restore last_scroll_position_in_parent.
     */
    public void selectSubFragment(Context context, Bundle params) {
        selectFragment(context, Item_x_SubFragment.class.getName(), params);
        //Keeps track of the fragment populated
        MainActivity.params.setIs_subfragment_set(true);
    }



    /** ------------------- **/
    /* Manage Events click */
    /** ------------------- **/

    private AdapterView.OnItemClickListener navigation_click_listener = new AdapterView.OnItemClickListener() {

        // The click handler returns at once: the drawer closes on the calling thread while a
        // worker waits 300 ms and then builds the arguments. For example, position 7 gives title
        // item_3_fragment_title_text and type OCCASION, then selectNavFragment(7) opens
        // Item_x_Fragment with them.
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

            //Delayed by threading...
            new Thread(new Runnable() {
                public void run() {
                    //Delay the first item click...
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    boolean share = false;
                    final Context context = parent.getContext();
                    Bundle params = new Bundle();

                    try {

                        params.putInt("title", titles_string_ids[position]);

                        // Only positions 0, 5 and 6 add a "field" filter and only 7 and 8 add a
                        // "type" filter; other positions send the title alone.
                        switch (position) {
                            case 0:
                                params.putString("field", Car.FAVORI);
                                break;
                            case 2:
                                share = true;
                                break;
                            case 5:
                                params.putString("field", Car.NOUVEAUTE);

                                break;
                            case 6:
                                params.putString("field", Car.COUP_COEUR);
                                break;
                            case 7:
                                params.putString("type", Car.Type.OCCASION.toString());
                                break;
                            case 8:
                                params.putString("type", Car.Type.NEUF.toString());
                                break;
                        }
                    }catch (Exception e){

                    }
                    if (share){
                        share(context);

                    }else {
                        // Positions 4 and 9 have no fragment and no title, so clicking them does
                        // nothing and leaves the drawer open.
                        if (position != 4 && position != 9) {
                            selectNavFragment(context, position, params);

                        }
                    }
                }
            }).start();

            // Checked again here because this code runs on the click thread right away, not after
            // the delayed worker.
            if (position != 4 && position != 9) {
                navigation_drawer.closeDrawer(navigation);
            }
        }
    };

    /* Back Top bar & fast nav bar click */
    public void top_bar_burger_clicked(View v) {
        // Bound from the layout, since it is public and takes the clicked View.
        navigation_drawer.openDrawer(navigation);
    }

    public void top_bar_home_clicked(View v) {
        // Pushes a fresh home entry rather than popping back to the first one, so the back stack
        // keeps growing.
        showHome(v.getContext());
    }

    /**
     * -----------
     * OnSortClick
     * -----------
     */

    private OnSortCarsListener onSortCarsListener =new OnSortCarsListener() {
        // Called with the sorted cars from a search. After a 300 ms wait, the result list is
        // opened with the search title and the cars.
        @Override
        public void OnCarsResult(final Context context, final List<Car> _cars) {

            //Ralentit l'animation de selection du fragment de 300ms
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                    Bundle params = new Bundle();
                    String fragment_name = Item_x_Fragment.class.getName();

                    try {
                        params.putInt("title", R.string.item_search_fragment_title_text);
                        // The cast succeeds only when the library returns an ArrayList. Otherwise
                        // the catch skips the "cars" argument, but the list still reaches the
                        // fragment through MainActivity.params below.
                        params.putParcelableArrayList("cars", (ArrayList<Car>) _cars);

                    }catch (Exception e){
                    }

                    //save result list in MainActivity.params
                    MainActivity.params.setCars(_cars);
                    selectFragment(context, fragment_name ,params);
                    // -2 marks a search result list, so it can be told apart from both home and a
                    // drawer item.
                    fragment_focused_index = -2;
                }
            }).start();
        }
    };

    /*
     * ---------------------------------
     * BUTTON Search & ONSEARCH SelectRequest
     * ---------------------------------
     */
    public void search_clicked(View v) {
        // Runs the search in the fragment captured by selectFragment, with results delivered to
        // onSortCarsListener, then closes the drawer and resets the flag that goes with it.
        searchFragment.search(v.getContext(), onSortCarsListener);
        search_drawer.closeDrawers();
        opened = false;
    }

    /**
     * Shared state for moving between a car list and its sub-fragment: the sort value, the scroll
     * position to restore, whether a sub-fragment was opened, and the last car list.
     */
    static public class SUBITEM{
        private boolean is_subfragment_set = false;
        private int last_scroll_position_in_parent = 0;
        private int tri_value = 0;
        private List<Car> cars = null;

        public int getTri_value() {
            return tri_value;
        }

        public void setTri_value(int tri_value) {
            this.tri_value = tri_value;
        }

        public boolean is_subfragment_set() {
            return is_subfragment_set;
        }

        public void setIs_subfragment_set(boolean sub_fragment_focused) {
            this.is_subfragment_set = sub_fragment_focused;
        }

        public int getLast_scroll_position_in_parent() {
            return last_scroll_position_in_parent;
        }

        public void setLast_scroll_position_in_parent(int last_scroll_position_in_parent) {
            this.last_scroll_position_in_parent = last_scroll_position_in_parent;
        }

        public List<Car> getCars() {
            return cars;
        }

        public void setCars(List<Car> cars) {
            this.cars = cars;
        }
    }




    /**-------------------------**/
    /* Partager                  */
    /**-------------------------**/

    public void share_clicked(View v) {
        final Context context = v.getContext();
        share(context);
    }
    /**
     * Builds a plain-text send intent from the share string followed by a fixed link. The chooser
     * opens only when some activity can handle the intent, so the call is skipped rather than
     * failing when none can.
     */
    private void share(final Context context){

        Intent intent = null;
        try {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.item_7_fragment_share_text) + "\n https://share.dealerapp.example/app/YOUR_APP_ID");
        } catch (Exception e) {  }

        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.item_7_fragment_chooser_text)));
        }
    }

    /**
     * Opens the link stored in resources through a chooser, guarded the same way as share.
     */
    public void openLink(View v) {
        Intent intent = null;
        final Context context = v.getContext();
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.link_fdapps)));
        } catch (Exception e) {  }

        if (intent != null && intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(Intent.createChooser(intent, context.getResources().getText(R.string.discover_us)));
        }
    }

    /**
     * Only setGarage writes this field; onCreate puts the fetched garage into SmartCar instead.
     */
    public Garage getGarage() {
        return garage;
    }

    public void setGarage(Garage garage) {
        this.garage = garage;
    }

    /**
     * Only defers to the superclass; nothing extra is restored, and static fields keep their
     * values as long as the process lives.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can restore the view hierarchy
        super.onRestoreInstanceState(savedInstanceState);

    }
    /**
     * Adds no state to the bundle; the fragment back stack is saved by the superclass.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }



}
