/*
 * Lets a host app place a paged ad list inside its own container. It holds a context and an
 * AdRequest, and attach hands both to a new FooterAdController, whose constructor starts loading
 * at once.
 */
package com.es.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.es.exchange.AdRequest;

/**
 * <b>说明</b>：本类实现了“列表广告”的显示
 * @see ViewConstants
 */
public final class AdListController {


    /**
     * 广告展现参数
     */
    private AdRequest requestConfig;

    /**
     * 广告容器上下文
     */
    Context context;

    /**
     * 广告View封装
     */
    ViewConstants adapterHolder = null;

    /**
     * 参数助手
     */
    LogAndTipDefaults helper = null;

    /**
     * 连接广告的超时时间
     */
    private int timeoutMs = 8000;

    /**
     * 创建广告的默认上下文
     */
    public AdListController(Context context) {
        this.context = context;
        this.requestConfig = new AdRequest();
    }

    /**
     * 创建广告的默认上下文
     */
    public AdListController(Context context, AdRequest requestConfig) {
        this.context = context;
        // A null request is replaced. Either way layoutType is forced to 7 on the object, which
        // changes the caller's request too; the one-argument constructor does not set it.
        if (requestConfig == null) this.requestConfig = new AdRequest();
        else this.requestConfig = requestConfig;
        this.requestConfig.layoutType = 7;
    }

    /**
     * 监听广告动作事件
     */
    public interface ActionListener extends ExchangeView.ActionListener {

        /**
         * 广告事件回调接口
         * @param view
         * @param actionType
         */
        void onAction(View view, ActionType actionType);
    }

    /**
     * 广告动作类型
     */
    public enum ActionType {
        OPEN, // 打开
        DOWNLOAD, // 下载
        BROWSE, // 浏览
        PHONE; // 快捷拨号
    }

    /**
     * 有广告基础上，将广告添加在 广告视图容器中
     * @param container 包含list的广告区域
     * @param listView  列表本身
     */
    public final void attach(final ViewGroup container, final ListView listView) {
        // The controller is not kept here, because its constructor already starts the request.
        new FooterAdController(context, container, listView, requestConfig);

    }
}
