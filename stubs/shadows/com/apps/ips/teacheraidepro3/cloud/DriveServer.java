// Stand-in for the Google Drive v3 server (to be written).
package com.apps.ips.teacheraidepro3.cloud;

public final class DriveServer {

    void serve(CloudServers.Call call) throws Exception {
        call.send(501, "text/plain", new byte[0]);
    }
}
