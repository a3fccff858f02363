package com.atlassian.jira.standin;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostLauncherTest
{
    @Test
    void startsWithTheSampleSeedAndAnswersOnLoopback() throws Exception
    {
        final HostLauncher host = HostLauncher.start();
        try
        {
            assertTrue(host.context().getBean(HostData.class).user("alice").isPresent());
            final HttpResponse<String> response = HttpClient.newHttpClient().send(
                    HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + host.port() + "/rest/unknown")).build(),
                    HttpResponse.BodyHandlers.ofString());
            assertEquals(404, response.statusCode());
        }
        finally
        {
            host.stop();
        }
    }
}
