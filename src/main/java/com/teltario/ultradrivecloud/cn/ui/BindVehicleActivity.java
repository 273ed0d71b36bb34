/*
 * Shows two vertical lists on a bind-vehicle screen, one for owner vehicles and one for visitor
 * vehicles, each filled from fixed in-code strings. initViews first registers this activity as the
 * layout's click handler and then builds both lists. Each list pairs a name list with a device ID
 * list of equal length and hands both to its own VehicleAdapter. The back icon's click closes the
 * screen.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.VehicleAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityBindVehicleBinding;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;

import java.util.ArrayList;
import java.util.List;

public class BindVehicleActivity extends BaseActivity<BasePresenter, ActivityBindVehicleBinding> implements View.OnClickListener {

    /**
     * Owner names and owner device IDs are added in the same order, three entries each, so
     * position i of one list lines up with position i of the other.
     */
    private List<String> mOwnerVehicleList;
    private List<String> mVisitorVehicleList;
    private List<String> mOwnerDeviceIdList;
    private List<String> mVisitorDeviceIdList;
    private VehicleAdapter mOwnerVehicleAdapter;
    private VehicleAdapter mVisitorVehicleAdapter;

    /**
     * Wraps the incoming context with the one LocaleManager.setLocale returns before the base
     * class attaches it, so this screen's resources follow that locale.
     */
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(LocaleManager.setLocale(context));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_bind_vehicle;
    }

    /**
     * Returns null, so this screen supplies no presenter to BaseActivity.
     */
    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void initViews(View rootView, Bundle mBundle) {
        super.initViews(rootView, mBundle);
        // Routes clicks declared in the layout to onClick below.
        mBinding.setViewClick(this);

        initOwnerVehicleList();
        initVisitorVehicleList();
    }

    private void initOwnerVehicleList() {
        mOwnerVehicleList = new ArrayList<>();
        mOwnerDeviceIdList = new ArrayList<>();
        
        // 添加测试数据
        mOwnerVehicleList.add("Owner Vehicle 1");
        mOwnerVehicleList.add("Owner Vehicle 2");
        mOwnerVehicleList.add("Owner Vehicle 3");
        
        mOwnerDeviceIdList.add("Device ID 1");
        mOwnerDeviceIdList.add("Device ID 2");
        mOwnerDeviceIdList.add("Device ID 3");
        
        // Without a layout manager the RecyclerView lays out no rows; LinearLayoutManager stacks
        // them vertically.
        mBinding.rvOwnerVehicles.setLayoutManager(new LinearLayoutManager(this));
        mOwnerVehicleAdapter = new VehicleAdapter(this, mOwnerVehicleList, mOwnerDeviceIdList);
        mOwnerVehicleAdapter.setOnItemClickListener(new VehicleAdapter.onItemClickListener() {
            @Override
            public void onShareClick(int position, String vehicleName, String deviceId) {
            }

            @Override
            public void onUnbindClick(int position, String deviceId) {
            }

            @Override
            public void onItemClick(int position, String vehicleName, String deviceId) {
            }
        });
        mBinding.rvOwnerVehicles.setAdapter(mOwnerVehicleAdapter);
    }

    private void initVisitorVehicleList() {
        mVisitorVehicleList = new ArrayList<>();
        mVisitorDeviceIdList = new ArrayList<>();
        
        // 添加测试数据
        mVisitorVehicleList.add("Visitor Vehicle 1");
        mVisitorVehicleList.add("Visitor Vehicle 2");
        
        // Visitor names and device IDs are added in matching order, two entries each.
        mVisitorDeviceIdList.add("Device ID 3");
        mVisitorDeviceIdList.add("Device ID 4");
        
        mBinding.rvVisitorVehicles.setLayoutManager(new LinearLayoutManager(this));
        mVisitorVehicleAdapter = new VehicleAdapter(this, mVisitorVehicleList, mVisitorDeviceIdList);
        mVisitorVehicleAdapter.setOnItemClickListener(new VehicleAdapter.onItemClickListener() {
            @Override
            public void onShareClick(int position, String vehicleName, String deviceId) {
            }

            @Override
            public void onUnbindClick(int position, String deviceId) {
            }

            @Override
            public void onItemClick(int position, String vehicleName, String deviceId) {
            }
        });
        mBinding.rvVisitorVehicles.setAdapter(mVisitorVehicleAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is handled; any other clicked view does nothing.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
