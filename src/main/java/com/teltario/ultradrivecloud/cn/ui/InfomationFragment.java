/*
 * Shows a list of six vehicle information categories and fills its fields from device data events.
 * Each event's binary payload is decoded by its type into those fields. When the user taps a
 * category while the device is connected, the latest values for that category are packed into an
 * Intent that opens InformationValueActivity. EventBus registration in initViews is paired with
 * unregistration in onDestroy. The fields hold only the most recent decode, and some configuration
 * values are also written to MMKV.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvemex.common.base.fragment.BaseFragment;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.InformationAdapter;
import com.teltario.ultradrivecloud.cn.databinding.FragmentInformationBinding;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.model.InformationBean;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 信息面板
 */
public class InfomationFragment extends BaseFragment<BasePresenter, FragmentInformationBinding> implements View.OnClickListener, InformationAdapter.onItemClickListener {

    // 仪表配置
    private String mMotorType;
    /**
     * Six-character string taken from payload bytes 0 to 5 of a type-6 event; it is also stored
     * under the MMKV key "pid".
     */
    private String mPid;
    // 硬件版本
    private String mHardwareVersion;
    // 软件版本
    private String mSoftwareVersion;
    /**
     * Starts empty, so until a type-12 event arrives onItemClick reads the firmware version that
     * MMKV stored under "ble_soc_update_firmware_version".
     */
    private String mBleSocVersion = "";
    // 标定版本
    private String mCalibrationVersion;
    /**
     * Decimal serial number with the localized prefix prepended; unlike the other configuration
     * values it is kept only in memory.
     */
    private String mSerial;

    /**
     * Switch states as localized on/off strings, each decoded from one bit of a type-3 payload;
     * they stay null until the first such event.
     */
    private String mKeySwith;
    private String mForward;
    private String mReword;
    private String mLocks;
    private String mMainSolenoid;
    private String mBuzzer;
    /**
     * Scaled motor and vehicle readings from type-1 and type-2 events; they keep the Java default
     * of zero until data arrives.
     */
    private double mEnergyComsumption;
    private int mMotorSpeed;
    private double mVehicleSpeed;
    private double mThrottleVoltage;
    private int mThrottlePosition;

    /**
     * Battery level byte from a type-2 event, sent to the next screen as an int extra without
     * scaling.
     */
    private int mPower;
    private double mBatteryVoltage;
    private double mBatteryCurrent;

    /**
     * Motor temperature (byte minus 40) and drive readings, all decoded from type-1 and type-2
     * payloads.
     */
    private int mMotorThremal;
    private double mDCVoltage;
    private double mDCCurrent;
    private double mFieldCurrent;
    private double mFieldVoltage;
    private double mMechnicalPower;

    /**
     * Unscaled mileage counters from a type-2 event; the total is a 24-bit value.
     */
    private int mTrip;
    private int mTotal;
    private int mRange;

    /**
     * Newline-joined fault descriptions for four bit groups of a type-4 payload, rebuilt from
     * empty on every such event.
     */
    private String error1 = "";
    private String error2 = "";
    private String error = "";
    private String errorTotal = "";

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_information;
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter is used here; all data arrives through EventBus instead.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering balances the register call in initViews; without it EventBus would keep
        // delivering to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        mBinding.setViewClick(this);
        // Registration must happen before data can be decoded; events posted earlier are not seen
        // unless they are sticky.
        EventBus.getDefault().register(this);
        // Each title doubles as the item key that onItemClick compares against localized strings
        // to decide which extras to send, so titles and those comparisons must stay in sync.
        List<InformationBean> data = new ArrayList<>();
        data.add(new InformationBean(getString(R.string.text_VehicleSignal), ""));
        data.add(new InformationBean(getString(R.string.text_MileageInformation), ""));
        data.add(new InformationBean(getString(R.string.text_MotorSignal), ""));
        data.add(new InformationBean(getString(R.string.text_BatterySignal), ""));
        data.add(new InformationBean(getString(R.string.text_FaultInformation), ""));
        data.add(new InformationBean(getString(R.string.text_FirmwareVersion), ""));

        // The adapter gets the fragment as its click listener, which routes every row tap to
        // onItemClick.
        mBinding.rvInformation.setLayoutManager(new LinearLayoutManager(mActivity));
        InformationAdapter infomationAdapter = new InformationAdapter(mActivity, data);
        mBinding.rvInformation.setAdapter(infomationAdapter);
        infomationAdapter.setOnItemClickListener(this);
    }

    /**
     * MAIN thread delivery means fields are written on the UI thread, the same thread onItemClick
     * reads them on, so no locking is needed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent event) {
        // A null payload is ignored entirely, and types without a case leave every field
        // untouched.
        if (event.data != null) {
            switch (event.type) {
                // SOC 蓝牙固件版本
                case 12:
                    // The bytes are decoded with the platform default charset, and surrounding
                    // whitespace or padding is trimmed.
                    mBleSocVersion = new String(event.data).trim();
                    break;
                // 仪表配置
                case 6:
                    // At least 21 bytes are required because byte 20 is read; shorter payloads
                    // change nothing.
                    if (event.data.length >= 0x15) {
                        // Byte 20 selects the motor type: 1 or 0x11 mean HESM and 2 means PMSM,
                        // while any other value keeps the previous mMotorType, which may still be
                        // null.
                        switch (event.data[20] & 0xff) {
                            case 1:
                            case 0x11:
                                // HESM 电机
                                mMotorType = getString(R.string.text_hesm);
                                break;
                            case 2:
                                // PMSM 电机
                                mMotorType = getString(R.string.text_pmsm);
                                break;
                            default:
                                break;
                        }
                        // PID
                        byte[] bytesPid = Arrays.copyOfRange(event.data, 0, 6);
                        String stringPid = new String(bytesPid);
                        MMKV.defaultMMKV().encode("pid", stringPid);
                        mPid = stringPid;

                        // 硬件版本
                        byte[] bytesHardwareVersion = {event.data[6], event.data[7]};
                        String stringHardwareVersion = new String(bytesHardwareVersion);
                        mHardwareVersion = stringHardwareVersion;
                        MMKV.defaultMMKV().encode("hardwareVersion", stringHardwareVersion);

                        // 软件版本
                        byte[] bytesSoftwareVersion = {event.data[8], event.data[9]};
                        String stringSoftwareVersion = new String(bytesSoftwareVersion);
                        mSoftwareVersion = stringSoftwareVersion;
                        MMKV.defaultMMKV().encode("softwareVersion", stringSoftwareVersion);


                        // 标定版本
                        byte[] bytesCalibrationVersion = {event.data[10], event.data[11]};
                        String stringCalibrationVersion = new String(bytesCalibrationVersion);
                        mCalibrationVersion = stringCalibrationVersion;
                        MMKV.defaultMMKV().encode("calibrationVersion", stringCalibrationVersion);

                        // 序列号
                        byte[] bytesSerial = Arrays.copyOfRange(event.data, 12, 20);
                        String stringSerial = SystemUtil.bytesToHex(bytesSerial);
                        BigInteger bigInteger = new BigInteger(stringSerial, 16);
                        mSerial = getString(R.string.text_serial_prefix) + bigInteger;
                    }
                    break;
                // 开关状态
                case 3:
                    if (event.data != null && event.data.length >= 0x01) {

                        // The "%8s" padding followed by the space-to-zero replace always gives
                        // eight characters, most significant bit first, so charAt(2) is bit 5
                        // (0x20) and charAt(7) is bit 0; bits 7 and 6 are ignored.
                        String s = String.format("%8s", Integer.toBinaryString(event.data[0] & 0xFF))
                                .replace(' ', '0');
                        // 钥匙开关
                        mKeySwith = String.valueOf(s.charAt(2)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                        // 前进开关
                        mForward = String.valueOf(s.charAt(3)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                        // 后退开关
                        mReword = String.valueOf(s.charAt(4)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                        //锁车
                        mLocks = String.valueOf(s.charAt(5)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                        //主接触器
                        mMainSolenoid = String.valueOf(s.charAt(6)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                        //蜂鸣器
                        mBuzzer = String.valueOf(s.charAt(7)).equals("0") ? getString(R.string.text_off_status) : getString(R.string.text_on_status);
                    }
                    break;
                // 电机与电池数值
                case 1:
                    // At least 18 bytes are needed; every two-byte field is little-endian (low
                    // byte first) and then scaled and offset.
                    if (event.data != null && event.data.length >= 0x12) {
                        // Offset 20000 lets the unsigned raw value carry negative speeds; raw
                        // bytes 0x20 0x4E give 0x4E20 = 20000, which decodes to 0.
                        mMotorSpeed = (((event.data[0] & 0xFF) | ((event.data[1] & 0xFF) << 8))) - 20000;
                        // Raw 1000 times 0.1 minus 100 gives 0, and raw 0 gives -100.
                        mVehicleSpeed = (((event.data[2] & 0xFF) | ((event.data[3] & 0xFF) << 8))) * 0.1 - 100;
                        mThrottleVoltage = (event.data[4] & 0xFF) * 0.02;
                        // Each step is 0.4 and the result is truncated to an int, so raw 255 gives
                        // 102 and raw 3 gives 1.
                        mThrottlePosition = (int) ((event.data[5] & 0xFF) * 0.4);

                        mDCVoltage = (((event.data[6] & 0xFF) | ((event.data[7] & 0xFF) << 8))) * 0.01;
                        // Raw 20000 maps to 0, so currents below that raw value decode as
                        // negative.
                        mDCCurrent = (((event.data[8] & 0xFF) | ((event.data[9] & 0xFF) << 8))) * 0.1 - 2000;
                        mFieldVoltage = (((event.data[10] & 0xFF) | ((event.data[11] & 0xFF) << 8))) * 0.01;

                        // A single byte scaled by 0.1 with offset -10, so raw 100 gives 0.
                        mMechnicalPower = (event.data[12] & 0xFF) * 0.1 - 10;
                        mFieldCurrent = (event.data[13] & 0xFF) * 0.1;

                        mBatteryVoltage = (((event.data[14] & 0xFF) | ((event.data[15] & 0xFF) << 8))) * 0.01;
                        mBatteryCurrent = (((event.data[16] & 0xFF) | ((event.data[17] & 0xFF) << 8))) * 0.1 - 2000;
                    }

                    break;
                // 能耗、电量与里程
                case 2:
                    // At least 11 bytes are needed because the last field reads bytes 9 and 10.
                    if (event.data != null && event.data.length >= 0x0b) {
                        mEnergyComsumption = (((event.data[0] & 0xFF) | ((event.data[1] & 0xFF) << 8))) * 0.01;
                        // Raw 0 gives -40 and raw 255 gives 215.
                        mMotorThremal = ((event.data[2] & 0x00ff)) - 40;
                        mPower = (event.data[3] & 0xFF);
                        mTrip = (((event.data[4] & 0xFF) | ((event.data[5] & 0xFF) << 8)));

                        // Three little-endian bytes form the total; for example, bytes 01 00 01
                        // give 1 + 65536 = 65537.
                        mTotal = (event.data[6] & 0xFF) + ((event.data[7] & 0xFF) << 8) + ((event.data[8] & 0xFF) << 16);
                        mRange = (((event.data[9] & 0xFF) | ((event.data[10] & 0xFF) << 8)));
                    }

                    break;
                // 故障信息
                case 4:
                    // Ten bytes carry four bitmask groups: bytes 0-1 fill error1, 2-3 fill error2,
                    // 4-5 fill error, and 6-9 fill errorTotal.
                    if (event.data != null && event.data.length >= 0x0a) {
                        String binary = String.format("%8s", Integer.toBinaryString(event.data[0] & 0xFF))
                                .replace(' ', '0');
                        String binary1 = String.format("%8s", Integer.toBinaryString(event.data[1] & 0xFF))
                                .replace(' ', '0');
                        // Reversing each MSB-first string makes index i equal bit i of the first
                        // byte, and bit i-8 of the second byte for indices 8 to 15; for example,
                        // data[0]=0x05 and data[1]=0x01 set indices 0, 2 and 8.
                        String s = new StringBuilder(binary).reverse() + new StringBuilder(binary1).reverse().toString();
                        char[] chars = s.toCharArray();
                        List<Integer> indexList = new ArrayList<>();
                        for (int i = 0; i < chars.length; i++) {
                            if (chars[i] == '1') {
                                indexList.add(i);
                            }
                        }

                        // Resetting first ensures faults that have cleared since the last event
                        // disappear; set bits whose index is beyond the list size are skipped, not
                        // mapped.
                        error1 = "";
                        for (Integer i : indexList) {
                            if (i < ErrorUtils.getInstance().errorList1.size()) {
                                error1 += ErrorUtils.getInstance().errorList1.get(i) + "\n";
                            }
                        }

                        String binary2 = String.format("%8s", Integer.toBinaryString(event.data[2] & 0xFF))
                                .replace(' ', '0');
                        String binary3 = String.format("%8s", Integer.toBinaryString(event.data[3] & 0xFF))
                                .replace(' ', '0');

                        // Same LSB-first layout as above, looked up in errorList2.
                        String s2 = new StringBuilder(binary2).reverse() + new StringBuilder(binary3).reverse().toString();
                        char[] chars2 = s2.toCharArray();
                        List<Integer> indexList2 = new ArrayList<>();
                        for (int i = 0; i < chars2.length; i++) {
                            if (chars2[i] == '1') {
                                indexList2.add(i);
                            }
                        }

                        error2 = "";
                        for (Integer i : indexList2) {
                            if (i < ErrorUtils.getInstance().errorList2.size()) {
                                error2 += ErrorUtils.getInstance().errorList2.get(i) + "\n";
                            }
                        }

                        String binary4 = String.format("%8s", Integer.toBinaryString(event.data[4] & 0xFF))
                                .replace(' ', '0');
                        String binary5 = String.format("%8s", Integer.toBinaryString(event.data[5] & 0xFF))
                                .replace(' ', '0');

                        // Bytes 4 and 5 are looked up in errorList.
                        String s3 = new StringBuilder(binary4).reverse() + new StringBuilder(binary5).reverse().toString();
                        char[] chars3 = s3.toCharArray();
                        List<Integer> indexList3 = new ArrayList<>();
                        for (int i = 0; i < chars3.length; i++) {
                            if (chars3[i] == '1') {
                                indexList3.add(i);
                            }
                        }

                        error = "";
                        for (Integer i : indexList3) {
                            if (i < ErrorUtils.getInstance().errorList.size()) {
                                error += ErrorUtils.getInstance().errorList.get(i) + "\n";
                            }
                        }

                        String binary6 = String.format("%8s", Integer.toBinaryString(event.data[6] & 0xFF))
                                .replace(' ', '0');
                        String binary7 = String.format("%8s", Integer.toBinaryString(event.data[7] & 0xFF))
                                .replace(' ', '0');

                        String binary8 = String.format("%8s", Integer.toBinaryString(event.data[8] & 0xFF))
                                .replace(' ', '0');

                        String binary9 = String.format("%8s", Integer.toBinaryString(event.data[9] & 0xFF))
                                .replace(' ', '0');

                        // Four reversed bytes give 32 indices: byte 6 covers 0-7, byte 7 covers
                        // 8-15, byte 8 covers 16-23 and byte 9 covers 24-31.
                        String s4 = new StringBuilder(binary6).reverse() + new StringBuilder(binary7).reverse().toString() + new StringBuilder(binary8).reverse().toString() + new StringBuilder(binary9).reverse().toString();
                        char[] chars4 = s4.toCharArray();
                        List<Integer> indexList4 = new ArrayList<>();
                        for (int i = 0; i < chars4.length; i++) {
                            if (chars4[i] == '1') {
                                indexList4.add(i);
                            }
                        }

                        errorTotal = "";
                        for (Integer i : indexList4) {
                            if (i < ErrorUtils.getInstance().errorListTotal.size()) {
                                errorTotal += ErrorUtils.getInstance().errorListTotal.get(i) + "\n";
                            }
                        }
                    }

                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(InformationBean informationBean) {

        // The connection check comes first, so no detail screen opens while disconnected and stale
        // values are not shown.
        if (!BleDeviceConnectUtil.getInstance().getDevConnectState()) {
            ToastUtils.show(getString(R.string.text_device_disconnected));
            return;
        }
        Intent intent = new Intent(mActivity, InformationValueActivity.class);
        // The tapped title is passed as "type"; only the branch whose localized string matches it
        // adds value extras.
        intent.putExtra("type", informationBean.key);
        if (getString(R.string.text_FirmwareVersion).equals(informationBean.key)) {
            intent.putExtra("softwareVersion", mSoftwareVersion);
            intent.putExtra("hardwareVersion", mHardwareVersion);
            intent.putExtra("calibrationVersion", mCalibrationVersion);
            intent.putExtra("pid", mPid);
            // The live event value is preferred, with the stored MMKV version as the fallback.
            intent.putExtra("bleSocVersion", TextUtils.isEmpty(mBleSocVersion) ? MMKV.defaultMMKV().decodeString("ble_soc_update_firmware_version", "") : mBleSocVersion);
        } else if (getString(R.string.text_SerialNumber).equals(informationBean.key)) {
            intent.putExtra("serial", mSerial);
        } else if (getString(R.string.text_VehicleSignal).equals(informationBean.key)) {
            intent.putExtra("motorType", mMotorType);
            intent.putExtra("keySwith", mKeySwith);
            intent.putExtra("forward", mForward);
            intent.putExtra("reword", mReword);
            intent.putExtra("locks", mLocks);
            intent.putExtra("mainSolenoid", mMainSolenoid);
            intent.putExtra("buzzer", mBuzzer);
            // Doubles are formatted through SystemUtil.getValue and two ints through
            // String.valueOf, so these extras are all strings.
            intent.putExtra("energyComsumption", SystemUtil.getValue(mEnergyComsumption));
            intent.putExtra("motorSpeed", String.valueOf(mMotorSpeed));
            intent.putExtra("vehicleSpeed", SystemUtil.getValue(mVehicleSpeed));
            intent.putExtra("throttleVoltage", SystemUtil.getValue(mThrottleVoltage));
            intent.putExtra("throttlePosition", String.valueOf(mThrottlePosition));
        } else if (getString(R.string.text_BatterySignal).equals(informationBean.key)) {
            // Here power is put as an int, so a reader of "power" must use the int getter, not the
            // string one.
            intent.putExtra("power", mPower);
            intent.putExtra("voltage", SystemUtil.getValue(mBatteryVoltage));
            intent.putExtra("current", SystemUtil.getValue(mBatteryCurrent));
        } else if (getString(R.string.text_MotorSignal).equals(informationBean.key)) {
            // Motor temperature goes as an int, while the electrical readings go as strings
            // formatted by SystemUtil.getValue.
            intent.putExtra("motorThremal", mMotorThremal);
            intent.putExtra("DCVoltage", SystemUtil.getValue(mDCVoltage));
            intent.putExtra("DCCurrent", SystemUtil.getValue(mDCCurrent));
            intent.putExtra("FieldCurrent", SystemUtil.getValue(mFieldCurrent));
            intent.putExtra("FieldVoltage", SystemUtil.getValue(mFieldVoltage));
            intent.putExtra("MechnicalPower", SystemUtil.getValue(mMechnicalPower));
        } else if (getString(R.string.text_MileageInformation).equals(informationBean.key)) {
            // All three mileage values are unscaled int extras.
            intent.putExtra("trip", mTrip);
            intent.putExtra("total", mTotal);
            intent.putExtra("range", mRange);
        } else if (getString(R.string.text_FaultInformation).equals(informationBean.key)) {
            // Trimming removes the trailing newline added after each fault description; an empty
            // group is sent as an empty string.
            intent.putExtra("code1", TextUtils.isEmpty(error1) ? "" : error1.trim());
            intent.putExtra("code2", TextUtils.isEmpty(error2) ? "" : error2.trim());
            intent.putExtra("code", TextUtils.isEmpty(error) ? "" : error.trim());
            intent.putExtra("inform", TextUtils.isEmpty(errorTotal) ? "" : errorTotal.trim());
        }
        startActivity(intent);
    }
}
