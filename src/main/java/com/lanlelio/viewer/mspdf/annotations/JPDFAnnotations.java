/*
 * Writes all annotations of one page into the PDF output as numbered objects and returns how many
 * objects it wrote. It walks the linked list of annotations twice. The first pass only predicts
 * object numbers so it can build the page's annotation array object. The second pass hands each
 * annotation to a type-specific writer, which writes that annotation's objects starting at the
 * current number. Each writer records an object's byte offset in the page's cross-reference table
 * just before writing it, so the two passes must agree on how many objects each annotation takes.
 */
package com.lanlelio.viewer.mspdf.annotations;

import com.lanlelio.viewer.mspdf.io.JPDFOutputStream;
import com.lanlelio.viewer.mspdf.structure.JPDFPage;
import com.lanlelio.viewer.mspdf.util.JPDFXRefTable;
import com.lanlelio.viewer.mspdf.util.JPDFXReference;
import com.lanlelio.viewer.mspdf.writer.JPDFGraphics;
import com.lanlelio.viewer.mspdf.writer.JPDFPrinter;
import com.lanlelio.viewer.mstech.MSAnnotation;
import com.lanlelio.viewer.mstech.MSAttachment;
import com.lanlelio.viewer.mstech.MSPen;
import com.lanlelio.viewer.mstech.MSStamp;

public class JPDFAnnotations {
    //MSTECH Annotation Types defined here
    final int Ann_Pen 			= 16;
    final int Ann_Line 			= 13;
    final int Ann_Arrow 		= 10;
    final int Ann_Circle 		= 11;
    final int Ann_Rect 			= 12;
    final int Ann_Highlight 	= 3;
    final int Ann_Text 			= 14;
    final int Ann_Stamp 		= 15;
    final int Ann_Note 			= 1;
    final int Ann_Attachment 	= 17;
    /**
     * Cursor into the annotation linked list, advanced through both passes; firstAnn keeps the
     * head so the second pass can start over. After writeAnnotation returns, the cursor is null,
     * so a second call on the same instance writes nothing and returns 0.
     */
    MSAnnotation msAnn	=	null;
    MSAnnotation firstAnn;
    private JPDFPage pdfPage = null;
    private JPDFXRefTable m_XRefTable = null;
    private JPDFOutputStream m_Output=null;
    private JPDFPrinter m_printer = null;
    private JPDFGraphics m_graphics = null;
   
   /**
    * Leaves every field null; subclasses call it implicitly and keep their own copies of the page,
    * output and table.
    */
   public JPDFAnnotations()
   {}
    public JPDFAnnotations(JPDFPage page,MSAnnotation ann, JPDFPrinter printer, JPDFGraphics graphics) {
        msAnn = ann;
        pdfPage = page;
        // Takes the page's cross-reference table and output stream, so objects written here go
        // into the same stream and table as the rest of the page.
        m_XRefTable=pdfPage.m_XRefTable;
        m_Output=pdfPage.m_Output;
        m_printer = printer;
        m_graphics = graphics;
    }

    /**
     * The given number is used for the annotation array itself, and the annotations follow from
     * the next number. The result counts the array plus every object the writers report, so adding
     * it to the given number gives the next free object number.
     */
    public int writeAnnotation(int m_iCurrentObjectNumber) throws Throwable{
        int tempObjWritten=0, totalObjectsWritten=0;
        int annotationCount = 0; //Annotation Count on a page
        firstAnn = msAnn;
        //writing Annotation Array object if annotation exist on page
        if(msAnn == null) return 0; //if no annotation exist on page, then get out
        JPDFXReference cref = new JPDFXReference(m_iCurrentObjectNumber,m_Output.getOffset());
        m_XRefTable.add(cref);
        String annArray =  m_iCurrentObjectNumber + " 0 obj\n[ ";
        MSAnnotation prevAnn = null;
        // Predicted number of the next annotation object, starting one past the array.
        int annotObjNumber = m_iCurrentObjectNumber + 1;
                    while (msAnn != null) {
                        // The extra objects of the previous annotation are skipped here, before
                        // the current reference, so nothing is reserved after the last annotation.
                        // Example starting at 50 with Text, Stamp, Note: the array is 50, Text
                        // gets 51, Stamp gets 52 with its XForm at 53, and Note is pushed from 53
                        // to 54.
                        if(prevAnn instanceof MSStamp)
                        {
                            annotObjNumber++; //Stamp has XForm so increament by one
                        }
                        if(prevAnn instanceof MSAttachment)
                        {
                            annotObjNumber= annotObjNumber+2; //Attachment has two extra objects
                        }
                        // A pen with more than one segment gets one array reference per segment,
                        // which counts on its writer emitting one object per segment; a segment
                        // count of 0 or 1 yields a single reference.
                        if(msAnn instanceof MSPen)
                        {
                            if(((MSPen)msAnn).m_nTotSegments > 1)
                            {
                                for(int j=0;j<((MSPen)msAnn).m_nTotSegments;j++)
                                {
                                     annArray = annArray + annotObjNumber+ " 0 R \n";
                                     annotObjNumber++;
                                }
                            }
                            else{
                                annArray = annArray + annotObjNumber+ " 0 R \n";
                                annotObjNumber++;
                            }
                        }
                        else{
                            annArray = annArray + annotObjNumber+ " 0 R \n";
                            annotObjNumber++;
                        }
                        prevAnn = msAnn;
                        msAnn = msAnn.m_pNext;
                    }
            annArray = annArray + "]\nendobj\n";
            // Rewinds to the head so the second pass writes the annotations in the same order the
            // array numbered them.
            msAnn = firstAnn;
            m_Output.write(annArray);
            totalObjectsWritten++; //Annotation array is written
            // The array took the given number, so the first annotation starts at the next one.
            m_iCurrentObjectNumber++;
            while (msAnn != null) {
                   // Writers that return a count advance the number by it; annotation types not
                   // listed here write nothing and leave the number unchanged.
                   switch (msAnn.m_nType) {
                        case Ann_Text : // Text Annotaion
                                JPDFText textObj = new JPDFText(pdfPage,msAnn);
                                tempObjWritten = textObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                        case Ann_Line:// Line Annotaion
                                JPDFLine lineObj = new JPDFLine(pdfPage,msAnn);
                                tempObjWritten =  lineObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                       case Ann_Arrow:// Arrow Annotaion
                                JPDFArrow arrowObj = new JPDFArrow(pdfPage,msAnn);
                                tempObjWritten =  arrowObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                       case Ann_Circle:
                       case Ann_Rect: // Circle  and Box (square) Annotation
                                JPDFCircleBox annObj = new JPDFCircleBox(pdfPage,msAnn);
                                tempObjWritten =  annObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                        case Ann_Pen : // Pen Annotaion
                                JPDFPen penObj = new JPDFPen(pdfPage,msAnn);
                                tempObjWritten =  penObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                        case Ann_Highlight : // Text Highlight Annotaion
                                JPDFHighlight highlightObj = new JPDFHighlight(pdfPage,msAnn);
                               tempObjWritten =  highlightObj.write(m_iCurrentObjectNumber);
                                m_iCurrentObjectNumber += tempObjWritten;
                                totalObjectsWritten+=tempObjWritten;
                            break;
                        case Ann_Note : // Note Annotaion

                            JPDFNote noteObj = new JPDFNote(pdfPage,msAnn);
                            tempObjWritten =  noteObj.write(m_iCurrentObjectNumber);
                            m_iCurrentObjectNumber += tempObjWritten;
                            totalObjectsWritten+=tempObjWritten;
                            break;
                        // The count here is fixed at two, matching the one extra object the first
                        // pass reserves for a stamp: the annotation and its XForm.
                        case Ann_Stamp : // Stamp Annotaion
                            JPDFStamp stampObj = new JPDFStamp(pdfPage,msAnn, m_printer, m_graphics);
                            stampObj.write(m_iCurrentObjectNumber);
                            m_iCurrentObjectNumber++;
                            totalObjectsWritten++;
                            m_iCurrentObjectNumber++;
                            totalObjectsWritten++;
                            break;
                        // Attachment write returns nothing, so the counter is advanced here by a
                        // fixed three: the annotation, its file specification and the file stream.
                        case Ann_Attachment : // Attachment Annotaion
                            JPDFAttachment attachObj = new JPDFAttachment(pdfPage,msAnn, m_printer, m_graphics);
                        	attachObj.write(m_iCurrentObjectNumber);
                            m_iCurrentObjectNumber++;
                            totalObjectsWritten++;
                            m_iCurrentObjectNumber++;
                            totalObjectsWritten++;
                            m_iCurrentObjectNumber++;
                            totalObjectsWritten++;
                            break;
                    }
            msAnn = msAnn.m_pNext;
        }
    return totalObjectsWritten;
    }

}
