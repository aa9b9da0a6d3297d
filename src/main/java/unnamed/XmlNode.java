package unnamed;

import java.io.StringReader;
import java.io.StringWriter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * An XML element. A new one has no element until it is given a name or parses a text.
 */
public class XmlNode {
    private Element element;

    /**
     * Parses the XML text; this becomes its root element.
     */
    public void parse(String xml) throws Exception {
        // The factory's defaults apply, so a prefix stays part of the node name that findChild
        // compares.
        element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
    }

    /**
     * Finds the first child element of that name and points child at it; false, and child left
     * as it was, when there is none.
     */
    public boolean findChild(String name, XmlNode child) {
        // Searches only direct children, in document order, skipping text and comment nodes. There
        // must be an element to search, so this needs a prior name or parse.
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                child.element = (Element) node;
                return true;
            }
        }
        return false;
    }

    public String getText() {
        // Gives the text of all descendants joined together, with no markup.
        return element.getTextContent();
    }

    public void setText(String text) {
        // Replaces every child, elements included, with the one text node.
        element.setTextContent(text);
    }

    /**
     * Gives the element this name: a new element in a document of its own, or the same one
     * renamed.
     */
    public void setName(String name) {
        if (element == null) {
            try {
                element = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name);
            } catch (ParserConfigurationException e) {
                throw new RuntimeException(e);
            }
        } else {
            // renameNode may hand back a different node, so the result is kept rather than the old
            // reference.
            element = (Element) element.getOwnerDocument().renameNode(element, null, name);
        }
    }

    /**
     * Adds the child's element as the last child of this one.
     */
    public void addChild(XmlNode child) {
        // The child's element is moved, not copied: it leaves its former parent and now belongs to
        // this document.
        element.appendChild(element.getOwnerDocument().adoptNode(child.element));
    }

    /**
     * The element as XML text, without a declaration.
     */
    public String toXml() {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter text = new StringWriter();
            // Writes only this element and its subtree, not the rest of its document.
            transformer.transform(new DOMSource(element), new StreamResult(text));
            return text.toString();
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
    }
}
