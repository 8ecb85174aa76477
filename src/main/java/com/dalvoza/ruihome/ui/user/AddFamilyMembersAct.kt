/*
 * Screen for adding a new family member, or editing one passed in under the "main" extra, with a
 * name and a face photo. initData works out the enclosure and project name, fills the form in edit
 * mode and wires the clicks. A picked image comes back through onActivityResult, is compressed and
 * sent as base64 through the presenter. The face id that arrives through onFaceIdReceived enables
 * submission. Submitting calls addFamily or updateFamily on FamilyPresenter; both success
 * callbacks close the screen, and the add path first raises the cached family count.
 */
package com.dalvoza.ruihome.ui.user

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Editable
import android.view.View
import com.bumptech.glide.Glide
import com.haoge.easyandroid.easy.EasySharedPreferences
import com.haoge.easyandroid.easy.EasyToast
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.bean.AddFamily
import com.dalvoza.ruihome.bean.EnclosureList
import com.dalvoza.ruihome.bean.House
import com.dalvoza.ruihome.bean.UploadImage
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.utils.BitmapUtils
import com.dalvoza.ruihome.utils.DialogHelper
import com.dalvoza.ruihome.utils.ImagePickerConfig
import com.dalvoza.ruihome.utils.JsonUtils
import com.dalvoza.ruihome.utils.SimpleTextWatcher
import com.vise.xsnow.common.GsonUtil
import kotlinx.android.synthetic.main.act_add_family_members.*
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.sdk27.coroutines.onClick

class AddFamilyMembersAct : BaseMvpActivity(), FamilyView {
    override fun getLayoutId() = R.layout.act_add_family_members
    override fun getModules() = arrayOf(presenter)

    private val presenter: FamilyPresenter = FamilyPresenter(this)
    /**
     * Non-null only in edit mode; every add-versus-edit branch below keys on this field.
     */
    private var family: AddFamily? = null
    private var enclosureId: Long? = null
    private var projectName: String? = null
    private val uploadImage = UploadImage()
    /**
     * Set only by onFaceIdReceived; in add mode submission stays disabled until it is non-null.
     */
    var faceId: Long? = null
        private set
    private var imagePath: String? = null

    override fun onAddSuccess() {
        // 更新本地缓存中对应楼院的家庭数量
        enclosureId?.let { eid ->
            val localJson = EasySharedPreferences.load(EnclosureList::class.java).enclosureListString
            // With no cached list nothing changes; if no House matches, the list is written back
            // unchanged.
            if (localJson != null) {
                val list = JsonUtils.fromJsonList(localJson, Array<House>::class.java)
                for (h in list) {
                    if (h.enclosureId == eid) {
                        // Only the first House with the matching enclosureId is counted, so a
                        // count of 3 becomes 4 exactly once.
                        h.familyNum = h.familyNum + 1
                        break
                    }
                }
                // The whole list is serialized back to JSON and saved with apply().
                EasySharedPreferences.load(EnclosureList::class.java).apply {
                    enclosureListString = GsonUtil.gson().toJson(list)
                }.apply()
            }
        }
        finish()
    }

    override fun onUpdateSuccess() {
        finish()
    }

    override fun initData(bundle: Bundle?) {
        family = intent.getParcelableExtra("main")
        // A missing extra yields the default -1, which triggers the cached-House fallback below.
        enclosureId = intent.getLongExtra("enclosureId", -1)
        projectName = intent.getStringExtra("projectName")

        // enclosureId 为空或未传（-1），或者 projectName 为空时，从本地缓存的房屋信息中读取
        if (enclosureId == null || enclosureId == -1L || projectName.isNullOrEmpty()) {
            // Both values are replaced together from the cached House, even when only one of them
            // was missing.
            enclosureId = EasySharedPreferences.load(House::class.java).enclosureId
            projectName = EasySharedPreferences.load(House::class.java).getProjectFullName()
        }
        tvProjectName.text = projectName

        if (family == null) {
            tvTitle.text = "添加家属资料"
        } else {
            tvTitle.text = "修改家属资料"
            // 使用 Glide 加载头像
            Glide.with(applicationContext)
                .load(family?.familyPhoto)
                .error(R.mipmap.ic_def)
                .into(ivFace)
            tvselect.text = family?.familyName
            // The hint shows only while checkFlag is 1, the same state in which the photo click
            // below is refused.
            tvCheckHint.visibility = if (family?.checkFlag == 1) View.VISIBLE else View.GONE
        }

        ImagePickerConfig.initImagePicker()
        titleLayout.setLeftIconfinishActivity(this)
        updateSubmitState()

        clHead.onClick {
            if (family?.checkFlag == 1) {
                EasyToast.DEFAULT.show("照片正在审核中")
            } else {
                DialogHelper.showSelectDialog({ _, _, position, _ ->
                    when (position) {
                        // Position 0 opens the picker with the TAKE flag and position 1 opens it
                        // plainly; both use cameraRequestCode.
                        0 -> startActivityForResult(intentFor<ImageGridActivity>("TAKE" to true), AppConfig.cameraRequestCode)
                        1 -> startActivityForResult(intentFor<ImageGridActivity>(), AppConfig.cameraRequestCode)
                    }
                }, AppConfig.avatarOptions, this@AddFamilyMembersAct)
            }
        }

        cl.onClick {
            DialogHelper.showEditDialog(tvselect, activity = this@AddFamilyMembersAct)
        }

        btOk.onClick {
            // Used only on the add path, carrying the trimmed name, the current faceId and the
            // resolved enclosureId.
            val addFamily = AddFamily(familyName = tvselect.text.toString().trim(), faceId = faceId, enclosureId = enclosureId)
            if (family == null) {
                presenter.addFamily(addFamily)
            } else {
                val userName = tvselect.text.toString().trim()
                // Edit mode changes the passed-in object: a blank name keeps the old familyName,
                // and a null faceId keeps the old face id.
                val entity = family!!
                if (userName.isNotEmpty()) {
                    entity.familyName = userName
                }
                if (faceId != null) {
                    entity.faceId = faceId
                }
                presenter.updateFamily(entity)
            }
        }

        tvselect.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onAfterTextChanged(s: Editable?) {
                updateSubmitState()
            }
        })
    }

    override fun onFaceIdReceived(faceId: Long?) {
        this.faceId = faceId
        updateSubmitState()
    }

    private fun updateSubmitState() {
        val name = tvselect.text.toString().trim()
        // Edit mode needs only a name, while add mode also needs a faceId; for example, name "Li"
        // with faceId null leaves the button disabled.
        val faceReady = (family != null) || (family == null && faceId != null)
        btOk?.isEnabled = name.isNotEmpty() && faceReady
    }

    private fun showPickedImage(images: ArrayList<ImageItem>?) {
        if (images != null) {
            // Only the first picked item is used.
            imagePath = images[0].path
            ivFace.setImageBitmap(
                BitmapUtils.INSTANCE.compressToLimit(
                    BitmapUtils.INSTANCE.decodeFile(imagePath!!),
                    200
                )
            )
            //将图片转换为base64字符串帮传递服务器
            val bitmap: Bitmap =
                BitmapUtils.INSTANCE.compressToLimit(BitmapUtils.INSTANCE.decodeFile(imagePath!!), 200)
            val base64: String = BitmapUtils.INSTANCE.bitmapToBase64(bitmap)
            uploadImage.face = base64
            // uploadImage is a single shared instance whose face field is overwritten on every
            // pick.
            presenter?.uploadFace(uploadImage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val images: ArrayList<ImageItem>
        // Result 1004 is accepted only with cameraRequestCode and reads extra_result_items;
        // otherwise only result 1005 with albumRequestCode is accepted, reading extra_image_items.
        // Any other combination, null data or a missing list returns without changing anything.
        if (resultCode == 1004) {
            if (data == null || requestCode != AppConfig.cameraRequestCode) {
                return
            }
            images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>? ?: return
        } else {
            if (resultCode != 1005 || data == null || requestCode != AppConfig.albumRequestCode) {
                return
            }
            images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>? ?: return
        }
        showPickedImage(images)
    }
}
