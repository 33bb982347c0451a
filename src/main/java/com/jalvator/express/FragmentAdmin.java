/*
 * Shows the admins of the current plot in a paged list, adds an admin from a name and phone form,
 * and lets the user delete an admin or open a detail dialog for one. onCreateView reads the plot
 * code from the "config" preferences, wires the form and the RecyclerView, and then loads page 1.
 * After that, scrolling to the bottom asks for further pages. currentPage, isLoading and
 * hasMoreData together stop duplicate page requests, and one shared progressDialog field serves
 * the load, add and delete paths. Every network reply arrives on a background thread and is handed
 * to the UI thread, but only while the fragment is still added.
 */
package com.jalvator.express;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.adapter.CarAdminAdapter;
import com.jalvator.express.enity.CarAdminInfo;
import com.jalvator.express.serverenity.AddAdminReq;
import com.jalvator.express.serverenity.AddAdminRes;
import com.jalvator.express.serverenity.Admin;
import com.jalvator.express.serverenity.DeleteAdminReq;
import com.jalvator.express.serverenity.DeleteAdminRes;
import com.jalvator.express.serverenity.GetAdminReq;
import com.jalvator.express.serverenity.GetAdminRes;
import com.jalvator.express.serverenity.GetCustomerReq;
import com.jalvator.express.serverenity.GetCustomerRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.StringUtils;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FragmentAdmin extends Fragment {
    // region 成员变量
    private TextView et_rig_name, et_rig_phone;
    /**
     * Holds the rows on screen. Page 1 replaces its whole contents through updateData, and later
     * pages are appended with addAll.
     */
    private CarAdminAdapter adapter;
    /**
     * A page that returns fewer than 10 admins is taken to be the last one.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * 1-based page counter. It is set back to 1 after an admin is added.
     */
    private int currentPage = 1;
    /**
     * Set before each list request and cleared in every callback outcome, so the scroll listener
     * cannot start a second page while one is still pending.
     */
    private boolean isLoading = false;
    /**
     * Becomes true again only when a page 1 response comes back full, for example the reload that
     * follows an add.
     */
    private boolean hasMoreData = true;
    /**
     * Each show() replaces this reference, so dismissProgress can only close the most recently
     * shown dialog.
     */
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    /**
     * Whole-string match for 11 digits starting with 1 and a second digit from 3 to 9. For
     * example, "13812345678" passes, "12812345678" fails on the second digit, and "1381234567"
     * fails because it has only 10 digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    // endregion

    // 生命周期方法
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_addadmin_layout, container, false);
        // Must be assigned before loadAdmins runs, because the list request reads the plot code
        // from it.
        preferences = requireActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

        initViews(view);
        setupRecyclerView(view);
        loadAdmins(currentPage);

        return view;
    }

    // region 界面初始化
    private void initViews(View view) {
        et_rig_name = view.findViewById(R.id.et_rig_name);
        et_rig_phone = view.findViewById(R.id.et_rig_phone);

        // The inputs are trimmed before validation, so a name made only of spaces counts as empty.
        view.findViewById(R.id.btn_save).setOnClickListener(v -> {
            String name = et_rig_name.getText().toString().trim();
            String phone = et_rig_phone.getText().toString().trim();

            if (validateInput(name, phone)) {
                hideKeyboard();
                addAdminToServer(name, phone);
            }
        });
    }

    /**
     * Checks the name and then the phone, returning at the first failure so the user sees just one
     * toast.
     */
    private boolean validateInput(String name, String phone) {
        if (StringUtils.isEmpty(name)) {
            showToast("请输入姓名");
            return false;
        }

        if (!PHONE_PATTERN.matcher(phone).matches()) {
            showToast("请输入有效手机号");
            return false;
        }

        return true;
    }

    private void setupRecyclerView(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Starts empty; rows arrive only through handleAdminData.
        adapter = new CarAdminAdapter(requireContext(), new ArrayList<>());
        adapter.setOnItemClickListener(this::showDetailDialog);
        adapter.setOnDeleteClickListener(this::showDeleteDialog);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This cast holds because setupRecyclerView installs a LinearLayoutManager.
                LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisible = lm.findLastVisibleItemPosition();
                int total = adapter.getItemCount();

                // Fires once the last row is visible. For example, with 10 rows, lastVisible 9 is
                // at least 9, so page 2 is requested.
                if (!isLoading && hasMoreData && lastVisible >= total - 1) {
                    // The page number advances before the request is sent; a failed page moves it
                    // back.
                    currentPage++;
                    loadAdmins(currentPage);
                }
            }
        });
    }
    // endregion

    // region 数据加载
    private void loadAdmins(int page) {
        // Set synchronously, before the request leaves, so scroll events during the request are
        // ignored.
        isLoading = true;
        // Only the first page blocks the screen with a dialog; later pages load without one.
        if (page == 1) {
            progressDialog = ProgressDialog.show(requireContext(), "", "加载中...");
        }

        GetAdminReq req = new GetAdminReq();
        req.setPlotCode(PlotCodeManager.getLongCode(preferences));
        req.setPageNum(page);
        req.setPageSize(PAGE_SIZE);

        HttpUtils.asyncPost(URL.GET_ADMIN_LIST, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // requireActivity would throw once the fragment is detached, so a late reply is
                // dropped here.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    showToast("加载失败: " + e.getMessage());
                    dismissProgress();
                    isLoading = false;
                    // The failed page is asked for again on the next scroll.
                    currentPage = page - 1;
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read on the callback thread, keeping network I/O off the main
                // thread. OkHttp lets the body be read only once.
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    dismissProgress();
                    isLoading = false;
                    // HTTP errors and server-side failures both roll the counter back. For
                    // example, if page 3 fails, currentPage becomes 2 and the next scroll asks for
                    // page 3 again.
                    if (response.isSuccessful()) {
                        GetAdminRes res = JsonUtil.fromJson(body, GetAdminRes.class);
                        if (res.isSuccess()) {
                            Log.i("getAdmin返回数据", JsonUtil.toJson(res.getAdminList()));
                            handleAdminData(res.getAdminList(), page);
                        } else {
                            showToast(res.getMsg());
                            currentPage = page - 1;
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                        currentPage = page - 1;
                    }
                });
            }
        });
    }

    private void handleAdminData(List<Admin> admins, int page) {
        List<CarAdminInfo> adminInfoList = convertToCarAdminInfo(admins);
        // For example, a page of 10 rows keeps paging open, while 7 rows ends it.
        hasMoreData = admins.size() >= PAGE_SIZE;
        // This reopens scroll-triggered loading. The callback in loadAdmins has already done the
        // same for this response.
        isLoading = false;

        requireActivity().runOnUiThread(() -> {
            // Page 1 covers both the first load and the reload after an add, so it replaces the
            // list instead of adding duplicates.
            if (page == 1) {
                Log.i("刷新数据", JsonUtil.toJson(adminInfoList));
                adapter.updateData(adminInfoList);
            } else {
                adapter.addAll(adminInfoList);
            }
        });
    }

    /**
     * Builds one row per admin with the id narrowed to int and the masked name and phone. An empty
     * input gives an empty list.
     */
    private List<CarAdminInfo> convertToCarAdminInfo(List<Admin> admins) {
        List<CarAdminInfo> infoList = new ArrayList<>();
        for (Admin admin : admins) {
            CarAdminInfo info = new CarAdminInfo(admin.getId().intValue(), admin.getMaskName(), admin.getMaskPhone());
            infoList.add(info);
        }
        return infoList;
    }
    // endregion

    // region 管理员操作
    private void addAdminToServer(String name, String phone) {
        progressDialog = ProgressDialog.show(requireContext(), "", "添加中...");

        AddAdminReq req = new AddAdminReq();
        req.setCusName(name);
        req.setPhone(phone);
        // Uses the same plot code as the list, so the new admin belongs to the plot being shown.
        req.setPlotCode(PlotCodeManager.getLongCode(preferences));

        HttpUtils.asyncPost(URL.ADD_ADMIN, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    showToast("添加失败: " + e.getMessage());
                    dismissProgress();
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        AddAdminRes res = JsonUtil.fromJson(body, AddAdminRes.class);
                        if (res.isSuccess()) {
                            showToast("添加成功");
                            clearInputs();
                            // Reloads from page 1 so the new admin appears and hasMoreData is
                            // recomputed from fresh data.
                            currentPage = 1;
                            loadAdmins(currentPage);
                        } else {
                            // The inputs are kept, so the user can correct them after a server
                            // rejection.
                            showToast(res.getMsg());
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                    }
                });
            }
        });
    }

    /**
     * Posts only the row's id. The list is not reloaded, and a successful reply removes the single
     * row locally.
     */
    private void deleteAdmin(CarAdminInfo info) {
        progressDialog = ProgressDialog.show(requireContext(), "", "删除中...");
        requireActivity().runOnUiThread(() -> {
            dismissProgress();
        });
        DeleteAdminReq req = new DeleteAdminReq();
        req.setCustomerId(info.getId());
        HttpUtils.asyncPost(URL.DELETE_ADMIN_BY_ID, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    showToast("加载失败: " + e.getMessage());
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    if (response.isSuccessful()) {
                        DeleteAdminRes res = JsonUtil.fromJson(body, DeleteAdminRes.class);
                        if (res.isSuccess()) {
                            // The row goes only once the server has deleted the admin.
                            adapter.removeItem(info);
                            Log.i("删除管理员成功","");
                            showToast("删除管理员成功");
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
    // endregion

    // region UI交互
    private void showDeleteDialog(CarAdminInfo info) {
        // deleteAdmin runs only on confirm; cancel closes the dialog without sending anything.
        new AlertDialog.Builder(requireContext())
                .setMessage("确定要删除管理员吗？")
                .setPositiveButton("确定", (dialog, which) -> deleteAdmin(info))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Fetches the record by id every time it opens, and shows the name and phone fields from that
     * response instead of the masked values held in the row.
     */
    private void showDetailDialog(CarAdminInfo info) {
        GetCustomerReq req = new GetCustomerReq();
        req.setId(info.getId());
        HttpUtils.asyncPost(URL.GET_ADMIN_BY_ID, JsonUtil.toJson(req), new Callback() {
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
                String body = response.body().string();
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    dismissProgress();
                    if (response.isSuccessful()) {
                        GetCustomerRes res = JsonUtil.fromJson(body, GetCustomerRes.class);
                        if (res.isSuccess()) {
                            Log.i("管理员单条记录返回数据", JsonUtil.toJson(res.getAdmin()));
                            // Built after the isAdded check, so requireContext is still valid
                            // here.
                            new AlertDialog.Builder(requireContext())
                                    .setTitle("管理员详情")
                                    .setMessage("姓名: " + res.getAdmin().getName() +
                                            "\n电话: " + res.getAdmin().getPhone())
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

    /**
     * The guard lets callers invoke this whether no dialog was ever shown or the last one is
     * already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the focused view's window token; if no view has focus,
        // nothing is done.
        View focusView = requireActivity().getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * Called only after a successful add, so rejected input stays in the form.
     */
    private void clearInputs() {
        et_rig_name.setText("");
        et_rig_phone.setText("");
    }

    /**
     * requireContext throws when the fragment is detached, which is why the network callbacks
     * check isAdded before any toast.
     */
    private void showToast(String message) {
        ToastUtil.show(requireContext(), message);
    }
    // endregion
    // 回调接口定义
    public interface AdminListCallback {
        /**
         * Receives a list of converted admin rows once it has been loaded.
         */
        void onAdminListLoaded(List<CarAdminInfo> adminList);
    }
}
