/*
 * Chat list adapter bound to one ListView. It renders each TCChatEntity as a two-coloured line and
 * follows the newest message. Its own scroll listener tracks whether the user has scrolled away
 * from the end (notAtBottom), and notifyDataSetChanged uses that flag to decide whether to jump to
 * the last row. Callers add entities to the shared list, then call notifyDataSetChanged.
 */
package com.wellavan.dhcloud.module.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.bean.TCChatEntity;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloudksffbm.R;

import java.util.ArrayList;

/**
 * 直播间聊天屏适配器，每行"发送者：内容"（类型 4 禁言提示整行醒目色）。
 * 用户向上翻看时 notAtBottom 为 true，新消息不再自动滚到末尾；再滚回末尾时置 false 并回调 OnClearListener。
 */
public class MessageAdapter extends BaseAdapter {
    private static final int COLOR_SENDER = Color.rgb(0xFF, 0xD5, 0x4F);
    private static final int COLOR_CONTENT = Color.WHITE;
    private static final int COLOR_NOTSPEAK = Color.rgb(0xFF, 0x8A, 0x80);

    /**
     * Public so callers can read or reset it; while true, new messages do not scroll the list.
     */
    public boolean notAtBottom;

    private Context context;
    private ListView listView;
    private ArrayList<TCChatEntity> messages;
    private OnClearListener onClearListener;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    public interface OnClearListener {
        void onClear();
    }

    public MessageAdapter(Context context, ListView listView, ArrayList<TCChatEntity> messages) {
        this.context = context;
        this.listView = listView;
        this.messages = messages;
        // Installing the listener here replaces any scroll listener already set on the ListView.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                // Kept so onScroll can tell a user drag or fling apart from layout changes.
                scrollState = state;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // E.g. first 10, 5 visible, 15 total: 10 + 5 >= 15, so the end is in view.
                boolean atBottom = firstVisibleItem + visibleItemCount >= totalItemCount;
                if (atBottom) {
                    if (notAtBottom) {
                        notAtBottom = false;
                        if (onClearListener != null) {
                            onClearListener.onClear();
                        }
                    }
                } else if (scrollState != SCROLL_STATE_IDLE) {
                    // Only scrolling while not idle marks the user as away; a row appended while
                    // idle leaves the flag unchanged.
                    notAtBottom = true;
                }
            }
        });
    }

    public void setOnClearListener(OnClearListener onClearListener) {
        this.onClearListener = onClearListener;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // With the flag false, every change jumps to the last row; an empty list is skipped
        // because getCount() - 1 would be -1.
        if (!notAtBottom && getCount() > 0) {
            listView.setSelection(getCount() - 1);
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.zhibo_msg_item, parent, false);
        }
        TextView msgText = (TextView) convertView.findViewById(R.id.tv_msg);
        TCChatEntity entity = messages.get(position);

        String sender = entity.getSenderName() + "：";
        // A null content shows only the sender part.
        String content = entity.getContent() == null ? "" : entity.getContent();
        SpannableString line = new SpannableString(sender + content);
        if (entity.getType() == TCConstants.MEMBER_NOTSPEAK) {
            line.setSpan(new ForegroundColorSpan(COLOR_NOTSPEAK), 0, line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // The spans split at the sender length, e.g. sender "Tom：" colours characters 0 to 4
            // in the sender colour and the rest in the content colour.
            line.setSpan(new ForegroundColorSpan(COLOR_SENDER), 0, sender.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            line.setSpan(new ForegroundColorSpan(COLOR_CONTENT), sender.length(), line.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        msgText.setText(line);
        return convertView;
    }
}
