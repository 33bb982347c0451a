/*
 * Shows the page whose address arrives in the "url" intent extra, with JavaScript on; if the extra
 * is missing the view stays blank, and the back button closes the activity.
 */
package com.jalvator.express;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {
    private WebView webView;
    private ImageView btnBack; // 返回按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // 初始化控件
        webView = findViewById(R.id.webView);
        btnBack = findViewById(R.id.btnBack); // 初始化返回按钮

        // 设置WebView属性
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());

        // 获取传递的URL
        String url = getIntent().getStringExtra("url");

        // 加载URL
        if (url != null) {
            webView.loadUrl(url);
        }

        // 设置返回按钮点击事件
        btnBack.setOnClickListener(v -> finish());
    }
}
