/*
 * Displays one image, given by a URL in the fragment arguments, in a zoomable PhotoView loaded
 * through Picasso. newInstance stores the URL under "urlimage" and onCreateView reads it back.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import fr.belradex.apps.android.fd10217.R;

import uk.co.senab.photoview.PhotoView;

public class Gallery_Fragment extends Fragment {

    public Gallery_Fragment() {
    }

    public static Gallery_Fragment newInstance (Context context, String urlimg) {
        Bundle b = new Bundle();
        b.putString("urlimage", urlimg);
        // Fragment.instantiate creates the fragment through its empty public constructor and
        // attaches the bundle as its arguments.
        return (Gallery_Fragment)instantiate(context, Gallery_Fragment.class.getName(), b);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery_page, container, false);

        String url = getArguments().getString("urlimage", "");
        // Drops the "medium/" path segment, so ".../medium/car.jpg" becomes ".../car.jpg".
        url = url.replace("medium/", "");
        // An empty URL, which is the default when no argument was stored, leaves the image view
        // empty.
        if (url != null && !url.isEmpty()) {
            PhotoView viewP = (PhotoView)rootView.findViewById(R.id.gallery_fragment_imageView);
            Picasso.with(getContext()).load(url).into(viewP);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
