package com.atlassian.rm.jpo.rest.service.importexport.Gson.Scenario;

import com.atlassian.rm.common.rest.entities.GsonArrayList;
import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.atlassian.rm.jpo.rest.service.common.GsonScenarioField;

import java.util.Collection;

import javax.annotation.Nullable;

public class GsonScenarioFieldHelper {

    @Nullable
    public static <T> GsonScenarioField<T> gsonScenarioField(final ScenarioField<T> field) {
        // An unchanged field yields null so the caller can leave it out; a deleted field is kept
        // with no value.
        if (field == null || field.isUnchanged()) {
            return null;
        }

        return new GsonScenarioField<>(field.getValue().orElse(null), field.isDeleted());
    }

    @Nullable
    public static <T> GsonScenarioField<GsonArrayList<T>> gsonScenarioFieldList(final ScenarioField<? extends Collection<T>> fieldList) {
        if (fieldList == null || fieldList.isUnchanged()) {
            return null;
        }

        // return final field as null instead of empty list
        final GsonArrayList<T> gsonList = new GsonArrayList<>();
        if (fieldList.getValue().isPresent()) {
            gsonList.addAll(fieldList.getValue().get());
        }

        // An empty or absent list is sent as null, so "empty" and "absent" look the same once
        // exported.
        return new GsonScenarioField<>(gsonList.isEmpty() ? null : gsonList,
                                       fieldList.isDeleted());
    }

}
