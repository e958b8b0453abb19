/*
 * Reads a part's stream on a daemon thread and serves byte ranges of it to other threads while the
 * data arrives. With a part size of zero, run appends each read to a list of offset-tagged
 * packets, then Concatenate joins them into TotalFileData and ReleasePackets drops the list.
 * Otherwise run writes straight into TotalFileData, which the constructor preallocates. GetBuffer
 * reads from the packets while the list exists, and from TotalFileData once it is null. Progress,
 * end of stream, joining, release and failure each wake waiters on m_o1 and m_o2 through notify,
 * but only when that waiter's flag is set.
 */
package com.lanlelio.viewer.mstech;

import java.io.InputStream;
import java.util.Vector;

public class FileDownLoad extends Thread
{
	
	private InputStream inputStream;
	/**
	 * The whole part as one array. It is filled directly in fixed-size mode, or built by
	 * Concatenate from the packets in streaming mode.
	 */
	byte [] TotalFileData = null;
    /**
     * Set by run when reading fails; ReleasePackets and Concatenate rethrow m_Exception when they
     * see it.
     */
    public boolean m_isException;
    public Exception m_Exception;
    /**
     * Two independent monitors, so two threads can wait at once. Run notifies one only when the
     * matching flag on it (m_isvalue, m_noteof, m_isCon, m_PacketsFreed or m_term) is set, then
     * clears that flag.
     */
    M_Object m_o1 = new M_Object();
    M_Object m_o2 = new M_Object();

	/**
	 * The header's first 10 bytes are always stored at offset 0, so Header must hold at least 10
	 * bytes. In fixed-size mode Header must be non-null; in streaming mode a null header leaves
	 * the packet list empty and both counts at zero.
	 */
	public FileDownLoad(InputStream inStream, byte[] Header, int nPartSize)
	{
		m_nPartSize = nPartSize;
		inputStream = inStream;
		if(m_nPartSize == 0) {
			if(Header != null) {
				tempPacket = new Packet();
				tempPacket.nPacketSize = 10;
				tempPacket.nStartOffset = 0;
				tempPacket.PacketBuffer = new byte[10];
				System.arraycopy(Header, 0, tempPacket.PacketBuffer, 0, 10);
				FilePacketBuffers.add(0, tempPacket);
				nPacketCounts = 1;
				nTotBufGot = 10;
			}
		} else {
			// Fixed-size mode: the array is sized once to the whole part, and run continues
			// filling it from offset 10.
			TotalFileData = new byte[m_nPartSize];
			System.arraycopy(Header, 0, TotalFileData, 0, 10);
			nTotBufGot = 10;
		}
	}
	
	/**
	 * Instance initializers run before the constructor body even though they sit below it, so the
	 * list already exists when the constructor adds the header packet. Packets are stored in
	 * arrival order, and each start offset equals the byte count before it, so they tile the part
	 * with no gaps.
	 */
	Vector FilePacketBuffers = new Vector();
	/**
	 * nTotBufGot counts every byte received, header included, and is also the start offset of the
	 * next packet.
	 */
	int nPacketCounts = 0, nTotBufGot = 0;
	boolean bEof = false;
	boolean bConcatenated = false;
	boolean bPacketsFreed = false;
	boolean bAtGetBuffer = false;
	boolean bMaxDataNeededFound = false;
	boolean bToTerminate = false;
	int nMaxDataNeeded = Integer.MAX_VALUE;
	Packet tempPacket = null;
	int m_nPartSize = 0;
    boolean outOfMemory;
    public OutOfMemoryError m_MemoryError;

	/**
	 * Must run after Concatenate has joined the packets, because dropping the list is what
	 * switches GetBuffer over to TotalFileData.
	 */
	public synchronized void ReleasePackets() throws Exception
	{
				
		tempPacket = null;
		// Waits for an in-progress GetBuffer to clear its flag, and rethrows the reader's recorded
		// failure instead of waiting on a stream that has stopped.
		while(bAtGetBuffer) {
			try 
			{
				
                if(m_isException)
                    throw m_Exception;
                
				Thread.sleep(50);
			}catch (InterruptedException e) {}
		}
				
		// Nulling the list, not just emptying it, is the signal that GetBuffer tests first.
		FilePacketBuffers.removeAllElements();
		FilePacketBuffers = null;
		bPacketsFreed = true;
		if(m_o1.m_PacketsFreed) {
			synchronized (m_o1) 
			{
				try
				{	
					m_o1.notify();
				}
				catch(Exception e){}
				m_o1.m_PacketsFreed = false;
			}				
		}
		if(m_o2.m_PacketsFreed) {
			synchronized (m_o2) 
			{
				try
				{
					m_o2.notify();
				}
				catch(Exception e){}
				m_o2.m_PacketsFreed = false;
			}				
		}
	}
		
	/**
	 * Called by run at end of stream in streaming mode. The joined array gets nTotBufGot+2 bytes,
	 * and packets are copied back to back, which matches their recorded offsets because they tile
	 * without gaps. Example: a 10-byte header packet and a 100-byte packet land at 0..9 and
	 * 10..109 of a 112-byte array.
	 */
	public void Concatenate() throws Exception
	{
		if(nPacketCounts == 1) {
			tempPacket = (Packet)FilePacketBuffers.elementAt(0);
			TotalFileData = new byte[nTotBufGot+2];
			try {
				System.arraycopy(tempPacket.PacketBuffer, 0, TotalFileData, 0, tempPacket.nPacketSize);
			} catch (Exception e){}
			
			// bConcatenated is raised before the packets are freed, so in the gap both sources
			// hold the same bytes and GetBuffer keeps reading the packets.
			bConcatenated = true;
			
			try
			{
				
                if(m_isException)
                    throw m_Exception;
                
				Thread.sleep(100);
			}catch (InterruptedException e) {}

			ReleasePackets();
			return;
		}
		
		TotalFileData = new byte[nTotBufGot+2];
		int nByteCount = 0;
		for(int i=0; i<nPacketCounts; i++) {
			tempPacket = (Packet)FilePacketBuffers.elementAt(i);
			try {	
				System.arraycopy(tempPacket.PacketBuffer, 0, TotalFileData, nByteCount, tempPacket.nPacketSize);
			} catch (Exception e){}
			nByteCount = nByteCount + tempPacket.nPacketSize;
		}
	
		bConcatenated = true;
		// Wakes a waiter on m_o1 for the joined data, then clears the flag so the wake-up fires
		// once.
		if(m_o1.m_isCon) {
			synchronized (m_o1) 
			{
				try
				{	
					m_o1.notify();
				}
				catch(Exception e){}
				m_o1.m_isCon = false;
			}				
		}
		if(m_o2.m_isCon) {
			synchronized (m_o2) 
			{
				try
				{
					m_o2.notify();
				}
				catch(Exception e){}
				m_o2.m_isCon = false;
			}				
		}
		try {Thread.sleep(100);} catch(Exception e) {}
		ReleasePackets();
		return;
	}

	/**
	 * Copies the inclusive range nStartOffset..nEndOffset into data from index 0 and returns the
	 * number of bytes copied; data must hold nEndOffset-nStartOffset+1 bytes. bAtGetBuffer marks a
	 * copy in progress so that ReleasePackets waits for it.
	 */
	public synchronized int GetBuffer(int nStartOffset, int nEndOffset, byte [] data)
	{
		bAtGetBuffer = true;
		int nDataLength = nEndOffset - nStartOffset +1;		
		int nPacketCount = 0;
		// Once the packets are released, the joined data holds the range.
		if(FilePacketBuffers == null) {
			System.arraycopy(TotalFileData, nStartOffset, data, 0, nDataLength);
			bAtGetBuffer = false;
			return nDataLength;
		}
		// Spins in 50 ms steps until the reader has stored a first packet.
		while((FilePacketBuffers==null) || (FilePacketBuffers.size()<=0)) {
			try{Thread.sleep(50);}catch(Exception e){}
		}
		Packet tempPacket = (Packet)FilePacketBuffers.get(0);
		int nEndCount = tempPacket.nStartOffset + tempPacket.nPacketSize -1;
		// A linear scan for the packet holding nStartOffset. The start must already have been
		// received, or get throws out of this method.
		while(nEndCount < nStartOffset) {
			nPacketCount++;
			tempPacket = (Packet)FilePacketBuffers.get(nPacketCount);
			nEndCount = tempPacket.nStartOffset + tempPacket.nPacketSize -1;
		}
		
		int nStartPointer, nBytesCopied= 0, nRemainBytes, nPosToCopy;
		nStartPointer = nStartOffset - tempPacket.nStartOffset;
		// The whole range lies inside one packet. Example: with packets 0..9 and 10..109, a
		// request for 20..29 skips packet 0, sets nStartPointer to 20-10 = 10, and copies 10
		// bytes.
		if(nEndCount >= nEndOffset) {
			System.arraycopy(tempPacket.PacketBuffer, nStartPointer, data, 0, nDataLength);
			bAtGetBuffer = false;
			return nDataLength;
		}
		// The range spans packets: copy the tail of the first, then whole packets, then the head
		// of the last. Example: a request for 5..14 copies bytes 5..9 (5 = 10-5) from packet 0 and
		// 10..14 (5 = 14-10+1) from packet 1, returning 10.
		nRemainBytes = tempPacket.nPacketSize - nStartPointer;
		try{		
			System.arraycopy(tempPacket.PacketBuffer, nStartPointer, data, 0, nRemainBytes);
			nPosToCopy = nRemainBytes;
			nBytesCopied = nRemainBytes;
			nPacketCount++;
			tempPacket = (Packet)FilePacketBuffers.get(nPacketCount);
			nEndCount = tempPacket.nStartOffset + tempPacket.nPacketSize -1;
			while(tempPacket.nStartOffset <= nEndOffset) {
				if(nEndCount >= nEndOffset) {
					nRemainBytes = nEndOffset - tempPacket.nStartOffset+1;
					System.arraycopy(tempPacket.PacketBuffer, 0, data, nPosToCopy, nRemainBytes);
					nBytesCopied = nBytesCopied + nRemainBytes;
					bAtGetBuffer = false;
					return nBytesCopied;
				}
				System.arraycopy(tempPacket.PacketBuffer, 0, data, nPosToCopy, tempPacket.nPacketSize);
				nBytesCopied = nBytesCopied + tempPacket.nPacketSize;
				nPosToCopy = nPosToCopy + tempPacket.nPacketSize;
				nPacketCount++;
				tempPacket = (Packet)FilePacketBuffers.get(nPacketCount);
				nEndCount = tempPacket.nStartOffset + tempPacket.nPacketSize -1;
			}			
		}catch(Exception e){}
		bAtGetBuffer = false;
		return nBytesCopied;
	}
	
	/**
	 * Sets the mode that run will use from nFileSize. A nonzero value needs TotalFileData, which
	 * only the constructor allocates, and only when it is given a nonzero size. Daemon status lets
	 * the JVM exit while this thread is still blocked on the stream.
	 */
	public void startrun(int nFileSize) 
	{
		try
		{
			this.setDaemon(true);
		} catch(SecurityException E) {}
		m_nPartSize = nFileSize;
        try {
            this.start();
        } catch(OutOfMemoryError e) {
            throw e;
        }
	}

	/**
	 * Thread body: read() blocks for the next byte, then available() sizes how much more to take
	 * into the same packet or region.
	 */
	public void run()
	{ 
		int nAvail = 0;
		
		try
		{
			    
			if(m_nPartSize == 0)
	        {
				while(!bToTerminate) 
				{
	    			int nNextByte = inputStream.read();
					if(nNextByte!=-1) 
	            	{
	        			nAvail = inputStream.available();
	        			tempPacket = new Packet();
	            		// The available() bytes are read into the packet after the first byte,
	            		// looping until all of them arrive.
	            		if(nAvail!=0) 
	            		{
	    		        	tempPacket.PacketBuffer = new byte[nAvail+1];
	    		        	tempPacket.PacketBuffer[0] = (byte) nNextByte;
	    		        	int tt = 0;
	    				for(int TotalBufGot = 0; TotalBufGot < nAvail; TotalBufGot += tt )
	                    	tt = inputStream.read(tempPacket.PacketBuffer, TotalBufGot+1, nAvail-TotalBufGot);
	            		} 
	            		else if (nAvail==0) {
	            			// When nothing is announced as available, read up to 4095 more bytes
	            			// into a 4097-byte buffer.
	            			tempPacket.PacketBuffer = new byte[4096+1];
	            			tempPacket.PacketBuffer[0] = (byte) nNextByte;
	            			nAvail = inputStream.read(tempPacket.PacketBuffer, 1, 4096-1);
	            		}
	
	    				if(nAvail == -1)
	    					nAvail = 0;
	    			      
	    				// Packet size counts the first byte too. Example: with 10 bytes received
	    				// and 99 more available, a 100-byte packet is stored at offset 10 and the
	    				// total becomes 110.
	    				tempPacket.nPacketSize = nAvail+1;
	    				tempPacket.nStartOffset = nTotBufGot;
	    				FilePacketBuffers.add(nPacketCounts, tempPacket);
	    				nPacketCounts++;
	    				nTotBufGot = nTotBufGot + nAvail + 1;
	    	
	    				// Wakes a waiter on m_o1 once more bytes than its threshold m_value have
	    				// arrived, but only if m_isvalue is set. Clearing both makes each request
	    				// fire once.
	    				if(nTotBufGot > m_o1.m_value) 
	    				{
	    					if(m_o1.m_isvalue)
	    					{
	    						synchronized (m_o1) 
	    						{
	    							try
	    							{	
	    								m_o1.notify();
	    							}
	    							catch(Exception e){}
	    							m_o1.m_isvalue = false;
	    							m_o1.m_value = 0;
	    						}
	    					}				
	    				}
	    				if(nTotBufGot > m_o2.m_value) 
	    				{
	    					if(m_o2.m_isvalue)
	    					{
	    						synchronized (m_o2) 
	    						{
	    							try
	    							{
	    								m_o2.notify();
	    							}
	    							catch(Exception e){}
	    							m_o2.m_isvalue = false;
	    							m_o2.m_value = 0;
	    						}
	    					}				
	    				}
                	} 
	            	else {
	            		// At end of stream: mark it, wake the waiters flagged by m_noteof, and
	            		// leave the loop to join the packets.
	            		bEof = true;
	    	        	if(m_o1.m_noteof) {
	    					synchronized (m_o1) 
	    					{
	    						try
	    						{	
	    							m_o1.notify();
	    						}
	    						catch(Exception e){}
	    						m_o1.m_noteof = false;
	    					}				
	    	        	}
	    	        	if(m_o2.m_noteof) {
	    					synchronized (m_o2) 
	    					{
	    						try
	    						{
	    							m_o2.notify();
	    						}
	    						catch(Exception e){}
	    						m_o2.m_noteof = false;
	    					}				
	    	        	}
	    	        	break;
	            	}
	        	}
				Concatenate();
				return;      
	        }
				
	        // Fixed-size mode: bytes go straight into TotalFileData after the header, so there are
	        // no packets to join.
	        int nFilePointer = nTotBufGot;
	        while(!bToTerminate) 
	        {
	        	int nNextByte = inputStream.read();
				if(nNextByte!=-1)
				{
	    			nAvail = inputStream.available();
	    			TotalFileData[nFilePointer++] = (byte) nNextByte;
            		int TotalBufGot = 0,tt = 0;            		
	            	if(nAvail!=0)
	            	{	
	            		while(TotalBufGot < nAvail )
	                	{
	                		tt = inputStream.read(TotalFileData, nFilePointer, nAvail-TotalBufGot);
	                	    TotalBufGot += tt;
	                		nFilePointer += tt;
	                	}
	            	}
	            	else if (nAvail==0) {
	            			// Asks for up to 4096 bytes, no more than the room left in
	            			// TotalFileData.
	            			tt = inputStream.read(TotalFileData, nFilePointer, Math.min(4096, TotalFileData.length - nFilePointer));
	            			// A -1 from read at end of stream counts as zero bytes.
	            			if(tt == -1)
	            				tt = 0;
	            			TotalBufGot += tt;
	                		nFilePointer += tt;
	                		nAvail = tt;
	            	}
	    			// Adds the first byte plus the chunk, as in streaming mode.
	    			nTotBufGot = nTotBufGot + nAvail+1;
	    			// Data written here is already in its final array, so it counts as joined at
	    			// once.
	    			bConcatenated = true;

	    			if(nTotBufGot > m_o1.m_value) 
	    			{
	    				if(m_o1.m_isvalue)
	    				{
	    					synchronized (m_o1) 
	    					{
	    						try
	    						{	
	    							m_o1.notify();
	    						}
	    						catch(Exception e){}
	    						m_o1.m_isvalue = false;
	    						m_o1.m_value = 0;
	    					}
	    				}				
	    			}
	    			if(nTotBufGot > m_o2.m_value) {
	    				if(m_o2.m_isvalue)
	    				{
	    					synchronized (m_o2) 
	    					{
	    						try
	    						{
	    							m_o2.notify();
	    						}
	    						catch(Exception e){}
	    						m_o2.m_isvalue = false;
	    						m_o2.m_value = 0;
	    					}
	    				}				
	    			}
	    		}
	    		else {
	            	bEof = true;
	    			if(m_o1.m_noteof)
	    			{
	    				synchronized (m_o1) 
	    				{
	    					try
	    					{	
	    						m_o1.notify();
	    					}
	    					catch(Exception e){}
	    					m_o1.m_noteof = false;
	    				}				
	    			}
	    			if(m_o2.m_noteof)
	    			{
	    				synchronized (m_o2) 
	    				{
	    					try
	    					{
	    						m_o2.notify();
	    					}
	    					catch(Exception e){}
	    					m_o2.m_noteof = false;
	    				}				
	    			}
	            	break;
				}
	        }
			// In this mode no packet list is freed. The flags are raised and the waiters woken so
			// that threads waiting for release or joining can proceed.
			bPacketsFreed = true;
			if(m_o1.m_PacketsFreed)
			{
				synchronized (m_o1) 
				{
					try
					{	
						m_o1.notify();
					}
					catch(Exception e){}
					m_o1.m_PacketsFreed = false;
				}				
			}
			if(m_o2.m_PacketsFreed)
			{
				synchronized (m_o2) 
				{
					try
					{
						m_o2.notify();
					}
					catch(Exception e){}
					m_o2.m_PacketsFreed = false;
				}				
			}
			bConcatenated = true;
			if(m_o1.m_isCon)
			{
				synchronized (m_o1) 
				{
					try
					{	
						m_o1.notify();
					}
					catch(Exception e){}
					m_o1.m_isCon = false;
				}				
			}
			if(m_o2.m_isCon)
			{
				synchronized (m_o2) 
				{
					try
					{
						m_o2.notify();
					}
					catch(Exception e){}
					m_o2.m_isCon = false;
				}				
			}
	        return;
		}catch (Exception IE) {
            m_isException = true;
            m_Exception = IE;
            bToTerminate = true;
            if(m_o1.m_term)
            {
                synchronized (m_o1) 
                {
                   try
                   {   
                       m_o1.notify();
                   }
                   catch(Exception e){}
                   m_o1.m_term = false;
                }               
            }
            if(m_o2.m_term)
            {
                synchronized (m_o2) 
                {
                   try
                   {
                       m_o2.notify();
                   }
                   catch(Exception e){}
                   m_o2.m_term = false;
                }               
            }
		}
        catch (OutOfMemoryError e) {
            // Running out of memory marks the thread stopped and rethrows a new error with the
            // original's text appended.
            bToTerminate = true;
            outOfMemory = true;
            m_MemoryError = e;
            throw new OutOfMemoryError("Out of memory in Loading Document ::"+e);
        }
	}
}
