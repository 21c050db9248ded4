package galderix.reader.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenProperties {

    /**
     * Converts pixels to dp with the system display density, rounding down.
     */
    public static int pxToDp(int px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return (int) (px / metrics.density);
    }
}
