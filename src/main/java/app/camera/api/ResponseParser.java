package app.camera.api;

import core.command.XmlCommandResult;

import org.w3c.dom.NodeList;

/**
 * Reads the tags of an NVT camera's XML reply.
 */
public final class ResponseParser {
    private ResponseParser() {
    }

    public static String getString(XmlCommandResult response) {
        return getTagText(response, "String");
    }

    /** The reply's Status, or -1 when it has none. */
    public static long getStatus(XmlCommandResult response) {
        return toLong(getTagText(response, "Status"));
    }

    /** The reply's Value, or -1 when it has none. */
    public static long getValue(XmlCommandResult response) {
        return toLong(getTagText(response, "Value"));
    }

    /** Text of the first element with this name, or null. */
    public static String getTagText(XmlCommandResult response, String tag) {
        if (response.doc == null) {
            return null;
        }
        NodeList nodes = response.doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    private static long toLong(String text) {
        try {
            return text == null ? -1 : Long.parseLong(text);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
