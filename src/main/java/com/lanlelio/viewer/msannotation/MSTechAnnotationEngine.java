package com.lanlelio.viewer.msannotation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

/**
 * Engine over AnnotationSet handles, passed in and out as Object. A handle of any other type fails
 * the cast, and most methods wrap that in MSTAnnotationException. docObj holds only the set from
 * the latest loadAnnotationSet call.
 */
public class MSTechAnnotationEngine {

	MSTAnnotationEngineCallbacks callbacks = null;
	Properties properties = null;
	boolean isInitialized = false;
	
	Class cls[] = new Class[9];
	AnnotationSet docObj = null;
	final int Ann_Arrow = 1;
	final int Ann_Circle = 2;
	final int Ann_Highlight = 3;
	final int Ann_Line = 4;
	final int Ann_Note = 5;
	final int Ann_Pen = 6;
	final int Ann_Rect = 7;
	final int Ann_Stamp = 8;
	final int Ann_Text = 9; 
	boolean m_ToSaveEmpty;

	static {
		// Runs once per class load. Each pool gets 100 MemBuffer slots and a parallel IsUsed array
		// of 100 flags. CharStore.charstore must already hold at least 1024 entries, or class
		// loading fails here.
		int i = 0;
		MemPool10K.Membuffer = new MemBuffer[100];
		MemPool10K.IsUsed = new boolean[100];
		MemPool20K.Membuffer = new MemBuffer[100];
		MemPool20K.IsUsed = new boolean[100];
		MemPool30K.Membuffer = new MemBuffer[100];
		MemPool30K.IsUsed = new boolean[100];
		MemPool40K.Membuffer = new MemBuffer[100];
		MemPool40K.IsUsed = new boolean[100];
		MemPool50K.Membuffer = new MemBuffer[100];
		MemPool50K.IsUsed = new boolean[100];
		MemPool100K.Membuffer = new MemBuffer[100];
		MemPool100K.IsUsed = new boolean[100];
		FloatMemPool.Membuffer = new FloatMemBuffer[100];
		FloatMemPool.IsUsed = new boolean[100];
		MemPool200K.Membuffer = new MemBuffer[100];
		MemPool200K.IsUsed = new boolean[100];
		MemPool300K.Membuffer = new MemBuffer[100];
		MemPool300K.IsUsed = new boolean[100];
		MemPool500K.Membuffer = new MemBuffer[100];
		MemPool500K.IsUsed = new boolean[100];
		MemPool700K.Membuffer = new MemBuffer[100];
		MemPool700K.IsUsed = new boolean[100];
		MemPool1M.Membuffer = new MemBuffer[100];
		MemPool1M.IsUsed = new boolean[100];
		MemPool1536K.Membuffer = new MemBuffer[100];
		MemPool1536K.IsUsed = new boolean[100];
		MemPool2M.Membuffer = new MemBuffer[100];
		MemPool2M.IsUsed = new boolean[100];
		MemPool3M.Membuffer = new MemBuffer[100];
		MemPool3M.IsUsed = new boolean[100];
		MemPool4M.Membuffer = new MemBuffer[100];
		MemPool4M.IsUsed = new boolean[100];

		for (i = 0; i < 100; i++) {
			MemPool10K.Membuffer[i] = new MemBuffer();
			MemPool20K.Membuffer[i] = new MemBuffer();
			MemPool30K.Membuffer[i] = new MemBuffer();
			MemPool40K.Membuffer[i] = new MemBuffer();
			MemPool50K.Membuffer[i] = new MemBuffer();
			MemPool100K.Membuffer[i] = new MemBuffer();
			MemPool200K.Membuffer[i] = new MemBuffer();
			MemPool300K.Membuffer[i] = new MemBuffer();
			MemPool500K.Membuffer[i] = new MemBuffer();
			MemPool700K.Membuffer[i] = new MemBuffer();
			MemPool1M.Membuffer[i] = new MemBuffer();
			MemPool1536K.Membuffer[i] = new MemBuffer();
			MemPool2M.Membuffer[i] = new MemBuffer();
			MemPool3M.Membuffer[i] = new MemBuffer();
			MemPool4M.Membuffer[i] = new MemBuffer();
			FloatMemPool.Membuffer[i] = new FloatMemBuffer();
			CharStore.charstore[i] = new chars();
		}

		// The first loop fills charstore only up to index 99, so entries 100 to 1023 are filled
		// here.
		for (i = 100; i < 1024; i++) {
			CharStore.charstore[i] = new chars();
		}
	}

	/**
	 * Associates a new <code>MSAnnotation</code> object to the given
	 * annotation set, inserted in page order.
	 * 
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param newPageAnnotation - handle to the annotation to be added.
	 * @param page - not used.
	 * 
	 * @exception MSTAnnotationException Thrown when an internal exception occurs 
	 * 											during the function execution.
	 */
    public void addAnnotation(Object hAnnotationSet, 
			MSAnnotation newPageAnnotation, 
			int page) 
	throws MSTAnnotationException {
		
		try {
			AnnotationSet doc = (AnnotationSet) hAnnotationSet;
			MSAnnotation[] pageAnnotation = doc.pageAnn;
			MSAnnotation[] pgAnn; 
		
			// Every call copies the whole array into one that is one slot longer.
			pgAnn = new MSAnnotation[pageAnnotation.length + 1];
			int i = 0;
			int nPos = 0;
			// Assumes pageAnn is sorted by page number. The strict less-than puts the new
			// annotation before existing ones on the same page. Example: pages [1,3,5] plus a new
			// page 3 gives [1,3(new),3,5]. A null pageAnn ends in a wrapped exception.
			while (i < pageAnnotation.length && pageAnnotation[i].getPageNumber() < newPageAnnotation.getPageNumber()) {
					pgAnn[i] = pageAnnotation[i];
					i++;
					nPos++;				
			}
	
			pgAnn[nPos++] = newPageAnnotation;
			
			while (i < pageAnnotation.length) {
				pgAnn[nPos++] = pageAnnotation[i];
				i++;
			}
			doc.pageAnn = pgAnn;
		} catch(Exception e){
			throw new MSTAnnotationException(e.getMessage(), e);
		}
	}

	/**
	 * checks whether the engine can load the specified annotation format.
	 * 
	 */
    public boolean canLoadAnnotationFormat(String format) {
		// Matching ignores case, so "modcap" and "x-ip" both match. A null format throws
		// NullPointerException, which is not caught.
		format = format.toUpperCase();
		if (format.equals("DL") || format.equals("V4") || format.endsWith("MODCAP")
				|| format.endsWith("IP/390") || format.endsWith("IP") ) {
			return true;
		}
		return false;
	}

	/**
	 * checks whether the engine can write in the specified annotation format.
	 * 
	 * @param srcFormat the format of the annotation set that is associated to the
	 * 						document
	 * @param destFormat the destination format of the annotation that has to be saved
	 * 
	 */
	
    public boolean canSaveAnnotationFormat(String srcFormat, String destFormat) {
		// srcFormat is ignored. The accepted list is the same as for loading.
		String format = destFormat.toUpperCase();
		if (format.equals("DL") || format.equals("V4") || format.endsWith("MODCAP")
				|| format.endsWith("IP/390")|| format.endsWith("IP") ) {
			return true;
		}
		return false;
	}

	/**
	 * checks whether the engine can write annotations.
	 */
	
    public boolean canWrite() {
		return true;
	}

	/**
	 * Stops the pending downloads of every part of the annotation set, waits
	 * until their packets are freed and releases their memory buffers.
	 * 
	 * @param hAnnotationSet
	 *            the handler of the annotation set
	 * 
	 */
    public void dropAnnotationSet(Object hAnnotationSet) {
		
		try {
			AnnotationSet annSet=(AnnotationSet) hAnnotationSet;
			FileDownLoad filedownload=null;
			
			// For each part, this asks the download to stop and then polls every 300 ms until its
			// packets are freed. If the flag is never set, the call never returns. Any exception
			// silently ends the whole drop.
			for(int i=0;i<annSet.nNumParts;i++) 
			{
				filedownload=annSet.fileDownLoad[i];
				if(filedownload==null)
					continue;
				if(!filedownload.bPacketsFreed) 
				{
					filedownload.bToTerminate = true;
					try
					{
						while(!filedownload.bPacketsFreed)
							Thread.sleep(300);
					}catch(Exception ee){ }
				}
				// The buffer is freed only after the wait above, so it is not released while the
				// download still holds packets.
				if(filedownload.memFileIndex !=null)
					MemManage.FreeMemBuffer(filedownload.memFileIndex);
			}
		} catch(Exception e){	}
	                     
	}

	/**
	 * gets an array of <code>MSAnnotation</code> objects associated to the
	 * given document.
	 * 
	 * 
	 * @param hAnnotationSet
	 *            the handle to the associated annotation set
	 * 
	 * @return Annotation objects associated to the given document.
	 * 
	 * @exception MSTAnnotationException
	 *                Thrown when an internal exception occurs during the
	 *                function execution.
	 */
    public MSAnnotation[] getAnnotations(Object hAnnotationSet) 
			throws MSTAnnotationException {
		
		AnnotationSet doc = (AnnotationSet) hAnnotationSet;
				
		try {
			// Swaps a null list for an empty one, so callers never get null. The returned array is
			// the set's own, not a copy.
			if(doc.pageAnn==null)
			{
					doc.pageAnn=new MSAnnotation[0];	  				
					return doc.pageAnn;
			}				
		} catch(Exception ee){
			throw new MSTAnnotationException(ee.getMessage(), ee);
		}
		return doc.pageAnn;
	}

	/**
	 * Always grants the privilege.
	 */
    public boolean getPrivilege(Object hAnnotationSet, int privilegeID) throws MSTAnnotationException {
		return true;
	}

	/**
	 * Stores the callbacks and properties; SAVE_EMPTY_SET set to "true" makes
	 * saving write empty annotation sets too.
	 */
    public void initialize(MSTAnnotationEngineCallbacks callbacks, Properties properties) {
		this.callbacks = callbacks;
		this.properties = properties;
        // A null properties object throws here. Only a case-insensitive "true" sets the flag, and
        // no later call clears it.
        Object pObj = properties.getProperty("SAVE_EMPTY_SET");
		if (pObj != null ) {
			if (((String) pObj).equalsIgnoreCase("true")) {
                m_ToSaveEmpty = true;
			}
		}
	}

	/**
	 * Reads the first five bytes of the stream into data and checks bytes 2 to 4
	 * for the expected MO:DCA structured field identifier.
	 */
	public boolean CheckValidModca(InputStream annotationStream, byte[] data) 
	{
		try
		{
			// The first byte is read on its own, so an empty stream returns false. data must have
			// room for 5 bytes. The bytes read stay in data and are not pushed back, which is why
			// the caller hands data on to MSModca.
			int nTemp = annotationStream.read();
			int nCheckModca = 0;
			int nAvail = 0;
			int nTotalBytesRead = 0;
			int nBytesRead = 0;
			int nNoofBytes = 0;
				
			if(nTemp ==-1) 
				return false;
			
			nTotalBytesRead = 5;
			data[0] = (byte)nTemp;
			nNoofBytes = 1;
			nBytesRead = 1;
			int nOffset = 1;
			
			while(nAvail < 5)
			{
				nNoofBytes = annotationStream.read(data,nOffset,nTotalBytesRead-nBytesRead);
				nBytesRead += nNoofBytes;
				nOffset = nBytesRead;
				nAvail = nBytesRead;
			}
			// Bytes 2 to 4 form a big-endian 24-bit value. Example: D3 A8 A8 gives 0xD3A8A8.
			nCheckModca = ((data[2]) & 0xFF) << 16;
			nCheckModca = nCheckModca | (((data[3]) & 0xFF) << 8 );
			nCheckModca = nCheckModca | ((data[4]) & 0xFF);

			if(nCheckModca == MSModcaConstants.BDT)
				return true;
			else return false;
		}
		catch(Exception ee){return false;}
	}

	
    /**
     * Loads every part into a new AnnotationSet. Part 0 is annotationStream, and later parts come
     * from callbacks. A part that fails the check is skipped, leaving its AnnObjects and
     * fileDownLoad entries null.
     */
    public Object loadAnnotationSet(InputStream annotationStream,
			String format, int res, int numOfParts,
			int partNumber) throws MSTAnnotationException {
		try {
			Vector vPageAnnotations = new Vector();
			int i=0;
			InputStream tempPartStream=null;
		
			docObj=new AnnotationSet();
			docObj.AnnObjects =new Object[numOfParts];
			docObj.AnnPartStreams =new InputStream[numOfParts];
			docObj.nNumParts=numOfParts;
			docObj.nAnnotationNumber=partNumber;
			docObj.nResolution=res;
			int nPartTotPages=0;
			int nCurrentPage=0;
			docObj.nTotPagesInFiles=new int[numOfParts];
			docObj.fileDownLoad =new FileDownLoad[numOfParts];
			// A null stream gives an empty set flagged bEmptyStream. That flag makes the next save
			// add a part instead of updating one.
			if(annotationStream==null)
			{
				docObj.pageAnn=new MSAnnotation[0];		  	
				docObj.bEmptyStream=true;
				return docObj;
			} 

			byte[] Header=new byte[5];			
			for(i=0;i<numOfParts;i++)
			{
				if(i==0) 
					tempPartStream=annotationStream;
				else 
					tempPartStream=callbacks.getAnnotationPart(docObj,i);
				docObj.nTotPagesInFiles[i]=nPartTotPages;
					
				if(CheckValidModca(tempPartStream, Header))
				{
					docObj.AnnObjects[i] = new MSModca(tempPartStream, Header);
					docObj.AnnPartStreams[i]=tempPartStream;
					
					MSModca modcaObj=(MSModca)docObj.AnnObjects[i];
					docObj.fileDownLoad[i]=modcaObj.fileDownLoad;
					
					modcaObj.LoadFile(0,0);
					// Each valid part overwrites nMaxPage, so the last one wins.
					docObj.nMaxPage=modcaObj.m_nMaxPage;
					
					if(modcaObj.m_pDocument!=null)
						modcaObj.AddAnnotations(res,nCurrentPage,vPageAnnotations);
					// The next part's pages follow this part's pages.
					nCurrentPage+=modcaObj.m_nMaxPage;
					nPartTotPages=nCurrentPage;
				}
			}
			if(vPageAnnotations.size()>0)
			{
				docObj.pageAnn=new MSAnnotation[vPageAnnotations.size()];
				// Reverses the collected order, placing vector element i at size-1-i. Example:
				// with 3 elements, element 2 goes to slot 0.
				for(i=vPageAnnotations.size()-1;i>=0;i--) {
					docObj.pageAnn[(vPageAnnotations.size())-i-1]=(MSAnnotation)vPageAnnotations.elementAt(i);
				}
			}
			else docObj.pageAnn=new MSAnnotation[0];		  	
		}catch (Exception e) {
			throw new MSTAnnotationException(e.getMessage(), e);
		}
		return docObj;
	}

	/**
	 * Removes the given annotation from the annotation set.
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param newPageAnnotation - the annotation to be removed.
	 */
    public void removeAnnotation(Object hAnnotationSet, MSAnnotation newPageAnnotation) 
			throws MSTAnnotationException {
		MSAnnotation[] pgAnn;
		AnnotationSet doc = null;
		
		try {
			doc = (AnnotationSet) hAnnotationSet;
			MSAnnotation[] pageAnnotations = doc.pageAnn; 
		 
			
			// The annotation must appear exactly once by equals(). If it is absent, the copy
			// overflows the shorter array. If the list is empty, the size is -1. Both cases end in
			// a wrapped exception.
			pgAnn = new MSAnnotation[pageAnnotations.length - 1];
			int index = 0;
			for (int i = 0; i < pageAnnotations.length; i++) {
				if (!pageAnnotations[i].equals(newPageAnnotation))
					pgAnn[index++] = pageAnnotations[i];
			}
			doc.pageAnn = pgAnn;
		} catch (Exception ee) {
			throw new MSTAnnotationException(ee.getMessage(), ee);
		}
	}

	
	/**
	 * Removes the associated annotation set with the document 
	 * 
	 * @param hAnnotationSet
	 *            the handle to the associated annotation set
	 */
	
    public void removeAnnotationSet(Object hAnnotationSet) 
			throws MSTAnnotationException {
	
	    try {
				AnnotationSet doc = (AnnotationSet) hAnnotationSet;
				callbacks.removeAnnotationPart(doc,doc.nAnnotationNumber);
			}catch(Exception e) {
					throw new MSTAnnotationException(e.getMessage(), e);
			}
	}

	/**
	 * Reorders an annotation to a certain location in the annotation list.
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param pageAnnotation - the annotation to be reordered.
	 * @param location - the position to be moved to.
	 */
    public void reorderAnnotation(Object hAnnotationSet, MSAnnotation pageAnnotation, int location)
			throws MSTAnnotationException {
		int nOrgLocation;
		int index;
		MSAnnotation[] pageAnnTemp = null;
		int count = 0;
		
		try {
			
			AnnotationSet doc=(AnnotationSet)hAnnotationSet;
			MSAnnotation[] pageAnnotations = doc.pageAnn;
			pageAnnTemp = new MSAnnotation[pageAnnotations.length];
			count = pageAnnotations.length;
			
			nOrgLocation = 0;
			index = 0;
			// If the annotation is not found, nOrgLocation stays 0 and the item at index 0 is the
			// one moved. location must lie within 0 to length-1.
			for (int i = 0; i < count; i++) {
				if (pageAnnotations[i].equals(pageAnnotation)) {
					nOrgLocation = i;
					break;
				}
			}

			// Example: [a,b,c,d] moving d from 3 to 1 gives [a,d,b,c].
			if (nOrgLocation > location) {	// Move UP Case
				for (int i = nOrgLocation + 1; i < count; i++) {	// Vector Tail Part
					pageAnnTemp[i] = pageAnnotations[i];
				}
				for (int i = location; i < nOrgLocation; i++) {		// Vector the part of Number which are shifted
					pageAnnTemp[i + 1] = pageAnnotations[i];
				}
				for (int i = 0; i < location; i++) {	// Vector Head part
					pageAnnTemp[i] = pageAnnotations[i];
				}
				pageAnnTemp[location] = pageAnnotation;
			} else {	// Move Down case
				for (int i = 0; i < nOrgLocation; i++) {	// Vector Head part
					pageAnnTemp[i] = pageAnnotations[i];
				}
				for (int i = location + 1; i < count; i++) {	// Vector Tail Part
					pageAnnTemp[i] = pageAnnotations[i];
				}
				for (int i = nOrgLocation; i < location; i++) {	// Vector the part of Number which are shifted
					pageAnnTemp[i] = pageAnnotations[i + 1];
				}
				pageAnnTemp[location] = pageAnnotation;
			}
			AnnotationSet tempAnnSet=(AnnotationSet) hAnnotationSet;
			tempAnnSet.pageAnn=pageAnnTemp;
		} catch (Exception ee) {
			throw new MSTAnnotationException(ee.getMessage(), ee);
		}
	}

	/**
	 * Sets the position of the annotation
	 * @param hAnnotationSet - handle to the annotation set associated with the document	
	 * @param annotationPosition- the position of the annotation
	 */
	
    public void setAnnotationPosition(Object hAnnotationSet, int annotationPosition)
	{
		AnnotationSet doc;
		
		try{
			doc = (AnnotationSet) hAnnotationSet;
			// The value is stored as nResolution, which the save methods pass to SaveAnnotations.
			doc.nResolution=annotationPosition;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Saves the annotation set to the file system using callbacks.
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param pageAnnotations - the list of annotations to be saved
	 */
	
    public void saveAnnotationSet(Object hAnnotationSet, MSAnnotation[] pageAnnotations) 
			throws MSTAnnotationException {

		boolean toSave=false;
		
		try {
			AnnotationSet annSet = (AnnotationSet) hAnnotationSet;
			
			// There is something to write when empty sets are allowed or when the list is
			// non-empty.
			if (m_ToSaveEmpty) {
				toSave=true;
			}else if(pageAnnotations.length!=0)
				toSave=true;
			// With no part yet, this adds one and adopts pageAnnotations as the set's list.
			if(annSet.bEmptyStream && toSave) { // Add New Stream case
				annSet.bEmptyStream=false;
				annSet.pageAnn=pageAnnotations;
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				MSAnnotationSave msSave=new MSAnnotationSave(); 
				msSave.SaveAnnotations(pageAnnotations,ostream,annSet.nResolution);
				callbacks.addAnnotationPart(hAnnotationSet,ostream.toByteArray());		
			} else if (toSave) {		
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				MSAnnotationSave msSave=new MSAnnotationSave(); 
				// This branch writes the set's own pageAnn. The argument only decides whether
				// anything is written.
				msSave.SaveAnnotations(annSet.pageAnn,ostream,annSet.nResolution);
				callbacks.updateAnnotationPart(hAnnotationSet,ostream.toByteArray(),annSet.nAnnotationNumber);
			}else if(!annSet.bEmptyStream && pageAnnotations.length==0){
				annSet.bEmptyStream=true;
				callbacks.removeAnnotationPart(hAnnotationSet,annSet.nAnnotationNumber);
				}
			} catch (Exception ee) {
			throw new MSTAnnotationException(ee.getMessage(), ee);
		}
	}

	/**
	 * terminates
	 */
	
    public void terminate() {
	}

	/**
	 * Updates an existing annotation.
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param pageAnnotation - handle to the new updated annotation.
	 * @param index - the position of the annotation to be replaced.
	 */
	
    public void updateAnnotation(Object hAnnotationSet, MSAnnotation pageAnnotation, int index)
			throws MSTAnnotationException {
		try {
			AnnotationSet annset = (AnnotationSet) hAnnotationSet;
			MSAnnotation[] pageAnnotations = annset.pageAnn;
			// Replaces the entry in the set's own array. An index out of range gives a wrapped
			// exception.
			pageAnnotations[index] = pageAnnotation;
		} catch (Exception e) {	
			throw new MSTAnnotationException(e.getMessage(), e);
		}
	}

	/**
	 * Updates the list of annotations associated with the document.
	 * @param hAnnotationSet - handle to the annotation set associated with the document
	 * @param annotations - the updated list of annotations.
	 * @param annotationNumber - the number of the annotation part to be updated.
	 */
    public void updateAnnotationSet(Object hAnnotationSet,
			MSAnnotation[] annotations, int annotationNumber)
			throws MSTAnnotationException {
		
		try {
			AnnotationSet annSet = (AnnotationSet) hAnnotationSet;
			// Always writes, even an empty array. In the update branch pageAnn is left unchanged,
			// and the part number comes from annotationNumber.
			if(annSet.bEmptyStream) {	// Add New Stream case
				annSet.bEmptyStream=false;
				annSet.pageAnn=annotations;
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				MSAnnotationSave msSave=new MSAnnotationSave(); 
				msSave.SaveAnnotations(annotations,ostream,annSet.nResolution);
				callbacks.addAnnotationPart(hAnnotationSet,ostream.toByteArray());	
			} else {		
				ByteArrayOutputStream ostream = new ByteArrayOutputStream();
				MSAnnotationSave msSave=new MSAnnotationSave(); 
				msSave.SaveAnnotations(annotations,ostream,annSet.nResolution);
				callbacks.updateAnnotationPart(hAnnotationSet,ostream.toByteArray(),annotationNumber);
			}
		} catch (Exception ee) {
			throw new MSTAnnotationException(ee.getMessage(), ee);
		}	
	}
}
