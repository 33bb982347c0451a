/*
 * Shows VIP price plans for the rename feature and starts a WeChat Pay order for the chosen one.
 * onCreate registers the payment API, builds an empty PriceListAdapter with row 0 selected, and
 * asks PriceApi for plans with this activity as callback. onSuccess and onFailure post to the main
 * thread and either fill the list or show a toast. The purchase button sends the selected row's
 * billing cycle as an OrderInfoReq to URL.CREATE_ORDER. onPaymentParamsReceived turns the parsed
 * OrderInfoRes into a PayReq if WeChat is installed.
 */
package com.jalvator.express;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.adapter.PriceListAdapter;
import com.jalvator.express.enmus.PriceCode;
import com.jalvator.express.serverenity.OrderInfoReq;
import com.jalvator.express.serverenity.OrderInfoRes;
import com.jalvator.express.serverenity.RenamePriceRes;
import com.jalvator.express.util.Constant;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.URL;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class VipActivity extends AppCompatActivity implements PriceApi.PriceCallback{
    private ImageView btnBack;
    private PriceListAdapter adapter;
    private ListView listView;
    private IWXAPI wxApi;


    private Button btnPurchase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        // 初始化微信支付API
        wxApi = WXAPIFactory.createWXAPI(this, Constant.appId);
        // Constant.appId is also sent in the order request and set on every PayReq, so one value
        // ties all three together.
        wxApi.registerApp(Constant.appId); // 注册到微信

        btnBack = findViewById(R.id.btnBack);
        btnPurchase = findViewById(R.id.btnPurchase); // btnPurchase用于发起支付

        //初始化价格
        PriceApi.init(getApplicationContext());
        listView = findViewById(R.id.price_view);
        // Starts with no data; onSuccess replaces it through updateData.
        adapter = new PriceListAdapter(this, null);
        listView.setAdapter(adapter);
        // 设置点击监听
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // A tap only moves the selection; payment waits for the purchase button.
            adapter.setSelectedPosition(position);
        });

        // 默认选中第一条
        adapter.setSelectedPosition(0);

        // 返回按钮点击事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击支付按钮
        btnPurchase.setOnClickListener(v -> {
            int selectedIndex = adapter.getSelectedPosition();

            // -1 is the adapter's no-selection value; only then is the toast shown.
            if (selectedIndex != -1) {
                // 从服务器获取支付参数
                getPaymentParamsFromServer(selectedIndex);
            } else {
                Toast.makeText(this, "请选择VIP套餐", Toast.LENGTH_SHORT).show();
            }
        });

        loadPriceData();
    }

    private void getPaymentParamsFromServer(int selectedIndex) {
        // The request carries just the app id, a fixed biz code and this cycle; no price is sent
        // from the client.
        String billingCycle = adapter.getItem(selectedIndex).getBillingCycle();

        OrderInfoReq orderInfoReq = new OrderInfoReq();
        orderInfoReq.setAppId(Constant.appId);
        orderInfoReq.setBizCode("VIP_RENAME");
        orderInfoReq.setBillingCycle(billingCycle);

        String json = JsonUtil.toJson(orderInfoReq);
        // Callbacks arrive off the main thread, hence every Toast and payment step goes through
        // runOnUiThread.
        HttpUtils.asyncPost(URL.CREATE_ORDER, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(VipActivity.this, "下单失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String resStr = response.body().string();
                    try {

                        OrderInfoRes orderInfoRes = JsonUtil.fromJson(resStr,OrderInfoRes.class);

                         // 在主线程拉起微信支付
                        runOnUiThread(() -> onPaymentParamsReceived(Constant.appId, orderInfoRes.getPartnerId(),orderInfoRes.getPrepayId(),"Sign=WXPay", orderInfoRes.getTimestamp(), orderInfoRes.getNoncestr(), orderInfoRes.getSign()));
                    } catch (Exception e) {
                        runOnUiThread(() -> Toast.makeText(VipActivity.this, "解析订单响应失败", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // Closing releases the connection; the status code stays readable afterwards
                    // for the toast.
                    response.close();
                    runOnUiThread(() -> Toast.makeText(VipActivity.this, "下单失败: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * 收到服务端返回的支付参数，拉起微信支付
     */
    private void onPaymentParamsReceived(String appId,String partnerId, String prepayId,String packageValue,
                                         String timeStamp, String nonceStr, String sign) {
         // 检查微信是否安装
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

         // 创建支付请求对象
        PayReq request = new PayReq();
         // 填充请求参数
        request.appId = appId;           // 微信开放平台App ID
        request.partnerId = partnerId;   // 商户号
        request.prepayId = prepayId;    // 预支付交易会话ID
        request.packageValue = packageValue; // 扩展字段，固定值"Sign=WXPay"
        request.timeStamp = timeStamp;   // 时间戳
        request.nonceStr = nonceStr;   // 随机字符串
        request.sign = sign;           // 签名

        // 发起微信支付请求
        wxApi.sendReq(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void navigateToSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        // 添加 Flags 清除设置页之上的页面（可选）
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish(); // 关闭当前 VipActivity
    }

    private void loadPriceData() {
        // The RENAME price code selects which plans come back; the answer arrives through
        // onSuccess or onFailure below.
        PriceApi.getPricePlans(PriceCode.RENAME.getCode(), this);
    }

    @Override
    public void onSuccess(RenamePriceRes response) {
        runOnUiThread(() -> {
            // A business failure shows its biz code and leaves the list as it was.
            if(response.isSuccess()) {
                Log.i("会员列表返回报文", JsonUtil.toJson(response.getList()));
                adapter.updateData(response.getList());
            } else {
                Toast.makeText(this, "业务处理失败: " + response.getBizCode(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onFailure(String error) {
        // The error text from PriceApi is shown as given.
        runOnUiThread(() -> {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        });
    }
}
