/*
 * Fills each row of a list view from a list of ReceivesBean records, showing an image, name, time,
 * an amount followed by 元, and a "best" marker. Callers replace the list and chat type through
 * refreshData, which asks the list view to redraw. getView reuses rows through a ViewHolder kept
 * in each row's tag.
 */
package com.norlabex.weishuo.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.norlabex.weishuo.R
import com.norlabex.weishuo.bean.ReceivesBean
import com.norlabex.weishuo.utils.loadUrlRoundedCorners

class QueryLuckAdapter(var data: List<ReceivesBean>, var context: Context) : BaseAdapter() {

    /**
     * Starts at 1, and only the value 2 lets the best marker show.
     */
    private var chatType=1

    /**
     * Sets both the list and the chat type before notifying, so the next getView pass sees them
     * together.
     */
    fun refreshData(data: List<ReceivesBean>,chatType:Int) {
        this.data = data
        this.chatType=chatType
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) {
        var item_luck_img: ImageView = view.findViewById(R.id.item_luck_img)
        var item_luck_name: TextView = view.findViewById(R.id.item_luck_name)
        var item_luck_time: TextView = view.findViewById(R.id.item_luck_time)
        var item_luck_money: TextView = view.findViewById(R.id.item_luck_money)
        var item_luck_best: TextView = view.findViewById(R.id.item_luck_best)
    }

    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(
        position: Int,
        convertView: View?,
        viewGroup: ViewGroup
    ): View {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            // Inflated with no parent, so the layout root's own layout parameters are not applied.
            convertView =
                LayoutInflater.from(context).inflate(R.layout.item_query_luck, null)
            holder = ViewHolder(convertView)
            convertView!!.setTag(holder)
        } else {
            // A reused row already holds the ViewHolder made when it was inflated, so its views
            // are not looked up again.
            holder = convertView.tag as ViewHolder
        }
        with(data[position]) {
            holder.item_luck_money.text = String.format("%s元", this.receiveMoney)
            holder.item_luck_name.text = this.receiveName
            holder.item_luck_time.text = this.receiveTime
            holder.item_luck_img.loadUrlRoundedCorners(this.headPath)
            // The marker shows only when isBest is positive and chatType is 2; for example, isBest
            // 1 with chatType 1 hides it.
            holder.item_luck_best.visibility = if (this.isBest > 0 && chatType == 2) View.VISIBLE else View.GONE
        }
        return convertView
    }


}
