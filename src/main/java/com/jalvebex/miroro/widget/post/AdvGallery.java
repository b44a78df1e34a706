/*
 * Gallery subclass that turns each fling into a single step, whatever its speed. A swipe that ends
 * right of where it started is replayed as a left arrow key (previous item), and any other swipe
 * as a right arrow key; the fling always counts as handled. Unselected items are never dimmed,
 * because any requested alpha is replaced by 1.0.
 */
package com.jalvebex.miroro.widget.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 无限循环的gallery
 *
 */
public class AdvGallery extends Gallery {
	
    public AdvGallery(Context context) {
        super(context);
    }

    
    public AdvGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


	@Override  
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    	boolean isToRight=isFlingToRight(e1, e2);
        int keyCode;  
        if (isToRight) {  
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;  
        } else {  
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;  
        }  
        onKeyDown(keyCode, null);  
        return true;  
    }
	
    /** 
     * is the fling to right? 
     *  
     * @param e1 
     * @param e2 
     * @return currentfocus end x is larger, return true, otherwise return false 
     */  
    private boolean isFlingToRight(MotionEvent e1, MotionEvent e2) {  
        return e2.getX() > e1.getX();  
    }

	@Override
	public void setUnselectedAlpha(float alpha) {  
        super.setUnselectedAlpha(1.0f);  
    } 
   
    

}
