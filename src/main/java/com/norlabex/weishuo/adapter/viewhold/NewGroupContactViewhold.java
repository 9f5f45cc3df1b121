/*
 * Renders one contact-request row and turns its agree and refuse taps into actions. The bind that
 * takes an InviteMessage stores the message, listener and row position, then showView fills the
 * row and picks the buttons from the string state "0" to "3". The tap handlers act only while that
 * state is "0", and the status enum then decides the action. Group invitations go to the listener
 * with "1" for agree and "0" for refuse, while BEINVITEED refusals run refuseInvitation. That
 * method calls EMClient on a worker thread, saves the new status through InviteMessgeDao and
 * updates the buttons back on the UI thread.
 */
package com.norlabex.weishuo.adapter.viewhold;

import static com.norlabex.weishuo.domain.InviteMessage.InviteMessageStatus.BEAPPLYED;
import static com.norlabex.weishuo.domain.InviteMessage.InviteMessageStatus.BEINVITEED;
import static com.norlabex.weishuo.domain.InviteMessage.InviteMessageStatus.GROUPINVITATION;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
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
import com.norlabex.weishuo.db.InviteMessgeDao;
import com.norlabex.weishuo.domain.InviteMessage;
import com.norlabex.weishuo.inteface.NewContactListener;
import com.norlabex.weishuo.utils.ToastUtil;
import com.norlabex.weishuo.utils.Tool;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.utils.GlideRoundTransform;

public class NewGroupContactViewhold extends LinearLayout {


    private ImageView iv_avatar;
    private TextView tv_name;
    private TextView tv_reason;
    private TextView tv_source;
    private TextView tv_refause;
    private TextView tv_agree;
    private TextView tv_time;
    private InviteMessage inviteMessage;
    private NewContactListener newContactListener;
    /**
     * Row index handed back to NewContactListener so the caller can tell which item the action
     * belongs to.
     */
    private int curturnPosition;

    public NewGroupContactViewhold(Context context) {
        super(context);
        init(context,null);
    }

    public NewGroupContactViewhold(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(Context context, AttributeSet attrs){
        // With attachToRoot true, inflate returns this view itself, so the lookups below search
        // this row's own children.
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_newcontact2,this,true);
        iv_avatar = itemView.findViewById(R.id.iv_avatar);
        tv_name = itemView.findViewById(R.id.tv_name);
        tv_reason = itemView.findViewById(R.id.tv_reason);
        tv_source = itemView.findViewById(R.id.tv_source);
        tv_refause = itemView.findViewById(R.id.tv_refause);
        tv_agree = itemView.findViewById(R.id.tv_agree);
        tv_time = itemView.findViewById(R.id.tv_time);

        // Both handlers are registered once here but read inviteMessage when tapped, so a bind
        // with an InviteMessage must come before any tap, and a later bind changes what the same
        // buttons do.
        tv_refause.setOnClickListener(v -> {
            // The string state gates the tap, while refuseInvitationBef branches on the separate
            // status enum; both must agree for anything to happen.
            if (("0").equals(inviteMessage.getSatte())) {
                refuseInvitationBef(tv_agree,tv_refause);
            }
        });

        tv_agree.setOnClickListener(v -> {
            if (("0").equals(inviteMessage.getSatte())) {
                //同意群邀请操作
                addsinglecontact();
            }
        });
        // At construction inviteMessage is still null, so this call draws nothing; real content
        // appears only after bind.
        showView();
    }
    /**
     * Must be called on every reuse of the row, since the click handlers and showView read the
     * three fields set here.
     */
    public void bind(InviteMessage inviteMessage,NewContactListener newContactListener,int curturnPosition){
        this.inviteMessage = inviteMessage;
        this.newContactListener  = newContactListener;
        this.curturnPosition = curturnPosition;
        // iv_avatar is set by init during construction, so this normally redraws at once.
        if (iv_avatar != null) {
            showView();
        }
    }

    /**
     * Fills only the source, avatar, name and time views; inviteMessage, the listener, the
     * position, the reason text and both buttons keep whatever an earlier bind left.
     */
    public void bind(FriendUserApplyListResponse.DataBean dataBean,NewContactListener newContactListener,int curturnPosition){
        tv_source.setText(dataBean.getSource());
        // Rounded-corner transform built with argument 10, memory cache allowed and no load
        // animation, the same options the InviteMessage path uses.
        RequestOptions myOptions = new RequestOptions()
                .transform(new GlideRoundTransform(getContext(), 10))
            .skipMemoryCache(false)
                .dontAnimate();
        Glide.with(getContext())
                .load(dataBean.getHeadUrl())
                .apply(myOptions)
                .into(iv_avatar);

        tv_name.setText(dataBean.getNickname());
        tv_time.setText(Tool.formatDateHM(dataBean.getCreateTime()));
    }

    private void showView(){
        if (inviteMessage != null) {
            RequestOptions myOptions = new RequestOptions()
                    .transform(new GlideRoundTransform(getContext(), 10))
                    .skipMemoryCache(false)
                    .dontAnimate();
            Glide.with(getContext())
                    .load(inviteMessage.getAvator())
                    .apply(myOptions)
                    .into(iv_avatar);

            tv_name.setText(inviteMessage.getNickName());
            tv_reason.setText(inviteMessage.getReason());
            tv_time.setText(inviteMessage.getApplyTime());
            // TextUtils.isEmpty treats null as empty, so a missing source hides the line rather
            // than showing a blank gap.
            tv_source.setVisibility(TextUtils.isEmpty(inviteMessage.getSource()) ? GONE : VISIBLE);
            tv_source.setText(inviteMessage.getSource());

            // Only "0" shows both buttons. "1", "2" and "3" hide agree and reuse the refuse button
            // as a status label (agreed, refused, expired). Any other value, null included, leaves
            // both buttons as the previous bind set them.
            if (("0").equals(inviteMessage.getSatte())) {//未操作
                tv_refause.setVisibility(VISIBLE);
                tv_agree.setVisibility(VISIBLE);
                tv_refause.setText("拒绝");
            } else if(("1").equals(inviteMessage.getSatte())) {
                tv_refause.setVisibility(VISIBLE);
                tv_agree.setVisibility(GONE);
                tv_refause.setText("已同意");
            } else if(("2").equals(inviteMessage.getSatte())){
                tv_refause.setVisibility(VISIBLE);
                tv_agree.setVisibility(GONE);
                tv_refause.setText("已拒绝");
            } else if(("3").equals(inviteMessage.getSatte())){
                tv_refause.setVisibility(VISIBLE);
                tv_agree.setVisibility(GONE);
                tv_refause.setText("已过期");
            }
        }
    }
    /**
     * Only GROUPINVITATION is forwarded; agree on any other status, or with no listener, does
     * nothing.
     */
    private void addsinglecontact(){
        if(newContactListener != null){
            if( inviteMessage.getStatus() == GROUPINVITATION){
                //同意群邀请操作
                newContactListener.acceptGroupInvitation(curturnPosition,"1",inviteMessage.getApplyId(),inviteMessage);
            }
        }
    }

    /**
     * BEINVITEED is handled here through refuseInvitation. GROUPINVITATION is forwarded to the
     * listener with "0". Other statuses, or a missing listener, do nothing.
     */
    private void refuseInvitationBef(TextView buttonAgree,TextView buttonRefuse){
        if(newContactListener != null){
            if(inviteMessage.getStatus() == BEINVITEED){
                refuseInvitation( buttonAgree, buttonRefuse);
            }else if( inviteMessage.getStatus() == GROUPINVITATION){
                //拒绝群邀请操作
                newContactListener.refuseGroupInvitation(curturnPosition,"0",inviteMessage.getApplyId(),inviteMessage);
            }
        }
    }



    /**
     * Requires the context to be an Activity, since results are posted with runOnUiThread after a
     * cast. The dialog cannot be dismissed by an outside touch, so it stays until the worker
     * thread finishes either way.
     */
    private void acceptInvitation( final TextView buttonAgree, final TextView buttonRefuse){
        if(inviteMessage == null){
            return;
        }
        final ProgressDialog pd = new ProgressDialog(getContext());
		String progressMsg = getContext().getResources().getString(R.string.Are_agree_with);
		final String doneMsg = getContext().getResources().getString(R.string.Has_agreed_to);
		final String failedMsg = getContext().getResources().getString(R.string.Agree_with_failure);
		pd.setMessage(progressMsg);
		pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Exactly one EMClient call is made per status. For any other status no call
                    // is made, yet the message is still marked AGREED below.
                    if(inviteMessage.getStatus() == BEINVITEED){	//接受好友请求
                        EMClient.getInstance().contactManager().acceptInvitation(inviteMessage.getFrom());
                    }else if(inviteMessage.getStatus() == BEAPPLYED){	//接受申请加入群聊
                        EMClient.getInstance().groupManager().acceptApplication(inviteMessage.getFrom(), inviteMessage.getGroupId());
                    }else if(inviteMessage.getStatus() == GROUPINVITATION){ //接受群聊邀请
                        EMClient.getInstance().groupManager().acceptInvitation(inviteMessage.getGroupId(), inviteMessage.getGroupInviter());
                    }
                    //将inviteMessage的状态设置为已同意
                    inviteMessage.setStatus(InviteMessage.InviteMessageStatus.AGREED);
                    ContentValues values = new ContentValues();
                    // The enum ordinal is what gets stored, so the saved value depends on the
                    // declaration order of InviteMessageStatus.
                    values.put("status", inviteMessage.getStatus().ordinal());
                    new InviteMessgeDao(getContext()).updateMessage(inviteMessage.getId(), values);
                    ((Activity)(getContext())).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            buttonAgree.setText(doneMsg);
                            buttonAgree.setBackground(null);
                            buttonAgree.setEnabled(false);
                            // INVISIBLE rather than GONE keeps the refuse button's space, so the
                            // row layout does not shift after agreeing.
                            buttonRefuse.setVisibility(View.INVISIBLE);
                        }
                    });
                } catch (Exception e) {
                    ((Activity)(getContext())).runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            ToastUtil.showToast(getContext(), failedMsg + e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }


    /**
     * Mirrors acceptInvitation with the decline calls, the REFUSED status and the refuse button as
     * the one relabelled and disabled. It has the same Activity-context requirement.
     */
    private void refuseInvitation(final TextView buttonAgree,final  TextView buttonRefuse){
        if(inviteMessage == null){
            return;
        }
        final ProgressDialog pd = new ProgressDialog(getContext());
		String progressMsg = getContext().getResources().getString(R.string.Are_refuse_with);
		final String doneMsg = getContext().getResources().getString(R.string.Has_refused_to);
		final String failedMsg = getContext().getResources().getString(R.string.Refuse_with_failure);
		pd.setMessage(progressMsg);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		new Thread(new Runnable() {
			public void run() {
				try {
                    if (inviteMessage.getStatus() == BEINVITEED) {  //拒绝好友请求
                        EMClient.getInstance().contactManager().declineInvitation(inviteMessage.getFrom());
                    } else if (inviteMessage.getStatus() == BEAPPLYED) { //拒绝申请加入群聊
                        // Both decline calls pass an empty reason string.
                        EMClient.getInstance().groupManager().declineApplication(inviteMessage.getFrom(), inviteMessage.getGroupId(), "");
                    } else if (inviteMessage.getStatus() == GROUPINVITATION) { //拒绝群聊邀请
                        EMClient.getInstance().groupManager().declineInvitation(inviteMessage.getGroupId(), inviteMessage.getGroupInviter(), "");
                    }
                    //将inviteMessage的状态设置为已拒绝
                    inviteMessage.setStatus(InviteMessage.InviteMessageStatus.REFUSED);
                    ContentValues values = new ContentValues();
                    values.put("status", inviteMessage.getStatus().ordinal());
                    new InviteMessgeDao(getContext()).updateMessage(inviteMessage.getId(), values);
					((Activity)(getContext())).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							buttonRefuse.setText(doneMsg);
							buttonRefuse.setBackground(null);
							buttonRefuse.setEnabled(false);
							// The agree button is hidden but keeps its space, matching the accept
							// path.
							buttonAgree.setVisibility(View.INVISIBLE);
							
						}
					});
				} catch (Exception e) {
					((Activity)(getContext())).runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							ToastUtil.showToast(getContext(), failedMsg+e.getMessage());
						}
					});
				}
				
			}
		}).start();
    }



}
