/*
 * Requests Android runtime permissions through RxPermissions and turns each outcome into a call on
 * a PermissionCallBack: accept when the permissions are granted, refused when they are denied.
 * Each request method wraps the RxPermissions stream in the private Consumer adapter and re-checks
 * the grant state with ContextCompat. On denial it either toasts a message for each permission or
 * shows a dialog that links to the app's system settings, with the wording from permissionFail.
 * The singleton holds an Application set by init, which only the context-free checks read. The
 * request methods work from the FragmentActivity passed in.
 */
package com.teltario.ultradrivecloud.cn.util;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.calvemex.library.R;
import com.calvemex.library.utils.StringUtils;
import com.calvemex.library.utils.ToastUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class RxPermissionUtils {

    private static final String TAG = "RxPermissionUtils";

    /**
     * The JVM initializes this nested class, and so builds the single instance, only on the first
     * getInstance call, and class initialization runs once even if several threads call
     * getInstance together.
     */
    private static class RxPermissionUtilsHolder {
        private static RxPermissionUtils sInstance = new RxPermissionUtils();
    }

    /**
     * Set only by init and null until then, which makes checkSelfPermission(String) and
     * checkSelfPermissions return false.
     */
    private Application mApplication;

    private RxPermissionUtils() {

    }

    public static RxPermissionUtils getInstance() {
        return RxPermissionUtilsHolder.sInstance;
    }

    /**
     * A null argument is ignored and leaves any earlier Application in place; a later non-null
     * call replaces it.
     */
    public void init(Application application) {
        if (application != null) {
            this.mApplication = application;
        }
    }

    public boolean checkSelfPermission(String permission) {
        return mApplication != null && ContextCompat.checkSelfPermission(mApplication, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Same check against a context the caller supplies, independent of init; a null context gives
     * false.
     */
    public boolean checkSelfPermission(Context context,String permission){
        return context != null && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when every permission is granted. An empty list
     * yields true, and a missing init yields false.
     */
    public boolean checkSelfPermissions(String... permissions){
        if (mApplication != null){
            return hasPermissions(mApplication,permissions);
        }
        return false;
    }

    /**
     * 默认显示一次系统权限弹框
     */
    public void apply(FragmentActivity activity, PermissionCallBack permissionCallBack, String permission) {
        // Delegates with showAlert true, so a denial that can no longer be prompted opens the
        // settings dialog.
        apply(activity, permissionCallBack, permission, true);
    }

    /**
     * Requests one permission and decides on each emission of requestEach. Nothing is requested
     * and no callback fires when activity or callback is null or the permission is empty. On
     * denial, a rationale flag of true means the user can still be asked, so only a toast is
     * shown. A false flag after a denial usually means the system will not prompt again, so with
     * showAlert the settings dialog appears instead. refused runs in both denial paths.
     */
    @SuppressWarnings("unchecked")
    public void apply(FragmentActivity activity, PermissionCallBack permissionCallBack, String permission, boolean showAlert) {
        try {
            if (activity != null && permissionCallBack != null && !TextUtils.isEmpty(permission)) {
                new RxPermissions(activity)
                        .requestEach(permission)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission1) {
                                // Re-reads the live grant state so the decision does not rest only
                                // on the flag the library emitted.
                                boolean systemGranted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                                boolean granted = permission1.granted;
                                // When the emitted flag and the live check agree, that shared
                                // value decides; when they differ, the live check wins. Example:
                                // granted false and systemGranted true select systemGranted, so
                                // accept runs.
                                if ((granted == systemGranted ? granted : systemGranted)) {
                                    if (permissionCallBack != null) {
                                        try {
                                            // A SecurityException thrown by the callback's own
                                            // work is caught and dropped here, so it never leaves
                                            // accept.
                                            permissionCallBack.accept();
                                        } catch (SecurityException ex) {
                                        }
                                    }
                                } else {
                                    if (permission1.shouldShowRequestPermissionRationale) {//权限第一次拒绝
                                        // This overload also shows the message as a toast; its
                                        // returned text is not needed here.
                                        permissionFail(permission1.name, activity);
                                        if (permissionCallBack != null) {
                                            permissionCallBack.refused();
                                        }
                                    } else {
                                        if (showAlert) {
                                            // Builds the message without a toast and puts it in
                                            // the dialog; finishActivity is false, so Cancel only
                                            // closes the dialog.
                                            alertDialog(activity, false, permissionFail(permission1.name, activity, false));
                                        }
                                        if (permissionCallBack != null) {
                                            permissionCallBack.refused();
                                        }
                                    }
                                }

                            }
                        });
            }
        } catch (Exception e) {
            /**There is something wrong，ignore it*/
        }
    }


    public void apply(Context context, PermissionCallBack permissionCallBack, String permission) {
        // Only an Activity context that has not been destroyed is forwarded, cast to
        // FragmentActivity; other contexts do nothing.
        if (context != null && context instanceof Activity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (!activity.isDestroyed()) {
                apply(activity, permissionCallBack, permission);
            }
        }
    }

    /**
     * Requests the permission but calls accept on every emission whatever the result, so refused
     * never runs and the callback must cope with a denied permission itself.
     */
    @SuppressWarnings("unchecked")
    public void applyIgnore(FragmentActivity activity, PermissionCallBack permissionCallBack, String permission) {
        try {
            if (activity != null && permissionCallBack != null && !TextUtils.isEmpty(permission)) {
                new RxPermissions(activity)
                        .requestEach(permission)
                        .subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission1) {
                                if (permissionCallBack != null) {
                                    try {
                                        permissionCallBack.accept();
                                    } catch (SecurityException ex) {
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            /**There is something wrong，ignore it*/
        }
    }

    public void applyBoll(FragmentActivity activity, PermissionCallBack permissionCallBack, final String... permissionArrays) {
        // Defaults shouldFinish to false; the next overload then adds showAlert true.
        applyBoll(activity, false, permissionCallBack, permissionArrays);
    }

    public void applyBoll(FragmentActivity activity, boolean shouldFinish, PermissionCallBack permissionCallBack, final String... permissionArrays) {
        applyBoll(activity, shouldFinish, permissionCallBack, true, permissionArrays);
    }

    /**
     * Requests several permissions and makes one decision once requestEach has emitted as many
     * results as permissionArrays holds. accept runs only if every one is granted; otherwise
     * refused runs once.
     */
    @SuppressWarnings("unchecked")
    public void applyBoll(FragmentActivity activity, boolean shouldFinish, PermissionCallBack permissionCallBack, boolean showAlert, final String... permissionArrays) {
        try {
            if (activity != null && permissionCallBack != null && permissionArrays != null && permissionArrays.length != 0) {
                new RxPermissions(activity)
                        .requestEach(permissionArrays)
                        .subscribe(new Consumer<Permission>() {
                            // These tallies live in the anonymous Consumer created for each call,
                            // so counts never mix between separate requests.
                            private int processedCount = 0;
                            private boolean allGranted = true;
                            private boolean hasNeverAskAgain = false;

                            @Override
                            public void accept(Permission permission1) {
                                processedCount++;
                                boolean systemGranted = ContextCompat.checkSelfPermission(activity, permission1.name) == PackageManager.PERMISSION_GRANTED;
                                boolean granted = permission1.granted;
                                // Reduces to the live check: a permission counts as denied
                                // whenever systemGranted is false. Example: granted true but
                                // systemGranted false sets allGranted to false.
                                if ((granted == systemGranted ? !granted : !systemGranted)) {
                                    allGranted = false;
                                    // A denied permission with no rationale to show is treated as
                                    // one that cannot be asked again, which later switches the
                                    // failure UI to the settings dialog.
                                    if (!permission1.shouldShowRequestPermissionRationale) {
                                        hasNeverAskAgain = true;
                                    }
                                }
                                // Example: for three permissions, the first two emissions only
                                // update the tallies and return; the third makes the decision.
                                if (processedCount != permissionArrays.length) {
                                    return;
                                }

                                if (allGranted) {
                                    if (permissionCallBack != null) {
                                        try {
                                            permissionCallBack.accept();
                                        } catch (SecurityException ex) {
                                        }
                                    }
                                } else {
                                    if (activity != null && showAlert) {
                                        if (hasNeverAskAgain) {
                                            // The dialog text comes from the first requested
                                            // permission, not necessarily the denied one; with
                                            // shouldFinish true, its Cancel button calls
                                            // finishAffinity.
                                            alertDialog(activity, shouldFinish, permissionFail(permissionArrays[0], activity, false));
                                        } else {
                                            // Toasts a message for every requested permission,
                                            // granted ones included.
                                            for (String permission : permissionArrays) {
                                                permissionFail(permission, activity);
                                            }
                                        }
                                    }
                                    if (permissionCallBack != null) {
                                        permissionCallBack.refused();
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            /**There is something wrong，ignore it*/
        }
    }



    /**
     * Uses request, which emits one combined Boolean for all the permissions, so no counting is
     * needed. The condition reduces to a live hasPermissions check over every requested
     * permission. Any denial shows the settings dialog worded for the first permission, with no
     * finish on Cancel, and then calls refused.
     */
    public void applyBollNew(FragmentActivity activity, final PermissionCallBack permissionCallBack, final String... permissionArrays){
        try {
            if (activity != null && permissionCallBack != null && permissionArrays != null && permissionArrays.length != 0)
            new RxPermissions(activity)
                    .request(permissionArrays)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) {
                            boolean allGranted = hasPermissions(activity,permissionArrays);
                            boolean granted = isGranted;
                            if ((granted == allGranted ? isGranted : allGranted)) {
                                if (permissionCallBack != null){
                                    try {
                                        permissionCallBack.accept();
                                    } catch (SecurityException ex) {
                                    }
                                }
                            } else {
                                if (activity != null){
                                    alertDialog(activity,false, permissionFail(permissionArrays[0],activity,false));
                                }
                                if (permissionCallBack != null){
                                    permissionCallBack.refused();
                                }
                            }
                        }
                    });
        }catch (Exception e) {
            /**There is something wrong，ignore it*/
        }
    }

    /**
     * Makes the same decision as applyBollNew but shows no dialog or toast on denial; only refused
     * runs.
     */
    public void applyBollAuth(FragmentActivity activity, final PermissionCallBack permissionCallBack,String error, final String... permissionArrays){
        try {
            if (activity != null && permissionCallBack != null && permissionArrays != null && permissionArrays.length != 0)
                new RxPermissions(activity)
                        .request(permissionArrays)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean isGranted) {
                                boolean allGranted = hasPermissions(activity,permissionArrays);
                                boolean granted = isGranted;
                                if ((granted == allGranted ? isGranted : allGranted)) {
                                    if (permissionCallBack != null){
                                        try {
                                            permissionCallBack.accept();
                                        } catch (SecurityException ex) {
                                        }
                                    }
                                } else {
                                    if (permissionCallBack != null){
                                        permissionCallBack.refused();
                                    }
                                }
                            }
                        });
        }catch (Exception e) {
            /**There is something wrong，ignore it*/
        }
    }

    public void applyBoll(Context context, PermissionCallBack permissionCallBack, final String... permissionArrays) {
        // Context overload that passes showAlert true.
        applyBoll(context, permissionCallBack, true, permissionArrays);
    }

    public void applyBoll(Context context, PermissionCallBack permissionCallBack, boolean showAlert, final String... permissionArrays) {
        // Forwards only a live Activity context, always with shouldFinish false; other contexts do
        // nothing.
        if (context != null && context instanceof Activity) {
            FragmentActivity activity = (FragmentActivity) context;
            if (!activity.isDestroyed()) {
                applyBoll(activity, false, permissionCallBack, showAlert, permissionArrays);
            }
        }
    }

    /**
     * Checks every permission without stopping at the first failure; an empty array returns true.
     */
    private boolean hasPermissions(Context context,String... permissions) {
        boolean result = true;
        for (String permission : permissions) {
            if (!hasPermission(context,permission)) {
                result = false;
            }
        }
        return result;
    }

    private boolean hasPermission(Context context ,String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Requests a fixed set of location, microphone, camera and calendar permissions and calls
     * accept on each emission whatever the combined result, so refused never runs here.
     */
    @SuppressWarnings("unchecked")
    public void applyAllPermission(FragmentActivity activity, PermissionCallBack permissionCallBack) {
        if (activity != null && permissionCallBack != null) {
            new RxPermissions(activity)
                    .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean isGranted) {
                            if (permissionCallBack != null) {
                                try {
                                    permissionCallBack.accept();
                                } catch (SecurityException ex) {
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Subclasses must supply accept; refused does nothing unless overridden.
     */
    public abstract static class PermissionCallBack implements IPermissionCallBack {
        public void refused() {

        }
    }

    /**
     * Shows a cancelable dialog. Its positive button opens this app's details page in system
     * settings. Its negative button, when finishActivity is true, finishes this activity and all
     * activities below it with the same task affinity.
     */
    private void alertDialog(Activity context ,final boolean finishActivity, String permissionFail) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setCancelable(true)
                    .setTitle(context.getString(R.string.mm_lib_title))
                    .setMessage(permissionFail)
                    .setPositiveButton(context.getString(R.string.mm_lib_go_to_setting), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // This is the action string held by
                            // Settings.ACTION_APPLICATION_DETAILS_SETTINGS; the package URI
                            // selects this app's page.
                            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                            intent.setData(uri);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getString(R.string.mm_lib_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishActivity) {
                                if (context != null) {
                                    context.finishAffinity();
                                }
                            }

                        }
                    })
                    .create()
                    .show();
        }
    }

    private String permissionFail(String permission, Activity context) {
        // Shorthand that also toasts the message.
        return permissionFail(permission, context, true);
    }

    /**
     * Maps a permission name to a localized denial message. Related permissions share one text,
     * such as the fine and coarse location pair, and unlisted names get the generic message; for
     * example, CAMERA returns the camera string. With showTips, a non-empty message is also shown
     * as a toast.
     */
    private String permissionFail(String permission, Activity activity, boolean showTips) {
        String tipsMessage;
        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_location);
                break;
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_sd);
                break;
            case Manifest.permission.READ_PHONE_STATE:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_phone);
                break;
            case Manifest.permission.CALL_PHONE:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_call_phone);
                break;
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.READ_CONTACTS:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_contacts);
                break;
            case Manifest.permission.CAMERA:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_camera);
                break;
            case Manifest.permission.RECORD_AUDIO:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_audio);
                break;
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                tipsMessage = activity.getString(R.string.mm_lib_permission_refuse_calendar);
                break;
            default:
                tipsMessage = activity.getString(R.string.mm_lib_permission_message);
                break;
        }
        if (showTips) {
            if (StringUtils.isNotEmpty(tipsMessage)) {
                ToastUtils.show(tipsMessage);
            }
        }
        return tipsMessage;
    }

    public interface IPermissionCallBack {
        /**
         * Declares SecurityException; every call to accept in this class catches and drops it.
         */
        void accept() throws SecurityException;
    }

    /**
     * Adapts RxJava's Observer to a single accept method. It keeps the Disposable from onSubscribe
     * so onNext forwards items only while the subscription is live, and disposes it on completion
     * or error. An error only disposes the subscription, so no callback fires for it.
     */
    private abstract class Consumer<T> implements Observer<T> {

        private Disposable mD;

        @Override
        public void onSubscribe(Disposable d) {
            mD = d;
        }

        @Override
        public void onNext(T t) {
            // Drops items that arrive before onSubscribe or after disposal.
            if (mD != null && !mD.isDisposed()) {
                accept(t);
            }
        }

        public abstract void accept(T t);

        @Override
        public void onError(Throwable e) {
            if (mD != null && !mD.isDisposed()) {
                mD.dispose();
            }
        }

        @Override
        public void onComplete() {
            if (mD != null && !mD.isDisposed()) {
                mD.dispose();
            }
        }
    }
}
