/*
 * Row view for one friend request. init inflates the layout and caches its views, and bind fills
 * them from one request entry, storing the entry, listener and position for later taps. The status
 * string picks which buttons show and what they read. Tapping the row opens a detail screen for a
 * result, while accept and refuse taps go back to the listener through addsinglecontact and
 * refuseInvitationBef.
 */
package com.norlabex.weishuo.adapter.viewhold;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.response.FriendUserApplyListResponse;
import com.norlabex.weishuo.inteface.NewContactListener;
import com.norlabex.weishuo.ui.activity.NewFriendDetailActivity;
import com.norlabex.weishuo.utils.Tool;
import com.hyphenate.easeui.utils.GlideRoundTransform;

public class NewContactViewhold extends LinearLayout {


    /**
     * Position given to bind, sent back in the listener calls.
     */
    private int curturnPosition;
    private NewContactListener newContactListener;
    private ImageView iv_avatar;
    private LinearLayout containerLayout;
    private TextView tv_name, tv_reason, tv_source, tv_refause, tv_agree,tv_time,tvVerify;
    /**
     * Entry from the latest bind, read by the listener calls.
     */
    private FriendUserApplyListResponse.DataBean inviteMessage;

    public NewContactViewhold(Context context) {
        super(context);
        init(context, null);
    }

    public NewContactViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    private void init(Context context, AttributeSet attrs) {
        View root = LayoutInflater.from(context).inflate(R.layout.adapter_newcontact, this, true);
        // The row fills the list's width; left to wrap its content, the weighted name column got none.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        iv_avatar = root.findViewById(R.id.iv_avatar);
        tv_name = root.findViewById(R.id.tv_name);
        tv_reason = root.findViewById(R.id.tv_reason);
        tv_source = root.findViewById(R.id.tv_source);
        tv_refause = root.findViewById(R.id.tv_refause);
        tv_agree = root.findViewById(R.id.tv_agree);
        tv_time = root.findViewById(R.id.tv_time);
        tvVerify = root.findViewById(R.id.tv_verify);
        containerLayout = root.findViewById(R.id.container);
    }

    public void bind(final FriendUserApplyListResponse.DataBean message, NewContactListener newContactListener1, int currentPosition) {
        this.inviteMessage = message;
        this.newContactListener = newContactListener1;
        this.curturnPosition = currentPosition;
        // The source text is filled in but the view stays hidden.
        tv_source.setVisibility(View.GONE);
        tv_source.setText(message.getSource());

        // The avatar is rounded with GlideRoundTransform at radius 10, the memory cache is
        // allowed, and the fade animation is turned off.
        RequestOptions options = new RequestOptions().transform(new GlideRoundTransform(getContext(), 10)).skipMemoryCache(false).dontAnimate();
        Glide.with(getContext()).load(message.getHeadUrl()).apply(options).into(iv_avatar);
        tv_name.setText(message.getNickname());
        tv_reason.setText(message.getMessage());
        tv_time.setText(Tool.formatDateHM(message.getCreateTime()));

        // Status "0" is pending and shows both refuse and agree; "1", "2" and "3" hide agree and
        // turn the refuse view into a status label. Any other status leaves these views as they
        // were before this bind.
        if ("0".equals(message.getStatus())) {
            tv_refause.setVisibility(VISIBLE);
            tv_agree.setVisibility(VISIBLE);
            tv_refause.setText("拒绝");
        } else if ("1".equals(message.getStatus())) {
            tv_refause.setVisibility(VISIBLE);
            tv_agree.setVisibility(GONE);
            tv_refause.setText("已同意");
        } else if ("2".equals(message.getStatus())) {
            tv_refause.setVisibility(VISIBLE);
            tv_agree.setVisibility(GONE);
            tv_refause.setText("已拒绝");
        }else if ("3".equals(message.getStatus())) {
            tv_refause.setVisibility(VISIBLE);
            tv_agree.setVisibility(GONE);
            tv_refause.setText("已过期");
        }

        // The context must be an Activity because of the cast; the detail screen receives the
        // entry and position and answers to that Activity with request code 101.
        containerLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NewFriendDetailActivity.class);
            intent.putExtra("from_data", message);
            intent.putExtra("position", currentPosition);
            ((Activity) getContext()).startActivityForResult(intent, 101);
        });

        // The status is read again at tap time, so taps on a request that is no longer pending do
        // nothing.
        tv_refause.setOnClickListener(v -> {
            if ("0".equals(message.getStatus())) {
                refuseInvitationBef();
            }
        });

        tv_agree.setOnClickListener(v -> {
            if ("0".equals(message.getStatus())) {
                addsinglecontact();
            }
        });
        // tvVerify follows the same four statuses with its own labels: pending uses the main color
        // and the verify background, and the others use grey text with no background.
        String status = message.getStatus();
        if ("0".equals(status)) {
            tvVerify.setText("通过验证");
            tvVerify.setTextColor(getContext().getResources().getColor(R.color.color_main));
            tvVerify.setBackgroundResource(R.drawable.json_group_verify_shape);
        } else if ("1".equals(status)) {
            tvVerify.setText("已添加");
            tvVerify.setTextColor(Color.parseColor("#999999"));
            tvVerify.setBackgroundResource(0);
        } else if ("2".equals(status)) {
            tvVerify.setText("已拒绝");
            tvVerify.setTextColor(Color.parseColor("#999999"));
            tvVerify.setBackgroundResource(0);
        }else if ("3".equals(status)) {
            tvVerify.setText("已过期");
            tvVerify.setTextColor(Color.parseColor("#999999"));
            tvVerify.setBackgroundResource(0);
        }
        // While the request is pending, tvVerify works as a second accept button.
        tvVerify.setOnClickListener(v -> {
            if ("0".equals(message.getStatus())) {
                addsinglecontact();
            }
        });
    }


    /**
     * Passes the stored position, the bound entry's sender and the entry itself; with no listener
     * set, nothing happens.
     */
    private void addsinglecontact() {
        if (newContactListener != null) {
            newContactListener.acceptContactInvitation(curturnPosition, inviteMessage.getSender(), inviteMessage);
        }
    }

    /**
     * 拒绝单向添加
     */
    private void refuseInvitationBef() {
        // Takes the same arguments as addsinglecontact but goes to the refuse callback, and does
        // nothing without a listener.
        if (newContactListener != null) {
            newContactListener.refuseContactInvitation(curturnPosition, inviteMessage.getSender(), inviteMessage);
        }
    }


}
