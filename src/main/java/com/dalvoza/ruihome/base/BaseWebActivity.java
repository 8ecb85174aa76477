/*
 * Base activity that hosts a WebView for a URL chosen by the subclass and lets the page's title
 * drive the title bar. The WebView is built in code inside the layout's container, and its
 * settings and both clients are set before the first load. A page's file request goes through
 * onShowFileChooser, which stores the callback and opens either a camera-plus-gallery chooser
 * (after a permission step) or the system picker. The answer returns through onActivityResult to
 * handleFileResult, which hands URIs or null to the stored callback and then clears it. Back
 * presses walk the page history first, and onDestroy detaches and destroys the WebView.
 */
package com.dalvoza.ruihome.base;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalvoza.ruihome.R;
import com.dalvoza.ruihome.utils.permission.ConfirmDialog;
import com.dalvoza.ruihome.views.TitleLayout;
import com.haoge.easyandroid.easy.EasyLog;
import com.haoge.easyandroid.easy.EasyToast;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/**
 * WebActivity 基类
 * 提供文件选择、权限处理、WebView 配置等通用功能
 */
public abstract class BaseWebActivity extends BaseMvpActivity {
    private FrameLayout container;
    /**
     * Created in initData and set to null in onDestroy; onKeyDown checks for null before using it.
     */
    private WebView webView;
    private TitleLayout titleLayout;
    /**
     * A non-null value means the page is still waiting for a file answer; each stored callback
     * receives one onReceiveValue call and is then cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * 拍照保存图片的 Uri
     */
    private Uri imageUri;
    /**
     * 文件选择请求码
     */
    private int requestCode = 1234;

    /**
     * This layout must contain the container and tlTitle views that initData looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.act_web;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        container = findViewById(R.id.container);
        titleLayout = findViewById(R.id.tlTitle);
        titleLayout.setLeftIconfinishActivity(this);

        // Whatever the subclass returns is logged and then passed unchanged to loadUrl.
        String url = getUrl(getIntent());
        EasyLog.Companion.getDEFAULT().d("WEB -> " + url);

        // 设置窗口格式，支持透明背景
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView = new WebView(this, null);
        // Both dimensions are MATCH_PARENT, so the WebView fills the container.
        container.addView(webView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Settings and both clients are in place before loadUrl, so the first page load already
        // uses them.
        configureWebSettings();
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        webView.loadUrl(url);
    }

    /**
     * 获取要加载的 URL
     * 子类需要实现此方法来返回具体的 URL
     *
     * @param intent 启动 Intent
     * @return URL 字符串
     */
    protected abstract String getUrl(Intent intent);

    /**
     * 配置 WebView 参数
     */
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Pages may open new windows from script; without multiple-window support such requests,
        // like links that target a new window, load in this WebView.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // Every load goes to the network instead of the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 内容与文件 URL 访问配置
        webSettings.setAllowContentAccess(true);
        // With these two off, scripts in file: pages cannot read other file URLs or content from
        // other origins, although file access in general stays on.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 设置 UA
        String userAgent = webSettings.getUserAgentString();
        // The app's marker token is appended after a space, so servers see the stock agent
        // followed by it.
        webSettings.setUserAgentString(userAgent + " RuiHome");
    }

    /**
     * 拍照或从相册选择
     */
    private void openImageChooser() {
        // The photo goes to the public Pictures directory on external storage, named "IMG_" +
        // yyyyMMdd_HHmmss + ".jpg"; two captures within the same second produce the same name.
        String imageStorageDir = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_PICTURES + File.separator;
        // The "HH" pattern is a 24-hour clock, so photos taken twelve hours apart get distinct names.
        String fileName = "IMG_"
                + DateFormat.format("yyyyMMdd_HHmmss", Calendar.getInstance(Locale.CHINA))
                + ".jpg";
        File file = new File(imageStorageDir + fileName);
        // Kept in a field because the camera writes to this location rather than returning a URI;
        // handleFileResult reports it when the result carries no Intent.
        imageUri = Uri.fromFile(file);

        // 设置相机保存的图片
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // 相册选择
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 选择图片
        String title = "图片选择器";
        // The chooser lists gallery apps, and EXTRA_INITIAL_INTENTS adds the camera capture as an
        // extra entry.
        Intent chooserIntent = Intent.createChooser(galleryIntent, title);
        // 额外的 Intent
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});
        // The result comes back through onActivityResult, matched by the requestCode field.
        startActivityForResult(chooserIntent, requestCode);
    }

    /**
     * Asks the media scanner to index imageUri; handleFileResult calls it for every OK result,
     * whichever source was picked.
     */
    private void scanFile() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(imageUri);
        sendBroadcast(intent);
    }

    /**
     * WebChromeClient 实现
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (titleLayout != null) {
                titleLayout.setTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view,
                                       ValueCallback<Uri[]> callback,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
            // Logs the accept types the page declared.
            EasyLog.Companion.getDEFAULT().d("onShowFileChooser  fileChooserParams -> " + Arrays.toString(fileChooserParams.getAcceptTypes()));
            // 结束上一次尚未返回结果的选择
            if (filePathCallback != null) {
                // An earlier request still waiting is answered with null before the new callback
                // replaces it.
                filePathCallback.onReceiveValue(null);
            }
            filePathCallback = callback;

            if ((fileChooserParams.getAcceptTypes() != null
                    && Arrays.stream(fileChooserParams.getAcceptTypes()).anyMatch(item -> item.contains("image/*")))) {
                // 如果有权限
                if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(BaseWebActivity.this,
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 打开拍照、相册选择器
                    openImageChooser();
                } else {
                    // 没有权限，先弹窗说明再申请
                    new ConfirmDialog.Builder()
                            .setTitle("温馨提示")
                            .setCancelButton("取消", R.color.color_050505)
                            .setConfirmButton("下一步", R.color.color_0095FF)
                            .setMessage("APP需要访问您的相机和储存的图片（文件），拍照后用于人脸上传/修改。")
                            .setOnClickListener(new BaseDialogFragment.DialogItemClickListener() {
                                @Override
                                public void onDialogItemClick(String s, Intent intent) {
                                    // "dialogConfirm" starts the runtime permission request; any
                                    // other action, including cancel, finishes the activity.
                                    if (s.equals("dialogConfirm")) {
                                        com.haoge.easyandroid.easy.EasyPermissions.Companion.create(
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        ).callback(granted -> {
                                            // Granted opens the chooser; refusal shows a toast and
                                            // finishes the activity.
                                            if (granted) {
                                                openImageChooser();
                                            } else {
                                                EasyToast.Companion.getDEFAULT().show("请在设置中打开相机权限和存储权限");
                                                finish();
                                            }
                                            // The callback is a Kotlin function returning Unit, so
                                            // the Java lambda returns null.
                                            return null;
                                        }).request(BaseWebActivity.this);
                                    } else {
                                        finish();
                                    }
                                }
                            })
                            .build().show(getSupportFragmentManager(), "");
                }
            } else {
                // 其他类型文件处理
                filePathCallback = callback;

                // createIntent builds the picker Intent from the page's own file-input parameters.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, requestCode);
                } catch (ActivityNotFoundException e) {
                    // Clearing the callback and returning false tells the WebView that no answer
                    // will come through this callback.
                    filePathCallback = null;
                    Toast.makeText(getBaseContext(), "打开文件选择器失败", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
            // Returning true promises the WebView that the stored callback will be invoked later.
            return true;
        }
    };

    /**
     * WebViewClient 实现
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        // Both branches return true, so the WebView never navigates on its own: http and https
        // URLs are reloaded here with loadUrl, and anything else is offered to other apps through
        // ACTION_VIEW.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Web navigations stay inside this WebView, including links that would otherwise open in
            // an external browser; other schemes (tel:, mailto:, app links) go to the app for them.
            if (!URLUtil.isNetworkUrl(url)) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getBaseContext(), "没有可打开此链接的应用", Toast.LENGTH_SHORT).show();
                }
                // The link is treated as handled even when no app could open it, so the page stays
                // where it is.
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The parameter hides the field, so the comparison uses this.requestCode to match only
        // this activity's file requests.
        if (requestCode == this.requestCode) {
            if (filePathCallback != null) {
                handleFileResult(resultCode, intent);
            } else {
                // A result arrived while no page request was waiting.
                Toast.makeText(this, "发生错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 处理文件选择结果
     */
    private void handleFileResult(int resultCode, Intent intent) {
        EasyLog.Companion.getDEFAULT().e("返回调用方法--chooseAbove");

        // OK with no Intent is the camera path and returns imageUri; OK with an Intent returns its
        // data URI, or null if it has none; any other result code answers null, which cancels the
        // request.
        if (RESULT_OK == resultCode) {
            scanFile();
            if (intent == null) {
                EasyLog.Companion.getDEFAULT().e("自定义结果：" + imageUri.toString());
                filePathCallback.onReceiveValue(new Uri[]{imageUri});
            } else {
                Uri result = intent.getData();
                if (result != null) {
                    Uri[] results = new Uri[]{result};
                    for (Uri item : results) {
                        EasyLog.Companion.getDEFAULT().e("系统返回URI：" + item.toString());
                    }
                    filePathCallback.onReceiveValue(results);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
        } else {
            filePathCallback.onReceiveValue(null);
        }
        // Cleared on every path, so the next onShowFileChooser does not cancel a callback that was
        // already answered.
        filePathCallback = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 销毁 WebView
        if (webView != null) {
            // The WebView is removed from its parent before it is stopped and destroyed.
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            // Nulling the field lets onKeyDown's null check skip the destroyed instance.
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back goes one step through page history while there is one; otherwise default key
            // handling runs.
            if (webView != null && webView.canGoBack()) {
                String currentUrl = webView.getUrl();
                EasyLog.Companion.getDEFAULT().e("currentUrl : " + currentUrl);
                webView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
