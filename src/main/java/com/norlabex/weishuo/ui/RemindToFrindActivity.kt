/*
 * Lets the user pick a contact and, after a confirmation, opens a chat that shares a contact
 * between the picked one and the one named by shareUsername. onCreate copies the sharing context
 * from the launching intent into fields. onListItemClick uses those fields both to word the dialog
 * and to fill the ChatActivity intent. Any current chat screen is closed before the new one
 * starts, and this screen then returns that intent as its result and finishes.
 */
package com.norlabex.weishuo.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.norlabex.weishuo.R
import com.hyphenate.easeui.widget.EaseAlertDialog

/**
 * 提醒好友
 */
class RemindToFrindActivity :PickContactNoCheckboxActivity(){
    var fromMine: Boolean = false
    var goFromMine: Boolean = false
    var shareUsername = ""
    // 1 = single chat, 2 = group chat
    var shareChatType = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shareUsername = intent.getStringExtra("shareUsername")
        fromMine = intent.getBooleanExtra("fromme", false)
        goFromMine = intent.getBooleanExtra("goFromMine", false)
        shareChatType = intent.getIntExtra("chatType", 1)
    }

    override fun onListItemClick(position: Int) {
        //new chat activity to share this contact
        val selectUser = contactAdapter.getItem(position)
        var dialogContent = ""
        // fromMine is checked first, so picking the shared contact itself is refused only when
        // fromMine is false; if no branch matches, the dialog text stays empty.
        if (fromMine) {
            dialogContent = getString(R.string.confirm_sharefriend_to, selectUser.getNickname())
        } else if (shareUsername.equals(selectUser.getUsername())) {
            dialogContent = getString(R.string.confirm_sharefriend_to_deny)
        } else if (shareChatType == 1) {
            dialogContent = getString(R.string.confirm_sharefriend_to, selectUser.getNickname())
        } else if (shareChatType == 2) {
            dialogContent = getString(R.string.confirm_sharefriend_to_group, selectUser.getNickname())
        }

        EaseAlertDialog(this, null, dialogContent, null, object : EaseAlertDialog.AlertDialogUser {
            override fun onResult(isOk: Boolean, bundle: Bundle) {
                if (isOk) {
                    if (selectUser == null) {
                        return
                    }
                    // The refusal case is recognised by its text, so confirming that dialog
                    // neither closes nor starts anything.
                    if (dialogContent.equals(getString(R.string.confirm_sharefriend_to_deny))) {
                        return
                    }

                    // Errors from finishing the current chat screen are ignored so the new chat
                    // can still open.
                    try {
                        ChatActivity.activityInstance.finish()
                    } catch (e: Exception) {

                    }

                    val intent = Intent(activity, ChatActivity::class.java)
                    if (1 == shareChatType) {
                        if (fromMine) {
                            intent.putExtra("shareUsername", shareUsername)
                            intent.putExtra("userId", selectUser.getUsername())
                        } else {
                            intent.putExtra("shareUsername", shareUsername)
                            intent.putExtra("userId", selectUser.getUsername())
                        }
                        // goFromMine swaps the roles: the picked contact becomes the shared name
                        // and shareUsername becomes the chat partner. Example: with shareUsername
                        // "a" and pick "b", userId is "b" by default but "a" here.
                        if (goFromMine) {
                            intent.putExtra("shareUsername", selectUser.getUsername())
                            intent.putExtra("userId", shareUsername)
                        }
                        intent.putExtra("chatType", 1)
                        intent.putExtra("result", true)
                        startActivity(intent)
                    } else if (2 == shareChatType) {
                        // For a group, userId holds shareUsername and the picked contact is the
                        // one being shared.
                        intent.putExtra("userId", shareUsername)
                        intent.putExtra("shareUsername", selectUser.getUsername())
                        intent.putExtra("chatType", 2)
                        intent.putExtra("result", true)
                        startActivity(intent)
                    }
                    setResult(20192, intent)
                    finish()
                }
            }
        }, true).show()
    }

    override fun backFinish(view: View) {
        finish()
    }
}
