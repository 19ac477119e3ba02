// Stands in for the host editor's API: a processing instruction node.
package com.obdelio.xml.doc;

/**
 * A processing instruction; its text is the data.
 */
public class ProcessingInstruction extends TextNode
{
    private final String target;

    public ProcessingInstruction(String target, String data)
    {
        super(data);
        this.target = target;
    }

    public Type getType()
    {
        return Type.PROCESSING_INSTRUCTION;
    }

    public String getTarget()
    {
        return target;
    }

    public Node copy()
    {
        return new ProcessingInstruction(target, getText());
    }
}
