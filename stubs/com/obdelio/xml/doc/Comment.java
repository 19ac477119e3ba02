// Stands in for the host editor's API: a comment node.
package com.obdelio.xml.doc;

/**
 * A comment; its text is the comment's content.
 */
public class Comment extends TextNode
{
    public Comment(String text)
    {
        super(text);
    }

    public Type getType()
    {
        return Type.COMMENT;
    }

    public Node copy()
    {
        return new Comment(getText());
    }
}
