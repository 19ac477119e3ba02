// Stands in for the host editor's API: depth-first walks over a document tree.
package com.obdelio.xml.doc;

/**
 * Depth-first walks calling a Handler. The first non-null value a handler method returns stops
 * the walk and becomes its result.
 */
public final class Traversal
{
    public interface Handler
    {
        Object enterElement(Element element);
        Object leaveElement(Element element);
        Object processText(Text text);
        Object processPI(ProcessingInstruction pi);
        Object processComment(Comment comment);
    }

    /**
     * A handler that returns searchedNode when the walk reaches it.
     */
    public static class TextNodeMatcher implements Handler
    {
        public TextNode searchedNode;

        public Object enterElement(Element element) { return null; }
        public Object leaveElement(Element element) { return null; }
        public Object processText(Text text) { return match(text); }
        public Object processPI(ProcessingInstruction pi) { return match(pi); }
        public Object processComment(Comment comment) { return match(comment); }

        private Object match(TextNode node)
        {
            return node == searchedNode ? node : null;
        }
    }

    /**
     * Walks root and its descendants in document order: enterElement, the children,
     * leaveElement. A Document root itself gets no call.
     */
    public static Object traverse(Node root, Handler handler)
    {
        return walk(root, handler, false);
    }

    /**
     * Walks root and its descendants in reverse document order: leaveElement, the children last
     * to first, enterElement.
     */
    public static Object traverseBackwards(Node root, Handler handler)
    {
        return walk(root, handler, true);
    }

    /**
     * Walks, in reverse document order, what comes before start in its whole tree: the previous
     * siblings' subtrees backwards, then the parent's start (enterElement), and so on up.
     */
    public static Object traverseBefore(Node start, Handler handler)
    {
        Node node = start;
        while (true) {
            Node previous = node.getPreviousSibling();
            Object result;
            if (previous != null) {
                result = walk(previous, handler, true);
                node = previous;
            } else {
                node = node.getParent();
                if (node == null) {
                    return null;
                }
                result = node instanceof Element ? handler.enterElement((Element)node) : null;
            }
            if (result != null) {
                return result;
            }
        }
    }

    private static Object walk(Node node, Handler handler, boolean backwards)
    {
        switch (node.getType()) {
        case TEXT:
            return handler.processText((Text)node);
        case COMMENT:
            return handler.processComment((Comment)node);
        case PROCESSING_INSTRUCTION:
            return handler.processPI((ProcessingInstruction)node);
        default:
            break;
        }

        Tree tree = (Tree)node;
        Element element = tree instanceof Element ? (Element)tree : null;
        Object result = null;
        if (element != null) {
            result = backwards ? handler.leaveElement(element) : handler.enterElement(element);
        }
        Node child = backwards ? tree.getLastChild() : tree.getFirstChild();
        while (result == null && child != null) {
            result = walk(child, handler, backwards);
            child = backwards ? child.getPreviousSibling() : child.getNextSibling();
        }
        if (result == null && element != null) {
            result = backwards ? handler.enterElement(element) : handler.leaveElement(element);
        }
        return result;
    }
}
