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

import fi.cafo.mbs.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SetDestinationFragment extends Fragment {

    public static String TAG = "SetDestinationFragment";
    private ArrayList<Destination> mDestinationList;
    SetDestinationListener mListener;
    private DestinationListViewAdapter mAdapter;

    public interface SetDestinationListener {
        void changeToDestination(String indexString, boolean display);
        void setDestinationLastUsed();
        void setSelectedDestination(Destination destination);
        Destination getSelectedDestination();
        void toast(String string);
        void openEditDestinationDialog(int position);
        ArrayList<Destination> getDestinationList();
        int checkLogin();
        void refreshSlot(int index);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SetDestinationListener; otherwise attaching fails
            // with a message naming that activity.
            mListener = (SetDestinationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SetDestinationListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_set_destination, container, false);

        // Set up Set Off Duty button.
        RelativeLayout buttonOffDuty = (RelativeLayout) view.findViewById(R.id.containerOffDuty);
        buttonOffDuty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Off Duty always selects the first entry of the listener's list, so that list
                // must be non-empty and hold the off-duty destination at index 0.
                SetDestinationFragment.this.mListener.setSelectedDestination(SetDestinationFragment.this.mListener.getDestinationList().get(0));
                SetDestinationFragment.this.mListener.changeToDestination("C:200\r", true);
            }
        });

        // Set up Last Used button.
        RelativeLayout buttonLastUsed = (RelativeLayout) view.findViewById(R.id.containerLastUsed);
        buttonLastUsed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.setDestinationLastUsed();
            }
        });

        // Set up Slot change Positive button.
        view.findViewById(R.id.buttonSlotPositive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Destination destination = mAdapter.getSelected();

                // Compares by reference: only a different object sends a change command, and
                // choosing the already selected destination just closes the screen.
                if (SetDestinationFragment.this.mListener.getSelectedDestination() != destination) {
                    SetDestinationFragment.this.mListener.setSelectedDestination(destination);
                    // The command is "C:2" followed by the formatted slot and a carriage return,
                    // matching the fixed "C:200\r" used for Off Duty.
                    SetDestinationFragment.this.mListener.changeToDestination("C:2" + destination.getFormatedSlot() + "\r", true);
                } else
                    getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Set up Slot change Negative button.
        view.findViewById(R.id.buttonSlotNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // Set up list ordering radio buttons.
        // Set up order by Number radio button.
        view.findViewById(R.id.radioButtonNumberOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NumberComparator comparator = new NumberComparator();
                // Sorts the listener's own list object in place, so the new order is also seen by
                // every other holder of that list.
                Collections.sort(mDestinationList, comparator);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Set up order by Letter radio button.
        view.findViewById(R.id.radioButtonLetterOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphabetComparator comparator = new AlphabetComparator();
                Collections.sort(mDestinationList, comparator);
                mAdapter.notifyDataSetChanged();
            }
        });

        // Set up the list of slots.
        mDestinationList = mListener.getDestinationList();
        mAdapter = new DestinationListViewAdapter(getActivity(), mDestinationList, this);
        // The stored selection is set from the selected destination's slot, while clicks below set
        // it from the list position; the two agree only while each slot equals its index.
        mAdapter.setSelected(mListener.getSelectedDestination().getSlot());
        ListView list = (ListView) view.findViewById(R.id.listViewSlots);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mAdapter.setSelected(position);
                mAdapter.notifyDataSetChanged();
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Editing is offered only when the login check returns 3; any other value shows
                // the unable-to-edit message.
                if (mListener.checkLogin() == 3)
                    mListener.openEditDestinationDialog(position);
                else
                    mListener.toast(getActivity().getString(R.string.unable_to_edit));
                // Returning false leaves the long press unconsumed, so the normal item click can
                // still follow.
                return false;
            }
        });
        list.setAdapter(mAdapter);
        // Scrolls by slot number as a row index, which points at the wrong row after the list has
        // been re-sorted.
        list.setSelection(mListener.getSelectedDestination().getSlot());

        return view;
    }

    public void refreshList() {
        // Called from outside, possibly before the view exists or after detaching, so it does
        // nothing until the adapter and view are in place.
        if (getView() != null && getActivity() != null && mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    public void refreshSlot(int slot) {
        mListener.refreshSlot(slot);
    }

    public class AlphabetComparator implements Comparator<Destination> {
        @Override
        public int compare(Destination t1, Destination t2) {
            // Orders by target name with String.compareTo, so it is case-sensitive, and a null
            // target on the left throws.
            return t1.getTarget().compareTo(t2.getTarget());
        }
    }

    public class NumberComparator implements Comparator<Destination> {
        @Override
        public int compare(Destination t1, Destination t2) {
            // Subtraction order is only safe while slot numbers stay small; values far apart near
            // the int limits would overflow and flip the sign.
            return t1.getSlot() - t2.getSlot();
        }
    }
}
