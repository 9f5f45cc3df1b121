// Stand-in for AlertView's OnItemClickListener: told which entry was tapped (-1 for cancel).
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
