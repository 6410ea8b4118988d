/*
 * Shows a 24-hour time picker dialog preset to the current hour and minute, with cancel and OK
 * buttons whose clicks go to every registered OnButtonClickListener. Listeners are registered
 * through setOnButtonClickListener. onCreateView attaches the click handlers. Each click goes
 * through sendCancelAction or sendOKAction, which copy the listener list and call the listeners in
 * the order they were added.
 */
package fr.belradex.apps.android.fd10217.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import fr.belradex.apps.android.fd10217.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerDialog extends DialogFragment {

    private TimePicker picker = null;

    public interface OnButtonClickListener {
        public void onCancelClick(View view);
        /**
         * onOKClick receives the TimePicker, so the receiver reads the chosen hour and minute
         * itself.
         */
        public void onOKClick(TimePicker pickertime, View view);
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
            // The picker field is read at click time, so listeners get the picker of the current
            // view.
            sendOKAction(picker, v);
        }
    };

    private List<OnButtonClickListener> click_listeners = new ArrayList<>();
    public TimePickerDialog() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.time_dialog_layout, container);
        getDialog().setTitle(R.string.time_dialog_title_text);    // Title of the dialog window

        picker = (TimePicker)view.findViewById(R.id.time_picker);
        // With the 24-hour view on, HOUR_OF_DAY values 0 to 23 show as they are, so 14:05 appears
        // as 14:05 and not as 2:05 PM.
        picker.setIs24HourView(true);
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        // setHour and setMinute exist from API 23 (M). Older platforms use setCurrentHour and
        // setCurrentMinute with the same values.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            picker.setHour(hour);
            picker.setMinute(min);
        } else {
            picker.setCurrentHour(hour);
            picker.setCurrentMinute(min);
        }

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

    private void sendOKAction(TimePicker timePicker, View v) {
        final List<OnButtonClickListener> _listeners;
        synchronized (this) {
            if(click_listeners.size() == 0) return;
            _listeners = new ArrayList<>(click_listeners.size());
            _listeners.addAll(click_listeners);
        }
        for(OnButtonClickListener listener : _listeners) {
            listener.onOKClick(timePicker, v);
        }
    }
}
