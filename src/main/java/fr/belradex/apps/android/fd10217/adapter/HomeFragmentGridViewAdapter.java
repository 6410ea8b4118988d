/*
 * Supplies grid cells for the home screen from a list of HomeFragment.Item entries, each drawn in
 * one of two styles. The item's Style enum sets both the view type, through its ordinal, and the
 * holder the cell carries. The middle style shows text only, and the bottom_left style shows a
 * drawable and text. Holders keep the looked-up child views in the cell's tag so a recycled cell
 * skips findViewById, and every text view gets the one font loaded from assets when the adapter is
 * built.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.fragment.HomeFragment;
import fr.belradex.apps.android.typeface.TextView;

import java.util.List;
import java.util.Vector;

public class HomeFragmentGridViewAdapter extends BaseAdapter {
    //
    // ATTRIBUTES
    //

    private List<HomeFragment.Item> items = null;
    private final LayoutInflater inflater;
    /**
     * Loaded once from the assets fonts folder using the file name held in a string resource, then
     * shared by every cell.
     */
    private Typeface home_fragment_font = null;

    //
    // CONSTRUCTORS
    //

    public HomeFragmentGridViewAdapter(
            Context context) {

        this.inflater = LayoutInflater.from(context);
        this.items = new Vector<HomeFragment.Item>();
        // createFromAsset throws if the named font is missing from assets, so the adapter cannot
        // be built without it.
        this.home_fragment_font = Typeface.createFromAsset(context.getAssets(), "fonts/" + context.getString(R.string.home_fragment_font));
    }

    //
    // ADAPTER. METHODS
    //

    public void setItems(
            List<HomeFragment.Item> items) {

        // Keeps the caller's list reference instead of copying it, so later changes to that list
        // show on the next redraw. A null list would make getCount throw.
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per Style constant. The list view needs every value from getItemViewType
        // to be below this count, and an ordinal always is.
        return HomeFragment.Item.Style.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal runs from 0 to values().length minus 1, which matches getViewTypeCount. A
        // recycled view is therefore only handed back to an item of the same style.
        return ((HomeFragment.Item) this.getItem(position)).getStyle().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = null;
        Holder_0 holder_0 = null;
        Holder_1 holder_1 = null;
        HomeFragment.Item item = (HomeFragment.Item) this.getItem(position);

        if (item != null) {
            layout = convertView;

            // Both styles inflate the same layout but tag it with different holder types; each
            // style is its own view type, so a recycled view always comes from the same style.
            switch (item.getStyle()) {
                case middle:
                    if (layout == null) {
                        layout = this.inflater.inflate(R.layout.home_item_1_fragment_layout, parent, false);
                        holder_0 = new Holder_0(layout);
                        layout.setTag(holder_0);
                    } else {
                        holder_0 = (Holder_0) layout.getTag();
                    }

                    // Only the text is bound for this style, while bottom_left also binds the
                    // image.
                    this.initialiseHolder_0(holder_0, item.getText());

                    break;
                case bottom_left:
                    if (layout == null) {
                        layout = this.inflater.inflate(R.layout.home_item_1_fragment_layout, parent, false);
                        holder_1 = new Holder_1(layout);
                        layout.setTag(holder_1);
                    } else {
                        holder_1 = (Holder_1) layout.getTag();
                    }

                    this.initialiseHolder_1(holder_1, item.getBitmap(), item.getText());

                    break;
                default:
                    break;
            }
        }

        // Stays null when the item is null or its style has no case above.
        return layout;
    }

    //
    // METHODS
    //

    private void initialiseHolder_0(
            Holder_0 holder,
            String text) {

        TextView item_textview = holder.getHome_item_0_fragment_textview();

        item_textview.setText(text);
        // The font is set on each bind along with the text, so new and recycled cells look the
        // same.
        item_textview.setTypeface(this.home_fragment_font);
    }

    private void initialiseHolder_1(
            Holder_1 holder,
            Drawable bitmap,
            String text) {

        ImageView item_imageview = holder.getHome_item_1_fragment_imageview();

        // A null drawable clears the image, so a recycled cell does not keep the previous item's
        // picture.
        item_imageview.setImageDrawable(bitmap);
        TextView item_textview = holder.getHome_item_1_fragment_textview();

        item_textview.setText(text);
        item_textview.setTypeface(this.home_fragment_font);
    }

    //
    // INNER CLASSES
    //

    private static class Holder_0 {
        /**
         * Looked up once when the cell is inflated, then reused each time the recycled cell is
         * bound.
         */
        private TextView home_item_0_fragment_textview = null;

        public Holder_0(View layout) {
            this.home_item_0_fragment_textview = (TextView) layout.findViewById(R.id.home_item_0_fragment_textview);
        }

        public TextView getHome_item_0_fragment_textview() {
            return home_item_0_fragment_textview;
        }
    }

    private static class Holder_1 {
        /**
         * Both views are found once per inflated cell, and bottom_left cells bind the image and
         * the text through them.
         */
        private ImageView home_item_1_fragment_imageview = null;
        private TextView home_item_1_fragment_textview = null;

        public Holder_1(View layout) {
            this.home_item_1_fragment_imageview = (ImageView) layout.findViewById(R.id.home_item_1_fragment_imageview);
            this.home_item_1_fragment_textview = (TextView) layout.findViewById(R.id.home_item_1_fragment_textview);
        }

        public ImageView getHome_item_1_fragment_imageview() {
            return home_item_1_fragment_imageview;
        }

        public TextView getHome_item_1_fragment_textview() {
            return home_item_1_fragment_textview;
        }
    }
}
