/*
 * Bottom sheet that shows a caller-supplied adapter in a vertical list above a cancel button. The
 * adapter is attached in onCreate, so its items and click handling stay with the caller. This
 * dialog only places the window and closes on cancel or an outside tap.
 */
package com.norlabex.weishuo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.adapter.base.BaseRecyclerAdapter;

public class RecycleViewDialog extends Dialog {
    private BaseRecyclerAdapter adapter;
    private Context mContext;
    private RecyclerView mRecycleView;
    private TextView tv_cancel;

    /**
     * context must be an Activity, since setViewLocation casts it; the adapter is used as given.
     */
    public RecycleViewDialog(Context context, BaseRecyclerAdapter adapter) {
        super(context, R.style.diglogthemtrans);
        mContext = context;
        this.adapter = adapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recycleview);
        setViewLocation();
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        mRecycleView = findViewById(R.id.recyclerView);
        tv_cancel = findViewById(R.id.tv_cancel);

        // A LinearLayoutManager with default settings lays the items out vertically.
        mRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecycleView.setAdapter(adapter);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
    }

    private void setViewLocation() {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels; // 屏幕高度（像素）
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.x = 0;
        // Same placement as the photo picker: full width, y at the screen height to sit at the
        // bottom, and a height that wraps the list.
        p.y = screenHeight;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(p);
    }
}
