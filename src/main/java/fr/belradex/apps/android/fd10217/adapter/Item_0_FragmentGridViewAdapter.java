/*
 * Shows a grid of images downloaded from gallery URLs. setGalleries starts one ImageLoader per
 * gallery. Each response is decoded into a Bitmap and appended to a shared list, then the grid is
 * told to refresh on the UI thread. Cells follow the order in which loads report back, not the
 * gallery order.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.smartcar_lib.listener.OnImageListener;
import fr.belradex.apps.android.smartcar_lib.listener.event.ImageLoaderEvent;
import fr.belradex.apps.android.smartcar_lib.loader.ImageLoader;
import fr.belradex.apps.android.smartcar_lib.object.Gallery;
import fr.belradex.apps.android.smartcar_lib.utils.BitmapUtil;

import java.util.List;
import java.util.Vector;

public class Item_0_FragmentGridViewAdapter extends BaseAdapter {
    //
    // ATTRIBUTES
    //

    private List<Bitmap> bitmaps = null;
    private final LayoutInflater inflater;
    /**
     * Must be an Activity, because the load callback casts it to post the refresh onto the UI
     * thread.
     */
    private final Context context;

    //
    // CONSTRUCTORS
    //

    public Item_0_FragmentGridViewAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Filled only by load callbacks, so it starts empty and the grid shows nothing until the
        // first image arrives.
        this.bitmaps = new Vector<Bitmap>();
    }

    //
    // METHODS
    //

    public void setGalleries(
            List<Gallery> galleries) {

        // Appends to images already loaded, and a null list throws here. Each call starts new
        // loads, so passing the same galleries twice shows each image twice once both loads
        // succeed.
        for (Gallery gallery : galleries) {
            ImageLoader loader = new ImageLoader(gallery.getUrl());

            loader.setOnImageListener(new OnImageListener() {
                @Override
                public void onPostResult(ImageLoaderEvent evt) {
                    byte[] buffer = evt.getResponse();
                    // A failed download or decode gives null, which is not added.
                    Bitmap bitmap = BitmapUtil.convertToBitmap(buffer);
                    if (bitmap != null) {
                        bitmaps.add(bitmap);
                    }

                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs even when decoding gave null, so the grid refreshes after every
                            // successful response.
                            notifyDataSetChanged();
                        }
                    });
                }

                @Override
                public void onImageError(ImageLoaderEvent evt) {

                }
            });
            // Starts this gallery's load, and the listener set above handles its result.
            loader.execute();
        }
    }


    //
    // ADAPTER. METHODS
    //

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public Object getItem(int position) {
        return bitmaps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View layout = null;
        Holder holder = null;
        Bitmap bitmap = (Bitmap)this.getItem(position);
        ImageView item_0_item_imageview = null;

        if (bitmap != null) {
            layout = convertView;

            // Every cell uses the one layout, so any recycled view already carries a Holder.
            if (layout == null) {
                layout = this.inflater.inflate(R.layout.item_0_item_fragment_layout, parent, false);
                holder = new Holder(layout);
                layout.setTag(holder);
            } else {
                holder = (Holder) layout.getTag();
            }

            item_0_item_imageview = holder.getItem_0_item_imageview();
            // Replaces whatever bitmap a recycled cell showed before.
            item_0_item_imageview.setImageBitmap(bitmap);
        }

        return layout;
    }

    //
    // INNER CLASSES
    //

    private static class Holder {
        private ImageView item_0_item_imageview = null;

        public Holder(View layout) {
            this.item_0_item_imageview = (ImageView) layout.findViewById(R.id.item_0_item_imageview);
        }

        public ImageView getItem_0_item_imageview() {
            return item_0_item_imageview;
        }
    }
}
