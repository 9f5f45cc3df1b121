/*
 * A startup agreement dialog showing three paragraphs of platform rules and privacy promises, each
 * built from HTML with links to API document addresses. After parsing, every link span in each
 * paragraph is swapped for a MyURLSpan so a tap opens the document inside NewsActivity instead of
 * running the default URLSpan action. The three blocks repeat the same steps, each on its own
 * TextView. Confirming stores the acceptance in UserInfo and closes the dialog, while cancelling
 * ends the app's process.
 */
package com.norlabex.weishuo.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.UserInfo;
import com.norlabex.weishuo.ui.NewsActivity;
import com.norlabex.weishuo.utils.API;

public class XieyiAlertDialog extends AlertDialog {
    private Context mContext;
    private TextView tv_shiyongguifan;
    private TextView tv_safe_step1;
    private TextView tv_cancel;

    public XieyiAlertDialog(Context context) {
        super(context, R.style.MyDialogTheme2);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xieyi_alert);
        tv_shiyongguifan = findViewById(R.id.tv_shiyongguifan);
        tv_safe_step1 = findViewById(R.id.tv_safe_step1);
        tv_cancel = findViewById(R.id.tv_cancel);
        TextView tvPrivacy=findViewById(R.id.tv_privacy_step1);

        String str1 = "平台简介打击色情淫秽、赌博、民间彩票、传销、刷单等违法行为，轻者封号、封群，情节严重移交公安机关处理。" +
                "承担刑事责任。请遵守法律法规、举报违法行为，共同建立和维护之说健康的社交环境！详情查看" +
                "<a href='" + API.SERVER_XIEYI + "'>《互联网群组信息服务管理规定》</a>、《之说用户使用规范》";
        String str2 = "1、平台承诺遵守<a href='" + API.SAFE_XIEYI + "'>《网络安全法》</a>，不出售或导流用户数据给第三方，并承担相应的责任；";

        String str3 = "2、平台承诺依法保护用户隐私和数据安全，防止被第三方窃取；" +
                "详情查看 <a href='" + API.REGISTER_PROTOCOL + "'>《之说服务协议》</a>、<a href='" + API.PRIVERCY + "'>《之说用户隐私政策》</a>" +
                "拒绝将无法继续使用本App服务。";

        Spanned t1 = Html.fromHtml(str1);
        tv_shiyongguifan.setText(t1);
        // Setting a movement method makes the TextView hold its text as a Spannable and route
        // touches to link spans, so the instanceof check below normally passes.
        tv_shiyongguifan.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv_shiyongguifan.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv_shiyongguifan.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans drops every span of the copy, including any HTML styling, so only the
            // replacement link spans remain.
            style.clearSpans();

            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                // The range is read from sp because the copy no longer holds the old spans; a link
                // over characters 52 to 68 gets a MyURLSpan over 52 to 68.
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_shiyongguifan.setText(style);
        }

        // Same replacement as the first paragraph, applied to the security-law paragraph.
        Spanned t2 = Html.fromHtml(str2);
        tv_safe_step1.setText(t2);
        tv_safe_step1.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text1 = tv_safe_step1.getText();
        if (text1 instanceof Spannable) {
            int end = text1.length();
            Spannable sp = (Spannable) tv_safe_step1.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text1);
            style.clearSpans();

            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tv_safe_step1.setText(style);
        }

        // Same replacement again; this paragraph holds two links, so the loop adds two spans.
        Spanned t3 = Html.fromHtml(str3);
        tvPrivacy.setText(t3);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text2 = tvPrivacy.getText();
        if (text2 instanceof Spannable) {
            int end = text2.length();
            Spannable sp = (Spannable) tvPrivacy.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text2);
            style.clearSpans();

            for (URLSpan url : urls) {
                MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url),
                        sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvPrivacy.setText(style);
        }

        findViewById(R.id.bt_confrim).setOnClickListener(v -> {
            // Records acceptance in the UserInfo singleton before closing.
            UserInfo.getInstance().setShowXieyi(true);
            dismiss();
        });
        findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            // Declining ends the whole app process at once rather than only closing the dialog.
            android.os.Process.killProcess(android.os.Process.myPid());
        });

    }


    /**
     * Opens its address in NewsActivity as the url extra, with a title chosen by exact match
     * against four API document addresses; any other address opens with no title extra.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, NewsActivity.class);
            intent.putExtra("url", mUrl);
            if(mUrl.equals(API.SERVER_XIEYI)){
                intent.putExtra("title","互联网群组信息服务管理规定");
            }else if(mUrl.equals(API.SAFE_XIEYI)){
                intent.putExtra("title","网络安全法");
            }else if(mUrl.equals(API.REGISTER_PROTOCOL)){
                intent.putExtra("title","之说服务协议");
            }else if(mUrl.equals(API.PRIVERCY)){
                intent.putExtra("title","之说用户隐私政策");
            }
            mContext.startActivity(intent);
        }
    }
}
