/*
 * Maps a time to a value between a start and an end value along quadratic curves. The difference
 * end minus start is fixed at construction, so setDuration rescales time only.
 */
package project.android.imageprocessing.effect;

public class EaseInterpolator {
    private float startValue = 0;
    private float endValue = 0;
    private float duration = 0;
    private float change = 0;

    public EaseInterpolator(float start, float end, float duration){
        this.startValue = start;
        this.endValue = end;
        this.duration = duration;
        this.change = endValue - startValue;
    }


    // Quadratic ease-in-out from startValue to endValue over the duration.
    public float easeInOut(float time) {
        // Rescales time so that half the duration becomes 1. With start 0, end 10 and duration 2,
        // time 0.5 returns 1.25, and time 1.5 (0.5 after the decrement) returns 8.75.
        time /= duration/2;
        if (time < 1){
            return (change/2)*time*time + startValue;
        }
        time--;
        return -change/2 * (time*(time-2) - 1) + startValue;
    }

    // Quadratic ease-in from startValue to endValue over the duration.
    public float easeIn(float time) {
        time /= duration;
        return change*(time)*time +startValue;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
