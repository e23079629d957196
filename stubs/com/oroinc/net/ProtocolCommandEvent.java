// Stand-in for the old com.oroinc.net package, which no registry serves: a command sent or a
// reply received, with only the members that PrintCommandListener reads.
package com.oroinc.net;

import java.util.EventObject;

public class ProtocolCommandEvent extends EventObject {
    private String itsCommand;
    private String itsMessage;

    public ProtocolCommandEvent(Object source, String command, String message) {
        super(source);
        itsCommand = command;
        itsMessage = message;
    }

    /** The command's name, or null for a reply. */
    public String getCommand() { return itsCommand; }
    /** The whole line sent or received, with its line break. */
    public String getMessage() { return itsMessage; }
}
