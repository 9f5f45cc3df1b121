/*
 * Shows a paged list of HelperEntity rows for the current user, using HelperAdapter on a vertical
 * list. Each page is requested with userId, a page size of 20 and the page number, and parsed into
 * HelperListEntity. Its records become the page.
 */
package com.norlabex.weishuo.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.entity.HelperEntity;
import com.norlabex.weishuo.entity.HelperListEntity;
import com.norlabex.weishuo.ui.adapter.HelperAdapter;
import com.norlabex.weishuo.utils.HttpUtils;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.meis.base.mei.adapter.MeiBaseAdapter;
import com.meis.base.mei.base.BaseListFragment;
import com.meis.base.mei.entity.Result;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelperFragment extends BaseListFragment<HelperEntity> {
    RecyclerView mRecyclerView;
    HelperAdapter maAdapter;

    public static HelperFragment newInstance() {
        Bundle args = new Bundle();
        HelperFragment fragment = new HelperFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override protected int getLayoutId() {
        return R.layout.comm_translucent_recycler;
    }

    @Override protected RecyclerView getRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return mRecyclerView;
    }
    @Override protected MeiBaseAdapter<HelperEntity> getAdapter() {
        maAdapter = new HelperAdapter();
        return maAdapter;
    }

    /**
     * The map is serialized to JSON with Gson and posted through HttpUtils.postHelperList on the
     * io scheduler; the values are strings.
     */
    @Override protected Observable<Result<List<HelperEntity>>> getListObservable(int pageNo) {
        Map<String,  Object> map = new HashMap<>();
        map.put("pageSize", "20");
        map.put("pageNo", pageNo+"");
        map.put("userId",  UserInfo.getInstance().getUid());

        return Observable.just(map)
                .map(target -> HttpUtils.postHelperList(new Gson().toJson(target)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBody -> {
                    Result<HelperListEntity> result = ParseJsonUtils.parseDataToResult(responseBody, HelperListEntity.class);
                    Result resultData = new Result();
                    resultData.data = new ArrayList<HelperEntity>();
                    // A failed result or missing records give an empty page, so paging stops there
                    // instead of failing.
                    if (result.isOk() && result.data!=null && result.data.records!=null ){
                        ((List<HelperEntity>) resultData.data).addAll(result.data.records);
                    }
                    return resultData;
                });
    }

    @Override public boolean canLoadMore() {
        return true;
    }

    @Override
    public boolean canPullToRefresh() {
        return true;
    }
}
