/*
 * Exposes the permission check to Weex script as a module. check stores the callbacks, builds a
 * fresh PermissionChecker for the page's Activity and hands it the "permission" option. The
 * checker later calls result, which sends one JSON object to the stored callbacks. Both check
 * forms do nothing when the page context is not an Activity, and then no callback runs.
 */
package cn.prirenia.com.uniplugin_permissionchecker;

import android.app.Activity;

import cn.prirenia.com.uniplugin_permissionchecker.message.Checker;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class PermissionCheckerWXModule extends WXSDKEngine.DestroyableModule implements Checker {

    public PermissionChecker checker;
    public JSCallback successCallback;
    public JSCallback errorCallback;
    public JSCallback completeCallback;
    public String PERMISSION = "permission";

    // 检测权限 返回 code 和 message
    @Override
    @JSMethod(uiThread = true)
    public void check(JSONObject options,
                      JSCallback success) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            this.successCallback = success;
            checker = new PermissionChecker(mWXSDKInstance.getContext(), this);
            // The option key is the value of PERMISSION; a missing key gives null, which the
            // checker cannot upper-case.
            String p = options.getString(PERMISSION);
            System.out.println(p);
            checker.check(p);
        }
    }

    // error 和 complete 为可选回调
    @JSMethod(uiThread = true)
    public void check(JSONObject options,
                      JSCallback success,
                      JSCallback error,
                      JSCallback complete) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // An omitted callback is stored as null, so no result reaches an earlier call's one.
            this.errorCallback = error;
            this.completeCallback = complete;
            // Delegating after the optional callbacks are stored puts them in place before any
            // result can arrive.
            this.check(options, success);
        }
    }


    // 检测结果
    @JSMethod(uiThread = true)
    public void result(String message, int code) {
        // Example: a cancelled dialog gives code 406, so the error callback, if set, and then the
        // complete callback each receive errCode 406 with its message.
        JSONObject result = new JSONObject();
        result.put("errCode", code);
        result.put("errMsg", message);
        switch (code) {
            case 1:
            case -1:
            case -2:
                this.successCallback.invoke(result);
                break;
            default:
                if (this.errorCallback != null) {
                    this.errorCallback.invoke(result);
                }
                break;
        }
        if (this.completeCallback != null) {
            this.completeCallback.invoke(result);
        }
    }

    // code 1、-1、-2 走 success 回调，其余(默认 406)走 error 回调
    // message 为权限或者错误的描述

    @JSMethod(uiThread = true)
    public void dismiss() {
        // Only the checker reference is cleared; the stored callbacks remain.
        this.destroy();

    }

    @Override
    public void destroy() {
        checker = null;
    }
}
