/*
 * Draws one edge of a page border as a line between two given points on a Graphics2D. A style
 * keyword chooses the dash pattern, the stroke widths and any extra parallel lines. Callers first
 * set the edge up: setType fixes which side it is, and setBorderWidth, setBorderColor,
 * setBorderStyle and setBorderOption shape the drawing. They then call drawBorder, which divides
 * the width by 20 to get the stroke width. The side and borderOption together choose where extra
 * lines go and which way gradients run, through two 4x4 factor tables read by getGF and getLF.
 */
package com.lanlelio.docs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Stroke;

public class PageBorder {

    /**
     * Raw width; drawBorder divides it by 20 to get the stroke width, so 40 gives a 2.0 stroke. It
     * must not be negative, because BasicStroke rejects a negative width.
     */
    private int borderWidth;
    private int borderSpacing;
    /**
     * Side name last accepted by setType; it stays null until then, and a rejected name does not
     * change it.
     */
    private String borderPart = null;

    /**
     * Zero, the default, makes getGF and getLF negate every table factor; any other value uses the
     * tables as written, which flips where extra lines and gradients go.
     */
    private int borderOption;
    private Color borderColor = Color.black;
    /**
     * Style keyword matched exactly and case-sensitively in drawBorder; a keyword that matches no
     * branch only sets the color and draws nothing.
     */
    private String style = "brdrs";
    /**
     * Index 0 to 3 into the factor tables, or -1 after a rejected setType; it defaults to 0, so an
     * edge never given a type is drawn as the top side.
     */
    private int position;
    /**
     * Side values double as row indexes into gradFactor and locFactor, so their order must match
     * the table rows.
     */
    public final static int TOP_BORDER = 0;
    public final static int BOTTOM_BORDER = 1;
    public final static int LEFT_BORDER = 2;
    public final static int RIGHT_BORDER = 3;
    /**
     * Page-scope values passed to setBorderOption; this class only tests the option against zero,
     * and all three are non-zero, so each leaves the factor tables un-negated.
     */
    public final static int ON_ALL_PAGES = 4;
    public final static int ON_FIRST_PAGE_ONLY = 5;
    public final static int ON_ALL_EXCEPT_FIRST_PAGE = 6;
    private boolean surroundHeader;
    private boolean surroundFooter;

    /**
     * Per-side gradient start and end offsets, with columns x1, y1, x2, y2 as multiples of the
     * stroke width; top and bottom rows move only in y and left and right rows only in x, so the
     * gradient runs across the line.
     */
    private int gradFactor[][] = new int[][]{
            {0, -1, 0, 1},
            {0, 1, 0, -1},
            {-1, 0, 1, 0},
            {1, 0, -1, 0}
    };
    /**
     * Per-side multipliers added to x1, y1, x2, y2 to place extra parallel lines. With a non-zero
     * option the top row {1,1,-1,1} moves the line down and pulls both ends in; option zero
     * negates it, moving the line up and pushing the ends out.
     */
    private int locFactor[][] = new int[][]{
            {1, 1, -1, 1},
            {1, -1, -1, -1},
            {1, 1, 1, -1},
            {-1, 1, -1, -1}
    };

    public void setSurroundHeader(boolean surroundHeader) {
        this.surroundHeader = surroundHeader;
    }

    public boolean isSurroundHeader() {
        return surroundHeader;
    }

    public void setSurroundFooter(boolean surroundFooter) {
        this.surroundFooter = surroundFooter;
    }

    public boolean isSurroundFooter() {
        return surroundFooter;
    }

    public void setBorderSpacing(int borderSpacing) {
        // Integer division truncates, so 30 becomes 1 and any value under 20 becomes 0.
        this.borderSpacing = borderSpacing / 20;
    }

    public void setBorderOption(int borderOption) {
        this.borderOption = borderOption;
    }

    public void setType(String borderPart) {
        // A null name throws NullPointerException here, and names must match exactly, so "top" is
        // rejected.
        if (borderPart.equals("Top"))
            position = TOP_BORDER;
        else if (borderPart.equals("Bottom"))
            position = BOTTOM_BORDER;
        else if (borderPart.equals("Left"))
            position = LEFT_BORDER;
        else if (borderPart.equals("Right"))
            position = RIGHT_BORDER;
        else {
            // Marks the side invalid before throwing, so a later drawBorder with a layered or
            // gradient style fails in getLF or getGF instead of drawing at the previous side.
            position = -1;
            throw new IllegalArgumentException("illigal border type:" + borderPart);
        }
        this.borderPart = borderPart;
    }

    public String getType() {
        return borderPart;
    }

    public int getBorderOption() {
        return borderOption;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setBorderColor(Color brdColor) {
        borderColor = brdColor;
    }

    public void setBorderStyle(String style) {
        this.style = style;
    }

    /**
     * Draws on the same Graphics2D it returns and leaves its color, stroke and, for the gradient
     * styles, its paint changed for later drawing. Each matched style first draws x1,y1 to x2,y2;
     * layered styles then add copies shifted by locFactor multiples of the stroke width, casting
     * each coordinate to int after the addition. For example, top side, option 1, width 40 (stroke
     * 2) and brdrdb on (10,10)-(110,10) adds a second line (14,14)-(106,14).
     */
    public Graphics2D drawBorder(Graphics2D g2d, int x1, int y1, int x2, int y2) {

        //use stroke width and stroke color
        float pixWidth = borderWidth / 20f;
        g2d.setColor(borderColor);

        // Read once so that every offset within one call uses the same side.
        int pos = position;

        if (style.equals("brdrs")) {
            Stroke stroke = new BasicStroke(pixWidth);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdot")) {
            // draw a dotted line
            float[] dash = {6f, 6f};
            // The dash array lists alternating drawn and skipped lengths in user-space units,
            // starting with a drawn length at phase 0; butt caps keep each dash at exactly its
            // listed length.
            Stroke stroke = new BasicStroke(pixWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdashsm")) {
            float[] dash = {12f, 12f};
            Stroke stroke = new BasicStroke(pixWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdash")) {
            float[] dash = {24f, 24f};
            Stroke stroke = new BasicStroke(pixWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdashd")) {
            // One 21-unit dash, then a 3-unit dot, each followed by a 9-unit gap.
            float[] dash = {21f, 9f, 3f, 9f};
            Stroke stroke = new BasicStroke(pixWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdashdd")) {
            // Same pattern, but with two dots in each repeat.
            float[] dash = {21f, 9f, 3f, 9f,
                    3f, 9f};
            Stroke stroke = new BasicStroke(pixWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, dash, 0);
            g2d.setStroke(stroke);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrdb")) {
            g2d.setStroke(new BasicStroke(pixWidth));
            g2d.drawLine(x1, y1, x2, y2);
            // The second line sits two stroke widths from the first, which leaves a gap of one
            // stroke width between them.
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 2 * pixWidth), (int) (y1 + getLF(pos, 1) * 2 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 2 * pixWidth), (int) (y2 + getLF(pos, 3) * 2 * pixWidth));
        } else if (style.equals("brdrtriple")) {
            g2d.setStroke(new BasicStroke(pixWidth));

            g2d.drawLine(x1, y1, x2, y2);
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 2 * pixWidth), (int) (y1 + getLF(pos, 1) * 2 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 2 * pixWidth), (int) (y2 + getLF(pos, 3) * 2 * pixWidth));
            // The third line sits four stroke widths out, so the three lines are evenly spaced.
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 4 * pixWidth), (int) (y1 + getLF(pos, 1) * 4 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 4 * pixWidth), (int) (y2 + getLF(pos, 3) * 4 * pixWidth));
        } else if (style.equals("brdrtnthsg")) {
            // Bottom and right draw the 1-unit line at the given coordinates and the full-width
            // line at the offset; top and left swap which of the two is thick. With a stroke of 5,
            // the offset is 6 units.
            if (pos == BOTTOM_BORDER || pos == RIGHT_BORDER) {
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            } else {
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            }

        } else if (style.equals("brdrthtnsg")) {
            // Since position is 0 to 3 here, this means bottom or right; these sides put the thick
            // line at the given coordinates, the reverse of brdrtnthsg.
            if (pos != TOP_BORDER && pos != LEFT_BORDER) {
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));

            } else {

                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            }
        } else if (style.equals("brdrtnthtnsg")) {
            // Thin, thick, thin lines at offsets of 0, 1.2 and 2.4 stroke widths.
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawLine(x1, y1, x2, y2);
            g2d.setStroke(new BasicStroke(pixWidth));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 2.4 * pixWidth), (int) (y1 + getLF(pos, 1) * 2.4 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 2.4 * pixWidth), (int) (y2 + getLF(pos, 3) * 2.4 * pixWidth));
        } else if (style.equals("brdrtnthmg")) {
            // Same layout as brdrtnthsg, but the thin line is 2 units wide.
            if (pos == BOTTOM_BORDER || pos == RIGHT_BORDER) {
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            } else {
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            }

        } else if (style.equals("brdrthtnmg")) {
            // Mirrors brdrthtnsg with a 2-unit thin line.
            if (pos != TOP_BORDER && pos != LEFT_BORDER) {
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));

            } else {

                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            }

        } else if (style.equals("brdrtnthtnmg")) {
            // Three-line variant whose outer lines are 2 units wide.
            g2d.setStroke(new BasicStroke(2.0f));
            g2d.drawLine(x1, y1, x2, y2);
            g2d.setStroke(new BasicStroke(pixWidth));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            g2d.setStroke(new BasicStroke(2.0f));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 2.4 * pixWidth), (int) (y1 + getLF(pos, 1) * 2.4 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 2.4 * pixWidth), (int) (y2 + getLF(pos, 3) * 2.4 * pixWidth));
        } else if (style.equals("brdrtnthlg")) {
            // Draws exactly as brdrtnthmg does.
            if (pos == BOTTOM_BORDER || pos == RIGHT_BORDER) {
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            } else {
                g2d.setStroke(new BasicStroke(pixWidth));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(2.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * 1.2 * pixWidth), (int) (y1 + getLF(pos, 1) * 1.2 * pixWidth),
                        (int) (x2 + getLF(pos, 2) * 1.2 * pixWidth), (int) (y2 + getLF(pos, 3) * 1.2 * pixWidth));
            }

        } else if (style.equals("brdrthtnlg")) {
            // Here the wide line is half the stroke width, and the offset is one stroke width
            // rather than 1.2.
            if (pos != TOP_BORDER && pos != LEFT_BORDER) {
                g2d.setStroke(new BasicStroke(pixWidth / 2.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * pixWidth), (int) (y1 + getLF(pos, 1) * pixWidth),
                        (int) (x2 + getLF(pos, 2) * pixWidth), (int) (y2 + getLF(pos, 3) * pixWidth));

            } else {
                g2d.setStroke(new BasicStroke(1.0f));
                g2d.drawLine(x1, y1, x2, y2);
                g2d.setStroke(new BasicStroke(pixWidth / 2.0f));
                g2d.drawLine((int) (x1 + getLF(pos, 0) * pixWidth), (int) (y1 + getLF(pos, 1) * pixWidth),
                        (int) (x2 + getLF(pos, 2) * pixWidth), (int) (y2 + getLF(pos, 3) * pixWidth));
            }
        } else if (style.equals("brdrtnthtnlg")) {
            // Thin, half-width, thin lines at offsets of 0, 1 and 2 stroke widths.
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawLine(x1, y1, x2, y2);
            g2d.setStroke(new BasicStroke(pixWidth / 2.0f));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * pixWidth), (int) (y1 + getLF(pos, 1) * pixWidth),
                    (int) (x2 + getLF(pos, 2) * pixWidth), (int) (y2 + getLF(pos, 3) * pixWidth));
            g2d.setStroke(new BasicStroke(1.0f));
            g2d.drawLine((int) (x1 + getLF(pos, 0) * 2 * pixWidth), (int) (y1 + getLF(pos, 1) * 2 * pixWidth),
                    (int) (x2 + getLF(pos, 2) * 2 * pixWidth), (int) (y2 + getLF(pos, 3) * 2 * pixWidth));

        } else if (style.equals("brdrwavy")) {
            // Draws a plain solid line, the same as brdrs.
            g2d.setStroke(new BasicStroke(pixWidth));
            g2d.drawLine(x1, y1, x2, y2);


        } else if (style.equals("brdrwavydb")) {
            // Also a plain solid line.
            g2d.setStroke(new BasicStroke(pixWidth));
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdremboss")) {
            // Doubles the stroke so that it covers the whole gradient, which runs from one stroke
            // width before the line to one stroke width past it.
            g2d.setStroke(new BasicStroke(2 * pixWidth));
            GradientPaint gp = null;
            // Black is at the first gradient point for bottom and right and at the second for top
            // and left; engrave swaps the two. Both points are taken from x1,y1 only, and the
            // cyclic flag repeats the gradient beyond them.
            if (pos != TOP_BORDER && pos != LEFT_BORDER)
                gp = new GradientPaint(x1 + pixWidth * getGF(pos, 0), y1 + pixWidth * getGF(pos, 1),
                        Color.BLACK, x1 + pixWidth * getGF(pos, 2), y1 + pixWidth * getGF(pos, 3), borderColor,
                        true);
            else
                gp = new GradientPaint(x1 + pixWidth * getGF(pos, 0), y1 + pixWidth * getGF(pos, 1),
                        borderColor, x1 + pixWidth * getGF(pos, 2), y1 + pixWidth * getGF(pos, 3), Color.BLACK,
                        true);
            // The paint replaces the color set earlier, so the line shows the gradient rather than
            // the plain border color.
            g2d.setPaint(gp);
            g2d.drawLine(x1, y1, x2, y2);
        } else if (style.equals("brdrengrave")) {
            g2d.setStroke(new BasicStroke(2 * pixWidth));
            GradientPaint gp = null;
            if (pos != TOP_BORDER && pos != LEFT_BORDER)
                gp = new GradientPaint(x1 + pixWidth * getGF(pos, 0), y1 + pixWidth * getGF(pos, 1),
                        borderColor, x1 + pixWidth * getGF(pos, 2), y1 + pixWidth * getGF(pos, 3), Color.BLACK,
                        true);
            else
                gp = new GradientPaint(x1 + pixWidth * getGF(pos, 0), y1 + pixWidth * getGF(pos, 1),
                        Color.BLACK, x1 + pixWidth * getGF(pos, 2), y1 + pixWidth * getGF(pos, 3), borderColor,
                        true);
            g2d.setPaint(gp);
            g2d.drawLine(x1, y1, x2, y2);
        }

        return g2d;
    }


    // gradient factor
    private int getGF(int position, int cordinate) {
        // Only a rejected setType leaves -1 here; position is set nowhere else, so other values
        // outside 0 to 3 cannot occur.
        if (position == -1)
            throw new IllegalArgumentException("illigal border type:" + position);
        // With option zero, for example, the top row's y-start factor -1 becomes 1, so the
        // gradient runs the other way.
        if (borderOption == 0)
            return -1 * gradFactor[position][cordinate];
        return gradFactor[position][cordinate];
    }

    // location factor
    private int getLF(int position, int cordinate) {
        if (position == -1)
            throw new IllegalArgumentException("illigal border type:" + position);
        // Same sign rule as in getGF; with option zero the top row becomes {-1,-1,1,-1}.
        if (borderOption == 0)
            return -1 * locFactor[position][cordinate];
        return locFactor[position][cordinate];
    }

    /**
     * Returns -1 after a rejected setType, otherwise 0 to 3.
     */
    public int getPosition() {
        return position;
    }
}
