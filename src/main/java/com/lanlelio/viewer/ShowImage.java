/*
 * Opens a scrollable 1500 by 1500 window titled Temp Image that shows the given image in a label.
 */
package com.lanlelio.viewer;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ShowImage {
	
	Image image;

	ShowImage(Image img) {
        JFrame frame = new JFrame("Temp Image"); 
		JPanel panel = new JPanel();
		JLabel label = new JLabel();
        JScrollPane jpane = new JScrollPane(panel);
        
        frame.getContentPane().add(jpane , BorderLayout.CENTER);
        frame.setSize(1500, 1500);
        // Closing disposes the frame, releasing the window and its resources.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        panel.add(label);
		// The icon is set after the frame is already visible, so the label fills in once Swing
		// repaints it.
		frame.setVisible(true); 
		ImageIcon imgIcon = new ImageIcon(img);
		label.setIcon(imgIcon);

	}
	
}
