/*
 * Map view that draws its content rotated by a bearing about the screen centre. The canvas is
 * treated as a square whose side is the screen diagonal, so the rotated map still covers the whole
 * screen; the new bearing takes effect on the next draw.
 */
package it.obvaria.bikeactivitylib.layouts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

import com.google.android.maps.MapView;

public class RotatingMapView extends MapView {
    private float mBearing;
    private DisplayMetrics dm = null;
    private int mDiagonal;

     public RotatingMapView( Context ctx, String apiKey) {
            super(ctx, apiKey);
            dm = ctx.getResources().getDisplayMetrics();
        // Computed once from the display size; for a 480x800 screen hypot gives 932.95, truncated
        // to 932.
        mDiagonal = (int) Math.hypot( dm.widthPixels, dm.heightPixels);
    }
    public void setBearing(float pBearing) {
            mBearing = pBearing;
    }
    public float getBearing() {
            return mBearing;
    }

    @Override protected void dispatchDraw(Canvas pCanvas) {
          // For 480x800: translateX = 466 - 240 = 226 and translateY = 466 - 400 = 66, so after
          // the shift the pivot (466, 466) falls on the screen centre (240, 400).
          int translateX = mDiagonal/2 - dm.widthPixels/2;
          int translateY = mDiagonal/2 - dm.heightPixels/2;

          pCanvas.translate(-translateX, -translateY);

          // Rotating by the negated bearing turns the map so the bearing direction points up.
          pCanvas.rotate(-mBearing,
                 mDiagonal/2,
                mDiagonal/2);
          super.dispatchDraw(pCanvas);
    }
}
