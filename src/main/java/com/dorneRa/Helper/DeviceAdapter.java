/*
 * Binds a list of Devicemodel entries to rows of the bluetooth_device_name layout, showing each
 * entry's Bluetooth device name and address. Each entry's numeric state is mapped to a progress
 * spinner and a status text, and paired entries also get a state icon. setData replaces the
 * adapter's contents and triggers a redraw. getView reuses row views through a cached ViewHolder.
 * Entries of the other-device type get the generic Bluetooth icon and no status text, overriding
 * whatever the state branch set.
 */
package com.dorneRa.Helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorneRa.R;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<Devicemodel> implements
        View.OnClickListener {

    /**
     * Type codes compared with Devicemodel.getType(); only type 0 gets state-dependent icons, type
     * 1 gets a fixed icon.
     */
    private static final int PAIRED_DEVICE = 0;
    private static final int OTHER_DEVICE = 1;
    private ArrayList<Devicemodel> dataSet;
    Context mContext;
    /**
     * State value that hides both the spinner and the status text in getView.
     */
    private static final int STATE_Not = 4;
    String name;
    // View lookup cache
    private static class ViewHolder {
        /**
         * Child views looked up once per inflated row and stored as the row's tag, so recycled
         * rows skip findViewById.
         */
        TextView txtName;
        ImageView imgcobra;
        ProgressBar pgstatus;
        TextView txtdeviceaddress, txtstatus;
    }

    public DeviceAdapter(ArrayList<Devicemodel> data, Context context) {
        // The passed list becomes the ArrayAdapter's backing store, and every row inflates
        // bluetooth_device_name.
        super(context, R.layout.bluetooth_device_name, data);
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public void onClick(View v) {

        // Expects the clicked view's tag to hold the row position as an Integer; any other tag
        // type throws ClassCastException here.
        int position = (Integer) v.getTag();
        Object object = getItem(position);
        Devicemodel single = (Devicemodel) object;

        v.getId();
    }

    public void setData(ArrayList<Devicemodel> albumsList) {
        // Copies the caller's list, then clears before addAll so the rows are replaced rather than
        // appended.
        this.dataSet = new ArrayList<>(albumsList);
        clear();
        addAll(this.dataSet);
        this.notifyDataSetChanged();
    }

    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Devicemodel album = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;

        // A null convertView means there is no recycled row, so a new one is inflated and its
        // holder is attached.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater layoutInflater = (LayoutInflater) LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.bluetooth_device_name, parent, false);
            viewHolder.txtName = convertView.findViewById(R.id.txtdevicename);
            viewHolder.imgcobra = convertView.findViewById(R.id.imgcobra);
            viewHolder.pgstatus = convertView.findViewById(R.id.pgstatus);
            viewHolder.txtdeviceaddress = convertView.findViewById(R.id.txtdeviceaddress);
            viewHolder.txtstatus = convertView.findViewById(R.id.txtDeviceStatus);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();

        }

        lastPosition = position;
         // Stored in a field that each getView call overwrites; devices reporting no name fall
         // back to a fixed label.
         name = album.getBtdevice().getName();
        if (name == null) {
            name = "Cobra Device";
        }
        viewHolder.txtName.setText(name);
        viewHolder.txtdeviceaddress.setText(album.getBtdevice().getAddress());

        // States 2, 5 and 6 show the spinner, 3 shows "connected", 0 shows "Disconnected", and 4
        // hides both; any other value leaves a recycled row's previous visibility as it was.
        switch (album.getState()) {
            case 2:
                if (album.getType() == PAIRED_DEVICE) {
                    viewHolder.imgcobra.setBackgroundResource(R.drawable.home_screen_devices);
                }

                viewHolder.pgstatus.setVisibility(View.VISIBLE);
                viewHolder.txtstatus.setVisibility(View.GONE);
                break;

            case 3:
                if (album.getType() == PAIRED_DEVICE) {
                    viewHolder.imgcobra.setBackgroundResource(R.drawable.home_screen_devices);
                }
                viewHolder.pgstatus.setVisibility(View.GONE);
                viewHolder.txtstatus.setText("connected");
                viewHolder.txtstatus.setVisibility(View.VISIBLE);
                break;

            case 5:
            case 6:
                if (album.getType() == PAIRED_DEVICE) {
                    viewHolder.imgcobra.setBackgroundResource(R.drawable.home_screen_devices);
                }
                viewHolder.pgstatus.setVisibility(View.VISIBLE);
                viewHolder.txtstatus.setVisibility(View.GONE);
                break;

            case STATE_Not:
                if (album.getType() == PAIRED_DEVICE) {
                    viewHolder.imgcobra.setBackgroundResource(R.drawable.ic_pair_device_disconnected);
                }
                viewHolder.pgstatus.setVisibility(View.GONE);
                viewHolder.txtstatus.setVisibility(View.GONE);

                break;
            case 0:
                if (album.getType() == PAIRED_DEVICE) {
                    viewHolder.imgcobra.setBackgroundResource(R.drawable.ic_pair_device_disconnected);
                }
                viewHolder.pgstatus.setVisibility(View.GONE);
                viewHolder.txtstatus.setText("Disconnected");
                viewHolder.txtstatus.setVisibility(View.VISIBLE);
                break;
        }

        // Runs after the switch so it overrides the status visibility and icon chosen there.
        if (album.getType() == OTHER_DEVICE) {
            viewHolder.txtstatus.setVisibility(View.GONE);
            viewHolder.imgcobra.setBackgroundResource(R.drawable.ic_device_bt_icon);
        }

        // Return the completed view to render on screen
        return convertView;
    }
}
