package com.quavitec.bzframeworkcomponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses build their views in initView(), which runs inside this constructor before any
 * subclass field initializer. A subclass field with an initializer is reset after initView()
 * returns.
 */
public abstract class BaseDialog extends AppCompatDialog {
    /**
     * The first child of the window's decor view.
     */
    private View contentView;
    private Resources resources;
    /**
     * Backing field of {@link #getTag()}
     */
    private Object tag;
    private boolean backDismissible = true;


    public BaseDialog(Context context, int theme) {
        super(context, theme);
        // Views exist as soon as construction finishes, so chained setters can be called right
        // after new.
        initView();
    }

    /**
     * 设置自定义的tag数据
     */
    public BaseDialog setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * 获得tag的position
     */
    public int getCode() {
        return code;
    }

    /* Views */

    /**
     * Returns the first child of the window's decor view, looked up once and cached.
     */
    public View getContentView() {
        // Must first run after setContentView. The cached child is never looked up again, so
        // replacing the content later leaves this pointing at the old view.
        if (contentView == null) {
            ViewGroup view = (ViewGroup) getWindow().getDecorView();
            contentView = view.getChildAt(0);
        }
        return contentView;
    }

    /**
     * 获得tag/code的position
     */
    private int code;

    /**
     * Called from the constructor. Implementation must call {@link #setContentView(int)} and
     * initialize the concrete views of this dialog, usually by calling {@link #findViewById(int)}
     * and storing the references as members.
     */
    protected abstract void initView();

    /* Dialog Parameters */

    public BaseDialog setGravity(int gravity) {
        // getWindow() can return null, in which case the call does nothing but still returns this
        // for chaining.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(gravity);
        }
        return this;
    }

    public BaseDialog setWidth(int width) {
        Window window = getWindow();
        if (window != null) {
            // Width is in pixels. Changed attributes only take effect once handed back through
            // setAttributes.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * x and y are pixel offsets measured from the edge chosen by the gravity, not absolute screen
     * coordinates.
     */
    public BaseDialog setPosition(int x, int y) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.x = x;
            params.y = y;
            window.setAttributes(params);
        }
        return this;
    }

    /**
     * Sets the same click listener on all given views.
     */
    public BaseDialog bindClickListener(View.OnClickListener l, View... views) {
        // Every view must be non-null, or the loop throws part way through with earlier views
        // already bound.
        for (View view : views)
            view.setOnClickListener(l);
        return this;
    }

    /**
     * Return a Resources instance for your application's package.
     * Returns the same result as {@code getContext().getResources()}, cached after the first call.
     */
    public Resources getResources() {
        return resources == null ? (resources = getContext().getResources()) : resources;
    }

    /* Listener - Cancel */

    private List<OnCancelListener> cancelListeners;

    /**
     * Use {@link #addOnCancelListener(OnCancelListener)} instead.
     */
    @Deprecated
    @Override
    public final void setOnCancelListener(OnCancelListener listener) {
        // Final so that subclasses cannot change it. Calling it directly replaces the dispatcher,
        // and listeners added through addOnCancelListener stop firing.
        super.setOnCancelListener(listener);
    }

    /**
     * @see #setOnCancelListener(OnCancelListener)
     */
    public <DIALOG extends Dialog> DIALOG addOnCancelListener(OnCancelListener listener) {
        // The dispatcher is installed once, on the first call, even when the listener is null.
        if (cancelListeners == null) {
            cancelListeners = new ArrayList<>();
            setOnCancelListener(new CancelDispatcher());
        }
        if (listener != null) {
            cancelListeners.add(listener);
        }
        // Unchecked cast. If the assigned type does not match the runtime class,
        // ClassCastException is thrown at the caller.
        return (DIALOG) this;
    }

    private class CancelDispatcher implements OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Listeners run in the order they were added. Adding one from inside a callback throws
            // ConcurrentModificationException.
            for (OnCancelListener listener : cancelListeners)
                listener.onCancel(dialog);
        }
    }

    /* Listener - Dismiss */

    private List<OnDismissListener> dismissListeners;

    /**
     * Use {@link #addOnDismissListener(OnDismissListener)} instead.
     */
    @Deprecated
    @Override
    public final void setOnDismissListener(OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * @see #setOnDismissListener(OnDismissListener)
     */
    public <DIALOG extends Dialog> DIALOG addOnDismissListener(OnDismissListener listener) {
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>();
            setOnDismissListener(new DismissDispatcher());
        }
        if (listener != null) {
            dismissListeners.add(listener);
        }
        return (DIALOG) this;
    }

    private class DismissDispatcher implements OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            for (OnDismissListener listener : dismissListeners)
                listener.onDismiss(dialog);
        }
    }

    /* Listener - Key event */

    private List<OnKeyListener> keyListeners;

    /**
     * Use {@link #addOnKeyListener(OnKeyListener)} instead.
     */
    @Deprecated
    @Override
    public final void setOnKeyListener(OnKeyListener listener) {
        super.setOnKeyListener(listener);
    }

    /**
     * @see #setOnKeyListener(OnKeyListener)
     */
    public <DIALOG extends Dialog> DIALOG addOnKeyListener(OnKeyListener listener) {
        if (keyListeners == null) {
            keyListeners = new ArrayList<>();
            setOnKeyListener(new KeyDispatcher());
        }
        if (listener != null) {
            keyListeners.add(listener);
        }
        return (DIALOG) this;
    }

    private class KeyDispatcher implements OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // The first listener that returns true consumes the key, and later listeners are not
            // called.
            for (OnKeyListener listener : keyListeners) {
                if (listener.onKey(dialog, keyCode, event)) {
                    return true;
                }
            }
            // If no listener consumed the key, Back is swallowed whenever back-dismiss is off, so
            // the dialog is not cancelled. Both down and up events are swallowed.
            return keyCode == KeyEvent.KEYCODE_BACK && !isBackDismissible();
        }
    }

    public BaseDialog setBackDismissible(boolean backDismissible) {
        // The flag is read at key time, so changing it while the dialog is showing takes effect at
        // once.
        this.backDismissible = backDismissible;
        // Adds no listener; it installs the key dispatcher, which applies the flag.
        return addOnKeyListener(null);
    }

    public boolean isBackDismissible() {
        return backDismissible;
    }
}
