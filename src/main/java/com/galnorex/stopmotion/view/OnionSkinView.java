package com.galnorex.stopmotion.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.galnorex.media.R;

/**
 * Draws the latest preview frame at half opacity over the camera view, or a waiting message until
 * a frame arrives.
 */
public class OnionSkinView extends View {
	
	private Paint p = new Paint();
	private Bitmap previewBitmap = null;
		
	public OnionSkinView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Draw the camera preview frame
		if(previewBitmap != null && !previewBitmap.isRecycled()) {
			// 128 of 255 is about 50% opacity.
			p.setAlpha(128);
			canvas.drawBitmap(previewBitmap, 0, 0, p);
		} else {
			float width = canvas.getClipBounds().width();
			float height = canvas.getClipBounds().height();
			String s = getResources().getString(R.string.onionskinWaitingMessage);
			
			p.setTextAlign(Paint.Align.LEFT);
			p.setAntiAlias(true);
			
			p.setTypeface(Typeface.DEFAULT_BOLD);
			p.setTextSize(16);
			
			Rect bounds = new Rect(0,0,0,0);
			p.getTextBounds(s, 0, s.length(), bounds);
			// Centres the message, clamped at 0 so text wider or taller than the view starts at
			// the edge.
			float x = (width - bounds.width()) / 2;
			if(x < 0)
				x = 0;
			float y = (height - bounds.height()) / 2;
			if(y < 0)
				y = 0;
			
			p.setAlpha(255);
			
			p.setColor(0x99000000);
			bounds.offset((int)x, (int)y);
			canvas.drawRect(bounds, p);
			p.setColor(0xFFEEEEEE);
			canvas.drawText(s, x, y, p);
		}
	}
	
	/**
	 * Takes the new bitmap and recycles the one it replaces. A null bitmap is ignored, keeping the
	 * current frame. The new one is stored before the old is recycled, and onDraw shares this
	 * lock, so no bitmap is recycled while it is drawn.
	 */
	public synchronized void setPreviewBitmap(Bitmap previewBitmap) {
		if(previewBitmap != null) {
			try {
				Bitmap oldPreviewBitmap = this.previewBitmap;
				this.previewBitmap = previewBitmap;
				if(oldPreviewBitmap != null && !oldPreviewBitmap.isRecycled())
					oldPreviewBitmap.recycle();
				
				postInvalidate();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
