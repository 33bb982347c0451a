/*
 * Scans codes with a ZXing view and posts each decoded text, together with a plot code read from
 * the "config" preferences, to the server as a car record request. The camera starts only once the
 * camera permission is confirmed, and a refusal closes the screen. A decode pauses the scanner.
 * The server's verdict goes back to the caller as a result intent and the screen closes, while a
 * network failure or an HTTP error status resumes scanning for another try. Lifecycle callbacks
 * pause and resume the view so the camera runs only while the screen is in front.
 */
package com.jalvator.express;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.jalvator.express.serverenity.CarRecordReq;
import com.jalvator.express.serverenity.CarRecordRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class CustomCameraScannerActivity extends AppCompatActivity {

    private DecoratedBarcodeView barcodeView;
    private SharedPreferences preferences;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1001;
    /**
     * Local record of the torch state; it starts off and flips on each toggle, since the view is
     * told on or off explicitly.
     */
    private boolean isTorchOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera_scanner);
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        // 初始化ZXing扫描视图
        barcodeView = findViewById(R.id.barcode_scanner_view);
        // 设置扫描回调
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override

            public void barcodeResult(BarcodeResult result) {
                String resultText = result.getText();
                // Empty decodes are ignored and scanning simply continues.
                if (!resultText.isEmpty()) {
                    // 结果不为空时验证车辆
                    verifyCar(resultText);
                }
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {

            }
        });

        //检查拍照权限
        checkCameraPermission();
    }

    private void verifyCar(String urlDecode) {
        // Continuous decoding would report the same code again while the request is pending.
        // Pausing first gives one request per scan until a failure path resumes the view.
        barcodeView.pause();
        String plotCode = PlotCodeManager.getCode(preferences);
        CarRecordReq req = new CarRecordReq();
        req.setUrlDecode(urlDecode);
        // The stored plot code must parse as a decimal long; a null or non-numeric value makes
        // Long.valueOf throw NumberFormatException before any request is sent.
        req.setPlotCode(Long.valueOf(plotCode));
        String js = JsonUtil.toJson(req);
        // 异步发送JSON数据
        HttpUtils.asyncPost(URL.ADD_CAR_RECORD, js, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("verifyCar", "验证车辆失败", e);
                // The view call is posted to the UI thread because this callback may run on the
                // HTTP client's thread.
                runOnUiThread(() -> barcodeView.resume());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String resString = response.body().string();
                    Log.i("验证车辆返回报文", resString);
                    CarRecordRes carRecordRes = JsonUtil.fromJson(resString, CarRecordRes.class);
                    // Both outcomes pass the server's message back and close the screen without
                    // resuming the scanner. Only the flag differs, so the caller decides what a
                    // refusal means.
                    if (carRecordRes.isSuccess()) {
                        sendVerifyResult(carRecordRes.getMsg(),true);
                        finish();
                    } else {
                        sendVerifyResult(carRecordRes.getMsg(),false);
                        finish();
                    }
                } else {
                    // An error status frees the connection and, as a failure does, resumes scanning.
                    response.close();
                    runOnUiThread(() -> {
                        Toast.makeText(CustomCameraScannerActivity.this, "请求错误: " + response.code(), Toast.LENGTH_SHORT).show();
                        barcodeView.resume();
                    });
                }
            }
        });
    }

    /**
     * 发送验证结果
     * @param msg 返回信息
     * @param verified 是否验证成功
     */
    private void sendVerifyResult(String msg,boolean verified) {
        // The result code is RESULT_OK for both outcomes. The caller tells them apart by the
        // boolean under "SCAN_FLAG", with the message under "SCAN_RESULT", so a refused car yields
        // SCAN_FLAG false plus the server's text.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("SCAN_RESULT", msg);
        resultIntent.putExtra("SCAN_FLAG", verified);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void handleScanResult(String resultText) {
        runOnUiThread(() -> {
            // 更新界面上的文本框
            updateData(resultText);
        });
        finish();
    }

    /**
     * 检查相机权限
     * 如果权限未授予，请求拍照权限
     */
    private void checkCameraPermission() {
        // If permission is already held, the camera starts at once; otherwise startCamera waits
        // for the permission callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // 权限未授予，请求拍照权限
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        } else {
            // 权限已授予，直接启动相机
            startCamera();
        }
    }

    /**
     * 启动相机
     */
    private void startCamera() {
        barcodeView.resume();
    }

    /**
     * 请求权限结果反馈
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // 检查权限请求结果
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                // 权限被拒绝
                Toast.makeText(this, "需要相机权限", Toast.LENGTH_SHORT).show();
                finish(); // 权限被拒绝，结束当前 Activity
            }
        }
    }

    /**
     * 切换闪光灯
     */
    public void toggleTorch(View view) {
        if (barcodeView != null) {
            // The flag flips before the view call, so the first tap after opening turns the torch
            // on.
            isTorchOn = !isTorchOn;
            if (isTorchOn) {
                barcodeView.setTorchOn();
            } else {
                barcodeView.setTorchOff();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs right after onCreate, so the view is resumed here as well as by any
        // call to startCamera.
        if (barcodeView != null) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeView != null) {
            barcodeView.pause();
        }
    }

    /**
     * 退出扫描
     */
    public void closeScanner(View view) {
         finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (barcodeView != null) {
            // pauseAndWait blocks until the camera is released, so the camera is closed before the
            // activity goes away.
            barcodeView.pauseAndWait();
        }
    }

    public void updateData(String newData) {
    }

}
