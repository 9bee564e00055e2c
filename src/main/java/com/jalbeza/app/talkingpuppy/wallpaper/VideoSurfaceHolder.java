/*
 * Wraps another SurfaceHolder and passes every call straight through to it. The one exception is
 * setKeepScreenOn, which ignores the request.
 */
package com.jalbeza.app.talkingpuppy.wallpaper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

public class VideoSurfaceHolder implements SurfaceHolder {

	/**
	 * The wrapped holder; every forwarding method depends on it being non-null.
	 */
	private SurfaceHolder surfaceHolder;
	
	public VideoSurfaceHolder( SurfaceHolder surfaceHolder ) {
		super();
		this.surfaceHolder = surfaceHolder;
	}

	@Override
	public void addCallback( Callback cb ) {
		surfaceHolder.addCallback( cb );
		
	}

	@Override
	public Surface getSurface() {
		return surfaceHolder.getSurface();
	}

	@Override
	public Rect getSurfaceFrame() {
		return surfaceHolder.getSurfaceFrame();
	}

	@Override
	public boolean isCreating() {
		return surfaceHolder.isCreating();
	}

	@Override
	public Canvas lockCanvas() {
		return surfaceHolder.lockCanvas();
	};
	
	@Override
	public void removeCallback( Callback cb ) {
		surfaceHolder.removeCallback( cb );
	}

	@Override
	public void setFixedSize( int width, int height ) {
		surfaceHolder.setFixedSize( width, height );;
	}

	
	@Override
	public void setFormat( int format ) {
		surfaceHolder.setFormat( format );
	}

	/**
	 * Keep-screen-on requests are not passed to the wrapped holder.
	 */
	@Override
	public void setKeepScreenOn( boolean screenOn ) {
	}

	@Override
	public void setSizeFromLayout() {
		surfaceHolder.setSizeFromLayout();
	};
	
	@Override
	public void setType( int type ) {
		surfaceHolder.setType(type);
		
	}

	@Override
	public void unlockCanvasAndPost( Canvas canvas ) {
		surfaceHolder.unlockCanvasAndPost( canvas );
	}

	@Override
	public Canvas lockCanvas( Rect dirty ) {
		return surfaceHolder.lockCanvas( dirty );
	}

}
