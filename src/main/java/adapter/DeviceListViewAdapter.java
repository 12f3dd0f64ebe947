/*
 * Renders paired Bluetooth devices as one row each, showing name and address, and marks one row as
 * selected by its index. getView reuses rows through a ViewHolder and gives the selected row a
 * different background and text colour. setSelected moves the index and the list must be redrawn
 * afterwards; getSelected returns the device at that index.
 */
package adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bluetooth.BTDevice;

import fi.weltato.mbs.R;

import java.util.ArrayList;

public class DeviceListViewAdapter extends ArrayAdapter<BTDevice> {
	private final Activity context;
	private final ArrayList<BTDevice> list;
	/**
	 * Starts at 0, so the first device counts as selected before any tap; getSelected therefore
	 * returns null only for an empty list or a negative index.
	 */
	private int mSelectedIndex;
	
	private static class ViewHolder {
		TextView textViewDeviceName;
		RelativeLayout relativeLayoutContainer;
	}
	
	public DeviceListViewAdapter(Activity context, ArrayList<BTDevice> list) {
		super(context, R.layout.listview_row_device, list);
		this.list = list;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BTDevice device = list.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.listview_row_device, parent, false);
			viewHolder.textViewDeviceName = (TextView) convertView.findViewById(R.id.textViewDeviceName);
			viewHolder.relativeLayoutContainer = (RelativeLayout) convertView.findViewById(R.id.listViewRowContainer);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.textViewDeviceName.setText(device.getFullName());
		// Reference comparison with the selected entry; the index must be a valid position while
		// rows are drawn.
		if (device == list.get(mSelectedIndex)) {
			viewHolder.relativeLayoutContainer.setBackgroundResource(R.drawable.dialog_background);
			viewHolder.textViewDeviceName.setTextColor(Color.parseColor("#009FE3"));
		} else {
			viewHolder.relativeLayoutContainer.setBackgroundResource(R.drawable.dialog_grey_background);
			viewHolder.textViewDeviceName.setTextColor(Color.parseColor("#ECECEC"));
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BTDevice getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/** Sets currently selected item from list */
	public void setSelected(int index) {
		// There is no range check here; callers redraw afterwards, as DeviceListDialog does with
		// notifyDataSetChanged.
		mSelectedIndex = index;
	}
	
	/** Return currently selected item from list */
	public BTDevice getSelected() {
		BTDevice d = null;
		if (list != null) {
			if (list.size() > 0 && mSelectedIndex > -1) {
				d = list.get(mSelectedIndex);
			}
		}
		return d;
	}
}
