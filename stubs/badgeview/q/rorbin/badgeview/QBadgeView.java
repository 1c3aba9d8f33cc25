// Stand-in for BadgeView (q.rorbin.badgeview): draws a number badge over the view it is bound to; only the members this app calls.
package q.rorbin.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class QBadgeView extends View implements Badge {

    private int number;
    private float offsetX, offsetY;
    private int gravity = Gravity.END | Gravity.TOP;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QBadgeView(Context context) {
        super(context);
        background.setColor(Color.RED);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(px(11, TypedValue.COMPLEX_UNIT_SP));
        offsetX = offsetY = px(1, TypedValue.COMPLEX_UNIT_DIP);
    }

    /** The container that replaces the target in its parent, holding the target and its badge. */
    static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }

    /**
     * Puts the badge over target: target is replaced in its parent by a container (taking target's layout params, and
     * in a RelativeLayout its id, so layout rules still hold) that holds target and the badge. A new badge bound to the same target
     * replaces the old one.
     */
    @Override
    public Badge bindTarget(View target) {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
        ViewGroup container = target instanceof BadgeContainer ? (ViewGroup) target
                : target.getParent() instanceof BadgeContainer ? (ViewGroup) target.getParent() : null;
        if (container != null) {
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof QBadgeView) container.removeViewAt(i);
            }
        } else if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams params = target.getLayoutParams();
            parent.removeView(target);
            container = new BadgeContainer(getContext());
            if (parent instanceof RelativeLayout) container.setId(target.getId());
            parent.addView(container, index, params);
            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (container != null) {
            container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return this;
    }

    @Override
    public Badge setBadgeNumber(int badgeNum) {
        number = badgeNum;
        invalidate();
        return this;
    }

    @Override
    public Badge setGravityOffset(float x, float y, boolean isDpValue) {
        offsetX = isDpValue ? px(x, TypedValue.COMPLEX_UNIT_DIP) : x;
        offsetY = isDpValue ? px(y, TypedValue.COMPLEX_UNIT_DIP) : y;
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextSize(float size, boolean isSpValue) {
        text.setTextSize(isSpValue ? px(size, TypedValue.COMPLEX_UNIT_SP) : size);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeTextColor(int color) {
        text.setColor(color);
        invalidate();
        return this;
    }

    @Override
    public Badge setBadgeGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
        return this;
    }

    /** "" for a dot (negative numbers), the number, or "99+"; null when hidden (0). */
    String badgeText() {
        if (number == 0) return null;
        if (number < 0) return "";
        return number > 99 ? "99+" : String.valueOf(number);
    }

    private float px(float value, int unit) {
        return TypedValue.applyDimension(unit, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String label = badgeText();
        if (label == null) return;
        Paint.FontMetrics fm = text.getFontMetrics();
        float h = label.isEmpty() ? px(8, TypedValue.COMPLEX_UNIT_DIP) : (fm.descent - fm.ascent) + px(4, TypedValue.COMPLEX_UNIT_DIP);
        float w = label.length() <= 1 ? h : text.measureText(label) + h * 0.6f;
        int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        float left = horizontal == Gravity.LEFT ? offsetX
                : horizontal == Gravity.CENTER_HORIZONTAL ? (getWidth() - w) / 2 : getWidth() - offsetX - w;
        float top = vertical == Gravity.BOTTOM ? getHeight() - offsetY - h
                : vertical == Gravity.CENTER_VERTICAL ? (getHeight() - h) / 2 : offsetY;
        RectF box = new RectF(left, top, left + w, top + h);
        canvas.drawRoundRect(box, h / 2, h / 2, background);
        if (!label.isEmpty()) canvas.drawText(label, box.centerX(), box.centerY() - (fm.ascent + fm.descent) / 2, text);
    }
}
