/*
 * Lists PopupModel options in item_popup rows as a single-choice menu. The checked option is drawn
 * in the primary text colour and the others in gray, with a divider between rows but not after the
 * last one. A tap clears isChecked on every model in the list, marks the tapped one, then reports
 * it to the registered listener, so selection state lives in the models, not in the adapter.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.PopupModel;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class PopupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     List<PopupModel> mListBean;
    private Context mContext;


    public PopupAdapter(Context context, List<PopupModel> items) {
        this.mListBean = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        PopupModel item = mListBean.get(position);
        itemHolder.mKey.setText(item.key);
        // getColor(int) on Context resolves the colour from the Context given to the constructor,
        // so that Context must be non-null.
        itemHolder.mKey.setTextColor(mContext.getColor(item.isChecked?R.color.text_primary:R.color.gray));

        // Only the final row drops its divider; e.g. with 3 items, positions 0 and 1 show it and
        // position 2 does not. The else branch resets recycled holders.
        if(position == mListBean.size()-1){
            itemHolder.mLine.setVisibility(View.GONE);
        }else {
            itemHolder.mLine.setVisibility(View.VISIBLE);
        }

        itemHolder.itemView.setOnClickListener(view -> {
            // Nothing changes, not even the checked flags, unless a listener is set and
            // SystemUtil.isFastDoubleClick() returns false. The new colours appear only once the
            // rows are bound again.
            if (!SystemUtil.isFastDoubleClick() && null != mOnItemClickListener) {
                for (PopupModel popupModel:mListBean) {
                    popupModel.isChecked = false;
                }
                item.isChecked = true;
                mOnItemClickListener.onItemClick(item);
            }
        });

    }

    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener{
        void onItemClick(PopupModel item);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return mListBean.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mKey;
        View mLine;

        public ItemViewHolder(View view) {
            super(view);
            mKey = view.findViewById(R.id.tv_item);
            mLine = view.findViewById(R.id.v_line);
        }
    }

}
