package jeus.tool.xmlui.engine;

import java.util.EventListener;

/**
 * Told when a value of the document an editor session edits has changed.
 */
public interface XMLUIListener extends EventListener {
	void xmlChanged(XMLUIEvent event);
}
