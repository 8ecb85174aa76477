package com.dalvoza.ruihome.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.views.BottomTextListDialog
import com.dalvoza.ruihome.views.SelectDialog
import com.valletra.sdk.pjsua2.CallLog

/** The app's small dialogs. */
object DialogHelper {
    interface PolicyButtonCallback {
        fun onPositiveClick(view: View)
        fun onNegativeClick(view: View)
    }

    interface CallLogActionListener {
        /** Delete the call log entry with this id. */
        fun onCallIdAction(action: Int)

        /** Call the entry's number. */
        fun onCallAction(callLog: CallLog)
    }

    /** The privacy policy notice (its links open the policy pages); it closes only by a button. */
    fun showPolicyDialog(content: SpannableString, activity: Activity, callback: PolicyButtonCallback) =
        showNotice("隐私政策", content, activity, callback)

    /** The notice about collecting the face photo. */
    fun showFacePolicyDialog(content: SpannableString, activity: Activity, callback: PolicyButtonCallback) =
        showNotice("人脸信息保护协议", content, activity, callback)

    /**
     * setCancelable(false) keeps back and outside taps from closing the notice, so one of the two
     * buttons always decides. LinkMovementMethod makes the clickable spans in the content respond
     * to taps.
     */
    private fun showNotice(title: String, content: SpannableString, activity: Activity, callback: PolicyButtonCallback) {
        // 20 dp of padding on the top and sides, and none at the bottom, where the buttons follow.
        val padding = DisplayUtils.dp2px(activity, 20f)
        val text = TextView(activity).apply {
            this.text = content
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(padding, padding, padding, 0)
        }
        AlertDialog.Builder(activity).setTitle(title).setView(text).setCancelable(false)
            .setPositiveButton("同意") { dialog, which -> callback.onPositiveClick(button(dialog, which)) }
            .setNegativeButton("不同意") { dialog, which -> callback.onNegativeClick(button(dialog, which)) }
            .show()
    }

    /**
     * which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so getButton returns the button that was
     * tapped. The cast holds because these dialogs are built with android.app.AlertDialog.Builder.
     */
    private fun button(dialog: DialogInterface, which: Int): View = (dialog as AlertDialog).getButton(which)

    /** Call or delete a call log entry, from a list at the bottom. */
    fun showCallLogDialog(callLog: CallLog, listener: CallLogActionListener, activity: AppCompatActivity) {
        // Index 0 calls the number and every other index deletes the entry by callLog.id, so the
        // list order must match this check.
        BottomTextListDialog.Companion.show(activity.supportFragmentManager)
            .setTextList(listOf("呼叫", "删除"))
            .setItemClickListener { index ->
                if (index == 0) listener.onCallAction(callLog) else listener.onCallIdAction(callLog.id)
            }
    }

    /** A list to choose from at the bottom of the screen, with a cancel button. */
    fun showSelectDialog(listener: SelectDialog.OnItemSelectListener, items: List<String>, activity: Activity) {
        SelectDialog(activity, R.style.transparentFrameWindowStyle, listener, items).show()
    }

    /** Edits the text of the view in a dialog; OK puts the trimmed input into the view. */
    fun showEditDialog(textView: TextView, title: String = "请输入姓名", activity: Activity) {
        // The input starts with the view's current text and the cursor at its end.
        val input = EditText(activity).apply {
            setText(textView.text)
            setSelection(text.length)
        }
        // Cancel leaves the view's text as it was.
        AlertDialog.Builder(activity).setTitle(title).setView(input)
            .setPositiveButton(R.string.app_ok) { _, _ -> textView.text = input.text.toString().trim() }
            .setNegativeButton("取消", null)
            .show()
    }
}
