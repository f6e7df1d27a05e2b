/*
 * Lets one finger pan an ImageView and two fingers pinch-zoom it by editing its image matrix,
 * while keeping a crop frame covered. onTouch tracks a mode: ACTION_DOWN starts DRAG from the
 * view's current matrix, and a second finger far enough from the first switches to ZOOM. Moves go
 * to drag or scale, which rebuild matrix from savedMatrix and from the gesture since it began.
 * drag clamps the offset against maskRectF, and scale refuses a shrink that would uncover it.
 * setMaskView and setCropImageView must be called before touches arrive, since drag and scale read
 * the fields they set.
 */
package com.mibedex.pento.view;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.mibedex.pento.utils.L;

public class MultiPointTouchListener implements View.OnTouchListener {

    // These matrices will be used to move and zoom image
    Matrix matrix = new Matrix();
    /**
     * Snapshot taken at ACTION_DOWN or when a second finger lands; drag and scale restart from it
     * on each move, so changes do not pile up across events.
     */
    Matrix savedMatrix = new Matrix();

    // We can be in one of these 3 states
    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    // Remember some things for zooming
    PointF start = new PointF();
    /**
     * mid is the pinch centre fixed when the second finger lands, and oldDist is the finger
     * spacing at that moment, used as the denominator of the scale ratio.
     */
    PointF mid = new PointF();
    float oldDist = 1f;
    
    private View maskView;
    private ImageView cropImageView;
    /**
     * Mask bounds in its parent's coordinates, copied once in setMaskView and not refreshed if the
     * mask later moves.
     */
    private RectF maskRectF;
    /**
     * Drawable of cropImageView; its minimum width and height times the matrix scale give the
     * image's displayed size.
     */
    private Drawable mCropDrawable;
    
    private ImageView image;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The cast means this listener works only when attached to an ImageView.
        ImageView imageView = (ImageView) view;
        // Handle touch events here...
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        // Starts from the view's current matrix, so a new drag continues from wherever the
        // previous gesture left the image.
        case MotionEvent.ACTION_DOWN:
            L.w("FLAG", "ACTION_DOWN");
            matrix.set(imageView.getImageMatrix());
            savedMatrix.set(matrix);
            start.set(event.getX(), event.getY());
            mode = DRAG;
            break;
        // No break: ACTION_UP falls into ACTION_POINTER_UP, so both end the gesture with NONE;
        // after one of two fingers lifts, moves do nothing until a fresh ACTION_DOWN.
        case MotionEvent.ACTION_UP:
            L.w("FLAG", "ACTION_UP");
        case MotionEvent.ACTION_POINTER_UP:
            L.w("FLAG", "ACTION_POINTER_UP");
            mode = NONE;
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            L.w("FLAG", "ACTION_POINTER_DOWN");
            oldDist = spacing(event);
            // Below 10 px apart the mode stays DRAG, so scale never divides by a spacing that
            // small.
            if (oldDist > 10f) {
                // The snapshot is taken here, so the zoom builds on any drag done before the
                // second finger landed.
                savedMatrix.set(matrix);
                midPoint(mid, event);
                mode = ZOOM;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            L.w("FLAG", "ACTION_MOVE");
            if (mode == DRAG) {
                drag(event);
            } else if (mode == ZOOM) {
                scale(event);
            }
            break;
        }
        // Applied on every event, even an unchanged one, and it only shows when the view's scale
        // type is MATRIX; returning true keeps the rest of the gesture coming to this listener.
        imageView.setImageMatrix(matrix);
        return true;
    }

    private boolean isPointInRectF(float x, float y) {
        return x > maskRectF.left && x < maskRectF.right || y > maskRectF.top && y < maskRectF.bottom;
    }
    
    private void validDrag(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        
        float distanceX = values[Matrix.MTRANS_X];
        float distanceY = values[Matrix.MTRANS_Y];
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];
        
        float cropImageWidth = (float) mCropDrawable.getMinimumWidth() * scaleX;
        float cropImageHeight = (float) mCropDrawable.getMinimumHeight() * scaleY;
        
        float transX = 0f;
        float transY = 0f;
        
        if (this.isPointInRectF(distanceX, distanceY)) {
            if (distanceX > this.maskRectF.left) {
                transX = distanceX - this.maskRectF.left;                
            }
            if (distanceY > this.maskRectF.top) {
                transY = distanceY - this.maskRectF.top;
            }
        } else if (this.isPointInRectF(distanceX + cropImageWidth, distanceY)) {
            if (distanceX + cropImageWidth < this.maskRectF.right) {
                transX = distanceX + cropImageWidth - this.maskRectF.right;
            }
            if (distanceY > this.maskRectF.top) {
                transY = distanceY - this.maskRectF.top;
            }
        } else if (this.isPointInRectF(distanceX + cropImageWidth, distanceY + cropImageHeight)) {
            if (distanceX + cropImageWidth < this.maskRectF.right) {
                transX = distanceX + cropImageWidth - this.maskRectF.right;
            }
            if (distanceY + cropImageHeight < this.maskRectF.bottom) {
                transY = distanceY + cropImageHeight - this.maskRectF.bottom;
            }
        } else if (this.isPointInRectF(distanceX, distanceY + cropImageHeight)) {
            if (distanceX > this.maskRectF.left) {
                transX = distanceX - this.maskRectF.left;
            }
            if (distanceY + cropImageHeight < this.maskRectF.bottom) {
                transY = distanceY + cropImageHeight - this.maskRectF.bottom;
            }
        }
        matrix.postTranslate(-transX, -transY);
    }
    
    /**
     * The ratio is the current spacing over the spacing at the start of the pinch, applied to
     * savedMatrix about mid; example: fingers 100 px apart spreading to 150 give a scale of 1.5.
     */
    private void scale(MotionEvent event) {
        float newDist = spacing(event);
        // At 10 px or less the matrix is left as it was after the last move.
        if (newDist > 10f) {
            matrix.set(savedMatrix);

            float[] values = new float[9];
            matrix.getValues(values);

            // 计算所有的缩放比例，包括放大和缩小
            float scale = newDist / oldDist;

            // 仅在进行缩小操作时，判断是否超出了裁剪框边界
            if (scale <= 1) {
                // 缩放中心到图片左边的距离
                float distanceX = mid.x - values[Matrix.MTRANS_X];
                // 缩放中心到图片上边的距离
                float distanceY = mid.y - values[Matrix.MTRANS_Y];
    
                // 缩放后cropImageView的左上角坐标
                float scaleDistanceX = values[Matrix.MTRANS_X] + (1 - scale) * distanceX;
                // Scaling about mid moves each edge toward mid by (1 - scale) of its distance;
                // example: left edge at 0, mid.x 200 and scale 0.5 give a new left edge at 100.
                float scaleDistanceY = values[Matrix.MTRANS_Y] + (1 - scale) * distanceY;
                // 计算缩放后的图片宽度和高度
                float scaleImageWidth = mCropDrawable.getMinimumWidth() * values[Matrix.MSCALE_X]
                                * scale;
                float scaleImageHeight = mCropDrawable.getMinimumHeight() * values[Matrix.MSCALE_Y]
                                * scale;
    
                // 判断缩放后的图片是否仍完全覆盖裁剪框
                boolean isOutBorder = scaleDistanceX <= maskRectF.left
                                && scaleDistanceX + scaleImageWidth >= maskRectF.right
                                && scaleDistanceY <= maskRectF.top
                                && scaleDistanceY + scaleImageHeight >= maskRectF.bottom;
                if (isOutBorder) {
                    matrix.postScale(scale, scale, mid.x, mid.y);
                } else {
                    // Otherwise matrix is reset to the matrix cropImageView currently shows, so
                    // the image keeps its size instead of shrinking past the frame.
                    matrix.set(cropImageView.getImageMatrix());
                }
            } else {
                // Enlarging is never limited, so there is no upper zoom bound.
                matrix.postScale(scale, scale, mid.x, mid.y);    
            }
        }
    }

    /**
     * Offsets are measured from start, the ACTION_DOWN point, and applied to savedMatrix, so each
     * move recomputes the whole drag rather than adding to the last one.
     */
    private void drag(MotionEvent event) {
        // 重置图片的矩阵信息
        matrix.set(savedMatrix);

        float[] values = new float[9];
        matrix.getValues(values);

        // 计算图片当前所在的位置
        float distanceX = values[Matrix.MTRANS_X];
        float distanceY = values[Matrix.MTRANS_Y];
        float scaleX = values[Matrix.MSCALE_X];
        float scaleY = values[Matrix.MSCALE_Y];

        // 计算图片当前的真实宽度和高度
        float cropImageWidth = (float) mCropDrawable.getMinimumWidth() * scaleX;
        float cropImageHeight = (float) mCropDrawable.getMinimumHeight() * scaleY;

        // 手指移动的实际距离
        float moveDistanceX = event.getX() - start.x;
        float moveDistanceY = event.getY() - start.y;

        // 手指向右或向下滑动时
        if (moveDistanceX > 0) {
            // 判断是否已经超过了左边界
            float realMoveX = this.maskRectF.left - distanceX;
            // Caps a rightward move at the gap between the mask's left edge and the image's left
            // edge; example: image left at -50, mask left at 0 and a finger move of 80 give 50.
            moveDistanceX = realMoveX > moveDistanceX ? moveDistanceX : realMoveX;
        }

        if (moveDistanceY > 0) {
            // 判断是否已经超过了上边界
            float realMoveY = this.maskRectF.top - distanceY;
            // Same cap for downward moves, measured against the mask's top edge.
            moveDistanceY = realMoveY > moveDistanceY ? moveDistanceY : realMoveY;
        }

        // 手指向左或向上滑动时
        if (moveDistanceX < 0) {
            // 判断是否已经超过了右边界
            float realMoveX = this.maskRectF.right - (distanceX + cropImageWidth);
            // For leftward moves realMoveX is the gap to the right edge, and whichever of it and
            // the move has the smaller magnitude is kept; example: image right at 400, mask right
            // at 350 and a move of -80 give realMoveX -50, so -50 is used.
            moveDistanceX = Math.abs(realMoveX) > Math.abs(moveDistanceX) ? moveDistanceX
                            : realMoveX;
        }

        if (moveDistanceY < 0) {
            // 判断是否已经超过了下边界
            float realMoveY = this.maskRectF.bottom - (distanceY + cropImageHeight);
            // Same rule for upward moves, measured against the mask's bottom edge.
            moveDistanceY = Math.abs(realMoveY) > Math.abs(moveDistanceY) ? moveDistanceY
                            : realMoveY;

        }

        // 在原有的矩阵信息基础上，进行平移
        matrix.postTranslate(moveDistanceX, moveDistanceY);
    }

    /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
        // Uses pointer indices 0 and 1, so the first two pointers in the event define the pinch
        // even if more fingers are down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    public void setMaskView(View maskView) {
        this.maskView = maskView;
        // getLeft, getTop, getRight and getBottom are zero until the mask has been laid out, so
        // call this after layout.
        this.maskRectF = new RectF(this.maskView.getLeft(), this.maskView.getTop(), this.maskView.getRight(), this.maskView.getBottom());
    }
    
    public void setCropImageView(ImageView cropImageView) {
        this.cropImageView = cropImageView;
        // Captures the drawable now; a drawable set on the view later is not seen by drag or
        // scale.
        mCropDrawable = this.cropImageView.getDrawable();
    }
}
