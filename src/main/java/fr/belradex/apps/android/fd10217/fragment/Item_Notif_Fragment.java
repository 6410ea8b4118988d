/*
 * Shows the notifications that the API's NOTIF request returns, in a list. onCreateView only
 * inflates the layout. onActivityCreated, once the activity exists, sets the title through
 * initSearchFragment, attaches a NotifAdapter to the list view and only then sends the request, so
 * the adapter is in place before any answer can reach it. The listener hands a list answer to the
 * adapter on the UI thread and refreshes the list view.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.adapter.NotifAdapter;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Notif;

import java.util.List;

/**
 * Notifications screen: the NOTIF list of the API, one row per notification with its date.
 */
public class Item_Notif_Fragment extends SearchFragment {

    private NotifAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_notif_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Held in a final local so that the listener and the Runnable can use it; when the
        // fragment has no activity, nothing is built and no request is sent.
        final Activity activity = getActivity();
        if (activity != null) {
            Bundle bundle = getArguments();
            int title_id = R.string.navigation_item_9_fragment_text;
            // The "title" argument is a string resource id; with no arguments, or no such key, the
            // notifications title is used.
            if (bundle != null) title_id = bundle.getInt("title", R.string.navigation_item_9_fragment_text);
            initSearchFragment(activity, title_id);

            ListView notif_listview = (ListView) activity.findViewById(R.id.notif_listview);
            adapter = new NotifAdapter(activity);
            notif_listview.setAdapter(adapter);

            // Any answer but a list (a failure) leaves the list empty.
            ContextUtil.sendAPIRequest(activity, Connection.Method.NOTIF, new OnSmartCarListener() {
                @Override
                public void onResponseReceived(String method, final Object response) {
                    if (!(response instanceof List)) return;
                    // The listener can be called on a worker thread, and the adapter and list view
                    // may only be changed on the UI thread, so the update is posted there.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addItems((List<Notif>) response);
                            // Without this call the list view would not redraw with the rows that
                            // were just added.
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }
}
