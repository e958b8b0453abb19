package com.lanlelio.viewer.msthealth.dicom;

import java.io.IOException;

/**
 * <p>
 * The <code>CodeStringVR</code> class.
 * </p>
 * 
 *
 */
public class CodeStringVR extends StringVR {

	/**
	 * <p>
	 * Construct an instance of a Code String VR.
	 * </p>
	 * 
	 * @param tag
	 *            The tag associated with the value.
	 */
	public CodeStringVR(ElementTag tag) {
		super(tag);
	}

	/**
	 * <p>
	 * Construct an instance from an input stream.
	 * </p>
	 * 
	 * @param tag
	 *            The tag associated with the value.
	 * @param valueLength
	 *            The length of the value to read in bytes.
	 * @param reader
	 *            The binary stream to read from.
	 * @throws IOException
	 *             An error when reading from the input stream.
	 * @throws DicomException
	 */
	public CodeStringVR(ElementTag tag, long valueLength,
			DicomStreamReader reader) throws IOException, DicomException {
		super(tag, valueLength, reader);
	}

	/**
	 * <p>
	 * Construct an instance from an input stream.
	 * </p>
	 * 
	 * @param tag
	 *            The tag associated with the value.
	 * @param ValueLength
	 *            The length of the value to read in bytes.
	 * @param reader
	 *            The binary stream to read from.
	 * @throws IOException
	 *             An error when reading from the input stream.
	 * @throws DicomException
	 */
	public CodeStringVR(ElementTag tag, Long ValueLength,
			DicomStreamReader reader) throws IOException, DicomException {
		super(tag, ValueLength, reader);
	}

	@Override
	public byte[] getVR() {
		return ValueRepresentation.CS;
	}

}
