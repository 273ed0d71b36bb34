/*
 * Lists raw BluetoothDevice results, one row each, with the name (or a localized fallback) and the
 * address. A row tap reports the bound position and device to the registered listener, unless
 * SystemUtil.isFastDoubleClick flags it as a repeat.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * May be null; getItemCount then reports 0 rows instead of throwing.
     */
    private List<BluetoothDevice> mBluetoothDevices;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener {
        void onItemClick(int position, BluetoothDevice bluetoothDevice);
    }

    public BluetoothDeviceAdapter(Context context, List<BluetoothDevice> bluetoothDevices) {
        this.mBluetoothDevices = bluetoothDevices;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_device, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        BluetoothDevice device = mBluetoothDevices.get(position);

        // Only a null name is replaced with the resource string; an empty name is shown as is.
        String deviceName = device.getName();
        if (deviceName == null) {
            deviceName = mContext.getString(R.string.unknown_device);
        }
        String deviceAddress = device.getAddress();

        viewHolder.mDeviceName.setText(deviceName);
        viewHolder.mDeviceAddress.setText(deviceAddress);

        // The position passed on is the one captured at bind time, so it matches the list only as
        // it was then.
        viewHolder.itemView.setOnClickListener(v -> {
            if (!SystemUtil.isFastDoubleClick()) {
                // A tap with no listener registered does nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position, device);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (mBluetoothDevices == null) {
            return 0;
        }
        return mBluetoothDevices.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mLlyt;
        TextView mDeviceName;
        TextView mDeviceAddress;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mLlyt = itemView.findViewById(R.id.rlyt_item);
            mDeviceName = itemView.findViewById(R.id.tv_device_name);
            mDeviceAddress = itemView.findViewById(R.id.tv_device_address);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
