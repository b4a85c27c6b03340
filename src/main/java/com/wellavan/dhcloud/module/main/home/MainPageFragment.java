/*
 * Builds and refreshes a supplier's home screen as a stack of optional sections (banner carousel,
 * notices, shortcut menu, promotions, shop window, hot products), each chosen by a key in
 * CommonUtil's module map. Sections fill asynchronously: PlainRequestExecutor runs a request
 * object built with the shared MainHandler, and that handler's branches pass the decoded response
 * to the hosting MainActivity, while the show and reset methods here rebuild the section views.
 * View creation, pull-to-refresh and setSupplier each send the requests again, and view creation
 * can first fill sections from cached JSON files. Hot products load page by page when a touch
 * reaches the bottom of the ScrollView, and page and loadingMore are shared by the touch listener,
 * the show methods and the handler's failure branch.
 */
package com.wellavan.dhcloud.module.main.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.model2.KeyValue;
import app.net.task.PlainRequestExecutor;
import app.support.util.AboutNavigator;
import app.support.util.AppUtils;
import app.support.util.CommonUtil;
import app.support.util.FileLogger;
import app.support.util.FileUtils;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.wellavan.dhcloud.app.AppDirs;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseFragment;
import com.wellavan.dhcloud.common.glide.GlideHelper;
import com.wellavan.dhcloud.common.view.Banner;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.common.view.MjBanner;
import com.wellavan.dhcloud.common.view.MzBanner;
import com.wellavan.dhcloud.common.view.PullScrollView;
import com.wellavan.dhcloud.common.view.ScrollGridView;
import com.wellavan.dhcloud.common.view.TjBanner;
import com.wellavan.dhcloud.common.view.ZbBanner;
import com.wellavan.dhcloud.common.view.ZhBanner;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.main.MainActivity;
import com.wellavan.dhcloud.module.main.ScanLoginActivity;
import com.wellavan.dhcloud.module.main.adapter.HotProductAdapter;
import com.wellavan.dhcloud.module.main.adapter.ShopWindowAdapter;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.ShopWindowItem;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.request.BannerRequest;
import com.wellavan.dhcloud.module.main.request.FullDiscountRequest;
import com.wellavan.dhcloud.module.main.request.HotProductRequest;
import com.wellavan.dhcloud.module.main.request.InformListRequest;
import com.wellavan.dhcloud.module.main.request.LiveIndexRequest;
import com.wellavan.dhcloud.module.main.request.MenuInfoRequest;
import com.wellavan.dhcloud.module.main.request.MinPriceProductRequest;
import com.wellavan.dhcloud.module.main.request.MzPromotionRequest;
import com.wellavan.dhcloud.module.main.request.ProductListRequest;
import com.wellavan.dhcloud.module.main.request.PromotionsRequest;
import com.wellavan.dhcloud.module.main.request.ShowcaseGoodsRequest;
import com.wellavan.dhcloud.module.main.request.StatLogRequest;
import com.wellavan.dhcloud.module.main.request.VoucherCountRequest;
import com.wellavan.dhcloud.module.main.request.WaitSentCountRequest;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetHotProductResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMenusResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetMzPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetNoticeListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetShopWindowResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetTjPromotionsResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZhPromotionsResponse;
import com.wellavan.dhcloud.module.main.util.ScriptBridge;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloud.module.thirdpart.marqueeview.MarqueeView;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.wellavan.dhcloudksffbm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by MainActivity: readArguments casts the activity to it, and every request reply
 * reaches the handler, which calls into that activity rather than this fragment.
 */
public class MainPageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept in the same order as the cover URLs given to the banner in showBanners, so the position
     * a banner click reports indexes straight into this list.
     */
    private ArrayList<BannerItem> banners = new ArrayList<BannerItem>();

    /**
     * Starts as the supplier's own menu list and is swapped for a new reference by showMenus and
     * setSupplier; the menu grid click listener reads it by position, so it has to match what the
     * grid was last given.
     */
    private ArrayList<MenuInfo> menuInfos = new ArrayList<MenuInfo>();

    /**
     * Its supplier id is sent with the promotion, hot product and shop window requests; when it is
     * null those requests get an empty string instead.
     */
    private SelectedSupplier selectedSupplier;

    /**
     * Callback target passed to every request; it is created in readArguments, so no request
     * method may run before that.
     */
    private MainHandler mainHandler;

    // 平台消息
    private ImageView messageIv;
    private ImageView unreadIv;// 未读消息标记

    // 企业
    private LinearLayout companyLayout;
    private ImageView companyIv;
    private TextView companyNameTv;

    // 切换企业GUIDE
    private FrameLayout selectSupplierGuide;
    // 扫描按钮
    private ImageView scanIv;

    // 搜索
    private LinearLayout searchLayout;

    // 下拉刷新
    public PullScrollView pullScrollView;
    private ScrollView scrollView;
    private TextView refreshText;
    private LinearLayout contentLayout;

    // 轮播图
    private Banner banner;

    // 快捷菜单
    private PageGridView<MenuInfo> menuGridView;

    // 直播布局
    private LinearLayout zbBannerLayout;
    // 特价布局
    private LinearLayout tjBannerLayout;
    // 满减布局
    private LinearLayout mjBannerLayout;
    // 买赠布局
    private LinearLayout mzBannerLayout;
    //组合套餐布局
    private LinearLayout zhBannerLayout;
    // 热卖商品布局
    private LinearLayout hotProductLayout;
    // 商品橱窗布局
    private LinearLayout shopWindowLayout;

    // 返回顶部
    private ImageView backToTopIv;

    // 公告
    private MarqueeView marqueeView;

    /**
     * One-based number of the hot-product page last requested. loadNextPage raises it, the handler
     * lowers it again when that page fails, and pull-to-refresh and setSupplier set it back to 1.
     */
    private int page = 1;

    // 热卖商品以及下拉加载相关
    private boolean loadingMore = false;
    /**
     * Null when module "6" is absent; refreshContent puts a new, empty adapter here each time it
     * builds the hot-product section.
     */
    private HotProductAdapter hotProductAdapter;

    // 商品橱窗
    private ShopWindowAdapter shopWindowAdapter;

    // 是否需要从缓存中读数据
    private boolean needCacheLogin = false;

    // 是否正在下拉刷新
    private boolean refreshing = false;

    /**
     * Dialog listeners dismiss whatever this field holds when the button is tapped, so each new
     * dialog replaces the one the listener refers to.
     */
    private ConfirmDialog confirmDialog;

    // 初始化主页数据
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Everything below uses views and the handler, so it relies on super.onCreateView having
        // bound the views and run readArguments by this point.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        CommonUtil.setStatusBarColor(getActivity(), view, 0);
        // Cached sections are drawn before any request goes out, so they stay on screen until the
        // network replies overwrite them.
        if (needCacheLogin) {
            loadCachedData();
        }
        // Each request method returns at once when its module key is missing from the module map;
        // requestLiveIndex and requestVoucherCount are not gated.
        requestBanners();
        requestLiveIndex();
        requestMenus();
        requestTjPromotions();
        requestMjPromotions();
        requestMzPromotions();
        requestZhPromotions();
        // page is still 1 here, so the reply is handled as a first page and replaces the list
        // instead of appending to it.
        requestHotProducts(page);
        requestShopWindow();
        requestNotices();
        requestWaitSentCount();
        requestVoucherCount();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // banner stays null when the module map has no key "1", because only that branch of
        // refreshContent assigns it.
        if (banner != null) {
            banner.startAutoScroll();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner != null) {
            banner.stopAutoScroll();
        }
    }

    /**
     * Picks which supplier name is shown in the header. It scans getSysParms for the entry with
     * the fixed app id and code "mendian.homepage.show" and takes its value: "2" shows
     * getCustomName, "3" shows getTenantName, and anything else, including no matching entry,
     * shows getSupplierName. Needs selectedSupplier and companyNameTv to be set already.
     */
    private void updateCompanyName() {
        String homepageSet = "1";
        boolean matched = false;
        // Stops at the first entry that matches both the app id and the code; later duplicates are
        // ignored.
        for (int i = 0; i < selectedSupplier.getSysParms().size(); i++) {
            if ("5922063325506058008".equals(selectedSupplier.getSysParms().get(i).getAppId()) &&
                    "mendian.homepage.show".equals(selectedSupplier.getSysParms().get(i).getCode())) {
                homepageSet = selectedSupplier.getSysParms().get(i).getValue();
                matched = true;
                break;
            }
        }
        if (!matched) {
            homepageSet = "1";
        }
        // Example: a matching entry with value "3" shows the tenant name, and a value of "1" or ""
        // falls through to the supplier name.
        if ("2".equals(homepageSet)) {
            companyNameTv.setText(selectedSupplier.getCustomName());
        } else if ("3".equals(homepageSet)) {
            companyNameTv.setText(selectedSupplier.getTenantName());
        } else {
            companyNameTv.setText(selectedSupplier.getSupplierName());
        }
    }

    // 从缓存中加载数据
    private void loadCachedData() {
        // Fills sections from files written under AppDirs.autoCacheDir. Only modules present in the
        // module map are read.
        long time = System.currentTimeMillis();
        Gson gson = new Gson();
        String cached = null;
        // banner
        if (CommonUtil.getModuleMap().containsKey("1")) {
            // Gson returns null for null or empty input, so a missing or empty cache file is
            // skipped by the null check below instead of failing.
            cached = FileUtils.readString(AppDirs.autoCacheDir + "banner", getContext());
            HttpGetBannerResponse bannerResponse = gson.fromJson(cached, HttpGetBannerResponse.class);
            if (bannerResponse != null && bannerResponse.getData() != null) {
                showBanners(bannerResponse.getData());
            }
        }
        // 活动专区
        if (CommonUtil.getModuleMap().containsKey("4")) {
            String tjcached = FileUtils.readString(AppDirs.autoCacheDir + "tjpromotion", getContext());
            String mjcached = FileUtils.readString(AppDirs.autoCacheDir + "mjpromotion", getContext());
            String mzcached = FileUtils.readString(AppDirs.autoCacheDir + "mzpromotion", getContext());
            String zhcached = FileUtils.readString(AppDirs.autoCacheDir + "zhpromotion", getContext());
            HttpGetTjPromotionsResponse tjResponse = gson.fromJson(tjcached,
                    HttpGetTjPromotionsResponse.class);
            if (tjResponse != null && tjResponse.getData() != null) {
                showTjPromotions(tjResponse.getData());
            }
            HttpGetMjPromotionsResponse mjResponse = gson.fromJson(mjcached,
                    HttpGetMjPromotionsResponse.class);
            if (mjResponse != null && mjResponse.getData() != null) {
                showMjPromotions(mjResponse.getData());
            }
            HttpGetMzPromotionsResponse mzResponse = gson.fromJson(mzcached,
                    HttpGetMzPromotionsResponse.class);
            if (mzResponse != null && mzResponse.getData() != null) {
                showMzPromotions(mzResponse.getData());
            }
            HttpGetZhPromotionsResponse zhResponse = gson.fromJson(zhcached,
                    HttpGetZhPromotionsResponse.class);
            if (zhResponse != null && zhResponse.getData() != null) {
                showZhPromotions(zhResponse.getData());
            }
        }
        // 热卖商品
        if (CommonUtil.getModuleMap().containsKey("6")) {
            cached = FileUtils.readString(AppDirs.autoCacheDir + "hotproduct", getContext());
            HttpGetHotProductResponse hotResponse = gson.fromJson(cached,
                    HttpGetHotProductResponse.class);
            if (hotResponse != null && hotResponse.getData() != null) {
                showHotProducts(hotResponse.getData());
            }
        }
        // The cache is read only once per flag; the network replies that follow take over from
        // here.
        needCacheLogin = false;
        // Posted so that the scroll to the top runs after the views just added for the cached
        // sections are handled, rather than in the middle of adding them.
        pullScrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // Prints how many milliseconds the cache load took.
        System.out.println("logintime_goto = " + (System.currentTimeMillis() - time));
    }

    // 加载下一页热卖商品数据
    private void loadNextPage() {
        // Set before the request goes out, so more touches at the bottom while the page is loading
        // do not request it again; showHotProducts, resetHotProducts or the failure branch clear
        // it.
        loadingMore = true;
        page++;
        requestHotProducts(page);
    }

    // 获取首页轮播图数据
    private void requestBanners() {
        // Module key "1" is the same key refreshContent uses to add the banner section, so no
        // request is sent for a section that has no views.
        if (!CommonUtil.getModuleMap().containsKey("1")) {
            return;
        }
        BannerRequest bannerRequest = new BannerRequest(mainHandler);
        PlainRequestExecutor.getInstance().execute(bannerRequest);
    }

    // 获取首页快捷菜单
    private void requestMenus() {
        if (!CommonUtil.getModuleMap().containsKey("3")) {
            return;
        }
        MenuInfoRequest menu = new MenuInfoRequest(mainHandler);
        PlainRequestExecutor.getInstance().execute(menu);
    }

    //获取满减活动
    private void requestMjPromotions() {
        if (!CommonUtil.getModuleMap().containsKey("4")) {
            return;
        }
        // With no supplier chosen, the request still goes out with an empty supplier id.
        FullDiscountRequest mjRequest = new FullDiscountRequest(mainHandler, 1,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(mjRequest);
    }

    //买赠
    private void requestMzPromotions() {
        if (!CommonUtil.getModuleMap().containsKey("4")) {
            return;
        }
        MzPromotionRequest mzRequest = new MzPromotionRequest(mainHandler, 1,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(mzRequest);
    }

    // 获取公告
    private void requestNotices() {
        if (!CommonUtil.getModuleMap().containsKey("2")) {
            return;
        }
        InformListRequest informListRequest = new InformListRequest(mainHandler, 0);
        PlainRequestExecutor.getInstance().execute(informListRequest);
    }

    // 商品橱窗
    private void requestShopWindow() {
        if (!CommonUtil.getModuleMap().containsKey("5")) {
            return;
        }
        ShowcaseGoodsRequest shopWindowRequest = new ShowcaseGoodsRequest(mainHandler,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(shopWindowRequest);
    }

    // 组合套餐
    private void requestZhPromotions() {
        if (!CommonUtil.getModuleMap().containsKey("4")) {
            return;
        }
        PromotionsRequest zhRequest = new PromotionsRequest(mainHandler, 0,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(zhRequest);
    }

    // 特价
    private void requestTjPromotions() {
        if (!CommonUtil.getModuleMap().containsKey("4")) {
            return;
        }
        MinPriceProductRequest minPriceRequest = new MinPriceProductRequest(mainHandler, 1,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(minPriceRequest);
    }

    @Override
    protected void readArguments() {
        // The handler holds the activity only weakly, and this cast throws ClassCastException if
        // the fragment is put in any other activity.
        mainHandler = new MainHandler((MainActivity) getActivity());
        // Taken from the arguments under "supplier_info"; the menu list below is read from it only
        // when it is present.
        selectedSupplier = (SelectedSupplier) getArguments().getSerializable("supplier_info");
        if (selectedSupplier != null) {
            this.menuInfos = selectedSupplier.getMenuInfo();
        }
        // The arguments must carry a Boolean under "cachelogin"; unboxing a missing value throws
        // NullPointerException.
        needCacheLogin = (Boolean) getArguments().getSerializable("cachelogin");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected void initViews() {
        // 指引
        selectSupplierGuide = (FrameLayout) rootView.findViewById(
                R.id.fragment_main_selectSupplier_guide);
        // The supplier guide is shown only while DHApplication.showSupplierGuide is set.
        if (DHApplication.showSupplierGuide) {
            selectSupplierGuide.setVisibility(View.VISIBLE);
        } else {
            selectSupplierGuide.setVisibility(View.GONE);
        }
        selectSupplierGuide.setOnClickListener(this);
        // 消息
        messageIv = (ImageView) rootView.findViewById(R.id.fragment_main_img_message);
        messageIv.setOnClickListener(this);
        unreadIv = (ImageView) rootView.findViewById(R.id.fragment_main_img_unread);
        // 公司
        companyLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_ll_company);
        companyLayout.setOnClickListener(this);
        companyIv = (ImageView) rootView.findViewById(R.id.fragment_main_img_company);
        companyNameTv = (TextView) rootView.findViewById(R.id.fragment_main_text_company);
        // Run only after companyNameTv is bound, because updateCompanyName writes into it.
        updateCompanyName();
        // 扫描
        scanIv = (ImageView) rootView.findViewById(R.id.fragment_main_img_scan);
        scanIv.setOnClickListener(this);

        searchLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_ll_search);
        searchLayout.setOnClickListener(this);

        refreshText = (TextView) rootView.findViewById(R.id.fragment_main_pullScrollView_rl_text);
        pullScrollView = (PullScrollView) rootView.findViewById(R.id.fragment_main_pullScrollView);
        // A pull starts the same set of requests as view creation, with refreshing set so that
        // stopRefresh really ends the animation when the voucher-count reply arrives.
        pullScrollView.setOnRefreshListener(new PullScrollView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshText.setText(getString(R.string.loading));
                refreshing = true;
                requestBanners();
                requestLiveIndex();
                requestMenus();
                // page and loadingMore are reset before requestHotProducts, so the reply is
                // treated as a first page that replaces the list and no half-finished next-page
                // load stays marked as running.
                page = 1;
                loadingMore = false;
                requestTjPromotions();
                requestMjPromotions();
                requestMzPromotions();
                requestZhPromotions();
                requestHotProducts(page);
                requestShopWindow();
                requestNotices();
                requestWaitSentCount();
                requestVoucherCount();
            }
        });

        scrollView = (ScrollView) rootView.findViewById(R.id.fragment_main_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // 当前ScrollView移动位置
                int scrollY = scrollView.getScrollY();
                // ScrollView中的实际高度
                int height = scrollView.getMeasuredHeight();
                // Integer division gives how many whole view heights have been scrolled; the check
                // for zero height avoids dividing by zero before the view is measured.
                int ph = 0;
                if (height != 0) {
                    ph = scrollView.getScrollY() / height;
                }
                // Example: with a view height of 1000 px, scrollY 4999 gives 4 and hides the
                // button, while scrollY 5000 gives 5 and shows it.
                if (ph > 4) {
                    backToTopIv.setVisibility(View.VISIBLE);
                } else {
                    backToTopIv.setVisibility(View.GONE);
                }
                // At the bottom when the scroll offset reaches the content height minus the view
                // height; for example, content 6000 px in a 1000 px view is at the bottom once
                // scrollY is 5000.
                if (scrollView.getChildAt(0).getHeight() - scrollView.getHeight() <= scrollY) {
                    // Pages hold up to 500 rows: with page 1 and 500 rows loaded, page 2 is
                    // requested, but with 320 rows the last page is taken as reached and nothing
                    // is sent.
                    if (hotProductAdapter != null) {
                        //已加载的页不足500条（最后一页）时不请求下一页
                        if (hotProductAdapter.getCount() < page * 500) {
                            return false;
                        }
                        // loadingMore stops repeated touches at the bottom from requesting the
                        // same next page twice. The page's reply (or its failure), a pull
                        // refresh or setSupplier clears it.
                        if (!loadingMore) {
                            loadNextPage();
                        }
                    }
                }
                // Always false, so the ScrollView still gets the touch and scrolls normally; the
                // listener only watches.
                return false;
            }
        });
        contentLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_content);
        // Must run before the section layouts are used, because it inflates them into
        // contentLayout and binds their fields.
        refreshContent();
        // 直播
        zbBannerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_zbbanner);
        // The live section stays hidden until showZbIndex gets a non-empty list.
        zbBannerLayout.setVisibility(View.GONE);
        // 回到顶部
        backToTopIv = (ImageView) rootView.findViewById(R.id.fragment_main_backtopIv);
        backToTopIv.setOnClickListener(this);

        TextView couponTakeTv = (TextView) rootView.findViewById(R.id.couponTakeTv);
        // Underlines the coupon link text, and anti-aliasing keeps the underline smooth.
        couponTakeTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        couponTakeTv.getPaint().setAntiAlias(true);
        couponTakeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AboutNavigator.openTicketPage(getActivity());
            }
        });
        rootView.findViewById(R.id.couponCloseIv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the coupon bar only until setCouponVisible is next called with a positive
                // count.
                rootView.findViewById(R.id.couponlay).setVisibility(View.GONE);
            }
        });
    }

    public SelectedSupplier getSelectedSupplier() {
        return selectedSupplier;
    }

    /**
     * Compares the shared page counter, so it goes back to true after a failed page-2 load is
     * rolled back to page 1.
     */
    public boolean isFirstPage() {
        return page == 1;
    }

    /**
     * Rebuilds the content column from the module map: each known key inflates its section layout,
     * appends it, and binds the matching fields and listeners; unknown keys are skipped. Called
     * from initViews and setSupplier, and it puts new adapters in place, so any hot-product or
     * shop-window rows shown before are gone until the replies come back.
     */
    public void refreshContent() {
        // Removing everything first keeps repeated calls from stacking duplicate sections.
        contentLayout.removeAllViews();
        // Sections appear in the order the map returns its entries, not in key order.
        for (Map.Entry<String, KeyValue> entry : CommonUtil.getModuleMap().entrySet()) {
            String moduleKey = String.valueOf(entry.getKey());
            if ("1".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_guanggao, null);
                contentLayout.addView(view);
                // 轮播图
                banner = (Banner) rootView.findViewById(R.id.fragment_main_banner);
                banner.setBannerViewProvider(new Banner.ItemViewProvider() {
                    @Override
                    public View createView(ViewGroup parent, String url, int position) {
                        ImageView imageView = new ImageView(parent.getContext());
                        // Each slide fills the pager both ways, so CENTER_CROP crops the image to
                        // the banner's size.
                        ViewGroup.LayoutParams lp = new ViewPager.LayoutParams();
                        lp.height = ViewPager.LayoutParams.FILL_PARENT;
                        lp.width = ViewPager.LayoutParams.FILL_PARENT;
                        imageView.setLayoutParams(lp);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Crops to fill first and then rounds the corners with an 8-pixel radius,
                        // so the rounding applies to the visible crop.
                        RequestOptions requestOptions = new RequestOptions().transform(
                                new Transformation[]{new CenterCrop(), new RoundedCorners(8)});
                        GlideHelper.with(getActivity())
                                .load(url)
                                .placeholder(ContextCompat.getDrawable(getActivity(),
                                        R.drawable.banner_default))
                                .apply(requestOptions)
                                .into(imageView);

                        return imageView;
                    }
                });
                banner.setItemClickListener(new Banner.ItemClickListener() {
                    @Override
                    public void onItemClick(final int position) {
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        String url = AppUtils.emptyIfNull(banners.get(position).getUrlDetail());
                        if (!TextUtils.isEmpty(url)) {
                            if (!(url.startsWith("http://") ||
                                    url.startsWith("https://"))) {
                                url = CommonUtil.getServerUrl() + url;
                            }
                            intent.putExtra("url", url);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_right_in,
                                    R.anim.slide_left_out);
                        }
                        // The click is logged with the banner's id even when it has no detail URL
                        // and nothing opens.
                        StatLogRequest log = new StatLogRequest(mainHandler, banners.get(position).getId(),
                                true);
                        PlainRequestExecutor.getInstance().execute(log);
                    }
                });
            } else if ("3".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_menu, null);
                contentLayout.addView(view);
                // 快捷菜单
                menuGridView = (PageGridView<MenuInfo>) rootView.findViewById(R.id.vp_grid_view);
                // With no menus the grid is hidden, but the click listener below is still set.
                if (menuInfos == null || menuInfos.size() == 0) {
                    menuGridView.setVisibility(View.GONE);
                } else {
                    // Example: 3 menus lay out in 4 columns, and 6 menus in 8 columns.
                    if (menuInfos.size() < 5) {
                        menuGridView.setColumnCount(getActivity(), 4);
                    } else {
                        menuGridView.setColumnCount(getActivity(), 8);
                    }
                    menuGridView.setVisibility(View.VISIBLE);
                    menuGridView.setData(menuInfos);
                }
                menuGridView.setOnItemClickListener(new PageGridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        final MenuInfo menuInfo = menuInfos.get(position);
                        // A menu with getMinver set opens nothing when compareVersion puts the
                        // installed version below it; the user gets a one-button notice and no
                        // stat is logged.
                        if (!TextUtils.isEmpty(menuInfo.getMinver())
                                && CommonUtil.compareVersion(CommonUtil.getVersionName(),
                                menuInfo.getMinver()) < 0) {
                            String msg = getActivity().getString(R.string.app_need_update);
                            confirmDialog = new ConfirmDialog(getActivity(),
                                    getActivity().getString(R.string.res_msg_tip),
                                    msg,
                                    ConfirmDialog.TYPE_ONE_BUTTON,
                                    new ConfirmDialog.ButtonClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // Only the dialog's button3 closes it; other clicks
                                            // leave it open.
                                            if (view.getId() == R.id.button3) {
                                                confirmDialog.dismiss();
                                            }
                                        }
                                    });
                            confirmDialog.show();
                            return;
                        }
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        String url = menuInfo.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            // "script:" menus are handed to ScriptBridge and return early, so no
                            // page opens and no stat is logged for them.
                            if (url.startsWith("script:")) {
                                url = ScriptBridge.preprocessScript(url);
                                ScriptBridge.runScript(getActivity(), url, menuInfo);
                                return;
                            }
                            // 启动H5人脸识别
                            if (url.startsWith("h5face:")) {
                                // An "h5face:" menu needs the camera: without the permission it
                                // shows a prompt and returns, and the user has to tap the menu
                                // again after granting.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                        != PackageManager.PERMISSION_GRANTED) {
                                    confirmDialog = new ConfirmDialog(getActivity(),
                                            getActivity().getString(R.string.res_msg_tip),
                                            getString(R.string.camera_permission_hint),
                                            ConfirmDialog.TYPE_ONE_BUTTON, new ConfirmDialog.ButtonClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            if (view.getId() == R.id.button3) {
                                                confirmDialog.dismiss();
                                                // Asks for the camera with request code 51 on the
                                                // activity; the page is not opened from here even if
                                                // the permission is granted.
                                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 51);
                                            }
                                        }
                                    });
                                    confirmDialog.show();
                                    return;
                                }
                                // The prefix is removed so what is left is an ordinary path, and
                                // the "tencenth5face" extra tells the page to use the face flow.
                                url = url.substring("h5face:".length());
                                intent.putExtra("tencenth5face", "1");
                            }

                            // Query parameters are copied into intent extras before the timestamp
                            // is added, so "t" never becomes an extra.
                            appendUrlParams(url, intent);
                            // Adds the current time in milliseconds so each open has a new URL;
                            // for example "/a?x=1" becomes "/a?x=1&t=<ms>" and "/a" becomes
                            // "/a?t=<ms>".
                            if (url.contains("?")) {
                                url += ("&t=" + new Date().getTime());
                            } else {
                                url += ("?t=" + new Date().getTime());
                            }
                        }

                        // Menu URLs are always put after the server URL as a path; when the menu
                        // URL is empty the server URL is passed alone.
                        intent.putExtra("url", CommonUtil.getServerUrl() + url);

                        // This one fixed menu id is opened with startActivityForResult on the
                        // activity with request code 20, so its result goes to the activity and
                        // not to this fragment.
                        if ("9222293256293082599".equals(menuInfo.getId())) {
                            getActivity().startActivityForResult(intent, 20);
                        } else {
                            getActivity().startActivity(intent);
                        }
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                        // Logged only after a page opens; the early returns above skip it.
                        CommonUtil.recordStat(mainHandler, menuInfo.getId());
                    }
                });
            } else if ("2".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_toutiao, null);
                contentLayout.addView(view);
                // 新闻头条
                marqueeView = (MarqueeView) rootView.findViewById(R.id.marqueeView);
                marqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, View textView) {
                        // Each marquee line carries its Notice as the view tag, and the detail URL
                        // is built from that notice's id.
                        NoticeItem.Notice notice = (NoticeItem.Notice) textView.getTag();
                        // 打开公告详情
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        String url =
                                CommonUtil.getServerUrl() + "/h5fw/#/_react_/noticeDetail/" + notice.getId() + "?isFromApp=1";
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });
                rootView.findViewById(R.id.gonggao_more).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        String url = CommonUtil.getServerUrl() + "/h5fw/#/_react_/notice?isFromApp=1";
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                        // Opening the full notice list logs a stat under a fixed id.
                        CommonUtil.recordStat(mainHandler, "5447576368932477184");
                    }
                });
            } else if ("4".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_activityarea, null);
                contentLayout.addView(view);
                //特价
                tjBannerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_tjbanner);
                tjBannerLayout.setVisibility(View.GONE);
                //满减
                mjBannerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_mjbanner);
                mjBannerLayout.setVisibility(View.GONE);
                //买赠
                mzBannerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_mzbanner);
                mzBannerLayout.setVisibility(View.GONE);
                //组合套餐
                zhBannerLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_zhbanner);
                zhBannerLayout.setVisibility(View.GONE);
            } else if ("6".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_hotproduct, null);
                contentLayout.addView(view);
                // Hidden until a hot-product reply brings at least one row.
                hotProductLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_hotbanner);
                hotProductLayout.setVisibility(View.GONE);
                // 热卖商品
                ScrollGridView hotProductGrid = (ScrollGridView) rootView.findViewById(R.id.fragment_main_grid_hotProducts);
                hotProductGrid.setFocusable(false);
                // A new, empty adapter each time, so the next reply starts the hot-product list
                // again.
                hotProductAdapter = new HotProductAdapter();
                hotProductGrid.setAdapter(hotProductAdapter);
                hotProductGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The detail URL is built from the adapter's path prefix and the product's
                        // getPd_id, followed by "?isFromApp=1".
                        HotProductItem.Product product = hotProductAdapter.getProducts().get(position);
                        String pathPrefix = hotProductAdapter.getPathPrefix();
                        String url = CommonUtil.getServerUrl() + pathPrefix + "/" + product.getPd_id()
                                + "?isFromApp=1";
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });
            } else if ("5".equals(moduleKey)) {
                View view = LayoutInflater.from(getActivity())
                        .inflate(R.layout.fragment_maincontent_shopwindow, null);
                contentLayout.addView(view);
                // Hidden until showShopWindow gets a non-empty list.
                shopWindowLayout = (LinearLayout) rootView.findViewById(R.id.fragment_main_shopwindowbanner);
                shopWindowLayout.setVisibility(View.GONE);
                // 商品橱窗
                ScrollGridView shopWindowGrid = (ScrollGridView) rootView.findViewById(R.id.fragment_main_grid_shopwindow);
                shopWindowGrid.setFocusable(false);
                shopWindowAdapter = new ShopWindowAdapter();
                shopWindowGrid.setAdapter(shopWindowAdapter);
                shopWindowGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Shop window products are the same Product type as hot products, but open
                        // a fixed goods detail path.
                        HotProductItem.Product product = shopWindowAdapter.getProducts().get(position);
                        String url =
                                CommonUtil.getServerUrl() + "/h5fw/#/_react_/goods/detail/" + product.getPd_id() + "?isFromApp=1";
                        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
                        intent.putExtra("url", url);
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.slide_right_in,
                                R.anim.slide_left_out);
                    }
                });
            }
        }
    }

    /**
     * Not gated by the module map; the handler calls stopRefresh on the activity when the
     * voucher-count reply arrives, so this reply is what ends a pull refresh.
     */
    public void requestVoucherCount() {
        VoucherCountRequest voucherCountRequest = new VoucherCountRequest(mainHandler);
        PlainRequestExecutor.getInstance().execute(voucherCountRequest);
    }

    /**
     * Gated on the menu key "3" because the count is shown as a badge inside the menu grid.
     */
    public void requestWaitSentCount() {
        if (!CommonUtil.getModuleMap().containsKey("3")) {
            return;
        }
        WaitSentCountRequest waitSentRequest = new WaitSentCountRequest(mainHandler);
        PlainRequestExecutor.getInstance().execute(waitSentRequest);
    }

    /**
     * Not gated; the live section layout is bound in initViews, outside refreshContent, so it is
     * always there to take the result.
     */
    public void requestLiveIndex() {
        LiveIndexRequest liveRequest = new LiveIndexRequest(mainHandler);
        PlainRequestExecutor.getInstance().execute(liveRequest);
    }

    /**
     * Does nothing unless a pull refresh set refreshing, so replies that arrive after view
     * creation or setSupplier do not touch the pull view.
     */
    public void stopRefresh() {
        if (refreshing) {
            refreshing = false;
            pullScrollView.finishRefresh();
        }
    }

    public void showHotProducts(HotProductItem products) {
        // products must be non-null. A non-empty page is appended to the adapter, not swapped in;
        // an empty one keeps the rows already shown.
        loadingMore = false;
        if (products.getProducts() == null || products.getProducts().size() == 0) {
            // An empty page keeps the section visible only when earlier pages put rows in the
            // adapter; for example, an empty page 3 after 1000 rows leaves the grid showing.
            hotProductLayout.setVisibility(hotProductAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            hotProductAdapter.appendProducts(getActivity(), products);
            hotProductAdapter.notifyDataSetChanged();
            hotProductLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies the query parameters of url into intent as string extras. Text after the last '?' is
     * split on '&', and each part on '='; a part is kept only when the split gives at least two
     * pieces, and only the first two are used. Example: "/p?a=1&b=&c=2=3" adds a="1" and c="2"; b
     * is dropped because split discards the empty trailing piece. With duplicate keys the later
     * value wins.
     */
    public static void appendUrlParams(String url, Intent intent) {
        // With no '?', lastIndexOf gives -1, so the whole URL is parsed; "/page" yields no pairs,
        // but a path such as "/x=y" would add the extra "/x"="y".
        String paramsString = url.substring(url.lastIndexOf("?") + 1);
        Map<String, String> params = new HashMap<String, String>();
        if (paramsString != null && paramsString.length() > 0) {
            String[] paramArray = paramsString.split("&");
            if (paramArray != null && paramArray.length > 0) {
                for (String param : paramArray) {
                    String[] kv = param.split("=");
                    if (kv.length >= 2) {
                        params.put(kv[0], kv[1]);
                    }
                }
            }
        }
        if (!params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * page is passed as given; callers keep the field in step, so the reply can be checked against
     * isFirstPage.
     */
    private void requestHotProducts(int page) {
        if (!CommonUtil.getModuleMap().containsKey("6")) {
            return;
        }
        HotProductRequest hotProductRequest = new HotProductRequest(mainHandler, page,
                selectedSupplier != null ? selectedSupplier.getSupplierId() : "");
        PlainRequestExecutor.getInstance().execute(hotProductRequest);
    }

    /**
     * Replaces the shop window list instead of appending to it; a null or empty list hides the
     * section.
     */
    public void showShopWindow(ArrayList<HotProductItem.Product> products) {
        if (products == null || products.size() == 0) {
            shopWindowLayout.setVisibility(View.GONE);
        } else {
            // Cleared first so a repeat reply does not show each product twice.
            shopWindowAdapter.getProducts().clear();
            shopWindowAdapter.appendProducts(getActivity(), products);
            shopWindowAdapter.notifyDataSetChanged();
            shopWindowLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * pdIds is a comma-separated list of goods ids built by the handler from the shop window
     * reply.
     */
    public void requestShopWindowGoods(String pdIds) {
        ProductListRequest productListRequest = new ProductListRequest(mainHandler, pdIds);
        PlainRequestExecutor.getInstance().execute(productListRequest);
    }

    /**
     * Puts count on the menu entry with the fixed id and, when the menu grid exists, updates the
     * badge view tagged with that id. Nothing happens when the list is empty or no entry has that
     * id.
     */
    public void updateWaitSentBadge(int count) {
        if (menuInfos != null && menuInfos.size() > 0) {
            boolean found = false;
            for (int i = 0; i < menuInfos.size(); i++) {
                MenuInfo menuInfo = menuInfos.get(i);
                if ("9222293256293082599".equals(menuInfo.getId())) {
                    // The count is stored on the MenuInfo even when the grid is missing, so the
                    // data keeps the latest value.
                    menuInfo.count = count;
                    found = true;
                    break;
                }
            }
            // without the menu section there is no grid to badge
            if (!found || menuGridView == null) {
                return;
            }
            // The badge is found by tag, so this only works once the grid has built a view tagged
            // with that menu id.
            View messageView = menuGridView.findViewWithTag("9222293256293082599");
            if (messageView != null && messageView instanceof TextView) {
                if (count > 0) {
                    // Example: 120 shows the over-99 text, 7 shows "7", and 0 or a negative count
                    // hides the badge.
                    if (count > 99) {
                        ((TextView) messageView).setText(getString(R.string.count_over_99));
                    } else {
                        ((TextView) messageView).setText(String.valueOf(count));
                    }
                    messageView.setVisibility(View.VISIBLE);
                } else {
                    messageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setUnreadVisible(boolean visible) {
        unreadIv.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces the banner items, builds one full image URL per item from
     * CommonUtil.getImageBaseUrl and its cover, and hands them to the banner; an empty list hides
     * the banner.
     */
    public void showBanners(HttpGetBannerResponse.BannerInfo bannerInfo) {
        // The list is refilled in place, so the click listener, which reads this field, sees the
        // new items.
        banners.clear();
        banners.addAll(bannerInfo.getNotices());
        ArrayList<String> bannerCovers = new ArrayList<>();
        if (banners != null && banners.size() > 0) {
            for (int i = 0; i < banners.size(); i++) {
                String cover = banners.get(i).getCover();
                // A cover starting with "/" is added to the base URL as is; for example
                // "img/a.jpg" and "/img/a.jpg" both become base + "/img/a.jpg".
                if (!TextUtils.isEmpty(cover) && cover.startsWith("/")) {
                    bannerCovers.add(CommonUtil.getImageBaseUrl() + banners.get(i).getCover());
                } else {
                    bannerCovers.add(CommonUtil.getImageBaseUrl() + "/" + banners.get(i).getCover());
                }
            }
        }
        // The URLs are built even with no banner section, but are only shown when banner was
        // bound.
        if (banner != null) {
            if (bannerCovers.size() > 0) {
                banner.setVisibility(View.VISIBLE);
                banner.setItem(bannerCovers);
                // Auto scroll is turned on and started again each time, so new items start cycling
                // at once.
                banner.setAutoScroll(true);
                banner.startAutoScroll();
            } else {
                banner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the scan-login screen and passes the scanned text under "qrcode".
     */
    public void openScanLogin(String qrcode) {
        Intent intent = new Intent(getActivity(), ScanLoginActivity.class);
        intent.putExtra("qrcode", qrcode);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * Stores the new menus on the supplier and shows them; with no supplier the reply is dropped.
     * menuGridView must be bound, which requestMenus ensures by sending only when module "3" is
     * present.
     */
    public void showMenus(ArrayList<MenuInfo> menuInfoList) {
        if (selectedSupplier == null) {
            return;
        }
        // menuInfos is read back from the supplier, so the grid and the supplier share one list.
        selectedSupplier.setMenuInfo(menuInfoList);
        menuInfos = null;
        menuInfos = selectedSupplier.getMenuInfo();
        if (menuInfos == null || menuInfos.size() == 0) {
            menuGridView.setVisibility(View.GONE);
        } else {
            // Same column rule as refreshContent: fewer than 5 menus use 4 columns, otherwise 8.
            if (menuInfos.size() < 5) {
                menuGridView.setColumnCount(getActivity(), 4);
            } else {
                menuGridView.setColumnCount(getActivity(), 8);
            }
            menuGridView.setVisibility(View.VISIBLE);
            menuGridView.setData(menuInfos);
        }
    }

    /**
     * Used for page 1: the adapter's products are replaced, not appended, and the section shows
     * only if the new list has rows.
     */
    public void resetHotProducts(HotProductItem products) {
        loadingMore = false;
        hotProductAdapter.setProducts(products);
        hotProductAdapter.notifyDataSetChanged();
        hotProductLayout.setVisibility(hotProductAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * A single ZhBanner is built for the whole reply, using the reply-level detail URL, price
     * visibility and promotion type, and the row is hidden when there are no packages.
     */
    public void showZhPromotions(ZhPromotionItem zhPromotionsData) {
        ArrayList<ZhPromotionItem.ZhPromotionInfo> zhPromotions = zhPromotionsData.getZhPromotions();
        zhBannerLayout.removeAllViews();
        if (zhPromotions == null || zhPromotions.size() == 0) {
            zhBannerLayout.setVisibility(View.GONE);
        } else {
            ZhBanner zhBanner = new ZhBanner(getContext());
            zhBanner.detailUrlPath = zhPromotionsData.getDetailUrl();
            zhBanner.showPrice = zhPromotionsData.getPrice_visible();
            zhBanner.detailUrlSegment = zhPromotionsData.getPromotion_type();
            zhBanner.setItem(zhPromotionsData);
            zhBannerLayout.addView(zhBanner);
            zhBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null reply or an empty list hides the live section; otherwise one ZbBanner shows the whole
     * list.
     */
    public void showZbIndex(HttpGetZbIndexListResponse.ZbIndexInfo zbIndexInfo) {
        zbBannerLayout.removeAllViews();
        if (zbIndexInfo == null || zbIndexInfo.getList().size() == 0) {
            zbBannerLayout.setVisibility(View.GONE);
        } else {
            ZbBanner zbBanner = new ZbBanner(getContext());
            zbBanner.setItem(zbIndexInfo);
            zbBannerLayout.addView(zbBanner);
            zbBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one TjBanner per special-price promotion, each given the reply's server time along
     * with the promotion.
     */
    public void showTjPromotions(TjPromotionItem tjPromotionsDatas) {
        ArrayList<TjPromotionItem.TjPromotionInfo> tj_json = tjPromotionsDatas.getMinPrice();
        // Countdowns on the old banners are cancelled before they are removed, so timers from the
        // last reply do not keep running.
        for (int i = 0; i < tjBannerLayout.getChildCount(); i++) {
            if (tjBannerLayout.getChildAt(i) instanceof TjBanner) {
                ((TjBanner) tjBannerLayout.getChildAt(i)).cancelCountDown();
            }
        }
        tjBannerLayout.removeAllViews();
        if (tj_json == null || tj_json.size() == 0) {
            tjBannerLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < tj_json.size(); i++) {
                TjBanner tuanBanner = new TjBanner(getContext());
                tuanBanner.detailUrlPath = tjPromotionsDatas.getDetailUrl();
                tuanBanner.productUrlPath = tjPromotionsDatas.getPd_detailUrl();
                tuanBanner.showPrice = tjPromotionsDatas.getPrice_visible();
                tuanBanner.detailUrlSegment = tjPromotionsDatas.getPromotion_type();
                tuanBanner.setPromotion(tj_json.get(i), tjPromotionsDatas.getServer_time());
                tjBannerLayout.addView(tuanBanner);
            }
            tjBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One MjBanner per full-discount entry; the reply's detail URL, product URL, price flag and
     * promotion type are copied into each banner's fields as named.
     */
    public void showMjPromotions(MjPromotionItem mjPromotionsDatas) {
        ArrayList<MjPromotionItem.MjPromotionInfo> mjLimit_json = mjPromotionsDatas.getFullDiscounts();
        mjBannerLayout.removeAllViews();
        if (mjLimit_json == null || mjLimit_json.size() == 0) {
            mjBannerLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mjLimit_json.size(); i++) {
                MjBanner mjLimitBanner = new MjBanner(getContext());
                mjLimitBanner.companyId = mjPromotionsDatas.getDetailUrl();
                mjLimitBanner.shopId = mjPromotionsDatas.getPd_detailUrl();
                mjLimitBanner.priceVisible = mjPromotionsDatas.getPrice_visible();
                mjLimitBanner.activityType = mjPromotionsDatas.getPromotion_type();
                mjLimitBanner.setItem(mjLimit_json.get(i));
                mjBannerLayout.addView(mjLimitBanner);
            }
            mjBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One MzBanner per gift promotion, with the reply-level fields copied into each banner in the
     * same way as for MjBanner.
     */
    public void showMzPromotions(MzPromotionItem mzPromotionsDatas) {
        ArrayList<MzPromotionItem.MzPromotionInfo> mzLimit_json = mzPromotionsDatas.getMzPromotions();
        mzBannerLayout.removeAllViews();
        if (mzLimit_json == null || mzLimit_json.size() == 0) {
            mzBannerLayout.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < mzLimit_json.size(); i++) {
                MzBanner mzLimitBanner = new MzBanner(getContext());
                mzLimitBanner.routeType = mzPromotionsDatas.getDetailUrl();
                mzLimitBanner.routeModule = mzPromotionsDatas.getPd_detailUrl();
                mzLimitBanner.priceVisible = mzPromotionsDatas.getPrice_visible();
                mzLimitBanner.routeId = mzPromotionsDatas.getPromotion_type();
                mzLimitBanner.setItem(mzLimit_json.get(i));
                mzBannerLayout.addView(mzLimitBanner);
            }
            mzBannerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null reply or an empty list hides the whole notice row; otherwise the row is shown with
     * the reply's logo, or a built-in image when the logo URL is empty.
     */
    public void showNotices(NoticeItem noticeInfo) {
        if (noticeInfo == null || noticeInfo.getInforms() == null || noticeInfo.getInforms().size() <= 0) {
            rootView.findViewById(R.id.llgonggao).setVisibility(View.GONE);
            // Refreshed even while hidden, so the marquee stops showing the lines from the last
            // reply.
            marqueeView.refresh();
        } else {
            rootView.findViewById(R.id.llgonggao).setVisibility(View.VISIBLE);
            ImageView logoIv = (ImageView) rootView.findViewById(R.id.logoIv);
            if (!TextUtils.isEmpty(noticeInfo.getEmsvrLogUrl())) {
                GlideHelper.with(getActivity())
                        .load(noticeInfo.getEmsvrLogUrl())
                        .placeholder(R.drawable.image_loading_s)
                        .into(logoIv);

            } else {
                logoIv.setImageResource(R.drawable.toutiao);
            }
            // Hands the notices to the marquee; its item click listener later reads each Notice
            // back from the line's tag.
            marqueeView.updateParams(noticeInfo.getInforms());
        }
    }

    /**
     * Zero or a negative count hides the coupon bar.
     */
    public void setCouponVisible(int count) {
        if (count > 0) {
            rootView.findViewById(R.id.couponlay).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.couponlay).setVisibility(View.GONE);
        }
    }

    /**
     * Switches the page to another supplier: it resets paging, rebuilds the sections and header,
     * scrolls to the top, and sends the requests again. refreshContent runs before the requests so
     * that replies land in the new layouts and adapters. Menus are not requested here; they come
     * from the new supplier's getMenuInfo.
     */
    public void setSupplier(SelectedSupplier supplier) {
        page = 1;
        loadingMore = false;
        selectedSupplier = null;
        selectedSupplier = supplier;
        if (selectedSupplier != null) {
            menuInfos = selectedSupplier.getMenuInfo();
        } else {
            menuInfos = null;
        }
        refreshContent();
        updateCompanyName();
        // The back-to-top button is hidden along with the scroll, because the touch listener only
        // updates it when the screen is touched.
        scrollView.smoothScrollTo(0, 0);
        backToTopIv.setVisibility(View.GONE);
        // Because refreshing is not set here, these replies do not run the pull-refresh finish.
        requestBanners();
        requestLiveIndex();
        requestTjPromotions();
        requestMjPromotions();
        requestMzPromotions();
        requestZhPromotions();
        requestHotProducts(page);
        requestShopWindow();
        requestNotices();
        requestWaitSentCount();
        requestVoucherCount();
    }

    /**
     * The keyword goes into the URL path as given, with no encoding.
     */
    public void openSearch(String keyword) {
        Intent intent = new Intent(getActivity(), H5ContentActivity.class);
        String url = CommonUtil.getServerUrl() + "/h5fw/#/_react_/goods/search/" + keyword + "?isFromApp=1";
        intent.putExtra("url", url);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    /**
     * All clicks that open a page use the same slide transition; the guide overlay is only hidden,
     * not removed.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.fragment_main_backtopIv:
                scrollView.smoothScrollTo(0, 0);
                backToTopIv.setVisibility(View.GONE);
                break;
            case R.id.fragment_main_img_message:
                intent = new Intent(getActivity(), H5ContentActivity.class);
                String url = CommonUtil.getServerUrl() + "/vue/message/messageList";
                intent.putExtra("url", url);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            case R.id.fragment_main_ll_company: {
                Intent i = new Intent(getActivity(), SelectSupplierActivity.class);
                i.putExtra("from", SelectSupplierActivity.FROM_MAIN);
                // The current supplier is passed so the chooser can mark it as selected.
                i.putExtra("selected_supplier", selectedSupplier);
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
            break;

            case R.id.fragment_main_ll_search:
                intent = new Intent(getActivity(), H5ContentActivity.class);
                String urlSearch = CommonUtil.getServerUrl() + "/h5fw/#/_react_/goods/search?isFromApp=1";
                intent.putExtra("url", urlSearch);
                getActivity().startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
                break;
            // The same string resource is used for the scanner's title and its tips, and
            // "from_main" tells the scanner where it was opened from.
            case R.id.fragment_main_img_scan: {
                Intent i = new Intent(getActivity(), CaptureActivity.class);
                i.putExtra("title", getResources().getText(R.string.order_qr));
                i.putExtra("tips", getResources().getText(R.string.order_qr));
                i.putExtra("from", "from_main");
                getActivity().startActivity(i);
                getActivity().overridePendingTransition(R.anim.slide_right_in,
                        R.anim.slide_left_out);
            }
            break;
            case R.id.fragment_main_selectSupplier_guide:
                // GUIDE
                selectSupplierGuide.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Turns request replies into UI updates on the activity. Each branch casts msg.obj to the type
     * its code carries, logs and skips a null reply or missing data, and otherwise calls the
     * activity. Made static with a weak activity reference so queued messages do not keep a closed
     * activity in memory.
     */
    private static class MainHandler extends Handler {

        /**
         * When the activity has been collected, every message is dropped without effect.
         */
        private WeakReference<MainActivity> activityRef;

        private MainHandler(MainActivity activity) {
            this.activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 42:
                    // A shop window reply lists only goods ids, so it triggers a second lookup by
                    // id instead of drawing anything itself.
                    HttpGetShopWindowResponse shopWindowResponse = (HttpGetShopWindowResponse) msg.obj;
                    if (shopWindowResponse == null || shopWindowResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_SHOPWINDOW_EVENT fail");
                    } else {
                        if (shopWindowResponse.getData().size() > 0) {
                            // 用逗号拼接商品ID
                            StringBuffer pdIds = new StringBuffer();
                            // Example: items with ids 11 and 12 give "11,12" once the trailing
                            // comma is removed.
                            for (ShopWindowItem item : shopWindowResponse.getData()) {
                                pdIds.append(item.getGoods_id());
                                pdIds.append(",");
                            }
                            if (pdIds.toString().endsWith(",")) {
                                pdIds.deleteCharAt(pdIds.length() - 1);
                            }
                            activity.requestShopWindowGoods(pdIds.toString());
                        } else {
                            // An empty shop window list is passed on as an empty list, which hides
                            // the section.
                            activity.showShopWindow(new ArrayList<HotProductItem.Product>());
                        }
                    }
                    break;
                case 43:
                    // This branch reads a hot-product-shaped reply but hands its products to
                    // showShopWindow, so it fills the shop window and not the hot products.
                    HttpGetHotProductResponse hotProductResponse = (HttpGetHotProductResponse) msg.obj;
                    if (hotProductResponse == null || hotProductResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_PRODUCTS_EVENT fail");
                    } else {
                        if (hotProductResponse.getData().getProducts().size() > 0) {
                            activity.showShopWindow(hotProductResponse.getData().getProducts());
                        } else {
                            activity.showShopWindow(new ArrayList<HotProductItem.Product>());
                        }
                    }
                    break;
                // The four promotion branches share one pattern: a null reply or missing data only
                // logs, and otherwise the data goes to the matching show method, which redraws
                // that row from scratch.
                case 35:
                    HttpGetTjPromotionsResponse tjPromotionsResponse = (HttpGetTjPromotionsResponse) msg.obj;
                    if (tjPromotionsResponse == null || tjPromotionsResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_TJPROMOTIONS fail");
                    } else {
                        activity.showTjPromotions(tjPromotionsResponse.getData());
                    }
                    break;
                case 36:
                    HttpGetMjPromotionsResponse mjPromotionsResponse = (HttpGetMjPromotionsResponse) msg.obj;
                    if (mjPromotionsResponse == null || mjPromotionsResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_MJPROMOTIONS fail");
                    } else {
                        activity.showMjPromotions(mjPromotionsResponse.getData());
                    }
                    break;
                case 15:
                    HttpGetMzPromotionsResponse mzPromotionsResponse = (HttpGetMzPromotionsResponse) msg.obj;
                    if (mzPromotionsResponse == null || mzPromotionsResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_MZPROMOTIONS fail");
                    } else {
                        activity.showMzPromotions(mzPromotionsResponse.getData());
                    }
                    break;
                case 16:
                    HttpGetZhPromotionsResponse zhPromotionsResponse = (HttpGetZhPromotionsResponse) msg.obj;
                    if (zhPromotionsResponse == null || zhPromotionsResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment QUERY_ZHPROMOTIONS fail");
                    } else {
                        activity.showZhPromotions(zhPromotionsResponse.getData());
                    }
                    break;
                case 6:
                    HttpGetBannerResponse bannerResponse = (HttpGetBannerResponse) msg.obj;
                    if (bannerResponse == null || bannerResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment GET_BANNER_EVENT fail");
                    } else {
                        activity.showBanners(bannerResponse.getData());
                    }
                    break;
                // Only counts of zero or more are passed on; a negative count leaves the badge as
                // it was.
                case 23:
                    Integer waitSentCount = (Integer) msg.obj;
                    if (waitSentCount >= 0) {
                        activity.showWaitSentCount(waitSentCount);
                    }
                    break;
                case 40:
                    Integer ticketCount = (Integer) msg.obj;
                    if (ticketCount >= 0) {
                        activity.showCouponCount(ticketCount);
                    }
                    // stopRefresh runs for every message with this code, even when the count is
                    // negative.
                    activity.stopRefresh();
                    break;
                // Live list replies go to the activity's showZbIndex, which can also hide the
                // section when the list is empty.
                case 26:
                    HttpGetZbIndexListResponse zbIndexListResponse = (HttpGetZbIndexListResponse) msg.obj;
                    if (zbIndexListResponse == null || zbIndexListResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment ZHIBO_INDEXLIST_EVENT fail");
                    } else {
                        activity.showZbIndex(zbIndexListResponse.getData());
                    }
                    break;
                // Menu replies go to the activity's showMenus; a failed reply keeps the menus from
                // the supplier.
                case 21:
                    HttpGetMenusResponse menuInfoResponse = (HttpGetMenusResponse) msg.obj;
                    if (menuInfoResponse == null || menuInfoResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment GET_MENUS_EVENT fail");
                    } else {
                        activity.showMenus(menuInfoResponse.getData());
                    }
                    break;
                // Hot-product page reply. A failure rolls back the paging state so the same page
                // can be asked for again; a success either replaces or extends the list.
                case 7:
                    HttpGetHotProductResponse hotResponse = (HttpGetHotProductResponse) msg.obj;
                    if (hotResponse == null || hotResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment GET_HOT_PRODUCT_EVENT fail");
                        // a failed next page is asked again at the next scroll to the bottom
                        MainPageFragment fragment = (MainPageFragment) activity.getSupportFragmentManager()
                                .findFragmentByTag("mainPageFragment");
                        // The rollback runs only for a next-page load; a failed first page leaves
                        // page at 1.
                        if (fragment != null && fragment.loadingMore) {
                            fragment.loadingMore = false;
                            // Example: a failed page 3 sets page back to 2, so the next touch at
                            // the bottom requests page 3 again.
                            fragment.page--;
                        }
                    } else {
                        // isFirstHotProductPage decides whether the page is appended or replaces the
                        // list.
                        if (activity.isFirstHotProductPage()) {
                            activity.resetHotProducts(hotResponse.getData());
                        } else {
                            // Pages after the first are appended by showHotProducts, which also
                            // clears loadingMore.
                            activity.showHotProducts(hotResponse.getData());
                        }
                    }
                    break;
                case 20:
                    // Notice replies go to the activity's showNotices; a failed reply leaves the
                    // current notices on screen.
                    HttpGetNoticeListResponse noticeListResponse = (HttpGetNoticeListResponse) msg.obj;
                    if (noticeListResponse == null || noticeListResponse.getData() == null) {
                        FileLogger.logError("MainPageFragment GET_NOTICE_LIST fail");
                    } else {
                        activity.showNotices(noticeListResponse.getData());
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
