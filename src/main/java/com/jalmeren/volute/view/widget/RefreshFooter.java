/*
 * Footer that inflates a layout with a loading icon and a text line and shows one of four states
 * through setFooterState. The container starts invisible. The loading state starts the frame
 * animation and every other state stops it. The margin and height helpers change the container's
 * layout params, so a caller can shift or collapse the footer.
 */
package com.jalmeren.volute.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeren.volute.R;

public class RefreshFooter extends LinearLayout{

    // footer state
    public static final int PULL_TO_LOAD_MORE = 0; 
    public static final int LOADING_DATA = 1; 
    public static final int HAS_NO_MORE = 2; 
    public static final int RELEASE_TO_LOAD_MORE = 3;
    
    int mState = PULL_TO_LOAD_MORE;
	private View mContainer; 
	private TextView tv_loading;
	private ImageView loading;
	private AnimationDrawable mLoadAnim;
	/**
	 * Forces the first setFooterState call through even when it matches the initial
	 * PULL_TO_LOAD_MORE state.
	 */
	boolean isFirst = true;
	
	public RefreshFooter(Context context) {
        super(context);
        init(context);
    }

    public RefreshFooter(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }
    
    public RefreshFooter(Context context, AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init(context);
    }
    
    private void init(Context context) {
    	mContainer = LayoutInflater.from(context).inflate(R.layout.refresh_footer, null); 
    	mContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
    	addView(mContainer); 
    	tv_loading = (TextView) mContainer.findViewById(R.id.tv_loading);
    	loading = (ImageView) mContainer.findViewById(R.id.loading);
    	loading.setBackgroundResource(R.drawable.anim_loading);
    	// The cast holds only if anim_loading is a frame animation drawable.
    	mLoadAnim = (AnimationDrawable) loading.getBackground();
    	mContainer.setVisibility(INVISIBLE);
    }
    
    public void setFooterState(int state){
    	if(mState!=state || isFirst){
    		isFirst = false;
    		switch (state) {
			case PULL_TO_LOAD_MORE:{
				mLoadAnim.stop();
				// Coming back from another state hides the footer again. On the very first call
				// mState already equals this state, so the footer stays invisible as set in init.
				if (mState != PULL_TO_LOAD_MORE) { 
	                loading.setVisibility(View.GONE); 
	                tv_loading.setText(R.string.to_more); 
	                mContainer.setVisibility(INVISIBLE);
	            }
				break;
			}
			case LOADING_DATA:{
				mLoadAnim.start();
				loading.setVisibility(View.VISIBLE); 
				tv_loading.setText(R.string.to_loading); 
				mContainer.setVisibility(VISIBLE);
				break;
			}
			case HAS_NO_MORE:{
				mLoadAnim.stop();
				loading.setVisibility(View.GONE); 
				tv_loading.setText(R.string.to_no_more); 
				mContainer.setVisibility(VISIBLE);
				break;
			}
			case RELEASE_TO_LOAD_MORE:{
				mLoadAnim.stop();
				// Only a change from PULL_TO_LOAD_MORE shows the release text. For example, coming
				// from LOADING_DATA it just stops the animation and keeps the loading text.
				if (mState == PULL_TO_LOAD_MORE) { 
	                loading.setVisibility(View.GONE); 
	                tv_loading.setText(R.string.to_more_release); 
					mContainer.setVisibility(VISIBLE);
	            }
				break;
			}
			default:
				break;
			}
    		// The state is stored for every value, so an unknown state runs the default branch but
    		// is still kept.
    		mState = state;
    	}
    } 
    
    public int getFooterMargin(){
    	// The cast holds because init gives the container LinearLayout params.
    	LayoutParams layoutParams = (LayoutParams)mContainer.getLayoutParams(); 
    	return layoutParams.bottomMargin; 
    }
    
    public void setFooterMargin(int margin){
    	LayoutParams layoutParams = (LayoutParams)mContainer.getLayoutParams();
    	layoutParams.bottomMargin = margin;
    	mContainer.setLayoutParams(layoutParams);
    }
    
    public void hide(){
    	LayoutParams lp = (LayoutParams) mContainer.getLayoutParams(); 
    	// Zero height collapses the footer while it stays in the layout; show restores
    	// wrap_content.
    	lp.height = 0; 
    	mContainer.setLayoutParams(lp); 
    }
    
    public void show(){
    	LayoutParams lp = (LayoutParams) mContainer.getLayoutParams(); 
    	lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT; 
    	mContainer.setLayoutParams(lp); 
    }
}
