/*
 * Builds on VideoSourceFromVH. It lets that class bind first, then parses the same data as a
 * SmallSecretaryModel and overwrites the shared views: the subtitle goes to actionContentView, the
 * content to titleView and the cover to coverView. The title goes to a view of its own. A row tap
 * passes the model's goto value to SchemeRouter.
 */
package com.tellavo.zao.ui.viewholder.chat.from;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.tellavo.zao.R;
import com.tellavo.zao.image.ImageLoader;
import com.tellavo.zao.models.account.User;
import com.tellavo.zao.models.db.MomMessage;
import com.tellavo.zao.models.im.SmallSecretaryModel;
import com.tellavo.zao.ui.ClickListener;
import com.tellavo.zao.util.SchemeRouter;
import com.google.gson.Gson;

public class SmallSecretaryFromVH extends VideoSourceFromVH {

    private TextView titleView2;
    public SmallSecretaryFromVH(Lifecycle lifecycle, View itemView, User user) {
        super(lifecycle, itemView, user);
        titleView2 = itemView.findViewById(R.id.tv_title_small_secretary);
    }

    @Override
    public void bind(MomMessage message, Boolean showTime, Boolean showHeadView) {
        // Everything below runs after super.bind, so these values replace whatever it wrote to the
        // shared views.
        super.bind(message, showTime, showHeadView);
        String jsonData = message.getData();
        Gson gson = new Gson();
        SmallSecretaryModel model = gson.fromJson(jsonData, SmallSecretaryModel.class);

        titleView2.setText(model.getTitle());
        actionContentView.setText(model.getSubtitle());
        titleView.setText(model.getContent());
        ImageLoader.fromUrl(model.getCover()).into(coverView);
        // This replaces any item click listener that super.bind set.
        itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                SchemeRouter.INSTANCE.goTo(itemView.getContext(), model.getGotoX());

            }
        });
    }
}
