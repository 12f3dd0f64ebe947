package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import bluetooth.Destination;

import fi.cafo.mbs.R;

import java.util.ArrayList;

/**
 * Edits one destination, chosen by its list index, and sends the edited slot to the host as one
 * command string.
 */
public class EditDestinationDialog extends DialogFragment {

    EditDestinationDialogListener mListener;
    private int mIndex = -1;
    private CheckBox mCurrentSelected;
    private String mSelectedAction;

    public interface EditDestinationDialogListener {
        void writeToSlot(String data);
        void refreshDestinationList();
        ArrayList<Destination> getDestinationList();
    }

    /**
     * The host activity must implement EditDestinationDialogListener. Otherwise attaching fails
     * with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (EditDestinationDialogListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement EditDestinationDialogListener");
        }
    }

    /**
     * The index is read back in onStart and used to look up the entry in the listener's
     * destination list.
     */
    public static DialogFragment newInstance(int index) {
        DialogFragment frag = new EditDestinationDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_edit_destination, null) );
        return builder.create();
    }

    /**
     * The views are looked up on the created dialog here, and the buttons are wired here, after
     * onCreateDialog has set the layout.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog d = (AlertDialog)getDialog();
        mIndex = getArguments().getInt("index");
        final Destination destination = mListener.getDestinationList().get(mIndex);

        final EditText editTextADestination = (EditText) d.findViewById(R.id.editTextADestination);
        final EditText editTextBDestination = (EditText) d.findViewById(R.id.editTextBDestination);
        final EditText editTextCDestination = (EditText) d.findViewById(R.id.editTextCDestination);
        final TextView slotView = (TextView) d.findViewById(R.id.textViewSlot);

        final CheckBox checkBoxDefault = (CheckBox) d.findViewById(R.id.checkBoxDefault);
        final CheckBox checkBoxAlternatingText = (CheckBox) d.findViewById(R.id.checkBoxAlternatingText);
        final CheckBox checkBoxScrolling = (CheckBox) d.findViewById(R.id.checkBoxScrolling);

        final CheckBox checkBoxABold = (CheckBox) getDialog().findViewById(R.id.checkBoxABold);
        final CheckBox checkBoxBBold = (CheckBox) getDialog().findViewById(R.id.checkBoxBBold);
        final CheckBox checkBoxCBold = (CheckBox) getDialog().findViewById(R.id.checkBoxCBold);


        Button positive_button = (Button) d.findViewById(R.id.buttonPositive);
        Button negative_button = (Button) d.findViewById(R.id.buttonNegative);

        positive_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIndex starts at -1 and is only replaced in onStart. A click before that only
                // dismisses the dialog.
                if (mIndex > -1) {
                    final Destination d = mListener.getDestinationList().get(mIndex);
                    final boolean targetBold = checkBoxABold.isChecked();
                    final boolean altTextABold = checkBoxBBold.isChecked();
                    final boolean altTextBBold = checkBoxCBold.isChecked();

                    d.setAction(mSelectedAction);
                    d.setTarget(editTextADestination.getText().toString());
                    d.setAltTextA(editTextBDestination.getText().toString());
                    d.setAltTextB(editTextCDestination.getText().toString());

                    // The fields are filtered only after all three texts are stored. Inside the
                    // brackets the "(", "|" and ")" characters are literal, so those characters
                    // are also kept alongside letters, digits, space, the listed accented letters
                    // and . - +.
                    d.setTarget(d.getTarget().replaceAll(
                            "[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]",""));
                    d.setAltTextA(d.getAltTextA().replaceAll(
                            "[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]",""));
                    d.setAltTextB(d.getAltTextB().replaceAll(
                            "[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]",""));

                    // The "<" bold marker is added below, after filtering, so the filter never
                    // removes it.
                    d.setTargetBold(targetBold);
                    d.setAltTextABold(altTextABold);
                    d.setAltTextBBold(altTextBBold);

                    // Slot command: "C:4" + two-digit slot + action, then the padded texts; "<" marks bold
                    int slot = d.getSlot();
                    // Slots below 10 get a leading zero. For example, slot 7 with action D and a
                    // bold target "ABC" starts as "C:407D<ABC" and is then padded to 16
                    // characters. Slots of 100 or more give three digits.
                    String chunk = "C:4" + (slot < 10 ? "0" + slot : slot)
                            + d.getAction();
                    chunk += generateEmptySpaces((d.isTargetBold() ? "<" : "") + d.getTarget(), 15);
                    chunk += generateEmptySpaces((d.isAltTextABold() ? "<" : "") + d.getAltTextA(), 15);
                    // The last text is not padded, and "\r" ends the command.
                    chunk += (d.isAltTextBBold() ? "<" : "") + d.getAltTextB();
                    chunk += "\r";

                    Log.d("MBS", chunk);
                    mListener.writeToSlot(chunk);
                    mListener.refreshDestinationList();
                }
                dismiss();
            }
        });

        negative_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The starting checkbox is ticked before the change listeners are attached below. This
        // keeps that first tick from calling unCheckLast. Any other action code leaves no box
        // selected and mSelectedAction null.
        final String action = destination.getAction();
        if (action.equals("D")) {
            checkBoxDefault.setChecked(true);
            mCurrentSelected = checkBoxDefault;
            mSelectedAction = "D";
        } else if(action.equals("A")) {
            checkBoxAlternatingText.setChecked(true);
            mCurrentSelected = checkBoxAlternatingText;
            mSelectedAction = "A";
        } else if(action.equals("S")) {
            checkBoxScrolling.setChecked(true);
            mCurrentSelected = checkBoxScrolling;
            mSelectedAction = "S";
        }

        slotView.setText(destination.getSlot() + ".");

        checkBoxABold.setChecked(destination.isTargetBold());
        checkBoxBBold.setChecked(destination.isAltTextABold());
        checkBoxCBold.setChecked(destination.isAltTextBBold());

        final String target = destination.getTarget();
        editTextADestination.setText(target);

        final String alttexta = destination.getAltTextA();
        editTextBDestination.setText(alttexta);

        final String alttextb = destination.getAltTextB();
        editTextCDestination.setText(alttextb);

        editTextADestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = editTextADestination.getText().length();
                editTextADestination.setSelection(len);
            }
        });

        editTextBDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = editTextBDestination.getText().length();
                editTextBDestination.setSelection(len);
            }
        });

        editTextCDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = editTextCDestination.getText().length();
                editTextCDestination.setSelection(len);
            }
        });

        // The three checkboxes act as a single choice. Ticking one unticks the previous one and
        // records its action letter. The untick fires with isChecked false, which these listeners
        // ignore.
        checkBoxDefault.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    unCheckLast();
                    mSelectedAction = "D";
                    mCurrentSelected = checkBoxDefault;
                }
            }
        });

        checkBoxAlternatingText.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    unCheckLast();
                    mSelectedAction = "A";
                    mCurrentSelected = checkBoxAlternatingText;
                }
            }
        });

        checkBoxScrolling.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    unCheckLast();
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
     * This toggles rather than clears, so it only unticks when the last box is still checked. It
     * does nothing before any box is selected.
     */
    private void unCheckLast() {
        if(mCurrentSelected != null)
            mCurrentSelected.setChecked(!mCurrentSelected.isChecked());
    }

    // Pads the text with spaces until it is longer than charLimit
    private String generateEmptySpaces(String chunk, int charLimit) {
        String returnString = "                ";
        if(chunk != null && charLimit > 0) {
            returnString = chunk;
            while (returnString.length() <= charLimit) {
                returnString = returnString + " ";
            }
        }
        return returnString;
    }
}
