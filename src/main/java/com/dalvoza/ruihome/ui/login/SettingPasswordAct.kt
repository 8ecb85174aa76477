/*
 * Lets the user set a new password: the phone and old password come from the launching intent, and
 * the two new entries must pass length and pattern checks and match. The request then sends the
 * phone, the old password hashed with QrCodeUtils.md5 and the new password RSA-encrypted to
 * updatePassword. On success it saves the encrypted new password and phone in the locally stored
 * User, marks SysSetting as changed, and opens WelcomeAct. The two checkboxes only toggle masking
 * on their own field.
 */
package com.dalvoza.ruihome.ui.login

import android.os.Bundle
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Toast
import com.dalvoza.ruihome.R
import cn.hutool.core.util.CharsetUtil
import cn.hutool.crypto.asymmetric.KeyType
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.SysSetting
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.QrCodeUtils
import com.vise.xsnow.common.GsonUtil
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import com.dalvoza.ruihome.utils.RequestBodyUtil
import kotlinx.android.synthetic.main.act_setting_password.*
import org.jetbrains.anko.startActivity

/**
 * 设置密码的Activity
 */

class SettingPasswordAct: BaseMvpActivity() {

    /**
     * Filled from the "oldPwd" extra in initData and stays empty when that extra is absent.
     */
    var oldPassword = ""
    /**
     * The phone sent with the request comes from the "telphone" extra, not from et_phone, so the
     * two values can differ.
     */
    var phone = ""

    override fun getLayoutId(): Int {
        return R.layout.act_setting_password
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (intent.hasExtra("oldPwd")) {
            oldPassword = intent.getStringExtra("oldPwd") ?: ""
        }
        if (intent.hasExtra("telphone")) {
            phone = intent.getStringExtra("telphone") ?: ""
        }
        title_layout.setLeftIconfinishActivity(this)
        // Prefill happens only when the stored telphone is non-empty; otherwise both et_phone and
        // et_pin stay blank.
        val user = EasySharedPreferences.load(User::class.java)
        if (!TextUtils.isEmpty(user.telphone)) {
            et_phone.setText(user.telphone)
            et_pin.setText(user.password)
        }
        // The phone field is read-only here, but its text is still written to the stored User
        // after a successful change.
        et_phone.isEnabled = false
        et_phone.isClickable = false
        et_phone.isFocusable = false

        btOK.setOnClickListener {
            val pwd1 = editNewPassword.text.toString().trim()
            val pwd2 = editNewPassword2.text.toString().trim()
            // Both entries are trimmed first, so "  abc12345 " counts as 8 characters. Checks run
            // in order (length, then pattern, then equality), and the first failure shows its
            // toast and stops.
            if (pwd1.length < 8 || pwd2.length < 8) {
                showToastForDuration(Toast.makeText(this, getString(R.string.pwd_stting_rule_length), Toast.LENGTH_LONG), 5000L)
                return@setOnClickListener
            }
            if (!passwordPattern.matcher(pwd1).matches() || !passwordPattern.matcher(pwd2).matches()) {
                showToastForDuration(Toast.makeText(this, getString(R.string.pwd_stting_rule_toast), Toast.LENGTH_LONG), 5000L)
                return@setOnClickListener
            }

            if (pwd2 == pwd1) {
                // Hutool encrypts with the public key and returns Base64 text, so the plain new
                // password is never put in the request.
                val encryptPwd = rsa.encryptBase64(pwd1, CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey)
                val changePassword = User(phone,QrCodeUtils.md5(oldPassword),"",encryptPwd)
                changePassword(changePassword)

            } else {
                showToastForDuration(Toast.makeText(this, getString(R.string.pwd_forget_hint_2), Toast.LENGTH_LONG), 5000L)
            }
        }
        // Swapping the transformation method moves the cursor, so the selection is set to the text
        // end afterwards; with 10 characters the cursor lands at index 10.
        cbPassword.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
            {
                // 显示密码
                editNewPassword.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else
            {
                // 隐藏密码
                editNewPassword.transformationMethod = PasswordTransformationMethod.getInstance()

            }
            // 切换后将EditText光标置于末尾
            val charSequence = editNewPassword.text

            // An EditText's text is Editable, which extends Spannable, so this cast holds.
            val spanText: Spannable = charSequence as Spannable
            Selection.setSelection(spanText, charSequence.length)

        }
        // Same toggle and cursor handling as above, for the confirmation field.
        cbPassword2.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked)
            {
                // 显示密码
                editNewPassword2.transformationMethod = HideReturnsTransformationMethod.getInstance()
            }
            else
            {
                // 隐藏密码
                editNewPassword2.transformationMethod = PasswordTransformationMethod.getInstance()

            }
            // 切换后将EditText光标置于末尾
            val charSequence = editNewPassword2.text

            val spanText: Spannable = charSequence as Spannable
            Selection.setSelection(spanText, charSequence.length)

        }
        disableTextSelection(editNewPassword)
        disableTextSelection(editNewPassword2)
    }

    /**
     * The loading indicator shown here is hidden in both callbacks. The request body is the User
     * serialized to JSON with Gson.
     */
    fun changePassword(change: User){
        showLoading()
        val apiService = ViseHttp.RETROFIT().create(ApiService::class.java)
        val requestBody = RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(change))
        apiService.updatePassword(requestBody)
            .compose(ApiTransformer.norTransformer())
            .subscribe(ApiCallbackSubscriber(object :
                ACallback<ResultBaseBean<String>>() {
                override fun onFail(errCode: Int, errMsg: String?) {
                    hideLoading()
                    EasyToast.DEFAULT.show(errMsg)
                }
                override fun onSuccess(baseBean: ResultBaseBean<String>) {
                    hideLoading()
                    if (baseBean.isSuccess()) {
                        val userLocal = EasySharedPreferences.load(User::class.java)
                        // The stored value is a fresh encryption of the field's text as read when
                        // the response arrives, not the ciphertext that was sent.
                        userLocal.password = rsa.encryptBase64(editNewPassword.text.toString().trim(), CharsetUtil.CHARSET_UTF_8, KeyType.PublicKey);
                        userLocal.telphone = et_phone.text.toString().trim()
                        userLocal.apply()
                        // The isChangePwd flag is saved through apply on the loaded SysSetting.
                        EasySharedPreferences.load(SysSetting::class.java).also {
                            it.isChangePwd = true
                            it.apply()
                        }

                        EasyToast.DEFAULT.show(R.string.pwd_chg_success)
                        EasyLog.DEFAULT.e(getString(R.string.pwd_chg_success))

                        // The screen closes only on success; on any failure the user stays here
                        // and can retry.
                        startActivity<WelcomeAct>()
                        finish()
                    }else if (baseBean.code == "500"){
                        EasyToast.DEFAULT.show(R.string.pwd_old_error)

                    }else{
                        EasyToast.DEFAULT.show("请求失败")
                    }
                }
            }))
    }
}
