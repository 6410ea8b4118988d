/*
 * Feeds a view pager with one page per car. setItems turns each Car into a Coup_coeur_fragment
 * through its newInstance factory and appends it to a list, and getItem and getCount read that
 * list by position.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.belradex.apps.android.fd10217.fragment.subfragment.Coup_coeur_fragment;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.List;
import java.util.Vector;

public class CoupCoeurAdapter extends FragmentPagerAdapter {
    //
    // ATTRIBUTES
    //

    private Context context = null;
    private List<Coup_coeur_fragment> items = null;

    //
    // CONSTRUCTORS
    //

    public CoupCoeurAdapter(
            Context context,
            FragmentManager fm) {

        super(fm);
        this.context = context;
        this.items = new Vector<Coup_coeur_fragment>();
    }

    //
    // ADAPTER. METHODS
    //

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter only asks for positions it has not built a fragment for yet, and
        // position must be below getCount.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Appends to any pages already built, so two calls show every car twice, and a null list adds
     * nothing. The pager is not notified here.
     */
    public void setItems(
            List<Car> items) {

        if (items != null) {
            Coup_coeur_fragment item = null;
            for (Car car : items) {
                item = Coup_coeur_fragment.newInstance(this.context, car);
                this.items.add(item);
            }
        }
    }

    public List<Coup_coeur_fragment> getItems() {
        return this.items;
    }
}
