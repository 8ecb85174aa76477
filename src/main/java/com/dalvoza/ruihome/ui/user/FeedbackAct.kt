/*
 * Shows a feedback form with a text box, a contact field and a horizontal strip of up to three
 * photos, then submits them to the server. The photoList field is shared by the adapter, the
 * picker and preview results, and the upload step, and it ends with an add-photo placeholder
 * whenever there are fewer than three photos. On submit, each real photo is compressed and
 * uploaded one by one to get an image id. Once every id has arrived, the ids are joined and sent
 * along with the text; with no photos the text is sent straight away.
 */
package com.dalvoza.ruihome.ui.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import com.lzy.imagepicker.bean.ImageItem
import com.lzy.imagepicker.ui.ImageGridActivity
import com.lzy.imagepicker.ui.ImagePreviewDelActivity
import com.dalvoza.ruihome.R
import com.dalvoza.ruihome.base.BaseMvpActivity
import com.dalvoza.ruihome.base.baseadapter.RecyclerViewUtils
import com.dalvoza.ruihome.bean.ImageId
import com.dalvoza.ruihome.bean.PhotoBean
import com.dalvoza.ruihome.bean.ResultBaseBean
import com.dalvoza.ruihome.bean.UploadPhoto
import com.dalvoza.ruihome.utils.ApiService
import com.dalvoza.ruihome.utils.AppConfig
import com.dalvoza.ruihome.utils.BitmapUtils
import com.dalvoza.ruihome.utils.DialogHelper
import com.dalvoza.ruihome.utils.ImagePickerConfig
import com.dalvoza.ruihome.utils.RequestBodyUtil
import com.dalvoza.ruihome.utils.SimpleTextWatcher
import com.haoge.easyandroid.easy.EasyLog
import com.haoge.easyandroid.easy.EasyToast
import com.vise.xsnow.common.GsonUtil
import com.vise.xsnow.http.ViseHttp
import com.vise.xsnow.http.callback.ACallback
import com.vise.xsnow.http.core.ApiTransformer
import com.vise.xsnow.http.exception.ApiException
import com.vise.xsnow.http.request.RetrofitRequest
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.act_feedback.*

/**
 * 意见反馈
 */
class FeedbackAct : BaseMvpActivity() {

    // Created in initData before bindEvent runs, because bindEvent sets the item click listener on
    // it.
    private lateinit var photoAdapter: PhotoAdapter
    // Starts as just the add-photo placeholder, so an empty form shows only the add button at
    // position 0.
    private var photoList = arrayListOf(PhotoBean(true, null))
    // Collects server image ids as uploads succeed; its size is compared with the number of real
    // photos to decide when to submit.
    private var uploadPhotoIdList: MutableList<String> = ArrayList()

    //点击监听
    private fun bindEvent() {
        ivBack.setOnClickListener { finish() }

        //编辑内容输入监听
        etContent.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onAfterTextChanged(editable: Editable?) {
                //内容设置完成后修改提交按钮颜色
                tvSubmits.setBackgroundResource(if (editable != null && editable.toString().isNotEmpty()) R.drawable.btn_submit_blue else R.drawable.btn_submit_grey)
                //根据输入的文字内容动态显示底部的文字信息
                if (editable != null && editable.isEmpty().not()) {
                    // For example, with 150 characters entered the counter reads
                    // 已输入150个字，还可以再输入250个字; at 400 or more only the count is shown.
                    val len = editable.length
                    val contentLengthString = if (len < 400) "已输入" + len + "个字，还可以再输入" + (400 - len) + "个字" else "已输入" + len + " 个字"
                    tv_contentLength.text = contentLengthString
                } else {
                    tv_contentLength.text = "最多输入400字"
                }
            }
        })

        // The placeholder is always last, so the position of a real photo in photoList is also its
        // index in the preview list built below.
        photoAdapter.setOnItemClickListener { parent, view, position, id ->
            if (position < photoList.size) {
                //点击添加图片按钮
                val contentItem = photoList.get(position)
                // The placeholder is the only bean with isAddPhoto set, so this branch opens the
                // source picker.
                if (contentItem.isAddPhoto) {
                    //提供相机或相册选择
                    showPhotoPicker()
                } else {
                    //点击查看图片
                    val imageItems = ArrayList<ImageItem?>()
                    for (item in photoList) {
                        if (!item.isAddPhoto) {
                            imageItems.add(item.imageItem)
                        }
                    }
                    // The preview screen reports back with AppConfig.cropRequestCode, and
                    // onActivityResult then rebuilds the list from the photos that are left.
                    val intent = Intent(this@FeedbackAct, ImagePreviewDelActivity::class.java)
                    intent.putExtra("selected_image_position", position)
                    intent.putExtra("extra_from_items", true)
                    intent.putExtra("extra_image_items", imageItems)
                    startActivityForResult(intent, AppConfig.cropRequestCode)
                }
            }
        }

        //点击提交按钮,若编辑框内容为空,不响应点击
        tvSubmits.setOnClickListener {
            // Blank or whitespace-only text does nothing, even though the button colour only
            // checks for non-empty text.
            if (etContent.text.toString().trim().isNotEmpty()) {
                //如果有图片，先上传图片
                if (photoList.size > 1) {//除添加按钮外还有照片
                    // Cleared so that ids from an earlier failed or partial attempt don't count
                    // towards the completion check.
                    uploadPhotoIdList.clear()
                    uploadPhotos()
                } else doSubmit("") //无图片直接提交反馈
            }
        }
    }

    //弹出对话框，选择从相册还是相机获取图片
    private fun showPhotoPicker() {
        // Both choices open the same grid activity under cameraRequestCode; the camera option only
        // adds the TAKE extra.
        DialogHelper.showSelectDialog({ parent, view, position, id ->
            if (position == 0) {
                //点击第一项是相机
                startActivityForResult(Intent(this@FeedbackAct, ImageGridActivity::class.java).putExtra("TAKE", true), AppConfig.cameraRequestCode)
            } else if (position == 1) {
                //点击第二项是从相册选择
                startActivityForResult(Intent(this@FeedbackAct, ImageGridActivity::class.java), AppConfig.cameraRequestCode)
            }
        }, AppConfig.avatarOptions, this)
    }

    //上传图片
    private fun uploadPhotos() {
        // The loading indicator is hidden on failure here; on success it stays up through
        // doSubmit.
        showLoading()
        // The filter and the flatMap mapping run on the io thread after observeOn, so compression
        // stays off the main thread. Because flatMap merges the inner uploads, results can arrive
        // in completion order rather than list order.
        Observable.fromIterable(photoList)
                .observeOn(Schedulers.io())
                .filter(ValidPhotoFilter())
                .flatMap(PhotoCompressUploader())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<ImageId>>() {
                    // With Rx error rules, one failed compression or upload ends the whole stream,
                    // and the remaining results are not delivered.
                    override fun onFail(code: Int, msg: String?) {
                        hideLoading()
                        EasyToast
                                .DEFAULT
                                .show(msg)
                        EasyLog.DEFAULT.e("fail = code = $code ||| msg = $msg ")
                    }

                    override fun onSuccess(result: ResultBaseBean<ImageId>?) {
                        EasyLog.DEFAULT.e("code = ${result!!.code} ||| msg = ${result.msg} ||| data = ${result.data}")
                        // onSuccess runs once per uploaded photo. With two photos, the first id
                        // brings the list to size 1 of 2, and the second reaches 2 and triggers
                        // the submit.
                        uploadPhotoIdList.add(result.data.imageId)
                        //所有图片上传完毕后提交
                        if (uploadPhotoIdList.size == photoList.count { !it.isAddPhoto }) {
                            //将imageIds连接成一个字符串，","分开
                            val imageIds = TextUtils.join(",", uploadPhotoIdList)
                            doSubmit(imageIds)

                        }
                    }

                }))
    }

    //提交
    private fun doSubmit(imgIds: String) {
        // imgIds is an empty string when there are no photos, or the comma-joined ids, for example
        // "a,b".
        showLoading()

        val suggestContent = etContent.text.toString().trim()
        val contactInfo = etContact.text.toString().trim()
        (ViseHttp
                .RETROFIT()
                .baseUrl(AppConfig.apiBaseUrl) as RetrofitRequest)
                .create(ApiService::class.java)
                .insertSuggestion(suggestContent, imgIds, contactInfo)
                .compose(ApiTransformer.norTransformer())
                .subscribe(ApiCallbackSubscriber(object : ACallback<ResultBaseBean<String>>() {
                    override fun onSuccess(bean: ResultBaseBean<String>?) {
                        hideLoading()
                        // Only a response code of "0" counts as success; it closes the screen,
                        // while any other code keeps the form so the user can try again.
                        if (bean?.code == "0") {
                            EasyToast
                                    .DEFAULT
                                    .show("提交成功")
                            finish()
                        } else {
                            EasyToast
                                    .DEFAULT
                                    .show("提交失败")
                        }
                    }

                    override fun onFail(code: Int, msg: String?) {
                        hideLoading()
                        EasyToast
                                .DEFAULT
                                .show(msg)
                    }

                }))
    }

    //预览删除后返回，替换列表
    private fun replacePhotos(imageItems: ArrayList<ImageItem>?) {
        if (imageItems != null) {
            // The preview result is the full set of photos left after deletions, so the list is
            // rebuilt from it rather than edited.
            photoList.clear()
            //将新的图片添加进列表
            for (item in imageItems) {
                photoList.add(PhotoBean(false, item))
            }

            // With three photos left there is no add button. Deleting one leaves two, so the
            // placeholder is appended to give [p1, p2, add].
            if (photoList.size < 3) {
                //添加添加图标进列表
                photoList.add(PhotoBean(true, null))
            }
            photoAdapter.setItems(photoList)
        }
    }

    //原基础上添加图片
    private fun appendPickedImages(imageItems: ArrayList<ImageItem>?) {
        if (imageItems != null) {
            //将新的图片添加进列表
            val item = imageItems[0]
            // Only the first picked item is used, and it goes in just before the last element, the
            // placeholder. Starting from [add], three picks give [p1, add], then [p1, p2, add],
            // then [p1, p2, p3, add].
            photoList.add(photoList.size - 1, PhotoBean(false, item))
            // At size 4 the list holds three photos plus the placeholder, so the entry equal to a
            // new placeholder bean is removed, leaving [p1, p2, p3].
            if (photoList.size > 3) {
                //如果超出最大上传图片数量则将结尾的部分添加按钮去除
                photoList.remove(PhotoBean(true, null))
            }
            photoAdapter.setItems(photoList)
        }
    }

    override fun getLayoutId(): Int = R.layout.act_feedback

    override fun initData(savedInstanceState: Bundle?) {
        // Picker settings are applied before any picker can be opened from this screen.
        ImagePickerConfig.disableCropAndGif()
        photoAdapter = PhotoAdapter(this)
        photoAdapter.setItems(photoList)
        RecyclerViewUtils.initHorizontalList(rvPhoto, photoAdapter)
        bindEvent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The branch is chosen by resultCode and then checked against the matching requestCode, so
        // a result from one screen is not handled as the other.
        when (resultCode) {
            1004 -> {
                //添加图片返回
                if (data != null && requestCode == AppConfig.cameraRequestCode) {
                    val images = data.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>?
                    appendPickedImages(images)
                }
            }
            1005 -> {
                //预览删除后返回
                if (data != null && requestCode == AppConfig.cropRequestCode) {
                    val images = data.getSerializableExtra("extra_image_items") as ArrayList<ImageItem>?
                    replacePhotos(images)
                }
            }
        }
    }

    //过滤照片类型为添加类型的bean
    private class ValidPhotoFilter : Predicate<PhotoBean> {
        /**
         * Drops the add-button bean and any bean without an image, so only real photos are
         * compressed and counted against uploadPhotoIdList.
         */
        override fun test(photoBean: PhotoBean): Boolean {
            return !photoBean.isAddPhoto && photoBean.imageItem != null
        }
    }

    // Maps each photo to its own upload Observable for flatMap; the compression happens inside
    // apply, on whatever thread emits the photo.
    private class PhotoCompressUploader : Function<PhotoBean, Observable<ResultBaseBean<ImageId>>> {
        override fun apply(t: PhotoBean): Observable<ResultBaseBean<ImageId>> {
            return compressAndUpload(t)
        }

        //逐个上传图片
        fun compressAndUpload(photoBean: PhotoBean): Observable<ResultBaseBean<ImageId>> {
            //图片压缩转base64
            val compressBase64 = try {
                // Any exception in reading, compressing or encoding, including a missing path, is
                // caught below and turned into an empty string.
                val imgPath = photoBean.imageItem!!.path
                EasyLog.DEFAULT.d(imgPath)
                val bitmap = BitmapUtils.INSTANCE.compressToLimit(BitmapUtils.INSTANCE.decodeFile(imgPath), 200)
                BitmapUtils.INSTANCE.bitmapToBase64(bitmap)
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            // An empty result becomes an error Observable with ApiException code 1, which ends the
            // stream and reaches onFail in uploadPhotos.
            if (compressBase64.isNullOrEmpty()) {
                return Observable.error(ApiException(Exception("图片压缩失败,提交失败"), 1))
            } else {
                //逐个上传图片
                val uploadPhoto = UploadPhoto(compressBase64)
                // The base64 image is wrapped in UploadPhoto, turned into JSON with Gson and sent
                // as the request body to addPhoto.
                var observable: Observable<ResultBaseBean<ImageId>> =
                        (ViseHttp
                                .RETROFIT()
                                .baseUrl(AppConfig.apiBaseUrl) as RetrofitRequest)
                                .create(ApiService::class.java)
                                .addPhoto(RequestBodyUtil
                                        .getRequestBody(GsonUtil
                                                .gson()
                                                .toJson(uploadPhoto)))
                                .compose(ApiTransformer.norTransformer())

                return observable
            }
        }
    }
}
