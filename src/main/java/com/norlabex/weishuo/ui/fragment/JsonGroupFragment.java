/*
 * Shows a paged list of NewFriendEntity rows fetched with HttpUtils.getFriendUserApplyList for the
 * current user, using JsonGroupAdapter on a vertical list. Each reply is parsed whole into
 * NewFriendListEntity and checked by its own return code, not through Result.isOk. Its data list
 * becomes the page.
 */
package com.norlabex.weishuo.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.entity.NewFriendEntity;
import com.norlabex.weishuo.entity.NewFriendListEntity;
import com.norlabex.weishuo.ui.adapter.JsonGroupAdapter;
import com.norlabex.weishuo.utils.HttpUtils;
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

public class JsonGroupFragment extends BaseListFragment<NewFriendEntity> {
    RecyclerView mRecyclerView;
    JsonGroupAdapter maAdapter;

    public static JsonGroupFragment newInstance() {
        Bundle args = new Bundle();
        JsonGroupFragment fragment = new JsonGroupFragment();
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
    @Override protected MeiBaseAdapter<NewFriendEntity> getAdapter() {
        maAdapter = new JsonGroupAdapter();
        return maAdapter;
    }

    /**
     * The request is keyed by the user's phone, sent as userName, with the page of 20 to load.
     */
    @Override protected Observable<Result<List<NewFriendEntity>>> getListObservable(int pageNo) {
        Map<String,  Object> map = new HashMap<>();
        map.put("userName",  UserInfo.getInstance().getPhone());
        map.put("pageSize", "20");
        map.put("pageNo", pageNo + "");

        return Observable.just(map)
                .map(target -> HttpUtils.getFriendUserApplyList(target))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBody -> {
                    // parseData reads the whole reply into NewFriendListEntity, whose data field
                    // is the list itself rather than a records wrapper.
                    NewFriendListEntity listBaseEntity = ParseJsonUtils.parseData(responseBody, NewFriendListEntity.class);
                    Result resultData = new Result();
                    resultData.data = new ArrayList<NewFriendEntity>();
                    // Only a retCode of exactly 200 with a non-null data list fills the page;
                    // anything else yields an empty page, which ends paging.
                    if (listBaseEntity.retCode == 200 && listBaseEntity.data != null) {

                        ((List<NewFriendEntity>) resultData.data).addAll(listBaseEntity.data);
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
