/*
 * Draws a filled circle behind the image content, sized from the smaller side of the view and
 * ringed by a soft shadow. The colors come from the CB styleable attributes, white and gray by
 * default, and each setter repaints the view. The shadow blur depends on the radius, so the shadow
 * layer is set up only once a size is known and is rebuilt on every size change.
 */
package com.belteza.keypad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.kunkun.belteza.R;

public class CB extends ImageView {

    private Paint paint;
    private int radius;
    private int buttonColor = Color.WHITE;
    private int shadowColor = Color.GRAY;
    /**
     * The share of the radius given to the shadow: the circle is drawn at 85% of the radius and
     * the blur is 15% of it, so the shadow stays inside the view.
     */
    private static float shadowRatio = 0.15f;
    /** Horizontal center of the widget. */
    private float centerX;
    /** Vertical center of the widget. */
    private float centerY;

    public CB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @TargetApi(11)
    private void init(Context context, AttributeSet attrs) {
        setScaleType(ScaleType.CENTER_INSIDE);
        // Software layer so the shadow layer is drawn
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CB);
            buttonColor = a
                    .getColor(R.styleable.CB_buttonColor,
                            buttonColor);
            shadowColor = a
                    .getColor(R.styleable.CB_shadowColor,
                            shadowColor);
            a.recycle();
        }
        setButtonColor(buttonColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is drawn before super.onDraw so the image sits on top of it. For example, a
        // 100x60 view gives radius 30, so a circle of radius 25.5 at (50, 30).
        canvas.drawCircle(centerX, centerY,
                radius - (radius * shadowRatio), paint);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // w / 2 is integer division, so an odd width such as 101 puts the center at 50.0.
        centerX = w / 2;
        centerY = h / 2;
        // Use the smaller dimension for the radius
        radius = Math.min(w, h) / 2;
        // No shadow layer exists until this runs; it is set here because its blur is computed from
        // the radius just found.
        setShadowColor(shadowColor);
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        paint.setColor(color);
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        paint.setShadowLayer(radius * shadowRatio, 0.0f, 0.0f, color);
        invalidate();
    }

    public int getButtonColor() {
        return buttonColor;
    }

    public int getShadowColor() {
        return shadowColor;
    }

}
