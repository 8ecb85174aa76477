/*
 * Encrypts selected request bodies and decrypts selected response payloads so that callers send
 * and receive plain JSON. intercept picks the case by substring match on the full URL. Login URLs
 * get only the phone number encrypted, and person/update/encode gets its whole body wrapped. Seven
 * listed URLs have the AES-encrypted data field of their response decrypted and replaced by a
 * typed object. All encryption goes through AesCipherUtil with the key from getBodyKey, and URLs
 * outside both lists pass through untouched.
 */
package com.dalvoza.ruihome.utils;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.vise.xsnow.common.GsonUtil;
import com.dalvoza.ruihome.bean.AddFamily;
import com.dalvoza.ruihome.bean.RecordList;
import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.SipInfo;
import com.dalvoza.ruihome.bean.User;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.bean.VisitorInfo;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

public class EncryptInterceptor implements Interceptor {
    /**
     * The same key serves request encryption and response decryption.
     */
    private String getBodyKey() {
        return "REPLACE_WITH_KEY";
    }

    /**
     * Returns the request unchanged when it has no body, an empty body, or, for login, no phone
     * number. Otherwise it rebuilds the request with the new body.
     */
    private Request encryptRequest(Request oldReq, String url) throws IOException {
        RequestBody body = oldReq.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            // The body is decoded with the platform default charset and trimmed, so a body of only
            // whitespace counts as empty.
            String content = buffer.readString(Charset.defaultCharset()).trim();
            if (TextUtils.isEmpty(content)) {
                return oldReq;
            }
            String reqData;
            if (url.contains("/auth/login/telphone-encode") || url.contains("/auth/login/telphoneNoCode-encode")) {
                Type type = new TypeToken<User>() {
                }.getType();
                // Only the telphone field is encrypted. The rest of the login object is serialized
                // back as plain JSON.
                User loginInfo = (User) GsonUtil.gson().fromJson(content, type);
                if (TextUtils.isEmpty(loginInfo.getTelphone())) {
                    return oldReq;
                }

                loginInfo.setTelphone(AesCipherUtil.encrypt(loginInfo.getTelphone(), getBodyKey()));
                reqData = JsonUtils.toJson(loginInfo);
            } else {
                String requestData = AesCipherUtil.encrypt(content, getBodyKey());
                // Base64 text contains no quotes or backslashes, so concatenating it into this
                // JSON literal needs no escaping.
                String json = "{\"encodeData\":\"" + requestData + "\"}";
                reqData = json;
            }
            // Keeps the original content type, and always rebuilds the request as POST whatever
            // its original method was.
            RequestBody requestBody = RequestBody.create(body.contentType(), reqData);
            return oldReq.newBuilder()
                    .post(requestBody)
                    .build();
        }
        return oldReq;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        // These are substring tests, so a URL matches if a listed path appears anywhere in it,
        // including in its query.
        if (url.contains("/person/getEncodeUserInfo") || url.contains("encrypts/device/getSIPNo") || url.contains("encrypts/user/getSIPNo") || url.contains("/family/list/encode") || url.contains("visitorRecord/get/encode") || url.contains("person/update/encode") || url.contains("visitorRecord/list-encode")) {
            // Of these URLs, only person/update/encode also sends an encrypted body. The rest send
            // their request as is.
            if (url.contains("person/update/encode"))
                request = encryptRequest(request, url);
            Response response = chain.proceed(request);
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // string() reads the whole body once, so each return below builds the response
                // with a fresh body.
                String resultContent = responseBody.string();
                Type responseResultBean = new TypeToken<ResultBaseBean<String>>() {
                }.getType();
                // The outer JSON is plain. Only its data field holds the Base64 AES ciphertext.
                ResultBaseBean<String> resultBaseBean = (ResultBaseBean<String>) GsonUtil.gson().fromJson(resultContent, responseResultBean);
                if (TextUtils.isEmpty(resultBaseBean.getData())) {
                    // the original body was already consumed, hand the same content on again
                    return response.newBuilder()
                            .body(ResponseBody.create(responseBody.contentType(), resultContent))
                            .build();
                }

                // The decrypted text is itself JSON, parsed below into the type that matches the
                // URL.
                String ret = AesCipherUtil.decrypt(resultBaseBean.getData(), getBodyKey());
                resultBaseBean.setData(ret);
                // Device and user SIP lookups share the SipInfo type. The rebuilt envelope keeps
                // the server's code and msg, so callers read data as an object instead of an
                // encrypted string.
                if (url.contains("encrypts/device/getSIPNo") || url.contains("encrypts/user/getSIPNo")) {
                    Type type = new TypeToken<SipInfo>() {
                    }.getType();
                    SipInfo sipNoResp = (SipInfo) GsonUtil.gson().fromJson(ret, type);
                    ResultBaseBean<SipInfo> resultSipResp = new ResultBaseBean<>(resultBaseBean.getCode(), resultBaseBean.getMsg(), sipNoResp);
                    ResponseBody newBody = ResponseBody.create(responseBody.contentType(), JsonUtils.toJson(resultSipResp));
                    return response.newBuilder()
                            .body(newBody)
                            .build();
                } else if (url.contains("/person/getEncodeUserInfo") || url.contains("person/update/encode")) {
                    // Both the user-info read and the person update reply with a UserInfo payload.
                    Type type = new TypeToken<UserInfo>() {
                    }.getType();
                    UserInfo userInfoResp = (UserInfo) GsonUtil.gson().fromJson(ret, type);
                    ResultBaseBean<UserInfo> resultSipResp = new ResultBaseBean<>(resultBaseBean.getCode(), resultBaseBean.getMsg(), userInfoResp);
                    ResponseBody newBody = ResponseBody.create(responseBody.contentType(), JsonUtils.toJson(resultSipResp));
                    return response.newBuilder()
                            .body(newBody)
                            .build();
                } else if (url.contains("/family/list/encode")) {
                    // The data decodes to a JSON array, hence the ArrayList token rather than a
                    // single object.
                    Type type = new TypeToken<ArrayList<AddFamily>>() {
                    }.getType();
                    ArrayList<AddFamily> addFamilyArrayList = (ArrayList<AddFamily>) GsonUtil.gson().fromJson(ret, type);
                    ResultBaseBean<ArrayList<AddFamily>> resultSipResp = new ResultBaseBean<>(resultBaseBean.getCode(), resultBaseBean.getMsg(), addFamilyArrayList);
                    ResponseBody newBody = ResponseBody.create(responseBody.contentType(), JsonUtils.toJson(resultSipResp));
                    return response.newBuilder()
                            .body(newBody)
                            .build();
                } else if (url.contains("visitorRecord/get/encode")) {
                    // A single visitor record decodes as VisitorInfo, while the list URL below
                    // uses RecordList.
                    Type type = new TypeToken<VisitorInfo>() {
                    }.getType();
                    VisitorInfo visitorInfo = (VisitorInfo) GsonUtil.gson().fromJson(ret, type);
                    ResultBaseBean<VisitorInfo> resultSipResp = new ResultBaseBean<>(resultBaseBean.getCode(), resultBaseBean.getMsg(), visitorInfo);
                    ResponseBody newBody = ResponseBody.create(responseBody.contentType(), JsonUtils.toJson(resultSipResp));
                    return response.newBuilder()
                            .body(newBody)
                            .build();
                } else if (url.contains("visitorRecord/list-encode")) {
                    Type type = new TypeToken<RecordList>() {
                    }.getType();
                    // The envelope is rebuilt the same way as in the other branches; only the
                    // payload type differs.
                    RecordList recordList = (RecordList) GsonUtil.gson().fromJson(ret, type);
                    ResultBaseBean<RecordList> resultSipResp = new ResultBaseBean<>(resultBaseBean.getCode(), resultBaseBean.getMsg(), recordList);
                    ResponseBody newBody = ResponseBody.create(responseBody.contentType(), JsonUtils.toJson(resultSipResp));
                    return response.newBuilder()
                            .body(newBody)
                            .build();
                }

            }
        } else if (url.contains("/auth/login/telphone-encode") || url.contains("/auth/login/telphoneNoCode-encode"))
            return chain.proceed(encryptRequest(request, url));
        // URLs outside both lists reach here and go to the server unchanged.
        return chain.proceed(request);
    }
}
