/*
 * Keeps an off-screen image the game draws into and copies it to the screen at a fixed offset.
 * Each setClip2 call grows a pending dirty rectangle, and repaint2 asks the device to redraw only
 * that area. paint then copies the buffer and marks the area as empty by setting nClipX to nW. The
 * first paint shows a splash image instead, so setCanvasSize must run before any drawing.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class KKCanvas extends FullCanvas {
	protected Image imMem;
	protected Graphics gMem;
	
	String strSplash = null;
	
	private int nCanvasOffsetX = 0;
	private int nCanvasOffsetY = 0;

	private int nClipX = 0;
	private int nClipY = 0;
	private int nClipW = 0;
	private int nClipH = 0;

	protected int nW = 0;
	protected int nH = 0;
	
	
	public KKCanvas(String splash) {
		this.strSplash = splash;
	}
	
	protected void setCanvasSize(int w, int h) {
		imMem = Image.createImage(w, h);
		gMem = imMem.getGraphics();
		
		nW = w;
		nH = h;
		
		System.out.println("CanvasSize("+w+","+h+")");
	}
	protected void setCanvasOffset(int x, int y) {
		nCanvasOffsetX = x;
		nCanvasOffsetY = y;
		System.out.println("CanvasOffset("+
				nCanvasOffsetX+","+
				nCanvasOffsetY+")");
	}
	
	/**
	 * Clips the buffer and merges the rectangle into the pending area. For example, pending
	 * 10,10,20,20 plus 5,25,10,10 gives right 30, bottom 35, then 5,10,25,25.
	 */
	protected void setClip2(int x, int y, int w, int h) {
		gMem.setClip(x, y, w, h);

		// clipサイズを保持していく
		if ( nClipX==nW ) {
			nClipX = x;
			nClipY = y;
			nClipW = w;
			nClipH = h;
		} else {
			nClipW = Math.max(nClipX+nClipW, x+w);
			nClipH = Math.max(nClipY+nClipH, y+h);
			if ( nClipX>x ) nClipX = x;
			if ( nClipY>y ) nClipY = y;
			nClipW -= nClipX;
			nClipH -= nClipY;
		}
	}
	protected void resetClip() {
		 this.setClip2(0,0,nW,nH);
	}
	protected void drawImage2(Image im, int x, int y) {
		gMem.drawImage(im, x, y, Graphics.TOP|Graphics.LEFT);
	}
	protected void repaint2() {
		// Returns without a repaint when nothing was clipped since the last paint.
		if ( nClipX==nW ) return;
		this.repaint(nClipX+nCanvasOffsetX,
				nClipY+nCanvasOffsetY,
				nClipW,nClipH);
		this.serviceRepaints();
	}
	
	protected void paint(Graphics g) {
		// The splash resource is loaded and drawn only once. It is cleared even if loading fails,
		// so later paints show the buffer.
		if ( strSplash!=null ) {
			try {
				Image im = Image.createImage(strSplash);
				g.drawImage(im, nCanvasOffsetX, nCanvasOffsetY, Graphics.TOP|Graphics.LEFT);
			} catch ( IOException e ) {
			}
			strSplash = null;
		} else {
			g.drawImage(imMem, nCanvasOffsetX, nCanvasOffsetY, Graphics.TOP|Graphics.LEFT);
			nClipX = nW;
		}
	}
	
	/**
	 * Resets the clip, which marks the whole canvas dirty, then darkens the area with black dots.
	 * Each row starts one pixel later than the row before, which makes a checkerboard.
	 */
	public void drawMask2(int x, int y, int w, int h) {
		this.resetClip();
		gMem.setColor(0);
		for ( int j=y; j<y+h; j++ ) {
			for ( int i=x+(j%2); i<x+w; i+=2 ) {
				gMem.drawLine(i, j, i, j);
			}
		}
	}

}
