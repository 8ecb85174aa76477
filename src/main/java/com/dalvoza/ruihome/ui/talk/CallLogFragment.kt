/*
 * Shows a list of call logs, either all calls or missed calls depending on the "type" argument,
 * and lets the user redial by video or audio or open a dialog to delete an entry. onLazyResume
 * runs its setup once: it builds the adapter over an empty list, wires both click handlers and
 * subscribes to CallEvent on the bus. loadCallLogs queries on an io thread and swaps the result
 * into callLogs and the adapter on the main thread. A deletion sends CallEvent, and that event
 * brings the list back through loadCallLogs, so callLogs always matches what the click positions
 * refer to.
 */
package com.dalvoza.ruihome.ui.talk

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.valletra.sdk.SipStackHandler
import com.valletra.sdk.manager.CallLogManager
import com.valletra.sdk.pjsua2.CallLog
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.haoge.easyandroid.easy.EasyPermissions
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyLog
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.bean.CallEvent
import com.dalvoza.ruihome.bean.SipInfo
import com.dalvoza.ruihome.utils.DialogHelper
import com.dalvoza.ruihome.views.CallOptionDialog
import com.dalvoza.ruihome.base.BaseLazyFragment
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity

class CallLogFragment : BaseLazyFragment() {
    /**
     * Read from the "type" argument in onLazyResume; loadCallLogs treats any value other than 0 as
     * the missed-call query.
     */
    private var callType: Int = 0 // 通话类型0是通话记录，1是未接电话
    /**
     * Replaced wholesale on each load; the click handlers index into it, so they check its size
     * first and ignore a position past the end.
     */
    private var callLogs: List<CallLog>? = null

    private var adapter: CallLogAdapter? = null
    /**
     * Guards the one-time setup so later resumes neither rebuild the adapter nor add a second bus
     * subscription, which would reload twice per event.
     */
    private var firstLoad = true

    companion object Factory {
        /**
         * Stores the type under "type", the same key onLazyResume reads back.
         */
        fun newInstance(type: Int): BaseLazyFragment {
            var fragment = CallLogFragment()
            var bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_call_log, null)
    }

    override fun lazyLoadData() {
        loadCallLogs()
    }

    override fun onLazyResume() {
        if (!firstLoad) {
            return
        }
        var bundle = arguments
        bundle?.apply {
            callType = getInt("type")
        }
        // Starts empty so the list shows nothing until onNext hands the adapter the first query
        // result.
        callLogs = ArrayList()
        adapter = CallLogAdapter(callLogs!!)
        var recyclerView = view?.findViewById<RecyclerView>(R.id.callLogList)
        RecyclerViewUtils.initVerticalListWithDecoration(activity, recyclerView, adapter, null)
        adapter?.setOnItemClickListener { adapter, view, position ->
            if (callLogs != null && callLogs!!.size > position) {
                var callLog = callLogs!![position]
                showCallOptions(callLog)
            }
        }
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            // 展示操作
            if (callLogs != null && callLogs!!.size > position) {
                var callLog = callLogs!![position]
                // onCallIdAction passes the received action straight to deleteCallLog as its
                // argument, then sends CallEvent so every subscribed list, this one included,
                // reloads.
                DialogHelper.showCallLogDialog(callLog, object : DialogHelper.CallLogActionListener {
                    override fun onCallIdAction(action: Int) {
                        // 删除
                        CallLogManager.deleteCallLog(activity, action)
                        Bus.send(CallEvent())
                    }

                    override fun onCallAction(callLog: CallLog) {
                        showCallOptions(callLog)
                    }

                }, activity as AppCompatActivity)
            }
        }

        // registerInBus ties this subscription to the fragment; each CallEvent starts a fresh
        // query rather than editing the list locally.
        Bus.observe<CallEvent>().subscribe {
            loadCallLogs()
        }.registerInBus(this)
        firstLoad = false
    }

    /**
     * 显示选项
     */
    private fun showCallOptions(callLog: CallLog) {
        var listener: CallOptionDialog.CallOptionListener = object : CallOptionDialog.CallOptionListener {
            override fun videoCall() {
                activity?.apply {
                    // Video needs the camera besides SIP, microphone and storage; only when the
                    // callback reports true does it open InCallActivity and then dial with video
                    // set to true.
                    EasyPermissions.create(Manifest.permission.USE_SIP, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback {
                        if (it) {
                            // 开始呼叫页面
                            requireActivity().startActivity<InCallActivity>()
                            SipStackHandler.getDefault().makeCall(callLog.name, callLog.number, true)
                        }
                    }.request(this)
                }
            }

            override fun audioCall() {
                activity?.apply {
                    // Same flow as videoCall without the camera permission, dialing with video set
                    // to false.
                    EasyPermissions.create(Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE).callback {
                        if (it) {
                            // 开始呼叫页面
                            requireActivity().startActivity<InCallActivity>()
                            SipStackHandler.getDefault().makeCall(callLog.name, callLog.number, false)
                        }
                    }.request(this)
                }
            }
        }
        CallOptionDialog(activity, R.style.transparentFrameWindowStyle, listener).show()
    }

    private fun loadCallLogs() {
        EasyLog.DEFAULT.e("获取一遍数据")

        // Note the differing argument order below: getCallLog takes sipNo before "30",
        // getMissedCallLog takes "30" before sipNo.
        var sipNo = EasySharedPreferences.load(SipInfo::class.java).sipNo
        // The query runs on the io scheduler and its result is delivered on the main thread, so
        // onNext may touch views.
        Observable.create<List<CallLog>> {
            it.onNext(if (callType == 0) CallLogManager.getCallLog(sipNo, "30", activity) else CallLogManager.getMissedCallLog("30", sipNo, activity))
            it.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<List<CallLog>> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: List<CallLog>) {
                // callLogs is set before the adapter so a tap indexes the same list that is
                // displayed.
                callLogs = t
                adapter?.setLogs(t)
                // Skipped when the view is gone, so a result arriving after the view is destroyed
                // only updates the data.
                var recyclerView = view?.findViewById<RecyclerView>(R.id.callLogList)
                if (recyclerView != null) {
                    adapter?.setEmptyView(R.layout.view_empty, recyclerView)
                }
            }

            // Errors are dropped; the list keeps whatever it showed before.
            override fun onError(e: Throwable) {
            }

        })
    }
}
