/*
 * Declares the operations a pluggable document engine offers: loading and termination, capability
 * queries keyed by MIME type, release of loaded data, and page-level getters and operations.
 * Documents and pages are passed as an untyped Object handle, so each implementation decides what
 * the handle holds and keeps the loaded state behind it.
 */
package com.lanlelio.viewer;

import java.awt.Image;

public interface Pluggable 
{
	// General Functions
    public abstract void initialize();
	public abstract boolean isInitialized();	
	/**
	 * Returns nothing, so the loaded document must be reachable afterwards through the handle
	 * passed in.
	 */
	public abstract void loadDocument (Object abstractoPagePtr, int nDocID);
	public abstract Object loadPage(Object abstractoPagePtr, int nPage);
	public abstract Image getPageImage(Object abstractoPagePtr, int rotateAngle, double scalePercent, boolean isInvert);
	public abstract int getTotalPages(Object abstractoPagePtr);
	public abstract void Terminate();
	
	// Capability Enquiry
   	public abstract boolean canLoadDocument(String szMimeType);   	
   	public abstract boolean canStoreMimetype(String szMimeType);   	
	public abstract boolean canEnhance(Object abstractoPagePtr, String mimeType);
	public abstract boolean canInvert(Object abstractoPagePtr, String mimeType);
	public abstract boolean canPaginate(String mimeType);
	public abstract boolean canProvidePageImage(String mimeType);
	public abstract boolean canRotate(Object abstractoPagePtr, String mimeType);
	public abstract boolean canShowAnnotations(Object abstractoPagePtr, String mimeType);
	public abstract boolean canWriteDocument(String mimeType1, String mimeType2);
	public abstract boolean canWriteDocumentFromPages(String mimeType1, String mimeType2);
	public abstract boolean canWritePage(Object abstractoPagePtr, String mimeType);
		
	// Data Release	functions
	public abstract void dropDocument(Object abstractoPagePtr);
	public abstract void dropPage(Object abstractoPagePtr);	
	
	// Getters
	public abstract float getMaxScale(Object abstractoPagePtr);
	public abstract float getMinScale(Object abstractoPagePtr);
	public abstract String getPageResourceMimeType(Object abstractoPagePtr, String type);	
	public abstract int getImageResolution(Object abstractoPagePtr);
	public abstract byte[] getColorModel(Object abstractoPagePtr);
	public abstract int getColorDepth(Object abstractoPagePtr);	
	/**
	 * Returns a byte buffer for the page after applying the given scale, enhancement, rotation and
	 * inversion.
	 */
	public abstract byte[] getUncompBuf(Object abstractoPagePtr, double scale, boolean nEnhance, int nrotate, boolean isInvert);
	public abstract int getPartNo(Object handle, int pageIndex);
	/**
	 * Takes only a part number and no handle, so an implementation must answer it from state it
	 * keeps itself.
	 */
	public abstract int getPartPageNo(int partNo);
	public abstract int getPageXResolution (Object abstractoPagePtr);
	public abstract int getPageYResolution (Object abstractoPagePtr);
	public abstract byte[] addAnn(Object abstractoPagePtr, byte[] ann, byte[] pageAnnList, double scale, int maxWidth, int maxHeight, int dividend, int numerator, int editAnnInfo);
	     
	public abstract String getPart(Object abstractoPagePtr, int partNo);
	public abstract double getPageHeight(Object abstractoPagePtr);
	public abstract double getPageWidth(Object abstractoPagePtr);
	public abstract void rotatePage(Object abstractoPagePtr, int nRotateDegrees);	
}
