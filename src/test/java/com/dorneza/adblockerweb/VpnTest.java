/*
 * Robolectric tests that run AdVpnService from the home button and talk to it through the tun
 * shadow builder's device, a SocketChannel standing for the VPN interface. Each test resets the
 * static status and block count, builds MainActivity and adds a host item for ads.example.com.
 * runService advances the looper past the button's delay, takes the started-service intent and
 * feeds it to one ServiceController that is reused across taps. ask builds IPv4/UDP DNS queries by
 * hand and reads the replies, so tests can check blocked answers, forwarding to a local fake DNS
 * server, the log screen and saved rows.
 */
package com.dorneza.adblockerweb;

import static com.dorneza.adblockerweb.Ui.idle;
import static com.dorneza.adblockerweb.Ui.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorneza.adblockerweb.logic.Configuration;
import com.dorneza.adblockerweb.logic.vpn.AdVpnService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import tun.ShadowVpnServiceBuilder;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private MainActivity activity;
    private ServiceController<AdVpnService> service;

    @Before
    public void setUp() {
        MainActivity.blockadscount = 0;
        // Both fields are static and shared across tests, so they are reset before the activity
        // reads them.
        AdVpnService.vpnStatus = AdVpnService.VPN_STATUS_STOPPED;
        activity = Robolectric.setupActivity(MainActivity.class);
        Configuration.Item ads = new Configuration.Item();
        ads.location = "ads.example.com";
        MainActivity.config.hosts.items.add(ads);
    }

    @After
    public void tearDown() throws Exception {
        // device() is null when the test never started the VPN; otherwise its channel is closed
        // after each test.
        if (ShadowVpnServiceBuilder.device() != null)
            ShadowVpnServiceBuilder.device().close();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the Home button; after the progress delay the system runs the service's command. */
    private void tapAndRunService() {
        activity.findViewById(R.id.startstop).performClick();
        runService();
    }

    private void runService() {
        // 2600 ms passes the delay between the tap and the service start, so the started intent is
        // available to read.
        idle(2600);
        Intent command = shadowOf(activity.getApplication()).getNextStartedService();
        // The first command creates the controller; later commands reuse it with the new intent,
        // so the same service instance receives the stop.
        service = service == null ? Robolectric.buildService(AdVpnService.class, command).create() : service.withIntent(command);
        // Calls onStartCommand with flags 0 and start id 1, then idles 300 ms so posted status
        // updates reach the home screen.
        service.startCommand(0, 1);
        idle(300);
    }

    @Test
    public void startsAndStopsFromHome() {
        activity.findViewById(R.id.startstop).performClick();
        // Without setPrepareResult the click asks for VPN consent; answering RESULT_OK for that
        // intent lets the activity go on to start the service.
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        runService();
        assertEquals(AdVpnService.VPN_STATUS_RUNNING, AdVpnService.vpnStatus);
        assertEquals("Ad blocker is running now", text(R.id.textmsg1));
        ImageView button = activity.findViewById(R.id.startstop);
        assertEquals(R.drawable.btnstop, shadowOf(button.getDrawable()).getCreatedFromResId());

        tapAndRunService();
        assertEquals(AdVpnService.VPN_STATUS_STOPPED, AdVpnService.vpnStatus);
        assertEquals("Ad blocker isn't running", text(R.id.textmsg1));
        assertEquals(R.drawable.btnstart, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void blocksListedHostsAndForwardsOthers() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        LinkProperties network = new LinkProperties();
        network.addDnsServer(InetAddress.getByName("127.0.0.1"));
        shadowOf(connectivity).setLinkProperties(connectivity.getActiveNetwork(), network);
        ShadowVpnService.setPrepareResult(null);
        tapAndRunService();

        // The DNS header starts at byte 28, after the 20-byte IPv4 header and the 8-byte UDP
        // header, so the id sits there. The low four bits of byte 31 are the RCODE, and 3
        // (NXDOMAIN) marks the host as blocked.
        byte[] answer = ask(0x1234, "ads.example.com");
        assertEquals(0x1234, ByteBuffer.wrap(answer).getShort(28));
        assertEquals(3, answer[31] & 0xf);
        idle(300);
        assertEquals("1", text(R.id.blockadscount));
        // One blocked query shows as 0.05 MB of saved data.
        assertEquals("0.05 MB", text(R.id.datasaved));

        // The fake server answers exactly one query by echoing it back with the response bit, 0x80
        // of header byte 2, set.
        try (DatagramSocket dns = new DatagramSocket(53, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try {
                    DatagramPacket query = new DatagramPacket(new byte[512], 512);
                    dns.receive(query);
                    query.getData()[2] |= 0x80;
                    dns.send(query);
                } catch (Exception ignored) {
                }
            }).start();
            answer = ask(0x4321, "example.org");
        }
        assertEquals(0x4321, ByteBuffer.wrap(answer).getShort(28));
        // Header byte 2 lands at packet byte 30, so a set QR bit and an RCODE of zero show that
        // the query was forwarded and answered rather than blocked.
        assertEquals(0x80, answer[30] & 0x80);
        assertEquals(0, answer[31] & 0xf);

        // Menu item 2 is the log screen; only the blocked query is listed, stamped with the
        // current time in HH:mm d MMM.
        shadowOf(activity).clickMenuItem(2);
        idle(100);
        RecyclerView log = activity.findViewById(R.id.filterrc);
        assertEquals(1, log.getChildCount());
        assertTrue(shows(log, "ads.example.com"));
        assertTrue(shows(log, new SimpleDateFormat("HH:mm d MMM", Locale.getDefault()).format(new Date())));
    }

    @Test
    public void savesTheBlockedHostsWhenStopped() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        // runService picks up the service start from this first tap, after the second tap has been
        // made while the first was still pending.
        activity.findViewById(R.id.startstop).performClick();
        tapAndRunService(); // a second quick tap starts nothing more
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        // One blocked query gives the service something to save when it stops.
        ask(1, "ads.example.com");
        // This tap stops the service. The row may be written later, so the loop polls the database
        // up to 100 times, 20 ms apart, about 2 s in all.
        tapAndRunService();
        int saved = 0;
        // The loop stops at the first poll that finds a row; if none appears, saved stays 0 and
        // the final assertion fails.
        for (int i = 0; i < 100 && saved == 0; i++, Thread.sleep(20)) {
            try (Cursor rows = MainActivity.db.getOpenHelper().getReadableDatabase().query("SELECT host FROM logmodel")) {
                if (rows.moveToFirst()) {
                    assertEquals("ads.example.com", rows.getString(0));
                    saved = rows.getCount();
                }
            }
        }
        assertEquals(1, saved);
    }

    @Test
    public void withoutNetworkAsksForInternetAndStartsNothing() {
        // A null active network info makes the app see no connection.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.startstop).performClick();
        // 3000 ms passes the start delay, after which neither a consent screen nor the service may
        // have been started.
        idle(3000);
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Internet required"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    /** Writes a DNS query from 10.0.0.2 into the interface and reads the answer packet. */
    private static byte[] ask(int id, String host) throws Exception {
        // DNS header: the id, flags 0x0100 (recursion desired), one question and no answer,
        // authority or additional records.
        ByteBuffer dns = ByteBuffer.allocate(256).putShort((short) id).putShort((short) 0x0100).putShort((short) 1).putShort((short) 0).putInt(0);
        // Writes the name as length-prefixed labels, a zero terminator, then type 1 (A) and class
        // 1 (IN). For ads.example.com, length is 12 header bytes plus 17 name bytes plus 4 = 33.
        for (String label : host.split("\\."))
            dns.put((byte) label.length()).put(label.getBytes());
        int length = dns.put((byte) 0).putInt(0x00010001).position();
        ByteBuffer packet = ByteBuffer.allocate(28 + length).put((byte) 0x45).put((byte) 0).putShort((short) (28 + length))
                .putInt(0).putShort((short) 0x4011).putShort((short) 0).putInt(0x0a000002).putInt(0x0a6fde02)
                .putShort((short) 40000).putShort((short) 53).putShort((short) (8 + length)).putShort((short) 0).put(dns.array(), 0, length);
        SocketChannel device = ShadowVpnServiceBuilder.device();
        // flip sets the limit to the bytes written, so the whole packet goes out in one write.
        device.write(packet.flip());
        device.configureBlocking(false);
        ByteBuffer answer = ByteBuffer.allocate(4096);
        // Keeps reading until the IPv4 total-length field (bytes 2 and 3) has arrived and that
        // many bytes are in, or until 5 s have passed.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && (answer.position() < 4 || answer.position() < answer.getShort(2)); Thread.sleep(10))
            device.read(answer);
        // Blocking mode is restored for the next write to the device.
        device.configureBlocking(true);
        // The reply's question section, after 20 + 8 + 12 bytes, must repeat the query's name,
        // type and class byte for byte; ISO-8859-1 maps each byte to exactly one char.
        assertEquals(new String(dns.array(), 12, length - 12, "ISO-8859-1"), new String(answer.array(), 40, length - 12, "ISO-8859-1"));
        return answer.array();
    }
}
