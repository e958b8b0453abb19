package com.lanlelio.viewer.msthealth.dicom;

import java.io.IOException;

/**
 * <p>
 * The <code>ApplicationEntityVR</code> class.
 * </p>
 * 
 *
 */
public class ApplicationEntityVR extends StringVR {

	/**
	 * <p>
	 * Construct an instance of an Application Entity VR.
	 * </p>
	 * 
	 * @param tag
	 *            The element's tag.
	 */
	public ApplicationEntityVR(ElementTag tag) {
		super(tag);
	}

	/**
	 * <p>
	 * Construct an instance of an Application Entity VR.
	 * </p>
	 * 
	 * @param tag
	 *            The element's tag.
	 * @param valueLength
	 *            The length of the element's value.
	 * @param reader
	 *            The binary stream to read from.
	 * @throws IOException
	 *             An error when reading from the input stream.
	 * @throws DicomException
	 */
	public ApplicationEntityVR(ElementTag tag, long valueLength,
			DicomStreamReader reader) throws IOException, DicomException {
		super(tag, valueLength, reader);
	}

	/**
	 * <p>
	 * Construct an instance of an Application Entity VR.
	 * </p>
	 * 
	 * @param tag
	 *            The element's tag.
	 * @param valueLength
	 *            The length of the element's value.
	 * @param reader
	 *            The binary stream to read from.
	 * @throws IOException
	 *             An error when reading from the input stream.
	 * @throws DicomException
	 */
	public ApplicationEntityVR(ElementTag tag, Long valueLength,
			DicomStreamReader reader) throws IOException, DicomException {
		super(tag, valueLength, reader);
	}

	@Override
	public byte[] getVR() {
		return ValueRepresentation.AE;
	}

}
