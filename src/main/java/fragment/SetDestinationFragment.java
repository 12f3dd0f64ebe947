/*
 * Picker screen listing the listener's destinations in a local copy, which can be sorted by slot
 * number or by target text, with the highlighted row tracked by the adapter. Confirming sends a
 * C:2 command for the highlighted destination through changeToDestination. If that destination is
 * already the selected one, the screen just closes. The off-duty row selects list entry 0 and
 * sends C:200. The code uses a slot number as an index into the listener's list, both for the
 * first highlight and in refreshList, which re-sorts the copy with the last chosen comparator and
 * moves the highlight to that slot's entry.
 */
package fragment;

import adapter.DestinationListViewAdapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import bluetooth.Destination;

import fi.weltato.mbs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SetDestinationFragment extends Fragment {
	public static String TAG = "SetDestinationFragment";
	SetDestinationListener mListener;
	private DestinationListViewAdapter mAdapter;
	private ArrayList<Destination> mDestinationList;
	/**
	 * The last sort order chosen; it stays null until a radio button is clicked, and refreshList
	 * then keeps the listener's order.
	 */
	private Comparator<Destination> mComparator;

	public class AlphabetComparator implements Comparator<Destination> {
		@Override
		public int compare(Destination obj1, Destination obj2) {
			// String.compareTo orders by character code, so targets starting in upper case sort
			// before those starting in lower case.
			return obj1.getTarget().compareTo(obj2.getTarget());
		}
	}

	public class NumberComparator implements Comparator<Destination> {
		@Override
		public int compare(Destination obj1, Destination obj2) {
			// Slot 3 against slot 8 gives -5, so lower slots come first.
			return obj1.getSlot() - obj2.getSlot();
		}
	}

	public interface SetDestinationListener {
		public Destination getSelectedDestination();
		public void setSelectedDestination(Destination destination);
		public void setDestinationLastUsed();
		public ArrayList<Destination> getDestinationList();
		public void changeToDestination(String number, boolean display);
		public void openEditDestinationDialog(int index);
		public void toast(String string);
		public int checkLogin();
		public void refreshSlot(int index);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (SetDestinationListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SetDestinationListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.fragment_set_destination, container, false);

		RelativeLayout containerOffDuty = (RelativeLayout) rootView.findViewById(R.id.containerOffDuty);
		containerOffDuty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Off duty selects the listener's first entry and sends 00 after the same C:2
				// prefix the confirm button uses.
				mListener.setSelectedDestination(mListener.getDestinationList().get(0));
				mListener.changeToDestination("C:200\r", true);
			}
		});

		RelativeLayout containerLastUsed = (RelativeLayout) rootView.findViewById(R.id.containerLastUsed);
		containerLastUsed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.setDestinationLastUsed();
			}
		});

		rootView.findViewById(R.id.buttonSlotPositive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Destination selected = mAdapter.getSelected();
				// Compared by reference: confirming the destination that is already selected sends
				// nothing and only closes the screen.
				if (mListener.getSelectedDestination() != selected) {
					mListener.setSelectedDestination(selected);
					mListener.changeToDestination("C:2" + selected.getFormatedSlot() + "\r", true);
				} else
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		rootView.findViewById(R.id.buttonSlotNegative).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		// NumberOrder radioButton
		rootView.findViewById(R.id.radioButtonNumberOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NumberComparator comparator = new NumberComparator();
				// Sorts the screen's own copy, so the listener's list keeps slot order.
				mComparator = comparator;
				// The selection stays with its destination, not with its row.
				Destination selected = mAdapter.getSelected();
				Collections.sort(mDestinationList, comparator);
				mAdapter.setSelected(mDestinationList.indexOf(selected));
				mAdapter.notifyDataSetChanged();
			}
		});

		// LetterOrder radioButton
		rootView.findViewById(R.id.radioButtonLetterOrder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlphabetComparator comparator = new AlphabetComparator();
				mComparator = comparator;
				Destination selected = mAdapter.getSelected();
				Collections.sort(mDestinationList, comparator);
				mAdapter.setSelected(mDestinationList.indexOf(selected));
				mAdapter.notifyDataSetChanged();
			}
		});

		// The adapter shows a copy of the listener's list, which refreshList brings up to date.
		mDestinationList = new ArrayList<Destination>(mListener.getDestinationList());
		mAdapter = new DestinationListViewAdapter(getActivity(), mDestinationList, this);
		// Highlights the row whose index equals the selected slot number, which is that slot's row
		// only while the copy is still in the listener's order.
		mAdapter.setSelected(mListener.getSelectedDestination().getSlot());
		ListView listView = (ListView) rootView.findViewById(R.id.listViewSlots);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap only moves the highlight; nothing is sent until the confirm button is
				// pressed.
				mAdapter.setSelected(position);
				mAdapter.notifyDataSetChanged();
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only login state 3 may edit. The dialog is opened by slot number rather than row
				// position, so it hits the right entry after sorting. Returning false reports the
				// long click as not consumed.
				if (mListener.checkLogin() == 3)
					mListener.openEditDestinationDialog(mAdapter.getItem(position).getSlot());
				else
					mListener.toast(getActivity().getString(R.string.unable_to_edit));
				return false;
			}
		});
		listView.setAdapter(mAdapter);
		// Scrolls by slot number as a row index; the fresh copy is still in slot order here.
		listView.setSelection(mListener.getSelectedDestination().getSlot());
		return rootView;
	}

	public void refreshList() {
		if (getView() != null && getActivity() != null && mAdapter != null) {
			// The selection stays with its slot, whose entry a refresh may replace and move.
			int selectedSlot = mAdapter.getSelected().getSlot();
			mDestinationList.clear();
			mDestinationList.addAll(mListener.getDestinationList());
			// Example: slot 4 highlighted with letter order active; after reloading and sorting,
			// the listener's entry at index 4 is looked up in the sorted copy, and its new row
			// index becomes the highlight.
			if (mComparator != null) Collections.sort(mDestinationList, mComparator);
			mAdapter.setSelected(mDestinationList.indexOf(mListener.getDestinationList().get(selectedSlot)));
			mAdapter.notifyDataSetChanged();
		}
	}

	public void refreshSlot(int slot) {
		// Passes the slot straight to the listener; the fragment keeps no per-slot state of its
		// own.
		mListener.refreshSlot(slot);
	}
}
