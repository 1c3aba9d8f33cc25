/*
 * Provides an abstract base activity that wraps each subclass layout in a shared shell with a
 * toolbar, a bottom line, a no-network area and a content container, then binds to PlayService for
 * the activity's lifetime. onCreate inflates the shell, records the activity in a static list
 * shared by every instance, and then calls the subclass hooks in the order initView, initListener,
 * initData before starting the bind. The toolbar starts hidden with a transparent status bar;
 * title and colour setters show it again and recolour the status bar through StatusBarUtil. The
 * shared list drives the bulk close and lookup helpers and the double-press back exit, while the
 * remaining helpers wrap toasts, loading dialogs, the soft keyboard and fragment transactions.
 */
package com.velvaro.yunshanwu.pro;

import android.annotation.SuppressLint;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.BaseApp;
import com.valtavia.library.base.IBaseView;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;
import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.service.PlayService;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivityNoShou extends AppCompatActivity implements IBaseView {
    /**
     * Set false in onResume and true in onPause, so it reports whether the activity is between
     * those two callbacks.
     */
    private boolean isPause = false;
    /**
     * Root of the inflated base_act_layout shell, which setContentViewUser passes to
     * setContentView in place of the subclass layout.
     */
    private View base_layout;
    protected Context mContext;
    protected LinearLayout toolbar;
    //返回按钮布局
    protected LinearLayout toolbarBack;
    protected ImageView iv_back;
    //底部线
    protected View toolbarLine;
    //标题右侧布局
    protected LinearLayout toolbarRight;
    //标题右侧ImageView
    protected ImageView toolbarRightImg;
    //标题右侧TextView
    protected TextView toolbarRightText;
    //标题TextView
    protected TextView toolbarTitle;
    /**
     * The subclass layout inflated from getLayoutId(); showNullLayout and hideNullLayout toggle
     * only this view, so the toolbar stays as it is.
     */
    protected View content_layout;
    protected FrameLayout container;
    /**
     * Created in onCreate on the main looper before initView runs, so subclasses can post to it
     * from any of their init hooks.
     */
    public Handler handler;
    //Activity队列
    public static List<Activity> mActivitys;
    //上次按返回键的时间
    private long exitTime;
    /**
     * Looked up from the shell but never shown or hidden here; subclasses control its visibility.
     */
    protected LinearLayout ll_no_network;

    public ImageView iv_refresh_view;
    //    是否拦截手机返回事件
    protected boolean isInterceptBack = false;

    /**
     * Stays null until onServiceConnected runs after the asynchronous bind, so subclasses should
     * wait for onServiceBound before using it.
     */
    protected PlayService playService;
    private ServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The shell must be inflated and set before the init hooks run, because subclasses find
        // their views through it in initView.
        setContentViewUser(getLayoutId());
        if (mActivitys == null) {
            mActivitys = new ArrayList<>();
        }
        if (!mActivitys.contains(this)) {
            // Inserting at index 0 keeps the newest activity first; the contains check stops the
            // same instance from being listed twice.
            mActivitys.add(0, this);
        }
        handler = new Handler(Looper.getMainLooper());
        initView();
        initListener();
        initData();
        //切换为多媒体音量，对于游戏，可使用SOUND_EFFECTS_VOLUME
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Binding comes after initData, so playService is still null inside all three init hooks.
        bindService();
        // Runs last, so the toolbar line is hidden even if a subclass showed it during its init
        // hooks.
        setLineVisible(View.GONE);
    }



    /**
     * BIND_AUTO_CREATE creates PlayService if it is not already running; onDestroy undoes this
     * bind with the same connection object.
     */
    private void bindService() {
        //创建Intent
        Intent intent = new Intent();
        //设置启动的服务
        intent.setClass(this, PlayService.class);
        //绑定Service
        serviceConnection = new PlayServiceConnection();
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Casts the binder to PlayService.PlayBinder, so the service must return that binder type from
     * its onBind.
     */
    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playService = ((PlayService.PlayBinder) service).getService();
            onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs the loss; playService keeps its last reference and onServiceBound is not
            // called again here.
            Log.e(getClass().getSimpleName(), "service disconnected");
        }
    }

    /**
     * service绑定结束，子类可以做相应的操作
     */
    protected void onServiceBound() {
    }
    /**
     * Reads the platform dimen "status_bar_height" and adds 5 dp converted by BaseApp.dp2px; if
     * the dimen is not found, only the 5 dp is returned.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = this.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = this.getResources().getDimensionPixelSize(resourceId);
        }
        result+=BaseApp.dp2px(5);
        return result;
    }
    /**
     * 设置状态栏全透明状态
     */
    public void statusLan() {
        // The first branch lays content out under the status bar and makes it transparent; devices
        // below Lollipop get the translucent-status window flag instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//21表示5.0
            //透明状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            //状态栏颜色透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.flags = (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up this call replaces the flags set above, leaving fullscreen layout
            // plus dark status bar icons and dropping LAYOUT_STABLE.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
    }

    /**
     * 设置内容布局
     *
     * @param layoutResID
     */
    @SuppressLint("ResourceType")
    public void setContentViewUser(@LayoutRes int layoutResID) {
        base_layout = LayoutInflater.from(this).inflate(R.layout.base_act_layout, null);
        toolbar = base_layout.findViewById(R.id.toolbar);
        // Top padding equal to the status bar height plus 5 dp keeps the toolbar content below a
        // transparent status bar that is drawn over the layout.
        toolbar.setPadding(0,getStatusBarHeight(),0,0);
        toolbarBack = base_layout.findViewById(R.id.toolbar_back);
        iv_back = base_layout.findViewById(R.id.iv_back);
        // Default back icon and title colour suit the white toolbar set by setTitle;
        // setBackBtnDrawable and setTitleTextColor override them.
        iv_back.setImageResource(R.mipmap.pic_back_black);
        toolbarRight = base_layout.findViewById(R.id.right_layout);
        toolbarRightImg = base_layout.findViewById(R.id.toolbar_right_img);
        toolbarRightImg.setVisibility(View.GONE);
        toolbarRightText = base_layout.findViewById(R.id.toolbar_right_text);
        toolbarRightText.setVisibility(View.GONE);
        ll_no_network = base_layout.findViewById(R.id.ll_no_network);
        iv_refresh_view = base_layout.findViewById(R.id.iv_refresh_view);
        toolbarTitle = base_layout.findViewById(R.id.toolbar_title);
        toolbarTitle.setTextColor(Color.parseColor("#333333"));
        toolbarLine = base_layout.findViewById(R.id.toolbar_line);
        container = base_layout.findViewById(R.id.base_container);
        content_layout = LayoutInflater.from(this).inflate(layoutResID, null);
        content_layout.setVisibility(View.VISIBLE);
        // The subclass layout fills the container in both directions; with a null parent at
        // inflate time its own root layout params are not applied.
        container.addView(content_layout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        toolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the back area follows the same rule as the hardware back key when
                // isBackExit is false: finish only when isInterceptBack is false.
                onBackAction();
            }
        });

        setContentView(base_layout);

        // Every screen therefore starts with the toolbar gone and a transparent status bar;
        // setTitle, setMainTitle or setToolBarVisible(true) show the toolbar again.
        hideToolbar();
    }

    protected abstract int getLayoutId();


    protected abstract void initListener();

    protected abstract void initData();

    protected abstract void initView();

    /**
     * Always true here and not read anywhere in this class; subclasses may override it.
     */
    protected boolean istransparentToolbar() {
        return true;
    }

    /**
     * 设置透明状态栏
     */
    public void setStatusBarTransparent() {
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.transparent), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 设置白色状态栏
     */
    public void setStatusBarWhite() {
        // setToolBarColor already sets the status bar to white with light mode, so the
        // StatusBarUtil calls after it repeat the same state.
        setToolBarColor(ContextCompat.getColor(this, R.color.white));
        StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 设置状态栏的颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color, 0);
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 设置状态栏的颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color, boolean isLightMode) {
        // setToolBarColor sets light mode through setStatusBarColor(int), and the branch below
        // runs after it, so the isLightMode argument decides the final mode.
        setToolBarColor(color);
        StatusBarUtil.setColor(this, color, 0);
        if (isLightMode) {
            StatusBarUtil.setLightMode(this);
        } else {
            StatusBarUtil.setDarkMode(this);
        }
    }

    /**
     * 显示黑色状态栏
     */
    public void showDarkMode() {
        StatusBarUtil.setDarkMode(this);
    }

    /**
     * 显示白色状体栏
     */
    public void showLightMode() {
        StatusBarUtil.setLightMode(this);
    }

    /**
     * 设置toolbar显示或隐藏
     *
     * @param visibility
     */

    public void setToolBarVisible(boolean visibility) {
        if (toolbar != null) {
            if (visibility) {
                toolbar.setVisibility(View.VISIBLE);
            } else {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Along with hiding the toolbar it also resets the status bar to transparent with light mode,
     * which replaces any colour set earlier.
     */
    protected void hideToolbar() {
        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
        setStatusBarTransparent();
    }

    /**
     * 设置Toolbar颜色
     *
     * @param color
     */
    public void setToolBarColor(int color) {
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        // Calls the single-argument setStatusBarColor, so any toolbar colour change also switches
        // the status bar to light mode.
        setStatusBarColor(color);
    }

    /**
     * 设置Toolbar背景色
     * @param res
     */
    public void setToolBarRes(int res) {
        if (toolbar != null) {
            toolbar.setBackgroundResource(res);
            // Clears the status-bar top padding added in setContentViewUser, so the background
            // resource fills the area under the transparent status bar.
            toolbar.setPadding(0,0,0,0);
        }
        setStatusBarTransparent();

    }

    /**
     * 设置Toolbar
     * 返回按钮显示
     *
     * @param visi
     */
    public void setBackBtnVisible(boolean visi) {
        if (toolbarBack != null) {
            if (visi) {
                toolbarBack.setVisibility(View.VISIBLE);
            } else {
                toolbarBack.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置线是否显示
     * @param visi
     */
    public void setLineVisible(int visi) {
        if (toolbarLine != null) {
            toolbarLine.setVisibility(visi);
        }
    }
    /**
     * get toolbar 返回按钮布局
     *
     * @return
     */
    public LinearLayout getToolbarBack() {
        return toolbarBack;
    }

    /**
     * 设置Drawable
     *
     * @param resId
     */
    public void setBackBtnDrawable(int resId) {
        if (iv_back != null) {
            iv_back.setImageResource(resId);
            iv_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示右侧按钮布局
     */
    public void showRightView() {
        // Unlike the toolbar setters, this and the other right-side helpers dereference their
        // views without a null check, so they are only usable after setContentViewUser has run.
        toolbarRight.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右侧按钮布局
     */
    public void hidRightView() {
        toolbarRight.setVisibility(View.GONE);
    }

    /**
     * 右侧标题设置
     *
     * @param text
     */
    public void setRightText(String text) {
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(text);
    }

    public void setRightText(String text, int color) {
        toolbarRightText.setVisibility(View.VISIBLE);
        toolbarRightText.setText(text);
        toolbarRightText.setTextColor(color);
    }

    /**
     * 主页Fragment设置标题
     *
     * @param title
     */
    public void setMainTitle(CharSequence title) {
        // Shows the toolbar and forces a white toolbar and status bar, so calling it after
        // setToolBarColor replaces that colour.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Replaces the framework title handling with the custom title view, and has the same
        // white-toolbar effect as setMainTitle.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setText(title);
        }
        setStatusBarWhite();
    }

    /***
     * 设置标题颜色
     *
     * @param color
     */

    public void setTitleTextColor(int color) {
        // Also makes the toolbar visible, even when only the colour is changed.
        toolbar.setVisibility(View.VISIBLE);
        if (toolbarTitle != null) {
            toolbarTitle.setTextColor(color);
        }
    }

    /**
     * 设置右侧菜单ImageView
     *
     * @param resId
     */
    public void setRightImagViewDrawable(int resId) {
        toolbarRightImg.setImageResource(resId);
        toolbarRightImg.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏右侧菜单ImageView
     */
    public void hideRightImagView() {
        toolbarRightImg.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPause = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPause = true;
    }

    public boolean isPause() {
        return isPause;
    }
    /**
     * 跳转Activity
     *
     * @param tClass
     */
    public void onIntent(Class tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
    }

    /**
     * A null bundle starts the activity with no extras instead of failing.
     */
    public void onIntent(Class tClass, Bundle bundle) {
        Intent intent = new Intent(this, tClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 带请求码跳转
     *
     * @param tClass
     * @param bundle
     * @param requestCode
     */
    public void onIntentForResult(Class tClass, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this, tClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * 显示toast
     *
     * @param message
     */
    public void showToast(String message) {
        ToastManager.showShortText(this,message);
    }

    /**
     * 显示toast
     *
     * @param message
     */
    public void showToastImg(String message) {
        ToastManager.showShortTextImg(this,message);
    }

    /**
     * 指定显示时长
     *
     * @param message
     * @param duration
     */
    public void showToastDuration(String message, int duration) {
        ToastManager.showTextDuration(this, message, duration);
    }

    /**
     * 返回键监听
     */
    public void onBackAction() {
        // When isInterceptBack is true nothing happens here, so a subclass must override this or
        // finish the activity itself.
        if (!isInterceptBack) {
            finish();
        }
    }

    /**
     * 是否拦截返回事件
     *
     * @param intercept
     */
    public void isInterceptBack(boolean intercept) {
        isInterceptBack = intercept;
    }

    /**
     * 退出应用程序
     */
    public void closeAllactivity() {
        // Finishes every activity in the shared list, this one included; each one removes itself
        // from the list later in its own onDestroy.
        for (Activity activity : mActivitys) {
            activity.finish();
        }
    }

    /**
     * Keeps the given instance open, comparing with equals, and finishes all others.
     */
    public void closeAllactivity(Activity activity) {
        for (Activity mActivity : mActivitys) {
            if (!mActivity.equals(activity)) {
                mActivity.finish();
            }
        }
    }

    /**
     * 移除指定activity
     *
     * @param tClass
     */
    public void closeActivity(Class tClass) {
        for (Activity activity : mActivitys) {
            // Uses exact class equality, so a subclass of tClass is not matched and stays open.
            if (activity.getClass().equals(tClass)) {
                activity.finish();
            }
        }
    }
    /**
     * 关闭除指定activity外的所有activity
     *
     * @param tClass
     */
    public void closeAllactivity(Class tClass) {
        for (Activity activity : mActivitys) {
            if (!activity.getClass().equals(tClass)) {
                activity.finish();
            }
        }
    }

    /**
     * 获取制定Activity对象
     *
     * @param tClass
     * @return
     */
    public Activity getAppointActivity(Class tClass) {
        // Because new activities are inserted at index 0, the first match is the most recently
        // created instance of tClass; null if none is open.
        Activity activity = null;
        for (Activity v : mActivitys) {
            if (v.getClass().equals(tClass)) {
                activity = v;
                break;
            }
        }
        return activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing from the shared list keeps the close and lookup helpers from touching destroyed
        // activities; the unbind pairs with the bind made in onCreate.
        mActivitys.remove(this);
        unbindService(serviceConnection);
    }

    /**
     * When true, the back key needs two presses to close every listed activity instead of running
     * onBackAction.
     */
    private boolean isBackExit = false;

    /**
     * 返回退出
     *
     * @param exit
     */
    public void setBackExit(boolean exit) {
        this.isBackExit = exit;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isBackExit) {
                // Two presses within 2000 ms exit: first press at 10000 with exitTime 0 gives a
                // gap over 2000, so it toasts and stores 10000; a second at 11500 gives 1500 and
                // closes all activities; a press at 12500 would toast again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    showToastUser("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    closeAllactivity();
                }
            } else {
                onBackAction();
            }
            // Every back key-down is consumed, so the default back handling never runs; behaviour
            // comes only from the branch above.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * 获取上下文
     *
     * @return
     */
    @Override
    public Context getContexts() {
        return mContext;
    }

    @Override
    public void showLoadings(String message) {
        // Passes true for both flags that the three-argument overload names isTOuchOut and
        // isCancel.
        LoadingDialog.show(mContext, message, true, true);
    }

    /**
     * 自定切换是否可以触摸
     *
     * @param message
     * @param isTOuchOut
     * @param isCancel
     */
    public void showLoadings(String message, boolean isTOuchOut, boolean isCancel) {
        LoadingDialog.show(mContext, message, isTOuchOut, isCancel);
    }

    @Override
    public void hideLoadings() {
        // Dismisses through the same context used to show, so calls must come from the activity
        // that showed the dialog.
        LoadingDialog.dismiss(mContext);
    }

    @Override
    public void onLoginOut() {
    }

    //    Loading界面切换
    @Override
    public void showErrorLayout(View.OnClickListener onClickListener) {

    }

    @Override
    public void hideErrorLayout() {

    }

    @Override
    public void showNullLayout() {
        // Only the content view is hidden; nothing is shown in its place by this class.
        content_layout.setVisibility(View.GONE);
    }

    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);
    }


    /**
     * 隐藏输入框
     *
     * @param view
     */
    public void onHideSoftInput(View view) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a view attached to the window, since its window token identifies which input to
        // hide.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 显示输入框
     *
     * @param view
     */
    public void onShowSoftInput(View view) {
        // 显示输入框
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard rather than forcing it open, then gives focus to the view so typing
        // goes there.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        view.requestFocus();
    }

    /**
     * 判断是否需要隐藏输入框
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Returns false for null or for any view that is not an EditText, so the keyboard is only
        // hidden for touches measured against an EditText.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Strict comparisons treat the edges as outside: with left 100 and width 200, right is
            // 300, so x equal to 100 or 300 returns true, meaning hide.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    //隐藏软键盘
    private void hideSoftInput(IBinder token) {
        // A null token skips the call, so no keyboard hide is attempted for views without a
        // window.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /****************************Fragment操作*******************************/

    /**
     * 添加Fragment
     *
     * @param layout
     * @param fragment
     */
    public void addContainerFragement(int layout, Fragment fragment) {
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost that it may not be restored after recreation.
        getSupportFragmentManager()
                .beginTransaction()
                .add(layout, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 切换Fragment
     *
     * @param layout
     * @param fragment
     */
    public void replaceContainerFragment(int layout, BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(layout, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 显示Fragment
     *
     * @param fragment
     */
    public void showContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .show(fragment)
                .commitAllowingStateLoss();
    }

    /**
     * 删除Fragment
     *
     * @param fragment
     */
    public void removeContainerFragement(BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showToastUser(CharSequence message) {
        // Converts the CharSequence with toString, so a null message throws before reaching
        // ToastManager.
        ToastManager.showShortText(this, message.toString());
    }
}
