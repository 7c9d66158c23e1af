/*
 * Builds a header bar from XML attributes: a title, an optional left image and a right side that
 * shows an image or text. The constructor reads the HeaderView styleable values, inflates
 * header_layout as the only child and passes them to initView, which fills or hides each area.
 * Taps on the left and right areas go through onClick to optional listeners set after
 * construction. setTitle changes the title later, but only after the constructor has bound
 * tv_title.
 */
package com.galrazo.zxing.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrazo.mycar.activity.R;

public class HTTopHeaderView extends LinearLayout implements View.OnClickListener{

	private String title = "";
	private String right_text = "";
	private int left_img = 0;
	private int right_img = 0;
	private TextView tv_title;
	
	/**
	 * Only this attribute-set constructor exists, so the view is built from a layout file.
	 */
	public HTTopHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderView);
        // getString gives null when the attribute is absent; setText then shows an empty title.
        title = tArray.getString(R.styleable.HeaderView_title);
        right_text = tArray.getString(R.styleable.HeaderView_right_text);
        // Zero is the default for a missing image and later means no image.
        left_img = tArray.getResourceId(R.styleable.HeaderView_left_img, 0);
        right_img = tArray.getResourceId(R.styleable.HeaderView_right_img, 0);
        tArray.recycle();
		
		// With a null root, the layout parameters declared on the inflated root are not applied;
		// addView then gives it default ones.
		View view=LayoutInflater.from(context).inflate(R.layout.header_layout, null);
		this.addView(view);
		initView();
	}
	
	private void initView(){
		tv_title = (TextView) findViewById(R.id.title);
		tv_title.setText(title);
		
		ImageView iv_left = (ImageView)findViewById(R.id.iv_left);
		RelativeLayout rl_left = (RelativeLayout)findViewById(R.id.rl_left);
		// The listener is attached before the visibility check; a gone area takes no taps, so it
		// does nothing when no image is set.
		rl_left.setOnClickListener(this);
		if(left_img != 0){
			iv_left.setImageResource(left_img);
		}else{
			rl_left.setVisibility(View.GONE);
		}
		
		ImageView iv_right = (ImageView)findViewById(R.id.iv_right);
		TextView tv_right = (TextView)findViewById(R.id.tv_right);
		RelativeLayout rl_right = (RelativeLayout)findViewById(R.id.rl_right);
		rl_right.setOnClickListener(this);
		// An image takes priority over text on the right: with both set, only the image shows.
		if(right_img != 0){
			iv_right.setImageResource(right_img);
			tv_right.setVisibility(View.GONE);
		}else{
			// With neither an image nor text, the whole right area is removed from layout.
			if(right_text == null || right_text.equals("")){
				rl_right.setVisibility(View.GONE);
			}else{
				tv_right.setText(right_text);
				iv_right.setVisibility(View.GONE);
			}
		}
	}

	private OnLeftClickListener mLeftClickListener = null;
	private OnRightClickListener mRightClickListener = null;
	
	public interface OnLeftClickListener {
		public void onLeftClick();
	}
	
	public void setOnLeftClickListener(OnLeftClickListener aLeftClickListener) {
	    mLeftClickListener = aLeftClickListener;
	}
	
	public interface OnRightClickListener {
		public void onRightClick();
	}
	
	public void setOnRightClickListener(OnRightClickListener aRightClickListener) {
		mRightClickListener = aRightClickListener;
	}

	@Override
	public void onClick(View v) {
		  // Each tap is sent by the tapped area's id; a listener that is not set makes the tap do
		  // nothing.
		  switch (v.getId()) {
            case R.id.rl_left:
                if(null != mLeftClickListener) {
                    mLeftClickListener.onLeftClick();
                }
                break;
            case R.id.rl_right:
                if(null != mRightClickListener) {
                    mRightClickListener.onRightClick();
                }
                break;
            default:
                break;
        }
	}
	
	public void setTitle(String text){
		tv_title.setText(text);
	}
}
