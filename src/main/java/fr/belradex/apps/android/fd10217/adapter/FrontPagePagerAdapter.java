/*
 * Builds image pages for a view pager. Each URL, whether given directly or read from a Gallery,
 * becomes a VP_Fragment made by its newInstance factory. The fragment is appended to a list that
 * getCount and getItem read by position. As a FragmentStatePagerAdapter, it lets the pager save
 * and destroy pages that are off screen.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.belradex.apps.android.fd10217.fragment.subfragment.VP_Fragment;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;

import java.util.List;
import java.util.Vector;

public class FrontPagePagerAdapter extends FragmentStatePagerAdapter {
    //
    // ATTRIBUTES
    //

    private Context context = null;
    private List<VP_Fragment> items = null;

    //
    // CONSTRUCTORS
    //

    public FrontPagePagerAdapter(
            Context context,
            FragmentManager fm) {

        super(fm);
        this.context = context;
        this.items = new Vector<VP_Fragment>();
    }

    //
    // FRAGMENT_STATE. ADAPTER. METHODS
    //

    @Override
    public int getCount() {
        // Grows with each setUrls call because nothing here clears the list.
        return this.items.size();
    }

    @Override
    public Fragment getItem(int position) {
        VP_Fragment item = this.items.get(position);
        return item;
    }

    /**
     * Adds to pages already set rather than replacing them. A null array adds nothing, and the
     * pager is not notified here.
     */
    public void setUrls(
            String[] urls) {

        if (urls != null) {
            VP_Fragment item = null;

            for (String url : urls) {
                item = VP_Fragment.newInstance(this.context, url);
                this.items.add(item);
            }
        }
    }

    /**
     * Same as the array form but takes each URL from a gallery. Every element must be non-null
     * because getUrl is called on it.
     */
    public void setUrls(
            List<Gallery> galleries) {

        if (galleries != null) {
            VP_Fragment item = null;

            for (Gallery gallery : galleries) {
                item = VP_Fragment.newInstance(this.context, gallery.getUrl());
                this.items.add(item);
            }
        }
    }
}
