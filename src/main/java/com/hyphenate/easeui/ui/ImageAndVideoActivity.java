/*
 * Shows the image and video messages of one chat conversation as a horizontal, full-screen pager
 * that starts at the tapped item. onCreate reads the conversation from the intent extras and keeps
 * only the image and video messages, in order. It picks the start page by matching each message's
 * local file path against the tapped path. initView attaches a PagerSnapHelper so pages settle one
 * at a time, and addListener stops playback and autoplays videos when the settled page changes.
 * When a file is not on disk, the adapter downloads it through downloadImage or downloadVideo,
 * which read the shared localFilePath field that the adapter sets just before calling them.
 */
package com.hyphenate.easeui.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.Jzvd;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVideoMessageBody;
import com.hyphenate.easeui.R;
import com.hyphenate.easeui.model.EaseImageCache;
import com.hyphenate.easeui.utils.BaseRecAdapter;
import com.hyphenate.easeui.utils.BaseRecViewHolder;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.utils.EaseImageUtils;
import com.hyphenate.easeui.utils.PermissionsUtil;
import com.hyphenate.easeui.widget.MyVideoPlayer;
import com.hyphenate.util.ImageUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state that the scroll listener, the adapter and the download callbacks share; all of
 * them run on the main thread or post back to it.
 */
public class ImageAndVideoActivity extends EaseBaseActivity {

    /**
     * Set by showImage and showVideo to the path of the page being bound, so it only holds the
     * right path just after a bind; the download methods take their own copy at once.
     */
    private String localFilePath;
    /**
     * Last bitmap decoded by a finished image download; each later download overwrites it.
     */
    private Bitmap bitmap;
    private EMConversation conversation;
    private RecyclerView rvPage;
    private LinearLayoutManager layoutManager;
    private ListVideoAdapter videoAdapter;
    /**
     * Index in messages of the page to open on; it stays 0 when no message path matches.
     */
    private int currIndex;
    private PagerSnapHelper snapHelper;
    /**
     * Page where the pager last settled, starting at 0, so the first settle on any other page
     * counts as a page change.
     */
    private int currentPosition;
    /**
     * Read from the "isVdeo" extra; when true, every video that is bound starts playing, otherwise
     * only the video on page 0 does.
     */
    private boolean isPlayVideo=false;
    private AlertView alertView;
    private int default_res = R.drawable.ease_default_image;
    /**
     * Image and video messages in conversation order; adapter positions index straight into this
     * list.
     */
    private List<EMMessage> messages=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_and_video);
        loadPermission();
        String username = getIntent().getStringExtra("username");
        // Defaults to 0 when the extra is absent; it is mapped to the SDK conversation type below.
        int chatType = getIntent().getIntExtra("chatType", 0);
        String localPath =getIntent().getStringExtra("localPath");
        isPlayVideo=getIntent().getBooleanExtra("isVdeo",false);
        conversation = EMClient.getInstance().chatManager().getConversation(username, EaseCommonUtils.getConversationType(chatType), true);
        List<EMMessage> allMessages = conversation.getAllMessages();
        currIndex = 0;
        // For example, with messages [text, image A, video B] and a tapped path equal to B's local
        // URL, messages becomes [A, B] and currIndex becomes 1; if several paths match, the last
        // one wins.
        for (EMMessage message : allMessages) {
            // Messages that are neither images nor videos fall into the empty branch and are
            // skipped.
            if (message.getType() != EMMessage.Type.IMAGE && message.getType() != EMMessage.Type.VIDEO) {
            } else {
                messages.add(message);
                // Inside this branch the type is always IMAGE or VIDEO, so the empty-string
                // fallback never applies here.
                String localUrl
                        = message.getType() == EMMessage.Type.VIDEO ? ((EMVideoMessageBody) message.getBody()).getLocalUrl()
                        : message.getType() == EMMessage.Type.IMAGE ? ((EMImageMessageBody) message.getBody()).getLocalUrl() : "";

                if (localPath.equals(localUrl)) {
                    currIndex = messages.size() - 1;
                }
            }
        }
        // Must be looked up before initView, which attaches the snap helper and the adapter to it.
        rvPage = (RecyclerView) findViewById(R.id.rv_page2);
        initView();
        addListener();
    }

    /**
     * Asks for camera permission at startup; the result is ignored, and the screen loads either
     * way.
     */
    private void loadPermission() {
        PermissionsUtil.requestCamera(this,new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
            }
        });
    }

    private void initView() {
        // Snapping lets findSnapView in the scroll listener report a single settled page.
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rvPage);
        videoAdapter = new ListVideoAdapter(messages);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        // Set before the adapter is attached, so the position is applied on the first layout pass.
        layoutManager.scrollToPosition(currIndex);
        layoutManager.setStackFromEnd(true);
        rvPage.setLayoutManager(layoutManager);
        rvPage.setAdapter(videoAdapter);
    }



    private void addListener() {
        rvPage.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acts only once scrolling stops, so pages passed during a fling never start or
                // stop videos.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View snapView = snapHelper.findSnapView(layoutManager);
                    // Turns the snapped child view into its index in messages, which the code
                    // below reads by this index.
                    int newPosition = recyclerView.getChildAdapterPosition(snapView);
                    // On page change, stop playback and autoplay the new page if it is a video
                    if (currentPosition != newPosition) {
                        // Stops whatever was playing on the page being left before the new page is
                        // handled.
                        MyVideoPlayer.releaseAllVideos();

                        EMMessage message=messages.get(newPosition);

                        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(snapView);
                        // Every holder is a VideoViewHolder, so the message type is what decides
                        // whether playback starts.
                        if (null!=holder && holder instanceof VideoViewHolder) {
                            if (message.getType() == EMMessage.Type.VIDEO) {
                                ((VideoViewHolder) holder).mp_video.startVideo();
                            }

                        }
                    }
                    // Recorded even when unchanged, so a later idle state on the same page does
                    // nothing.
                    currentPosition = newPosition;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }
        });
    }
    /**
     * Image and video pages share one layout; onHolder decides which view is visible.
     */
    class ListVideoAdapter extends BaseRecAdapter<EMMessage, VideoViewHolder> {
        public ListVideoAdapter(List<EMMessage> dataList) {
            super(dataList);
        }

        @Override
        public void onHolder(VideoViewHolder holder, EMMessage bean, final int position) {
            // Forces each page to fill the pager's height, whatever the inflated layout set.
            holder.itemView.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
            // Holders are reused across pages, so each branch hides the other type's view.
            if (bean.getType() == EMMessage.Type.IMAGE) {
                holder.mp_video.setVisibility(View.GONE);
                holder.iv_image.setVisibility(View.VISIBLE);
                showImage(holder.iv_image, bean);
            } else if (bean.getType() == EMMessage.Type.VIDEO) {
                holder.mp_video.setVisibility(View.VISIBLE);
                holder.iv_image.setVisibility(View.GONE);
                showVideo(bean, holder.mp_video, position);
            }
            // For example, position 2 in a list of 5 shows "3/5".
            holder.tv_title.setText((position + 1) + "" + "/" + getItemCount());
            // Set on every bind, but the image view is gone on video pages, so in practice only
            // image pages react to a long press.
            holder.iv_image.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Builds and shows the action sheet from a main-thread post instead of inside
                    // the touch callback.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            alertView = new AlertView.Builder()
                                    .setContext(context)
                                    .setStyle(AlertView.Style.ActionSheet)
                                    .setTitle("提示")
                                    .setMessage(null)
                                    .setCancelText("取消")
                                    .setDestructive(null)
                                    .setOthers(new String[]{"保存图片"})
                                    .setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(Object o, int position) {
                                            alertView.dismiss();
                                            if (position == 0) {
                                                // The cast holds because the image view is visible
                                                // only for IMAGE messages.
                                                EMImageMessageBody msgBody = (EMImageMessageBody) bean.getBody();
                                                File input = new File(msgBody.getLocalUrl());
                                                EaseImageUtils.saveImage(context,input);
                                            }
                                        }
                                    })
                                    .build();
                            alertView.show();
                        }
                    });
                    return true;
                }
            });
        }
        private void showImage(ImageView imageView, EMMessage message) {
            EMImageMessageBody imageBody = (EMImageMessageBody) message.getBody();
            File f = new File(imageBody.getLocalUrl());
            // This shared field must be set before downloadImage or downloadVideo runs, because
            // both read it. Each keeps its own copy for its callbacks.
            localFilePath = imageBody.getLocalUrl();
            // A file already on disk is loaded with Glide; otherwise the attachment is downloaded
            // by message id, and downloadImage reads localFilePath, which was just set.
            if (f.exists()) {
                Glide.with(context).load(localFilePath).into(imageView);
            } else {
                String msgId = message.getMsgId();
                downloadImage(msgId, imageView);
            }

            // Sends a read receipt only for received, not-yet-acked, one-to-one chat messages; a
            // failure is printed so that binding still goes on.
            if (message != null && message.direct() == EMMessage.Direct.RECEIVE && !message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private void showVideo(EMMessage message, MyVideoPlayer mp_video, int position) {
            EMVideoMessageBody vidioBody = (EMVideoMessageBody) message.getBody();
            File existingFile = new File(vidioBody.getLocalUrl());
            localFilePath = vidioBody.getLocalUrl();
            // Sets up a local file right away and shows the remote thumbnail as its cover image.
            if (existingFile.exists()) {
                mp_video.setUp(localFilePath, "视频", 0);
                // Autoplays only page 0, or every video when isPlayVideo is set.
                if (position == 0 || isPlayVideo) {
                    mp_video.startVideo();
                }
               Glide.with(context).load(vidioBody.getThumbnailUrl()).into(mp_video.thumbImageView);
            } else {
                // Without a local file, setup, autoplay and the thumbnail are all deferred to the
                // download's success callback.
                downloadVideo(message, mp_video, position);
            }
        }
        @Override
        public VideoViewHolder onCreateHolder() {
            // Inflates one page layout that holds both the video player and the image view.
            View view = getViewByRes(R.layout.item_page2);

            return new VideoViewHolder(view);
        }
    }
    /**
     * Caches the page views so each bind skips the lookups.
     */
    public class VideoViewHolder extends BaseRecViewHolder {
        public View rootView;
        public MyVideoPlayer mp_video;
        public TextView tv_title;
        public ImageView iv_image;

        public VideoViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.mp_video = (MyVideoPlayer) rootView.findViewById(R.id.mp_video);
            this.tv_title = (TextView) rootView.findViewById(R.id.tv_title);
            this.iv_image = (ImageView) rootView.findViewById(R.id.image_tv);
        }
    }

    @Override
    public void onBackPressed() {
        // When the player library handles the back press it returns true, and the activity stays
        // open.
        if (Jzvd.backPress()) {
            return;
        }
        super.onBackPressed();
    }
    /**
     * download image
     *
     * @param messageId
     */
    private void downloadImage(String messageId, ImageView imageView) {
        String downloadText = getResources().getString(R.string.Download_the_pictures);
        // Each download keeps its own dialog and path: another page may be bound before it ends.
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(downloadText);
        pd.show();
        final String localFilePath = this.localFilePath;
        File file = new File(localFilePath);
        // Downloads go to a temp name beside the final file, for example /dir/a.jpg becomes
        // /dir/temp_a.jpg, and are renamed to the final path on success.
        String temppath = file.getParent() + "/temp_" + file.getName();

        final EMCallBack callback = new EMCallBack() {
            @Override
            public void onSuccess() {
                // SDK callbacks may arrive off the main thread, so every view change is posted
                // with runOnUiThread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        File file = new File(temppath);
                        file.renameTo(new File(localFilePath));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);
                        int screenWidth = metrics.widthPixels;
                        int screenHeight = metrics.heightPixels;
                        // Decodes the file scaled to the screen size; a null result shows the
                        // default image, and a decoded bitmap is also put into the shared image
                        // cache under its path.
                        bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
                        if (bitmap == null) {
                            imageView.setImageResource(default_res);
                        } else {
                            imageView.setImageBitmap(bitmap);
                            EaseImageCache.getInstance().put(localFilePath, bitmap);
                        }
                        // Dismisses the dialog only while the activity is alive, since the
                        // download can finish after the user has left.
                        if(!ImageAndVideoActivity.this.isFinishing() && !ImageAndVideoActivity.this.isDestroyed()){
                            if (pd != null) {
                                pd.dismiss();
                            }
                        }
                    }

                });
            }

            @Override
            public void onError(int error, String msg) {
                // Removes the partial temp file on the callback thread before posting the UI
                // update.
                File file = new File(temppath);
                if (file.exists() && file.isFile()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!ImageAndVideoActivity.this.isFinishing() && !ImageAndVideoActivity.this.isDestroyed()) {
                            imageView.setImageResource(default_res);
                            pd.dismiss();
                            // Error code 400 also shows the image-expired toast; other errors only
                            // show the default image.
                            if (error == 400) {
                                Toast.makeText(getApplicationContext(), R.string.Image_expired, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                // The dialog shows the progress prefix followed by the percentage, for example the
                // prefix then "45%".
                final String progressText = getResources().getString(R.string.Download_the_pictures_new);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (!ImageAndVideoActivity.this.isFinishing() && !ImageAndVideoActivity.this.isDestroyed()) {
                            pd.setMessage(progressText + progress + "%");
                        }
                    }
                });
            }

        };

        // Looks the message up again by id and attaches the callback before starting the download,
        // so no status events are missed.
        EMMessage message = EMClient.getInstance().chatManager().getMessage(messageId);
        message.setMessageStatusCallback(callback);
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }

    /**
     * load video
     */
    private void downloadVideo(final EMMessage message, final MyVideoPlayer mp_video, final int position) {
        final String localFilePath = this.localFilePath;
        final EMCallBack callback = new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Used only for its thumbnail URL; playback uses the path copied when the
                        // download began.
                        EMVideoMessageBody videoBody = (EMVideoMessageBody) message.getBody();

                        // Plays the file of this download's page.
                        mp_video.setUp(localFilePath, "视频", 0);
                        // Uses the same autoplay rule as showVideo, so a downloaded video behaves
                        // as if it had been local.
                        if (position == 0 || isPlayVideo) {
                            mp_video.startVideo();
                        }
                        Glide.with(ImageAndVideoActivity.this).load(videoBody.getThumbnailUrl()).into(mp_video.thumbImageView);
                    }
                });

            }

            @Override
            public void onError(int error, String msg) {
                // Errors are logged and the expired-video toast is shown only for code 400; the
                // player is left without a source.
                Log.e("###", "offline file transfer error:" + msg);
                // On failure, this page's partial file is deleted if it exists.
                File file = new File(localFilePath);
                if (file.exists()) {
                    file.delete();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error == 400) {
                            Toast.makeText(getApplicationContext(), R.string.Video_expired, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {
                // Video progress is only logged; the posted runnable makes no change to the UI.
                Log.d("ease", "video progress:" + progress);
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }

        };

        // As with images, the callback is attached before the download starts so that every event
        // reaches it.
        message.setMessageStatusCallback(callback);
        EMClient.getInstance().chatManager().downloadAttachment(message);
    }
    @Override
    public void onPause() {
        super.onPause();
        MyVideoPlayer.releaseAllVideos();
    }

}
