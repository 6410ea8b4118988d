/*
 * Drives the navigation drawer list: a fixed set of entries is built once in the constructor, each
 * either an icon with a label or an empty separator. An entry without a bitmap is a separator;
 * getItemViewType uses that test so separator rows and normal rows are recycled separately, and
 * getView restyles separator rows and disables them. Rows are inflated once and their image and
 * text views kept in a Holder tag. The menu typeface is loaded from the app's assets once and
 * applied to every label.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;

import java.util.List;
import java.util.Vector;

public class NavigationListViewAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    /**
     * Loaded from the assets folder under "fonts/" using the file name given by the
     * navigation_menu_font string resource.
     */
    private final Typeface navigation_menu_font;

    /**
     * Fixed once the constructor ends; its indexes are the drawer positions.
     */
    private final List<NavigationItem> items;

    public NavigationListViewAdapter(Context c)
    {
        inflater = LayoutInflater.from(c);
        items = loadItems(c);

        // Load typeface for the navigation menu
        navigation_menu_font = Typeface.createFromAsset(c.getAssets(), "fonts/" + c.getString(R.string.navigation_menu_font));
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types: 0 for entries with an icon, 1 for separators, matching getItemViewType.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // A null bitmap is the separator marker, so an entry whose drawable decoding returned null
        // is also handled as a separator.
        return ((NavigationItem) getItem(position)).getBitmap() == null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Returned as null only if the list holds a null entry.
        View view = null;

        final NavigationItem navigationItem = (NavigationItem) getItem(position);

        if(navigationItem != null)
        {
            view = convertView;
            Holder holder;

            if (view == null)
            {
                view = inflater.inflate(R.layout.navigation_item_layout, parent, false);

                holder = new Holder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }

            // The row is changed to a separator but never changed back; separators are their own
            // view type, so a separator row is only recycled for another separator.
            if(navigationItem.getBitmap() == null) // Is it a separator ?
            {
                ImageView arrowImageView = (ImageView) view.findViewById(R.id.arrow_view);
                arrowImageView.setVisibility(View.GONE); // Hide the arrow

                view.setPadding(0,0,0,0); // remove all padding to the row view

                // View.setBackground exists only from API 16 (JELLY_BEAN); older devices go
                // through setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    view.setBackground(ContextCompat.getDrawable(view.getContext(), R.drawable.navigation_menu_separator));
                }
                else
                {
                    view.setBackgroundDrawable(ContextCompat.getDrawable(view.getContext(), R.drawable.navigation_menu_separator));
                }

                view.setEnabled(false);
            }

            final ImageView navigation_item_imageview = holder.getNavigation_item_imageview();
            // For a separator this sets a null bitmap and null text, leaving the row's icon and
            // label empty.
            navigation_item_imageview.setImageBitmap(navigationItem.getBitmap());

            final TextView navigation_item_textview = holder.getNavigation_item_textview();
            navigation_item_textview.setText(navigationItem.getText());
            navigation_item_textview.setTypeface(navigation_menu_font);
        }

        return view;
    }

    /**
     * The order of the adds is the on-screen order: four entries, a separator at position 4, four
     * more, a separator at position 9, then three more, thirteen in all.
     */
    private List<NavigationItem> loadItems(Context c)
    {
        // Add one image and one description for each item, empty items are separators
        final List<NavigationItem> items = new Vector<>();

        items.add(createItem(c, R.drawable.navigation_item_9_image, c.getString(R.string.navigation_item_8_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_2_image, c.getString(R.string.navigation_item_1_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_8_image, c.getString(R.string.navigation_item_7_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_10_image, c.getString(R.string.navigation_item_9_fragment_text)));
        items.add(createItem(c));
        items.add(createItem(c, R.drawable.navigation_item_6_image, c.getString(R.string.navigation_item_5_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_5_image, c.getString(R.string.navigation_item_4_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_4_image, c.getString(R.string.navigation_item_3_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_3_image, c.getString(R.string.navigation_item_2_fragment_text)));
        items.add(createItem(c));
        items.add(createItem(c, R.drawable.navigation_item_1_image, c.getString(R.string.navigation_item_0_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_7_image, c.getString(R.string.navigation_item_6_fragment_text)));
        items.add(createItem(c, R.drawable.navigation_item_11_ml, c.getString(R.string.navigation_item_10_fragment_text)));

        return items;
    }

    private NavigationItem createItem(Context c, int drawable_id, String text)
    {
        NavigationItem item = new NavigationItem();

        // BitmapFactory.decodeResource decodes the drawable into a bitmap now, so every icon stays
        // in memory as long as the adapter's list does; it returns null if the resource can't be
        // decoded.
        item.setBitmap(BitmapFactory.decodeResource(c.getResources(), drawable_id));
        item.setText(text);

        return item;
    }

    /**
     * Returns an entry with null bitmap and null text, which the rest of the adapter treats as a
     * separator.
     */
    private NavigationItem createItem(Context c)
    {
        NavigationItem item = new NavigationItem();

        return item;
    }

    /**
     * Holds one drawer entry; both fields stay null for separators.
     */
    private static class NavigationItem
    {
        private Bitmap bitmap = null;
        private String text = null;

        public NavigationItem()
        {
            // Nothing
        }

        public Bitmap getBitmap()
        {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

        public String getText()
        {
            return text;
        }

        public void setText(String text)
        {
            this.text = text;
        }
    }

    /**
     * Holds the row's image and text views, found once when the row is inflated.
     */
    private static class Holder
    {
        private ImageView navigation_item_imageview = null;
        private TextView navigation_item_textview = null;

        public Holder(View v)
        {
            navigation_item_imageview = (ImageView) v.findViewById(R.id.navigation_item_imageview);
            navigation_item_textview = (TextView) v.findViewById(R.id.navigation_item_textview);
        }

        public ImageView getNavigation_item_imageview()
        {
            return navigation_item_imageview;
        }

        public TextView getNavigation_item_textview()
        {
            return navigation_item_textview;
        }
    }
}
