/*
 * Converts a source document into the format named by the destination extension, one file at a
 * time or across whole folders, but only after a host-based licence check passes. main parses the
 * command line and calls convertFile, convertWithDirStructure or convertWithoutDirStructure. The
 * two batch methods call convertFile once per file. convertFile either copies a T_L file straight
 * through or builds a second Converter bound to the open source stream and an overlay callback,
 * then calls convertToPdf on it. convertToPdf picks an engine from the type number read from the
 * file header, loads it, runs the matching loadAndConvert variant and convert (which writes into
 * the fos field), then terminates the engine. Static fields such as filename, isAnnColor and
 * isGrayScaleAnn, and the per-instance counters, carry state between these calls; a second licence
 * reader (isValidLicense) decrypts a bundled XML licence and compares it with hardware details.
 */
package com.lanlelio.viewer.mstech;

import com.lanlelio.viewer.MSEngine;
import com.lanlelio.viewer.ImplementationOfOverlayService;
import com.lanlelio.viewer.msthealth.HealthEngine;
import com.lanlelio.viewer.mstoffice.MSTechGenericEngine;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An instance either drives a batch (no-argument constructor, filling counters and annotation
 * flags from the mode) or performs one conversion (four-argument constructor, holding the streams
 * and the engine for that single document).
 */
public class Converter {

	/**
	 * Output stream that both convert methods write into; set by the constructor or by the
	 * loadAndConvert variants, and closed by convert except where no stream was opened.
	 */
	private FileOutputStream fos;
	/**
	 * Source stream handed to the engine's loadDocument; the convertFile call that opened it also
	 * closes it, in its finally block.
	 */
	private FileInputStream fis;
	/**
	 * Passed to the engine on initialize and assigned to engine.mstEngineCallback just before
	 * writing.
	 */
	private MSTDocumentEngineCallbacks m_engineCallback;
	/**
	 * Static, so it holds the source path of the most recent conversion across all instances;
	 * saveTLFile derives the annotation file path from it.
	 */
	public static String filename;
	private MSTechDocumentEngine engine = null;
	private HealthEngine healthEngine = null;
	private MSTechGenericEngine rtfEngine = null;
	/**
	 * Handle returned by the engine's loadDocument; loadAndConvert casts it to Document to attach
	 * annotation streams and the output base name.
	 */
	private Object hDocument = null;
	public static String overlayName;
	private String engineClassName;
	private String destinationFilename;
	private boolean saveAnnotation;
	/**
	 * Static: the assignment through this.isAnnColor in convertToPdf changes it for every
	 * instance.
	 */
	public static boolean isAnnColor = false;
	/**
	 * Name of a file under the APPDATA folder; checkLicence fails while that file exists.
	 */
	static String licenceFileName = "c301e234-4450-44d7-b7ae-cd20f86bb48e";
	/**
	 * Directory entries collected by convertWithDirStructure; nothing here clears it, so entries
	 * from an earlier call on the same instance are walked again on the next call.
	 */
	Vector fileName = new Vector();
	/**
	 * Destination extension with its leading dot, set by convertWithDirStructure and read again by
	 * convertSubFolder when it names outputs.
	 */
	String extension;
	/**
	 * These four flags are set from the mode string in convertWithDirStructure and read by
	 * convertSubFolder, which takes only the first two as parameters.
	 */
	boolean withAnnotation = false;
	boolean withExportedAnnotation = false;
	boolean saveAnnotationTL = false;
	boolean forceConvert = false;
	String sourceFile;
	String destinationFile;
	/**
	 * When true, a pdf source with a pdf target is copied unchanged in the tree walk instead of
	 * being converted.
	 */
	boolean excludeAnnotation;
	/**
	 * Static; passed to the main engine's writeDocument for non-pdf targets.
	 */
	public static boolean isGrayScaleAnn = false;
	/**
	 * Incremented once per file whose convertFile call returns, and reset to zero by the batch
	 * methods after they copy it into their result.
	 */
	int totalConverted;
	int totalFailed;
	long[] converInfo ;
	/**
	 * Whole seconds: the millisecond difference is integer-divided by 1000, so 2500 ms gives 2.
	 */
	long elapsedSeconds;

	public Converter() {
	}

	/**
	 * The start. Annotation modes as convertWithDirStructure reads them: 1 burns annotations in
	 * grayscale, 2 in colour, 3 saves the T_L files beside the output, 4 (the default) leaves them out.
	 * <pre>
	 * Converter SOURCE DESTINATION [MODE]                                  one file
	 * Converter -tree SOURCE_DIR DEST_DIR DEST_EXT [MODE]                  keeps the sub-folders
	 * Converter -flat SOURCE_DIR DEST_DIR SOURCE_EXTS DEST_EXTS [MODE]     comma lists, one folder
	 * </pre>
	 */
	public static void main(String[] args) throws Exception {
		// This instance serves only for the licence check and the batch methods; single-file
		// conversions create their own Converter inside convertFile.
		Converter converter = new Converter();
		boolean licensed;
		// Any exception from checkLicence, for example when the local host name cannot be
		// resolved, is treated the same as a failed licence.
		try {
			licensed = converter.checkLicence();
		} catch (Exception e) {
			licensed = false;
		}
		if (!licensed) {
			System.out.println("Not a valid License");
			return;
		}
		long[] counts;
		// Tree mode needs at least four arguments and falls back to mode 4 when the fifth is
		// absent; for example "-tree in out pdf" converts without annotations.
		if (args.length >= 4 && args[0].equals("-tree")) {
			String mode = args.length > 4 ? args[4] : "4";
			// The boolean arguments mirror the mode, and the source extension is passed empty;
			// convertWithDirStructure sets its annotation flags again from the mode string itself.
			counts = converter.convertWithDirStructure(new File(args[1]).getAbsolutePath(), new File(args[2]).getAbsolutePath(), "", args[3], mode.equals("1") || mode.equals("2"), mode.equals("3"), mode.equals("4"), mode.equals("2"), mode);
		} else if (args.length >= 5 && args[0].equals("-flat")) {
			String mode = args.length > 5 ? args[5] : "4";
			// The fourth and fifth arguments are comma lists that convertWithoutDirStructure
			// splits, so "tif,pdf" and "pdf,tiff" are both valid.
			counts = converter.convertWithoutDirStructure(new File(args[1]).getAbsolutePath(), new File(args[2]).getAbsolutePath(), args[3], args[4], mode.equals("1") || mode.equals("2"), mode.equals("3"), mode.equals("4"), mode.equals("2"), mode);
		} else if (args.length >= 2) {
			String mode = args.length > 2 ? args[2] : "4";
			// In single-file mode convertFile never reads the mode, so the grayscale flag is set
			// here on the static field before the call; burn is passed for both annotation
			// arguments.
			boolean burn = mode.equals("1") || mode.equals("2");
			isGrayScaleAnn = mode.equals("1");
			converter.convertFile(new File(args[0]).getAbsolutePath(), new File(args[1]).getAbsolutePath(), burn, burn, mode.equals("3"), false, mode.equals("2"));
			// Returns before the summary line, because convertFile reports no counts.
			return;
		} else {
			System.out.println("Converter SOURCE DESTINATION [MODE] | -tree SOURCE_DIR DEST_DIR DEST_EXT [MODE] | -flat SOURCE_DIR DEST_DIR SOURCE_EXTS DEST_EXTS [MODE]");
			return;
		}
		// counts holds files converted, files failed and elapsed seconds, in that order.
		System.out.println("converted " + counts[0] + ", failed " + counts[1] + ", " + counts[2] + " s");
	}
	static int pageCount =0;
	/**
	 * Set to true by convertFile once its licence check passes; nothing shown here resets it.
	 */
	static boolean isConversionGoingOn = false;
	/**
	 * Binds one document conversion to its streams and callback; the last argument is not stored.
	 */
	public Converter(FileInputStream fis, FileOutputStream fos,  MSTDocumentEngineCallbacks engineCallback, boolean frame) throws Exception
	{
		this.fis = fis;
		this.fos = fos;
		this.m_engineCallback = engineCallback;
	}

	//ceck the time validity of the license
	private boolean isInValidityPeriod() throws FileNotFoundException, IOException, ClassNotFoundException{
		// Reads a serialized Date from a classpath resource and accepts it only while the clock is
		// neither past the allowed span nor earlier than that date.
		boolean flag = false;
		long currentTime =  System.currentTimeMillis();
		long deliverTime = 0;
		URL url = this.getClass().getClassLoader().getResource("com/config.properties");
		InputStream fin = url.openStream();
		ObjectInputStream objStream = new ObjectInputStream(fin);
		Date givenTime = (Date)(objStream.readObject());
		deliverTime = givenTime.getTime();
		// Milliseconds, compared directly with the gap between now and the stored date; a date
		// 1000 ms old gives a gap of 1000, well under the limit.
		long trialPeriod = 2592000000L;
		boolean isTimeOut = (currentTime - deliverTime) > trialPeriod;
		// A current time earlier than the stored date also fails the check.
		boolean heChangedIt = (currentTime < deliverTime);
		return !isTimeOut && !heChangedIt ;
	}

	private void showMessageAndExit(String msg) throws Exception{
		// Prints the message and ends the JVM with status 0.
		System.out.println(msg);
		System.exit(0);
	}
	/**
	 * Despite the name, the output format follows the destination extension; convert decides
	 * between PDF and other writers from it.
	 */
	public void convertToPdf(String source, String destination,boolean isann, boolean withExportedAnnotation,  boolean saveAnnotation,boolean forceConvert,boolean isAnnColor) throws Exception{
		try {
			if (! checkLicence()) {
				System.out.println("Not a valid License");
				return;
			}           
		} catch (Exception ioXcp) {
			throw ioXcp;
		}
		// Stored in the static field so that saveTLFile and other instances see the current
		// source.
		filename = source;
		destinationFilename = destination;
		this.saveAnnotation = saveAnnotation;
		// isAnnColor is static, so this assignment affects every Converter, including the batch
		// driver.
		this.isAnnColor = isAnnColor;

		// getFileType reopens the source for each test, so a file may be read up to three times to
		// choose a branch.
		if(getFileType(source) == 101)
		{
			// Type 101 goes to the health engine, which is created without initialize and writes
			// through the String-tagged convert.
			loadHealthEngine();
			loadAndConvert(source,destination,isann,withExportedAnnotation, "HealthEngine");
			terminateHealthEngine();
		}
		else if(getFileType(source) == 9)
		{
			// Type 9 goes to the generic engine, which loads the file as text/rtf and can write
			// tiff, bmp, jpeg, gif, mda or pdf.
			loadGenericEngine();
			loadAndConverttoTiff(source,destination,isann,withExportedAnnotation, "rtf");
			terminateRtfEngine();
		}
		else if(getFileType(source) == 111)
		{
			// files of this type are skipped
		}
		else 
		{
			// Every other type, including 0 when the header could not be read, goes to the main
			// engine; loadAndConvert then rejects types outside its list.
			loadEngine();

			try {
				loadAndConvert(source,destination,isann,withExportedAnnotation,forceConvert);
			} finally {
				// Terminating in finally releases the engine even when loading or writing throws.
				terminateEngine();
			}
		}
	}

	/**
	 * Entry point for one file: opens the source, then either copies a T_L file or delegates to a
	 * fresh Converter, and always closes the source stream afterwards.
	 */
	public void convertFile(String source, String destination,boolean isann, boolean withExportedAnnotation,  boolean saveAnnotation,boolean forceConvert,boolean isAnnColor) throws Exception{
		try {
			if (! checkLicence()) {
				System.out.println("Not a valid License");
				return;
			}   
			// Set only after the licence check passes; a failed check returns without touching it.
			isConversionGoingOn = true;
		} catch (Exception ioXcp) {
			throw ioXcp;
		}

		FileInputStream fis = new FileInputStream(source);
		try {
		// The destination extension is the text after the last dot; "out/report.pdf" gives "pdf",
		// and a name without a dot yields the whole string.
		int ind = destination.lastIndexOf(".");
		String destext = destination.substring(ind + 1, destination.length());
		// A T_L source that is being converted with annotations into PDF is copied byte for byte
		// to the destination rather than rendered.
		if(source.substring(source.lastIndexOf(".")+1).equalsIgnoreCase("t_l") && isann && destext.equalsIgnoreCase("pdf") )
		{		
			// The byte array is sized from available(), and the whole file is read with a single
			// read call.
			int len = fis.available();
			byte [] data = new byte[len];  
			fis.read(data, 0, len);
			fis.available();
			// The destination is created or overwritten.
			FileOutputStream  	fos = new FileOutputStream(new File(destination));
			fos.write(data);
			fos.close();
		}
		else
		{
			MSTDocumentEngineCallbacks callback ;
			// Left null here; loadAndConvert on the new Converter opens the real output stream
			// from the destination path.
			FileOutputStream fos = null;
			System.out.println("destination"+destination);
			// The callback receives the source's directory with a trailing separator. A source
			// path without a separator makes substring throw, so main hands on absolute paths.
			callback = new ImplementationOfOverlayService((source.substring(0, source.lastIndexOf(System.getProperty("file.separator")))) + System.getProperty("file.separator"));
			// A new Converter per file gives each conversion its own engine and document handle,
			// while sharing the static fields.
			Converter conv = new Converter(fis, fos, callback, false);

			conv.convertToPdf(source, destination, isann, withExportedAnnotation, saveAnnotation,forceConvert,isAnnColor);
		}
		} finally {
			fis.close();
		}
	}

	/**
	 * Same dispatch as the seven-argument overload but with no licence check, no change to
	 * isAnnColor, and no skipped type 111, which falls to the main engine here.
	 */
	public void convertToPdf(String source, String destination,boolean isann, boolean withExportedAnnotation, boolean saveAnnotation,boolean forceConvert) throws Exception{
		filename = source;
		destinationFilename = destination;
		this.saveAnnotation = saveAnnotation;
		if(getFileType(source)==101)
		{
			loadHealthEngine();
			loadAndConvert(source,destination,isann,withExportedAnnotation, "HealthEngine");
			terminateHealthEngine();
		}
		else if(getFileType(source)==9)
		{
			loadGenericEngine();
			loadAndConverttoTiff(source,destination,isann,withExportedAnnotation, "rtf");
			terminateRtfEngine();
		}
		else 
		{
			loadEngine();
			try {
				loadAndConvert(source,destination,isann,withExportedAnnotation,forceConvert);
			} finally {
				terminateEngine();
			}
		}
	}

	/**
	 * Returns the type number from the file header, or 0 when opening or reading fails, for
	 * example when the file is missing.
	 */
	private int getFileType(String filename){

		//read the first 10 byte which will identify the file type
		int fileType = 0;
		try {

			// The header buffer holds ten bytes, the amount MSEngine.GetFileType is given to fill.
			byte header[] = new byte[10];
			FileInputStream fin = new FileInputStream(filename);
			fileType = MSEngine.GetFileType(fin, header);
			fin.close();
		} catch (Exception e) {
		}
		return fileType;
	}


	/**
	 * Must run before the boolean loadAndConvert, which calls engine directly; initialize receives
	 * the callback and an empty Properties.
	 */
	private void loadEngine() throws Exception{

		engineClassName = new String("com.ibm.mm.viewer.mstech.CMBMSTechDocumentEngine");
		engine = new MSTechDocumentEngine();
		engine.initialize(m_engineCallback, new java.util.Properties());
	}
	/**
	 * Unlike loadEngine, the health engine receives no initialize call or callback.
	 */
	private void loadHealthEngine() throws Exception{

		engineClassName = new String("com.lanlelio.viewer.MSTDocumentEngine");
		healthEngine = new HealthEngine();
	}
	private void loadGenericEngine() throws Exception{

		rtfEngine = new MSTechGenericEngine();
	}


	/**
	 * Assumes loadEngine ran first; the return value is always true.
	 */
	public boolean terminateEngine() throws Exception
	{
		engine.terminate();
		return true;

	}
	public boolean terminateHealthEngine() throws Exception
	{
		healthEngine.terminate();
		return true;
	}
	public boolean terminateRtfEngine() throws Exception
	{
		rtfEngine.terminate();
		return true;
	}

	/**
	 * Read only by loadAndConvert, which attaches it to the first page for msg and eml formats.
	 */
	MSAttachment attach = null;

	/**
	 * Runs the main engine for one file: finds an annotation side file, loads the document, checks
	 * the type list, opens the output, writes and drops the document; any exception is printed and
	 * rethrown.
	 */
	private void loadAndConvert(String source, String destination, boolean isann, boolean withExportedAnnotation, boolean forceConvert) throws Exception
	{

		try {
			System.out.println("loadAndConvert Enter");
			InputStream annInStream = null;
			InputStream annJSONInStream = null;

			filename = source;

			// The source extension, after the last dot, is passed to loadDocument as the format
			// hint.
			int index = filename.lastIndexOf(".");

			source = filename;
			String extension = filename.substring(index + 1, filename.length());
			String format = "";


			// ind also trims the destination for the document's fileName, so a destination without
			// a dot makes substring(0, -1) throw and the file counts as failed.
			int ind = destination.lastIndexOf(".");
			String destext = destination.substring(ind + 1, destination.length());

			if (isann) {


				// A JSON file beside the source wins; for /in/a.tif the code first tries
				// /in/a.json.
				File annFile = new File(source.substring(0, source.lastIndexOf(".")) + ".json");
				if(annFile.exists()) {
					
					annJSONInStream = new FileInputStream(annFile);  
				}
				
				annFile = null;
				
				if(annJSONInStream == null) {
					
					// Only without JSON is /in/a.T_L tried, and on a case-sensitive file system
					// the suffix must match that case.
					annFile = new File(source.substring(0, source.lastIndexOf(".")) + ".T_L");
					if(annFile.exists()) {	
						annInStream = new FileInputStream(annFile);	            	

					}
					annFile = null;
				}				
			}

			// The type is read again from disk rather than reused from convertToPdf.
			int fileType = getFileType(source);					
			// The engine consumes fis; only the T_L stream is passed here, while the JSON stream
			// is attached to the document after loading.
			hDocument = engine.loadDocument(fis, 1, extension, annInStream, null);
			((Document)hDocument).annJSONPartStream = annJSONInStream;
			((Document)hDocument).fileName = destination.substring(0,ind);
			// The T_L stream is closed as soon as loadDocument returns; the JSON stream is not
			// closed here and stays attached to the document.
			if(annInStream != null )    
				annInStream.close();
			// The document is written only for listed type numbers or an HTML or eml extension;
			// anything else ends in "File format Not Supported".
			if (fileType == 1 ||
					fileType == 121 ||
					fileType == 2 ||
					fileType == 3 ||
					fileType == 4 ||
					fileType == 5 ||
					fileType == 6 ||
					fileType == 7 ||
					fileType == 8 ||
					fileType == 9 ||
					fileType == 10 ||
					fileType == 101 ||
					fileType == 11 ||
					fileType == 12 ||
					fileType == 14 ||
					fileType == 16 ||
					fileType == 121 ||
					extension.equalsIgnoreCase("HTML") ||
					extension.equalsIgnoreCase("eml")
					) {
				// No output stream is opened for jpeg or bmp targets, so fos keeps its earlier
				// value, which is null when reached through convertFile.
				if (! (destext.equalsIgnoreCase("jpeg") || destext.equalsIgnoreCase("bmp"))) {
					fos = new FileOutputStream(destination);
				}
				if(attach!=null && (format.equals("msg") || format.equals("eml")) ) {
					((Document)hDocument).annPartStream = new ByteArrayInputStream(attach.getData());
					// Polls every 10 ms until the engine has produced at least one page, then
					// hands the attachment to page 0.
					while(((Document)hDocument).pages.size() ==0) {
						Thread.sleep(10);
					}
					((Page)((Document)hDocument).pages.elementAt(0)).m_pAnn  = attach;
				}
				// The page count is requested before convert and its value is not kept.
				engine.getNumberOfPages(hDocument);
				// convert closes fos, except for jpeg and bmp targets.
				convert(hDocument,destext, withExportedAnnotation,  forceConvert);
				if(engine!=null)
				{
					// Reached only after a successful convert; an exception skips dropDocument and
					// goes to the catch below.
					engine.dropDocument(hDocument);
				}


			} else {
				throw new Exception("File format Not Supported");
			}

		}catch (Exception e) {
			// The trace is printed and the same exception rethrown, so the batch methods count the
			// file as failed.
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Walks the top level of src; each file is written into dest as its full name plus the
	 * destination extension, each subfolder is mirrored through convertSubFolder, and the result
	 * is {converted, failed, seconds}.
	 */
	public long[] convertWithDirStructure(String src, String dest,String srcExt, String destExt, boolean burnAnnotation,boolean savaAnnotation,boolean excludeAnnotation,boolean isAnnColor,String annotationInfo)
	{
		long time1 = System.currentTimeMillis();
		long[] converInfo = new long[3];
		try {
			// Stored with a leading dot so names can simply be appended, as in a.tif + .pdf giving
			// a.tif.pdf.
			extension = "."+destExt;
			this.excludeAnnotation = excludeAnnotation;

			if (annotationInfo.equalsIgnoreCase("1")) {
				// Mode 1 burns annotations and sets the static grayscale flag, which the main
				// engine's writeDocument receives.
				withAnnotation = true;
				withExportedAnnotation = true;
				// isAnnColor here is the parameter, not the static field; it is the value later
				// passed to convertFile.
				isAnnColor = false;
				this.withAnnotation = true;
				this.withExportedAnnotation = true;
				this.saveAnnotationTL = false;
				this.forceConvert = false;
				isAnnColor = false;
				isGrayScaleAnn = true;

			}

			else if (annotationInfo.equalsIgnoreCase("2")) {
				// Mode 2 burns annotations in colour with grayscale off.
				withAnnotation = true;
				withExportedAnnotation = true;
				isAnnColor = true;
				this.withAnnotation = true;
				this.withExportedAnnotation = true;
				this.saveAnnotationTL = false;
				this.forceConvert = false;
				isAnnColor = true;
				isGrayScaleAnn = false;

			}

			else if (annotationInfo.equalsIgnoreCase("3")) {
				// Mode 3 turns annotations off in the output and instead copies T_L files beside
				// each output.
				withAnnotation = false;
				withExportedAnnotation = false;
				isAnnColor = false;
				this.withAnnotation = false;
				this.withExportedAnnotation = false;
				this.saveAnnotationTL = true;
				this.forceConvert = false;
				isAnnColor = false;
				isGrayScaleAnn = false;

			}

			else if (annotationInfo.equalsIgnoreCase("4")) {
				// Mode 4 turns everything off; any other mode string leaves the flags as earlier
				// calls left them.
				withAnnotation = false;
				withExportedAnnotation = false;
				isAnnColor = false;
				this.withAnnotation = false;
				this.withExportedAnnotation = false;
				this.saveAnnotationTL = false;
				this.forceConvert = false;
				isAnnColor = false;
				isGrayScaleAnn = false;

			}

			// src may be a single file or a directory; the else branch below handles the single
			// file.
			File file = new File(src);

			if(file.isDirectory()){        

				// If listFiles returns null, the loop throws and the outer catch still returns the
				// counts gathered so far.
				File[] fileArray = new File(src).listFiles();      

				for (int i = 0; i < fileArray.length; i++) {                    
					fileName.add(fileArray[i]);                
				}                  
				// Loops over the field vector, which may still hold entries from earlier calls on
				// this instance.
				for(int i=0; i < fileName.size(); i++){
					// Any exception for one entry skips it without counting it as converted or
					// failed.
					try{
						if(((File)fileName.get(i)).isFile() ){

							String destination = null;
							String copyFilePath = null;                          

							String currentFileName = ((File)fileName.get(i)).getAbsolutePath();
							// ext keeps its dot; a file name with no dot makes substring(-1)
							// throw, so such a file is skipped by the catch below.
							int mid = currentFileName.lastIndexOf(".");
							String ext = currentFileName.substring(mid);

							// Companion annotation path: the source without its extension plus
							// ".T_L".
							File annFile = new File(currentFileName.substring(0,currentFileName.lastIndexOf(".")) + ".T_L");

							// Desktop metadata files are never converted.
							if(ext.equalsIgnoreCase(".db") || ext.equalsIgnoreCase(".DS_Store")){
								continue;
							}



							if(ext.equalsIgnoreCase(".t_l"))
								continue;

							//saves annotation 
							if(annFile.exists() && savaAnnotation){

								String name = ((File)fileName.get(i)).getName();           

								copyFilePath = dest + System.getProperty("file.separator") + name + ".t_l";
								copyfile(annFile.getAbsolutePath(), copyFilePath);		
							}
							if(ext.equalsIgnoreCase(".t_l"))
								continue;

							// JSON annotation files are inputs for their document, not documents
							// themselves.
							if(ext.equalsIgnoreCase(".json"))
								continue;
							
							if(ext.equalsIgnoreCase(".t_l"))
								continue;

							if(ext.equalsIgnoreCase(".json"))
								continue;
							
							int index = ((File)fileName.get(i)).getName().lastIndexOf('.');

							if (index != -1) {

							if(( ((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(".") + 1)).equalsIgnoreCase("t_l"))
								destination = dest + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + ".t_l" ;
							else
								destination = dest + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + extension;

							// A pdf going to pdf while saving T_L or excluding annotations is
							// copied unchanged and is not counted.
							if (ext.equalsIgnoreCase(".pdf") && extension.equalsIgnoreCase(".pdf")&& (savaAnnotation || excludeAnnotation )) {
								String pdfDestination = dest + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + extension;
								copyfile(new String(((File)fileName.get(i)).getAbsolutePath()), pdfDestination );
								//saves t-l if saveAnnotation is true
								if (savaAnnotation) {
									String pdfFileName = ((File)fileName.get(i)).getName().substring(0,((File)fileName.get(i)).getName().lastIndexOf("."));
									pdfFileName = pdfFileName+".t_l";
									int index1 =  src.lastIndexOf("\\");
									String path = src.substring(0, index1);
									path = path + System.getProperty("file.separator") + fileName;            	
									File annFile1 = new File(path);
									if (annFile1.exists()) {
										((File)fileName.get(i)).getName();           
										String destination1 = dest + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + ".t_l" ;
										copyfile(annFile.getAbsolutePath(), destination1);			
									}
								}

							} else {
								// The conversion runs with the mode flags; any exception counts
								// one failure and the walk goes on.
								try {

									convertFile(""+((File)fileName.get(i)), destination, withAnnotation, withExportedAnnotation,
											saveAnnotationTL,forceConvert,isAnnColor);

									// totalConverted counts successes and totalFailed counts
									// failures. Both are reset before returning.
									totalConverted++;
								} catch (Exception e) {
									totalFailed++;

								}
							}
							} else {
								String fName = new String(((File)fileName.get(i)).getAbsolutePath());
								int inputlen = src.length();
								String relativePath = fName.substring(inputlen);
								if (new File(fName).isDirectory()){
									String direc1 = dest + relativePath;
									(new File(direc1)).mkdir();
									convertSubFolder(withAnnotation, withExportedAnnotation, fName, direc1);
								}
							}
						} else {
							
							String destination = null;                   
							String sourceFileName = new String(((File)fileName.get(i)).getName());
							// The relative part is the path with src stripped; with src /in and
							// entry /in/sub it is /sub, mirrored as dest/sub.
							String fName = new String(((File)fileName.get(i)).getAbsolutePath());
							int inputlen = src.length();
							String relativePath = fName.substring(inputlen);
							if (new File(fName).isDirectory()) {
								// mkdir creates one level, so dest itself must already exist for
								// the mirror folder to appear.
								String direc1 = dest + relativePath;
								(new File(direc1)).mkdir();
								convertSubFolder(withAnnotation, withExportedAnnotation, fName, direc1);

							} else {
								if(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(".") + 1).equalsIgnoreCase("t_l")) {
									destination = dest + System.getProperty("file.separator") + sourceFileName + ".t_l";
								} else {
									String currentFileName = ((File)fileName.get(i)).getAbsolutePath();
									int mid = currentFileName.lastIndexOf(".");
									String ext = currentFileName.substring(mid);
									destination = dest + System.getProperty("file.separator") + sourceFileName + ext;

								}															
							}
						}
					} catch(Exception e){
						// An entry that throws is skipped and the walk continues with the next
						// entry.
						continue;
					}                
				}  
			}else{
				try{
					// A single source file goes inside dest when dest is a directory; otherwise
					// dest itself plus the extension names the output.
					if(new File(dest).isDirectory()){
						int index = src.lastIndexOf('.');
						if (index == -1) {
							String destination = dest + System.getProperty("file.separator") + new String(src.substring(src.lastIndexOf(System.getProperty("file.separator"))+1, src.length())) + extension;

							try{
								convertFile(src, destination, withAnnotation, withExportedAnnotation,
										saveAnnotationTL,forceConvert , isAnnColor);
								totalConverted++;
							}catch(Exception ex){
								totalFailed++;

							}

						}else{
							// With src /in/a.tif, dest /out and extension .pdf, the output is
							// /out/a.tif.pdf.
							String destination = dest + System.getProperty("file.separator") + new String(src.substring(src.lastIndexOf(System.getProperty("file.separator"))+1)) + extension;

							try{
								convertFile(src, destination, withAnnotation, withExportedAnnotation,
										saveAnnotationTL,forceConvert,isAnnColor);
								totalConverted++;
							}catch(Exception ex){
								totalFailed++;

							}
						}
					} else {
						// With dest /out/b, which is not a directory, the output is /out/b.pdf.
						String destination = dest + extension;
						try {
							convertFile(src, destination, withAnnotation, withExportedAnnotation,
									saveAnnotationTL,forceConvert,isAnnColor);
							totalConverted++;
						}catch(Exception ex){
							totalFailed++;
						}
					}	
				}catch(Exception e){
				}
			}
			long time2 = System.currentTimeMillis();
			// The counters are copied before being cleared, so the next batch call on this
			// instance starts from zero.
			converInfo[0] = totalConverted;
			converInfo[1] = totalFailed;
			elapsedSeconds = (time2-time1)/1000;
			converInfo[2] = elapsedSeconds;

			totalConverted = 0;
			totalFailed = 0;

		}catch(Exception e){
			// A failure outside the per-file handlers still returns what was counted up to that
			// point.
			try {
				long time2 = System.currentTimeMillis();
				converInfo[0] = totalConverted;
				converInfo[1] = totalFailed;
				elapsedSeconds = (time2-time1)/1000;
				converInfo[2] = elapsedSeconds;

				totalConverted = 0;
				totalFailed = 0;
				return   converInfo ;
			} catch (Exception e1) {
			}
		}
		totalConverted = 0;
		totalFailed = 0;
		return converInfo ;
	}
	
	/**
	 * Recursive worker for convertWithDirStructure: same naming and copy rules, but it uses its
	 * own local entry list, reads saveAnnotationTL, forceConvert and isAnnColor from fields, and
	 * adds to the shared counters.
	 */
	public void convertSubFolder(boolean withAnnotation, boolean withExportedAnnotation,
                String sourceFile, String direc) throws Exception {

        Vector fileName = new Vector();
        File file = new File(sourceFile);
 		int index = 0;
        if (file.isDirectory()) {
            String src = (sourceFile) + System.getProperty("file.separator") ;
            File[] fileArray = new File((sourceFile)).listFiles();
            for (int i = 0; i < fileArray.length; i++) {

                fileName.add(fileArray[i]);

            }



            // Each entry is handled in its own try, so one failure does not stop the folder.
            for (int i = 0; i < fileName.size(); i++) {

                try {
                	if(((File)fileName.get(i)).isFile() ){
                		String annCopyPath = null;

                		String currentFileName = ((File)fileName.get(i)).getAbsolutePath();
                		int mid = currentFileName.lastIndexOf(".");
                		String ext = currentFileName.substring(mid);

                		File annFile = new File(currentFileName.substring(0,currentFileName.lastIndexOf(".")) + ".T_L");

                		if(ext.equalsIgnoreCase(".db") || ext.equalsIgnoreCase(".DS_Store")){
                			continue;
                		}
                		// Mode 3 copies a companion T_L beside the output, as in the top-level
                		// walk.
                		if((!ext.equalsIgnoreCase(".t_l")) && annFile.exists() && saveAnnotationTL){
                			String name = ((File)fileName.get(i)).getName();           
                			annCopyPath = direc + System.getProperty("file.separator") + name + ".t_l";
                			copyfile(annFile.getAbsolutePath(), annCopyPath); 
                		}
                		// Ordinary files always pass this filter. A .json file passes when
                		// saveAnnotationTL is false and either annotation flag is set, as in modes
                		// 1 and 2. A .t_l file passes only when the two annotation flags differ,
                		// which modes 1 to 4 never produce.
                		if(((!ext.equalsIgnoreCase(".t_l") && !ext.equalsIgnoreCase(".json")) || !saveAnnotationTL)
                				&& ((!ext.equalsIgnoreCase(".t_l") && !ext.equalsIgnoreCase(".t_l")) || !withAnnotation || !withExportedAnnotation)
                				&& ((!ext.equalsIgnoreCase(".t_l") && !ext.equalsIgnoreCase(".json")) || withAnnotation || withExportedAnnotation)) {

                			index = ((File)fileName.get(i)).getName().lastIndexOf('.');
                			if (index != -1) {

                				String destination = null;
                				// Outputs are named as at the top level: direc plus the full
                				// source name plus the extension.
                				if(( ((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(".") + 1)).equalsIgnoreCase("t_l"))
                					destination = direc + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + ".t_l" ;
                				else
                					destination = direc + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + extension;
                				// As at the top level, a pdf going to pdf while saving T_L or
                				// excluding annotations is copied, not converted.
                				if (ext.equalsIgnoreCase(".pdf") && extension.equalsIgnoreCase(".pdf")&& (saveAnnotationTL || excludeAnnotation )) {
                					String pdfDestination = direc + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + extension;
                					copyfile(new String(((File)fileName.get(i)).getAbsolutePath()), pdfDestination );
                					if (saveAnnotationTL) {
                						String pdfFileName = ((File)fileName.get(i)).getName().substring(0,((File)fileName.get(i)).getName().lastIndexOf("."));
          
                						pdfFileName = pdfFileName+".t_l";
                						int index1 =  sourceFile.lastIndexOf("\\");
                						String path = sourceFile.substring(0, index1);
                						path = path + System.getProperty("file.separator") + fileName;            	
                						File annFile1 = new File(path);
                						if (annFile1.exists()) {
                							((File)fileName.get(i)).getName();           
                							String destination1 = direc + System.getProperty("file.separator") + new String(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(System.getProperty("file.separator"))+1)) + ".t_l" ;
                							copyfile(annFile.getAbsolutePath(), destination1);			
                						}
                					}        	
                				} else {
                					try {
                						
                						// Success and failure feed the same counters that
                						// convertWithDirStructure reports.
                						convertFile(""+((File)fileName.get(i)), destination, withAnnotation, withExportedAnnotation,
        										saveAnnotationTL,forceConvert,isAnnColor);
                						
                						totalConverted++;
                					} catch (Exception e) {
                						totalFailed++;
                						
                					}
                				}


                			}

                		}
                	} else {
                		String destination = null;                   
                		String sourceFileName = new String(((File)fileName.get(i)).getName());
                		String fName = new String(((File)fileName.get(i)).getAbsolutePath());
                		int inputlen = sourceFile.length();
                		// The relative part is measured against this folder, so /in/sub/deeper
                		// under /out/sub becomes /out/sub/deeper.
                		String relativePath = fName.substring(inputlen);
                		if (new File(fName).isDirectory()) {
                			// The recursion continues with the same annotation flags.
                			String direc1 = direc + relativePath;
                			(new File(direc1)).mkdir();
                			convertSubFolder(withAnnotation, withExportedAnnotation, fName, direc1);
                		} else {
                			if(((File)fileName.get(i)).getName().substring(((File)fileName.get(i)).getName().lastIndexOf(".") + 1).equalsIgnoreCase("t_l")) {
                				destination = destinationFile + System.getProperty("file.separator") + sourceFileName + ".t_l";
                			} else {
                				destination = destinationFile + System.getProperty("file.separator") + sourceFileName + extension;
                			}	
                			try {
                				convertFile("" + ((File)fileName.get(i)), destination, withAnnotation, withExportedAnnotation,
                						saveAnnotationTL, forceConvert, isAnnColor);
                				totalConverted++;
                			} catch (Exception e) {
                				totalFailed++;
                			}
                		}	

                	}


                } catch (Exception e) {
                }

            }
        } else {
            try {


                if(new File(destinationFile).isDirectory()){
                	int dotIndex = sourceFile.lastIndexOf('.');
                	if (dotIndex == -1) {
                		String destination = destinationFile + System.getProperty("file.separator") + new String(sourceFile.substring(sourceFile.lastIndexOf(System.getProperty("file.separator"))+1, sourceFile.length())) + extension;

                		try{
                			convertFile(sourceFile, destination, withAnnotation, withExportedAnnotation,
        							saveAnnotationTL,forceConvert,isAnnColor);
                			totalConverted++;
                		}catch(Exception ex){
                			totalFailed++;
                		}

                	}else{
                		// Unlike the other paths, this one drops the source extension, so a.tif
                		// becomes a.pdf.
                		String destination = destinationFile + System.getProperty("file.separator") + new String(sourceFile.substring(sourceFile.lastIndexOf(System.getProperty("file.separator"))+1, dotIndex)) + extension;


                		try{
                			convertFile(sourceFile, destination, withAnnotation, withExportedAnnotation,
        							saveAnnotationTL,forceConvert,isAnnColor);
                			totalConverted++;
                		}catch(Exception ex){
                			totalFailed++;
                		}
                	}
                } else {
                	String destination = destinationFile + extension;
                	try {
                		convertFile(sourceFile, destination, withAnnotation, withExportedAnnotation,
            					saveAnnotationTL,forceConvert,isAnnColor);
                		totalConverted++;
                	}catch(Exception ex){
                		totalFailed++;
                	}
                }


            } catch (Exception e) {
            }

        }
        file.isDirectory();
    }




	/**
	 * Flat batch: each file of src whose extension passes the filter is converted once for every
	 * destination extension, and all outputs land directly in dest; the result is {converted,
	 * failed, seconds}.
	 */
	public long[] convertWithoutDirStructure(String src, String dest, String srcExt, 
			String destExt,boolean burnAnnotation,boolean savaAnnotation,boolean excludeAnnotation,boolean isAnnColor,String annotationInfo) 
	{
		long time1 = System.currentTimeMillis();
		long[] converInfo = new long[3];
		try {
			// Splits on commas followed by optional spaces: "tif, pdf" gives {"tif", "pdf"}.
			String[] srcTokens = srcExt.split(",\\s*");
			String[] dstTokens = destExt.split(",\\s*");

			File ff = new File(src);
			File fdest = new File(dest);

			File[] flist = null;
			// Both paths must be directories; otherwise flist stays null, the loop throws, and the
			// inner catch leaves all counts at zero.
			if (fdest.isDirectory() && ff.isDirectory()) {
				flist = ff.listFiles();
			}
			// Only the grayscale flag comes from the mode here; the other annotation choices
			// arrive as boolean parameters.
			if (annotationInfo.equalsIgnoreCase("1")) {
				
				isGrayScaleAnn = true;

			}

			else if (annotationInfo.equalsIgnoreCase("2")) {
				
				isGrayScaleAnn = false;

			}

			else if (annotationInfo.equalsIgnoreCase("3")) {
				
				isGrayScaleAnn = false;

			}

			else if (annotationInfo.equalsIgnoreCase("4")) {
				
				isGrayScaleAnn = false;

			}
			
			try {
				for(int i=0; i<flist.length; i++) {

					String source = flist[i].getAbsolutePath();

					// For a name with no dot, mid is -1 and ext becomes the whole path, which
					// matches no token, so the file is skipped.
					int mid = source.lastIndexOf(".");
					String ext = source.substring(mid + 1);


					// T_L files are skipped only while annotations are being saved; otherwise they
					// are checked against the list like any other file.
					if(ext.equalsIgnoreCase("t_l") && savaAnnotation)
						continue;

					// ext has no leading dot here
					if(ext.equalsIgnoreCase("db") || ext.equalsIgnoreCase("DS_Store")){
						continue;
					}

					// jpg, jpeg, tif and tiff always pass whatever the list says; with tokens
					// {"pdf"}, "jpg" passes, "tif" keeps the initial true, and "docx" becomes
					// false and is skipped.
					boolean contains = true;
					for(int ii=0; ii<srcTokens.length; ii++){
						String srcStr = srcTokens[ii];
						if (ext.equalsIgnoreCase(srcStr)){
							contains = true;
							break;
						}else if(!((ext.equalsIgnoreCase("jpg")) || (ext.equalsIgnoreCase("jpeg")))){
							if(!((ext.equalsIgnoreCase("tif")) || (ext.equalsIgnoreCase("tiff")))){
								contains = false;
							}else if (ext.equalsIgnoreCase("tiff")||(ext.equalsIgnoreCase("tiff "))){
								contains = true;
								break;
							}
						}else{
							contains = true;
							break;
						}
					}

					if(!contains){
						continue;    
					}
					// One output per destination token, so a.tif with tokens pdf,tiff gives
					// a.tif.pdf and a.tif.tiff.
					for(int j=0; j< dstTokens.length; j++){

						destExt = dstTokens[j];
						String destination = dest + System.getProperty("file.separator") + new String(flist[i].getName().substring(flist[i].getName().lastIndexOf(System.getProperty("file.separator")) + 1)) + "." + destExt;

						// These streams are opened before the copy-or-convert choice; fos creates
						// or empties the destination, while the conversion writes through a stream
						// that the inner loadAndConvert opens on the same path.
						FileInputStream fis = new FileInputStream(source);
						File f = new File(destination);
						FileOutputStream fos = new FileOutputStream(f,false);
						System.out.println(source);
						MSTDocumentEngineCallbacks mstcallback = new ImplementationOfOverlayService((source.substring(0, source.lastIndexOf(System.getProperty("file.separator")))) + System.getProperty("file.separator"));
						Converter conv = new Converter(fis, fos, mstcallback, false);
						// A pdf going to pdf with neither burning nor colour is copied unchanged
						// and is not counted.
						if(ext.equalsIgnoreCase("pdf") && ext.equalsIgnoreCase(destExt) && (burnAnnotation == false) && (isAnnColor == false)) {
							copyfile(new String(flist[i].getAbsolutePath()), destination);
						} else {
							try{
								// burnAnnotation is passed as both annotation arguments and
								// forceConvert is always false.
								conv.convertFile(source, destination, burnAnnotation,burnAnnotation,savaAnnotation,false, isAnnColor);
								totalConverted++;
							} catch(Exception e){
								totalFailed++;
							}
						}
						fis.close();
						fos.close();

						//If Save Annotation is true, store it in t-l file
						if(savaAnnotation){

							// The companion is the source base name plus ".t_l" in lower case;
							// a.tif with a.t_l beside it is copied to dest/a.tif.t_l.
							String fileName = flist[i].getName().substring(0,flist[i].getName().lastIndexOf("."));

							fileName = fileName+".t_l";
							int index =  source.lastIndexOf(System.getProperty("file.separator"));
							String path = source.substring(0, index);
							path = path + System.getProperty("file.separator") + fileName;

							File annFile = new File(path);
							if (annFile.exists()) {
								flist[i].getName();           
								// This copy runs once for every destination token, so the same
								// file is written again for each.
								String destination1 =  dest + System.getProperty("file.separator") + new String(annFile.getName().substring(0,flist[i].getName().lastIndexOf(".")))+ "." + ext +  ".t_l" ;
								copyfile(annFile.getAbsolutePath(), destination1);			
							}
						}

					}
				}
			}catch(Exception e) {
			}

			// Exceptions from the file loop were caught and dropped above, so these counts cover
			// only the files handled before it stopped.
			long time2 = System.currentTimeMillis();
			converInfo[0] = totalConverted;
			converInfo[1] = totalFailed;
			elapsedSeconds = (time2-time1)/1000;
			converInfo[2] = elapsedSeconds;

			totalConverted = 0;
			totalFailed = 0;

		} catch(Exception e){
			// The trace is printed, and the counts gathered so far are still returned.
			e.printStackTrace();
			try {
				long time2 = System.currentTimeMillis();
				converInfo[0] = totalConverted;
				converInfo[1] = totalFailed;
				elapsedSeconds = (time2-time1)/1000;
				converInfo[2] = elapsedSeconds;

				totalConverted = 0;
				totalFailed = 0;
				return   converInfo ;
			} catch (Exception e1){
			}
		}
		totalConverted = 0;
		totalFailed = 0;
		return   converInfo ;
	}


	/**
	 * Copies a file through a 1 KB buffer and swallows FileNotFoundException and IOException, so
	 * nothing is reported to the caller.
	 */
	static private void copyfile(String srFile, String dtFile){
		try{

			File srcFileObj = new File(srFile);
			File dstFileObj = new File(dtFile);

			InputStream in = new FileInputStream(srcFileObj);
			OutputStream out = new FileOutputStream(dstFileObj);

			byte[] buf = new byte[1024];
			int len;

			while ((len = in.read(buf)) > 0){
				out.write(buf, 0, len);
			}

			in.close();
			out.close();
		}catch(FileNotFoundException e){
		} catch(IOException e){
		}
	}
	/**
	 * Health-engine path: the document is always loaded as image/dcm with no annotation stream,
	 * and the output stream is opened from the destination path.
	 */
	private void loadAndConvert(String source, String destination, boolean isann, boolean withExportedAnnotation, String health) throws Exception{

		try {

			InputStream annInStream = null;


			filename = source;

			int index = filename.lastIndexOf(".");

			String extension;
			// source becomes the path without its extension, so /in/a.dcm gives /in/a for the T_L
			// lookup.
			if (index ==-1) {

				source = filename;
				extension = null;
			}else

			{
				source = filename.substring(0, index);
				extension = filename.substring(index + 1, filename.length());
			}

			int ind = destination.lastIndexOf(".");
			String destext = destination.substring(ind + 1, destination.length());

			if (isann) {
				File annFile = new File(source + ".T_L");
				if(annFile.exists())
				{
					annInStream = new FileInputStream(annFile);
				}
				annFile = null;
			}

				// The fourth to sixth arguments are null, so the annotation stream opened above
				// never reaches the engine.
				hDocument = healthEngine.loadDocument(fis, 1, "image/dcm", null, null,null);
				if (annInStream != null )    
					annInStream.close();

				   extension ="dcm";
				String srcmimetype = extension.toUpperCase(Locale.ENGLISH);

				if (!srcmimetype.equals("TIF") &&!srcmimetype.equals("TIFF") &&!srcmimetype.equals("PCX")
						&&!srcmimetype.equals("DCX") &&!srcmimetype.equals("GIF")
						&&!srcmimetype.equals("MDA") &&!srcmimetype.equals("JPEG")
						&&!srcmimetype.equals("JPG") &&!srcmimetype.equals("BMP")
						&&!srcmimetype.equals("DCM") && !srcmimetype.equalsIgnoreCase("IMG")) {

					throw new Exception("File format Not Supported");
				}

				// The health engine writes every type into this stream.
				fos = new FileOutputStream(destination);
				// The health tag makes the String overload of convert choose among the health and
				// generic writers.
				convert(hDocument, destext, withExportedAnnotation,"HealthEngine");



		} catch (Exception e) {
			// Rethrown unchanged, so convertToPdf, and through it the caller of convertFile, sees
			// the failure.
			throw e;
		}
	}

	/**
	 * Generic-engine path for type 9: the document is loaded as text/rtf, and the output format
	 * comes from the destination extension, not only tiff.
	 */
	private void loadAndConverttoTiff(String source, String destination, boolean isann, boolean withExportedAnnotation, String rtf) throws Exception
	{
		try {

			InputStream annInStream = null;
			filename = source;
			int index = filename.lastIndexOf(".");

			String extension;

			if (index ==-1) {
				source = filename;
				extension = null;
			}else
			{
				source = filename.substring(0, index);
				extension = filename.substring(index + 1, filename.length());
			}
			int ind = destination.lastIndexOf(".");

			String destext = destination.substring(ind + 1, destination.length());
			if (isann) {
				File annFile = new File(source + ".T_L");
				if(annFile.exists())
				{
					annInStream = new FileInputStream(annFile);
				}
				annFile = null;
			}
			// Like the health path, no annotation stream is passed to the engine.
			hDocument = rtfEngine.loadDocument(fis, 1, "text/rtf", null, null,null);
			((com.lanlelio.viewer.mstoffice.Document)hDocument).fileName = destination.substring(0,ind);
			if (annInStream != null )    
				annInStream.close();

			   extension ="rtf";
			String srcmimetype = extension.toUpperCase(Locale.ENGLISH);

			if (!srcmimetype.equals("TIF") &&!srcmimetype.equals("TIFF") &&!srcmimetype.equals("PCX")
					&&!srcmimetype.equals("DCX") &&!srcmimetype.equals("GIF")
					&&!srcmimetype.equals("MDA") &&!srcmimetype.equals("JPEG")
					&&!srcmimetype.equals("JPG") &&!srcmimetype.equals("BMP")
					&&!srcmimetype.equals("DCM") &&!srcmimetype.equals("RTF") && !srcmimetype.equalsIgnoreCase("IMG")) {

				throw new Exception("File format Not Supported");
			}

			// jpeg and bmp targets get no stream here, so fos keeps its earlier value, null when
			// reached through convertFile.
			if (! (destext.equalsIgnoreCase("jpeg") || destext.equalsIgnoreCase("bmp") )) {
				fos = new FileOutputStream(destination);
			}
			// The String overload routes by document class, then by extension, to the generic
			// engine's writers.
			convert(hDocument, destext, withExportedAnnotation,"RTFEngine");


		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Main-engine writer: pdf goes to writeDocumentToPDF with forceConvert, every other extension
	 * goes to writeDocument with the grayscale flag, and the output stream is closed afterwards
	 * except for jpeg and bmp.
	 */
	private void convert(Object hDocument, final String extension, boolean withExportedAnnotation, boolean forceConvert) throws Exception {

		String choice = "1";

		if (choice.equals(""))
			return;

		if (choice.equals("1")) {
			try{
				// The callback has to be on the engine before either write call.
				engine.mstEngineCallback = this.m_engineCallback;
				if(extension.equalsIgnoreCase("pdf")) {

					// The boolean before forceConvert is always true from this method.
					engine.writeDocumentToPDF(hDocument,this.fos, true, forceConvert);

				} else {

					// isGrayScaleAnn is the static flag that main or convertWithDirStructure set
					// for this run.
					engine.writeDocument(hDocument, withExportedAnnotation, isGrayScaleAnn, extension, this.fos);
				}
			} catch (Throwable ex) {

				// Any Throwable, Errors included, closes the stream and is rethrown wrapped in an
				// Exception that keeps the original as its cause.
				if (!(extension.equalsIgnoreCase("jpeg"))&& !(extension.equalsIgnoreCase("bmp") )) {
					fos.close();
				}
				throw new Exception(ex.toString(), ex);
			}
		

			// jpeg and bmp are skipped because loadAndConvert opened no stream for them.
			if (!(extension.equalsIgnoreCase("jpeg"))&& !(extension.equalsIgnoreCase("bmp") )) {
				fos.close();
			}
		}
	}
	/**
	 * Copies the source's T_L file into the destination's folder. The path keeps everything up to
	 * and including the last dot and appends "T_L", so /in/a.tif gives /in/a.T_L.
	 */
	void saveTLFile() {
		int  index = filename.lastIndexOf(".");
		index = index + 1;
		if (index ==-1) {
			index = filename.length() - 1;

		}

		// With no dot, index is 0 after the +1, and the path is just "T_L".
		String sourceTLPATH = filename.substring(0, index) + "T_L";
		File t_lFile = new File(sourceTLPATH);
		if(t_lFile.exists())
		{
			System.out.println("true");
			// The copy goes to the destination's folder under the T_L file's own name, so
			// /out/a.pdf with /in/a.T_L gives /out/a.T_L.
			int sepIndex = destinationFilename.lastIndexOf(System.getProperty("file.separator"));
			if (sepIndex ==-1) {
				sepIndex = destinationFilename.length() - 1;

			}
			File destination = new File (destinationFilename.substring(0,sepIndex) + System.getProperty("file.separator") + sourceTLPATH.substring(sourceTLPATH.lastIndexOf(System.getProperty("file.separator"))+1, sourceTLPATH.length()));

			try
			{
				// copyDirectory also copies a plain file, which is the case here.
				copyDirectory(t_lFile, destination);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Recursive copy: a directory becomes a target directory (created one level at a time) with
	 * every child copied into it, and a plain file is copied through a 1 KB buffer.
	 */
	public void copyDirectory(File sourceLocation, File targetLocation)
			throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			// list returns names only, so each child File is rebuilt against both the source and
			// the target parent.
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]),
						new File(targetLocation, children[i]));
			}
		} else {

			// An IOException here propagates to the caller, unlike copyfile, which swallows it.
			InputStream in = new FileInputStream(sourceLocation);
			OutputStream out = new FileOutputStream(targetLocation);

			// Copy the bits from input stream to output stream
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			out.close();
		}
	}

	/**
	 * Writer for the health and generic engines: pdf goes to whichever engine owns the document
	 * class, a health document goes to health writeDocument, and generic documents go by extension
	 * to the tiff, bmp, jpeg, gif or mda writer.
	 */
	private void convert(Object hDocument, final String extension, boolean withExportedAnnotation, final String health) throws Exception {

		String choice = "1";

		if (choice.equals(""))
			return;

		if (choice.equals("1")) {
			try{
				// A pdf handle of neither class writes nothing, and the method still closes fos.
				if(extension.equalsIgnoreCase("pdf")) {
					if(hDocument instanceof com.lanlelio.viewer.mstoffice.Document)
						rtfEngine.writeDocumentToPDF(hDocument,this.fos, true);
					else if(hDocument instanceof com.lanlelio.viewer.msthealth.Document)
						healthEngine.writeDocumentToPDF(hDocument,this.fos, true);
				}else if(hDocument instanceof com.lanlelio.viewer.msthealth.Document) {
					// Health documents always write with grayscale false, ignoring the static
					// flag.
					healthEngine.writeDocument(hDocument, withExportedAnnotation, false, extension, this.fos);
				}else if(extension.equalsIgnoreCase("tiff") || extension.equalsIgnoreCase("tif")) {
					rtfEngine.writeDocumentToTiff(hDocument,this.fos, true);
				}else if(extension.equalsIgnoreCase("bmp")) {
					rtfEngine.writeDocumentToBMP(hDocument,this.fos, true);
				}
				else if(extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("jpg")) {
					rtfEngine.writeDocumentToJPEG(hDocument,this.fos, true);
				}
				else if(extension.equalsIgnoreCase("gif")) {
					rtfEngine.writeDocumentToGIF(hDocument,this.fos, true);
				}
				else if(extension.equalsIgnoreCase("mda")) {
					rtfEngine.writeDocumentToModca(hDocument,this.fos, true);
				}
				else {
					// Any other extension goes to the health engine's writeDocument.
					healthEngine.writeDocument(hDocument, withExportedAnnotation, false, extension, this.fos);
				}
			} catch (Throwable ex) {
		
				// fos is null for generic jpeg and bmp targets, hence the check before closing.
				if (fos != null) {
					fos.close();
				}
				throw new Exception(ex.toString(), ex);
			}
			// jpeg and bmp targets of an RTF document have no stream of their own.
			if (fos != null) {
				fos.close();
			}
		}
	}

	
	/**
	 * Stores an attachment next to filepath as filepath's base, "_" and filename's base, keeping
	 * filename's extension; /out/mail.pdf with att.txt gives /out/mail_att.txt.
	 */
	public static void saveFile(String filename, InputStream input, String filepath)
			throws IOException {


		// Both names need a dot, or substring(0, -1) throws.
		int index = filepath.lastIndexOf(".");

		String dest = filepath.substring(0, index);
		int index1 = filename.lastIndexOf(".");

		String dest1 = filename.substring(0, index1);
		String extension1 = filename.substring(index1 + 1, filename.length());


		String destAttachment = dest + "_" + dest1;

		File file = new File(destAttachment);

		int i = 0;

		// On a clash the name becomes filename's base plus a counter with no folder, so att0.txt,
		// att1.txt and so on are tried in the working directory.
		while (new File(file + "." + extension1).exists()) {
			file = new File(dest1 + i);
			i++;
		}



		String newfile = file + "." + extension1;

		FileOutputStream fos = new FileOutputStream(newfile);
		BufferedOutputStream bos = new BufferedOutputStream(fos);

		int aByte;

		// Copies one byte at a time; the buffered stream keeps the writes batched.
		while ((aByte = input.read()) != -1) {

			bos.write(aByte);
		}



		bos.flush();
		bos.close();
		// The caller's input stream is closed here as well.
		input.close();
	}

	/**
	 * Writes the text plus "\n", either appending or replacing the file; any exception is ignored.
	 */
	public static void WriteText(String filePath,String text,boolean append) {
		text = text+"\n";
		try {
			FileWriter f = new FileWriter(filePath,append);
			f.write(text);
			f.close();
		} catch (Exception e) {
		}
	}
	/**
	 * Used by the instance WriteText; true means it appends.
	 */
	boolean append = true;

	/**
	 * Appends the text plus "\r\n" to temp.txt in the working directory; errors are ignored.
	 */
	public void WriteText(String text) {
		String filePath = "./temp.txt";
		text = text+"\r\n";
		try {
			FileWriter f = new FileWriter(filePath,append);
			f.write(text);
			f.close();
		} catch (Exception e) {
		}
	}
	/**
	 * When the source type already matches the target (TIFF with tif or tiff, MODCA with mda, PDF
	 * with pdf), copies the bytes and returns 1; otherwise writes nothing and returns 0. Neither
	 * stream is closed.
	 */
	int checkSameType(int fileType, FileInputStream fis, FileOutputStream fos, String destext) throws IOException{

		if(((fileType == MSTechDocumentEngine.TIFF_FORMAT)&&(destext.equalsIgnoreCase("tiff") || destext.equalsIgnoreCase("tif"))) || ((fileType ==MSTechDocumentEngine.MODCA_FORMAT)&&destext.equalsIgnoreCase("mda")) || ((fileType ==MSTechDocumentEngine.PDF_FORMAT)&&destext.equalsIgnoreCase("pdf"))){


			// The buffer size comes from available() and the whole copy is one read and one write.
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fos.write(data);

			return 1;
		}
		return 0;


	}

	//check the validity of the license	
	boolean checkLicence() throws Exception{

		// Passes only when the host name is in a fixed list, the host address is in a fixed list,
		// and the APPDATA marker file does not exist.
		String hostName =  InetAddress.getLocalHost().getHostName();
		String hostAddress =  InetAddress.getLocalHost().getHostAddress();

		String macAddress = new String();
		try {
			InetAddress ip = InetAddress.getLocalHost();
			// getByInetAddress returns null when no interface has the address; the resulting
			// NullPointerException is not an UnknownHostException, so it leaves this method.
			NetworkInterface network = NetworkInterface.getByInetAddress(ip);
			byte[] mac = network.getHardwareAddress();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < mac.length; i++) {
				// Each byte becomes two upper-case hex digits, joined by "-" with none after the
				// last one.
				sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
			}
			macAddress = sb.toString();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// Host-name comparisons ignore case.
		boolean hostNameMatches = (hostName.equalsIgnoreCase("host-one.example") || hostName.equalsIgnoreCase("host-two.example") || hostName.equalsIgnoreCase("host-three.example") || hostName.equalsIgnoreCase("host-four.example") || hostName.equalsIgnoreCase("host-five.example"))? true: false;
		// The address is compared as text from getHostAddress, so it must match one listed value
		// exactly.
		boolean hostAddressMatches = (hostAddress.equalsIgnoreCase("172.16.6.55") || hostAddress.equalsIgnoreCase("10.0.0.64") ||  hostAddress.equalsIgnoreCase("10.1.1.156")  ||  hostAddress.equalsIgnoreCase("192.168.10.169") ||  hostAddress.equalsIgnoreCase("10.8.0.3"))? true: false;
		boolean licenceFileAbsent = true;
		// System.getenv returns null when APPDATA is unset, and concatenation then builds a path
		// starting with "null".
		String path = System.getenv("APPDATA");
		String seprator = System.getProperty("file.separator");
		File file = new File(path + seprator + licenceFileName);
		if(file.exists()) {
			licenceFileAbsent = false;
		}
		// All three conditions must hold; the MAC address built above is not part of the decision.
		if (hostNameMatches && hostAddressMatches && licenceFileAbsent) {
			return true;
		}
		return false;
	}

	/**
	 * The batch methods reset this counter before returning, so it reads 0 after they finish.
	 */
	public int conversionInfo()
	{
		return  totalConverted;
	}
	/**
	 * Decrypts the bundled licence, parses it as XML, and checks core count, licence type and
	 * either hardware identity (Full) or an evaluation window (other types). Any exception leaves
	 * the result false.
	 */
	private boolean isValidLicense() {
		boolean isFullVersion = false;
		boolean isValidLicense = false;
		String installationDate = null;
		int trialPeriod = 0;
		String licPath = System.getProperty("user.dir") +System.getProperty("file.separator");
		InputStream fin = null;
		try {

			// The licence is read from the classpath, not from licPath.
			URL url = this.getClass().getClassLoader().getResource("com/Server.lic");
			fin = url.openStream();

			System.out.println("License Path :- " + url.getPath());

			// reads the system informations
			final String[] systemInfo = getSystemInfo(); //0 : board serial, 1 : MAC IDs, 2 : No of cores

			// decrypt closes this stream, which has no effect on a ByteArrayOutputStream, so
			// toByteArray still returns the plain bytes.
			ByteArrayOutputStream bout = new ByteArrayOutputStream();	
			decrypt(fin, bout, "LICENSE_PASSWORD_PLACEHOLDER");
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Documents that declare a DOCTYPE are rejected by the parser.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder parser = factory.newDocumentBuilder();
			org.w3c.dom.Document xmlDocument = parser.parse(new ByteArrayInputStream(bout.toByteArray()));

			Element root = xmlDocument.getDocumentElement();

			//No Of Core License
			int noOfCoresFromLicense = Integer.parseInt(root.getElementsByTagName("NoOfCores").item(0).getTextContent().trim());
			// systemInfo[2] is the processor count from getSystemInfo.
			int noOfCoresFromSystem = Integer.parseInt(systemInfo[2].trim());


			// root now points at the first SystemInfo element; later lookups for RegistryID,
			// LicenceType, EvalPeriod and InstallationDate search inside it.
			root = (Element) root.getElementsByTagName("SystemInfo").item(0);
			String regKey = root.getElementsByTagName("RegistryID").item(0).getTextContent();
			String licenseType = root.getElementsByTagName("LicenceType").item(0).getTextContent().trim();
			// Dashes are removed, the rest is reversed and regrouped 8-4-4-4-12; a key shorter
			// than 32 characters after that makes substring throw and the licence invalid.
			regKey = regKey.replaceAll("-", "");

			StringBuilder sBuilder = new StringBuilder(regKey);
			sBuilder = sBuilder.reverse();
			String sBuilderString = sBuilder.toString();
			if(!regKey.equals("")){


				regKey = sBuilderString.substring(0,8) + "-"+ sBuilderString.substring(8,12) + "-" + sBuilderString.substring(12,16) 
				+  "-" + sBuilderString.substring(16,20) + "-" + sBuilderString.substring(20,32);

			}

			String osName = System.getProperty("os.name");
			String value ="";
			// The test is on the OS name; on Windows, value becomes "Exist" only for a Full
			// licence, and on other systems it is always "Exist".
			if((osName.indexOf("Windows")!=-1) || (osName.indexOf("windows")!=-1)) {

				boolean is64bit = false;
				if (System.getProperty("os.name").contains("Windows")) {
					// On Windows, 64-bit is inferred from the presence of the ProgramFiles(x86)
					// variable.
					is64bit = (System.getenv("ProgramFiles(x86)") != null);
				} else {
					is64bit = (System.getProperty("os.arch").indexOf("64") != -1);
				}
				String path = "";
				if(is64bit)
					path += "Wow6432Node" + File.separator +"CLSID";
				else path += "CLSID";

				path += File.separator + "{"+regKey+"}";
				if(licenseType.equals("Full")){
					value = "Exist";

				}
			}
			else{
				value = "Exist";
			}

			//Full or limited key
			if((noOfCoresFromLicense >= noOfCoresFromSystem) || licenseType.equals("Limited") || (licenseType.equals("Full")))
			{
				//Matches system CPUID and MACIDS
				if(licenseType.equals("Full") ){
					// Reached only for Full licences; the enclosing test already passes for Full
					// or Limited whatever the core counts, so cores matter only for other types.
					String motherBoardSN ="";
					String macIdFromLicense ="";
					if(value!=null && value.equals("Exist") ) {
						isFullVersion = true;
						Element parentElement = xmlDocument.getDocumentElement(); 
						NodeList childSystemInfo = parentElement.getChildNodes();
						// Every child of the document element is cast to Element, so a text node
						// between elements throws and the licence becomes invalid.
						for (int i = 0; i < childSystemInfo.getLength(); i++) {
							Element node = (Element) childSystemInfo.item(i);
							motherBoardSN = node.getElementsByTagName("CPUID").item(0).getTextContent().trim();
							macIdFromLicense = node.getElementsByTagName("MACID").item(0).getTextContent().trim();
							// Stops at the first entry whose MAC list equals the system's whole
							// list; on Linux the board serial is then taken from that entry, so
							// the next serial check matches.
							if(macIdFromLicense.equals(systemInfo[1])){
								if(osName.equals("Linux") || osName.equals("linux")){
									systemInfo[0] = motherBoardSN;
								}
								break;
							}
						}

						// If no entry matched, the serial and MAC list of the last entry read are
						// the ones compared.
						if(motherBoardSN.equals(systemInfo[0]) )
						{
							// The licence's MACs must be a subset of the system's: system "A,B,C"
							// with licence "A,C" passes, and licence "A,D" fails.
							String[] macIdArr = systemInfo[1].split(",");
							HashSet<String> macIdSet = new HashSet<String>();
							for(String macId : macIdArr) {
								macIdSet.add(macId);
							}

							String[] macIdArrLic = macIdFromLicense.split(",");
							HashSet<String> macIdSetLic = new HashSet<String>();
							for(String macId : macIdArrLic) {
								macIdSetLic.add(macId);
							}

							if(macIdSet.containsAll(macIdSetLic)) {
								isValidLicense = true;
								System.out.println("Full Version License...");
							}
							else 
								isValidLicense = false;
						}
						else{
							isValidLicense = false;

						}
					}
				}
				else{

					// Non-Full licences take the evaluation period and installation date from
					// SystemInfo; a non-numeric period throws and leaves the result false.
					String EvalPeriod = root.getElementsByTagName("EvalPeriod").item(0).getTextContent().trim();
					String InstallationDate = root.getElementsByTagName("InstallationDate").item(0).getTextContent().trim();
					installationDate =  InstallationDate;
					trialPeriod = Integer.parseInt(EvalPeriod);
					isValidLicense = true;
				}
				
				if(isValidLicense && !isFullVersion){
					
					// Only non-Full licences reach the date check, and its result replaces the
					// earlier true.
					boolean isInValidty = checkForValidityPeriod(installationDate, trialPeriod);
					isValidLicense = isInValidty;

				}
			}   

		} catch (Exception e) {
			// Any parse, lookup or decryption failure is printed and the method returns false.
			e.printStackTrace();
		} 
		return isValidLicense;

	}

	/**
	 * Decrypts a stream whose first 8 bytes are the salt, using password-based DES with an
	 * MD5-derived key and 100 iterations, and writes the plain bytes to outFile. Both streams are
	 * closed on success, and exceptions are printed and swallowed, so the output may be partial or
	 * empty.
	 */
	private void decrypt(InputStream inFile, OutputStream outFile, String password) throws Exception {
		try {
			// Generate the key
			PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
			SecretKey passwordKey = keyFactory.generateSecret(keySpec);

			// Read the salt
			byte[] salt = new byte[8];
			inFile.read(salt);

			// Decrypt with the password key
			int iterations = 100;
			PBEParameterSpec parameterSpec = new PBEParameterSpec(salt, iterations);

			Cipher cipher = Cipher.getInstance("PBEWithMD5AndDES");
			cipher.init(Cipher.DECRYPT_MODE, passwordKey, parameterSpec);
			// Reads 64 bytes at a time; update can return null while it holds back a partial
			// block, hence the checks.
			byte[] input = new byte[64];
			int bytesRead;
			while ((bytesRead = inFile.read(input)) != -1) {
				byte[] output = cipher.update(input, 0, bytesRead);
				if (output != null)
					outFile.write(output);
			}

			// doFinal releases the last block and checks padding; a wrong password usually fails
			// here.
			byte[] output = cipher.doFinal();
			if (output != null)
				outFile.write(output);

			inFile.close();			
			outFile.flush();
			outFile.close(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * This method is for reading system hardware specific information
	 * Return Value
	 * --------------
	 * Array of strings
	 * 1) Motherboard serial number
	 * 2) MAC Addresses
	 * 3) Number of cores
	 */
	private String[] getSystemInfo() throws Exception{

		// Create a temporary file to execute a vbscript
		String result = "";
		// The board serial comes from running a VBScript with cscript; where that fails, the
		// exception is printed and the serial stays empty while the MAC list and core count are
		// still gathered.
		try {
			String tempFilePath = System.getProperty("java.io.tmpdir");

			// The script goes into the temp folder and is deleted once its output has been read.
			File file = new File(tempFilePath + File.separator + "realhowto.vbs");
			file.createNewFile();
			FileWriter fw = new FileWriter(file);

			// Write a vb script that retrieves the motherboard serial number of the system
			String vbs =    
					"Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"+
							"Set colItems = objWMIService.ExecQuery _ \n"+
							" (\"Select * from Win32_BaseBoard\") \n"+
							"For Each objItem in colItems \n"+
							" Wscript.Echo objItem.SerialNumber \n"+
							" exit for ' do the first cpu only! \n"+
							"Next \n";

			fw.write(vbs);
			fw.close();

			// Execute the vbscript and reads the output
			Process p = Runtime.getRuntime().exec("cscript //NoLogo \"" + file.getPath() + "\"");

			// Output lines are joined with no separator and trimmed when returned.
			BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));

			String line;
			while ((line = input.readLine()) != null) {
				result += line;
			}
			input.close();
			file.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// reads the MAC address
		Enumeration<NetworkInterface> networkIntefaces = NetworkInterface.getNetworkInterfaces();
		String macId = "";
		// Only interfaces that are up, not loopback and not virtual, and have a hardware address,
		// contribute.
		while(networkIntefaces.hasMoreElements())
		{
			NetworkInterface netInreface = networkIntefaces.nextElement();
			if (netInreface.isUp() && !netInreface.isLoopback() && !netInreface.isVirtual()) {
				byte[] mac = netInreface.getHardwareAddress();
				if(mac!=null) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < mac.length; i++) {
						sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
					}
					// One fixed eight-byte value is left out of the list and gets no comma, so the
					// result is a comma-separated list like "0A-1B-2C-3D-4E-5F,6A-7B-8C-9D-AE-BF".
					if(macId.length() > 0 && sb.toString().length() != 0 && !sb.toString().equals("00-00-00-00-00-00-00-E0"))
						macId += ",";

					if(!sb.toString().equals("00-00-00-00-00-00-00-E0"))
						macId += sb.toString();
				}
			}
		}
		// The core count is the JVM's available processor count, which the licence's NoOfCores is
		// compared against.
		int noOfcores = Runtime.getRuntime().availableProcessors();
		return new String[] {result.trim(), macId , noOfcores+""};
	}

	/**
	 * Returns true when the whole days since the installation date are at most trialPeriod; an
	 * unparsable date is printed and returns false.
	 */
	private boolean checkForValidityPeriod(String installationDate, int trialPeriod) {

		boolean isvalid = false;
		try {

			DateFormat formatter;
			// The date must be month/day/year, parsed in the default time zone.
			formatter = new SimpleDateFormat("MM/dd/yyyy");
			Date currentDate = new Date();
			Date licDate = (Date)formatter.parse(installationDate);
			// Whole days truncate: 10 days and 5 hours gives 10, which passes a trialPeriod of 10;
			// a date in the future gives a negative count and also passes.
			int days = (int) ((currentDate.getTime() - licDate.getTime()) / (1000*60*60*24));
			if(days <= trialPeriod)
				isvalid = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isvalid;
	}
}
