/*
 * Edits one stored destination of a sign and sends it back as a single text command. The host
 * activity is cast to the listener interface in onAttach, and onStart uses it to find the entry at
 * the index passed to newInstance. onStart then fills the layout's fields and wires the watchers
 * and buttons. While the user types, length checks call the listener's longToast. On confirm, the
 * entry is updated, a command string is built and passed to writeToSlot, and the list is
 * refreshed. The three action boxes share mCurrentSelected and mSelectedAction so that they act as
 * a single choice.
 */
package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bluetooth.Destination;

import fi.weltato.mbs.R;

import java.util.ArrayList;

public class
EditDestinationNewSignDialog extends DialogFragment {

	/**
	 * Callbacks the host activity must implement: it owns the destination list, refreshes it after
	 * a save, shows the length warning and receives the finished command string.
	 */
	public interface
	EditDestinationDialogNewSignListener {
		void
		refreshDestinationList();

		ArrayList<Destination>
		getDestinationList();

		void
		longToast();

		void
		writeToSlot(String string);
	}

	/**
	 * Set in onAttach; onStart and every listener read through it, so it must be set before the
	 * dialog starts.
	 */
	EditDestinationDialogNewSignListener           mListener;

	/**
	 * -1 until the first onStart reads the index argument. It doubles as a flag so that later
	 * starts skip setup, and the confirm button saves only when it is set.
	 */
	private int                                    mIndex = -1;
	/**
	 * The action box ticked last; unCheckLast clears it when another box is ticked. It stays null
	 * if the stored action is none of D, A or S.
	 */
	private CheckBox                               mCurrentSelected;
	/**
	 * The action letter to save, "D", "A" or "S". It is set from the stored entry and changed only
	 * when a box is ticked.
	 */
	private String                                 mSelectedAction;

	@Override
	public void
	onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails here, at attach time, with a clearer message
			// rather than later in onStart.
			mListener = (EditDestinationDialogNewSignListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
			 + " must implement EditDestinationDialogNewSignListener");
		}
	}

	public static DialogFragment
	newInstance(int index) {
		DialogFragment frag = new EditDestinationNewSignDialog();
		Bundle args = new Bundle();
		// Kept in the fragment arguments; onStart reads it back under the same key.
		args.putInt("index", index);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public Dialog
	onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The layout brings its own confirm and cancel buttons, so the builder adds none and the
		// click handlers are set in onStart.
		View inflateView = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_large_destination, null);

		builder.setView(inflateView);
		return builder.create();
	}

	@Override
	public void
	onStart() {
		super.onStart();
		// A restart (e.g. the screen turned off and on) keeps the edits and listeners of the first start.
		if (mIndex > -1) return;
		// super.onStart has shown the dialog by now, so the views in the inflated layout can be
		// looked up from it.
		final AlertDialog alertDialog = (AlertDialog) getDialog();

		mIndex = getArguments().getInt("index");
		final Destination destination = mListener.getDestinationList().get(mIndex);

		final EditText editTextBusNumber = (EditText) alertDialog.findViewById(R.id.editTextBusNumber);
		final EditText editTextADestination = (EditText) alertDialog.findViewById(R.id.editTextADestination);
		final EditText editTextBDestination = (EditText) alertDialog.findViewById(R.id.editTextBDestination);
		final EditText editTextADestination1 = (EditText) alertDialog.findViewById(R.id.editTextADestination1);
		final EditText editTextADestination2 = (EditText) alertDialog.findViewById(R.id.editTextADestination2);
		final EditText editTextBDestination1 = (EditText) alertDialog.findViewById(R.id.editTextBDestination1);
		final EditText editTextBDestination2 = (EditText) alertDialog.findViewById(R.id.editTextBDestination2);
		final TextView textViewSlot = (TextView) alertDialog.findViewById(R.id.textViewSlot);
		final CheckBox checkBoxDefault = (CheckBox) alertDialog.findViewById(R.id.checkBoxDefault);
		final CheckBox checkBoxAlternatingText = (CheckBox) alertDialog.findViewById(R.id.checkBoxAlternatingText);
		final CheckBox checkBoxScrolling = (CheckBox) alertDialog.findViewById(R.id.checkBoxScrolling);
		final CheckBox checkBoxABold = (CheckBox) getDialog().findViewById(R.id.checkBoxABold);
		final CheckBox checkBoxBBold = (CheckBox) getDialog().findViewById(R.id.checkBoxBBold);
		final CheckBox checkBoxACapsLock = (CheckBox) alertDialog.findViewById(R.id.checkBoxACapsLock);
		final CheckBox checkBoxBCapsLock = (CheckBox) alertDialog.findViewById(R.id.checkBoxBCapsLock);
		final Button buttonPositive = (Button) alertDialog.findViewById(R.id.buttonPositive);
		Button buttonNegative = (Button) alertDialog.findViewById(R.id.buttonNegative);
		final RelativeLayout containerATexts = (RelativeLayout) alertDialog.findViewById(R.id.containerATexts);
		final RelativeLayout containerAText = (RelativeLayout) alertDialog.findViewById(R.id.containerAText);
		final RelativeLayout containerBTexts = (RelativeLayout) alertDialog.findViewById(R.id.containerBTexts);
		final RelativeLayout containerBText = (RelativeLayout) alertDialog.findViewById(R.id.containerBText);

		// The text watchers are attached before the fields are filled below, so filling them runs
		// the length checks once, using the action and bold boxes that are set first.
		editTextADestination1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// In scrolling mode the text has no length limit, so no warning is shown.
				if (!checkBoxScrolling.isChecked()) {
					checkSmallLength(editTextADestination1, checkBoxABold);
				}
			}
		});

		editTextADestination2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkBoxScrolling.isChecked()) {
					checkSmallLength(editTextADestination2, checkBoxABold);
				}
			}
		});

		editTextBDestination1.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkBoxScrolling.isChecked()) {
					checkSmallLength(editTextBDestination1, checkBoxBBold);
				}
			}
		});

		editTextBDestination2.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkBoxScrolling.isChecked()) {
					checkSmallLength(editTextBDestination2, checkBoxBBold);
				}
			}
		});

		editTextADestination.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkBoxScrolling.isChecked()) {
					// The one-line fields are checked against the bus number field, because the
					// bus number takes room on the same line.
					checkLength(editTextADestination, editTextBusNumber, checkBoxABold);
				}
			}
		});

		editTextBDestination.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				if (!checkBoxScrolling.isChecked()) {
					checkLength(editTextBDestination, editTextBusNumber, checkBoxBBold);
				}
			}
		});

		buttonPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mIndex > -1) {
					Destination destinationToSave = mListener.getDestinationList().get(mIndex);

					// Box A's bold flag goes to the target, and box B's goes to the alternate
					// text.
					boolean targetBold = checkBoxABold.isChecked();
					boolean altTextABold = checkBoxBBold.isChecked();
					boolean CapsLockA = checkBoxACapsLock.isChecked();
					boolean CapsLockB = checkBoxBCapsLock.isChecked();

					String busNumber = editTextBusNumber.getText().toString();

					// The one bus number field feeds both the target and the alternate text.
					destinationToSave.setTargetBusNumber(busNumber);
					destinationToSave.setAltTextBusNumber(busNumber);

					destinationToSave.setAction(mSelectedAction);
					// The caps-lock box picks the layout: ticked gives one line in the large font,
					// unticked gives two lines in the small font.
					destinationToSave.setTargetSmallFont(!CapsLockA);
					destinationToSave.setAltTextASmallFont(!CapsLockB);

					if (destinationToSave.getTargetSmallFont()) {
						// The regex removes every character outside its bracketed set. Because '#'
						// is not in the set, the "#" added here is the only separator. For
						// example, "Keskusta!" and "Asema" give "Keskusta#Asema".
						destinationToSave.setTarget(editTextADestination1.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", "") + "#" +
								editTextADestination2.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));
					} else {
						destinationToSave.setTarget(editTextADestination.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));
					}

					if (destinationToSave.getAltTextSmallFont()) {
						destinationToSave.setAltTextA(editTextBDestination1.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", "") + "#" +
								editTextBDestination2.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));
					} else {
						destinationToSave.setAltTextA(editTextBDestination.getText().toString().replaceAll("[^( |A-Z|a-z|0-9|ä|ö|å|Ä|Ö|Å|ü|Ü|\\.|\\-|\\+|\\(|\\))]", ""));
					}

					destinationToSave.setTargetBold(targetBold);
					destinationToSave.setAltTextABold(altTextABold);

					int slot = destinationToSave.getSlot();
					// The slot is padded to two digits after the prefix "C:4". Slot 7 gives
					// "C:407" and slot 12 gives "C:412".
					String write = (slot < 10) ? "C:40" + slot : "C:4" + slot;

					write += destinationToSave.getAction();

					// Only the target text part is padded, the slot prefix is not counted
					String targetPart = destinationToSave.isTargetBold() ? "<" : "";
					targetPart += !destinationToSave.getTargetBusNumber().isEmpty() ? "$" + busNumber : "";
					targetPart += destinationToSave.getTargetSmallFont() ? "§" : "%";
					targetPart += destinationToSave.getTarget();

					// The target part is padded to 63 characters, so the alternate text starts at
					// a fixed place. For example, slot 3, action D, bus "5", large font and
					// "CENTER" give "C:403D" + "$5%CENTER", padded with 54 spaces.
					write += generateEmptySpaces(targetPart, 62);

					write += destinationToSave.isAltTextABold() ? "<" : "";
					write += !destinationToSave.getAltTextBusNumber().isEmpty() ? "$" + busNumber : "";
					write += destinationToSave.getAltTextSmallFont() ? "§" : "%";
					write += destinationToSave.getAltTextA();

					// The command ends with a carriage return.
					write += "\r";

					Log.d("MBS", write);

					mListener.writeToSlot(write);
					mListener.refreshDestinationList();
				}
				// The dialog closes even when nothing was saved.
				dismiss();
			}
		});

		buttonNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// These boxes are ticked before their change listeners are attached below, so setting them
		// up does not run unCheckLast.
		String action = destination.getAction();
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

		textViewSlot.setText(destination.getSlot() + ".");

		checkBoxABold.setChecked(destination.isTargetBold());
		checkBoxBBold.setChecked(destination.isAltTextABold());

		if (destination.isTargetSmallFont()) {
			containerATexts.setVisibility(View.VISIBLE);
			containerAText.setVisibility(View.GONE);
			checkBoxACapsLock.setChecked(false);

			// split drops trailing empty parts: "A#B" gives two fields, "A#" gives only "A", and
			// "" gives one empty field. The length checks keep this from failing.
			String[] texts = destination.getTarget().split("#");

			if (texts.length > 0) {
				editTextADestination1.setText(texts[0]);
			} else {
				editTextADestination1.setText("");
			}
			if (texts.length > 1) {
				editTextADestination2.setText(texts[1]);
			} else {
				editTextADestination2.setText("");
			}
		} else {
			containerATexts.setVisibility(View.GONE);
			containerAText.setVisibility(View.VISIBLE);
			checkBoxACapsLock.setChecked(true);
			editTextADestination.setText(destination.getTarget());
		}

		if (destination.isAltTextASmallFont()) {
			containerBTexts.setVisibility(View.VISIBLE);
			containerBText.setVisibility(View.GONE);
			checkBoxBCapsLock.setChecked(false);

			String[] texts = destination.getAltTextA().split("#");

			if (texts.length > 0) {
				editTextBDestination1.setText(texts[0]);
			} else {
				editTextBDestination1.setText("");
			}
			if (texts.length > 1) {
				editTextBDestination2.setText(texts[1]);
			} else {
				editTextBDestination2.setText("");
			}
		} else {
			containerBTexts.setVisibility(View.GONE);
			containerBText.setVisibility(View.VISIBLE);
			checkBoxBCapsLock.setChecked(true);
			editTextBDestination.setText(destination.getAltTextA());
		}

		// The bus number is filled after the destination texts, so the watchers that ran during
		// filling did not see this value.
		editTextBusNumber.setText(destination.getTargetBusNumber());

		// Tapping a one-line field moves the cursor to the end of its text.
		editTextADestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int length = editTextADestination.getText().length();
				editTextADestination.setSelection(length);
			}
		});

		editTextBDestination.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int length = editTextBDestination.getText().length();
				editTextBDestination.setSelection(length);
			}
		});

		// The initial visibility was set by hand above. From here on, this listener switches
		// between the two-line and one-line containers as the box changes.
		checkBoxACapsLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					containerATexts.setVisibility(View.VISIBLE);
					containerAText.setVisibility(View.GONE);
				} else {
					containerATexts.setVisibility(View.GONE);
					containerAText.setVisibility(View.VISIBLE);
				}
			}
		});

		checkBoxBCapsLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					containerBTexts.setVisibility(View.VISIBLE);
					containerBText.setVisibility(View.GONE);
				} else {
					containerBTexts.setVisibility(View.GONE);
					containerBText.setVisibility(View.VISIBLE);
				}
			}
		});

		checkBoxDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unticking a box does nothing here; only ticking changes the selected action.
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
	public void
	onDestroy() {
		super.onDestroy();
	}

	/**
	 * Called from the action boxes' listeners. Unticking the previous box fires its own listener
	 * with false, which changes nothing.
	 */
	private void
	unCheckLast(CompoundButton checked) {
		if (mCurrentSelected != null && mCurrentSelected != checked) {
			// Clearing the previous box makes the three action boxes act as a single choice.
			// Unchecking the current box by hand leaves mSelectedAction unchanged, and ticking it
			// again leaves it ticked.
			mCurrentSelected.setChecked(false);
		}
	}

	/**
	 * Adds spaces until the string is one longer than length. With 62, "%ABC" grows to 63
	 * characters, and a string longer than 62 is returned unchanged. For null input or a length of
	 * zero or less, sixteen spaces are returned instead of the string.
	 */
	private String
	generateEmptySpaces(String string, int length) {
		if (string != null && length > 0) {
			while (string.length() <= length) {
				string += " ";
			}
			return string;
		} else {
			return "                ";
		}
	}

	/**
	 * Warns when the one-line text is too long for the room the bus number leaves. The limit drops
	 * by one more character when bold is ticked. With no bus number the limit is 14, or 13 when
	 * bold; with one digit it is 12 or 11; with two digits, 11 or 10; with three, 10 or 9. A bus
	 * number longer than three characters is not checked. For example, bus "55", bold ticked and
	 * 11 characters is over 10, so the warning is shown.
	 */
	private void
	checkLength(EditText destinationText, EditText busNumberText, CheckBox checkBox) {
		String destinationString = destinationText.getText().toString();
		String busNumberString = busNumberText.getText().toString();

		if (busNumberString.isEmpty()) {
			if (checkBox.isChecked()) {
				if (destinationString.length() > 13) {
					mListener.longToast();
				}
			} else {
				if (destinationString.length() > 14) {
					mListener.longToast();
				}
			}
		} else if (!busNumberString.isEmpty() && busNumberString.length() == 1) {
			if (checkBox.isChecked()) {
				if (destinationString.length() > 11) {
					mListener.longToast();
				}
			} else {
				if (destinationString.length() > 12) {
					mListener.longToast();
				}
			}
		} else if (!busNumberString.isEmpty() && busNumberString.length() == 2) {
			if (checkBox.isChecked()) {
				if (destinationString.length() > 10) {
					mListener.longToast();
				}
			} else {
				if (destinationString.length() > 11) {
					mListener.longToast();
				}
			}
		} else if (!busNumberString.isEmpty() && busNumberString.length() == 3) {
			if (checkBox.isChecked()) {
				if (destinationString.length() > 9) {
					mListener.longToast();
				}
			} else {
				if (destinationString.length() > 10) {
					mListener.longToast();
				}
			}
		}
	}

	/**
	 * Each two-line field allows 24 characters, or 21 when bold is ticked. For example, 22
	 * characters with bold ticked shows the warning.
	 */
	private void
	checkSmallLength(EditText destinationText, CheckBox checkBox) {
		String destinationString = destinationText.getText().toString();
		if (checkBox.isChecked()) {
			if (destinationString.length() > 21) {
				mListener.longToast();
			}
		} else {
			if (destinationString.length() > 24) {
				mListener.longToast();
			}
		}
	}
}
