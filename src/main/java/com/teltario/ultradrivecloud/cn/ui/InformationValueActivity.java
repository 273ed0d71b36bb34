/*
 * Screen that shows the values of one information group as a list. The title comes from the "type"
 * extra. initViews matches that title against localized group titles and turns the group's extras
 * into InformationBean rows: add() shows missing text as "-", and addFault() marks set fault
 * codes. If the type matches no group, the list is empty. The rows then go to
 * InformationValueAdapter in a vertical LinearLayoutManager.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.InformationValueAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityInformationValueBinding;
import com.teltario.ultradrivecloud.cn.model.InformationBean;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail page of one information row. InfomationFragment hands in the row title as "type" and the
 * values of that group as extras; this page lists them.
 */
public class InformationValueActivity extends BaseActivity<BasePresenter, ActivityInformationValueBinding> {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before resources are read. The getString comparisons in initViews
        // therefore use that locale's titles.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public BasePresenter createPresenter() {
        // No presenter; this page only reads its Intent.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_information_value;
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        mBinding.ivBack.setOnClickListener(view -> finish());
        Intent intent = getIntent();
        // A missing "type" leaves the title empty, and no branch below matches.
        String type = intent.getStringExtra("type");
        mBinding.tvTitle.setText(type);

        // The groups are told apart by the same localized titles InfomationFragment matches.
        List<InformationBean> data = new ArrayList<>();
        // Comparing against getString means the sender must have passed the title in the same
        // locale. Otherwise nothing matches.
        if (getString(R.string.text_FirmwareVersion).equals(type)) {
            add(data, R.string.text_info_software_version, intent.getStringExtra("softwareVersion"));
            add(data, R.string.text_info_hardware_version, intent.getStringExtra("hardwareVersion"));
            add(data, R.string.text_info_calibration_version, intent.getStringExtra("calibrationVersion"));
            add(data, R.string.text_info_pid, intent.getStringExtra("pid"));
            add(data, R.string.text_info_ble_soc_version, intent.getStringExtra("bleSocVersion"));
        } else if (getString(R.string.text_SerialNumber).equals(type)) {
            add(data, R.string.text_SerialNumber, intent.getStringExtra("serial"));
        } else if (getString(R.string.text_VehicleSignal).equals(type)) {
            add(data, R.string.text_info_motor_type, intent.getStringExtra("motorType"));
            // The extra keys are read exactly as written. A key the sender spells differently
            // arrives as null and shows as "-".
            add(data, R.string.text_info_key_switch, intent.getStringExtra("keySwith"));
            add(data, R.string.text_info_forward, intent.getStringExtra("forward"));
            add(data, R.string.text_info_reverse, intent.getStringExtra("reword"));
            add(data, R.string.text_info_lock, intent.getStringExtra("locks"));
            add(data, R.string.text_info_main_solenoid, intent.getStringExtra("mainSolenoid"));
            add(data, R.string.text_info_buzzer, intent.getStringExtra("buzzer"));
            add(data, R.string.text_info_energy_consumption, intent.getStringExtra("energyComsumption"));
            add(data, R.string.text_info_motor_speed, intent.getStringExtra("motorSpeed"));
            add(data, R.string.text_info_vehicle_speed, intent.getStringExtra("vehicleSpeed"));
            add(data, R.string.text_info_throttle_voltage, intent.getStringExtra("throttleVoltage"));
            add(data, R.string.text_info_throttle_position, intent.getStringExtra("throttlePosition"));
        } else if (getString(R.string.text_BatterySignal).equals(type)) {
            // Int extras default to 0. String.valueOf never returns empty text, so a missing value
            // shows "0", not "-".
            add(data, R.string.text_info_battery_level, String.valueOf(intent.getIntExtra("power", 0)));
            add(data, R.string.text_info_battery_voltage, intent.getStringExtra("voltage"));
            add(data, R.string.text_info_battery_current, intent.getStringExtra("current"));
        } else if (getString(R.string.text_MotorSignal).equals(type)) {
            // Same int default as above: a missing temperature shows "0".
            add(data, R.string.text_info_motor_temperature, String.valueOf(intent.getIntExtra("motorThremal", 0)));
            add(data, R.string.text_info_dc_voltage, intent.getStringExtra("DCVoltage"));
            add(data, R.string.text_info_dc_current, intent.getStringExtra("DCCurrent"));
            add(data, R.string.text_info_field_current, intent.getStringExtra("FieldCurrent"));
            add(data, R.string.text_info_field_voltage, intent.getStringExtra("FieldVoltage"));
            add(data, R.string.text_info_mechanical_power, intent.getStringExtra("MechnicalPower"));
        } else if (getString(R.string.text_MileageInformation).equals(type)) {
            // The mileage values are int extras too, so missing ones also show "0".
            add(data, R.string.text_info_trip, String.valueOf(intent.getIntExtra("trip", 0)));
            add(data, R.string.text_info_total, String.valueOf(intent.getIntExtra("total", 0)));
            add(data, R.string.text_info_range, String.valueOf(intent.getIntExtra("range", 0)));
        } else if (getString(R.string.text_FaultInformation).equals(type)) {
            // Each code goes through addFault. An empty or missing code becomes the "no fault"
            // text instead of "-".
            addFault(data, R.string.text_info_motor_fault_1, intent.getStringExtra("code1"));
            addFault(data, R.string.text_info_motor_fault_2, intent.getStringExtra("code2"));
            addFault(data, R.string.text_info_battery_fault, intent.getStringExtra("code"));
            addFault(data, R.string.text_info_vehicle_fault, intent.getStringExtra("inform"));
        }

        // Rows appear in the order they were added above.
        mBinding.rvInformationValue.setLayoutManager(new LinearLayoutManager(this));
        mBinding.rvInformationValue.setAdapter(new InformationValueAdapter(this, data));
    }

    private void add(List<InformationBean> data, int keyRes, String value) {
        // A value no frame has given yet shows as "-".
        data.add(new InformationBean(getString(keyRes), TextUtils.isEmpty(value) ? "-" : value));
    }

    /**
     * A set fault is shown in the adapter's fault view; no fault shows as a plain value.
     */
    private void addFault(List<InformationBean> data, int keyRes, String value) {
        if (TextUtils.isEmpty(value)) {
            // Added as a plain key/value row, so the adapter shows it like any other value.
            data.add(new InformationBean(getString(keyRes), getString(R.string.text_info_no_fault)));
        } else {
            // The third argument true marks this row for the adapter's fault view.
            data.add(new InformationBean(getString(keyRes), value, true));
        }
    }
}
