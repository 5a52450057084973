/*
 * Declares the view callbacks for one GIF category: paged expression lists, errors, collect
 * results and polled status updates, plus getSelectedExpressions, which the presenter rereads to
 * pick the clips to recheck.
 */
package com.tellavo.zao.session.contract;

import com.tellavo.zao.models.db.Expression;
import com.tellavo.zao.mvp.MvpCallback;

import java.util.List;

public interface GifTypeContract {
    interface GifTypeView extends MvpCallback {
        void showError(String error);
        void showExpressions(List<Expression> expressions);
        void showClipResult(String clipId, String taskId);
        void showCollectFailed(String clipId);
        void showPage(List<Expression> expressions, boolean hasClear, boolean hasMore);

        List<Expression> getSelectedExpressions();
    }
}
