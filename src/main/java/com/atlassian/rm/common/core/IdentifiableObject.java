/*
 * Anything with a numeric id, as read by CollectionUtils.getIdsOfCollection.
 */
package com.atlassian.rm.common.core;

public interface IdentifiableObject
{
    long getId();
}
