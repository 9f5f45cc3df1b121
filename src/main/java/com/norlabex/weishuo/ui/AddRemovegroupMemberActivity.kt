/*
 * Turns the checkbox member picker into an add or remove screen, titled from the "type" extra, and
 * returns the picked member to the caller.
 */
package com.norlabex.weishuo.ui

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import com.norlabex.weishuo.R

class AddRemovegroupMemberActivity : PickMemberCheckboxActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setMenuRihgtText("完成")
        val type = intent.getStringExtra("type")
        // Any value other than "add", including a missing extra, gives the remove title.
        if (type.equals("add")){
            findViewById<TextView>(R.id.tv_contact_details).text="添加联系人"
        }else{
            findViewById<TextView>(R.id.tv_contact_details).text="删除联系人"
        }
    }

    override fun getSelectPhone(selectPhone: String, selectNick: String) {
        super.getSelectPhone(selectPhone, selectNick)
        // Both extras go on the same intent, so the result seen by the caller carries nickName and
        // username together.
        setResult(Activity.RESULT_OK, intent.putExtra("nickName",selectNick))
        setResult(Activity.RESULT_OK, intent.putExtra("username",selectPhone))
        finish()
    }
}
