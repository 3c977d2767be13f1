// Stand-in for the host's Weex runtime (not served by any registry): only the members this module uses.
package com.taobao.weex;

public class WXSDKEngine {

    /**
     * A module that the runtime creates for a page: it sets the page's instance and calls destroy()
     * when it releases the module.
     */
    public abstract static class DestroyableModule {
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();
    }
}
