/*
 * Wraps each subclass layout inside a shared frame with a toolbar, back area, right-side slots and
 * a no-network block, then runs getLayoutId, initView, initListener and initData in that order.
 * Every instance binds to PlayService for its whole lifetime and registers itself in a static
 * activity list, which the close helpers walk to finish screens in bulk. Banner taps are routed to
 * screens by link way and type. The class also tracks pause state, tints the status bar, shows
 * toasts and loading dialogs, runs fragment transactions, and hides the soft keyboard when a touch
 * lands outside the focused EditText.
 */
package com.velvaro.yunshanwu.pro;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.BaseApp;
import com.valtavia.library.base.IBaseView;
import com.valtavia.library.utils.SPUtils;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;
import com.velvaro.yunshanwu.HostActivity;
import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.app.Apps;
import com.velvaro.yunshanwu.bean.ImgResp;
import com.velvaro.yunshanwu.config.Configs;
import com.velvaro.yunshanwu.miaoli.main.act.GoodsDetailAct;
import com.velvaro.yunshanwu.miaoli.main.act.GoodsListAct;
import com.velvaro.yunshanwu.miaoli.marketing.activity.DeedsListAct;
import com.velvaro.yunshanwu.miaoli.marketing.activity.PrayerListAct;
import com.velvaro.yunshanwu.miaoli.user.act.TempleAct;
import com.velvaro.yunshanwu.read.BookReadActivity;
import com.velvaro.yunshanwu.service.PlayService;
import com.velvaro.yunshanwu.ui.login.LoginActivity;
import com.velvaro.yunshanwu.ui.main.ui.SignIndexAct;
import com.velvaro.yunshanwu.ui.main.ui.TempelListAct;
import com.velvaro.yunshanwu.ui.main.ui.ThreeWebAct;
import com.velvaro.yunshanwu.ui.practice.ui.JapaAct;
import com.velvaro.yunshanwu.ui.practice.ui.MuyuAct;
import com.velvaro.yunshanwu.ui.practice.ui.ScriptureAct;
import com.velvaro.yunshanwu.ui.practice.ui.SoundAct;
import com.velvaro.yunshanwu.ui.temple.ui.DynamicDetailAct;
import com.velvaro.yunshanwu.ui.temple.ui.MarkRitualAct;
import com.velvaro.yunshanwu.ui.temple.ui.RitualDetailAct;
import com.velvaro.yunshanwu.ui.temple.ui.TempleDetailAct;
import com.velvaro.yunshanwu.ui.temple.ui.VolunteerDetailAct;
import com.velvaro.yunshanwu.ui.user.ui.IdentityIDAct;
import com.velvaro.yunshanwu.ui.user.ui.TempleJoinAct;
import com.velvaro.yunshanwu.ui.user.ui.WorkIndexAct;
import com.velvaro.yunshanwu.utils.dialog.TipsVolunteerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Subclasses supply only the content layout and the three init hooks; the toolbar and its helpers
 * below assume setContentViewUser has already run from onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity implements IBaseView {
    /**
     * Set false in onResume and true in onPause, so it stays false until the first pause and true
     * from a pause until the next resume.
     */
    private boolean isPause=false;

    /**
     * Assigned in onCreate; getContexts returns it and LoadingDialog uses it, so both need
     * onCreate to have run.
     */
    protected Context mContext;
    /**
     * Holds content_layout at full size under the toolbar.
     */
    protected FrameLayout container;
    protected LinearLayout toolbar;
    protected LinearLayout toolbarBack;
    protected View toolbarLine;
    protected ImageView iv_back;
    protected TextView toolbarTitle;
    protected LinearLayout toolbarRight;
    protected ImageView toolbarRightImg;
    protected TextView toolbarRightText;
    protected LinearLayout ll_no_network;
    public ImageView iv_refresh_view;


    // 播放服务
    protected PlayService playService;
    /**
     * the server connection
     */
    private ServiceConnection serviceConnection;
    /**
     * save activity list
     */
    public static List<Activity> mActivitys;
    /**
     * 根布局
     */
    private View base_layout;
    /**
     * Main-looper handler created in onCreate after the layout is built; it is null before that.
     */
    public Handler handler;
    /**
     * 是否拦截返回键
     */
    protected boolean isInterceptBack = false;

    /**
     * 内容布局
     */
    protected View content_layout;
    /**
     * Time of the last "press again" toast; it starts at 0, so the first back press with
     * isBackExit always falls into the toast branch.
     */
    private long exitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The frame is built before the init hooks, so initView can find views in both the content
        // and the toolbar fields.
        setContentViewUser(getLayoutId());
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }
        // Newest activity goes to index 0; the contains check keeps an instance from being listed
        // twice.
        if (!mActivitys.contains(this)) {
            mActivitys.add(0, this);
        }
        handler = new Handler(Looper.getMainLooper());

        initView();
        initListener();
        initData();

        // Volume keys on any of these screens adjust the music stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Binding is asynchronous, so playService is still null inside initView, initListener and
        // initData; use onServiceBound instead.
        bindService();
        // Runs after the init hooks, so a divider made visible in initView is hidden again here.
        setLineVisible(View.GONE);
    }



    /**
     * BIND_AUTO_CREATE starts PlayService if it is not running. The connection is kept in a field
     * so onDestroy unbinds the same object.
     */
    private void bindService() {
        Intent intent=new Intent();
        intent.setClass(this,PlayService.class);
        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Casts the binder to PlayService.PlayBinder, so it works only with the in-process binder
     * PlayService returns.
     */
    private class PlayServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((PlayService.PlayBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; playService keeps its old reference after a disconnect.
            Log.e(getClass().getSimpleName(), "service disconnected");
        }
    }

    /**
     * Hook called on the main thread right after playService is set; the default does nothing.
     */
    protected void onServiceBound(){

    }


    protected  abstract int getLayoutId();

    // 获取状态栏高度
    public int getStatusBarHeight() {
        // Looks up the system status_bar_height dimen by name. If it is not found the base is 0,
        // and BaseApp.dp2px(5) is still added. The result is the toolbar's top padding, so the
        // title clears a transparent status bar.
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result+ BaseApp.dp2px(5);
    }
    // 设置沉浸式透明状态栏
    public void statusLan(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, content is laid out behind the status bar and the bar is made
            // transparent.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else{ //在版本4和5.0之间
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        // setSystemUiVisibility replaces the earlier flags, so on M and later the result is
        // fullscreen layout plus dark status icons, without LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 改成黑色的字体颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    public void setContentViewUser(int layoutResID) {
        // The frame from base_act_layout is inflated once per activity, and every toolbar field
        // below comes from it.
        base_layout = LayoutInflater.from(this).inflate(R.layout.base_act_layout,null);
        toolbar = (LinearLayout) base_layout.findViewById( R.id.toolbar);
        toolbar.setPadding(0,getStatusBarHeight(),0,0);
        toolbarBack = (LinearLayout) base_layout.findViewById( R.id.toolbar_back);
        iv_back = (ImageView) base_layout.findViewById( R.id.iv_back);
        iv_back.setImageResource(R.mipmap.pic_back_black);

        toolbarRight = (LinearLayout) base_layout.findViewById(R.id.right_layout);
        toolbarRightImg = (ImageView) base_layout.findViewById( R.id.toolbar_right_img);
        // Both right slots start hidden until setRightImagViewDrawable or setRightText shows them.
        toolbarRightImg.setVisibility(View.GONE);
        toolbarRightText = (TextView) base_layout.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.GONE);
        ll_no_network = (LinearLayout) base_layout.findViewById(R.id.ll_no_network);
        iv_refresh_view = (ImageView) base_layout.findViewById(R.id.iv_refresh_view);
        toolbarTitle = (TextView) base_layout.findViewById( R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.parseColor("#333333"));
        toolbarLine = base_layout.findViewById( R.id.toolbar_line);
        container = (FrameLayout)  base_layout.findViewById( R.id.base_container);
        // Inflated with no parent, so the content root's own layout params are dropped and
        // MATCH_PARENT is applied when it is added below.
        content_layout = LayoutInflater.from(this).inflate(layoutResID, null);
        content_layout.setVisibility(View.VISIBLE);
        container.addView(content_layout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The toolbar back area takes the same path as the hardware back key when isBackExit is
        // false, so isInterceptBack covers both.
        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAction();
            }
        });
        setContentView(base_layout);
        // Every screen starts with no toolbar and a transparent status bar; setTitle, setMainTitle
        // or setToolBarVisible bring the toolbar back.
        hideToolbar();
    }

    protected abstract void initView();

    protected abstract void initListener();

    protected abstract void initData();



    protected boolean istransparentToolbar() {
        return true;
    }


    public void setStatusBarTransparent() {
        // Sets a transparent colour with alpha 0 through StatusBarUtil, then light mode, which
        // gives dark icons.
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 0);
        StatusBarUtil.setLightMode(this);

    }

    public void setStatusBarWhite() {
        // Paints both the toolbar and the status bar white with dark icons; setToolBarColor
        // already tints the bar, and the next lines set it again.
        setToolBarColor(ContextCompat.getColor(this, R.color.white));
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }


    public void setStatusBarColor(@ColorInt int statusColor) {
        StatusBarUtil.setColor(this, statusColor, 0);
        StatusBarUtil.setLightMode(this);

    }

    public void setStatusBarColor(@ColorInt int statusColor, boolean isLightMode) {
        // Unlike the one-argument version, this also paints the toolbar. isLightMode true gives
        // dark icons, false gives light icons.
        setToolBarColor(statusColor);
        StatusBarUtil.setColor(this, statusColor, 0);

        if (isLightMode) {
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setDarkMode(this);
        }

    }

    /**
     * 显示深色模式
     */
    public void showDarkMode() {
        StatusBarUtil.setDarkMode(this);
    }

    /**
     * 显示明亮的模式
     */
    public void showLightMode() {
        StatusBarUtil.setLightMode(this);
    }


    /**
     * 设置隐藏还是显示ToolBar
     *
     * @param isVisible true显示，false隐藏
     */
    public void setToolBarVisible(boolean isVisible) {
        // Null-safe, so calls made before the layout exists are ignored.
        if (toolbar != null) {
            if (isVisible) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 隐藏ToolBar
     */
    protected void hideToolbar() {
        // Also resets the status bar to transparent, which undoes any earlier setStatusBarColor.
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        setStatusBarTransparent();

    }

    public void setToolBarColor(@ColorInt int color) {
        if (toolbar != null) {
            // Also tints the status bar in light mode, so toolbar and bar match.
            toolbar.setBackgroundColor(color);
        }
        setStatusBarColor(color);

    }

    public void setToolBarRes(int res) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(res);
            // Drops the status-bar top padding, so the toolbar content starts at the top edge
            // behind the transparent bar.
            toolbar.setPadding(0,0,0,0);
        }
        setStatusBarTransparent();

    }

    /**
     * 设置返回按钮显示还是隐藏
     *
     * @param isVisible
     */
    public void setBackBtnVisible(boolean isVisible) {
        // Only the back area changes; the title and right slots are unaffected.
        if (toolbarBack != null) {
            if (isVisible) {
                toolbarBack.setVisibility(View.VISIBLE);
            } else {
                toolbarBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置分割线是否显示
     *
     * @param visibility
     */
    public void setLineVisible(int visibility) {
        if (toolbarLine != null) {
            toolbarLine.setVisibility(visibility);
        }
    }

    public LinearLayout getToolbarBack() {
        return toolbarBack;
    }

    /**
     * 修改返回按钮的图片
     */
    public void setBackBtnDrawable(int resId) {
        // Also forces the icon visible, even if it was hidden before.
        if (iv_back != null) {
            iv_back.setImageResource(resId);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    public void showRightView() {
        // Not null-checked, so it must run after onCreate has built the layout; the same holds for
        // the right-slot setters below.
        toolbarRight.setVisibility(View.VISIBLE);
    }

    public void hidRightView() {
        toolbarRight.setVisibility(View.GONE);
    }

    /**
     * Shows the text slot each time, so repeated calls only replace the text.
     */
    public void setRightText(String s) {
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(s);
    }

    public void setRightText(String s,int color) {
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(s);
        toolbarRightText.setTextColor(color);
    }

    public void setMainTitle(CharSequence title) {
        // Same effect as setTitle: it shows the toolbar and turns the status bar white.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    @Override
    public void setTitle(CharSequence title) {
        // The superclass method is not called, so the title goes only to this toolbar and never to
        // the window or action bar.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    public void setTitleTextColor(@ColorInt int color) {
        // Making the toolbar visible here means calling this alone also reveals the toolbar.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(color);
        }
    }


    public  void  setRightImagViewDrawable(int resId){
        toolbarRightImg.setImageResource(resId);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }

    public  void  hideRightImagView(){
        toolbarRightImg.setVisibility(View.GONE);
    }




    @Override
    protected void onResume() {
        super.onResume();
        isPause=false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause=true;
    }

    public  boolean isPause(){
        return isPause;
    }



    // 带参数跳转
    public void onIntent(Class<?> T, @Nullable Bundle bundle) {
        Intent intent;
        intent = new Intent(this, T);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivity(intent);
    }

    public void onIntent(Class<?> T) {
        Intent intent;
        intent = new Intent(this, T);
        startActivity(intent);
    }


    public void onIntentBanner(ImgResp banner){
        // img_id is passed to Integer.parseInt in several branches, so a non-numeric id there
        // throws NumberFormatException. linkWay and type must be non-null because equals is called
        // on them.
        String img_id=banner.getImg_id();
        // linkWay "1" opens ThreeWebAct with url and name extras, and "2" routes inside the app by
        // type. Any other linkWay does nothing.
        if(banner.getLinkWay().equals("1")){
            Bundle bundle=new Bundle();
            bundle.putString("url",banner.getLinkUrl());
            bundle.putString("name",banner.getName());
            onIntent(ThreeWebAct.class,bundle);
        }else  if(banner.getLinkWay().equals("2")){  //内部跳转
            if(banner.getType().equals("1")) {  //寺院
                // An id of "0" opens the list screen, and any other id opens the detail screen.
                // For example, img_id "25" starts TempleDetailAct with id=25 and type=1.
                if(img_id.equals("0")){
                    onIntent(TempelListAct.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("id",Integer.parseInt(img_id));
                    bundle.putInt("type",1);
                    onIntent(TempleDetailAct.class,bundle);
                }
            }else if (banner.getType().equals("14")){
                Bundle bundle=new Bundle();
                bundle.putInt("id",Integer.parseInt(img_id));
                onIntent(GoodsDetailAct.class,bundle);
            }else if (banner.getType().equals("13")){

            }else  if(banner.getType().equals("2")) { //仪轨记录
                // For this type an id of "0" does nothing.
                if(!img_id.equals("0")) {
                    Bundle bundle=new Bundle();
                    bundle.putInt("id",Integer.parseInt(img_id));
                    bundle.putInt("type",1);
                    onIntent(RitualDetailAct.class,bundle);
                }
            } else  if(banner.getType().equals("3")) { //经文名目
                // "0" opens the scripture list; otherwise BookReadActivity gets the parsed id and
                // the banner name.
                if(img_id.equals("0")){
                    onIntent(ScriptureAct.class);
                }else {
                    Bundle bundle=new Bundle();
                    bundle.putInt("id",Integer.parseInt(img_id));
                    bundle.putString("name",banner.getName());
                    onIntent(BookReadActivity.class,bundle);
                }
            } else  if(banner.getType().equals("4")) { //梵音管理
                // "0" opens SoundAct; any other id is passed to Apps.addSound with 1 and this
                // activity, and no screen is opened here.
                if(img_id.equals("0")){
                    onIntent(SoundAct.class);
                }else {
                    Apps.addSound(Integer.parseInt(img_id),1,this);
                }
            } else  if(banner.getType().equals("31")) { // 义工活动
                Bundle bundle=new Bundle();
                bundle.putInt("id",Integer.parseInt(img_id));
                onIntent(VolunteerDetailAct.class,bundle);
            }  else  if(banner.getType().equals("32")) { // 标记仪式
                Bundle bundle=new Bundle();
                bundle.putInt("id",Integer.parseInt(img_id));
                onIntent(MarkRitualAct.class,bundle);
            }  else  if(banner.getType().equals("33")) { // 寺院动态
                Bundle bundle=new Bundle();
                bundle.putInt("id",Integer.parseInt(img_id));
                bundle.putInt("isMai",0);
                onIntent(DynamicDetailAct.class,bundle);
            } else if(banner.getType().equals("5")) { // 功课
                // SPUtils returns the "" default when no token is stored, so a missing token sends
                // the user to LoginActivity instead of the target; types 6 and 12 check the same
                // way.
                if("".equals(SPUtils.get(Configs.TOKEN,""))) {
                    onIntent(LoginActivity.class);
                    return;
                }else {
                    onIntent(JapaAct.class);
                }
            } else if(banner.getType().equals("6")) { // 功课
                if("".equals(SPUtils.get(Configs.TOKEN,""))) {
                    onIntent(LoginActivity.class);
                    return;
                }else {
                    onIntent(MuyuAct.class);
                }
            } else  if(banner.getType().equals("7")) { // 签到
                onIntent(SignIndexAct.class);
            }  else  if(banner.getType().equals("16")) { // 供灯祈福
                onIntent(PrayerListAct.class);
            }  else  if(banner.getType().equals("15")) { // 功德榜
                onIntent(DeedsListAct.class);
            }  else  if(banner.getType().equals("17")) { // 商城
                Bundle bundle=new Bundle();
                bundle.putInt("sortType",0);
                onIntent(GoodsListAct.class,bundle);
            }  else  if(banner.getType().equals("18")) { // 步入梵门
                onIntent(TempleAct.class);
            } else  if(banner.getType().equals("8")||banner.getType().equals("9")||banner.getType().equals("10")
                    ||banner.getType().equals("11")) { // 发现页
                // Maps type to a find position (8→2, 9→3, 10→4, 11→1) stored in Apps, then starts
                // HostActivity with extra position=1.
                if(banner.getType().equals("8")) {
                    Apps.Companion.setFindPosition(2);
                }else if(banner.getType().equals("9")) {
                    Apps.Companion.setFindPosition(3);
                }else if(banner.getType().equals("10")) {
                    Apps.Companion.setFindPosition(4);
                }else if(banner.getType().equals("11")) {
                    Apps.Companion.setFindPosition(1);
                }
                Intent intent = new Intent(this, HostActivity.class);
                intent.putExtra("position", 1);
                startActivity(intent);
            } else  if(banner.getType().equals("12")) { //我的  入驻寺院
                if("".equals(SPUtils.get(Configs.TOKEN,""))) {
                    onIntent(LoginActivity.class);
                    return;
                }else {
                    try {
                        // isTempleAdmin is read before the identity check, so a user info without
                        // that key throws JSONException, which is rethrown unchecked.
                        int  isTempleAdmin=Apps.Companion.getUserInfo().getInt("isTempleAdmin");
                        // Empty identity images open a dialog whose click opens IdentityIDAct.
                        // Otherwise isTempleAdmin 0 opens TempleJoinAct, and any other value opens
                        // WorkIndexAct.
                        if (Apps.Companion.getIdcImgs().equals("")) {//跳转到身份认证
                            TipsVolunteerDialog dialog = new TipsVolunteerDialog(this, view -> onIntent(IdentityIDAct.class));
                            dialog.show();
                            // The tips text is set after show(), on the dialog that is already
                            // showing.
                            dialog.setTips("进行申请寺院入驻前，需进行实名认证");
                        }else  if(isTempleAdmin==0) {
                            onIntent(TempleJoinAct.class);
                        }else {
                            onIntent(WorkIndexAct.class);
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    public void onIntentForResult(Class<?> T, @Nullable Bundle bundle, int requestCode) {
        Intent intent;
        intent = new Intent(this, T);
        if (bundle != null)
            intent.putExtras(bundle);
        // The result comes back through this activity's onActivityResult under requestCode.
        startActivityForResult(intent, requestCode);
    }


    /**
     * 显示消息
     *
     * @param msg
     */
    public void showToast(String msg) {
        // Uses this activity as the context for ToastManager.
        ToastManager.showShortText(this, msg);
    }

    /**
     * 显示消息
     *
     * @param msg 显示图片的toast
     */
    public void showToastImg(String msg) {
        ToastManager.showShortTextImg(this, msg);
    }


    /**
     * 显示消息
     *
     * @param msg
     */
    public void showToastDuration(String msg, int duration) {
        ToastManager.showTextDuration(this, msg, duration);
    }

    /**
     * 监听返回键 选择是finish还是不finish
     */
    public void onBackAction() {
        // While interception is on, back presses and toolbar back taps do nothing here; a subclass
        // must override onBackAction to react.
        if(!isInterceptBack) {
            finish();
        }
    }

    /**
     * 设置是否拦截返回键
     */
    public void isInterceptBack(boolean intercept) {
        this.isInterceptBack = intercept;
    }


    //    关闭所有的activity
    public void closeAllactivity() {
        // Finishes every registered activity, this one included. finish only schedules
        // destruction, and each activity leaves the list later in its own onDestroy, so this loop
        // does not see the list change.
        for (Activity activity : mActivitys) {
            activity.finish();
        }

    }

//    关闭所有的activity跳过指定的

    public void closeAllactivity(Activity c) {
        // Equality on an Activity is instance identity here, so only that exact instance survives.
        for (Activity activity : mActivitys) {
            if(!activity.equals(c))
            activity.finish();
        }
    }


    public void closeActivity(Class<?> c) {
        for (Activity activity : mActivitys) {
            // Exact class match, so subclasses of c are not finished.
            if(activity.getClass().equals(c)){
                activity.finish();
            }
        }
    }

    // 关闭除指定类型外的所有activity
    public void closeAllactivity(Class<?> c) {
        // Every instance of class c survives, and all other activities are finished.
        for (Activity activity : mActivitys) {
            if(!activity.getClass().equals(c)){
                activity.finish();
            }
        }
    }


    public   Activity getAppointActivity(Class<?> c) {
        // The list is newest-first, so this returns the most recently created instance of c, or
        // null if none is registered.
        for (Activity activity : mActivitys) {
            if(activity.getClass().equals(c)){
                return  activity;
            }
        }
        return  null;
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal and unbinding pair with the add and bind in onCreate; the same connection object
        // must be unbound.
        mActivitys.remove(this);
        unbindService(serviceConnection);
    }






    /**
     * When true, the back key asks for a second press to close every registered activity instead
     * of calling onBackAction.
     */
    private boolean isBackExit = false;// 是否双击退出程序

    public void setBackExit(boolean isBackExit) {
        this.isBackExit = isBackExit;
    }

    //    双击返回键退出程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isBackExit) {
                // With exitTime 0, a press at 10000 ms shows the toast and stores 10000. A press
                // at 11500 is within 2000 ms and closes all activities. A press at 13000 would
                // show the toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showToastUser("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    closeAllactivity();
                }
            } else {
                onBackAction();
            }
            // The back key is always consumed, so the framework's default back handling never runs
            // from this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    @Override
    public void onLoginOut() {

    }

    /**
     * 设置View的对于状态
     *
     * @param view
     * @param visibility
     */
    public void setViewVisibility(View view, int visibility) {
        // Null-safe, so views that are not in the current layout can be passed.
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    public Context getContexts() {
        return mContext;
    }

    /**
     * 显示加载框
     * @param msg
     */
    @Override
    public void showLoadings(String msg) {
        // Both touch-outside and back-key dismissal are enabled for this variant.
        LoadingDialog.show(mContext,msg,true,true);
    }
    // 可以是否返回键dismiss
    public  void  showLoadings(String msg, boolean isTOuchOut,boolean isCancel){
        LoadingDialog.show(mContext,msg,isTOuchOut,isCancel);
    }

    /**
     * 隐藏加载框
     */
    @Override
    public  void hideLoadings(){
        LoadingDialog.dismiss(mContext);
    }

    @Override
    public void showErrorLayout(View.OnClickListener listener) {

    }

    @Override
    public void hideErrorLayout() {

    }

    @Override
    public void showNullLayout() {
        // Only the content is hidden; the toolbar stays as it was.
        content_layout.setVisibility(View.GONE);
    }

    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Toast提示
     */
    @Override
    public void showToastUser(CharSequence s) {
        // The text is converted with toString, so s must be non-null.
        ToastManager.showShortText(this,s.toString());
    }


    //隐藏软键盘
    public void onHideSoftInput(View v) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    //显示软键盘
    public void onShowSoftInput(final View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard first and then moves focus to the given view.
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
        view.requestFocus();
    }




    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on every touch-down before children receive it. The event is always passed on,
        // so the tapped view still gets the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            // True only when an EditText has focus and the touch falls outside it.
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            // Window coordinates from getLocationInWindow are compared with the activity-level
            // event coordinates. For example, an EditText at (40,300) sized 600x120 spans x 40–640
            // and y 300–420: a tap at (100,350) keeps the keyboard and a tap at (100,500) hides
            // it. Exact edges count as outside because the comparisons are strict.
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // A null focus or a non-EditText focus never hides the keyboard.
        return false;
    }




    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A view with no window token yields null, and nothing is done.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void addContainerFragement(int layout, Fragment fragment) {
        // commitAllowingStateLoss lets the transaction run after onSaveInstanceState without an
        // exception, but the change can be lost if the activity is recreated; the three helpers
        // below commit the same way.
        getSupportFragmentManager().beginTransaction().add(layout, fragment).commitAllowingStateLoss();
    }

    public void replaceContainerFragment(int layout, BaseFragment fragment) {
        // Replace removes any fragments already in that container before adding this one.
        getSupportFragmentManager().beginTransaction().replace(layout, fragment).commitAllowingStateLoss();
    }

    public void showContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
    }

    public void removeContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
    }


}
