/*
 * Shows the bound vehicle's name and live telemetry, decoded from byte frames that arrive through
 * EventBus, and offers device selection, unbinding and share-code generation. On each resume it
 * fetches the vehicle list and combines it with the connection state and device keys stored in
 * MMKV. From these, devConnect decides whether to show live fields, dashes or the empty state, and
 * it writes the state and name back to MMKV. onEvent branches on the frame type: types 1 and 2
 * fill the speed, power, battery and distance readouts, type 5 sets the unit system and redraws
 * converted values, type 3 sets the gear and the charge-interlock animation, and type 4 collects
 * fault text. The unit flag, raw distances, converted values, fault strings and BMS fault flag are
 * shared between branches, so what is shown depends on the order in which frame types arrive.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.calvemex.common.base.fragment.BaseFragment;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.FragmentHomeBinding;
import com.teltario.ultradrivecloud.cn.event.DviceDataEvent;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.MotorBatteryDialog;
import com.teltario.ultradrivecloud.cn.widget.ShareCodeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the click listener itself, so every bound view routes its clicks to onClick below.
 */
public class HomeFragment extends BaseFragment<BasePresenter, FragmentHomeBinding> implements View.OnClickListener {
    /**
     * Newline-joined fault descriptions from the latest type 4 frame. error1 and error2 come from
     * the two motor words, error from the battery word and errorTotal from the vehicle word. Each
     * type 4 frame rebuilds all four, and the "more" dialog in onClick reads them.
     */
    private String error1, error2, errorTotal, error;

    /**
     * Five charge-level frames that startAutoSlider shows in turn while the charge interlock bit
     * is set.
     */
    private int[] images = {R.mipmap.ic_power_1, R.mipmap.ic_power_2, R.mipmap.ic_power_3,
            R.mipmap.ic_power_4, R.mipmap.ic_power_full};
    /**
     * Only one slider timer is held. Starting a new one, a type 3 frame with the interlock bit
     * clear, or onDestroy cancels it.
     */
    private Timer timer;
    /**
     * Index into images. It is advanced before each draw and wrapped with modulo, so it stays
     * within 0..4.
     */
    private int currentIndex = 0;
    /**
     * Last displayed values, already converted to the current unit. The type 5 branch rescales
     * them in place when the unit changes, without waiting for a new frame.
     */
    private double energyConsumption, mechnicalPower,mVehicleSpeed;
    /**
     * Unit flag: 1 shows metric labels and 0 imperial. It starts at 1 and changes only in the type
     * 5 branch, from the lowest bit of byte 15.
     */
    private int mUnit = 1;
    /**
     * Odometer in raw km from the last type 2 frame. It is kept unconverted so that a unit change
     * can recompute the miles figure from it.
     */
    private int total;
    /**
     * Trip distance in raw km from the last type 2 frame, kept unconverted for the same reason as
     * total.
     */
    private int trip;
    private LinearLayout llytEmptyState;
    private String deviceName;
    private MainApiService apiService;
    /**
     * Set by the type 4 branch when vehicle fault index 14 is present, and read by the type 2
     * branch. The BMS message therefore needs a type 4 frame that sets the flag, followed by a
     * type 2 frame reporting 0 % charge.
     */
    private boolean hasBmsCommunicationFault;

    @Override
    public BasePresenter createPresenter() {
        // No presenter is created; every network call goes straight through apiService.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initViews, so a destroyed fragment no longer receives
        // device frames.
        EventBus.getDefault().unregister(this);
        // The charge slider's timer thread would outlive the screen.
        if (timer != null) timer.cancel();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_home;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The check runs on every resume, so the name and layout are refreshed whenever this
        // screen returns to the foreground, including after the activities it opens.
        checkBoundDevices();
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Hands this fragment to the layout binding as its click handler; this is how the bound
        // views reach onClick.
        mBinding.setViewClick(this);
        llytEmptyState = mBinding.llytEmptyState;
        // checkBoundDevices and the unbind and share flows all call apiService, which is set here.
        apiService = MainRequestBuilder.getInstance(getActivity()).apiService();

        // From here on, onEvent receives DviceDataEvent frames on the main thread.
        EventBus.getDefault().register(this);
        // Starts in the "choose device" look with both icons visible. checkBoundDevices later
        // decides whether the empty state replaces it.
        mBinding.llytEmptyState.setVisibility(View.GONE);
        mBinding.ivIcon.setVisibility(View.VISIBLE);
        mBinding.ivIcon2.setVisibility(View.VISIBLE);
        mBinding.tvDevName.setText(getString(R.string.text_choose_device));

        mBinding.gaugeView.init("", 15.0f, -15.0f, 1, 0, 0);
        // The gauge reads 0 until a type 1 frame supplies mechanical power.
        mBinding.gaugeView.updateVal(0.0f);
    }

    /**
     * 检查已绑定设备
     * 获取车辆列表，并根据连接状态刷新设备名称和界面
     */
    void checkBoundDevices() {
        // The result is passed to the three-argument devConnect. The failure path still calls
        // devConnect, so the layout is always settled after a fetch.
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> vehicleList) {
                        // False for both a null and an empty list. It only matters when
                        // disconnected, where it chooses between the empty state and the icons.
                        boolean hasBoundDevices = (vehicleList != null && !vehicleList.isEmpty());
                        // 1 means connected; a missing key reads as 0. devConnect writes this key
                        // and "deviceName" on every call, so both hold the last decision made here
                        // or elsewhere.
                        int connectionState = MMKV.defaultMMKV().getInt("connectionState", 0);
                        if (connectionState == 1) {
                            String targetDeviceSn = MMKV.defaultMMKV().decodeString("deviceSn", "");
                            String foundDeviceName = "";
                            // The search runs only when a serial is stored. The first vehicle
                            // whose deviceId equals it ends the loop. A match without vehicleName
                            // leaves the name empty, which triggers the fallback below.
                            if (vehicleList != null && !TextUtils.isEmpty(targetDeviceSn)) {
                                for (JsonObject vehicle : vehicleList) {
                                    if (vehicle.has("deviceId")) {
                                        String vehicleDeviceSn = vehicle.get("deviceId").getAsString();
                                        if (targetDeviceSn.equals(vehicleDeviceSn)) {
                                            if (vehicle.has("vehicleName")) {
                                                foundDeviceName = vehicle.get("vehicleName").getAsString();
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                            deviceName = foundDeviceName;
                            // Falls back to the name devConnect last saved. Example: stored serial
                            // "A1" absent from the list leaves foundDeviceName empty, so the saved
                            // name is shown.
                            if (TextUtils.isEmpty(deviceName)) {
                                String savedDeviceName = MMKV.defaultMMKV().getString("deviceName", "");
                                deviceName = savedDeviceName;
                            }
                        } else {
                            // When disconnected the name is cleared; devConnect shows the
                            // placeholder text in that case anyway.
                            deviceName = "";
                        }
                        devConnect(connectionState == 1, deviceName, hasBoundDevices);
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                        // The list is unknown after a failure, so hasBoundDevices is passed as
                        // false. If the stored state is not connected, this shows the empty state.
                        int connectionState = MMKV.defaultMMKV().getInt("connectionState", 0);
                        String savedDeviceName = MMKV.defaultMMKV().getString("deviceName", "");
                        if (connectionState == 1) {
                            deviceName = savedDeviceName;
                        } else {
                            deviceName = "";
                        }
                        devConnect(connectionState == 1, deviceName, false);
                    }
                });
    }

    private void startAutoSlider() {
        // Cancelling first means repeated type 3 frames with the interlock bit set restart a
        // single timer instead of stacking timer threads.
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread, so view updates are posted to the
                // UI thread.
                mActivity.runOnUiThread(() -> {
                    // Example: from index 4, (4 + 1) % 5 gives 0, back to the first image. Because
                    // the first tick fires at once and increments first, a fresh start from 0
                    // draws images[1].
                    currentIndex = (currentIndex + 1) % images.length;
                    mBinding.ivPower.setImageResource(images[currentIndex]);
                });
            }
        }, 0, 800); // 初始延迟0，间隔800ms
    }

    /**
     * When connected, a non-empty "targetVehicleName" from MMKV replaces the passed name. The call
     * always passes hasBoundDevices as true, so a disconnect through this overload hides the empty
     * state rather than showing it.
     */
    public void devConnect(boolean connected, String deviceName) {
        if (connected) {
            String vehicleName = MMKV.defaultMMKV().getString("targetVehicleName", "");
            if (!TextUtils.isEmpty(vehicleName)) {
                deviceName = vehicleName;
            }
        }
        devConnect(connected, deviceName, true);
    }

    /**
     * Connected: shows the device layout and persists state 1 with the name. Disconnected: resets
     * every readout to "-" and the gauge to 0, and persists state 0 with an empty name.
     */
    public void devConnect(boolean connected, String deviceName, boolean hasBoundDevices) {
        if (connected) {
            mBinding.llytEmptyState.setVisibility(View.GONE);
            mBinding.ivIcon.setVisibility(View.VISIBLE);
            mBinding.ivIcon2.setVisibility(View.VISIBLE);
            mBinding.tvDevName.setText(deviceName);
            MMKV.defaultMMKV().encode("connectionState", 1);
            // checkBoundDevices and its failure path read this saved name as their fallback when
            // no vehicleName is found.
            MMKV.defaultMMKV().encode("deviceName", deviceName);
        } else {
            // Without bound devices, only the empty state is made visible here; the icons keep
            // whatever visibility they already had.
            if(!hasBoundDevices) {
                mBinding.llytEmptyState.setVisibility(View.VISIBLE);
            }else{
                mBinding.llytEmptyState.setVisibility(View.GONE);
                mBinding.ivIcon.setVisibility(View.VISIBLE);
                mBinding.ivIcon2.setVisibility(View.VISIBLE);
            }
            mBinding.tvDevName.setText(getString(R.string.text_choose_device));
            mBinding.tvSpeed.setText("-");
            mBinding.tvThrottlePosition.setText("-");
            mBinding.tvMechnicalPower.setText("-");
            mBinding.tvVoltage.setText("-");
            mBinding.tvCurrent.setText("-");
            mBinding.tvPowerAfter.setText("-");
            mBinding.tvPower.setText("-");
            mBinding.tvTrip.setText("-");
            mBinding.tvTotal.setText("-");
            mBinding.tvDangwei.setText("-");
            mBinding.gaugeView.updateVal(0.0f);
            // The stored state is reset together with the view, so the next resume also treats the
            // device as disconnected.
            MMKV.defaultMMKV().encode("connectionState", 0);
            MMKV.defaultMMKV().encode("deviceName", "");
        }
    }


    /**
     * ThreadMode.MAIN lets every branch touch views directly. A null payload is ignored. Each
     * branch checks a minimum length before indexing, so shorter frames and unlisted types change
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DviceDataEvent event) {

        byte[] data = event.data;
        if (data == null) return;
        switch (event.type) {
            case 1: // 压缩实时数据
                // Type 1 needs at least 18 bytes. Multi-byte fields are little-endian: low byte
                // first, high byte shifted by 8.
                if (data.length >= 18) {
                    int MotorstatusByte = data[0] & 0xFF;
                    int ControllerStatusByte = data[1] & 0xFF;
                    int speedRaw = (data[2] & 0xFF) | ((data[3] & 0xFF) << 8);
                    // Example: bytes 0xDC,0x05 give raw 1500, and 1500 × 0.1 − 100 = 50.0 km/h.
                    // With mUnit 0 this becomes 31.0 mph. Raw 0 yields −100.
                    mVehicleSpeed = speedRaw * 0.1 - 100;

                    if (mUnit == 0) {
                        mVehicleSpeed = mVehicleSpeed * 0.62;
                        mBinding.tvSpeedUnit.setText(getString(R.string.text_mph));
                    } else {
                        mBinding.tvSpeedUnit.setText(getString(R.string.text_kph));
                    }
                    mBinding.tvSpeed.setText(SystemUtil.getValue(mVehicleSpeed));

                    // 油门位置（Byte5）
                    int throttleRaw = data[5] & 0xFF;
                    // Each raw step is 0.4 %, so raw 250 is 100 %. The int cast below truncates:
                    // raw 3 gives 1.2, shown as 1.
                    double throttlePercent = throttleRaw * 0.4;
                    mBinding.tvThrottlePosition.setText((int) throttlePercent + getString(R.string.text_pct));

                    byte motor = data[6];
                    byte mContr = data[7];

                    byte voltage_a = data[8];
                    byte votlage_c = data[9];
                    byte dianji_temp = data[10];
                    byte mData11 = data[11];

                    int rawPower = data[12] & 0xFF;
                    // Example: raw 150 gives 5.0 kW, or 6.705 hp in imperial. The byte range 0–255
                    // maps to −10.0 to 15.5 kW.
                    mechnicalPower = rawPower * 0.1 - 10;
                    if (mUnit == 0) {
                        mechnicalPower = mechnicalPower * 1.341;
                        mBinding.tvMechnicalPowerUnit.setText(getString(R.string.text_hp));
                    } else {
                        mBinding.tvMechnicalPowerUnit.setText(getString(R.string.text_kw));
                    }
                    mBinding.tvMechnicalPower.setText(SystemUtil.getValue(mechnicalPower));

                    // The gauge gets the already-converted value, so in imperial mode it tracks
                    // horsepower.
                    mBinding.gaugeView.updateVal((float)mechnicalPower);

                    byte mData13 = data[13];

                    int rawVoltage = (data[14] & 0xFF) | ((data[15] & 0xFF) << 8);
                    // Each raw step is 0.01, so raw 4830 shows 48.30.
                    double mVoltage = rawVoltage * 0.01;
                    mBinding.tvVoltage.setText(SystemUtil.getValue(mVoltage));

                    int rawCurrent = (data[16] & 0xFF) | ((data[17] & 0xFF) << 8);
                    // Offset of 2000 after scaling: raw 20500 shows 50.0 and raw 19800 shows
                    // −20.0.
                    double mCurrent = rawCurrent * 0.1 - 2000;
                    mBinding.tvCurrent.setText(SystemUtil.getValue(mCurrent));

                    byte isReverse = data[data.length - 1];
                }
                break;
            case 2: // Battery Data BMS
                // Type 2 needs at least 11 bytes.
                if (data.length >= 11) {
                    // Little-endian at 0.01 per step: raw 1250 is 12.50 kWh/100 km, or 20.13
                    // kWh/100 mi after ×1.61. It is kept in energyConsumption so a unit change in the
                    // type 5 branch can redraw it.
                    int rawConsumption = (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
                    energyConsumption = rawConsumption * 0.01;
                    String unit = "";
                    if (mUnit == 0) {
                        energyConsumption = energyConsumption * 1.61;
                        mBinding.tvPowerAfterUnit.setText(unit = getString(R.string.text_kwh_per_100mi));
                    } else {
                        mBinding.tvPowerAfterUnit.setText(unit = getString(R.string.text_kwh_per_100km));
                    }
                    mBinding.tvPowerAfter.setText(SystemUtil.getValue(energyConsumption));


                    int warnings = data[2] & 0xFF;

                    int power = data[3] & 0xFF;
                    // The charge byte is shown unscaled as a percentage.
                    mBinding.tvPower.setText(power + getString(R.string.text_pct));
                    int powerIv = R.mipmap.ic_power_zero_nor;
                    // Icon bands: below 10 and exactly 10 keep the zero icon, 11–20 one bar, 21–40
                    // two, 41–60 three, 61–80 four, above 80 full. Example: 55 selects
                    // ic_power_3_nor. While the slider timer runs, it overwrites this image.
                    if (power >= 10) {
                        if (power > 10 && power <= 20) {
                            powerIv = R.mipmap.ic_power_1_nor;
                        } else if (power > 20 && power <= 40) {
                            powerIv = R.mipmap.ic_power_2_nor;
                        } else if (power > 40 && power <= 60) {
                            powerIv = R.mipmap.ic_power_3_nor;
                        } else if (power > 60 && power <= 80) {
                            powerIv = R.mipmap.ic_power_4_nor;
                        } else if (power > 80) {
                            powerIv = R.mipmap.ic_power_full_nor;
                        }
                    }
                    mBinding.ivPower.setImageResource(powerIv);

                    /**
                     * 电量不高于15%-充电互锁
                     * 如果BMS故障且电量为0%，显示BMS故障，优先级高于电量低
                     */
                    if (hasBmsCommunicationFault && power == 0) {
                        //如果BMS故障且电量为0%，显示BMS通讯故障
                        mBinding.ivBatteryStatus.setVisibility(View.VISIBLE);
                        // The fault branch and the low-charge branch both hide the voltage and
                        // current rows; only the branch above 15 % brings them back.
                        mBinding.ivInterlock.setVisibility(View.GONE);
                        mBinding.tvInterlock.setText(getString(R.string.text_bms_comm_fault));
                        mBinding.llytVotage.setVisibility(View.GONE);
                        mBinding.llytCurrent.setVisibility(View.GONE);
                    } else if (power <= 15) {
                        //电量不高于15%，显示Voltage Low (电压低)
                        mBinding.ivBatteryStatus.setVisibility(View.VISIBLE);
                        mBinding.ivInterlock.setVisibility(View.GONE);
                        mBinding.tvInterlock.setText(getString(R.string.text_voltage_low));
                        mBinding.llytVotage.setVisibility(View.GONE);
                        mBinding.llytCurrent.setVisibility(View.GONE);
                    } else {
                        //电量高于15%，显示正常充电互锁状态
                        mBinding.ivBatteryStatus.setVisibility(View.GONE);
                        // Above 15 % the status icon is hidden and the interlock icon, whose image
                        // the type 3 branch sets, is shown instead.
                        mBinding.ivInterlock.setVisibility(View.VISIBLE);
                        mBinding.tvInterlock.setText(getString(R.string.text_ChargeInterlock));
                        mBinding.llytVotage.setVisibility(View.VISIBLE);
                        mBinding.llytCurrent.setVisibility(View.VISIBLE);
                    }
                    int bb0 = data[4] & 0xFF;
                    int bb1 = data[5] & 0xFF;
                    // 16-bit little-endian km. Example: 0x64,0x00 gives 100 km, shown as 62.0 mi
                    // in imperial.
                    trip = bb0 | (bb1 << 8);
                    double displayTrip = trip;
                    String tripUnit = "";
                    if(mUnit==0){
                        displayTrip = trip *0.62;
                        tripUnit = getString(R.string.text_mi);
                    }else{
                        tripUnit = getString(R.string.text_km);
                    }
                    mBinding.tvTrip.setText(SystemUtil.getValue(displayTrip));
                    mBinding.tvTripUnit.setText(tripUnit);

                    byte cc0 = data[6];
                    byte cc1 = data[7];
                    byte cc2 = data[8];
                    int cc0f = cc0 & 0xFF;
                    int cc1f = cc1 & 0xFF;
                    int cc2f =cc2 & 0xFF;
                    // 24-bit little-endian km built from bytes 6–8. Example: 0x10,0x27,0x00 gives
                    // 10000 km, or 6200.0 mi. The largest value is 16777215.
                    total = cc0f;
                    total = total + (cc1f<<8);
                    total = total + (cc2f<<16);
                    
                    double displaytotal = 0;
                    if(mUnit==0){
                        displaytotal = total * 0.62;
                        mBinding.tvTotalUnit.setText(getString(R.string.text_mi));
                    }else{
                        displaytotal = total;
                        mBinding.tvTotalUnit.setText(getString(R.string.text_km));
                    }
                    mBinding.tvTotal.setText(SystemUtil.getValue(displaytotal));

                    byte ee = data[9];
                    byte hh = data[10];
                }
                break;
            case 5: // vehicle data
                // Type 5 needs at least 16 bytes.
                if (data.length >= 16) {
                    int driveMode = data[8] & 0xFF;
                    String mode = "";
                    // Any mode value other than 0, 1 or 2 clears the mode text.
                    if (driveMode == 0) {
                        mode = getString(R.string.text_Normal);
                    } else if (driveMode == 1) {
                        mode = getString(R.string.text_Sport);
                    } else if (driveMode == 2) {
                        mode = getString(R.string.text_Eco);
                    }
                    mBinding.tvModel.setText(mode);

                    int bit = (data[15] & 0xFF);
                    //取最低位作为单位标志（0：英制）
                    String unitBits = String.format("%8s", Integer.toBinaryString(bit)).replace(' ', '0');
                    // The padded string's last character is bit 0, so frameUnit equals bit & 1.
                    // Example: 0x03 gives "00000011" and 1 (metric); 0x02 gives 0 (imperial).
                    String lowestBit = unitBits.substring(unitBits.length() - 1);
                    int frameUnit = Integer.parseInt(lowestBit);
                    // Written to MMKV on every type 5 frame, even when the unit is unchanged.
                    MMKV.defaultMMKV().encode("unit",frameUnit);
                    // Readouts are redrawn only when the unit changes. Trip and total are
                    // recomputed from their raw km fields, while energyConsumption, mechnicalPower
                    // and mVehicleSpeed are scaled from the values they currently hold.
                    if (mUnit != frameUnit) {
                        mUnit = frameUnit;
                        double tripT = trip;
                        String trip_ut = "";
                       if(mUnit==0){
                           tripT = (trip *0.62);
                           trip_ut = getString(R.string.text_mi);
                       }else{
                           trip_ut = getString(R.string.text_km);
                       }
                        mBinding.tvTrip.setText(SystemUtil.getValue(tripT));
                        mBinding.tvTripUnit.setText(trip_ut);

                        double totolT = total;
                        String total_ut = "";
                       if(mUnit==0){
                           totolT = total*0.62;
                           total_ut = getString(R.string.text_mi);
                       }else{
                           total_ut = getString(R.string.text_km) ;
                       }
                        mBinding.tvTotal.setText(SystemUtil.getValue(totolT));
                        mBinding.tvTotalUnit.setText(total_ut);

                        String unit = "";
                        if (mUnit == 0) {
                            // A flip multiplies and the flip back divides by the same factor.
                            // Example: 12.50 becomes 20.125 and returns to 12.50.
                            energyConsumption = energyConsumption * 1.61;
                            mBinding.tvPowerAfterUnit.setText(unit = getString(R.string.text_kwh_per_100mi));
                        } else {
                            energyConsumption = energyConsumption / 1.61;
                            mBinding.tvPowerAfterUnit.setText(unit = getString(R.string.text_kwh_per_100km));
                        }

                        mBinding.tvPowerAfter.setText(SystemUtil.getValue(energyConsumption));

                        if (mUnit == 0) {
                            // Example: 5.0 kW becomes 6.705 hp; dividing by 1.341 on the way back
                            // restores 5.0.
                            mechnicalPower = mechnicalPower * 1.341;
                            mBinding.tvMechnicalPowerUnit.setText(getString(R.string.text_hp));
                        } else {
                            mechnicalPower = mechnicalPower / 1.341;
                            mBinding.tvMechnicalPowerUnit.setText(getString(R.string.text_kw));
                        }
                        mBinding.tvMechnicalPower.setText(SystemUtil.getValue(mechnicalPower));

                        if (mUnit == 0) {
                            // Example: 50.0 km/h becomes 31.0 mph; dividing by 0.62 restores 50.0.
                            mVehicleSpeed = mVehicleSpeed * 0.62;
                            mBinding.tvSpeedUnit.setText(getString(R.string.text_mph));
                        } else {
                            mVehicleSpeed = mVehicleSpeed / 0.62;
                            mBinding.tvSpeedUnit.setText(getString(R.string.text_kph));
                        }
                        mBinding.tvSpeed.setText(SystemUtil.getValue(mVehicleSpeed));

                    }
                }
                break;
            case 3: // vehicle status
                // Type 3 needs only its first byte.
                if (data.length >= 1) {
                    int dangWei = data[0] & 0xFF;
                    // The padded string is most-significant bit first, so charAt(3) is bit 4,
                    // charAt(4) bit 3 and charAt(5) bit 2. Example: 0x10 shows D, 0x08 shows R and
                    // 0x00 shows N. With both bits set (0x18), the gear text is left unchanged.
                    String cc = String.format("%8s", Integer.toBinaryString(dangWei)).replace(' ', '0');

                    String f = String.valueOf(cc.charAt(3));
                    String g = String.valueOf(cc.charAt(4));
                    if (f.equals("0") && g.equals("1")) {
                        mBinding.tvDangwei.setText(getString(R.string.text_gear_r));
                    } else if (f.equals("1") && g.equals("0")) {
                        mBinding.tvDangwei.setText(getString(R.string.text_gear_d));
                    } else if (f.equals("0") && g.equals("0")) {
                        mBinding.tvDangwei.setText(getString(R.string.text_gear_n));
                    }

                    // Bit 2 (for example 0x04) starts or restarts the slider and shows the ok
                    // icon. A clear bit cancels the timer, so the last drawn image stays.
                    String interLock = String.valueOf(cc.charAt(5));
                    if (interLock.equals("1")) {
                        startAutoSlider();
                        mBinding.ivInterlock.setImageResource(R.mipmap.ic_ok);
                    } else {
                        mBinding.ivInterlock.setImageResource(R.mipmap.ic_disconnect);
                        if(timer!=null)timer.cancel();
                    }
                }
                break;
            case 4: // motor / battery / vehicle faults

                // Type 4 needs at least 10 bytes: two motor words, one battery word and a
                // four-byte vehicle word.
                if (data.length >= 10) {
                    // 处理byte 0和byte 1
                    String info1 = String.format("%8s", Integer.toBinaryString(data[0] & 0xFF)).replace(' ', '0');
                    String infoNum1 = String.format("%8s", Integer.toBinaryString(data[1] & 0xFF)).replace(' ', '0');
                    
                    // 每个字节按低位在前拼接
                    String combinedBinary = new StringBuilder(info1).reverse().toString() + new StringBuilder(infoNum1).reverse().toString();
                    
                    // 收集故障索引1
                    List<Integer> faultIndices1 = new ArrayList<>();
                    for (int i = 0; i < combinedBinary.length(); i++) {
                        if (combinedBinary.charAt(i) == '1') {
                            faultIndices1.add(i);
                        }
                    }
                    
                    // 匹配故障代码1
                    error1 = "";
                    for (Integer index : faultIndices1) {
                        // Indices beyond the list size are dropped without a message. Each matched
                        // entry ends with a newline, which the dialog later trims.
                        if (index < ErrorUtils.getInstance().errorList1.size()) {
                            error1 += ErrorUtils.getInstance().errorList1.get(index) + "\n";
                        }
                    }
                    
                    // 处理byte 2和byte 3
                    String info2 = String.format("%8s", Integer.toBinaryString(data[2] & 0xFF)).replace(' ', '0');
                    String infoNum2 = String.format("%8s", Integer.toBinaryString(data[3] & 0xFF)).replace(' ', '0');
                    
                    // 每个字节按低位在前拼接
                    String combinedBinary2 = new StringBuilder(info2).reverse().toString() + new StringBuilder(infoNum2).reverse().toString();
                    
                    // 收集故障索引2
                    List<Integer> faultIndices2 = new ArrayList<>();
                    for (int i = 0; i < combinedBinary2.length(); i++) {
                        if (combinedBinary2.charAt(i) == '1') {
                            faultIndices2.add(i);
                        }
                    }
                    
                    // 匹配故障代码2
                    error2 = "";
                    for (Integer index : faultIndices2) {
                        if (index < ErrorUtils.getInstance().errorList2.size()) {
                            error2 += ErrorUtils.getInstance().errorList2.get(index) + "\n";
                        }
                    }

                    // 处理byte 4和byte 5
                   
                    String info3 = String.format("%8s", Integer.toBinaryString(data[4] & 0xFF)).replace(' ', '0');
                    String infoNum3 = String.format("%8s", Integer.toBinaryString(data[5] & 0xFF)).replace(' ', '0');
                    // Same bit ordering as the motor words: index i is bit i of data[4], then bit
                    // i − 8 of data[5].
                    String binaryData3 = new StringBuilder(info3).reverse().toString() + new StringBuilder(infoNum3).reverse().toString();
                    List<Integer> faultIndices3 = new ArrayList<>();
                    for (int i = 0; i < binaryData3.length(); i++) {
                        if (binaryData3.charAt(i) == '1') {
                            faultIndices3.add(i);
                        }
                    }
                    error = "";
                    for (Integer index : faultIndices3) {
                        if (index < ErrorUtils.getInstance().errorList.size()) {
                            error += ErrorUtils.getInstance().errorList.get(index) + "\n";
                        }
                    }

                    // 处理byte 6至byte 9（整车故障）
                    String info4 = String.format("%8s", Integer.toBinaryString(data[6] & 0xFF)).replace(' ', '0');
                    String infoNum4 = String.format("%8s", Integer.toBinaryString(data[7] & 0xFF)).replace(' ', '0');
                    String infoNum5 = String.format("%8s", Integer.toBinaryString(data[8] & 0xFF)).replace(' ', '0');
                    String infoNum6 = String.format("%8s", Integer.toBinaryString(data[9] & 0xFF)).replace(' ', '0');
                    // 32 positions: index 14 falls on bit 6 of data[7], which is the BMS fault
                    // checked below.
                    String binaryData4 = new StringBuilder(info4).reverse().toString()
                            + new StringBuilder(infoNum4).reverse().toString()
                            + new StringBuilder(infoNum5).reverse().toString()
                            + new StringBuilder(infoNum6).reverse().toString();
                    List<Integer> faultIndices4 = new ArrayList<>();
                    for (int i = 0; i < binaryData4.length(); i++) {
                        if (binaryData4.charAt(i) == '1') {
                            faultIndices4.add(i);
                        }
                    }
                    errorTotal = "";
                    // Cleared before the scan, so the flag reflects only the latest vehicle word.
                    hasBmsCommunicationFault = false;
                    for (Integer index : faultIndices4) {
                        if (index < ErrorUtils.getInstance().errorListTotal.size()) {
                            errorTotal += ErrorUtils.getInstance().errorListTotal.get(index) + "\n";
                            // 索引14为BMS通讯故障
                            if (index == 14) {
                                // Read later by the type 2 branch when it chooses the battery
                                // status text.
                                hasBmsCommunicationFault = true;
                            }
                        }
                    }

                    // All four lists empty shows the ready icon and hides the link to the fault
                    // details.
                    if (TextUtils.isEmpty(error1) && TextUtils.isEmpty(error2) && TextUtils.isEmpty(error)
                            && TextUtils.isEmpty(errorTotal)) {
                        mBinding.ivVehicleStatus.setImageResource(R.mipmap.ic_ready);
                        mBinding.tvVehicleStatus.setText(getString(R.string.text_VehStsNormal));
                        mBinding.tvVehicleMore.setVisibility(View.GONE);
                    } else {
                        mBinding.ivVehicleStatus.setImageResource(R.mipmap.ic_alarm);
                        String status = "";
                        // Labels are appended in a fixed order (motor, battery, vehicle), with no
                        // separator added here. Example: motor and vehicle faults give the motor
                        // label followed directly by the vehicle label.
                        if (!TextUtils.isEmpty(error1) || !TextUtils.isEmpty(error2)) {
                            status = getString(R.string.text_VehStsMotorFault);
                        }
                        if (!TextUtils.isEmpty(error)) {
                            status = status + getString(R.string.text_VehStsBatFault);
                        }
                        if (!TextUtils.isEmpty(errorTotal)) {
                            status = status + getString(R.string.text_VehStsVehFault);
                        }
                        mBinding.tvVehicleStatus.setText(status);
                        mBinding.tvVehicleMore.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        // Presses that SystemUtil treats as a fast double click are ignored for every view.
        if (SystemUtil.isFastDoubleClick()) return;

        switch (view.getId()) {
            case R.id.iv_icon:
                String text = mBinding.tvDevName.getText().toString().trim();
                Intent intent = new Intent(mActivity, DeviceListActivity.class);
                // The placeholder text is sent as an empty devName, so the device list receives no
                // current device.
                if (text.equals(getString(R.string.text_choose_device))) {
                    intent.putExtra("devName", "");
                } else {
                    intent.putExtra("devName", text);
                }
                startActivity(intent);
                break;
            case R.id.tv_dev_name:
                startActivity(new Intent(mActivity, MyVehicleActivity.class));
                break;
            case R.id.iv_unbind:
                unbindVehicle();
                break;
            case R.id.iv_share:
                generateShareCode();
                break;
            case R.id.tv_bind:
                // Reuses the intent variable declared in the iv_icon case; the empty name matches
                // the placeholder case above.
                intent = new Intent(getActivity(), DeviceListActivity.class);
                intent.putExtra("devName", "");
                startActivity(intent);
                break;
            case R.id.tv_share_code:
                startActivity(new Intent(getActivity(), ShareCodeActivity.class));
                break;
            case R.id.tv_vehicle_more:
                // Both motor lists go into the first message, battery faults into the second and
                // vehicle faults into the third. trim drops the trailing newline.
                MotorBatteryDialog.create(mActivity).setMessage((error1 + error2).trim())
                        .setMessage2(error.trim())
                        .setMessage3(errorTotal.trim())
                        .show();
                break;
        }
    }

    /**
     * 生成分享码
     */
    private void generateShareCode() {
        LoadingDialog loadingDialog = new LoadingDialog(getActivity(), getString(R.string.text_generating_share_code), false);
        // Every path below dismisses this dialog: share-code success, share-code failure, missing
        // id, empty list and list failure.
        loadingDialog.show();

        // 直接调用getVehicleList接口获取第一个vehicleId，然后生成分享码
        apiService.getVehicleList()
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> vehicleList) {
                        if (vehicleList != null && !vehicleList.isEmpty()) {
                            // Only the first vehicle in the list is used. An absent or empty
                            // vehicleId leads to a toast instead of a request.
                            JsonObject firstVehicle = vehicleList.get(0);
                            String vehicleId = null;
                            // 尝试从vehicleId字段获取
                            if (firstVehicle != null && firstVehicle.has("vehicleId")) {
                                vehicleId = firstVehicle.get("vehicleId").getAsString();
                            }
                            if (vehicleId != null && !vehicleId.isEmpty()) {
                                JsonObject jsonParams1 = new JsonObject();
                                jsonParams1.addProperty("vehicleId", vehicleId);

                                // 调用生成分享码接口
                                apiService.generateShareCode(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams1.toString()))
                                        .compose(NetWorkUtils.ioUiObservable())
                                        .subscribe(new BaseFlowableResponseObserver<String>() {
                                            @Override
                                            public void onSuccess(String shareCode) {
                                                loadingDialog.dismiss();
                                                showShareCodeDialog(shareCode);
                                            }

                                            @Override
                                            public void onFailure(String errorCode, String errorMessage) {
                                                loadingDialog.dismiss();
                                                // The toast is shown only when
                                                // NetWorkUtils.catchError returns false for the
                                                // code.
                                                if (!NetWorkUtils.catchError(errorCode)) {
                                                    ToastUtils.show(String.format(getString(R.string.text_failed_to_get_share_code), errorMessage));
                                                }
                                            }
                                        });
                            } else {
                                loadingDialog.dismiss();
                                ToastUtils.showToast(getString(R.string.text_vehicle_id_get_failed_msg),1000);
                            }
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.show(getString(R.string.text_no_bound_vehicle_bind_first));
                        }
                    }

                    @Override
                    public void onFailure(String errorCode, String errorMessage) {
                        loadingDialog.dismiss();
                        if (!NetWorkUtils.catchError(errorCode)) {
                            ToastUtils.show(String.format(getString(R.string.text_failed_to_get_vehicle_list), errorMessage));
                        }
                    }
                });
    }


    /**
     * 显示分享码弹窗
     */
    private void showShareCodeDialog(String shareCode) {
        // The copy button puts the code on the clipboard as plain text labelled "Share Code"; the
        // cancel listener does nothing itself.
        ShareCodeDialog.create(mActivity)
            .setShareCode(shareCode)
            .setOnCopyClickListener(v -> {
                // 复制分享码到剪贴板
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mActivity.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = android.content.ClipData.newPlainText("Share Code", shareCode);
                clipboard.setPrimaryClip(clip);
                ToastUtils.show(getString(R.string.text_share_code_copied));
            })
            .setOnCancelClickListener(v -> {
                // 取消按钮，关闭弹窗
            })
            .show();
    }

    /**
     * 解绑设备
     */
    private void unbindVehicle() {
        // Network work starts only after the user confirms; the cancel button makes no request.
        CustomDialog.create(getActivity())
            .setTitle(getString(R.string.text_unbind_confirmation))
            .setMessage(getString(R.string.text_unbind_message))
            .setConfirmText(getString(R.string.text_confirm))
            .setCancelText(getString(R.string.text_cancel))
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 先显示加载提示
                        LoadingDialog loadingDialog = new LoadingDialog(getActivity(), getString(R.string.text_unbinding_vehicle), false);
                        loadingDialog.show();

                        // 先获取vehicleId，再进行解绑
                        apiService.getVehicleList()
                                .compose(NetWorkUtils.ioUiObservable())
                                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                                    @Override
                                    public void onSuccess(List<JsonObject> vehicleList) {
                                        if (vehicleList != null && !vehicleList.isEmpty()) {
                                            // As in generateShareCode, only the first vehicle's
                                            // vehicleId is used.
                                            JsonObject firstVehicle = vehicleList.get(0);
                                            String vehicleId = null;
                                            // 尝试从vehicleId字段获取
                                            if (firstVehicle != null && firstVehicle.has("vehicleId")) {
                                                vehicleId = firstVehicle.get("vehicleId").getAsString();
                                            }
                                            if (vehicleId != null && !vehicleId.isEmpty()) {
                                                JsonObject jsonParams2 = new JsonObject();
                                                jsonParams2.addProperty("vehicleId", vehicleId);

                                                apiService.unbindVehicle(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParams2.toString()))
                                                        .compose(NetWorkUtils.ioUiObservable())
                                                        .subscribe(new BaseFlowableResponseObserver<Boolean>() {
                                                            @Override
                                                            public void onSuccess(Boolean result) {
                                                                loadingDialog.dismiss();
                                                                // On a false result, the connection state and
                                                                // readouts are left as they were.
                                                                if (result) {
                                                                    // 解绑成功
                                                                    ToastUtils.show(getString(R.string.text_vehicle_unbound_success));
                                                                    // 清除连接状态
                                                                    MMKV.defaultMMKV().encode("isUnbinding",true);
                                                                    BleDeviceConnectUtil.getInstance().disconnectAndClose();
                                                                    // The two-argument overload with false clears the
                                                                    // readouts and persists state 0. Because it passes
                                                                    // hasBoundDevices as true, the empty state stays
                                                                    // hidden until the next resume re-checks the list.
                                                                    devConnect(false, "");
                                                                } else {
                                                                    // 解绑失败
                                                                    ToastUtils.show(getString(R.string.text_vehicle_unbind_failed));
                                                                }
                                                            }

                                                            @Override
                                                            public void onFailure(String errorCode, String errorMessage) {
                                                                loadingDialog.dismiss();
                                                                if (!NetWorkUtils.catchError(errorCode)) {
                                                                    ToastUtils.show(String.format(getString(R.string.text_failed_to_unbind), errorMessage));
                                                                }
                                                            }
                                                        });
                                            } else {
                                                loadingDialog.dismiss();
                                                ToastUtils.showToast( getString(R.string.text_vehicle_id_get_failed),1000);
                                            }
                                        } else {
                                            loadingDialog.dismiss();
                                            ToastUtils.show(getString(R.string.text_no_bound_vehicle));
                                        }
                                    }

                                    @Override
                                    public void onFailure(String errorCode, String errorMessage) {
                                        loadingDialog.dismiss();
                                        // Same rule as elsewhere: the toast appears only when
                                        // catchError returns false.
                                        if (!NetWorkUtils.catchError(errorCode)) {
                                            ToastUtils.show(String.format(getString(R.string.text_failed_to_get_vehicle_list), errorMessage));
                                        }
                                    }
                                });
                    }
                }).show();
    }

}
