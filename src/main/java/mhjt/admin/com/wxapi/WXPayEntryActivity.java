/*
 * Adds nothing to its payment-callback base class; all behavior is inherited.
 */
package mhjt.admin.com.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
