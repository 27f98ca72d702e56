package MivoVel;

/**
 * XmlAttributes under the names of a tree reader: load, parse, moveTo and getCurrentPath.
 */
public class XmlNodeReader extends XmlAttributes {
    private boolean loadTree;
    private String content = "";

    /** With loadTree false, parse() reports the content to the handler instead of building a tree. */
    public void setLoadTree(boolean loadTree) {
        this.loadTree = loadTree;
    }

    public void load(String xml) {
        content = xml;
        setInput(xml);
    }

    public void parse() {
        if (loadTree) buildTree();
        else parse(content);
    }

    public void moveTo(String path) {
        setXPath(path);
    }

    public String getCurrentPath() {
        return getXPath();
    }
}
