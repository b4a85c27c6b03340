/*
 * RecyclerView adapter over a list of ZhiboItem owned by the caller. Each holder caches its six
 * views. Binding sets the cover, theme and anchor text, then shows only the status views that
 * match live_status. Clicks open the session through LiveNavigator.
 */
package com.wellavan.dhcloud.module.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.util.LiveNavigator;
import com.wellavan.dhcloudksffbm.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 直播列表适配器：封面、主题、运营方（或主播名）；直播中显示"直播中"和观看人数，未开始显示开始时间。
 * 点击一行进入直播间（LiveNavigator.openLive，返回时带请求码 1002）。
 */
public class ZhiboMarketAdapter extends RecyclerView.Adapter<ZhiboMarketAdapter.ItemHolder> {
    private Context context;
    private ArrayList<ZhiboItem> items;

    public ZhiboMarketAdapter(Context context, ArrayList<ZhiboItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.zhibo_market_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ZhiboItem item = items.get(position);
        // A new listener is set on every bind so a click opens the item shown now, not the one
        // first bound to this recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LiveNavigator.openLive(context, item);
            }
        });
        GlideHelper.with(context).load(item.cover_picture)
                .placeholder(ContextCompat.getDrawable(context, R.drawable.dhcloud_welcome)).into(holder.coverIv);
        holder.themeTv.setText(item.theme_content);
        // The tenant name is preferred; an empty one falls back to the anchor's own name.
        holder.anchorTv.setText(TextUtils.isEmpty(item.anchor_tenant_name) ? item.anchor_name : item.anchor_tenant_name);

        // Recycled holders keep their earlier visibility, so all three status views are hidden
        // first and only the matching ones are shown again.
        holder.stateTv.setVisibility(View.GONE);
        holder.countTv.setVisibility(View.GONE);
        holder.timeTv.setVisibility(View.GONE);
        // "1": 直播中, "0": 未开始
        if (TCConstants.LIVESTATE_ING.equals(item.live_status)) {
            holder.stateTv.setVisibility(View.VISIBLE);
            holder.countTv.setVisibility(View.VISIBLE);
            // watch_num is formatted into the zhibo_persons string resource.
            holder.countTv.setText(String.format(context.getString(R.string.zhibo_persons), item.watch_num));
        } else if (TCConstants.LIVESTATE_NOT.equals(item.live_status)) {
            try {
                // reserve_time is parsed as "yyyy-MM-dd HH:mm" and shown as "MM-dd HH:mm",
                // dropping the year; if parsing fails, the time view stays hidden. Both formats
                // use the default locale and time zone, so the shown fields match the parsed ones.
                Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(item.reserve_time);
                holder.timeTv.setText(String.format(context.getString(R.string.zhibo_starttime),
                        new SimpleDateFormat("MM-dd HH:mm").format(date)));
                holder.timeTv.setVisibility(View.VISIBLE);
            } catch (Exception e) {}
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row views once per holder so binding needs no findViewById calls.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView coverIv;
        TextView themeTv;
        TextView anchorTv;
        TextView stateTv;
        TextView countTv;
        TextView timeTv;

        ItemHolder(View itemView) {
            super(itemView);
            coverIv = (ImageView) itemView.findViewById(R.id.zhibomarket_item_cover);
            themeTv = (TextView) itemView.findViewById(R.id.zhibomarket_item_theme);
            anchorTv = (TextView) itemView.findViewById(R.id.zhibomarket_item_anchor);
            stateTv = (TextView) itemView.findViewById(R.id.zhibomarket_item_state);
            countTv = (TextView) itemView.findViewById(R.id.zhibomarket_item_count);
            timeTv = (TextView) itemView.findViewById(R.id.zhibomarket_item_time);
        }
    }
}
