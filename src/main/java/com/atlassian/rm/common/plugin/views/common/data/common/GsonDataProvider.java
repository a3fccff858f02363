/*
 * A single-method supplier whose getData may throw any checked exception.
 */
package com.atlassian.rm.common.plugin.views.common.data.common;

/**
 * Data the host hands to a page as JSON of its exposed fields.
 */
public interface GsonDataProvider<T>
{
    T getData() throws Exception;
}
