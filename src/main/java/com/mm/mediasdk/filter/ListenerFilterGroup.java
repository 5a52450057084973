/*
 * Passes each frame's detection result to its base group, then hands the same result to every
 * registered FrameInfoListener. The copy-on-write list lets listeners be added or removed while a
 * notification loop is running.
 */
package com.mm.mediasdk.filter;

import com.core.glcore.vision.FrameResult;
import com.mm.mediasdk.filter.listener.FrameInfoListener;
import com.mm.mediasdk.filter.render.RenderGroup;
import com.dorviria.mcamera.dokibeauty.DokiSingleLineGroupFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import project.android.imageprocessing.b.b_2;

/**
 * 外界可以监听处理好的数据的filter组
 */
public class ListenerFilterGroup extends DokiSingleLineGroupFilter implements RenderGroup {

    private List<FrameInfoListener> listeners = new CopyOnWriteArrayList<>();

    public ListenerFilterGroup(List<b_2> filters) {
        super(filters);
    }

    @Override
    public void setMMCVInfo(FrameResult result) {
        super.setMMCVInfo(result);
        //通知所有的observers
        for (FrameInfoListener listern : listeners) {
            if (listern != null) {
                listern.onFrameInfo(result);
            }
        }
    }

    @Override
    public void addListener(FrameInfoListener listener) {
        // The contains check keeps each listener once. A null listener can still be added once,
        // which is why the notify loop skips nulls.
        if (! listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(FrameInfoListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        // Listeners are cleared after the base destroy, so later results reach no one.
        listeners.clear();
    }
}
