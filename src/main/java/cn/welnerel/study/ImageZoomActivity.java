/*
 * Shows one image full-screen and lets the user drag it with one finger or pinch-zoom it with two.
 * The image bytes are loaded by the file name in the `bitmap` extra, and a bundled error image is
 * used when loading returns null. A nested touch listener keeps the gesture mode, start point,
 * start distance and midpoint between events. It rebuilds the view's image matrix from a matrix
 * saved at gesture start.
 */
package cn.welnerel.study;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class ImageZoomActivity extends AppCompatActivity {
    public ImageView imageView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);

        Bitmap bitmap;

        Bundle bundle = getIntent().getExtras();
        String bitmapFileName = bundle.getString("bitmap");
        // A null result falls back to `R.drawable.errorimage` rather than leaving the view empty.
        byte[] bytes = SystemData.loadFileBytes(bitmapFileName);
        if (null != bytes) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.errorimage);
        }

        this.imageView = findViewById(R.id.imageViewImageZoom);
        this.imageView.setImageBitmap(bitmap);
        this.imageView.setOnTouchListener(new TouchZoomListener());
    }

    /**
     * Every move is applied to the matrix saved when the gesture began, not to the previous move's
     * result, so rounding errors do not build up across events.
     */
    public final class TouchZoomListener implements View.OnTouchListener {
        public PointF startPoint = new PointF();
        public Matrix currentMatrix = new Matrix();
        public Matrix savedMatrix = new Matrix();
        /**
         * 0 means idle, 1 means dragging with one finger, and 2 means pinching.
         */
        public int mode = 0;
        public float startDistance;
        public PointF midPoint;

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.mode = 1;
                    // The current image matrix is saved so the drag offset is measured from where
                    // the image sat at touch-down.
                    this.savedMatrix.set(imageView.getImageMatrix());
                    startPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    this.startDistance = spacing(event);
                    // Fingers that start within 10 px do not begin a pinch; the gesture stays as
                    // it was.
                    if (this.startDistance > 10f) {
                        this.mode = 2;
                        // The midpoint of the first two pointers becomes the fixed centre of the
                        // zoom.
                        this.midPoint = new PointF((event.getX(1) + event.getX(0)) / 2,
                                (event.getY(1) + event.getY(0)) / 2);
                        this.savedMatrix.set(imageView.getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture, so the remaining finger does not start
                    // dragging until a fresh touch-down.
                    this.mode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (this.mode == 1) {
                        float x = event.getX() - this.startPoint.x;
                        float y = event.getY() - this.startPoint.y;
                        this.currentMatrix.set(savedMatrix);
                        this.currentMatrix.postTranslate(x, y);
                    } else if (this.mode == 2) {
                        float endDistance = spacing(event);
                        // Moves that bring the fingers within 10 px are ignored, which keeps the
                        // divisor away from near zero.
                        if (endDistance > 10f) {
                            // The scale is relative to the start spacing: starting 100 px apart
                            // and moving to 150 px gives 1.5, and 50 px gives 0.5.
                            float scale = endDistance / this.startDistance;
                            this.currentMatrix.set(savedMatrix);
                            this.currentMatrix.postScale(scale, scale, this.midPoint.x, this.midPoint.y);
                        }
                    }
                    break;
            }

            // The matrix is reapplied on every event, including down and up, where it still holds
            // the last computed transform.
            imageView.setImageMatrix(this.currentMatrix);
            return true;
        }

        /**
         * This is the Euclidean distance between pointers 0 and 1, and it needs at least two
         * pointers in the event.
         */
        public final float spacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }
    }
}
