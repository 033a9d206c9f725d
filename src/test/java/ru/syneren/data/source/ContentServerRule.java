package ru.syneren.data.source;

import java.io.File;

import org.junit.rules.ExternalResource;

import contentserver.ContentServer;

/** Runs the content server stand-in on a free port and points the app's base-URL setting at it. */
public class ContentServerRule extends ExternalResource {

    private ContentServer server;

    @Override
    protected void before() {
        // Port 0 asks for a free port; start returns the base URL that the app reads from this
        // system property.
        server = new ContentServer(new File("stubs/server-data"));
        System.setProperty("newsstand.baseUrl", server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        // Cleared so a later test never reaches a server that has stopped.
        System.clearProperty("newsstand.baseUrl");
    }
}
