/*
 * Lets the signed-in user change their password. The stored user's phone is shown read-only, and
 * pressing OK checks the three password fields in order. Only a form that passes every check is
 * sent: the new password is encrypted with a public key, the old one goes through QrCodeUtils.md5,
 * and both are wrapped in a User that changePassword posts as JSON. Success opens LoginAct and
 * closes this screen, while a failed check shows a toast. Views are looked up through
 * getCachedView, which fills viewCache.
 */
package com.dalvoza.ruihome.ui.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.QrCodeUtils
import com.dalvoza.ruihome.utils.RequestBodyUtil
import com.dalvoza.ruihome.views.TitleLayout
import com.vise.xsnow.common.GsonUtil
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import cn.hutool.core.util.CharsetUtil
import cn.hutool.crypto.asymmetric.KeyType
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import org.jetbrains.anko.intentFor

class ChangePasswordAct : BaseMvpActivity() {

    /**
     * Maps view ids to views found by getCachedView, in insertion order; ids whose lookup returned
     * null are never stored.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.act_change_password
    }

    override fun initData(savedInstanceState: Bundle?) {
        (getCachedView(R.id.titleLayout) as TitleLayout).setLeftIconfinishActivity(this)
        // The saved User's telphone fills the phone field only when it is non-empty.
        var user = EasySharedPreferences.load(User::class.java)
        if (!TextUtils.isEmpty(user.telphone)) {
            (getCachedView(R.id.phone) as EditText).setText(user.telphone)
        }
        (getCachedView(R.id.phone) as EditText).apply {
            // The phone field is display-only, so the request carries the stored or blank number
            // rather than typed input.
            isEnabled = false
            isClickable = false
            isFocusable = false
        }
        (getCachedView(R.id.btOk) as Button).onClick {
            var oldPassword= (getCachedView(R.id.oldPassword) as EditText).text.toString().trim()
            var newPassword1= (getCachedView(R.id.newPassword) as EditText).text.toString().trim()
            var newPassword2= (getCachedView(R.id.newPassword2) as EditText).text.toString().trim()
            // Holds the string resource of the first failed check; every failing branch sets it,
            // and the valid branch returns before it is read.
            var msg = 0
            // Checks stop at the first failure: empty fields, then length, then pattern, then
            // equality. For example, "abc" in both fields fails on length before the pattern is
            // tried, and an empty newPassword2 is caught here too since 0 < 8.
            if(oldPassword.isEmpty()||newPassword1.isEmpty()){
                msg = R.string.pwd_forget_hint_3
            }else if (newPassword1.length < 8 || newPassword2.length < 8) {//安全密码核查
                msg = R.string.pwd_stting_rule_length
            } else if (!passwordPattern.matcher(newPassword2)
                    .matches() || !passwordPattern.matcher(newPassword1).matches()
            ) {//校验密码的正则表达式
                msg = R.string.pwd_stting_rule_toast
            } else if (!(newPassword2 == newPassword1)) {
                msg = R.string.pwd_forget_hint_2
            } else {
                var phone= (getCachedView(R.id.phone) as EditText).text.toString().trim()
                // Only newPassword1 is encrypted, which is enough because the equality check above
                // has passed.
                var password= rsa.encryptBase64(
                    newPassword1,
                    CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey
                )
                var user =
                    User(phone, QrCodeUtils.md5(oldPassword), "", password)
                changePassword(user)
                // Leaving here means the toast below appears only for a failed check.
                return@onClick
            }
            var toast = Toast.makeText(this@ChangePasswordAct, getString(msg), Toast.LENGTH_LONG)
            // The toast goes to showToastForDuration with 5000 instead of being shown directly.
            showToastForDuration(toast, 5000)
        }
        (getCachedView(R.id.cbPassword1) as CheckBox).onCheckedChange { button,on->
            var oldPassword= getCachedView(R.id.oldPassword) as EditText
            // Checked shows plain text, unchecked masks it; the cursor is put back at the end
            // after the transformation changes.
            oldPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            oldPassword.setSelection(oldPassword.text.length)
        }
        (getCachedView(R.id.cbPassword2) as CheckBox).onCheckedChange { button,on->
            var newPassword= getCachedView(R.id.newPassword) as EditText
            newPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            newPassword.setSelection(newPassword.text.length)
        }
        (getCachedView(R.id.cbPassword3) as CheckBox).onCheckedChange { button,on->
            var newPassword= getCachedView(R.id.newPassword2) as EditText
            newPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            newPassword.setSelection(newPassword.text.length)
        }
        // All three password fields get the same treatment.
        disableTextSelection(getCachedView(R.id.oldPassword) as EditText)
        disableTextSelection(getCachedView(R.id.newPassword) as EditText)
        disableTextSelection(getCachedView(R.id.newPassword2) as EditText)
    }


    @SuppressLint("CheckResult")
    fun changePassword(change: User) {
        // Both callbacks call hideLoading, so the indicator ends whether the request fails or
        // succeeds.
        showLoading()
        ViseHttp.RETROFIT().create(ApiService::class.java)
            .updatePassword(RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(change)))
            .compose(ApiTransformer.norTransformer())
            .subscribe(
                ApiCallbackSubscriber(
                    object : ACallback<ResultBaseBean<String>>() {
                        override fun onFail(status: Int, msg: String?) {
                            hideLoading()
                            // The failure message is shown as given.
                            EasyToast.DEFAULT.show(msg)
                        }

                        override fun onSuccess(result: ResultBaseBean<String>?) {
                            hideLoading()
                            // A null success body throws here through the !! operator.
                            if (result!!.isSuccess()) {
                                EasyLog.DEFAULT.e(getString(R.string.pwd_chg_success))
                                // finish follows, so Back does not return to this screen.
                                startActivity(intentFor<LoginAct>())
                                finish()
                            } else {
                                // Code "500" is taken as a wrong old password; any other
                                // non-success code gets a generic message.
                                if (result.code == "500") EasyToast.DEFAULT.show(R.string.pwd_old_error) else EasyToast.DEFAULT.show("请求失败")
                            }
                        }
                    }
                )
            )
    }

    // Finds a view once and keeps it by id for later lookups.
    override fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            // A null lookup is not cached, so a later call looks the id up again.
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
