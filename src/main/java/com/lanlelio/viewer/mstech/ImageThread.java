/*
 * Loads images off the calling thread. Each getter starts a fresh daemon ImageThread whose run()
 * fetches the default Toolkit and, when given bytes, decodes them into an Image, then notifies its
 * monitor. The caller waits on that monitor, or polls with sleeps, until the result field is set,
 * the worker ends, or the worker records a Throwable, which is rethrown to the caller.
 * getBuffImage skips the worker and builds a BufferedImage straight from a Page's buffer.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;

class ImageThread extends Thread {

	Image retimg;
	byte[] imgdata;
	int offset;
	int size;
	Toolkit tk;
	Exception m_Exception;
	boolean m_isException;
	boolean m_isToget;
	/**
	 * Shared between the worker's run() and the waiting caller; run() calls notifyAll on it after
	 * both success and failure.
	 */
	M_Object imageThreadMonitor = new M_Object();
	Throwable throwable;
	boolean isThrowable;

	public ImageThread() {
		setDaemon(true);
	}

	public Toolkit getToolkit() throws Exception, Throwable {

		ImageThread t1 = new ImageThread();
		t1.setDaemon(true);
		t1.m_isToget = true;

		t1.start();
		// The conditions are checked again inside the lock before waiting, so a notify that
		// arrives before the wait does not leave the caller blocked.
		while (t1.tk == null && t1.isAlive()) {

			if(t1.isThrowable)
				throw t1.throwable;

			if(this.isThrowable)
				throw this.throwable;

			if(t1.isThrowable)
				throw t1.throwable;

			if(this.isThrowable)

				throw this.throwable;
				
			try {
				synchronized (t1.imageThreadMonitor) {
					if (t1.tk == null && !t1.isThrowable && t1.isAlive())
						t1.imageThreadMonitor.wait();

				}
			} catch (Exception e) {

			}
		}

		if (t1.tk == null && !t1.isAlive()) {
			if(t1.isThrowable)
				throw t1.throwable;

			throw new Exception(
					" Nordvik's Image Thread died before delivering the image " + t1.throwable);
		}

		return t1.tk;
	}
	
	public Image getBuffImage(Page pageObj) throws Exception{
		BufferedImage buff = null;
		try{
			// Depths above 4 get a byte-indexed image, while depth 1 or 4 gets packed binary; both
			// use the page's color model.
			if(pageObj.ColorDepth > 4)
				buff =new BufferedImage(pageObj.ImageWidth,pageObj.ImageHeight,BufferedImage.TYPE_BYTE_INDEXED,pageObj.ICM);
			else if(pageObj.ColorDepth==1 || pageObj.ColorDepth == 4){
				buff = new BufferedImage(pageObj.ImageWidth,pageObj.ImageHeight,BufferedImage.TYPE_BYTE_BINARY,pageObj.ICM);
				
			}
			
			byte[] data = ((DataBufferByte)buff.getRaster().getDataBuffer()).getData();
			// Copies exactly data.length bytes, so ImageBuffer must hold at least as many bytes as
			// the raster's packed rows.
			System.arraycopy(pageObj.ImageBuffer, 0, data, 0, data.length);

		}
		catch(Exception e){
		}
		
		return buff;
	}

	public Image getImage(byte[] data) throws Exception {

		if (retimg != null) {
			retimg.flush();
			retimg = null;
		}

		ImageThread t1 = new ImageThread();
		t1.imgdata = data;
		t1.setDaemon(true);
		t1.m_isToget = true;

		t1.start();

		// Polls every 40 ms and exits only when retimg is set or an exception flag is seen.
		while (t1.retimg == null) {

			if (t1.m_isException)
				throw t1.m_Exception;

			if (this.m_isException)
				throw this.m_Exception;
			try {
				this.sleep(40);
			} catch (Exception e) {

			}
		}

		return t1.retimg;
	}

	public Image getImage(byte[] data, int off, int s) throws Exception,
			Throwable {

		if (retimg != null) {
			retimg.flush();
			retimg = null;
		}

		ImageThread t1 = new ImageThread();
		t1.imgdata = data;
		t1.offset = off;
		t1.size = s;

		t1.setDaemon(true);
		t1.m_isToget = true;

		t1.start();

		while (t1.retimg == null  && t1.isAlive()  ) {

			synchronized(t1.imageThreadMonitor){
				if (t1.retimg == null && !t1.isThrowable && t1.isAlive())
					t1.imageThreadMonitor.wait();	
			}
			
			if(t1.isThrowable)
				throw t1.throwable;

			if(this.isThrowable)
				throw this.throwable;
		}

		if (t1.retimg == null && !t1.isAlive()){
			if(t1.isThrowable)
				throw t1.throwable;

			throw new Exception(
					" Nordvik's Image Thread died before delivering the image ");
		}

		return t1.retimg;
	}

	public void run() 
	{
		try
		{
			if (m_isToget) {

				tk = Toolkit.getDefaultToolkit();

				if (imgdata != null) {
					// Both zero means decode the whole array; otherwise off 10 and s 200 decode
					// bytes 10 through 209.
					if (size == 0 && offset == 0) {
						retimg = tk.createImage(imgdata);
					} else {
						retimg = tk.createImage(imgdata, offset, size);
					}
				}
			}
			synchronized(imageThreadMonitor)
			{
				imageThreadMonitor.notifyAll();	
			}
		}catch(Throwable e){
			this.throwable = e;
			this.isThrowable = true;
			// The wrapped form is what getImage(byte[]) rethrows, while the monitor-based getters
			// rethrow the raw throwable.
			m_Exception = new MSTViewerException(e.getMessage(),e);
			m_isException = true;
	
			synchronized(imageThreadMonitor){
				imageThreadMonitor.notifyAll();	
			}
			
		}
		
	}
}
