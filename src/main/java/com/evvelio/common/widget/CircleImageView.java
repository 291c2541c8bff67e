/*
 * Draws the image as a circle. The drawable is rasterised to a bitmap and wrapped in a clamped
 * BitmapShader, center-cropped into a square centred inside the padding. It is then painted as a
 * circle, with an optional background fill and a stroked border. initShader recomputes geometry
 * and paint settings whenever the image, size, padding, border width or overlay changes. Calls
 * made before setup runs are deferred through pendingUpdate. Touches outside the border circle are
 * refused, and on API 21+ a circular outline is installed. With disableCircularTransformation set,
 * the bitmap is dropped and plain ImageView drawing is used.
 */
package com.evvelio.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.evvelio.common.R;

public class CircleImageView extends AppCompatImageView {

    /**
     * getScaleType always reports this value. setScaleType rejects every other value.
     */
    public static final ImageView.ScaleType defaultScaleType = ImageView.ScaleType.CENTER_CROP;
    /**
     * ARGB_8888 keeps the alpha channel, so non-BitmapDrawable sources keep their transparency when
     * rasterised. BitmapDrawable bitmaps are used as they are.
     */
    public static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    //用于绘制图形圆角 以及 修剪图片成为圆形显示
    public final RectF circleBounds = new RectF();

    //显示图片的图形 边框圆角
    public final RectF borderBounds = new RectF();


    //保存绘制图片的矩阵
    public final Matrix shaderMatrix = new Matrix();

    //主要用于绘制圆角图片
    public final Paint bitmapPaint = new Paint();

    //边框圆
    public final Paint borderPaint = new Paint();

    //图片的背景色
    public final Paint circleBackgroundPaint = new Paint();

    //边框默认颜色
    public int borderColor = Color.BLACK;

    //边框默认宽度
    public int borderWidth = 0;

    //背景颜色
    public int circleBackgroundColor = Color.TRANSPARENT;


    public ColorFilter colorFilter;
    /**
     * Built in initShader. updateShaderMatrix relies on it being non-null.
     */
    public BitmapShader bitmapShader;
    public Bitmap bitmap;


    //原始图片的高度
    public int bitmapHeight;

    //原始图片的宽度
    public int bitmapWidth;

    //边框圆的半径
    public float borderCircleRadius;

    //原始图片的圆半径
    public float circleRadius;

    //是否禁用圆形变换
    public boolean disableCircularTransformation;

    //边框是否画在内部
    public boolean borderOverlay;

    //是否已经初始化
    public boolean initialized;

    //初始化之前是否有待执行的更新
    public boolean pendingUpdate;

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        // defAttr is passed on as the default style attribute. Unset attributes fall back to no
        // border, black border color, no overlay and a transparent background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defAttr, 0);
        borderWidth = typedArray.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderColor = typedArray.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK);
        borderOverlay = typedArray.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        circleBackgroundColor = typedArray.getColor(R.styleable.CircleImageView_civ_circle_background_color, Color.TRANSPARENT);
        typedArray.recycle();
        setup();
    }


    public final void updateColorFilter() {
        // Field initializers run only after the superclass constructor returns. A call that
        // arrives during that constructor would still see bitmapPaint as null.
        if (bitmapPaint != null) {
            bitmapPaint.setColorFilter(colorFilter);
        }
    }

    /**
     * 得到显示图片的view的宽高 转换成一个正方形
     *
     * @return 居中的正方形区域
     */
    public final RectF getSquareBounds() {
        // For example, a 200×100 view with no padding gives min = 100, left = 50 and top = 0, i.e.
        // the square (50, 0, 150, 100).
        int viewWidthNoPadding = (getWidth() - getPaddingLeft() - getPaddingRight());
        int viewHeightNoPadding = (getHeight() - getPaddingTop() - getPaddingBottom());

        //得到宽高最小值
        int min = Math.min(viewWidthNoPadding, viewHeightNoPadding);
        //左边留白 中间框截取的宽高
        float squareLeft = getPaddingLeft() + (viewWidthNoPadding - min) / 2.0f;
        //上边留白 中间框截取的高宽
        float squareTop = getPaddingTop() + (viewHeightNoPadding - min) / 2.0f;

        return new RectF(squareLeft, squareTop, squareLeft + min, squareTop + min);
    }

    /**
     * 将Drawable转换为Bitmap
     */
    public final Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used directly, with no copy and no resizing.
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            try {
                Bitmap bitmap;

                if (drawable instanceof ColorDrawable) {
                    // A solid color needs no detail. Because the shader clamps, a 2×2 bitmap is
                    // enough to fill the whole circle.
                    bitmap = Bitmap.createBitmap(2, 2, bitmapConfig);
                } else {
                    //创建相同宽高的Bitmap对象
                    bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
                }
                //创建canvas画布，进行重绘
                Canvas canvas = new Canvas(bitmap);
                // The drawable is stretched to the bitmap size, so it is drawn at its intrinsic
                // dimensions.
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                //重绘图片
                drawable.draw(canvas);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                // A drawable with no intrinsic size (width or height ≤ 0) makes createBitmap
                // throw. It ends up here as null, and then nothing is drawn.
                return null;
            }
        }
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public int getCircleBackgroundColor() {
        return this.circleBackgroundColor;
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public ImageView.ScaleType getScaleType() {
        return defaultScaleType;
    }

    /**
     * 判断一个点是否在显示的圆里面
     */
    public final boolean isPointInCircle(float x, float y) {
        // Before initShader has set borderBounds, every point counts as inside, so touches are not
        // filtered yet.
        if (borderBounds.isEmpty()) {
            return true;
        }
        // The border circle is tested, not the image circle, so a tap on the border ring also
        // counts.
        return Math.pow(x - borderBounds.centerX(), 2) + Math.pow(y - borderBounds.centerY(), 2) <= Math.pow(borderCircleRadius, 2);
    }

    public class CircleOutlineProvider extends ViewOutlineProvider {
        public CircleOutlineProvider() {
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // With the circular transformation off, the outline falls back to the background's
            // shape.
            if (disableCircularTransformation) {
                //outline为外部轮廓，即圆角边界轮廓
                BACKGROUND.getOutline(view, outline);
            } else {
                // borderBounds is a square, so a corner radius of half its width makes the outline
                // a full circle.
                Rect bounds = new Rect();
                //圆角的范围对象
                borderBounds.roundOut(bounds);
                //设置圆角大小
                outline.setRoundRect(bounds, bounds.width() / 2.0f);
            }

        }
    }

    public final void setup() {
        // The override of setScaleType never calls super, so the superclass setter must be called
        // directly to actually apply CENTER_CROP.
        super.setScaleType(defaultScaleType);
        initialized = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new CircleOutlineProvider());
        }
        // A bitmap set during superclass construction was deferred by initShader. It is built now.
        if (pendingUpdate) {
            initShader();
            pendingUpdate = false;
        }
    }

    public final void updateBitmap() {
        // Clearing the bitmap makes onDraw use the normal ImageView path and makes initShader
        // return early.
        if (disableCircularTransformation) {
            bitmap = null;
        } else {
            bitmap = drawableToBitmap(getDrawable());
        }
        initShader();
    }

    public final void initShader() {
        // Set only in setup, so any call during superclass construction just marks the work as
        // pending.
        if (!initialized) {
            pendingUpdate = true;
            return;
        }
        // 若控件宽高均是0，则当前不初始化了
        if (getWidth() == 0 && getHeight() == 0) {
            return;
        }

        //bitmap为空的话，则返回
        if (bitmap == null) {
            // A missing bitmap still triggers a redraw, so the previous circle disappears.
            invalidate();
            return;
        }

        //用bitmap创建着色器
        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);


        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setShader(bitmapShader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        circleBackgroundPaint.setStyle(Paint.Style.FILL);
        circleBackgroundPaint.setAntiAlias(true);
        circleBackgroundPaint.setColor(circleBackgroundColor);

        //获取图片原始的高度
        bitmapHeight = bitmap.getHeight();
        //获取图片原始的宽度
        bitmapWidth = bitmap.getWidth();

        //获取居中的正方形区域
        borderBounds.set(getSquareBounds());
        //图片边框的圆角半径
        borderCircleRadius = Math.min((borderBounds.height() - borderWidth) / 2.0f, (borderBounds.width() - borderWidth) / 2.0f);

        circleBounds.set(borderBounds);
        if (!borderOverlay && borderWidth > 0) {
            // In the same example the inset is 9 per side, which gives an 82-pixel square and an
            // image radius of 41. That is one pixel under the stroke's inner edge at 40, so no gap
            // shows between them. With overlay, the image keeps the full radius of 50 and the
            // border is drawn on top of it.
            circleBounds.inset(borderWidth - 1.0f, borderWidth - 1.0f);
        }
        //获取宽高最小值的一半
        circleRadius = Math.min(circleBounds.height() / 2.0f, circleBounds.width() / 2.0f);

        updateColorFilter();
        updateShaderMatrix();
        invalidate();

    }

    /**
     * 更新bitmap渲染的矩阵
     */
    public final void updateShaderMatrix() {

        shaderMatrix.set(null);
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;
        // Aspect ratios are compared by cross-multiplying to choose center-crop scaling. For a
        // 200×100 bitmap in an 82×82 circle, 16400 > 8200, so the height is matched: scale = 0.82
        // and dx = (82 - 164) × 0.5 = -41. The overflow is therefore split evenly between the two
        // sides.
        if (bitmapWidth * circleBounds.height() > circleBounds.width() * bitmapHeight) {
            scale = circleBounds.height() / bitmapHeight;
            dx = (circleBounds.width() - bitmapWidth * scale) * 0.5F;
        } else {
            scale = circleBounds.width() / bitmapWidth;
            dy = (circleBounds.height() - bitmapHeight * scale) * 0.5F;
        }


        shaderMatrix.setScale(scale, scale);
        // Offsets are rounded to whole pixels and shifted to circleBounds, so the bitmap lines up
        // with the padded, inset circle.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + circleBounds.left, (int) (dy + 0.5f) + circleBounds.top);
        bitmapShader.setLocalMatrix(shaderMatrix);

    }

    @Override
    public void onDraw(Canvas canvas) {
        if (disableCircularTransformation) {
            super.onDraw(canvas);
            return;
        }
        if (bitmap == null) {
            return;
        }
        // Drawing order is background, then image, then border, so the border stays on top. A
        // transparent background is skipped entirely.
        if (circleBackgroundColor != Color.TRANSPARENT) {
            canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleRadius, circleBackgroundPaint);
        }
        canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleRadius, bitmapPaint);
        if (borderWidth > 0) {
            canvas.drawCircle(borderBounds.centerX(), borderBounds.centerY(), borderCircleRadius, borderPaint);
        }
    }

    /**
     * 当宽高发生变化的时候 初始化着色器按照新的高宽度截取了
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initShader();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disableCircularTransformation) {
            return super.onTouchEvent(event);
        }
        // Touches outside the circle return false, so clicks and other handling are never reached
        // for the corners.
        return isPointInCircle(event.getX(), event.getY()) && super.onTouchEvent(event);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // true is rejected, and false is accepted without calling super.
        if (adjustViewBounds) {
            throw new IllegalArgumentException("adjustViewBounds not supported.");
        }
    }

    public void setBorderColor(int borderColor) {
        // The border color only affects paint, so a repaint is enough. Border width and overlay
        // change geometry and therefore go through initShader.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay) {
            return;
        }
        this.borderOverlay = borderOverlay;
        this.initShader();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        this.borderWidth = borderWidth;
        this.initShader();
    }

    public void setCircleBackgroundColor(int circleBackgroundColor) {
        if (circleBackgroundColor == this.circleBackgroundColor) {
            return;
        }
        this.circleBackgroundColor = circleBackgroundColor;
        this.circleBackgroundPaint.setColor(circleBackgroundColor);
        invalidate();
    }

    public void setCircleBackgroundColorResource(int circleBackgroundRes) {
        this.setCircleBackgroundColor(this.getContext().getResources().getColor(circleBackgroundRes));
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Filters are compared by reference. The filter is kept here and applied to bitmapPaint
        // rather than to the ImageView, and getColorFilter returns this stored filter.
        if (colorFilter == this.colorFilter) {
            return;
        }
        this.colorFilter = colorFilter;
        this.updateColorFilter();
        this.invalidate();
    }

    public void setDisableCircularTransformation(boolean disableCircularTransformation) {
        // Toggling either way re-reads the drawable or clears the bitmap. The outline provider
        // checks the flag each time it is queried.
        if (this.disableCircularTransformation == disableCircularTransformation) {
            return;
        }
        this.disableCircularTransformation = disableCircularTransformation;
        this.updateBitmap();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Each image setter lets ImageView store the drawable first. updateBitmap then rasterises
        // the result.
        super.setImageBitmap(bm);
        this.updateBitmap();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        this.updateBitmap();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        this.updateBitmap();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        this.updateBitmap();
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding changes the centred square, so the geometry is recomputed.
        super.setPadding(left, top, right, bottom);
        this.initShader();
    }

    @Override
    public void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        this.initShader();
    }

    @Override
    public void setScaleType(ImageView.ScaleType scaleType) {
        if (scaleType != defaultScaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

}
