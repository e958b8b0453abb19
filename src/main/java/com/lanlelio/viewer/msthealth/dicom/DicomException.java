package com.lanlelio.viewer.msthealth.dicom;

/**
 * <p>
 * The <code>DicomException</code> class.
 * </p>
 * 
 *
 */
public class DicomException extends Exception {

	/**
	 * 
	 * @param msg
	 *            The exception message.
	 */
	public DicomException(String msg) {
		super(msg);
	}

}
