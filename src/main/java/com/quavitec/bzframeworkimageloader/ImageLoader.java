/*
 * Wraps Glide so callers can load an image from a URL, a drawable resource id or a local path into
 * an ImageView, with shared placeholder and error drawables. getInstance lazily creates one shared
 * loader holding the ImageOptions given to setOptions. Every public load overload goes through
 * loadInternal, which builds a Glide request for the chosen source, attaches the placeholder and
 * error drawables when asked, and hands the request to applyToRequest. That step adds an optional
 * transformation, turns off animation, and either loads straight into the view or through a target
 * that reports start, success and failure to an ImageCallback. buildRequest is package-visible so
 * ImageUtil can reuse it for blocking bitmap loads.
 */
package com.quavitec.bzframeworkimageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.quavitec.utils.ObjectConverter;

public class ImageLoader {

    /**
     * Created on first use by getInstance and then shared by every caller.
     */
    private static ImageLoader instance;
    /**
     * Stays null until setOptions gets a non-null value; while null, no placeholder, error or
     * fallback drawable is attached to any request.
     */
    private ImageOptions options;

    /**
     * Double-checked creation: the outer test skips the lock after the first call, and the inner
     * test stops two threads that both saw null from each creating a loader.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    public synchronized void setOptions(ImageOptions options) {
        // A null argument is ignored, so options cannot be cleared once set; passing the same
        // object again changes nothing.
        if (options == null || this.options == options) {
            return;
        }
        this.options = options;
    }

    /**
     * With HTTP as the source, path is turned into a string and parsed as a Uri in buildRequest.
     */
    public void load(Object path, ImageView destination) {
        // load the image online by default
        load(path, destination, ImageSource.HTTP);
    }

    public void load(Object path, ImageView destination, ImageSource source) {
        load(path, destination, source, true);
    }

    /**
     * option decides whether the configured placeholder and error drawables are attached to the
     * request.
     */
    public void load(Object path, ImageView destination, ImageSource source, boolean option) {
        loadInternal(path, destination, source, null, option, null);
    }

    /**
     * Same as the plain load, but with the placeholder option on and a transformation applied to
     * the result.
     */
    public void load(Object path, ImageView destination, ImageSource source, BitmapTransformation transformation) {
        loadInternal(path, destination, source, transformation, true, null);
    }

    public void load(Object path, ImageView destination, ImageSource source, boolean option, ImageCallback callback) {
        loadInternal(path, destination, source, null, option, callback);
    }

    private void loadInternal(Object path, ImageView destination, ImageSource source, BitmapTransformation transformation, boolean option, ImageCallback callback) {
        // A custom holder of 0 tells loadWithPlaceholder to use the placeholder from the options.
        loadWithPlaceholder(path, destination, source, transformation, option, callback, 0);
    }

    /**
     * customHolder is a drawable resource id that replaces only the placeholder; the error and
     * fallback drawables still come from the options.
     */
    private void loadWithPlaceholder(Object path, ImageView destination, ImageSource source, BitmapTransformation transformation, boolean option, ImageCallback callback,
                                     @DrawableRes int customHolder) {
        // check the source
        DrawableTypeRequest<Object> request = buildRequest(path, destination.getContext(), source);
        // A source that buildRequest does not handle yields no request, and the view is left as it
        // is.
        if (request == null) {
            return;
        }
        // if we are asked to include the placeholder and as the currently
        // configured options are as such, set it here
        if (option && options != null && source != ImageSource.DRAWABLE) {
            // The error drawable doubles as the fallback, which Glide shows when the model to load
            // is null.
            if (customHolder != 0) {
                request.placeholder(customHolder).error(options.error).fallback(options.error);
            } else {
                request.placeholder(options.placeholder).error(options.error).fallback(options.error);
            }
        }
        // go
        applyToRequest(destination, transformation, callback, request);
    }

    private void applyToRequest(ImageView destination, BitmapTransformation transformation, final ImageCallback callback, DrawableTypeRequest request) {
        if (transformation != null) { request.transform(transformation); }
        // Glide's transition animation is always turned off, so the image appears in one step.
        request.dontAnimate();
        if (callback != null) {
            // onStart runs before the request is handed to Glide, so a progress view can be shown
            // first.
            callback.onStart();
            // Subclassing the ImageView target keeps Glide's normal handling of the result and the
            // error drawable, then notifies the callback.
            request.into(new GlideDrawableImageViewTarget(destination) {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    // super runs first, so the image is already on the view when onSuccess is
                    // called.
                    super.onResourceReady(resource, glideAnimation);
                    callback.onSuccess();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    // The callback receives the same error drawable the view has just been given.
                    callback.onFailure(errorDrawable);
                }
            });
        } else {
            request.into(destination);
        }
    }

    @Nullable
    DrawableTypeRequest<Object> buildRequest(Object path, Context context, ImageSource source) {
        // Glide.with ties the request to the lifecycle of the given context.
        RequestManager manager = Glide.with(context);
        DrawableTypeRequest request;
        switch (source) {
            case HTTP:
                // HTTP: path is converted to a string and parsed as a Uri.
                request = manager.load(Uri.parse(ObjectConverter.toStr(path))); break;
            case DRAWABLE:
                // DRAWABLE: path must be an Integer resource id; any other type fails the cast.
                request = manager.load((Integer) path); break;
            case STORAGE:
                // STORAGE: the string path is passed to Glide as is.
                request = manager.load(ObjectConverter.toStr(path)); break;
            default:
                request = null; break;
        }

        return request;
    }

    /**
     * Setters return this for chaining; a drawable that is never set stays null.
     */
    public static class ImageOptions {
        private Drawable placeholder;
        private Drawable error;

        public ImageOptions setPlaceholder(Drawable placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public ImageOptions setError(Drawable error) {
            this.error = error;
            return this;
        }

    }

    public enum ImageSource {
        HTTP,  // online
        DRAWABLE, // drawable resource
        STORAGE; // device

        /**
         * Linear scan of the three constants; an ordinal outside 0 to 2 gives null.
         */
        public static ImageSource fromOrdinal(int ordinal) {
            for (ImageSource imageSource:values()) {
                if (imageSource.ordinal() == ordinal) {
                    return imageSource;
                }
            }
            return null;
        }

    }


    /**
     * onStart is called before the load begins; onSuccess or onFailure follows when Glide reports
     * the result.
     */
    public interface ImageCallback {
        void onSuccess();
        void onFailure(Drawable errorPlaceholder);
        void onStart();
    }

    /**
     * Empty implementation, so callers override only the events they need.
     */
    public static class SimpleImageCallback implements ImageCallback {

        @Override
        public void onSuccess() { }

        @Override
        public void onFailure(Drawable errorPlaceholder) { }

        @Override
        public void onStart() { }
    }

}
