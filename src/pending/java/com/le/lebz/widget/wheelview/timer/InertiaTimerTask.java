/*
 * Timer step that scrolls a WheelView after a fling and slows it on each run until it stops. Each
 * run converts the current velocity into a pixel offset, moves the wheel's total scroll and clamps
 * it at the ends of a non-looping wheel. It then decays the velocity by 20 and posts message 1000
 * to the wheel's handler. Once the speed reaches 20 or less, it calls cancelFuture and posts 2000.
 */
package com.le.lebz.widget.wheelview.timer;

import com.le.lebz.widget.wheelview.view.WheelView;

import java.util.TimerTask;

public final class InertiaTimerTask extends TimerTask {
    private final WheelView mWheelView;
    private final float mFirstVelocityY;
    private float mCurrentVelocityY;

    public InertiaTimerTask(WheelView pWheelView, float pVelocityY) {
        super();
        this.mWheelView = pWheelView;
        this.mFirstVelocityY = pVelocityY;
        // Integer.MAX_VALUE marks a velocity not yet initialised; the first run replaces it.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }


    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            // The starting speed is capped at 2000 in either direction.
            if (Math.abs(mFirstVelocityY) > 2000F) {
                mCurrentVelocityY = mFirstVelocityY > 0 ? 2000F : -2000F;
            } else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if (Math.abs(mCurrentVelocityY) >= 0F && Math.abs(mCurrentVelocityY) <= 20F) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // Example: 2000 gives a dy of 20, and the velocity falls by 20 per run, so a full-speed
        // fling moves for 99 runs before stopping.
        int dy = (int) (mCurrentVelocityY / 100F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = -mWheelView.getInitPosition() * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            // Within a quarter item of an end, the limit becomes the pre-step position, so the
            // clamp below returns the wheel there.
            if ((double) mWheelView.getTotalScrollY() - itemHeight * 0.25 < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if (mWheelView.getTotalScrollY() + itemHeight * 0.25 > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }
            if (mWheelView.getTotalScrollY() <= top) {
                // A clamp sets the speed to 40 or -40, which the decay below cuts to magnitude 20,
                // so the next run ends the motion.
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
