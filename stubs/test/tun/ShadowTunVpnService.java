// Stand-in for the device: VpnService.protect(DatagramSocket) asks the system to keep a socket out of
// the VPN; here there is no VPN routing to keep it out of.
package tun;

import android.net.VpnService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

import java.net.DatagramSocket;

@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService {
    @Implementation
    protected boolean protect(DatagramSocket socket) {
        // Always reports success here, whereas the device returns false when it fails.
        return true;
    }
}
