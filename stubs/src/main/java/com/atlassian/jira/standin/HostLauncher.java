// Stand-in of the host program: creates the plug-in's database, starts its Spring context and serves it on 127.0.0.1.
package com.atlassian.jira.standin;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Base64;

import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.common.rest.tools.GsonProvider;
import com.sun.net.httpserver.HttpServer;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.ext.Provider;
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
        try (Connection connection = DriverManager.getConnection(DatabaseProvider.url());
             Statement statement = connection.createStatement())
        {
            statement.execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
        }
        final AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("com.atlassian");
        final HostData data = context.getBean(HostData.class);
        final JiraAuthenticationContext authentication = context.getBean(JiraAuthenticationContext.class);
        final ContainerRequestFilter signIn = request -> authentication.setLoggedInUser(user(data, request.getHeaderString("Authorization")));
        final ResourceConfig rest = new ResourceConfig().register(GsonProvider.class).register(signIn, ContainerRequestFilter.class);
        context.getBeansWithAnnotation(Path.class).values().forEach(rest::registerInstances);
        context.getBeansWithAnnotation(Provider.class).values().forEach(rest::registerInstances);
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("host.port", 2990)), 0);
        server.createContext("/rest", ContainerFactory.createContainer(JdkHttpHandlerContainer.class, rest));
        server.createContext("/", ContainerFactory.createContainer(JdkHttpHandlerContainer.class, new ResourceConfig().register(GsonProvider.class)
                .register(signIn, ContainerRequestFilter.class).registerInstances(new HostPages(context))));
        server.start();
        return new HostLauncher(context, server);
    }

    // The user named by the request's Basic credentials; the sign-in itself is not rebuilt.
    private static ApplicationUser user(final HostData data, final String authorization)
    {
        if (authorization == null || !authorization.startsWith("Basic "))
        {
            return null;
        }
        final String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
        // Only the name before the colon counts. The password is never checked, and an unknown
        // name gives an anonymous request where Jira refuses the credentials.
        return data.user(credentials.split(":", 2)[0]).map(ApplicationUser::new).orElse(null);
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
