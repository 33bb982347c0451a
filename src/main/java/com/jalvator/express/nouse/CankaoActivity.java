/*
 * Builds a 12-by-4 grid of placeholder text cells into the apple_table layout when the activity is
 * created, with thin black bars drawn as separators.
 */
package com.jalvator.express.nouse;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.jalvator.express.R;

public class CankaoActivity extends AppCompatActivity {
    private LinearLayout appleTable;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apple_prize);
        appleTable = findViewById(R.id.apple_table);
        for (int y = 0; y < 12; y++){
            LinearLayout subLineLayout = new LinearLayout(this);
            subLineLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < 4; i++) {
                TextView textView = new TextView(this);
                // A width of 0 with weight 1 makes the four cells split the row's free width
                // equally after the fixed 2-pixel separators.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT,1);
                textView.setLayoutParams(params);
                textView.setText("你好");
                textView.setGravity(Gravity.CENTER);
                subLineLayout.addView(textView);
                // A 2-pixel black bar follows every cell, including the fourth, so each row holds
                // eight children.
                TextView line = new TextView(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(2,LinearLayout.LayoutParams.WRAP_CONTENT));
                line.setBackgroundColor(Color.BLACK);
                subLineLayout.addView(line);
            }
            // A full-width, 2-pixel-high black bar is added under each row to draw the horizontal
            // rule.
            TextView line = new TextView(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2));
            line.setBackgroundColor(Color.BLACK);
            // Rows are added at match_parent width so the cell weights have a width to divide.
            appleTable.addView(subLineLayout,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
            appleTable.addView(line);

        }
    }
}
