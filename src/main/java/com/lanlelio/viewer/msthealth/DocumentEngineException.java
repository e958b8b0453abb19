package com.lanlelio.viewer.msthealth;

import java.io.PrintStream;
import java.io.PrintWriter;

public class DocumentEngineException extends RuntimeException {
	public DocumentEngineException() {

	}

	public DocumentEngineException(String message) {

	}

	public DocumentEngineException(String message, Object errorData) {

	}

	public String name() {

		return null;
	}

	@Override
	public void printStackTrace() {

	}

	@Override
	public void printStackTrace(PrintStream s) {

	}

	@Override
	public void printStackTrace(PrintWriter s) {

	}

	// /////////////////////////////////////////////////////////////////////////
	// OVERRIDDEN METHODS

	public String toString() {
		return null;
	}

	public String getMessage() {

		return null;
	}

	public Object getErrorData() {

		return null;
	}

	// ///////////////////////////////////////////////////////////////////////////////
	// CLASS CONSTANTS

	private static final String copyright = "Licensed Materials - Property of Example Vendor "
			+ "DICOM PLUGIN Edition 1";

	// ///////////////////////////////////////////////////////////////////////////////
	// MEMBER VARIABLES

	private Object _errorData; // Error data to be passed as is.
	private String _message; // exception string message

}
