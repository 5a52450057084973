/*
 * Applies a mask model to the sticker adjust filter and the beauty controller, and returns seven
 * floats: wrap type, big eye, thin face, skin smoothing, skin whiten, a layer flag and a trigger
 * flag. Beauty values come from the model's BeautyFace for wrap type 1 and from its face scales
 * otherwise, with -1 marking a value not supplied. Gesture detection is restarted from the model's
 * stickers or distortion masks, and the static gestureDetected flag records whether a sticker
 * started it.
 */
package com.mm.mediasdk.utils;

import android.text.TextUtils;

import com.dorviria.mcamera.mask.BeautyFace;
import com.dorviria.mcamera.mask.Mask;
import com.dorviria.mcamera.mask.MaskModel;
import com.dorviria.mcamera.mask.Sticker;
import com.dorviria.mcamera.mask.StickerAdjustFilter;
import com.mm.mediasdk.filter.BeautyFilterController;

public class StickerParams
{
  private static boolean gestureDetected;

  public static float[] buildMaskParams(MaskModel model, StickerAdjustFilter adjustFilter, BeautyFilterController beautyFilterController, float skinLevel, int stickerType, boolean detectGesture)
  {
    int wrapType = model.getWrapType();

    gestureDetected = false;

    int resultWrapType = 9;
    // 1 when the first relevant sticker is a 3D layer or has trigger type 512/1024
    float layerFlag = -1.0F;
    // 1 when the first relevant sticker has trigger type 8/16/64/128/256
    float triggerFlag = -1.0F;
    float bigEye;
    float thinFace;
    float skinSmoothing;
    float skinWhiten;

    // For wrap type 1 the returned wrap type stays 9, and any other type is passed through, so
    // type 2 with no adjustFilter gives {2, facial scale, face scale, -1, -1, -1, -1}.
    if (wrapType == 1)
    {
      BeautyFace beautyFace = model.getBeautyFace();
      if (beautyFace != null) {
        bigEye = beautyFace.getBigEyeValue();
        thinFace = beautyFace.getThinFaceValue();
        skinSmoothing = beautyFace.getSkinSmoothingValue();
        skinWhiten = beautyFace.getSkinWhitenValue();
      } else {
        skinWhiten = -1.0F;
        bigEye = -1.0F;
        thinFace = -1.0F;
        skinSmoothing = -1.0F;
      }
    }
    else
    {
      bigEye = model.getFaceFacialFeatureScale();
      thinFace = model.getFaceScale();
      skinSmoothing = -1.0F;
      resultWrapType = wrapType;
      skinWhiten = -1.0F;
    }

    if (adjustFilter != null) {
      // Detection is stopped first, so a model with no trigger leaves it off.
      adjustFilter.stopGestureDetect();

      if (detectGesture) {
        for (Sticker sticker : model.getStickers()) {
          if (sticker.getObjectTriggerType() != null) {
            adjustFilter.startGestureDetect(sticker.isUseHandGestureDetectNewVersion(), sticker.getHandGestureType());
            gestureDetected = true;
            break;
          }
        }

        // Masks are checked only when no sticker started detection; the first mask with a trigger
        // starts it with fixed arguments.
        if ((!gestureDetected) && (model.getDistortionList() != null)) {
          for (Mask mask : model.getDistortionList()) {
            if (mask.getObjectTriggerType() != null) {
              adjustFilter.startGestureDetect(false, 1);
              break;
            }
          }
        }
      }

      // The loop stops at the first sticker in either group, so a type 8 sticker ahead of a 3d
      // sticker sets triggerFlag and leaves layerFlag at -1.
      for (Sticker sticker : model.getStickers()) {
        int type = sticker.getTriggerType();
        if ((type == 1024) || (type == 512)
            || ((!TextUtils.isEmpty(sticker.getLayerType())) && (sticker.getLayerType().equals("3d"))))
        {
          layerFlag = 1.0F;
          break;
        }
        if ((type == 8) || (type == 16) || (type == 64) || (type == 128) || (type == 256)) {
          triggerFlag = 1.0F;
          break;
        }
      }

      adjustFilter.setBigEye(bigEye);
      adjustFilter.setThinFace(thinFace);
      adjustFilter.setEnableSound(true);
      model.setModelType(stickerType);
      adjustFilter.addMaskModel(model);
      if ((model.getFilterDisable() != null) && (model.getFilterDisable().booleanValue())) {
        beautyFilterController.stashFilters();
      }
      else {
        beautyFilterController.unStashFilters();
      }
    }
    if (beautyFilterController != null) {
      beautyFilterController.setSkinLevel(skinLevel);
    }

    return new float[] { resultWrapType, bigEye, thinFace, skinSmoothing, skinWhiten, layerFlag, triggerFlag };
  }
}
