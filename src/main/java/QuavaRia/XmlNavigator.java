package QuavaRia;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Reads a response document with the JDK's DOM and XPath. Names are read as written, prefix
 * included ("gsx:name"), so paths name elements without namespaces: "/feed/entry[1]/title".
 */
public class XmlNavigator {
  private final XPath xpath = XPathFactory.newInstance().newXPath();
  private final Document document;
  private Element current;

  /**
   * Parses the text; a text that is no XML becomes a ServiceException.
   */
  public XmlNavigator(OperationContext context, String text) throws ServiceException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }
    catch (Exception ex) {
      throw new ServiceException("The response could not be read as XML: " + Utils.getMessage(ex));
    }
    current = document.getDocumentElement();
  }

  /**
   * Moves to the element that the path selects; "/" or "//" is the root element.
   */
  public void setPath(String path) throws ServiceException {
    Node node = path.equals("/") || path.equals("//") ? document.getDocumentElement() : find(path);
    if (!(node instanceof Element))
      throw new ServiceException("No element at path " + path + ".");
    current = (Element) node;
  }

  public int getChildCount() {
    return children().size();
  }

  public String getChildName(int index) {
    return children().get(index).getNodeName();
  }

  /**
   * The text of the node that xpath selects from the current element, or of its attribute when one
   * is named; null when there is none.
   */
  public String getValue(String xpath, String attribute) throws ServiceException {
    Node node = find(xpath);
    if (node == null)
      return null;
    if (attribute == null)
      return node.getTextContent();
    return node instanceof Element && ((Element) node).hasAttribute(attribute) ? ((Element) node).getAttribute(attribute) : null;
  }

  private Node find(String xpath) throws ServiceException {
    try {
      return (Node) this.xpath.evaluate(xpath, current, XPathConstants.NODE);
    }
    catch (Exception ex) {
      throw new ServiceException("Invalid path " + xpath + ": " + Utils.getMessage(ex));
    }
  }

  private List<Element> children() {
    List<Element> list = new ArrayList<Element>();
    for (Node n = current.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element)
        list.add((Element) n);
    }
    return list;
  }
}
