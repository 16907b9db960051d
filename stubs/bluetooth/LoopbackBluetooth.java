/*
 * Plain stand-in for a Bluetooth adapter on the desktop, which has no Bluetooth device: this is
 * not a device driver and speaks no Bluetooth. It gives the desktop start what the game asks of
 * Android's adapter (shared/census/hosts.md, section 3.3): a switch, "discoverable", discovery of
 * the other game windows on this machine, a host's listening socket and a client's connection.
 * Links are plain TCP sockets on 127.0.0.1; a device's address is "127.0.0.1:port". A window that
 * hosts while discoverable is listed in a folder of the temp directory (one file a host, named by
 * its port, holding its device name), which discovery reads.
 */
package bluetooth;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public class LoopbackBluetooth {
    private static final File REGISTRY = new File(System.getProperty("java.io.tmpdir"), "warsteps-bluetooth");

    private volatile boolean enabled = false;
    private volatile boolean discoverable = false;
    private volatile int ownPort = -1;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDiscoverable(boolean discoverable) {
        this.discoverable = discoverable;
    }

    /** An adapter that is off refuses to listen, discover and connect. */
    private void refuseWhenOff() throws IOException {
        if (!enabled) {
            throw new IOException("Bluetooth is off");
        }
    }

    /**
     * A host's listening socket on a free loopback port, listed for discovery while this adapter
     * is discoverable; closing it takes it off the list.
     */
    public Listening listen(String deviceName) throws IOException {
        refuseWhenOff();
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ownPort = socket.getLocalPort();
        File entry = new File(REGISTRY, String.valueOf(ownPort));
        if (discoverable) {
            REGISTRY.mkdirs();
            Files.write(entry.toPath(), deviceName.getBytes(StandardCharsets.UTF_8));
            entry.deleteOnExit();
        }
        return new Listening(socket, entry);
    }

    public static final class Listening implements Closeable {
        private final ServerSocket socket;
        private final File entry;

        private Listening(ServerSocket socket, File entry) {
            this.socket = socket;
            this.entry = entry;
        }

        public Socket accept() throws IOException {
            return socket.accept();
        }

        @Override
        public void close() throws IOException {
            entry.delete();
            socket.close();
        }
    }

    /**
     * The hosts of the other windows: address to device name.
     */
    public Map<String, String> discover() throws IOException {
        refuseWhenOff();
        Map<String, String> devices = new LinkedHashMap<>();
        File[] entries = REGISTRY.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!entry.getName().equals(String.valueOf(ownPort))) {
                    devices.put("127.0.0.1:" + entry.getName(), new String(Files.readAllBytes(entry.toPath()), StandardCharsets.UTF_8));
                }
            }
        }
        return devices;
    }

    public Socket connect(String address) throws IOException {
        refuseWhenOff();
        int colon = address.lastIndexOf(':');
        return new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
