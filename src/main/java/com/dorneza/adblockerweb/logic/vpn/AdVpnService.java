/*
 * Runs a foreground VPN whose only route is a virtual DNS server, so the system sends its DNS
 * queries into the tunnel. start records the real network's first DNS server, builds the block set
 * and starts a reader thread. For each packet that run reads, handle parses the query name and
 * either writes back an NXDOMAIN answer or forwards the query on a new thread through a socket
 * kept outside the VPN. write wraps every answer in new IPv4 and UDP headers with the addresses
 * and ports swapped.
 */
package com.dorneza.adblockerweb.logic.vpn;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.dorneza.adblockerweb.MainActivity;
import com.dorneza.adblockerweb.R;
import com.dorneza.adblockerweb.logic.db.RuleDatabase;
import com.dorneza.adblockerweb.logic.model.logmodel;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A VPN that only carries DNS: queries for blocked hosts are answered NXDOMAIN, the others are sent
 * on to the DNS server of the network that was active when the VPN started.
 */
public class AdVpnService extends VpnService implements Runnable {
    private static final String TAG = "AdVpnService";
    public static final int VPN_STATUS_STOPPED = 0;
    public static final int VPN_STATUS_RUNNING = 1;
    public static volatile int vpnStatus = VPN_STATUS_STOPPED;
    /**
     * The hosts blocked since the VPN last started.
     */
    public static List<logmodel> loglist = new CopyOnWriteArrayList<>();

    /** The VPN's own address and its virtual DNS server, routed into the VPN. */
    private static final String VPN_ADDRESS = "10.111.222.1";
    private static final String VPN_DNS = "10.111.222.2";

    /**
     * Non-null while the VPN runs; start uses it to ignore a repeated start.
     */
    private Thread thread;
    private ParcelFileDescriptor tun;
    private InetAddress upstreamDns;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing COMMAND extra means start; any other value stops the service.
        if (intent.getIntExtra("COMMAND", Command.START.ordinal()) == Command.START.ordinal()) {
            start(intent.getParcelableExtra("NOTIFICATION_INTENT"));
        } else {
            shutdown();
            stopForeground(true);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void start(PendingIntent contentIntent) {
        NotificationManager notifications = getSystemService(NotificationManager.class);
        Notification.Builder notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notifications.createNotificationChannel(new NotificationChannel("vpn", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, "vpn");
        } else {
            notification = new Notification.Builder(this);
        }
        // Runs on every start command, so a repeated start only refreshes the notification.
        startForeground(1, notification.setSmallIcon(R.mipmap.ic_launcher).setContentTitle(getString(R.string.ad_blocker_is_running_now))
                .setContentIntent(contentIntent).build());
        if (thread != null)
            return;

        // Taken before the VPN is up, when the active network is still the real one.
        ConnectivityManager connectivity = getSystemService(ConnectivityManager.class);
        LinkProperties link = connectivity.getLinkProperties(connectivity.getActiveNetwork());
        // Only the first server is used; when there is none, queries that are not blocked get no
        // answer.
        upstreamDns = link == null || link.getDnsServers().isEmpty() ? null : link.getDnsServers().get(0);

        // Needs MainActivity.config already loaded by the activity.
        RuleDatabase.getInstance().initialize(this, MainActivity.config);
        loglist = new CopyOnWriteArrayList<>();
        // Only VPN_DNS is routed into the tunnel, so other traffic keeps its normal path.
        // Non-blocking reads make run poll.
        tun = new Builder().setSession(getString(R.string.app_name)).addAddress(VPN_ADDRESS, 32)
                .addDnsServer(VPN_DNS).addRoute(VPN_DNS, 32).setBlocking(false).setConfigureIntent(contentIntent).establish();
        // establish returns null when the app has not been prepared as the VPN, for example when
        // the user has not granted permission.
        if (tun == null) {
            stopSelf();
            return;
        }
        thread = new Thread(this, TAG);
        thread.start();
        vpnStatus = VPN_STATUS_RUNNING;
    }

    private void shutdown() {
        // The interrupt and the closing of the interface both end the read loop in run.
        if (thread != null)
            thread.interrupt();
        thread = null;
        try {
            if (tun != null)
                tun.close();
        } catch (IOException e) {
            Log.w(TAG, "Closing the interface", e);
        }
        tun = null;
        vpnStatus = VPN_STATUS_STOPPED;
    }

    @Override
    public void onDestroy() {
        shutdown();
        super.onDestroy();
    }

    /**
     * Reads the packets that the interface routes to the VPN; an empty read waits a little, as the
     * interface does not block.
     */
    @Override
    public void run() {
        FileInputStream in = new FileInputStream(tun.getFileDescriptor());
        FileOutputStream out = new FileOutputStream(tun.getFileDescriptor());
        // The buffer is reused for each read; handle gets a copy, so a forwarding thread keeps its
        // packet while the next read overwrites the buffer.
        byte[] packet = new byte[32767];
        try {
            int length;
            // Ends on interrupt, at end of stream, or on an IOException, e.g. once shutdown closes
            // the interface.
            while (!Thread.interrupted() && (length = in.read(packet)) >= 0) {
                if (length == 0)
                    Thread.sleep(20);
                else
                    handle(Arrays.copyOf(packet, length), out);
            }
        } catch (IOException | InterruptedException e) {
            Log.i(TAG, "VPN thread ends: " + e);
        }
    }

    private void handle(byte[] packet, FileOutputStream out) {
        // The header length field counts 32-bit words, so it is multiplied by 4: a first byte of
        // 0x45 gives 20.
        int ihl = (packet[0] & 0xf) * 4;
        // Keeps only IPv4 UDP (protocol 17) packets to port 53 that hold at least the 8-byte UDP
        // header and the 12-byte DNS header.
        if (packet[0] >> 4 != 4 || packet[9] != 17 || packet.length < ihl + 20 || u16(packet, ihl + 2) != 53)
            return;
        byte[] dns = Arrays.copyOfRange(packet, ihl + 8, packet.length);
        StringBuilder name = new StringBuilder();
        int offset = 12;
        for (int label; offset < dns.length && (label = dns[offset] & 0xff) != 0; offset += label + 1)
            name.append(name.length() == 0 ? "" : ".").append(new String(dns, offset + 1, Math.min(label, dns.length - offset - 1)));
        String host = name.toString().toLowerCase(Locale.ROOT);
        if (RuleDatabase.getInstance().isBlocked(host)) {
            // NXDOMAIN with the same id and question, and no records.
            byte[] answer = Arrays.copyOf(dns, Math.min(dns.length, offset + 5));
            // The answer copy ends after the zero byte, the type and the class (offset + 5). This
            // line sets QR, keeps the query's opcode and RD bits and clears the rest.
            answer[2] = (byte) (0x80 | (dns[2] & 0x79));
            // Sets RA and RCODE 3, which is NXDOMAIN.
            answer[3] = (byte) 0x83;
            // Zeroes the answer, authority and additional counts; the question count stays.
            Arrays.fill(answer, 6, 12, (byte) 0);
            MainActivity.blockadscount++;
            loglist.add(new logmodel(host, System.currentTimeMillis()));
            write(out, packet, ihl, answer, answer.length);
        } else if (upstreamDns != null) {
            // Each forwarded query gets its own thread, so a slow upstream does not hold up the
            // read loop.
            new Thread(() -> forward(out, packet, ihl, dns)).start();
        }
    }

    private void forward(FileOutputStream out, byte[] packet, int ihl, byte[] dns) {
        try (DatagramSocket socket = new DatagramSocket()) {
            // protect keeps this socket's traffic out of the VPN.
            protect(socket);
            // Waits up to 5 s for a reply; a timeout is an IOException, and the query then gets no
            // answer.
            socket.setSoTimeout(5000);
            socket.send(new DatagramPacket(dns, dns.length, upstreamDns, 53));
            DatagramPacket reply = new DatagramPacket(new byte[4096], 4096);
            socket.receive(reply);
            write(out, packet, ihl, reply.getData(), reply.getLength());
        } catch (IOException e) {
            Log.w(TAG, "No answer from " + upstreamDns, e);
        }
    }

    /**
     * Writes a DNS answer back to the asker of the query packet, as an IPv4/UDP packet.
     */
    private static void write(FileOutputStream out, byte[] query, int ihl, byte[] dns, int length) {
        // 28 bytes of headers (20 IPv4, 8 UDP) plus the DNS message, e.g. 68 bytes for a 40-byte
        // answer.
        byte[] packet = new byte[28 + length];
        // Version 4 with a five-word header; every field not set here, the checksum included,
        // starts as zero.
        packet[0] = 0x45;
        put16(packet, 2, packet.length);
        packet[8] = 64;
        packet[9] = 17;
        // The source and destination addresses are swapped from the query, so the answer goes back
        // to the asker.
        System.arraycopy(query, 16, packet, 12, 4);
        System.arraycopy(query, 12, packet, 16, 4);
        // Header checksum: the sum of the ten 16-bit words, folded into 16 bits (e.g. 0x1A2B3
        // becomes 0xA2B3 + 1 = 0xA2B4), then inverted.
        int sum = 0;
        for (int i = 0; i < 20; i += 2)
            sum += u16(packet, i);
        while (sum > 0xffff)
            sum = (sum & 0xffff) + (sum >> 16);
        put16(packet, 10, ~sum);
        // The UDP ports are swapped too; the UDP checksum stays zero, which IPv4 reads as no
        // checksum.
        System.arraycopy(query, ihl + 2, packet, 20, 2);
        System.arraycopy(query, ihl, packet, 22, 2);
        put16(packet, 24, 8 + length);
        System.arraycopy(dns, 0, packet, 28, length);
        // The read loop and the forwarding threads write to the same stream, so writes are
        // serialised to keep each packet whole.
        synchronized (out) {
            try {
                out.write(packet);
            } catch (IOException e) {
                Log.w(TAG, "Cannot answer", e);
            }
        }
    }

    private static int u16(byte[] data, int offset) {
        // Big-endian: bytes 0x00 0x35 give 53.
        return (data[offset] & 0xff) << 8 | (data[offset + 1] & 0xff);
    }

    private static void put16(byte[] data, int offset, int value) {
        // Writes the low 16 bits big-endian; higher bits are dropped.
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }
}
