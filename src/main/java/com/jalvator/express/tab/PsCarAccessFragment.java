/*
 * Shows a paged list of vehicle access records for the user's plot code, with a scan button and a
 * manager entry gated by an admin check. onResume resets to page one and calls loadTravelRecords,
 * which posts an async request and, on the UI thread, hands the reply to handleTravelRecordData to
 * convert and either replace or append adapter rows. The isLoading flag, shared by these paths,
 * keeps a second page request from starting while one is pending. Tapping a row fetches that
 * single record and shows its car number and phone in a dialog. The manage button opens
 * ManagerActivity only when the async admin check reports account type "0".
 */
package com.jalvator.express.tab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.CustomCameraScannerActivity;
import com.jalvator.express.Login.SessionManager;
import com.jalvator.express.ManagerActivity;
import com.jalvator.express.PlotCodeManager;
import com.jalvator.express.R;
import com.jalvator.express.adapter.TravelRecordAdapter;
import com.jalvator.express.enity.TravelRecordInfo;
import com.jalvator.express.serverenity.GetCarRecordReq;
import com.jalvator.express.serverenity.GetCarRecordRes;
import com.jalvator.express.serverenity.GetCustomerRes;
import com.jalvator.express.serverenity.GetTravelRecordReq;
import com.jalvator.express.serverenity.GetTravelRecordRes;
import com.jalvator.express.serverenity.TravelRecord;
import com.jalvator.express.serverenity.UserReq;
import com.jalvator.express.util.DateUtil;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.SharedConst;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Paging state (currentPage, isLoading, hasMoreData) is touched only on the main thread, because
 * network callbacks switch to the UI thread before reading or changing it.
 */
public class PsCarAccessFragment extends BaseFragment implements ITabClickListener {

    /**
     * Sent as the page size on every list request.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * One-based page index; onResume resets it to 1, and loadMoreData advances it before
     * requesting.
     */
    private int currentPage = 1;

    /**
     * Set when a page request starts and cleared by dismissProgress or handleTravelRecordData, so
     * onResume and loadMoreData skip starting a request while one is in flight.
     */
    private boolean isLoading = false;
    /**
     * Checked by loadMoreData before it requests another page.
     */
    private boolean hasMoreData = true;
    /**
     * Registered in a field initializer because androidx requires launchers to be registered
     * before the fragment is created. The lambda receives the scanner's result.
     */
    private final ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A cancelled scan or a result without an Intent leaves the text unchanged.
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    updateData(result.getData().getStringExtra("SCAN_RESULT"));
                }
            });
    private TravelRecordAdapter adapter;
    private TextView tvResult;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;

    @Override
    public void fetchData() {

    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ps_car_access, container, false);
        // The "config" preferences hold the login state, the plot code and the user id that the
        // requests below read.
        preferences = requireActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        tvResult = view.findViewById(R.id.tv_result);
        setupRecyclerView(view);
        view.findViewById(R.id.btn_scan).setOnClickListener(v -> startScan());
        view.findViewById(R.id.btn_manage).setOnClickListener(v -> startManager());
        return view;
    }

    @Override
    public void onMenuItemClick() {

    }

    /**
     * Called by the scan result callback on the main thread, so it can set the TextView directly.
     */
    public void updateData(String newData) {
        tvResult.setText(newData);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A logged-out user gets no request and no progress dialog.
        if (SessionManager.isLogIn(preferences)){
            if (!isLoading){
                Log.i("onResume被触发","");
                // Every resume while idle refreshes from page one, so returning from
                // ManagerActivity or the scanner reloads the list.
                currentPage=1;
                loadTravelRecords(1);
            }
        }
    }

    private void loadMoreData() {
        if (!isLoading && hasMoreData) {
            // Pre-increment: with currentPage at 1 this requests page 2 and leaves currentPage at
            // 2.
            loadTravelRecords(++currentPage);
        }
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TravelRecordAdapter(requireContext(), new ArrayList<>());
        // Row taps pass the tapped TravelRecordInfo to showDetailDialog, which needs only its id.
        adapter.setOnItemClickListener(this::showDetailDialog);
        recyclerView.setAdapter(adapter);


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //暂不自动刷新
            }

        });
    }

    private void showDetailDialog(TravelRecordInfo travelRecordInfo){
        GetCarRecordReq carRecordReq=new GetCarRecordReq();
        // The detail request is keyed by the record id stored during conversion. The list rows
        // carry only masked values.
        carRecordReq.setId(travelRecordInfo.getId());

        HttpUtils.asyncPost(URL.GET_CAR_RECORD_BY_ID, JsonUtil.toJson(carRecordReq), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // OkHttp calls this on a background thread. If the fragment has detached,
                // requireActivity would throw, so the callback returns without touching the UI.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    showToast("加载失败: " + e.getMessage());
                    dismissProgress();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Read off the UI thread for the same reason as in loadTravelRecords; the dialog
                // then shows the carNo and phone from the single-record reply.
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    // Also clears isLoading, so a page request and a detail request running at the
                    // same time share the flag.
                    dismissProgress();
                    if (response.isSuccessful()) {
                        GetCarRecordRes res = JsonUtil.fromJson(body, GetCarRecordRes.class);
                        if (res.isSuccess()) {
                            Log.i("通行记录单条记录返回数据",JsonUtil.toJson(res.getTravelRecord()));

                            //弹出dialog显示车牌号和电话
                            new AlertDialog.Builder(requireContext())
                                    .setTitle("通行记录详情")
                                    .setMessage("车牌号: " + res.getTravelRecord().getCarNo() + "\n电话: " + res.getTravelRecord().getPhone() )
                                    .setPositiveButton("确定", null)
                                    .show();
                        } else {
                            showToast(res.getMsg());
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                    }
                });
            }
        });
    }



    private void loadTravelRecords(int pageNum) {
        if (!SessionManager.isLogIn(preferences)){
            return;
        }

        // Set before the request so that an onResume or loadMoreData arriving while this request
        // is pending is skipped.
        isLoading = true;

        // 显示加载状态
        if (pageNum == 1) {
            // Only page one shows the modal dialog. Later pages append without one, which is why
            // dismissProgress checks for null.
            progressDialog = ProgressDialog.show(requireContext(), "", "加载中...");
        }

        GetTravelRecordReq req=new GetTravelRecordReq();

        // The plot code restricts the list to the user's plot. The page number and size select the
        // slice, e.g. page 3 with size 10 asks for records 21 to 30.
        req.setPlotCode(PlotCodeManager.getLongCode(preferences));
        req.setPageNum(pageNum);
        req.setPageSize(PAGE_SIZE);

        HttpUtils.asyncPost(URL.TRAVEL_RECORD_LIST, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    showToast("加载失败: " + e.getMessage());
                    dismissProgress();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // string() reads the whole body over the network, which Android forbids on the
                // main thread. It also consumes the body, so it is read once here before switching
                // threads.
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    // Dismissed before the success check, so the dialog closes and isLoading
                    // clears on HTTP errors and on a false isSuccess as well.
                    dismissProgress();
                    if (response.isSuccessful()) {
                        GetTravelRecordRes res = JsonUtil.fromJson(body, GetTravelRecordRes.class);
                        if (res.isSuccess()) {
                            Log.i("通行记录返回数据",JsonUtil.toJson(res.getList()));
                            // pageNum is captured from the request, so the reply is applied as the
                            // page it was asked for even if currentPage has changed since.
                            handleTravelRecordData(res.getList(), pageNum);
                        } else {
                            showToast(res.getMsg());
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                    }
                });
            }
        });
    }



    private void handleTravelRecordData(List<TravelRecord> records,int pageNum) {
        // 处理返回的通行记录数据
        List<TravelRecordInfo>newData=convertToTravelRecordInfo(records);

        // Normally already false from dismissProgress. Clearing it again keeps the flag correct if
        // this method is reached by another path.
        isLoading=false;

        // Already on the main thread here, and runOnUiThread runs the action at once when called
        // from the UI thread.
        requireActivity().runOnUiThread(() -> {
            // Page one replaces the adapter contents. Any other page appends, e.g. 10 rows plus a
            // page-2 reply of 10 gives 20.
            if (pageNum==1){
                Log.i("刷新数据",JsonUtil.toJson(newData));
                adapter.updateData(newData);
            }else {
                adapter.addAll(newData);
            }
        });
    }

    private List<TravelRecordInfo> convertToTravelRecordInfo(List<TravelRecord> records){
        List<TravelRecordInfo> list=new ArrayList<>();
        for (TravelRecord record:records){
            TravelRecordInfo recordInfo=new TravelRecordInfo();
            recordInfo.setId(record.getId());
            // The list shows the masked car number and phone. The unmasked values come only from
            // the single-record reply in showDetailDialog.
            recordInfo.setCarNo(record.getMaskCarNo());
            recordInfo.setPhone(record.getMaskPhone());
            // inTime arrives as a timestamp and is stored as a display string via DateUtil.
            recordInfo.setInTime(DateUtil.timestampToStr(record.getInTime()));
            list.add(recordInfo);
        }

        return list;
    }

    private void dismissProgress() {
        // progressDialog is null until the first page-one load, and may already be dismissed from
        // an earlier reply.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared here so that a failed request does not block later loads.
        isLoading = false;
    }

    private void startManager() {

        // A local dialog that shadows the field, so dismissProgress never closes it. Only the
        // permission callback dismisses it.
        ProgressDialog progressDialog =ProgressDialog.show(requireContext(), "",
                "校验权限中..."
        );

        isSuper(new SuperCheckCallback() {
            @Override
            public void onResult(boolean isSuper) {

                // Closed before either branch, so the spinner goes away on both the grant and the
                // denial paths.
                progressDialog.dismiss();

                if (isSuper) {
                    // 超级管理员通过
                    Intent intent = new Intent(getActivity(), ManagerActivity.class);
                    startActivity(intent);
                } else {
                    // 权限不足提示
                    new AlertDialog.Builder(requireContext())
                            .setTitle("权限不足")
                            .setMessage("仅超级管理员可进入管理界面")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
    }

    // 用于权限回调的监听器
    interface SuperCheckCallback {
        /**
         * Always called on the main thread, so implementations may start activities or show
         * dialogs.
         */
        void onResult(boolean isSuper);
    }

    /**
     * Blocking variant. It returns true only when the reply has an admin whose account type equals
     * "0", and false on any exception, including a failed request or a bad parse.
     */
    private boolean isSuper() {
        UserReq req=new UserReq();
        // A missing user id is sent as 0.
        req.setUserId(preferences.getLong(SharedConst.userId,0));

        try {

            String json= HttpUtils.syncPost(URL.GET_ADMIN_BY_USER_ID,JsonUtil.toJson(req));

            GetCustomerRes customerRes=JsonUtil.fromJson(json,GetCustomerRes.class);
            if (customerRes.getAdmin()!=null &&
                    ("0".equals(customerRes.getAdmin().getAccountType()))){
                return true;
            }else{
                return false;
            }
        }catch (Exception e){
            Log.e("校验权限失败","",e);
            return false;
        }
    }

    // 异步权限校验
    private void isSuper(SuperCheckCallback callback) {
        UserReq req = new UserReq();
        req.setUserId(preferences.getLong(SharedConst.userId, 0));

        HttpUtils.asyncPost(URL.GET_ADMIN_BY_USER_ID, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    Log.e("校验权限失败", "", e);
                    showToast("权限校验失败，请检查网络");
                    // A network failure is reported as not super, so the caller also shows the
                    // insufficient-permission dialog after this toast.
                    callback.onResult(false);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Read on the OkHttp thread for the same reason as in loadTravelRecords.
                String responseData = response.body().string();
                if (!isAdded()) return;

                requireActivity().runOnUiThread(() -> {
                    try {
                        Log.i("admin权限",responseData);

                        GetCustomerRes customerRes = JsonUtil.fromJson(responseData, GetCustomerRes.class);
                        // A null admin gives false. A null account type throws inside the try, so
                        // the catch below reports false.
                        boolean isSuper = customerRes.getAdmin() != null
                                && "0".equals(customerRes.getAdmin().getAccountType().toString());
                        callback.onResult(isSuper);
                    } catch (Exception e) {
                        Log.e("解析权限失败", "", e);
                        showToast("权限校验异常");
                        callback.onResult(false);
                    }
                });
            }
        });
    }

    private void startScan() {
        Intent scanIntent = new Intent(getActivity(), CustomCameraScannerActivity.class);
        // The scanner's result returns through the callback registered on scanLauncher, which
        // writes SCAN_RESULT into tvResult.
        scanLauncher.launch(scanIntent);
    }

    private void showToast(String message) {
        // requireContext throws if the fragment has detached, which is why every caller checks
        // isAdded first.
        ToastUtil.show(requireContext(),message);
    }
}
