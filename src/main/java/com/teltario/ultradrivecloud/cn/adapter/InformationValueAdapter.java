/*
 * Renders InformationBean rows in item_information_value as a key with its value, moving the value
 * into a separate fault view when the bean's isFault flag is set. Rows are display-only, with no
 * click handling attached.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.InformationBean;

import java.util.List;

public class InformationValueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     List<InformationBean> mListBean;
    private Context mContext;


    public InformationValueAdapter(Context context, List<InformationBean> items) {
        this.mListBean = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information_value, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        InformationBean item = mListBean.get(position);
        itemHolder.mKey.setText(item.key);
        // The value text is set even for fault rows; it is then hidden with INVISIBLE, so the
        // value view keeps its space while the fault view shows the same text.
        itemHolder.mValue.setText(item.value);
        if(item.isFault){
            itemHolder.mFault.setText(item.value);
            itemHolder.mValue.setVisibility(View.INVISIBLE);
            itemHolder.mFault.setVisibility(View.VISIBLE);
        }else {
            itemHolder.mValue.setVisibility(View.VISIBLE);
            itemHolder.mFault.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mListBean.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mKey;
        TextView mValue;
        TextView mFault;

        public ItemViewHolder(View view) {
            super(view);
            mKey = view.findViewById(R.id.tv_information_key);
            mValue = view.findViewById(R.id.tv_information_value);
            mFault = view.findViewById(R.id.tv_information_Fault);

        }
    }

}
