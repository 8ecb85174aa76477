/*
 * Shows the intercom screen: the current project name, a horizontal menu of call actions, the
 * user's SIP label and two call-log tabs. On start it shows the stored house's project, then asks
 * the presenter for that project's configuration; showProjectConfig rebuilds the menu from the
 * result. Tapping the management-centre entry loads the project number, and showProjectNum opens a
 * video/audio choice that checks permissions before placing a SIP call. SipLoginEvent messages on
 * the bus refresh the phone label until onDestroy unregisters this activity, and returning from
 * the house picker swaps the project and reloads its configuration.
 */
package com.dalvoza.ruihome.ui.talk

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.valletra.sdk.SipStackHandler
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.haoge.easyandroid.easy.EasyPermissions
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.dalvoza.ruihome.App
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseDialogFragment
import com.dalvoza.ruihome.base.BaseLazyFragment
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import com.dalvoza.ruihome.bean.EnclosureList
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.InitSipEvent
import com.dalvoza.ruihome.bean.ProjectConfigEntity
import com.dalvoza.ruihome.bean.ProjectNum
import com.dalvoza.ruihome.bean.SipInfo
import com.dalvoza.ruihome.bean.SipLoginEvent
import com.dalvoza.ruihome.bean.TalkMenuEntry
import com.dalvoza.ruihome.ui.login.SelectHomeAct
import com.dalvoza.ruihome.ui.main.MainPagerAdapter
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.utils.permission.ConfirmDialog
import com.dalvoza.ruihome.utils.JsonUtils
import com.dalvoza.ruihome.views.CallOptionDialog
import kotlinx.android.synthetic.main.act_talk_select.*

/**
 * 对讲机选择页
 */
class TalkSelectAct :BaseMvpActivity(), ProjectView {

    // The presenter is built with this activity as its view, so its load results come back through
    // showProjectConfig and showProjectNum.
    private val presenter = ProjectPresenter(this)
    private var adapter: TalkMenuAdapter?=null
    // Set only by showProjectConfig and passed as extras to the call-setting screen; a null
    // configuration leaves the previous values in place.
    private var isCallPhone = false
    private var isCallApp = false
    // Filled by showProjectInfo and used both for loading the configuration and as the extra for
    // the call-other-houses screen.
    private var projectId:Long? = null
    // Replaced in initData by the "sipLoginInfo" extra; the activity must be started with that
    // extra, because the non-null assertion throws if it is absent.
    private var sipLoginInfo = "登录中..."

    override fun getLayoutId(): Int  = R.layout.act_talk_select

    override fun getModules(): Array<ProjectPresenter>  = arrayOf(presenter)

    override fun initData(savedInstanceState: Bundle?) {

        title_layout.setLeftIconfinishActivity(this)

        //接收登录sip信息
        sipLoginInfo = intent.getStringExtra("sipLoginInfo")!!


        var sipInfo = EasySharedPreferences.load(SipInfo::class.java).sipNo
        tv_phone.text = "对讲机"
        // When the stored SIP number equals the literal "没有分配sip号", the label shows that text; in
        // every other case it shows the login info passed in the intent.
        tv_phone.text =if("没有分配sip号"==sipInfo) getString(R.string.call_inter_phone,sipInfo) else getString(R.string.call_inter_phone,sipLoginInfo)
        adapter = TalkMenuAdapter(this)
        // The menu starts with only the management-centre entry (funCode 0) until the project
        // configuration arrives and adds the others.
        RecyclerViewUtils.initHorizontalList(rv_talk_menu,adapter!!)
        adapter?.setItems(listOf(
            TalkMenuEntry(R.mipmap.ic_server_center,"呼叫管理中心", 0)
        ))


        val titles = arrayOf(getString(R.string.call_all_log),getString(R.string.call_missed_log))
        // Tab titles and fragments share their order: index 0 is the full log and index 1 is the
        // missed-call log.
        val fragments = listOf<BaseLazyFragment>(CallLogFragment.newInstance(0),CallLogFragment.newInstance(1))
        view_pager.adapter = MainPagerAdapter(supportFragmentManager,fragments)
        tl_layout_tabs.setViewPager(view_pager,titles)

        // The house-switch row is hidden when the stored enclosure list parses to one house or
        // none. For example, one house gives GONE and two houses give VISIBLE.
        ll_switch_house.visibility =
            if (JsonUtils.fromJsonList( EasySharedPreferences.load(EnclosureList::class.java).enclosureListString,Array<House>::class.java).size<=1)  View.GONE else View.VISIBLE

        ll_switch_house.setOnClickListener {
            // The picker is started with AppConfig.permissionRequestCode, and onActivityResult
            // matches its result by that same code.
            startActivityForResult(Intent(this, SelectHomeAct::class.java), AppConfig.permissionRequestCode)

        }

        // Must run after the adapter is created, because it attaches the item-click listener to
        // it.
        bindEvents()

        // Runs before loadProjectConfig so that projectId already holds the stored house's id when
        // it is passed to the presenter.
        showProjectInfo(EasySharedPreferences.load(House::class.java).getProjectFullName(),EasySharedPreferences.load(House::class.java).projectId)

        presenter.loadProjectConfig(projectId)

    }

    private fun bindEvents() {
        // The subscription is registered under this activity, and Bus.unregister in onDestroy ends
        // it.
        Bus.observe<SipLoginEvent>()
            .subscribe { showSipLoginInfo(it) }
            .registerInBus(this)
        // Entries are dispatched by their funCode, not by position, so the menu can hold any
        // subset of entries in any order.
        adapter?.setOnItemClickListener { parent, view, position, id ->

            when(adapter!!.getItem(position).funCode){
                //管理中心
                0 -> presenter.loadProjectNum(EasySharedPreferences.load(House::class.java).projectCode)
                //呼叫其他房屋
                1 ->
                    startActivity(Intent(this, CallOtherAct::class.java).putExtra("projectId",projectId).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
                //来电设置
                2 -> startActivity(Intent(this, CallSettingAct::class.java)
                    .putExtra("isCallApp",isCallApp)
                    .putExtra("isCallPhone",isCallPhone)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                )
            }

        }
    }

    //sip登录成功
    private fun showSipLoginInfo(event: SipLoginEvent) {
        // Overwrites the label chosen in initData once a login event arrives on the bus.
        tv_phone.text = getString(R.string.call_inter_phone,event.sipLoginInfo)
    }

    private fun showProjectInfo(projectName: String?, projectId: Long?) {
        tv_project_name?.text = projectName
        this.projectId = projectId
    }

    // The list is rebuilt from scratch on each call. For example, callEach "YES", callPhone "NO"
    // and callApp "YES" gives entries 0, 1 and 2. A null configuration leaves only entry 0.
    override fun showProjectConfig(configEntity: ProjectConfigEntity?) {

        var list = arrayListOf(
            TalkMenuEntry(R.mipmap.ic_server_center,"呼叫管理中心", 0)
        )
        if(configEntity!=null){
            if("YES" == configEntity.callEach){
                list.add(TalkMenuEntry(R.mipmap.ic_call_other,"呼叫其他房屋", 1))
            }
            isCallPhone = "YES" == configEntity.callPhone
            isCallApp = "YES" == configEntity.callApp
            //如果配置了其中一项才显示来电设置
            if(isCallPhone || isCallApp) list.add(TalkMenuEntry(R.mipmap.ic_phone_setting,"来电设置", 2))
        }

        adapter?.setItems(list)

    }

    override fun showProjectNum(projectNum: ProjectNum?) {

        // The dialog's two callbacks differ only in the permissions they need and in the boolean
        // passed to makeCall: true for video, false for audio.
        CallOptionDialog(this,R.style.transparentFrameWindowStyle,object : CallOptionDialog.CallOptionListener{
            override fun videoCall() {

                //无权限弹框
                if (!projectNum?.projectNum.isNullOrEmpty()) {

                    // The check uses the pub.devrel EasyPermissions class, while the request
                    // inside the confirm dialog uses the haoge EasyPermissions imported at the
                    // top.
                    if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this@TalkSelectAct, Manifest.permission.USE_SIP
                            ,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO)){
                        SipStackHandler.getDefault().makeCall("管理中心", projectNum!!.projectNum + "0000",true)
                    } else {
                        ConfirmDialog.Builder()
                            .setTitle("温馨提示")
                            .setCancelButton("取消",R.color.color_050505)
                            .setConfirmButton("下一步",R.color.color_0095FF)
                            .setMessage("APP需要访问您的摄像头、麦克风和SIP音视频服务，用于正常使用音视频通话服务。")
                            .setOnClickListener(object : BaseDialogFragment.DialogItemClickListener{
                                override fun onDialogItemClick(tag: String, data: Intent) {
                                    if (tag == "dialogConfirm") {
                                        // Runs only after the user confirms the explanation
                                        // dialog. If the request is denied, the callback does
                                        // nothing and no call is made.
                                        EasyPermissions.create(Manifest.permission.USE_SIP,Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO
                                        ).callback { isGranted ->
                                            if (isGranted) {
                                                //初始化sip
                                                if (!App.isInCall()){
                                                    // An InitSipEvent is sent before the call only when
                                                    // App reports no call in progress, and makeCall
                                                    // follows immediately in the same callback.
                                                    Bus.send(InitSipEvent())
                                                }
                                                SipStackHandler.getDefault().makeCall("管理中心", projectNum!!.projectNum + "0000",true)
                                            }
                                        }.request(this@TalkSelectAct)
                                    }
                                }
                            }).build().show(supportFragmentManager, "")
                    }
                } else {
                    EasyToast.DEFAULT.show("无服务中心号码")
                }

            }

            override fun audioCall() {

                //无权限弹框
                if (!projectNum?.projectNum.isNullOrEmpty()) {

                    // The audio path checks only USE_SIP and RECORD_AUDIO; the camera permission
                    // is not needed.
                    if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this@TalkSelectAct, Manifest.permission.USE_SIP
                            ,Manifest.permission.RECORD_AUDIO)){
                        SipStackHandler.getDefault().makeCall("管理中心", projectNum!!.projectNum + "0000",false)
                    } else {
                        ConfirmDialog.Builder()
                            .setTitle("温馨提示")
                            .setCancelButton("取消",R.color.color_050505)
                            .setConfirmButton("下一步",R.color.color_0095FF)
                            .setMessage("APP需要访问您的麦克风和SIP音视频服务，用于正常使用语音通话服务。")
                            .setOnClickListener(object : BaseDialogFragment.DialogItemClickListener{
                                override fun onDialogItemClick(tag: String, data: Intent) {
                                    if (tag == "dialogConfirm"){
                                        if (tag == "dialogConfirm") {
                                            EasyPermissions.create(Manifest.permission.USE_SIP,Manifest.permission.RECORD_AUDIO
                                            ).callback { isGranted ->
                                                if (isGranted) {
                                                    //初始化sip
                                                    if (!App.isInCall()){
                                                        Bus.send(InitSipEvent())
                                                    }
                                                    // Uses the same number rule as video, with false to
                                                    // request an audio-only call.
                                                    SipStackHandler.getDefault().makeCall("管理中心", projectNum!!.projectNum + "0000",false)
                                                }
                                            }.request(this@TalkSelectAct)
                                        }
                                    }
                                }
                            }).build().show(supportFragmentManager, "")
                    }
                } else {
                    EasyToast.DEFAULT.show("无服务中心号码")
                }

            }

        }).show()
    }

    // Only results that carry data and match the house-picker request code are handled. A missing
    // projectId reads as -1, and such a result is ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == AppConfig.permissionRequestCode) {
                val projectId = data.getLongExtra("projectId", -1)
                val projectName = data.getStringExtra("projectName")
                //切换房屋后更新menu列表
                if(projectName!=null && projectId != -1L) {
                    // An empty project name is ignored, and so is a null one, leaving the current
                    // project and menu unchanged.
                    projectName.takeIf{it.isNotEmpty()}?.let {
                        //重置菜单列表
                        adapter?.setItems(
                            listOf(
                                TalkMenuEntry(R.mipmap.ic_server_center, "呼叫管理中心", 0)
                            )
                        )
                        // The menu is reset to the single management-centre entry before the
                        // reload, so entries from the previous project never remain in it.
                        showProjectInfo(projectName, projectId)
                        presenter.loadProjectConfig(projectId)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the bus subscriptions before the base class tears down the activity.
        Bus.unregister(this)
        super.onDestroy()
    }

}
