/*
 * Shows an advertisement image loaded over HTTP. Once the image has loaded, it reveals a skip
 * button and runs itself on the main thread as a once-per-second countdown. Clicks and the
 * countdown reaching zero both go to one OnAdvertisementChangeListener, and pending ticks are
 * cancelled on click and on detach.
 */
package com.velmevia.yxtms.weight;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velmevia.yxtms.R;
import com.quavitec.bzframeworkimageloader.ImageLoader;
import com.quavitec.utils.MainThreadHandler;

import java.util.Locale;

public class AdvertisementView extends RelativeLayout implements View.OnClickListener, Runnable {
    private ImageView imageView;
    private Button skipButton;

    private OnAdvertisementChangeListener listener;

    public void setImageResource(String url) {
        ImageLoader.getInstance()
                .load(url, imageView, ImageLoader.ImageSource.HTTP, false, new ImageLoader.SimpleImageCallback() {
                    @Override
                    public void onSuccess() {
                        skipButton.setVisibility(VISIBLE);
                        // Posting with no delay runs the first tick at once; run then reposts
                        // itself every second.
                        MainThreadHandler.postDelayed(AdvertisementView.this, 0);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Cancelling the pending tick first keeps the countdown from also reporting after a click.
        MainThreadHandler.removeCallback(this);
        // isClickImage is true only when the clicked view has id iv_img; any other view reports
        // false.
        if (listener != null)
            listener.onAdvertisementEvent(v.getId() == R.id.iv_img, this);
    }

    public void setOnAdvertisementChangeListener(OnAdvertisementChangeListener listener) {
        this.listener = listener;
    }

    private int countdown;

    @Override
    public void run() {
        // With countdown 3, the button shows 3s, 2s and 1s a second apart, and the next tick, at
        // zero, reports a non-image event.
        if (countdown == 0) {
            MainThreadHandler.removeCallback(this);
            if (listener != null)
                listener.onAdvertisementEvent(false, this);
        } else {
            skipButton.setText(String.format(Locale.CHINESE, "跳过 %ds", countdown));
            countdown--;
            MainThreadHandler.postDelayed(this, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Prevents ticks from firing after the view has left its window.
        MainThreadHandler.removeCallback(this);
    }

    protected AdvertisementView() {
        super(null);
    }

    public interface OnAdvertisementChangeListener {
        void onAdvertisementEvent(boolean isClickImage, AdvertisementView ad);
    }
}
