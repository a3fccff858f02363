/*
 * Holds a partial update of one scenario's title, description and colour for
 * ScenarioPersistence.update, which adds a SET clause for a field only when its outer Optional is
 * present.
 */
package com.atlassian.rm.jpo.core.scenario;

import com.atlassian.rm.common.core.NullableField;

import java.util.Optional;

/**
 * A change of a scenario's presentation; an absent field stays as it is, an empty one is cleared.
 */
public class UpdateScenarioRequest
{
    private final long scenarioId;
    /**
     * For example, a title of Optional.of(a field holding "Q3") with an empty Optional for
     * description writes the title only. A field with no value would instead null the column.
     */
    private final Optional<NullableField<String>> title;
    private final Optional<NullableField<String>> description;
    private final Optional<NullableField<String>> color;

    /**
     * The constructor is private, so the static create method is the only way to build a request.
     */
    private UpdateScenarioRequest(final long scenarioId, final Optional<NullableField<String>> title,
                                  final Optional<NullableField<String>> description, final Optional<NullableField<String>> color)
    {
        this.scenarioId = scenarioId;
        this.title = title;
        this.description = description;
        this.color = color;
    }

    public static UpdateScenarioRequest create(final long scenarioId, final Optional<NullableField<String>> title,
                                               final Optional<NullableField<String>> description,
                                               final Optional<NullableField<String>> color)
    {
        return new UpdateScenarioRequest(scenarioId, title, description, color);
    }

    public long getScenarioId()
    {
        return scenarioId;
    }

    public Optional<NullableField<String>> getTitle()
    {
        return title;
    }

    public Optional<NullableField<String>> getDescription()
    {
        return description;
    }

    public Optional<NullableField<String>> getColor()
    {
        return color;
    }
}
