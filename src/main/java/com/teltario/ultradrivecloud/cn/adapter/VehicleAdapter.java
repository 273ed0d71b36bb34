/*
 * Binds a list of vehicle names into item_vehicle cards, optionally paired by index with device
 * IDs and vehicle IDs. Each card and its Connect button are styled from the Bluetooth state
 * reported by BleDeviceConnectUtil and from values kept in MMKV. A card tap opens
 * GuestManagerActivity for result with request code 1003 when isOwnerList is true, and the
 * Connect, Share and Unbind buttons report to one onItemClickListener. The lists are matched only
 * by position, so index i of each must describe the same vehicle; a null or shorter ID list leaves
 * later rows without that ID.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.ui.BleDeviceConnectUtil;
import com.teltario.ultradrivecloud.cn.ui.GuestManagerActivity;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class VehicleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Drives the row count; the two ID lists are optional and indexed by the same position.
     */
    private List<String> mVehicleList;
    private List<String> mDeviceIdList; // 设备ID列表
    private List<String> mVehicleIdList; // 车辆id列表
    private Context mContext;
    /**
     * Besides Share visibility, this also decides whether tapping the card opens
     * GuestManagerActivity.
     */
    private boolean isOwnerList; // true: 显示分享按钮; false: 不显示分享按钮
    
    /**
     * Only names are set, so every row takes the branch without a device ID in onBindViewHolder.
     */
    public VehicleAdapter(Context context, List<String> vehicleList) {
        this.mVehicleList = vehicleList;
        this.mContext = context;
        this.isOwnerList = true;
    }

    public VehicleAdapter(Context context, List<String> vehicleList, List<String> deviceIdList) {
        this.mVehicleList = vehicleList;
        this.mDeviceIdList = deviceIdList;
        this.mContext = context;
        this.isOwnerList = true;
    }

    /**
     * Passing false hides Share, shows the vBtnTail placeholder in its place and stops card taps
     * from opening the guest manager.
     */
    public VehicleAdapter(Context context, List<String> vehicleList, List<String> deviceIdList, boolean isOwnerList) {
        this.mVehicleList = vehicleList;
        this.mDeviceIdList = deviceIdList;
        this.mContext = context;
        this.isOwnerList = isOwnerList;
    }

    public VehicleAdapter(Context context, List<String> vehicleList, List<String> deviceIdList, List<String> vehicleIdList) {
        this.mVehicleList = vehicleList;
        this.mDeviceIdList = deviceIdList;
        this.mVehicleIdList = vehicleIdList;
        this.mContext = context;
        this.isOwnerList = true;
    }

    public VehicleAdapter(Context context, List<String> vehicleList, List<String> deviceIdList, List<String> vehicleIdList, boolean isOwnerList) {
        this.mVehicleList = vehicleList;
        this.mDeviceIdList = deviceIdList;
        this.mVehicleIdList = vehicleIdList;
        this.mContext = context;
        this.isOwnerList = isOwnerList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        String vehicleName = mVehicleList.get(position);
        itemHolder.mVehicleName.setText(vehicleName);

        // 显示设备ID
        if (mDeviceIdList != null && position < mDeviceIdList.size()) {
            // The size check lets the ID list be shorter than the name list; e.g. 3 names with 2
            // IDs bind the third row through the else branch.
            String deviceId = mDeviceIdList.get(position);
            itemHolder.mDeviceId.setText(""+deviceId);

            // 检查设备连接状态
            boolean isConnected = isDeviceConnected(deviceId);
            // A connection attempt is shown only on the row whose device ID equals the stored
            // targetDeviceId while the stored isConnecting flag is true; other rows keep the plain
            // Connect look during that attempt.
            boolean isConnecting = MMKV.defaultMMKV().getBoolean("isConnecting", false);
            String targetDeviceId = MMKV.defaultMMKV().decodeString("targetDeviceId","");
            boolean isThisDeviceConnecting = isConnecting && deviceId.equals(targetDeviceId);

            // The card background and title colour depend only on isConnected, not on an attempt
            // in progress.
            if (isConnected) {
                // 已连接状态：绿色背景，标题连接色，ID灰色
                itemHolder.mLlyt.setBackgroundResource(R.drawable.bg_input_login_green);
                itemHolder.mVehicleName.setTextColor(mContext.getResources().getColor(R.color.vehicle_connected_text));
                itemHolder.mDeviceId.setTextColor(mContext.getResources().getColor(R.color.gray));
            } else {
                // 未连接状态：默认背景，标题主色，ID灰色
                itemHolder.mLlyt.setBackgroundResource(R.drawable.bg_input_login);
                itemHolder.mVehicleName.setTextColor(mContext.getResources().getColor(R.color.text_primary));
                itemHolder.mDeviceId.setTextColor(mContext.getResources().getColor(R.color.gray));
            }

            // 根据连接状态更新按钮状态（无论连接还是未连接都要执行）
            if (isThisDeviceConnecting || isConnected) {
                // 正在连接中或已连接：灰色背景
                itemHolder.btnConnect.setBackgroundResource(R.drawable.bg_btn_gray_solid);
                // When a row is both connected and the connection target, the label prefers
                // Connecting; either way the button turns gray.
                if (isThisDeviceConnecting) {
                    itemHolder.btnConnect.setText(R.string.text_ConnectingDots);
                } else {
                    itemHolder.btnConnect.setText(R.string.text_Connected);
                }
                itemHolder.btnConnect.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                // 未连接状态：绿色背景
                itemHolder.btnConnect.setBackgroundResource(R.drawable.bg_btn_green);
                itemHolder.btnConnect.setText(R.string.text_Connect);
                itemHolder.btnConnect.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            itemHolder.btnShare.setBackgroundResource(R.drawable.bg_btn_green);
            itemHolder.btnShare.setTextColor(mContext.getResources().getColor(R.color.white));
            itemHolder.btnUnbind.setBackgroundResource(R.drawable.bg_btn_gray_solid);
            itemHolder.btnUnbind.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            // Rows without a device ID get the unconnected card and a green Connect button.
            itemHolder.mDeviceId.setText("");
            itemHolder.mLlyt.setBackgroundResource(R.drawable.bg_input_login);
            itemHolder.mVehicleName.setTextColor(mContext.getResources().getColor(R.color.text_primary));
            itemHolder.btnConnect.setBackgroundResource(R.drawable.bg_btn_green);
            itemHolder.btnConnect.setText(R.string.text_Connect);
        }

        // Listeners are reattached on every bind, so each closure captures this bind's position
        // and vehicleName.
        itemHolder.itemView.setOnClickListener(view -> {
            if (isOwnerList && !SystemUtil.isFastDoubleClick()) {
                // The launch casts mContext to Activity, so the adapter must be built with an
                // Activity context; deviceId and vehicleId extras are added only when those lists
                // reach this position.
                Intent intent = new Intent(mContext,GuestManagerActivity.class);
                intent.putExtra("vehicleName", vehicleName);
                if (mDeviceIdList != null && position < mDeviceIdList.size()) {
                    intent.putExtra("deviceId", mDeviceIdList.get(position));
                }
                if (mVehicleIdList != null && position < mVehicleIdList.size()) {
                    intent.putExtra("vehicleId", mVehicleIdList.get(position));
                }
                ((Activity) mContext).startActivityForResult(intent, 1003);
            }
        });

        // 设置连接按钮点击事件
        itemHolder.btnConnect.setOnClickListener(view -> {
            // With no device ID for this row, the listener receives an empty string as deviceId.
            if (!SystemUtil.isFastDoubleClick() && null != mOnItemClickListener) {
                String deviceId = "";
                if (mDeviceIdList != null && position < mDeviceIdList.size()) {
                    deviceId = mDeviceIdList.get(position);
                }

                // 检查设备连接状态，只有未连接的设备才能被连接
                boolean isConnected = isDeviceConnected(deviceId);
                // The state is checked again at tap time rather than taken from the label drawn at
                // bind; onItemClick fires unless this device is the connected one, so a row
                // showing Connecting still fires it.
                if (!isConnected) {
                    mOnItemClickListener.onItemClick(position, vehicleName, deviceId);
                }
            }
        });

        // 根据isOwnerList控制分享按钮和占位的显示/隐藏
        if (isOwnerList) {
            // Share and the vBtnTail placeholder swap visibility so the button row keeps its
            // spacing.
            itemHolder.btnShare.setVisibility(View.VISIBLE);
            itemHolder.vBtnTail.setVisibility(View.GONE);
            // 设置分享按钮点击事件
            itemHolder.btnShare.setOnClickListener(view -> {
                if (!SystemUtil.isFastDoubleClick() && null != mOnItemClickListener) {
                    String deviceId = "";
                    if (mDeviceIdList != null && position < mDeviceIdList.size()) {
                        deviceId = mDeviceIdList.get(position);
                    }
                    mOnItemClickListener.onShareClick(position, vehicleName, deviceId);
                }
            });
        } else {

            itemHolder.btnShare.setVisibility(View.GONE);
            itemHolder.vBtnTail.setVisibility(View.VISIBLE);

        }

        // 设置解绑按钮点击事件
        itemHolder.btnUnbind.setOnClickListener(view -> {
            // Unbind passes only position and name, never a device ID.
            if (!SystemUtil.isFastDoubleClick() && null != mOnItemClickListener) {
                mOnItemClickListener.onUnbindClick(position, vehicleName);
            }
        });
    }

    /**
     * 检查设备是否已连接
     */
    private boolean isDeviceConnected(String deviceId) {
        // Returns true only when BleDeviceConnectUtil reports a live connection and the stored
        // deviceSn equals deviceId. Any exception, such as a null deviceId reaching equals, yields
        // false, so binding goes on.
        try {
            // 检查BLE设备是否连接
            BleDeviceConnectUtil util = BleDeviceConnectUtil.getInstance();

            if (util.getDevConnectState()) {
                // 检查当前连接的设备是否是目标设备
                String currentDeviceId = MMKV.defaultMMKV().decodeString("deviceSn", "");
                boolean isTargetDevice = deviceId.equals(currentDeviceId);
                return isTargetDevice;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout mLlyt;
        TextView mVehicleName;
        TextView mDeviceId; // 设备ID
        TextView btnConnect;
        TextView btnShare;
        TextView btnUnbind;
        View vBtnTail; // 占位按钮

        public ItemViewHolder(View view) {
            super(view);
            mLlyt = view.findViewById(R.id.rlyt_item);
            mVehicleName = view.findViewById(R.id.tv_vehicle_name);
            mDeviceId = view.findViewById(R.id.tv_device_id);
            btnConnect = view.findViewById(R.id.btn_connect);
            btnShare = view.findViewById(R.id.btn_share);
            btnUnbind = view.findViewById(R.id.btn_unbind);
            vBtnTail = view.findViewById(R.id.v_btn_tail);
        }
    }

    /**
     * Shared by all three button callbacks; while it is null, Connect, Share and Unbind taps do
     * nothing, but the card tap still works because it does not use it.
     */
    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener {
        void onItemClick(int position, String vehicleName, String deviceId);
        void onShareClick(int position, String vehicleName, String deviceId);
        void onUnbindClick(int position, String vehicleName);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null name list counts as zero rows, so onBindViewHolder is never asked to read it.
        return mVehicleList==null?0:mVehicleList.size();
    }
}
