/*
 * Wraps each subclass's own layout in a shared frame with a title toolbar, and drives the subclass
 * through a fixed order of setup hooks. The frame is inflated once and cached, so a later
 * onCreateView detaches and returns the same view rather than building it again. processLogic runs
 * only on that first build, while initView, initData and initListener run on every
 * onActivityCreated. Visibility reported by onResume, onPause and setUserVisibleHint feeds one
 * handler that fires a one-time lazy load. There are also helpers for the toolbar, starting
 * activities, the camera permission check, the loading dialog, toasts and the soft keyboard.
 */
package com.velvaro.yunshanwu.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jaeger.library.StatusBarUtil;
import com.valtavia.library.base.IBaseView;
import com.valtavia.library.utils.toast.ToastManager;
import com.valtavia.library.weight.loading.LoadingDialog;
import com.velvaro.yunshanwu.R;
import com.velvaro.yunshanwu.bean.ImgResp;

public abstract class BaseFragment extends Fragment implements IBaseView {

    /**基本layout*/
    private View base_layout;
    /**具体content layout*/
    protected View content_layout;
    /**框架 content layout*/
    protected FrameLayout content_container;

    protected Activity mActivity;

    protected LinearLayout toolbar;//标题工具栏
    protected LinearLayout toolbarBack;
    protected ImageView iv_back;//后退
    protected TextView toolbarTitle;// 标题
    protected LinearLayout toolbarRight;//右边的view
    protected ImageView toolbarRightImg;//右边的imgview
    protected TextView toolbarRightText;//右边的textview

    protected View toolbarLine;


    /**
     * Set to true just before onLazyLoadOnce runs, so the lazy load fires at most once for each
     * fragment instance.
     */
    protected boolean mIsLoadedData = false;

    /**
     * When true, onBackAction leaves the activity open; it is set through
     * isInterceptBack(boolean).
     */
    private boolean isInterceptBack = false;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here and used by the loading dialog, toasts, onIntentForResult, onBackAction and
        // the keyboard helper.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(base_layout == null ){

            base_layout = inflater.inflate(R.layout.base_act_layout, container, false);
            toolbar = base_layout.findViewById(R.id.toolbar);
            // Top padding equal to the status bar height pushes the toolbar's contents below the
            // status bar area.
            toolbar.setBackgroundColor(Color.parseColor("#ffffff"));
            toolbar.setPadding(0,getStatusBarHeight(), 0, 0);

            // The toolbar starts hidden; setTitle or setToolBarVisible(true) shows it again.
            hideToolbar();

            toolbarBack = base_layout.findViewById(R.id.toolbar_back);
            iv_back = base_layout.findViewById(R.id.iv_back);
            iv_back.setImageResource(R.mipmap.pic_back_black);
            toolbarRight = base_layout.findViewById(R.id.right_layout);
            toolbarRightImg = base_layout.findViewById(R.id.toolbar_right_img);
            // Both right-side views stay hidden until setRightImagViewDrawable or setRightTextView
            // makes them visible.
            toolbarRightImg.setVisibility(View.GONE);
            toolbarRightText = base_layout.findViewById(R.id.toolbar_right_text);
            toolbarRightText.setVisibility(View.GONE);
            toolbarTitle = base_layout.findViewById(R.id.toolbar_title);
            toolbarTitle.setTextColor(Color.parseColor("#333333"));
            toolbarLine = base_layout.findViewById(R.id.toolbar_line);
            content_container = base_layout.findViewById(R.id.base_container);

            // Inflated without a root, so match-parent layout params are passed on addView to make
            // it fill the container.
            content_layout = inflater.inflate(getLayoutId(), null);
            content_layout.setVisibility(View.VISIBLE);
            content_container.addView(content_layout,new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // The back container and the back icon both call onBackAction, so a tap on either one
            // respects the intercept flag.
            toolbarBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction();
                }
            });

            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackAction();
                }
            });

            // Runs only on the first build, with the savedInstanceState passed to that call.
            processLogic(savedInstanceState);

        } else {
            // A reused view may still be attached to its old container, and the framework cannot
            // add a view that already has a parent.
            ViewGroup parent = (ViewGroup) base_layout.getParent();
            if (parent != null) {
                parent.removeView(base_layout);
            }
        }
        return base_layout;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These run on every onActivityCreated, even when onCreateView returned the cached layout
        // and skipped processLogic.
        initView();
        initData();
        initListener();

    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Visibility is reported only if the hint is true, so a page that is resumed but hidden
        // does not start its lazy load.
        if (getUserVisibleHint()) {
            handleOnVisibilityChangedToUser(true);
        }
    }

/**
     * 获取状态栏高度
     * */
public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimension by name and returns 0 when the id is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
        }


/** 显示或隐藏Toolbar*/
public void setToolBarVisible(boolean value){
        if(toolbar!=null){
        if(value){
        toolbar.setVisibility(View.VISIBLE);
        }else{
        toolbar.setVisibility(View.GONE);
        }
        }
        }
protected void hideToolbar(){
       toolbar.setVisibility(View.GONE);

        }
/** 修改Toolbar颜色*/
public void setToolBarColor(int res){
        if(toolbar !=null){
        toolbar.setBackgroundColor(res);
        }
        }

        public void showDarkMode(){
                // The cast requires the host activity to be a BaseActivity.
                StatusBarUtil.setDarkMode((BaseActivity)getContexts());
        }

        public void showLightMode(){
                StatusBarUtil.setLightMode((BaseActivity)getContexts());
        }


/**
     * 设置标题栏背景
     */
public void setToolBarRes(int res){
        if(toolbar !=null){
        toolbar.setBackgroundResource(res);
        }
        }

/**
     * 显示或隐藏后退按钮
     */

public void setBackBtnVisible(boolean value){
        if(toolbarBack !=null){
        if(value){
        toolbarBack.setVisibility(View.VISIBLE);
        }else{
        toolbarBack.setVisibility(View.GONE);
        }
        }
        }
/**
     * 隐藏或显示分割线
     */
public void setLineVisible(int visibility){
        // Expects a View visibility constant such as View.GONE.
        if(toolbarLine !=null){
        toolbarLine.setVisibility(visibility);
        }
        }
public LinearLayout getToolbarBack(){
    return toolbarBack;
}
        /**
         * Setting an icon also makes the back icon visible.
         */
        public void setBackBtnDrawable(int res){
        if(iv_back!=null){
        iv_back.setImageResource(res);

        iv_back.setVisibility(View.VISIBLE);
        }
        }

        public void showRightView(){
            toolbarRight.setVisibility(View.VISIBLE);
        }
        public void hidRightView(){
            toolbarRight.setVisibility(View.GONE);
}
        /**
         * Shows the right-side container as well as the text view.
         */
        public void setRightTextView(String text){
            showRightView();
            toolbarRightText.setVisibility(View.VISIBLE);
            toolbarRightText.setText(text);
        }

        public void setTitle(CharSequence text){
            // Setting a title also makes the toolbar visible.
            setToolBarVisible(true);
        if(toolbarTitle!=null){
        toolbarTitle.setText(text);
        }
        }

/**
     * 设置标题栏右边的图标
     */

public void setRightImagViewDrawable(int resId){
        // There is no null check, so this works only after onCreateView has run.
        toolbarRightImg.setImageResource(resId);
        toolbarRightImg.setVisibility(View.VISIBLE);
        }

@Override
public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint change before resume is not passed on here; onResume reports it once the fragment
        // resumes.
        if (this.isResumed()) {
        handleOnVisibilityChangedToUser(isVisibleToUser);
        }
        }

@Override
public void onPause() {
        super.onPause();
        // Matches onResume, so invisible is reported only when visible was reported before.
        if (getUserVisibleHint()) {
        handleOnVisibilityChangedToUser(false);
        }
        }

/**
     * 可见性变化时回调，首次可见时触发一次懒加载
     */
private void handleOnVisibilityChangedToUser(boolean isVisibleToUser) {
        // On the first visible call the flag goes from false to true and onLazyLoadOnce runs
        // before onVisibleToUser; on later visible calls only onVisibleToUser runs.
        if (isVisibleToUser) {

        if (!mIsLoadedData) {
        mIsLoadedData = true;
        onLazyLoadOnce();
        }

        onVisibleToUser();

        } else {

        onInvisibleToUser();

        }
        }


protected void onLazyLoadOnce() {}

protected void onVisibleToUser(){}

protected void onInvisibleToUser(){}
    /**
     * findViewById
     *
     * @param id 资源id
     * @param <VT> VT是View的子类
     */
    protected <VT extends View> VT getViewById(int id) {
        // Searches the whole frame, toolbar included; the cast is unchecked, so a wrong type fails
        // where the result is assigned.
        return (VT) base_layout.findViewById(id);
    }

    /**
     * onViewIntent
     *
     * @param cls class
     */
    public void onIntent(Class cls){
        Intent intent=new Intent(getContexts(),cls);
        getContext().startActivity(intent);
    }

    /**
     * A null bundle is skipped and the intent is sent without extras.
     */
    public void onIntent(Class cls,Bundle bundle) {
        Intent intent = new Intent(getContexts(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        getContexts().startActivity(intent);
    }

/**
 * The cast requires the host activity to be a ProAct.
 */
public void onIntentBanner(ImgResp item){

    ((ProAct) getActivity()).onIntentBanner(item);
}




    /**
     * onViewIntent for result
     *
     * @param cls class
     * @param bundle bundle
     * @param requestCode requestCode
     */
    public void onIntentForResult(Class cls, Bundle bundle,int requestCode) {
        // Started from the fragment, so the result comes back to this fragment's onActivityResult
        // with the given request code.
        Intent intent = new Intent(mActivity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }


    /**
     * 滚动到顶部
     */
    public void scrollToTop(final NestedScrollView scrollView) {
        // Posted so the scroll happens after pending layout; fling(0) stops any fling in progress
        // before the smooth scroll to the top.
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fling(0);
                scrollView.smoothScrollTo(0, 0);
            }
        });
    }

    @Override
    public Context getContexts(){
        return getActivity();
    }



    /**
     * 检查camera的权限
     */
    public boolean checkCameraPremission() {

        String[] permission = {"android.permission.CAMERA"};
        // Only checks the permission and returns true when it is granted; it never asks for it.
        if (ActivityCompat.checkSelfPermission(getContexts(), permission[0]) != PackageManager.PERMISSION_GRANTED) {

            return false;
        }
        return true;
    }


    public void showLoadings(String msg) {
        // By default the dialog can be closed both by touching outside it and by the back key.
        LoadingDialog.show(mActivity, msg, true, true);
    }

    public void showLoadings(String msg, boolean canceledOnTouchOutside, boolean cancelable) {
        LoadingDialog.show(mActivity, msg, canceledOnTouchOutside, cancelable);
    }


    @Override
    public void hideLoadings() {
        LoadingDialog.dismiss(mActivity);
    }

    @Override
    public void showToastUser(CharSequence mes) {

        ToastManager.showShortText(mActivity, mes.toString());

    }

    public void showToast(CharSequence msg) {
        ToastManager.showShortText(mActivity, msg.toString());

    }

    @Override
    public void showNullLayout() {
        // Hides only the content; the toolbar stays as it was.
        content_layout.setVisibility(View.GONE);

    }

    @Override
    public void hideNullLayout() {
        content_layout.setVisibility(View.VISIBLE);

    }


    @Override
    public void hideErrorLayout() {


    }
    public void onLoginOut(){


    }

    /**
     *  显示错误view，默认不处理
     */
    public void showErrorLayout(View.OnClickListener errorListener) {


    }



    public void onBackAction(){
        if(!isInterceptBack){
            // Closes the host activity unless interception was turned on.
            mActivity.finish();
        }
    }


    public void isInterceptBack(boolean intercept){
        isInterceptBack=intercept;
    }
    //强制隐藏输入版
    public void onHideSoftInput(View view){
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given view with no extra flags.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }
    /**
     * Inflated into the container on the first onCreateView.
     */
    protected abstract int getLayoutId();//layout资源
    protected abstract void initView();          //初始化控件
    protected abstract void initData();          //初始化数据
    protected abstract void initListener();     //初始化事件listener
    /**
     * Called during the first onCreateView, before initView.
     */
    protected abstract void processLogic(Bundle bundle);    //处理入口回调传递值

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
