// Stand-in for the old com.oroinc.net.ftp package, which no registry serves: the constants that
// TransportFTP reads are commons-net's.
package com.oroinc.net.ftp;

public class FTP extends org.apache.commons.net.ftp.FTP {
}
