/*
 * Bridges optional JSON fields to scenario fields. A null wrapper maps to unchanged, and a present
 * wrapper maps to changed with its value, converted only when that value is not null.
 */
package com.atlassian.rm.jpo.rest.service.common;

import com.atlassian.rm.jpo.core.scenario.data.ScenarioField;
import com.google.gson.annotations.Expose;

import javax.annotation.Nullable;

import java.util.function.Function;

/**
 * A field of a request's description: left out, the field is unchanged; {"value": null} deletes its value.
 */
public class GsonScenarioField<T>
{
    @Expose
    private T value;

    public GsonScenarioField()
    {
    }

    public GsonScenarioField(@Nullable final T value, final boolean deleted)
    {
        // The deleted flag wins over the value: (5, true) stores null, which later becomes a
        // changed field with no value.
        this.value = deleted ? null : value;
    }

    public static <T> ScenarioField<T> toScenarioField(@Nullable final GsonScenarioField<T> field)
    {
        return toScenarioField(field, Function.identity());
    }

    public static <T, R> ScenarioField<R> toScenarioField(@Nullable final GsonScenarioField<T> field, final Function<T, R> converter)
    {
        // The converter never sees null, e.g. {"value": "3"} with Long::valueOf becomes changed 3,
        // and {"value": null} becomes changed null without calling it.
        return field == null ? ScenarioField.createUnchanged() : ScenarioField.createChanged(field.value == null ? null : converter.apply(field.value));
    }
}
