/*
 * Binds one Theme into a square list cell. bindData sizes the container and five image views from
 * the screen width, colours the title, description and rounded background, and paints four corner
 * tiles when at least four decoration colours exist. It loads the first preCover image, and each
 * load's listener calls cycleCover. cycleCover advances previewIndex and posts a delayed load of
 * the next image on MainThreadExecutor under cacheKey, so the images keep rotating. unbind removes
 * the tasks under that key, which stops any pending rotation.
 */
package com.tellavo.zao.video.adapter

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.tellavo.zao.models.Theme
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerItem
import com.tellavo.zao.util.ColorParser
import com.tellavo.zao.util.CommonUtil
import com.tellavo.zao.util.DrawableUtils
import com.tellavo.zao.util.ViewUtils
import com.tellavo.zao.util.WebpDurationHelper
import com.talvetra.framework.cement.CementViewHolder
import com.talvetra.framework.cement.CementAdapter
import com.mm.util.thread.MainThreadExecutor

class ThemeAdapter(var theme: Theme) : BaseRecyclerItem<ThemeAdapter.ThemeViewHolder>() {

    /**
     * Position in theme.preCover of the image the next delayed load shows. It lives on the item,
     * not the holder, so it persists across rebinds.
     */
    var previewIndex = 0;

    override fun getLabel(): String {
        return "";
    }

    override fun getLayoutRes(): Int {
        return R.layout.listitem_video_theme
    }

    /**
     * Each inflated listitem_video_theme view is wrapped in a ThemeViewHolder.
     */
    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<ThemeViewHolder> {
        return object : CementAdapter.IViewHolderCreator<ThemeViewHolder> {
            override fun create(view: View): ThemeViewHolder {
                return ThemeViewHolder(view)
            }
        }
    }

    override fun bindData(holder: ThemeViewHolder) {
        // The cast requires the container's parent to be a LinearLayout, and a RelativeLayout for
        // the five image views below; any other parent throws ClassCastException.
        var flLayoutParams = holder!!.imageContainer.layoutParams as LinearLayout.LayoutParams
        flLayoutParams.width = itemSize
        flLayoutParams.height = itemSize
        holder!!.imageContainer.layoutParams = flLayoutParams


        // The animated cover and the four decoration tiles all get the same coverSize square.
        var coverLayoutParams=holder!!.webpView.layoutParams as RelativeLayout.LayoutParams
        coverLayoutParams.width=coverSize
        coverLayoutParams.height = coverSize;
        holder!!.webpView.layoutParams = coverLayoutParams

        coverLayoutParams=holder!!.topView.layoutParams as RelativeLayout.LayoutParams
        coverLayoutParams.width=coverSize
        coverLayoutParams.height = coverSize;
        holder!!.topView.layoutParams = coverLayoutParams

        coverLayoutParams=holder!!.rightView.layoutParams as RelativeLayout.LayoutParams
        coverLayoutParams.width=coverSize
        coverLayoutParams.height = coverSize;
        holder!!.rightView.layoutParams = coverLayoutParams

        coverLayoutParams=holder!!.bottomView.layoutParams as RelativeLayout.LayoutParams
        coverLayoutParams.width=coverSize
        coverLayoutParams.height = coverSize;
        holder!!.bottomView.layoutParams = coverLayoutParams

        coverLayoutParams=holder!!.leftView.layoutParams as RelativeLayout.LayoutParams
        coverLayoutParams.width=coverSize
        coverLayoutParams.height = coverSize;
        holder!!.leftView.layoutParams = coverLayoutParams

        // A textColor that cannot be parsed falls back to white for both text views.
        holder!!.titleView.setTextColor(ColorParser.parseColorOrDefault(theme!!.textColor, ViewUtils.getColorById(R.color.white)));
        holder!!.descView.setTextColor(ColorParser.parseColorOrDefault(theme!!.textColor, ViewUtils.getColorById(R.color.white)));

        holder!!.titleView.setText(theme!!.title);
        holder!!.descView.setText(theme!!.desc);
        // The background is a 6 dp rounded rectangle filled with the theme's bgColor.
        holder!!.contentLayout.background =
            DrawableUtils.createRoundedDrawable(ViewUtils.dpToPx(6f), theme!!.bgColor);

        // The size >= 4 check alone guarantees indexes 0 to 3 exist. The tiles take those indexes
        // in the order top, right, bottom, left. An entry that cannot be parsed gets
        // CommonUtil.getRandomColor, so that tile can change colour on each bind.
        if (theme!!.decorationColorList != null && !theme!!.decorationColorList.isEmpty() && theme!!.decorationColorList.size >= 4) {
            ImageLoader.fromDrawable(
                ColorDrawable(
                    ColorParser.parseColorOrDefault(
                        theme!!.decorationColorList[0],
                        CommonUtil.getRandomColor()
                    )
                )
            )
                .setCorners(ViewUtils.dpToPx(12f))
                .into(holder!!.topView);

            ImageLoader.fromDrawable(
                ColorDrawable(
                    ColorParser.parseColorOrDefault(
                        theme!!.decorationColorList[1],
                        CommonUtil.getRandomColor()
                    )
                )
            )
                .setCorners(ViewUtils.dpToPx(12f))
                .into(holder!!.rightView);

            ImageLoader.fromDrawable(
                ColorDrawable(
                    ColorParser.parseColorOrDefault(
                        theme!!.decorationColorList[2],
                        CommonUtil.getRandomColor()
                    )
                )
            )
                .setCorners(ViewUtils.dpToPx(12f))
                .into(holder!!.bottomView);

            ImageLoader.fromDrawable(
                ColorDrawable(
                    ColorParser.parseColorOrDefault(
                        theme!!.decorationColorList[3],
                        CommonUtil.getRandomColor()
                    )
                )
            )
                .setCorners(ViewUtils.dpToPx(12f))
                .into(holder!!.leftView);
        }

        // The first preCover image is shown directly. Its listener sets the wait before the next
        // image. A failed load retries after 500 ms. An animated WebP waits for its full duration.
        // Any other drawable waits 2000 ms. Returning false lets the loader still deliver the
        // result or error to the view.
        if (theme!!.preCover != null && theme!!.preCover!!.size > 0) {
            ImageLoader.fromUrl(theme!!.preCover!!.get(0))
                .setListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        cycleCover(500,holder.webpView)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A null resource schedules nothing, so rotation stops there.
                        if (resource != null) {
                            if (resource is WebpDrawable) {
                                cycleCover(WebpDurationHelper.getDurationMillis(resource),holder.webpView)
                            } else {
                                cycleCover(2000,holder.webpView)
                            }
                        }
                        return false
                    }
                })
                .setCorners(ViewUtils.dpToPx(12f))
                .into(holder!!.webpView);
        }

    }

    /**
     * The key is the class name plus theme.toString(), so items whose themes print the same text
     * share one key. Removing tasks for one of them also removes the other's pending loads.
     */
    fun cacheKey(): Any {
        return javaClass.simpleName + theme.toString();
    }

    override fun unbind(holder: ThemeViewHolder) {
        super.unbind(holder)

        // Removing by key cancels any delayed next-image load that has not run yet, so a recycled
        // view is not updated for this theme.
        MainThreadExecutor.remove(cacheKey());
    }

    /**
     * Does nothing when delay is zero or negative, such as a WebP reporting no duration, or when
     * there is no view; the rotation then ends.
     */
    private fun cycleCover(delay: Long, imageView: ImageView?) {
        if (delay <= 0 || imageView == null) {
            return;
        }
        // previewIndex moves before the task is posted. With three covers, index 0 is shown at
        // bind, and the delayed loads then show 1, 2 and 0 again.
        previewIndex++;
        // With a single cover, the index stays 0 and the same image reloads after each delay.
        if (previewIndex >= theme!!.preCover!!.size) {
            previewIndex = 0;
        }

        // Posting under cacheKey lets unbind cancel this task by the same key.
        MainThreadExecutor.postDelayed(cacheKey(), Runnable {
            // The task skips the load when the view has no activity, or the activity is finishing
            // or destroyed. No listener is attached then, which ends the chain.
            val activity = ViewUtils.getActivity(imageView);
            if (activity == null || activity!!.isFinishing() || activity!!.isDestroyed()) {
                return@Runnable;
            }
            // Each load installs the same listener again, so the chain keeps going until an early
            // return, a null resource, or removal by unbind.
            ImageLoader.fromUrl(theme!!.preCover!!.get(previewIndex))
                .setListener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        cycleCover(500,imageView)
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        if (resource != null) {
                            if (resource is WebpDrawable) {
                                cycleCover(WebpDurationHelper.getDurationMillis(resource),imageView)
                            } else {
                                cycleCover(2000,imageView)
                            }
                        }
                        return false
                    }
                })
                .setCorners(ViewUtils.dpToPx(12f))
                .into(imageView)
        }, delay);
    }


    /**
     * Being inner, each holder keeps a reference to the ThemeAdapter item that created it.
     */
    inner class ThemeViewHolder(itemView: View) : CementViewHolder(itemView) {
        var contentLayout: LinearLayout = itemView.findViewById(R.id.theme_item_content)
        var imageContainer: FrameLayout = itemView.findViewById(R.id.fl_iamge)
        var titleView: TextView = itemView.findViewById(R.id.theme_item_title)
        var descView: TextView = itemView.findViewById(R.id.theme_item_desc)
        var webpView: ImageView = itemView.findViewById(R.id.iv_webp)
        var leftView: ImageView = itemView.findViewById(R.id.iv_left)
        var topView: ImageView = itemView.findViewById(R.id.iv_top)
        var rightView: ImageView = itemView.findViewById(R.id.iv_right)
        var bottomView: ImageView = itemView.findViewById(R.id.iv_bottom)
    }

    companion object {
        /**
         * Computed once when the class loads, so a later change in screen width is not picked up.
         * For example, on a 1080 px screen at 3x density, 48 dp is 144 px, so itemSize is (1080 −
         * 144) / 2 = 468 px. coverSize is then 468 − 150 = 318 px.
         */
        private val itemSize = (ViewUtils.getScreenWidth() - ViewUtils.dpToPx(48f)) / 2;
        private val coverSize = itemSize - ViewUtils.dpToPx(50f);
    }
}
