/*
 * Base renderer that owns a filter pipeline, a source filter that subclasses supply in
 * initFilters, an optional input filter between source and targets, and a list of targets attached
 * to whichever of those two is at the head. onResume builds a new pipeline and wires source to
 * input filter to targets, or source to targets when there is no input filter. setInputFilter,
 * addTarget and removeTarget keep that wiring current afterwards. drawFrame runs the pre-draw
 * tasks, the pipeline call, glFinish and then the post-draw tasks. destroy releases the pipeline
 * and filters and empties the targets and queues.
 */
package com.talvetra.moment.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.core.glcore.settings.Size2;
import com.core.glcore.vision.FrameResult;
import com.core.glcore.vision.MMCVFilter;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class ImageRender {
    protected project.android.imageprocessing.a.c_2 pipeline;
    int viewWidth, viewHeight;
    // Render filters
    project.android.imageprocessing.d.a_2 sourceFilter = null;
    project.android.imageprocessing.b.b_2 outputFilter = null;
    private List<project.android.imageprocessing.b.b_2> targets = new ArrayList<>();
    private int textureId = -12345;
    private final String tag = "ImageRender";
    private SurfaceTexture surfaceTexture;
    private project.android.imageprocessing.b.b_2 inputFilter;
    /**
     * Tasks drained by drawFrame before and after each frame; runQueue locks each queue on itself,
     * as destroy does when clearing.
     */
    final Queue<Runnable> preDrawQueue;
    final Queue<Runnable> postDrawQueue;

    public ImageRender() {
        preDrawQueue = new LinkedList<>();
        postDrawQueue = new LinkedList<>();
    }

    /**
     * MUST CALLED IN INIT FILTER
     *
     * @param sourceFilter
     */
    protected void setSource(project.android.imageprocessing.d.a_2 sourceFilter) {
        // startPipeline reads sourceFilter right after initFilters returns, and without a source
        // it wires nothing.
        this.sourceFilter = sourceFilter;
    }

    public void onResume() {
        startPipeline();
    }

    protected void runQueue(Queue<Runnable> queue) {
        // The lock is held for the whole drain and tasks run in insertion order; a task that
        // throws stops the drain with the rest still queued.
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Empty in the base class; ArRender overrides it.
     */
    public void setRenderSize(Size2 size2) {

    }

    private void attachTargets(project.android.imageprocessing.d.a_2 sseFilter) {
        if (sseFilter != null) {
            for (project.android.imageprocessing.b.b_2 target : targets) {
                sseFilter.addTarget(target);
            }
        }
    }


    protected void initFilters() {

    }

    private void startPipeline() {
        // A fresh pipeline on every resume; initFilters runs next so the subclass can set the
        // source first.
        pipeline = new project.android.imageprocessing.a.c_2();
        initFilters();
        pipeline.a(viewWidth, viewHeight);
        if (sourceFilter != null) {
            // An input filter set before resume is wired in here between source and targets.
            if (inputFilter != null) {
                sourceFilter.addTarget(inputFilter);
                attachTargets(inputFilter);
            } else {
                attachTargets(sourceFilter);
            }
            pipeline.b(sourceFilter);
            pipeline.c();
        }
    }

    public void addInputFilter(project.android.imageprocessing.b.b_2 filter) {
        // Before onResume there is no pipeline, so the filter is not recorded anywhere.
        if (pipeline != null) {
            pipeline.a(filter);
        }
    }

    public void setInputFilter(project.android.imageprocessing.b.b_2 inputFilter) {
        if (inputFilter == null) {
            return;
        }
        if (this.inputFilter == inputFilter) {
            return;
        }
        // Before the source exists the filter is only remembered; startPipeline wires it on
        // resume.
        if (sourceFilter == null) {
            this.inputFilter = inputFilter;
            return;
        }
        if (this.inputFilter != null) {
            this.inputFilter.clearTarget();
            pipeline.a(this.inputFilter);
        }
        this.inputFilter = inputFilter;
        // clearTarget drops every link from the source, including targets attached to it directly
        // while there was no input filter; they are reattached to the new input filter below.
        sourceFilter.clearTarget();
        sourceFilter.addTarget(this.inputFilter);
        attachTargets(this.inputFilter);
    }


    /**
     * Despite its name, drawFrame calls this every frame; it does nothing until onResume creates
     * the pipeline.
     */
    protected void onPause() {
        if (pipeline != null) {
            pipeline.a();
        }
    }

    public void drawFrame() {
        runQueue(preDrawQueue);
        onPause();
        // glFinish blocks until all earlier GL commands have completed, so post-draw tasks run
        // after the frame's GPU work.
        GLES20.glFinish();
        runQueue(postDrawQueue);
    }

    public void destroy() {
        try {
            // Errors from releasing the texture are ignored so the rest of teardown still runs.
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
        } catch (Throwable th) {
        }
        surfaceTexture = null;
        if (pipeline != null) {
            pipeline.b();
            pipeline = null;
        }
        if (inputFilter != null) {
            inputFilter.destroy();
            inputFilter = null;
        }
        if (outputFilter != null) {
            outputFilter.destroy();
            outputFilter = null;
        }
        // Targets are forgotten, so after a later onResume they must be added again.
        targets.clear();
        if (preDrawQueue != null) {
            synchronized (preDrawQueue) {
                preDrawQueue.clear();
            }
        }
        if (postDrawQueue != null) {
            synchronized (postDrawQueue) {
                postDrawQueue.clear();
            }
        }
    }

    /**
     * Helper function
     * <p>
     * Set time stamp to {@link project.android.imageprocessing.e.d_2}
     */
    public void setTimeStamp2(long timeStamp) {
        // Does nothing unless the current input filter is of this type; the same holds for the two
        // helpers below.
        if (inputFilter instanceof project.android.imageprocessing.e.d_2) {
            project.android.imageprocessing.e.d_2 ssf = (project.android.imageprocessing.e.d_2) inputFilter;
            ssf.setTimeStamp(timeStamp);
        }
    }

    /**
     * Helper function
     * <p>
     * Set MMCV information to {@link MMCVFilter}
     */
    public void setMMCVInfo2(FrameResult mmcvInfo) {
        if (mmcvInfo == null) return;
        if (inputFilter instanceof MMCVFilter) {
            MMCVFilter ssf = (MMCVFilter) inputFilter;
            ssf.setMMCVInfo(mmcvInfo);
        }
    }

    /**
     * Helper function
     * <p>
     * Set ARCore info to {@link project.android.imageprocessing.e.a_2}
     */
    public void updateFrameInfo2(Frame frame, Session session) {
        if (inputFilter instanceof project.android.imageprocessing.e.a_2) {
            project.android.imageprocessing.e.a_2 ssf = (project.android.imageprocessing.e.a_2) inputFilter;
            ssf.updateFrameInfo(frame, session);
        }
    }

    public void addTarget(project.android.imageprocessing.b.b_2 target) {
        // Duplicates, by equals, are ignored; with neither filter present the target is only
        // recorded and attached later by startPipeline or setInputFilter.
        if (targets.contains(target)) return;
        targets.add(target);
        if (inputFilter != null) {
            inputFilter.addTarget(target);
        } else if (sourceFilter != null) {
            sourceFilter.addTarget(target);
        }
    }

    public void removeTarget(project.android.imageprocessing.b.b_2 target) {
        if (targets != null) {
            targets.remove(target);
        }
        if (inputFilter != null) {
            inputFilter.removeTarget(target);
        } else if (sourceFilter != null) {
            sourceFilter.removeTarget(target);
        }
    }
}
