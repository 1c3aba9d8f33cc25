/*
 * Clickable span that draws its text in a fixed light blue with no underline, and whose click
 * handler does nothing.
 */
package com.velvaro.yunshanwu.weight;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

public class MyClickableSpan extends ClickableSpan {
    @Override
    public void onClick(@NonNull View view) {
    }
    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        // Turns off the underline that ClickableSpan draws by default.
        ds.setUnderlineText(false);
        ds.setColor(Color.parseColor("#AED3FF"));
    }
}
