/*
 * Declares the backend's HTTP endpoints as a Retrofit interface. Each method returns an RxJava
 * Observable of a ResultBaseBean carrying the typed payload. GET endpoints send their arguments as
 * query parameters named by the annotations, not by the Java parameter names. POST endpoints take
 * a caller-built RequestBody. The nested ApiServiceDefaults class holds static helpers that fill
 * omitted arguments according to a bit mask and then delegate to the matching interface method.
 */
package com.dalvoza.ruihome.utils;

import com.ruixun.pushlib.PushUtil;
import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.Device;
import com.dalvoza.ruihome.bean.Enclosure;
import com.dalvoza.ruihome.bean.EnclosureInfo;
import com.dalvoza.ruihome.bean.FaceId;
import com.dalvoza.ruihome.bean.ImageCode;
import com.dalvoza.ruihome.bean.ImageId;
import com.dalvoza.ruihome.bean.ProjectConfigEntity;
import com.dalvoza.ruihome.bean.ProjectNum;
import com.dalvoza.ruihome.bean.QRCode;
import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.ResData;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.Token;
import com.dalvoza.ruihome.bean.UserCallSetBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.bean.VisitorInfo;

import java.util.ArrayList;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface for the backend; every call returns a Observable wrapping a ResultBaseBean, and
 * relative paths resolve against the base URL while paths starting with "/" replace its path part.
 */
public interface ApiService {

    // 用户的设备列表
    @GET("app/1.1/device/listByUser")
    Observable<ResultBaseBean<ArrayList<Device>>> listDevicesByUser(@Query("personCode") long personCode, @Query("projectId") long projectId);

    // 获取sip呼叫账号
    @GET("api/encrypts/user/getSIPNo")
    Observable<ResultBaseBean<SipInfo>> getSipNoByUser(@Query("userCode") long userCode);

    // 注册用户人脸接口
    @POST("app/1.1/face/add")
    Observable<ResultBaseBean<FaceId>> addFace(@Body RequestBody body);

    // 新增用户家人
    @POST("/app/1.1/family/add")
    Observable<ResultBaseBean<String>> addFamily(@Body RequestBody body);

    // 更新用户家人
    @POST("/app/1.1/family/update")
    Observable<ResultBaseBean<String>> updateFamily(@Body RequestBody body);

    // 获取家人列表
    @GET("/app/1.1/family/list/encode")
    Observable<ResultBaseBean<ArrayList<AddFamily>>> listFamilies(@Query("enclosureId") long enclosureId);

    // 获取sip呼叫账号
    @GET("/api/encrypts/device/getSIPNo")
    Observable<ResultBaseBean<SipInfo>> getSipNoByDevice(@Query("deviceCode") String deviceCode);

	// 上传推送平台和目标
	@GET("api/user/uploadRxSipPlatformTarget")
	Observable<ResultBaseBean<String>> uploadPushToken(
		@Query("sipCode") String sipCode,
		@Query("platform") String platform,
		@Query("target") String target
	);

    // 控制设备
    @POST("app/1.1/device/sendCommand")
    Observable<ResultBaseBean<String>> sendDeviceCommand(@Body RequestBody body);

    // 发送短信验证码
    @POST("app/1.1/auth/sendSMSAuthCode")
    Observable<ResultBaseBean<String>> sendSmsAuthCode(@Body RequestBody body);

    // 通过短信验证码修改密码
    @POST("app/1.1/auth/updatePasswordByAuthCode")
    Observable<ResultBaseBean<String>> updatePasswordByAuthCode(@Body RequestBody body);

    // 获取二维码
    @POST("app/1.1/qrCode/getCode")
    Observable<ResultBaseBean<QRCode>> getQrCode(@Body RequestBody body);

    // 通行请求
    @POST("app/1.1/access/pass")
    Observable<ResultBaseBean<String>> accessPass(@Body RequestBody body);

    // 上传照片
    @POST("api/photo/add")
    Observable<ResultBaseBean<ImageId>> addPhoto(@Body RequestBody body);

    // 根据id获取访客记录
    @GET("app/1.1/visitorRecord/get/encode")
    Observable<ResultBaseBean<VisitorInfo>> getVisitorRecord(@Query("visitorRecordId") long visitorId);

    // 新增访客记录
    @POST("app/1.1/IOSAddVisitorRecord")
    Observable<ResultBaseBean<Token>> addVisitorRecord(@Body RequestBody body);

    // 编辑访客记录
    @POST("app/1.1/visitorRecord/update")
    Observable<ResultBaseBean<Token>> updateVisitorRecord(@Body RequestBody body);

	// 获取用户呼叫设置
	@GET("api/user/getUserCallSet")
	Observable<ResultBaseBean<UserCallSetBean>> getUserCallSet(
		@Query("empId") Long empId,
		@Query("spacialOrgCode") String spacialOrgCode,
		@Query("time") Long time
	);

	// 更新用户呼叫设置
	@GET("api/user/updateUserCallSet")
	Observable<ResultBaseBean<String>> updateUserCallSet(
		@Query("empId") long empId,
		@Query("spacialOrgCode") String spacialOrgCode,
		@Query("appCall") int appCall,
		@Query("phoneCall") int phoneCall,
		@Query("time") Long time
	);

    // 查询项目信息
    @GET("api/project/getProjectNum")
    Observable<ResultBaseBean<ProjectNum>> getProjectNum(@Query("projectCode") String projectCode);

	/**
	 * The project id goes out as a String here, while listDevicesByUser sends a numeric projectId.
	 */
	@GET("api/project/selectConfig")
	Observable<ResultBaseBean<ProjectConfigEntity>> selectProjectConfig(
		@Query("projectId") String projectId
	);

    // 提意见
    @GET("api/suggestion/insert")
    Observable<ResultBaseBean<String>> insertSuggestion(
            @Query("content") String content,
            @Query("photo") String photo,
            @Query("telephone") String telephone
    );

    // 获取图形验证码
    @Headers({ "Content-Type:image/png; " +
            "charset=utf-8" })
    @GET("app/1.1/getVerifyCode")
    Observable<ResultBaseBean<ImageCode>> getVerifyCode();

    // 用户手机号＋验证码-登录
    @POST("app/1.1/auth/login/telphone-encode")
    Observable<ResultBaseBean<Token>> loginByTelephone(@Body RequestBody body);

    // 用户手机号-登录
    @POST("app/1.1/auth/login/telphoneNoCode-encode")
    Observable<ResultBaseBean<Token>> loginByTelephoneNoCode(@Body RequestBody body);

    // 修改密码
    @POST("app/1.1/auth/updatePassword")
    Observable<ResultBaseBean<String>> updatePassword(@Body RequestBody body);

    // 获取登录人信息
    @GET("app/1.1/person/getEncodeUserInfo")
    Observable<ResultBaseBean<UserInfo>> getUserInfo();

    // 根据房间编码查询楼栋信息
    @GET("app/1.1/enclosure/getBuildingByhouse")
    Observable<ResultBaseBean<EnclosureInfo>> getBuildingByHouse(@Query("enclosureCode") String enclosureCode);

    // 编辑用户信息
    @POST("app/1.1/person/update/encode")
    Observable<ResultBaseBean<UserInfo>> updateUserInfo(@Body RequestBody body);

    // 分页获取访客记录列表
	@GET("app/1.1/visitorRecord/list-encode")
	Observable<ResultBaseBean<RecordList>> visitorList(
		@Query("acceptDepart") long acceptDepart,
		@Query("pageNo") int pageNo,
		@Query("pageSize") int pageSize
	);

    // 获取区域列表
	@GET("app/1.1/enclosure/list")
	Observable<ResultBaseBean<ArrayList<Enclosure>>> getListByPerson(
		@Query("projectId") long projectId,
		@Query("parentId") long parentId,
		@Query("isGetAll") int isGetAll
	);

	/**
	 * Lists enclosures by project code and parent id, returning the same Enclosure list type as
	 * getListByPerson, which is keyed by numeric project id instead.
	 */
	@GET("api/enclosure/getRxEnclosureListByStep")
	Observable<ResultBaseBean<ArrayList<Enclosure>>> listRxEnclosuresByStep(
		@Query("projectCode") String code,
		@Query("parentId") long parentId
	);

	/**
	 * The server receives telphone, fromTime, leaveTime, acceptDepart and visitorType, whatever
	 * the Java parameters are called, and the result arrives as a ResData payload.
	 */
	@GET("visitor/VisitorRecordRepeatCheck")
	Observable<ResultBaseBean<ResData>> visitorRecordRepeatCheck(
		@Query("telphone") String phone,
		@Query("fromTime") String start,
		@Query("leaveTime") String end,
		@Query("acceptDepart") long id,
		@Query("visitorType") int type
	);

	// 默认参数的实现，mask 的各位表示哪些参数取默认值
	final class ApiServiceDefaults {
		/**
		 * Bits 1, 2 and 4 of mask select defaults for projectId, parentId and isGetAll in that
		 * order. For example, mask 6 keeps the caller's projectId, sends parentId -1 and isGetAll
		 * 0.
		 */
		public static Observable getListByPerson$default(
			ApiService service,
			long projectId,
			long parentId,
			int isGetAll,
			int mask,
			Object handler
		) {
			// Every helper rejects a non-null handler before reading the mask, so it can only be
			// used for direct calls.
			if (handler != null) {
				throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getListByPerson");
			}
			if ((mask & 1) != 0) {
				// Used only when bit 1 is set; otherwise the caller's projectId passes through
				// unchanged.
				projectId = 1L;
			}

			if ((mask & 2) != 0) {
				parentId = -1L;
			}

			if ((mask & 4) != 0) {
				isGetAll = 0;
			}

			// Returns the raw Observable from the interface call, so callers receive an untyped
			// stream.
			return service.getListByPerson(projectId, parentId, isGetAll);
		}

		/**
		 * acceptDepart has no default, so bit 1 is ignored. With mask 6 the request asks for page
		 * 1 with 10 rows.
		 */
		public static Observable visitorList$default(
			ApiService service,
			long acceptDepart,
			int pageNo,
			int pageSize,
			int mask,
			Object handler
		) {
			if (handler != null) {
				throw new UnsupportedOperationException(
					"Super calls with default arguments not supported in this target, function: visitorList"
				);
			}
			if ((mask & 2) != 0) {
				pageNo = 1;
			}

			if ((mask & 4) != 0) {
				pageSize = 10;
			}

			return service.visitorList(acceptDepart, pageNo, pageSize);
		}

		/**
		 * Only bit 2 is honoured, defaulting platform from PushUtil.getPlatform(). sipCode and
		 * target are always sent as given.
		 */
		public static Observable uploadPushToken$default(
			ApiService service,
			String sipCode,
			String platform,
			String target,
			int mask,
			Object handler
		) {
			if (handler != null) {
				throw new UnsupportedOperationException(
					"Super calls with default arguments not supported in " +
						"this target, function: uploadPushToken"
				);
			}
			if ((mask & 2) != 0) {
				// The platform value is fetched at call time, not cached, so each defaulted call
				// asks PushUtil again.
				platform = PushUtil.getPlatform();
			}

			return service.uploadPushToken(sipCode, platform, target);
		}

		/**
		 * Only bit 16, the fifth parameter, has a default: type becomes 0. The other bits have no
		 * effect, and phone, times and id are passed through.
		 */
		public static Observable visitorRecordRepeatCheck$default(
			ApiService service,
			String phone,
			String start,
			String end,
			long id,
			int type,
			int mask,
			Object handler
		) {
			if (handler != null) {
				throw new UnsupportedOperationException(
					"Super calls with default arguments not supported in this " +
						"target, function: visitorRecordRepeatCheck"
				);
			}
			if ((mask & 16) != 0) {
				type = 0;
			}

			return service.visitorRecordRepeatCheck(phone, start, end, id, type);
		}
	}
}
