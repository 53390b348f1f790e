package core.command;

import org.w3c.dom.Document;

/**
 * A camera reply in XML; doc is null when the reply was empty or not well formed.
 */
public class XmlCommandResult extends CommandResult {
    public Document doc;
}
