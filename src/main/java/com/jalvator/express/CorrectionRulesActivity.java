/*
 * Manages two lists of correction rules, address rules and courier company rules, which are kept
 * in shared preferences and shown in two list views. Rules are loaded once into in-memory lists
 * that back the adapters. Each add or delete writes to preferences, changes the list in place,
 * refreshes the view and then sends both lists, de-duplicated, to the DAO. One selection spans
 * both lists: tapping a row in one list clears the other, and the delete button acts on the row
 * tapped last.
 */
package com.jalvator.express;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.dao.ExpressItemDao;
import com.jalvator.express.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CorrectionRulesActivity extends AppCompatActivity {
    private ListView lvAddressRules, lvCompanyRules;
    private Button btnDelete;
    private List<String> addressRules, companyRules;
    private RuleAdapter addressAdapter, companyAdapter;
    /**
     * Names the list that holds the selection, "address" or "company"; null means nothing is
     * selected. The delete action reads this together with the position below.
     */
    private String currentSelectedType = null;
    /**
     * Index of the selected row within the list named above; -1 means none, and it is reset to -1
     * after every delete.
     */
    private int currentSelectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_correction_rules);

        lvAddressRules = findViewById(R.id.lv_address_rules);
        lvCompanyRules = findViewById(R.id.lv_company_rules);
        btnDelete = findViewById(R.id.btnDelete);
        // The adapters must exist before the click listeners set up next call into them.
        loadRules();

        setupListSelection();
        btnDelete.setOnClickListener(v -> deleteSelectedRule());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
    }

    /**
     * Copies each preference set into an ArrayList so rows can be addressed by index, with row
     * order being whatever order the returned set iterates in. ArrayAdapter keeps the list it is
     * given, so later add and remove calls on these lists show in the views once the adapter is
     * notified.
     */
    private void loadRules() {
        Set<String> addressSet = SharedPreferencesUtil.getAddressRules(this);
        Set<String> companySet = SharedPreferencesUtil.getCompanyRules(this);

        addressRules = new ArrayList<>(addressSet);
        companyRules = new ArrayList<>(companySet);

        addressAdapter = new RuleAdapter(this, addressRules);
        companyAdapter = new RuleAdapter(this, companyRules);

        lvAddressRules.setAdapter(addressAdapter);
        lvCompanyRules.setAdapter(companyAdapter);
    }

    private void setupListSelection() {

        // Both listeners keep at most one checked row across the two lists: selecting here clears
        // the other adapter and overwrites the type and position fields to match.
        lvAddressRules.setOnItemClickListener((parent, view, position, id) -> {
            addressAdapter.setSelectedPosition(position);
            companyAdapter.clearSelection();
            currentSelectedType = "address";
            currentSelectedPosition = position;
        });


        lvCompanyRules.setOnItemClickListener((parent, view, position, id) -> {
            companyAdapter.setSelectedPosition(position);
            addressAdapter.clearSelection();
            currentSelectedType = "company";
            currentSelectedPosition = position;
        });
    }

    private void deleteSelectedRule() {
        // Either value alone marks no selection, so a row must be tapped before the confirmation
        // dialog opens.
        if (currentSelectedType == null || currentSelectedPosition == -1) {
            Toast.makeText(this, "请先选择规则", Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("删除规则")
                .setMessage("确定要删除此规则吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    if (currentSelectedType.equals("address")) {
                        // The preference entry is removed by its rule text, which is read before
                        // the list entry at that index is gone. currentSelectedPosition is an int,
                        // so remove picks the index overload rather than remove(Object).
                        SharedPreferencesUtil.removeAddressRule(this, addressRules.get(currentSelectedPosition));
                        addressRules.remove(currentSelectedPosition);
                        // Removing from the list does not notify the adapter, so clearSelection
                        // both unchecks the row and triggers the refresh.
                        addressAdapter.clearSelection();
                    } else {
                        SharedPreferencesUtil.removeCompanyRule(this, companyRules.get(currentSelectedPosition));
                        companyRules.remove(currentSelectedPosition);
                        companyAdapter.clearSelection();
                    }
                    applyRulesToDatabase();
                    // Clearing both fields makes a second tap on delete ask for a new selection
                    // instead of reusing an index that may now point to another rule or past the
                    // end.
                    currentSelectedType = null;
                    currentSelectedPosition = -1;
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void onAddAddressRule(View view) {
        showAddRuleDialog(true);
    }

    public void onAddCompanyRule(View view) {
        showAddRuleDialog(false);
    }

    private void showAddRuleDialog(boolean isAddressRule) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(isAddressRule ? "添加地址规则" : "添加快递公司规则");

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_add_rule, null);
        EditText etRule = dialogView.findViewById(R.id.et_rule);
        builder.setView(dialogView);

        builder.setPositiveButton("保存", (dialog, which) -> {
            // Input is trimmed, so text of only spaces counts as empty and gets a toast instead of
            // being saved.
            String newRule = etRule.getText().toString().trim();
            if (!newRule.isEmpty()) {
                // 保存规则到SharedPreferences
                if (isAddressRule) {
                    SharedPreferencesUtil.saveAddressRule(this, newRule);
                    // The rule is appended to the end of the list whether or not it is already
                    // there; repeats are dropped only when the lists are copied for the database.
                    addressRules.add(newRule);
                    addressAdapter.notifyDataSetChanged();
                } else {
                    SharedPreferencesUtil.saveCompanyRule(this, newRule);
                    companyRules.add(newRule);
                    companyAdapter.notifyDataSetChanged();
                }
                applyRulesToDatabase();

            } else {
                Toast.makeText(this, "规则不能为空", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }


    /**
     * Both lists are passed every time, whichever one changed. Each goes through a HashSet, so
     * ["a", "b", "a"] becomes two entries ordered by the set, not the screen. Both callers run on
     * the UI thread, and the toast shows once the DAO call returns.
     */
    private void applyRulesToDatabase() {
        // 去重
        Set<String> conditionAddress = new HashSet<>(addressRules);
        Set<String> conditionCompany = new HashSet<>(companyRules);
        List<String> addressList = new ArrayList<>(conditionAddress);
        List<String> companyList = new ArrayList<>(conditionCompany);
        ExpressItemDao.getInstance(this).applyCorrectionRules(addressList, companyList);
        Toast.makeText(this, "规则已应用并更新数据库", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows each rule next to a radio button. The selected index is held here, not in the
     * ListView, so the buttons only show the selection.
     */
    private class RuleAdapter extends ArrayAdapter<String> {
        private int selectedPosition = -1; // 记录选中的位置

        public RuleAdapter(CorrectionRulesActivity context, List<String> rules) {
            super(context, R.layout.list_item_rule, rules);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_rule, parent, false);
            }
            String item = getItem(position);
            TextView tvRule = convertView.findViewById(R.id.tv_rule);
            RadioButton rbRule = convertView.findViewById(R.id.radioButton);
            tvRule.setText(item);
            // The checked state is set on every bind, true or false, because a recycled
            // convertView may still carry the check of the row it showed before; -1 matches no
            // row.
            rbRule.setChecked(position == selectedPosition); // 设置选中状态
            return convertView;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
            notifyDataSetChanged(); // 通知改变
        }

        public void clearSelection() {
            selectedPosition = -1;
            notifyDataSetChanged(); // 通知改变
        }
    }

}
