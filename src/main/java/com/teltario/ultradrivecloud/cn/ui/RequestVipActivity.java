/*
 * Collects a VIP request form (first name, last name, address, country, company, phone), checks
 * that each field is non-empty, and sends it through LoginPresenter.requestVip with a userId read
 * from MMKV. The country is picked from a dropdown PopupWindow built from a list loaded once in
 * initViews. Of the LoginContract.View callbacks, only requestVip and checkVipStatus have bodies.
 * requestVip shows a toast, posts a RequestVipEvent with request set to true on the default
 * EventBus, and closes the screen; checkVipStatus stores hasAdvancedAccess in MMKV.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.library.utils.ToastUtils;
import com.tencent.mmkv.MMKV;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.adapter.CityAdapter;
import com.teltario.ultradrivecloud.cn.adapter.CountryAdapter;
import com.teltario.ultradrivecloud.cn.adapter.StateAdapter;
import com.teltario.ultradrivecloud.cn.databinding.ActivityVipRequestBinding;
import com.teltario.ultradrivecloud.cn.event.RequestVipEvent;
import com.teltario.ultradrivecloud.cn.model.CountryInfo;
import com.teltario.ultradrivecloud.cn.mvp.contract.LoginContract;
import com.teltario.ultradrivecloud.cn.mvp.presenter.LoginPresenter;
import com.teltario.ultradrivecloud.cn.net.response.LoginResponse;
import com.teltario.ultradrivecloud.cn.net.response.VehicleConfiguration;
import com.teltario.ultradrivecloud.cn.util.CountryUtil;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.util.SystemUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 申请VIP
 */
public class RequestVipActivity extends BaseActivity<LoginPresenter, ActivityVipRequestBinding> implements View.OnClickListener, LoginContract.View {

    /**
     * Filled once in initViews from CountryUtil and passed to the country dropdown on every tap of
     * tv_country.
     */
    private List<CountryInfo.Country> mCountryList;
    /**
     * Replaced with the lsNodes of whichever country was last chosen in the dropdown.
     */
    private List<CountryInfo.State> mStateList;
    private List<CountryInfo.City> mCityList;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context with LocaleManager before the activity uses it, so resources
        // resolve against the context LocaleManager returns.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public LoginPresenter createPresenter() {
        // The activity is passed for both constructor parameters; this presenter's results are
        // handled in the LoginContract.View methods below.
        return new LoginPresenter(this, this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_vip_request;
    }

    @Override
    public void initViews(View view, Bundle savedInstanceState) {
        super.initViews(view, savedInstanceState);
        // Registers this activity as the click handler for the layout, which routes
        // btn_send_requst and tv_country into onClick.
        mBinding.setViewClick(this);
        // Only the data field of CountryUtil's result is kept.
        mCountryList = CountryUtil.getCountryList(this).data;
    }

    /**
     * Builds a new popup on each call and drops it below the anchor at the anchor's width. Picking
     * a row passes the Country to the callback, if one was given, and then dismisses the popup;
     * touching outside the popup also closes it.
     */
    private void showCountry(View anchor, List<CountryInfo.Country> countryList, CountryAdapter.onItemClickListener onItemClickListener) {
        View popupViewCountry = getLayoutInflater().from(this).inflate(R.layout.popup_layout, null);
        RecyclerView rv_setting = popupViewCountry.findViewById(R.id.rv_setting);
        rv_setting.setLayoutManager(new LinearLayoutManager(this));
        CountryAdapter countryAdapter = new CountryAdapter(this, countryList);
        rv_setting.setAdapter(countryAdapter);
        PopupWindow pop = new PopupWindow(popupViewCountry, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(anchor);
        // The caller's callback runs before dismiss, so the selection is applied while the popup
        // is still on screen.
        countryAdapter.setOnItemClickListener(country -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(country);
            }
            pop.dismiss();
        });
    }

    /**
     * Same popup flow as showCountry, built with a StateAdapter, that hands back the chosen State.
     */
    private void showState(View anchor, List<CountryInfo.State> stateList, StateAdapter.onItemClickListener onItemClickListener) {
        View popupViewState = getLayoutInflater().from(this).inflate(R.layout.popup_layout, null);
        RecyclerView rv_setting = popupViewState.findViewById(R.id.rv_setting);
        rv_setting.setLayoutManager(new LinearLayoutManager(this));
        StateAdapter stateAdapter = new StateAdapter(this, stateList);
        rv_setting.setAdapter(stateAdapter);
        PopupWindow pop = new PopupWindow(popupViewState, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(anchor);
        stateAdapter.setOnItemClickListener(state -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(state);
            }
            pop.dismiss();
        });
    }

    /**
     * Same popup flow as showCountry, built with a CityAdapter, that hands back the chosen City.
     */
    private void showCity(View anchor, List<CountryInfo.City> cityList, CityAdapter.onItemClickListener onItemClickListener) {
        View popupViewCity = getLayoutInflater().from(this).inflate(R.layout.popup_layout, null);
        RecyclerView rv_setting = popupViewCity.findViewById(R.id.rv_setting);
        rv_setting.setLayoutManager(new LinearLayoutManager(this));
        CityAdapter cityAdapter = new CityAdapter(this, cityList);
        rv_setting.setAdapter(cityAdapter);
        PopupWindow pop = new PopupWindow(popupViewCity, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, false);
        pop.setOutsideTouchable(true);
        pop.showAsDropDown(anchor);
        cityAdapter.setOnItemClickListener(city -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(city);
            }
            pop.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that SystemUtil reports as fast double clicks are dropped, so a quick double tap
        // does not submit the request twice or open two popups.
        if (!SystemUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_send_requst:
                    // Each value is trimmed, so a field holding only whitespace fails the empty
                    // checks below.
                    String firstName = mBinding.cetFirstName.getText().toString().trim();
                    String lastName = mBinding.cetLastName.getText().toString().trim();
                    String address = mBinding.cetAddress.getText().toString().trim();
                    // The country comes from the tv_country label, which the dropdown callback
                    // below fills with the chosen English name.
                    String country = mBinding.tvCountry.getText().toString().trim();
                    String company = mBinding.cetCompany.getText().toString().trim();
                    String phoneNumber = mBinding.cetPhoneNumber.getText().toString().trim();

                    // The checks run in form order and return at the first empty field. For
                    // example, if both first name and phone are blank, only "The firstName is
                    // empty" is shown.
                    if (TextUtils.isEmpty(firstName)) {
                        mBinding.tvError.setText("The firstName is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.isEmpty(lastName)) {
                        mBinding.tvError.setText("The lastName is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.isEmpty(address)) {
                        mBinding.tvError.setText("The address is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.isEmpty(country)) {
                        mBinding.tvError.setText("The country is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.isEmpty(company)) {
                        mBinding.tvError.setText("The company is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (TextUtils.isEmpty(phoneNumber)) {
                        mBinding.tvError.setText("The phoneNumber is empty");
                        mBinding.tvError.setVisibility(View.VISIBLE);
                        return;
                    }
                    // The user id is read from the default MMKV instance under the key userId, not
                    // from the form.
                    int userId = MMKV.defaultMMKV().decodeInt("userId");
                    // The outcome of this call is handled in requestVip(String) below.
                    mPresenter.requestVip(userId, firstName, lastName, address, country, company, phoneNumber);
                    break;
                case R.id.tv_country:
                    // On selection, the label shows the country's English name and mStateList
                    // takes that country's states.
                    showCountry(mBinding.tvCountry, mCountryList, selectedCountry -> {
                        mBinding.tvCountry.setText(selectedCountry.englishName);
                        mStateList = selectedCountry.lsNodes;
                    });
                    break;
            }
        }
    }


    @Override
    public void getVerificationCode(String message) {

    }

    @Override
    public void registSuccess(String message) {

    }

    @Override
    public void loginSuccess(LoginResponse response) {

    }

    @Override
    public void forgetPassword(String response) {

    }

    @Override
    public void requestVip(String message) {
        // Toast first, then the event, then finish: other subscribers get the request flag before
        // this screen closes.
        ToastUtils.show("Submission successful. Please wait for the review result");
        RequestVipEvent requestVipEvent = new RequestVipEvent();
        requestVipEvent.request = true;
        EventBus.getDefault().post(requestVipEvent);
        finish();
    }

    @Override
    public void checkVipStatus(LoginResponse response) {
        // Both the response and its boxed hasAdvancedAccess are null-checked before unboxing. A
        // missing value leaves the stored MMKV entry unchanged.
        if (response != null && response.hasAdvancedAccess != null) {
            MMKV.defaultMMKV().encode("hasAdvancedAccess", response.hasAdvancedAccess.intValue());
        }

    }

    @Override
    public void getVehicleConfigurationsSuccess(List<VehicleConfiguration> result) {

    }

    @Override
    public void getVehicleConfigurationsFailure(String message) {

    }

    @Override
    public void sendPasswordVerificationCode(String message) {
        // do nothing
    }
}
