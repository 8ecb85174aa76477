/*
 * Runs the first step of password recovery, where the user enters a phone number, requests an SMS
 * code and then moves to ForgetPassword1Act. Tapping the code button validates the phone and
 * starts a one-second countdown, which disables the button, sends the SMS request on its first
 * tick and restores the button when it completes. The next-step button reads both fields and
 * passes them on as intent extras. A FinishEvent on the bus closes this screen, and onDestroy
 * unregisters from the bus and disposes the countdown.
 */
package com.dalvoza.ruihome.ui.login

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import com.eightbitlab.rxbus.Bus
import com.eightbitlab.rxbus.registerInBus
import com.haoge.easyandroid.easy.EasyLog
import com.mylhyl.circledialog.CircleDialog
import com.mylhyl.circledialog.params.ButtonParams
import com.haoge.easyandroid.easy.EasyToast
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.FinishEvent
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.User
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.RequestBodyUtil
import com.vise.xsnow.common.GsonUtil
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.act_forgetpassword.*
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.singleTop
import java.util.concurrent.TimeUnit

class ForgetPasswordAct : BaseMvpActivity() {
    /**
     * Re-read from the inputs on every tap before it is validated or sent.
     */
    var telphone: String? = null
    var validateCode: String? = null
    /**
     * Holds the running countdown's subscription so onDestroy can stop it; each new tap overwrites
     * it with the newest subscription.
     */
    private var countdown: Disposable? = null

    override fun getLayoutId() = R.layout.act_forgetpassword


    override fun initData(savedInstanceState: Bundle?) {
        topBar.setLeftIconfinishActivity(this)
        //获取验证码
        btValidate.onClick {
            telphone = etPhoneNum.text.toString().trim()
            if (telphone.isNullOrEmpty()) {
                EasyToast.DEFAULT.show(getString(R.string.pwd_phone_num_empty))
            } else {
                // With 59 the observer receives 59, 58, … 0, which is sixty values one second
                // apart, and then onComplete.
                createCountdown(59)
                    .doOnSubscribe { EasyToast.DEFAULT.show(getString(R.string.pwd_get_check_code)) }
                    .subscribe(object : Observer<Int> {
                        override fun onSubscribe(d: Disposable) {
                            countdown = d

                        }

                        override fun onNext(t: Int) {
                            btValidate.isEnabled =false
                            // The first value is always 59 (zero delay, and 59 minus 0), so the
                            // SMS request goes out once per countdown, right at the start.
                            if (t == 59) {
                                sendValidateCode(User(telphone))
                            }
                            // For example, at t = 30 the button shows the wait text followed by
                            // "30s".
                            btValidate.text = "${getString(R.string.pwd_wait_check_code)}$t" + "s"
                        }

                        override fun onError(e: Throwable) {
                        }

                        // Runs after the value 0 has been shown, when take has reached its limit.
                        override fun onComplete() {
                            btValidate.isEnabled = true
                            btValidate.text = getString(R.string.pwd_regain_check_code)
                        }
                    })

            }

        }
        //下一步
        btLogin.onClick {
            validateCode = etCheckCode.editableText.toString().trim()
            telphone = etPhoneNum.text.toString().trim()
            // The code is checked before the phone number, and both cases show the same message.
            when {
                validateCode.isNullOrEmpty() -> {
                    EasyToast.DEFAULT.show(getString(R.string.pwd_phone_check_code_can_not_be_null))
                }
                telphone.isNullOrEmpty() -> {
                    EasyToast.DEFAULT.show(getString(R.string.pwd_phone_check_code_can_not_be_null))
                }
                else -> {
                    // Passes the phone and code under the keys "telphone" and "validate";
                    // singleTop reuses an existing instance at the top of the stack.
                    startActivity(intentFor<ForgetPassword1Act>("telphone" to telphone, "validate" to validateCode)
                        .singleTop())
                }
            }
        }

        /**
         * 监听finishActivity事件关闭当前Activity
         * */
        val bus = Bus.observe<FinishEvent>()
        // registerInBus ties this subscription to the activity, so Bus.unregister(this) in
        // onDestroy removes it.
        bus.subscribe { event -> finish() }.registerInBus(this)
    }

    /**
     * 发送验证码
     * */
    fun sendValidateCode(change: User) {
        val apiService = ViseHttp.RETROFIT().create(ApiService::class.java)
        // The User is serialized to JSON with Gson and sent as the request body.
        apiService.sendSmsAuthCode(RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(change)))
            .compose(ApiTransformer.norTransformer())
            .subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<String>>() {
                override fun onFail(code: Int, msg: String?) {
                    // On failure the server's message is shown as a toast.
                    hideLoading()
                    EasyToast.DEFAULT.show(msg)
                }

                override fun onSuccess(result: ResultBaseBean<String>?) {
                    // A null result throws here because of the !! operator.
                    if (result!!.isSuccess()) {
                        EasyLog.DEFAULT.e(getString(R.string.pwd_send_success))
                    } else if (result.code == "-1"){
                        showUnregisteredDialog()
                    }else{
                        EasyToast.DEFAULT.show("请求失败")
                    }
                }

            }))
    }

    override fun onDestroy() {
        Bus.unregister(this)
        // Disposing stops the interval, so no more ticks update the button after the activity is
        // destroyed.
        countdown?.dispose()
        super.onDestroy()
    }

    /**
     * 创建倒数计时
     *@param  countTime 倒数起始时间
     * */
    private fun createCountdown(countTime: Int): Observable<Int> {
        // interval emits 0, 1, 2 … starting at once, map turns each tick into countTime − t, and
        // take(countTime + 1) stops after the value reaches 0.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { t: Long ->   countTime - t.toInt() }
                .take(countTime.toLong() + 1)
    }

    private fun showUnregisteredDialog(){
        // The dialog cannot be dismissed by touching outside it or by pressing back, and its only
        // button has an empty handler.
        CircleDialog.Builder()
                .setTitle(getString(R.string.pwd_phone_un_registered))
                .setText(getString(R.string.pwd_phone_un_registered_hint))
                .setTextColor(Color.parseColor("#757575"))
                .setCanceledOnTouchOutside(false)
                .setCancelable(false)
                .setWidth(0.8f)
                .setPositive(getString(R.string.app_ok), {
                })
                .configPositive {
                setDialogPadding(this, it)
            }.show(supportFragmentManager)
    }
    private fun setDialogPadding(context: Context, it: ButtonParams?) {
        // Applies 42dp, converted to pixels for this screen's density, to the button's height field;
        // nothing is set when the parameter is null.
        it?.height = context.dip(42)
    }
}
