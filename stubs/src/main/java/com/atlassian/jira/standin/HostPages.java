// Stand-in of the host's pages: the plug-in's web actions under /secure/<ActionName>.jspa, its data providers under /data/<bean name>.
package com.atlassian.jira.standin;

import java.lang.reflect.Proxy;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.atlassian.jira.web.HttpServletVariables;
import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.rm.common.plugin.views.common.data.common.GsonDataProvider;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.NotFoundException;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.PathParam;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.MultivaluedMap;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.core.UriInfo;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.type.filter.AssignableTypeFilter;

@Path("/")
public class HostPages
{
    private final GenericApplicationContext context;
    private final Map<String, String> actions = new HashMap<>();

    public HostPages(final GenericApplicationContext context)
    {
        this.context = context;
        final ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
        scanner.addIncludeFilter(new AssignableTypeFilter(JiraWebActionSupport.class));
        scanner.findCandidateComponents("com.atlassian.rm").forEach(action ->
                actions.put(action.getBeanClassName().substring(action.getBeanClassName().lastIndexOf('.') + 1), action.getBeanClassName()));
    }

    /**
     * A redirect the action asks for is sent as 302; any other result name is the body.
     */
    @GET
    @Path("secure/{action}.jspa")
    @Produces(MediaType.TEXT_PLAIN)
    public Response action(@PathParam("action") final String name, @Context final UriInfo uri) throws Exception
    {
        if (!actions.containsKey(name))
        {
            throw new NotFoundException();
        }
        enter(uri);
        final JiraWebActionSupport action = (JiraWebActionSupport) context.getAutowireCapableBeanFactory().createBean(Class.forName(actions.get(name)));
        final String result = action.execute();
        return action.getRedirectUrl() == null ? Response.ok(result).build() : Response.status(Response.Status.FOUND).location(URI.create(action.getRedirectUrl())).build();
    }

    /**
     * The provider's data as JSON of its exposed fields.
     */
    @GET
    @Path("data/{provider}")
    @Produces(MediaType.APPLICATION_JSON)
    public Object data(@PathParam("provider") final String name, @Context final UriInfo uri) throws Exception
    {
        if (!context.containsBean(name) || !(context.getBean(name) instanceof GsonDataProvider<?> provider))
        {
            throw new NotFoundException();
        }
        enter(uri);
        return provider.getData();
    }

    // The request as the plug-in reads it: its query parameters.
    private void enter(final UriInfo uri)
    {
        final MultivaluedMap<String, String> parameters = uri.getQueryParameters();
        context.getBean(HttpServletVariables.class).setHttpRequest((HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, method, args) ->
                {
                    if (method.getName().equals("getParameter"))
                    {
                        return parameters.getFirst((String) args[0]);
                    }
                    // Every request method except getParameter throws here, whereas a servlet
                    // container's request also answers headers, attributes, the session and the
                    // rest.
                    throw new UnsupportedOperationException(method.getName());
                }));
    }
}
