/*
 * Backs a list of payment channels with radio-style selection. selectItem moves the selected flag
 * between Channel beans and redraws, so the selection state lives in the beans rather than in the
 * views. getView then picks the icon and label from each channel's name. getPayChannel and
 * getPayName read fields of the bean at a given position for the caller.
 */
package com.norlabex.weishuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlabex.weishuo.R;
import com.norlabex.weishuo.bean.Channel;

import java.util.List;

public class ChannelAdapter extends BaseAdapter {
    private List<Channel> beans;
    private Context context;
    /**
     * Starts at 0, so the first selectItem call for another row clears row 0's flag whether or not
     * it was set; it must always be a valid index into beans.
     */
    private int oldPosition;//上一次被点击的位置，点击一个就要改变状态

    public ChannelAdapter(Context context, List<Channel> beans) {
        this.beans = beans;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (beans != null) {
            return beans.size();
        }
        return 0;
    }

    @Override
    public Channel getItem(int position) {
        return beans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Does nothing when the same row is picked again; e.g. selecting 2 after 0 sets row 0's
     * defaults to 0 and row 2's to 1, records 2 as the old position and redraws the list.
     */
    public void selectItem(int position) {
        if (oldPosition != position) {
            beans.get(oldPosition).setDefaults(0);//旧的改为未点击
            beans.get(position).setDefaults(1);//新的改为已点击
            oldPosition = position;
            notifyDataSetChanged();
        }
    }



    //返回当前选中的支付渠道
    public String getPayChannel(int position) {
        return beans.get(position).getPay_channel();
    }

    public String getPayName(int position) {
        return beans.get(position).getName();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel bean = getItem(position);
        String payName = bean.getName();
        LayoutInflater inflater = LayoutInflater.from(context);
        ViewHolder holder;
        // Reuses the tagged ViewHolder of a recycled row, so the three child lookups run only once
        // per inflated view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_channel, null);
            holder = new ViewHolder ();
            holder.ivPay = (ImageView) convertView.findViewById(R.id.iv_pay);
            holder.tvName = (TextView) convertView.findViewById(R.id.channel_name);
            holder.radio = (ImageView) convertView.findViewById(R.id.rb_channel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Matching is by substring of the channel name; a name containing neither "支付宝" nor "微信"
        // falls to the last branch.
        if(payName.contains("支付宝")){
            holder.ivPay.setImageResource(R.mipmap.aliay_pay);
            holder.tvName.setText(payName);
            holder.radio.setImageResource(bean.isDefaults() ? R.mipmap.icon_check_box_hover : R.mipmap.icon_check_box_unhover);
        }else if(payName.contains("微信")){
            holder.ivPay.setImageResource(R.mipmap.wx_pay);
            holder.tvName.setText(payName);
            holder.radio.setImageResource(bean.isDefaults() ? R.mipmap.icon_check_box_hover : R.mipmap.icon_check_box_unhover);
        }else {
            holder.ivPay.setImageResource(R.mipmap.icon_balance_pay);
            holder.tvName.setText("零钱支付("+bean.getBalance()+")");
            holder.radio.setImageResource(R.mipmap.icon_check_box_hover);
        }
        int colorGray6 = context.getResources().getColor(R.color.colorGray6);
        holder.tvName.setTextColor(colorGray6);
        return convertView;
    }

    class ViewHolder {
        TextView tvName;
        ImageView radio;
        ImageView  ivPay;
    }

}
