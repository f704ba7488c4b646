package com.norvario.core.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norvario.core.transactions.ExtraLifecycleDelegate;

/**
 * A view that inflates its own layout and follows the activity's lifecycle. The (Context,
 * boolean) constructor with false leaves inflating to the subclass, which sets its fields first
 * and then calls initView().
 */
public abstract class BaseView extends RelativeLayout implements ExtraLifecycleDelegate {

    protected Context mContext;
    protected CoordinatorActivity mAct;

    public BaseView(Context context) {
        this(context, true);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
        initView();
    }

    public BaseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
        initView();
    }

    public BaseView(Context context, boolean inflateNow) {
        super(context);
        setUp(context);
        if (inflateNow) {
            initView();
        }
    }

    private void setUp(Context context) {
        mContext = context;
        if (context instanceof CoordinatorActivity) {
            mAct = (CoordinatorActivity) context;
            mAct.extraLifecycleDelegates.add(this);
        }
    }

    protected void initView() {
        inflate();
    }

    protected abstract void inflate();

    @Override
    public void onBackPressed() { }

    @Override
    public void onResume() { }

    @Override
    public void onStart() { }

    @Override
    public void onPermissions(int requestCode, String[] permissions, int[] grantResults) { }
}
