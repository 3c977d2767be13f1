/*
 * Maps one permission name from the script side to Android runtime permissions, requests them
 * through Dexter and reports the outcome to the owning module through a CheckerMessage. check
 * builds the permission list and either calls execute or, for GPS and unknown names, answers
 * directly. execute shows the system request and, on any denial, a dialog that offers the app
 * settings page. Both dialogs share one AlertDialog.Builder. Results are sent from the Dexter
 * listener or from dialog buttons, so whenever a request or dialog is involved they arrive after
 * check has returned.
 */
package cn.prirenia.com.uniplugin_permissionchecker;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterBuilder;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public class PermissionChecker {

    public PermissionCheckerWXModule mModule;
    public Context mContext;
    public String mPermission;

    /**
     * Bound to the activity in the constructor; execute adds the permission list and listener to
     * it and starts the request.
     */
    public DexterBuilder.Permission mChecker;

    /**
     * Shared by the denial dialog and the location dialog; each use sets title, message and both
     * buttons again, so nothing from the other dialog carries over.
     */
    public AlertDialog.Builder mBuilder;// 为用户弹出设置权限对话框
    /**
     * The module builds a new checker for each check, so every check starts from code 406 and a
     * null message.
     */
    public CheckerMessage cm;


    /**
     * The context must be an Activity because Dexter is bound to it by a cast; the module tests
     * this before constructing, and any other context would throw ClassCastException here.
     */
    public PermissionChecker(@NonNull Context context, PermissionCheckerWXModule module) {
        mContext = context;
        mModule = module;
        cm = new CheckerMessage(module);
        mBuilder = new AlertDialog.Builder(context);
        mChecker = Dexter.withActivity((Activity) context);
    }

    //检测是否拥有权限
    public void check(@NonNull String permission) {
        // Upper-casing makes names match regardless of case, e.g. "camera" becomes "CAMERA"; a
        // null name throws here.
        mPermission = permission.toUpperCase();
        List<String> permissions = new ArrayList<>();
        // READ_PHONE_STATE is always requested first, so every request includes it, and denying it
        // alone is enough to open the settings dialog.
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        // Group names such as CALENDAR, CONTACTS or SMS add every permission of the group, single
        // names add one, and unmatched names, GPS included, add nothing.
        switch (mPermission) {
            case "CALENDAR":
                permissions.add(Manifest.permission.READ_CALENDAR);
                permissions.add(Manifest.permission.WRITE_CALENDAR);
                break;
            case "READ_CALENDAR":
                permissions.add(Manifest.permission.READ_CALENDAR);
                break;
            case "WRITE_CALENDAR":
                permissions.add(Manifest.permission.WRITE_CALENDAR);
                break;
            case "CAMERA":
                permissions.add(Manifest.permission.CAMERA);
                break;
            case "CONTACTS":
                permissions.add(Manifest.permission.GET_ACCOUNTS);
                permissions.add(Manifest.permission.READ_CONTACTS);
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                break;
            case "GET_ACCOUNTS":
                permissions.add(Manifest.permission.GET_ACCOUNTS);
                break;
            case "READ_CONTACTS":
                permissions.add(Manifest.permission.READ_CONTACTS);
                break;
            case "WRITE_CONTACTS":
                permissions.add(Manifest.permission.WRITE_CONTACTS);
                break;
            case "LOCATION":
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case "SMS":
                permissions.add(Manifest.permission.RECEIVE_SMS);
                permissions.add(Manifest.permission.READ_SMS);
                permissions.add(Manifest.permission.SEND_SMS);
                break;
            case "SEND_SMS":
                permissions.add(Manifest.permission.SEND_SMS);
                break;
            case "READ_SMS":
                permissions.add(Manifest.permission.READ_SMS);
                break;
            case "RECEIVE_SMS":
                permissions.add(Manifest.permission.RECEIVE_SMS);
                break;
            case "STORAGE":
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case "READ_STORAGE":
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                break;
            case "WRITE_STORAGE":
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                break;
            case "CALL_PHONE":
                permissions.add(Manifest.permission.CALL_PHONE);
                break;
        }
        // 只有 READ_PHONE_STATE 时说明没有匹配到可申请的权限
        if (permissions.size() < 2) {
            // Example: "gps" leaves a one-entry list, so this branch runs and location is tested
            // instead of requested; "camera" leaves two entries and goes to execute.
            if ("GPS".equals(mPermission)) {
                if (!isOpen()) {
                    openGPS();
                } else {
                    // Code 1 routes the result to the success callback; the message stays null.
                    cm.setMessage(1);
                    cm.send();
                }
            } else {
                // The code stays at the default 406, so an unknown name reaches the error callback
                // with the name appended to the message.
                cm.setMessage("\u6682\u4e0d\u652f\u6301\u68c0\u6d4b\u8be5\u6743\u9650:" + mPermission);
                cm.send();
            }
        } else {
            execute(permissions);
        }
    }


    //申请单个和多个权限
    public void execute(List<String> permissions) {

        try {
            mChecker.withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        //如果有权限被拒绝，则转到设置页面以进行手动更改
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // The dialog opens when any permission is denied, permanently or not,
                            // and each of its buttons sends a result; with none denied, 1 is sent.
                            if ((report.getDeniedPermissionResponses().size() > 0) || report.isAnyPermissionPermanentlyDenied()) {
                                // Both buttons leave the code at 406, so the script gets an error
                                // whichever one the user picks.
                                mBuilder.setTitle("\u5f00\u542f\u6743\u9650")
                                        .setMessage("\u6ca1\u6709\u6743\u9650\u8be5\u529f\u80fd\u4e0d\u80fd\u4f7f\u7528\uff0c\u662f\u5426\u8fdb\u5165\u5e94\u7528\u8bbe\u7f6e\u4e2d\u8fdb\u884c\u6743\u9650\u4e2d\u8bbe\u7f6e!")
                                        .setPositiveButton("\u53bb\u5f00\u542f", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                Intent intent = new Intent();
                                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                // The package URI points the details screen at this
                                                // app rather than at a list of apps.
                                                intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                                                mContext.startActivity(intent);
                                                // Nothing is granted yet, so the check ends as an error.
                                                cm.setMessage("\u6ca1\u6709\u6743\u9650");
                                                cm.send();
                                            }
                                        }).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        cm.setMessage("\u7528\u6237\u53d6\u6d88");
                                        cm.send();
                                    }
                                }).create().show();
                            } else {
                                cm.setMessage(1);
                                cm.send();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continuing without a custom rationale lets the system prompt appear
                            // at once; the outcome still arrives in onPermissionsChecked.
                            token.continuePermissionRequest();
                        }
                    })
                    .check();
        } catch (Exception e) {
            // An exception while building or starting the request is reported with code 406 and
            // the exception's message.
            cm.setMessage(e.getMessage());
            cm.send();
        }
    }
    //------------------------------------GPS------------------------------------------------------------------------


    //判断GPS是否开启，GPS或者AGPS开启一个就认为是开启的
    private boolean isOpen() {
        System.out.println("\u68c0\u6d4bGPS");
        LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 通过GPS卫星定位
        boolean gps = false;
        // A failure while asking about the GPS provider is swallowed and counts as off, leaving
        // the network provider to decide.
        try {
            gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        // 通过WLAN或移动网络确定的位置(AGPS)
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Either provider is enough: GPS off with network on still returns true, and check then
        // sends code 1.
        if (gps || network) {

            System.out.println("GPS\u5df2\u5f00\u542f");
            return true;
        }
        return false;
    }

    //弹窗询问后帮用户打开GPS
    private void openGPS() {
        System.out.println("\u5f00\u542f\u5b9a\u4f4d\u670d\u52a1");
        // Reached only when isOpen finds both providers off.
        mBuilder.setTitle("\u5f00\u542f\u5b9a\u4f4d\u670d\u52a1")
                .setMessage("\u6ca1\u6709\u6743\u9650\u8be5\u529f\u80fd\u4e0d\u80fd\u4f7f\u7528\uff0c\u662f\u5426\u5f00\u542f\u5b9a\u4f4d!")
                .setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling leaves code 406, so the script's error callback receives it.
                        cm.setMessage("\u7528\u6237\u53d6\u6d88");
                        cm.send();
                    }
                }).setPositiveButton("\u5f00\u542f", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An app may not write secure settings, so the user is sent to the location page.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // The setting is read back so the result reflects what is in effect now, not what
                // was asked for.
                if (Settings.Secure.isLocationProviderEnabled(mContext.getContentResolver(), LocationManager.GPS_PROVIDER)) {
                    cm.setMessage(1);
                } else {

                    // A still-disabled GPS provider keeps code 406, so this outcome reaches the
                    // error callback.
                    cm.setMessage("\u5f00\u542f\u5931\u8d25");
                }
                cm.send();
            }
        }).create().show();
    }
}
