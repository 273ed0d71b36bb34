/*
 * Shows each InformationBean of a caller-supplied list as one row of item_information holding only
 * the bean's key text. The tapped bean is handed to a listener registered through
 * setOnItemClickListener. The list is kept by reference, so row count and bound text follow
 * whatever the caller puts in it, and changes appear once the RecyclerView rebinds.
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

public class InformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     List<InformationBean> mListBean;
    private Context mContext;


    public InformationAdapter(Context context, List<InformationBean> items) {
        this.mListBean = items;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_information, parent, false);
        return new InformationAdapter.ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final InformationAdapter.ItemViewHolder itemHolder = (InformationAdapter.ItemViewHolder) holder;
        InformationBean item = mListBean.get(position);
        itemHolder.mKey.setText(item.key);

        // The listener is read when the tap happens, not at bind time, so one set after rows are
        // bound still gets clicks; with none set, taps do nothing.
        itemHolder.itemView.setOnClickListener(view -> {
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClick(item);
            }
        });

    }

    /**
     * Null until setOnItemClickListener is called, and may be set back to null.
     */
    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener{
        void onItemClick(InformationBean information);
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so it must be non-null whenever the RecyclerView
        // asks for a count.
        return mListBean.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mKey;

        public ItemViewHolder(View view) {
            super(view);
            mKey = view.findViewById(R.id.tv_key);
        }
    }

}
