/*
 * Bottom sheet offering the photo library, the camera or cancel, each reported through
 * ListListener. onCreate sets the layout, moves the window to the bottom at full width, and then
 * wires the three buttons.
 */
package com.norlabex.weishuo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norlabex.weishuo.R;

public class PhotoSelectDialog extends Dialog {
    private Context mContext;
    /**
     * Must not be null; every button calls it.
     */
    private ListListener mListener;

    /**
     * context must be an Activity, because setViewLocation casts it to read the screen size.
     */
    public PhotoSelectDialog(Context context, ListListener listener) {
        super(context, R.style.diglogthemtrans);
        mContext = context;
        mListener = listener;
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo_list);
        setViewLocation();
        // Closing by an outside tap dismisses without calling cancle.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {

        TextView tvfirst = (TextView) findViewById(R.id.txtPhoto);
        TextView tvsecond =  (TextView) findViewById(R.id.txtTakePhoto);
        TextView txtCancel = (TextView) findViewById(R.id.tv_cancel);

        tvfirst.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mListener.photo();

                dismiss();
            }
        });

        tvsecond.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mListener.takephoto();

                dismiss();

            }
        });


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                dismiss();
                // Cancel dismisses first and then notifies, the reverse of the other two buttons.
                mListener.cancle();
            }
        });
    }

    private void setViewLocation() {

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels; // 屏幕高度（像素）
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值

        p.x = 0;
        // A y equal to the screen height asks for the lowest possible position, and the width
        // fills the screen.
        p.y = screenHeight;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // onWindowAttributesChanged applies the edited attributes to the window.
        onWindowAttributesChanged(p);
    }

    public interface ListListener {

        void photo();

        void takephoto();

        void cancle();

    }
}
