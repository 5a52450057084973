/*
 * Declares the callbacks a GIF panel screen implements to receive the loaded category list or an
 * error message.
 */
package com.tellavo.zao.session.contract;

import com.tellavo.zao.api.ApiResult;
import com.tellavo.zao.api.PagedResult;
import com.tellavo.zao.mvp.MvpCallback;
import com.tellavo.zao.session.bean.ChatGifType;

public interface GifPanelContract {
    interface GifPanelView extends MvpCallback {
        void showGifs(ApiResult<PagedResult<ChatGifType>> gifs);
        void showError(String error);
    }
}
