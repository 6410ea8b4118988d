/*
 * A booking form screen that collects contact details, a civility, an optional "how did you hear
 * of us" answer, a required service, a date, a time and a message, and posts them as an EVENTREG
 * request. onActivityCreated finds the form views in the host activity, fills the three spinners
 * and wires the date, time and submit buttons; the date and time dialogs write their result back
 * into the button text. The validate_datas listener reads those buttons and fields, marks missing
 * ones with an error icon, or sends the form and reloads this fragment with a "confirm" argument.
 * On that reload a banner is shown and a one-shot timer fades it out after six seconds.
 */
package fr.belradex.apps.android.fd10217.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;

import fr.belradex.apps.android.fd10217.R;
import fr.belradex.apps.android.fd10217.SmartCar;
import fr.belradex.apps.android.fd10217.activity.MainActivity;
import fr.belradex.apps.android.fd10217.adapter.SpinnerAdapter;
import fr.belradex.apps.android.fd10217.dialog.DatePickerDialog;
import fr.belradex.apps.android.fd10217.dialog.TimePickerDialog;
import fr.belradex.apps.android.fd10217.utils.ContextUtil;
import fr.belradex.apps.android.smartcar_lib.listener.OnSmartCarListener;
import fr.belradex.apps.android.smartcar_lib.loader.Connection;
import fr.belradex.apps.android.smartcar_lib.object.Car;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment holding the appointment booking form.
 */
public class Item_1_Fragment extends SearchFragment {

    /**
     * Civility spinner
     */
    private Spinner item_1_fragment_spinner_0 = null;

    /**
     * Spinner telling how the user heard of us
     */
    private Spinner item_1_fragment_spinner_1 = null;

    /**
     * Services spinner
     */
    private Spinner item_1_fragment_spinner_2= null;


    private Car car = null;

    /**
     * Banner view looked up in the activity under confirm_textview and cast to RelativeLayout; the
     * fade task and the "confirm" argument both act on it.
     */
    private RelativeLayout confirm;
    /**
     * Created only when the arguments carry "confirm", so it stays null otherwise; the scheduled
     * task cancels it after its single run.
     */
    private Timer timer = null;

    /**
     * Fills the date button with the picked date and closes the dialog.
     */
    private DatePickerDialog.OnButtonClickListener date_buttons_click_listener = new DatePickerDialog.OnButtonClickListener() {
        @Override
        public void onCancelClick(View view) {
            ContextUtil.dismissDialog(getChildFragmentManager(), DatePickerDialog.class.getName());
        }

        @Override
        public void onOKClick(DatePicker datePicker, View view) {
            // DatePicker months are zero-based, so the picker's March (2) is passed as 3.
            String date = ContextUtil.concatDate(datePicker.getDayOfMonth(), (datePicker.getMonth()+1), datePicker.getYear());

            // The dialog view's context wraps the host activity; unwrapping it gives the activity
            // whose view tree holds the date button.
            Context wrapper = ((ContextWrapper) view.getContext()).getBaseContext();
            Button fragment_button = (Button)((Activity)wrapper).findViewById(R.id.item_1_fragment_button_0);
            fragment_button.setText(date);
            // Removes any error icon left on the button by a failed submit.
            fragment_button.setCompoundDrawables(null, null, null, null);
            ContextUtil.dismissDialog(getChildFragmentManager(), DatePickerDialog.class.getName());
        }
    };

    /**
     * Fills the time button with the picked time and closes the dialog.
     */
    private TimePickerDialog.OnButtonClickListener time_buttons_click_listener = new TimePickerDialog.OnButtonClickListener() {
        @Override
        public void onCancelClick(View view) {
            ContextUtil.dismissDialog(getChildFragmentManager(), TimePickerDialog.class.getName());
        }

        @Override
        public void onOKClick(TimePicker timePicker, View view) {
            String time;
            // getHour/getMinute exist from API 23 (M); older devices need the deprecated
            // getCurrentHour/getCurrentMinute.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                time = ContextUtil.concatTime(timePicker.getHour(), timePicker.getMinute());
            else
                time = ContextUtil.concatTime(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            // The button is updated only when concatTime returns a value; the dialog is still
            // dismissed below either way.
            if(time!=null) {
                Context wrapper = ((ContextWrapper) view.getContext()).getBaseContext();
                Button fragment_button = (Button)((Activity)wrapper).findViewById(R.id.item_1_fragment_button_1);
                fragment_button.setCompoundDrawables(null, null, null, null);
                fragment_button.setText(time);
            }
            ContextUtil.dismissDialog(getChildFragmentManager(), TimePickerDialog.class.getName());
        }
    };


    /**
     * Listener used to validate datas
     */
    private View.OnClickListener validate_datas = new View.OnClickListener() {
        @Override
        public void onClick(View button) {
            final Context context = button.getContext();

            // Fields are looked up through the activity on each click, which works because the
            // fragment's layout is attached to the activity's view tree.
            FormEditText item_1_fragment_edittext_0 = (FormEditText)getActivity().findViewById(R.id.item_1_fragment_edittext_0);
            FormEditText item_1_fragment_edittext_1 = (FormEditText)getActivity().findViewById(R.id.item_1_fragment_edittext_1);
            FormEditText item_1_fragment_edittext_2 = (FormEditText)getActivity().findViewById(R.id.item_1_fragment_edittext_2);
            FormEditText item_1_fragment_edittext_3 = (FormEditText)getActivity().findViewById(R.id.item_1_fragment_edittext_3);
            FormEditText society_ftx = (FormEditText)getActivity().findViewById(R.id.item_1_fragment_edittext_society);

            FormEditText[] require_text_fields = new FormEditText[] {item_1_fragment_edittext_0, item_1_fragment_edittext_1,
                    item_1_fragment_edittext_2, item_1_fragment_edittext_3};

            boolean required_texts_valid = true;

            // Phone must be exactly ten digits with nothing else: "0123456789" passes, while nine
            // digits or any space or separator fails.
            item_1_fragment_edittext_3.addValidator(new Validator("Numéro invalide") {
                @Override
                public boolean isValid(EditText et) {
                    return et.getText().toString().matches("[0-9]{10}");
                }
            });


            // Every field is trimmed and tested, with no early exit, so each invalid field shows
            // its own error; once one fails, required_texts_valid stays false for the rest of the
            // loop.
            for(FormEditText field : require_text_fields) {
                 // Trimming is written back into the field, so both the validity test and the
                 // submitted values see the text without surrounding spaces.
                 field.setText(field.getText().toString().trim());
                 boolean res = field.testValidity();

                 if(!res || !required_texts_valid) {
                     required_texts_valid = false;
                     continue;
                 }

                required_texts_valid = true;
             }

            String society = society_ftx.getText().toString();
            if(society == null)
                society= "";


            /** Checking spinners (one spinner = one variable) */
            String civility = item_1_fragment_spinner_0.getSelectedItem().toString();
            String knowing = item_1_fragment_spinner_1.getSelectedItem().toString();
            String interested_by = item_1_fragment_spinner_2.getSelectedItem().toString();

            boolean spinners_valid = true;
            // Index 0 of this spinner is the presta_0 placeholder added by setServiceList; leaving
            // it selected makes the form invalid.
            if(interested_by == null || interested_by.equals(getString(R.string.presta_0))) {
                spinners_valid = false;
            }



            Button item_1_fragment_button_0 = (Button)getActivity().findViewById(R.id.item_1_fragment_button_0);
            Button item_1_fragment_button_1 = (Button)getActivity().findViewById(R.id.item_1_fragment_button_1);

            /** Get the date value */
            String date = String.valueOf(item_1_fragment_button_0.getText());
            /** Get the time value */
            String time = String.valueOf(item_1_fragment_button_1.getText());

            boolean datetime_valid = true;
            // The date and time buttons carry the picked values as their text, so empty text means
            // nothing has been picked yet.
            if(date == null || time == null  || date.equals("") || time.equals("")) {
                datetime_valid = false;
            }

            EditText item_1_fragment_edittext_4 = (EditText) getActivity().findViewById(R.id.item_1_fragment_edittext_4);

            // The "how did you hear of us" answer is optional: its placeholder is sent as an empty
            // string instead of blocking the submit.
            if(knowing.equals(getString(R.string.knowing_0))) {
                knowing="";
            }

            // The form is sent only when the text fields, the service spinner and the date/time
            // buttons all pass.
            if(required_texts_valid && spinners_valid && datetime_valid) {

                /** Form to send */
                HashMap<String, String> form = new HashMap<>();
                form.put("civility", civility);
                form.put("company", society);
                form.put("lastname", item_1_fragment_edittext_0.getText().toString());
                form.put("firstname", item_1_fragment_edittext_1.getText().toString());
                form.put("email", item_1_fragment_edittext_2.getText().toString());
                form.put("phone", item_1_fragment_edittext_3.getText().toString());
                form.put("knowing", knowing);
                form.put("services", interested_by);
                // Every "/" produced by concatDate is sent as "-".
                form.put("book_date", date.replaceAll("/", "-"));
                form.put("book_time", time);

                form.put("message", item_1_fragment_edittext_4.getText().toString());

                // The confirmation screen below is shown without waiting for the response; a failed
                // request takes the confirmation down and says so.
                ContextUtil.sendAPIRequest(getContext(), Connection.Method.EVENTREG, new OnSmartCarListener() {
                    // Only an Exception result is acted on; any other result is just logged. A
                    // null activity means the fragment is no longer attached, so there is nothing
                    // to update.
                    @Override
                    public void onResponseReceived(String s, Object o) {
                        Log.i("TAG_ITEM_1", "RESPONSE :" + o.toString());
                        final Activity activity = getActivity();
                        if (!(o instanceof Exception) || activity == null) return;
                        // The callback's thread is not guaranteed to be the main thread, and view
                        // changes and Toasts must run there.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Looked up again at response time because the fragment shown by
                                // then is the reloaded one; null means the banner is not in the
                                // current layout.
                                View shown_confirm = activity.findViewById(R.id.confirm_textview);
                                if (shown_confirm != null) shown_confirm.setVisibility(View.GONE);
                                Toast.makeText(activity, "Votre demande n'a pas pu être envoyée, merci de réessayer.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }, form);

                // Only the presence of the "confirm" key is checked on reload, so the value 0
                // itself is never read. With no "title" key, the reloaded screen falls back to the
                // default title.
                Bundle b = new Bundle();
                b.putInt("confirm", 0);

                ((MainActivity)getActivity()).selectFragment(getActivity(), Item_1_Fragment.class.getName(), b);
            }
            else {
                Toast.makeText(context, R.string.item_1_fragment_missing_field_text,  Toast.LENGTH_LONG).show();
                // setCompoundDrawables draws using the drawable's own bounds, so without this
                // 40x40 box the icon would have zero size and not appear.
                Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.formualire_icon_error_image);
                d.setBounds(0,0, 40, 40);


                // Only empty buttons get the error icon; the picker listeners clear it when a
                // value is later chosen.
                if(date == null || date.equals("")) {
                    item_1_fragment_button_0.setCompoundDrawables(null, null, d, null);
                }
                if(time == null || time.equals("")) {
                    item_1_fragment_button_1.setCompoundDrawables(null, null, d, null);
                }


                // Relies on the view built by SpinnerAdapter being a RelativeLayout whose first
                // child is a TextView; a different item layout would make these casts throw
                // ClassCastException.
                if(!spinners_valid && interested_by.equals(getString(R.string.presta_0))) {
                    Log.i("TAGRDV", "OK");
                    TextView spin = (TextView) ((RelativeLayout)item_1_fragment_spinner_2.getChildAt(0)).getChildAt(0);
                    spin.setCompoundDrawables(null, null, d, null);

                }

            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here because the fragment manager attaches the returned view to the
        // container itself.
        View home_fragment_layout = inflater.inflate(R.layout.item_1_fragment_layout, container,false);
        return home_fragment_layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();
        if(activity!=null) {
            // Null when the fragment was created without arguments, in which case the default
            // title is used and no banner is shown.
            Bundle bundle = getArguments();

            /** Title id from xml file */
            int title_id = R.string.item_1_fragment_title_text;


            confirm = (RelativeLayout) getActivity().findViewById(R.id.confirm_textview);
            // Fades out and hides the confirmation banner
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // The timer's only job is this one run, so it is cancelled at once to stop its
                    // background thread.
                    timer.cancel();
                    // TimerTask runs on the timer's thread, but view animations must be started on
                    // the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            // Fades the banner to transparent over 2000 ms, then sets it to GONE
                            // so it no longer takes up layout space.
                            confirm.animate().setDuration(2000).alpha(0.0f).setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    confirm.setVisibility(View.GONE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });

                        }
                    });
                }


            };

            if(bundle!=null) {
                // The title comes from the "title" argument when given, otherwise the default form
                // title.
                title_id = bundle.getInt("title", R.string.item_1_fragment_title_text);

                // Set by validate_datas after a submit: shows the banner and fades it out 6000 ms
                // later.
                if(bundle.containsKey("confirm")) {
                    confirm.setVisibility(View.VISIBLE);
                    timer = new Timer();
                    // The fade task is scheduled only when the banner is actually shown, and its
                    // timer ends with it.
                    timer.schedule(task, 6000);
                }

            }

            // Called once title_id is final, so the search header gets the caller's title or the
            // default.
            initSearchFragment(activity, title_id);

            FormEditText item_1_fragment_edittext_0 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_0);
            FormEditText item_1_fragment_edittext_1 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_1);
            FormEditText item_1_fragment_edittext_2 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_2);
            FormEditText item_1_fragment_edittext_3 = (FormEditText) activity.findViewById(R.id.item_1_fragment_edittext_3);
            EditText item_1_fragment_edittext_4 = (EditText) activity.findViewById(R.id.item_1_fragment_edittext_4);

            FormEditText item_1_fragment_society = (FormEditText)activity.findViewById(R.id.item_1_fragment_edittext_society);



            /** Text view for fields, set the custom font for field text */
            item_1_fragment_edittext_0.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_1.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_2.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_3.setTypeface(MainActivity.base_font);
            item_1_fragment_edittext_4.setTypeface(MainActivity.base_font);
            item_1_fragment_society.setTypeface(MainActivity.base_font);

            // Stored in fields because validate_datas reads their selections when the submit
            // button is clicked.
            item_1_fragment_spinner_0 = (Spinner)activity.findViewById(R.id.item_1_fragment_spinner_0);
            item_1_fragment_spinner_1 = (Spinner)activity.findViewById(R.id.item_1_fragment_spinner_1);
            item_1_fragment_spinner_2 = (Spinner)activity.findViewById(R.id.item_1_fragment_spinner_2);

            SpinnerAdapter adapter_0 = new SpinnerAdapter(activity, true);
            SpinnerAdapter adapter_1 = new SpinnerAdapter(activity, true);
            SpinnerAdapter adapter_2 = new SpinnerAdapter(activity, true);

            // Civility and "how did you hear" entries come from string arrays; the service entries
            // are built at runtime.
            List<String> items_civil = ContextUtil.loadValuesFromXML(activity, R.array.item_1_fragment_item_0_spinner_items);
            adapter_0.setItems(items_civil);

            List<String> list_1 = ContextUtil.loadValuesFromXML(activity, R.array.item_1_fragment_item_1_spinner_items);
            adapter_1.setItems(list_1);

            // Services come from the shared SmartCar instance, with the placeholder first.
            List<String> list_2 = setServiceList();
            adapter_2.setItems(list_2);

            item_1_fragment_spinner_0.setAdapter(adapter_0);
            item_1_fragment_spinner_1.setAdapter(adapter_1);
            item_1_fragment_spinner_2.setAdapter(adapter_2);


            Button item_1_fragment_button_0 = (Button) activity.findViewById(R.id.item_1_fragment_button_0);
            Button item_1_fragment_button_1 = (Button) activity.findViewById(R.id.item_1_fragment_button_1);
            Button item_1_fragment_button_3 = (Button) activity.findViewById(R.id.item_1_fragment_button_3);

            item_1_fragment_button_0.setTypeface(MainActivity.base_font);
            item_1_fragment_button_1.setTypeface(MainActivity.base_font);

           // The dialog is shown under its class name as tag, the same tag
           // date_buttons_click_listener uses to dismiss it.
           item_1_fragment_button_0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePickerDialog date_dialog = new DatePickerDialog();
                    date_dialog.setOnButtonClickListener(date_buttons_click_listener);
                    FragmentManager manager = getChildFragmentManager();
                    date_dialog.show(manager, DatePickerDialog.class.getName());
                }
            });

            // Same pattern as the date button, with the tag matched in
            // time_buttons_click_listener.
            item_1_fragment_button_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimePickerDialog time_dialog = new TimePickerDialog();
                    time_dialog.setOnButtonClickListener(time_buttons_click_listener);
                    FragmentManager manager = getChildFragmentManager();
                    time_dialog.show(manager, TimePickerDialog.class.getName());
                }
            });


            // The submit button runs the full validation and send path in validate_datas.
            item_1_fragment_button_3.setOnClickListener(validate_datas);

        }
    }

    /**
     * Builds the services list, headed by the placeholder entry.
     */
    private List<String> setServiceList() {
        // The services are copied into a new list, so inserting the placeholder does not change
        // the list held by SmartCar.
        List<String> list_2 = new ArrayList<>();
        List<String> services = SmartCar.getInstance().getServices();

        for(String s : services) {
            list_2.add(s);
        }

        // Shifts every service down by one: services ["A","B"] become [placeholder, "A", "B"].
        // With no services, only the placeholder remains and the form can never pass validation.
        list_2.add(0, getString(R.string.presta_0));

        return list_2;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Return the index of the item matching the value, or 0
     */
    private  int getIndex(Spinner spinner, String myString){
        // Compares items case-insensitively and keeps the first match. A missing value also
        // returns 0, so "not found" looks the same as a match at position 0.
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Return the index for type
     */
    private  int getIndexOfType(Spinner spinner, String myString){
        int index = 0;
        for (int i=0;i<spinner.getCount();i++){
            // Each item's text must be the exact name of a Car.Type constant; Enum.valueOf throws
            // IllegalArgumentException for any other text. The constant's toString is then
            // compared case-insensitively, and 0 is returned when nothing matches.
            String type = Car.Type.valueOf(spinner.getItemAtPosition(i).toString()).toString();
            if (type.equalsIgnoreCase(myString)){
                index = i;
                break;
            }
        }
        return index;
    }
}
