/*
 * Shows the signed-in user's profile and the connected device's details, and handles nickname
 * edits, avatar uploads, settings and logout. On startup, initViews sets up the two image
 * launchers, registers with EventBus and asks the presenter for the user info; replies come back
 * through the UserInfoContract.View callbacks. Bluetooth and account updates arrive as EventBus
 * events handled on the main thread. The connected device's model, motor type and serial are
 * cached in MMKV, so they can be shown before the device resends them. mPicPath is shared between
 * the photo callbacks and the upload path, and nickName is shared between the edit dialog and the
 * presenter's reply.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.fragment.BaseFragment;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.FragmentUserBinding;
import com.teltario.ultradrivecloud.cn.event.BleSocUpdateStateEvent;
import com.teltario.ultradrivecloud.cn.event.DviceConnectEvent;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.event.UserInfoEvent;
import com.teltario.ultradrivecloud.cn.event.VipEvent;
import com.teltario.ultradrivecloud.cn.model.VehicleModel;
import com.teltario.ultradrivecloud.cn.mvp.contract.UserInfoContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.UserInfoPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.OtaResponse;
import com.teltario.ultradrivecloud.cn.update.BleSocUpdateManager;
import com.teltario.ultradrivecloud.cn.util.OpenActivityUtil;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.util.TakePhotoUtils;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.dialog.InputCartNumDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Arrays;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserFragment extends BaseFragment<UserInfoPresenter, FragmentUserBinding>
        implements View.OnClickListener, UserInfoContract.View, TakePhotoUtils.TakePhotoListener {
    /**
     * Holds the name typed in the edit dialog until modifyNickName reports back, so the label
     * changes only when the presenter answers.
     */
    private String nickName;
    /**
     * Path of the image to upload; getPhotoPath sets it for the camera, and the picker callback
     * sets it to its own file.
     */
    private String mPicPath;

    private ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher;
    private ActivityResultLauncher<Intent> cameraLauncher;

    @Override
    public UserInfoPresenter createPresenter() {
        return new UserInfoPresenter(mActivity, this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_user;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the update state straight from the manager, so the red dot is right on return to
        // this screen even if no new event was posted.
        renderBleSocRedDot(BleSocUpdateManager.buildCurrentStateEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews; the fragment gets events until it is
        // destroyed, not just while resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);

        // Routes the layout's click bindings to onClick below.
        mBinding.setViewClick(this);

        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // Depends on getPhotoPath having set mPicPath before the camera returns.
                        File imageFile = new File(mPicPath);
                        if (imageFile.exists()) {
                            Bitmap bitmap = TakePhotoUtils.bitmapFactory(mActivity, imageFile.getAbsolutePath());
                            // Makes a quality-85 JPEG copy of the decoded photo; the upload below
                            // needs this copy to exist.
                            File compressedFile = TakePhotoUtils.bitmapToFile(mActivity, bitmap, "compressed_image", Bitmap.CompressFormat.JPEG, 85);
                            if (compressedFile != null && compressedFile.exists()) {
                                // The upload waits on Luban's success callback and sends
                                // compressedFile, the quality-85 copy made above.
                                Luban.compress(mActivity, imageFile)
                                        .putGear(3)
                                        .setMaxSize(200)
                                        .launch(new OnCompressListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                mPresenter.uploadHeadPic(compressedFile);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        });
                            }
                        }
                    }
                });

        photoPickerLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    if (uri != null) {
                        // try-with-resources closes the picker stream even if decoding fails.
                        try (InputStream inputStream = mActivity.getContentResolver().openInputStream(uri)) {
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                            // Each pick overwrites the same file in app-private storage, so only
                            // the latest picture is kept there.
                            File file = new File(mActivity.getFilesDir(), "123.jpg");
                            mPicPath = file.getPath();
                            saveBitmapToFile(bitmap, mPicPath);
                        } catch (IOException e) {
                            // Not readable: no upload, rather than the previous picture's.
                            return;
                        }

                        // saveBitmapToFile swallows its errors, so the file is checked for
                        // existence before compressing.
                        if (!TextUtils.isEmpty(mPicPath)) {
                            File imageFile = new File(mPicPath);
                            if (imageFile.exists()) {
                                // Unlike the camera path, this one uploads Luban's own output
                                // file, with a max size of 100 instead of 200.
                                Luban.compress(mActivity, imageFile)
                                        .putGear(3)
                                        .setMaxSize(100)
                                        .launch(new OnCompressListener() {
                                            @Override
                                            public void onStart() {

                                            }

                                            @Override
                                            public void onSuccess(File file) {
                                                mPresenter.uploadHeadPic(file);
                                            }

                                            @Override
                                            public void onError(Throwable e) {

                                            }
                                        });
                            }
                        }
                    }
                });
        // Registered here, after the launchers are set up, and undone in onDestroy.
        EventBus.getDefault().register(this);
        if (BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            // Reads values cached by the DviceDataEvent handler; a missing key gives "", so the
            // label keeps its layout text.
            String deviceModel = MMKV.defaultMMKV().decodeString("deviceCarModel", "");
            String deviceMotorType = MMKV.defaultMMKV().decodeString("deviceMotorType", "");
            String deviceSn = MMKV.defaultMMKV().decodeString("deviceSn", "");
            if (!deviceModel.isEmpty()) {
                mBinding.tvCarValue.setText(deviceModel);
            }
            if (!deviceMotorType.isEmpty()) {
                mBinding.tvModelType.setText(deviceMotorType);
            }
            if (!deviceSn.isEmpty()) {
                mBinding.tvSnValue.setText(deviceSn);
            }
            // Asks the device for its info only when both model and motor type are missing; a
            // missing serial alone does not trigger a read.
            if (deviceModel.isEmpty() && deviceMotorType.isEmpty()) {
                BleDeviceConnectUtil.getInstance().readAllDeviceInfo();
            }
        }
        // MMKV returns 0 when no userId is stored, and that 0 is passed to the presenter.
        int userId = MMKV.defaultMMKV().decodeInt("userId");
        mPresenter.getUserInfo(userId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleSocUpdateStateEvent(BleSocUpdateStateEvent event) {
        renderBleSocRedDot(event);
    }

    private void renderBleSocRedDot(BleSocUpdateStateEvent event) {
        // The dot shows only for an optional update: needUpdate true and forceUpdate false; a null
        // event hides it.
        boolean showRedDot = event != null && event.needUpdate && !event.forceUpdate;
        mBinding.ivBleUpdateRed.setVisibility(showRedDot ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceConnectEvent event) {
        // On disconnect, the labels are blanked but the MMKV cache is kept for the next
        // connection.
        if (!event.connected) {
            mBinding.tvCarValue.setText("");
            mBinding.tvModelType.setText("");
            mBinding.tvSnValue.setText("");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VipEvent event) {
        LoginResponse data = event.data;
        String userCountry = data.userCountry;
        // A missing city becomes "", so the line ends in a space instead of showing a null.
        String userCity = TextUtils.isEmpty(data.userCity) ? "" : data.userCity;
        mBinding.tvUserInfo.setText(data.userFirstName + " " + data.userLastName + "　|　" + userCountry + " " + userCity);
        mBinding.tvUserInfo.setVisibility(View.VISIBLE);
        mBinding.ivVip.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserInfoEvent event) {
        String nickName = event.nickName;
        // An empty nickname falls back to the stored login name.
        if (TextUtils.isEmpty(nickName)) {
            nickName = MMKV.defaultMMKV().decodeString("userName");
        }
        mBinding.tvName.setText(nickName);
        // The avatar is reloaded only when a URL is given; on a load error it shows the app logo.
        if (!TextUtils.isEmpty(event.iconUrl)) {
            Glide.with(mActivity).load(event.iconUrl)
                    .error(R.mipmap.app_logo)
                    .into(mBinding.ivUser);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent event) {
        byte[] infoBytes = event.data;
        switch (event.type) {
            // vehicle model and drive mode
            case 5:
                // The mask reads the byte as unsigned, 0 to 255; this case needs at least 9 bytes,
                // because byte 8 is also read.
                int modelValue = infoBytes[0] & 0xFF;
                VehicleModel vehicleModel = VehicleModel.fromProtocolValue(modelValue);
                String model = "";
                // CUSTOM gets a localized label; an unknown value (null) gives "", which clears
                // both the label and the cached value.
                if (vehicleModel == VehicleModel.CUSTOM) {
                    model = getString(R.string.text_custom);
                } else if (vehicleModel != null) {
                    model = vehicleModel.getDisplayName();
                }
                mBinding.tvCarValue.setText(model);
                MMKV.defaultMMKV().encode("deviceCarModel", model);
                // Maps 0, 1 and 2 to the Normal, Sport and Eco strings; any other value leaves the
                // name empty.
                int driveMode = infoBytes[8] & 0xFF;
                String driveName = "";
                if (driveMode == 0) {
                    driveName = getString(R.string.text_Normal);
                } else if (driveMode == 1) {
                    driveName = getString(R.string.text_Sport);
                } else if (driveMode == 2) {
                    driveName = getString(R.string.text_Eco);
                }
                break;
            // motor type and serial number
            case 6:
                // This case reads up to byte 20, so the payload must be at least 21 bytes long.
                int motorType = infoBytes[20] & 0xFF;
                // Codes 1 and 17 both mean HESM and 2 means PMSM; any other code leaves the label
                // and the cache unchanged.
                if ((motorType == 1) || (motorType == 17)) {
                    mBinding.tvModelType.setText(getString(R.string.text_hesm));
                    MMKV.defaultMMKV().encode("deviceMotorType", "HESM");
                } else if (motorType == 2) {
                    mBinding.tvModelType.setText(getString(R.string.text_pmsm));
                    MMKV.defaultMMKV().encode("deviceMotorType", "PMSM");
                }
                // Bytes 12 to 19 are read as one unsigned 64-bit number and padded to at least 17
                // digits; for example, seven zero bytes then 0x01 give "00000000000000001".
                String sn = String.format("%017d", new BigInteger(SystemUtil.bytesToHex(Arrays.copyOfRange(infoBytes, 12, 20)), 16));
                // The label uses the localized prefix, while the cache stores the number behind a
                // fixed literal prefix.
                mBinding.tvSnValue.setText(getString(R.string.text_serial_prefix) + sn);
                MMKV.defaultMMKV().encode("deviceSn", "PH1" + sn);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Drops rapid repeat taps, so a dialog or activity is not opened twice.
        if (SystemUtil.isFastDoubleClick()) return;
        int id = view.getId();
        if (id == R.id.tv_name) {
            String oldName = mBinding.tvName.getText().toString();
            InputCartNumDialog nameDialog = new InputCartNumDialog(mActivity, oldName);
            // Only remembers the new name and sends it; the label is updated in the modifyNickName
            // callback.
            nameDialog.setOnOkClickListener((view1, newName) -> {
                nickName = newName;
                int userId = MMKV.defaultMMKV().decodeInt("userId");
                mPresenter.modifyNickName(userId, newName);
            });
            nameDialog.show();
        } else if (id == R.id.iv_setting) {
            Intent intent = new Intent(mActivity, SettingActivity.class);
            startActivity(intent);
        } else if (id == R.id.iv_user) {
            // The picker runs only after the user confirms the permission notice; cancelling does
            // nothing.
            CustomDialog.create(mActivity)
                    .setMessage(getString(R.string.text_camera_permission_required))
                    .setConfirmText(getString(R.string.text_confirm_en))
                    .setCancelText(getString(R.string.text_cancel_en))
                    .setCancelClickListener(view1 -> {

                    })
                    .setConfirmClickListener(view1 -> {
                        // Passes this fragment as the listener, so getPhotoPath can set mPicPath
                        // before the camera result comes back.
                        TakePhotoUtils.clickIvToTakePhoto((BaseActivity) mActivity, true, this, cameraLauncher, photoPickerLauncher);
                    })
                    .show();
        } else if (id == R.id.tv_logout) {
            // Clears the login flag before closing Bluetooth and returning to the login screen.
            MMKV.defaultMMKV().encode("isLogin", false);
            BleDeviceConnectUtil.getInstance().disconnectAndClose();
            OpenActivityUtil.popToLogin(mActivity);
        }
    }

    @Override
    public void unregist(String all) {

    }

    @Override
    public void modifyNickName(String msg) {
        // Shows the name saved in the dialog callback, not the presenter's message.
        mBinding.tvName.setText(nickName);
    }

    @Override
    public void uploadHeadPic(String headPic) {
        // Shows the avatar URL returned by the upload, with the app logo on error.
        Glide.with(mActivity).load(headPic)
                .error(R.mipmap.app_logo)
                .into(mBinding.ivUser);
    }

    @Override
    public void onBleUpdateCheckResult(OtaResponse ota) {

    }

    @Override
    public void getUserInfo(LoginResponse loginResponse) {
        // A null response leaves the name and avatar as they are.
        if (loginResponse != null) {
            String nickName = loginResponse.nickName;
            if (TextUtils.isEmpty(nickName)) {
                nickName = MMKV.defaultMMKV().decodeString("userName");
            }
            mBinding.tvName.setText(nickName);
            if (!TextUtils.isEmpty(loginResponse.profileNameUrl)) {
                Glide.with(mActivity).load(loginResponse.profileNameUrl)
                        .error(R.mipmap.app_logo)
                        .into(mBinding.ivUser);
            }
            if (loginResponse.hasAdvancedAccess != null) {
                // Caches the access level, whatever its value, whenever the server sends one.
                MMKV.defaultMMKV().encode("hasAdvancedAccess", loginResponse.hasAdvancedAccess.intValue());
            }
            // With advanced access granted, the record shows as the badge and the user line.
            if (loginResponse.hasAdvancedAccess != null && loginResponse.hasAdvancedAccess == 1) {
                // Posts the record so that onEvent(VipEvent) fills in the user line and badge on
                // the main thread.
                VipEvent vipEvent = new VipEvent();
                vipEvent.data = loginResponse;
                EventBus.getDefault().post(vipEvent);
            }
        }
    }

    @Override
    public void checkOTA(OtaResponse response) {

    }

    @Override
    public void getPhotoPath(String path) {
        // Called back by TakePhotoUtils with the camera output path that the camera launcher will
        // read.
        mPicPath = path;
    }

    /**
     * Writes the bitmap as JPEG at quality 100; any failure is swallowed, so callers check whether
     * the file exists instead of getting an exception.
     */
    public void saveBitmapToFile(Bitmap bitmap, String filePath) {
        File file = new File(filePath);
        try (OutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
        } catch (Exception e) {

        }
    }


}
