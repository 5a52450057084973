/*
 * Builds and runs a Glide image request for an ImageView from one of four sources: a URL, a
 * Bitmap, a resource id or a Drawable. A static factory records the source and its kind in
 * loadType, chained setters fill in size, crop, corner, fade, placeholder and listener fields, and
 * into() turns those fields into one request whose callbacks write back into loaded and
 * loadedDrawable. When a preload URL is set, into() first starts a small IMMEDIATE-priority
 * request whose result stays on the view until the LOW-priority main request finishes. Static
 * helpers offer one-call circle-cropped or resized display, clearing and bitmap fetching, and skip
 * the work when the view's activity is finishing or destroyed.
 */
package com.tellavo.zao.image;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.http.progress.ProgressInfo;
import com.tellavo.zao.http.progress.ProgressListener2;

public class ImageLoader {

    /**
     * Source kinds stored in loadType; into() switches on them, and a value with no case leaves
     * the request null so into() throws.
     */
    private static final int LOAD_URL = 33;
    private static final int LOAD_BITMAP = 34;
    private static final int LOAD_RES_ID = 35;
    private static final int LOAD_DRAWABLE = 36;

    /*====================== fields for loading ======================*/

    private int width;
    /**
     * Both width and height must be positive for into() to override the decode size; preload()
     * falls back to 200 when either is not.
     */
    private int height;
    private boolean circleCrop = false;
    /**
     * Any non-empty value makes into() call preload() and drop the main request to LOW priority.
     */
    private String preloadUrl;
    /**
     * Corner radii in pixels; any positive one makes into() add a RoundedCornersTransform, unless
     * circleCrop is set.
     */
    private int cornerTopLeft;
    private int cornerBottomLeft;
    private int cornerTopRight;
    private int cornerBottomRight;
    private boolean crossFade = false;
    /**
     * Cross-fade length in milliseconds, used only when crossFade is true.
     */
    private int fadeDuration = 300;
    /**
     * When true, both the main and preload requests use DiskCacheStrategy.NONE; otherwise both use
     * ALL.
     */
    private boolean cacheResourceOnly = false;
    /**
     * Applied first in both into() and preload() when non-null, so the settings applied after it
     * take precedence for the same option.
     */
    private RequestOptions requestOptions;
    private boolean webp = false;
    private Drawable placeholder;
    /**
     * -1 means unset; into() uses it for both placeholder and error only when it is positive and
     * no placeholder drawable is set.
     */
    private int errorResId = -1;
    /**
     * When non-null, into() registers a progress callback keyed by url and removes it from the
     * main target's start, success and failure callbacks.
     */
    private ImageProgressListener progressListener;
    /**
     * Set only when the main target receives a non-null drawable; preload() and its callback check
     * it, so a preload result arriving afterwards is ignored.
     */
    private boolean loaded = false;
    private int loadType;
    private String url;
    private Bitmap bitmap;
    private int resourceId;
    private Drawable drawable;
    /**
     * Attached to the main request only; the preload request gets no listener.
     */
    private RequestListener<Drawable> requestListener;
    /**
     * Drawable delivered by the preload request. The main target's onLoadStarted() override shows it before
     * the placeholder.
     */
    private Drawable loadedDrawable;

    /*====================== init ======================*/

    private ImageLoader(String url) {
        this.url = url;
        this.loadType = LOAD_URL;
    }

    private ImageLoader(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.loadType = LOAD_BITMAP;
    }

    private ImageLoader(Drawable drawable) {
        this.drawable = drawable;
        this.loadType = LOAD_DRAWABLE;
    }

    private ImageLoader(int resId) {
        this.resourceId = resId;
        this.loadType = LOAD_RES_ID;
    }

    public static ImageLoader fromUrl(String url) {
        return new ImageLoader(url);
    }

    public static ImageLoader fromBitmap(Bitmap bitmap) {
        return new ImageLoader(bitmap);
    }

    public static ImageLoader fromResId(int resId) {
        return new ImageLoader(resId);
    }

    public static ImageLoader fromDrawable(Drawable drawable) {
        return new ImageLoader(drawable);
    }

    /*====================== static methods ======================*/

    public static void clear(View view) {
        // A null view, or one whose activity is finishing or destroyed, is skipped, since Glide
        // refuses to start or clear loads for a destroyed activity.
        if (view == null) {
            return;
        }
        if (!isContextAlive(view.getContext())) {
            return;
        }
        Glide.with(view.getContext()).clear(view);
    }

    public static void clearCache() {
        // Clears only Glide's in-memory cache, through the application context; the disk cache is
        // left as is.
        Glide.get(AppDirs.getApplication()).clearMemory();
    }

    /*====================== set loading parameters ======================*/

    public ImageLoader setWidth(int width) {
        this.width = width;
        return this;
    }

    public ImageLoader setHeight(int height) {
        this.height = height;
        return this;
    }

    public ImageLoader setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageLoader setDefaultCorners() {
        // 6 dp converted to pixels for the screen density, e.g. at density 3.0 this gives 6 * 3 +
        // 0.5 = 18.5, truncated to an 18 px radius on every corner.
        return setCorners(dpToPx(6));
    }

    public ImageLoader setCorners(int radius) {
        return setCornersEach(radius, radius, radius, radius);
    }

    /**
     * Parameters run clockwise from the top-left, whereas RoundedCornersTransform is later given
     * them as top-left, bottom-left, top-right, bottom-right.
     */
    public ImageLoader setCornersEach(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        this.cornerTopLeft = topLeft;
        this.cornerTopRight = topRight;
        this.cornerBottomRight = bottomRight;
        this.cornerBottomLeft = bottomLeft;
        return this;
    }

    public ImageLoader setCircleCrop() {
        this.circleCrop = true;
        return this;
    }

    public ImageLoader setCrossFade() {
        this.crossFade = true;
        return this;
    }

    public ImageLoader setPlaceholder(Drawable placeholderTarget) {
        this.placeholder = placeholderTarget;
        return this;
    }

    public ImageLoader setErrorRes(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public ImageLoader setPreloadUrl(String preloadUrl) {
        this.preloadUrl = preloadUrl;
        return this;
    }

    public ImageLoader setPlaceholderColor(int color) {
        // A colour of -1 is treated as unset and leaves any earlier placeholder in place.
        if (color != -1) {
            this.placeholder = new ColorDrawable(color);
        }
        return this;
    }

    public ImageLoader setWebp(boolean webp) {
        // Sends into() down the WebpDrawableTransformation path; into() also turns it on by itself
        // for URLs ending in ".webp".
        this.webp = webp;
        return this;
    }

    public ImageLoader setListener(RequestListener<Drawable> listener) {

        this.requestListener = listener;
        return this;
    }

    /*====================== do loading ======================*/

    public void into(ImageView targetView) {
        // Throws rather than returning quietly like the static display() helpers, because every
        // step below uses the view.
        if (targetView == null) {
            throw new IllegalArgumentException("targetView is null");
        }

        RequestManager glideRequest = GlideHelper.with(targetView);
        RequestBuilder<Drawable> request = null;

        /*====================== do image loading ======================*/

        switch (loadType) {
            case LOAD_URL: {
                //开启对特殊URL的webp支持
                if (url != null && url.endsWith(".webp")) {
                    webp = true;
                }
                // skipMemoryCache(false) keeps the memory cache in use; every source type below
                // sets it the same way.
                request = glideRequest.load(url).skipMemoryCache(false);
                break;
            }
            case LOAD_BITMAP: {
                request = glideRequest.load(bitmap).skipMemoryCache(false);
                break;
            }
            case LOAD_RES_ID: {
                // Boxed to Integer so Glide's load(Integer) overload treats the value as a
                // resource id.
                request = glideRequest.load(Integer.valueOf(resourceId)).skipMemoryCache(false);
                break;
            }
            case LOAD_DRAWABLE: {
                request = glideRequest.load(drawable).skipMemoryCache(false);
                break;
            }
        }

        if (request == null) {
            throw new IllegalArgumentException("unknown loadType");
        }

        /*====================== set RequestOptions ======================*/

        if (requestOptions != null) {
            // Applied before the specific settings below, so those override it where they overlap.
            request = request.apply(requestOptions);
        }

        // With either dimension at zero or below, no override is set and Glide sizes the load to
        // the view.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }

        // Without cross-fade, dontAnimate() removes any transition, so the image appears at once.
        if (crossFade) {
            request = request.transition(new DrawableTransitionOptions().crossFade(fadeDuration));
        } else {
            request = request.dontAnimate();
        }

        // True when any radius is positive, e.g. setCornersEach(0, 8, 0, 0) rounds only the
        // top-right corner.
        boolean cornered = cornerTopLeft > 0 ||
                cornerBottomLeft > 0 ||
                cornerTopRight > 0 ||
                cornerBottomRight > 0;

        if (cacheResourceOnly) {
            request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            request = request.diskCacheStrategy(DiskCacheStrategy.ALL);
        }

        //注册进度回调
        if (progressListener != null) {
            // The callback forwards ProgressInfo's current and total cast to int, together with
            // url and a null second argument.
            ProgressRegistry.addListener(url, new ProgressListener2() {
                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progressListener.onProgress(url, null, (int) progressInfo.getCurrent(), (int) progressInfo.getTotal());
                }
            });
        }
        if (requestListener != null) {
            // Passed straight to Glide, so the listener's return values decide whether the target
            // still receives the result.
            request = request.listener(requestListener);
        }

        // Circle crop wins over corners. On the webp path a CenterCrop transform is still applied when
        // neither is set; otherwise no transform is added.
        if (webp) {
            BitmapTransformation transform = new CenterCrop();
            if (circleCrop) {
                transform = new CircleCrop();
            } else if (cornered) {
                // Reads the view's scale type now, so the scale type must be set on the view
                // before into() is called.
                transform = new RoundedCornersTransform(cornerTopLeft, cornerBottomLeft, cornerTopRight, cornerBottomRight, targetView.getScaleType());
            }
            // optionalTransform applies the wrapped transform only to WebpDrawable results and
            // leaves other resource types untransformed.
            request = request.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(transform));
        } else if (circleCrop) {
            request = request.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        } else if (cornered) {
            request = request.apply(RequestOptions.bitmapTransform(new RoundedCornersTransform(cornerTopLeft, cornerBottomLeft, cornerTopRight, cornerBottomRight, targetView.getScaleType())));
        }

        // The same placeholder (or errorResId) is passed to both placeholder() and error(). A drawable
        // placeholder takes precedence.
        if (placeholder != null) {
            request = request.placeholder(placeholder).error(placeholder);
        } else if (errorResId > 0) {
            request = request.placeholder(errorResId).error(errorResId);
        }

        // The preload is started before the main request and runs at IMMEDIATE priority while the
        // main request drops to LOW, so the small image normally arrives first.
        if (!TextUtils.isEmpty(preloadUrl)) {
            preload(targetView);
            request = request.priority(Priority.LOW);
        }

        // Custom target so the pending view shows the preload result and the progress callback is
        // removed on every outcome.
        request.into(new DrawableImageViewTarget(targetView) {
            @Override
            protected void setResource(Drawable placeholder) {
                // Glide calls setResource with null when a load starts, fails or is cleared;
                // skipping null means loaded becomes true only for a real image.
                if (placeholder != null) {
                    loaded = true;
                    targetView.setImageDrawable(placeholder);
                }
            }

            @Override
            public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                super.onResourceReady(placeholder, transition);
                if (progressListener != null) {
                    ProgressRegistry.removeListener(url);
                }
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                // Shows, in order of preference, the preload result already received, the
                // configured placeholder drawable, or nothing; Glide's own placeholder argument is
                // ignored, so a load with only errorResId starts with no placeholder.
                if (loadedDrawable != null) {
                    super.onLoadStarted(loadedDrawable);
                } else if (ImageLoader.this.placeholder != null) {
                    super.onLoadStarted(ImageLoader.this.placeholder);
                } else {
                    super.onLoadStarted(null);
                }
                if (progressListener != null) {
                    ProgressRegistry.removeListener(url);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                // The superclass shows the drawable given to error() above, which is the same
                // placeholder or errorResId.
                super.onLoadFailed(errorDrawable);
                if (progressListener != null) {
                    ProgressRegistry.removeListener(url);
                }
            }
        });
    }

    /**
     * do preload image
     */
    private void preload(final ImageView targetView) {
        // Skipped if the main request has already delivered an image to this loader.
        if (loaded) {
            return;
        }

        RequestBuilder<Drawable> request = GlideHelper.with(targetView).load(preloadUrl).skipMemoryCache(false);

        if (requestOptions != null) {
            request = request.apply(requestOptions);
        }

        if (width > 0 && height > 0) {
            request = request.override(width, height);
        } else {
            // override(200) requests a 200 x 200 pixel image, keeping the preload small when no
            // size was set.
            request = request.override(200);
        }
        if (cacheResourceOnly) {
            request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        } else {
            request = request.diskCacheStrategy(DiskCacheStrategy.ALL);
        }
        request = request.priority(Priority.IMMEDIATE);

        // If another loader later preloads into the same view, the tag changes and this callback
        // drops its stale result.
        targetView.setTag(ImageResIds.TagIds.zaoImageLoaderTargetUrl, preloadUrl);
        request.into(new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable placeholder, Transition<? super Drawable> transition) {
                // Both checks must hold: the main image has not arrived and the view still carries
                // this preload URL; the drawable is also kept for the main target's
                // onLoadStarted().
                if (!loaded && preloadUrl.equals(targetView.getTag(ImageResIds.TagIds.zaoImageLoaderTargetUrl))) {
                    targetView.setImageDrawable(placeholder);
                    loadedDrawable = placeholder;
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });

    }

    /*====================== deprecated methods ======================*/

    @Deprecated
    public interface BitmapLoadCallback {
        /**
         * Callers of loadBitmap get onSuccess with the decoded bitmap or onFailure with Glide's
         * exception.
         */
        void onSuccess(Bitmap bitmap);

        void onFailure(Exception exception);
    }

    /*====================== compatible methods ======================*/

    public static void display(String url, ImageView cover) {
        // Circle-cropped load with no placeholder or error drawable.
        display(url, cover, null);
    }

    public static void display(Drawable drawable, ImageView cover) {
        // Returns quietly for a null view or a finishing or destroyed activity instead of
        // throwing.
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(cover).load(drawable);
        // Always circle-crops, with no size override, placeholder or transition settings.
        request.apply(RequestOptions.bitmapTransform(new CircleCrop())).into(cover);
    }

    public static void display(String url, ImageView cover, Drawable placeholder) {
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }

        RequestBuilder<Drawable> request = Glide.with(cover).load(url);
        // Same suffix test as into(): a WebP URL gets the circle crop through
        // WebpDrawableTransformation so WebpDrawable results are cropped too, other URLs a plain
        // bitmap transform.
        if (url != null && url.endsWith(".webp")) {
            request = request.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new CircleCrop()));
        } else {
            request = request.apply(RequestOptions.bitmapTransform(new CircleCrop()));
        }

        if (placeholder != null) {
            request = request.placeholder(placeholder).error(placeholder);
        }

        request.into(cover);
    }

    public static void display(String url, ImageView cover, int width, int height) {
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }

        RequestBuilder<Drawable> request = Glide.with(cover).load(url);
        if (url != null && url.endsWith(".webp")) {
            // ResizeTransform gets the view's context and the requested size; this path sets no
            // placeholder or error drawable.
            request = request.optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(new ResizeTransform(cover.getContext(), width, height)));
        } else {
            request = request.apply(RequestOptions.bitmapTransform(new ResizeTransform(cover.getContext(), width, height)));
        }

        request.into(cover);
    }

    /*====================== utility methods ======================*/

    /**
     * [activity] may be destroyed
     */
    private static boolean isContextAlive(Context context) {
        // A null context counts as dead, so callers skip the load.
        if (context == null) {
            return false;
        }

        // Off the main thread Glide.with uses the application context, so the activity's state
        // does not matter and the check passes.
        if (Util.isOnBackgroundThread()) {
            return true;
        }

        Activity activity = findActivity(context);
        // Contexts with no activity behind them, such as the application context, count as alive.
        if (activity == null) {
            return true;
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        return true;
    }

    private static Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers recursively until an Activity or a non-wrapper context is
        // reached, e.g. a ContextThemeWrapper around an activity yields that activity.
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private static int dpToPx(float dpValue) {
        float scale = AppDirs.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to nearest, e.g. 6 dp at density 2.625 gives 15.75 +
        // 0.5 = 16.25, so 16 px.
        return (int) (dpValue * scale + 0.5f);
    }

    @Deprecated
    public static void loadBitmap(final Context context, String url, final BitmapLoadCallback callback) {
        if (!isContextAlive(context)) {
            return;
        }
        // submit() loads into a FutureTarget that is never read here, so the result arrives only
        // through the listener; both listener methods return false, leaving Glide's normal
        // handling unchanged.
        Glide.with(context)
                .asBitmap()
                .load(url)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        callback.onFailure(e);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess(resource);
                        return false;
                    }
                })
                .submit();
    }


}
