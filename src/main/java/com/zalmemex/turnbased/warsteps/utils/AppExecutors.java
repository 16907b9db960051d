package com.zalmemex.turnbased.warsteps.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Shared background threads for work that must not run on the main thread, such as blocking
 * downloads.
 */
public class AppExecutors {

    private static AppExecutors instance;

    private final Executor networkIO;

    private AppExecutors() {
        networkIO = Executors.newFixedThreadPool(3);
    }

    /**
     * Created on first call without locking.
     */
    public static AppExecutors getInstanse() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public Executor getNetworkIO() {
        return networkIO;
    }
}
