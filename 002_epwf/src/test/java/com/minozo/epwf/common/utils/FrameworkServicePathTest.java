package com.minozo.epwf.common.utils;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.minozo.mdw.common.utilities.HttpHelper;
import com.minozo.mdw.host.EventListener;

/** The framework's own service path on the host's listener, which the developer programs post to. */
public class FrameworkServicePathTest {

    private static EventListener listener;

    @BeforeClass
    public static void serve() throws Exception {
        listener = EventListener.start();
    }

    @AfterClass
    public static void stop() {
        listener.stop();
    }

    @Test
    public void cacheRefreshIsAnsweredByTheNode() throws Exception {
        RefreshMDWCache.urls = new String[] { "http://127.0.0.1:18181/EPWFWeb/Services" };
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            RefreshMDWCache.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        assertTrue(out.toString("UTF-8"), out.toString("UTF-8").contains("RefreshProcessCache: the caches are refreshed"));
    }

    @Test
    public void walletRequestWithDoubledSlashesIsAnsweredByItsHandler() throws Exception {
        InputStream sample = getClass().getClassLoader().getResourceAsStream("events/wallet-create.xml");
        String answer = new HttpHelper(new URL("http://127.0.0.1:18181//EPWFWeb//Services"))
                .post(new String(sample.readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(answer, answer.contains("WalletMgmtSvcResponse"));
    }
}
