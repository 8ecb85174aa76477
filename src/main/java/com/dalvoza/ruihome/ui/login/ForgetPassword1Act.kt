/*
 * Lets the user set a new password after a verification step, using the phone number and
 * verification code passed in through the launching intent. initData reads those extras, caps both
 * password fields at 20 characters and wires the show-password checkboxes and the submit button. A
 * submit that passes every check encrypts the first password, packs it into a User and hands it to
 * changePassword, which posts it. On a success reply the screen opens LoginAct, sends a
 * FinishEvent on the bus and closes itself.
 */
package com.dalvoza.ruihome.ui.login

import android.os.Bundle
import android.text.InputFilter
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import cn.hutool.crypto.asymmetric.KeyType
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasyToast
import com.eightbitlab.rxbus.Bus
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.FinishEvent
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.RequestBodyUtil
import com.dalvoza.ruihome.views.TitleLayout
import com.vise.xsnow.common.GsonUtil
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import org.jetbrains.anko.sdk27.coroutines.onCheckedChange
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.startActivity

class ForgetPassword1Act : BaseMvpActivity() {

    /**
     * Set only in initData from the "telphone" extra; stays null if the extra is absent and is
     * then sent as null.
     */
    var telephone: String? = null
        private set
    /**
     * Taken from the "validate" extra and sent back unchanged with the new password.
     */
    var validateCode: String? = null
        private set
    override fun getLayoutId(): Int {
        return R.layout.act_forgetpassword1
    }

    override fun initData(bundle: Bundle?) {
        findViewById<TitleLayout>(R.id.titleLayout)!!.setLeftIconfinishActivity(this)
        telephone = intent.getStringExtra("telphone")
        validateCode = intent.getStringExtra("validate")
        // With the 8-character minimum checked on submit, an accepted password has 8 to 20
        // characters after trimming.
        findViewById<EditText>(R.id.editPasswordNew)!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        findViewById<EditText>(R.id.editPasswordNew2)!!.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(20))
        findViewById<Button>(R.id.btLogin)!!.onClick {
            // Trimming means "  abcdefgh " counts as the 8 characters "abcdefgh".
            val s1 = findViewById<EditText>(R.id.editPasswordNew)!!.text.toString().trim()
            val s2 = findViewById<EditText>(R.id.editPasswordNew2)!!.text.toString().trim()
            // Checks run in a fixed order (empty, length, pattern, mismatch), and only the first
            // failure is shown. For example, s1 = "abc" with an empty s2 gives the empty-field
            // hint, not the length rule.
            if (s1.isEmpty() || s2.isEmpty()) {
                Toast.makeText(this@ForgetPassword1Act, getString(R.string.pwd_forget_hint_4), Toast.LENGTH_LONG).also {
                    showToastForDuration(it, 5000)
                }
                return@onClick
            } else if (s1.length < 8 || s2.length < 8) {
                Toast.makeText(
                    this@ForgetPassword1Act,
                    getString(R.string.pwd_stting_rule_length),
                    Toast.LENGTH_LONG
                ).also { showToastForDuration(it, 5000) }
                return@onClick
            } else if (!passwordPattern.matcher(s1)
                    .matches() || !passwordPattern.matcher(s2).matches()
            ) {

                Toast.makeText(
                    this@ForgetPassword1Act,
                    getString(R.string.pwd_stting_rule_toast),
                    Toast.LENGTH_LONG
                ).also { showToastForDuration(it, 5000) }
                return@onClick
            } else if (s1 != s2) {
                Toast.makeText(
                    this@ForgetPassword1Act,
                    getString(R.string.pwd_forget_hint_2),
                    Toast.LENGTH_LONG
                ).also { showToastForDuration(it, 5000) }

                return@onClick
            }
            // the new password is sent encrypted with the public key
            val encryptedPassword = rsa.encryptBase64(s1, KeyType.PublicKey)
            // Arguments are positional: phone, two nulls, the Base64 ciphertext from the
            // public-key encryption, then the code. Only s1 is sent, because s2 serves just for
            // the comparison.
            val user = User(telephone, null, null, encryptedPassword, validateCode)
            changePassword(user)

        }
        // Checked shows the plain text and unchecked masks it again. The selection call then puts
        // the caret at the end of the text.
        findViewById<CheckBox>(R.id.cbPassword1)!!.onCheckedChange { _, isChecked ->
            findViewById<EditText>(R.id.editPasswordNew)!!.apply {
                transformationMethod =
                    if (isChecked) {
                        HideReturnsTransformationMethod.getInstance()
                    } else {
                        PasswordTransformationMethod.getInstance()

                    }
                setSelection(findViewById<EditText>(R.id.editPasswordNew)!!.text.length)
            }

        }
        findViewById<CheckBox>(R.id.cbPassword2)!!.onCheckedChange { _, isChecked ->
            findViewById<EditText>(R.id.editPasswordNew2)!!.apply {
                transformationMethod = if (isChecked) {
                    HideReturnsTransformationMethod.getInstance()
                } else {
                    PasswordTransformationMethod.getInstance()
                }
                setSelection(findViewById<EditText>(R.id.editPasswordNew2)!!.text.length)
            }

        }
        disableTextSelection(findViewById<EditText>(R.id.editPasswordNew)!!)
        disableTextSelection(findViewById<EditText>(R.id.editPasswordNew2)!!)
    }

    /*
    修改密码
     */
    fun changePassword(change: User) {
        // A new Retrofit service proxy is created on every call.
        val apiService = ViseHttp.RETROFIT().create(ApiService::class.java)
        // The User is serialized to JSON with the shared Gson instance and wrapped into the
        // request body.
        val requestBody = RequestBodyUtil.getRequestBody(
            GsonUtil.gson().toJson(
                change
            )
        )
        apiService.updatePasswordByAuthCode(
            requestBody
        )
            .compose(ApiTransformer.norTransformer<ResultBaseBean<String>>())
            .subscribe(ApiCallbackSubscriber(object :
                ACallback<ResultBaseBean<String>>() {
                override fun onSuccess(data: ResultBaseBean<String>?) {
                    // A null body would throw here; isSuccess decides between the success flow and
                    // showing the server's msg.
                    data!!.let {
                        if (it.isSuccess()) {
                            val message = getString(R.string.pwd_chg_success)
                            EasyLog.DEFAULT.e(message)
                            EasyToast.DEFAULT.show(getString(R.string.pwd_chg_success))
                            // LoginAct is started first, then FinishEvent goes to any bus
                            // subscribers, and finally this screen finishes.
                            startActivity<LoginAct>()
                            Bus.send(FinishEvent())
                            finish()
                        } else {
                            EasyToast.DEFAULT.show(it.msg)
                        }
                    }
                }

                // Request failures hide the loading indicator and show errMsg as a toast. The user
                // stays on the form to retry.
                override fun onFail(errCode: Int, errMsg: String?) {
                    hideLoading()
                    EasyToast.DEFAULT.show(errMsg)
                }
            }))
    }


}
