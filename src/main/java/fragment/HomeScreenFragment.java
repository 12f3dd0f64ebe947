package fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bluetooth.Destination;

import fi.weltato.mbs.R;

/**
 * Home screen showing the current destination and its display mode (D, A or S); the hosting
 * activity must implement HomeScreenListener.
 */
public class HomeScreenFragment extends Fragment {
	public static String TAG = "HomeScreenFragment";
	HomeScreenListener mListener;
	private Destination mSelected;
	private CheckBox mCurrentSelected;
	/**
	 * Starts true so the first checked-change event, caused by setting the box programmatically,
	 * does not send a command; every event then clears it.
	 */
	private boolean ignoreCheckBoxChange = true;

	public interface HomeScreenListener {
		public Destination getSelectedDestination();
		public void setNewDestination(Destination d);
		public void createSetDestinationFragment();
		public void getCurrentDestination();
		public void changeNextDestination(boolean isLeft);
		public void writeToSlot(String s);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (HomeScreenListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement HomeScreenListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_home_screen, container, false);

		final CheckBox checkBoxDefault = (CheckBox) rootView.findViewById(R.id.checkBoxDefault);
		checkBoxDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only a user tick sends a command; the flag suppresses the single change made by
				// changeCurrentDestination.
				if (isChecked && !ignoreCheckBoxChange) {
					changeScrollingOption("D");
					mCurrentSelected = checkBoxDefault;
				}
				ignoreCheckBoxChange = false;
			}
		});

		final CheckBox checkBoxAlternatingText = (CheckBox) rootView.findViewById(R.id.checkBoxAlternatingText);
		checkBoxAlternatingText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !ignoreCheckBoxChange) {
					changeScrollingOption("A");
					mCurrentSelected = checkBoxAlternatingText;
				}
				ignoreCheckBoxChange = false;
			}
		});

		final CheckBox checkBoxScrolling = (CheckBox) rootView.findViewById(R.id.checkBoxScrolling);
		checkBoxScrolling.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked && !ignoreCheckBoxChange) {
					changeScrollingOption("S");
					mCurrentSelected = checkBoxScrolling;
				}
				ignoreCheckBoxChange = false;
			}
		});

		RelativeLayout containerDestionations = (RelativeLayout) rootView.findViewById(R.id.containerDestionations);
		containerDestionations.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.createSetDestinationFragment();
			}
		});

		rootView.findViewById(R.id.imageViewLeftArrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.changeNextDestination(false);
			}
		});
		rootView.findViewById(R.id.imageViewRightArrow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.changeNextDestination(true);
			}
		});
		return rootView;
	}

	/**
	 * Clearing the boxes fires their listeners with isChecked false, which never sends a command.
	 */
	private void unCheckAll() {
		CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
		CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
		CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);
		checkBoxDefault.setChecked(false);
		checkBoxAlternatingText.setChecked(false);
		checkBoxScrolling.setChecked(false);
	}

	/**
	 * Sends the mode change for the selected slot, then saves it and redraws; nothing happens when
	 * no destination is selected.
	 */
	private void changeScrollingOption(String m) {
		if (mSelected != null) {
			unCheckLast();
			String slot = null;
			// Slot is zero-padded to two digits, so slot 7 gives "07" and the command begins
			// "C:407".
			if (mSelected.getSlot() < 10)
				slot = "0" + mSelected.getSlot();
			else
				slot = mSelected.getSlot() + "";
			
			// Target and alt text A are each padded to 16 characters; an empty or null value
			// yields the literal "null" in the command.
			mListener.writeToSlot("C:4" + slot + m + generateEmptySpaces(mSelected.getTarget(), 15)
					+ generateEmptySpaces(mSelected.getAltTextA(), 15) + mSelected.getAltTextB() + "\r");
			mSelected.setAction(m);
			mListener.setNewDestination(mSelected);
			changeCurrentDestination(mSelected);
		}
	}

	/**
	 * Toggles the previously ticked box rather than forcing it off.
	 */
	private void unCheckLast() {
		if (mCurrentSelected != null) {
			mCurrentSelected.setChecked(!mCurrentSelected.isChecked());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no selection yet, the activity is asked to fetch the current destination, which is
		// expected to come back through changeCurrentDestination.
		mSelected = mListener.getSelectedDestination();
		if (mSelected != null)
			changeCurrentDestination(mSelected);
		else
			mListener.getCurrentDestination();
	}

	public void changeCurrentDestination(Destination d) {
		// Ignored when the view is not created yet, so early callbacks are dropped.
		if (d == null || getView() == null)
			return;
		TextView textViewFirstPlace = (TextView) getView().findViewById(R.id.textViewFirstPlace);
		TextView textViewB = (TextView) getView().findViewById(R.id.textViewB);
		TextView textViewSecondPlace = (TextView) getView().findViewById(R.id.textViewSecondPlace);
		TextView textViewSlotNumber = (TextView) getView().findViewById(R.id.textViewSlotNumber);
		CheckBox checkBoxDefault = (CheckBox) getView().findViewById(R.id.checkBoxDefault);
		CheckBox checkBoxAlternatingText = (CheckBox) getView().findViewById(R.id.checkBoxAlternatingText);
		CheckBox checkBoxScrolling = (CheckBox) getView().findViewById(R.id.checkBoxScrolling);

		textViewFirstPlace.setText(d.getTarget());
		textViewSlotNumber.setText(d.getSlot() + ".");
		unCheckAll();
		mSelected = d;
		// Set after unCheckAll so only the following setChecked(true) is suppressed.
		ignoreCheckBoxChange = true;
		// An action other than D, A or S leaves every box unchecked and the second-line views
		// unchanged.
		if (d.getAction().equals("D")) {
			checkBoxDefault.setChecked(true);
			textViewB.setVisibility(View.GONE);
			textViewSecondPlace.setVisibility(View.GONE);
		}
		else if (d.getAction().equals("A")) {
			checkBoxAlternatingText.setChecked(true);
			textViewSecondPlace.setText(d.getAltTextA());
			textViewB.setText("B");
			textViewB.setVisibility(View.VISIBLE);
			textViewSecondPlace.setVisibility(View.VISIBLE);
		}
		else if (d.getAction().equals("S")) {
			checkBoxScrolling.setChecked(true);
			textViewSecondPlace.setText(d.getAltTextB());
			textViewB.setText("C");
			textViewB.setVisibility(View.VISIBLE);
			textViewSecondPlace.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Pads with spaces until the length exceeds count, so a 3-character text with count 15 becomes
	 * 16 characters; longer text is returned unchanged.
	 */
	private String generateEmptySpaces(String txt, int count) {
		if (txt == null || txt.isEmpty() || count <= 0)
			return null;

		while (txt.length() <= count) {
			txt += " ";
		}

		return txt;
	}

}
