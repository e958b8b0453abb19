package com.lanlelio.viewer;

import com.lanlelio.viewer.mstech.MSTDocumentEngineCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * <code>ImplementationOfOverlayService</code> class provides the implementation of 
 * MSTDocumentEngineCallbacks, loading forms from files under a base path. 
 * 
 */
public class ImplementationOfOverlayService implements MSTDocumentEngineCallbacks {

        /**
         * The constructor overwrites this value, and getForm and isInsideBase read it.
         */
        public String filePath = System.getProperty("file.separator");

        /**
         * This is the parameterized constructor for this class
         *  @param source is the path of the form to be overlayed     
         */
        public ImplementationOfOverlayService(String source) {
                //Creates an instance of ImplementationOfOverlayService
                filePath = source;
                
        }

        //This method is implemented as required in MSTDocumentEngineCallbacks Interface.
        @Override
        public InputStream getForm(String FormName) {
                if (FormName != null) {
                        try {
                                // This is plain concatenation, so filePath needs a trailing
                                // separator. "/forms/" with "a.ovl" gives "/forms/a.ovl", but
                                // "/forms" gives "/formsa.ovl".
                                File form = new File(filePath + FormName);
                                // A name that resolves outside the base folder, for example
                                // through "..", returns null, the same as a missing file.
                                if (!isInsideBase(form)) {
                                        return null;
                                }
                                return new FileInputStream(form);
                        } catch (FileNotFoundException ex) {
                                
                                return null;
                        }
                } else {
                        return null;
                }
        }

        //The base folder is the folder in which a plain form name placed after filePath ends up.
        private boolean isInsideBase(File form) {
                try {
                        // Appending "_" and taking the parent gives the folder a plain name lands
                        // in: "/forms/" yields "/forms", and "/forms" yields "/".
                        Path baseDir = new File(filePath + "_").getAbsoluteFile().toPath().getParent().normalize();
                        Path target = form.getAbsoluteFile().toPath().normalize();
                        // Path.startsWith compares whole name elements, so "/forms2/x" is not
                        // inside "/forms".
                        return target.startsWith(baseDir);
                } catch (InvalidPathException ex) {
                        return false;
                }
        }
}
