// Stand-in for the host's Weex runtime: a JS function handed to a module method.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
