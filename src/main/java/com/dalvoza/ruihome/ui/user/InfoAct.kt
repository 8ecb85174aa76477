/*
 * Lets the user edit their display name and optionally replace their face photo, then sends the
 * changes to the server. On start it reads the stored UserInfo to fill the avatar, the audit
 * notice and the name field. An image picked by camera or album comes back through
 * onActivityResult into onImagesPicked, which keeps a compressed Base64 copy in faceUpload and
 * sets hasPickedFace. Submitting checks the name and shows loading, then either uploads the face
 * first and updates user info with the returned faceId, or updates the name alone. On success,
 * updateUserInfo merges the result into the stored UserInfo, posts an UpdateFaceAndNameEvent on
 * the bus and closes the screen; the failure paths shown hide loading and show a toast.
 */
package com.dalvoza.ruihome.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo

import com.bumptech.glide.Glide
import com.eightbitlab.rxbus.Bus
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseDialogFragment
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.FaceId
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.SysSetting
import com.dalvoza.ruihome.bean.UpdateFaceAndNameEvent
import com.dalvoza.ruihome.bean.UploadImage
import com.dalvoza.ruihome.bean.UserInfo
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.utils.BitmapUtils
import com.dalvoza.ruihome.utils.permission.ConfirmDialog
import com.dalvoza.ruihome.utils.DialogHelper
import com.dalvoza.ruihome.utils.ImagePickerConfig
import com.dalvoza.ruihome.utils.RequestBodyUtil
import com.dalvoza.ruihome.utils.SimpleTextWatcher
import com.vise.xsnow.common.GsonUtil
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber

import kotlinx.android.synthetic.main.act_info.*

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.sdk27.coroutines.onFocusChange

import java.util.ArrayList

class InfoAct : BaseMvpActivity() {
    /**
     * Path of the most recently picked image; only onImagesPicked sets it.
     */
    private var facePath: String? = null
    /**
     * Request body for uploadFace. Its face field holds the Base64 text of the compressed bitmap,
     * and a later pick overwrites the earlier one.
     */
    private var faceUpload: UploadImage = UploadImage()
    /**
     * Tells submitName whether a face upload must come before the name update; nothing in this
     * class sets it back to false.
     */
    private var hasPickedFace = false

    override fun getLayoutId(): Int {
        return R.layout.act_info
    }

    override fun initData(savedInstanceState: Bundle?) {
        title_layout.setTitle("个人信息")
        title_layout.setLeftIconfinishActivity(this@InfoAct)
        // The right-hand text button is the only place where changes are sent.
        title_layout.setRightTextClickListener("提交") {
            submitName()
        }

        val userInfo = EasySharedPreferences.load(UserInfo::class.java)
        // A photoCheck of exactly 1 shows the audit notice; any other value hides it.
        tvPhotoAudit.visibility = if (userInfo.photoCheck == 1) View.VISIBLE else View.GONE
        // Shows ic_def if the stored face fails to load.
        Glide.with(applicationContext).load(userInfo.face).error(R.mipmap.ic_def).into(ivIcon)
        with(et_name) {
            imeOptions = EditorInfo.IME_ACTION_DONE
            addTextChangedListener(object : SimpleTextWatcher() {
                override fun onAfterTextChanged(s: Editable?) {
                    // The clear button shows only while the text is non-empty and the field has
                    // focus; the focus listener below checks the same condition so both stay in
                    // step.
                    val has = s.toString().isNotEmpty()
                    ivClean.visibility = if (has && hasFocus()) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            })

            onFocusChange { _, hasFocus ->
                run {
                    if (hasFocus) {
                        // Moves the cursor to the end of the existing text when the field gains
                        // focus.
                        et_name.setSelection(et_name.text.toString().length)
                    }
                    ivClean.visibility = if (et_name.text.toString().isNotEmpty() && hasFocus) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
            // Prefills only when a stored name exists; setText fires the watcher above, and the
            // explicit GONE keeps the clear button hidden after prefilling.
            userInfo.personName ?. let {
                setText(userInfo.personName)
                ivClean.visibility = View.GONE
            }
        }


        // Clearing the text fires the watcher, which then hides the clear button.
        ivClean.onClick {
            et_name.setText("")
        }

        tvUploadAvatar.onClick {
            val sysSetting = EasySharedPreferences.load(SysSetting::class.java)
            // While isFaceNotice is true the policy dialog comes first; accepting it clears the
            // flag, so later taps go straight to capture.
            if (sysSetting.isFaceNotice) {
                showFaceNoticeDialog()
            } else {
                // The picker is configured again before every capture so its settings are in place
                // when ImageGridActivity opens.
                ImagePickerConfig.initImagePicker()
                openFaceCapture()
            }
        }
    }

    private fun showFaceNoticeDialog() {
        val policyContent = getPolicyText()
        // The negative button does nothing, so the flag stays true and the dialog shows again on
        // the next tap.
        DialogHelper.showFacePolicyDialog(
            policyContent, this, object : DialogHelper.PolicyButtonCallback {
                override fun onPositiveClick(view: View) {
                    val sysSetting = EasySharedPreferences.load(SysSetting::class.java)
                    // The flag is cleared and saved before capture opens, so the notice is not
                    // shown again after acceptance.
                    sysSetting.isFaceNotice = false
                    sysSetting.apply()
                    ImagePickerConfig.initImagePicker()
                    openFaceCapture()
                }

                override fun onNegativeClick(view: View) {
                }
            })
    }

    private fun getPolicyText(): SpannableString = SpannableString(getString(R.string.policy_face_info))


    /**
     * Trims the name before checking, so "  Li " is sent as "Li" and "   " is rejected. The
     * rejection comes before showLoading, so no loading state needs undoing.
     */
    private fun submitName() {
        val name = et_name.text.toString().trim()
        if (TextUtils.isEmpty(name)) {
            EasyToast.DEFAULT.show("修改姓名不能为空")
            return
        }
        showLoading()
        if (hasPickedFace) {
            //上传人脸
            uploadFace(faceUpload, name)
        } else {
            // Only personName is set here; the other UserInfo fields keep their constructor
            // defaults.
            updateUserInfo(UserInfo(personName = name))
        }
    }

    private fun openFaceCapture() {
        // The position comes from the list in AppConfig.avatarOptions, and both branches open
        // ImageGridActivity with cameraRequestCode.
        DialogHelper.showSelectDialog({ _, _, position, _ ->
            when (position) {
                // 0: take a photo, 1: pick from the album; permissions are explained before being requested
                0 -> {
                    // Taking a photo needs both camera and write-storage permission. The "TAKE"
                    // extra is passed to ImageGridActivity.
                    if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        val intent = Intent(this, ImageGridActivity::class.java)
                        intent.putExtra("TAKE", true)
                        startActivityForResult(intent, AppConfig.cameraRequestCode)
                    } else {
                        ConfirmDialog.Builder().setTitle("温馨提示")
                            .setCancelButton("取消", R.color.color_050505)
                            .setConfirmButton("下一步", R.color.color_0095FF)
                            .setMessage("APP需要访问您的相机和储存的图片（文件），拍照后用于人脸上传/修改。")
                            .setOnClickListener(object : BaseDialogFragment.DialogItemClickListener {
                                // The permission request starts only after the "dialogConfirm"
                                // tag; cancelling or denying leaves the screen unchanged.
                                override fun onDialogItemClick(tag: String, data: Intent) {
                                    if (tag == "dialogConfirm") {
                                        com.haoge.easyandroid.easy.EasyPermissions.create(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .callback { granted ->
                                                if (granted) {
                                                    val intent = Intent(this@InfoAct, ImageGridActivity::class.java)
                                                    intent.putExtra("TAKE", true)
                                                    startActivityForResult(intent, AppConfig.cameraRequestCode)
                                                }
                                            }.request(this@InfoAct)
                                    }
                                }
                            }).build().show(supportFragmentManager, "")
                    }
                }

                1 -> {
                    // Picking from the album needs only read-storage permission.
                    if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        startActivityForResult(intentFor<ImageGridActivity>(), AppConfig.cameraRequestCode)
                    } else {
                        ConfirmDialog.Builder().setTitle("温馨提示")
                            .setCancelButton("取消", R.color.color_050505)
                            .setConfirmButton("下一步", R.color.color_0095FF)
                            .setMessage("APP需要访问您储存的照片（文件），用于人脸上传/修改。")
                            .setOnClickListener(object : BaseDialogFragment.DialogItemClickListener {
                                override fun onDialogItemClick(tag: String, data: Intent) {
                                    if (tag == "dialogConfirm") {
                                        com.haoge.easyandroid.easy.EasyPermissions.create(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .callback { granted ->
                                                if (granted) {
                                                    startActivityForResult(intentFor<ImageGridActivity>(), AppConfig.cameraRequestCode)
                                                }
                                            }.request(this@InfoAct)
                                    }
                                }
                            }).build().show(supportFragmentManager, "")
                    }
                }
            }
        }, AppConfig.avatarOptions, this)
    }


    /**
     * Sends faceUpload as JSON. Loading stays visible until updateUserInfo finishes or one of the
     * failure branches here hides it.
     */
    private fun uploadFace(face: UploadImage, name: String) {
        ViseHttp.RETROFIT().create(ApiService::class.java).addFace(
            RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(face))
        ).compose(ApiTransformer.norTransformer()).subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<FaceId>>() {
            override fun onFail(code: Int, msg: String?) {
                hideLoading()
                EasyToast.DEFAULT.show(msg)
            }

            override fun onSuccess(t: ResultBaseBean<FaceId>?) {
                if (t!!.isSuccess()) {
                    // The server-assigned faceId becomes the face field, and enclosureId comes
                    // from the stored House, so a House must already be saved before a face is
                    // submitted.
                    updateUserInfo(UserInfo(personName = name, face = t.data.faceId, enclosureId = EasySharedPreferences.load(House::class.java).enclosureId))
                } else {
                    hideLoading()
                    EasyToast.DEFAULT.show(t.msg ?: "请求失败")
                }
            }
        }))
    }

    /**
     * Uses only the first picked item. A null list leaves facePath, faceUpload and hasPickedFace
     * as they were.
     */
    private fun onImagesPicked(list: ArrayList<ImageItem>?) {
        if (list != null) {
            facePath = list[0].path
            // The bitmap is decoded from the picked path and passed through compressToLimit with a
            // limit argument of 200 before being encoded for upload.
            val compressed = BitmapUtils.INSTANCE.compressToLimit(BitmapUtils.INSTANCE.decodeFile(facePath!!), 200)
            ivIcon.setImageBitmap(BitmapUtils.INSTANCE.compressToLimit(BitmapUtils.INSTANCE.decodeFile(facePath!!), 200))
            //本地人脸
            faceUpload.face = BitmapUtils.INSTANCE.bitmapToBase64(compressed)
            hasPickedFace = true
        }
    }

    /**
     * Counts as success only when the response code is "RESP0000". Empty or null name and face
     * fields in user do not overwrite the stored values, so a name-only update keeps the stored
     * face URL.
     */
    fun updateUserInfo(user: UserInfo) {
        ViseHttp.RETROFIT().create(ApiService::class.java).updateUserInfo(RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(user)))
            .compose(ApiTransformer.norTransformer()).subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<UserInfo>>() {
                override fun onSuccess(t: ResultBaseBean<UserInfo>?) {
                    hideLoading()
                    if (t != null && t.code == "RESP0000") {
                        val userinfo = EasySharedPreferences.load(UserInfo::class.java)
                        if (!user.personName.isNullOrEmpty()) {
                            userinfo.personName = user.personName
                        }
                        if (!user.face.isNullOrEmpty()) {
                            // The stored face becomes a full URL: faceId "abc" gives apiBaseUrl +
                            // "v1/image/1/abc".
                            userinfo.face = AppConfig.apiBaseUrl + "v1/image/1/" + user.face
                        }
                        // Normalizes the server value: 1 stays 1, and any other value becomes 0.
                        userinfo.photoCheck = if (t.data.photoCheck == 1) 1 else 0
                        // The event carries the merged face and name and is posted before apply
                        // saves them.
                        Bus.send(UpdateFaceAndNameEvent(userinfo.face, userinfo.personName))

                        userinfo.apply()
                        // The screen closes only on success; failures keep it open so the user can
                        // submit again.
                        finish()
                    } else {
                        // If the response itself is null, the toast is shown with a null message.
                        EasyToast.DEFAULT.show(t?.msg)
                    }
                }

                override fun onFail(code: Int, msg: String?) {
                    hideLoading()
                    EasyToast.DEFAULT.show(msg)
                }
            }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result code 1004 is read only with cameraRequestCode under "extra_result_items", and
        // 1005 only with albumRequestCode under "extra_image_items"; any other result code, such
        // as a cancel, is ignored.
        when (resultCode) {
            1004 -> {
                if (data != null && requestCode == AppConfig.cameraRequestCode) {
                    onImagesPicked(data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>?)
                }
            }
            1005 -> {
                if (data != null && requestCode == AppConfig.albumRequestCode) {
                    onImagesPicked(data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>?)
                }
            }
        }
    }


}
