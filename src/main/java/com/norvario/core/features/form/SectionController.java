/*
 * Builds one form section as a vertical card and later reads its answers back. The constructor
 * adds an optional title and then one row per field. The row is chosen by field type: multi-line
 * text, a date-and-time picker, a dropdown, or single-line text with a keyboard that follows the
 * subtype. Each row's input is added to inputs in field order. submit walks the fields and the
 * inputs side by side by index, so the two must stay aligned. It writes the answers into the
 * shared data map it was given.
 */
package com.norvario.core.features.form;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvario.core.R;
import com.norvario.core.base.CoordinatorActivity;
import com.norvario.core.models.Field;
import com.norvario.core.models.Section;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * The fields of one form section, prefilled from earlier answers or an autofill pair (field ID,
 * value). submit() checks them and puts each non-empty answer into the form's data by field ID.
 */
public class SectionController extends LinearLayout {
    private final Section section;
    private final Map<String, Object> data;
    /**
     * One input per field, in the order of section.getFields(); submit relies on index i meaning
     * the same field in both.
     */
    private final Vector<View> inputs = new Vector<>();

    public SectionController(CoordinatorActivity act, Section section, Map<String, Object> data) {
        this(act, section, data, new Vector<Pair<String, String>>());
    }

    public SectionController(CoordinatorActivity act, Section section, Map<String, Object> data, Pair<String, String> autofill) {
        // Wraps the single pair in a list so every constructor ends in the one below.
        this(act, section, data, new Vector<>(Collections.singletonList(autofill)));
    }

    public SectionController(final CoordinatorActivity act, Section section, Map<String, Object> data, Vector<Pair<String, String>> values) {
        super(act);
        this.section = section;
        this.data = data;
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.rounded_white);
        // Padding and margins are given in raw pixels, not dp.
        setPadding(20, 20, 20, 20);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(20, 20, 20, 20);
        setLayoutParams(params);

        if (!act.isNullOrEmpty(section.getTitle())) {
            TextView title = new TextView(act);
            title.setText(section.getTitle());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
            title.setTypeface(null, Typeface.BOLD);
            addView(title);
        }

        LayoutInflater inflater = LayoutInflater.from(act);
        for (Field field : section.getFields()) {
            String value = null;
            // The last matching pair with a non-null value wins and is trimmed: pairs (id, "A")
            // and then (id, " B ") prefill "B".
            for (Pair<String, String> pair : values)
                if (field.getFieldID().equals(pair.first) && pair.second != null) value = pair.second.trim();

            View row;
            View input;
            // Type "1" is a text area, "2" a date-time view and "3" a dropdown; any other value,
            // "0" included, gets a one-line text field.
            switch (field.getType()) {
                case "1":
                    row = inflater.inflate(R.layout.section_item_textarea, this, false);
                    input = row.findViewById(R.id.section_text_field);
                    break;
                case "2":
                    row = inflater.inflate(R.layout.section_item_textview, this, false);
                    final TextView time = row.findViewById(R.id.section_text_view);
                    // The tap runs pickDateTime, which is the only place that writes this text
                    // after prefill.
                    time.setOnClickListener(v -> pickDateTime(act, time));
                    input = time;
                    break;
                case "3":
                    row = inflater.inflate(R.layout.section_item_dropdown, this, false);
                    Spinner spinner = row.findViewById(R.id.section_spinner);
                    spinner.setAdapter(new ArrayAdapter<>(act, R.layout.spinner_item, field.getElements()));
                    // A prefill value that is not among the elements leaves the spinner on its
                    // default selection.
                    if (value != null && field.getElements().contains(value)) spinner.setSelection(field.getElements().indexOf(value));
                    input = spinner;
                    break;
                default:
                    row = inflater.inflate(R.layout.section_item_textfield, this, false);
                    EditText text = row.findViewById(R.id.section_text_field);
                    // Subtype "1" allows signed decimals and "2" e-mail input; any other subtype
                    // gets plain text. These match the checks in submit.
                    text.setInputType("1".equals(field.getSubtype()) ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED
                            : "2".equals(field.getSubtype()) ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS : InputType.TYPE_CLASS_TEXT);
                    input = text;
            }
            // A Spinner is not a TextView, so dropdowns get their prefill only from setSelection
            // above.
            if (input instanceof TextView && value != null) ((TextView) input).setText(value);
            ((TextView) row.findViewById(R.id.section_text)).setText(field.isRequired() ? field.getTitle() + " *" : field.getTitle());
            inputs.add(input);
            addView(row);
        }
    }

    /**
     * Marks each empty required field, each e-mail field that is no e-mail address and each
     * number field that is no number.
     *
     * @return whether every field of the section is right
     */
    public boolean submit() {
        boolean valid = true;
        for (int i = 0; i < inputs.size(); i++) {
            Field field = section.getFields().get(i);
            View input = inputs.get(i);
            // A dropdown yields its selected element and any other input its text; both become a
            // trimmed string below.
            Object selected = input instanceof Spinner ? ((Spinner) input).getSelectedItem() : ((TextView) input).getText();
            String value = selected == null ? "" : selected.toString().trim();
            Integer error = null;
            // An empty optional field passes, and the format checks run only on non-empty values.
            if (value.isEmpty()) {
                if (field.isRequired()) error = R.string.form_required;
            } else if ("0".equals(field.getType()) && "2".equals(field.getSubtype()) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
                error = R.string.form_email;
            } else if ("0".equals(field.getType()) && "1".equals(field.getSubtype()) && !value.matches("[-+]?[0-9]*[.,]?[0-9]+")) {
                error = R.string.form_number;
            }
            // Passing null clears an error mark left by an earlier submit.
            if (input instanceof TextView) ((TextView) input).setError(error == null ? null : getContext().getString(error));
            // Every field is still checked and marked after the first failure.
            if (error != null) valid = false;
            // Values are stored even when invalid. Empty answers remove their key, so a cleared
            // field does not keep an old value.
            if (value.isEmpty()) data.remove(field.getFieldID());
            else data.put(field.getFieldID(), value);
        }
        return valid;
    }

    public Section getSection() {
        return section;
    }

    private static void pickDateTime(final CoordinatorActivity act, final TextView view) {
        final Calendar cal = Calendar.getInstance();
        // The date dialog opens first, and its callback opens the time dialog; only the time
        // callback writes the text. Both start at the current moment, and false selects a 12-hour
        // clock.
        new DatePickerDialog(act, (picker, year, month, day) -> new TimePickerDialog(act, (timePicker, hour, minute) -> {
            cal.set(year, month, day, hour, minute);
            // M/d/yyyy h:mm a gives an unpadded month, day and 12-hour hour, followed by AM or PM.
            view.setText(new SimpleDateFormat("M/d/yyyy h:mm a", Locale.ENGLISH).format(cal.getTime()));
            // Clears a required-field mark once a time has been picked.
            view.setError(null);
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false).show(),
                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
    }
}
