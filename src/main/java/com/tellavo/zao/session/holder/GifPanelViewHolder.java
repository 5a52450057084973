/*
 * Shows one GIF category icon in the panel strip, loading either its selected or its normal icon.
 */
package com.tellavo.zao.session.holder;

import android.view.View;
import android.widget.ImageView;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.session.bean.ChatGifType;
import com.tellavo.zao.ui.adapter2.BaseViewHolder;

public class GifPanelViewHolder extends BaseViewHolder {
    private ImageView gifImage;

    public GifPanelViewHolder(View itemView) {
        super(itemView);
        gifImage = itemView.findViewById(R.id.iv_item_gif_panel);
    }

    public void bind(ChatGifType type, int position) {
        // A null type returns at once, so the view keeps whatever image it showed before.
        if (type == null) {
            return;
        }

        // The category counts as selected when its own index equals this adapter position; for
        // example, index 2 bound at position 2 loads the selected icon.
        if(type.getIndex() == position) {
            ImageLoader.fromUrl(type.getSelectedIcon()).into(gifImage);
        }else{
            ImageLoader.fromUrl(type.getNormalIcon()).into(gifImage);
        }
    }
}
