// Stand-in for the old com.oroinc.net package, which no registry serves: only what
// PrintCommandListener implements. FTPClient hands commons-net's events on to it.
package com.oroinc.net;

import java.util.EventListener;

public interface ProtocolCommandListener extends EventListener {
    public void protocolCommandSent(ProtocolCommandEvent event);
    public void protocolReplyReceived(ProtocolCommandEvent event);
}
