/*
 * Shows DeviceModel rows with a name, an SN line, a signal bar, and bind and connect buttons. A
 * checked row shows the name and SN stored in the default MMKV instance instead of the model's own
 * values. Row taps go to the item listener and button taps to the button listener, each filtered
 * by SystemUtil.isFastDoubleClick; updateOnlyMode hides the bind button. The adapter keeps no
 * selection logic of its own; it only shows the flags the caller sets.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.DeviceModel;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class DeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The caller's list, read live by getItemCount.
     */
    List<DeviceModel> mListBean;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;
    private onButtonClickListener mOnButtonClickListener;
    /**
     * This is read at bind time, so changing it affects only rows bound afterwards unless the
     * caller notifies.
     */
    private boolean updateOnlyMode = false;
    public DeviceAdapter(Context context, List<DeviceModel> listBeans) {
        this.mListBean = listBeans;
        this.mContext = context;
    }

    public void setUpdateOnlyMode(boolean updateOnlyMode) {
        this.updateOnlyMode = updateOnlyMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        DeviceModel model = mListBean.get(position);

        // 设置设备名称
        viewHolder.mDevName.setText(model.device.getName());

        // 显示蓝牙信号强度进度条
        updateSignalProgress(viewHolder.progressBar, model.rssi);

        // 判断是否选中
        if (model.isChecked) {
            // Both keys default to "", so a checked row with nothing stored shows an empty name
            // and "SN: ".
            String connected_dev = MMKV.defaultMMKV().decodeString("connected_dev", "");
            String sn = MMKV.defaultMMKV().decodeString("deviceSn", "");

            viewHolder.mDevName.setText(connected_dev);
            viewHolder.mDevSn.setText("SN: " + sn); // 显示原始sn值

            viewHolder.mDevName.setTextColor(mContext.getColor(R.color.text_primary));
            viewHolder.mDevSn.setTextColor(mContext.getColor(R.color.text_primary));

            // 设置圆点为蓝色
            viewHolder.mIcon.setImageResource(R.drawable.oval_blue);
            viewHolder.mLlyt.setBackgroundResource(R.drawable.bg_input_login_checked);
        } else {
            // 获取蓝牙设备名称（优先使用displayName，否则使用device名称）
            String deviceName = model.displayName != null && !model.displayName.isEmpty()
                    ? model.displayName
                    : model.device.getName();

            viewHolder.mDevName.setText(deviceName);
            // Only a null sn gets the fallback text; an empty sn shows "SN: ".
            viewHolder.mDevSn.setText(model.sn != null ? "SN: " + model.sn : "SN: Not obtained");

            viewHolder.mDevName.setTextColor(mContext.getColor(R.color.gray));
            viewHolder.mDevSn.setTextColor(mContext.getColor(R.color.gray));

            // 设置圆点为白色
            viewHolder.mIcon.setImageResource(R.drawable.oval_white);
            viewHolder.mLlyt.setBackgroundResource(R.drawable.bg_input_login);
        }

        // The row tap is forwarded even for checked or bound devices; the listener decides what to
        // do.
        viewHolder.itemView.setOnClickListener(v -> {
            if (!SystemUtil.isFastDoubleClick()) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(model);
                }
            }
        });

        // In update-only mode, the bind button is hidden and keeps no fresh listener.
        if (updateOnlyMode) {
            viewHolder.tvBind.setVisibility(View.GONE);
        } else {
            viewHolder.tvBind.setVisibility(View.VISIBLE);
            // 更新bind按钮状态
            if (model.isBound) {
                viewHolder.tvBind.setText(mContext.getString(R.string.text_Bound));
                viewHolder.tvBind.setEnabled(false);
                viewHolder.tvBind.setTextColor(mContext.getColor(R.color.device_action_disabled_text));
            } else {
                viewHolder.tvBind.setText(mContext.getString(R.string.text_Bind));
                viewHolder.tvBind.setEnabled(true);
                viewHolder.tvBind.setTextColor(mContext.getColor(R.color.white));
            }
            viewHolder.tvBind.setOnClickListener(v -> {
                if (!SystemUtil.isFastDoubleClick()) {
                    // The listener repeats the guard: binding needs a known sn and an unbound
                    // device.
                    if (mOnButtonClickListener != null && model.sn != null && !model.isBound) {
                        mOnButtonClickListener.onBindClick(model);
                    }
                }
            });
        }

        // 更新connect按钮状态
        if (model.isConnecting) {
            // While connecting, the button shows progress text and is disabled; it is enabled
            // again only on a later bind with isConnecting false.
            viewHolder.tvConnect.setText(mContext.getString(R.string.text_ConnectingDots));
            viewHolder.tvConnect.setEnabled(false);
            viewHolder.tvConnect.setTextColor(mContext.getColor(R.color.device_action_disabled_text));
        } else {
            viewHolder.tvConnect.setText(mContext.getString(R.string.text_Connect));
            viewHolder.tvConnect.setEnabled(true);
            viewHolder.tvConnect.setTextColor(mContext.getColor(R.color.white));
        }
        viewHolder.tvConnect.setOnClickListener(v -> {
            if (!SystemUtil.isFastDoubleClick()) {
                // Unlike bind, the button stays enabled when sn is null, but such a tap is dropped
                // here.
                if (mOnButtonClickListener != null && model.sn != null && !model.isConnecting) {
                    mOnButtonClickListener.onConnectClick(model);
                }
            }
        });
    }

    /**
     * 更新信号强度进度条
     */
    private void updateSignalProgress(ProgressBar progressBar, int rssi) {
        // 将RSSI值转换为0-100的进度值
        int progress = convertRssiToPercentage(rssi);
        // The bar gets the clamped 0 to 100 value from convertRssiToPercentage.
        progressBar.setProgress(progress);

        // 统一使用品牌色
        progressBar.setProgressTintList(
                ColorStateList.valueOf(mContext.getColor(R.color.blue))
        );
    }

    @Override
    public int getItemCount() {
        return mListBean.size();
    }

    /**
     * The holder resolves every row view once, at creation.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout mLlyt;
        TextView mDevName;
        TextView mDevSn;
        ImageView mIcon;
        ProgressBar progressBar;
        TextView tvBind;
        TextView tvConnect;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mLlyt = itemView.findViewById(R.id.rlyt_item);
            mDevName = itemView.findViewById(R.id.tv_dev_name_item);
            mDevSn = itemView.findViewById(R.id.tv_dev_sn_item);
            mIcon = itemView.findViewById(R.id.iv_icon);
            progressBar = itemView.findViewById(R.id.progress_signal);
            tvBind = itemView.findViewById(R.id.tv_bind);
            tvConnect = itemView.findViewById(R.id.tv_connect);
        }
    }

    /**
     * 将RSSI值转换为百分比 (0-100)
     * RSSI范围 -30 ~ -100
     */
    private int convertRssiToPercentage(int rssi) {
        // 范围：-30 ~ -100
        if (rssi >= -30) return 100;
        // Strength is mapped linearly over -100 to -30. For example, -80 gives 20/70*100 = 28.57,
        // truncated to 28, and -20 is clamped to 100.
        if (rssi <= -100) return 0;
        // 线性映射到0-100
        return (int) ((float) (rssi - -100) / 70 * 100);
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
    
    /**
     * Both listeners may stay unset; each click handler checks for null first.
     */
    public void setOnButtonClickListener(onButtonClickListener listener) {
        this.mOnButtonClickListener = listener;
    }
    
    public interface onItemClickListener {
        void onItemClick(DeviceModel item);
    }
    
    /**
     * Both methods receive the row's model; they are called only after the guards in the click
     * handlers pass.
     */
    public interface onButtonClickListener {
        void onBindClick(DeviceModel item);
        void onConnectClick(DeviceModel item);
    }
}
