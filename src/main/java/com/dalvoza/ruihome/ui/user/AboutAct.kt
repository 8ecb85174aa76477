/*
 * Shows the app's About screen and connects each entry on it to an action: a forced update check,
 * feedback, the auto-start permission dialog, a QR download dialog, policy web pages and account
 * unregistering. getLayoutId supplies act_about and initData binds the views from it. The two
 * private methods build the dialogs that the permission and download entries open.
 */
package com.dalvoza.ruihome.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.mylhyl.circledialog.CircleDialog
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.SysSetting
import com.dalvoza.ruihome.ui.web.WebViewActivity
import com.dalvoza.ruihome.utils.autostart.AutoStartManager
import com.dalvoza.ruihome.utils.UpdateChecker
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.singleTop

class AboutAct : BaseMvpActivity() {


    override fun getLayoutId(): Int {
        return R.layout.act_about
    }

    /**
     * Each view except the first tvPermission lookup is fetched with !!, so a missing id in
     * act_about throws NullPointerException when this runs.
     */
    override fun initData(savedInstanceState: Bundle?) {

        // The entry is hidden when AutoStartManager reports no auto-start support, so the dialog
        // below only opens where openSettings has a target.
        findViewById<TextView>(R.id.tvPermission)?.visibility =
            if (AutoStartManager.getInstance(this).isSupported) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvUpdate)!!.onClick {
            // Clear the ignored version so the update check can prompt again
            EasySharedPreferences.load(SysSetting::class.java).apply {
                ignoreVersionName=""
            }.apply()
            // The cleared ignoreVersionName is written by apply() before this check starts, so a
            // version the user skipped earlier can be offered again.
            UpdateChecker.INSTANCE.checkUpdate(this@AboutAct, true, null)
        }


        findViewById<ImageView>(R.id.ivBack)!!.onClick {
            finish()
        }

        findViewById<TextView>(R.id.tvFeedback)!!.onClick {
            // singleTop means a second tap does not stack another FeedbackAct if one is already at
            // the top.
            startActivity(intentFor<FeedbackAct>().singleTop())
        }

        // The version label is a literal here, so it must be edited by hand to match each release.
        findViewById<TextView>(R.id.tvV)!!.text = "v1.6.6"

        findViewById<TextView>(R.id.tvPermission)!!.onClick {
            showPermissionDialog()
        }

        findViewById<TextView>(R.id.tvDownLoad)!!.onClick {
            showQrDialog()
        }

        findViewById<TextView>(R.id.tvPolicyUser)!!.onClick {
            WebViewActivity.start(this@AboutAct, getString(R.string.url_policy_user))
        }

        findViewById<TextView>(R.id.tvPolicyPrivate)!!.onClick {
            // This entry and tvPrivacy below open the same url_privacy page.
            WebViewActivity.start(this@AboutAct, getString(R.string.url_privacy))
        }
        findViewById<TextView>(R.id.tvPrivacy)!!.onClick {
            WebViewActivity.start(this@AboutAct, getString(R.string.url_privacy))
        }
        findViewById<TextView>(R.id.tvFaceInfo)!!.onClick {
            WebViewActivity.start(this@AboutAct, getString(R.string.url_face_info))
        }
        findViewById<TextView>(R.id.tvUnregister)!!.onClick {
            startActivity(intentFor<UnregisterAct>().singleTop())
        }
    }

    /**
     * Cancel and outside-touch are both disabled, so only the two buttons close this dialog. The
     * negative action is empty and only dismisses it. The positive action hands off to
     * AutoStartManager.
     */
    private fun showPermissionDialog() {
        CircleDialog.Builder()
            .setTitle("温馨提示")
            .setText("是否前往自启动权限设置页面")
            .setTextColor(Color.parseColor("#757575"))
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setWidth(0.8f)
            .setPositive("确定") {
                AutoStartManager.getInstance(this@AboutAct).openSettings()
            }
            .setNegative("取消") {

            }
            .configPositive { params -> params?.height = dip(42) }
            .configNegative { params ->
                params?.height = dip(42)
                params?.textColor = Color.parseColor("#909090")
            }
            .show(supportFragmentManager)
    }

    /**
     * The body view is inflated from layout_qr_down_load, and the callback then sets the QR image
     * on it.
     */
    private fun showQrDialog() {
        CircleDialog.Builder()
            .setBodyView(R.layout.layout_qr_down_load) { view ->
                view.findViewById<ImageView>(R.id.ivQRDownLoad)!!.setImageResource(R.mipmap.ic_app_download_url_release)
            }
            .show(supportFragmentManager)
    }

}
