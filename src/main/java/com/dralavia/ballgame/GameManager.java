/*
 * Runs a drawing loop on its own thread that paints the ball game onto a SurfaceView each frame
 * while mRunning is true. Each pass locks the canvas, reads the particle system, origin, scale and
 * bitmaps straight from the SimulationView, and draws them in this order: wood background,
 * teleports, balls, unfinished targets, dangers, then available VVs, so later items cover earlier
 * ones. setRunning(true) must be called before start(), and setRunning(false) ends the loop after
 * the current frame.
 */
package com.dralavia.ballgame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public class GameManager extends Thread {
	/**
	 * Volatile so a setRunning call from another thread is seen by the loop in run() without extra
	 * locking.
	 */
	private volatile boolean mRunning;
	private SurfaceHolder mSurfaceHolder;
	private Paint mPaint;
	private Context mContext;
	private AccelDemo.SimulationView view;

    private Bitmap[] bubbles;
    private Bitmap black;
    private Rect mField;
    private Rect mField2;
    private int viewHeight;
    private int viewWidth;

    public GameManager(SurfaceHolder surfaceHolder, Context context, AccelDemo.SimulationView sv) {
        // get handles to some important objects
        mSurfaceHolder = surfaceHolder;

        // Starting false means run() returns at once if start() is called before setRunning(true).
        mRunning = false;

        view = sv;
        mPaint = new Paint();
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(2f);
        mPaint.setStyle(Paint.Style.STROKE);
        
        mContext = context;
    }
    
    public void setRunning(boolean b) {

        mRunning = b;

    }
    
    @Override
    public void run() {
        // The flag is checked only between frames, so a stop request lets the frame in progress
        // finish and post.
        while (mRunning) {
            Canvas c = null;
            try {
                c = mSurfaceHolder.lockCanvas();
                // Holding the holder's lock keeps other code that synchronizes on the same holder
                // from running while this frame is drawn.
                synchronized (mSurfaceHolder) {
                	
                	/// DRAW GAME - INIT /// 
                    final AccelDemo.SimulationView.ParticleSystem particleSystem = this.view.mParticleSystem;
                    final long now = this.view.mSensorTimeStamp + (System.nanoTime() - this.view.mCpuTimeStamp);
                    final float sx = this.view.mSensorX;
                    final float sy = this.view.mSensorY;

                    // The background is drawn at 0,0 first and covers the previous frame, so
                    // nothing needs to be cleared.
                    c.drawBitmap(this.view.mWood, 0, 0, null);
        			float xc = this.view.mXOrigin; 
        			float yc = this.view.mYOrigin;
        			float xs = this.view.mMetersToPixelsX;
        			float ys = this.view.mMetersToPixelsY;
                    Bitmap bitmap = this.view.mBitmap;
                    
        			/// DRAW GAME - ITEMS ///
                    float x, y;
                    
                    //draw tp if they exists
                    if( particleSystem.isThereAnyTeleport() ) {
                    	// Meters become pixels around the origin, with y flipped because screen y
                    	// grows downward: with xc=100, xs=200, x=0.5 gives 200 px, and with
                    	// yc=300, ys=200, y=0.5 gives 200 px.
                    	x = xc + particleSystem.getTeleportInX() * xs;
                        y = yc - particleSystem.getTeleportInY() * ys;
                        c.drawBitmap( this.view.teleportInBitmap, x, y, null);
                        
                        x = xc + particleSystem.getTeleportOutX() * xs;
                        y = yc - particleSystem.getTeleportOutY() * ys;
                        c.drawBitmap( this.view.teleportOutBitmap, x, y, null);
                    }
        			
                    final int count = particleSystem.getParticleCount();

        			//draw ball & black balls
                    for (int i=0 ; i<count ; i++) {
                    	x = xc + particleSystem.getPosX(i) * xs;
                    	y = yc - particleSystem.getPosY(i) * ys;
                        c.drawBitmap(bitmap, x, y, null);
            		}
                    
                    // draw targets
                    final int targetsCount = particleSystem.getTargetsCount();
                    // skip targets that are already finished
                    int drawFrom = particleSystem.getFirstUnfinishedTarget();
                    final int vvCount = particleSystem.getVVCount();
                    // Starting at the first unfinished target hides every target before it, and
                    // each target uses its own bitmap at the same index.
                    for (int i = drawFrom ; i < targetsCount ; i++) {
                    	x = xc + particleSystem.getTargetX(i) * xs;
                    	y = yc - particleSystem.getTargetY(i) * ys;
                        c.drawBitmap(this.view.mTargetsBitmaps[i], x, y, null);
                    }

                    // draw danger
                    drawFrom = particleSystem.getDangersCount();
                    for( int i = 0 ; i < drawFrom; i++ ) {
                    	x = xc + particleSystem.getDangersX(i) * xs;
                    	y = yc - particleSystem.getDangersY(i) * ys;
                        c.drawBitmap( this.view.mDangerBitmap, x, y, null );
                    }

                    // draw vv if they exists
                    for( int i = 0 ; i < vvCount; i++ ) {
                    	// Only VVs flagged available are drawn; the rest keep their slots but stay
                    	// off screen.
                    	if( this.view.mParticleSystem.mAvailableVVs[i] ) {
                	    	x = xc + particleSystem.getVVX(i) * xs;
                	    	y = yc - particleSystem.getVVY(i) * ys;
                	        c.drawBitmap( this.view.mVVBitmap, x, y, null );
                    	}
                    }

                }
            } catch (Exception e) {
                // skip this frame and keep drawing
            } finally {
                // do this in a finally so that if an exception is thrown
                // during the above, we don't leave the Surface in an
                // inconsistent state
                if (c != null) {
                    // Posting shows the drawn frame and releases the canvas, and it runs even when
                    // drawing failed so the next lockCanvas can succeed.
                    mSurfaceHolder.unlockCanvasAndPost(c);
                }
            }
        }
    }
    
}
