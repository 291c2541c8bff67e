/*
 * A view that stays GONE, measures 0×0 and draws nothing until it replaces itself in its parent
 * ViewGroup. The replacement is either a view inflated from layoutResource (inflate) or a view
 * supplied by the caller (setStubView), placed at the stub's child index with the stub's layout
 * params. Both paths record the replacement in inflatedView, set inflatedId on it when one is
 * given, and then notify onInflateListener. Once inflatedView is set, setVisibility acts on the
 * replacement instead of the stub. Before that, making the stub VISIBLE or INVISIBLE triggers
 * inflate.
 */
package com.evvelio.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.evvelio.common.R;

import java.lang.ref.WeakReference;

/**
 * Placeholder view that takes no space and draws nothing until it swaps itself out of its parent
 * for the inflated layout (inflate) or for a supplied view (setStubView), at the same child
 * index.
 */
public class BaseViewStub extends View {

    /**
     * 加载进来View的唯一标识
     **/
    public int inflatedId;
    /**
     * 加载View的资源文件id（类似布局文件的id），默认为0
     **/
    public int layoutResource;
    /**
     * 弱引用，保存已经加载的View引用，防止内存泄露
     **/
    public WeakReference<View> inflatedView;
    /**
     * 用于加载layoutResource资源文件的LayoutInflater，如果为空，则使用默认的LayoutInflater
     **/
    public LayoutInflater layoutInflater;
    /**
     * 加载完成后的回调监听
     **/
    public OnInflateListener onInflateListener;

    /**
     * Reading the attributes also forces the stub to GONE. inflatedView is still null at this
     * point, so that call only hides the stub and does not inflate anything.
     */
    public BaseViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    /**
     * 加载布局文件返回View对象，即加载之前设置的layoutResource布局文件
     */
    public View inflate() {
        // The stub must still be attached to a ViewGroup. After a replacement the stub has been
        // removed from its parent, so a second call reaches the IllegalStateException below.
        ViewParent viewParent = getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            if (layoutResource != 0) {
                ViewGroup viewGroup = (ViewGroup) viewParent;
                LayoutInflater factory;
                // A caller-set inflater takes precedence. Otherwise one is built from the stub's
                // own context.
                if (layoutInflater != null) {
                    factory = layoutInflater;
                } else {
                    factory = LayoutInflater.from(getContext());
                }
                //调用LayoutInflater把layoutResource布局文件实例化成View
                final View view = factory.inflate(layoutResource, viewGroup, false);
                // A non-NO_ID inflatedId overrides whatever id the layout root had. With NO_ID the
                // layout's own id is kept.
                if (inflatedId != View.NO_ID) {
                    view.setId(inflatedId);
                }
                //把layoutResource的View添加到ViewStub的父布局中
                int index = viewGroup.indexOfChild(this);
                //删除ViewStub View
                viewGroup.removeViewInLayout(this);
                // The stub's layout params take priority over those factory.inflate() built from the
                // layout root. The index was read before removal, so the new view lands in the
                // stub's old slot.
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams != null) {
                    //把加载的布局添加到ViewStub原来的位置
                    viewGroup.addView(view, index, layoutParams);
                } else {
                    //把加载的布局添加到ViewStub原来的位置
                    viewGroup.addView(view, index);
                }
                //设置弱引用保存需要加载的布局对象
                inflatedView = new WeakReference<>(view);
                // The listener runs only after the new view is in the parent and recorded in
                // inflatedView. It can therefore find the view in the hierarchy or call
                // setVisibility through the stub.
                if (onInflateListener != null) {
                    //加载完成后的回调
                    onInflateListener.onInflate(this, view);
                }
                //返回加载的布局
                return view;
            } else {
                throw new IllegalArgumentException("ViewStub must have a valid layoutResource");
            }
        } else {
            throw new IllegalStateException("ViewStub must have a non-null ViewGroup viewParent");
        }
    }


    /**
     * layoutResource defaults to 0, which inflate rejects as unset. inflatedId defaults to NO_ID.
     */
    public final void readAttributes(AttributeSet attrs) {
        // A missing stub_inflatedId yields NO_ID and a missing stub_layout yields 0.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.BaseViewStub);
        //获取标签中设置的inflatedId
        inflatedId = a.getResourceId(R.styleable.BaseViewStub_stub_inflatedId, View.NO_ID);
        //获取标签中设置的layout属性
        layoutResource = a.getResourceId(R.styleable.BaseViewStub_stub_layout, 0);
        a.recycle();
        //标签默认隐藏
        setVisibility(GONE);
        // Together with the 0×0 onMeasure and the empty dispatchDraw, this keeps the stub from
        // costing layout space or drawing time before it is replaced.
        setWillNotDraw(true);
    }

    public int getInflatedId() {
        return inflatedId;
    }

    public LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public int getLayoutResource() {
        return layoutResource;
    }

    /**
     * The measure specs are ignored, so the stub takes no space even when it is VISIBLE or given
     * fixed dimensions.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //ViewStub啥也不显示，设置高宽均为0
        setMeasuredDimension(0, 0);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
    }

    /**
     * Before any replacement, GONE only hides the stub, while VISIBLE or INVISIBLE are applied and
     * then inflate. That inflate throws when layoutResource is 0 or the stub has no ViewGroup
     * parent. After a replacement the call is forwarded to the inflated view. If that view has
     * already been garbage-collected, the call throws instead.
     */
    @Override
    public void setVisibility(int visibility) {
        if (inflatedView != null) {
            //如果已经加载过View了，则直接设置加载出来的View的可见性
            final View view = inflatedView.get();
            if (view != null) {
                view.setVisibility(visibility);
            } else {
                throw new IllegalStateException("setVisibility called on un-referenced view");
            }
        } else {
            super.setVisibility(visibility);
            if (visibility == VISIBLE || visibility == INVISIBLE) {
                inflate();
            }
        }
    }


    public void setInflatedId(int inflatedId) {
        this.inflatedId = inflatedId;
    }

    public void setLayoutInflater(LayoutInflater layoutInflater) {
        this.layoutInflater = layoutInflater;
    }

    public void setLayoutResource(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    public void setOnInflateListener(OnInflateListener onInflateListener) {
        this.onInflateListener = onInflateListener;
    }

    /**
     * 手动设置View
     */
    public void setStubView(View view) {
        // Like inflate, this stores the view in inflatedView, so setVisibility acts on it
        // afterwards.
        ViewParent viewParent = this.getParent();
        // Bad input returns silently without any exception: a null view, a detached stub, or a
        // view that already has a parent (addView would reject such a view).
        if (null == view || viewParent == null || !(viewParent instanceof ViewGroup) || null != view.getParent()) {
            return;
        }

        if (inflatedId != NO_ID) {
            view.setId(inflatedId);
        }

        // The index is read before the stub is removed, so the supplied view takes the stub's old
        // slot.
        int index = ((ViewGroup) viewParent).indexOfChild(this);
        ((ViewGroup) viewParent).removeViewInLayout(this);

        final ViewGroup.LayoutParams viewStubParams = this.getLayoutParams();

        if (viewStubParams != null) {
            ((ViewGroup) viewParent).addView(view, index, viewStubParams);
        } else {
            ((ViewGroup) viewParent).addView(view, index);
        }
        inflatedView = new WeakReference<>(view);

        if (onInflateListener != null) {
            onInflateListener.onInflate(this, view);
        }
    }

    /**
     * The stub passed here has already been removed from its parent. The inflated view is attached
     * at that point.
     */
    public interface OnInflateListener {

        void onInflate(BaseViewStub stub, View inflated);
    }
}
