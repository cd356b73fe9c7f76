// Stand-in for the Dropbox v2 server (to be written).
package com.apps.ips.teacheraidepro3.cloud;

public final class DropboxServer {

    void serve(CloudServers.Call call) throws Exception {
        call.send(501, "text/plain", new byte[0]);
    }
}
