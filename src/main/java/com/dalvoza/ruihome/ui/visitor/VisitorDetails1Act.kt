/*
 * Shows the details of one visitor invitation. On start it reads the record id, status, project
 * name and enclosure id from the launching intent, builds the title bar and click handlers,
 * registers a WeChat API handle, and then asks VisitorPresenter to load the record. The presenter
 * answers through the VisitorView callbacks: showVisitor fills the views and stores the QR text
 * and status, and showSubmitResult updates the cancelled state. The status field is shared by the
 * title label and the title click handler, so a click acts on whatever status was last stored. The
 * content area can be captured as a bitmap to save to the gallery or to share to WeChat, and
 * tapping the QR thumbnail opens a full-screen dialog that renders the same QR text.
 */
package com.dalvoza.ruihome.ui.visitor

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView

import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.haoge.easyandroid.mvp.MVPPresenter
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.base.viewholder.BaseDialog
import com.dalvoza.ruihome.base.viewholder.DialogViewBinder
import com.dalvoza.ruihome.base.viewholder.DialogViewHandler
import com.dalvoza.ruihome.base.viewholder.ViewHolder
import com.dalvoza.ruihome.bean.RecordList
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.bean.VisitorInfo
import com.dalvoza.ruihome.utils.BitmapUtils
import com.dalvoza.ruihome.utils.DateUtils
import com.dalvoza.ruihome.utils.ImageFileUtils
import com.dalvoza.ruihome.utils.QrCodeUtils
import com.dalvoza.ruihome.views.BottomViewDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.act_visitor_details1.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class VisitorDetails1Act :
    BaseMvpActivity(),
    VisitorView {
    /**
     * Created in initWxApi at the start of initData; the share handler dereferences it with !!, so
     * it must be set before any share click.
     */
    var wxApi: IWXAPI? = null
        private set

    private var visitorRecordId: Long? = null

    var enclosureId: Long? = null
        private set

    var projectName: String? = null
        private set
    private var visitorInfo: VisitorInfo? = null
    override fun getLayoutId(): Int = R.layout.act_visitor_details1
    /**
     * Hands the base activity the single presenter by casting the typed array from presenterList.
     */
    override fun getModules(): Array<MVPPresenter<*>> = presenterList as Array<MVPPresenter<*>>
    /**
     * Holds the QR text from the last loaded visitor; it stays empty until showVisitor finds a
     * non-empty code, and the dialog draws a QR only when it is non-empty.
     */
    var qrCode: String = ""
        private set
    /**
     * Starts at 0 and is replaced in initData by the intent extra; a missing extra gives -1, which
     * falls to the empty title label and a title click that does nothing.
     */
    private var status: Int? = 0
    override fun isStatusBarTransparent(): Boolean {
        return true
    }

    private val presenter: VisitorPresenter = VisitorPresenter(this)
    /**
     * The getter builds a new one-element array on each read, but it always wraps the same
     * presenter instance.
     */
    val presenterList: Array<VisitorPresenter>
        get() =
            arrayOf(presenter)

    private fun initTitle() {
        titleLayout.apply {
            setLeftIconfinishActivity(this@VisitorDetails1Act)
            setTitle(context.getString(R.string.invite_detail))
            // This label uses the status from the intent, because the record is not loaded yet;
            // showVisitor and showSubmitResult reset the text later.
            val rightText = when (status) {
                0 -> "取消邀请"
                1, 2 -> "再次邀请"
                else -> ""
            }
            setRightTextClickListener(rightText) {
                // The status is read when the click happens, not when the listener is set, so the
                // action follows the latest value from showVisitor or showSubmitResult.
                when (status) {
                    0 -> {
                        // Cancels by submitting only the record id with status 2; the outcome
                        // arrives in showSubmitResult.
                        presenter.submitVisitor(
                            VisitorInfo(
                                visitorRecordId = visitorRecordId,
                                status = 2
                            )
                        )
                    }
                    1, 2 -> {
                        // Re-inviting needs the loaded visitor, so a click before showVisitor has
                        // run does nothing.
                        visitorInfo?.let {
                            startActivity(
                                intentFor<NewVisitorAct1>(
                                    "visitorName" to it.visitorName, "telephone" to it.telphone,
                                    "enclosureId" to enclosureId,
                                    "projectName" to projectName
                                )
                            )
                        }
                    }
                }
            }
        }
    }

    private fun initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false)
        wxApi!!.registerApp("YOUR_WX_APP_ID")
    }

    override fun initData(bundle: Bundle?) {
        initWxApi()
        // A missing extra yields -1, and that value is still passed to loadVisitor at the end of
        // initData.
        visitorRecordId = intent.getLongExtra("visitorRecordId", -1)
        status = intent.getIntExtra("status", -1)
        projectName = intent?.getStringExtra("projectName")
        enclosureId = intent?.getLongExtra("enclosureId", -1)

        initTitle()
        tvImageBtn.onClick {
            // Saving is skipped when the view gives no drawing cache; the toast appears only after
            // a bitmap was saved.
            captureView(clContent)?.let {
                ImageFileUtils.saveBitmap(this@VisitorDetails1Act, it, buildFileName("分享图片"))
                EasyToast.DEFAULT.show("保存到相册")
            }
        }

        tvShare.onClick {
            val bitmap = captureView(clContent)
            // share the captured content as an image to the WeChat session
            val imageObject = WXImageObject(captureView(clContent))
            val message = WXMediaMessage()
            message.mediaObject = imageObject
            // Builds a 100 by 150 filtered thumbnail from the first capture; with a null capture
            // the thumb is null as well.
            val thumb = bitmap?.let { Bitmap.createScaledBitmap(it, 100, 150, true) }
            message.thumbData = BitmapUtils.INSTANCE.bitmapToBytes(thumb)
            val req = SendMessageToWX.Req()
            // The transaction tag is the prefix plus the current millis, which keeps each request
            // distinct.
            req.transaction = buildFileName("img")
            req.message = message
            req.scene = 0
            wxApi!!.sendReq(req)
        }

        ivTow.onClick {
            BottomViewDialog.Companion.show(supportFragmentManager)
                .setLayoutRes(R.layout.act_qrcode)
                .setBackgroundRes(R.color.transparent)
                .setGravity(Gravity.CENTER)
                .setKeepWidthScale(true)
                .setKeepHeightScale(true)
                .setWidthScale(1.0f)
                .setHeightScale(1.0f)
                .setAnimStyle(R.style.LDialogBottomAnimation)
                .setViewHandlerListener(
                    object : DialogViewHandler() {

                        override fun convertView(
                            holder: ViewHolder,
                            dialog: BaseDialog<*>
                        ) {
                            val imageView = holder.getView(R.id.imageView) as ImageView
                            // Before a visitor with a QR code has loaded, the dialog image view
                            // keeps its layout default.
                            qrCode.takeIf { it.isNotEmpty() }?.let {
                                this@VisitorDetails1Act.loadQrImage(qrCode, imageView)
                            }
                            DialogViewBinder.setOnClick(
                                holder,
                                R.id.tvClose
                            ) {
                                dialog.dismiss()
                            }
                        }
                    }
                )
                .show()
        }
        // Loading starts only after all handlers are wired, so a fast response finds the title and
        // views ready.
        presenter.loadVisitor(visitorRecordId!!)
    }

    override fun showVisitor(visitor: VisitorInfo) {
        visitorInfo = visitor
        tvVisitorName.text = visitor.visitorName
        // INVISIBLE keeps the reason row's space in the layout, unlike GONE.
        if (visitor.visitReason.isNullOrEmpty()) {
            tVReson.visibility = View.INVISIBLE
        } else {
            tVReson.text = visitor.visitReason
        }
        // 如果邀请人是本人，服务器返回id，显示本人姓名,如果是有别人邀请，则显示别人的名字
        tVInvateName.text =
            if (visitor.acceptPerson.isNullOrEmpty() || visitor.acceptPerson == "" + EasySharedPreferences.load(UserInfo::class.java).personId) {
                EasySharedPreferences.load(UserInfo::class.java).personName
            } else {
                visitor.acceptPerson
            }
        tVInvatePhone.text = getString(R.string.invite_phone, visitor.telphone)
        // Clearing first makes a missing time show blank instead of a value left from earlier.
        tVInTime.text = ""
        visitor.fromTime?.let {
            // The stored time is converted with toLong and formatted as minutes, for example
            // 2024-05-01 09:30.
            tVInTime.text = DateUtils.formatTime(it.toLong(), "yyyy-MM-dd HH:mm")
        }
        furtherTime.text = ""
        visitor.leaveTime?.let {
            furtherTime.text = DateUtils.formatTime(it.toLong(), "yyyy-MM-dd HH:mm")
        }

        // Without a code, the thumbnail and its tip are hidden, and qrCode keeps its earlier
        // value, so the dialog shows nothing on the first load.
        if (visitor.qrCode.isNullOrEmpty()) {
            ivTow.visibility = View.INVISIBLE
            tvQRTip.visibility = View.INVISIBLE
        } else {
            qrCode = visitor.qrCode!!
            val content = if (!visitor.qrCode.isNullOrEmpty()) visitor.qrCode!! else "123456"
            loadQrImage(content, ivTow)
        }

        status = visitor.status
        // The cancelled mark follows the loaded status: it shows only for 2.
        ivCanceled.visibility = when (status) {
            2 -> View.VISIBLE
            else -> View.GONE
        }
        visitor.face.takeIf { !it.isNullOrEmpty() }?.let { loadImage(it, cIv) }
        titleLayout.run {
            setRightText(
                when (status) {
                    0 -> "取消邀请"
                    1, 2 -> "再次邀请"
                    else -> ""
                }
            )
        }
    }

    /**
     * Turns on the view's drawing cache, builds it and returns it; the cache can be null, which is
     * why the callers use safe calls.
     */
    fun captureView(v: View): Bitmap? {
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache()
        return v.drawingCache
    }

    override fun showRecords(data: RecordList) {
    }

    override fun showSubmitResult(success: Boolean) {
        // Status is set to 2 whatever success is, so the title turns to the re-invite label even
        // when success is false; only the cancelled mark follows success.
        status = 2
        titleLayout.run {
            setRightText(

                when (status) {
                    0 -> "取消邀请"
                    1, 2 -> "再次邀请"
                    else -> ""
                }
            )
        }
        ivCanceled.visibility = if (success) View.VISIBLE else View.GONE
    }

    private fun buildFileName(prefix: String?): String {
        val time = System.currentTimeMillis()
        // For a prefix of "img" and a time of 1234 this gives "img1234"; a null prefix gives just
        // "1234".
        return if (prefix == null) time.toString() else prefix + time
    }

    private fun loadQrImage(text: String, imageView: ImageView) {
        // Renders the text as a 200 by 200 QR bitmap and sets it directly on the given image view.
        imageView.setImageBitmap(
            QrCodeUtils.createQrCode(
                text,
                200,
                200,
                null
            )
        )
    }
}
