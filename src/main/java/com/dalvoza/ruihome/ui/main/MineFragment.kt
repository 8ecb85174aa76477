/*
 * Shows the personal-center screen. When the lazily loaded fragment resumes, it fills the avatar,
 * phone number and name from values read through EasySharedPreferences, and it sets a click
 * handler on each menu entry to open another activity. It also subscribes to bus events that later
 * update the avatar, the name and the photo-check label. Every view lookup goes through a private
 * cache keyed by id, which fills on first use and is emptied in onDestroyView.
 */
package com.dalvoza.ruihome.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.valletra.sdk.SipStackHandler
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.ruixun.pushlib.PushUtil
import com.gyf.immersionbar.ImmersionBar
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseLazyFragment
import com.dalvoza.ruihome.bean.Bles
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.PhotoCheckEvent
import com.dalvoza.ruihome.bean.PushToken
import com.dalvoza.ruihome.bean.SipInfo
import com.dalvoza.ruihome.bean.SysSetting
import com.dalvoza.ruihome.bean.UpdateFaceAndNameEvent
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.ui.login.ChangePasswordAct
import com.dalvoza.ruihome.ui.login.LoginAct
import com.dalvoza.ruihome.ui.user.AboutAct
import com.dalvoza.ruihome.ui.user.InfoAct
import com.dalvoza.ruihome.ui.user.MyhouseAct
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.views.CircleImageView
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Description:个人中心
 */
public class MineFragment : BaseLazyFragment() {

    /**
     * Inflates with a null parent, so the root's layout parameters are not resolved against the
     * container.
     */
    override fun createView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater!!.inflate(R.layout.fargment_mine, null)
    }

    /**
     * 用户照片审核状态
     */
    private fun onPhotoCheckEvent(event: PhotoCheckEvent) {
        // Only the string "1" shows the label; any other value, including null, hides it.
        findViewById<TextView>(R.id.tvPhotoCheck)?.run {
            visibility = if (event.photoCheck == "1") View.VISIBLE else View.GONE
        }
    }

    override fun lazyLoadData() {

    }

    override fun onVisibleToUser() {
        super.onVisibleToUser()
    }

    /**
     * All setup lives here rather than in lazyLoadData, so texts, listeners and subscriptions are
     * applied again on every lazy resume.
     */
    override fun onLazyResume() {
        EasyLog.DEFAULT.e(EasySharedPreferences.load(UserInfo::class.java).face)
        // Makes the spacer view as tall as the system status bar; activity!! throws if the
        // fragment is detached.
        val statusHeight = ImmersionBar.getStatusBarHeight(activity!!)

        val statusBarView = findViewById<View>(R.id.vStatusBar)
        statusBarView!!.layoutParams.run {
            height = statusHeight
            findViewById<View>(R.id.vStatusBar)!!.layoutParams = this
        }
        // Loads the stored face URL into the round avatar and shows ic_def if loading fails.
        Glide.with(activity!!.applicationContext).load(EasySharedPreferences.load(UserInfo::class.java).face).error(R.mipmap.ic_def).into(findViewById<CircleImageView>(R.id.cIv)!!)
        findViewById<TextView>(R.id.tvPhone)!!.text = "手机号码:${EasySharedPreferences.load(UserInfo::class.java).telphone}"
        findViewById<CircleImageView>(R.id.cIv)!!.setOnClickListener {
            AnkoInternals.createIntent(requireActivity(), InfoAct::class.java, arrayOf()).run {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(this)    // 点击查看个人信息
            }
        }
        findViewById<TextView>(R.id.tvName)!!.setOnClickListener {
            AnkoInternals.createIntent(requireActivity(), InfoAct::class.java, arrayOf()).run {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(this)    // 点击查看个人信息
            }
        }
        // Here the stored flag is compared with the number 1, while the bus event compares against
        // the string "1".
        val photoCheck = EasySharedPreferences.load(UserInfo::class.java).photoCheck

        findViewById<TextView>(R.id.tvPhotoCheck)!!.visibility = if (photoCheck == 1) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.ulogin)!!.setOnClickListener {             // 点击退出登录操作
            // Logout blanks each stored record field by field, and each record saves its changes
            // with apply().
            EasySharedPreferences.load(User::class.java).run {
                password = ""
                telphone = ""
                apply()
            }
            EasySharedPreferences.load(SysSetting::class.java).run {
                isChangePwd = false
                apply()
            }
            EasySharedPreferences.load(Bles::class.java).run {
                blelistString = ""
                apply()
            }
            // Most house fields become empty strings, but projectCode becomes "0" and projectId
            // becomes 0.
            EasySharedPreferences.load(House::class.java).run {
                employeeType = ""
                projectName = ""
                fullName = ""
                sourceCode = ""
                projectCode = "0"
                projectId = 0L
                buildingCode = ""
                apply()
            }
            val sipNo = EasySharedPreferences.load(SipInfo::class.java).sipNo
            // The SIP logout and the SIP reset both run only when a SIP number is stored; a null
            // or empty sipNo skips them.
            if (sipNo.isNullOrEmpty().not()) {
                SipStackHandler.getDefault().logout()
                EasySharedPreferences.load(SipInfo::class.java).run {
                    this.sipNo = ""
                    personCode = 0L
                    apply()
                }
            }

            val pushToken = EasySharedPreferences.load(PushToken::class.java).target
            // Same guard for push: the token is deleted and its stored fields cleared only when a
            // target exists.
            if (pushToken.isNullOrEmpty().not()) {
                PushUtil.deletePushToken(activity, EasySharedPreferences.load(PushToken::class.java).target)
                EasySharedPreferences.load(PushToken::class.java).run {
                    sipCode = ""
                    target = ""
                    apply()
                }
            }
            // The login screen starts before the host activity finishes, so the user lands on
            // login.
            startActivity(AnkoInternals.createIntent(requireActivity(), LoginAct::class.java, arrayOf()))
            activity!!.finish()

        }
        findViewById<TextView>(R.id.tvSetting)!!.setOnClickListener {             // 修改密码
            startActivity(AnkoInternals.createIntent(requireActivity(), ChangePasswordAct::class.java, arrayOf()))
        }
        findViewById<TextView>(R.id.tvMyHouse)!!.setOnClickListener {       // 我的房间
            AnkoInternals.createIntent(requireActivity(), MyhouseAct::class.java, arrayOf()).run {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(this)
            }
        }
        findViewById<TextView>(R.id.tvAbout)!!.setOnClickListener {             // 关于
            AnkoInternals.createIntent(requireActivity(), AboutAct::class.java, arrayOf()).run {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivity(this)
            }
        }
        // Appends "(测试)" when AppConfig.isEnabled() returns true; for example, a stored name "X"
        // shows as "X(测试)".
        findViewById<TextView>(R.id.tvName)!!.text = "${EasySharedPreferences.load(UserInfo::class.java).personName}${if (AppConfig.isEnabled()) "(测试)" else ""}"
        // Each lazy resume runs these two lines again, so each resume adds another subscription
        // for each event type under this fragment.
        Bus.observe<UpdateFaceAndNameEvent>().subscribe { onUpdateFaceAndNameEvent(it) }.registerInBus(this)
        Bus.observe<PhotoCheckEvent>().subscribe { onPhotoCheckEvent(it) }.registerInBus(this)
    }

    /**
     * Lookups here are null-safe because an event may arrive while the activity or view is gone. A
     * null faceUrl or name leaves that part unchanged, so an event can update just one of them.
     */
    private fun onUpdateFaceAndNameEvent(event: UpdateFaceAndNameEvent) {
        activity?.let {
            event.faceUrl?.let { faceUrl ->
                findViewById<CircleImageView>(R.id.cIv)?.run {
                    Glide.with(it.applicationContext).load(faceUrl).error(R.mipmap.ic_def).into(this)
                }
            }
        }

        event.name?.let { name ->
            findViewById<TextView>(R.id.tvName)?.text = name
        }

    }

    /**
     * 释放view绑定
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from the destroyed hierarchy from being returned after
        // the view is recreated.
        clearViewCache()
    }

    /**
     * Maps layout ids to views already found, keeping them until clearViewCache runs.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Returns the cached view, or else searches the fragment's current view and caches a hit. With
     * no view or no match it returns null and caches nothing, so later calls search again.
     */
    private fun <T : View> findViewById(id: Int): T? {
        if (viewCache[id] == null) {
            val view = view?.findViewById<T>(id)
            if (view != null) {
                viewCache[id] = view
                return view
            }
        }
        return viewCache[id] as? T
    }

    private fun clearViewCache() {
        viewCache.clear()
    }
}
