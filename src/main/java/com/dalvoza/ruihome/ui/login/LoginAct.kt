/*
 * Runs the phone-and-password login screen: it checks the input, sends the password RSA-encrypted
 * together with the image captcha through LoginPresenter, and reacts to the presenter's replies
 * through the LoginView methods. A successful login saves the token, sets it as a global HTTP
 * header and asks for the user info. That reply decides the next screen: SelectHomeAct when there
 * are several enclosures, or a building lookup for the single enclosure followed by MainActivity.
 * State passed between these steps lives in EasySharedPreferences beans, not in fields, so each
 * step reads the views or preferences again. A global-layout listener scrolls the root layout so
 * the login button stays above the soft keyboard.
 */
package com.dalvoza.ruihome.ui.login

import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.haoge.easyandroid.mvp.MVPPresenter
import com.gyf.immersionbar.ImmersionBar
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.haoge.easyandroid.easy.EasyLog
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.Bles
import com.dalvoza.ruihome.bean.EnclosureInfo
import com.dalvoza.ruihome.bean.EnclosureList
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.ImageCode
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.SysSetting
import com.dalvoza.ruihome.bean.Token
import com.dalvoza.ruihome.bean.UpdateHouseEvent
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.ui.main.MainActivity
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.Base64BitmapUtils
import com.dalvoza.ruihome.utils.JsonUtils
import com.dalvoza.ruihome.utils.SimpleTextWatcher
import com.dalvoza.ruihome.utils.UpdateChecker
import com.eightbitlab.rxbus.Bus
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import cn.hutool.core.util.CharsetUtil
import cn.hutool.crypto.asymmetric.KeyType
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.singleTop

class LoginAct : BaseMvpActivity(), LoginView {

    /**
     * Called by the presenter when the login is refused as expired; it hands the typed password
     * (trimmed, not encrypted) and phone to SettingPasswordAct and closes this screen, so
     * returning does not come back here.
     */
    override fun onLoginExpired() {
        val oldpwd =findViewById<EditText>(R.id.editPassword)!!.text.toString().trim()
        val telphoneNo =findViewById<EditText>(R.id.editPhone)!!.text.toString().trim()
        startActivity(intentFor<SettingPasswordAct>("oldPwd" to oldpwd, "telphone" to telphoneNo))
        finish()
    }

    /**
     * Built with this activity as its view, so the presenter's results come back through the
     * LoginView overrides below; it is the only presenter registered through getModules.
     */
    val presenter = LoginPresenter(this)

    /**
     * Kotlin arrays are invariant, so Array<LoginPresenter> cannot be returned as
     * Array<MVPPresenter<*>> without this unchecked cast.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getModules(): Array<MVPPresenter<*>> = presenterArray() as Array<MVPPresenter<*>>

    fun presenterArray(): Array<LoginPresenter> = arrayOf(presenter)

    override fun getLayoutId(): Int = R.layout.act_login

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.imgView)!!.onClick {
            presenter.loadImageCode()
        }
        findViewById<Button>(R.id.btLogin)!!.onClick {
            // Checks the raw, untrimmed text, so a field holding only spaces passes here even
            // though the trimmed value is what gets encrypted and sent.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.editPassword)!!.getText()) || TextUtils.isEmpty(findViewById<EditText>(R.id.editPhone)!!.getText())) {
                EasyToast.DEFAULT.show(getString(com.dalvoza.ruihome.R.string.login_account_pwd_empty))
                return@onClick
            }

            // 根据SysSetting中的changePwd字段校验密码的规则
            val isFirstLogin = EasySharedPreferences.load(SysSetting::class.java).isChangePwd
            // The captcha must be non-empty before any password rule is applied; when it is empty
            // only the captcha toast is shown and nothing is sent.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.editCode)!!.getText())) {
                // When the flag is set the password must match passwordPattern before it is sent;
                // when it is not set, any non-empty password is encrypted and sent unchecked.
                if (isFirstLogin) {
                    if (passwordPattern.matcher(findViewById<EditText>(R.id.editPassword)!!.getText().toString().trim()).matches()) {
                        // Hutool's encryptBase64 with KeyType.PublicKey encrypts the trimmed UTF-8
                        // password with the public key of rsa and returns the ciphertext as
                        // Base64; only that string goes into User.
                        var stringEncodeBase64 =
                                rsa.encryptBase64(findViewById<EditText>(R.id.editPassword)!!.getText().toString().trim(), CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey)
                        presenter.login(User(findViewById<EditText>(R.id.editPhone)!!.getText().toString().trim(), stringEncodeBase64, findViewById<EditText>(R.id.editCode)!!.getText().toString().trim()), true)
                    }
                    else {
                        EasyToast.DEFAULT.show(getString(R.string.pwd_stting_rule))
                    }
                } else {
                    var stringEncodeBase64 =
                            rsa.encryptBase64(findViewById<EditText>(R.id.editPassword)!!.getText().toString().trim(), CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey)
                    presenter.login(User(findViewById<EditText>(R.id.editPhone)!!.getText().toString().trim(), stringEncodeBase64, findViewById<EditText>(R.id.editCode)!!.getText().toString().trim()), true)
                }
            }
            else {
                EasyToast.DEFAULT.show(getString(com.dalvoza.ruihome.R.string.login_account_code_rule))
            }
        }
        findViewById<ImageView>(R.id.imageView)!!.onClick {
            findViewById<EditText>(R.id.editPhone)!!.setText("")
        }
        // Switches the password between plain and masked display; setSelection afterwards puts the
        // cursor back at the end of the text.
        findViewById<CheckBox>(R.id.cbPassword)!!.onCheckedChange { buttonView, isChecked ->
            findViewById<EditText>(R.id.editPassword)!!.setTransformationMethod(if(isChecked) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance())
            findViewById<EditText>(R.id.editPassword)!!.setSelection(findViewById<EditText>(R.id.editPassword)!!.getText().length)
        }

        findViewById<TextView>(R.id.tvNoPassword)!!.onClick {
            startActivity(intentFor<ForgetPasswordAct>().singleTop())
        }

        // One watcher is shared by both fields, so editing either one re-evaluates the login
        // button against the current contents of both.
        val watcher = object : SimpleTextWatcher() {
            override fun onAfterTextChanged(s: Editable) {
                // The button is enabled only while phone and password both have at least one
                // character; the captcha is not checked here, only on click.
                findViewById<Button>(R.id.btLogin)!!.setEnabled(
                        findViewById<EditText>(R.id.editPhone)!!.getText().toString().length > 0 && findViewById<EditText>(
                                R.id.editPassword)!!.getText().toString().length > 0
                )
            }
        }
        findViewById<EditText>(R.id.editPhone)!!.addTextChangedListener(watcher)
        findViewById<EditText>(R.id.editPassword)!!.addTextChangedListener(watcher)

        // 软键盘弹出时滚动布局，使登录按钮保持可见
        findViewById<ConstraintLayout>(R.id.layoutRoot)!!.getViewTreeObserver().addOnGlobalLayoutListener {
            val r = Rect()
            findViewById<ConstraintLayout>(R.id.layoutRoot)!!.getWindowVisibleDisplayFrame(r)
            val keypadHeight = findViewById<ConstraintLayout>(R.id.layoutRoot)!!.rootView.height - r.bottom
            // The soft keyboard counts as shown only when the hidden strip below the visible frame
            // is more than 20 px taller than the value ImmersionBar.getNavigationBarHeight(this) returns; a smaller gap is
            // treated as no keyboard, and the layout scrolls back to the top.
            if (keypadHeight > ImmersionBar.getNavigationBarHeight(this) + 20) {
                val loc = IntArray(2)
                findViewById<Button>(R.id.btLogin)!!.getLocationInWindow(loc)
                // Amount the button's bottom edge lies below the visible frame; for example, a
                // button top of 1400 px, height 100 and r.bottom 1200 gives a scroll of 300, which
                // lifts the button to just above the keyboard.
                val scroll = (loc[1] + findViewById<Button>(R.id.btLogin)!!.height) - r.bottom
                findViewById<ConstraintLayout>(R.id.layoutRoot)!!.scrollTo(0, scroll)
            } else {
                findViewById<ConstraintLayout>(R.id.layoutRoot)!!.scrollTo(0, 0)
            }
        }


        // Requests the first captcha as soon as the screen is set up; tapping imgView requests a
        // fresh one.
        presenter.loadImageCode()

        // 检查更新
        UpdateChecker.INSTANCE.checkUpdate(this, false, WhiteListCallback())
        disableTextSelection(findViewById<EditText>(R.id.editPassword)!!)
    }

    override fun showImageCode(data: ImageCode?) {
        val bmp = Base64BitmapUtils.decodeBase64Bitmap(data?.imageData)
        findViewById<ImageView>(R.id.imgView)!!.setImageBitmap(bmp)
    }

    override fun onLoginSuccess(t: Token?) {
        // A null token does nothing, so no preferences change and the user info is not requested.
        t?.run {
            // The flag is set only when the password typed for this login already meets
            // passwordPattern; later logins then require the pattern before they are sent.
            if (passwordPattern.matcher(findViewById<EditText>(R.id.editPassword)!!.getText().toString().trim()).matches()) {
                EasySharedPreferences.load(SysSetting::class.java).let {
                    it.isChangePwd = true
                    it.apply()
                }
            }
            // Token is saved and then set as the x-dalvoza-token global header before
            // loadUserInfo, so that later request can carry it.
            EasySharedPreferences.load(Token::class.java).let {
                it.token = t.token
                it.apply()
            }
            EasySharedPreferences.load(User::class.java).let {
                it.password = rsa.encryptBase64(findViewById<EditText>(R.id.editPassword)!!.getText().toString().trim(), CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey)
                it.telphone = findViewById<EditText>(R.id.editPhone)!!.getText().toString().trim()
                it.apply()
            }
            // The stored BLE list is reset to an empty string on every successful login.
            EasySharedPreferences.load(Bles::class.java).let {
                it.blelistString = ""
                it.apply()
            }
            ViseHttp.CONFIG().globalHeaders(mapOf(Pair("x-dalvoza-token", t.token)))
            presenter.loadUserInfo()
        }
    }

    override fun showUserInfo(data: UserInfo?) {
        // A null reply goes to onUserInfoError and leaves the screen as it is.
        if (data == null) {
            onUserInfoError()
        } else {
            EasySharedPreferences.load(UserInfo::class.java).let {
                it.personName = data?.personName
                it.gender = data?.gender
                it.telphone = data?.telphone
                it.face = data?.face
                it.personId =  data?.personId
                it.personCode =  data?.personCode
                it.photoCheck =  data?.photoCheck
                it.apply()
            }
            // 更新租户信息
            val enclosureListBean = EasySharedPreferences.load(EnclosureList::class.java)
            if (data?.enclosureList != null) {
                enclosureListBean.enclosureListString = JsonUtils.toJson(data.enclosureList)
                enclosureListBean.apply()
            }
            // A null or empty list ends here with no navigation; one entry is checked and opened
            // directly, more than one goes to SelectHomeAct.
            if(data?.enclosureList!=null && data.enclosureList?.size!!>0){
                if (data.enclosureList?.size!! == 1) {
                    // 租户的过期时间判断，已过期则只提示，无法进入
                        if (data.enclosureList?.get(0)!!.isExpired == -3) {
                            EasyToast.DEFAULT.show(getString(R.string.login_no_enclosure_info)) //抛个提示
                            return
                        }
                        if (data.enclosureList?.get(0)!!.isExpired == -2 || data.enclosureList?.get(0)!!.isExpired == -1) {
                            if (TextUtils.isEmpty(data.enclosureList?.get(0)!!.endTime)) {
                                EasyToast.DEFAULT.show(getString(R.string.login_time_over))
                            }
                            else {
                                EasyToast.DEFAULT.show(getString(R.string.login_time_over_hint_prefix) + data.enclosureList?.get(0)!!.endTime + getString(R.string.login_time_over_hint_suffix))
                            }
                            return
                        }
                        if(data.enclosureList?.get(0)!!.isExpired == 0) {
                            EasyToast.DEFAULT.show(getString(R.string.login_time_little_hint_prefix) + data.enclosureList?.get(0)!!.endTime + getString(R.string.login_time_little_hint_suffix))
                        }


                    val house = data.enclosureList?.get(0)
                    // Only reached for a single enclosure whose isExpired is not -3, -2 or -1.
                    fetchEnclosureInfo(house!!)

                } else {
                    startActivity(intentFor<SelectHomeAct>("firstLogin" to true, "isSaveHouse" to true).singleTop())
                    finish()
                }
            }
        }
    }

    override fun onUserInfoError() {

    }


    private fun fetchEnclosureInfo(house: House) {

            // Uses the enclosure code of the chosen house to look up its building; a null
            // enclosureCode throws here before any request is made.
            ViseHttp.RETROFIT().create(ApiService::class.java).getBuildingByHouse(house.enclosureCode!!)
                    .compose(ApiTransformer.norTransformer())
                    .subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<EnclosureInfo>>() {

                        // On failure the error is shown; the screen stays and the main page is
                        // not opened.
                        override fun onFail(errorCode: Int, errorMsg: String?) {
                            Log.d("jdoe", "查询房屋楼栋信息报错 errorCode : ${errorCode}, errorMsg : ${errorMsg}")
                            showError(errorMsg)
                        }

                        override fun onSuccess(response: ResultBaseBean<EnclosureInfo>?) {
                            if (response?.data?.enclosure != null && TextUtils.isEmpty(response.data?.enclosure?.sourceCode)) {
                            }
                            Log.e("jdoe", "查询房屋楼栋信息 sourceCode : ${response?.data?.enclosure?.sourceCode}")

                            // 把楼栋所属业务楼编号保存到本地
                            EasySharedPreferences.load(House::class.java)
                                    .apply {
                                        buildingCode = response?.data?.enclosure?.sourceCode
                                    }
                                    .apply()

                            // MainActivity opens only from this success path; onFail leaves the
                            // user on the login screen.
                            enterMainPage(house)


                        }
                    }))
    }

    // 跳转到MainActivity
    private fun enterMainPage(house: House) {
        // Starts MainActivity first, then copies the chosen house into the stored House bean and
        // finishes this screen.
        startActivity(intentFor<MainActivity>("employeeType" to house.employeeType, "projectName" to house.getProjectFullName()))
        EasySharedPreferences.load(House::class.java).let {
            it.employeeType = house.employeeType
            it.enclosureId = house.enclosureId
            it.fullName = house.fullName
            it.sourceCode = house.sourceCode
            it.projectId = house.projectId
            it.projectName = house.projectName
            it.enclosureCode = house.enclosureCode
            it.projectCode = house.projectCode
            // The UpdateHouseEvent is posted before apply() stores the fields; a null projectId
            // throws here.
            Bus.send(UpdateHouseEvent(house.projectId!!))
            it.apply()
        }
        finish()
    }

    /**
     * Callback handed to UpdateChecker in initData; when the check finishes it only writes a log
     * line.
     */
    class WhiteListCallback : UpdateChecker.UpdateCallback {

        override fun onFinish() {
            EasyLog.DEFAULT.e("openWhiteList>>>>>>")
        }

    }
}
