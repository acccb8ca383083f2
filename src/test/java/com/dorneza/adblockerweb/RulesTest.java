/*
 * Serves a small hosts file from a local HTTP server on a free port and registers it as a denied
 * list in a fresh Configuration. RuleDatabaseUpdateTask then downloads it, and the tests query
 * RuleDatabase.isBlocked. The rule database is one shared instance, so each test rebuilds it from
 * its own config through update or initialize before asserting. Setting hostsFile to null makes
 * the server answer 404, which stands for a failed download.
 */
package com.dorneza.adblockerweb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.db.RuleDatabase;
import com.dorneza.adblockerweb.logic.db.RuleDatabaseUpdateTask;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/** Downloading the host lists, and what the block set then blocks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Configuration config = new Configuration();
    /**
     * getInstance returns the same object in every test, so a test must not assert before its own
     * update or initialize has run.
     */
    private final RuleDatabase rules = RuleDatabase.getInstance();
    private HttpServer server;
    private String hostsFile = "# ad servers\n0.0.0.0 ads.example.com\n127.0.0.1 track.example.com # tracker\n"
            + "bare.example.com\n0.0.0.0 allowed.example.com\n";
    private Configuration.Item list;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into the list URL below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/hosts", exchange -> {
            byte[] body = hostsFile == null ? new byte[0] : hostsFile.getBytes();
            // A missing file gets a 404. A zero-length body is sent as -1, which in the JDK
            // HttpServer means no response body follows.
            exchange.sendResponseHeaders(hostsFile == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // Registered first, so this list sits at index 0 of config.hosts.items.
        list = item("http://127.0.0.1:" + server.getAddress().getPort() + "/hosts", Configuration.Item.STATE_DENY);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Configuration.Item item(String location, int state) {
        Configuration.Item item = new Configuration.Item();
        item.location = location;
        item.state = state;
        // Every call appends to the one config, so item order follows call order.
        config.hosts.items.add(item);
        return item;
    }

    private void update() throws InterruptedException {
        // join blocks until the task finishes, so the assertions see the rules built from the
        // download.
        new RuleDatabaseUpdateTask(context, config, false).execute().join();
    }

    @Test
    public void blocksTheListsHostsButNotCommentsNorAllowedHosts() throws Exception {
        item("allowed.example.com", Configuration.Item.STATE_ALLOW);
        item("own.example.com", Configuration.Item.STATE_DENY);
        update();
        for (String host : new String[]{"ads.example.com", "track.example.com", "bare.example.com", "own.example.com"})
            assertTrue(host, rules.isBlocked(host));
        // Words from the comments and the IP prefix must not become hosts, and allowed.example.com
        // must stay unblocked even though the list names it, because an allow item also names it.
        for (String host : new String[]{"allowed.example.com", "tracker", "servers", "#", "0.0.0.0"})
            assertFalse(host, rules.isBlocked(host));
    }

    @Test
    public void blocksNothingWhenHostsAreOffOrTheListIsUnchecked() throws Exception {
        update();
        // After unticking the list and reinitializing from the same config, its hosts must no
        // longer block, even though the list was downloaded.
        list.state = Configuration.Item.STATE_IGNORE;
        rules.initialize(context, config);
        assertFalse(rules.isBlocked("ads.example.com"));
        list.state = Configuration.Item.STATE_DENY;
        // With hosts turned off as a whole, the ticked list blocks nothing either.
        config.hosts.enabled = false;
        rules.initialize(context, config);
        assertFalse(rules.isBlocked("ads.example.com"));
    }

    @Test
    public void aFailedDownloadKeepsTheOldList() throws Exception {
        update();
        // From here on the server answers 404, so the second update fails, and the test expects
        // the earlier copy of the list to still block.
        hostsFile = null;
        update();
        rules.initialize(context, config);
        assertTrue(rules.isBlocked("ads.example.com"));
    }
}
