/*
 * Abstract base for one annotation on a document page, combining page-space coordinates, window
 * positions, zoom and resolution in one mutable object. Subclasses must supply geometry and
 * appearance through the abstract getters. Many of the other methods here do nothing, or return 0,
 * false or null, unless a subclass overrides them. ShiftAnnotation and CreateNewAttribs first
 * update the document coordinates and then call SetAnnWndPos to refresh the window position. The
 * static byte templates and m_pu8BPG belong to the class, so every instance shares them.
 */
package com.lanlelio.viewer.mstech;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.util.Vector;

public abstract class MSAnnotation {
    int g_nFunCallCount = 0;
    int m_nTextColor;
    Vector vPoints = null;
    /**
     * Static but refilled by every constructor call, so all instances share one array and each new
     * object writes the same sixteen bytes into it again.
     */
    static byte[] m_pu8BPG = new byte[16];
    Font annotationFont = null;
    /**
     * Static, so one text height and width hold for all annotations rather than one per object.
     */
    static double TextHeight = 0.0;
    static double TextWidth = 0.0;
    boolean m_bTransparent;
    Rectangle rect = null;
    int m_nFillColor;
    String textLine;
    double m_fGifTol = 1.0;
    double m_fBmpTol = 1.0;
    double m_fJpegTol = 1.0;
    double m_fTifTol = 1.0;
    int m_parentFileType = 0;
    int xRes = 0;
    int yRes = 0;
    int units = 0;
    boolean m_bIsCropped;
    public boolean m_bCropped;
    /**
     * Templates are filled once in the static initializer below and shared by every instance, so
     * writing to them changes them for all annotations.
     */
    static byte[] m_pu8NOP;
    static byte[] m_pu8AEG;
    static byte[] m_pu8PGD;
    static byte[] m_pu8PGD1;
    static byte[] m_pu8EndAEG;
    static byte[] m_pu8BGR;
    static byte[] m_pu8BOEG;
    static byte[] m_pu8OBD;
    static byte[] m_pu8OBD1;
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
    public int m_nAnnWndStartXPos = 0;
    public int m_nAnnWndEndXPos = 0;
    public int m_nAnnWndStartYPos = 0;
    public int m_nAnnWndEndYPos = 0;
    public OutputStream hTempFile = null;
    /**
     * Four-byte scratch buffer, large enough to be the target of GetRevInt.
     */
    public byte[] pu8RevInt = new byte[4];
    public int m_nWidth;
    public int m_nHeight = 0;
    public int m_nColor = 0;
    public int m_nPrevColor = 0;
    public int nYSize = 0;
    public int nXSize = 0;
    public int m_nPrevWidth = 0;
    /**
     * Nine slots, filled by code outside this class.
     */
    public char[] m_pchObjectName = new char[9];
    public int m_nTotAnnotations;
    public int m_nCurAnnNum;
    public int m_nType;
    int m_nParentFileType;
    public int m_nPageNo;
    int m_nThumbOriginX;
    int m_nThumbOriginY;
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
    public int m_bApplyNow = 0;
    boolean m_bAnyChange;
    boolean m_bRotateToSave;
    boolean m_bRotateWithImg;
    boolean m_bTextEditing;
    int m_nRotate;
    boolean m_bDWM;
    int m_nXRes;
    int m_nYRes;
    boolean m_bIsModca;
    boolean m_bAllAnnCreated;
    public MSAnnotation m_pNext;
    MSAnnotation m_pPrevious;
    public MSAnnotation m_pNextPage;
    boolean m_bWndPosAssigned;
    byte m_pvBits;
    int m_nLTXPos;
    int m_nRBXPos;
    int m_nLTYPos;
    int m_nRBYPos;
    int nXDocStartPos = 0;
    int nYDocStartPos = 0;
    int m_nWndWidth = 0;
    int m_nWndHeight = 0;
    /**
     * Document-space corners, moved by ShiftAnnotation, set by CreateNewAttribs and copied by
     * StoreTemp.
     */
    public int m_nDocStartXPos = 0;
    public int m_nDocStartYPos = 0;
    public int m_nDocEndXPos = 0;
    public int m_nDocEndYPos = 0;
    int m_nOriginX = 0;
    int m_nOriginY = 0;
    int nPageN0;
    /**
     * Snapshot slots for StoreTemp; they are ints despite the prefix, so they copy the int
     * positions exactly.
     */
    int m_fTempDocStartXPos = 0;
    int m_fTempDocStartYPos = 0;
    int m_fTempDocEndXPos = 0;
    int m_fTempDocEndYPos = 0;
    int m_nRotation;
    double mZoomFactor = 1.0;
    /**
     * Shared by all instances; created empty in the static initializer.
     */
    static Vector stampImageIndex;

    static {
        // Each template starts as a zero-filled array, and only its non-zero bytes are set. bArray
        // is pointed at a new array before each fill, so no two templates share storage.
        byte[] bArray = new byte[32];
        bArray[1] = 32;
        bArray[2] = -45;
        bArray[3] = -18;
        bArray[4] = -18;
        bArray[9] = 24;
        bArray[10] = -45;
        bArray[11] = -81;
        bArray[12] = -40;
        bArray[15] = 1;
        bArray[31] = 1;
        m_pu8NOP = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -88;
        bArray[4] = -55;
        m_pu8AEG = bArray;
        bArray = new byte[23];
        bArray[1] = 23;
        bArray[2] = -45;
        bArray[3] = -90;
        bArray[4] = -81;
        bArray[10] = 56;
        bArray[11] = 64;
        bArray[12] = 56;
        bArray[13] = 64;
        m_pu8PGD = bArray;
        bArray = new byte[26];
        bArray[1] = 26;
        bArray[2] = -45;
        bArray[3] = -90;
        bArray[4] = -81;
        bArray[10] = 56;
        bArray[11] = 64;
        bArray[12] = 56;
        bArray[13] = 64;
        bArray[15] = 11;
        bArray[16] = 64;
        bArray[18] = 1;
        bArray[19] = -23;
        bArray[23] = 3;
        bArray[24] = 112;
        bArray[25] = -128;
        m_pu8PGD1 = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -87;
        bArray[4] = -55;
        m_pu8EndAEG = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -88;
        bArray[4] = -69;
        m_pu8BGR = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -88;
        bArray[4] = -57;
        m_pu8BOEG = bArray;
        bArray = new byte[28];
        bArray[1] = 28;
        bArray[2] = -45;
        bArray[3] = -90;
        bArray[4] = 107;
        bArray[8] = 3;
        bArray[9] = 67;
        bArray[10] = 1;
        bArray[11] = 8;
        bArray[12] = 75;
        bArray[15] = 56;
        bArray[16] = 64;
        bArray[17] = 56;
        bArray[18] = 64;
        bArray[19] = 9;
        bArray[20] = 76;
        bArray[21] = 2;
        m_pu8OBD = bArray;
        bArray = new byte[28];
        bArray[1] = 28;
        bArray[2] = -45;
        bArray[3] = -90;
        bArray[4] = 107;
        bArray[8] = 3;
        bArray[9] = 67;
        bArray[10] = 1;
        bArray[11] = 8;
        bArray[12] = 75;
        bArray[15] = 56;
        bArray[16] = 64;
        bArray[17] = 56;
        bArray[18] = 64;
        bArray[19] = 9;
        bArray[20] = 76;
        bArray[21] = 2;
        bArray[23] = 10;
        bArray[24] = 35;
        bArray[26] = 7;
        bArray[27] = -83;
        m_pu8OBD1 = bArray;
        bArray = new byte[32];
        bArray[1] = 32;
        bArray[2] = -45;
        bArray[3] = -84;
        bArray[4] = 107;
        bArray[8] = 1;
        bArray[9] = 23;
        bArray[18] = 45;
        bArray[29] = 45;
        m_pu8OBP = bArray;
        bArray = new byte[13];
        bArray[1] = 13;
        bArray[2] = -45;
        bArray[3] = -85;
        bArray[4] = -69;
        bArray[9] = 5;
        bArray[10] = 3;
        bArray[11] = 4;
        bArray[12] = 16;
        m_pu8MGO = bArray;
        bArray = new byte[22];
        bArray[1] = 22;
        bArray[2] = -45;
        bArray[3] = -90;
        bArray[4] = -69;
        bArray[8] = -9;
        bArray[9] = 13;
        bArray[10] = -80;
        bArray[13] = 2;
        bArray[15] = 6;
        bArray[16] = 2;
        bArray[17] = 3;
        m_pu8GDD = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -87;
        bArray[4] = -57;
        m_pu8EndOEG = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -87;
        bArray[4] = -69;
        m_pu8EGR = bArray;
        bArray = new byte[8];
        bArray[1] = 8;
        bArray[2] = -45;
        bArray[3] = -87;
        bArray[4] = -81;
        m_pu8EPG = bArray;
        stampImageIndex = new Vector();
    }

    /**
     * Besides refilling the shared m_pu8BPG, sets page 1, parent file type 1 and a resolution of
     * 7874 on both axes; m_fZoomFactor keeps the default 0 until SetZoom or SetWndAttribs runs.
     */
    public MSAnnotation() {
        m_pu8BPG[0] = 0;
        m_pu8BPG[1] = 16;
        m_pu8BPG[2] = -45;
        m_pu8BPG[3] = -88;
        m_pu8BPG[4] = -81;
        m_pu8BPG[5] = 0;
        m_pu8BPG[6] = 0;
        m_pu8BPG[7] = 0;
        m_pu8BPG[8] = 48;
        m_pu8BPG[9] = 48;
        m_pu8BPG[10] = 48;
        m_pu8BPG[11] = 49;
        m_pu8BPG[12] = 48;
        m_pu8BPG[13] = 48;
        m_pu8BPG[14] = 48;
        m_pu8BPG[15] = 50;
        this.m_nPageNo = 1;
        this.m_nParentFileType = 1;
        this.m_nYRes = 7874;
        this.m_nXRes = 7874;
    }

    /**
     * Does no loading here and always returns 0.
     */
    public long LoadDefaults() {
		return 0;
    }

    public long ReadDefaults(Object hMainKey) {
        return 0;
    }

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

    public Point getBeginPoint() {
        return null;
    }

    public Point getEndPoint() {
        return null;
    }

    public void SetZoom(float fZoomFactor) {
        this.m_fZoomFactor = fZoomFactor;
    }

    public void GetLTRBPointsWithEdge(int nLTXPos, int nLTYPos, int nRBXPos, int nRBYPos) {
    }

    public void GetLTRBPointsNoEdge(int nLTXPos, int nLTYPos, int nRBXPos, int nRBYPos) {
    }

    /**
     * Returns the fixed margin 7 here; subclasses may return another value.
     */
    public int GetMaxExtraEdge() {
		return 7;
    }

    /**
     * Copies the four bytes of nNum, held low byte first in pu8Temp, into pu8IntRev in reverse
     * order, so the most significant byte comes first. pu8IntRev needs at least four slots.
     */
    public void GetRevInt(byte[] pu8IntRev, int nNum) {
    	byte[] pu8Temp=new byte[4];
		  // Example: nNum 0x01020304 gives pu8Temp {04,03,02,01} and pu8IntRev {01,02,03,04}. The
		  // byte cast keeps only the low eight bits, so the sign fill from >> on negative numbers
		  // never leaks in.
		  pu8Temp[0] = (byte) nNum;
		  pu8Temp[1] = (byte) (nNum >> 8);
		  pu8Temp[2] = (byte) (nNum >> 16);
		  pu8Temp[3] = (byte) (nNum >> 24);
		
		  pu8IntRev[0] = pu8Temp[3]; 
		  pu8IntRev[1] = pu8Temp[2]; 
		  pu8IntRev[2] = pu8Temp[1]; 
		  pu8IntRev[3] = pu8Temp[0];
    }

    public void AdjustNonModcaValues() {
    }

    /**
     * Stores the window size and zoom; the adjustment hook runs only when m_bIsModca is true, and
     * its default body is empty.
     */
    public void SetWndAttribs(int nWndWidth, int nWndHeight, float fZoomFactor) {
        this.m_nWndWidth = nWndWidth;
        this.m_nWndHeight = nWndHeight;
        this.m_fZoomFactor = fZoomFactor;
        if (this.m_bIsModca) {
            AdjustNonModcaValues();
        }
    }

    /**
     * Adds the float offsets to all four document corners and truncates each result toward zero.
     * For example, 10 + 2.7 gives 12 and 10 − 2.7 gives 7, so repeated fractional shifts can
     * drift. It then recomputes the window position from the current origin with useDocValues
     * false, and always returns 0.
     */
    public long ShiftAnnotation(float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY) {
        int i = this.m_nDocStartXPos;
        this.m_nDocStartXPos = (int) (((float) i) + fDiffX);
        i = this.m_nDocStartYPos;
        this.m_nDocStartYPos = (int) (((float) i) + fDiffY);
        i = this.m_nDocEndXPos;
        this.m_nDocEndXPos = (int) (((float) i) + fDiffX);
        i = this.m_nDocEndYPos;
        this.m_nDocEndYPos = (int) (((float) i) + fDiffY);
        SetAnnWndPos((float) this.m_nOriginX, (float) this.m_nOriginY, fDiffX, fDiffY, nWndDiffX, nWndDiffY, false, this.m_fZoomFactor);
        return 0;
    }

    public void AssignDefaults(int iAnnType) {
    }

    /**
     * Saves the current document corners so they can later be compared with or restored from the
     * temp fields.
     */
    public void StoreTemp() {
        this.m_fTempDocStartXPos = this.m_nDocStartXPos;
        this.m_fTempDocStartYPos = this.m_nDocStartYPos;
        this.m_fTempDocEndXPos = this.m_nDocEndXPos;
        this.m_fTempDocEndYPos = this.m_nDocEndYPos;
    }

    public long SetAll(ANNOTATIONVALUES stAnnValues) {
         return 0;
    }

    /**
     * Tests whether the LT/RB box overlaps the portion rectangle. Because the comparisons are
     * strict, a box that only touches an edge still counts as overlapping. For example, RBX 50
     * with portion.left 60 lies outside.
     */
    public void DrawPortion(Graphics hDestDC, MSRECT m_stPortion) {
        boolean bBelongsToWindow = true;
        if (this.m_nRBXPos < m_stPortion.left || this.m_nRBYPos < m_stPortion.top || this.m_nLTXPos > m_stPortion.right || this.m_nLTYPos > m_stPortion.bottom) {
            bBelongsToWindow = false;
        }
        if (bBelongsToWindow) {
            return;
        }
    }

    /**
     * The default draws nothing and returns 0.
     */
    public long Draw(BufferedImage bi, Graphics hDestDC, double scale, int nRotation, int nImageWidth, int nImageHeight, boolean invert, boolean isGrayScaleAnnotations) {
    	return 0;
    }

    private int GetAllColors(int[] pnAnnColors) {
    	return 0;
    }

    public void ChangeSize(float fLTXDiff, float fLTYDiff, float fRBXDiff, float fRBYDiff) {
    }

    public void SetAnnWndPos(float fNewOriginX, float fNewOriginY, float fDiffX, float fDiffY, int nWndDiffX, int nWndDiffY, boolean useDocValues, float fZoomFactor) {
    }

    /**
     * Document corners are the origin plus each offset, truncated. For example, origin 100 with
     * start 5.5 gives 105. The window position is then rebuilt from those document values with
     * zero shift and useDocValues true.
     */
    public void CreateNewAttribs(float fNewOriginX, float fNewOriginY, float fStartX, float fStartY, float fEndX, float fEndY, float fZoomFactor) {
        this.m_nDocStartXPos = (int) (fNewOriginX + fStartX);
        this.m_nDocStartYPos = (int) (fNewOriginY + fStartY);
        this.m_nDocEndXPos = (int) (fNewOriginX + fEndX);
        this.m_nDocEndYPos = (int) (fNewOriginY + fEndY);
        SetAnnWndPos(fNewOriginX, fNewOriginY, 0.0f, 0.0f, 0, 0, true, fZoomFactor);
    }

    public int getType() {
        return this.m_nType;
    }
}
