/*
 * RelativeLayout that paints a blurred rounded-rectangle shadow behind its background and
 * children. XML attributes override the field defaults, after which the shadow color and a blur
 * mask filter are copied into shadowPaint and the layer is switched to software. On each draw, the
 * background is first wrapped once in an InsetDrawable by the padding, so it covers the same
 * padded rectangle the shadow uses. The shadow is that rectangle shifted by shadowDx and shadowDy.
 */
package com.evvelio.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evvelio.common.R;

public class ShadowRelativeLayout extends RelativeLayout {

    //投影颜色
    public int shadowColor = Color.argb(90,0,0,0);

    //圆角弧度
    public float shadowRadius = 0.0f;

    //阴影模糊半径
    public float shadowBlur = 30.0f;

    //左右偏移
    public float shadowDx = 0.0f;

    //上下偏移
    public float shadowDy = 0.0f;

    //画笔
    public Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShadowRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public ShadowRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context,attrs);
        initShadowPaint();
    }
    /**
     * The padded content area is shifted by the offsets. For example, a 300×200 layout with 20
     * padding on each side and dy = 10 gives (20, 30, 280, 190).
     */
    private RectF getRectF() {
        return new RectF(getPaddingLeft() + shadowDx,
                getPaddingTop() + shadowDy,
                getWidth() - getPaddingRight() + shadowDx,
                getHeight() - getPaddingBottom() + shadowDy);
    }
    /**
     * Read attributes from xml file.
     */
    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShadowRelativeLayout);
        // Each attribute falls back to the current field value, so the defaults above apply when
        // an attribute is absent.
        if (ta != null) {
            shadowColor = ta.getColor(R.styleable.ShadowRelativeLayout_shadow_color, shadowColor);
            shadowRadius = ta.getDimension(R.styleable.ShadowRelativeLayout_shadow_radius, shadowRadius);
            shadowBlur = ta.getDimension(R.styleable.ShadowRelativeLayout_shadow_blur, shadowBlur);
            shadowDx = ta.getDimension(R.styleable.ShadowRelativeLayout_shadow_dx, shadowDx);
            shadowDy = ta.getDimension(R.styleable.ShadowRelativeLayout_shadow_dy, shadowDy);
            ta.recycle();
        }
    }
    /**
     * Returns true only when it wraps the background. Later calls see the InsetDrawable and do
     * nothing, so the inset is applied once unless a new background is set.
     */
    public final boolean applyBackgroundInset() {
        Drawable background = getBackground();
        if (background != null && !(background instanceof InsetDrawable)) {
            background = new InsetDrawable(background, getPaddingLeft(), getPaddingTop(),
                    getPaddingRight(), getPaddingBottom());
            setBackground(background);
            return true;
        }
        return false;
    }
    /**
     * The color and blur are copied into the paint only here, at construction. Later changes to
     * shadowColor or shadowBlur do not reach shadowPaint, while radius and offsets are read on
     * every draw.
     */
    public final void initShadowPaint() {
        //使用软件绘制层（关闭硬件加速），否则阴影出不来
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        //启用抗锯齿
        shadowPaint.setAntiAlias(true);
        //设置阴影颜色
        shadowPaint.setColor(shadowColor);
        //阴影效果 BlurMaskFilter.Blur.NORMAL
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowBlur, BlurMaskFilter.Blur.NORMAL));
    }
    @Override
    public boolean isOpaque() {
        // Reporting non-opaque tells the framework that content behind this view can show through,
        // which the blurred shadow edges depend on.
        return false;
    }

    @Override
    public void draw(Canvas canvas) {

        //尝试将背景设置为内嵌drawable
        applyBackgroundInset();


        RectF rectF = getRectF();


        //绘制阴影
        canvas.drawRoundRect(rectF, shadowRadius, shadowRadius, shadowPaint);

        //调用父类 给子view绘制机会
        super.draw(canvas);

    }
}
