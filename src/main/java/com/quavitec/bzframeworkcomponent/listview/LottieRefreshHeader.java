/*
 * Header view for the pull-to-refresh frame that drives a Lottie animation's progress rather than
 * tracking the pull distance. On refresh begin it animates progress from 0 to 0.4 over 900 ms.
 * When the frame completes the refresh, the hook installed by setPtrFrame animates progress back
 * from 0.4 to 0 over 900 ms and then resumes the frame's close. Without setPtrFrame no hook is
 * installed, so the reverse animation does not run. The other PtrUIHandler callbacks only log.
 */
package com.quavitec.bzframeworkcomponent.listview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkpublic.log.Logger;
import com.zhy.autolayout.AutoLinearLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.PtrUIHandlerHook;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class LottieRefreshHeader extends AutoLinearLayout implements PtrUIHandler {
    private PtrFrameLayout frameLayout;

    /**
     * Found by id R.id.animation_view; each update listener repeats the lookup while this is still
     * null.
     */
    private LottieAnimationView lottieView;

    /**
     * Recreated on each refresh begin; the field holds only the latest animator.
     */
    private ValueAnimator progressAnimator;

    public void setPtrFrame(PtrFrameLayout frameLayout) {
        this.frameLayout = frameLayout;
        // The library holds back closing the header until this hook's resume is called.
        this.frameLayout.setRefreshCompleteHook(new PtrUIHandlerHook() {
            @Override
            public void run() {
                ValueAnimator closeAnimator = ValueAnimator.ofFloat(0.4f, 0.0f)
                        .setDuration(900);
                closeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        if (null == lottieView) {
                            lottieView = (LottieAnimationView) findViewById(R.id.animation_view);
                        }
                        lottieView.setProgress((Float) valueAnimator.getAnimatedValue());
                    }
                });
                closeAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Inside the hook, resume refers to PtrUIHandlerHook.resume, which lets
                        // the frame finish closing the header.
                        resume();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                closeAnimator.start();
            }
        });
    }

    public LottieRefreshHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        setBackgroundColor(this.getResources().getColor(android.R.color.white));
        // Inflated without a parent, then added as this layout's single child.
        View header = LayoutInflater.from(context).inflate(R.layout.lay_header_lottie, null);
        lottieView = (LottieAnimationView) this.findViewById(R.id.animation_view);
        addView(header);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        Logger.error("onUIReset");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        Logger.error("onUIRefreshPrepare");

    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        Logger.error("onUIRefreshBegin");

        // Progress goes from 0 to 0.4 over 900 ms, which matches the 900 ms minimum loading time
        // CompatPtrFrame sets for this header.
        progressAnimator = ValueAnimator.ofFloat(0.0f, 0.4f)
                .setDuration(900);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (null == lottieView) {
                    lottieView = (LottieAnimationView) findViewById(R.id.animation_view);
                }
                lottieView.setProgress((Float) valueAnimator.getAnimatedValue());
            }
        });

        progressAnimator.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        Logger.error("onUIRefreshComplete");

    }

    /**
     * Empty, so the animation does not follow the finger while the user pulls.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean b, byte b1, PtrIndicator ptrIndicator) {

    }
}
