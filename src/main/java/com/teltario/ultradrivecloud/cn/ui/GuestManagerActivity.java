/*
 * Shows one vehicle's name and serial number, lists the guest users bound to it, and lets the user
 * rename the vehicle or remove a guest. The vehicle name, serial and id arrive as intent extras in
 * initViews, and each path that starts a server call first checks the id. Each call posts a JSON
 * body through the API service, shows a loading dialog, and updates the screen from the callback.
 * The adapter shares the activity's guestList, so getGuestList refills that list in place and
 * notifies the adapter. The adapter's remove button calls back into removeGuestBinding, which asks
 * for confirmation and then runs executeRemoveGuest, which reloads the list on success.
 */
package com.teltario.ultradrivecloud.cn.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.calvemex.common.base.activity.BaseActivity;
import com.calvemex.common.base.mvp.BasePresenter;
import com.calvemex.common.base.net.response.observer.BaseFlowableResponseObserver;
import com.calvemex.common.base.net.rx.NetWorkUtils;
import com.calvemex.library.utils.ToastUtils;
import com.calvemex.widget.view.LoadingDialog;
import com.teltario.ultradrivecloud.cn.R;
import com.teltario.ultradrivecloud.cn.databinding.ActivityGuestManagerBinding;
import com.teltario.ultradrivecloud.cn.net.MainApiService;
import com.teltario.ultradrivecloud.cn.net.MainRequestBuilder;
import com.teltario.ultradrivecloud.cn.util.LocaleManager;
import com.teltario.ultradrivecloud.cn.widget.CustomDialog;
import com.teltario.ultradrivecloud.cn.widget.dialog.InputCartNumDialog;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class GuestManagerActivity extends BaseActivity<BasePresenter, ActivityGuestManagerBinding> implements View.OnClickListener {
    /**
     * The same list instance is handed to GuestAdapter, so it is only cleared and refilled, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    private List<JsonObject> guestList;
    private GuestAdapter guestAdapter;
    private MainApiService apiService;
    //车辆名
    private String vehicleName;
    //车辆sn
    private String deviceId;
    /**
     * Kept as the raw extra string. The list request sends it as a string, while rename and remove
     * parse it to an int first.
     */
    private String vehicleId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context returned by LocaleManager.setLocale becomes this activity's base context, so
        // resources loaded here resolve through it.
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    public void initViews(View rootView, Bundle savedInstanceState) {
        super.initViews(rootView, savedInstanceState);
        // Registers this activity as the layout's click handler; onClick then dispatches by view
        // id.
        mBinding.setViewClick(this);
        apiService = MainRequestBuilder.getInstance(this).apiService();

        // Get vehicle info from intent
        vehicleName = getIntent().getStringExtra("vehicleName");
        deviceId = getIntent().getStringExtra("deviceId");
        vehicleId = getIntent().getStringExtra("vehicleId");

        // Must run before getGuestList, because the response callback writes into guestList and
        // notifies guestAdapter, both of which are created here.
        initGuestList();
        getGuestList();
        // If an extra was absent, the view is given null.
        mBinding.tvDeviceName.setText(vehicleName);
        mBinding.tvDeviceSn.setText(deviceId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initGuestList() {
        guestList = new ArrayList<>();
        mBinding.rvGuestList.setLayoutManager(new LinearLayoutManager(this));
        guestAdapter = new GuestAdapter(this, guestList);
        mBinding.rvGuestList.setAdapter(guestAdapter);
        // Called while the list is still empty, so the placeholder shows until a response arrives.
        showEmptyState();
    }

    private void showEmptyState() {
        if (guestList.isEmpty()) {
            mBinding.rvGuestList.setVisibility(View.GONE);
            mBinding.tvEmpty.setVisibility(View.VISIBLE);
        } else {
            mBinding.rvGuestList.setVisibility(View.VISIBLE);
            mBinding.tvEmpty.setVisibility(View.GONE);
        }
    }

    private void getGuestList() {
        // Without an id no request is sent and the list keeps its current contents.
        if (vehicleId == null || vehicleId.isEmpty()) {
            ToastUtils.show("Vehicle ID not found");
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(this, "Loading guests...", false);
        loadingDialog.show();
        JsonObject data = new JsonObject();
        data.addProperty("vehicleId", vehicleId);
        // The body is the id as a JSON string, e.g. {"vehicleId":"42"}.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        apiService.getGuestList(body)
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<List<JsonObject>>() {
                    @Override
                    public void onSuccess(List<JsonObject> guests) {
                        loadingDialog.dismiss();
                        // A null response leaves the previous list on screen. An empty list clears
                        // it and switches to the placeholder.
                        if (guests != null) {
                            guestList.clear();
                            guestList.addAll(guests);
                            guestAdapter.notifyDataSetChanged();
                            showEmptyState();
                        }
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        loadingDialog.dismiss();
                        // When catchError returns true for the code, no toast is shown here.
                        if(!NetWorkUtils.catchError(code)){
                            ToastUtils.show("Failed to get guest list: " + message);
                        }
                    }
                });
    }

    @Override
    public BasePresenter createPresenter() {
        // This screen uses no presenter.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.activity_guest_manager;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_edit_name) {
            showRenameDialog();
        }
    }

    private void showRenameDialog() {
        // The dialog is prefilled with the current vehicle name; the trailing 1 is passed through
        // unchanged.
        InputCartNumDialog inputCartNumDialog = new InputCartNumDialog(this, "Rename Vehicle", vehicleName, 1);
        // The dialog's view argument is ignored. Whatever text was entered, including empty text, is
        // sent as the new name.
        inputCartNumDialog.setOnOkClickListener((view, content) -> {
            // Call rename API
            renameVehicle(content);
        });
        inputCartNumDialog.show();
    }

    private void renameVehicle(String newName) {
        if (vehicleId == null || vehicleId.isEmpty()) {
            ToastUtils.show("Vehicle ID not found");
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog(this, "Renaming...", false);
        loadingDialog.show();
        JsonObject data = new JsonObject();
        // Parsed so the body carries a number, e.g. "42" is sent as
        // {"vehicleId":42,"vehicleName":"..."}.
        data.addProperty("vehicleId", Integer.parseInt(vehicleId));
        data.addProperty("vehicleName", newName);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        apiService.renameVehicle(body)
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        loadingDialog.dismiss();
                        // Boolean.TRUE.equals treats both false and null as a failed rename.
                        if (!Boolean.TRUE.equals(result)) {
                            ToastUtils.show("Rename failed");
                            return;
                        }
                        // The field is updated so that reopening the rename dialog prefills the
                        // new name.
                        vehicleName = newName;
                        mBinding.tvDeviceName.setText(newName);
                        ToastUtils.show("Renamed successfully");

                        // 将新的车辆名称返回给调用方
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("newVehicleName", newName);
                        resultIntent.putExtra("deviceId", deviceId);
                        // Only records the result; the activity stays open, and each later
                        // successful rename overwrites it before the caller receives it.
                        setResult(RESULT_OK, resultIntent);
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        loadingDialog.dismiss();
                        if(!NetWorkUtils.catchError(code)){
                            ToastUtils.show("Rename failed: " + message);
                        }
                    }
                });
    }

    /**
     * Public so GuestAdapter can call it from a row's remove button. No request is sent until the
     * user confirms.
     */
    public void removeGuestBinding(int guestUserId){
        if (vehicleId == null || vehicleId.isEmpty()) {
            ToastUtils.show("Vehicle ID not found");
            return;
        }
        // 显示确认对话框
        CustomDialog.create(GuestManagerActivity.this)
                .setTitle(this.getString(R.string.text_confirm_removal))
                .setMessage(this.getString(R.string.text_remove_guest_message))
                .setConfirmText(this.getString(R.string.text_confirm))
                .setCancelText(this.getString(R.string.text_cancel))
                .setConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the confirm button leads to the server call; cancelling just closes
                        // the dialog.
                        executeRemoveGuest(guestUserId);
                    }
                })
                .setCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //nothing to do
                    }
                })
                .show();
    }

    /**
     * Skips the vehicleId check, relying on removeGuestBinding having done it before this can be
     * reached.
     */
    private void executeRemoveGuest(int guestUserId) {
        LoadingDialog loadingDialog = new LoadingDialog(this, "Removing guest...", false);
        loadingDialog.show();
        JsonObject data = new JsonObject();
        data.addProperty("vehicleId", Integer.parseInt(vehicleId));
        data.addProperty("guestUserId", guestUserId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        apiService.removeGuest(body)
                .compose(NetWorkUtils.ioUiObservable())
                .subscribe(new BaseFlowableResponseObserver<Boolean>() {
                    @Override
                    public void onSuccess(Boolean success) {
                        loadingDialog.dismiss();
                        // On success the whole list is fetched again, not edited locally, so the
                        // screen reflects the server's state.
                        if (success) {
                            getGuestList(); // Refresh the guest list
                            ToastUtils.show("Guest removed successfully");
                        } else {
                            ToastUtils.show("Failed to remove guest");
                        }
                    }
                    @Override
                    public void onFailure(String code, String message) {
                        loadingDialog.dismiss();
                        if(!NetWorkUtils.catchError(code)){
                            ToastUtils.show("Failed to remove guest: " + message);
                        }
                    }
                });
    }

    /**
     * Static, so the activity it calls back into is held explicitly through mContext.
     */
    private static class GuestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<JsonObject> mGuestList;
        private GuestManagerActivity mContext;

        public GuestAdapter(GuestManagerActivity context, List<JsonObject> guestList) {
            // Stores the caller's list reference rather than a copy, so changes the activity makes
            // appear after notifyDataSetChanged.
            this.mGuestList = guestList;
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guest, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // Each guest object is read by the keys userName, userEmail, bindTime and userId.
            JsonObject guest = mGuestList.get(position);

            // Set guest user name
            itemHolder.mUserName.setText(guest.get("userName").getAsString());

            // Set user email
            itemHolder.mUserEmail.setText(guest.get("userEmail").getAsString());

            // Set bind time
            itemHolder.mBindTime.setText(guest.get("bindTime").getAsString());
            // Handle remove button click
            itemHolder.mRemoveButton.setOnClickListener(v -> {
                // Read when the button is clicked, from the guest object captured for this row at
                // bind time. For example, a userId of 7 calls removeGuestBinding(7).
                int guestId = guest.get("userId").getAsInt();
                mContext.removeGuestBinding(guestId);
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mGuestList == null ? 0 : mGuestList.size();
        }

        /**
         * Caches the four row views so binding does not look them up again.
         */
        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView mUserName;
            TextView mUserEmail;
            TextView mBindTime;
            TextView mRemoveButton;

            public ItemViewHolder(View itemView) {
                super(itemView);

                // These ids come from the item_guest layout inflated in onCreateViewHolder.
                mUserName = itemView.findViewById(R.id.tv_user_name);
                mUserEmail = itemView.findViewById(R.id.tv_user_email);
                mBindTime = itemView.findViewById(R.id.tv_bind_time);
                mRemoveButton = itemView.findViewById(R.id.tv_remove);
            }
        }
    }
}
