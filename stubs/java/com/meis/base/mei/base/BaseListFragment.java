// Stand-in for the meis base kit's BaseListFragment: a paged list screen. The subclass names its layout,
// list, adapter and the Observable of one page. Page 1 loads when the view is made; when canPullToRefresh,
// the layout sits in a SwipeRefreshLayout (made in code) whose pull reloads page 1; when canLoadMore,
// scrolling to the end loads the next page, until a page comes back empty. A subclass may add to
// initData (runs once after initView and loads page 1) and onDataLoaded (puts a loaded page in the list);
// setState shows the list state: STATE_LOADING while a page loads, STATE_CONTENT once shown.
package com.meis.base.mei.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meis.base.mei.adapter.MeiBaseAdapter;
import com.meis.base.mei.entity.Result;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

public abstract class BaseListFragment<T> extends Fragment {
    private MeiBaseAdapter<T> adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Disposable loading;
    private int page;
    private boolean lastPage;

    public static final int STATE_LOADING = 0, STATE_CONTENT = 4;

    protected abstract int getLayoutId();

    protected abstract RecyclerView getRecyclerView();

    protected abstract MeiBaseAdapter<T> getAdapter();

    protected abstract Observable<Result<List<T>>> getListObservable(int pageNo);

    public boolean canLoadMore() {
        return false;
    }

    public boolean canPullToRefresh() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(getLayoutId(), container, false);
        if (!canPullToRefresh()) return content;
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        refreshLayout.addView(content);
        refreshLayout.setOnChildScrollUpCallback((parent, child) -> recyclerView != null && recyclerView.canScrollVertically(-1));
        refreshLayout.setOnRefreshListener(() -> loadPage(1));
        return refreshLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initData();
    }

    protected void initData() {
        loadPage(1);
    }

    protected void setState(int state) {
        if (refreshLayout != null) refreshLayout.setRefreshing(state == STATE_LOADING);
    }

    protected void onDataLoaded(int pageNo, Result<List<T>> result) {
        List<T> rows = result.data != null ? result.data : new ArrayList<T>();
        if (pageNo == 1) adapter.setNewData(rows);
        else adapter.addData(rows);
        page = pageNo;
        lastPage = rows.isEmpty();
    }

    @Override
    public void onDestroyView() {
        if (loading != null) loading.dispose();
        super.onDestroyView();
    }

    protected void initView() {
        adapter = getAdapter();
        recyclerView = getRecyclerView();
        recyclerView.setAdapter(adapter);
        if (canLoadMore()) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (dy > 0 && !rv.canScrollVertically(1) && !lastPage && (loading == null || loading.isDisposed())) {
                        loadPage(page + 1);
                    }
                }
            });
        }
    }

    /** Loads a page: page 1 replaces the rows, later pages are appended. */
    protected void loadPage(final int pageNo) {
        if (loading != null) loading.dispose();
        if (pageNo == 1) setState(STATE_LOADING);
        loading = getListObservable(pageNo).observeOn(AndroidSchedulers.mainThread()).subscribe(result -> {
            loading = null;
            onDataLoaded(pageNo, result);
            setState(STATE_CONTENT);
        }, error -> {
            loading = null;
            setState(STATE_CONTENT);
        });
    }

    protected <V extends View> V findViewById(int id) {
        return getView().findViewById(id);
    }

    protected <E> List<E> parseListData(String json, Class<E> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }
}
