/*
 * Shows one screen that swaps between three lists of parcels read through ExpressItemDao: a
 * date-grouped list, an unreceived list with a sign-off button, and a received list. Each show
 * method trims or rebuilds the children of contentContainer. A load method then queries the DAO on
 * a new thread and hands the result to the matching adapter on the UI thread. The chosen view is
 * saved with SharedPreferencesUtil so onCreate and onResume can restore and refresh it. Inbox SMS
 * from the last seven days are parsed into ExpressItem rows, and a local broadcast triggers
 * reloads while the activity is resumed.
 */
package com.jalvator.express;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.adapter.DateGroupAdapter;
import com.jalvator.express.adapter.PendingExpressAdapter;
import com.jalvator.express.adapter.ReceivedExpressAdapter;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.DateGroup;
import com.jalvator.express.enity.ExpressItem;
import com.jalvator.express.heart.AlarmService;
import com.jalvator.express.heart.ExpressUtil;
import com.jalvator.express.util.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends AppCompatActivity {

    // 视图类型常量
    private static final String VIEW_GROUPED = "grouped";
    /**
     * These strings are the values SharedPreferencesUtil stores and that onCreate and onResume
     * compare against, so renaming one leaves earlier saved choices unmatched.
     */
    private static final String VIEW_PENDING = "pending";
    private static final String VIEW_RECEIVED = "received";

    private ImageButton btnReceived, btnSwitch;
    private Button btnImport;
    private FrameLayout contentContainer;
    private ExpressItemDao expressItemDao;

    /**
     * Filled by groupItemsByDate and read by DateGroupAdapter and the group click listener; it is
     * cleared and refilled but never reassigned, so the reference handed over in initAdapter stays
     * the list being updated.
     */
    private List<DateGroup> dateGroups = new ArrayList<>();
    /**
     * One request code serves both the startup READ_SMS/RECEIVE_SMS request and the import
     * button's READ_SMS request.
     */
    private static final int SMS_READ_PERMISSION_CODE = 200;
    /**
     * Starts at 0 for every new activity instance, so the first onResume with READ_SMS granted
     * always imports.
     */
    private long lastImportTime = 0; // 记录上次导入短信的时间
    /**
     * 2 × 60 × 60 × 1000 = 7,200,000 ms; onResume imports again only after more than this has
     * passed since lastImportTime.
     */
    private static final long MIN_IMPORT_INTERVAL = 2 * 60 * 60 * 1000; // 2小时的最小间隔时间

    // 视图组件
    private RecyclerView rvDateGroup;
    /**
     * rvPending and rvReceived are created in code when their view is shown, so each stays null
     * until then.
     */
    private RecyclerView rvPending;
    private RecyclerView rvReceived;

    // 适配器
    private DateGroupAdapter dateGroupAdapter;
    /**
     * Replaced by a new instance whenever its view is rebuilt; the load methods create one
     * themselves only while it is still null.
     */
    private PendingExpressAdapter pendingAdapter;
    private ReceivedExpressAdapter receivedAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 初始化视图
        btnReceived = findViewById(R.id.btn_received);
        contentContainer = findViewById(R.id.content_container);
        btnSwitch = findViewById(R.id.btn_switch);
        btnImport = findViewById(R.id.btn_import);

        // 初始化主RecyclerView
        initViews();

        // Listeners are attached here, and the show methods they call rely on rvDateGroup, which
        // initViews has already set.
        setUpClick();
        //查看是否有权限读取短信
        checkSmsPermission();

        // Assigned before the restore branch below, because that branch starts load threads that
        // call the DAO.
        expressItemDao = ExpressItemDao.getInstance(getApplicationContext());
        //启动AlarmService
        startAlarmService();

        // VIEW_PENDING and VIEW_RECEIVED reopen their own views here. Any other stored value,
        // including none, shows the grouped list.
        String lastView = SharedPreferencesUtil.getLastView(this);
        // Only the grouped branch loads directly here; the other two views load through their show
        // methods.
        if (VIEW_PENDING.equals(lastView)) {
            showPendingExpressView();
        } else if (VIEW_RECEIVED.equals(lastView)) {
            showReceivedExpressView();
        } else {
            loadDataFromDb();
        }
    }
    /**
     * Each list button shows its view and then saves the choice; the import button goes through
     * the permission check instead of importing directly.
     */
    private void setUpClick() {
        //维护按钮，进入维护界面
        findViewById(R.id.btn_set).setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SettingsMenuActivity.class);
            startActivity(intent);
        });
        //待收快递显示
        findViewById(R.id.btn_pending).setOnClickListener(v -> {
            showPendingExpressView();
            SharedPreferencesUtil.saveLastView(this, VIEW_PENDING);
        });
        //已收快递显示
        btnReceived.setOnClickListener(v -> {
            showReceivedExpressView();
            SharedPreferencesUtil.saveLastView(this, VIEW_RECEIVED);
        });
        //切换按钮
        btnSwitch.setOnClickListener(v -> {
            showGroupedExpressView();
            SharedPreferencesUtil.saveLastView(this, VIEW_GROUPED);
        });
        findViewById(R.id.btn_me).setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
            startActivity(intent);
        });

        //导入短信按钮
        btnImport.setOnClickListener(v -> checkSmsReadPermission());
    }


    //显示已收快递
    private void showReceivedExpressView() {

        // 移除内容容器中除第一个子视图外的所有视图
        if (contentContainer.getChildCount() > 1) {
            contentContainer.removeViews(1, contentContainer.getChildCount() - 1);
        }

        // 隐藏分组列表
        rvDateGroup.setVisibility(View.GONE);
        // The switch button is the way back to the grouped list, and import is offered only from
        // the grouped view.
        btnSwitch.setVisibility(View.VISIBLE);
        btnImport.setVisibility(View.GONE);
        // 清空已有视图
        contentContainer.removeAllViews();

        // 重新添加分组列表RecyclerView
        contentContainer.addView(rvDateGroup);

        // 添加已领取快递RecyclerView
        LinearLayout receivedLayout = new LinearLayout(this);
        receivedLayout.setOrientation(LinearLayout.VERTICAL);
        receivedLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));


        // A new RecyclerView and adapter are built on every call, and rvDateGroup is re-added
        // first so it is child 0, the child the other show methods keep when they trim the
        // container.
        rvReceived = new RecyclerView(this);
        rvReceived.setLayoutManager(new LinearLayoutManager(this));
        receivedLayout.addView(rvReceived);
        contentContainer.addView(receivedLayout);

        // 初始化适配器并加载数据
        receivedAdapter = new ReceivedExpressAdapter(new ArrayList<>());
        rvReceived.setAdapter(receivedAdapter);
        // The adapter starts empty; loadReceivedData fills it asynchronously.
        loadReceivedData();
    }

    /**
     * 加载已签收快递数据
     */
    private void loadReceivedData() {
        // The DAO query runs on a plain thread and the adapter is touched only inside
        // runOnUiThread; onResume also calls this for the received view, which updates the
        // existing adapter in place.
        new Thread(() -> {
            List<ExpressItem> receivedItems = expressItemDao.getAllReceivedByReceivedDateDesc();
            runOnUiThread(() -> {
                if (receivedAdapter == null) {
                    receivedAdapter = new ReceivedExpressAdapter(receivedItems);
                    rvReceived.setAdapter(receivedAdapter);
                } else {
                    receivedAdapter.updateItems(receivedItems);
                }
            });
        }).start();
    }


    //待取快递
    private void showPendingExpressView() {

        // 移除内容容器中除第一个子视图外的所有视图
        if (contentContainer.getChildCount() > 1) {
            // After trimming, the container holds at most one child, so the check below rebuilds
            // the pending layout whenever child 0 exists.
            contentContainer.removeViews(1, contentContainer.getChildCount() - 1);
        }
        // 隐藏分组列表
        rvDateGroup.setVisibility(View.GONE);
        btnSwitch.setVisibility(View.VISIBLE);
        btnImport.setVisibility(View.GONE);
        // 添加待签收快递RecyclerView
        if (contentContainer.getChildCount() == 1) {
            LinearLayout pendingLayout = new LinearLayout(this);
            pendingLayout.setOrientation(LinearLayout.VERTICAL);
            pendingLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));

            rvPending = new RecyclerView(this);
            // Height 0 with weight 1 lets the list take the space the button below leaves, which
            // keeps the button visible at the bottom.
            rvPending.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1.0f
            ));
            rvPending.setLayoutManager(new LinearLayoutManager(this));
            pendingLayout.addView(rvPending);


            // 创建确认签收按钮
            Button btnConfirmSign = new Button(this);
            btnConfirmSign.setText("确认签收");
            btnConfirmSign.setOnClickListener(v -> confirmSign());
            pendingLayout.addView(btnConfirmSign);

            contentContainer.addView(pendingLayout);

            // 初始化适配器
            pendingAdapter = new PendingExpressAdapter(new ArrayList<>());
            // Replaces any earlier pendingAdapter, so selections made before the view was rebuilt
            // are dropped.
            rvPending.setAdapter(pendingAdapter);
        }

        // 加载待签收快递数据
        loadPendingData();
    }

    /**
     * 加载待签收快递数据
     */
    private void loadPendingData() {
        // Also called from onResume, from the broadcast receiver and after confirmSign; if the
        // pending view was never built, pendingAdapter and rvPending are both null and the result
        // is ignored.
        new Thread(() -> {
            List<ExpressItem> allPending = expressItemDao.getAllUnreceived();
            runOnUiThread(() -> {
                if (pendingAdapter == null) {
                    // 待签收列表尚未创建时不处理
                    if (rvPending != null) {
                        pendingAdapter = new PendingExpressAdapter(allPending);
                        rvPending.setAdapter(pendingAdapter);
                    }
                } else {
                    pendingAdapter.updateItems(allPending);
                }
            });
        }).start();
    }


    /**
     * 确认签收选中的快递
     */
    private void confirmSign() {
        // There is nothing to sign until the pending view has created an adapter.
        if (pendingAdapter == null) {
            return;
        }

        // 获取选中的项目
        List<Long> selectedIds = pendingAdapter.getSelectedIds();
        // An empty selection shows a prompt and starts no thread.
        if (selectedIds.isEmpty()) {
            Toast.makeText(MainActivity.this, "请选择要签收的快递", Toast.LENGTH_SHORT).show();
            return;
        }

        // The update runs on a worker thread with the ids captured before it started, and the
        // toast count is that list's size.
        new Thread(() -> {
            // 批量更新为已签收状态
            expressItemDao.bulkUpdateReceivedStatus(selectedIds, true);

            // loadPendingData is asynchronous, so clearSelections here runs before the refreshed
            // list arrives.
            runOnUiThread(() -> {
                Toast.makeText(MainActivity.this, "已签收" + selectedIds.size() + "个快递", Toast.LENGTH_SHORT).show();
                // 重新加载待签收数据
                loadPendingData();
                // 清空选择
                pendingAdapter.clearSelections();

            });
        }).start();
    }

    //显示快递列表
    private void showGroupedExpressView() {
        // 移除内容容器中除第一个子视图外的所有视图
        if (contentContainer.getChildCount() > 1) {
            // Keeps only child 0, which after showReceivedExpressView is rvDateGroup.
            contentContainer.removeViews(1, contentContainer.getChildCount() - 1);
        }
        rvDateGroup.setVisibility(View.VISIBLE);
        btnSwitch.setVisibility(View.GONE);
        // Uses the groups from the last load for now; loadDataFromDb sets this visibility again
        // once fresh data arrives.
        btnImport.setVisibility(dateGroups.isEmpty() ? View.VISIBLE : View.GONE);

        // 重新加载数据
        loadDataFromDb();

        // 保存视图状态
        SharedPreferencesUtil.saveLastView(this, VIEW_GROUPED);
    }


    /**
     * 启动AlarmService服务
     */
    private void startAlarmService() {
        Intent serviceIntent = new Intent(this, AlarmService.class);
        // Runs on every onCreate, so each new activity instance sends another start request to
        // AlarmService.
        startService(serviceIntent);
    }

    //导入短信之前先检查权限
    private void checkSmsReadPermission() {
        // With permission already granted the import starts at once; otherwise only the request
        // dialog is shown and nothing is imported here.
        if (ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{Manifest.permission.READ_SMS},
                    SMS_READ_PERMISSION_CODE);
        } else {
            importExpressFromSMS();
        }
    }

    /**
     * 检查短信读取权限
     */
    private void checkSmsPermission() {
        // Requests both permissions together when either one is missing; this check never starts
        // an import.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS},
                    SMS_READ_PERMISSION_CODE);
        }
    }

    //从数据库中读取数据
    private void loadDataFromDb() {
        // groupItemsByDate changes dateGroups on the UI thread, the same thread the adapter reads
        // it on.
        new Thread(() -> {
            List<ExpressItem> allItems = expressItemDao.getAll();
            runOnUiThread(() -> {
                groupItemsByDate(allItems);
                // 如果数据为空，显示导入按钮
                btnImport.setVisibility(dateGroups.isEmpty() ? View.VISIBLE : View.GONE);

                if (dateGroupAdapter == null) {
                    // The first load creates the adapter and its click listener; later loads only
                    // notify it.
                    initAdapter();
                } else {
                    dateGroupAdapter.notifyDataSetChanged();
                }
            });
        }).start();
    }

    //解析所有短信
    private void importExpressFromSMS() {
        new Thread(() -> {
            // 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, which fits in an int, so the product does
            // not overflow before it is subtracted from the long timestamp.
            long sevenDaysAgo = System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000;
            Uri uri = Uri.parse("content://sms/inbox");
            // Reads only body and date from the inbox, limited to messages newer than the cutoff
            // and ordered newest first; the cutoff goes in as a selection argument.
            Cursor cursor = getContentResolver().query(
                    uri,
                    new String[]{"body", "date"},
                    "date > ?",
                    new String[]{String.valueOf(sevenDaysAgo)},
                    "date DESC"
            );

            List<ExpressItem> newItems = new ArrayList<>();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
                    ExpressItem item = parseSmsMessage(body);
                    // Messages that parseSmsMessage rejects are skipped; each kept item takes its
                    // date from the SMS timestamp and keeps the full body.
                    if (item != null) {
                        item.setDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
                        item.setRawSms(body);
                        newItems.add(item);
                    }
                }
                cursor.close();
            }

            // 插入新数据到数据库
            if (!newItems.isEmpty()) {
                // Only a non-empty result reaches the DAO, and only then is the grouped list
                // reloaded on the UI thread.
                expressItemDao.bulkInsert(newItems);
                runOnUiThread(this::loadDataFromDb);
            }
        }).start();
    }

    /**
     * 解析消息
     *
     * @param smsBody 信息内容
     * @return ExpressItem信息
     */
    private ExpressItem parseSmsMessage(String smsBody) {
        String company = ExpressUtil.extractCompany(this, smsBody, "");
        // Without a recognised company the message is not treated as a parcel notice.
        if (company == null) {
            return null;
        }
        String pickupCode = ExpressUtil.extractCode(smsBody);
        // The code must be 4 to 10 characters inclusive: a 3-character or an 11-character code
        // rejects the whole message.
        if (pickupCode == null || pickupCode.length() < 4 || pickupCode.length() > 10) {
            return null;
        }

        // The address is not checked; whatever extractAddress returns is stored.
        String address = ExpressUtil.extractAddress(this, smsBody);

        return new ExpressItem(address, pickupCode, company);
    }



    //将所有数据安日期进行分组
    private void groupItemsByDate(List<ExpressItem> allItems) {
        // Cleared in place so the adapter keeps reading the same list object.
        dateGroups.clear();
        // 按日期分组
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Keys use the default locale and time zone, so items are bucketed by local calendar day.
        Map<String, List<ExpressItem>> groupedItems = new HashMap<>();

        for (ExpressItem item : allItems) {
            String dateKey = dateFormat.format(item.getDate());
            groupedItems.computeIfAbsent(dateKey, k -> new ArrayList<>()).add(item);
        }

        // 转换为DateGroup列表并按日期降序排序
        for (String date : groupedItems.keySet()) {
            dateGroups.add(new DateGroup(date, groupedItems.get(date)));
        }
        // HashMap iteration order is unspecified, so the groups are sorted afterwards; the
        // yyyy-MM-dd keys are zero-padded, so comparing them as strings in reverse puts the newest
        // day first.
        Collections.sort(dateGroups, (o1, o2) -> o2.getDate().compareTo(o1.getDate()));
    }

    @Override
    protected void onResume() {
        // Registration here pairs with unregistration in onPause, so the receiver reloads only
        // while the activity is in the foreground.
        super.onResume();
        // 注册广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(
                updateReceiver,
                new IntentFilter("ACTION_EXPRESS_UPDATE")
        );

        // 检查是否已经获得了短信读取权限，并且距离上次导入短信已经超过最小间隔时间
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
            long currentTime = System.currentTimeMillis();
            // With lastImportTime at 0 the difference is the whole current epoch time, far above
            // 7,200,000, so the first check always passes.
            if (currentTime - lastImportTime > MIN_IMPORT_INTERVAL) {
                importExpressFromSMS();
                lastImportTime = currentTime;
            }
        }

        String lastView = SharedPreferencesUtil.getLastView(this);
        // The grouped view is not reloaded here; it is refreshed by imports, by the broadcast
        // receiver and by the show methods.
        switch (lastView) {
            case VIEW_RECEIVED:
                loadReceivedData();
                break;
            case VIEW_PENDING:
                loadPendingData();
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 取消注册广播接收器
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
    }

    // 广播接收器，用于接收数据更新通知
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both lists are reloaded whichever view is showing; the pending reload changes
            // nothing on screen when the pending list was never built.
            loadDataFromDb();
            loadPendingData();
        }
    };

    /**
     * 初始化控件
     */
    private void initViews() {
        // rvDateGroup comes from the layout and is the only list the show methods do not recreate.
        rvDateGroup = findViewById(R.id.rvDateGroup);
        rvDateGroup.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        dateGroupAdapter = new DateGroupAdapter(dateGroups);
        rvDateGroup.setAdapter(dateGroupAdapter);

        // 设置分组点击事件
        dateGroupAdapter.setOnGroupClickListener(position -> {
            // Toggling the expanded flag changes the DateGroup inside the shared list and redraws
            // only that row.
            DateGroup group = dateGroups.get(position);
            group.setExpanded(!group.isExpanded());
            dateGroupAdapter.notifyItemChanged(position);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 释放数据库资源
        if (expressItemDao != null) {
            // expressItemDao is null here only if onCreate did not reach its assignment.
            expressItemDao.closeDB();
        }
    }
}
