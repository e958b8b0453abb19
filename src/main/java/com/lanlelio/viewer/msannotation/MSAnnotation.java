/*
 * An abstract Swing panel that holds one annotation drawn over a page image and keeps its geometry
 * in two coordinate spaces. The on-screen, zoomed box is kept in rect and m_nXStart..m_nYEnd.
 * Unzoomed copies are kept in ORect, tempORect and the m_nO* fields, which are obtained by
 * dividing by mZoomFactor. The geometry setters setPoints, setBorderWidth, setDraggedPoints,
 * setMovedRect and setPresentValues recompute both spaces, then resize or move the panel and
 * finish by calling the subclass's CalculateWingPoints. The bHorizontal/bVertical flags record a
 * box whose end lies before its start, and rotateAnnotation maps both boxes onto a page turned by
 * getAngle(). Subclasses supply the drawing-specific getters, zooming, pen points and rotation,
 * while the static byte tables and stampImageIndex are shared by every instance.
 */
package com.lanlelio.viewer.msannotation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Subclasses are expected to keep rect (zoomed) and ORect (unzoomed) in step; every geometry
 * setter below rewrites both from the same start and end values before touching the panel bounds.
 */
public abstract class MSAnnotation extends JPanel implements Cloneable {
    int g_nFunCallCount;
    int m_nTextColor;
    static byte[] m_pu8BPG;
    Font annotationFont;
    public boolean m_bTransparent;
    /**
     * Zoomed box of the annotation, null until setPoints or setBorderWidth creates it.
     * setPresentValues, setDraggedPoints, setMovedRect, drawBoundaries and rotateAnnotation
     * dereference it directly, so one of those two must run first.
     */
    public Rectangle rect;
    /**
     * Packed as 0xRRGGBB by setFillColor, with alpha dropped.
     */
    public int m_nFillColor;
    public String textLine;
    public int m_nAngle;
    public boolean check;
    public boolean checkdecoding;
    static byte[] m_pu8NOP;
    static byte[] m_pu8AEG;
    static byte[] m_pu8PGD;
    static byte[] m_pu8EndAEG;
    static byte[] m_pu8BGR;
    static byte[] m_pu8BOEG;
    static byte[] m_pu8OBD;
    static byte[] m_pu8OBP;
    static byte[] m_pu8MGO;
    static byte[] m_pu8GDD;
    static byte[] m_pu8EndOEG;
    static byte[] m_pu8EGR;
    static byte[] m_pu8EPG;
    boolean m_bIsParentOnlyIoca;
    boolean m_bIsParentOnlyPtoca;
    float m_fXIocaResInch;
    float m_fYIocaResInch;
    public int m_nAnnWndStartXPos;
    public int m_nAnnWndEndXPos;
    public int m_nAnnWndStartYPos;
    public int m_nAnnWndEndYPos;
    /**
     * Four-byte buffer sized to match what GetRevInt writes.
     */
    public byte[] pu8RevInt;
    public int m_nWidth;
    public int m_nHeight;
    public int m_nColor;
    public int m_nPrevColor;
    public int nYSize;
    public int nXSize;
    public int m_nPrevWidth;
    public char[] m_pchObjectName;
    public int m_nTotAnnotations;
    public int m_nCurAnnNum;
    int m_nType;
    int m_nParentFileType;
    public int m_nPageNo;
    int m_nThumbOriginX;
    int m_nThumbOriginY;
    /**
     * Set by SetZoom and SetWndAttribs; the coordinate conversions in this class use the double
     * mZoomFactor instead, so the two are independent.
     */
    float m_fZoomFactor;
    float m_fThumbZoomFactor;
    float m_fBmpZoomFactor;
    int m_nImageWidth;
    int m_nImageHeight;
    int m_nThumbImgWidth;
    int m_nThumbImgHeight;
    int m_nImageRotate0Width;
    int m_nImageRotate0Height;
    boolean m_bSizeChanged;
    boolean m_bSelected;
    boolean m_bMirror;
    public int m_bApplyNow;
    boolean m_bAnyChange;
    boolean m_bRotateToSave;
    public boolean m_bRotateWithImg;
    boolean m_bTextEditing;
    int m_nRotate;
    boolean m_bDWM;
    int m_nXRes;
    int m_nYRes;
    boolean m_bIsModca;
    boolean m_bAllAnnCreated;
    public MSAnnotation m_pNext;
    public MSAnnotation m_pPrevious;
    public MSAnnotation m_pNextPage;
    boolean m_bWndPosAssigned;
    byte m_pvBits;
    int m_nLTXPos;
    int m_nRBXPos;
    int m_nLTYPos;
    int m_nRBYPos;
    int nXDocStartPos;
    int nYDocStartPos;
    int m_nWndWidth;
    int m_nWndHeight;
    int m_nDocStartXPos;
    int m_nDocStartYPos;
    int m_nDocEndXPos;
    int m_nDocEndYPos;
    int m_nOriginX;
    int m_nOriginY;
    int nPageN0;
    int m_fTempDocStartXPos;
    int m_fTempDocStartYPos;
    int m_fTempDocEndXPos;
    int m_fTempDocEndYPos;
    /**
     * Single Vector shared by all annotations, created once in the static initializer.
     */
    public static Vector stampImageIndex;
    int m_nRotation;
    /**
     * Divisor used to turn zoomed coordinates into the unzoomed O values; starts at 1.0, so both
     * spaces match until it is changed.
     */
    public double mZoomFactor;
    public static final int ANN_ERASER = -1;
    public int nAnnIndex;
    /**
     * Unzoomed counterparts of m_nXStart..m_nYEnd, each the zoomed value divided by mZoomFactor
     * and truncated toward zero.
     */
    public int m_nOXStart;
    public int m_nOYStart;
    public int m_nOXEnd;
    public int m_nOYEnd;
    public int m_nXtempstart1;
    public int m_nYtempstart1;
    public int m_nXtempend1;
    public int m_nYtempend1;
    public int m_nOWidth;
    public int m_nOHeight;
    /**
     * Zoomed stroke width; the panel is this much larger than the box, and it is offset by the
     * tolerance (half the width) so a stroke centred on the box edge fits inside.
     */
    public int m_nBorderWidth;
    public int m_nBorderTolerance;
    public int m_nOBorderWidth;
    public int m_nOBorderTolerance;
    /**
     * Start and end of the unzoomed shape inside its own panel, inset by the tolerance; the start
     * and end swap sides when the matching flip flag is set.
     */
    public int m_nStartOX;
    public int m_nStartOY;
    public int m_nEndOX;
    public int m_nEndOY;
    public int m_nXStart;
    public int m_nYStart;
    public int m_nXEnd;
    public int m_nYEnd;
    /**
     * Set when the box's x extent runs from right to left; setPoints then takes the end point as
     * the left edge, and setDraggedPoints toggles it against bOHorizontal when a drag crosses the
     * opposite edge.
     */
    public boolean bHorizontal;
    public boolean bVertical;
    /**
     * Baseline flip state written by setHorizontal/setVertical; setDraggedPoints compares against
     * these rather than the current flags.
     */
    boolean bOHorizontal;
    boolean bOVertical;
    /**
     * Unzoomed box returned by getDrawRect; tempORect is an unzoomed copy returned by getTempRect
     * and is updated alongside it.
     */
    Rectangle ORect;
    Rectangle tempORect;
    public Vector vOPenSegments;
    /**
     * Half-opacity SRC_OVER composite, assigned at the end of the constructor.
     */
    public AlphaComposite ac;
    boolean bInvertVertical;
    boolean bInvertHorizontal;
    public Rectangle oldRect;
    public boolean oldbHorizontal;
    public boolean oldbVertical;
    
    /**
     * Sets defaults of page 1, parent type 1 and zoom 1.0, plus fixed resolutions, and allocates
     * the fixed-size name and byte buffers.
     */
    public MSAnnotation() {
        this.g_nFunCallCount = 0;
        this.annotationFont = null;
        this.rect = null;
        this.textLine = "";
        this.m_nAnnWndStartXPos = 0;
        this.m_nAnnWndEndXPos = 0;
        this.m_nAnnWndStartYPos = 0;
        this.m_nAnnWndEndYPos = 0;
        this.pu8RevInt = new byte[4];
        this.m_nHeight = 0;
        this.m_nColor = 0;
        this.m_nPrevColor = 0;
        this.nYSize = 0;
        this.nXSize = 0;
        this.m_nPrevWidth = 0;
        this.m_pchObjectName = new char[9];
        this.m_bApplyNow = 0;
        this.nXDocStartPos = 0;
        this.nYDocStartPos = 0;
        this.m_nWndWidth = 0;
        this.m_nWndHeight = 0;
        this.m_nDocStartXPos = 0;
        this.m_nDocStartYPos = 0;
        this.m_nDocEndXPos = 0;
        this.m_nDocEndYPos = 0;
        this.m_nOriginX = 0;
        this.m_nOriginY = 0;
        this.m_fTempDocStartXPos = 0;
        this.m_fTempDocStartYPos = 0;
        this.m_fTempDocEndXPos = 0;
        this.m_fTempDocEndYPos = 0;
        this.mZoomFactor = 1.0;
        this.vOPenSegments = null;
        this.ac = null;
        this.ORect = new Rectangle();
        this.tempORect = new Rectangle();
        // Fills the 16-byte static table allocated in the static initializer; every construction
        // writes the same values, so the shared contents stay the same across instances.
        this.m_pu8BPG[0] = 0;
        this.m_pu8BPG[1] = 16;
        this.m_pu8BPG[2] = -45;
        this.m_pu8BPG[3] = -88;
        this.m_pu8BPG[4] = -81;
        this.m_pu8BPG[5] = 0;
        this.m_pu8BPG[6] = 0;
        this.m_pu8BPG[7] = 0;
        this.m_pu8BPG[8] = 48;
        this.m_pu8BPG[9] = 48;
        this.m_pu8BPG[10] = 48;
        this.m_pu8BPG[11] = 49;
        this.m_pu8BPG[12] = 48;
        this.m_pu8BPG[13] = 48;
        this.m_pu8BPG[14] = 48;
        this.m_pu8BPG[15] = 50;
        this.m_nPageNo = 1;
        this.m_nParentFileType = 1;
        this.m_nYRes = 7874;
        this.m_nXRes = 7874;
        // Replaces the null assigned above, so every new instance starts with the 50% composite.
        this.ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        this.setEnabled(true);
    }
    
    /**
     * LoadDefaults, ReadDefaults, getFlag and getData are base versions that do nothing and return
     * 0, false or null.
     */
    public long LoadDefaults() {
        return 0L;
    }
    
    public long ReadDefaults(final Object hMainKey) {
        return 0L;
    }
    
    public boolean getFlag() {
        return false;
    }
    
    public byte[] getData() {
        return null;
    }
    
    /**
     * Per-shape accessors that each subclass must answer from its own state.
     */
    public abstract Rectangle getRectangle();
    
    public abstract int getBorderColor();
    
    public abstract int getFillColor();
    
    public abstract boolean isTransparent();
    
    public abstract Font getFont();
    
    public abstract Vector getPenPoints();
    
    public abstract String getText();
    
    public abstract int getAngle();
    
    public abstract int getBorderWidth();
    
    public boolean isInvertHorizontal() {
        return false;
    }
    
    public boolean isInvertVertical() {
        return false;
    }
    
    /**
     * The base versions return null, so callers need to handle a null point from annotations that
     * don't override them.
     */
    public Point getBeginPoint() {
        return null;
    }
    
    public Point getEndPoint() {
        return null;
    }
    
    public void SetZoom(final float fZoomFactor) {
        this.m_fZoomFactor = fZoomFactor;
    }
    
    public void GetLTRBPointsWithEdge(final int nLTXPos, final int nLTYPos, final int nRBXPos, final int nRBYPos) {
    }
    
    public void GetLTRBPointsNoEdge(final int nLTXPos, final int nLTYPos, final int nRBXPos, final int nRBYPos) {
    }
    
    public int GetMaxExtraEdge() {
        return 7;
    }
    
    /**
     * Writes nNum into the first four slots in big-endian order; for example, 300 (0x0000012C)
     * becomes {0, 0, 1, 44}. Each cast keeps only the low eight bits of the shifted value.
     * pu8IntRev needs at least four elements, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void GetRevInt(final byte[] pu8IntRev, final int nNum) {
        final byte[] pu8Temp = new byte[4];
        pu8Temp[0] = (byte)nNum;
        pu8Temp[1] = (byte)(nNum >> 8);
        pu8Temp[2] = (byte)(nNum >> 16);
        pu8Temp[3] = (byte)(nNum >> 24);
        pu8IntRev[0] = pu8Temp[3];
        pu8IntRev[1] = pu8Temp[2];
        pu8IntRev[2] = pu8Temp[1];
        pu8IntRev[3] = pu8Temp[0];
    }
    
    public void AdjustNonModcaValues() {
    }
    
    /**
     * Stores the window size and zoom, and only calls AdjustNonModcaValues when m_bIsModca is set;
     * the base AdjustNonModcaValues is empty.
     */
    public void SetWndAttribs(final int nWndWidth, final int nWndHeight, final float fZoomFactor) {
        this.m_nWndWidth = nWndWidth;
        this.m_nWndHeight = nWndHeight;
        this.m_fZoomFactor = fZoomFactor;
        if (this.m_bIsModca) {
            this.AdjustNonModcaValues();
        }
    }
    
    /**
     * Adds the float offsets to the integer document positions and truncates each sum toward zero,
     * so 10 + 2.7 becomes 12 and 10 - 0.5 becomes 9. It then passes the offsets to SetAnnWndPos
     * with the current origin and bFromNewAttribs false, and always returns 0.
     */
    public long ShiftAnnotation(final float fDiffX, final float fDiffY, final int nWndDiffX, final int nWndDiffY) {
        this.m_nDocStartXPos = (int)(this.m_nDocStartXPos + fDiffX);
        this.m_nDocStartYPos = (int)(this.m_nDocStartYPos + fDiffY);
        this.m_nDocEndXPos = (int)(this.m_nDocEndXPos + fDiffX);
        this.m_nDocEndYPos = (int)(this.m_nDocEndYPos + fDiffY);
        this.SetAnnWndPos((float)this.m_nOriginX, (float)this.m_nOriginY, fDiffX, fDiffY, nWndDiffX, nWndDiffY, false, this.m_fZoomFactor);
        return 0L;
    }
    
    public void AssignDefaults(final int nType) {
    }
    
    /**
     * Copies the four document positions into the m_fTemp fields, which are ints, so no rounding
     * happens here.
     */
    public void StoreTemp() {
        this.m_fTempDocStartXPos = this.m_nDocStartXPos;
        this.m_fTempDocStartYPos = this.m_nDocStartYPos;
        this.m_fTempDocEndXPos = this.m_nDocEndXPos;
        this.m_fTempDocEndYPos = this.m_nDocEndYPos;
    }
    
    public long SetAll(final ANNOTATIONVALUES stAnnValues) {
        return 0L;
    }
    
    /**
     * Checks whether the LT/RB box overlaps the requested portion; it counts as outside only if it
     * lies wholly left of, above, right of or below it, so touching edges count as overlap.
     */
    public void DrawPortion(final Graphics hDestDC, final MSRECT m_stPortion) {
        boolean bBelongsToWindow = true;
        if (this.m_nRBXPos < m_stPortion.left || this.m_nRBYPos < m_stPortion.top || this.m_nLTXPos > m_stPortion.right || this.m_nLTYPos > m_stPortion.bottom) {
            bBelongsToWindow = false;
        }
        if (bBelongsToWindow) {
            return;
        }
    }
    
    public long Draw(final Graphics hDestDC) {
        return 0L;
    }
    
    private int GetAllColors(final int[] pnAnnColors) {
        return 0;
    }
    
    public void ChangeSize(final float fLTXDiff, final float fLTYDiff, final float fRBXDiff, final float fRBYDiff) {
    }
    
    public void SetAnnWndPos(final float fNewOriginX, final float fNewOriginY, final float fDiffX, final float fDiffY, final int nWndDiffX, final int nWndDiffY, final boolean bFromNewAttribs, final float fZoomFactor) {
    }
    
    /**
     * Document positions are origin plus offset, truncated; for example, 10.5 + 2.7 = 13.2 gives
     * 13. SetAnnWndPos is then called with zero differences and bFromNewAttribs true.
     */
    public void CreateNewAttribs(final float fNewOriginX, final float fNewOriginY, final float fStartX, final float fStartY, final float fEndX, final float fEndY, final float fZoomFactor) {
        this.m_nDocStartXPos = (int)(fNewOriginX + fStartX);
        this.m_nDocStartYPos = (int)(fNewOriginY + fStartY);
        this.m_nDocEndXPos = (int)(fNewOriginX + fEndX);
        this.m_nDocEndYPos = (int)(fNewOriginY + fEndY);
        this.SetAnnWndPos(fNewOriginX, fNewOriginY, 0.0f, 0.0f, 0, 0, true, fZoomFactor);
    }
    
    /**
     * Packs the colour as 0xRRGGBB with alpha dropped; for example, Color(255, 128, 0) gives
     * 0xFF8000, which is 16744448.
     */
    public void setBorderColor(final Color cc) {
        this.m_nColor = (cc.getRed() << 16 | cc.getGreen() << 8 | cc.getBlue());
    }
    
    public void setTransparent(final boolean flag) {
        this.m_bTransparent = flag;
    }
    
    public void setFillColor(final Color cc) {
        this.m_nFillColor = (cc.getRed() << 16 | cc.getGreen() << 8 | cc.getBlue());
    }
    
    public int getType() {
        return this.m_nType;
    }
    
    /**
     * Returns the unzoomed border width, not the zoomed m_nBorderWidth.
     */
    public int getBounderyBorderWidth() {
        return this.m_nOBorderWidth;
    }
    
    public void setType(final int type) {
        this.m_nType = type;
    }
    
    public int getPageNumber() {
        return this.m_nPageNo;
    }
    
    public void setPageNumber(final int pageNumber) {
        this.m_nPageNo = pageNumber;
    }
    
    /**
     * Subclasses rescale their geometry for the given zoom.
     */
    public abstract void ZoomAnnotation(final double p0);
    
    /**
     * Rebuilds the unzoomed values from the current zoomed start and end points and border width.
     * It is the only place that resets the temporary end fields.
     */
    public void setPresentValues() {
        this.m_nXtempend1 = 0;
        this.m_nYtempend1 = 0;
        // Calling setHorizontal/setVertical with the current flags copies them into the baseline
        // flags, so a flip made by an earlier drag becomes the new reference for setDraggedPoints.
        this.setHorizontal(this.bHorizontal);
        this.setVertical(this.bVertical);
        // Truncating division into unzoomed space; for example, x = 150 at zoom 1.5 gives 100.
        final int oXStart = (int)(this.m_nXStart / this.mZoomFactor);
        this.m_nOXStart = oXStart;
        this.ORect.x = oXStart;
        final int tempOXStart = (int)(this.m_nXStart / this.mZoomFactor);
        this.m_nOXStart = tempOXStart;
        this.tempORect.x = tempOXStart;
        final int oYStart = (int)(this.m_nYStart / this.mZoomFactor);
        this.m_nOYStart = oYStart;
        this.ORect.y = oYStart;
        final int tempOYStart = (int)(this.m_nYStart / this.mZoomFactor);
        this.m_nOYStart = tempOYStart;
        this.tempORect.y = tempOYStart;
        this.m_nOXEnd = (int)(this.m_nXEnd / this.mZoomFactor);
        this.m_nOYEnd = (int)(this.m_nYEnd / this.mZoomFactor);
        this.ORect.width = this.m_nOXEnd - this.m_nOXStart;
        this.ORect.height = this.m_nOYEnd - this.m_nOYStart;
        this.tempORect.width = this.m_nOXEnd - this.m_nOXStart;
        this.tempORect.height = this.m_nOYEnd - this.m_nOYStart;
        // Rounded up so a non-zero border never shrinks to 0; for example, 3 at zoom 2 gives
        // ceil(1.5) = 2. A result of 0 leaves the previous unzoomed width in place.
        final int tempVal = (int)Math.ceil(this.m_nBorderWidth / this.mZoomFactor);
        if (tempVal != 0) {
            this.m_nOBorderWidth = tempVal;
        }
        this.m_nOWidth = Math.abs(this.ORect.width) + this.m_nOBorderWidth;
        this.m_nOHeight = Math.abs(this.ORect.height) + this.m_nOBorderWidth;
        // Integer half of the border; a width of 3 gives 1, a width of 2 gives 1.
        this.m_nOBorderTolerance = this.m_nOBorderWidth / 2;
        this.m_nStartOX = this.m_nOBorderTolerance;
        this.m_nStartOY = this.m_nOBorderTolerance;
        this.m_nEndOX = this.m_nOWidth - this.m_nOBorderTolerance;
        this.m_nEndOY = this.m_nOHeight - this.m_nOBorderTolerance;
        // For a box flipped horizontally, the start moves to the far side of the unzoomed panel
        // and the end moves to the near side.
        if (this.bOHorizontal) {
            this.m_nStartOX = this.m_nOWidth - this.m_nOBorderTolerance;
            this.m_nEndOX = this.m_nOBorderTolerance;
        }
        if (this.bOVertical) {
            this.m_nStartOY = this.m_nOHeight - this.m_nOBorderTolerance;
            this.m_nEndOY = this.m_nOBorderTolerance;
        }
        this.rect.x = this.m_nXStart;
        this.rect.y = this.m_nYStart;
        this.setHorizontal(this.bHorizontal);
        this.setVertical(this.bVertical);
        this.rect.width = this.m_nXEnd - this.m_nXStart;
        this.rect.height = this.m_nYEnd - this.m_nYStart;
        // Math.abs keeps the panel size positive even if the rect width or height went negative
        // during a drag.
        this.m_nWidth = Math.abs(this.rect.width) + this.m_nBorderWidth;
        this.m_nHeight = Math.abs(this.rect.height) + this.m_nBorderWidth;
        // Type 15 annotations turned by 90 or 270 degrees swap width and height
        if (this.getType() == 15 && (this.getAngle() == 270 || this.getAngle() == 90)) {
            int temp = this.m_nOHeight;
            this.m_nOHeight = this.m_nOWidth;
            this.m_nOWidth = temp;
            temp = this.m_nHeight;
            this.m_nHeight = this.m_nWidth;
            this.m_nWidth = temp;
        }
        // Zoomed tolerance is recomputed last and is not used by anything earlier in this method.
        this.m_nBorderTolerance = this.m_nBorderWidth / 2;
    }
    
    /**
     * Takes the border width in unzoomed units, keeps it as m_nOBorderWidth, and scales it to the
     * zoomed width with truncation; for example, 3 at zoom 1.5 gives 4.
     */
    public void setBorderWidth(int nBorderWidth) {
        this.m_nOBorderWidth = nBorderWidth;
        nBorderWidth = (int)(nBorderWidth * this.mZoomFactor);
        if (this.rect == null) {
            this.rect = new Rectangle();
        }
        this.rect.x = this.m_nXStart;
        this.rect.y = this.m_nYStart;
        this.rect.width = this.m_nXEnd - this.m_nXStart;
        this.rect.height = this.m_nYEnd - this.m_nYStart;
        // The panel is the box plus one border width and is shifted back by half of it; for
        // example, a 100x50 box with border 4 gives a 104x54 panel at (x-2, y-2).
        this.m_nWidth = Math.abs(this.rect.width) + nBorderWidth;
        this.m_nHeight = Math.abs(this.rect.height) + nBorderWidth;
        this.m_nBorderTolerance = nBorderWidth / 2;
        this.m_nBorderWidth = nBorderWidth;
        this.setSize(this.m_nWidth, this.m_nHeight);
        this.setLocation(this.m_nXStart - this.m_nBorderTolerance, this.m_nYStart - this.m_nBorderTolerance);
        this.CalculateWingPoints();
    }
    
    /**
     * Boundary types 1–8 pick the handle being dragged: 1 top, 2 bottom, 3 left, 4 right, 5
     * top-left, 6 bottom-right, 7 left and bottom, 8 right and top. Any other value leaves rect as
     * it is but still recomputes the rest.
     */
    public void setDraggedPoints(final int nXDiff, final int nYDiff, final int nBoundaryType) {
        int temp = 0;
        switch (nBoundaryType) {
            case 1: {
                // The abs branches amount to adding the signed difference, so dragging the top by
                // -5 moves y up 5 and adds 5 to the height, and +5 does the opposite.
                if (nYDiff < 0) {
                    this.rect.y -= Math.abs(nYDiff);
                    this.rect.height += Math.abs(nYDiff);
                    break;
                }
                this.rect.y += Math.abs(nYDiff);
                this.rect.height -= Math.abs(nYDiff);
                break;
            }
            case 2: {
                if (nYDiff < 0) {
                    this.rect.height -= Math.abs(nYDiff);
                    break;
                }
                this.rect.height += Math.abs(nYDiff);
                break;
            }
            case 3: {
                if (nXDiff < 0) {
                    this.rect.x -= Math.abs(nXDiff);
                    this.rect.width += Math.abs(nXDiff);
                    break;
                }
                this.rect.x += Math.abs(nXDiff);
                this.rect.width -= Math.abs(nXDiff);
                break;
            }
            case 4: {
                if (nXDiff < 0) {
                    this.rect.width -= Math.abs(nXDiff);
                    break;
                }
                this.rect.width += Math.abs(nXDiff);
                break;
            }
            case 5: {
                if (nXDiff < 0) {
                    this.rect.x -= Math.abs(nXDiff);
                    this.rect.width += Math.abs(nXDiff);
                }
                else {
                    this.rect.x += nXDiff;
                    this.rect.width -= nXDiff;
                }
                if (nYDiff < 0) {
                    this.rect.y -= Math.abs(nYDiff);
                    this.rect.height += Math.abs(nYDiff);
                    break;
                }
                this.rect.y += nYDiff;
                this.rect.height -= nYDiff;
                break;
            }
            case 6: {
                if (nXDiff < 0) {
                    this.rect.width -= Math.abs(nXDiff);
                }
                else {
                    this.rect.width += nXDiff;
                }
                if (nYDiff < 0) {
                    this.rect.height -= Math.abs(nYDiff);
                    break;
                }
                this.rect.height += nYDiff;
                break;
            }
            case 7: {
                if (nXDiff < 0) {
                    this.rect.x -= Math.abs(nXDiff);
                    this.rect.width += Math.abs(nXDiff);
                }
                else {
                    this.rect.x += nXDiff;
                    this.rect.width -= Math.abs(nXDiff);
                }
                if (nYDiff < 0) {
                    this.rect.height -= Math.abs(nYDiff);
                    break;
                }
                this.rect.height += nYDiff;
                break;
            }
            case 8: {
                if (nXDiff < 0) {
                    this.rect.width -= Math.abs(nXDiff);
                }
                else {
                    this.rect.width += nXDiff;
                }
                if (nYDiff < 0) {
                    this.rect.y -= Math.abs(nYDiff);
                    this.rect.height += Math.abs(nYDiff);
                    break;
                }
                this.rect.y += nYDiff;
                this.rect.height -= nYDiff;
                break;
            }
        }
        // rect can now have a negative width or height if a handle was dragged past the opposite
        // edge; the end values are taken as x plus that signed width.
        this.m_nXStart = (int)this.rect.getX();
        this.m_nYStart = (int)this.rect.getY();
        this.m_nXEnd = (int)this.rect.getX() + (int)this.rect.getWidth();
        this.m_nYEnd = (int)this.rect.getY() + (int)this.rect.getHeight();
        // Any end at or before its start, zero width included, counts as crossed, and the flag
        // becomes the inverse of the baseline. For example, x = 10 and width 20 dragged at the
        // left by +30 gives start 40 and end 30, so bHorizontal = !bOHorizontal.
        if (this.m_nXStart > this.m_nXEnd || this.m_nXEnd <= this.m_nXStart) {
            this.bHorizontal = !this.bOHorizontal;
        }
        else {
            this.bHorizontal = this.bOHorizontal;
        }
        if (this.m_nYStart > this.m_nYEnd || this.m_nYEnd <= this.m_nYStart) {
            this.bVertical = !this.bOVertical;
        }
        else {
            this.bVertical = this.bOVertical;
        }
        // Swaps so start is never past end; rect itself keeps its signed width, which is why sizes
        // below and drawBoundaries use Math.abs.
        if (this.m_nXStart > this.m_nXEnd) {
            temp = this.m_nXStart;
            this.m_nXStart = this.m_nXEnd;
            this.m_nXEnd = temp;
        }
        if (this.m_nYStart > this.m_nYEnd) {
            temp = this.m_nYStart;
            this.m_nYStart = this.m_nYEnd;
            this.m_nYEnd = temp;
        }
        this.m_nWidth = Math.abs(this.rect.width) + this.m_nBorderWidth;
        this.m_nHeight = Math.abs(this.rect.height) + this.m_nBorderWidth;
        this.setSize(this.m_nWidth, this.m_nHeight);
        this.setLocation(this.m_nXStart - this.m_nBorderTolerance, this.m_nYStart - this.m_nBorderTolerance);
        this.CalculateWingPoints();
    }
    
    /**
     * Called last by every geometry setter here, after the panel's size and location are final.
     */
    public abstract void CalculateWingPoints();
    
    public abstract void CreatePenPoints();
    
    public abstract void RotateAnnotation(final int p0, final int p1, final int p2);
    
    /**
     * Parses "name,style,size", where for example "Serif,1,12" gives a bold 12-point Serif font;
     * extra tokens are ignored. Fewer than three tokens throws NoSuchElementException, and a
     * non-numeric style or size throws NumberFormatException. This is an overload taking a String,
     * so the value goes only into annotationFont, not into the component's own font.
     */
    public void setFont(final String font) {
        final StringTokenizer tokenizer = new StringTokenizer(font, ",");
        this.annotationFont = new Font(tokenizer.nextToken(), Integer.parseInt(tokenizer.nextToken()), Integer.parseInt(tokenizer.nextToken()));
    }
    
    public void setText(final String txt) {
        this.textLine = txt;
    }
    
    /**
     * Takes zoomed corner points in the order they were drawn, so the end may lie before the
     * start; the flip flags decide which point becomes the box's top-left.
     */
    public void setPoints(final int nXStart, final int nYStart, final int nXEnd, final int nYEnd) {
        // For example, with start (200, 60), end (80, 20) and zoom 2, the unzoomed width is |40 -
        // 100| = 60 and the height is |10 - 30| = 20.
        final int oXStart = (int)(nXStart / this.mZoomFactor);
        this.m_nOXStart = oXStart;
        this.ORect.x = oXStart;
        this.ORect.y = (int)(nYStart / this.mZoomFactor);
        this.m_nOYStart = (int)(nYStart / this.mZoomFactor);
        this.tempORect.x = this.ORect.x;
        this.tempORect.y = this.ORect.y;
        this.m_nOXEnd = (int)(nXEnd / this.mZoomFactor);
        this.m_nOYEnd = (int)(nYEnd / this.mZoomFactor);
        this.ORect.width = Math.abs(this.m_nOXEnd - this.m_nOXStart);
        this.ORect.height = Math.abs(this.m_nOYEnd - this.m_nOYStart);
        this.tempORect.width = Math.abs(this.m_nOXEnd - this.m_nOXStart);
        this.tempORect.height = Math.abs(this.m_nOYEnd - this.m_nOYStart);
        // These use the unzoomed border width left by earlier calls, because it is only refreshed
        // on the following lines.
        this.m_nOWidth = this.ORect.width + this.m_nOBorderWidth;
        this.m_nOHeight = this.ORect.height + this.m_nOBorderWidth;
        int tempVal = (int)Math.ceil(this.m_nBorderWidth / this.mZoomFactor);
        if (tempVal != 0) {
            this.m_nOBorderWidth = tempVal;
        }
        // A truncated result of 0 keeps the previous unzoomed tolerance.
        tempVal = (int)(this.m_nBorderTolerance / this.mZoomFactor);
        if (tempVal != 0) {
            this.m_nOBorderTolerance = tempVal;
        }
        this.m_nStartOX = this.m_nOBorderTolerance;
        this.m_nStartOY = this.m_nOBorderTolerance;
        this.m_nEndOX = this.m_nOWidth - this.m_nOBorderTolerance;
        this.m_nEndOY = this.m_nOHeight - this.m_nOBorderTolerance;
        // When flipped, the end point's x is taken as the left edge in unzoomed space, and the
        // start and end roles swap.
        if (this.bOHorizontal) {
            final int xEndOrigin = (int)(nXEnd / this.mZoomFactor);
            this.tempORect.x = xEndOrigin;
            this.ORect.x = xEndOrigin;
            this.m_nOXStart = xEndOrigin;
            this.m_nOXEnd = (int)(nXStart / this.mZoomFactor);
            this.m_nStartOX = this.m_nOWidth - this.m_nOBorderTolerance;
            this.m_nEndOX = this.m_nOBorderTolerance;
        }
        if (this.bOVertical) {
            final int yEndOrigin = (int)(nYEnd / this.mZoomFactor);
            this.tempORect.y = yEndOrigin;
            this.ORect.y = yEndOrigin;
            this.m_nOYStart = yEndOrigin;
            this.m_nOYEnd = (int)(nYStart / this.mZoomFactor);
            this.m_nStartOY = this.m_nOHeight - this.m_nOBorderTolerance;
            this.m_nEndOY = this.m_nOBorderTolerance;
        }
        if (this.rect == null) {
            this.rect = new Rectangle();
        }
        this.m_nXStart = nXStart;
        this.rect.x = nXStart;
        this.m_nYStart = nYStart;
        this.rect.y = nYStart;
        this.m_nXEnd = nXEnd;
        this.m_nYEnd = nYEnd;
        this.rect.width = Math.abs(nXEnd - nXStart);
        this.rect.height = Math.abs(nYEnd - nYStart);
        this.m_nWidth = this.rect.width + this.m_nBorderWidth;
        this.m_nHeight = this.rect.height + this.m_nBorderWidth;
        // Same flip on the zoomed side, driven by the current flag rather than the baseline.
        if (this.bHorizontal) {
            this.rect.x = nXEnd;
            this.m_nXStart = nXEnd;
            this.m_nXEnd = nXStart;
        }
        if (this.bVertical) {
            this.rect.y = nYEnd;
            this.m_nYStart = nYEnd;
            this.m_nYEnd = nYStart;
        }
        // The rotated box swaps its panel width and height, but only when it is not being set up
        // by decoding, which is handled next.
        if (this.getType() == 15 && !this.checkdecoding && (this.getAngle() == 270 || this.getAngle() == 90)) {
            int temp = this.m_nOHeight;
            this.m_nOHeight = this.m_nOWidth;
            this.m_nOWidth = temp;
            temp = this.m_nHeight;
            this.m_nHeight = this.m_nWidth;
            this.m_nWidth = temp;
        }
        // Decoded type 15 annotations at 90/270 degrees are recentred around their rotated bounds
        if (this.getType() == 15 && this.checkdecoding) {
            this.checkdecoding = false;
            if (this.getAngle() == 270) {
                // Both angle branches move the box by w/2 - h/2 so that its centre is kept while
                // the width and height swap. For example, w = 100 and h = 40 moves x right by 30
                // and y up by 30, and the centre stays at (x+50, y+20). Because checkdecoding is
                // cleared first, this runs once.
                final int xStart = this.m_nXStart + this.rect.width / 2 - this.rect.height / 2;
                this.m_nXStart = xStart;
                this.rect.x = xStart;
                final int yStart = this.m_nYStart - (this.rect.width / 2 - this.rect.height / 2);
                this.m_nYStart = yStart;
                this.rect.y = yStart;
                final int oXStartRotated = this.m_nOXStart + this.ORect.width / 2 - this.ORect.height / 2;
                this.m_nOXStart = oXStartRotated;
                this.ORect.x = oXStartRotated;
                final int oYStartRotated = this.m_nOYStart - (this.ORect.width / 2 - this.ORect.height / 2);
                this.m_nOYStart = oYStartRotated;
                this.ORect.y = oYStartRotated;
                final int tempOXStart = this.tempORect.x + this.tempORect.width / 2 - this.tempORect.height / 2;
                this.m_nOXStart = tempOXStart;
                this.tempORect.x = tempOXStart;
                final int tempOYStart = this.tempORect.y - (this.tempORect.width / 2 - this.tempORect.height / 2);
                this.m_nOYStart = tempOYStart;
                this.tempORect.y = tempOYStart;
                final int xEnd = this.m_nXStart + this.rect.width;
                this.m_nOXEnd = this.m_nOXStart + this.ORect.width;
                this.m_nXEnd = xEnd;
                final int yEnd = this.m_nYStart + this.rect.height;
                this.m_nOYEnd = this.m_nOYStart + this.ORect.height;
                this.m_nYEnd = yEnd;
                int temp = this.m_nOHeight;
                this.m_nOHeight = this.m_nOWidth;
                this.m_nOWidth = temp;
                temp = this.m_nHeight;
                this.m_nHeight = this.m_nWidth;
                this.m_nWidth = temp;
            }
            if (this.getAngle() == 90) {
                final int xStart = this.m_nXStart + this.rect.width / 2 - this.rect.height / 2;
                this.m_nXStart = xStart;
                this.rect.x = xStart;
                final int yStart = this.m_nYStart - this.rect.width / 2 + this.rect.height / 2;
                this.m_nYStart = yStart;
                this.rect.y = yStart;
                final int oXStartRotated = this.m_nOXStart + this.ORect.width / 2 - this.ORect.height / 2;
                this.m_nOXStart = oXStartRotated;
                this.ORect.x = oXStartRotated;
                final int oYStartRotated = this.m_nOYStart - this.ORect.width / 2 + this.ORect.height / 2;
                this.m_nOYStart = oYStartRotated;
                this.ORect.y = oYStartRotated;
                final int tempOXStart = this.tempORect.x + this.tempORect.width / 2 - this.tempORect.height / 2;
                this.m_nOXStart = tempOXStart;
                this.tempORect.x = tempOXStart;
                final int tempOYStart = this.tempORect.y - this.tempORect.width / 2 + this.tempORect.height / 2;
                this.m_nOYStart = tempOYStart;
                this.tempORect.y = tempOYStart;
                this.m_nXEnd = this.m_nXStart + this.rect.width;
                this.m_nYEnd = this.m_nYStart + this.rect.height;
                int temp = this.m_nOHeight;
                this.m_nOHeight = this.m_nOWidth;
                this.m_nOWidth = temp;
                temp = this.m_nHeight;
                this.m_nHeight = this.m_nWidth;
                this.m_nWidth = temp;
            }
        }
        // Only now are the panel bounds applied, after every branch above has settled the size and
        // start.
        this.setSize(this.m_nWidth, this.m_nHeight);
        this.setLocation(this.m_nXStart - this.m_nBorderTolerance, this.m_nYStart - this.m_nBorderTolerance);
        this.CalculateWingPoints();
    }
    
    public abstract void addTextArea();
    
    /**
     * Sets the current, baseline and invert flags together, which resets what setDraggedPoints
     * compares against.
     */
    public void setHorizontal(final boolean flag) {
        this.bOHorizontal = flag;
        this.bHorizontal = flag;
        this.bInvertHorizontal = flag;
    }
    
    public void setVertical(final boolean flag) {
        this.bOVertical = flag;
        this.bVertical = flag;
        this.bInvertVertical = flag;
    }
    
    public void setAngle(final int angle) {
        this.m_nAngle = angle;
    }
    
    /**
     * For a move that keeps the size: new starts come from the zoomed start, and the ends are
     * start plus the stored panel size minus the border. For example, an unzoomed width of 64 with
     * border 4 gives an end 60 past the start. Only the location changes, not the size.
     */
    public void setMovedRect() {
        final int oXStart = (int)(this.m_nXStart / this.mZoomFactor);
        this.m_nOXStart = oXStart;
        this.ORect.x = oXStart;
        this.tempORect.x = oXStart;
        final int oYStart = (int)(this.m_nYStart / this.mZoomFactor);
        this.m_nOYStart = oYStart;
        this.ORect.y = oYStart;
        this.tempORect.y = oYStart;
        this.m_nOXEnd = this.m_nOXStart + this.m_nOWidth - this.m_nOBorderWidth;
        this.m_nOYEnd = this.m_nOYStart + this.m_nOHeight - this.m_nOBorderWidth;
        this.rect.x = this.m_nXStart;
        this.rect.y = this.m_nYStart;
        this.m_nXEnd = this.m_nXStart + this.m_nWidth - this.m_nBorderWidth;
        this.m_nYEnd = this.m_nYStart + this.m_nHeight - this.m_nBorderWidth;
        this.setLocation(this.m_nXStart - this.m_nBorderTolerance, this.m_nYStart - this.m_nBorderTolerance);
        this.CalculateWingPoints();
    }
    
    public void drawBoundaries(final Graphics2D g) {
        // A 1-pixel stroke with cap and join value 1, the round style in BasicStroke, drawn in
        // panel coordinates offset by the tolerance.
        g.setStroke(new BasicStroke(1.0f, 1, 1));
        g.setColor(Color.black);
        g.drawRect(this.m_nBorderTolerance, this.m_nBorderTolerance, Math.abs(this.rect.width), Math.abs(this.rect.height));
    }
    
    /**
     * Returns the live ORect rather than a copy, so a caller that changes it changes the
     * annotation.
     */
    public Rectangle getDrawRect() {
        return this.ORect;
    }
    
    public Rectangle getTempRect() {
        return this.tempORect;
    }
    
    public Object clone() {
        return null;
    }
    
    /**
     * For type 15 with check set at 90 or 270 degrees, the unzoomed origin is first reset from
     * m_nOXStart/m_nOYStart, once, because check is cleared.
     */
    public void rotateAnnotation(final int pageWidth, final int pageHeight) {
        if (this.getType() == 15 && this.check) {
            if (this.getAngle() == 270) {
                this.check = false;
                this.ORect.x = this.m_nOXStart;
                this.ORect.y = this.m_nOYStart;
            }
            if (this.getAngle() == 90) {
                this.check = false;
                this.ORect.x = this.m_nOXStart;
                this.ORect.y = this.m_nOYStart;
            }
        }
        int tX1 = 0;
        int tX2 = 0;
        int tY1 = 0;
        int tY2 = 0;
        int tX3 = 0;
        int tX4 = 0;
        int tY3 = 0;
        int tY4 = 0;
        Point pnt = null;
        tX1 = this.rect.x;
        tY1 = this.rect.y;
        tX2 = this.rect.x + this.rect.width;
        tY2 = this.rect.y + this.rect.height;
        tX3 = this.ORect.x;
        tY3 = this.ORect.y;
        tX4 = this.ORect.x + this.ORect.width;
        tY4 = this.ORect.y + this.ORect.height;
        // The zoomed box is mapped with the page size as given, while the unzoomed box below uses
        // the page size divided by the zoom, so both spaces turn consistently. The boxes' widths
        // and heights are kept, and the panel sizes are copied from them without a border.
        pnt = this.getRotatedPoint(tX1, tY1, pageWidth, pageHeight, this.rect.width, this.rect.height);
        this.rect.x = pnt.x;
        this.rect.y = pnt.y;
        this.m_nWidth = this.rect.width;
        this.m_nHeight = this.rect.height;
        final int width = (int)(pageWidth / this.mZoomFactor);
        final int height = (int)(pageHeight / this.mZoomFactor);
        pnt = this.getRotatedPoint(tX3, tY3, width, height);
        this.ORect.x = pnt.x;
        this.ORect.y = pnt.y;
        this.m_nOWidth = this.ORect.width;
        this.m_nOHeight = this.ORect.height;
        this.tempORect.x = this.ORect.x;
        this.tempORect.y = this.ORect.y;
    }
    
    // Maps a point onto the page turned by the annotation's angle
    public Point getRotatedPoint(final int x, final int y, final int pageWidth, final int pageHeight) {
        // Uses ORect's size, so it suits unzoomed coordinates.
        return this.getRotatedPoint(x, y, pageWidth, pageHeight, this.ORect.width, this.ORect.height);
    }
    
    /**
     * For 90 degrees, (x, y) maps to (pageHeight - y - w, x); for 180, to (pageWidth - x - w,
     * pageHeight - y - h); for 270, to (y, pageWidth - x - h). For example, at 180 on an 800x600
     * page, a 200x100 box at (100, 50) maps to (500, 450). Any other angle, 0 included, gives (0,
     * 0).
     */
    private Point getRotatedPoint(final int x, final int y, final int pageWidth, final int pageHeight, final int rectWidth, final int rectHeight) {
        final int rotation = this.getAngle();
        int tx = 0;
        int ty = 0;
        switch (rotation) {
            case 90: {
                final int temp = x;
                tx = pageHeight - y - rectWidth;
                ty = temp;
                break;
            }
            case 180: {
                tx = pageWidth - x - rectWidth;
                ty = pageHeight - y - rectHeight;
                break;
            }
            case 270: {
                final int temp = x;
                tx = y;
                ty = pageWidth - temp - rectHeight;
                break;
            }
        }
        return new Point(tx, ty);
    }
    
    static {
        // Each statement allocates a table of fixed length and sets the element at index 1 in one
        // expression; elements not assigned stay 0. m_pu8BPG is only allocated here, so it holds
        // zeros until the first instance is constructed. All tables are static and shared.
        MSAnnotation.m_pu8BPG = new byte[16];
        (MSAnnotation.m_pu8NOP = new byte[32])[1] = 32;
        MSAnnotation.m_pu8NOP[2] = -45;
        MSAnnotation.m_pu8NOP[3] = -18;
        MSAnnotation.m_pu8NOP[4] = -18;
        MSAnnotation.m_pu8NOP[9] = 24;
        MSAnnotation.m_pu8NOP[10] = -45;
        MSAnnotation.m_pu8NOP[11] = -81;
        MSAnnotation.m_pu8NOP[12] = -40;
        MSAnnotation.m_pu8NOP[15] = 1;
        MSAnnotation.m_pu8NOP[31] = 1;
        (MSAnnotation.m_pu8AEG = new byte[8])[1] = 8;
        MSAnnotation.m_pu8AEG[2] = -45;
        MSAnnotation.m_pu8AEG[3] = -88;
        MSAnnotation.m_pu8AEG[4] = -55;
        (MSAnnotation.m_pu8PGD = new byte[23])[1] = 23;
        MSAnnotation.m_pu8PGD[2] = -45;
        MSAnnotation.m_pu8PGD[3] = -90;
        MSAnnotation.m_pu8PGD[4] = -81;
        MSAnnotation.m_pu8PGD[10] = 56;
        MSAnnotation.m_pu8PGD[11] = 64;
        MSAnnotation.m_pu8PGD[12] = 56;
        MSAnnotation.m_pu8PGD[13] = 64;
        (MSAnnotation.m_pu8EndAEG = new byte[8])[1] = 8;
        MSAnnotation.m_pu8EndAEG[2] = -45;
        MSAnnotation.m_pu8EndAEG[3] = -87;
        MSAnnotation.m_pu8EndAEG[4] = -55;
        (MSAnnotation.m_pu8BGR = new byte[8])[1] = 8;
        MSAnnotation.m_pu8BGR[2] = -45;
        MSAnnotation.m_pu8BGR[3] = -88;
        MSAnnotation.m_pu8BGR[4] = -69;
        (MSAnnotation.m_pu8BOEG = new byte[8])[1] = 8;
        MSAnnotation.m_pu8BOEG[2] = -45;
        MSAnnotation.m_pu8BOEG[3] = -88;
        MSAnnotation.m_pu8BOEG[4] = -57;
        (MSAnnotation.m_pu8OBD = new byte[28])[1] = 28;
        MSAnnotation.m_pu8OBD[2] = -45;
        MSAnnotation.m_pu8OBD[3] = -90;
        MSAnnotation.m_pu8OBD[4] = 107;
        MSAnnotation.m_pu8OBD[8] = 3;
        MSAnnotation.m_pu8OBD[9] = 67;
        MSAnnotation.m_pu8OBD[10] = 1;
        MSAnnotation.m_pu8OBD[11] = 8;
        MSAnnotation.m_pu8OBD[12] = 75;
        MSAnnotation.m_pu8OBD[15] = 56;
        MSAnnotation.m_pu8OBD[16] = 64;
        MSAnnotation.m_pu8OBD[17] = 56;
        MSAnnotation.m_pu8OBD[18] = 64;
        MSAnnotation.m_pu8OBD[19] = 9;
        MSAnnotation.m_pu8OBD[20] = 76;
        MSAnnotation.m_pu8OBD[21] = 2;
        (MSAnnotation.m_pu8OBP = new byte[32])[1] = 32;
        MSAnnotation.m_pu8OBP[2] = -45;
        MSAnnotation.m_pu8OBP[3] = -84;
        MSAnnotation.m_pu8OBP[4] = 107;
        MSAnnotation.m_pu8OBP[8] = 1;
        MSAnnotation.m_pu8OBP[9] = 23;
        MSAnnotation.m_pu8OBP[18] = 45;
        MSAnnotation.m_pu8OBP[29] = 45;
        (MSAnnotation.m_pu8MGO = new byte[13])[1] = 13;
        MSAnnotation.m_pu8MGO[2] = -45;
        MSAnnotation.m_pu8MGO[3] = -85;
        MSAnnotation.m_pu8MGO[4] = -69;
        MSAnnotation.m_pu8MGO[9] = 5;
        MSAnnotation.m_pu8MGO[10] = 3;
        MSAnnotation.m_pu8MGO[11] = 4;
        MSAnnotation.m_pu8MGO[12] = 16;
        (MSAnnotation.m_pu8GDD = new byte[22])[1] = 22;
        MSAnnotation.m_pu8GDD[2] = -45;
        MSAnnotation.m_pu8GDD[3] = -90;
        MSAnnotation.m_pu8GDD[4] = -69;
        MSAnnotation.m_pu8GDD[8] = -9;
        MSAnnotation.m_pu8GDD[9] = 13;
        MSAnnotation.m_pu8GDD[10] = -80;
        MSAnnotation.m_pu8GDD[13] = 2;
        MSAnnotation.m_pu8GDD[15] = 6;
        MSAnnotation.m_pu8GDD[16] = 2;
        MSAnnotation.m_pu8GDD[17] = 3;
        (MSAnnotation.m_pu8EndOEG = new byte[8])[1] = 8;
        MSAnnotation.m_pu8EndOEG[2] = -45;
        MSAnnotation.m_pu8EndOEG[3] = -87;
        MSAnnotation.m_pu8EndOEG[4] = -57;
        (MSAnnotation.m_pu8EGR = new byte[8])[1] = 8;
        MSAnnotation.m_pu8EGR[2] = -45;
        MSAnnotation.m_pu8EGR[3] = -87;
        MSAnnotation.m_pu8EGR[4] = -69;
        (MSAnnotation.m_pu8EPG = new byte[8])[1] = 8;
        MSAnnotation.m_pu8EPG[2] = -45;
        MSAnnotation.m_pu8EPG[3] = -87;
        MSAnnotation.m_pu8EPG[4] = -81;
        MSAnnotation.stampImageIndex = new Vector();
    }
}
