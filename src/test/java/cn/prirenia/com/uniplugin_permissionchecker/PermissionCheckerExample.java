/*
 * Drives PermissionCheckerWXModule under Robolectric the way a host page and its user would, and
 * prints every callback, prompt, dialog and started activity to standard output without asserting
 * anything. check makes a resumed Activity, sets location from -Dgps and passes -Dpermission to
 * module.check. It then answers the permission prompt that Dexter started, and presses a button on
 * any dialog still showing. PermissionCheckerWXModuleTest reuses the static helpers. answerPrompt
 * and press both idle the main looper, so that work posted by the module has run before the caller
 * reads results.
 */
package cn.prirenia.com.uniplugin_permissionchecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.karumi.dexter.DexterActivity;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import java.util.Arrays;

import mhjt.admin.com.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Does the host's part and calls the module as JS does, playing the device and its user from -D
 * inputs (see the README):
 * mvn test -Dtest=PermissionCheckerExample#check -Dpermission=camera -Dgps=off -Danswer=deny -Dbutton=negative
 * mvn test -Dtest=PermissionCheckerExample#pay
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerExample {

    @Test
    public void check() {
        // setupActivity takes the Activity through create, start and resume, so the module gets a
        // live page to show prompts and dialogs on.
        Activity page = Robolectric.setupActivity(Activity.class);
        // Only the exact string "on" turns location on. "ON" or "yes" leave it off.
        setGps(page, "on".equals(System.getProperty("gps", "off")));
        PermissionCheckerWXModule module = newModule(page);
        JSONObject options = new JSONObject();
        options.put("permission", System.getProperty("permission", "camera"));
        // Each callback prints its own name with the data it received, so the output shows which
        // callbacks ran and in what order.
        module.check(options, print("success"), print("error"), print("complete"));

        // The dialog is looked for only after the prompt has been answered, because a denial can
        // leave one showing. Any -Danswer other than "grant" denies.
        String[] asked = answerPrompt("grant".equals(System.getProperty("answer", "grant")));
        if (asked != null) {
            System.out.println("prompt asks for " + Arrays.toString(asked));
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so it is used only while it is still
        // showing.
        if (dialog != null && dialog.isShowing()) {
            ShadowAlertDialog shown = shadowOf(dialog);
            System.out.println("dialog: " + shown.getTitle() + " / " + shown.getMessage());
            press(dialog, "positive".equals(System.getProperty("button", "negative")));
            // answerPrompt cleared the prompt's own intent, so the next started activity, if any,
            // is the one that the button press started.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                System.out.println("started " + started.getAction() + " " + started.getData());
            }
        }
    }

    @Test
    public void pay() {
        // setup runs create through resume, which is enough for the activity to decide whether to
        // finish.
        ActivityController<WXPayEntryActivity> wechat = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(Intent.ACTION_VIEW)).setup();
        ShadowActivity shadow = shadowOf(wechat.get());
        // RESULT_CANCELED is named in the output so an unpaid answer reads plainly.
        System.out.println("finished: " + wechat.get().isFinishing() + ", result code: " + shadow.getResultCode()
                + (shadow.getResultCode() == Activity.RESULT_CANCELED ? " (RESULT_CANCELED)" : ""));
    }

    /** Makes the module as the host's Weex runtime does: its instance is on the page's Activity. */
    static PermissionCheckerWXModule newModule(Context page) {
        PermissionCheckerWXModule module = new PermissionCheckerWXModule();
        // The module reads its Context from this instance. With a non-Activity Context, check does
        // nothing, as the test nothingRunsWithoutAnActivity shows.
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    static void setGps(Context page, boolean on) {
        LocationManager locationManager = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
        // GPS and network are switched together, so "off" means no location provider is enabled,
        // whichever one the module reads.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Starts the DexterActivity that Dexter asked for and answers the system prompt that it shows.
     * Returns what the prompt asked for, or null when no prompt was started.
     */
    static String[] answerPrompt(boolean grant) {
        // Runs the work the module posted, so Dexter's start of its prompt activity is queued
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent prompt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (prompt == null) {
            return null;
        }
        // create() alone is enough for DexterActivity to request the permissions that its shadow
        // records.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        // Every requested permission gets the same answer, so one prompt is all-granted or
        // all-denied.
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow application makes later permission checks see the grant, not
            // just this callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // The system prompt is itself a started activity: drop it, so that the queue shows what
        // the module starts next.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Delivers the answers as the system would. The idle that follows runs whatever Dexter and
        // the module post in response.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        shadowOf(Looper.getMainLooper()).idle();
        return request.requestedPermissions;
    }

    static void press(AlertDialog dialog, boolean positive) {
        dialog.getButton(positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the click's listener, and anything it posts such as a callback or an
        // activity start, run before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSCallback print(final String name) {
        return data -> System.out.println(name + ": " + data);
    }
}
