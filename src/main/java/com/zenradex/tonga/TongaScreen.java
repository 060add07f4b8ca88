/*
 * Base for game screens that get key input as the action codes UP to QUIT through the abstract
 * keyPressed. Each screen registers itself as its own mouse listener. A click, press or release
 * hands keyboard focus back to the root panel, while entering and leaving do nothing.
 */
package com.zenradex.tonga;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public abstract class TongaScreen extends BufferingPanel implements MouseListener {

	// Define key constants for better readability.
	public static final int	UP	  = 1;

	public static final int DOWN = 2;

	public static final int FIRE = 3;

    public static final int PAUSE = 4;

	public static final int QUIT = 5;

	protected RootPanel rootPanel;

	public TongaScreen(RootPanel rootPanel) {
		this.rootPanel = rootPanel;
		this.addMouseListener(this);
	}

	public abstract void keyPressed(int action);

	public void mouseClicked(MouseEvent e) {
		rootPanel.requestFocus();
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		rootPanel.requestFocus();
	}

	public void mouseReleased(MouseEvent e) {
		rootPanel.requestFocus();
	}
}
