/*
 * Shows a paged list of red-packet records, either received or sent depending on `type`, under a
 * summary header view. The list has month section rows and a floating filter bar that copies the
 * month row currently at the top of the list. `getListObservable` feeds `requestReceivedData`.
 * That method serialises a request, fetches on the io scheduler, and parses on the main thread.
 * During parsing, page 1 refreshes the header counts, and records with neither name nor nickName
 * become month rows that are deduplicated through `repectHeaderMonth`. The month picker and
 * `changeType` both reload from page 1. `addHeaderView` depends on `mAdapter` having been created
 * by `getAdapter`.
 */
package com.norlabex.weishuo.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest;
import com.norlabex.weishuo.entity.RedBagBean;
import com.norlabex.weishuo.entity.RedBagListBean;
import com.norlabex.weishuo.ui.adapter.RedBagAdapter;
import com.norlabex.weishuo.ui.base.BaseMultiListFragment;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.Tool;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.meis.base.mei.entity.Result;
import com.vondear.rxtool.RxTimeTool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class RedBagFragment extends BaseMultiListFragment<RedBagBean> {

    RecyclerView mRecyclerView;
    RedBagAdapter mAdapter;
    LinearLayout filterLayout;
    TextView filterTime;
    TextView inComeTv;
    TextView mTvNumber, mTvOp, mTvMoney;
    TextView expensesTv;
    int type = 0;//0: 领取， 1：发出
    /**
     * Month filter in yyyy-MM-dd form, set by the picker; while empty, the request carries no
     * month and the server's default range applies.
     */
    String yearMonth = "";//筛选月份传递
    String headerYearMonth = "";//需要传递给没有数据的时候填充历史
    /**
     * Reported by the adapter's onFilter callback; half of it is the x position the scroll
     * listener probes.
     */
    int underWidth;//筛选框下面的空白跟着header滑动
    int underHeight;

    /**
     * Reloading from page 1 resets the month dedupe and refreshes the header for the new type,
     * while any chosen month filter is kept.
     */
    public void changeType(int tp) {
        this.type = tp;
        loadPage(1);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_red_bag;
    }

    @Override
    protected void initView() {
        super.initView();
        filterLayout = findViewById(R.id.filter_layout);
        filterLayout.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        filterTime = findViewById(R.id.tv_filter_time);
        inComeTv = findViewById(R.id.tv_income);
        expensesTv = findViewById(R.id.tv_expenses);
        // The floating bar opens the same month picker as the filter row inside the list.
        filterLayout.setOnClickListener(v -> showPicker());
        findViewById(R.id.layout_statistics).setVisibility(View.INVISIBLE);
    }


    public static RedBagFragment newInstance() {
        Bundle args = new Bundle();
        RedBagFragment fragment = new RedBagFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean canPullToRefresh() {
        return true;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        mRecyclerView = findViewById(R.id.rv_list_multi);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes the row touching the top edge (y = 1) at mid-width; only tagged rows
                // drive the bar, and an untagged row or an empty spot hides it.
                View child = recyclerView.findChildViewUnder(underWidth / 2, 1);
                if (child != null && child.getTag() != null) {
                    filterLayout.setVisibility(View.VISIBLE);
                    // The offset that lets the next filter row push the bar up; for example, a row
                    // top of 1 and a bar height of 40 give -39.
                    int settleHeight = child.getTop() - filterLayout.getMeasuredHeight();
                    // Filter rows copy their month and income/expense text into the bar, so the
                    // bar mirrors the row it covers.
                    if (child.getTag().toString().equals("filter")) {
                        View tvFilterTime = child.findViewById(R.id.tv_filter_time);
                        if (tvFilterTime != null && tvFilterTime instanceof TextView) {
                            filterTime.setText(((TextView) tvFilterTime).getText());
                        }
                        View tvIn = child.findViewById(R.id.tv_income);
                        if (tvIn != null && tvIn instanceof TextView) {
                            inComeTv.setText(((TextView) tvIn).getText());
                        }
                        View tvEx = child.findViewById(R.id.tv_expenses);
                        if (tvEx != null && tvEx instanceof TextView) {
                            expensesTv.setText(((TextView) tvEx).getText());
                        }
                        if (child.getTop() > 0) {
                            filterLayout.setTranslationY(settleHeight);
                        } else {
                            filterLayout.setTranslationY(0);
                        }
                    } else {
                        // Any other tagged row leaves the bar at rest at the top.
                        filterLayout.setTranslationY(0);
                    }
                } else {
                    filterLayout.setVisibility(View.GONE);
                }

            }
        });
        return mRecyclerView;
    }

    @Override
    protected BaseMultiAdapter<RedBagBean> getAdapter() {
        // onPicker comes from the filter row inside the list; onFilter reports that row's size for
        // the scroll probe.
        mAdapter = new RedBagAdapter(new RedBagAdapter.OnPickerListener() {
            @Override
            public void onPicker() {
                showPicker();
            }

            @Override
            public void onFilter(int width, int height) {
                RedBagFragment.this.underWidth = width;
                RedBagFragment.this.underHeight = height;
            }

        });
        return mAdapter;
    }

    CityPickerView pickerView = new CityPickerView();

    /**
     * The picker shows only year and month and runs from January 2013 to the current month. On
     * confirm it stores the date in two formats: one is sent to the server, and the other is used
     * for the placeholder header. It then reloads page 1.
     */
    private void showPicker() {
        Calendar now = Calendar.getInstance();
        int cureentMonth = now.get(Calendar.MONTH);
        int cureenYear = now.get(Calendar.YEAR);
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(2013, 0, 1);//起始时间默认2013年一月，1号
        // Capping the range at the first of the current month keeps future months out of the
        // wheel.
        endDate.set(cureenYear, cureentMonth, 1);//至今一月
        selectedDate.set(cureenYear, cureentMonth, 1);
        TimePickerBuilder pickerBuilder = new TimePickerBuilder(getActivity(), (date, v) -> {
            yearMonth = RxTimeTool.date2String(date, new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
            headerYearMonth = RxTimeTool.date2String(date, new SimpleDateFormat("yyyy年MM月", Locale.getDefault()));
            loadPage(1);
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setCancelText("取消")//取消按钮文字
                .setSubmitText("确定")//确认按钮文字
                .setContentTextSize(14)//滚轮文字大小
                .setTitleSize(14)//标题文字大小
                .setTitleText("请选择日期")//标题文字
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.parseColor("#0A0A0A"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#00D066"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#666666"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .setDate(selectedDate)// 如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//默认设置为年月日时分秒
                .isCenterLabel(true)
                .isDialog(false);
        TimePickerView pvTime = pickerBuilder.build();
        pvTime.show();
    }

    /**
     * 获取请求接口
     */
    @Override
    protected Observable<Result<List<RedBagBean>>> getListObservable(int page) {
        // A fresh first page must forget the last month row emitted, or its first month row could
        // be dropped as a duplicate.
        if (page == 1) {
            repectHeaderMonth = "";
        }
        return requestReceivedData(page);
    }


    /**
     * 获取红包数据（按 type 区分领取或发出）
     */
    private Observable<Result<List<RedBagBean>>> requestReceivedData(int pageNo) {
        ReceiveRedPackLogRequest request = new ReceiveRedPackLogRequest();
        request.setPageNo(pageNo);
        request.setUserId(UserInfo.getInstance().getUid());
        // The month is sent only when one has been picked.
        if (!TextUtils.isEmpty(yearMonth))
            request.yearMonth = yearMonth;
        // The network call runs on io; the second map runs after observeOn, on the main thread,
        // which fillHeaderData needs because it writes TextViews.
        return Observable.just(Tool.getGson(request))
                .map(json -> HttpUtils.getReceiveRedPackLog(json, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(it -> {
                    Result<RedBagListBean> result = ParseJsonUtils.parseDataToResult(it, RedBagListBean.class);
                    Result<List<RedBagBean>> resultMulti = new Result<>();
                    resultMulti.data = new ArrayList<>();

                    if (result.isOk() && result.data != null) {
                        RedBagListBean redBagInfo = result.data;
                        // Only the first page carries header totals, so later pages leave the
                        // header as it is.
                        if (pageNo == 1) {
                            fillHeaderData(redBagInfo);
                        }
                        // Type 0 reads the received page; any other type reads the sent page.
                        RedBagListBean.RedBagDetailPage detailPage = type == 0 ? redBagInfo.detailPage : redBagInfo.sendRedPackDetails;
                        if (detailPage != null && detailPage.records != null) {
                            for (RedBagBean itemData : detailPage.records) {
                                // A record with neither name nor nickName is a month marker. It is
                                // emitted only when its month differs from the last one emitted,
                                // even across pages; markers for 2023-05, 2023-05, 2023-04 yield
                                // two section rows.
                                if (itemData.name == null && itemData.nickName == null) {
                                    itemData.itemType = 0;
                                    if (!repectHeaderMonth.equals(itemData.yearMonth)) {
                                        repectHeaderMonth = itemData.yearMonth;
                                        resultMulti.data.add(itemData);
                                    }
                                } else {
                                    itemData.itemType = 1;
                                    resultMulti.data.add(itemData);
                                }
                            }
                        }
                    } else {
                        // On a failed or empty result, a single month row labelled with the picked
                        // month is returned so the list shows that month instead of nothing;
                        // before any pick the label is empty.
                        RedBagBean headData = new RedBagBean();
                        headData.itemType = 0;
                        headData.yearMonth = headerYearMonth;
                        resultMulti.data.add(headData);
                    }
                    return resultMulti;
                });
    }

    /**
     * The last month row emitted; it is shared by successive page requests and cleared on page 1.
     */
    String repectHeaderMonth = "";

    @Override
    protected void onDataLoaded(int page, Result<List<RedBagBean>> result) {
        super.onDataLoaded(page, result);
        setState(4);
    }

    @Override
    protected void initData() {
        super.initData();
        // This needs mAdapter, created by getAdapter; if mAdapter is still null, nothing is added
        // and fillHeaderData would have no views to write.
        addHeaderView();
    }

    private void addHeaderView() {
        if (mAdapter != null) {
            // Removing existing headers first keeps repeated calls from stacking duplicate
            // headers.
            mAdapter.removeAllHeaderView();
            View headerView = View.inflate(getActivity(), R.layout.item_red_bag_header, null);
            mTvNumber = headerView.findViewById(R.id.tv_money_number);
            mTvOp = headerView.findViewById(R.id.tv_op);
            mTvMoney = headerView.findViewById(R.id.tv_money);
            mAdapter.addHeaderView(headerView);
        }
    }

    private void fillHeaderData(RedBagListBean data) {
        // The count shown follows type: receiveCount for received, sendPackNum for sent.
        mTvNumber.setText(type == 0 ? data.receiveCount : data.sendPackNum);
        // An empty best count shows as "0".
        mTvOp.setText(TextUtils.isEmpty(data.isBestCount) ? "0" : data.isBestCount);
        mTvMoney.setText(data.allMoney + "");
    }

}
