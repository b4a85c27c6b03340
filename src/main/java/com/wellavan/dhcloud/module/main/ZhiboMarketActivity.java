/*
 * Paged list screen that fetches live-room entries into items and shows them through
 * ZhiboMarketAdapter. Pull-to-refresh resets pageIndex to 1, and load-more increments it, before
 * calling loadData, which sends a LiveListRequest for the current page. MarketResultHandler then
 * replaces or appends items, rolls pageIndex back on failure and ends both the refresh and
 * load-more states. Returning from the enter-room request reloads the first page with a loading
 * dialog.
 */
package com.wellavan.dhcloud.module.main;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.net.task.PlainRequestExecutor;

import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.xRecyclerView;
import com.wellavan.dhcloud.module.main.adapter.ZhiboMarketAdapter;
import com.wellavan.dhcloud.module.main.bean.TCConstants;
import com.wellavan.dhcloud.module.main.bean.ZhiboItem;
import com.wellavan.dhcloud.module.main.request.LiveListRequest;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbMarketListResponse;
import com.wellavan.dhcloudksffbm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ZhiboMarketActivity extends BaseActivity implements View.OnClickListener {

    private xRecyclerView recyclerView;
    private ZhiboMarketAdapter adapter;

    private ArrayList<ZhiboItem> items;
    private MarketResultHandler handler;

    /**
     * Next page to request, starting at 1. The handler reads it when a reply arrives to decide
     * between replacing and appending.
     */
    private int pageIndex = 1; // 页码，分页

    @Override
    public void initViews() {
        findViewById(R.id.zhibomarket_img_back).setOnClickListener(this);

        // rv相关
        items = new ArrayList<>();
        recyclerView = findViewById(R.id.zhibomarket_rv);
        adapter = new ZhiboMarketAdapter(this, items);
        recyclerView.setAdapter(adapter);
        recyclerView.setListener(new com.wellavan.dhcloud.common.view.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request so the request carries the new page. A failed
                // reply undoes it: page 3 becomes 4, the load fails, it drops back to 3, and the
                // next load-more asks for 4 again.
                pageIndex++;
                loadData(false);
            }
        });

        loadData(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads whatever the resultCode, and the list is cleared once the first page comes back.
        if(requestCode == TCConstants.REQ_CODE_ENTERROOM){
            // 重新加载第一页
            pageIndex = 1;
            loadData(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.zhibomarket_img_back) {
            finish();
        }
    }

    @Override
    public void initData() {
        handler = new MarketResultHandler(this);
    }

    private void loadData(boolean showDialog) {
        if (showDialog)
            showLoading("");
        // Passes whatever handler initData stored. Refresh and load-more pass false, so only the
        // initial load and the post-room load show the dialog.
        LiveListRequest request = new LiveListRequest(handler, pageIndex);
        PlainRequestExecutor.getInstance().execute(request);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zbmarket;
    }

    private static class MarketResultHandler extends Handler {
        private WeakReference<ZhiboMarketActivity> activityRef;

        private MarketResultHandler(ZhiboMarketActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            final ZhiboMarketActivity activity = activityRef.get();
            if (activity == null)
                return;

            // Only what 27 is handled. hideLoading runs on every such reply, including ones
            // where no dialog was shown.
            if (msg.what == 27) {
                activity.hideLoading();

                HttpGetZbMarketListResponse response = (HttpGetZbMarketListResponse) msg.obj;

                if (response != null && response.isSuccess()) {
                    HttpGetZbMarketListResponse.ZbMarketInfo info = response.getData();
                    // Checked against pageIndex at reply time, not against the page the request
                    // carried. Page 1 replaces the list and any later page appends to it.
                    if (activity.pageIndex == 1) {
                        activity.items.clear();
                    }

                    ArrayList<ZhiboItem> list = info.getList();
                    // A missing list becomes an empty one, so addAll, which throws on null, still
                    // runs and the adapter is still notified.
                    if (list == null)
                        list = new ArrayList<>(0);
                    activity.items.addAll(list);
                    activity.adapter.notifyDataSetChanged();
                } else {
                    // Page 1 is never decremented, so a failed refresh stays on page 1.
                    if (activity.pageIndex > 1)
                        activity.pageIndex--;
                    String toastTxt;
                    if (response != null)
                        toastTxt = response.getMessage();
                    else
                        toastTxt = "";
                    // TextUtils.isEmpty covers both null and empty messages, so either falls back
                    // to the network_error string.
                    Toast.makeText(activity, TextUtils.isEmpty(toastTxt) ? activity.getString(R.string.network_error) : toastTxt, Toast.LENGTH_SHORT).show();
                }

                // 刷新和加载完成
                activity.recyclerView.finishRefresh();
                // Both states are ended on every reply, success or failure, because the handler
                // does not track which action started the request.
                activity.recyclerView.finishLoadMore();
            }
        }
    }
}
