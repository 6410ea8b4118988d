/*
 * Shows a grid of Car objects taken from the fragment arguments, or from the SmartCar singleton
 * when none are passed, and lets the user reorder it through a slide-in panel of five radio-style
 * choices. The cars list is the shared state: CarUtil may first replace it by type or field,
 * tri_liste then sorts it in place and passes it to the adapter, and the item click handler
 * indexes the same list by grid position. Setup happens in onActivityCreated, and the adapter must
 * exist before tri_liste runs because tri_liste pushes the sorted list into it. The chosen sort is
 * saved to MainActivity.params in onPause and applied again on the next setup.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.Item_X_FragmentGridViewAdapter;
import fr.belradex.apps.android.smartcar_lib.object.Car;
import fr.belradex.apps.android.smartcar_lib.object.Garage;
import fr.belradex.apps.android.smartcar_lib.utils.CarUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Item_x_Fragment extends SearchFragment {
	
    private GridView item_x_fragment_gridview = null;
    private Item_X_FragmentGridViewAdapter adapter;
	private TextView loading_layout_textview = null;
	
	/**
	 * Full sort overlay; its visibility is what the sort button checks to decide between opening
	 * and closing.
	 */
	private RelativeLayout fenetre_tri;
	private RelativeLayout tri_button;
	/**
	 * Inner panel holding the choices; it slides along Y while fenetre_tri only switches between
	 * VISIBLE and GONE.
	 */
	private LinearLayout fenetre_tri_choice;
	private RelativeLayout choix_1;
	private RelativeLayout choix_2;
	private RelativeLayout choix_3;
	private RelativeLayout choix_4;
	private RelativeLayout choix_5;
	/**
	 * Icons of the five choices, appended in order rb_1 to rb_5 during setup.
	 */
	private List<ImageView> radiobuttons = new ArrayList<ImageView>();
	
	/**
	 * Same list object backs the adapter and the click lookup, so any reorder must go through
	 * tri_liste to keep grid positions matching.
	 */
	private List<Car> cars = null;
	private Garage garage = null;
	
	/**
	 * Last choice passed to tri_liste; onPause copies it to MainActivity.params.
	 */
	private int tri_value = 0;
	
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment machinery adds the returned view to the
    	// container itself.
    	View item_x_fragment_layout = inflater.inflate(R.layout.item_x_fragment_layout, container, false);
        return item_x_fragment_layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        // Without an attached activity none of the views can be looked up, so all setup is
        // skipped.
        if(activity != null){
        	Bundle bundle = getArguments();
        	int title_id = R.string.item_x_fragment_title_text;
        	String type = null;
        	String field = null;
        	
        	// With arguments present, a missing "title" key makes getInt return 0, which replaces
        	// the default title resource.
        	if(bundle != null) {
             title_id = bundle.getInt("title");
             type = bundle.getString("type");
             field = bundle.getString("field");
        	 cars = bundle.getParcelableArrayList("cars");
        	}
        	
            // Runs when there were no arguments or the arguments held no "cars" list.
            if(cars == null) {
            	cars = SmartCar.getInstance().getCars();
            }
            
            Log.i("TAGLISTCAR", type + "  //  " + field + " // " );
            
            initSearchFragment(activity, title_id);
            
            item_x_fragment_gridview = (GridView)activity.findViewById(R.id.item_x_fragment_gridview);
            item_x_fragment_gridview.setOnItemClickListener(itemClickListener);
            adapter = new Item_X_FragmentGridViewAdapter(activity);

            // type wins over field; when both are null the list keeps its incoming order until
            // tri_liste sorts it below.
            if(type != null) {
            	cars = CarUtil.sortCarsByType(cars, type);
            } else if(field != null) {
            	cars = CarUtil.sortCarsByField(cars, field);
            }
            
		// An empty list shows the loading layout with a message chosen by field: the favourite
		// text only when field equals Car.FAVORI, otherwise the category text.
		if(cars.size() > 0) {
                loading_layout_textview = (TextView)activity.findViewById(R.id.loading_layout_textview);
            } else {
                RelativeLayout loading_layout = (RelativeLayout) activity.findViewById(R.id.loading_layout);
                loading_layout.setVisibility(View.VISIBLE);
                loading_layout_textview = (TextView)activity.findViewById(R.id.loading_layout_textview);
                loading_layout_textview.setTypeface(MainActivity.base_font);
                if (field != null && field.equals(Car.FAVORI)) {
                    loading_layout_textview.setText(R.string.no_vehicule_favori_list_text);
                } else {
                    loading_layout_textview.setText(R.string.no_vehicule_categorie_list_text);
                }
           }
            
            // The adapter gets the list before tri_liste, which sets the items again after
            // sorting.
            adapter.setItems(cars);
            
            item_x_fragment_gridview.setAdapter(adapter);
            
            tri_button = (RelativeLayout)activity.findViewById(R.id.item_x_tri_button);
			fenetre_tri = (RelativeLayout)activity.findViewById(R.id.item_x_tri_layout);
			fenetre_tri_choice = (LinearLayout)activity.findViewById(R.id.item_x_tri_choice);
			
			TextView tri_textview = (TextView)activity.findViewById(R.id.item_x_tri_textview);
			tri_textview.setTypeface(MainActivity.base_font);
			TextView tri_date_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_1);
			tri_date_tx.setTypeface(MainActivity.base_font);
			TextView tri_prix_up_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_2);
			tri_prix_up_tx.setTypeface(MainActivity.base_font);
			TextView tri_prix_down_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_3);
			tri_prix_down_tx.setTypeface(MainActivity.base_font);
			TextView tri_kilo_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_4);
			tri_kilo_tx.setTypeface(MainActivity.base_font);
			TextView tri_years_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_5);
			tri_years_tx.setTypeface(MainActivity.base_font);
			TextView hint_tri_tx = (TextView)activity.findViewById(R.id.item_x_tri_textview_center);
			hint_tri_tx.setText("");
			hint_tri_tx.setTypeface(MainActivity.base_font);
			
			ImageView rb_1 = (ImageView)activity.findViewById(R.id.item_x_tri_icone_1);
			ImageView rb_2 = (ImageView)activity.findViewById(R.id.item_x_tri_icone_2);
			ImageView rb_3 = (ImageView)activity.findViewById(R.id.item_x_tri_icone_3);
			ImageView rb_4 = (ImageView)activity.findViewById(R.id.item_x_tri_icone_4);
			ImageView rb_5 = (ImageView)activity.findViewById(R.id.item_x_tri_icone_5);
			
			radiobuttons.add(rb_1);
			radiobuttons.add(rb_2);
			radiobuttons.add(rb_3);
			radiobuttons.add(rb_4);
			radiobuttons.add(rb_5);
			
			choix_1 = (RelativeLayout)activity.findViewById(R.id.item_x_tri_rb_1);
			choix_2 = (RelativeLayout)activity.findViewById(R.id.item_x_tri_rb_2);
			choix_3 = (RelativeLayout)activity.findViewById(R.id.item_x_tri_rb_3);
			choix_4 = (RelativeLayout)activity.findViewById(R.id.item_x_tri_rb_4);
			choix_5 = (RelativeLayout)activity.findViewById(R.id.item_x_tri_rb_5);
			
			// Starts the choice panel 400 pixels below its resting place, so the first open_tri
			// slides it up to translation 0.
			fenetre_tri_choice.animate().translationY(400).setDuration(1000).start();
		  	
		  	tri_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Also true while hide_tri is still animating, because GONE is only set when
					// that animation ends.
					if(fenetre_tri.getVisibility() == View.VISIBLE) {
						hide_tri();
						Log.i("testtagITEMx", "test : close");
					} else {
						open_tri();
					}
				}
			});
		  	
		  	// The stored choice is applied to the list first; the switch then marks the matching
		  	// option and fills the hint.
		  	tri_liste(MainActivity.params.getTri_value());
		 	// Values 0 and 1 both mark the first option, which matches tri_liste sorting both by
		 	// descending nid. Any other value still sorts through tri_liste but leaves every
		 	// option unmarked and the hint empty.
		 	switch (MainActivity.params.getTri_value()) {
				case 0:
						choix_1.setSelected(true);
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_date).toLowerCase());
						break;
				case 1:
						choix_1.setSelected(true);
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_date).toLowerCase());
						break;
				case 2:
						choix_2.setSelected(true);
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_prix_up).toLowerCase());
						break;
				case 3:
						choix_3.setSelected(true);
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_prix_down).toLowerCase());
						break;
				case 4:
						choix_4.setSelected(true);
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_kilo).toLowerCase());
						break;
				case 5:
						choix_5.setSelected(true);
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_years).toLowerCase());
						break;
			}
		  	
			// Each choice handler follows one pattern: act only if that choice is not yet
			// selected, select it and clear the other four, swap the icons, sort, update the hint
			// and close the panel. Tapping the current choice does nothing, so the panel stays
			// open.
			choix_1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!choix_1.isSelected()) {
						choix_1.setSelected(true);
						choix_5.setSelected(false);
						choix_2.setSelected(false);
						choix_3.setSelected(false);
						choix_4.setSelected(false);
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						// The first option always sends 0, even when the stored value was 1.
						tri_liste(0);
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_date).toLowerCase());
						hide_tri();
					}
				}
			});
			
			choix_2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!choix_2.isSelected()) {
						choix_2.setSelected(true);
						choix_1.setSelected(false);
						choix_5.setSelected(false);
						choix_3.setSelected(false);
						choix_4.setSelected(false);
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						tri_liste(2);
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_prix_up).toLowerCase());
						hide_tri();
					}
				}
			});
			
			choix_3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!choix_3.isSelected()) {
						choix_3.setSelected(true);
						choix_1.setSelected(false);
						choix_2.setSelected(false);
						choix_5.setSelected(false);
						choix_4.setSelected(false);
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						tri_liste(3);
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_prix_down).toLowerCase());
						hide_tri();
					}
				}
			});
			
			choix_4.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!choix_4.isSelected()) {
						choix_4.setSelected(true);
						choix_1.setSelected(false);
						choix_2.setSelected(false);
						choix_3.setSelected(false);
						choix_5.setSelected(false);
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						tri_liste(4);
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_kilo).toLowerCase());
						hide_tri();
					}
				}
			});
			
			choix_5.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!choix_5.isSelected()) {
						choix_5.setSelected(true);
						choix_1.setSelected(false);
						choix_2.setSelected(false);
						choix_3.setSelected(false);
						choix_4.setSelected(false);
						rb_5.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_checked));
						rb_2.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_3.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_4.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						rb_1.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.radio_button_uncheck));
						tri_liste(5);
						hint_tri_tx.setText(" " + getString(R.string.item_x_tri_years).toLowerCase());
						hide_tri();
					}
				}
			});
			

        }
    }
    
    /**
     * The grid is disabled while the panel is open so taps cannot open a car behind the overlay.
     */
    private void open_tri() {
		fenetre_tri.setVisibility(View.VISIBLE);
		item_x_fragment_gridview.setEnabled(false);
		Log.i("testtagITEMx", "test : open");
		// The listener does nothing, but setting it matters: a ViewPropertyAnimator keeps its
		// listener for later animations, so this replaces the one from hide_tri, which would
		// otherwise set the overlay to GONE when the open animation ends.
		fenetre_tri_choice.animate().translationY(0).setDuration(700).setListener(new AnimatorListenerAdapter() {
			
			   @Override
			   public void onAnimationEnd(Animator animator) {
			     super.onAnimationEnd(animator);

			   }
			}).start();
    }
    
    private void hide_tri() {
    	// Slides the panel back to 400 pixels; the overlay is hidden only at the end of the
    	// animation so the slide stays visible.
    	fenetre_tri_choice.animate().translationY(400).setDuration(700).setListener(new AnimatorListenerAdapter() {
			
			   @Override
			   public void onAnimationEnd(Animator animator) {
			     super.onAnimationEnd(animator);
			     fenetre_tri.setVisibility(View.GONE);
			   }
			}).start();
    	
    	// The grid is enabled right away, before the 700 ms slide has finished.
    	item_x_fragment_gridview.setEnabled(true);
    }
	
	/**
	 * Sorts cars in place for a choice code, records the code and refreshes the grid. Codes 0 and
	 * 1 sort by nid descending, 2 by price ascending, 3 by price descending, 4 by mileage
	 * ascending, 5 by year descending and 91 by post date, newest first; any other code leaves the
	 * order as it is but is still stored.
	 */
	private void tri_liste(int choix) {
		Log.i("ITEMXFR", "liste :: " + choix);
		switch (choix) {
	    case 0:
	    	// nid strings go through Integer.parseInt, so a non-numeric nid throws
	    	// NumberFormatException out of the sort. Example: "12" against "7" gives 12 > 7, so
	    	// -1, and "12" comes first.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Integer.parseInt(a.getNid());
	            	double b1 = Integer.parseInt(b.getNid());
	            	
	            	if (a1 < b1) return 1;
	            	else if (a1 > b1) return -1;
	            	else return 0;
	            }
	    	});
	    	
	    	break;
	    case 1:
	    	// Same comparator as case 0.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Integer.parseInt(a.getNid());
	            	double b1 = Integer.parseInt(b.getNid());
	            	
	            	if (a1 < b1) return 1;
	            	else if (a1 > b1) return -1;
	            	else return 0;
	            }
	    	});
	    	
	    	break;
	    case 2:
	    	// Prices are parsed as doubles, so decimals are accepted. Example: "9.5" against "12"
	    	// gives -1, so 9.5 comes first.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Double.parseDouble(a.getPrix());
	            	double b1 = Double.parseDouble(b.getPrix());
	            	
	            	if (a1 < b1) return -1;
	            	else if (a1 > b1) return 1;
	            	else return 0;
	            }
	    	});
	    	
	    	break;
	    case 3:
	    	// Same parsing as case 2 with the results reversed, so the highest price comes first.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Double.parseDouble(a.getPrix());
	            	double b1 = Double.parseDouble(b.getPrix());
	            	
	            	if (a1 < b1) return 1;
	            	else if (a1 > b1) return -1;
	            	else return 0;
	            }
	    	});
	    	
	    	break;
	    case 4:
	    	// Mileage must be an integer string; "1500" before "20000" because 1500 < 20000
	    	// returns -1.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Integer.parseInt(a.getKilometrage());
	            	double b1 = Integer.parseInt(b.getKilometrage());
	            	
	            	if (a1 < b1) return -1;
	            	else if (a1 > b1) return 1;
	            	else return 0;
	            }
	    	});
	    	
	    	
	    	break;
	    case 5:
	    	// Year descending: "2015" against "2009" returns -1, so 2015 is placed first.
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	double a1 = Integer.parseInt(a.getAnnee());
	            	double b1 = Integer.parseInt(b.getAnnee());
	            	
	            	if (a1 < b1) return 1;
	            	else if (a1 > b1) return -1;
	            	else return 0;
	            }
	    	});
	    	
	    	
	    	break;
	    case 91:
	    	// Created once per sort and shared by every comparison; the pattern reads only the
	    	// year-month-day part of each post date.
	    	final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.FRANCE);
	    	Collections.sort(cars, new Comparator<Car>() {
	            public int compare(Car a, Car b) {
	            	int to_return = 0;
	            	try {
	    	    		Calendar a1 = Calendar.getInstance();
	    	    		Calendar b1 = Calendar.getInstance();
						// Both dates are parsed inside the try, so a bad date in either car leaves
						// to_return at 0 and the pair counts as equal.
						a1.setTime(df.parse(a.getDate_post()));
						b1.setTime(df.parse(b.getDate_post()));
						
		            	// before means a is older, so it returns 1 and sorts after b: newest
		            	// first.
		            	if (a1.before(b1)) 		to_return = 1;
		            	else if (a1.after(b1)) 	to_return = -1;
		            	else 					to_return = 0;
					} catch (ParseException e) {
						e.printStackTrace();
					}
	            	
	    	    	return to_return;
	            	
	            }
	    	});
	    	
	    	break;
		}
		
		// Stored even for codes that the switch does not handle.
		tri_value = choix;
		adapter.setItems(cars);
		// Tells the grid to rebuild all its views, since every position may now show a different
		// car.
		adapter.notifyDataSetInvalidated();
	}
	
    /**
     * Opens the detail screen for the tapped car; position is valid in cars because the adapter
     * was given that same list in its current order.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Context context = parent.getContext();
    			// Reads the car from the fragment list, not from the adapter, and relies on the
    			// two having the same order.
    			Car car = cars.get(position);
                
                Bundle bundle = new Bundle();
                bundle.putParcelable("car", car);
                // The car and garage are passed under the keys "car" and "garage" to MainActivity,
                // which picks the sub-fragment to show.
                bundle.putParcelable("garage", garage);
                
    			((MainActivity) context).selectSubFragment(context, bundle);
        }
    };
    
    /**
     * Saves state into MainActivity.params instead of the instance-state bundle, so it survives as
     * long as that shared object does.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(item_x_fragment_gridview!=null) {
            // Only the first visible grid position is stored; it is saved here and not restored in
            // this class.
            int last_selection = item_x_fragment_gridview.getFirstVisiblePosition();
            MainActivity.params.setLast_scroll_position_in_parent(last_selection);
        }
        // Read back in onActivityCreated through getTri_value to sort the list again.
        MainActivity.params.setTri_value(tri_value);
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter drops the grid's reference to it and its item views once the
        // fragment is destroyed.
        if (item_x_fragment_gridview != null) {
            item_x_fragment_gridview.setAdapter(null);
        }
    }
    
    /**
     * Adds nothing to outState; the sort choice and scroll position are kept in
     * MainActivity.params instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Walks a view tree, clearing each background drawable's callback and emptying every ViewGroup
     * after handling its children.
     */
    @SuppressWarnings("unused")
	private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children are left to the adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

}
