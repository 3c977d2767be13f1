/*
 * Collects the code and message of one check result and passes both to the module's result method
 * when send is called. Each setter overwrites only the fields it takes, so a later send carries
 * whatever was set before.
 */
package cn.prirenia.com.uniplugin_permissionchecker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class CheckerMessage {
    PermissionCheckerWXModule mModule;

    public CheckerMessage(PermissionCheckerWXModule module) {
        this.mModule = module;
    }

    private String mMsg;
    /**
     * 406 stands for an error result; it changes only through a setter that takes a code.
     */
    private Integer mCode = 406;

    public void send() {
        mModule.result(mMsg, mCode);
    }

    public void setMessage(int code) {
        this.mCode = code;
    }

    public void setMessage(String msg) {
        this.mMsg = msg;
    }

    public void setMessage(String msg, int code) {
        this.mCode = code;
        this.mMsg = msg;
    }

    public void setMessage(JSONObject json) {
        this.mCode = json.getInteger("code");
        this.mMsg = json.getString("msg");
    }

    public void setMessage(JSONArray jsonArray) {
        this.mCode = jsonArray.getInteger(0);
        this.mMsg = jsonArray.getString(1);
    }
}
