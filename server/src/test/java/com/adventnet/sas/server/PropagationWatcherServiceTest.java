/*
 * Registers a TOPOLOGY_CHANGE_PROPAGATION handler that queues its arguments, points user.home at a
 * temporary directory and starts the watcher task. It then writes propagation.properties and a
 * lock file with a bad signature, after which no run may arrive within two seconds. Finally it
 * writes a lock file signed with HMAC-SHA256 under the grid secret, after which the entry's long
 * and string work must arrive.
 */
package com.adventnet.sas.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * The watcher, started by its propagation task, runs the new lines of propagation.properties once
 * a lock file with a valid grid signature appears, and not before.
 */
public class PropagationWatcherServiceTest {

    @Test
    public void signedLockFileRunsTheNewPropagationEntries() throws Exception {
        try (Connection c = RelationalAPI.newConnection(); Statement s = c.createStatement()) {
            s.execute("CREATE TABLE IF NOT EXISTS GridConfiguration (NAME VARCHAR(255) PRIMARY KEY, VALUE VARCHAR(4000))");
            s.execute("MERGE INTO GridConfiguration KEY (NAME) VALUES ('properties-propagation-watcher-status', 'true')");
        }
        BlockingQueue<List<?>> runs = new LinkedBlockingQueue<>();
        Propagator.register(Propagator.PropagationType.TOPOLOGY_CHANGE_PROPAGATION, (longWorks, stringWorks) -> runs.add(Arrays.asList(longWorks, stringWorks)));

        File home = Files.createTempDirectory("watcher").toFile();
        File sas = new File(home, "dad/AdventNet/Sas");
        sas.mkdirs();
        String userHome = System.getProperty("user.home");
        // user.home is restored and production cleared right after executeTask, while
        // sas.grid.secret stays set until stop().
        System.setProperty("user.home", home.getPath());
        System.setProperty("production", "true");
        System.setProperty("sas.grid.secret", "grid-secret");
        try {
            new PropagationWatcherService.PropagationWatcherTask().executeTask(null, null);
        } finally {
            System.setProperty("user.home", userHome);
            System.clearProperty("production");
        }
        try {
            // The line reads time#TYPE#7,abc, and the handler is expected to get 7 as its long
            // work and abc as its string work.
            Files.write(new File(sas, "propagation.properties").toPath(), (System.currentTimeMillis() + "#TOPOLOGY_CHANGE_PROPAGATION#7,abc\n").getBytes(StandardCharsets.UTF_8));
            File lock = new File(sas, "propagation.lock");
            // grid-1-2-bad has no valid signature, so a two-second poll must find no run.
            Files.write(lock.toPath(), "grid-1-2-bad".getBytes(StandardCharsets.UTF_8));
            assertEquals(null, runs.poll(2, TimeUnit.SECONDS));

            // The text signed is grid-<now>-3; sign appends '-' and the hex MAC to it.
            Files.write(lock.toPath(), sign("grid-" + System.currentTimeMillis() + "-3").getBytes(StandardCharsets.UTF_8));
            List<?> run = runs.poll(10, TimeUnit.SECONDS);
            assertNotNull(run);
            assertEquals(Arrays.asList(7L), run.get(0));
            assertEquals(Arrays.asList("abc"), run.get(1));
        } finally {
            PropagationWatcherService.stop();
            System.clearProperty("sas.grid.secret");
        }
    }

    /**
     * Appends '-' and the lowercase hex HMAC-SHA256 of text under the key grid-secret, the same
     * value set as sas.grid.secret; each of the 32 MAC bytes becomes two digits, which adds 64
     * characters.
     */
    private static String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("grid-secret".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder(text).append('-');
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
