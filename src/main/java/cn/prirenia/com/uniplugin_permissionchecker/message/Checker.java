/*
 * Declares the two-argument check that the Weex module implements and exposes.
 */
package cn.prirenia.com.uniplugin_permissionchecker.message;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

public interface Checker {
    public void check(JSONObject option, JSCallback success);
}
