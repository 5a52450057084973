/*
 * Binds a list of Expression items to grid or list cells, and each cell has one of three states
 * chosen by the item's status. Status 0 shows a flat light-grey placeholder with a spinning
 * loading icon. Status -1 shows the same placeholder with a load tip. Any other status loads the
 * cover image through CommonUtil.loadImage. getItemViewType returns a layout id, and
 * onCreateViewHolder passes that id to newViewHolder, which inflates it directly, so a cell's type
 * and its layout are the same value.
 */
package com.tellavo.zao.ui.adapter2;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tellavo.zao.R;
import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.ui.base.BaseRecyclerViewHolder;
import com.tellavo.zao.ui.base.recyclerview.BaseRecyclerAdapter;
import com.tellavo.zao.util.CommonUtil;
import com.tellavo.zao.util.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.List;

public class ExpressionGifAdapter extends BaseRecyclerAdapter  {

    /**
     * Held by reference, so getItemCount and bindItem always read the caller's current list
     * contents.
     */
    private List<Expression> expressions;

    public ExpressionGifAdapter(List<Expression> expressions) {
        this.expressions = expressions;
    }

    /**
     * Forwards with a cast. Every holder comes from onCreateViewHolder, which always builds an
     * ExpressionViewHolder, so the cast holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseRecyclerViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return expressions.size();
    }

    public BaseRecyclerViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ExpressionViewHolder(itemView);
    }

    /**
     * The instanceof check means a holder of any other type is left unbound rather than throwing.
     */
    public void bindItem(BaseRecyclerViewHolder holder, int position) {
        if (holder instanceof ExpressionViewHolder) {
            ((ExpressionViewHolder) holder).bind(expressions.get(position));
        }
    }

    /**
     * Returns the layout id itself, so newViewHolder can inflate the view type without any
     * lookup.
     */
    @Override
    public int getItemViewType(int position) {
        return R.layout.item_panel_gif;
    }

    /**
     * Each holder builds its own rotate animation once, so starting or clearing it on one cell
     * never affects another.
     */
    class ExpressionViewHolder extends BaseRecyclerViewHolder {
        private ImageView gifView;
        private TextView loadTipView;
        private ImageView loadingView;
        private Animation loadingAnimation;

        public ExpressionViewHolder(View itemView) {
            super(itemView);
            loadingAnimation = ViewUtils.createRotateAnimation();
            gifView = (ImageView) itemView.findViewById(R.id.iv_gif);
            loadTipView = (TextView) itemView.findViewById(R.id.tv_loadtip);
            loadingView = (ImageView) itemView.findViewById(R.id.iv_loading);
        }

        public void bind(Expression expression) {
            int status = expression.getStatus();
            // Holders are recycled, so every branch sets all three views; otherwise a cell would
            // keep the spinner or tip from its previous item.
            if (status == 0) {
                gifView.setImageDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
                loadTipView.setVisibility(View.GONE);
                // Reports the visibility change to the VdsAgent tracking hook, which mirrors every
                // setVisibility call in this method.
                VdsAgent.onSetViewVisibility(loadTipView, View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startAnimation(loadingAnimation);
            } else if (status == -1) {
                gifView.setImageDrawable(new ColorDrawable(Color.parseColor("#eeeeee")));
                loadTipView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(loadTipView, View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                // Stops a rotation that may still be running from the time this recycled holder
                // showed a status-0 item.
                loadingView.clearAnimation();
            } else {
                // Passes both the preview cover and the full cover, so the loader gets a smaller
                // image along with the final one.
                CommonUtil.loadImage(expression.getPre_cover(), expression.getCover(), gifView);
                loadTipView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(loadTipView, View.GONE);
                loadingView.setVisibility(View.GONE);
                loadingView.clearAnimation();
            }
        }
    }
}
