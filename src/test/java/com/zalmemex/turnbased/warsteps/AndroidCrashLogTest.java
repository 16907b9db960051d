package com.zalmemex.turnbased.warsteps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The crash log under Robolectric: the handler that AndroidLauncher installs.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidCrashLogTest {
    private final List<Throwable> handedOn = new CopyOnWriteArrayList<>();
    private Thread.UncaughtExceptionHandler previous;

    @Before
    public void setUp() {
        // stands for the handler that the system has before the game starts
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> handedOn.add(exception));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    /**
     * A crash on any thread of the started game is written, with its stack, to the exception log on
     * external storage, then handed to the handler that was there before.
     */
    @Test
    public void crashIsWrittenToTheLogThenHandedOn() throws Exception {
        AndroidTestSupport.launch();
        IllegalStateException crash = new IllegalStateException("squad list is empty");
        Thread worker = new Thread(() -> {
            throw crash;
        }, "game-worker");
        worker.start();
        worker.join();

        String log = new String(Files.readAllBytes(new File(LogFile.log_file_path, LogFile.log_exception_filename).toPath()));
        assertTrue(log, log.contains("myCRASH: -------> java.lang.IllegalStateException: squad list is empty ["));
        assertTrue(log, log.contains("at com.zalmemex.turnbased.warsteps.AndroidCrashLogTest"));
        assertEquals(List.of(crash), handedOn);
    }
}
