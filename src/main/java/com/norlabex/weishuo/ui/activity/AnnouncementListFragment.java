/*
 * Paged, pull-to-refresh list of system announcements. The base list class asks for the
 * RecyclerView, the adapter and, for each page number, an Observable; this fragment builds that
 * Observable from a blocking request and turns the reply into a Result. The reply's "status"
 * becomes retCode and "data.records" becomes the item list.
 */
package com.norlabex.weishuo.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.adapter.AnnouncementAdapter;
import com.norlabex.weishuo.entity.AnnouncementEntity;
import com.norlabex.weishuo.utils.HttpUtils;
import com.google.gson.Gson;
import com.meis.base.mei.adapter.MeiBaseAdapter;
import com.meis.base.mei.base.BaseListFragment;
import com.meis.base.mei.entity.Result;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AnnouncementListFragment extends BaseListFragment<AnnouncementEntity> {

    RecyclerView recyclerView;
    AnnouncementAdapter adapter;

    /**
     * The arguments Bundle is empty; it is set only so the fragment is built the usual way.
     */
    public static AnnouncementListFragment newInstance() {
        Bundle args = new Bundle();
        AnnouncementListFragment fragment = new AnnouncementListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected RecyclerView getRecyclerView() {
        // getView() must be non-null, so the base class may call this only after the view is
        // created.
        recyclerView = getView().findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return recyclerView;
    }

    @Override
    protected MeiBaseAdapter<AnnouncementEntity> getAdapter() {
        adapter = new AnnouncementAdapter();
        return adapter;
    }

    @Override
    protected Observable<Result<List<AnnouncementEntity>>> getListObservable(int pageNo) {
        HashMap<String, String> map = new HashMap<>();
        // Each page asks for 20 items; pageNo comes from the base class as a number and is sent as
        // text.
        map.put("pageSize", "20");
        map.put("pageNo", pageNo + "");
        // The request runs on the io thread because of subscribeOn; after observeOn the parsing
        // map runs on the main thread.
        return Observable.just(map)
                .map(m -> {
                    //请求数据
                    return HttpUtils.postNoticeList(new Gson().toJson(m));
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // Starts with an empty list, so a blank, failed or unparseable reply still
                    // yields a Result whose data is not null.
                    Result<List<AnnouncementEntity>> result = new Result<>();
                    result.data = new ArrayList<>();
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // retCode is set only when "status" exists; otherwise it keeps the
                            // Result default.
                            if (jsonObject.has("status")) {
                                result.retCode = jsonObject.optInt("status");
                            }
                            if (jsonObject.has("data")) {
                                String data = jsonObject.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject jsonData = new JSONObject(data);
                                    if (jsonData.has("records")) {
                                        // Items come only from data.records; a "data" with no
                                        // "records" leaves the list empty.
                                        result.data = parseListData(jsonData.optString("records"), AnnouncementEntity.class);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    return result;
                });
    }


    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean canPullToRefresh() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.comm_translucent_recycler;
    }
}
