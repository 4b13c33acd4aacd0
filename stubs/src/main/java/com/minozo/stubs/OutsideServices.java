// The stand-ins of outside services called over HTTP that the host's listener serves beside /hcde:
// the account management service (/amws).
package com.minozo.stubs;

import com.minozo.amws.AccountManagementService;
import com.sun.net.httpserver.HttpServer;

public final class OutsideServices {

    private OutsideServices() {
    }

    public static void serve(HttpServer server) {
        server.createContext(AccountManagementService.PATH, new AccountManagementService());
    }
}
