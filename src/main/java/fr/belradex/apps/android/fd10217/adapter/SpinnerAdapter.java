/*
 * Binds a list of strings to a Spinner, with separate layouts for the closed spinner and its
 * dropdown rows. Three flags set the mode: contact picks a contact-specific spinner layout and
 * treats position 0 as a grey, unselectable hint, while yearbool prefixes the shown value with "De
 * " or "À " depending on from. Both getView and getDropDownView reuse recycled views through a
 * Holder tag that looks up only the text view its mode needs. Every text view gets MainActivity's
 * shared base font.
 */
package fr.belradex.apps.android.fd10217.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.activity.MainActivity;

import java.util.List;
import java.util.Vector;

/**
 * Adapter class for spinners
 */
public class SpinnerAdapter extends BaseAdapter
{
    /**
     * Holder modes: SPINNER looks up spinner_textview, DROPDOWN_ITEM looks up dropdown_textview.
     */
    private static final int SPINNER = 0;
    private static final int DROPDOWN_ITEM = 1;

    private LayoutInflater inflater;
    private List<String> items = null;
    /**
     * When true, getView prefixes the value, e.g. "2010" shows as "De 2010" if from is true or "À
     * 2010" if false; dropdown rows stay unprefixed.
     */
    private boolean yearbool = false;
    private boolean from = false;
    /**
     * Set only by a constructor; selects the contact layout and the hint behaviour of position 0.
     */
    private boolean contact = false;

    public SpinnerAdapter(Context c) {
        inflater = LayoutInflater.from(c);
        items = new Vector<String>();
    }

    public SpinnerAdapter(Context c, boolean contact) {
        inflater = LayoutInflater.from(c);
        items = new Vector<String>();
        this.contact = contact;
    }

    public SpinnerAdapter(Context c, boolean yearbool, boolean from) {
        inflater = LayoutInflater.from(c);
        items = new Vector<String>();
        this.yearbool = yearbool;
        this.from = from;
    }

    public boolean isYearbool() {
        return yearbool;
    }

    public void setYearbool(boolean yearbool) {
        this.yearbool = yearbool;
    }

    public boolean isFrom() {
        return from;
    }

    public void setFrom(boolean from) {
        this.from = from;
    }

    public void setItems(List<String> _items) {
        // A null list is ignored, keeping the current items; otherwise the list is used by
        // reference and the spinner is told to redraw.
        if (_items != null) {
            items = _items;
            notifyDataSetChanged();
        }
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Null is returned only when the item at this position is null.
        View view = null;

        final String marque = (String) getItem(position);

        if(marque != null)
        {
            view = convertView;
            Holder holder;

            if(view == null)
            {
                // The layout is picked only when inflating; since contact never changes after
                // construction, recycled views already have the right layout.
                if(contact)
                {
                    view = inflater.inflate(R.layout.spinner_layout_contact, parent, false);
                }
                else
                {
                    view = inflater.inflate(R.layout.spinner_layout, parent, false);
                }

                holder = new Holder(view, SPINNER);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }

            final TextView spinner_textview = holder.getSpinner_textview();

            if(yearbool)
            {
                // isFrom is read on each bind, so calling setFrom changes the prefix at the next
                // redraw.
                if(isFrom())
                {
                    spinner_textview.setText("De ");
                    spinner_textview.append(marque);
                }
                else
                {
                    spinner_textview.setText("À ");
                    spinner_textview.append(marque);
                }
            }
            else
            {
                spinner_textview.setText(marque);
            }

            spinner_textview.setTypeface(MainActivity.base_font);
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view = null;

        final String marque = (String) getItem(position);

        if(marque != null)
        {
            view = convertView;
            Holder holder;

            if (view == null)
            {
                view = inflater.inflate(R.layout.dropdow_item_layout, parent, false);

                holder = new Holder(view, DROPDOWN_ITEM);
                view.setTag(holder);
            }
            else
            {
                holder = (Holder) view.getTag();
            }

            final TextView dropdown_textview = holder.getDropdown_textview();
            dropdown_textview.setText(marque);
            dropdown_textview.setTypeface(MainActivity.base_font);

            // Colours are set only in contact mode; both branches are needed because a recycled
            // row may have been the grey hint before.
            if(contact)
            {
                if(position == 0)
                {
                    // Set the hint text color gray
                    dropdown_textview.setTextColor(ContextCompat.getColor(view.getContext(), R.color.dropdown_item_hint_color));
                }
                else
                {
                    dropdown_textview.setTextColor(ContextCompat.getColor(view.getContext(), R.color.dropdown_item_text_color));
                }
            }
        }

        return view;
    }

    @Override
    public boolean isEnabled(int position)
    {
        if(contact)
        {
            // Disable the first item (hint)
            return position != 0;
        }
        else
        {
            // Outside contact mode BaseAdapter's default applies, which enables every position.
            return super.isEnabled(position);
        }
    }

    /**
     * Holds only the text view for the mode it was built with and leaves the other null, so a view
     * inflated for one mode can't be bound in the other.
     */
    private static class Holder
    {
        private TextView spinner_textview = null;
        private TextView dropdown_textview = null;

        public Holder(View v, int mode)
        {
            if(mode == SPINNER)
            {
                spinner_textview = (TextView) v.findViewById(R.id.spinner_textview);
            }
            else
            {
                dropdown_textview = (TextView) v.findViewById(R.id.dropdown_textview);
            }
        }

        public TextView getSpinner_textview()
        {
            return spinner_textview;
        }

        public TextView getDropdown_textview()
        {
            return dropdown_textview;
        }
    }
}
