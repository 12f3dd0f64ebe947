/*
 * Edits one Destination from the host's list, chosen by index, and sends the edited slot through
 * the host as a text command. newInstance stores the index in the arguments; onStart reads it,
 * fills three text fields and three mode check boxes from that entry, and wires the listeners. The
 * check boxes act like radio buttons, with mCurrentSelected and mSelectedAction tracking the last
 * one checked. The positive button changes the entry in place in the host's list, builds a command
 * string from it and passes it to writeToSlot, then asks the host to refresh its list before the
 * dialog closes. Three bold check boxes, also filled from the entry, are independent of each other;
 * each checked one puts "<" before its text in the command.
 */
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

import fi.weltato.mbs.R;

import java.util.ArrayList;

public class EditDestinationDialog extends DialogFragment {

    /* The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks. */
    public interface EditDestinationDialogListener {
    	/**
    	 * The entry is looked up in this list by index twice, once when the dialog opens and again
    	 * when it is saved.
    	 */
    	public ArrayList<Destination> getDestinationList();
    	public void refreshDestinationList();
    	/**
    	 * Receives the finished command string, which ends in a carriage return.
    	 */
    	public void writeToSlot(String writeBuffer);
    }
    
    // Use this instance of the interface to deliver action events
    EditDestinationDialogListener mListener;
    /**
     * Index into the host's list; it is -1 until onStart reads it from the arguments, and the save
     * skips all editing while it is negative.
     */
    private int mIndex = -1;
    /**
     * Mode letter written on save: D, A or S, or null if the entry's action matched none of these
     * and no box was checked since.
     */
    private String mSelectedAction;
    /**
     * The box checked last, so unCheckLast can clear it when another box is checked.
     */
    private CheckBox mCurrentSelected;
    
    // Override the Fragment.onAttach() method to instantiate the EditDestinationDialogListener
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the EditDestinationDialogListener so we can send events to the host
            mListener = (EditDestinationDialogListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement EditDestinationDialogListener");
        }
    }

    /**
     * The index goes into the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static DialogFragment newInstance(int index) {
        DialogFragment f = new EditDestinationDialog();
        Bundle args = new Bundle();
        args.putInt("index", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.dialog_edit_destination, null));
        
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes visible; the fields are filled from the list
        // entry only the first time, so a restart keeps the user's unsaved edits.
        if (mIndex > -1) return;
        
        final AlertDialog d = (AlertDialog) getDialog();
        mIndex = getArguments().getInt("index");
        
        Destination selected = mListener.getDestinationList().get(mIndex);
        final EditText editTextADestination = (EditText) d.findViewById(R.id.editTextADestination);
        final EditText editTextBDestination = (EditText) d.findViewById(R.id.editTextBDestination);
        final EditText editTextCDestination = (EditText) d.findViewById(R.id.editTextCDestination);
        TextView textViewSlot = (TextView) d.findViewById(R.id.textViewSlot);
        final CheckBox checkBoxDefault = (CheckBox) d.findViewById(R.id.checkBoxDefault);
        final CheckBox checkBoxAlternatingText = (CheckBox) d.findViewById(R.id.checkBoxAlternatingText);
        final CheckBox checkBoxScrolling = (CheckBox) d.findViewById(R.id.checkBoxScrolling);
        final CheckBox checkBoxABold = (CheckBox) getDialog().findViewById(R.id.checkBoxABold);
        final CheckBox checkBoxBBold = (CheckBox) getDialog().findViewById(R.id.checkBoxBBold);
        final CheckBox checkBoxCBold = (CheckBox) getDialog().findViewById(R.id.checkBoxCBold);
        Button buttonPositive = (Button) d.findViewById(R.id.buttonPositive);
        Button buttonNegative = (Button) d.findViewById(R.id.buttonNegative);
        
        buttonPositive.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			if (mIndex > -1) {
     				// The list entry itself is changed, so the host's list already holds the new
     				// values when refreshDestinationList is called.
     				Destination d = mListener.getDestinationList().get(mIndex);
     				final boolean targetBold = checkBoxABold.isChecked();
     				final boolean altTextABold = checkBoxBBold.isChecked();
     				final boolean altTextBBold = checkBoxCBold.isChecked();
     				EditText editTextADestination = (EditText) getDialog().findViewById(R.id.editTextADestination);
     				EditText editTextBDestination = (EditText) getDialog().findViewById(R.id.editTextBDestination);
     				EditText editTextCDestination = (EditText) getDialog().findViewById(R.id.editTextCDestination);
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

     				/*
     					C:4 - request op code
     					02 - slot address (two digits)
     					S - mode (D=default message, A=alternating, S=scrolling)
     					first line of the message, padded with spaces
     					second line of the message, padded with spaces
     					third line of the message
     					\r - carriage return
     					"<" before a line marks it bold
     				 */
     				
     				String cmd = "";
         			// Example: slot 7, mode A and texts "ABC", "DEF" and "GH" give "C:407A", then
         			// "ABC" followed by 13 spaces, then "DEF" followed by 13 spaces, then "GH" and
         			// "\r".
         			cmd += "C:4";
         			
         			// Add slot
         			int slot = d.getSlot();
         			
         			// Same two-digit padding as Destination.getFormatedSlot: 7 becomes "07" and 12
         			// stays "12".
         			if (slot < 10) {
         				cmd += "0" + slot;
         			} else {
         				cmd += slot;
         			}
         			
         			// Add mode (D, A, S)
         			cmd += d.getAction();
         			
         			// Default mode
         			cmd += generateEmptySpaces((d.isTargetBold() ? "<" : "") + d.getTarget(), 15);
         			
         			// Alternate text or scrolling begin
         			cmd += generateEmptySpaces((d.isAltTextABold() ? "<" : "") + d.getAltTextA(), 15);
         			
         			// Alternating text or scrolling end
         			cmd += (d.isAltTextBBold() ? "<" : "") + d.getAltTextB();
         			
         			// End with carriage return
         			cmd += "\r";
         			
     				Log.d("MBS", cmd);
     				// The command is sent before the list refresh, and both happen only when the
     				// index is valid; dismiss runs either way.
     				mListener.writeToSlot(cmd);
     				mListener.refreshDestinationList();
     			}
     			dismiss();
     		}
     	});
        
        buttonNegative.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			dismiss();
     		}
     	});
        
        // Only D, A and S preselect a box; for any other action no box starts checked and
        // mCurrentSelected stays null.
        String action = selected.getAction();
        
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
        
        textViewSlot.setText(selected.getSlot() + ".");
        checkBoxABold.setChecked(selected.isTargetBold());
        checkBoxBBold.setChecked(selected.isAltTextABold());
        checkBoxCBold.setChecked(selected.isAltTextBBold());
        editTextADestination.setText(selected.getTarget());
        editTextBDestination.setText(selected.getAltTextA());
        editTextCDestination.setText(selected.getAltTextB());
        
        // Tapping any of the three fields moves the cursor to the end of its text, so typing adds
        // to the existing line.
        editTextADestination.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			int pos = (editTextADestination.getText()).length();
     			editTextADestination.setSelection(pos);
     		}
     	});
        
        editTextBDestination.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			int pos = (editTextBDestination.getText()).length();
     			editTextBDestination.setSelection(pos);
     		}
     	});
        
        editTextCDestination.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			int pos = (editTextCDestination.getText()).length();
     			editTextCDestination.setSelection(pos);
     		}
     	});
        
        // Checking a box first clears the previous one, then records its own mode letter and
        // becomes the current box. Clearing the previous box fires that box's listener with
        // isChecked false, which does nothing, so the calls do not loop.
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
    
    private void unCheckLast(CompoundButton checked) {
    	// It is only called while mCurrentSelected still points at the previously checked box, so
    	// that box is cleared; before any box is checked it is null, and when the user ticks the
    	// same box again it is that box, and nothing happens.
    	if (mCurrentSelected != null && mCurrentSelected != checked) mCurrentSelected.setChecked(false);
    }
    
	// Pads the text with spaces until it is longer than count; 16 spaces for null text
	private String generateEmptySpaces(String txt, int count) {
		// For a 3-character text and a count of 15 the loop adds 13 spaces, giving 16 characters;
		// text longer than count comes back unchanged.
		if (txt == null || count <= 0) return "                ";
		
		while (txt.length() <= count) {
			txt += " ";
		}
		return txt;
	}
}
