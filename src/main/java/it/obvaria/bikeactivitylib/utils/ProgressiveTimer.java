package it.obvaria.bikeactivitylib.utils;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * This class implements a timer that fires the passed method at a progressive rate
 * The initial delay is the system value for a long button press (for this device),
 * then the repeat interval shrinks by a fixed step down to a minimum of 10 ms
 *
 */
public class ProgressiveTimer {
	

	public static final long LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
	public static final long REPEAT_ACTION_TIMER = 200;
	final Rect r = new Rect();
	/**
	 * The repeat interval resets to 200 ms on every press and shrinks while the button is held.
	 */
	long curr_action_timer = REPEAT_ACTION_TIMER;
	TimerTicker ticker = null;
	
	public TimerTicker getTicker() {
		return ticker;
	}

	public void setTicker(TimerTicker ticker) {
		this.ticker = ticker;
	}
	
	public void removeCallbacks() {
		handlerTimer.removeCallbacks(runnableTimer);
	}
	
	public void postFirstDelayed() {
		handlerTimer.postDelayed(runnableTimer, LONG_PRESS_TIMEOUT);
	}
	
	/**
	 * Handler for methods to fire (timer ones)
	 */
	private Handler handlerTimer = new Handler();
	
	/**
	 * The runnable for the timer
	 */
    private Runnable runnableTimer = new Runnable()
    {
        @Override
        public void run()
        {
            if (ticker != null)
                ticker.onTick();
            // Clearing pending callbacks before reposting leaves at most one tick queued.
            removeCallbacks();
            handlerTimer.postDelayed(this, curr_action_timer);
            // The interval drops by 20 ms per tick: 200, 180, ... 20, then 0; at 0 it becomes 10
            // and stays there.
            if (curr_action_timer > 10)
                curr_action_timer-=20;
            else if (curr_action_timer<= 0)
                curr_action_timer = 10;
        }
    };
    
    /**
     * This method sets an handler for the touch events of the button passed as argument
     * It's needed for the start/stop of the timers
     * If pressed for long time, then the runnable timer starts
     * If released before the runnable timer starts, the timer doesn't start at all
     * @param b The button android object (with overloaded OnTouchListener)
     */
    public void RegisterTouchButtonEvents(View b)
    {
    	
	    b.setOnTouchListener(new View.OnTouchListener() {

	        @Override
	        public boolean onTouch(View v, MotionEvent event) {

	            int action = event.getAction();

	            /*  Rect auxiliary object, used to calculate the constant hit rect of the button */
	            v.getHitRect(r);
	            // Touch coordinates are relative to the view, so the hit rect offset converts them
	            // to the parent coordinates of r.
	            float x = event.getX() + r.left;
	            float y = event.getY() + r.top;

	            switch (action) {
	                case MotionEvent.ACTION_MOVE:
	                    // Dragging outside the button stops repetition, but moving back in does
	                    // not restart it.
	                    if (!r.contains((int) x, (int) y))
	                        removeCallbacks();
	                    break;
	                case MotionEvent.ACTION_UP:
	                case MotionEvent.ACTION_CANCEL:
	                    removeCallbacks();
	                    break;
	                case MotionEvent.ACTION_DOWN:
	                    if (ticker!=null) {
	                        // A press fires one tick at once; repetition starts only after the
	                        // system long-press timeout.
	                        ticker.onTick();
	                    }
	                    removeCallbacks();
	                    postFirstDelayed();
	                    curr_action_timer = REPEAT_ACTION_TIMER;
	                    break;
	            }
	            // Returning false lets the view still handle the touch itself, such as its normal
	            // click.
	            return false;
	        }
	    });


    }
    
    /**
     * This interface acts as a wrapper for the method to be exectured by the timer
     */
    public interface TimerTicker
    {
        public void onTick();
    }

}
