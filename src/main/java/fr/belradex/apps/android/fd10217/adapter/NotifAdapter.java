/*
 * Shows a list of notifications, one row per Notif, with a French-formatted date above the message
 * body. The list starts empty and is replaced wholesale through addItems; getView reuses recycled
 * rows through a Holder tag, parses each notif's stored date string, reformats it and fills both
 * text views. Any exception while binding is printed and the row is returned as far as it got.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.smartcar_lib.object.Notif;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Adapter class for the notifications list
 */
public class NotifAdapter extends BaseAdapter
{
    private final LayoutInflater inflater;
    private List<Notif> notifs;

    public NotifAdapter(Context c)
    {
        inflater = LayoutInflater.from(c);
        // Starts as an empty list so getCount is 0 before addItems is called.
        notifs = new Stack<>();
    }

    public void addItems(List<Notif> _notifs)
    {
        // Replaces the reference instead of appending; the adapter does not notify the list itself
        // here.
        this.notifs = _notifs;
    }

    @Override
    public int getCount()
    {
        return notifs.size();
    }

    @Override
    public Object getItem(int position)
    {
        return notifs.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;

        try
        {
            Holder holder;

            if (view == null)
            {
                view = inflater.inflate(R.layout.notif_item_layout, parent, false);

                holder = new Holder(view);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }

            Notif item = (Notif) getItem(position);

            final TextView date_tx = holder.getItem_8_fragment_listview_item_text_date();
            final TextView text_tx = holder.getItem_8_fragment_listview_item_text();

            // The stored date must match "yyyy-MM-dd HH:mm:ss"; a string in another shape makes
            // parse throw, caught below, so a recycled row keeps its previous text.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
            Date _date = sdf.parse(item.getDate_add());
            // Produces the full French weekday, two-digit day, full month name and year, then "à"
            // and the time as hours, a literal h and minutes.
            SimpleDateFormat _sdf = new SimpleDateFormat("EEEE dd MMMM yyyy 'à' HH'h'mm", Locale.FRANCE);
            String dateState = _sdf.format(_date);

            // French day names come out lowercase, so only the first character is upper-cased,
            // e.g. "lundi" becomes "Lundi".
            dateState = dateState.substring(0,1).toUpperCase() + dateState.substring(1);

            date_tx.setText(dateState);

            text_tx.setText(item.getMessage());
        }
        catch (Exception ex)
        {
           // The view is still returned, so the list keeps a row for this position even when
           // binding failed.
           ex.printStackTrace();
        }

        return view;
    }

    private class Holder
    {
        private final TextView item_8_fragment_listview_item_text_date;
        private final TextView item_8_fragment_listview_item_text;

        public Holder(View view)
        {
            item_8_fragment_listview_item_text_date = (TextView) view.findViewById(R.id.textView_date);
            item_8_fragment_listview_item_text = (TextView) view.findViewById(R.id.textView_body);
        }

        public TextView getItem_8_fragment_listview_item_text()
        {
            return item_8_fragment_listview_item_text;
        }

        public TextView getItem_8_fragment_listview_item_text_date()
        {
            return item_8_fragment_listview_item_text_date;
        }
    }
}
