/*
 * Shows one image in a pager item. newInstance stores an image URL under "urlimage", and
 * onCreateView loads that URL with Picasso into the layout's image view. onActivityCreated only
 * calls the superclass.
 */
package fr.belradex.apps.android.fd10217.fragment.subfragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.belradex.apps.android.fd10217.R;

public class VP_Fragment extends Fragment {

    public static VP_Fragment newInstance(Context context, String url) {
        final Bundle args = new Bundle();
        args.putString("urlimage", url);
        return (VP_Fragment) Fragment.instantiate(context, VP_Fragment.class.getName(), args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.item_0_fragment_vp_item, container,false);

        // The "" default keeps url non-null. Removing "medium/" drops that path segment, and an
        // empty result leaves the image view as inflated.
        String url = getArguments().getString("urlimage", "").replace("medium/","");

        if(url != null && !url.isEmpty()) {

            ImageView viewP = (ImageView) rootView.findViewById(R.id.item_0_fragment_imageView);
            Picasso.with(getContext())
                    .load(url)
                    .into(viewP);
        }


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
