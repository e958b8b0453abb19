package com.lanlelio.viewer.msthealth.dicom;

import java.io.IOException;

/**
 *<p>
 *The <code>DicomStringCharset</code> class
 *</p>
 */
public abstract class DicomStringCharset extends StringVR {

	/**
	* Construct an instance of a string VR.
	* 
	* @param tag
	* The element's tag.
	*/
	protected DicomStringCharset(ElementTag tag) {
		super(tag);
	}

	/**
	* Construct an instance of a string VR with a specific character set.
	* 
	* @param tag
	* The element's tag.
	* @param specificCharacter
	* Specific Character set for this value.
	*/
	protected DicomStringCharset(ElementTag tag, SpecificCharacterSet specificCharacter) {
		super(tag, specificCharacter);
	}

	/**
	* Construct an instance of a string VR with a specific character set.
	* 
	* @param tag
	* The element's tag.
	* @param valueLength
	* The length of the element's value.
	* @param reader
	* The binary stream to read from.
	* @param specificCharacter
	* Specific Character set for this value.
	* @throws IOException
	* An error reading from the input stream.
	* @throws DicomException
	*/
	protected DicomStringCharset(ElementTag tag, long valueLength,
	DicomStreamReader reader, SpecificCharacterSet specificCharacter)
	throws IOException, DicomException {
		super(tag, valueLength, reader, specificCharacter);
	}

}
