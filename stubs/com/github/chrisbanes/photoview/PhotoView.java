// Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: an ImageView
// whose zoom scale can be set, read and changed by a pinch, with the members this project calls.
// Written for this project from its callers.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoView extends ImageView {

  private final PhotoViewAttacher attacher = new PhotoViewAttacher();
  private float scale = 1f;
  private float minimumScale = 1f;
  private float maximumScale = 3f;
  private boolean zoomable = true;
  private OnScaleChangedListener onScaleChangeListener;

  public PhotoView(Context context) {
    super(context);
  }

  public PhotoViewAttacher getAttacher() {
    return attacher;
  }

  public void setScale(float scale) {
    // No range check here, unlike PhotoView, which throws outside minimum and maximum.
    this.scale = scale;
    invalidate();
  }

  public float getScale() {
    return scale;
  }

  public float getMinimumScale() {
    return minimumScale;
  }

  public float getMaximumScale() {
    return maximumScale;
  }

  public void setScaleLevels(float minimumScale, float mediumScale, float maximumScale) {
    // mediumScale is ignored and the order goes unchecked, unlike PhotoView, which throws.
    this.minimumScale = minimumScale;
    this.maximumScale = maximumScale;
  }

  public boolean isZoomable() {
    return zoomable;
  }

  /** Turning zoom off shows the image unscaled again. */
  public void setZoomable(boolean zoomable) {
    this.zoomable = zoomable;
    if (!zoomable) {
      scale = 1f;
      invalidate();
    }
  }

  public void setOnScaleChangeListener(OnScaleChangedListener listener) {
    onScaleChangeListener = listener;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.save();
    canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
    super.onDraw(canvas);
    canvas.restore();
  }

  /** Turns pinch gestures into scale changes within the minimum and maximum scale. */
  public class PhotoViewAttacher implements View.OnTouchListener {

    private ScaleGestureDetector detector;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
      if (!zoomable) {
        return false;
      }
      if (detector == null) {
        detector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
          @Override
          public boolean onScale(ScaleGestureDetector gesture) {
            float factor = gesture.getScaleFactor();
            setScale(Math.max(minimumScale, Math.min(maximumScale, getScale() * factor)));
            if (onScaleChangeListener != null) {
              onScaleChangeListener.onScaleChange(factor, gesture.getFocusX(), gesture.getFocusY());
            }
            return true;
          }
        });
      }
      return detector.onTouchEvent(event);
    }
  }
}
