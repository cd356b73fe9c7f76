// Stand-in for the Apps Script v1 server (to be written).
package com.apps.ips.teacheraidepro3.cloud;

public final class ScriptServer {

    void serve(CloudServers.Call call) throws Exception {
        call.send(501, "text/plain", new byte[0]);
    }
}
