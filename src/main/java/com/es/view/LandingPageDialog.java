/*
 * Shows a web page in a full-screen translucent dialog with a spinning load icon. When a URL is
 * given, the constructor starts the spinner and hooks the chrome client, web client, download
 * listener and close button to this dialog. It then loads the page. hideLoadingIcon stops and
 * hides the spinner when called. With a null URL only the layout is shown and the close button
 * gets no listener.
 */
package com.es.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.es.common.AppConfig;
import com.es.common.Logger;
import com.es.common.ResourceUtil;
import com.es.view.resource.AnimResolver;
import com.es.view.resource.IdResolver;

/**
 * 全屏显示第三方网页内容。
 * 页面加载时显示加载动画；用户点“关闭”按钮时的处理由关闭按钮的监听器负责。
 */
public final class LandingPageDialog extends Dialog {

    Context context;

    /**
     * Loaded once in the constructor; its interpolator and listener are set before it starts.
     */
    Animation spinAnim;

    /**
     * 第三方网页内容 为空则不加载页面
     * @param context
     * @param url
     */
    public LandingPageDialog(final Context context, final String url) {
        // 默认主题
        super(context, (AppConfig.fullScreenTheme ? android.R.style.Theme_Translucent_NoTitleBar_Fullscreen : android.R.style.Theme_Translucent_NoTitleBar));

        this.context = context;

        // 属性配置
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.height = WindowManager.LayoutParams.MATCH_PARENT; // 高度随系统
        params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度随系统
        params.gravity = Gravity.CENTER; // 位置居中心
        this.getWindow().setAttributes(params);

        // 加载视图配置
        ResourceUtil.init(context);
        int layout_webview_landing_page = ResourceUtil.getLayoutId("exchange_webview_landing_page");
        // 加载R.layout文件
        LayoutInflater inflate = LayoutInflater.from(context);
        // 转换
        RelativeLayout rootLayout = (RelativeLayout) inflate.inflate(layout_webview_landing_page, null);
        this.getWindow().setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The URL is logged at debug level before the null check, so a null URL is logged too.
        Logger.debug(AppConfig.logTag, url);
        // With a null URL the close button has no listener, so tapping it does nothing; Dialog's
        // default Back handling still applies.
        if (url != null) {
            ImageView loadIcon = (ImageView) this.findViewById(IdResolver.iconId(this.context));
            loadIcon.setVisibility(View.VISIBLE);
            if (spinAnim == null) {
                spinAnim = AnimationUtils.loadAnimation(this.context, AnimResolver.rotateAnimId(this.context));
            }
            // 加载动画
            spinAnim.setInterpolator(new LinearInterpolator());
            spinAnim.setAnimationListener(new PageAnimationListener(this));
            loadIcon.startAnimation(spinAnim);

            ResourceUtil.init(this.context);
            WebView webView = (WebView) this.findViewById(ResourceUtil.getId("exchange_webview"));
            webView.setWebChromeClient(new ProgressLogChromeClient(this));
            webView.setWebViewClient(new ErrorToastWebClient(this));
            webView.setDownloadListener(new DownloadHandler(this));
            webView.loadUrl(url);
            this.findViewById(IdResolver.closeId(this.context)).setOnClickListener(new CancelClickListener(this));
        }
    }

    /**
     * 停止并隐藏加载动画图标
     */
    static void hideLoadingIcon(LandingPageDialog dialog) {
        ImageView loadIcon = (ImageView) dialog.findViewById(IdResolver.iconId(dialog.context));
        // clearAnimation stops the spin; hiding the view alone would leave the animation set on
        // it.
        loadIcon.clearAnimation();
        loadIcon.setVisibility(View.GONE);
    }
}
