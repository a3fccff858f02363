/*
 * JSON wrapper that puts a list of labs feature flags under a single "features" key; the given
 * list is stored as is.
 */
package com.atlassian.rm.jpo.plugin.views.labs.data;

import com.atlassian.rm.jpo.rest.service.labs.GsonLabsFeature;
import com.google.gson.annotations.Expose;

import java.util.List;

public class GsonLabsFeaturesInformation
{
    @Expose
    private final List<GsonLabsFeature> features;

    public GsonLabsFeaturesInformation(final List<GsonLabsFeature> features)
    {
        this.features = features;
    }
}
