/*
 * Shows a profile form built from a JSON list of profile fields passed in the fragment arguments,
 * and saves every answer to the "conference placeholder" SharedPreferences as it is entered.
 * parseFeed turns the JSON into ProfileField objects, and then buildLayout hands them to
 * FieldAdapter, which picks a text field, text area, date-time picker or spinner row from each
 * field's type string. The save button never reads the views. It checks the stored preference
 * values of the required fields and closes the screen only when none of them is empty.
 */
package com.norvario.core.features.conference_booth_tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvario.core.R;
import com.norvario.core.base.BaseFragment;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.base.OCVFragment;
import com.norvario.core.base.QuickTextWatcher;
import com.norvario.core.base.recycler.BaseAdapter;
import com.norvario.core.base.recycler.BaseViewHolder;
import com.norvario.core.models.ConferenceBoothFeed;
import com.norvario.core.models.ProfileField;
import com.norvario.core.utility.OCVArgs;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.List;
import java.util.Vector;

public class ConferenceProfileFragment extends OCVFragment {
    RecyclerView fieldRecycler;
    Button saveButton;
    private ScrollView scrollView;
    String feed;
    List<ProfileField> profileFields;

    @Override
    public void onViewInflated() {
        // Retrieve the feed argument passed to this fragment
        feed = (String) arguments.get("feed");
        // Starts as an empty list so the save check loops over nothing if parsing fails. parseFeed
        // replaces it on success.
        profileFields = new Vector<>();
        fieldRecycler = findViewById(R.id.profile_recycler);
        saveButton = findViewById(R.id.profile_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the same preferences file the adapter writes to. Every keystroke, date
                // pick and spinner choice has already been applied, so no values need to be
                // collected from the rows here.
                SharedPreferences savePref = mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
                Boolean shouldCancel = false;
                String msgToAppend = "";
                for (ProfileField i: profileFields) {
                    // Spinner fields (type "3") are stored with putInt, so they are left out of
                    // this string check. A required field counts as missing when nothing is stored
                    // under its ID or the stored text is empty.
                    if (i.getRequired() && !i.getType().equals("3") && savePref.getString(i.getFieldID(), "").equals("")) {
                        shouldCancel = true;
                        // Builds one line per missing field. For example, empty required fields
                        // titled A and B give "\nA\nB" after the message prefix.
                        msgToAppend += "\n" + i.getTitle();
                    }
                }
                if (shouldCancel) {
                    mAct.displayToast("Please fill the required fields: " + msgToAppend);
                } else {
                    // Only reached when every required text or date field has a stored value.
                    // Popping the back stack returns to the previous screen.
                    mAct.fragmentCoordinator.popBackStack();
                }
            }
        });

        // Pulls the profile fields List<ProfileField> from the feed result passed to this fragment
        parseFeed();
    }

    /**
     * Parses feed from calling activity for profileFields
     */
    public void parseFeed() {
        mAct.startLoading();
        try {
            Moshi moshi = new Moshi.Builder().add(new KotlinJsonAdapterFactory()).build();
            JsonAdapter<ConferenceBoothFeed> jsonAdapter = moshi.adapter(ConferenceBoothFeed.class);
            // The JSON comes from the "profileFields" argument, not from the feed field read in
            // onViewInflated. String.valueOf turns a missing argument into the text "null", not a
            // null reference.
            ConferenceBoothFeed resultFeed = jsonAdapter.fromJson(String.valueOf(arguments.get("profileFields")));
            profileFields = resultFeed.getProfileFields();
            buildLayout();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the layout once the result feed has been obtained
     */
    public void buildLayout() {
        // Ends the loading state that parseFeed started before parsing.
        mAct.stopLoading();
        scrollView = findViewById(R.id.scroll_view_profile);
        scrollView.setSmoothScrollingEnabled(true);
        fieldRecycler.setLayoutManager(new LinearLayoutManager(mAct));
        // The adapter is given the recycler and a Vector copy of the parsed list, and no reference
        // to it is kept here. The -1 layout ID is not used for rows, because instantiateViewHolder
        // inflates a layout per view type.
        new FieldAdapter(mAct, fieldRecycler, new Vector<ProfileField>(profileFields), -1);
        mAct.getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
    }

    @Override
    public void setLayoutID() {
        this.layoutID = R.layout.conference_booth_profile;
    }

    /**
     * Creates a new instance of this fragment
     * @param c coordinating activity
     * @param extras arguments passed to this fragment
     * @return ConferenceProfileFragment
     */
    public static BaseFragment newInstance(CoordinatorActivity c, OCVArgs extras) {
        BaseFragment toReturn = new ConferenceProfileFragment();
        toReturn.setCoordinatorAct(c);

        //  Package arguments to be passed using a Bundle object
        Bundle args = new Bundle();
        // The caller's extras are stored under the single key "args".
        args.putSerializable("args", extras);

        toReturn.setArguments(args);
        return toReturn;
    }

    @Override
    public void onClick(View view) {

    }

    private class FieldAdapter extends BaseAdapter<FieldViewHolder, ProfileField> {
        /**
         * A single preferences file and editor are shared by every row. Each change is applied at
         * once under the field's ID.
         */
        SharedPreferences pref;
        SharedPreferences.Editor editor;
        FieldAdapter(Context context, RecyclerView recyclerView, Vector<ProfileField> items, int layoutID) {
            super(context, recyclerView, items, layoutID);
            pref = ConferenceProfileFragment.this.getContext().getSharedPreferences("conference placeholder", Context.MODE_PRIVATE);
            editor = pref.edit();
        }

        @Override
        protected FieldViewHolder instantiateViewHolder(ViewGroup parent, int viewType) {
            // View types 0 to 3 come from getItemViewType and match the ProfileField type strings.
            // Each maps to its own row layout.
            switch (viewType) {
                case 0:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textfield, parent, false), 0);
                case 1:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textarea, parent, false), 1);
                case 2:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_textview, parent, false), 2);
                case 3:
                    return new FieldViewHolder(LayoutInflater.from(mAct).inflate(R.layout.section_item_dropdown, parent, false), 3);
                default:
                    return null;
            }
        }

        @Override
        public void onBind(final FieldViewHolder holder, final ProfileField item, final int position) {
            holder.label.setText(item.getTitle());

            // Each branch uses only the view that FieldViewHolder looked up for the same type. The
            // other views of the holder are null.
            switch(item.getType()) {
                case "0":
                    // Text Field
                    int inputType;
                    switch(item.getSubtype()) {
                        case "0":
                            // Plain Text
                            inputType = 0;
                            break;
                        case "1":
                            // Numerical Text
                            inputType = 1;
                            break;
                        case "2":
                            // E-mail
                            inputType = 2;
                            break;
                        default:
                            // An unknown subtype sets no input type, so a recycled EditText keeps
                            // the one it had before.
                            inputType = -1;
                            break;
                    }

                    switch(inputType) {
                        case 0:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_TEXT);
                            break;
                        case 1:
                            holder.textArea.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_CLASS_TEXT);
                            break;
                        case 2:
                            holder.textArea.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                            break;
                    }
                    // A recycled row drops the watcher of the field it showed before, so that
                    // field's ID is not written with this field's text.
                    holder.textArea.removeTextChangedListener(holder.watcher);
                    // Setting the stored text happens after the old watcher is removed and before
                    // the new one is added. Otherwise the load itself would be written back as an
                    // edit.
                    holder.textArea.setText(pref.getString(item.getFieldID(), ""));

                    holder.textArea.addTextChangedListener(holder.watcher = new QuickTextWatcher() {
                        @Override
                        public void onTextUpdated(String s) {
                            // The text is read from the view, not from the callback argument, and
                            // is saved under the ID of the field bound to this row.
                            editor.putString(item.getFieldID(), holder.textArea.getText().toString());
                            editor.apply();
                        }
                    });
                    break;
                case "1":
                    // Text Area
                    holder.textArea.removeTextChangedListener(holder.watcher);
                    holder.textArea.setText(pref.getString(item.getFieldID(), ""));

                    holder.textArea.addTextChangedListener(holder.watcher = new QuickTextWatcher() {
                        @Override
                        public void onTextUpdated(String s) {
                            editor.putString(item.getFieldID(), holder.textArea.getText().toString());
                            editor.apply();
                        }
                    });
                    break;
                case "2":
                    // Date and Time Picker
                    holder.time.setText(pref.getString(item.getFieldID(), "Click here to select a date and time"));
                    holder.time.setGravity(4);

                    holder.time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            DatePickerDialog dpd = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog datePickerDialog, final int year, final int month, final int day) {

                                    // Selected date is saved to a temporary string to be appended to after time is chosen
                                    final String date = (month + 1) + "/" + day + "/" + year;
                                    // The time dialog opens only after a date is set. Its listener
                                    // captures the date string to complete the value.
                                    TimePickerDialog mtpd = TimePickerDialog.newInstance(new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePickerDialog timePickerDialog, int hour, int minute, int second) {
                                            String halfOfDay = " AM";
                                            // Converts 24-hour time to 12-hour time. Hour 13
                                            // becomes 1 PM, hour 12 stays 12 PM, and hour 0
                                            // becomes 12 AM.
                                            if (hour >= 12) {
                                                halfOfDay = " PM";
                                                hour = hour - 12;
                                            }
                                            if (hour == 0) {
                                                hour = 12;
                                            }
                                            // A zero is inserted before single-digit minutes. For
                                            // example, hour 0 and minute 5 give "12:05 AM".
                                            String timeToDisplay = date + " " + hour + ":" + ((minute < 10) ? 0 : "") + minute + halfOfDay;

                                            editor.putString(item.getFieldID(), timeToDisplay);
                                            editor.apply();
                                            holder.time.setText(timeToDisplay);
                                            // The row background is cleared once a value is
                                            // chosen.
                                            if (holder.itemView.getBackground() != null) {
                                                holder.itemView.setBackground(null);
                                            }
                                        }
                                    }, false);
                                    mtpd.show(mAct.getFragmentManager(), "time2");
                                    mtpd.setStyle(R.style.OCVDefaultDialog, 0);
                                }
                            });
                            dpd.show(mAct.getFragmentManager(), "date2");
                            dpd.setStyle(R.style.OCVDefaultDialog, 0);
                        }
                    });
                    break;
                case "3":
                    // Spinner
                    List<String> spinnerItems = item.getElements();

                    holder.dropDown.setAdapter(new ArrayAdapter<>(mAct, R.layout.spinner_item, spinnerItems));
                    // A stored value of -1 means no choice has been saved, so the spinner keeps
                    // its default first item.
                    if (pref.getInt(item.getFieldID(), -1) != -1) {
                        holder.dropDown.setSelection(pref.getInt(item.getFieldID(), 0));
                    }
                    holder.dropDown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // A selection is saved when it differs from the stored one.
                            if (pref.getInt(item.getFieldID(), -1) != position) {
                                editor.putInt(item.getFieldID(), position);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {}
                    });
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Parses the field's type string into the view type. A position outside the list gives
            // 0. A non-numeric type string would make Integer.valueOf throw.
            return (items != null && items.size() > position) ? Integer.valueOf(items.get(position).getType()) : 0;
        }
    }

    private class FieldViewHolder extends BaseViewHolder {
        TextView label;
        EditText textArea;
        TextView time;
        Spinner dropDown;
        /**
         * Keeps the listener added in onBind so the next bind of this recycled row can remove it.
         */
        QuickTextWatcher watcher;
        int viewType = -1;

        FieldViewHolder(View itemView, int type) {
            super(itemView);
            // Must be set before bindViews, which looks up only the views this row type has.
            viewType = type;
            bindViews();
        }

        @Override
        public void bindViews() {
            // Every row layout gets the label. The other views are found only for their own type.
            label = findViewById(R.id.section_text);
            switch (viewType) {
                case 0:
                case 1:
                    textArea = findViewById(R.id.section_text_field);
                    break;
                case 2:
                    time = findViewById(R.id.section_text_view);
                    break;
                case 3:
                    dropDown = findViewById(R.id.section_spinner);
                    break;
            }
        }
    }
}
