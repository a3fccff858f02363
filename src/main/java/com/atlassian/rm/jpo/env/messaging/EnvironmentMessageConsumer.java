/*
 * Receives a typed message along with its sender's id, and the handler may throw any exception.
 */
package com.atlassian.rm.jpo.env.messaging;

public interface EnvironmentMessageConsumer<T>
{
    void receive(T message, String senderId) throws Exception;
}
