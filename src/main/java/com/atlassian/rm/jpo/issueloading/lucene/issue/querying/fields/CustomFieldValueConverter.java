/*
 * Turns indexed custom field values into custom field objects, and scenario values into strings
 * for index queries, by dispatching on the field's value type key. The environment custom field
 * service maps a numeric id to that key. The first injected converter whose apply accepts the key
 * does the work, so the order of the injected lists decides which converter wins when several
 * accept it. Unknown ids, unmatched types and failed conversions are logged and yield an empty
 * result or null rather than an exception.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.common.basics.validation.DataValidationException;
import com.atlassian.rm.common.bridges.lucene.Document;
import com.atlassian.rm.jpo.basics.issue.IssueCustomField;
import com.atlassian.rm.jpo.env.customfields.EnvironmentCustomFieldService;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields.ScenarioCustomFieldValueConverter;
import com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.customfields.SingleCustomFieldValueConverter;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component(value = "com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.CustomFieldValueConverter")
public class CustomFieldValueConverter implements IssueFieldConverter<Pair<String, List<String>>, IssueCustomField>,
        ScenarioCustomFieldLuceneValueProvider
{
    private static final Log LOGGER = Log.with(CustomFieldValueConverter.class);

    private final List<SingleCustomFieldValueConverter> converters;
    /**
     * Converters for the query direction, used only by luceneStringFromValue; the converters list
     * serves the reading direction.
     */
    private final List<ScenarioCustomFieldValueConverter> luceneValueConverters;
    private final EnvironmentCustomFieldService customFieldService;

    @Autowired
    public CustomFieldValueConverter(final List<SingleCustomFieldValueConverter> converters,
                                     final List<ScenarioCustomFieldValueConverter> luceneValueConverters,
                                     final EnvironmentCustomFieldService customFieldService)
    {
        this.converters = converters;
        this.luceneValueConverters = luceneValueConverters;
        this.customFieldService = customFieldService;
    }

    @Override
    public <T> Optional<String> luceneStringFromValue(final long customFieldId, final T value)
    {
        // Returns empty without logging when the id has no type key, but logs a warning when the
        // type is known and no converter accepts it.
        final Optional<String> typeKey = customFieldService.getCustomFieldValueTypeKey(customFieldId);
        if (typeKey.isPresent())
        {
            for (final ScenarioCustomFieldValueConverter converter : luceneValueConverters)
            {
                if (converter.apply(typeKey.get()))
                {
                    return Optional.of(converter.getStringForLucene(value));
                }
            }
            LOGGER.warn("Unsupported custom field type %s. Scenario value cannot be indexed.", typeKey.get());
            return Optional.empty();
        }
        return Optional.empty();
    }

    @Override
    public IssueCustomField fromString(final Pair<String, List<String>> indexValue)
    {
        // Only the three-argument overload converts, because the custom field id is taken from the
        // field name.
        throw new UnsupportedOperationException("method call not supported.");
    }

    private Optional<Long> parseCustomFieldId(final String fieldName)
    {
        try
        {
            // Strips a leading customfield_ prefix and parses the rest, e.g. customfield_10010
            // gives 10010. A name of just customfield_, or customfield_abc, fails to parse and
            // gives empty with an info log.
            return Optional.of(Long.parseLong(StringUtils.removeStart(fieldName, "customfield_")));
        }
        catch (NumberFormatException exc)
        {
            LOGGER.info(String.format("Ignore fieldname %s.", fieldName));
            return Optional.empty();
        }
    }

    @Override
    public IssueCustomField fromString(final Pair<String, List<String>> dualValue, final String fieldName, final Document document)
    {
        // A null pair, or one with a null first value and a null or empty list, counts as no value
        // and returns null before any name check.
        if (dualValue != null && (dualValue.getFirstValue() != null ||
                (dualValue.getSecondValue() != null && !dualValue.getSecondValue().isEmpty())))
        {
            // A present value on a field without the customfield_ prefix is rejected with an
            // exception rather than ignored.
            if (!fieldName.startsWith("customfield_"))
            {
                throw new IllegalArgumentException(String.format("Provided fieldname %s is not supported by the custom field value " +
                        "converted", fieldName));
            }

            final Optional<Long> customFieldId = parseCustomFieldId(fieldName);

            if (customFieldId.isPresent())
            {
                final Optional<String> typeKey = customFieldService.getCustomFieldValueTypeKey(customFieldId.get());
                if (typeKey.isPresent())
                {
                    for (final SingleCustomFieldValueConverter converter : converters)
                    {
                        if (converter.apply(typeKey.get()))
                        {
                            try
                            {
                                // A DataValidationException is logged and the loop moves on to
                                // later converters that accept the same key. If none of them
                                // returns, the unsupported-type warning below is logged and null
                                // is returned.
                                return converter.transform(customFieldId.get(), dualValue, document);
                            }
                            catch (DataValidationException ex)
                            {
                                LOGGER.errorDebug(ex, "Custom field value transformation failed for custom field id %s", customFieldId);
                            }
                        }
                    }

                    LOGGER.warn("Unsupported custom field type %s. Indexed value ignored.", typeKey.get());
                }
                else
                {
                    LOGGER.warn("Customfield with id %s does not exist. Indexed value ignored.", customFieldId);
                }
            }

            return null;
        }

        return null;
    }
}
