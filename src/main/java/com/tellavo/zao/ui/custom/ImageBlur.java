package com.tellavo.zao.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class ImageBlur {

  //模糊图片的具体方法
  public static Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
    // Blurring at 40% size is cheaper and spreads the blur further relative to the image. The
    // result stays small: 1000x500 comes back as 400x200.
    final float scale = 0.4f;

    bitmap = Bitmap.createScaledBitmap(bitmap,
        Math.round(bitmap.getWidth() * scale),
        Math.round(bitmap.getHeight() * scale),
        false);

    Bitmap outputBitmap = Bitmap.createBitmap(bitmap);

    RenderScript rs = RenderScript.create(context);

    //Create an Intrinsic Blur Script using the Renderscript
    ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

    //Create the in/out Allocations with the Renderscript and the in/out bitmaps
    Allocation allIn = Allocation.createFromBitmap(rs, bitmap);
    Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);

    //Set the radius of the blur
    blurScript.setRadius(radius);

    //Perform the Renderscript
    blurScript.setInput(allIn);
    blurScript.forEach(allOut);

    //Copy the final bitmap created by the out Allocation to the outBitmap
    allOut.copyTo(outputBitmap);

    allIn.destroy();
    allOut.destroy();
    blurScript.destroy();
    rs.destroy();

    return outputBitmap;
  }
}
