/*
 * Edits one numbered slot of the host's destination list: its two texts, bus number, action letter
 * and two colors, then builds text and color command strings and passes them to the host activity.
 * newInstance stores the list index and a colors string as arguments, and onStart reads them,
 * prefills the views from the Destination at that index and wires every listener. The three action
 * check boxes behave as one exclusive choice through mCurrentSelected and mSelectedAction. The
 * positive button writes the edited values back into the Destination, formats both commands and
 * asks the host to refresh its list.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bluetooth.Destination;

import fi.weltato.mbs.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EditDestinationColorSignDialog extends DialogFragment {

    /**
     * Color letters used in the color command, indexed by spinner position, so position 0 is "a"
     * and position 10 is "k"; getColor uses the same positions for display, so the two must keep
     * one eleven-entry order.
     */
    private String mColors[] = new String[]{"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k"};

    public interface EditDestinationColorSignDialogListener {
        void writeToSlot(String destination);

        ArrayList<Destination> getDestinationList();
        void refreshDestinationList();

        void longToast();
        void changeSlotColors(String color, String destination);
    }
    /**
     * Assigned in onAttach; it supplies the destination list and receives the finished commands.
     */
    EditDestinationColorSignDialogListener mListener;

    /**
     * Index into the host's destination list; it stays -1 until onStart reads the argument, and
     * the save handler writes only when it is above -1.
     */
    private int mIndex = -1;
    /**
     * Box that currently holds the action choice; unCheckLast clears it when another box is
     * checked.
     */
    private CheckBox mCurrentSelected;
    /**
     * Action letter D, A or S appended after the slot number in the text command; it stays null if
     * the stored action is none of these and no box gets checked.
     */
    private String mSelectedAction;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (EditDestinationColorSignDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditDestinationColorSignDialogListener");
        }
    }

    /**
     * colors must carry the slot color letter and the bus color letter from mColors at the
     * positions onStart reads.
     */
    public static DialogFragment newInstance(int index, String colors) {
        DialogFragment dialog = new EditDestinationColorSignDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        args.putString("colors", colors);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.dialog_edit_large_color_destination, null);
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A restart (e.g. back from the background) keeps the edits and watchers of the first start.
        if (mIndex > -1) return;

        AlertDialog dialog = (AlertDialog) getDialog();

        final Spinner spinnerBusColor = (Spinner) dialog.findViewById(R.id.spinnerBusColor);
        final Spinner spinnerSlotColor = (Spinner) dialog.findViewById(R.id.spinnerSlotColor);

        // Every entry is blank, so the items show only their background, which getDropDownView
        // paints per row from getColor.
        String[] values = new String[] {
            " " , " " , " ", " ", " ", " ", " ", " ", " ", " ", " "
        };

        final ArrayAdapter<CharSequence> colorAdapter = new ArrayAdapter<CharSequence>(this.getActivity(), R.layout.spinner_color_item, values) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                v.setBackgroundColor(getColor(position));

                return v;
            }
        };
        // Selecting a color also tints the closed spinner, so the current choice stays visible.
        spinnerBusColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerBusColor.setBackgroundColor(getColor(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerBusColor.setAdapter(colorAdapter);

        // A separate adapter instance, so each spinner has its own.
        ArrayAdapter<CharSequence> colorAdapter2 = new ArrayAdapter<CharSequence>(this.getActivity(), R.layout.spinner_color_item, values) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);

                v.setBackgroundColor(getColor(position));

                return v;
            }
        };
        spinnerSlotColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerSlotColor.setBackgroundColor(getColor(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerSlotColor.setAdapter(colorAdapter2);

        mIndex = getArguments().getInt("index");
        String selected = getArguments().getString("colors");

        // The string is split into one-character pieces, and the pieces at index 0 and 1 are
        // looked up in mColors as the slot and bus color letters; a letter not in mColors gives
        // indexOf -1.
        String[] colors = selected.split("");
        int slotColor = Arrays.asList(mColors).indexOf(colors[0]);
        int busColor = Arrays.asList(mColors).indexOf(colors[1]);
        spinnerSlotColor.setSelection(slotColor);
        spinnerBusColor.setSelection(busColor);

        // Prefill source: the same list index is read again when saving.
        final Destination d = mListener.getDestinationList().get(mIndex);
        final EditText editTextBusNumber = (EditText) dialog.findViewById(R.id.editTextBusNumber);
        final EditText editTextADestination = (EditText) dialog.findViewById(R.id.editTextADestination);
        final EditText editTextBDestination = (EditText) dialog.findViewById(R.id.editTextBDestination);
        TextView slot = (TextView) dialog.findViewById(R.id.textViewSlot);
        final CheckBox checkBoxDefault = (CheckBox) dialog.findViewById(R.id.checkBoxDefault);
        final CheckBox checkBoxAlternatingText = (CheckBox) dialog.findViewById(R.id.checkBoxAlternatingText);
        final CheckBox checkBoxScrolling = (CheckBox) dialog.findViewById(R.id.checkBoxScrolling);
        Button buttonP = (Button) dialog.findViewById(R.id.buttonPositive);
        Button buttonN = (Button) dialog.findViewById(R.id.buttonNegative);

        RelativeLayout containerATexts = (RelativeLayout) dialog.findViewById(R.id.containerATexts);
        RelativeLayout containerAText = (RelativeLayout) dialog.findViewById(R.id.containerAText);
        RelativeLayout containerBTexts = (RelativeLayout) dialog.findViewById(R.id.containerBTexts);
        RelativeLayout containerBText = (RelativeLayout) dialog.findViewById(R.id.containerBText);

        // Length warnings apply only while scrolling is off, and the bus number's length reduces
        // the room left (see checkLength). These watchers exist before the fields are filled
        // further down, so that filling also runs the check once.
        editTextADestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!checkBoxScrolling.isChecked())
                    checkLength(editTextADestination, editTextBusNumber);
            }
        });

        editTextBDestination.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!checkBoxScrolling.isChecked())
                    checkLength(editTextBDestination, editTextBusNumber);
            }
        });

        buttonP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIndex > -1) {
                    Destination toChange = mListener.getDestinationList().get(mIndex);
                    // Spinner positions map back to mColors letters, the same table used to select
                    // them on open.
                    String busColor = mColors[spinnerBusColor.getSelectedItemPosition()];
                    String slotColor = mColors[spinnerSlotColor.getSelectedItemPosition()];
                    String busNro = editTextBusNumber.getText().toString();
                    // Both texts share the one bus number and are stored bold in the normal font.
                    toChange.setTargetBusNumber(busNro);
                    toChange.setAltTextBusNumber(busNro);
                    toChange.setAction(mSelectedAction);
                    toChange.setTargetSmallFont(false);
                    toChange.setAltTextASmallFont(false);
                    // Every character outside the bracket class is removed; A–Z, a–z, digits, the
                    // listed accented letters, space and . - + ( ) survive, so "Main/Street!"
                    // becomes "MainStreet".
                    toChange.setTarget(editTextADestination.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));;
                    toChange.setAltTextA(editTextBDestination.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));
                    toChange.setTargetBold(true);
                    toChange.setAltTextABold(true);

                    // Header: "C:4", the slot zero padded to two digits, then the action letter.
                    // Slot 5 with action D gives "C:405D", and slot 12 gives "C:412D".
                    String header = (toChange.getSlot() < 10 ? "C:40" + toChange.getSlot() : "C:4" + toChange.getSlot()) + toChange.getAction();
                    // Each text part is "<" when bold, "$" plus the bus number when one is set,
                    // "§" for small font or "%" otherwise, then the text; bold, bus 23, normal
                    // font and "Airport" give "<$23%Airport".
                    String targetPart = (toChange.isTargetBold() ? "<" : "") + (toChange.getTargetBusNumber().isEmpty() ? "" : "$" + busNro) + (toChange.getTargetSmallFont() ? "§" : "%") + toChange.getTarget();
                    // The first text part is padded to 63 characters, so when it is at most 62
                    // long the second part always starts at the same offset after the header.
                    String headerAndTarget = header + generateEmptySpaces(targetPart, 62);
                    String altTextPart = (toChange.isAltTextABold() ? "<" : "") + (toChange.getAltTextBusNumber().isEmpty() ? "" : "$" + busNro) + (toChange.getAltTextSmallFont() ? "§" : "%") + toChange.getAltTextA();
                    String full = headerAndTarget + altTextPart + "\r";
                    Log.d("MBS", full);

                    // Color command: "C:F" with the same two-digit slot rule, then the slot and
                    // bus color letters; slot 3 with "b" and "a" gives "C:F03ba".
                    String colorCommand = (toChange.getSlot() < 10 ? "C:F0" + toChange.getSlot() : "C:F" + toChange.getSlot()) + slotColor + busColor;
                    full = colorCommand + "\r";
                    // The host gets the color command first and the carriage-return-terminated
                    // text command second, then refreshes its list from the updated Destination.
                    mListener.changeSlotColors(full, headerAndTarget + altTextPart + "\r");
                    mListener.refreshDestinationList();
                }

                dismiss();
            }
        });

        buttonN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The stored action is applied before the check box listeners exist, so mCurrentSelected
        // and mSelectedAction are set directly and unCheckLast does not run.
        final String action = d.getAction();
        if (action.equals("D")) {
            checkBoxDefault.setChecked(true);
            mCurrentSelected = checkBoxDefault;
            mSelectedAction = "D";
        } else if (action.equals("A")) {
            checkBoxAlternatingText.setChecked(true);
            mCurrentSelected = checkBoxAlternatingText;
            mSelectedAction = "A";
        } else if (action.equals("S")) {
            checkBoxScrolling.setChecked(true);
            mCurrentSelected = checkBoxScrolling;
            mSelectedAction = "S";
        }

        slot.setText(d.getSlot() + ".");
        editTextADestination.setText(d.getTarget());
        editTextBDestination.setText(d.getAltTextA());
        editTextBusNumber.setText(d.getTargetBusNumber());

        // Tapping a destination field moves the cursor to the end of its text.
        editTextADestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = editTextADestination.getText().length();
                editTextADestination.setSelection(pos);
            }
        });

        editTextBDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = editTextBDestination.getText().length();
                editTextBDestination.setSelection(pos);
            }
        });

        // Checking a box clears the previous one through unCheckLast and records the new
        // action. The unchecked event this raises on the old box is ignored, because these
        // listeners act only when isChecked is true.
        checkBoxDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unCheckLast(buttonView);

                    mSelectedAction = "D";
                    mCurrentSelected = checkBoxDefault;
                }
            }
        });

        checkBoxAlternatingText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unCheckLast(buttonView);

                    mSelectedAction = "A";
                    mCurrentSelected = checkBoxAlternatingText;
                }
            }
        });

        checkBoxScrolling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    unCheckLast(buttonView);

                    mSelectedAction = "S";
                    mCurrentSelected = checkBoxScrolling;
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears the previous box, also when the user unchecked it by hand first; the box just ticked
     * again is left as it is.
     */
    private void unCheckLast(CompoundButton checked) {
        if (mCurrentSelected!= null && mCurrentSelected != checked)
            mCurrentSelected.setChecked(false);
    }

    /**
     * Appends spaces until the length exceeds maxLength, so input at most maxLength long ends at
     * maxLength + 1; a 10-character string with 62 becomes 63. Longer input is returned unchanged,
     * and null or a non-positive limit returns a fixed run of spaces.
     */
    private String generateEmptySpaces(String input, int maxLength) {
        if (input == null || maxLength <= 0)
            return "                ";

        if (input.length() > maxLength)
            return input;
        while(input.length() <= maxLength)
            input += " ";

        return input;
    }

    /**
     * Warns through longToast when the text exceeds the room left beside the bus number: 14
     * characters with no bus number, 12 with one character, 11 with two and 10 with three. A
     * 13-character text with bus "7" warns; bus numbers longer than three characters are not
     * checked.
     */
    private void checkLength(EditText target, EditText altText) {
        String input = target.getText().toString();
        String altMark = altText.getText().toString();

        if (altMark.isEmpty()) {
            if (input.length() > 14)
                mListener.longToast();
            return;
        }
        if (!altMark.isEmpty() && altMark.length() == 1) {
            if (input.length() > 12)
                mListener.longToast();
            return;
        }
        if (!altMark.isEmpty() && altMark.length() == 2) {
            if (input.length() > 11)
                mListener.longToast();
            return;
        }
        if (!altMark.isEmpty() && altMark.length() == 3) {
            if (input.length() > 10)
                mListener.longToast();
            return;
        }
    }

    // unused
    private void checkSmallLength(EditText target, CheckBox smallfont) {
        String input = target.getText().toString();

        if (smallfont.isChecked()) {
            if (input.length() > 21)
                mListener.longToast();
        } else {
            if (input.length() > 24)
                mListener.longToast();
        }
    }

    /**
     * Positions 0 to 9 each have their own branch; any other position, including 10, falls through
     * to the last color.
     */
    private int getColor(int position) {
        // 0-Orange, 1-White, 2-R, 3-G, 4-B, 5-Pink, 6-Purple, 7-Yellow, 8-Blue (deep), 9-Blue (light), 10-Cyan
        return (position == 0 ? Color.argb(255, 255, 194, 0) : (position == 1 ? Color.argb(255, 255, 255, 255) : (position == 2 ? Color.argb(255, 255, 0, 0) :
                (position == 3 ? Color.argb(255, 0, 255, 0) : (position == 4 ? Color.argb(255, 0, 0, 255) : (position == 5 ? Color.argb(255, 252, 15, 192) :
                        (position == 6 ? Color.argb(255, 102, 51, 153) : (position == 7 ? Color.argb(255, 250, 218, 94) : (position == 8 ? Color.argb(255, 13, 152, 186) :
                                (position == 9 ? Color.argb(255, 173, 216, 230) : Color.argb(255, 0, 255, 255)))))))))));
    }
}
