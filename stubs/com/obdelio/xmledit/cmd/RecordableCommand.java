// Stands in for the host editor's API: a command that can be recorded and replayed.
package com.obdelio.xmledit.cmd;

import com.obdelio.xmledit.view.DocumentView;

/**
 * A command acting on a document view. It is run in two steps: prepare tells whether it can run
 * with that parameter in the view's current state, then doExecute does it. x and y are the mouse
 * position that triggered the command, or -1, -1 when none did.
 */
public abstract class RecordableCommand
{
    /**
     * Returns true when the command can be executed now.
     */
    public abstract boolean prepare(DocumentView docView, String parameter, int x, int y);

    /**
     * Executes the command that prepare accepted. Returns its result, or null.
     */
    protected abstract Object doExecute(DocumentView docView, String parameter, int x, int y);

    public final boolean prepareCommand(DocumentView docView, String parameter, int x, int y)
    {
        return prepare(docView, parameter, x, y);
    }

    public final Object executeCommand(DocumentView docView, String parameter, int x, int y)
    {
        return doExecute(docView, parameter, x, y);
    }
}
