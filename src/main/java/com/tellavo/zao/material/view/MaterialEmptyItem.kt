/*
 * Shows one image, loaded from materialEmptyUrl, as a Cement list item. bindData lets the base
 * model bind first, then ImageLoader loads the URL into the holder's emptyImg view.
 * ViewHolderFactory builds that holder for the stub_material_empty_view layout.
 */
package com.tellavo.zao.material.view

import android.view.View
import android.widget.ImageView
import com.tellavo.zao.R
import com.tellavo.zao.image.ImageLoader
import com.talvetra.framework.cement.CementAdapter
import com.talvetra.framework.cement.CementModel
import com.talvetra.framework.cement.CementViewHolder

class MaterialEmptyItem(private val materialEmptyUrl:String): CementModel<MaterialEmptyItem.EmptyViewHolder>(){
    override fun bindData(holder: EmptyViewHolder) {
        super.bindData(holder)
        ImageLoader.fromUrl(materialEmptyUrl).into(holder.imageView)
    }
    override fun getLayoutRes(): Int = R.layout.stub_material_empty_view

    override fun getViewHolderCreator(): CementAdapter.IViewHolderCreator<EmptyViewHolder> = ViewHolderFactory

    class EmptyViewHolder(rootView: View) : CementViewHolder(rootView) {
        val imageView: ImageView = rootView.findViewById(R.id.emptyImg)
    }
}
