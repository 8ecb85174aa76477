/*
 * Hosts the two-tab home screen and runs the SIP phone session behind it. initData reads the
 * stored person code and project id, builds the tabs, creates the SIP registration and call
 * listeners, subscribes to network and bus events, and starts loading devices and user info. The
 * SIP stack is started and logged in only once the SIP, camera and audio permissions are granted,
 * either at once or through the confirm dialog. Login uses a cached SipInfo when it belongs to the
 * current person; otherwise it asks the presenter, whose answer comes back through showSipInfo.
 * Call callbacks turn SDK events into intents for InCallActivity, gated by the inCall flag, while
 * delayed re-login requests go through the handler, whose queue login and registration results
 * clear.
 */
package com.dalvoza.ruihome.ui.main

import android.app.ActivityManager
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.valletra.sdk.SipStackHandler
import com.valletra.sdk.listener.CallListener
import com.valletra.sdk.listener.RegistrationListener
import com.valletra.sdk.pjsua2.Message
import com.valletra.sdk.pjsua2.SipAccountBuilder
import com.valletra.sdk.pjsua2.SipCall
import com.valletra.sdk.pjsua2.SipConfigSetting
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.haoge.easyandroid.mvp.MVPPresenter
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.ruixun.pushlib.PushUtil
import com.dalvoza.ruihome.App
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseDialogFragment
import com.dalvoza.ruihome.base.BaseLazyFragment
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.CallEvent
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.InitSipEvent
import com.dalvoza.ruihome.bean.ReLoginSipEvent
import com.dalvoza.ruihome.bean.SipInfo
import com.dalvoza.ruihome.bean.SipLoginEvent
import com.dalvoza.ruihome.bean.UpdateHouseEvent
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.receiver.NetConnectChangedReceiver
import com.dalvoza.ruihome.ui.talk.InCallActivity
import com.dalvoza.ruihome.utils.CallManager
import com.dalvoza.ruihome.utils.CallNotifier
import com.dalvoza.ruihome.utils.permission.ConfirmDialog
import com.dalvoza.ruihome.utils.SystemPermissions
import com.dalvoza.ruihome.utils.permission.PermissionHelper

import kotlinx.android.synthetic.main.activity_main.*

import org.jetbrains.anko.intentFor

import pub.devrel.easypermissions.EasyPermissions

import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets

/**
 * 描述： 首页
 * 初始化并登录SIP，加载房屋设备数据，处理来电、去电及通话状态
 */
open class MainActivity : BaseMvpActivity(), MainView {
    /**
     * Starts as the in-progress text and is replaced by the success string or by the SDK failure
     * message in the registration listener; each new value is broadcast as a SipLoginEvent.
     */
    open var loginState = "登录中"
    /**
     * Read in initData from the stored UserInfo; while null, loginSip does nothing and devices are
     * not loaded.
     */
    private var personCode: Long? = null
    /**
     * Read in initData from the stored House; while null, the initial device load and the
     * UpdateHouseEvent handler are skipped.
     */
    private var projectId: Long? = null
    open val presenter = MainPresenter(this)
    private var registrationListener: RegistrationListener? = null
    private var callListener: CallListener? = null
    /**
     * Set only right after initSipStack; it guards loginSip and stops InitSipEvent from starting
     * the stack a second time.
     */
    private var sipInitialized = false
    //是否处于通话中
    private var inCall = false
    /**
     * Mirrors the last registration result; sendInitSipMsg schedules a message only while this is
     * false, unless forced.
     */
    private var loggedIn = false
    private var lastBackPressTime: Long = 0
    /**
     * Built in initData around a WeakReference to this activity; it receives the delayed messages
     * from sendInitSipMsg, and its queue is cleared by loginSip, both registration callbacks and
     * onDestroy.
     */
    private var handler: MainHandler? = null
    //网络变化监听
    private val netConnectReceiver = NetConnectChangedReceiver()

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Casts the typed presenter array to the base MVP type; subclasses can override
     * getPresenterArray to supply their own presenters.
     */
    override fun getModules(): Array<MVPPresenter<*>> {
        return getPresenterArray() as Array<MVPPresenter<*>>
    }

    open fun getPresenterArray(): Array<MainPresenter> {
        return arrayOf(presenter)
    }

    override fun initData(bundle: Bundle?) {
        ImmersionBar.with(this).transparentStatusBar().init()

        personCode = EasySharedPreferences.load(UserInfo::class.java).personCode
        projectId = EasySharedPreferences.load(House::class.java).projectId
        handler = MainHandler(WeakReference(this))

        initTabs()
        initSipListeners()
        registerObservers()
        // Devices load only when both ids are present; the log prints the project id.
        projectId?.let {
            personCode?.let { it1 ->
                Log.e("devuser", "projectId : $it")
                presenter.loadDevices(it1, it)
            }
        }
        presenter.loadUserInfo()
        // Opens the lock-screen settings only when SystemPermissions reports that showing over the
        // lock screen is not allowed.
        if (SystemPermissions.isLockScreenAllowed(this)) {
            EasyLog.DEFAULT.e("true")
        } else {
            EasyLog.DEFAULT.e("false")
            SystemPermissions.openLockScreenSettings(this)
        }

        // Runs last so that callListener already exists when initSipStack attaches it; called
        // earlier, the null check in initSipStack would skip the listener.
        checkPermissions()


    }

    /**
     * With all three permissions held, starts the stack and logs in at once; otherwise a confirm
     * dialog explains the need and requests them only after the confirm button is pressed.
     */
    private fun checkPermissions() {
        if (EasyPermissions.hasPermissions(
                this,
                android.Manifest.permission.USE_SIP, android.Manifest.permission.CAMERA,
                android.Manifest.permission.RECORD_AUDIO
            )
        ) {
            initSipStack()
            sipInitialized = true
            // 登录Sip（防止没有登录）
            loginSip()
        } else {
            ConfirmDialog.Builder()
                .setTitle("温馨提示").setCancelButton("取消", R.color.color_050505).setConfirmButton("下一步", R.color.color_0095FF)
                .setMessage("APP需要访问您的摄像头、麦克风和SIP音视频服务，用于正常使用音视频通话服务。")
                .setOnClickListener(object :
                    BaseDialogFragment.DialogItemClickListener {
                    override fun onDialogItemClick(tag: String, data: Intent) {
                        if (tag == "dialogConfirm") {
                            // Fully qualified to tell this request helper apart from the imported
                            // pub.devrel EasyPermissions used for the check above.
                            com.haoge.easyandroid.easy.EasyPermissions.create(
                                android.Manifest.permission.USE_SIP, android.Manifest.permission.CAMERA,
                                android.Manifest.permission.RECORD_AUDIO
                            ).callback { granted ->
                                if (granted) {
                                    initSipStack()
                                    sipInitialized = true
                                    loginSip()
                                }
                            }.request(this@MainActivity)
                        }
                    }
                }).build()
                .show(this.supportFragmentManager, "")
        }
    }


    /**
     * Builds the two bottom tabs and their fragments; titles, icons and fragments are matched by
     * index, so all four lists must keep the same order.
     */
    private fun initTabs() {
        //init底部菜单栏
        val mTabEntities = ArrayList<CustomTabEntity>()
        val mTitles =
            listOf(getString(R.string.app_main), getString(R.string.app_mine))
        val mIconUnselectIds =
            intArrayOf(R.mipmap.tab_home_off, R.mipmap.tab_mine_off)
        val mIconSelectIds =
            intArrayOf(R.mipmap.tab_home_on, R.mipmap.tab_mine_on)
        val mFragments = listOf<BaseLazyFragment>(
            MainFragment(), MineFragment()
        )
        // Index 0 is the home tab and index 1 the mine tab; the loop bound has to match the list
        // sizes.
        for (i in 0 until 2) {
            mTabEntities.add(TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]))
        }
        ct_tab.setTabData(mTabEntities)
        vp_content.adapter = MainPagerAdapter(supportFragmentManager, mFragments)
        vp_content.currentItem = 0

        ct_tab.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                vp_content.currentItem = position
                // Opening the mine tab reloads user info so that page shows fresh data.
                if (position == 1)
                    presenter.loadUserInfo()
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Keeps one page on each side alive, so both fragments stay in memory.
        vp_content.offscreenPageLimit = 1
        vp_content.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

            }

            // Keeps the tab bar in step with swipes and turns the status bar font dark only on
            // page 1.
            override fun onPageSelected(position: Int) {
                ct_tab.currentTab = position
                ImmersionBar.with(this@MainActivity).statusBarDarkFont(position == 1).init()
            }

            override fun onPageScrollStateChanged(index: Int) {}
        })
    }

    private fun initSipListeners() {
        ///注册sip状态监听
        registrationListener = object : RegistrationListener {
            // Marks the app and this activity as logged in and cancels any queued retry before
            // telling listeners.
            override fun onSuccessful(domain: String?) {
                App.CURRENT_STATUS = true
                loggedIn = true
                handler?.removeCallbacksAndMessages(null)
                loginState = getString(R.string.state_login_succeed)
                Bus.send(SipLoginEvent(loginState))
                EasyLog.DEFAULT.e(getString(R.string.state_rx_login_succeed))
            }

            override fun onFailed(domain: String?, msg: Message) {
                App.CURRENT_STATUS = false
                loggedIn = false

                handler?.removeCallbacksAndMessages(null)
                loginState = msg.msg
                //定时重新登录SIP服务
                EasyLog.DEFAULT.e("errorCode = ${msg.code} ; errorMsg = ${msg.msg}")
                // Only this exact code and message pair schedules a retry, 10000 ms later and not
                // forced; it still runs because loggedIn was just set false. Every other failure
                // is only reported.
                if (503 == msg.code && "Operation not permitted" == msg.msg) {
                    sendInitSipMsg(10000, false)
                }
                Bus.send(SipLoginEvent(msg.msg))
            }
        }

        ///注册来电监听
        callListener = object : CallListener {
            // Starts InCallActivity with call type 1 and the call's id, name, number and video
            // flag.
            override fun onIncomingCall(sipCall: SipCall) {
                EasyLog.DEFAULT.e("onIncomingCall callID " + sipCall.callId + " number " + sipCall.sipNum + " isVideo " + sipCall.isVideo + " displayName " + sipCall.calleeName)
                val intent = Intent(this@MainActivity, InCallActivity::class.java)
                intent.putExtra("intent_call_type", 1)
                intent.putExtra("intent_extra_call_id", sipCall.callId)
                intent.putExtra("intent_extra_display_name", sipCall.calleeName)
                intent.putExtra("intent_extra_number", sipCall.sipNum)
                intent.putExtra("intent_extra_is_video", sipCall.isVideo)
                startActivity(intent)
                // In the background, the app first tries to bring its task to the front, then sets
                // an RTC_WAKEUP alarm about 10 ms ahead that reopens MainActivity with the same
                // extras; onNewIntent then hands that intent on to InCallActivity.
                if (!App.isInForeground) {
                    if (SystemPermissions.isPopupAllowed() || SystemPermissions.isBackgroundAllowed()) {
                        Log.i("TAG", "onIncomingCall: " + true)
                        bringAppToFront(this@MainActivity)
                    }
                    val intentOrig = this@MainActivity.intentFor<MainActivity>()
                    intentOrig.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intentOrig.putExtra("intent_call_type", 1)
                    intentOrig.putExtra("intent_extra_call_id", sipCall.callId)
                    intentOrig.putExtra("intent_extra_display_name", sipCall.calleeName)
                    intentOrig.putExtra("intent_extra_number", sipCall.sipNum)
                    intentOrig.putExtra("intent_extra_is_video", sipCall.isVideo)
                    alarmIntent =
                        PendingIntent.getActivity(
                            application,
                            0,
                            intentOrig,
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    (getSystemService(Context.ALARM_SERVICE) as AlarmManager).set(
                        AlarmManager.RTC_WAKEUP,
                        System.currentTimeMillis() + 10,
                        alarmIntent!!
                    )
                }
                Log.i("TAG", "onIncomingCall: " + false)
                // Keeps the incoming-call intent in CallManager before the CallEvent is broadcast.
                CallManager.getInstance().sourceIntent = intent
                Bus.send(CallEvent())
                inCall = true
            }

            // Same pattern as an incoming call but with call type 2, and without the background
            // alarm.
            override fun onOutgoingCall(sipCall: SipCall) {
                EasyLog.DEFAULT.e("onOutgoingCall callID " + sipCall.callId + " number " + sipCall.sipNum + " isVideo " + sipCall.isVideo + " houseName " + sipCall.calleeName)
                val intent = Intent(this@MainActivity, InCallActivity::class.java)
                intent.putExtra("intent_call_type", 2)
                intent.putExtra("intent_extra_call_id", sipCall.callId)
                intent.putExtra("intent_extra_number", sipCall.sipNum)
                intent.putExtra("intent_extra_is_video", sipCall.isVideo)
                intent.putExtra("intent_extra_display_name", sipCall.calleeName)
                startActivity(intent)
                Bus.send(CallEvent())
                inCall = true
            }

            override fun onStateChanged(
                sipCall: SipCall,
                callStatus: Int,
                callStateCode: Int,
                callStatusComment: String?
            ) {
                EasyLog.DEFAULT.e("onCallStatus callID " + sipCall.callId + " callStateCode " + callStateCode + " callStateStatus " + callStatus + " callStatusComment " + callStatusComment)
                // State changes are ignored unless an incoming or outgoing callback on this
                // listener has set inCall.
                if (!inCall) return
                val intent = Intent(this@MainActivity, InCallActivity::class.java)
                intent.putExtra("intent_call_type", 3)
                intent.putExtra("intent_extra_call_id", sipCall.callId)
                intent.putExtra("intent_extra_call_status", callStatus)
                intent.putExtra("intent_extra_call_status_code", callStateCode)
                // Stored in CallManager before InCallActivity is started with type 3 and the
                // status codes.
                CallManager.getInstance().callIntent = intent
                // When the status is 6, the call notification is dismissed, any pending wake-up
                // alarm is cancelled and inCall is reset, so later state changes are ignored; the
                // intent is still delivered below.
                if (6 == callStatus) {
                    CallNotifier.dismissCallNotification(application)
                    alarmIntent?.let {
                        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).cancel(
                            it
                        )
                    }
                    inCall = false
                }

                startActivity(intent)
            }

            override fun onTransferStateChanged(call: SipCall?, state: SipCall.State?) {}
        }
    }

    /**
     * Registers the connectivity receiver and three bus subscriptions tied to this activity; all
     * of them are released in onDestroy.
     */
    private fun registerObservers() {
        netConnectReceiver.setListener {
            // Called with no delay and not forced, so a network change only triggers a login
            // attempt while not logged in.
            sendInitSipMsg()
        }
        val filter =
            IntentFilter()//创建IntentFilter对象
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        registerReceiver(netConnectReceiver, filter)
        //注册更新房屋信息
        Bus.observe<UpdateHouseEvent>()
            .subscribe { event ->
                if (projectId != null && personCode != null) {
                    // Uses the event's project id, not the stored one, then re-runs login so SIP
                    // data follows the new house.
                    presenter.loadDevices(personCode!!, event.projectId)
                    //重新加载sip数据
                    loginSip()
                }
            }.registerInBus(this)
        //注册登录SIP
        Bus.observe<ReLoginSipEvent>()
            .subscribe { event ->
                sendInitSipMsg(force = event.isForcedRefresh)
            }.registerInBus(this)
        //注册Sip初始化和登录服务
        Bus.observe<InitSipEvent>()
            .subscribe {
                // Lets other screens start SIP later, for example after permissions were refused
                // at startup.
                if (!sipInitialized) {
                    initSipStack()
                    sipInitialized = true
                    loginSip()
                }
            }.registerInBus(this)
    }


    /**
     * The order matters: init, audio configuration (VAD off), start, then attach the call
     * listener.
     */
    private fun initSipStack() {
        SipStackHandler.init(application)
        SipConfigSetting.with().getAudioParams().setNoVad(true)
        SipStackHandler.getDefault().start()
        //封装SDK用户呼叫监听器
        callListener?.let {
            SipStackHandler.getDefault().addCallListener(it)
        }
    }

    /**
     * @param force   强制请求
     * @param delayMs 登录延时时间
     */
    private fun sendInitSipMsg(delayMs: Long = 0, force: Boolean = false) {
        // 登录SIP初始化//如果为未登录状态才去登录SIP
        if (!loggedIn || force) {
            // Posts message 0 to MainHandler after delayMs; for example, the 503 failure path
            // queues it 10000 ms ahead.
            handler?.sendMessageDelayed(android.os.Message.obtain().apply {
                what = 0
            }, delayMs)
        }
    }


    /**
     * 登录SIP：本地缓存的SipInfo属于当前用户时直接登录，否则重新请求
     */
    fun loginSip() {
        // Does nothing until the stack has been started.
        if (!sipInitialized) return
        // Drops queued retry messages so a delayed retry does not repeat this login.
        handler?.removeCallbacksAndMessages(null)
        EasyLog.DEFAULT.d(getString(R.string.state_init_sp))
        personCode?.let {
            val personCode = it
            val sipInfo = EasySharedPreferences.load(SipInfo::class.java)
            // A cached SipInfo is used only when its personCode equals the current one; a missing
            // or different owner falls through to a fresh request.
            if (sipInfo != null && sipInfo.personCode != null && sipInfo.personCode == personCode) {
                showSipInfo(sipInfo)
                return
            }
            // The presenter's result comes back through showSipInfo.
            presenter.loadSipInfo(personCode)
        }

    }

    /**
     * 使用SipInfo登录sip，并上报推送token
     */
    override fun showSipInfo(sip: SipInfo) {
        EasyLog.DEFAULT.e(getString(R.string.state_rx_re_login)) //封装SDK用户监听器

        // The SIP login is skipped if no registration listener exists, but the push token below is
        // still registered.
        registrationListener?.let { listener ->
            var houseName =
                EasySharedPreferences.load(House::class.java).fullName
            // 显示名称超过68字节时从分隔符处截取
            if (houseName!!.toByteArray(StandardCharsets.UTF_8).size > 68) {
                // UTF-8 Chinese characters take three bytes, so 23 of them (69 bytes) already
                // exceed the limit. The name is then cut to start at its first "|", which is kept;
                // with no "|", indexOf gives -1, maxOf turns it into 0 and the name stays whole.
                houseName = houseName.substring(maxOf(houseName.indexOf("|"), 0))
            }
            val accountBuilder = SipAccountBuilder()
                .setDisplayName(houseName)
                .setHost(sip.ipAddress)
                .setUsername(sip.sipNo)
                .setPassword(sip.sipPassword)
            // Session expiry is set to 120 seconds.
            accountBuilder.sipAccountSetting =
                accountBuilder.sipAccountSetting
                    .setSessExpiresSec(120)
            accountBuilder.sipAccountSetting
                .setDefaultCaptureDevice(2)


            // Reads the app-wide App.inCall flag, not this activity's inCall, and logs out before
            // logging in again.
            if (App.inCall) {
                SipStackHandler.getDefault().logout()
            }


            SipStackHandler.getDefault().login(accountBuilder, listener)

        }
        // Registers the push token under the SIP number through the presenter once PushUtil
        // supplies it.
        PushUtil.setPushToken(this@MainActivity, sip.sipNo) {
            presenter.registerPushToken(
                sip.sipNo,
                it
            )

        }
    }

    /**
     * 应用不在前台时，将本应用的任务栈移到前台
     */
    open fun bringAppToFront(activity: Context) {
        // Looks at up to 100 running tasks and moves the first one whose top activity belongs to
        // this package to the front.
        if (!isAppInForeground(activity)) {
            val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val runningTasks = activityManager.getRunningTasks(100)
            for (appProcess in runningTasks) {
                if (appProcess.topActivity!!.packageName == activity.packageName) {
                    activityManager.moveTaskToFront(appProcess.id, 0)
                    Log.d("pushMsg", "已经将睿加应用拉到前台")
                    return

                }
            }
        }
    }

    /**
     * 判断程序是否在前台运行
     * @param context
     * @return
     */
    open fun isAppInForeground(context: Context): Boolean {
        //获取ActivityManager
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        //获得当前运行的进程
        val taskList = activityManager.runningAppProcesses
        // Returns true only when a process named like this app's process has foreground
        // importance.
        for (rti in taskList) {
            //找到当前应用处于前台的进程
            if (rti.importance ==
                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                rti.processName == context.applicationInfo.processName
            ) {
                return true
            }
        }
        return false
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Needs two presses within 2000 ms: a press at t shows the hint, a second at t+1500
        // finishes, while one at t+2500 shows the hint again.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(
                this@MainActivity, getString(R.string.exit_hint), Toast.LENGTH_SHORT
            ).show()
            lastBackPressTime = currentTime
        } else {
            //双击返回才退出activity
            finish()
        }
    }

    /**
     * Clears queued messages and bus subscriptions and unregisters the receiver before the base
     * teardown.
     */
    override fun onDestroy() {
        handler?.removeCallbacksAndMessages(null)
        Bus.unregister(this)
        unregisterReceiver(netConnectReceiver)
        super.onDestroy()
    }

    /**
     * 携带通话类型的intent转交给通话页面
     *
     * @param intent
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Intents that carry a call type, such as the one from the background alarm, are
        // redirected to InCallActivity; all others are ignored.
        if (intent != null && intent.hasExtra("intent_call_type")) {
            intent.setClass(this, InCallActivity::class.java)
            startActivity(intent)
        }
    }

    override fun isImmersive(): Boolean {
        return false
    }


    override fun onResume() {
        super.onResume()
        // Requests permissions again on every resume.
        PermissionHelper.getInstance().requestPermissions(this)
    }

    companion object {
        /**
         * Held in the companion so the state callback can cancel the alarm set by an incoming
         * call; it is shared by all instances of this activity.
         */
        var alarmIntent: PendingIntent? = null
    }
}
