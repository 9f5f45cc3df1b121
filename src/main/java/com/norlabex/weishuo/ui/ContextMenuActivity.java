/*
 * Shows a long-press action menu for one chat message and places it just above the pressed bubble.
 * onCreate reads the message, plus the bubble's screen position, width and side, from the
 * launching Intent. It picks a layout by message type and hides actions that do not apply.
 * setLocation then positions the menu once its size is known. Each action handler sets its own
 * result code and finishes, so the launching screen acts on the choice in its activity result;
 * only onZXing also returns data, the decoded QR text under ZXING_PARAMS.
 */
package com.norlabex.weishuo.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.zxing.RxQrBarTool;
import com.google.zxing.Result;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.meis.base.mei.utils.Eyes;
import com.vondear.rxtool.RxDeviceTool;
import com.vondear.rxtool.RxImageTool;

/**
 * 长按弹框
 */
public class ContextMenuActivity extends BaseActivity{

    //复制
    public static final int RESULT_CODE_COPY = 1;
    //删除
    public static final int RESULT_CODE_DELETE = 2;
    //转发
    public static final int RESULT_CODE_FORWARD = 3;
    //撤回
    public static final int RESULT_CODE_RECALL = 4;
    //二维码识别
    public static final int RESULT_CODE_ZXING = 55;
    //多选
    public static final int RESULT_CODE_MULTI = 56;
    //收藏
    public static final int RESULT_CODE_COLLECT = 57;
    //表情
    public static final int RESULT_CODE_EXPRESSION = 58;
    //保存
    public static final int RESULT_CODE_SAVE = 59;

    /**
     * Intent extra keys for the pressed bubble's screen coordinates. The bubble's width and side
     * arrive under the literal keys loc_width and is_left, read in onCreate.
     */
    public static final String LOCATION_X = "loc_x";
    public static final String LOCATION_Y = "loc_y";
    public static final String ZXING_PARAMS = "zxing_params";
    /**
     * Bubble geometry copied from the Intent in onCreate before any setLocation call. A missing
     * extra defaults to 0 or false.
     */
    private int locX;
    private int locY;
    private int clickViewWidth;
    private boolean isLeft;
    /**
     * Holds text only after a QR code is decoded from an image message; otherwise onZXing returns
     * this empty string.
     */
    private String zxingText = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Eyes.translucentStatusBar(this,true);
        // The caller must supply the message extra, because the switch below dereferences it
        // without a null check.
        EMMessage message = getIntent().getParcelableExtra("message");
        boolean ischatroom = getIntent().getBooleanExtra("ischatroom", false);
        locX = getIntent().getIntExtra(LOCATION_X,0);
        locY = getIntent().getIntExtra(LOCATION_Y,0);
        isLeft = getIntent().getBooleanExtra("is_left",false);
        clickViewWidth = getIntent().getIntExtra("loc_width",0);
        // Each message type gets its own menu layout. Call records use the location layout, and a
        // big-expression text message uses the image layout.
        switch (message.getType()){
            case TXT:
                if (message.getBooleanAttribute("is_video_call", false) ||
                        message.getBooleanAttribute("is_voice_call", false)) {
                    setContentView(R.layout.em_context_menu_for_location);
                }else if (message.getBooleanAttribute("em_is_big_expression", false)) {
                    setContentView(R.layout.em_context_menu_for_image);
                } else {
                    setContentView(R.layout.em_context_menu_for_text);
                    // If reading the type attribute throws, the catch leaves the full text menu
                    // showing.
                    try {
                        String type =message.getStringAttribute("type");
                        // Any non-empty type hides collect. Transfer and redpack messages also
                        // lose copy, forward, multi-select and recall, together with their divider
                        // lines.
                        if(!TextUtils.isEmpty(type)){
                            findViewById(R.id.view_line5).setVisibility(View.GONE);
                            findViewById(R.id.collect).setVisibility(View.GONE);
                            if(type.equals("transfer") || type.equals("redpack")){
                                findViewById(R.id.tv_copy).setVisibility(View.GONE);
                                findViewById(R.id.view_line1).setVisibility(View.GONE);
                                findViewById(R.id.forward).setVisibility(View.GONE);
                                findViewById(R.id.view_line7).setVisibility(View.GONE);
                                findViewById(R.id.multi).setVisibility(View.GONE);
                                findViewById(R.id.view_line8).setVisibility(View.GONE);
                                findViewById(R.id.view_line4).setVisibility(View.GONE);
                                findViewById(R.id.recall).setVisibility(View.GONE);
                            }
                        }
                    } catch (HyphenateException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case IMAGE:
                setContentView(R.layout.em_context_menu_for_image);
                findViewById(R.id.view_line9).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_save).setVisibility(View.VISIBLE);
                // The cast relies on IMAGE messages carrying an image body.
                EMImageMessageBody messageBody = (EMImageMessageBody) message.getBody();
                // Glide delivers the bitmap asynchronously, usually after the setLocation call at
                // the end of onCreate has already placed the menu.
                Glide.with(this).asBitmap().load(messageBody.getRemoteUrl()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        try {
                            boolean shouldShowLocation = false;
                            // Images smaller than 200x200 by area get the expression option. For
                            // example, 150x150 gives 22,500 pixels and qualifies, while 200x200
                            // gives 40,000 and does not.
                            if(resource.getWidth()*resource.getHeight() < 200*200){
                                findViewById(R.id.view_line6).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_expression).setVisibility(View.VISIBLE);
                                shouldShowLocation = true;
                            }

                            // A successful decode keeps the text for onZXing and shows the QR
                            // action.
                            Result result = RxQrBarTool.decodeFromPhoto(resource);
                            if(result != null){
                                zxingText = result.getText();
                                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_zxing).setVisibility(View.VISIBLE);
                                shouldShowLocation = true;
                            }
                            // Newly shown items change the container's size, so the menu is
                            // positioned again, but only if something was added.
                            if(shouldShowLocation){
                                setLocation();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                break;
            case LOCATION:
                setContentView(R.layout.em_context_menu_for_location);
                break;
            case VOICE:
                setContentView(R.layout.em_context_menu_for_voice);
                break;
            case VIDEO:
                setContentView(R.layout.em_context_menu_for_video);
                break;
            case FILE:
                setContentView(R.layout.em_context_menu_for_location);
                break;
        }
        // Not every layout contains a forward item, hence the null check.
        if (ischatroom) {
            // if in chat room, cannot forward message
            View view = findViewById(R.id.forward);
            if(view != null)
                view.setVisibility(View.GONE);
        }

        // Recall is offered only on sent messages younger than 2 * 60 * 1000 = 120,000 ms. The try
        // absorbs the failure from layouts that have no recall view.
        if (message.direct() == EMMessage.Direct.RECEIVE || System.currentTimeMillis() - message.getMsgTime() > 2 * 60 * 1000) {
            // 收到的消息以及发出两分钟后撤回按钮消失
            try {
                findViewById(R.id.recall).setVisibility(View.GONE);
                findViewById(R.id.view_line4).setVisibility(View.GONE);
            } catch (Exception e) {
            }
        }
        setLocation();
    }

    /**
     * Runs after layout through post so that getWidth and getHeight return measured sizes. The
     * menu is centred on the bubble and sits 8dp above it, kept at least 15dp from the screen edge
     * on the bubble's side. Example on the right side: screen 1080, margin 45, locX 800, bubble
     * 200, menu 400 gives x = 800 + 100 - 200 = 700. Since 700 + 400 > 1035, x becomes 635.
     */
    private void setLocation(){
        try {
            LinearLayout layoutContainer = (LinearLayout) findViewById(R.id.layout_container);
            layoutContainer.post(() -> {
                int layoutWidth = layoutContainer.getWidth();
                int layoutHeight = layoutContainer.getHeight();
                int x;
                int y;
                int margin = RxImageTool.dip2px(15);
                // A left-side bubble can only overflow the left edge, and a right-side one only
                // the right edge, so each branch clamps a single side.
                if(isLeft){
                    x = locX + clickViewWidth/2 - layoutWidth/2;
                    y = locY - layoutHeight - RxImageTool.dip2px(8);
                    if(x < margin){
                        x = margin;
                    }
                }else {
                    x = locX + clickViewWidth/2 - layoutWidth/2;
                    y = locY - layoutHeight - RxImageTool.dip2px(8);
                    if(x + layoutWidth > RxDeviceTool.getScreenWidth(this) - margin){
                        x = RxDeviceTool.getScreenWidth(this) - margin - layoutWidth;
                    }
                }
                layoutContainer.setTranslationX(x);
                layoutContainer.setTranslationY(y);
            });
        } catch (Exception e) {
        }
    }

    /**
     * A touch that no view consumes closes the menu without setting a result.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    /**
     * Each handler below reports one result code and finishes; collect and multi attach an empty
     * Intent.
     */
    public void save(View view){
        setResult(RESULT_CODE_SAVE);
        finish();
    }

    public void copy(View view){
        setResult(RESULT_CODE_COPY);
        finish();
    }
    public void onExpression(View view){
        setResult(RESULT_CODE_EXPRESSION);
        finish();
    }

    public void delete(View view){
        setResult(RESULT_CODE_DELETE);
        finish();
    }

    public void forward(View view){
        setResult(RESULT_CODE_FORWARD);
        finish();
    }

    public void recall(View view){
        setResult(RESULT_CODE_RECALL);
        finish();
    }

    /**
     * Returns zxingText, which is empty if no QR code was decoded.
     */
    public void onZXing(View view){
        Intent intent = new Intent();
        intent.putExtra(ZXING_PARAMS,zxingText);
        setResult(RESULT_CODE_ZXING,intent);
        finish();
    }

    public void collect(View view){
        setResult(RESULT_CODE_COLLECT,new Intent());
        finish();
    }

    public void multi(View view){
        setResult(RESULT_CODE_MULTI,new Intent());
        finish();
    }

    /**
     * Exceptions thrown by the base teardown are discarded.
     */
    @Override
    protected void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    /**
     * Turns off the base activity's slide-back gesture for this menu.
     */
    @Override
    public boolean supportSlideBack() {
        return false;
    }
}
