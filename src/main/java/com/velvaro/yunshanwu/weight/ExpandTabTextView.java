/*
 * Text block with a toggle button that collapses long text to three lines and expands it to full
 * length. setText decides whether the toggle is needed and resets an expanded view to collapsed,
 * and onClick flips isSelect and animates the height between the two states. Both paths pick the
 * button label, the drop arrow or up arrow, and whether view_jian shows. They then run the same
 * 500 ms animation, which sets the TextView height on each frame. The views are bound in
 * onFinishInflate, so setText and onClick need inflation to have finished.
 */
package com.velvaro.yunshanwu.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvaro.yunshanwu.R;

public class ExpandTabTextView extends LinearLayout implements View.OnClickListener {
    /**
     * Number of lines shown while collapsed.
     */
    private final int line_number = 3;
    private Context context;
    private  TextView btn;
    /**
     * True while the text is expanded.
     */
    private   boolean isSelect = false;
    TextView text_view;
    private View view_jian;
    public ExpandTabTextView(Context context) {
        super(context);
    }

    public ExpandTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Attaches the inflated layout to this view, so the child lookups in onFinishInflate find
        // their views.
        LayoutInflater.from(context).inflate(R.layout.text_expand,this,true);
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        RelativeLayout relativeLayout = findViewById(R.id.relative);
        view_jian = findViewById(R.id.view_jian);
        btn = findViewById(R.id.btn);
        btn.setText("展开");
        btn.setOnClickListener(this);
        text_view = findViewById(R.id.text_view);
    }
    public void setText(String text){
        text_view.setText(text);
        text_view.setText(text);
        // Posted to the TextView's message queue, so the length check and height changes run after
        // the new text is applied.
        text_view.post(() -> {
            // Only text longer than 66 characters gets the toggle, and it starts clamped to three
            // lines. For example, a line height of 40 gives a height of 120.
            if(text_view.getText().length()>66){
                text_view.setHeight(text_view.getLineHeight()*line_number);
                view_jian.setVisibility(VISIBLE);
                btn.setVisibility(VISIBLE);
                // New text given while expanded drops back to the collapsed state and animates
                // from the current height to three lines.
                if(isSelect){
                    isSelect  = false;
                    text_view.clearAnimation();
                    final int startValue = text_view.getHeight();
                    final int delatValue = text_view.getLineHeight()*line_number - startValue;
                    btn.setText("展开");
                    view_jian.setVisibility(VISIBLE);
                    Drawable img = context.getResources().getDrawable(R.drawable.bottom_orange);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    btn.setCompoundDrawables(null, null, img, null);
                    Animation animation = new Animation() {
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Height moves linearly from startValue to startValue plus the delta
                            // as interpolatedTime goes from 0 to 1.
                            text_view.setHeight((int) (startValue + delatValue * interpolatedTime));
                        }
                    };
                    animation.setDuration(500);
                    text_view.startAnimation(animation);
                }
            }else{
                view_jian.setVisibility(GONE);
                btn.setVisibility(GONE);
            }
        });
    }
    /**
     * Reads the string through the context field, which only the two-argument constructor assigns.
     */
    public void setText(int resourceId){
        String text = context.getResources().getString(resourceId);
        setText(text);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn:
                isSelect = !isSelect;
                // Cancels any height animation still running, so startValue is taken from the
                // height at the moment of the click.
                text_view.clearAnimation();
                final int startValue = text_view.getHeight();
                final int deltaValue;
                if (isSelect)
                {
                    // The expanded height allows 6 extra pixels per line. With a line height of
                    // 40, 5 lines and a start of 120, the target is 230 and the delta is 110.
                    deltaValue = (text_view.getLineHeight() + 6)
                            * text_view.getLineCount() - startValue;
                    btn.setText("收起");
                    view_jian.setVisibility(GONE);
                    Drawable img = context.getResources().getDrawable(R.drawable.up_orange);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    btn.setCompoundDrawables(null, null, img, null);
                } else
                {
                    // A negative delta shrinks the view back to three line heights.
                    deltaValue = text_view.getLineHeight() * line_number - startValue;
                    btn.setText("展开");
                    view_jian.setVisibility(VISIBLE);
                    Drawable img = context.getResources().getDrawable(R.drawable.bottom_orange);
                    img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                    btn.setCompoundDrawables(null, null, img, null);
                }
                Animation animation = new Animation()
                {
                    protected void applyTransformation(float interpolatedTime, Transformation t)
                    {
                        text_view.setHeight((int) (startValue + deltaValue
                                * interpolatedTime));
                    }
                };
                animation.setDuration(500);
                text_view.startAnimation(animation);
                break;
        }
    }
}
