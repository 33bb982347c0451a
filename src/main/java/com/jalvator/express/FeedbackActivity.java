/*
 * Sends user feedback to the server. The content must be non-empty after trimming; the contact
 * field is optional and is sent trimmed as typed. The submit button is disabled before the
 * asynchronous post and enabled again on every path that keeps the screen open, so only one
 * request runs at a time. A success clears both fields and closes the screen.
 */
package com.jalvator.express;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.enmus.AppCodeType;
import com.jalvator.express.serverenity.FeedbackReq;
import com.jalvator.express.serverenity.FeedbackRes;
import com.jalvator.express.util.HttpUtils;
import com.jalvator.express.util.JsonUtil;
import com.jalvator.express.util.ToastUtil;
import com.jalvator.express.util.URL;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class FeedbackActivity extends AppCompatActivity {

    private EditText etFeedbackContent, etContact;
    private Button btnSubmit;
    private ProgressBar progressBar;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());

        etFeedbackContent = findViewById(R.id.et_feedback_content);
        etContact = findViewById(R.id.et_contact);
        btnSubmit = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progress_bar);

        // 设置提交按钮点击监听器
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
    }

    private void submitFeedback() {
        String feedbackContent = etFeedbackContent.getText().toString().trim();

        // Content of only whitespace trims to empty and is rejected before the button is disabled,
        // so the user can edit and retry.
        if (feedbackContent.isEmpty()) {
            Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // 禁用提交按钮
        btnSubmit.setEnabled(false);

        // Called only after the button is disabled; the callbacks below enable it again on each
        // path that leaves the screen open.
        this.addFeedBack();
    }

    private void addFeedBack(){

        FeedbackReq feedbackReq = new FeedbackReq();
        // Content is read again from the field. This runs in the same call as the check above, so
        // it is the same trimmed, non-empty text.
        String feedbackContent = etFeedbackContent.getText().toString().trim();
        String contact = etContact.getText().toString().trim();
        // Tags the request with the code of AppCodeType.RENAME.
        feedbackReq.setAppCode(AppCodeType.RENAME.getCode());
        feedbackReq.setContact(contact);
        feedbackReq.setContent(feedbackContent);
        String jsonBody = JsonUtil.toJson(feedbackReq);
        HttpUtils.asyncPost(URL.FEEDBACK, jsonBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("addCar", "反馈失败", e);
                // The failure toast shows the exception message, and the button is enabled on the
                // UI thread so the user can submit again.
                FeedbackActivity.this.runOnUiThread(() -> {
                    ToastUtil.show(FeedbackActivity.this, "反馈失败: " + e.getMessage());
                    btnSubmit.setEnabled(true);
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response without a success status shows the user nothing; the button is enabled
                // again.
                if (response.isSuccessful()) {
                    String resString = response.body().string();
                    Log.i("反馈成功", resString);
                    // The body is read once with string(), which consumes it. The parsed isSuccess
                    // flag, not the HTTP status, picks between the two outcomes below.
                    FeedbackRes feedbackRes = JsonUtil.fromJson(resString, FeedbackRes.class);
                    if (feedbackRes.isSuccess()) {
                        // OkHttp runs this callback off the UI thread, so the toast and the view
                        // work are posted to the UI thread.
                        FeedbackActivity.this.runOnUiThread(() -> {
                            ToastUtil.show(FeedbackActivity.this, "反馈提交成功，感谢您的建议！");
                            etFeedbackContent.setText("");
                            etContact.setText("");
                            finish();
                        });
                    } else {
                        // When the server refuses the feedback, its own message is shown, the
                        // screen stays open and the button is enabled again.
                        FeedbackActivity.this.runOnUiThread(() -> {
                            ToastUtil.show(FeedbackActivity.this, feedbackRes.getMsg());
                            btnSubmit.setEnabled(true);
                        });
                    }
                } else {
                    // The body is never read on this path, so the response is closed explicitly to
                    // release the connection.
                    response.close();
                    FeedbackActivity.this.runOnUiThread(() -> btnSubmit.setEnabled(true));
                }
            }
        });

    }
}
