/*
 * Lets the user drill down through a project's enclosures (rooms) and place a SIP voice or video
 * call to one of them. initData works out the project id and code, wires a horizontal breadcrumb
 * list (rvHeader) and a vertical enclosure list (rvEnclosure), and asks callHelper for the top
 * level. callHelper is built with this activity, and the CallOtherView overrides here
 * (showEnclosures, setSelectedPosition, refreshList, makeCall) are how results reach the screen.
 * The unfiltered enclosures list is shared by the search filter, the enclosure tap handler and
 * setSelectedPosition, so each of them must read it rather than the adapter's possibly filtered
 * items.
 */
package com.dalvoza.ruihome.ui.talk

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.widget.AdapterView
import android.widget.RelativeLayout
import com.valletra.sdk.SipStackHandler
import com.eightbitlab.rxbus.Bus
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.dalvoza.ruihome.App
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseDialogFragment
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import com.dalvoza.ruihome.bean.Enclosure
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.InitSipEvent
import com.dalvoza.ruihome.utils.permission.ConfirmDialog
import com.dalvoza.ruihome.utils.DisplayUtils
import com.dalvoza.ruihome.utils.SimpleTextWatcher
import com.dalvoza.ruihome.views.CallOptionDialog
import kotlinx.android.synthetic.main.act_call_other.*
import pub.devrel.easypermissions.EasyPermissions

class CallOtherAct : BaseMvpActivity(), CallOtherView {
    /**
     * Created with this activity as its view when the activity is constructed, and handed back
     * from getModules as the only module.
     */
    val callHelper = CallHelper(this)

    private var projectId: Long? = null
    private var projectCode: String? = null

    var enclosureAdapter: EnclosureAdapter? = null
        private set
    private var headerAdapter: MultiLevelHeaderAdapter? = null
    /**
     * Last non-null list given to showEnclosures, kept unfiltered; search results are filtered
     * from it, and tap indexes refer to it.
     */
    var enclosures: ArrayList<Enclosure>? = null

    override fun getModules(): Array<CallHelper> {
        return arrayOf(callHelper)
    }

    override fun getLayoutId() = R.layout.act_call_other

    override fun initData(bundle: Bundle?) {
        tl.setLeftIconfinishActivity(this)
        tl.setTitle("请选择呼叫的房间")

        // getLongExtra returns the -1 default when the extra is missing, so -1 means "not passed
        // in" and falls back to the saved House preferences below.
        projectId = intent?.getLongExtra("projectId", -1L)
        projectCode = intent?.getStringExtra("projectCode")
        if (projectId == null || projectId == -1L) {
            projectId = EasySharedPreferences.load(House::class.java).projectId
        }
        if (projectCode.isNullOrEmpty()) {
            projectCode = EasySharedPreferences.load(House::class.java).projectCode
        }

        headerAdapter = MultiLevelHeaderAdapter(ArrayList())
        RecyclerViewUtils.initHorizontalList(this, rvHeader, headerAdapter, null)
        // Position 0 clears the breadcrumb and reloads the top level (all -1 ids, null item). Any
        // later position calls trimToLevel(position - 1) and reloads the children of
        // getItem(position - 1). Both cases then call scheduleRefresh.
        headerAdapter?.setOnItemClickListener { _, _, position ->
            if (position >= 1) {
                headerAdapter?.trimToLevel(position - 1)
                callHelper.loadEnclosures(projectId!!, headerAdapter?.getItem(position - 1)!!.id, -1L, -1, null)
            } else {
                headerAdapter?.setEnclosures(ArrayList())
                callHelper.loadEnclosures(projectId!!, -1L, -1L, -1, null)
            }
            callHelper.scheduleRefresh()
        }

        enclosureAdapter = EnclosureAdapter(this)
        RecyclerViewUtils.initVerticalList(rvEnclosure, enclosureAdapter)
        // The item comes from the adapter, which may hold a filtered list, so its index is looked
        // up with indexOf in the unfiltered enclosures rather than using the adapter position. For
        // example, with the filter showing only the 3rd of 5 rooms, position 0 maps to index 2.
        // indexOf gives -1 if the item is not in that list.
        enclosureAdapter?.setOnItemClickListener(AdapterView.OnItemClickListener { _, _, position, _ ->
            callHelper.loadEnclosures(
                projectId!!,
                enclosureAdapter?.getItem(position)!!.id,
                enclosureAdapter?.getItem(position)!!.parentId,
                enclosures!!.indexOf(enclosureAdapter?.getItem(position)),
                enclosureAdapter?.getItem(position)
            )
        })

        // The first load uses -1 for the parent, the grandparent and the index, and null for the
        // item. It is skipped only if projectId is null.
        projectId?.let { callHelper.loadEnclosures(it, -1L, -1L, -1, null) }

        etSearch.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChange(e: Editable?) {
                // Matching is a case-sensitive substring test on name. A blank query restores the
                // whole unfiltered list.
                val w = e.toString().trim()
                if (w.isNotBlank()) {
                    enclosureAdapter?.setItems(
                        enclosures?.filter { it.name.contains(w) }
                    )
                } else {
                    enclosureAdapter?.setItems(enclosures)
                }
            }
        })
    }

    /**
     * Sizes the search box to fit beside the breadcrumb. If the header items fill rvHeader, the
     * box gets a fixed 125dp. Otherwise it takes the rest of rlHeader: for example, rlHeader
     * 1000px with items 600px gives 400px. An item that is not laid out makes getItemsWidth return
     * Int.MAX_VALUE, which forces the 125dp branch.
     */
    override fun refreshList() {
        val targetWidth = rlHeader.width
        val recyclerViewWidth = rvHeader.width
        val width = getItemsWidth()
        if (width >= recyclerViewWidth) {
            var lp = etSearch.layoutParams as RelativeLayout.LayoutParams
            lp.width = DisplayUtils.dp2px(this, 125f)
            etSearch.layoutParams = lp
        } else {
            var lp = etSearch.layoutParams as RelativeLayout.LayoutParams
            lp.width = targetWidth - width
            etSearch.layoutParams = lp
        }
    }

    /**
     * 得到RecyclerView Items的总宽度
     */
    private fun getItemsWidth(): Int {
        var totalWidth = 0

        headerAdapter!!.let {
            val itemCount = it.itemCount
            for (i in 0 until itemCount) {
                val itemViewWidth = getItemViewWidth(i)
                // Returning at once avoids adding to Int.MAX_VALUE, which would overflow into a
                // negative total.
                if (itemViewWidth == Int.MAX_VALUE) {
                    return Int.MAX_VALUE
                }
                totalWidth += itemViewWidth
            }
        }

        return totalWidth
    }

    /**
     * 通过索引 获取ItemView的宽度
     */
    private fun getItemViewWidth(position: Int): Int {
        // findViewByPosition returns null when the item has no attached view, for example when it
        // is scrolled off-screen or not yet laid out. That case reports Int.MAX_VALUE. An
        // exception is logged and reports 0.
        try {
            val layoutManager = rvHeader.layoutManager
            val findViewByPosition = layoutManager!!.findViewByPosition(position)
                ?: return Int.MAX_VALUE
            return findViewByPosition.width
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Shows the call-type dialog. Each choice dials at once if its permissions are already held.
     * Otherwise it shows an explanation dialog, and that dialog's listener requests the
     * permissions and dials only if they are granted.
     */
    override fun makeCall(houseCode: String?, houseFullName: String) {
        val listener = object : CallOptionDialog.CallOptionListener {
            override fun videoCall() {
                if (EasyPermissions.hasPermissions(
                        this@CallOtherAct,
                        "android.permission.USE_SIP",
                        "android.permission.CAMERA",
                        "android.permission.RECORD_AUDIO"
                    )
                ) {
                    // The third argument is true here for video and false in audioCall.
                    SipStackHandler.getDefault().makeCall(houseFullName, houseCode, true)
                } else {
                    ConfirmDialog.Builder()
                        .setTitle("温馨提示")
                        .setCancelButton("取消", R.color.color_050505)
                        .setConfirmButton("下一步", R.color.color_0095FF)
                        .setMessage("APP需要访问您的摄像头、麦克风和SIP音视频服务，用于正常使用音视频通话服务。")
                        .setOnClickListener(
                            VideoCallDialogListener(
                                this@CallOtherAct, houseFullName, houseCode
                            )
                        )
                        .build().show(supportFragmentManager, "")
                }
            }

            override fun audioCall() {
                if (EasyPermissions.hasPermissions(
                        this@CallOtherAct,
                        "android.permission.USE_SIP",
                        "android.permission.RECORD_AUDIO"
                    )
                ) {
                    SipStackHandler.getDefault().makeCall(houseFullName, houseCode, false)
                } else {
                    ConfirmDialog.Builder()
                        .setTitle("温馨提示")
                        .setCancelButton("取消", R.color.color_050505)
                        .setConfirmButton("下一步", R.color.color_0095FF)
                        .setMessage("APP需要访问您的麦克风和SIP音视频服务，用于正常使用语音通话服务。")
                        .setOnClickListener(
                            AudioCallDialogListener(
                                this@CallOtherAct,
                                houseFullName,
                                houseCode
                            )
                        )
                        .build().show(supportFragmentManager, "")
                }
            }
        }

        CallOptionDialog(this, R.style.transparentFrameWindowStyle, listener)
            .show()
    }

    /**
     * Reacts only to the "dialogConfirm" tag. It requests USE_SIP, CAMERA and RECORD_AUDIO, and if
     * they are granted it posts InitSipEvent on the bus when App.isInCall() is false, then places
     * a video call.
     */
    private class VideoCallDialogListener(
        private val act: CallOtherAct, val houseFullName: String, val houseCode: String?
    ) : BaseDialogFragment.DialogItemClickListener {
        override fun onDialogItemClick(tag: String, data: Intent) {
            if (tag == "dialogConfirm") {
                com.haoge.easyandroid.easy.EasyPermissions.create(
                    "android.permission.USE_SIP",
                    "android.permission.CAMERA",
                    "android.permission.RECORD_AUDIO"
                ).callback {
                    if (it) {
                        if (!App.isInCall()) {
                            Bus.send(InitSipEvent())
                        }
                        SipStackHandler.getDefault().makeCall(houseFullName, houseCode, true)
                    }
                }.request(act)
            }
        }
    }

    /**
     * Same flow as VideoCallDialogListener without CAMERA, ending in an audio call.
     */
    private class AudioCallDialogListener(
        private val act: CallOtherAct, val houseFullName: String, val houseCode: String?
    ) : BaseDialogFragment.DialogItemClickListener {
        override fun onDialogItemClick(tag: String, data: Intent) {
            if (tag == "dialogConfirm") {
                com.haoge.easyandroid.easy.EasyPermissions.create(
                    "android.permission.USE_SIP",
                    "android.permission.RECORD_AUDIO"
                ).callback {
                    if (it) {
                        if (!App.isInCall()) {
                            Bus.send(InitSipEvent())
                        }
                        SipStackHandler.getDefault().makeCall(houseFullName, houseCode, false)
                    }
                }.request(act)
            }
        }
    }

    /**
     * Clearing the search text first fires the watcher, which resets the adapter to the old
     * unfiltered list before the new one replaces it. A null list leaves both enclosures and the
     * adapter as they were, though the search text is still cleared.
     */
    override fun showEnclosures(list: ArrayList<Enclosure>?) {
        etSearch.setText("")
        if (list != null) {
            enclosures = list
            enclosureAdapter?.setItems(list)
        }
    }

    override fun setSelectedPosition(position: Int) {
        headerAdapter?.let {
            // The position is the tapped enclosure's index in the unfiltered list; it must still be
            // valid there, since that list may have been replaced by a reload since the tap.
            if (enclosures != null && position < enclosures!!.size) {
                val enclosure = enclosures?.get(position)
                // The contains check stops repeated taps from adding the same level twice. After a
                // real addition, the list scrolls to the new last crumb and scheduleRefresh is
                // called.
                if (enclosure != null && !it.data.contains(enclosure)) {
                    it.data.add(enclosure)
                    it.notifyDataSetChanged()
                    rvHeader.scrollToPosition(it.itemCount - 1)
                    callHelper.scheduleRefresh()
                }
            }
        }
    }

}
