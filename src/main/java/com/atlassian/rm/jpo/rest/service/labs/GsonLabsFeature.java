/*
 * JSON pair of a labs feature key and whether it is enabled; both fields are final.
 */
package com.atlassian.rm.jpo.rest.service.labs;

import com.google.gson.annotations.Expose;

public class GsonLabsFeature
{
    @Expose
    private final String key;

    @Expose
    private final boolean enabled;

    public GsonLabsFeature(final String key, final boolean enabled)
    {
        this.key = key;
        this.enabled = enabled;
    }
}
