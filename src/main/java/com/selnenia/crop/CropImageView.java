/*
 * A view that draws one bitmap fitted and centred, dims everything outside a crop rectangle, and
 * lets touch move or resize that rectangle. The crop is kept in the bitmap's own pixels, so it is
 * independent of the view's size. onSizeChanged computes the scale and offsets that onDraw and
 * onTouchEvent use to convert between view and bitmap coordinates. It must run before either of
 * them gives sensible results. A drag is recorded on ACTION_DOWN (start rectangle, start point,
 * which part is held). Each ACTION_MOVE rebuilds the rectangle from that start, so rounding never
 * builds up across moves. getCroppedImage reads the current rectangle at any time.
 */
package com.selnenia.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture whole, fitted and centred, under a crop frame of a fixed aspect that starts as
 * the largest centred one; the area outside the frame is dimmed. Dragging inside the frame moves
 * it and dragging a corner resizes it, keeping the aspect; the frame stays inside the picture.
 */
public class CropImageView extends View {

	private final Bitmap mImage;
	/** width / height of the frame */
	private final float mAspect;
	/** the frame, in the picture's pixels */
	private final RectF mCrop = new RectF();
	/** the frame when the finger went down, and where it went down, in the picture's pixels */
	private final RectF mStart = new RectF();
	private float mDownX, mDownY;
	/** what the finger drags: 0 nothing, 1 the frame, 2-5 its top-left, top-right, bottom-left, bottom-right corner */
	private int mDrag;
	/** the picture's scale and position in the view */
	private float mScale, mLeft, mTop;
	/** how near a corner a touch takes it, in the view's pixels */
	private final float mReach;
	private final Paint mPicture = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mDim = new Paint();
	private final Paint mFrame = new Paint();

	public CropImageView(Context context, Bitmap image, int aspectX, int aspectY) {
		super(context);
		mImage = image;
		int width = image.getWidth();
		int height = image.getHeight();
		// When either aspect value is 0 or less, the frame takes the picture's own ratio, so the
		// first frame covers the whole picture.
		mAspect = aspectX > 0 && aspectY > 0 ? (float) aspectX / aspectY : (float) width / height;
		// Chooses the largest frame of the aspect that fits. Example: a 400x300 picture with
		// aspect 1 gives width 300 and height 300, then left 50 and top 0, so the frame is 50..350
		// by 0..300.
		if (width > height * mAspect) {
			width = Math.round(height * mAspect);
		} else {
			height = Math.round(width / mAspect);
		}
		int left = (image.getWidth() - width) / 2;
		int top = (image.getHeight() - height) / 2;
		mCrop.set(left, top, left + width, top + height);
		// 24 dp expressed in the view's pixels. Touch code divides it by mScale to get the same
		// distance in picture pixels.
		mReach = 24 * context.getResources().getDisplayMetrics().density;
		mDim.setColor(0xaa000000);
		mFrame.setColor(Color.WHITE);
		mFrame.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		mFrame.setStyle(Paint.Style.STROKE);
	}

	/** The picture's area in the frame, in the picture's own pixels. */
	public Bitmap getCroppedImage() {
		Rect crop = new Rect();
		// Rounds the float frame to whole pixels for Bitmap.createBitmap. The move and resize
		// clamps keep it inside the picture.
		mCrop.round(crop);
		return Bitmap.createBitmap(mImage, crop.left, crop.top, crop.width(), crop.height());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Fit-inside scale. Example: a 400x300 picture in a 1000x600 view gives min(2.5, 2) = 2,
		// an 800x600 drawn area, mLeft 100 and mTop 0.
		mScale = Math.min((float) w / mImage.getWidth(), (float) h / mImage.getHeight());
		mLeft = (w - mImage.getWidth() * mScale) / 2;
		mTop = (h - mImage.getHeight() * mScale) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float right = mLeft + mImage.getWidth() * mScale;
		float bottom = mTop + mImage.getHeight() * mScale;
		canvas.drawBitmap(mImage, null, new RectF(mLeft, mTop, right, bottom), mPicture);
		// The frame in view coordinates. The four rectangles below dim the bands above, below,
		// left and right of it, within the drawn picture only.
		RectF f = new RectF(mLeft + mCrop.left * mScale, mTop + mCrop.top * mScale, mLeft + mCrop.right * mScale, mTop + mCrop.bottom * mScale);
		canvas.drawRect(mLeft, mTop, right, f.top, mDim);
		canvas.drawRect(mLeft, f.bottom, right, bottom, mDim);
		canvas.drawRect(mLeft, f.top, f.left, f.bottom, mDim);
		canvas.drawRect(f.right, f.top, right, f.bottom, mDim);
		canvas.drawRect(f, mFrame);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Converts the touch into picture pixels, the same space as mCrop.
		float x = (event.getX() - mLeft) / mScale;
		float y = (event.getY() - mTop) / mScale;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mStart.set(mCrop);
			mDownX = x;
			mDownY = y;
			float reach = mReach / mScale;
			mDrag = 0;
			// Every corner is tested and a later match overwrites an earlier one. When the frame
			// is small enough that corners overlap, the bottom-right corner wins.
			for (int corner = 0; corner < 4; corner++) {
				if (Math.abs(x - cornerX(corner)) < reach && Math.abs(y - cornerY(corner)) < reach) {
					mDrag = 2 + corner;
				}
			}
			// Corners take precedence over moving, so a touch near a corner inside the frame
			// resizes it.
			if (mDrag == 0 && mCrop.contains(x, y)) {
				mDrag = 1;
			}
			// Returning false for a touch that misses the frame means the view receives no further
			// events of that gesture.
			return mDrag != 0;
		}
		// ACTION_UP, ACTION_CANCEL and moves with nothing held all end the drag. They are still
		// consumed.
		if (event.getAction() != MotionEvent.ACTION_MOVE || mDrag == 0) {
			mDrag = 0;
			return true;
		}
		float dx = x - mDownX;
		float dy = y - mDownY;
		if (mDrag == 1) {
			// Clamps the offset so the frame stays inside the picture. Example: a frame at left 50
			// in a picture 400 wide with right 350 limits dx to -50..50.
			dx = Math.max(-mStart.left, Math.min(mImage.getWidth() - mStart.right, dx));
			dy = Math.max(-mStart.top, Math.min(mImage.getHeight() - mStart.bottom, dy));
			mCrop.set(mStart);
			mCrop.offset(dx, dy);
		} else {
			// the opposite corner stays; the dragged corner follows the finger as far as the
			// aspect, the picture and the smallest frame that still has four corners to take allow
			boolean left = mDrag == 2 || mDrag == 4;
			boolean top = mDrag == 2 || mDrag == 3;
			float fixedX = left ? mStart.right : mStart.left;
			float fixedY = top ? mStart.bottom : mStart.top;
			// Takes the larger of the width the finger asks for and the width implied by the
			// height it asks for, so the aspect-locked frame covers both.
			float width = Math.max(mStart.width() + (left ? -dx : dx), (mStart.height() + (top ? -dy : dy)) * mAspect);
			// The widest frame that still fits between the fixed corner and the picture edges on
			// the dragged side, given the aspect.
			float most = Math.min(left ? fixedX : mImage.getWidth() - fixedX, (top ? fixedY : mImage.getHeight() - fixedY) * mAspect);
			// Holds the width between a minimum of three corner reaches in picture pixels and
			// most. The minimum itself is capped at most, so a fixed corner near an edge still
			// yields a frame that fits.
			width = Math.min(most, Math.max(Math.min(3 * mReach / mScale, most), width));
			float height = width / mAspect;
			mCrop.set(left ? fixedX - width : fixedX, top ? fixedY - height : fixedY, left ? fixedX : fixedX + width, top ? fixedY : fixedY + height);
		}
		invalidate();
		return true;
	}

	/**
	 * Corners 0 and 2 are on the left edge, matching mDrag 2 and 4.
	 */
	private float cornerX(int corner) {
		return corner % 2 == 0 ? mCrop.left : mCrop.right;
	}

	/**
	 * Corners 0 and 1 are on the top edge, matching mDrag 2 and 3.
	 */
	private float cornerY(int corner) {
		return corner < 2 ? mCrop.top : mCrop.bottom;
	}
}
