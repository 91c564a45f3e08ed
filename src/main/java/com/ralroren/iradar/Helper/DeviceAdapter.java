/*
 * Renders a list of Devicemodel entries as rows showing a Bluetooth device's name, address and
 * connection status. getView inflates the bluetooth_device_name layout only when no recycled row
 * is given, and keeps that row's child views in a ViewHolder stored as the row's tag, so later
 * binds skip the lookups. The status comes from each model's own state, except for the row whose
 * address matches the device held in BTData, which shows BTManager's current state instead.
 * setData replaces the whole contents and asks the list to redraw.
 */
package com.ralroren.iradar.Helper;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralroren.iradar.R;
import com.ralroren.iradar.bluetooth.BTData;
import com.ralroren.iradar.bluetooth.BTManager;

import java.util.ArrayList;

public class DeviceAdapter extends ArrayAdapter<Devicemodel> implements View.OnClickListener {

    Context mContext;

    private ArrayList<Devicemodel> dataSet;

    private int lastPosition = -1;

    /**
     * The same list is passed to ArrayAdapter and kept in dataSet, so the adapter reads and
     * changes the caller's list directly.
     */
    public DeviceAdapter(ArrayList<Devicemodel> data, Context context) {
        super(context, R.layout.bluetooth_device_name, data);
        this.dataSet = data;
        this.mContext=context;

    }

    @Override
    public void onClick(View v) {

        int position=(Integer) v.getTag();
        Object object= getItem(position);
        Devicemodel dataModel=(Devicemodel)object;

        switch (v.getId())
        {
            case R.id.txtDeviceStatus:
                break;
        }
    }

    // View lookup cache
    private static class ViewHolder {
        TextView txtName;
        TextView txtdeviceaddress;
        ImageView info;
        ProgressBar pgstatus;
        TextView txtstatus;
    }
    /**
     * The copy is taken before clear() because clear() empties the backing list; if albumsList is
     * that list, for example the three-device list given to the constructor, the copy still holds
     * the three devices and addAll puts them back.
     */
    public void setData(ArrayList<Devicemodel> albumsList) {
        dataSet = new ArrayList<>(albumsList);
        clear();
        addAll(dataSet);
        notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        Devicemodel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {

            viewHolder = new ViewHolder();
            // attachToRoot is false because the list view adds the returned row itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.bluetooth_device_name, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtdevicename);
            viewHolder.pgstatus=(ProgressBar)convertView.findViewById(R.id.pgstatus);
            viewHolder.txtdeviceaddress=(TextView)convertView.findViewById(R.id.txtdeviceaddress);
            viewHolder.txtstatus=(TextView) convertView.findViewById(R.id.txtDeviceStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        lastPosition = position;

        viewHolder.txtName.setText(dataModel.getBtdevice().getName());
        viewHolder.txtdeviceaddress.setText(dataModel.getBtdevice().getAddress());
        int fetchStatus=dataModel.getState();
        // The currently selected device shows the live state of the Bluetooth manager
        if (BTData.getBtDevice() != null && BTData.getBtDevice().getAddress().equals(dataModel.getBtdevice().getAddress())) {
            fetchStatus=BTManager.getState();
        }
        // State 0 shows red text and state 3 shows blue text with the spinner hidden, while states
        // 2 and 4 show only the spinner; any other value has no branch, so a reused row keeps the
        // widget settings from its previous bind.
        switch (fetchStatus){
            case 0:
                viewHolder.pgstatus.setVisibility(ProgressBar.GONE);
                viewHolder.txtstatus.setText("Disconnected");
                viewHolder.txtstatus.setTextColor(Color.RED);
                viewHolder.txtstatus.setVisibility(TextView.VISIBLE);
                break;
            case 3:
                viewHolder.pgstatus.setVisibility(ProgressBar.GONE);
                viewHolder.txtstatus.setText("connected");
                viewHolder.txtstatus.setTextColor(Color.BLUE);
                viewHolder.txtstatus.setVisibility(TextView.VISIBLE);
                break;
            case 2:
                viewHolder.pgstatus.setVisibility(ProgressBar.VISIBLE);
                viewHolder.txtstatus.setVisibility(TextView.GONE);
                break;
            case 4:
                viewHolder.pgstatus.setVisibility(ProgressBar.VISIBLE);
                viewHolder.txtstatus.setVisibility(TextView.GONE);
                break;
        }
        // Logged on every bind, pairing the row position with both the model's stored state and
        // the manager's live state.
        Log.d("BluetoothManagerstate","disconnect"+"adapterPosition" + position +"Data Model State" +dataModel.getState()+ "Btmanager state" +BTManager.getState());
        // Return the completed view to render on screen
        return convertView;
    }
}
