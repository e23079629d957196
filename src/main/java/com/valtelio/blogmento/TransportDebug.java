package com.valtelio.blogmento;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Prints what an upload would send without connecting. The password is read but never printed.
 */
public class TransportDebug implements Transport {
    
    public List getParameterList() {
        List p = new ArrayList();
        p.add("username");
        p.add("password");
        p.add("server");
        p.add("remoteDir");    
        return p;
    }
    
    public void upload(String directory, List fileList, Properties protocolDetails) {
        String server = protocolDetails.getProperty("server");
        System.out.println("server:" + server);
        String username = protocolDetails.getProperty("username");
        System.out.println("username:" + username);
        protocolDetails.getProperty("password");
        String remoteDir = protocolDetails.getProperty("remoteDir");
        System.out.println("remoteDir:" + remoteDir);
        Iterator itr = fileList.iterator();
        while (itr.hasNext()) {
            String fileName = (String)itr.next();
            // directory is joined directly to each file name, so it must end with a separator.
            System.out.println("  " + directory + fileName);
        }    
    }

}
