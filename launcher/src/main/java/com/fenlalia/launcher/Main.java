package com.fenlalia.launcher;

import com.fenlalia.server.StubServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app the way a user does, under Robolectric: the backend stand-in on this machine,
 * then {@link LaunchApp} through JUnitCore. Ends with System.exit, since Robolectric leaves a
 * non-daemon main thread behind.
 */
public final class Main {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // bindService creates and binds the app's real services (TokitService) from the manifest
        System.setProperty("robolectric.bindRealServices", "true");
        StubServer server = StubServer.start(Integer.getInteger("launch.port", 0));
        System.setProperty("fenlalia.service.host", server.baseUrl());
        System.setProperty("fenlalia.image.host", server.baseUrl());
        System.setProperty("fenlalia.cookdata.host", "http://127.0.0.1:" + server.port());
        System.out.println("backend stand-in at " + server.baseUrl());

        Result result = new JUnitCore().run(LaunchApp.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        server.stop();
        System.out.println(result.wasSuccessful() ? "launch OK" : "launch FAILED");
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
