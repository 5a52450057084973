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
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.d.a.g;
import com.bumptech.glide.load.d.a.i;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.tellavo.zao.core.AppDirs;
import com.tellavo.zao.http.progress.ProgressInfo;
import com.tellavo.zao.http.progress.ProgressListener2;

/**
 * Fluent builder for one image load. Pick a source with a fromXxx factory, set options, then call
 * into(). The load type fixed at construction decides which source field into() reads.
 */
public class ImageLoader {

    /**
     * Source kinds. into() throws IllegalArgumentException when no case produces a request.
     */
    private static final int LOAD_URL = 33;
    private static final int LOAD_BITMAP = 34;
    private static final int LOAD_RES_ID = 35;
    private static final int LOAD_DRAWABLE = 36;

    /*====================== fields for loading ======================*/

    private int width;
    private int height;
    private boolean circleCrop = false;
    private String preloadUrl;
    private int cornerTopLeft;
    private int cornerBottomLeft;
    private int cornerTopRight;
    private int cornerBottomRight;
    private boolean crossFade = false;
    /**
     * Used only after setCrossFade(). No setter changes it, so the fade is always 300 ms.
     */
    private int fadeDuration = 300;
    private boolean cacheResourceOnly = false;
    private RequestOptions requestOptions;
    private boolean webp = false;
    private Drawable placeholder;
    /**
     * -1 means unset. into() applies it only when it is greater than 0, and a placeholder drawable
     * takes precedence over it.
     */
    private int errorResId = -1;
    private ImageProgressListener progressListener;
    /**
     * Set by the main target once it shows a non-null drawable. After that, preload() does nothing
     * and a late preload result is dropped.
     */
    private boolean loaded = false;
    private int loadType;
    private String url;
    private Bitmap bitmap;
    private int resourceId;
    private Drawable drawable;
    private RequestListener<Drawable> requestListener;
    /**
     * Drawable delivered by the preload request. The main target's c() override shows it before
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
        // Null view or finished/destroyed activity: returns quietly without touching Glide.
        if (view == null) {
            return;
        }
        if (!isContextAlive(view.getContext())) {
            return;
        }
        Glide.b(view.getContext()).a(view);
    }

    public static void clearCache() {
        GlideHelper.with(AppDirs.getApplication()).f();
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
        // 6 dp scaled by screen density, e.g. density 3.0 gives 6*3+0.5 = 18.5, truncated to 18
        // px.
        return setCorners(dpToPx(6));
    }

    public ImageLoader setCorners(int radius) {
        return setCornersEach(radius, radius, radius, radius);
    }

    /**
     * Parameters run clockwise from top-left, but RoundedCornersTransform receives topLeft,
     * bottomLeft, topRight, bottomRight. Keep that order when editing either call.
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
        // -1 is treated as "no color", so opaque white (0xFFFFFFFF is -1 as an int) cannot be set
        // this way and leaves any earlier placeholder in place.
        if (color != -1) {
            this.placeholder = new ColorDrawable(color);
        }
        return this;
    }

    public ImageLoader setWebp(boolean webp) {
        this.webp = webp;
        return this;
    }

    public ImageLoader setListener(RequestListener<Drawable> listener) {

        this.requestListener = listener;
        return this;
    }

    /*====================== do loading ======================*/

    public void into(ImageView targetView) {
        // Unlike display(), a null view throws here instead of returning silently.
        if (targetView == null) {
            throw new IllegalArgumentException("targetView is null");
        }

        GlideRequests glideRequest = GlideHelper.with(targetView);
        GlideRequest<Drawable> request = null;

        /*====================== do image loading ======================*/

        switch (loadType) {
            case LOAD_URL: {
                //开启对特殊URL的webp支持
                if (url != null && url.endsWith(".webp")) {
                    webp = true;
                }
                request = glideRequest.b(url).e(false);
                break;
            }
            case LOAD_BITMAP: {
                request = glideRequest.b(bitmap).e(false);
                break;
            }
            case LOAD_RES_ID: {
                request = glideRequest.b(Integer.valueOf(resourceId)).e(false);
                break;
            }
            case LOAD_DRAWABLE: {
                request = glideRequest.b(drawable).e(false);
                break;
            }
        }

        if (request == null) {
            throw new IllegalArgumentException("unknown loadType");
        }

        /*====================== set RequestOptions ======================*/

        if (requestOptions != null) {
            request = request.c(requestOptions);
        }

        // Size is applied only when both dimensions are positive; one alone is ignored.
        if (width > 0 && height > 0) {
            request = request.d(width, height);
        }

        if (crossFade) {
            request = request.b(new DrawableTransitionOptions().a(fadeDuration));
        } else {
            request = request.T();
        }

        // Any single positive radius enables the corner transform; zero or negative radii count as
        // square.
        boolean cornered = cornerTopLeft > 0 ||
                cornerBottomLeft > 0 ||
                cornerTopRight > 0 ||
                cornerBottomRight > 0;

        if (cacheResourceOnly) {
            request = request.b(DiskCacheStrategy.b);
        } else {
            request = request.b(DiskCacheStrategy.a);
        }

        //注册进度回调
        if (progressListener != null) {
            // Keyed by url, which is null for bitmap, resource and drawable loads. The target
            // overrides below remove it again.
            ProgressRegistry.addListener(url, new ProgressListener2() {
                @Override
                public void onProgress(ProgressInfo progressInfo) {
                    progressListener.onProgress(url, null, (int) progressInfo.getCurrent(), (int) progressInfo.getTotal());
                }
            });
        }
        if (requestListener != null) {
            request = request.c(requestListener);
        }

        // Circle crop wins over corners. On the webp path a g transform is still applied when
        // neither is set; otherwise no transform is added.
        if (webp) {
            BitmapTransformation transform = new g();
            if (circleCrop) {
                transform = new i();
            } else if (cornered) {
                transform = new RoundedCornersTransform(cornerTopLeft, cornerBottomLeft, cornerTopRight, cornerBottomRight, targetView.getScaleType());
            }
            request = request.b(WebpDrawable.class, new WebpDrawableTransformation(transform));
        } else if (circleCrop) {
            request = request.c(RequestOptions.b(new i()));
        } else if (cornered) {
            request = request.c(RequestOptions.b(new RoundedCornersTransform(cornerTopLeft, cornerBottomLeft, cornerTopRight, cornerBottomRight, targetView.getScaleType())));
        }

        // The same placeholder (or errorResId) is passed to both d() and e(). A drawable
        // placeholder takes precedence.
        if (placeholder != null) {
            request = request.d(placeholder).e(placeholder);
        } else if (errorResId > 0) {
            request = request.d(errorResId).e(errorResId);
        }

        // The preload is started first at Priority.IMMEDIATE, and the main request is then lowered
        // to Priority.LOW.
        if (!TextUtils.isEmpty(preloadUrl)) {
            preload(targetView);
            request = request.b(Priority.LOW);
        }

        request.a(new com.bumptech.glide.e.a.e_2(targetView) {
            @Override
            protected void a(Object o) {
                d((Drawable) o);
            }

            @Override
            public void a(Object o, Transition transition) {
                a((Drawable) o, transition);
            }

            protected void d(Drawable placeholder) {
                if (placeholder != null) {
                    loaded = true;
                    targetView.setImageDrawable(placeholder);
                }
            }

            public void a(Drawable placeholder, Transition transition) {
                super.a(placeholder, transition);
                if (progressListener != null) {
                    ProgressRegistry.removeListener(url);
                }
            }

            @Override
            public void c(Drawable placeholder) {
                // Prefers the preloaded drawable, then the builder's placeholder, then null.
                if (loadedDrawable != null) {
                    super.c(loadedDrawable);
                } else if (ImageLoader.this.placeholder != null) {
                    super.c(ImageLoader.this.placeholder);
                } else {
                    super.c(null);
                }
                if (progressListener != null) {
                    ProgressRegistry.removeListener(url);
                }
            }

            @Override
            public void a(Drawable errorDrawable) {
                super.a(errorDrawable);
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
        // Nothing to do once the main load has already displayed a drawable.
        if (loaded) {
            return;
        }

        GlideRequest<Drawable> request = GlideHelper.with(targetView).b(preloadUrl).e(false);

        if (requestOptions != null) {
            request = request.c(requestOptions);
        }

        if (width > 0 && height > 0) {
            request = request.d(width, height);
        } else {
            request = request.f(200);
        }
        if (cacheResourceOnly) {
            request = request.b(DiskCacheStrategy.b);
        } else {
            request = request.b(DiskCacheStrategy.a);
        }
        request = request.b(Priority.IMMEDIATE);

        // The tag lets a late preload result be dropped when the view has since been tagged with
        // another preload URL.
        targetView.setTag(ImageResIds.TagIds.zaoImageLoaderTargetUrl, preloadUrl);
        request.a(new com.bumptech.glide.e.a.c_2<Drawable>() {

            @Override
            public void a(Drawable placeholder, Transition<? super Drawable> transition) {
                // Shown only if the main load has not displayed anything yet and the view still
                // carries this preload URL.
                if (!loaded && preloadUrl.equals(targetView.getTag(ImageResIds.TagIds.zaoImageLoaderTargetUrl))) {
                    targetView.setImageDrawable(placeholder);
                    loadedDrawable = placeholder;
                }
            }

            @Override
            public void a(Drawable placeholder) {
            }
        });

    }

    /*====================== deprecated methods ======================*/

    @Deprecated
    public interface BitmapLoadCallback {
        void onSuccess(Bitmap arg0);

        void onFailure(Exception arg0);
    }

    /*====================== compatible methods ======================*/

    public static void display(String url, ImageView cover) {
        display(url, cover, null);
    }

    public static void display(Drawable drawable, ImageView cover) {
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }
        RequestBuilder<Drawable> request = Glide.a(cover).a(drawable);
        request.a(RequestOptions.b(new i())).a(cover);
    }

    public static void display(String url, ImageView cover, Drawable placeholder) {
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }

        RequestBuilder<Drawable> request = Glide.a(cover).a(url);
        // Same case-sensitive ".webp" suffix rule as into(); both branches circle-crop.
        if (url != null && url.endsWith(".webp")) {
            request = request.a(WebpDrawable.class, new WebpDrawableTransformation(new i()));
        } else {
            request = request.a(RequestOptions.b(new i()));
        }

        if (placeholder != null) {
            request = request.b(placeholder).c(placeholder);
        }

        request.a(cover);
    }

    public static void display(String url, ImageView cover, int width, int height) {
        if (cover == null) {
            return;
        }
        if (!isContextAlive(cover.getContext())) {
            return;
        }

        RequestBuilder<Drawable> request = Glide.a(cover).a(url);
        if (url != null && url.endsWith(".webp")) {
            request = request.a(WebpDrawable.class, new WebpDrawableTransformation(new ResizeTransform(cover.getContext(), width, height)));
        } else {
            request = request.a(RequestOptions.b(new ResizeTransform(cover.getContext(), width, height)));
        }

        request.a(cover);
    }

    /*====================== utility methods ======================*/

    /**
     * [activity] may be destroyed
     */
    private static boolean isContextAlive(Context context) {
        // A null context counts as dead. A context with no Activity behind it counts as alive.
        if (context == null) {
            return false;
        }

        if (com.bumptech.glide.g.k.d()) {
            return true;
        }

        Activity activity = findActivity(context);
        if (activity == null) {
            return true;
        } else if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }

        return true;
    }

    /**
     * Walks ContextWrapper base contexts until an Activity or a non-wrapper is reached.
     */
    private static Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private static int dpToPx(float dpValue) {
        float scale = AppDirs.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5f before the int cast rounds to the nearest pixel instead of truncating.
        return (int) (dpValue * scale + 0.5f);
    }

    @Deprecated
    public static void loadBitmap(final Context context, String url, final BitmapLoadCallback callback) {
        if (!isContextAlive(context)) {
            return;
        }
        // Nothing is called back when the context is not alive; otherwise exactly one of onFailure
        // or onSuccess runs.
        Glide.b(context)
                .f()
                .a(url)
                .a(new RequestListener<Bitmap>() {
                    @Override
                    public boolean a(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        callback.onFailure(e);
                        return false;
                    }

                    @Override
                    public boolean a(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        callback.onSuccess(resource);
                        return false;
                    }
                })
                .c();
    }


}
