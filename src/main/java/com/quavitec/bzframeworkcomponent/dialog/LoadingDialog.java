/*
 * Shows a progress indicator in one of two styles, loading or download, over a rounded background.
 * Switching style builds a matching indicator and recolours the background. It then stops and
 * drops the old indicator and draws the new one into the image view, starting it right away if the
 * dialog is visible. Showing the dialog starts the indicator, and detaching it from the window
 * stops the indicator.
 */
package com.quavitec.bzframeworkcomponent.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavitec.bzframeworkcomponent.R;
import com.quavitec.bzframeworkcomponent.spinner.DownloadIndicator;
import com.quavitec.bzframeworkcomponent.spinner.IndicatorDrawable;
import com.quavitec.bzframeworkcomponent.spinner.LoadingIndicator;
import com.quavitec.bzframeworkcomponent.spinner.ProgressIndicator;
import com.quavitec.utils.ScreenInfo;

public class LoadingDialog extends BaseDialog {
    private TextView messageView;
    private TextView progressView;
    private ImageView imageView;

    private LoadingStyle style;


    public enum LoadingStyle {
        /**
         * download type.
         */
        DOWNLOAD,
        /**
         * loading type.
         */
        LOADING
    }

     /**
      * The current indicator, replaced on every style change and started or stopped by show and by
      * window detachment.
      */
     private ProgressIndicator indicator;

    public LoadingDialog(Context context) {
        super(context, R.style.DialogThemeCompat);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.lay_ios_progress_dialog);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.tv_message);
        progressView = (TextView) findViewById(R.id.tv_progress);
        imageView = (ImageView) findViewById(R.id.iv_img);

        // The style field is still null here, so this call always passes the change check and
        // installs the first indicator.
        setStyle(LoadingStyle.LOADING);
    }

    public void setStyle(LoadingStyle style) {
        if (this.style != style) {
            this.style = style;
            updateIndicator();
        }
    }

    @SuppressWarnings("deprecation")
    private void updateIndicator() {
        Context context = getContext();
        ProgressIndicator indicator;
        switch (style) {
            default:
            case LOADING:
                indicator = new LoadingIndicator(context);
                break;
            case DOWNLOAD:
                indicator = new DownloadIndicator(context);
                // Only the download style recolours the progress text; switching back to loading
                // keeps this colour.
                progressView.setTextColor(getResources().getColor(R.color.c_343434));
                break;
        }

        updateBackground();

        // The old indicator is stopped before the new one replaces it, so it does not keep running
        // unseen.
        detachIndicator();
        this.indicator = indicator;
        imageView.setImageDrawable(new IndicatorDrawable(indicator));

        // If the dialog is hidden, show starts the new indicator later.
        if (isShowing())
            startIndicator();
    }

    private void updateBackground() {
        float v = ScreenInfo.dpToPx(3.0F);
        // Eight radii, an x and y pair for each of the four corners, each set to 3 dp.
        float[] outerR = new float[]{v, v, v, v, v, v, v, v};

        RoundRectShape roundRectShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable shapeDrawable = new ShapeDrawable(roundRectShape);
        switch (style) {
            case DOWNLOAD:
                shapeDrawable.getPaint().setColor(Color.WHITE);
                break;
            case LOADING:
                shapeDrawable.getPaint().setColor(Color.BLACK);
                // An alpha of 127 out of 255 leaves the black background about half transparent.
                shapeDrawable.setAlpha(127);
                break;
        }

        ViewCompat.setBackground(getContentView(), shapeDrawable);
    }

    private void detachIndicator() {
        stopIndicator();
        indicator = null;
    }

    private void startIndicator() {
        if (indicator != null)
            indicator.start();
    }

    private void stopIndicator() {
        if (indicator != null)
            indicator.stop();
    }

    public LoadingDialog setMessage(String message) {
        progressView.setText(message);
        return this;
    }

    @Override
    public void show() {
        super.show();
        startIndicator();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        messageView.setVisibility(View.GONE);
        stopIndicator();
    }
}
