/*
 * Shows a picture from the app's assets cut into a grid of tiles that the user rearranges by
 * pressing on one tile and lifting the finger over another. resetPuzzle slices the current bitmap
 * into source rectangles, lays out matching screen slots from the view size and shuffles the
 * pieces. onTouchEvent swaps pieces between slots, and checkFinal reports a solved grid to the
 * ActivityServices. An ActivityServices instance must be set before the first size change, because
 * onSizeChanged rebuilds the puzzle and resetPuzzle calls it.
 */
package com.jalbeza.app.talkingpuppy.views;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.camocode.android.common.tools.BitmapTools;
import com.jalbeza.app.talkingpuppy.Const;
import com.jalbeza.app.talkingpuppy.listeners.ActivityServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PuzzleView extends View implements Const, GestureDetector.OnGestureListener {

	/**
	 * Slot index hit on ACTION_DOWN, or null when no slot was hit; it is cleared after a swap.
	 */
	Integer selectedPiece;
	/**
	 * Grid size; setLevel replaces both values, and each reset builds columns * rows pieces.
	 */
	int columns = 3;
	int rows = 2;
	private int viewWidth;
	private int viewHeight;
	protected Bitmap bitmapPuzzle;
	
	/**
	 * In puzzles, rect is the source region in the bitmap and number is the slot the piece belongs
	 * in; the slot entries in the two destination lists keep number 0.
	 */
	private static class Piece {
		public Rect rect;
		public int number;

		@Override
		public String toString() {
			return rect.toString();
		}
	}

	private int screenWidth;
	private int screenHeight;
	/**
	 * Selects the unpadded slot rects in onDraw and is set from checkFinal after every swap.
	 */
	boolean finished = false;
	
	private int currentLevel = 0;

	/**
	 * Solved only when each list position i holds the piece numbered i; an empty list returns
	 * false. On success it also notifies activityServices.
	 */
	private boolean checkFinal( ) {

		boolean retValue = false;

		for ( int i = 0; i < puzzles.size(); i++ ) {
			if ( i == puzzles.get( i ).number ) {
				retValue = true;
			} else {
				retValue = false;
			}

			if ( !retValue )
				break;
		}
		
		if ( retValue )
			activityServices.finishPuzzle();

		return retValue;
	}

	protected Context context;

	/**
	 * Records the full display size in pixels, which is separate from the view size set in
	 * onSizeChanged.
	 */
	private void initPuzzle( ) {

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context
				.getSystemService( Context.WINDOW_SERVICE );
		wm.getDefaultDisplay().getMetrics( metrics );
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		Log.d( "talking_puppy", "Resolution: " + screenHeight + "x" + screenWidth );
	}

	public PuzzleView( final Context context ) {
		super( context );
		this.context = context;
		initPuzzle();
	}

	public PuzzleView( final Context context, final AttributeSet attrs,
			final int defStyle ) {
		super( context, attrs, defStyle );
		this.context = context;
		initPuzzle();
	}

	public PuzzleView( final Context context, final AttributeSet attrs ) {
		super( context, attrs );
		this.context = context;
		initPuzzle();
	}

	/**
	 * Parallel arrays indexed by currentFrame (eight entries each): the asset file to slice and
	 * the orientation requested for it.
	 */
	String[] frames = { "1.jpg", "2.jpg", "3.jpg", "7.jpg", "10.jpg",
			"15.jpg", "17.jpg", "21.jpg" };
	int[] orientation = {
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
		ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
		ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
	};
	int currentFrame = 0;

	/**
	 * The order of puzzles is the slot order and changes with shuffles and swaps; the two
	 * destination lists keep their build order, so index i in each refers to the same slot.
	 */
	List<Piece> puzzles = new ArrayList<Piece>();
	List<Piece> destinations = new ArrayList<Piece>();
	List<Piece> destinationFinished = new ArrayList<Piece>();

	ActivityServices activityServices;
	
	@Override
	public boolean onDown( final MotionEvent e ) {
		Log.i( "talking_puppy", "DOWN: " + e );
		return false;
	}

	@Override
	public void onDraw( final Canvas canvas ) {

		super.onDraw( canvas );

		// Draws the source region of the piece now in slot i into slot i's screen rect, scaled to
		// fit.
		for ( int i = 0; i < puzzles.size(); i++ ) {

			// Once solved, the unpadded rects close the 4 px gaps, so the picture appears whole.
			if ( finished ) {
				canvas.drawBitmap( bitmapPuzzle, puzzles.get( i ).rect,
						destinationFinished.get( i ).rect, null );
			} else {
				canvas.drawBitmap( bitmapPuzzle, puzzles.get( i ).rect,
						destinations.get( i ).rect, null );
			}
		}

	}

	@Override
	public boolean onFling( final MotionEvent e1,
			final MotionEvent e2, final float velocityX,
			final float velocityY ) {
		Log.i( "talking_puppy", "onFling: " + e2 );
		return false;
	}

	@Override
	public void onLongPress( final MotionEvent e ) {
	}

	@Override
	public boolean onScroll( final MotionEvent e1,
			final MotionEvent e2, final float distanceX,
			final float distanceY ) {
		Log.i( "talking_puppy", "onScroll: " + e2 );
		return false;
	}

	@Override
	public void onShowPress( final MotionEvent e ) {
		Log.i( "talking_puppy", "onShowPress: " + e );
	}

	@Override
	public boolean onSingleTapUp( final MotionEvent e ) {
		return false;
	}

	@Override
	protected void onSizeChanged( final int w, final int h, final int oldw,
			final int oldh ) {

		super.onSizeChanged( w, h, oldw, oldh );
		
		this.viewWidth = w;
		this.viewHeight = h;

		Log.d( "talking_puppy", "View size: " + viewWidth + "x" + viewHeight );
		
		// Slot rectangles depend on viewWidth and viewHeight, so every size change rebuilds and
		// reshuffles the grid.
		resetPuzzle( this.currentFrame, currentLevel );
	}

	@Override
	public boolean onTouchEvent( final MotionEvent event ) {

		// A 1×1 rect at the touch point, so Rect.intersects works as a point-in-slot test.
		Rect touchRect = new Rect( (int) event.getX(), (int) event.getY(),
				(int) event.getX() + 1, (int) event.getY() + 1 );

		switch ( event.getAction() ) {
		case MotionEvent.ACTION_DOWN:

			// If no cell is hit, nothing is selected.
			selectedPiece = null;
			int i = 0;
			for ( final Piece piece : destinations ) {
				if ( Rect.intersects( piece.rect, touchRect ) ) {
					selectedPiece = i;
					Log.d( "talking_puppy", "Selected: " + selectedPiece );
					break;
				}
				i++;
			}

			invalidate();
			break;

		case MotionEvent.ACTION_UP:
			// When no slot is hit, dest ends equal to destinations.size(), and the dest <
			// puzzles.size() check then rules out a swap.
			int dest = 0;
			for ( final Piece piece : destinations ) {
				if ( Rect.intersects( piece.rect, touchRect ) ) {
					break;
				}
				dest++;
			}

			// Requires a slot selected on ACTION_DOWN and a different target slot; lifting over
			// the same slot leaves the selection as it is.
			if ( selectedPiece != null && selectedPiece != dest
					&& dest < puzzles.size() ) {

				Piece tmpSwap = puzzles.get( selectedPiece );
				Piece tmpDest = puzzles.get( dest );

				puzzles.set( selectedPiece, tmpDest );
				puzzles.set( dest, tmpSwap );

				selectedPiece = null;

				finished = checkFinal();
			}

			invalidate();
			break;
		}

		return true;
	}

	/**
	 * Wraps around: with eight frames, index 7 goes to 0.
	 */
	public void nextPicture() {

		if ( currentFrame < frames.length - 1 ) {
			currentFrame++;
		} else {
			currentFrame = 0;
		}

		resetPuzzle( currentFrame, currentLevel );
	}

	public void prevPicture() {

		if ( currentFrame > 0 ) {
			currentFrame--;
		} else {
			currentFrame = frames.length - 1;
		}

		resetPuzzle( currentFrame, currentLevel );
	}

	/**
	 * Clears and rebuilds all three lists for the given frame at the current columns and rows,
	 * then shuffles the pieces and marks the puzzle unsolved.
	 */
	public void resetPuzzle( final int frameNumber, int level ) {

		currentFrame = frameNumber;

		activityServices.setActivityOrientation( orientation[currentFrame], frameNumber, level );
		
		bitmapPuzzle = BitmapTools.getBitmapFromAsset( getContext(),
				frames[currentFrame] );

		puzzles.clear();
		destinations.clear();
		destinationFinished.clear();

		// ids run column by column: id = xx * rows + yy, so with 3×2 the piece at xx=1, yy=1 gets
		// 3.
		int id = 0;

		// get starting tile
		for ( int xx = 0; xx < columns; xx++ ) {
			for ( int yy = 0; yy < rows; yy++ ) {
				Piece piece = new Piece();
				piece.number = id++;

				// Integer division splits the bitmap evenly; for a 600×400 bitmap in a 3×2 grid,
				// xx=1, yy=0 gives (200, 0, 400, 200).
				piece.rect = new Rect(
						bitmapPuzzle.getWidth() * xx / columns,
						bitmapPuzzle.getHeight() * yy / rows,
						( bitmapPuzzle.getWidth() * ( xx + 1 ) ) / columns,
						( bitmapPuzzle.getHeight() * ( yy + 1 ) ) / rows );
				puzzles.add( piece );

				// destination tiles
				Piece dest = new Piece();
				dest.number = 0;
				// Each slot is inset 2 px per side; in a 900×600 view, xx=1, yy=0 gives (302, 2,
				// 598, 298).
				dest.rect = new Rect( 2 + ( viewWidth * xx / columns ), 2
						+ ( viewHeight * yy / rows ),
						( ( viewWidth * ( xx + 1 ) ) / columns ) - 2,
						( ( viewHeight * ( yy + 1 ) ) / rows ) - 2 );
				destinations.add( dest );

				Piece destFinished = new Piece();
				destFinished.number = 0;
				destFinished.rect = new Rect( ( viewWidth * xx / columns ),
						( viewHeight * yy / rows ),
						( ( viewWidth * ( xx + 1 ) ) / columns ),
						( ( viewHeight * ( yy + 1 ) ) / rows ) );
				destinationFinished.add( destFinished );

			}
		}

		// A shuffle can leave every piece in place; finished is still reset to false.
		Collections.shuffle( puzzles );
		finished = false;

		invalidate();

		Log.d( "talking_puppy", "Destination rects: " + destinationFinished );
	}

	/**
	 * Levels 0, 1 and 2 give 6, 15 and 24 pieces. Any other value only stores currentLevel and
	 * leaves the grid unchanged.
	 */
	public void setLevel( int level ) {
		currentLevel = level;

		switch ( level ) {
		case 0:
			columns = 3;
			rows = 2;

			resetPuzzle( this.currentFrame, level );
			break;
		case 1:
			columns = 5;
			rows = 3;

			resetPuzzle( this.currentFrame, level );
			break;
		case 2:
			columns = 6;
			rows = 4;

			resetPuzzle( this.currentFrame, level );
			break;
		}
	}

	public void setActivityServices( ActivityServices activityServices ) {
		this.activityServices = activityServices;
	}

	public ActivityServices getActivityServices() {
		return activityServices;
	}

	public Bitmap getBitmapPuzzle() {
		return bitmapPuzzle;
	}

}
