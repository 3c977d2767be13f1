/*
 * Tests PermissionCheckerWXModule by recording each callback as "name errCode errMsg" in calls and
 * comparing the whole list. JUnit builds a new test instance for each method, so every test starts
 * with a fresh page, module and empty list. Prompts and dialogs are answered with the helpers from
 * PermissionCheckerExample. The assertions fix the rules: a grant gives success then complete with
 * code 1. Unsupported names, denials and cancelled dialogs give error then complete with code 406.
 * result sends code 0 to error and any other code to success, and complete always follows.
 */
package cn.prirenia.com.uniplugin_permissionchecker;

import static cn.prirenia.com.uniplugin_permissionchecker.PermissionCheckerExample.answerPrompt;
import static cn.prirenia.com.uniplugin_permissionchecker.PermissionCheckerExample.newModule;
import static cn.prirenia.com.uniplugin_permissionchecker.PermissionCheckerExample.press;
import static cn.prirenia.com.uniplugin_permissionchecker.PermissionCheckerExample.setGps;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.bridge.JSCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckerWXModuleTest {
    /**
     * Expected errMsg for a cancelled dialog, compared character for character with what the
     * module sends.
     */
    private static final String CANCELLED = "\u7528\u6237\u53d6\u6d88";

    private final List<String> calls = new ArrayList<>();
    private final Activity page = Robolectric.setupActivity(Activity.class);
    private final PermissionCheckerWXModule module = newModule(page);

    private JSCallback record(final String name) {
        // A missing errMsg is concatenated as the text "null", giving entries such as "success 1
        // null".
        return data -> calls.add(name + " " + ((JSONObject) data).getIntValue("errCode") + " "
                + ((JSONObject) data).getString("errMsg"));
    }

    private void check(String permission) {
        JSONObject options = new JSONObject();
        options.put("permission", permission);
        module.check(options, record("success"), record("error"), record("complete"));
    }

    @Test
    public void grantedPermissionGoesToSuccessThenComplete() {
        check("camera");
        answerPrompt(true);
        // Both entries are checked in order: complete follows success, and nothing goes to error.
        assertEquals(Arrays.asList("success 1 null", "complete 1 null"), calls);
    }

    @Test
    public void nameMatchesInEitherCaseAndAlwaysAsksForPhoneState() {
        check("Calendar");
        // Sets are compared because only membership is fixed, not the order the prompt lists
        // permissions in.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)),
                new HashSet<>(Arrays.asList(answerPrompt(false))));
    }

    @Test
    public void unsupportedNameGoesToErrorWithUpperCasedName() {
        check("foo");
        assertEquals(2, calls.size());
        // Only the code and the ":FOO" suffix are fixed. For example, "foo" must end the message
        // as ":FOO", and the text before it may change.
        assertTrue(calls.get(0), calls.get(0).startsWith("error 406 ") && calls.get(0).endsWith(":FOO"));
        assertTrue(calls.get(1).startsWith("complete 406 "));
    }

    @Test
    public void denialDialogOpensAppDetailsAndReportsNoPermission() {
        // Its cancel button is covered by the dismiss test.
        check("camera");
        answerPrompt(false);
        // Pressing the positive button on the denial dialog must open this app's details page,
        // with the package: URI built from the page's package name.
        press(ShadowAlertDialog.getLatestAlertDialog(), true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals(Uri.fromParts("package", page.getPackageName(), null), started.getData());
        assertEquals(Arrays.asList("error 406 \u6ca1\u6709\u6743\u9650", "complete 406 \u6ca1\u6709\u6743\u9650"),
                calls);
    }

    @Test
    public void gpsOnIsReportedOnce() {
        // With location on, no dialog is shown, and the result arrives once, without any button
        // press.
        setGps(page, true);
        check("gps");
        assertEquals(Arrays.asList("success 1 null", "complete 1 null"), calls);
    }

    @Test
    public void gpsOffDialogCancelsOrSendsWhatTheSettingReadsBack() {
        setGps(page, false);
        check("gps");
        // The negative button cancels the dialog, which reports the CANCELLED message through
        // error and then complete.
        press(ShadowAlertDialog.getLatestAlertDialog(), false);
        assertEquals(Arrays.asList("error 406 " + CANCELLED, "complete 406 " + CANCELLED), calls);

        calls.clear();
        check("gps");
        // The positive button opens location settings. The shadow still reports location off when
        // it is read back, so the module reports an error message rather than success.
        press(ShadowAlertDialog.getLatestAlertDialog(), true);
        // The location page opens; GPS is still off when the setting is read back.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList("error 406 \u5f00\u542f\u5931\u8d25", "complete 406 \u5f00\u542f\u5931\u8d25"),
                calls);
    }

    @Test
    public void resultRoutesCodesAndDropsCallbacksLeftOut() {
        JSONObject options = new JSONObject();
        options.put("permission", "foo");
        // With only a success callback, the error for "foo" has no receiver, so nothing is
        // recorded.
        module.check(options, record("success"));
        assertEquals("without an error callback an error reaches nobody", 0, calls.size());

        check("foo");
        // The newer call's null callbacks replace the earlier ones, so the count stays at the two
        // entries from check("foo").
        module.check(options, record("success"), null, null);
        assertEquals("an earlier call's callbacks get no later result", 2, calls.size());

        module.check(options, record("success"), record("error"), record("complete"));
        calls.clear();
        // Example: code 1, -1 and -2 each give "success code m" then "complete code m", while 0
        // gives "error 0 m" then "complete 0 m".
        for (int code : new int[]{1, -1, -2, 0}) {
            module.result("m", code);
        }
        assertEquals(Arrays.asList("success 1 m", "complete 1 m", "success -1 m", "complete -1 m",
                "success -2 m", "complete -2 m", "error 0 m", "complete 0 m"), calls);
    }

    @Test
    public void nothingRunsWithoutAnActivity() {
        // An Application context is not an Activity, so check creates no checker and reports
        // nothing at all.
        PermissionCheckerWXModule appModule = newModule(RuntimeEnvironment.getApplication());
        JSONObject options = new JSONObject();
        options.put("permission", "foo");
        appModule.check(options, record("success"), record("error"), record("complete"));
        assertNull(appModule.checker);
        assertEquals(0, calls.size());
    }

    @Test
    public void dismissReleasesTheCheckerAndAShowingDialogStillReports() {
        check("camera");
        answerPrompt(false);
        // dismiss drops the checker, yet the dialog already on screen still reports its cancel
        // through the callbacks that were passed in.
        module.dismiss();
        assertNull(module.checker);
        press(ShadowAlertDialog.getLatestAlertDialog(), false);
        assertEquals(Arrays.asList("error 406 " + CANCELLED, "complete 406 " + CANCELLED), calls);
    }
}
