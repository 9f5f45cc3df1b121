/*
 * Shows image messages and video messages as a picture in the text row's image area, loaded with
 * Glide. Video rows show the thumbnail and a video marker.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;

import java.io.File;

/**
 * 图片和小视频消息：显示图片或视频封面，视频加播放标记
 */
public class EaseChatRowImage extends EaseChatRowText {

    public EaseChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onSetUpView() {
        contentView.setVisibility(GONE);
        imageLayout.setVisibility(VISIBLE);
        String local, remote;
        if (message.getType() == EMMessage.Type.VIDEO) {
            EMVideoMessageBody body = (EMVideoMessageBody) message.getBody();
            // Videos have no local source here, so their thumbnail always comes from its URL.
            local = null;
            remote = body.getThumbnailUrl();
            videoFlag.setVisibility(VISIBLE);
        } else {
            EMImageMessageBody body = (EMImageMessageBody) message.getBody();
            local = body.getLocalUrl();
            remote = body.getRemoteUrl();
            videoFlag.setVisibility(GONE);
        }
        // 本地文件在时用本地文件，否则用服务器地址
        Object source = !TextUtils.isEmpty(local) && new File(local).exists() ? local : remote;
        Glide.with(context).load(source).apply(new RequestOptions().placeholder(R.drawable.ease_default_image)
                .error(R.drawable.ease_default_image)).into(imageView);
    }
}
