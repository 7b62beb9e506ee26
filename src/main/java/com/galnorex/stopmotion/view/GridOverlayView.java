/*
 * Draws a grid dividing the view into five equal columns and five equal rows. Each of the four
 * vertical and four horizontal lines is drawn in white, with a black line one pixel to its right
 * or below, so it shows against both light and dark preview images.
 */
package com.galnorex.stopmotion.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class GridOverlayView extends View {
	private static final int GRID_DIVISOR = 5;
		
	private Paint p = new Paint();
	
	public GridOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		p.setColor(Color.WHITE);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		System.err.println(canvas.getClipBounds());
		
		//vertical lines
		float w = (float) getWidth() / GRID_DIVISOR;
		// For example, a width of 500 gives a step of 100, so lines are drawn at x=100, 200, 300
		// and 400, each with its black partner one pixel over.
		for(int i = 1; i < GRID_DIVISOR; i++) {
			p.setColor(Color.WHITE);
			canvas.drawLine(w * i, 0, w * i, canvas.getHeight(), p);
			p.setColor(Color.BLACK);
			canvas.drawLine((w * i) + 1, 0, (w * i) + 1, canvas.getHeight(), p);
		}
		
		//horizontal lines
		float h = (float) getHeight() / GRID_DIVISOR;
		for(int i = 1; i < GRID_DIVISOR; i++) {
			p.setColor(Color.WHITE);
			canvas.drawLine(0, h * i, canvas.getWidth(), h * i, p);
			p.setColor(Color.BLACK);
			canvas.drawLine(0, (h * i) + 1, canvas.getWidth(), (h * i) + 1, p);
		}
	}
}
