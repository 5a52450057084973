/*
 * A sliding panel with three tick seek bars that forwards each slider's value to one
 * BeautyListener as a thin, eye or skin change. Complete and cancel both call hide(). show() and
 * hide() slide the view in or out, notify the listener and set the showing flag that isShown()
 * returns. Call setListener before the user drags, because changes that arrive with no listener
 * are dropped.
 */
package com.tellavo.zao.ui.choosemedia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellavo.zao.R;
import com.tellavo.zao.ui.custom.seekbar.SeekParams;
import com.tellavo.zao.ui.custom.seekbar.TickSeekBar;
import com.tellavo.zao.ui.custom.seekbar.TickSeekBarListener;
import com.tellavo.zao.util.DebouncedClickListener;
import com.tellavo.zao.util.ViewUtils;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BeautyPanelView extends FrameLayout {

   private BeautyListener listener;
   private View rootView;

   private boolean showing;

   private TextView completeView;
   private TextView cancelView;
   private TickSeekBar thinSeekBar;
   private TickSeekBar eyeSeekBar;
   private TickSeekBar skinSeekBar;

   int defaultValue = -100;

   public BeautyPanelView(Context context) {
      super(context);
      initView(context);
   }

   public BeautyPanelView(Context context, AttributeSet attrs) {
      super(context, attrs);
      initView(context);
   }

   public BeautyPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      initView(context);
   }

   private void initView(Context context) {
      // Inflating with attachToRoot true returns this FrameLayout itself, so rootView is the panel
      // and the click listener set on it in bindListeners covers the whole panel.
      rootView = LayoutInflater.from(context).inflate(R.layout.dialog_beauty_panel, this, true);

      cancelView = findViewById(R.id.cancelTv);
      completeView = findViewById(R.id.completeTv);
      thinSeekBar = findViewById(R.id.thinSeekBar);
      eyeSeekBar = findViewById(R.id.eyeSeekBar);
      skinSeekBar = findViewById(R.id.skinSeekBar);

      bindListeners();
   }

   private void bindListeners() {
      // Giving the root a listener makes it clickable, so taps on empty panel area are consumed
      // here instead of reaching views underneath.
      rootView.setOnClickListener(new View.OnClickListener() {
         @Override
         @Instrumented
         public void onClick(View v) {
            VdsAgent.onClick(this, v);
            // ignore everything
         }
      });
      // Complete and cancel both just hide, since there are no pending values to apply or roll
      // back: every slider change was already sent as it happened. Only complete goes through
      // DebouncedClickListener.
      completeView.setOnClickListener(new DebouncedClickListener() {
         @Override
         protected void onDebouncedClick(View v) {
            hide();
         }
      });
      cancelView.setOnClickListener(new View.OnClickListener() {
         @Override
         @Instrumented
         public void onClick(View v) {
            VdsAgent.onClick(this, v);
            hide();
         }
      });

      // Each of the three bars forwards its value the same way. With a null listener or null
      // seekParams the change is lost and is not replayed later.
      thinSeekBar.setOnSeekChangeListener(new TickSeekBarListener() {
         @Override
         public void onProgressChanged(SeekParams seekParams) {
            if (listener != null && seekParams != null && isValueAllowed(seekParams.value)) {
               listener.onThinChanged(seekParams.value);
            }
         }

         @Override
         public void onStartTrackingTouch(TickSeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(TickSeekBar seekBar) {

         }
      });
      eyeSeekBar.setOnSeekChangeListener(new TickSeekBarListener() {
         @Override
         public void onProgressChanged(SeekParams seekParams) {
            if (listener != null && seekParams != null && isValueAllowed(seekParams.value)) {
               listener.onEyeChanged(seekParams.value);
            }
         }

         @Override
         public void onStartTrackingTouch(TickSeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(TickSeekBar seekBar) {

         }
      });
      skinSeekBar.setOnSeekChangeListener(new TickSeekBarListener() {
         @Override
         public void onProgressChanged(SeekParams seekParams) {
            if (listener != null && seekParams != null && isValueAllowed(seekParams.value)) {
               listener.onSkinChanged(seekParams.value);
            }
         }

         @Override
         public void onStartTrackingTouch(TickSeekBar seekBar) {

         }

         @Override
         public void onStopTrackingTouch(TickSeekBar seekBar) {

         }
      });
   }

   public void show() {
      // The listener hears onVisibilityChanged(true) before showing is set, so an isShown() call
      // made inside that callback still returns the old value.
      ViewUtils.slideInFromLeft(this);
      if (listener != null) {
         listener.onVisibilityChanged(true);
      }
      showing = true;
   }

   public void hide() {
      ViewUtils.slideOutToLeft(this);
      if (listener != null) {
         listener.onVisibilityChanged(false);
      }
      showing = false;
   }

   /**
    * Reports the last show() or hide() call rather than the View's real visibility, so it stays
    * false until show() is first called, even if the panel is laid out visible.
    */
   @Override
   public boolean isShown() {
      return showing;
   }

   public void setListener(BeautyListener listener) {
      this.listener = listener;
   }

   private boolean isValueAllowed(float value) {
      return true;
   }

   /**
    * The three value methods receive the raw float from SeekParams.value, unscaled.
    */
   public interface BeautyListener {
      void onVisibilityChanged(boolean visible);
      void onThinChanged(float value);
      void onEyeChanged(float value);
      void onSkinChanged(float value);
   }
}
