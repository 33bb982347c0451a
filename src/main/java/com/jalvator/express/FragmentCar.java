/*
 * Shows a paged list of registered cars for the plot code kept in the "config" preferences, with a
 * form to register a car and dialogs to view or delete one through a server. onCreateView binds
 * the form and date pickers, then initListView shows a progress dialog and asks for page 1.
 * Scrolling to the last row asks for the next page through loadData and getCarList, whose network
 * callback hands rows back on the main thread. currentPage, isLoading and hasMoreData are shared
 * by the scroll listener and loadData, so no new page is started while one is loading. Saving
 * checks the form and posts it with addCar; a success clears the form and reloads from page 1.
 */
package com.jalvator.express;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.adapter.PsCarAdapter;
import com.jalvator.express.enity.CarAddInfo;
import com.jalvator.express.serverenity.CarUserReq;
import com.jalvator.express.serverenity.CarUserRes;
import com.jalvator.express.serverenity.CarUserVo;
import com.jalvator.express.serverenity.DeleteCarReq;
import com.jalvator.express.serverenity.DeleteCarRes;
import com.jalvator.express.serverenity.GetCarReq;
import com.jalvator.express.serverenity.GetCarRes;
import com.jalvator.express.serverenity.GetCarUserReq;
import com.jalvator.express.serverenity.GetCarUserRes;
import com.jalvator.express.util.DateUtil;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.StringUtils;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fragment holding the car list, the registration form and their dialogs. Its fields are bound in
 * onCreateView and initListView, and every click handler and network callback reads them after
 * that.
 */
public class FragmentCar extends Fragment {
    /**
     * Rows asked for in each request, and also the limit loadData checks. A page shorter than this
     * ends paging: 7 rows sets hasMoreData to false, while exactly 10 leaves it true.
     */
    private static final int PAGE_SIZE = 10;
    private PsCarAdapter adapter; // 将 adapter 设为成员变量
    private SharedPreferences preferences;
    private TextView et_rig_phone, et_rig_carno, etStartDate, etEndDate;
    /**
     * Last page requested. It starts at 1, the scroll listener raises it, a failed page sets it
     * back by one, and a successful add resets it to 1.
     */
    private int currentPage = 1; // 当前页
    /**
     * True from the start of loadData until its callback runs, which stops the scroll listener
     * from asking for another page in that time.
     */
    private boolean isLoading = false;
    /**
     * Cleared when a page returns fewer than PAGE_SIZE rows, which stops loading on scroll.
     */
    private boolean hasMoreData = true;
    /**
     * Shown once in initListView for the first page, and dismissed when page 1 arrives or when any
     * list request fails.
     */
    private ProgressDialog progressDialog; // 将 ProgressDialog 设为成员变量

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discover_pscar_layout, container, false);
        // These preferences supply the plot code that addCar and getCarList send with each
        // request.
        preferences = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        et_rig_phone = view.findViewById(R.id.et_rig_phone);
        et_rig_carno = view.findViewById(R.id.vet);

        etStartDate = view.findViewById(R.id.et_start_date);
        etEndDate = view.findViewById(R.id.et_end_date);

        // 设置日期选择监听器
        setupDatePickers();

        // Must run after the fields above are bound, because it starts the first load and wires
        // the save button that reads them.
        initListView(view); // 使用传递的 view 对象初始化列表

        return view;
    }

    /**
     * 设置日期选择器
     */
    private void setupDatePickers() {
        etStartDate.setOnClickListener(v -> showDatePicker(true));
        etEndDate.setOnClickListener(v -> showDatePicker(false));
    }

    /**
     * 显示日期选择对话框
     * @param isStartDate true表示开始日期，false表示结束日期
     */
    private void showDatePicker(boolean isStartDate) {
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // The picker opens on today's date. Picking a day writes it into the chosen field and then
        // checks the range again.
        DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
            (view, selectedYear, selectedMonth, selectedDay) -> {
                // 月份从0开始，需要+1
                String date = formatDate(selectedYear, selectedMonth + 1, selectedDay);
                // Both branches call validateDates after writing, so picking either end can clear
                // an end date that now lies before the start.
                if (isStartDate) {
                    etStartDate.setText(date);
                    validateDates();
                } else {
                    etEndDate.setText(date);
                    validateDates();
                }
            }, year, month, day);

        // 如果是结束日期，设置最小日期为开始日期
        if (!isStartDate && !etStartDate.getText().toString().isEmpty()) {
            // Only the end picker gets a limit, and only when a start date is set. Its text is the
            // yyyy-MM-dd string that formatDate wrote, so parsing gives that day's local midnight
            // as the minimum.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date startDate = sdf.parse(etStartDate.getText().toString());
                if (startDate != null) {
                    datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
                }
            } catch (ParseException e) {
                // A start date that fails to parse leaves the picker with no minimum;
                // validateDates still catches a wrong order afterwards.
                e.printStackTrace();
            }
        }

        datePickerDialog.show();
    }

    /**
     * 验证日期合法性（结束日期不能早于开始日期）
     */
    private void validateDates() {
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();

        // Nothing is checked until both fields hold text. after is strict, so equal start and end
        // dates pass. Only an end date earlier than the start is rejected, and only the end field
        // is cleared.
        if (!startDate.isEmpty() && !endDate.isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date start = sdf.parse(startDate);
                Date end = sdf.parse(endDate);

                if (start != null && end != null && start.after(end)) {
                    Toast.makeText(requireContext(), "结束日期不能早于开始日期", Toast.LENGTH_SHORT).show();
                    // 重置结束日期
                    etEndDate.setText("");
                }
            } catch (ParseException e) {
                // A parse failure skips the check without any message to the user.
                e.printStackTrace();
            }
        }
    }

    /**
     * 格式化日期为 yyyy-MM-dd 格式
     */
    private String formatDate(int year, int month, int day) {
        // %04d pads the year to four digits and %02d pads month and day to two, so month 3 and day
        // 5 become "03" and "05". This matches the yyyy-MM-dd pattern that the pickers,
        // validateDates and addCar parse back.
        return String.format(Locale.getDefault(), "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Asks for confirmation first. Only the positive button reaches deleteCar; the negative one
     * just closes the dialog.
     */
    private void showDeleteDialog(final CarAddInfo data, PsCarAdapter adapter) {
        new AlertDialog.Builder(requireContext())
                .setMessage("确定要删除吗？")
                .setPositiveButton("确定", (dialog, which) -> deleteCar(data, adapter))
                .setNegativeButton("取消", null)
                .show();
    }

    // 删除车辆
    private void deleteCar(CarAddInfo data, PsCarAdapter adapter) {
        // The row is removed once the server has deleted the car. A failed or rejected delete only
        // shows a toast.
        DeleteCarReq req = new DeleteCarReq();
        // The row's id, copied from CarUserVo.getId in populateCarInfoList, names the record to
        // delete.
        req.setCarUserId(data.getId()); // 从 CarAddInfo 对象中获取 ID

        HttpUtils.asyncPost(URL.DELETE_CAR_BY_ID, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // requireActivity throws once the fragment is detached, so each network callback
                // returns early here instead of touching the UI.
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showToast("加载失败: " + e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read on the network thread before any check, because string()
                // consumes the response. The lambda below uses only this copy.
                final String body = response.body().string(); // 提取 body
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> { // 在主线程中处理 UI 更新
                    // There are three outcomes. An HTTP error shows the status code, a parsed
                    // reply whose isSuccess is false shows the server's message, and only a
                    // successful reply removes the row from the adapter.
                    if (response.isSuccessful()) { // 使用传入的 response 对象判断是否成功
                        DeleteCarRes resp = JsonUtil.fromJson(body, DeleteCarRes.class);
                        if (resp.isSuccess()) {
                            adapter.removeItem(data);
                            Log.i("删除车辆成功", "");
                            showToast("删除车辆成功");
                        } else {
                            showToast(resp.getMsg());
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                    }
                });
            }
        });
    }


    /**
     * Builds the list with its click and scroll listeners, shows the progress dialog, starts
     * loading page 1 and wires the save button, in that order.
     */
    private void initListView(View view) {

        RecyclerView listView = view.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter starts empty. loadData fills it when page 1 arrives, and later pages and
        // deletes change it after that.
        adapter = new PsCarAdapter(getContext(), new ArrayList<>());
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PsCarAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(CarAddInfo data) {
                showDetailDialog(data);
            }

            @Override
            public void onDeleteClick(CarAddInfo data) {
                // The adapter is passed along so that the delete callback removes the row from the
                // same adapter the list shows.
                showDeleteDialog(data, adapter); // 传递 data 对象
            }
        });

        // 设置滚动监听器以实现上拉加载
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast holds because a LinearLayoutManager is set on this list above.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                // Loads only when no load is running, more data is expected and the last row is
                // visible. With 10 rows, showing position 9 raises currentPage from 1 to 2 and
                // requests page 2.
                if (!isLoading && hasMoreData && lastVisibleItemPosition == itemCount - 1) {
                    currentPage++;
                    loadData(currentPage);
                    isLoading = true;
                }
            }
        });

        // Created before the first loadData call, so the callback for page 1 finds a dialog to
        // dismiss.
        progressDialog = new ProgressDialog(getContext()); // 初始化 ProgressDialog
        progressDialog.setMessage("加载中...");
        progressDialog.show();


        loadData(currentPage);

        View save = view.findViewById(R.id.btn_save);


        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                String phone = et_rig_phone.getText().toString();
                String carno = et_rig_carno.getText().toString();
                // The checks run in this order and stop at the first failing field with a toast.
                // The phone needs at least 11 characters, and longer input passes.
                if (StringUtils.isEmpty(phone) || phone.length() < 11) {
                    Toast.makeText(getContext(), "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(carno)) {
                    Toast.makeText(getContext(), "请输入正确的车牌号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // 验证日期字段
                String startDate = etStartDate.getText().toString();
                String endDate = etEndDate.getText().toString();
                if (StringUtils.isEmpty(startDate)) {
                    Toast.makeText(getContext(), "请输入起始日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isEmpty(endDate)) {
                    Toast.makeText(getContext(), "请输入结束日期", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (clickedView.getId() == R.id.btn_save) {

                    // Hides the keyboard through the car number field's window before the request
                    // is sent.
                    hideKeyBoard();

                    // addCar reads every field synchronously before posting; the form is cleared
                    // only once the car is added.
                    addCar();

                }
            }
        };

        save.setOnClickListener(clickListener);

    }

    /**
     * requireContext throws when the fragment is detached. Callers reach this from user actions,
     * or from main-thread code after an isAdded check.
     */
    private void showToast(String message) { 
        ToastUtil.show(requireContext(), message);
    }

    /**
     * 显示车辆详细信息的对话框
     *
     * @param carAddInfo 车辆添加信息对象
     */
    private void showDetailDialog(final CarAddInfo carAddInfo) {
        // Fetches a fresh record by id instead of reusing the row, whose car number and phone came
        // from the masked getters in populateCarInfoList.
        GetCarUserReq req = new GetCarUserReq();
        req.setId(carAddInfo.getId());

        HttpUtils.asyncPost(URL.GET_CAR_USER_BY_ID, JsonUtil.toJson(req), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showToast("加载失败: " + e.getMessage()));
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                final String body = response.body().string(); // 提取 body
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> { // 在主线程中更新 UI
                    if (response.isSuccessful()) { // 使用传入的 response 对象判断是否成功
                        GetCarUserRes getCarUserRes = JsonUtil.fromJson(body, GetCarUserRes.class);
                        if (getCarUserRes.isSuccess()) {
                            Log.i("备案车辆单条记录返回数据", JsonUtil.toJson(getCarUserRes.getCarUserVo()));
                            // Car number and phone here come from getCarNo and getPhone, not the
                            // masked getters the list uses. Both times are passed through
                            // DateUtil.format.
                            CarUserVo vo = getCarUserRes.getCarUserVo();
                            // 格式化时间戳 - 使用工具类
                            new AlertDialog.Builder(requireContext()) // 使用 requireContext()
                                    .setTitle("车辆详情")
                                    .setMessage("车牌号: " + vo.getCarNo() +
                                            "\n电话: " + vo.getPhone() +
                                            "\n起始时间: " + DateUtil.format(vo.getStartTime()) +
                                            "\n结束时间: " + DateUtil.format(vo.getEndTime()))
                                    .setPositiveButton("确定", null)
                                    .show();
                        } else {
                            showToast(getCarUserRes.getMsg());
                        }
                    } else {
                        showToast("请求错误: " + response.code());
                    }
                });
            }
        });
    }

    /**
     * 加载数据
     *
     * @param page 页码
     */
    private void loadData(int page) {
        // Set here as well as in the scroll listener, so the first load and the reload after an
        // add also block scrolling until the callback runs.
        isLoading = true;
        // 使用回调处理数据
        getCarList(page, PAGE_SIZE, carAddInfoList -> {
            // getCarList posts this callback with runOnUiThread, so these field writes happen on
            // the main thread, the same thread the scroll listener runs on.
            isLoading = false;

            // 第一页加载完成后隐藏进度对话框
            if (page == 1 && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A failed page moves the counter back, so the next scroll asks for it again.
            if (carAddInfoList == null) {
                // For example, if page 3 fails, currentPage becomes 2, and the next scroll to the
                // end raises it to 3 again.
                currentPage = page - 1;
                return;
            }

            // Page 1 goes to updateData and later pages go to addAll, so the reload after adding a
            // car begins from the first page's rows.
            if (page == 1) {
                adapter.updateData(carAddInfoList);
            } else {
                adapter.addAll(carAddInfoList);
            }
            // An empty list, which getCarList delivers when the server reports a failure, also
            // sets this to false.
            hasMoreData = carAddInfoList.size() >= PAGE_SIZE;
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        // The window token is null when the field is not attached to a window, and then nothing is
        // hidden.
        IBinder binder = et_rig_carno.getWindowToken();
        if (binder != null) {
            InputMethodManager imm = (InputMethodManager) et_rig_carno.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 清空输入框
     */
    private void setEditEmpty() {
        et_rig_phone.setText("");
        et_rig_carno.setText("");
        // 清空日期字段
        etStartDate.setText("");
        etEndDate.setText("");
        // Clearing focus keeps the car number field from staying active after the form is reset.
        et_rig_carno.clearFocus();
    }

    /**
     * 车辆备案
     */
    private void addCar() {
        // Any exception, including a ParseException for a date not in yyyy-MM-dd form, is caught
        // below and only logged. No request is sent and no toast appears.
        try {
            Log.i("添加车辆入口", "");
            CarUserReq carUserReq = new CarUserReq();

            carUserReq.setPhone(et_rig_phone.getText().toString());
            // The plot code is read from the preferences through PlotCodeManager, the same call
            // getCarList uses for its list request.
            carUserReq.setPlotCode(PlotCodeManager.getLongCode(preferences));
            carUserReq.setCarNo(et_rig_carno.getText().toString());

            // 转换时间为毫秒数
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String startDateStr = etStartDate.getText().toString();
            String endDateStr = etEndDate.getText().toString();
            Date startDate = sdf.parse(startDateStr);
            Date endDate = sdf.parse(endDateStr);
            // Each time is the local midnight of the chosen day, in milliseconds, so the end date
            // is also sent as the start of its day.
            carUserReq.setStartTime(startDate.getTime());
            carUserReq.setEndTime(endDate.getTime());

            String json = JsonUtil.toJson(carUserReq);
            Log.i("添加车辆入口1", "");
            // This callback runs on the OkHttp thread, so every branch touches the UI through
            // runOnUiThread.
            HttpUtils.asyncPost(URL.ADD_CAR_USER, json, new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.i("addCar", "添加车辆请求失败", e);
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> ToastUtil.show(getContext(), "添加失败: " + e.getMessage()));
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String body = response.body().string(); // 提前获取 body

                    Log.i("添加车辆返回报文入口", body);
                    if (!isAdded()) return;
                    // The reply is parsed on the network thread, and only the UI work is posted
                    // with runOnUiThread.
                    if (response.isSuccessful()) {
                        Log.i("添加车辆返回报文", body);

                        CarUserRes carUserRes = JsonUtil.fromJson(body, CarUserRes.class);
                        if (carUserRes.isSuccess()) {
                            // 将成功后的所有操作放在主线程执行
                            requireActivity().runOnUiThread(() -> {
                                ToastUtil.show(getContext(), "添加成功");
                                setEditEmpty();
                                // Resets paging to page 1 so that loadData hands the result to
                                // updateData; hasMoreData is worked out again from that page.
                                currentPage = 1;
                                loadData(currentPage);
                            });
                        } else {
                            // 在主线程显示失败提示
                            requireActivity().runOnUiThread(() ->
                                ToastUtil.show(getContext(), carUserRes.getMsg())
                            );
                        }
                    } else {
                        requireActivity().runOnUiThread(() ->
                            ToastUtil.show(getContext(), "请求错误: " + response.code())
                        );
                    }
                }
            });
        } catch (Exception e) {
            Log.i("添加车辆失败", "", e);
        }
    }

    /**
     * 获取车辆列表
     *
     * @return 车辆信息列表
     */
    public List<CarAddInfo> getCarList(int pageNum, int pageSize, CarListCallback callback) {
        // This list is returned at once, before the request ends. It is filled on the network
        // thread and then passed to the callback, which is where loadData reads it.
        final List<CarAddInfo> carAddInfoList = new ArrayList<>(); // final 声明，便于在内部类中访问

        GetCarReq getCarReq = new GetCarReq();
        // Every page request carries the plot code, the page number and the page size.
        getCarReq.setPlotCode(PlotCodeManager.getLongCode(preferences));
        getCarReq.setPageNum(pageNum);
        getCarReq.setPageSize(pageSize);

        String json = JsonUtil.toJson(getCarReq);

        HttpUtils.asyncPost(URL.GET_CAR_LIST, json, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i("getCarList", "获取车辆列表请求失败", e);
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> {
                    ToastUtil.show(getContext(), "加载失败: " + e.getMessage());
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Every path ends in the callback, so loadData always clears isLoading and
                    // scrolling can trigger another page; null tells it that this page failed.
                    callback.onCarListLoaded(null);
                });
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    final String body = response.body().string(); // final 声明
                    Log.i("获取车辆列表返回报文", body);
                    GetCarRes carRes = JsonUtil.fromJson(body, GetCarRes.class);
                    // When isSuccess is false the list stays empty and is still delivered, so
                    // loadData treats the page as the last one rather than as a failure.
                    if (carRes.isSuccess()) {
                        populateCarInfoList(carRes, carAddInfoList); // 调用辅助方法填充列表
                    }
                    // 确保在主线程中回调
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> callback.onCarListLoaded(carAddInfoList));
                    if (pageNum == 1 && progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    // The body is never read on this path, so the response is closed here.
                    response.close();
                    if (!isAdded()) return;
                    requireActivity().runOnUiThread(() -> {
                        ToastUtil.show(getContext(), "请求错误: " + response.code());
                        if (pageNum == 1 && progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        callback.onCarListLoaded(null);
                    });
                }
            }
        });

        return carAddInfoList;
    }

    // 辅助方法：将 GetCarRes 转换为 CarAddInfo 列表
    private void populateCarInfoList(GetCarRes carRes, List<CarAddInfo> carAddInfoList) {
        // A null or empty list adds nothing, which leaves the caller's list empty.
        List<CarUserVo> userVoList = carRes.getList();
        if (userVoList != null && userVoList.size() > 0) {
            for (CarUserVo vo : userVoList) {
                CarAddInfo carInfo = new CarAddInfo();
                carInfo.setId(vo.getId());
                // List rows keep the masked car number and phone, plus the id that the detail and
                // delete requests send.
                carInfo.setCarNo(vo.getMaskCarno());
                carInfo.setPhone(vo.getMaskPhone());

                // 格式化时间戳
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // Timestamps are shown as yyyy-MM-dd in the default time zone, the same format
                // that addCar parses.
                carInfo.setStartTime(sdf.format(new Date(vo.getStartTime())));
                carInfo.setEndTime(sdf.format(new Date(vo.getEndTime())));

                carAddInfoList.add(carInfo);
            }
        }
    }

    // 回调接口
    public interface CarListCallback {
        /**
         * Receives the loaded rows on the main thread, or null when the request failed or the HTTP
         * status was an error.
         */
        void onCarListLoaded(List<CarAddInfo> carList);
    }
}
