// Stand-in of the host program: creates the plug-in's database, starts its Spring context and serves it on 127.0.0.1.
package com.atlassian.jira.standin;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import com.atlassian.rm.common.rest.tools.GsonProvider;
import com.sun.net.httpserver.HttpServer;
import jakarta.ws.rs.Path;
import org.glassfish.jersey.jdkhttp.JdkHttpHandlerContainer;
import org.glassfish.jersey.server.ContainerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

public final class HostLauncher
{
    private final AnnotationConfigApplicationContext context;
    private final HttpServer server;

    private HostLauncher(final AnnotationConfigApplicationContext context, final HttpServer server)
    {
        this.context = context;
        this.server = server;
    }

    public static void main(final String[] args) throws Exception
    {
        final HostLauncher host = start();
        System.out.println("Host stand-in serving on http://127.0.0.1:" + host.port() + "/");
    }

    public static HostLauncher start() throws Exception
    {
        try (Connection connection = DriverManager.getConnection(System.getProperty("plugin.db.url", "jdbc:h2:mem:plugin;DB_CLOSE_DELAY=-1"));
             Statement statement = connection.createStatement())
        {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.atlassian");
        final ResourceConfig rest = new ResourceConfig().register(GsonProvider.class);
        context.getBeansWithAnnotation(Path.class).values().forEach(rest::registerInstances);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("host.port", 2990)), 0);
        server.createContext("/rest", ContainerFactory.createContainer(JdkHttpHandlerContainer.class, rest));
        server.start();
        return new HostLauncher(context, server);
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public AnnotationConfigApplicationContext context()
    {
        return context;
    }

    public void stop()
    {
        server.stop(0);
        context.close();
    }
}
