/*
 * Supplies view data that lists each labs feature and whether it is enabled. The states are read
 * from LabsService, and each map entry is converted in turn into a GsonLabsFeature.
 */
package com.atlassian.rm.jpo.plugin.views.labs.data;

import com.atlassian.rm.common.env.permissions.PluginPermission;
import com.atlassian.rm.common.plugin.views.common.data.common.GsonDataProvider;
import com.atlassian.rm.jpo.core.labs.LabsService;
import com.atlassian.rm.jpo.rest.permissions.PortfolioPluginPermissions;
import com.atlassian.rm.jpo.rest.service.labs.GsonLabsFeature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Lists what labs features are available
 */
@Component ("com.atlassian.rm.jpo.plugin.views.labs.data.LabsFeaturesInformationProvider")
@PortfolioPluginPermissions (PluginPermission.Admin)
public class LabsFeaturesInformationProvider implements GsonDataProvider<GsonLabsFeaturesInformation>
{
    private final LabsService labsService;

    @Autowired
    public LabsFeaturesInformationProvider(final LabsService labsService)
    {

        this.labsService = labsService;
    }

    @Override
    public GsonLabsFeaturesInformation getData() throws Exception
    {
        // The map is a LinkedHashMap, so its iteration order, and with it the order of the
        // returned list, follows the order in which the service inserted the features.
        final LinkedHashMap<String, Boolean> labsFeatures = labsService.getLabsFeaturesEnabledStates();
        final List<GsonLabsFeature> features = toGsonLabsFeatureList(labsFeatures);
        return new GsonLabsFeaturesInformation(features);
    }

    private List<GsonLabsFeature> toGsonLabsFeatureList(final LinkedHashMap<String, Boolean> allFeatures)
    {
        // For a map {a=true, b=false} the list holds a/true then b/false; an empty map gives an
        // empty list, not null.
        final List<GsonLabsFeature> features = new ArrayList<>();
        for (Map.Entry<String, Boolean> featureEntry : allFeatures.entrySet())
        {
            features.add(new GsonLabsFeature(featureEntry.getKey(), featureEntry.getValue()));
        }
        return features;
    }

}
