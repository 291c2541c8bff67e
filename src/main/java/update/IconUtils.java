/*
 * Renders the app's launcher icon into an ARGB bitmap at the drawable's intrinsic size. SdkContext
 * must already hold a context.
 */
package update;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import update.core.SdkContext;

public class IconUtils {
    /** The app's launcher icon as a bitmap, for the update notification. */
    public static Bitmap getAppIcon() {
        Context context = SdkContext.getInstance().getContext();
        Drawable icon = context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
        // Each side is at least 1 because createBitmap rejects zero or negative sizes, and some
        // drawables report -1 as intrinsic size.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, icon.getIntrinsicWidth()), Math.max(1, icon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        icon.draw(canvas);
        return bitmap;
    }
}
