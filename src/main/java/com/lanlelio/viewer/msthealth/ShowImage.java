/*
 * Opens a disposable 1500 by 1500 window titled "Temp Image" that shows the given image inside a
 * scroll pane.
 */
package com.lanlelio.viewer.msthealth;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ShowImage
{
	Image image;
	ShowImage(Image img)
	{
		JFrame f = new JFrame("Temp Image");
		JPanel p = new JPanel();
		JLabel l = new JLabel();
		JScrollPane jpane = new JScrollPane(p);
		f.getContentPane().add(jpane,"Center");
		f.setSize(1500,1500);
		f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		p.add(l);
		f.setVisible(true);
		ImageIcon icon = new ImageIcon(img);
		l.setIcon(icon);
	}
}
