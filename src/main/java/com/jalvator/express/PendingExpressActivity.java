/*
 * Lists parcels not yet received, lets the user tick some and marks them received, and closes
 * itself once none remain. The DAO query runs on a new thread and the adapter is created on the UI
 * thread, so adapter stays null until the first load finishes. The confirm button updates the
 * selected ids in the background, then reloadData queries again and passes the new items to the
 * existing adapter.
 */
package com.jalvator.express;

import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvator.express.adapter.PendingExpressAdapter;
import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.enity.ExpressItem;

import java.util.List;

public class PendingExpressActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private Button btnConfirm;
    private PendingExpressAdapter adapter;
    private ExpressItemDao expressItemDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_express);

        // 初始化 DAO
        expressItemDao = ExpressItemDao.getInstance(getApplicationContext());

        // 初始化视图
        recyclerView = findViewById(R.id.rvPendingExpress);
        btnConfirm = findViewById(R.id.btn_confirm);

        // 设置 RecyclerView
        setupRecyclerView();

        // 设置按钮点击事件
        setupButton();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 从数据库加载未签收的快递数据
        new Thread(() -> {
            List<ExpressItem> unreceivedItems = expressItemDao.getAllUnreceived();
            runOnUiThread(() -> {
                adapter = new PendingExpressAdapter(unreceivedItems);
                recyclerView.setAdapter(adapter);

                // 如果没有待签收快递，显示提示
                if (unreceivedItems.isEmpty()) {
                    Toast.makeText(PendingExpressActivity.this, "没有待签收的快递", Toast.LENGTH_SHORT).show();
                    // An empty first load shows the toast and finishes at once, before the user
                    // can press confirm.
                    finish();
                }
            });
        }).start();
    }

    private void setupButton() {
        btnConfirm.setOnClickListener(v -> {
            if (adapter == null) {
                return; // 列表尚未加载完成
            }
            // 获取选中的快递IDs
            List<Long> selectedIds = adapter.getSelectedIds();

            if (selectedIds.isEmpty()) {
                Toast.makeText(PendingExpressActivity.this, "请选择要签收的快递", Toast.LENGTH_SHORT).show();
                return;
            }

            // 更新数据库中快递的状态为已签收
            new Thread(() -> {
                // The ids are captured at click time, and the count in the toast is that list's
                // size, not a count of rows the DAO changed.
                expressItemDao.bulkUpdateReceivedStatus(selectedIds, true);
                runOnUiThread(() -> {
                    Toast.makeText(PendingExpressActivity.this,
                            "已标记" + selectedIds.size() + "个快递为已签收",
                            Toast.LENGTH_SHORT).show();
                    // reloadData relies on adapter being set, which the null check at the start of
                    // this listener ensures.
                    reloadData();
                });
            }).start();
        });
    }

    private void reloadData() {
        new Thread(() -> {
            List<ExpressItem> unreceivedItems = expressItemDao.getAllUnreceived();
            runOnUiThread(() -> {
                // The same adapter receives the new items instead of being recreated.
                adapter.updateItems(unreceivedItems);

                // 如果没有待签收快递，自动关闭Activity
                if (unreceivedItems.isEmpty()) {
                    Toast.makeText(PendingExpressActivity.this, "没有待签收的快递", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }).start();
    }

}
