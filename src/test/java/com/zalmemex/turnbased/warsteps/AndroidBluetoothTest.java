/*
 * Drives AndroidLauncher's Bluetooth methods under Robolectric and checks what reaches the game:
 * system intents for the switch and discovery, adapter broadcasts turned into runnables on the
 * launcher's queue, and RFCOMM traffic through the shadow sockets. Each test starts a fresh
 * launcher with the Bluetooth permissions granted, and close() shuts both sessions so no socket
 * outlives its test. Messages in both directions end with '$'. The helpers read such frames from a
 * shadow socket's sink and reach the game's private and static state by reflection.
 */
package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.badlogic.gdx.utils.Json;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.BluetoothModel;
import com.zalmemex.turnbased.warsteps.GameDataSQLite.Models.SessionModel;
import com.zalmemex.turnbased.warsteps.GameObjects.GameObject;
import com.zalmemex.turnbased.warsteps.GameScreens.LoadingLevelScreen;
import com.zalmemex.turnbased.warsteps.GameScreens.Multiplayer.BluetoothMainScreen;
import com.zalmemex.turnbased.warsteps.utils.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher's Bluetooth under Robolectric, against its shadows of the adapter, the RFCOMM
 * sockets and the device: the switch, discovery, the host's and the client's links, the framing
 * and the hand-over of received messages to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidBluetoothTest {
    private AndroidLauncher launcher;
    private BluetoothAdapter adapter;

    @Before
    public void launch() {
        // Granted before the launcher starts, so every test begins with connect, scan and
        // advertise allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE);
        launcher = AndroidTestSupport.launch().get();
        adapter = launcher.getSystemService(BluetoothManager.class).getAdapter();
    }

    @After
    public void close() {
        // Both are closed whatever the test opened; the client test never opens a server and the
        // host test never opens a client, so each call has to cope with a session that was never
        // started.
        launcher.closeServerSession();
        launcher.closeClientSession();
    }

    @Test
    public void theSwitchAsksAndroidAndTheAdaptersChangesReachTheGame() {
        // With the adapter off, the switch only sends the system's enable request; the test then
        // turns the adapter on itself, standing for the user accepting.
        shadowOf(adapter).setEnabled(false);
        assertFalse(launcher.isBluetoothEnable());
        launcher.turnOnBluetooth();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(launcher).getNextStartedActivity().getAction());
        shadowOf(adapter).setEnabled(true);
        assertTrue(launcher.isBluetoothEnable());
        launcher.turnOffBluetooth();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(launcher).getNextStartedActivity().getAction());

        // Registering twice must not double the receivers: the single STATE_OFF broadcast below is
        // expected to queue exactly one runnable.
        launcher.initBluetoothReceivers();
        launcher.initBluetoothReceivers();
        // A turning-off state is not passed on; only the final STATE_OFF reaches the game's queue.
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertEquals(0, launcher.getRunnables().size);
        broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(1, launcher.getRunnables().size);
        // Cleared so the discoverable step starts from an empty queue.
        launcher.getRunnables().clear();

        launcher.makeDiscoverable();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(launcher).getNextStartedActivity().getAction());
        broadcast(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        // The scan-mode runnable changes ScreenManager only once the render thread runs the
        // launcher's queue.
        AndroidTestSupport.runRenderThread(launcher);
        assertTrue(ScreenManager.getInstance().getIsDeviceDiscoverable());
    }

    @Test
    public void theSearchTogglesAndHandsFoundDevicesToTheListOneAFrame() throws Exception {
        launcher.initBluetoothReceivers();
        // The first call starts discovery; the same call at the end, made while discovery runs,
        // stops it.
        launcher.startSearchingDevices();
        assertTrue(adapter.isDiscovering());
        AndroidTestSupport.runRenderThread(launcher);

        // The device list screen, as far as found devices go.
        BluetoothMainScreen list = (BluetoothMainScreen) unsafe().allocateInstance(BluetoothMainScreen.class);
        // Put under the key the found-device runnables are expected to look up, and removed at the
        // end so later tests see the map without it.
        screensMap().put("BLUETOOTH_MAIN_SCREEN", list);
        broadcast(found("00:11:22:33:44:55", "Tablet"));
        broadcast(found("66:77:88:99:AA:BB", "Phone"));
        // Each render run hands over one device: after the first the pending model is the Tablet,
        // after the second the Phone, and the queue is then empty.
        AndroidTestSupport.runRenderThread(launcher);
        assertEquals("Tablet", pending(list).getName());
        AndroidTestSupport.runRenderThread(launcher);
        assertEquals("66:77:88:99:AA:BB", pending(list).getDeviceMacAddress());
        assertEquals(0, launcher.getRunnables().size);
        // Found devices are also remembered by name, mapping "Phone" to its address.
        assertEquals("66:77:88:99:AA:BB", launcher.getSavedBtDevices().get("Phone"));
        screensMap().remove("BLUETOOTH_MAIN_SCREEN");

        launcher.startSearchingDevices();
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void theHostSendsItsSessionFirstThenReadsFramedMessagesUntilItCloses() throws Exception {
        // Opens the listening socket kept in BluetoothConnection's static listener field; the
        // shadow server then accepts one simulated device.
        launcher.createServerSession();
        BluetoothServerSocket server = staticField("listener");
        BluetoothSocket socket = shadowOf(server).deviceConnected(ShadowBluetoothDevice.newInstance("00:11:22:33:44:55"));
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Before anything else the host writes its session message, whose msg_type is "1".
        assertEquals("1", decode(readMessage(sink)).get("msg_type"));

        // Two messages and the start of a third in one piece, then the rest of the third.
        setLoadingSession(new SessionModel());
        String first = positions(1), second = positions(2), third = positions(3);
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        // One write carries two full frames and the first 40 characters of the third, so the
        // reader has to split on '$' and hold the partial frame until its rest arrives.
        feeder.write((first + "$" + second + "$" + third.substring(0, 40)).getBytes(StandardCharsets.UTF_8));
        // One runnable per complete frame; the partial third queues nothing yet.
        awaitRunnables(2);
        AndroidTestSupport.runRenderThread(launcher);
        // Both runnables write into the same session, so P1's soldier ends at x 2, taken from the
        // second message.
        assertEquals(2, loadingSession().getSoldiersGameObjectsP1().get(0).getX(), 0);
        feeder.write((third.substring(40) + "$").getBytes(StandardCharsets.UTF_8));
        awaitRunnables(1);
        AndroidTestSupport.runRenderThread(launcher);
        assertEquals(3, loadingSession().getSoldiersGameObjectsP2().get(0).getX(), 0);

        // Outgoing messages get the same '$' ending that readMessage strips.
        launcher.writeBluetoothMessage("{msg_type:6}");
        assertEquals("{msg_type:6}", readMessage(sink));
        launcher.closeServerSession();
        assertFalse(socket.isConnected());
        // Closed here, the link is not reported as lost.
        Thread.sleep(1500);
        assertEquals(0, launcher.getRunnables().size);
    }

    @Test
    public void theClientConnectsToTheChosenDeviceAndOpensNoServerOfItsOwn() throws Exception {
        // The link opens after this call returns, so the test polls isClientOpen below.
        launcher.createClientSession("Tablet", "00:11:22:33:44:55");
        // The test reads the launcher's output from this socket, so it has to be the one the
        // client connected with, made for the same address and service UUID.
        BluetoothSocket socket = adapter.getRemoteDevice("00:11:22:33:44:55")
                .createRfcommSocketToServiceRecord(BluetoothConnection.SERVICE_UUID);
        AndroidTestSupport.waitFor("the connection", BluetoothConnection::isClientOpen);
        // The client's await screen, which follows the host's first message on the open link,
        // asks for a server too.
        launcher.createServerSession();
        // On a client, the server request opens no listener.
        assertNull(staticField("listener"));

        launcher.writeBluetoothMessage("{msg_type:5}");
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        assertEquals("{msg_type:5}", readMessage(sink));
        // The host goes away: the game hears that its server stopped.
        shadowOf(socket).getInputStreamFeeder().close();
        awaitRunnables(1);
    }

    // ------------------------------------------------------------------ helpers

    private void broadcast(Intent intent) {
        launcher.sendBroadcast(intent);
        // Receivers run on the main looper, so it is idled for the broadcast to be delivered
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent found(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    /** The soldiers' places message of the game's builder, one soldier each at x. */
    private static String positions(float x) {
        ArrayList<GameObject> p1 = new ArrayList<>(), p2 = new ArrayList<>();
        p1.add(new GameObject());
        p1.get(0).setX(x);
        p2.add(new GameObject());
        p2.get(0).setX(x);
        // Built by ScreenManager as the game builds it, so the frames sent are in the game's own
        // format.
        return ScreenManager.getInstance().getJsonSoldiersPositionsMsg(p1, p2);
    }

    private static String readMessage(InputStream input) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // Reads one frame, the bytes up to the '$' terminator, which is dropped.
        for (int b = input.read(); b != '$'; b = input.read()) {
            message.write(b);
        }
        return message.toString(StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> decode(String message) {
        return new Json().fromJson(HashMap.class, message);
    }

    private void awaitRunnables(int count) throws InterruptedException {
        // Polls until at least count runnables are queued, then requires exactly count, so an
        // extra one also fails the test.
        AndroidTestSupport.waitFor(count + " runnables", () -> launcher.getRunnables().size >= count);
        assertEquals(count, launcher.getRunnables().size);
    }

    private static BluetoothModel pending(BluetoothMainScreen list) throws ReflectiveOperationException {
        return (BluetoothModel) field(BluetoothMainScreen.class, "bluetoothModelToAdd").get(list);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> screensMap() throws ReflectiveOperationException {
        return (Map<String, Object>) field(ScreenManager.class, "screensMap").get(ScreenManager.getInstance());
    }

    private static void setLoadingSession(SessionModel model) throws ReflectiveOperationException {
        // sessionModel is static, so it is set with a null target.
        field(LoadingLevelScreen.class, "sessionModel").set(null, model);
    }

    private static SessionModel loadingSession() throws ReflectiveOperationException {
        return (SessionModel) field(LoadingLevelScreen.class, "sessionModel").get(null);
    }

    @SuppressWarnings("unchecked")
    private static <T> T staticField(String name) throws ReflectiveOperationException {
        return (T) field(BluetoothConnection.class, name).get(null);
    }

    private static Field field(Class<?> owner, String name) throws NoSuchFieldException {
        Field field = owner.getDeclaredField(name);
        // Needed before get or set on private fields.
        field.setAccessible(true);
        return field;
    }

    /** Makes an object without running its constructor, as the screen's needs a GL context. */
    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }
}
