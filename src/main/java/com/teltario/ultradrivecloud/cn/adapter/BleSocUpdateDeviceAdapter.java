/*
 * Binds a caller-owned list of DeviceModel entries to rows for a firmware update screen, each
 * showing a name, an optional version subtitle, a signal bar and one action. Every bind resets the
 * row's click wiring, then picks one of three states from the model flags: connecting (all actions
 * off), connected (update enabled), or not connected (connect enabled only when a BluetoothDevice
 * is present). Taps disable the tapped area at once and are forwarded to the ActionListener, if
 * one is set. The adapter never reloads data itself, so the caller must change the list and the
 * model flags and then notify it.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.DeviceModel;

import java.util.List;

/**
 * BLE SOC 升级设备列表适配器
 * 设备名 + 版本副标题 + 信号指示 + 连接/更新操作
 */
public class BleSocUpdateDeviceAdapter extends RecyclerView.Adapter<BleSocUpdateDeviceAdapter.ItemViewHolder> {
    private static final String TAG = "BleSocUpdateDeviceAdapter";
    
    /**
     * Held by reference, not copied: getItemCount reads its size on every call, so any change the
     * caller makes must be followed by a notify call.
     */
    private final List<DeviceModel> devices;
    /**
     * Stays null until setActionListener runs; both click handlers check for null, so a tap before
     * then only disables the tapped area.
     */
    private ActionListener actionListener;
    private final Context context;
    
    /**
     * 操作监听接口（连接和升级）
     */
    public interface ActionListener {
        void onConnectClick(DeviceModel device);
        void onUpdateClick(DeviceModel device);
    }
    
    /**
     * The context is used only to resolve the progress tint color.
     */
    public BleSocUpdateDeviceAdapter(Context context, List<DeviceModel> devices) {
        this.context = context;
        this.devices = devices;
    }
    
    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }
    
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_ble_soc_update_device, parent, false);
        return new ItemViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        DeviceModel device = devices.get(position);

        // Holders are recycled, and the connecting branch sets no listener while the connected
        // branch sets only the update one. Without this reset, a reused row could keep another
        // device's connect or update listener.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setClickable(false);
        holder.itemView.setFocusable(false);
        holder.layoutContainer.setOnClickListener(null);
        holder.layoutContainer.setClickable(false);
        holder.layoutContainer.setFocusable(false);
        holder.touchConnectArea.setOnClickListener(null);
        holder.touchUpdateArea.setOnClickListener(null);

        // 设备名
        String displayName = !TextUtils.isEmpty(device.displayName)
                ? device.displayName
                : (device.device != null && !TextUtils.isEmpty(device.device.getName())
                ? device.device.getName() : "Unknown Device");
        // Falls back from displayName to the BluetoothDevice name, then to a fixed label. For
        // example, an empty displayName with a null device shows "Unknown Device".
        holder.tvDeviceName.setText(displayName);

        // 信号指示
        updateSignalProgress(holder.progressBar, device.rssi);
        // Signal strength is shown only while the device is not connected.
        holder.progressBar.setVisibility(device.isConnected ? View.GONE : View.VISIBLE);

        // 版本副标题
        String displayVersion = buildDisplayVersion(device.firmwareVersion);
        // An empty result means the version is missing or has no digit. The text is also cleared
        // so a recycled row keeps no old version.
        if (!TextUtils.isEmpty(displayVersion)) {
            holder.tvDeviceDetail.setVisibility(View.VISIBLE);
            holder.tvDeviceDetail.setText(displayVersion);
        } else {
            holder.tvDeviceDetail.setVisibility(View.GONE);
            holder.tvDeviceDetail.setText("");
        }

        // Connecting 中
        if (device.isConnecting) {
            // While connecting, the connect action is off and update is hidden; the early return
            // leaves both touch areas without listeners, thanks to the reset above.
            holder.btnConnect.setText("Connecting...");
            holder.btnConnect.setEnabled(false);
            holder.btnConnect.setBackgroundResource(R.drawable.bg_ble_soc_action_button_disabled);
            holder.touchConnectArea.setEnabled(false);
            holder.touchUpdateArea.setVisibility(View.GONE);
            return;
        }

        // 已连接 -> Connected（可点击更新）
        if (device.isConnected) {
            // When connected, connect is shown as done and the update area becomes the only live
            // action.
            holder.btnConnect.setText("Connected");
            holder.btnConnect.setEnabled(false);
            holder.btnConnect.setBackgroundResource(R.drawable.bg_ble_soc_action_button_disabled);
            holder.touchConnectArea.setEnabled(false);
            holder.touchUpdateArea.setVisibility(View.VISIBLE);
            holder.touchUpdateArea.setEnabled(true);
            holder.btnUpdate.setEnabled(true);
            holder.btnUpdate.setBackgroundResource(R.drawable.bg_ble_soc_action_button);
            holder.touchUpdateArea.setOnClickListener(v -> {
                // Disabling on tap blocks repeat update requests until the row is bound again.
                v.setEnabled(false);
                if (actionListener != null) {
                    actionListener.onUpdateClick(device);
                }
            });
            return;
        }

        // 未连接 -> Connect
        holder.btnConnect.setText(holder.btnConnect.getContext().getString(R.string.text_Connect));
        // Without a BluetoothDevice there is nothing to connect to, so the button and its touch
        // area are disabled; the listener below checks again.
        holder.btnConnect.setEnabled(device.device != null);
        holder.btnConnect.setBackgroundResource(device.device != null
                ? R.drawable.bg_ble_soc_action_button
                : R.drawable.bg_ble_soc_action_button_disabled);
        holder.touchConnectArea.setEnabled(device.device != null);
        holder.touchUpdateArea.setVisibility(View.GONE);

        // 绑定连接事件
        holder.touchConnectArea.setOnClickListener(v -> {
            // The area stays disabled until the caller changes the model and rebinds, usually into
            // the connecting branch.
            v.setEnabled(false);
            if (actionListener != null && device.device != null) {
                actionListener.onConnectClick(device);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return devices.size();
    }

    /**
     * Returns "" for null, empty or digit-free input, otherwise the trimmed value with a prefix.
     * For example, " 1.2.3 " gives "SOC v1.2.3" and "unknown" gives "".
     */
    private String buildDisplayVersion(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return "";
        }
        String value = raw.trim();
        if (!value.matches(".*\\d+.*")) {
            return "";
        }
        return "SOC v" + value;
    }
    
    /**
     * 更新信号强度进度条
     */
    private void updateSignalProgress(ProgressBar progressBar, int rssi) {
        // The bar takes a 0 to 100 value, and the tint is forced to one brand color whatever the
        // strength.
        int progress = convertRssiToPercentage(rssi);
        progressBar.setProgress(progress);
        progressBar.setProgressTintList(ColorStateList.valueOf(context.getColor(R.color.blue)));
    }
    
    /**
     * 将 RSSI 转换为进度百分比
     * RSSI 范围 -30 ~ -100
     */
    private int convertRssiToPercentage(int rssi) {
        // Clamps to 100 at or above -30 and to 0 at or below -100, mapping linearly in between.
        // For example, -65 gives 35/70*100 = 50, and -31 gives 98 after truncation.
        if (rssi >= -30) return 100;
        if (rssi <= -100) return 0;
        return (int) (((float) (rssi + 100) / 70) * 100);
    }
    
    /**
     * Looks up every row view once when the holder is created, so binding does no view lookups.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout layoutContainer;
        final FrameLayout touchConnectArea;
        final FrameLayout touchUpdateArea;
        final TextView tvDeviceName;
        final TextView tvDeviceDetail;
        final TextView btnConnect;
        final TextView btnUpdate;
        final ProgressBar progressBar;
        
        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutContainer = itemView.findViewById(R.id.layout_device_container);
            touchConnectArea = itemView.findViewById(R.id.touch_connect_area);
            touchUpdateArea = itemView.findViewById(R.id.touch_update_area);
            tvDeviceName = itemView.findViewById(R.id.tv_device_name);
            tvDeviceDetail = itemView.findViewById(R.id.tv_device_detail);
            btnConnect = itemView.findViewById(R.id.btn_connect);
            btnUpdate = itemView.findViewById(R.id.btn_update);
            progressBar = itemView.findViewById(R.id.progress_signal);
        }
    }
}
