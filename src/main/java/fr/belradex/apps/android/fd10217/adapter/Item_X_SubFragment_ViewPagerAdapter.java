/*
 * Wraps each url of an array in an Item sub-fragment page and serves those pages to a ViewPager.
 * setUrls builds all pages at once, handing each the full array and its own index, then tells the
 * pager the data changed.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import fr.belradex.apps.android.fd10217.fragment.subfragment.Item_x_SubFragment.Item;

import java.util.List;
import java.util.Vector;

/**
 * Pager adapter holding one sub-fragment page per url.
 */
public class Item_X_SubFragment_ViewPagerAdapter extends FragmentPagerAdapter
{
    private final Context context;
    private final List<Item> items;

    public Item_X_SubFragment_ViewPagerAdapter(Context c, FragmentManager fm)
    {
        super(fm);

        context = c;
        // Pages are only ever appended, so a second setUrls call adds its pages after the existing
        // ones.
        items = new Vector<Item>();
    }

    public void setUrls(String [] _items)
    {
        if(_items == null)
        {
            return;
        }

        int counter = 0;
        for (String oneItem : _items)
        {
            // counter equals this url's index in _items, e.g. the third url gets 2.
            Item item = Item.newInstance(context, oneItem, _items, counter);
            counter = counter + 1;
            items.add(item);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }
}
