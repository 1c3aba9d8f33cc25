/*
 * Runs one-tap mobile-number login through RichAuth and, when a step fails, falls back to
 * LoginCodeActivity. Control passes along a chain of callbacks: initData starts preLogin, its
 * success opens the customised authorization page in getMobileToken, the carrier token goes to the
 * server in loadCheckCodeAction, the returned access token is stored, and chatLogin fetches chat
 * credentials for TUILogin before HostActivity opens. mobileToken is the value handed between
 * steps through a field. Pre-login failures, token failures, request errors and non-200 codes all
 * finish this activity and start code login instead.
 */
package com.velvaro.yunshanwu.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.lzy.okgo.model.HttpParams;
import com.nurmemet.readbook.utils.DpUtils;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.library.utils.log.HHLog;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.interfaces.TUICallback;
import com.velvaro.yunshanwu.HostActivity;
import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.app.Apps;
import com.velvaro.yunshanwu.bean.UserInfo;
import com.velvaro.yunshanwu.chat.AppConfig;
import com.velvaro.yunshanwu.config.Configs;
import com.velvaro.yunshanwu.http.HttpUrls;
import com.velvaro.yunshanwu.pro.IRequestCallback;
import com.velvaro.yunshanwu.pro.ProAct;
import com.velvaro.yunshanwu.utils.dialog.AuthTipsDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ProAct {
    String pageNo = "";
    /**
     * Set in onTokenSuccessResult and read by loadCheckCodeAction; it stays empty until a carrier
     * token arrives.
     */
    String mobileToken = "";
    /**
     * Set from data.isNew of a login response whose code is 200.
     */
    int isNew;
    /**
     * Dismissed in onRequestPermissionsResult for request code 1010, whether the permission was
     * granted or denied.
     */
    AuthTipsDialog authtipsDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.act_login_mobile;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default keeps pageNo non-null when the extras lack the key.
            pageNo = bundle.getString("pageNo","");

        }
        // Starts the whole login chain; each later step is started only from a callback of the
        // step before it.
        preLogin();
    }

    /**
     * 预取号
     */
    private void preLogin() {
        RichAuth.getInstance().setDebugMode(false);
        RichAuth.getInstance().setOverTime(8000);
        // Success moves straight on to the authorization page; failure skips one-tap login and
        // opens code login.
        RichAuth.getInstance().preLogin(this, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                getMobileToken();
            }

            @Override
            public void onPreLoginFailure(String error) {
                onIntent(LoginCodeActivity.class);
                finish();
            }
        });
    }


    /**
     * Inflates the layout with a full-size RelativeLayout used only as the parent for layout
     * params (attachToRoot is false), then wires the close icon to shut the authorization page and
     * finish, and the other-number link to switch to code login. The layout root must be a
     * LinearLayout containing ivClose and tv_other_mobile, or the cast or the listener setup
     * fails.
     */
    private View getContentView(Context context, int layout) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(layout, relativeLayout, false);

        ImageView imageView = linearLayout.findViewById(R.id.ivClose);
        imageView.setOnClickListener(v -> {
            //关闭授权页
            RichAuth.getInstance().closeOauthPage();
            finish();
        });
        linearLayout.findViewById(R.id.tv_other_mobile).setOnClickListener(v -> {
            // Here the next activity is started before this one finishes and the auth page closes,
            // so code login is already queued when the page goes away.
            onIntent(LoginCodeActivity.class);
            finish();
            RichAuth.getInstance().closeOauthPage();
        });

        return linearLayout;
    }

    /**
     * 获取运营商token
     */
    private void getMobileToken() {

        // Screen height from Apps, converted with DpUtils.px2dip; its only use is choosing the
        // privacy bar offset below.
        int height = DpUtils.px2dip(LoginActivity.this, (float) Apps.getPingmuHeight());

        //------------------------------------------------定制个性化1键登陆UI
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        /**
         * 特色内容：当需要横竖屏不同UI的配置时，通过调用setAuthContentView接口，
         * 您可通过此接口使用一套独立的UI布局文件去实现授权页拉起；且该UI风格与主屏幕的UI相互独立。
         * 说明：当设置setAuthContentView接口时，builder里面对应的其他接口将不生效，此接口只适用于全屏场景。
         */
        builder.setAuthContentView(getContentView(LoginActivity.this, R.layout.oauth_root_view));                       // 修改授权页容器，全屏模式不建议使用
        builder.setStatusBar(0xFFFCFAF6, true);                                      // 修改状态栏颜色（设置透明，字体变黑），全屏模式会将状态栏设置为移动授权页GONE状态
        builder.setFitsSystemWindows(true);                                         // 是否设置授权页contentView的fitsSystemWindows属性，全屏模式不建议使用
        builder.setNumberColor(0xFF000000);                                         // 修改号码栏字体颜色
        builder.setNumberSize(22, false);                                // 修改号码栏字体大小
        builder.setNumberOffsetX(0);  // 设置号码栏字体位置（该属性与setNumberOffsetY结合使用）

        // Vertical number position taken from the qb_px_590 dimension, converted the same way as
        // the screen height.
        builder.setNumberOffsetY(DpUtils.px2dip(LoginActivity.this, getResources().getDimension(R.dimen.qb_px_590)));                  // 设置号码栏字体位置

        builder.setLoginBtnBg(R.drawable.base_circle_d12820_fill);                                   // 修改登录按钮图片
        builder.setLoginBtnText("一键登录");                                // 修改登录图片的文字移动运营商授权页为（当一键登录选项为自定义登录图片时有效）
        builder.setLoginBtnTextSize(18);                                // 修改一键登录按钮字体大小
        builder.setLoginBtnTextBold(false);
        builder.setLoginBtnWidth(300);                                // 修改登录图片的宽
        builder.setLoginBtnHight(42);                                // 修改登录图片的高
        builder.setLoginBtnTextColor(0xFFFFFFFF);                                   // 修改登录按钮字体颜色
        // The login button offset comes from qb_px_700, so it sits at a fixed distance from the
        // number line at qb_px_590.
        builder.setLogBtnOffsetY(DpUtils.px2dip(LoginActivity.this, getResources().getDimension(R.dimen.qb_px_700)));                         // 设置 一键登录 字体基于父VIew底部的Y偏移量
        builder.setLogBtnMarginLeft(60);
        builder.setLogBtnMarginRight(60);

        // 隐私协议栏设置
        builder.setProtocol("用户协议", "http://sw.example/#/pages/agreement/agreement");          // 第一个隐私协议名称、第一个隐私协议URL
        builder.setSecondProtocol("隐私政策", "http://sw.example/#/pages/privacy/privacy");            // 第二个隐私协议名称、第二个隐私协议URL
        builder.setPrivacyContentText("阅读并同意$$运营商条款$$、用户协议、隐私政策");                 // 隐私栏文字自定义,default 阅读并同意$$运营商条款$$并授权xx使用本机号码登录(使用<>设置协议URL,示例：使用<http://www.baidu.com>百度</>即可跳转，多个以$$隔开)
        builder.setPrivacyBookSymbol(true);                                                         // 是否显示隐私栏书名号
        builder.setPrivacyColor(0xFF446286, 0xFF000000);                         // 设置隐私协议文字颜色（第一个-基础文字颜色，第二个-为协议颜色）

        // Heights below 800 place the privacy bar using qb_px_1060 plus the status bar height; for
        // example a value of 760 takes this branch, while 800 or more uses qb_px_1000 alone.
        if (height<800) {
            builder.setPrivacyOffsetY(DpUtils.px2dip(LoginActivity.this, getResources().getDimension(R.dimen.qb_px_1060)) + DpUtils.px2dip(LoginActivity.this, getStatusBarHeight()));                                              // 设置协议栏文字基于父View底部的Y偏移量

        }else {
            builder.setPrivacyOffsetY(DpUtils.px2dip(LoginActivity.this, getResources().getDimension(R.dimen.qb_px_1000)));

        }
        builder.setPrivacyMarginLeft(50);                                                       // 设置协议栏文字基于父View左边的X偏移量

        builder.setPrivacyMarginRight(50);                                                      // 设置协议栏文字基于父View右边的X偏移量

        builder.setPrivacyTextSize(12);                                                         // 隐私栏文字字体
        builder.setClauseBaseColor(0xFF666666);                                                 // 隐私协议栏基础文字颜色
        builder.setClauseColor(0xFF0085D0);                                                     // 隐私协议字体颜色
        builder.setIsGravityCenter(false);                                                      // 设置协议栏文字是否居中显示
        builder.setCheckBoxLocation(1);                                                         // 勾选框的位置
        builder.setCheckBoxImageWidth(12);                                                      //勾选框宽度
        builder.setCheckBoxImageheight(12);                                                     //勾选框高度
        //此处设置协议页面的文字
        builder.setPrivacyNavBgColor(0xFF0000FF);
        builder.setPrivacyNavTextColor(0xFFFFFFFF);
        builder.setPrivacyNavTextSize(15);
        builder.setAuthPageActIn("in_activity", "out_activity");                                    // 设置授权页归属的Activity进场动画（第一个参数为入场动画，第二个参数为退场动画）
        builder.setAuthPageActOut("in_activity", "out_activity");                                   // 设置授权页Activity退场动画（第一个参数为入场动画，第二个参数为退场动画）
        builder.setAutoClosAuthPage(true);                                                           // 设置点击登录按钮后是否自动关闭授权页，默认为自动关闭
        builder.setAppLanguageType(0);                                                              // 设置授权页语言种类

        // build freezes all builder settings into the config that login uses to draw the page.
        UIConfigBuild uiConfigBuild = builder.build();
        // login shows the authorization page; the token callback runs only after the user taps the
        // login button there.
        RichAuth.getInstance().login(LoginActivity.this, uiConfigBuild, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String mobileToken, String carrier) {
                // Stored in the field before loadCheckCodeAction runs, because that method reads
                // the field rather than taking a parameter.
                LoginActivity.this.mobileToken = mobileToken;
                loadCheckCodeAction();
            }

            @Override
            public void onTokenFailureResult(String failureResult) {
                // Token failure logs the reason and falls back to code login, the same way a
                // pre-login failure does.
                HHLog.e("onTokenFailureResult" + failureResult);
                onIntent(LoginCodeActivity.class);
                finish();
            }
        });
    }

    /**
     * Posts the JPush registration id, the carrier token and a fixed sourceName to the mobile
     * login URL; a code of 200 yields isNew and access_token from data.
     */
    private void loadCheckCodeAction() {
        HashMap<String, String> map = new HashMap<>();
        map.put("appRegid", JPushInterface.getRegistrationID(LoginActivity.this));
        map.put("token", mobileToken);
        map.put("sourceName", "yingyongbao");
        onPostRequest3JsonAction(HttpUrls.Companion.getLOGIN_MOBILE_URL(), map, new IRequestCallback() {
                    @Override
                    public void onRequestSuccess(String msg, JSONObject resObj) {
                        try {
                            int code = resObj.getInt("code");
                            if (code == 200) {
                                isNew = resObj.optJSONObject("data").optInt("isNew");
                                String token = resObj.optJSONObject("data").getString("access_token");
                                // The access token is saved to UserInfo, to this activity through
                                // setToken and to Apps, together with the current server address,
                                // before chatLogin runs.
                                UserInfo.getInstance().setTokenMobile(token);
                                UserInfo.getInstance().setYuming(HttpUrls.Companion.getIP());
                                setToken(token);
                                Apps.Companion.setToken(token);
                                chatLogin();
                            } else {
                                // Any code other than 200 is logged as a banned account and sends
                                // the user to code login, closing the auth page.
                                Log.e("eeee", "onRequestSuccess: -------被封号了");
                                onIntent(LoginCodeActivity.class);
                                finish();
                                RichAuth.getInstance().closeOauthPage();
                            }

                        } catch (JSONException e) {
                            // A JSONException, such as a missing code or access_token, is only
                            // printed, and no navigation follows.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRequestError(JSONObject error) {
                        // A failed request follows the same fallback as a non-200 code.
                        onIntent(LoginCodeActivity.class);
                        finish();
                        RichAuth.getInstance().closeOauthPage();
                    }

                    @Override
                    public void onRequestFinish() {

                    }
                });
    }

    /**
     * Fetches the chat userId and userSig with empty params, then logs in to TUILogin with
     * AppConfig.DEMO_SDK_APPID; both TUILogin outcomes end in HostActivity.
     */
    private void chatLogin() {
        HttpParams httpParams = new HttpParams();
        // This request is sent only after the access token has been stored. A non-200 code or a
        // request error sends the user to code login.
        onGetRequestAction(HttpUrls.Companion.getCHAT_LOGIN_URL(), httpParams, new IRequestCallback() {
                    @Override
                    public void onRequestSuccess(String msg, JSONObject resObj) {
                        try {
                            int code = resObj.getInt("code");
                            if (code == 200) {
                                // userId and userSig are required; getString throws if either is
                                // missing, and the catch below rethrows that unchecked.
                                JSONObject data = resObj.getJSONObject("data");
                                String userId = data.getString("userId");
                                String userSig = data.getString("userSig");

                                // Both callbacks save the same user state and open HostActivity,
                                // so a chat login error still finishes app login; only onSuccess
                                // sends the refresh broadcasts.
                                TUILogin.login(LoginActivity.this, AppConfig.DEMO_SDK_APPID, userId, userSig, new TUICallback() {
                                    @Override
                                    public void onError(final int errorCode, final String errorMsg) {
                                        Log.e("eeee", "code--->: " + errorCode + "desc---->" + errorMsg);
                                        // Loads user info, turns on auto-login and stores the chat
                                        // credentials even though the chat SDK rejected them.
                                        Apps.loadInfoAction(LoginActivity.this);
                                        UserInfo.getInstance().setAutoLogin(true);
                                        UserInfo.getInstance().setUserSig(userSig);
                                        UserInfo.getInstance().setUserId(userId);
                                        // IDENTITY_VALUE is reset to 0 on both paths before the
                                        // switch to HostActivity.
                                        SPUtils.put(Configs.BaseKey.getIDENTITY_VALUE(), 0);
                                        onIntent(HostActivity.class);
                                        finish();
                                    }

                                    @Override
                                    public void onSuccess() {
                                        Apps.loadInfoAction(LoginActivity.this);
                                        UserInfo.getInstance().setAutoLogin(true);
                                        UserInfo.getInstance().setUserSig(userSig);
                                        UserInfo.getInstance().setUserId(userId);

                                        // Four action-string broadcasts tell any registered
                                        // receivers to refresh their lists; the first three carry
                                        // type 10 and the detail view carries 11.
                                        Intent intent1 = new Intent("refreshDynamicListView");
                                        intent1.putExtra("type", 10);
                                        sendBroadcast(intent1);

                                        Intent intent2 = new Intent("refreshCollectionDynamicListView");
                                        intent2.putExtra("type", 10);
                                        sendBroadcast(intent2);

                                        Intent intent3 = new Intent("refreshFollowDynamicListView");
                                        intent3.putExtra("type", 10);
                                        sendBroadcast(intent3);

                                        Intent intent4 = new Intent("refreshTiwenDetailView");
                                        intent4.putExtra("type", 11);
                                        sendBroadcast(intent4);

                                        // Written after the broadcasts and before HostActivity
                                        // starts, matching the order on the error path.
                                        SPUtils.put(Configs.BaseKey.getIDENTITY_VALUE(), 0);
                                        onIntent(HostActivity.class);
                                        finish();
                                    }
                                });
                            } else {
                                onIntent(LoginCodeActivity.class);
                                finish();
                                RichAuth.getInstance().closeOauthPage();
                            }
                        } catch (JSONException e) {
                            // A malformed success body stops here with an unchecked exception
                            // instead of falling back to code login.
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onRequestError(JSONObject error) {
                        // A request error closes the auth page and falls back to code login, like
                        // a non-200 code.
                        onIntent(LoginCodeActivity.class);
                        finish();
                        RichAuth.getInstance().closeOauthPage();
                    }

                    @Override
                    public void onRequestFinish() {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The super call runs first so the base class sees every permission result before request
        // 1010 is checked.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1010 is handled, and only the first permission's result is read.
        if (requestCode == 1010){
            // A grant restarts the chain from preLogin, so pre-login and the auth page are
            // attempted again from the beginning.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){//同意权限申请
                authtipsDialog.dismiss();
                preLogin();
            }else {//拒绝权限申请
                // A refusal drops one-tap login for this session and switches to code login.
                authtipsDialog.dismiss();
                onIntent(LoginCodeActivity.class);
                finish();
            }
        }
    }

}
