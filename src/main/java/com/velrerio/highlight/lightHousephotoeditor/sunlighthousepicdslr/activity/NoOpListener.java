package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.activity;

import com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.action.ActionHost;

/**
 * A listener with no behaviour of its own, shared through a single instance.
 *
 */
public final class NoOpListener implements ActionHost.ActionListener {
	/**
	 * static instance of this listener
	 */
	public static final NoOpListener instance = new NoOpListener();
	
	/**
	 * Private, so the shared instance above is the only one ever created.
	 */
	private NoOpListener() {
	}
}
