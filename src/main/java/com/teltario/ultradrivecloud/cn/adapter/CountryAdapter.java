/*
 * Same single-choice pattern for countries: row color shows each Country's isChecked flag, and a
 * tap moves the check to the tapped country before reporting it. Nothing here calls notify, so the
 * caller must refresh the list to repaint it.
 */
package com.teltario.ultradrivecloud.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.model.CountryInfo;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Shared with the caller; selection lives in the isChecked fields of these objects.
     */
    List<CountryInfo.Country> mListBean;
    private Context mContext;
    private onItemClickListener mOnItemClickListener;

    public interface onItemClickListener {
        void onItemClick(CountryInfo.Country item);
    }

    public CountryAdapter(Context context, List<CountryInfo.Country> countryInfos) {
        this.mListBean = countryInfos;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popup, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder viewHolder = (ItemViewHolder) holder;
        CountryInfo.Country item = mListBean.get(position);
        viewHolder.mKey.setText(item.englishName);
        // The checked country is drawn white and the rest gray.
        viewHolder.mKey.setTextColor(mContext.getColor(item.isChecked ? R.color.white : R.color.gray));

        // The last row drops its divider; for a single-country list, that row shows none.
        if (position == mListBean.size() - 1) {
            viewHolder.mLine.setVisibility(View.GONE);
        } else {
            viewHolder.mLine.setVisibility(View.VISIBLE);
        }

        viewHolder.itemView.setOnClickListener(v -> {
            if (!SystemUtil.isFastDoubleClick()) {
                if (mOnItemClickListener != null) {
                    // This runs only when a listener is set, so without one the tap neither
                    // selects nor reports. Clearing every flag first leaves exactly one country
                    // checked.
                    for (CountryInfo.Country country : mListBean) {
                        country.isChecked = false;
                    }
                    item.isChecked = true;
                    mOnItemClickListener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mListBean.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView mKey;
        View mLine;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mKey = itemView.findViewById(R.id.tv_item);
            mLine = itemView.findViewById(R.id.v_line);
        }
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
