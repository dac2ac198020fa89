package com.teltario.mbsw.vivowatch_2.kotlin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.teltario.mbsw.vivowatch_2.libs.database.config.UserConfigs;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandMessage;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.CommandQueue;
import com.teltario.mbsw.vivowatch_2.libs.device.watch.wathc02API.DataTransferApi;
import com.teltario.stubs.watch.StandInWatch;
import com.teltario.stubs.watch.StandInWatchLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class FWSyncherTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** A firmware download host on this machine: the info file and one EPO file. */
    private void serve(byte[] epo) throws Exception {
        String info = "{\"MCU\":{\"Ver\":\"1.30\",\"File\":\"mcu.bin\",\"CRC\":\"\"},"
                + "\"BLE\":{\"Ver\":\"2.0\",\"File\":\"ble.bin\",\"CRC\":\"\"},"
                + "\"EPO\":{\"Ver\":\"1.1\",\"File\":\"epo.dat\",\"CRC\":\"\"}}";
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.endsWith("epo.dat") ? epo : info.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @Test
    public void epoUpdateByWorkerTransfersTheFileOverDfu() throws Exception {
        byte[] epo = new byte[6000];
        new Random(1).nextBytes(epo);
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        serve(epo);
        System.setProperty("fw.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        UserConfigs.getInstance().setCheckNewFWDateTime(0);

        CommandQueue.getInstance().add(new CommandMessage(CommandMessage.ActionId.BT_COMMAND_EPO_UPDATE_BY_WORKER));

        assertTrue(StandInWatchLink.waitFor(() -> watch.installedImage != null, 60_000));
        assertArrayEquals(epo, watch.installedImage);
        assertTrue(StandInWatchLink.waitFor(() -> "1.1".equals(UserConfigs.getInstance().getPairedWatchDeviceVersion().get(5)), 10_000));
        assertTrue(StandInWatchLink.waitFor(() -> CommandQueue.getInstance().getTaskSize() == 0, 10_000));
    }

    @Test
    public void aFaceFileTakesTheSameDfuPath() {
        StandInWatch watch = ConnectedWatch.newWatch(0);
        ConnectedWatch.connectAndConfigure(watch);
        byte[] face = new byte[9000];
        new Random(2).nextBytes(face);

        DataTransferApi.getInstance().start(face);

        assertTrue(StandInWatchLink.waitFor(() -> watch.installedImage != null, 60_000));
        assertArrayEquals(face, watch.installedImage);
    }
}
