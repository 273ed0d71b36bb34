/*
 * Presents CountryInfo.State entries by englishName as a single-choice list, reusing the
 * item_popup row layout with the checked entry in white and the rest in gray. Selection is stored
 * in each State's isChecked flag. A tap clears the flag on every entry, sets it on the tapped one
 * and passes that entry to the registered listener.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.CountryInfo;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class StateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
     /**
      * Held by reference; the click handler writes isChecked on the State objects in it, so the
      * caller sees the selection in its own list.
      */
     List<CountryInfo.State> mListBean;
    private Context mContext;


    public StateAdapter(Context context, List<CountryInfo.State> items) {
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
        CountryInfo.State item = mListBean.get(position);
        itemHolder.mKey.setText(item.englishName);
        itemHolder.mKey.setTextColor(mContext.getColor(item.isChecked?R.color.white:R.color.gray));

        // The divider under the last row is hidden and shown under all others; setting it in both
        // branches keeps recycled holders from carrying the wrong visibility.
        if(position == mListBean.size()-1){
            itemHolder.mLine.setVisibility(View.GONE);
        }else {
            itemHolder.mLine.setVisibility(View.VISIBLE);
        }

        itemHolder.itemView.setOnClickListener(view -> {
            // With no listener, or when SystemUtil.isFastDoubleClick() returns true, the tap is
            // ignored and no flags change. Colours follow the flags only when each row is next
            // bound.
            if (!SystemUtil.isFastDoubleClick() && null != mOnItemClickListener) {
                for (CountryInfo.State state:mListBean) {
                    state.isChecked = false;
                }
                item.isChecked = true;
                mOnItemClickListener.onItemClick(item);
            }
        });

    }

    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener{
        void onItemClick(CountryInfo.State item);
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
