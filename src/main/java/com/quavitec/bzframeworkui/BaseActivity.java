/*
 * Base for the app's activities: a final onCreate fixes the setup order, and subclasses fill in
 * layout, views and data through hooks. On create every instance is set to portrait and registered
 * with EventBus and ActivityStack; on destroy it is removed from both. Each lifecycle step is
 * pushed into a BehaviorSubject. startFragment shows fragments in the content container, keyed by
 * their simple class name, either on request or when the launching intent carries a fragment-jump
 * marker. Key presses go to visible BaseFragments first, and EventMessages addressed to the
 * subclass's simple name are logged on all four EventBus thread modes.
 */
package com.quavitec.bzframeworkui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.quavitec.bzframeworkpublic.EmptyUtils;
import com.quavitec.bzframeworkpublic.event.EventMessage;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.quavitec.utils.ActivityStack;
import com.quavitec.utils.ObjectConverter;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.zhy.autolayout.AutoLayoutActivity;

import rx.subjects.BehaviorSubject;

@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class BaseActivity extends AutoLayoutActivity {

    // Set only when a custom view or a layout was produced; stays null for layout id 0 with no
    // custom view.
    private View contentView;

    // Replays the latest lifecycle event to new subscribers. Create, start and resume are sent
    // after the super call; pause, stop and destroy are sent before it.
    private final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();

    // Final, so subclasses cannot reorder it: content view, then initView, then initData, then the
    // fragment jump, which therefore sees whatever initData has set up.
    @CallSuper
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lifecycleSubject.onNext(ActivityEvent.CREATE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActivityStack.getInstance().addActivity(this);

        // Guarded because registering a subscriber that is already registered makes EventBus
        // throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        int layoutId = getLayoutId();
        View customView = getCustomView();
        // A custom view wins over the layout id; with neither, no content view is set and
        // fragments fill android.R.id.content.
        if (customView == null) {
            if (layoutId != 0) {
                customView = LayoutInflater.from(this).inflate(layoutId, null);
            }
        }
        if (customView != null) {
            contentView = customView;
            setContentView(contentView);
        }
        initView();
        initData(savedInstanceState);
        handleFragmentJump();
    }

    // Runs only when the string extra what_ultimate_key equals key_ultimate_frag_jump. The
    // Fragment class in ultimate_jump_class is built through its no-argument constructor and shown
    // without a back-stack entry. Its arguments are all the intent extras plus b_is_finish set to
    // true.
    private void handleFragmentJump() {
        String jumpKey = "what_ultimate_key";
        String keyValue = "key_ultimate_frag_jump";
        if (getIntentString(jumpKey).equals(keyValue)) {
            String dataKey = "ultimate_jump_class";
            // 获取到目标Fragment class对象
            Object valueClass = getIntentExtras(dataKey).get(dataKey);
            if (valueClass instanceof Class) {
                try {
                    Object fragment = ((Class) valueClass).newInstance();
                    if (fragment instanceof Fragment) {
                        Bundle extras = getIntent().getExtras();
                        if (extras == null) {
                            extras = new Bundle();
                        }
                        extras.putBoolean("b_is_finish", true);
                        startFragment((Fragment) fragment, extras);
                    } else {
                        Logger.info("The jump class value must be extends Fragment");
                    }
                } catch (Exception e) {
                    // A failure to instantiate, such as a class with no public no-argument
                    // constructor, is logged and leaves the activity as it is.
                    Logger.error("Fragment jump failed: " + e);
                }
            } else {
                Logger.info(valueClass + " is not Fragment class.");
            }
        }
    }

    /* 自定义View(默认为空）*/
    protected View getCustomView() {
        return null;
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    protected abstract void initView();

    public void startFragment(Fragment fragment) {
        startFragment(fragment, null, false);
    }

    public void startFragment(Fragment fragment, Bundle bundle) {
        startFragment(fragment, bundle, false);
    }

    // Shows the fragment in android.R.id.content and hides whatever the manager finds in that
    // container. A fragment already tagged with the same simple class name is reused in place of
    // the passed instance, so at most one instance per class lives here. Example: with
    // HomeFragment added, startFragment(new DetailFragment(), b, true) adds DetailFragment under
    // tag "DetailFragment", records a back-stack entry, hides HomeFragment and shows
    // DetailFragment. A later call with a new DetailFragment reuses the existing one and adds no
    // entry.
    public void startFragment(Fragment fragment, Bundle bundle, boolean isAddToBackStack) {
        // Nothing is committed while finishing or after the manager is destroyed, where a commit
        // would throw.
        if (isFinishing()) {
            return;
        }
        FragmentManager fragmentMgr = getSupportFragmentManager();
        if (fragmentMgr.isDestroyed()) {
            return;
        }
        Fragment tagFragment = null;
        Fragment curFragment;
        String tagName = fragment.getClass().getSimpleName();
        tagFragment = fragmentMgr.findFragmentByTag(tagName);
        Logger.debug(getClass().getSimpleName() + "\tstartFragment:" + tagName + "\ttagFragment:" + tagFragment);
        boolean isExist = tagFragment != null;
        FragmentTransaction fragTransaction = fragmentMgr.beginTransaction();
        // A back-stack entry is recorded only for a new fragment, only when asked for, and only
        // when the manager already holds fragments. The first fragment therefore never gets an
        // entry, and back cannot pop it away.
        if (!isExist && isAddToBackStack) {
            List<Fragment> activeFragments = getActiveFragments(fragmentMgr);
            if (!EmptyUtils.isEmptyCollection(activeFragments)) {
                fragTransaction.addToBackStack(tagName);
            }
        }
        if (isExist) {
            fragment = tagFragment;
        }
        curFragment = fragmentMgr.findFragmentById(android.R.id.content);
        if (bundle != null) {
            // A reused fragment already has arguments: merge into them, as setting new ones on an
            // added fragment throws once its state is saved.
            if (fragment.getArguments() != null) {
                fragment.getArguments().putAll(bundle);
            } else {
                fragment.setArguments(bundle);
            }
        }
        // A fragment that is already added or was found by tag is only shown, never added a second
        // time.
        if (!fragment.isAdded() && !isExist) {
            fragTransaction.add(android.R.id.content, fragment, tagName);
        }
        if (curFragment != null) {
            fragTransaction.hide(curFragment);
        }
        fragTransaction.show(fragment);
        // Allowing state loss keeps a call after onSaveInstanceState from throwing; such a change
        // can be lost if the activity is recreated.
        fragTransaction.commitAllowingStateLoss();
    }

    public String getIntentString(String intentName) {
        return ObjectConverter.toStr(getIntent().getStringExtra(intentName));
    }

    /** 获取参数 */
    public Map<String, Object> getIntentExtras(String... args) {
        // Every requested key is present in the result, and missing or null extras become "".
        // Example: getIntentExtras("id") with no extras returns {id=""}.
        Map<String, Object> params = new HashMap<>();
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            extras = new Bundle();
        }
        for (String key : args) {
            Object value = extras.get(key);
            if (value == null) {
                value = "";
            }
            params.put(key, value);
        }
        return params;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 必须调用该方法，防止intent不被更新
        setIntent(intent);
        // Only an intent with extras can carry the jump marker, so other intents skip the fragment
        // jump.
        if (intent != null && intent.getExtras() != null) {
            handleFragmentJump();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each visible BaseFragment gets the key first through its visible child fragment, then
        // itself. The first one that returns true consumes the key; otherwise the activity's
        // default handling runs.
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = getActiveFragments(fragmentManager);
        if (!EmptyUtils.isEmptyCollection(fragments)) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment && fragment.isVisible()) {
                    BaseFragment currentFrag = (BaseFragment) fragment;
                    Fragment visibleChildFragment = currentFrag.getVisibleChildFragment();
                    if (visibleChildFragment instanceof BaseFragment) {
                        if (dispatchKeyToFragment((BaseFragment) visibleChildFragment, keyCode, event)) {
                            return true;
                        }
                    }
                    if (dispatchKeyToFragment(currentFrag, keyCode, event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean dispatchKeyToFragment(BaseFragment baseFragment, int keyCode, KeyEvent event) {
        return baseFragment.handleKeyEvent(keyCode, event);
    }

    // startFragment and onKeyDown both read the fragment list through this method.
    public List<Fragment> getActiveFragments(FragmentManager manager) {
        return manager.getFragments();
    }

    // All four subscribers receive each posted EventMessage, each on its own thread mode. Each
    // logs it only when it names this activity's simple class.
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceivedEventMessageWithBackground(EventMessage eventMessage) {
        if (eventMessage.matchesReceiver(this)) {
            Logger.debug(eventMessage.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onReceivedEventMessageWithPosting(EventMessage eventMessage) {
        if (eventMessage.matchesReceiver(this)) {
            Logger.debug(eventMessage.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceivedEventMessageWithMain(EventMessage eventMessage) {
        if (eventMessage.matchesReceiver(this)) {
            Logger.debug(eventMessage.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceivedEventMessageWithAsync(EventMessage eventMessage) {
        if (eventMessage.matchesReceiver(this)) {
            Logger.debug(eventMessage.toString());
        }
    }

    @SuppressWarnings("WeakerAccess")
    @CallSuper
    @Override
    protected void onStart() {
        super.onStart();
        lifecycleSubject.onNext(ActivityEvent.START);
    }

    @SuppressWarnings("WeakerAccess")
    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        lifecycleSubject.onNext(ActivityEvent.RESUME);
    }

    @SuppressWarnings("WeakerAccess")
    @CallSuper
    @Override
    protected void onPause() {
        lifecycleSubject.onNext(ActivityEvent.PAUSE);
        super.onPause();
    }

    @SuppressWarnings("WeakerAccess")
    @CallSuper
    @Override
    protected void onStop() {
        lifecycleSubject.onNext(ActivityEvent.STOP);
        super.onStop();
    }

    @SuppressWarnings("WeakerAccess")
    @CallSuper
    @Override
    protected void onDestroy() {
        lifecycleSubject.onNext(ActivityEvent.DESTROY);
        super.onDestroy();
        // Balances the register in onCreate, so EventBus no longer holds this destroyed activity;
        // ActivityStack drops it next.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        ActivityStack.getInstance().removeActivity(this);
    }

}
