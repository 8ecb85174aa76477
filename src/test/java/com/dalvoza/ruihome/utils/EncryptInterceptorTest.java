/*
 * Sends real requests through the app's ViseHttp and Retrofit set-up to the local backend and
 * checks that encrypted requests are accepted and encoded answers decode into their beans. The
 * call helper turns an Rx request into a blocking result. It is used after signIn has stored the
 * user, so that answers can be compared with the stored profile.
 */
package com.dalvoza.ruihome.utils;

import static com.dalvoza.ruihome.JobTestSupport.PHONE;
import static com.dalvoza.ruihome.JobTestSupport.backend;
import static com.dalvoza.ruihome.JobTestSupport.signIn;
import static com.dalvoza.ruihome.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalvoza.ruihome.bean.ResultBaseBean;
import com.dalvoza.ruihome.bean.UserInfo;
import com.dalvoza.ruihome.bean.VisitorInfo;
import com.dalvoza.ruihome.ui.main.MainActivity;
import com.haoge.easyandroid.easy.EasySharedPreferences;
import com.vise.xsnow.common.GsonUtil;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;
import com.vise.xsnow.http.core.ApiTransformer;
import com.vise.xsnow.http.subscriber.ApiCallbackSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.Observable;

/** EncryptInterceptor in the HTTP set-up WelcomeAct makes, against the backend replacement (which decrypts and checks). */
@RunWith(RobolectricTestRunner.class)
public class EncryptInterceptorTest {

    /**
     * Subscribes with the same transformer and callback types the app uses, then blocks in waitFor
     * until one callback fills the slot. A failure becomes an AssertionError that carries the
     * server's code and message.
     */
    private static <T> ResultBaseBean<T> call(Observable<ResultBaseBean<T>> request) {
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals yet has to hand its result out.
        Object[] got = new Object[1];
        request.compose(ApiTransformer.norTransformer()).subscribe(new ApiCallbackSubscriber<>(new ACallback<ResultBaseBean<T>>() {
            @Override
            public void onSuccess(ResultBaseBean<T> data) {
                got[0] = data;
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                got[0] = new AssertionError(errCode + " " + errMsg);
            }
        }));
        waitFor(() -> got[0] != null);
        // The failure is rethrown here on the test thread, so the test stops with the server's
        // code and message.
        if (got[0] instanceof AssertionError) throw (AssertionError) got[0];
        @SuppressWarnings("unchecked") ResultBaseBean<T> result = (ResultBaseBean<T>) got[0];
        return result;
    }

    @Test
    public void encryptsLoginPhoneAndUpdateBodyDecodesEncodedAnswersIntoTheirBeans() {
        // The backend is started before any request, since signIn and the Retrofit client both
        // talk to it.
        backend();
        // the backend takes the login phone only AES-encrypted; getEncodeUserInfo's answer must decode into UserInfo
        assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
        assertEquals("张三", EasySharedPreferences.Companion.load(UserInfo.class).getPersonName());

        // person/update/encode as InfoAct sends it: the body goes out as encodeData, the answer comes back a UserInfo
        ApiService api = ViseHttp.RETROFIT().create(ApiService.class);
        UserInfo change = new UserInfo();
        change.setPersonName("张三丰");
        // The bean is serialised to JSON and wrapped as a plain request body; the interceptor
        // chain turns it into the encoded form.
        ResultBaseBean<UserInfo> updated = call(api.updateUserInfo(RequestBodyUtil.getRequestBody(GsonUtil.gson().toJson(change))));
        assertEquals("RESP0000", updated.getCode());
        // The changed name comes back together with the telephone and the one-item enclosure list,
        // so the whole decoded object maps into UserInfo, not only the edited field.
        assertEquals("张三丰", updated.getData().getPersonName());
        assertEquals(PHONE, updated.getData().getTelphone());
        assertEquals(1, updated.getData().getEnclosureList().size());

        // an encoded endpoint's answer without data is handed on as it came
        ResultBaseBean<VisitorInfo> missing = call(api.getVisitorRecord(999));
        // Code "1" arrives through onSuccess (call would have thrown otherwise), with message and
        // null data left as the server sent them.
        assertEquals("1", missing.getCode());
        assertEquals("邀请不存在", missing.getMsg());
        assertNull(missing.getData());
    }
}
