/*
 * Draws the crop overlay: translucent black around a centred square whose side is 4/5 of the view
 * width, with a 1/10 margin on each side, plus a red outline. Example: 1000x1600 gives a square
 * spanning x 100..900 and y 400..1200. EditHeadImageActivity computes its fit and crop from the
 * same formula.
 */
package com.dalrito.lawyerframe.view.editheaderimg;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class FrontImageView extends View {
	public FrontImageView(Context context) {
		super(context);
	}

	public FrontImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrontImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int width = getWidth();
		int height = getHeight();

		Paint mPaint = new Paint();
		// The 0xaa alpha lets the image show through, dimmed, outside the square.
		mPaint.setColor(0xaa000000);

		// 上
		canvas.drawRect(0, 0, width, (height - width * 4 / 5) / 2, mPaint);
		// 左
		canvas.drawRect(0, (height - width * 4 / 5) / 2, width / 10, (width * 4 / 5 + height) / 2, mPaint);
		// 右
		canvas.drawRect(width * 9 / 10, (height - width * 4 / 5) / 2, width, (width * 4 / 5 + height) / 2, mPaint);
		// 下
		canvas.drawRect(0, (width * 4 / 5 + height) / 2, width, height, mPaint);
		
		//绘制边框
		Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The outline follows the square's edges, which are the same coordinates as the inner
		// edges of the dark rectangles.
		mBorderPaint.setColor(Color.RED);		
		// Left
		canvas.drawLine(width / 10, (height - width * 4 / 5) / 2, width / 10,(width * 4 / 5 + height) / 2, mBorderPaint);
		// Top
		canvas.drawLine(width / 10, (height - width * 4 / 5) / 2, width * 9 / 10, (height - width * 4 / 5) / 2, mBorderPaint);
		// Bottom
		canvas.drawLine(width / 10, (width * 4 / 5 + height) / 2, width * 9 / 10,(width * 4 / 5 + height) / 2, mBorderPaint);
		// Right
		canvas.drawLine(width * 9 / 10, (height - width * 4 / 5) / 2,width * 9 / 10, (width * 4 / 5 + height) / 2, mBorderPaint);
		
	}
}
