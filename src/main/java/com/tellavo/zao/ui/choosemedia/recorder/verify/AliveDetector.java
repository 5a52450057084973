/*
 * Runs a randomized liveness challenge over camera frames. Each detectFrame call feeds one frame's
 * face landmarks and Euler angles to a ZaoAliveChecker. Whenever the previous challenge has passed
 * or timed out, it first picks a random action that is not yet passed and arms the checker for it.
 * The checker's callback counts passes and sets readyForNext, so the next frame starts the next
 * action; once requiredPasses actions pass, detection stops and the listener gets onPassed on the
 * main thread. A delayed main-thread task tagged "TimeOutCheckTask" handles timeouts, and the
 * fifth timeout ends detection with onTimeout.
 */
package com.tellavo.zao.ui.choosemedia.recorder.verify;

import com.core.glcore.vision.FrameResult;
import com.galravan.mdlog.MDLog;
import com.tellavo.zao.ui.choosemedia.config.MMCVHelper;
import com.mm.util.thread.MainThreadExecutor;
import com.zao.xscan.alivedetec.ZaoAliveChecker;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AliveDetector {
    /**
     * Action the checker is currently armed for; it is read from the checker callback, the timeout
     * task and main-thread posts as well as detectFrame, hence volatile.
     */
    private volatile DetectorAction currentAction = null;
    /**
     * True when the next frame must choose a new action; set by a pass, a non-final timeout or
     * reset, and cleared once an action is armed or by stopDetect.
     */
    private volatile boolean readyForNext  = true;
    /**
     * Actions passed since the last reset; compared with requiredPasses before each new action is
     * chosen.
     */
    private AtomicInteger passCount = new AtomicInteger(0);

    private ZaoAliveChecker.CallBack aliveCallback;
    private DetectListener listener;
    /**
     * Descriptions of timed-out actions in order; handed to onTimeout and not cleared by reset.
     */
    private List<String> timeoutActions;
    private List<DetectorAction> actionPool;
    private List<DetectorAction> passedActions;


    private Random random;
    private ZaoAliveChecker checker = new ZaoAliveChecker();
    /**
     * With a value of 3, the arming step reached after the third pass reports onPassed instead of
     * choosing a fourth action.
     */
    private volatile int requiredPasses = MMCVHelper.frameStep;
    public AliveDetector() {
        this.initData();
        detecting = true;
    }

    /**
     * Counts timeouts over the detector's whole life, since reset leaves it alone, so five
     * timeouts in total end detection.
     */
    private AtomicInteger timeoutCount = new AtomicInteger(0);

    public void setListener(DetectListener listener) {
        this.listener = listener;
    }

    /**
     * 重置
     */
    public void reset() {
        MDLog.i("zao_verify", "resetDetector");
        detecting = true;
        readyForNext = true;
        passCount.set(0);
        if (null != passedActions) {
            passedActions.clear();
        }
        currentAction = null;
        MainThreadExecutor.cancel("TimeOutCheckTask");
    }

    private void initData() {
        MDLog.i("zao_verify", "initData");
        random = new Random();
        // Copy-on-write lists because the checker callback and timeout task add to them while
        // detectFrame reads them.
        passedActions = new CopyOnWriteArrayList<>();
        actionPool = new CopyOnWriteArrayList<>();
        timeoutActions = new CopyOnWriteArrayList<>();

        // Six actions with distinct flag values; DetectorAction equality uses only the value, so
        // the contains check in detectFrame matches by flag.
        actionPool.add(new DetectorAction(4, "眨眨眼"));
        actionPool.add(new DetectorAction(8, "请张嘴"));
        actionPool.add(new DetectorAction(16, "向右转头"));
        actionPool.add(new DetectorAction(32, "向左转头"));
        actionPool.add(new DetectorAction(64, "抬抬头"));
        actionPool.add(new DetectorAction(128, "低低头"));
    }
    private volatile boolean detecting;
    public void detectFrame(FrameResult frameResult) {
        MDLog.i("zao_verify", "startAliveDetector: isDetecting: " + detecting);
        // After stopDetect (a full pass, the fifth timeout or release) every frame returns here
        // until reset.
        if (!detecting) return;
        long tm1 = System.currentTimeMillis();
        try {
            if(readyForNext) {
                // enough actions passed: detection is done
                if (passCount.get() >= requiredPasses) {
                    // Stopping before posting makes later frames return at the top, so onPassed is
                    // not posted again for the same round.
                    stopDetect();
                    if (null != listener) {
                        MainThreadExecutor.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onPassed();
                            }
                        });
                    }
                    return;
                }

                // The previous action is disarmed before a new one is started on the checker.
                if (currentAction != null) {
                    checker.removeAction(currentAction.getActionVal());
                }
                // pick an action that is neither the current one nor already passed
                DetectorAction nextAction;
                // Retries until the random pick differs by flag from the current action and from
                // every passed one; detecting is re-checked each round so a stop ends the loop.
                do {
                    if (!detecting) {
                        return;
                    }
                    nextAction = pickRandomAction();
                } while (nextAction.equals(currentAction) || passedActions.contains(nextAction));
                currentAction = nextAction;
                // Cleared before arming so later frames skip selection and go straight to feeding
                // the checker.
                readyForNext = false;
                if (null != listener) {
                    MainThreadExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reads currentAction when it runs on the main thread,
                            // not the value at posting time.
                            listener.onActionChanged(currentAction);
                        }
                    });
                }
                // A callback value other than the armed flag is ignored; a match counts the pass,
                // records the action, cancels the timeout and requests a new action on the next
                // frame.
                aliveCallback = new ZaoAliveChecker.CallBack() {
                    @Override
                    public void onBack(int actionVal) {
                        if (currentAction == null) return;
                        if (actionVal == currentAction.getActionVal()) {
                            passCount.addAndGet(1);
                            passedActions.add(currentAction);
                            MDLog.i("zao_verify", "current action pass:" + currentAction.toString());
                            MainThreadExecutor.cancel("TimeOutCheckTask");
                            readyForNext = true;
                        }
                    }
                };
                checker.startAction(currentAction.getActionVal(), aliveCallback);
                // Cancelling first keeps at most one timeout pending for the armed action.
                MainThreadExecutor.cancel("TimeOutCheckTask");
                // Fires after MMCVHelper.maxFaceCount * 1000 milliseconds unless a pass, reset or
                // release cancels it, and does nothing without a listener; e.g. the fourth timeout
                // only sets readyForNext, the fifth stops detection.
                MainThreadExecutor.postDelayed("TimeOutCheckTask", new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            timeoutCount.addAndGet(1);
                            timeoutActions.add(currentAction.getActionDesc());
                            MDLog.i("zao_verify", "ZaoAliveDetector timeout:" + String.valueOf(timeoutCount));
                            if (timeoutCount.get() >= 5) {
                                stopDetect();
                                listener.onTimeout(timeoutActions);
                            } else {
                                readyForNext = true;
                            }
                        }
                    }
                }, MMCVHelper.maxFaceCount * 1000);
            }
            // The frame reaches the checker only with landmarks, Euler angles for the first face
            // and non-zero frame and detect indices; only the first landmark array is used. This
            // runs on every call, including the one that just armed an action.
            if (frameResult != null && frameResult.getOrigLandmarks96() != null && null != frameResult.videoInfo.facesinfo_[0].euler_angles_ && frameResult.frameIndex != 0 && frameResult.detectIndex != 0) {
                checker.detect(frameResult.getOrigLandmarks96()[0], frameResult.videoInfo.facesinfo_[0].euler_angles_, frameResult.frameIndex, frameResult.detectIndex);
            } else {
                MDLog.e("zao_verify","mmcvInfo data error");
            }
        }catch (Exception e) {
            // Any exception, including a null field inside frameResult, is logged and the timing
            // log below still runs.
            MDLog.printErrStackTrace("zao_verify", e);
        }
        MDLog.i("zao_verify", "startAliveDetector finish, time: " + (System.currentTimeMillis() - tm1));
    }

    /**
     * Frees the checker, then stops detection and cancels the timeout so later frames return
     * early.
     */
    public void release() {
        if (null != checker) {
            checker.release();
        }

        this.stopDetect();
        MainThreadExecutor.cancel("TimeOutCheckTask");
    }

    private void stopDetect() {
        detecting = false;
        readyForNext = false;
        MDLog.i("zao_verify", "stop detect");
    }

    //随机获取一个action
    private DetectorAction pickRandomAction() {
        // Uniform pick over the pool; repeats are possible and are filtered by the caller's loop.
        return actionPool.get(random.nextInt(actionPool.size()));
    }

    /**
     * onPassed and onActionChanged are posted through MainThreadExecutor; onTimeout is called from
     * inside the delayed timeout task.
     */
    public interface DetectListener {
        void onPassed();

        void onActionChanged(DetectorAction action);

        void onTimeout(List<String> runnableList);
    }

}
