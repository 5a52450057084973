/*
 * Parses a comma-separated color string into a packed color int, falling back to the given default
 * for empty or unparsable input.
 */
package com.tellavo.zao.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorParser {

    public static int parseColorOrDefault(String colorData, int defaultColor) {
        if (!TextUtils.isEmpty(colorData)) {
            String[] c = colorData.split(",");
            int[] colorInt = new int[3];
            int alpha = -1;

            try {
                for (int i = 0; i < 3; i++) {
                    colorInt[i] = Integer.parseInt(c[i]);
                }
                // Four parts read as alpha, red, green, blue. Fewer than three parts, or a part
                // that is not an integer (even " 20"), lands in the catch. Five or more parts use
                // only the first three as RGB.
                if(c.length == 4){
                    alpha = colorInt[0];
                    return Color.argb(alpha, colorInt[1], colorInt[2], Integer.parseInt(c[3]));
                }else{
                    return Color.rgb(colorInt[0], colorInt[1], colorInt[2]);
                }
            } catch (Exception e) {
                return defaultColor;
            }
        } else {
            return defaultColor;
        }
    }

}
