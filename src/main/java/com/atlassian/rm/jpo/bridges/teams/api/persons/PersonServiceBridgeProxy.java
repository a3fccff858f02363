/*
 * Holds the Spring-injected PersonServiceBridge and returns it from get(). The bean is named by
 * the class's full name, and the constructor is package-private.
 */
package com.atlassian.rm.jpo.bridges.teams.api.persons;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.bridges.teams.api.persons.PersonServiceBridgeProxy")
public class PersonServiceBridgeProxy
{
    private final PersonServiceBridge bridge;

    @Autowired
    PersonServiceBridgeProxy(final PersonServiceBridge bridge)
    {
        this.bridge = bridge;
    }

    public PersonServiceBridge get()
    {
        return bridge;
    }
}
