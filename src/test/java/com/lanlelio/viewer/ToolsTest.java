/*
 * Checks that the viewer's and the health package's showImage each open a window showing the given
 * image. showsTheImage draws a known red and blue picture, hands it to the tool, takes the frame
 * the call added, lets the window settle, then checks its title, width and the on-screen pixels
 * under the label that find locates. The frame is disposed in a finally block, so the second
 * tool's window is again the first new frame.
 */
package com.lanlelio.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * Tools.showImage shows a page image in a window. Needs a display (CI runs the build under xvfb-run);
 * skipped where there is none.
 */
class ToolsTest {

	/** Shows a red image with a blue square, finds the new window and reads its pixels off the screen. */
	static void showsTheImage(Consumer<Image> showImage) throws Exception {
		BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		g.setColor(Color.red);
		g.fillRect(0, 0, 120, 80);
		g.setColor(Color.blue);
		g.fillRect(60, 40, 60, 40);
		// The count taken before the call is used as the index of the tool's window in
		// Frame.getFrames(), so the tool must add exactly one frame.
		int before = Frame.getFrames().length;

		showImage.accept(img);

		Frame frame = Frame.getFrames()[before];
		try {
			Robot robot = new Robot();
			robot.waitForIdle();
			// waitForIdle and an empty invokeAndWait let pending layout and painting finish before
			// the label's screen position and pixels are read.
			SwingUtilities.invokeAndWait(() -> { });
			assertTrue(frame.isShowing());
			assertEquals("Temp Image", frame.getTitle());
			assertEquals(1500, frame.getWidth());
			JLabel label = find(frame, JLabel.class);
			Point at = label.getLocationOnScreen();
			BufferedImage shot = robot.createScreenCapture(new Rectangle(at.x, at.y, 120, 80));
			// (10, 10) lies in the red area; (100, 70) lies in the blue square covering x 60 to
			// 119 and y 40 to 79; the mask drops alpha.
			assertEquals(0xff0000, shot.getRGB(10, 10) & 0xffffff);
			assertEquals(0x0000ff, shot.getRGB(100, 70) & 0xffffff);
		} finally {
			frame.dispose();
		}
	}

	/**
	 * Depth-first search of the component tree: returns the first match in child order, or null
	 * when no component has the type.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	void viewerAndHealthToolsShowTheImageInAWindow() throws Exception {
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		showsTheImage(Tools::showImage);
		showsTheImage(com.lanlelio.viewer.msthealth.Tools::showImage);
	}
}
