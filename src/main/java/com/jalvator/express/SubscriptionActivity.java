/*
 * Lets the user choose a monthly, quarterly or yearly plan, pay for it through WeChat Pay, and see
 * membership state fetched from a server. Radio listeners keep selectedPlan and selectedPrice in
 * step with the checked option. The pay button posts both to an order endpoint, and a successful
 * reply's data object becomes a PayReq on the main thread. onCreate also fetches member status,
 * which updateMemberStatus writes into two text views. Both requests finish on OkHttp background
 * threads and return to the main thread with runOnUiThread before touching views.
 */
package com.jalvator.express;

import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends AppCompatActivity {

    /**
     * The same id both creates and registers the API instance used by launchWxPay.
     */
    private static final String APP_ID = "你的微信APP_ID";
    /**
     * Content type of the order request body built in startPayment.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private IWXAPI wxApi;
    private RadioButton monthlyRadio;
    private RadioButton quarterlyRadio;
    private RadioButton yearlyRadio;
    private Button payButton;
    private TextView memberStatus;
    private TextView expiryDate;

    /**
     * Start values equal those the monthly listener writes, so paying without touching any radio
     * sends "monthly" at 9.9.
     */
    private String selectedPlan = "monthly"; // 默认月度会员
    private double selectedPrice = 9.9;
    private final OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        // 初始化微信API
        wxApi = WXAPIFactory.createWXAPI(this, APP_ID);
        wxApi.registerApp(APP_ID);

        // 初始化视图
        monthlyRadio = findViewById(R.id.monthly_radio);
        quarterlyRadio = findViewById(R.id.quarterly_radio);
        yearlyRadio = findViewById(R.id.yearly_radio);
        payButton = findViewById(R.id.pay_button);
        memberStatus = findViewById(R.id.member_status);
        expiryDate = findViewById(R.id.expiry_date);

        // 设置事件监听
        findViewById(R.id.btn_back).setOnClickListener(v -> finish());

        // Only the checked event writes; the unchecked event from the previous option is ignored
        // because the newly checked button's own listener sets both fields.
        monthlyRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedPlan = "monthly";
                selectedPrice = 9.9;
            }
        });

        quarterlyRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedPlan = "quarterly";
                selectedPrice = 25.9;
            }
        });

        yearlyRadio.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedPlan = "yearly";
                selectedPrice = 69.9;
            }
        });

        payButton.setOnClickListener(v -> startPayment());

        // 加载会员状态
        loadMemberStatus();
    }

    /**
     * Sends plan, price and user id as JSON; example: with quarterly checked the body carries plan
     * "quarterly" and price 25.9.
     */
    private void startPayment() {
        // 创建请求数据
        JSONObject json = new JSONObject();
        try {
            json.put("plan", selectedPlan);
            json.put("price", selectedPrice);
            json.put("user_id", "test_user_123"); // 实际应用中替换为真实用户ID
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder()
                .url("http://your-server.example/api/create_wxpay_order")
                .post(body)
                .build();

        // enqueue returns at once; the callbacks run on a background thread, so UI work goes
        // through runOnUiThread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    Toast.makeText(SubscriptionActivity.this,
                            "网络错误", Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status, success false, or a parse or key error shows nothing to the
                // user; only exceptions are printed.
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body once, so the body cannot be read again
                        // afterwards.
                        JSONObject responseJson = new JSONObject(response.body().string());
                        if (responseJson.getBoolean("success")) {
                            JSONObject data = responseJson.getJSONObject("data");

                            // 调起微信支付
                            runOnUiThread(() -> launchWxPay(data));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Copies seven keys of data into a PayReq; a missing key throws before sendReq, so no partly
     * filled request is sent.
     */
    private void launchWxPay(JSONObject data) {
        try {
            PayReq request = new PayReq();
            request.appId = data.getString("appid");
            request.partnerId = data.getString("partnerid");
            request.prepayId = data.getString("prepayid");
            request.packageValue = data.getString("package");
            request.nonceStr = data.getString("noncestr");
            request.timeStamp = data.getString("timestamp");
            request.sign = data.getString("sign");

            wxApi.sendReq(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same fixed user id as startPayment.
     */
    private void loadMemberStatus() {
        Request request = new Request.Builder()
                .url("http://your-server.example/api/member_status?user_id=test_user_123")
                .build();

        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 静默失败
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        JSONObject responseJson = new JSONObject(response.body().string());
                        if (responseJson.getBoolean("success")) {
                            JSONObject data = responseJson.getJSONObject("data");

                            runOnUiThread(() -> {
                                try {
                                    updateMemberStatus(
                                            data.getString("plan"),
                                            data.getString("expiry_date"),
                                            data.getBoolean("is_active"));
                                } catch (JSONException e) {
                                    // This lambda runs later on the main thread after the outer
                                    // try has finished, so the outer catch does not cover this
                                    // rethrown exception.
                                    throw new RuntimeException(e);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * An unknown plan code leaves planName empty, so the status line ends after the colon while
     * the expiry is still shown as received.
     */
    private void updateMemberStatus(String plan, String expiry, boolean isActive) {
        if (isActive) {
            String planName = "";
            switch (plan) {
                case "monthly":
                    planName = "月度会员";
                    break;
                case "quarterly":
                    planName = "季度会员";
                    break;
                case "yearly":
                    planName = "年度会员";
                    break;
            }
            memberStatus.setText("当前状态: " + planName);
            expiryDate.setText("到期时间: " + expiry);
        } else {
            memberStatus.setText("当前状态: 非会员");
            expiryDate.setText("到期时间: -");
        }
    }
}
