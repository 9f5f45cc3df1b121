/*
 * Shows the user's bills as a paged list grouped by month, with a pinned bar that copies the month
 * header row nearest the top of the list. Tapping the bar or a header opens a year-month picker.
 * Picking a month stores it in yearMonth and headerYearMonth and reloads page 1. getListObservable
 * clears repectHeaderMonth on page 1, then requestReceivedData fetches the page and splits records
 * into header rows (no id) and bill rows. Header rows for a month already shown on an earlier page
 * are dropped. The adapter reports the header size through onFilter, which the scroll listener
 * needs for its probe point.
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
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.bean.request.ReceiveRedPackLogRequest;
import com.norlabex.weishuo.entity.BillEntity;
import com.norlabex.weishuo.entity.BillListEntity;
import com.norlabex.weishuo.ui.adapter.BillAdapter;
import com.norlabex.weishuo.ui.base.BaseMultiListFragment;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.Tool;
import com.hyphenate.easeui.utils.ParseJsonUtils;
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

public class BillFragment extends BaseMultiListFragment<BillEntity> {
    RecyclerView mRecyclerView;
    BillAdapter mAdapter;

    public static BillFragment newInstance() {
        Bundle args = new Bundle();
        BillFragment fragment = new BillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Views of the pinned bar; they are filled from the header row under the list's top edge, not
     * from the data.
     */
    LinearLayout filterLayout ;
    TextView filterTime ;
    TextView inComeTv ;
    TextView expensesTv ;

    @Override protected void initView() {
        super.initView();

        filterLayout = findViewById(R.id.filter_layout) ;
        filterLayout.setBackgroundColor(getResources().getColor(R.color.color_f7f7f7));
        filterTime= findViewById(R.id.filter_time) ;
        inComeTv= findViewById(R.id.in_come_tv) ;
        expensesTv= findViewById(R.id.expenses_tv) ;
        // The pinned bar opens the same picker as the header rows inside the list.
        filterLayout.setOnClickListener(v -> {
            showPicker();
        });

    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_red_bag;
    }

    @Override protected RecyclerView getRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        //吸顶筛选栏跟随列表顶部的月份标题
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes one pixel below the list's top edge, at half the width the adapter
                // reported; this stays at x = 0 until onFilter has fired.
                View underView=recyclerView.findChildViewUnder(underWidth/2,1);
                // Any tagged child keeps the bar shown; with no tagged child under the probe, the
                // bar is hidden.
                if (underView!=null && underView.getTag()!=null){
                    filterLayout.setVisibility(View.VISIBLE);
                    // Offset that pushes the bar up as the next header approaches: with a 40 px
                    // bar and a header top of 30, top is -10.
                    int top=underView.getTop()-filterLayout.getMeasuredHeight();
                    if ( underView.getTag().toString().equals("filter")) {
                        View v = underView.findViewById(R.id.filter_time);
                        if (v !=null && v instanceof TextView ){
                            filterTime.setText(((TextView) v).getText());
                        }

                            v = underView.findViewById(R.id.in_come_tv);
                        if (v !=null && v instanceof TextView ){
                            inComeTv.setText(((TextView) v).getText());
                        }

                            v = underView.findViewById(R.id.expenses_tv);
                        if (v !=null && v instanceof TextView ){
                            expensesTv.setText(((TextView) v).getText());
                        }
                        // A header already at or above the top edge leaves the bar in place; only
                        // a header still below it shifts the bar.
                        if ( underView.getTop() >0) {
                            filterLayout.setTranslationY(top);
                        }else {
                            filterLayout.setTranslationY(0);
                        }
                    }else {
                        filterLayout.setTranslationY(0);
                    }
                }else {
                    filterLayout.setVisibility(View.GONE);
                }
            }
        });
        return mRecyclerView;
    }

    @Override protected BaseMultiAdapter<BillEntity> getAdapter() {

        // onPicker lets header rows open the picker; onFilter hands over the header size for the
        // scroll probe.
        mAdapter = new BillAdapter(new BillAdapter.OnPickerListener() {
            @Override public void onPicker() {
                showPicker();
            }

            @Override public void onFilter(int width, int height) {
                underWidth=width;
                underHeight=height;
            }
        });
        return mAdapter;
    }

    /**
     * underWidth stays 0 until the adapter calls onFilter.
     */
    int underWidth,underHeight;
    private  void  showPicker(){
        Calendar selectedCalendar = Calendar.getInstance();//系统当前时间
        int  start_month = selectedCalendar.get(Calendar.MONTH) ;
        int  start_year = selectedCalendar.get( Calendar.YEAR)  ;
        Calendar startCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        startCalendar.set(2013, 0/*月从0开始计算*/, 1);
        // The picker can reach back to a fixed earliest month and forward only to the current
        // month; it opens on the current month.
        endCalendar.set(start_year, start_month, 1);
        selectedCalendar.set(start_year, start_month,1);

        TimePickerBuilder timePickerView = new TimePickerBuilder(getActivity(), (date, v) -> {
            // The "yyyy-MM-dd" form goes into the request; the "yyyy年MM月" form labels the fallback
            // header on an empty first page.
            yearMonth =RxTimeTool.date2String(date,new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()));
            headerYearMonth =RxTimeTool.date2String(date,new SimpleDateFormat("yyyy年MM月", Locale.getDefault()));
            // Reloads from page 1, which also clears repectHeaderMonth so the first header of the
            // new month is kept.
            loadPage(1);
        });
        // Only the year and month wheels are shown, with no unit labels.
        timePickerView.setType(new boolean[]{true, true, false, false, false, false}).setCancelText("取消")
                //取消按钮文字
                .setSubmitText("确定")
                //确认按钮文字
                .setContentTextSize(14)
                .setTitleSize(14)
                .setTitleText("请选择日期")
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .isCyclic(false)//是否循环滚动
                .setTitleColor(Color.parseColor("#0A0A0A"))//标题文字颜色
                .setSubmitColor(Color.parseColor("#00D066"))//确定按钮文字颜色
                .setCancelColor(Color.parseColor("#666666"))//取消按钮文字颜色
                .setTitleBgColor(Color.parseColor("#ffffff"))//标题背景颜色
                .setBgColor(Color.parseColor("#ffffff"))//滚轮背景颜色
                .setDate(selectedCalendar)// 如果不设置的话，默认是系统时间
                .setRangDate(startCalendar, endCalendar)//起始终止年月日设定
                .setLabel("", "", "", "", "", "")//默认设置为年月日时分秒
                .isCenterLabel(true) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .isDialog(false)//是否显示为对话框样式
                .build().show();
    }

    /**
     * Empty means no month has been picked, and the request then carries no month filter.
     */
    String yearMonth="" ;
    String headerYearMonth="" ;
    /**
     * Month of the last header row emitted; it persists across pages so a month's header repeated
     * at the start of the next page is skipped.
     */
    String repectHeaderMonth="";
    @Override protected Observable<Result<List<BillEntity>>> getListObservable( int pageNo) {
        // A refresh or a new month starts over, so the first header must be emitted again.
        if (pageNo==1 )
            repectHeaderMonth="";
        return requestReceivedData(pageNo);
    }

    private Observable<Result<List<BillEntity>>> requestReceivedData( int pageNo) {
        ReceiveRedPackLogRequest request = new ReceiveRedPackLogRequest();
        request.setPageNo(pageNo);
        request.setUserId(UserInfo.getInstance().getUid());
        if (!TextUtils.isEmpty(yearMonth)){
            request.yearMonth=yearMonth;
        }

        // The fetch runs on the io scheduler; parsing and the header bookkeeping run on the main
        // thread, because observeOn comes before the second map.
        return Observable.just(Tool.getGson(request))
                .map(requestJson -> HttpUtils.getBillData(requestJson))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBody -> {
                    Result<BillListEntity> result = ParseJsonUtils.parseDataToResult(responseBody, BillListEntity.class);
                    // A raw Result is used so that a plain list of BillEntity can be stored as its
                    // data.
                    Result resultData = new Result();
                    resultData.data = new ArrayList<BillEntity>();
                    if (result.isOk() && result.data!=null && result.data.records!=null &&
                            !result.data.records.isEmpty()){
                        for (BillEntity _item:result.data.records) {
                            // Records without an id are month headers (itemType 0); records with
                            // an id are bill rows (itemType 1).
                            if(TextUtils.isEmpty(_item.id)){
                                _item.itemType=0;
                                // Example: page 1 ends in month A and page 2 opens with header A;
                                // repectHeaderMonth is already A, so that header is dropped and
                                // the bills follow on.
                                if (!repectHeaderMonth.equals(_item.yearMonth)) {
                                    repectHeaderMonth = _item.yearMonth ;
                                    ((List<BillEntity>) resultData.data).add(_item);
                                }
                            }else{
                                _item.itemType=1;
                                ((List<BillEntity>) resultData.data).add(_item);
                            }
                        }
                    }else if (pageNo == 1){
                        // A failed or empty first page still yields one header row, labelled with
                        // the picked month. The label is empty if no month has been picked. A later
                        // page comes back empty, which ends loading more.
                        BillEntity _item=new BillEntity();
                        _item.itemType=0;
                        _item.yearMonth=headerYearMonth;
                        ((List<BillEntity>) resultData.data).add(_item);
                    }
                    return resultData;
                });
    }

    /**
     * Both are always on; paging stops when a page comes back empty, as the empty-page branch
     * notes.
     */
    @Override public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean canPullToRefresh() {
        return true;
    }
}
