/*
 * Clips the image to a rounded rectangle with per-corner radii, or to an oval, and can then stroke
 * the same outline as a border. The radii and border settings are read once from attributes.
 * onDraw rebuilds the path from the current view size on every pass.
 */
package com.galrazo.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galrazo.mycar.activity.R;

/**
 * 按属性给出的四角半径或椭圆裁剪显示图片的ImageView
 */
public class SelectableRoundedImageView extends ImageView {

	private float[] radii = new float[8];
	private float borderWidth;
	private int borderColor;
	private boolean oval;
	private Path path = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SelectableRoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SelectableRoundedImageView);
		int[] corners = { R.styleable.SelectableRoundedImageView_sriv_left_top_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_right_top_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_right_bottom_corner_radius,
				R.styleable.SelectableRoundedImageView_sriv_left_bottom_corner_radius };
		for (int i = 0; i < corners.length; i++) {
			// Each corner gets equal x and y radii, in the left-top, right-top, right-bottom,
			// left-bottom pair order that addRoundRect takes. For example, i=2 fills radii[4] and
			// radii[5].
			radii[2 * i] = radii[2 * i + 1] = a.getDimension(corners[i], 0);
		}
		borderWidth = a.getDimension(R.styleable.SelectableRoundedImageView_sriv_border_width, 0);
		borderColor = a.getColor(R.styleable.SelectableRoundedImageView_sriv_border_color, Color.BLACK);
		oval = a.getBoolean(R.styleable.SelectableRoundedImageView_sriv_oval, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		path.reset();
		if (oval) {
			path.addOval(rect, Path.Direction.CW);
		} else {
			path.addRoundRect(rect, radii, Path.Direction.CW);
		}
		// Saving and restoring around the clip limits it to the image, so the border drawn
		// afterwards is not cut by the path.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawPath(path, borderPaint);
		}
	}
}
