package com.lanlelio.viewer;

import java.awt.Image;
import java.io.FileWriter;

/**
 * <code>Tools</code> class is a Util class for viewer.
 * 
 */
public class Tools {

	/**
	 * This method will be used for demostrating the doc process result.
	 * 
	 * @param img this parameter reprents the image to be demostrated.
	 */
	public static void showImage(Image img) {
		// The ShowImage instance is not kept; only its constructor runs.
		new ShowImage(img);
	}
	/**
	 * This method writes the string that has to be logged to a file .
	 * 
	 * @param LogFileName: name of the file to which Log has to be written 
	 * @param LogString :String to be logged
	 * @param append: whether to append to the file instead of overwriting it
	 */
	public static void toLogFile(String LogFileName, String LogString, boolean append) {
        // A null LogString is written as "null" plus the newline, because string concatenation
        // converts null.
        LogString = LogString + "\n";
        try {
            FileWriter flLog;
            // The file is opened and closed on every call; with append false, each call replaces
            // the whole file.
            flLog = new FileWriter(LogFileName,append);
            try {
                flLog.write(LogString);
            } finally {
                flLog.close();
            }
        } catch(Exception Error) {
            // logging failures are ignored
        }
    }

	/**
	 * This method appends the string that has to be logged 
     * to a file named LogFile.txt.
     */
	public static void toLogFile(String LogString) {
        String LogFileName = "./LogFile.txt";
        // This overload ends lines with \r\n, while the other ends them with \n only.
        LogString = LogString + "\r\n";
        try {
            FileWriter flLog;
            flLog = new FileWriter(LogFileName,true);
            try {
                flLog.write(LogString);
            } finally {
                flLog.close();
            }
        } catch(Exception Error) {
            // logging failures are ignored
        }
    }
}
