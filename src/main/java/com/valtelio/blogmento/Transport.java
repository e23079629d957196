package com.valtelio.blogmento;

import java.util.List;
import java.util.Properties;

/**
 * getParameterList names the keys that upload reads from protocolDetails.
 */
public interface Transport {
    public List getParameterList();
    public void upload(String directory, List fileList, Properties protocolDetails);
}
