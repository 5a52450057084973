/*
 * Draws up to five rounded color bars over a pill-shaped gradient background and animates them in
 * a staggered cascade. In each bar the right edge sweeps across the content width and the left
 * edge follows; after the last bar, the whole sequence plays back mirrored. Each bar owns two
 * LayerAnimator instances, and their start and end listeners launch the next edge or bar, so
 * starting animators[0][0] drives the whole chain. The animators write pixel positions into the
 * shared animatedValues grid, which onDraw reads while running is true. A Config sets colors,
 * timing and repeat count; one given mid-run waits in pendingConfig until the reverse pass ends
 * the last bar's left edge.
 */
package com.tellavo.zao.video.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.galravan.mdlog.MDLog;
import com.tellavo.zao.R;
import com.tellavo.zao.core.AppDirs;

import java.lang.ref.WeakReference;

public class CascadingAnimationView extends View {

  private static final Interpolator interpolator = new AccelerateDecelerateInterpolator();

  /**
   * Indexed as [layer][edge]: edge 0 drives a bar's right side and edge 1 its left side. Rows at
   * or beyond the configured layer count stay null.
   */
  private LayerAnimator[][] animators = new LayerAnimator[5][2];
  /**
   * Current pixel positions written by the update listeners, in the same [layer][edge] layout as
   * animators, and read by onDraw.
   */
  private int[][] animatedValues = new int[5][2];
  /**
   * Set once start() has run and cleared by stop() or when the final reverse pass ends; onDraw
   * paints bars only while it is true.
   */
  private boolean running;
  private boolean animationEnabled = true;
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  private OnCascadeListener listener;
  private Config config;
  private Config pendingConfig;

  public interface OnCascadeListener {
    void onStart();
    void onEnd();
  }

  public void start() {
    // Posted, so the enabled check happens when the message runs rather than at call time.
    post(() -> {
      if (!animationEnabled) {
        return;
      }
      startCascade();
      running = true;
      if (listener != null) {
        listener.onStart();
      }
    });
  }

  public void stop() {
    post(() -> {
      if (!running) {
        return;
      }
      if (animators == null) {
        return;
      }
      // endAndReset marks each animator cancelled before ending it, so the end callbacks this
      // triggers do not chain further animators.
      for (LayerAnimator[] animatorArray : animators) {
        for (LayerAnimator animator : animatorArray) {
          if (animator != null) {
            animator.endAndReset();
          }
        }
      }
      running = false;
      // With running now false, this redraw leaves only the background, removing the bars.
      invalidate();
    });
  }

  /**
   * Disabling while running stops the cascade, and later start() calls return early until it is
   * enabled again.
   */
  public void setAnimationEnabled(boolean enabled) {
    animationEnabled = enabled;
    if (running) {
      stop();
    }
  }

  /**
   * Returns the config that will apply next: the pending one, else the active one, else a freshly
   * built default that is not stored.
   */
  public Config getConfig() {
    if (pendingConfig != null) {
      return pendingConfig;
    }
    return config != null ? config : createDefaultConfig();
  }

  public void setConfig(Config config) {
    // This assignment replaces the parameter, not the field, so the active config changes only
    // through applyPendingConfig. The background gradient updates at once.
    config = config == null ? createDefaultConfig() : config;
    setBackgroundGradient(config.backgroundColors);
    pendingConfig = config;
    // Applied immediately when nothing is running or animation is disabled; otherwise the last
    // bar's end listener added in initAnimators applies it.
    if (!running || !animationEnabled) {
      applyPendingConfig();
    }
  }

  public CascadingAnimationView(Context context) {
    super(context);
    initialize(null);
  }

  public CascadingAnimationView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initialize(attrs);
  }

  public CascadingAnimationView(Context context, AttributeSet attrs,
      int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initialize(attrs);
  }

  /**
   * Without attributes config stays null, so initAnimators creates no animators until a config is
   * applied.
   */
  private void initialize(AttributeSet attrs) {
    if (attrs != null) {
      loadAttributes(attrs);
    }
    initAnimators();
  }

  private void loadAttributes(AttributeSet attrs) {
    // Each entry of the two color arrays is read as a color resource id, falling back to white,
    // then resolved to a color value.
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CascadingAnimationView);
    int layerColorsId = ta.getResourceId(1,
        R.array.video_copyright_cascading);
    TypedArray layerColorArray = getResources().obtainTypedArray(layerColorsId);
    int[] layerColors = new int[layerColorArray.length()];
    for (int i = 0; i < layerColorArray.length(); i++) {
      int colorId = layerColorArray.getResourceId(i, R.color.white);
      layerColors[i] = getResources().getColor(colorId);
    }
    layerColorArray.recycle();

    int bgColorsId = ta.getResourceId(0,
        R.array.video_copyright_bg);
    TypedArray bgColorsArray = getResources().obtainTypedArray(bgColorsId);
    int[] bgColors = new int[bgColorsArray.length()];
    for (int i = 0; i < bgColorsArray.length(); i++) {
      int colorId = bgColorsArray.getResourceId(i, R.color.white);
      bgColors[i] = getResources().getColor(colorId);
    }
    bgColorsArray.recycle();

    // These defaults match createDefaultConfig: 500 ms duration, 150 ms delays and one repeat.
    int duration = ta.getInteger(4, 500);
    int firstDelay = ta.getInteger(2, 150);
    int layerDelay = ta.getInteger(5, 150);
    int repeatCount = ta.getInteger(3, 1);
    ta.recycle();

    config = new ConfigBuilder()
        .setCascadeColors(layerColors)
        .setBackgroundColors(bgColors)
        .setDuration(duration)
        .setFirstDelay(firstDelay)
        .setLayerDelay(layerDelay)
        .setRepeatCount(repeatCount)
        .build();

    setBackgroundGradient(bgColors);
  }

  /**
   * Rebuilds every animator from the current config, replacing the previous instances, so it has
   * to run after the config changes.
   */
  private void initAnimators() {
    int currentLayerCount = getLayerCount();
    for (int i = 0; i < animators.length; i++) {
      LayerAnimator[] builders = this.animators[i];
      for (int j = 0; j < builders.length; j++) {
        // Only the first getLayerCount() rows get animators. For example, three cascade colors
        // leave rows 3 and 4 null.
        builders[j] = i < currentLayerCount ? new LayerAnimator(this, i, j) : null;
        if (builders[j] == null) {
          continue;
        }
        long duration = config == null ? 500 : config.duration;
        builders[j].setDuration(duration);
        builders[j].setRepeatLimit(getMaxRepeatCount());
        builders[j].setInterpolator(new DecelerateInterpolator());
        // Only the last bar's left-edge animator gets this listener. It applies a pending config
        // when that animator ends while reversed.
        if (i == currentLayerCount - 1 && j == builders.length - 1) {
          builders[j].addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              super.onAnimationEnd(animation);
              LayerAnimator layerAnimator = (LayerAnimator) animation;
              if (layerAnimator.reverse) { //reverse为true才执行
                applyPendingConfig();
              }
            }
          });
        }
      }
    }
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    int paddingH = getPaddingLeft() + getPaddingRight();
    int paddingV = getPaddingTop() + getPaddingBottom();
    // A corner radius of half the content height makes the background a pill. Animator ranges are
    // recomputed for the new size.
    setBackgroundCornerRadius((height - paddingV) / 2f);
    updateAnimatorValues(width - paddingH, height - paddingV);
  }

  /**
   * The drawable is built now but attached in a posted task, so getHeight reflects layout; the
   * radius is half the content height in integer division.
   */
  private void setBackgroundGradient(int... colors) {
    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    post(() -> {
      int height = getHeight() - getPaddingTop() - getPaddingBottom();
      gradientDrawable.setCornerRadius(height / 2);
      setBackground(gradientDrawable);
    });
  }

  private void setBackgroundCornerRadius(float radius) {
    // Only a GradientDrawable background gets the new radius; any other background is left
    // untouched.
    Drawable background = getBackground();
    if (background instanceof GradientDrawable) {
      ((GradientDrawable) background).setCornerRadius(radius);
      setBackground(background);
    }
  }

  /**
   * Each animator runs from 0 to width minus height, clamped at 0, so a bar one height wide
   * travels to the right end of the content area. Example: content of 300x40 gives a range of
   * 0..260.
   */
  private void updateAnimatorValues(int width, int height) {
    if (animators != null) {
      for (LayerAnimator[] animatorArray : animators) {
        if (animatorArray != null) {
          for (LayerAnimator animator : animatorArray) {
            if (animator != null) {
              animator.setIntValues(0, Math.max(0, width - height));
            }
          }
        }
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing is drawn unless running, which is how stop and the final end clear the bars.
    if (config != null && running) {
      int paddingTop = getPaddingTop();
      int paddingBottom = getPaddingBottom();
      int height = getHeight() - paddingTop - paddingBottom;
      int radius = height / 2;
      // Layers are painted from last to first, so layer 0 ends up on top. Each bar spans from its
      // left-edge value to its right-edge value with a radius of half the content height.
      for (int i = getLayerCount() - 1; i >= 0; i--) {
        int color = config.cascadeColors[i];
        int left = animatedValues[i][1];
        int right = animatedValues[i][0];
        animators[i][1].getValues();

        paint.reset();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRoundRect(left, paddingTop, right, height + paddingTop,
            radius, radius, paint);
      }
    }
  }

  /**
   * Resets direction and repeat counters on every animator and refreshes ranges from the current
   * size. It then starts only layer 0's right edge; the listeners start everything else.
   */
  private void startCascade() {
    LayerAnimator animator = animators[0][0];
    if (animator == null) {
      MDLog.i("VideoCopyright", "animator is not init");
      return;
    }
    for (LayerAnimator[] animatorArray : animators) {
      for (LayerAnimator layerAnimator : animatorArray) {
        if (layerAnimator != null) {
          layerAnimator.reverse = false;
          layerAnimator.completedRepeats = 0;
        }
      }
    }
    updateAnimatorValues(getWidth() - getPaddingLeft() - getPaddingRight(),
        getHeight() - getPaddingTop() - getPaddingBottom());
    animator.startWithDelay(0);
  }

  /**
   * Does nothing when no config is pending. Otherwise it swaps the config in, rebuilds the
   * animators and gives them ranges for the current size.
   */
  private void applyPendingConfig() {
    if (pendingConfig != null) {
      config = pendingConfig;
      initAnimators();
      updateAnimatorValues(getWidth() - getPaddingLeft() - getPaddingRight(),
          getHeight() - getPaddingTop() - getPaddingBottom());
      pendingConfig = null;
    }
  }

  /**
   * Built each time it is called, reading both color arrays directly as integer arrays.
   */
  private Config createDefaultConfig() {
    int[] bgColors = getResources().getIntArray(R.array.video_copyright_bg);
    int[] layerColors = getResources().getIntArray(R.array.video_copyright_cascading);
    return new ConfigBuilder()
        .setBackgroundColors(bgColors)
        .setCascadeColors(layerColors)
        .setDuration(500)
        .setFirstDelay(150)
        .setLayerDelay(150)
        .setRepeatCount(1)
        .build();
  }

  private int getLayerCount() {
    int layers = config == null ? 0 : config.cascadeColors.length;
    // Clamped to 5 because animators and animatedValues have five rows; with no config the count
    // is 0.
    return Math.min(layers, 5);
  }

  private int getMaxRepeatCount() {
    return config == null ? 1 : config.repeatCount;
  }

  public void setOnEventListener(OnCascadeListener listener) {
    this.listener = listener;
  }

  /**
   * Animates one edge of one bar. Instances cooperate through their listeners and the outer view's
   * animators grid, which they reach through a weak reference.
   */
  private static final class LayerAnimator extends ValueAnimator {

    private WeakReference<CascadingAnimationView> viewRef;
    private int paddingLeft = 0;
    private int usableHeight = 0;
    /**
     * Number of forward-plus-reverse cycles to play. completedRepeats counts this animator's
     * finished forward runs.
     */
    private int repeatLimit;
    private int completedRepeats;
    /**
     * Set by endAndReset so the end callback stops chaining and the overridden start() refuses to
     * run. Only startWithDelay clears it.
     */
    private boolean cancelled;
    private boolean valuesSet;
    /**
     * When true, the animated value is mirrored, so the same 0-to-target range plays from target
     * back to 0.
     */
    private boolean reverse;
    private int targetValue = -1;
    private int index;
    private int layer;


    private LayerAnimator(CascadingAnimationView view, int layer, int index) {
      // 弱引用持有 view，避免动画持有 view 造成泄漏
      viewRef = new WeakReference<>(view);
      this.layer = layer;  //layer 表示第几个棒子
      this.index = index;  //index 0 表示右边界 1 表示左边界
      addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          if (cancelled) {
            return;
          }
          CascadingAnimationView view = viewRef.get();
          if (view == null || view.animators == null) {
            return;
          }
          if (!reverse) { //从左往右动画
            completedRepeats++;
          }
          int layerCount = view.getLayerCount();
          boolean first = !reverse; // 如果是从左到右的动画则为true
          // Only the last bar's trailing edge decides what follows a pass: its left edge after a
          // forward pass, its right edge after a reverse pass.
          if (layer == layerCount - 1 && index == (first ? 1 : 0)) {
            // A finished forward pass starts the reverse pass at layer 0's left edge. A finished
            // reverse pass restarts forward at layer 0's right edge while cycles remain. With a
            // limit of 2, the first reverse end sees 1 completed run and restarts; the second sees
            // 2 and stops. A limit of 0 also gives one cycle, because the check runs only after a
            // reverse pass.
            if (!reverse || completedRepeats < repeatLimit) {
              LayerAnimator animator = view.animators[0][(first ? 1 : 0)];
              if (animator != null) {
                animator.reverse = !reverse;
                animator.startWithDelay(0);
              }
            }
            if (reverse && completedRepeats >= repeatLimit) {
              if (view.listener != null) {
                view.listener.onEnd();
              }
              view.running = false;
              view.invalidate();
            }
          }
        }

        @Override
        public void onAnimationStart(Animator animation) {
          super.onAnimationStart(animation);
          CascadingAnimationView view = viewRef.get();
          if (view == null || view.animators == null) {
            return;
          }
          int layerCount = view.getLayerCount();
          // The leading edge of a pass (the right edge going forward, the left edge in reverse)
          // starts the same edge of the next bar after firstDelay, and its own bar's other edge
          // after layerDelay. The trailing edge starts nothing, so each pass runs down the bars
          // once. With 150 ms delays, bar 1 leads 150 ms after bar 0, and each trailing edge
          // follows its leading edge by 150 ms.
          boolean first = reverse;
          int firstInt = first ? 1 : 0;
          int secondInt = !first ? 1 : 0;
          if (index == firstInt) {
            if (layer != layerCount - 1) {
              LayerAnimator animator = view.animators[(layer + 1) % layerCount][firstInt];
              animator.reverse = reverse;
              animator.startWithDelay(view.config == null ? 150 : view.config.firstDelay);
            }

            LayerAnimator animator2 = view.animators[layer][secondInt];
            animator2.reverse = reverse;
            animator2.startWithDelay(view.config != null ? view.config.layerDelay : 150);
          }
        }
      });

      addUpdateListener(new AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          int value = (int) animation.getAnimatedValue();
          // Example: with a target of 260, an animated value of 60 becomes 200 in reverse.
          if (reverse) {
            value = targetValue - value;
          }
          CascadingAnimationView view = viewRef.get();
          if (view != null && view.animatedValues.length > layer) {  // 将动画值设置给animatedValues
            if (view.animatedValues[layer].length > index) {
              // The right edge adds the content height, so a bar is never narrower than that
              // height. At value 0 a bar spans from paddingLeft to paddingLeft plus the height.
              if(index == 0)
                view.animatedValues[layer][index] = value + paddingLeft + usableHeight;
              else
                view.animatedValues[layer][index] = value + paddingLeft;
              view.invalidate();
            }
          }
        }
      });
    }

    @Override
    public void setIntValues(int... values) {
      // Captures padding and content height along with the range end, because the update listener
      // converts values to pixels with them. valuesSet lets endAndReset skip animators that were
      // never given a range.
      super.setIntValues(values);
      if (viewRef.get() != null) {
        CascadingAnimationView view = viewRef.get();
        paddingLeft = view.getPaddingLeft();
        usableHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
      }
      if (values != null && values.length > 0) {
        targetValue = values[values.length - 1];
      }
      valuesSet = true;
    }

    private void startWithDelay(long delay) {
      cancelled = false;
      setStartDelay(delay);
      start();
    }

    private void endAndReset() {
      if (!valuesSet) {
        return;
      }
      cancelled = true;
      completedRepeats = 0;
      end();
    }

    @Override
    public void start() {
      if (cancelled) {
        return;
      }
      super.start();
    }

    private void setRepeatLimit(int repeatLimit) {
      this.repeatLimit = repeatLimit;
    }
  }

  /**
   * Any setter left uncalled leaves its field at 0 or null in the built Config.
   */
  public static final class ConfigBuilder {
    private int[] backgroundColors;
    private int[] cascadeColors;
    private long duration;
    private long firstDelay;
    private long layerDelay;
    private int repeatCount;

    /**
     * Guarantees at least two colors: an empty list becomes the default background color twice,
     * and a single color is duplicated.
     */
    public ConfigBuilder setBackgroundColors(int... backgroundColors) {
      if (backgroundColors.length <= 0) {
        Resources resources = AppDirs.getApplication().getResources();
        int color2 = resources.getColor(R.color.video_copyright_fixed_default_bg);
        this.backgroundColors = new int[]{color2, color2};
      } else if (backgroundColors.length == 1) {
        this.backgroundColors = new int[]{
            backgroundColors[0],
            backgroundColors[0]
        };
      } else {
        this.backgroundColors = backgroundColors;
      }
      return this;
    }

    public ConfigBuilder setCascadeColors(int... cascadeColors) {
      this.cascadeColors = cascadeColors;
      return this;
    }

    public ConfigBuilder setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    public ConfigBuilder setFirstDelay(long firstDelay) {
      this.firstDelay = firstDelay;
      return this;
    }

    public ConfigBuilder setLayerDelay(long layerDelay) {
      this.layerDelay = layerDelay;
      return this;
    }

    public ConfigBuilder setRepeatCount(int repeatCount) {
      // Negative counts are clamped to 0.
      this.repeatCount = Math.max(0, repeatCount);
      return this;
    }

    public Config build() {
      return new Config(this);
    }
  }

  public static final class Config implements Parcelable {

    public static final android.os.Parcelable.Creator<Config> CREATOR = new Creator<Config>() {
      @Override
      public Config createFromParcel(Parcel source) {
        return new Config(source);
      }

      @Override
      public Config[] newArray(int size) {
        return new Config[size];
      }
    };

    private int[] backgroundColors;
    private int[] cascadeColors;
    private long duration;
    private long firstDelay;
    private long layerDelay;
    private int repeatCount;

    private Config(ConfigBuilder builder) {
      this.backgroundColors = builder.backgroundColors;
      this.cascadeColors = builder.cascadeColors;
      this.duration = builder.duration;
      this.firstDelay = builder.firstDelay;
      this.layerDelay = builder.layerDelay;
      this.repeatCount = builder.repeatCount;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side requires
     * changing the other.
     */
    protected Config(Parcel in) {
      this.backgroundColors = in.createIntArray();
      this.cascadeColors = in.createIntArray();
      this.duration = in.readLong();
      this.firstDelay = in.readLong();
      this.layerDelay = in.readLong();
      this.repeatCount = in.readInt();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeIntArray(this.backgroundColors);
      dest.writeIntArray(this.cascadeColors);
      dest.writeLong(this.duration);
      dest.writeLong(this.firstDelay);
      dest.writeLong(this.layerDelay);
      dest.writeInt(this.repeatCount);
    }
  }

  private static final class CascadingState implements Parcelable {
    private int index;
    private boolean reversed;
    private long elapsed;

    public static final android.os.Parcelable.Creator<CascadingState> CREATOR =
        new Creator<CascadingState>() {
          @Override
          public CascadingState createFromParcel(Parcel source) {
            return new CascadingState(source);
          }

          @Override
          public CascadingState[] newArray(int size) {
            return new CascadingState[size];
          }
        };

    CascadingState() {
    }

    CascadingState(Parcel in) {
      this.index = in.readInt();
      // The boolean travels as one byte, 1 for true and 0 for false.
      this.reversed = in.readByte() != 0;
      this.elapsed = in.readLong();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(this.index);
      dest.writeByte((byte) (this.reversed ? 1 : 0));
      dest.writeLong(this.elapsed);
    }
  }

  private static class SaveState extends BaseSavedState {
    public static final Parcelable.Creator<SaveState> CREATOR =
        new Parcelable.Creator<SaveState>() {
          @Override
          public SaveState createFromParcel(Parcel in) {
            return new SaveState(in);
          }

          @Override
          public SaveState[] newArray(int size) {
            return new SaveState[size];
          }
        };

    private Config config;
    private Config pendingConfig;
    private int[][] layerValues;
    private CascadingState[][] states;

    /**
     * Parcel layout is the base state, the two configs, the value grid, then the state grid; the
     * reader and writer follow the same order.
     */
    SaveState(Parcel in) {
      super(in);
      this.config = in.readParcelable(Config.class.getClassLoader());
      this.pendingConfig = in.readParcelable(Config.class.getClassLoader());
      this.layerValues = readIntMatrix(in);
      this.states = readStateMatrix(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      super.writeToParcel(dest, flags);
      dest.writeParcelable(this.config, flags);
      dest.writeParcelable(this.pendingConfig, flags);
      writeIntMatrix(layerValues, dest);
      writeStateMatrix(states, dest, flags);
    }

    /**
     * Writes the row count, then for each row its length before the array, which writeIntArray
     * prefixes with its own length. readIntMatrix allocates each row from the first length, and
     * readIntArray consumes the second.
     */
    private void writeIntMatrix(int[][] values, Parcel out) {
      out.writeInt(values.length);
      for (int[] array : values) {
        out.writeInt(array.length);
        out.writeIntArray(array);
      }
    }

    private int[][] readIntMatrix(Parcel in) {
      int length = in.readInt();
      int[][] values = new int[length][];
      for (int i = 0; i < values.length; i++) {
        values[i] = new int[in.readInt()];
        in.readIntArray(values[i]);
      }
      return values;
    }

    /**
     * Uses the same row-count and row-length framing as writeIntMatrix, with each row written as a
     * parcelable array.
     */
    private void writeStateMatrix(Parcelable[][] values, Parcel out, int flags) {
      out.writeInt(values.length);
      for (Parcelable[] array : values) {
        out.writeInt(array.length);
        out.writeParcelableArray(array, flags);
      }
    }

    private CascadingState[][] readStateMatrix(Parcel in) {
      int length = in.readInt();
      CascadingState[][] values = new CascadingState[length][];
      for (int i = 0; i < values.length; i++) {
        values[i] = new CascadingState[in.readInt()];
        in.readParcelableArray(CascadingState.class.getClassLoader());
      }
      return values;
    }
  }
}
