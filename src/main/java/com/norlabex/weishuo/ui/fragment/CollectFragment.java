/*
 * Lists the user's saved favourites twenty per page. A long press offers to delete the favourite
 * on the server and removes the row only after a positive reply. When the fragment is created with
 * a nonzero fromType, a tap offers to send the favourite to chatId by posting a SendCollectEvent
 * on the default EventBus. newInstance puts fromType and chatId into the arguments, and initView
 * reads them back before any tap can happen.
 */
package com.norlabex.weishuo.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.entity.CollectEntity;
import com.norlabex.weishuo.entity.CollectListEntity;
import com.norlabex.weishuo.event.SendCollectEvent;
import com.norlabex.weishuo.ui.adapter.CollectAdapter;
import com.norlabex.weishuo.ui.base.BaseMultiListFragment;
import com.norlabex.weishuo.ui.dialog.MyAlertDialog;
import com.norlabex.weishuo.utils.HttpUtils;
import com.norlabex.weishuo.utils.ToastUtil;
import com.google.gson.Gson;
import com.hyphenate.easeui.utils.ParseJsonUtils;
import com.meis.base.mei.adapter.BaseMultiAdapter;
import com.meis.base.mei.entity.Result;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectFragment extends BaseMultiListFragment<CollectEntity> {
    RecyclerView mRecyclerView;
    CollectAdapter maAdapter;

    /**
     * fromType 0 means plain browsing, where taps do nothing; any other value turns taps into send
     * requests for chatId.
     */
    public static CollectFragment newInstance(int fromType,String chatId) {
        Bundle args = new Bundle();
        CollectFragment fragment = new CollectFragment();
        args.putInt("fromType", fromType);
        args.putString("chatId", chatId);
        fragment.setArguments(args);
        return fragment;
    }
    int fromType = 0;
    String chatId="";
    @Override protected void initView() {
        super.initView();

        // Without arguments the defaults stay, so taps do nothing and chatId is "".
        if(getArguments() != null){
            fromType = getArguments().getInt("fromType");
            chatId=getArguments().getString("chatId","");
        }
    }

    @Override protected int getLayoutId() {
        return R.layout.comm_translucent_recycler;
    }

    @Override protected RecyclerView getRecyclerView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return mRecyclerView;
    }
    @Override protected BaseMultiAdapter<CollectEntity> getAdapter() {
        maAdapter = new CollectAdapter(new CollectAdapter.OnLongClickListener() {
            @Override public void onClick(View view, CollectEntity item, int p) {
                // Only a nonzero fromType shows the send dialog; with 0 the tap is ignored.
                if (fromType!=0) {
                    MyAlertDialog dialog = new MyAlertDialog(getActivity(), true);
                    dialog.show();
                    dialog.setTitle("提示");
                    dialog.setContent("是否要发送该收藏");
                    dialog.setSureText("确认");
                    dialog.setCancleText("取消");
                    dialog.setCancleColor(R.color.colorPrimaryDark);
                    dialog.setSureColor(R.color.btn_red);
                    dialog.setOnNesitiveListener(view1 -> {
                        dialog.dismiss();
                    });
                    dialog.setOnPositiveListener(v -> {
                        // The first argument is true only when the favourite's type is "1". The
                        // event is posted and "已发送" is shown at once, without waiting for any
                        // reply.
                        EventBus.getDefault().post(new SendCollectEvent(item.type.equals("1"), item.content, chatId));
                        ToastUtil.showToast("已发送");
                        dialog.dismiss();
                    });
                }
            }

            @Override
            public void onLongClick(View view, CollectEntity item, int p) {
                MyAlertDialog dialog = new MyAlertDialog(getActivity(), true);
                dialog.show();
                dialog.setTitle("提示");
                dialog.setContent("是否要删除该收藏");
                dialog.setSureText("确认");
                dialog.setCancleText("取消");
                dialog.setCancleColor(R.color.colorPrimaryDark);
                dialog.setSureColor(R.color.btn_red);
                dialog.setOnNesitiveListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.setOnPositiveListener(v -> {
                    // Deletion goes to the server first; the list is changed only in the reply
                    // callback.
                    HttpUtils.deleteCollect(item.id, new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network error only shows a toast; the row stays.
                            ToastUtil.showToast("删除失败");
                        }

                        @Override public void onResponse(String response, int id) {
                            Result<String> result = ParseJsonUtils.parseDataToResult(response, String.class);
                            // The row is removed only when the reply is ok and its data is exactly
                            // the string "true"; any other reply leaves the list unchanged and
                            // shows nothing.
                            if (result.isOk() && "true".equals(result.data)){
                                // Removes position p, the index captured when the row was
                                // long-pressed.
                                maAdapter.notifyItemRemoved(p);
                                maAdapter.getData().remove(p);
                            }
                        }
                    });

                    // The dialog closes as soon as the request is sent, before any reply arrives.
                    dialog.dismiss();
                });
            }
        });

        return maAdapter;
    }

    /**
     * Sends userId with a fixed page size of "20" and the page number, both as strings, serialized
     * to JSON with Gson.
     */
    @Override protected Observable<Result<List<CollectEntity>>> getListObservable(int pageNo) {
        Map<String,  Object> map = new HashMap<>();
        map.put("pageSize", "20");
        map.put("pageNo", pageNo+"");
        map.put("userId",  UserInfo.getInstance().getUid());

        return Observable.just(map)
                .map(target -> HttpUtils.postCollectList(new Gson().toJson(target)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(responseBody -> {
                    Result<CollectListEntity> result = ParseJsonUtils.parseDataToResult(responseBody, CollectListEntity.class);
                    Result resultData = new Result();
                    resultData.data = new ArrayList<CollectEntity>();
                    // A failed reply or missing records gives an empty page, which the list treats
                    // as the end of paging.
                    if (result.isOk() && result.data!=null && result.data.records!=null ){
                        ((List<CollectEntity>) resultData.data).addAll(result.data.records);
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
