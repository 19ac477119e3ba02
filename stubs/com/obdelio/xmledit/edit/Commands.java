// Stands in for the host editor's API: the registry of named commands.
package com.obdelio.xmledit.edit;

import com.obdelio.xmledit.cmd.RecordableCommand;
import com.obdelio.xmledit.view.DocumentView;

import java.util.HashMap;

/**
 * Commands by name, so that key bindings and recorded command histories can run them.
 */
public final class Commands
{
    private static final HashMap<String, RecordableCommand> commands =
        new HashMap<String, RecordableCommand>();

    /**
     * Registers cmd under name, replacing any command already registered under that name.
     */
    public static synchronized void register(String name, RecordableCommand cmd)
    {
        commands.put(name, cmd);
    }

    /**
     * Returns the command registered under name, or null.
     */
    public static synchronized RecordableCommand get(String name)
    {
        return commands.get(name);
    }

    /**
     * Prepares then executes the command registered under name in view. Returns false when there
     * is no such command or it cannot run now.
     */
    public static boolean execute(String name, String parameter, DocumentView view)
    {
        RecordableCommand cmd = get(name);
        if (cmd == null || !cmd.prepareCommand(view, parameter, -1, -1)) {
            return false;
        }
        cmd.executeCommand(view, parameter, -1, -1);
        return true;
    }
}
