/*
 * Supplies gallery pages to a ViewPager, one Gallery_Fragment per image url. Either setUrls
 * overload creates all fragments up front and appends them to the list that getItem and getCount
 * read; neither calls notifyDataSetChanged, so the pager only sees new pages when it next queries
 * the adapter.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import fr.belradex.apps.android.fd10217.fragment.Gallery_Fragment;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;

import java.util.List;
import java.util.Vector;

public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
{
    private Context context = null;
    /**
     * getItem returns these same instances rather than creating a fragment per call.
     */
    private List<Gallery_Fragment> items;

    public ScreenSlidePagerAdapter(Context c, FragmentManager fm)
    {
        super(fm);

        context = c;
        items = new Vector<>();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        Gallery_Fragment item = items.get(position);
        return item;
    }

    public void setUrls(String [] _items)
    {
        if(_items == null)
        {
            return;
        }

        // A null array is ignored; otherwise pages are appended after any existing ones.
        for (String oneItem : _items)
        {
            Gallery_Fragment item = Gallery_Fragment.newInstance(context, oneItem);
            items.add(item);
        }
    }

    // Convert a Gallery list.
    public void setUrls(List<Gallery> _items)
    {
        if(_items == null)
        {
            return;
        }

        for (Gallery oneItem : _items)
        {
            // Only the url of each Gallery is used to build its page.
            Gallery_Fragment item = Gallery_Fragment.newInstance(context, oneItem.getUrl());
            items.add(item);
        }
    }
}
