/*
 * Builds each page inside a shared shell layout, with a flexible app bar above a content
 * container, then hands control to subclass hooks in a fixed order. onCreateView reads the
 * "b_is_finish" and "s_flex_title" arguments and inflates the shell. It wires the bar's menu and
 * navigation into goBack, captures the target fragment and registers on EventBus. It then installs
 * the content and calls initViews, setupViews and initData. Back navigation, fragment dispatch and
 * result delivery share the finished flag, the captured target and resultCode: a result either
 * goes to the target before a pop, or to the activity before it finishes. View and dialog lookups
 * are cached per id, background work runs on a lazily created pool, and arguments are packed by
 * the first letter of each name.
 */
package com.quavitec.bzframeworkui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.d.a.b.lifecycle.RxLifecycleFragment;
import com.tendcloud.tenddata.TCAgent;
import com.quavitec.utils.KeyboardUtils;
import com.quavitec.utils.MainThreadHandler;
import com.quavitec.utils.ObjectConverter;
import com.quavitec.utils.PreferenceUtils;
import com.quavitec.utils.ScreenInfo;
import com.quavitec.bzframeworkcomponent.app.BZFlexibleAppBarLayout;
import com.quavitec.bzframeworkcomponent.app.BZFlexibleBar;
import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.ToastUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.bzframeworkpublic.log.Logger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 基类
 */
public abstract class BaseFragment extends RxLifecycleFragment {

    /**
     * Shell inflated from lay_base; every cached view lookup searches inside it, so it is null and
     * lookups return null until onCreateView runs.
     */
    private ViewGroup rootView;
    private View contentView;
    /**
     * Lookups keyed by view id. A lookup that found nothing is stored as null, and get then
     * returns null again, so that id is searched afresh on the next call.
     */
    private SparseArray<View> viewCache = new SparseArray<>();

    private BZFlexibleAppBarLayout appBarLayout;
    private BZFlexibleBar flexibleBar;

    private Fragment targetFragment;
    /**
     * When true, goBack finishes the whole activity instead of popping a back-stack entry. It is
     * set from "b_is_finish", from setFinished, or by goBack itself when the back stack is empty.
     */
    private boolean finished;

    /**
     * Filled in setupBase, so they are ready before any subclass hook runs.
     */
    protected int screenWidth;
    protected int screenHeight;
    protected float screenDensity;

    /**
     * Created on the first runInBackground call and shut down in onDestroy.
     */
    private ExecutorService executor;

    private LinearLayout abnormalLayout; // 异常加载布局
    private TextView reloadView;
    private ImageView promptView;

    /**
     * Created on the first dialog show; onDestroy dismisses every showing dialog and sets it back
     * to null.
     */
    private SparseArray<DialogHolder> dialogs;

    private SparseArray<PopupHolder> popupWindows;
    private SparseArray<View> overlayViews;

    /**
     * Starts as RESULT_CANCELED and is what goBack and handleKeyEvent pass on to the activity or
     * the target fragment.
     */
    private int resultCode = Activity.RESULT_CANCELED;


    /**
     * Final, so subclasses shape the page only through the hooks it calls, in this order:
     * setupTitle, setupBase, content, initViews, setupViews, initData.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The 'b' prefix makes getArgumentsMap default to false, so the unboxing cast below never
        // meets null when the argument is absent.
        Map<String, Object> argumentsMap = getArgumentsMap("b_is_finish", "s_flex_title");
        finished = (Boolean) argumentsMap.get("b_is_finish");

        Logger.debug(getClass().getSimpleName() + " start");
        if (getArguments() != null) {
            Logger.debug("Bundle arguments:" + getArguments().toString());
        }

        // Inflated without attaching; the framework attaches the returned rootView to the
        // container.
        this.rootView = (ViewGroup) inflater.inflate(R.layout.lay_base, container, false);
        // Must come after rootView is assigned, otherwise the cached lookup returns null.
        flexibleBar = findViewByIdCached(R.id.bz_flexible_bar);
        appBarLayout = findViewByIdCached(R.id.bz_flexible_app_bar_layout);

        Object flexTitleCharSequence = argumentsMap.get("s_flex_title");
        // The title from the arguments is applied before setupTitle, so a subclass's setupTitle
        // can still replace it.
        if (!hasEmptyValue(flexTitleCharSequence)) {
            setTitle(ObjectConverter.toStr(flexTitleCharSequence));
        }
        setupTitle();

        // Bar menu clicks are routed through onOptionsItemSelected, so the home item and subclass
        // menu handling share one path.
        flexibleBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return BaseFragment.this.onOptionsItemSelected(item);
            }
        });
        // The options menu is built into the bar's own menu, not the activity's, and only once per
        // view creation.
        onCreateOptionsMenu(flexibleBar.getMenu(), getActivity().getMenuInflater());

        flexibleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isBackBlocked lets a subclass veto leaving the page from the navigation icon.
                if (!isBackBlocked()) goBack(true);
            }
        });

        // The target is captured once here; goBack, dispatchFragment and handleKeyEvent all
        // decide their path by whether it is null.
        targetFragment = getTargetFragment();

        // Runs before any content is installed, so screen metrics, the hidden keyboard, bar
        // removal and EventBus registration are all in place for the subclass hooks.
        setupBase();
        int layoutRes = getLayoutRes();
        View view = getCustomContentView();
        // A custom view takes precedence over the layout resource; a layout resource of 0 means
        // the content container stays empty.
        if (view != null) {
            setContentView(view);
        } else {
            if (0 != layoutRes) {
                setContentLayout(layoutRes);
            }
        }

        applySystemBarTint();
        // Paired with TCAgent.onPageEnd in onDestroy.
        TCAgent.onPageStart(getContext(), getClass().getSimpleName());

        initViews();
        setupViews();
        initData(savedInstanceState);
        return rootView;
    }

    /** Sets up the bar's title and navigation icon. */
    public void setupTitle() {
    }

    /**
     * Looks up the error-state views in the shell. If the layout lacks them, the fields stay null
     * and showAbnormal, hideAbnormal and setReloadListener do nothing.
     */
    protected void initViews() {
        abnormalLayout = (LinearLayout) rootView.findViewById(R.id.ll_abnormal);
        reloadView = (TextView) rootView.findViewById(R.id.tv_reload);
        promptView = (ImageView) rootView.findViewById(R.id.iv_prompt);
    }

    protected void showAbnormal() {
        if (abnormalLayout != null) {
            abnormalLayout.setVisibility(View.VISIBLE);
        }
    }

    protected void hideAbnormal() {
        // The visibility check makes repeated calls on an already hidden layout a no-op.
        if (abnormalLayout != null && abnormalLayout.getVisibility() == View.VISIBLE) {
            abnormalLayout.setVisibility(View.GONE);
        }
    }

    protected void setReloadListener(View.OnClickListener listener) {
        if (reloadView != null) {
            reloadView.setOnClickListener(listener);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 菜单回调
        if (item.getItemId() == android.R.id.home) {
            // 返回键
            if (!isBackBlocked()) goBack(true);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Tries the steps in order. First the child back stack; then, if finished, close the activity
     * with resultCode. Otherwise, with back-stack entries present, deliver to the target and pop,
     * or just pop. With no entries, mark finished and recurse, which closes the activity. Example:
     * a fragment hosted directly in an activity with 0 back-stack entries sets finished, recurses
     * and calls setResultAndFinish(RESULT_CANCELED, null). When the fragment is detached,
     * getSafeFragmentManager is null and nothing happens. shouldResult is only passed along.
     */
    public void goBack(boolean shouldResult) {
        if (popChildBackStack()) return;

        if (finished) {
            // 强制关闭当前页面,并且不带任何回参
            setResultAndFinish(resultCode, null);
        } else {
            if (getSafeFragmentManager() != null) {
                if (getSafeFragmentManager().getBackStackEntryCount() > 0) { // 需要先判断是否有Target
                    if (targetFragment != null) {
                        setResultForTarget(resultCode, null);
                    } else {
                        popBackStack();
                    }
                } else {
                    // The recursion ends because finished is now true, so the next call takes the
                    // finish branch.
                    finished = true;
                    goBack(shouldResult);
                }
            }
        }
    }

    public void setNavigationIcon(@Nullable Drawable icon) {
        flexibleBar.setNavigationIcon(icon);
    }

    public void setNavigationIconRes(@DrawableRes int resId) {
        flexibleBar.setNavigationIcon(resId);
    }

    private void setupBase() {
        screenWidth = ScreenInfo.getWidth();
        screenHeight = ScreenInfo.getHeight();
        screenDensity = ScreenInfo.getScale();

        hideKeyboard(); //  默认打开页面时候隐藏输入键盘
        removeFlexibleBarIfNeeded();
        // The guard keeps a second onCreateView on the same instance from registering again, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 不需要显示工具栏的，或者有父fragment的，移除该工具栏
     */
    private void removeFlexibleBarIfNeeded() {
        // Child fragments and pages that opt out lose the bar from the layout. The flexibleBar
        // field still points at the detached bar, so setTitle and the other bar setters keep
        // working without anything showing.
        if (!canShowFlexibleBar() || getParentFragment() != null) {
            ViewGroup flexibleLayout = (ViewGroup) rootView.findViewById(R.id.bz_flexible_app_bar_layout);
            flexibleLayout.removeView(flexibleBar);
        }
    }

    private void applySystemBarTint() {
        // Tinting is applied only on KitKat and later, and only while an activity is attached.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FragmentActivity activity = getActivity();
            if (activity != null)
                new SystemBarTint(activity)
                        .apply(this);
        }
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public View getContentView() {
        return contentView;
    }
    
    public BZFlexibleBar getFlexibleBar() {
		return flexibleBar;
	}
    
    public BZFlexibleAppBarLayout getAppBarLayout() {
		return appBarLayout;
	}

    public void setTitle(CharSequence title) {
        flexibleBar.setTitle(title);
    }

    public void setTitleRes(int resId) {
        // getString needs an attached context, so the call is skipped while the fragment is not
        // added.
        if (isAdded()) setTitle(getString(resId));
    }

    public void setCustomTitle(View view) {
        flexibleBar.setCustomFlexTitle(view);
    }

    /**
     * Toggles whether the content container sits below the app bar. Passing 0 as the anchor clears
     * the BELOW rule, so the content starts at the top of the shell and the bar overlaps it.
     */
    protected void setContentFullScreen(boolean isFullScreen){
        View contentLayout = findViewByIdCached(R.id.bz_app_content_layout);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (isFullScreen) {
            layoutParams.addRule(RelativeLayout.BELOW, 0);
        } else {
            layoutParams.addRule(RelativeLayout.BELOW, R.id.bz_flexible_app_bar_layout);
        }
    }
    
    /**
     * Pops only when more than one child entry exists, so the first child entry is always kept.
     * Example: with 2 entries it pops to 1 and goBack stops; with 1 entry it returns false and the
     * fragment's own back handling runs.
     */
    private boolean popChildBackStack() {
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setViewVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    public void setViewVisibilityById(@IdRes int id, int visibility) {
        setViewVisibility(findViewByIdCached(id), visibility);
    }

    public void setTextById(@IdRes int id, Object text) {
        setTextOfView(findViewByIdCached(id), text);
    }

    public void setTextOfView(View view, Object text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(ObjectConverter.toStr(text));
        }
    }

    /**
     * ids and texts are index-aligned, so texts must be at least as long as ids.
     */
    public void setTextsByIds(@IdRes int[] ids, Object[] texts) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewByIdCached(ids[i]);
        }
        setTexts(views, texts);
    }

    /**
     * Views that are not TextViews are skipped, but the index still advances, so the pairing of
     * views and texts is preserved.
     */
    public void setTexts(View[] views, Object[] texts) {
        for (int i = 0; i < views.length; i++) {
            if (views[i] instanceof TextView) {
                ((TextView) views[i]).setText(ObjectConverter.toStr(texts[i]));
            }
        }
    }

    public String getTextById(int id) {
        return getTextOfView(findViewByIdCached(id));
    }

    /**
     * Returns null for a view that is not a TextView, including a missing id whose lookup gave
     * null.
     */
    public String getTextOfView(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else {
            return null;
        }
    }

    public boolean hasEmptyValue(Object... objects) {
        return EmptyUtils.hasEmptyValue(objects);
    }

    /**
     * Each id must resolve to a view in the shell, because setClickListeners calls
     * setOnClickListener on every view directly.
     */
    public void setClickListenerByIds(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            setClickListeners(listener, findViewByIdCached(id));
        }
    }

    public void setClickListeners(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public void setEnabledById(int id, boolean enabled, boolean... recursive) {
        setEnabledRecursive(findViewByIdCached(id), enabled, recursive);
    }

    /**
     * Only the first element of recursive is read. Leaving it out, or passing false, changes just
     * this view; passing true walks the whole subtree.
     */
    public void setEnabledRecursive(View view, boolean enabled, boolean... recursive) {
        view.setEnabled(enabled);
        if (recursive.length > 0 && recursive[0] && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // Children get the same flag, so every level below the given view follows.
                setEnabledRecursive(viewGroup.getChildAt(i), enabled, recursive);
            }
        }
    }

    public final boolean showDialogById(int id) {
        return showDialogWithArgs(id, null, null);
    }

    /**
     * The first show for an id builds the dialog through buildDialog, and only while the fragment
     * is active. Later calls reuse the cached dialog and replace only the args and extra. It
     * returns false when nothing is cached and the builder gives null; nothing is stored then, so
     * a later call tries to build again.
     */
    public final boolean showDialogWithArgs(int id, Bundle args, Object extra) {
        if (dialogs == null) dialogs = new SparseArray<>();

        DialogHolder dialogHolder = dialogs.get(id);
        if (dialogHolder == null) {
            dialogHolder = new DialogHolder();
            dialogHolder.dialog = createDialog(id, null, args, extra);
            if (dialogHolder.dialog == null) return false;

            dialogs.put(id, dialogHolder);
        }
        dialogHolder.arguments = args;
        dialogHolder.extra = extra;
        // Called before show, so a subclass can refresh a reused dialog with the new args.
        onDialogShown(id, dialogHolder.dialog, args, extra);
        dialogHolder.dialog.show();

        return true;
    }

    public final boolean showCustomDialog(int id, Dialog dialog) {
        return showCustomDialogWithArgs(id, dialog, null, null);
    }

    /**
     * If a dialog is already cached under this id, the passed dialog is ignored and the cached one
     * is shown.
     */
    public final boolean showCustomDialogWithArgs(int id, Dialog dialog, Bundle args, Object extra) {
        if (dialog == null) return false;

        if (dialogs == null) dialogs = new SparseArray<>();

        DialogHolder dialogHolder = dialogs.get(id);
        if (dialogHolder == null) {
            dialogHolder = new DialogHolder();
            dialogHolder.dialog = dialog;
            dialogs.put(id, dialogHolder);
        }
        dialogHolder.arguments = args;
        dialogHolder.extra = extra;
        onDialogShown(id, dialogHolder.dialog, args, extra);
        dialogHolder.dialog.show();
        return true;
    }

    protected void onDialogShown(int id, Dialog dialog, Bundle arguments, Object extra) {
    }

    /**
     * Returns null while the fragment is not active, so no dialog is built for a detached page or
     * a finishing activity.
     */
    private Dialog createDialog(Integer id, Bundle arguments, Bundle args, Object extra) {
        if (isActive()) {
            return buildDialog(id, args, extra);
        }
        return null;
    }

    protected Dialog buildDialog(int id, Bundle args, Object extra) {
        return null;
    }

    /**
     * Throws IllegalArgumentException for an id that was never cached. The holder is kept after
     * dismissing, so the same dialog can be shown again.
     */
    public final void dismissDialog(final int id) {
        if (dialogs == null)
            throw noDialogException(id);

        final DialogHolder dialogHolder = dialogs.get(id);
        if (dialogHolder == null)
            throw noDialogException(id);

        dialogHolder.dialog.dismiss();
    }

    private IllegalArgumentException noDialogException(int id) {
        return new IllegalArgumentException("no dialog with id " + id + " was ever shown via BZFragment#showDialog");
    }

    public final Dialog getDialog(final int id) {
        if (dialogs != null) {
            final DialogHolder dialogHolder = dialogs.get(id);
            if (dialogHolder != null) {
                return dialogHolder.dialog;
            }
        }
        return null;
    }

    /**
     * Null while detached or while the activity is finishing; the fragment-adding and popping
     * methods here treat null as "do nothing".
     */
    public FragmentManager getSafeFragmentManager() {
        return isActive() ? getFragmentManager() : null;
    }

    /**
     * Returns the first child, in the manager's list order, that is visible, user-visible and
     * resumed, or null if none is.
     */
    public Fragment getVisibleChildFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (!EmptyUtils.isEmptyCollection(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint() && fragment.isResumed()) {
                    return fragment;
                }
            }
        }
        return null;
    }

    /**
     * Goes into the activity's content container through this fragment's own manager. When this
     * fragment has a captured target, dispatchFragment instead passes that target and request code
     * on to f and always adds f to the back stack, ignoring addToStack.
     */
    public void addFragment(Fragment f, boolean addToStack) {
        dispatchFragment(getSafeFragmentManager(), f, android.R.id.content, addToStack);
    }

    public void addFragmentWithTarget(Fragment f, Fragment target, int requestCode) {
        // A null target makes this fragment the receiver of f's result.
        f.setTargetFragment(target == null ? this : target, requestCode);
        showFragment(getSafeFragmentManager(), f, android.R.id.content, true);
    }

    private void dispatchFragment(FragmentManager fragmentManager, Fragment f, int containerId, boolean addToBackStack) {
        if (targetFragment != null) {
            addFragmentWithTarget(f, targetFragment, getTargetRequestCode());
        } else {
            showFragment(fragmentManager, f, containerId, addToBackStack);
        }
    }

    /**
     * Adds f under a tag equal to its simple class name, hides the fragment currently on screen
     * and shows f. It does nothing if the activity is finishing, if f is null or if there is no
     * manager.
     */
    private void showFragment(FragmentManager fragmentManager, Fragment f, int containerId, boolean addToBackStack) {
        if (isActivityFinishing() || f == null) {
            return;
        }
        if (fragmentManager == null) return;
        hideKeyboard();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String name = f.getClass().getSimpleName();
        Fragment oldValue = fragmentManager.findFragmentByTag(name);
        // An existing fragment with the same class-name tag gets the new arguments merged into its
        // own bundle.
        boolean needReplace = oldValue != null;
        boolean isChildFragment = fragmentManager == getChildFragmentManager();
        // Picks the fragment to hide. With no parent, it is the visible child when f goes into the
        // child manager, and this fragment otherwise. With a parent, it is the visible child for
        // the child manager, and the parent otherwise.
        Fragment oldF = getParentFragment();
        if (oldF == null) {
            if (isChildFragment)
                oldF = getVisibleChildFragment();
            else
                oldF = this;
        } else {
            if (isChildFragment) oldF = getVisibleChildFragment();
        }

        if (addToBackStack) {
            transaction.addToBackStack(name);
        } else {
            transaction.disallowAddToBackStack();
        }

        if (needReplace) {
            Bundle given = f.getArguments();
            Bundle old = oldValue.getArguments();
            if (given != null && old != null) old.putAll(given);
        }
        // An already added f is only shown; adding it a second time would make the transaction
        // fail.
        if (!f.isAdded()) transaction.add(containerId, f, name);
        if (oldF != null) transaction.hide(oldF);
        transaction.show(f);
        // Allowing state loss lets the commit go through even after the activity has saved its
        // state.
        transaction.commitAllowingStateLoss();
    }

    public boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isActive() {
        return isAdded() && !isActivityFinishing();
    }

    /**
     * Delivers the result under the request code this fragment was given, then pops only the top
     * back-stack entry.
     */
    public void setResultForTarget(int resultCode, Intent data) {
        setResultAndPop(getTargetRequestCode(), resultCode, data, null, 0);
    }

    public void setResultAndPop(int requestCode, int resultCode, Intent data, String name, int type) {
        notifyTargetFragment(requestCode, resultCode, data);
        popBackStackTo(name, type);
    }

    /**
     * Calls this fragment's onFragmentResult hook and then the target's onActivityResult directly,
     * outside the framework's result dispatch. It returns whether a target existed, so callers can
     * tell whether a result was delivered.
     */
    private boolean notifyTargetFragment(int requestCode, int resultCode, Intent data) {
        boolean hasTarget = targetFragment != null;
        if (hasTarget) {
            onFragmentResult(requestCode, resultCode, data);
            targetFragment.onActivityResult(requestCode, resultCode, data);
        }
        return hasTarget;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    public void popBackStack() {
        popBackStackTo(null, 0);
    }

    public void popBackStackInclusive() {
        popBackStackTo(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Before popping, it looks up the public noteStateNotSaved method on the manager's runtime
     * class and calls it, clearing the saved-state flag so the pop does not throw after
     * onSaveInstanceState. If that call fails, the stack trace is printed and the pop is still
     * attempted.
     */
    public void popBackStackTo(String name, int type) {
        hideKeyboard();
        FragmentManager fragmentManager = getSafeFragmentManager();
        if (fragmentManager != null) {
            try {
                Method method = fragmentManager.getClass().getMethod("noteStateNotSaved", new Class[0]);
                method.invoke(fragmentManager, new Object[0]);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
            fragmentManager.popBackStack(name, type);
        }
    }

    /**
     * Needs an attached activity, since getActivity() is dereferenced without a check.
     */
    public void setResultAndFinish(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
        finishActivity();
    }

    public void hideKeyboard() {
        if (isActive()) {
            KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

    public void finishActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) activity.finish();
    }

    /**
     * The cast is unchecked, so a mismatch between the caller's type and the real view class fails
     * at the caller's assignment. Before onCreateView, rootView is null and this returns null
     * without caching anything.
     */
    public <T extends View> T findViewByIdCached(int id) {
        View view = viewCache.get(id);
        if (view == null && rootView != null) {
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return (T) view;
    }

    protected int getOptionsMenuId() {
        return -1;
    }

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void setupViews();

    protected boolean onBackKeyIntercept() {
        return false;
    }

    protected View getCustomContentView() {
        return null;
    }

    protected boolean isFlexibleEnabled() {
        return true;
    }

    protected boolean canShowFlexibleBar() {
        return true;
    }

    @LayoutRes
    protected abstract int getLayoutRes();

    protected boolean isFullScreen() {
        return false;
    }

    public boolean isBackBlocked() {
        return false;
    }

    protected int getDefaultTitleRes() {
        return -1;
    }

    public void openActivity(Class<?> clazz, boolean finish) {
        if (getContext() == null) return;
        startActivity(new Intent(getContext(), clazz));
        if (finish) {
            finishActivity();
        }
    }

    public void openActivityWithArgs(Class<?> clazz, String[] argNames, Object[] args, boolean finish) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), clazz);
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        intent.putExtras(bundle);
        startActivity(intent);
        if (finish) {
            finishActivity();
        }
    }

    public void openActivityForResult(Class<?> clazz, String[] argNames, Object[] args, int requestCode) {
        if (getContext() == null) return;
        Intent intent = new Intent(getContext(), clazz);
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        intent.putExtras(bundle);
        // A nested fragment starts the activity through its parent, so the result reaches the
        // parent, whose onActivityResult forwards it to the child in bz_app_content.
        if (getParentFragment() != null) {
            getParentFragment().startActivityForResult(intent, requestCode);
        } else {
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Forwards every result to the child fragment in the content container, if there is one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!EmptyUtils.isEmptyCollection(getChildFragmentManager().getFragments())) {
            Fragment fragment = getChildFragmentManager()
                    .findFragmentById(R.id.bz_app_content);
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public BaseFragment setBundleArguments(Bundle args) {
        super.setArguments(args);
        return this;
    }

    public BaseFragment withArguments(String[] argNames, Object[] args) {
        Bundle bundle = new Bundle();
        putArguments(bundle, argNames, args);
        setArguments(bundle);
        return this;
    }

    /**
     * Merges into the existing arguments bundle in place, or installs a new copy when there is
     * none; null newArgs changes nothing.
     */
    public BaseFragment addArguments(Bundle newArgs) {
        if (newArgs != null) {
            Bundle oldArgs = getArguments();
            if (oldArgs == null) {
                oldArgs = new Bundle();
                oldArgs.putAll(newArgs);
                setBundleArguments(oldArgs);
            } else {
                oldArgs.putAll(newArgs);
            }
        }
        return this;
    }

    /**
     * The first letter of each name picks the stored type. Example: {"i_page"} with {"3"} gives
     * String.valueOf then Integer.valueOf, so putInt("i_page", 3). {"b_is_finish"} with {true}
     * gives putBoolean true; any text other than "true", ignoring case, becomes false. A
     * non-numeric value for 'i', 'l' or 'd' throws NumberFormatException. 'B' merges a Bundle
     * without its own key. Empty names are skipped, and under the default branch values that are
     * not Serializable are dropped.
     */
    public static void putArguments(Bundle bundle, String[] argNames, Object[] args) {
        if (bundle == null) return;
        if (argNames == null || args == null) return;
        if (argNames.length != args.length)
            throw new IllegalArgumentException("must be equal to the length");
        for (int i = 0; i < argNames.length; i++) {
            String argName = argNames[i];
            if (EmptyUtils.hasEmptyValue(argName)) continue;
            switch (argName.charAt(0)) {
                case 'B':// bundle
                    bundle.putAll((Bundle) args[i]);
                    break;
                case 's':// string
                    bundle.putString(argName, ObjectConverter.toStr(args[i]));
                    break;
                case 'i': // int
                    bundle.putInt(argName, Integer.valueOf(String.valueOf(args[i])));
                    break;
                case 'b':// boolean
                    bundle.putBoolean(argName, Boolean.valueOf(String.valueOf(args[i])));
                    break;
                case 'l'://long
                    bundle.putLong(argName, Long.valueOf(String.valueOf(args[i])));
                    break;
                case 'd'://double
                    bundle.putDouble(argName, Double.valueOf(String.valueOf(args[i])));
                    break;
                case 'L'://ArrayList<String>
                    bundle.putStringArrayList(argName, (ArrayList<String>) args[i]);
                    break;
                default:
                    // in case we got another class implemented Serializable
                    if (args[i] instanceof Serializable) {
                        bundle.putSerializable(argName, (Serializable) args[i]);
                    }
            }
        }
    }

    /**
     * Mirror of putArguments for reading. Missing 'b' gives false, and missing 'i', 'l' and 'd'
     * give 0. 's' passes a possibly null string through ObjectConverter.toStr, and any other
     * prefix returns the raw value or null. No arguments behaves like an empty bundle. Names must
     * be non-empty, because charAt(0) is read, and the map keeps the order of the names.
     */
    public Map<String, Object> getArgumentsMap(String... argNames) {
        Map<String, Object> map;
        Bundle bundle = getArguments();
        if (bundle == null) bundle = new Bundle();
        map = new LinkedHashMap<>();
        for (String argName : argNames) {
            switch (argName.charAt(0)) {
                case 's':
                    map.put(argName, ObjectConverter.toStr(bundle.getString(argName)));
                    break;
                case 'b':
                    map.put(argName, bundle.getBoolean(argName, false));
                    break;
                case 'i':
                    map.put(argName, bundle.getInt(argName, 0));
                    break;
                case 'l':
                    map.put(argName, bundle.getLong(argName, 0));
                    break;
                case 'd':
                    map.put(argName, bundle.getDouble(argName, 0));
                    break;
                default:
                    map.put(argName, bundle.get(argName));
            }
        }
        return map;
    }

    public void logMessage(String message) {
        ToastUtils.showShortToast(message);
    }

    public void runDelayed(Runnable r, int millis) {
        MainThreadHandler.postDelayed(r, millis);
    }

    public void removeDelayed(Runnable r) {
        MainThreadHandler.removeCallback(r);
    }

    public Map<String, Object> getStoredValues(String spName, String... names) {
        return PreferenceUtils.getPreferences(spName, names);
    }

    public void storeValues(String spName, String[] names, Object[] values) {
        PreferenceUtils.savePreferences(spName, names, values);
    }

    public SharedPreferences.Editor getEditor(String spName) {
        getLayoutRes();
        return PreferenceUtils.getEditor(spName);
    }

    /**
     * The first call creates a pool of 2 threads. onBackgroundTask then runs on a pool thread, so
     * overrides must move UI work to the main thread, for example with runOnMain.
     */
    public Future<?> runInBackground(final int taskId, final Object... args) {
        ensureExecutor(2);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                onBackgroundTask(taskId, args);
            }
        });

        return null;
    }

    public void onBackgroundTask(int taskId, Object... args) {
    }

    /**
     * threads matters only on the first call; once an executor exists, it is kept whatever size is
     * asked for.
     */
    public void ensureExecutor(int threads) {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threads);
        }
    }

    /**
     * shutdownNow also interrupts tasks that are still running.
     */
    public void shutdownExecutor() {
        if (executor != null && !executor.isShutdown()) {
            executor.shutdownNow();
        }
    }

    /**
     * The runnable is silently dropped while the fragment is not active.
     */
    public final void runOnUiThread(Runnable r) {
        if (isActive()) {
            getActivity().runOnUiThread(r);
        }
    }

    /**
     * Runs inline when already on the main looper; otherwise it posts through runOnUiThread and is
     * subject to the same active check.
     */
    public final void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            runOnUiThread(r);
        }
    }

    /**
     * Acts only on back-key down. The result starts from onBackKeyIntercept, but when a target
     * exists it becomes true: resultCode is delivered to the target with no data and the top entry
     * is popped.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = onBackKeyIntercept();
            if (notifyTargetFragment(getTargetRequestCode(), resultCode, null)) {
                result = true;
                popBackStack();
            }
        }
        return result;
    }

    public final WindowManager getActivityWindowManager() {
        return getActivity().getWindowManager();
    }

    @Nullable
    public final int getThemeColor(int id) {
        return ResourcesCompat.getColor(getResources(), id, getContext().getTheme());
    }

    /**
     * Does nothing unless ClassHolder.cachedClass is set. Otherwise it clears the whole "app_info"
     * preference store, which holds the user token read by getUserToken, and opens that class
     * without finishing the current activity.
     */
    public void logout() {
        if (ClassHolder.cachedClass != null) {
            getEditor("app_info").clear().commit();
            openActivity(ClassHolder.cachedClass, false);
        }
    }

    /**
     * Releases what the fragment owns in turn: the executor, then showing dialogs and popups, then
     * overlay views, then the EventBus registration and the page-end event.
     */
    @Override
    public void onDestroy() {
        shutdownExecutor();
        if (dialogs != null) {
            int size = dialogs.size();
            for (int i = 0; i < size; i++) {
                DialogHolder dialogHolder = dialogs.valueAt(i);
                if (dialogHolder.dialog.isShowing()) {
                    dialogHolder.dialog.dismiss();
                }
            }
            dialogs = null;
        }

        if (popupWindows != null) {
            int size = popupWindows.size();
            for (int i = 0; i < size; i++) {
                PopupHolder popupHolder = popupWindows.valueAt(i);
                if (popupHolder.popupWindow.isShowing())
                    popupHolder.popupWindow.dismiss();
            }
            popupWindows = null;
        }

        if (overlayViews != null) {
            int size = overlayViews.size();
            WindowManager windowManager = getActivityWindowManager();
            for (int i = 0; i < size; i++) {
                // Only overlay entries stored under key 0 are removed from the window manager.
                if (overlayViews.keyAt(i) == 0)
                    windowManager.removeView(overlayViews.valueAt(i));
            }
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        TCAgent.onPageEnd(getContext(), getClass().getSimpleName());
        super.onDestroy();
    }

    /**
     * The parent is passed only so the inflated root gets the container's layout params;
     * setContentView does the attaching.
     */
    public void setContentLayout(@LayoutRes int resId) {
        ViewGroup parent = findViewByIdCached(R.id.bz_app_content);
        LayoutInflater from = LayoutInflater.from(getContext());
        View inflate = from.inflate(resId, parent, false);
        setContentView(inflate);
    }

    /**
     * Clears the container first, so it only ever holds the latest content view, which contentView
     * tracks.
     */
    public void setContentView(View view) {
        final ViewGroup parent = findViewByIdCached(R.id.bz_app_content);
        parent.removeAllViews();
        contentView = view;
        parent.addView(contentView);
    }

    /**
     * Reads "s_user_token" from the "app_info" store; the cast assumes the stored value is a
     * String or null.
     */
    protected String getUserToken() {
        String name = "s_user_token";
        Map<String, Object> storedValues = getStoredValues("app_info",
                new String[]{name});
        return (String) storedValues.get(name);
    }

    /**
     * EventBus delivers each posted EventMessage to all four subscriber methods, one per thread
     * mode. Each logs the message only when matchesReceiver accepts this fragment.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceivedEventMessageWithBackground(EventMessage message) {
        if (message.matchesReceiver(this)) Logger.debug(message.toString());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceivedEventMessageWithPosting(EventMessage message) {
        if (message.matchesReceiver(this)) Logger.debug(message.toString());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEventMessageWithMain(EventMessage message) {
        if (message.matchesReceiver(this)) Logger.debug(message.toString());
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceivedEventMessageWithAsync(EventMessage message) {
        if (message.matchesReceiver(this)) Logger.debug(message.toString());
    }

    private static class PopupHolder {
        PopupWindow popupWindow;
    }

    /**
     * Per-id record for showDialogWithArgs; arguments and extra are overwritten on every show.
     */
    private static class DialogHolder {
        Dialog dialog;
        Bundle arguments;
        Object extra;
    }
}
