package it.obvaria.bikeactivitylib.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener that turns a fling into one of four directions and passes it to onSwipe.
 * Subclasses override onSwipe; the default does nothing and returns false.
 */
public class OnSwipeListener extends GestureDetector.SimpleOnGestureListener {

	public enum Direction {
		up, down, left, right
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Either event can be null. In that case the fling is not reported as a swipe.
		if (e1 == null || e2 == null)
			return false;
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		// Angle of the movement in degrees, 0 pointing right and counting counter-clockwise
		// (screen y grows downwards, hence the minus sign).
		double angle = Math.toDegrees(Math.atan2(-dy, dx));
		if (angle < 0)
			angle += 360;
		return onSwipe(getDirection(angle));
	}

	public boolean onSwipe(Direction direction) {
		return false;
	}

	/**
	 * Each direction covers 90 degrees centred on its axis. E.g. dx=10, dy=-20 gives atan2(20,10)
	 * ≈ 63°, which is up; 315–360 and 0–45 give right.
	 */
	private Direction getDirection(double angle) {
		if (angle >= 45 && angle < 135)
			return Direction.up;
		if (angle >= 135 && angle < 225)
			return Direction.left;
		if (angle >= 225 && angle < 315)
			return Direction.down;
		return Direction.right;
	}
}
