// Stand-in for the device's tun interface, which Robolectric lacks: a shadow of VpnService.Builder
// that accepts the service's settings and whose establish() returns one end of a UNIX socket pair.
// A test writes IP packets into the other end, device(), and reads the answers from it.
package tun;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.FileDescriptor;
import java.lang.reflect.Method;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    @RealObject
    private VpnService.Builder builder;
    private static SocketChannel device;
    /** The service's end, kept so that its descriptor stays open. */
    private static SocketChannel serviceEnd;

    public static SocketChannel device() {
        return device;
    }

    /**
     * Unlike the real Builder, no address or prefix is checked here.
     */
    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        Path path = Files.createTempDirectory("tun").resolve("socket");
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(path));
            device = SocketChannel.open(UnixDomainSocketAddress.of(path));
            serviceEnd = server.accept();
        }
        Method getFD = serviceEnd.getClass().getMethod("getFD");
        getFD.setAccessible(true);
        return new ParcelFileDescriptor((FileDescriptor) getFD.invoke(serviceEnd));
    }
}
