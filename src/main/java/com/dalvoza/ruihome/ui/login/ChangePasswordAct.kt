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
import com.dalvoza.ruihome.IdHolder
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.getRequestBody
import com.dalvoza.ruihome.utils.md5
import com.dalvoza.ruihome.views.TitleLayout
import com.vise.xsnow.common.GsonUtil
import org.jetbrains.anko.b.a.a
import org.jetbrains.anko.intentFor

class ChangePasswordAct : BaseMvpActivity() {

    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int {
        return R.layout.act_change_password
    }

    override fun initData(savedInstanceState: Bundle?) {
        (getCachedView(IdHolder.ViewIds.titleLayout) as TitleLayout).setLeftIconfinishActivity(this)
        var user = com.haoge.easyandroid.easy.e.a.a(User::class.java)
        if (!TextUtils.isEmpty(user.telphone)) {
            (getCachedView(IdHolder.ViewIds.phone) as EditText).setText(user.telphone)
        }
        (getCachedView(IdHolder.ViewIds.phone) as EditText).apply {
            isEnabled = false
            isClickable = false
            isFocusable = false
        }
        (getCachedView(IdHolder.ViewIds.btOk) as Button).a {
            var oldPassword= (getCachedView(IdHolder.ViewIds.oldPassword) as EditText).text.toString().trim()
            var newPassword1= (getCachedView(IdHolder.ViewIds.newPassword) as EditText).text.toString().trim()
            var newPassword2= (getCachedView(IdHolder.ViewIds.newPassword2) as EditText).text.toString().trim()
            var msg = 0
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
                var phone= (getCachedView(IdHolder.ViewIds.phone) as EditText).text.toString().trim()
                var password= rsaHelper.b(
                    newPassword1,
                    cn.a.a.g.c.b, cn.a.b.a.e.PublicKey
                )
                var user =
                    User(phone, oldPassword.md5(), "", password)
                changePassword(user)
                return@a
            }
            var toast = Toast.makeText(this@ChangePasswordAct, getString(msg), Toast.LENGTH_LONG)
            showToastForDuration(toast, 5000)
        }
        (getCachedView(IdHolder.ViewIds.cbPassword1) as CheckBox).a { button,on->
            var oldPassword= getCachedView(IdHolder.ViewIds.oldPassword) as EditText
            oldPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            oldPassword.setSelection(oldPassword.text.length)
        }
        (getCachedView(IdHolder.ViewIds.cbPassword2) as CheckBox).a { button,on->
            var newPassword= getCachedView(IdHolder.ViewIds.newPassword) as EditText
            newPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            newPassword.setSelection(newPassword.text.length)
        }
        (getCachedView(IdHolder.ViewIds.cbPassword3) as CheckBox).a { button,on->
            var newPassword= getCachedView(IdHolder.ViewIds.newPassword2) as EditText
            newPassword.transformationMethod = if (on) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
            newPassword.setSelection(newPassword.text.length)
        }
        (getCachedView(IdHolder.ViewIds.oldPassword) as EditText).disableTextSelection()
        (getCachedView(IdHolder.ViewIds.newPassword) as EditText).disableTextSelection()
        (getCachedView(IdHolder.ViewIds.newPassword2) as EditText).disableTextSelection()
    }


    @SuppressLint("CheckResult")
    fun changePassword(change: User) {
        showLoading()
        com.vise.b.b.a.f().a(ApiService::class.java)
            .updatePassword(getRequestBody(GsonUtil.gson().toJson(change)))
            .a(com.vise.b.b.d.c.a())
            .b(
                com.vise.b.b.j.a(
                    object : com.vise.b.b.b.a<ResultBaseBean<String>>() {
                        override fun a(status: Int, msg: String?) {
                            hideLoading()
                            com.haoge.easyandroid.easy.f.a.b().a(msg)
                        }

                        override fun a(result: ResultBaseBean<String>?) {
                            hideLoading()
                            if (result!!.isSuccess) {
                                com.haoge.easyandroid.easy.c.a.a().c(getString(R.string.pwd_chg_success))
                                startActivity(intentFor<LoginAct>())
                                finish()
                            } else {
                                if (result.code == "500") com.haoge.easyandroid.easy.f.a.b().a(R.string.pwd_old_error) else com.haoge.easyandroid.easy.f.a.b().a("请求失败")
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
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }
}
