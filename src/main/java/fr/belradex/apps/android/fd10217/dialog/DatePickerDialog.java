/*
 * Shows a date picker dialog preset to today's date, with cancel and OK buttons whose clicks go to
 * every registered OnButtonClickListener. Listeners are registered through
 * setOnButtonClickListener. onCreateView attaches the click handlers. Each click goes through
 * sendCancelAction or sendOKAction, which copy the listener list and call the listeners in the
 * order they were added.
 */
package fr.belradex.apps.android.fd10217.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import fr.belradex.apps.android.fd10217.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog extends DialogFragment {

    private DatePicker picker = null;
    /**
     * Callbacks for the two buttons. onOKClick receives the DatePicker, so the receiver reads
     * year, month and day itself.
     */
    public interface OnButtonClickListener {
        public void onCancelClick(View view);
        public void onOKClick(DatePicker datePicker, View view);
    }

    private View.OnClickListener cancel_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendCancelAction(v);
        }
    };

    private View.OnClickListener ok_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the picker field when the click happens, so listeners get the picker of the
            // view built by the latest onCreateView.
            sendOKAction(picker, v);
        }
    };

    /**
     * Registered listeners, kept in the order they were added; setOnButtonClickListener keeps out
     * duplicates.
     */
    private List<OnButtonClickListener> click_listeners = new ArrayList<>();
    public DatePickerDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.date_dialog_layout, container);
        getDialog().setTitle(R.string.date_dialog_title_text);    // Title of the dialog window

        picker = (DatePicker)view.findViewById(R.id.date_picker);
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, the same as DatePicker.init, so on 15 March the picker is
        // set to (year, 2, 15) with no adjustment.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        picker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            }
        });

        RelativeLayout dialog_button_cancel = (RelativeLayout) view.findViewById(R.id.dialog_button_cancel);
        RelativeLayout dialog_button_ok = (RelativeLayout) view.findViewById(R.id.dialog_button_ok);
        dialog_button_cancel.setOnClickListener(cancel_listener);
        dialog_button_ok.setOnClickListener(ok_listener);
        return view;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        // A listener already in the list is not added again, so one click reaches it only once.
        if(click_listeners != null && !click_listeners.contains(listener)) {
            click_listeners.add(listener);
        }
    }

    private void sendCancelAction(View v) {
        final List<OnButtonClickListener> _listeners;
        synchronized (this) {
            // With no listeners, a click does nothing.
            if(click_listeners.size() == 0) return;
            // The copy is iterated outside the lock, so callbacks run without holding it, and a
            // listener added during dispatch is not reached by the loop already running.
            _listeners = new ArrayList<>(click_listeners.size());
            _listeners.addAll(click_listeners);
        }
        for(OnButtonClickListener listener : _listeners) {
            listener.onCancelClick(v);
        }
    }

    private void sendOKAction(DatePicker datePicker, View v) {
        final List<OnButtonClickListener> _listeners;
        synchronized (this) {
            if(click_listeners.size() == 0) return;
            _listeners = new ArrayList<>(click_listeners.size());
            _listeners.addAll(click_listeners);
        }
        for(OnButtonClickListener listener : _listeners) {
            listener.onOKClick(datePicker, v);
        }
    }
}
