/*
 * Holds the converters that turn index strings into typed field values, chosen by a field's
 * configured type. Single values use a per-type converter built at construction, multi-valued
 * fields use a long list or string list converter, and custom fields always use the one custom
 * field converter.
 */
package com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields;

import com.atlassian.rm.common.basics.Pair;
import com.atlassian.rm.jpo.env.lucene.EnvironmentLuceneUtilsProxy;
import com.atlassian.rm.jpo.env.lucene.IndexConfiguration;
import com.atlassian.rm.jpo.issueloading.lucene.common.LuceneIndexingConstants;
import com.atlassian.rm.jpo.issueloading.lucene.common.NumberFieldConverter;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.apache.lucene.util.NumericUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.issueloading.lucene.issue.querying.fields.LuceneFieldConverters")
public class LuceneFieldConverters
{
    /**
     * The first character of a long prefix-coded at full precision; Lucene codes doubles as
     * sortable longs, so a double coded this way starts with it too.
     */
    private static final char PREFIX_CODED_FULL_PRECISION = (char) NumericUtils.SHIFT_START_LONG;

    /**
     * Filled once in the constructor for six types; getSingle returns null for any other type.
     */
    private final Map<IndexConfiguration.Type, IssueFieldConverter<String, ?>> single = new EnumMap<>(IndexConfiguration.Type.class);
    private final LongListConverter longListConverter;
    private final StringListConverter stringListConverter;
    private final CustomFieldValueConverter customFieldValueConverter;

    @Autowired
    LuceneFieldConverters(final LongListConverter longListConverter, final StringListConverter stringListConverter,
                          final CustomFieldValueConverter customFieldValueConverter, final EnvironmentLuceneUtilsProxy luceneUtilsProxy)
    {
        this.longListConverter = longListConverter;
        this.stringListConverter = stringListConverter;
        this.customFieldValueConverter = customFieldValueConverter;
        single.put(IndexConfiguration.Type.STRING, value(Function.identity()));
        single.put(IndexConfiguration.Type.LONG, value(Long::valueOf));
        single.put(IndexConfiguration.Type.TIME, value(NumberFieldConverter::base36ToLong));
        single.put(IndexConfiguration.Type.DOUBLE, value(LuceneFieldConverters::toDouble));
        single.put(IndexConfiguration.Type.DATE, value(luceneUtilsProxy::getMillisFromLuceneDateTime));
        single.put(IndexConfiguration.Type.BOOLEAN, new BooleanConverter());
    }

    public IssueFieldConverter<String, ?> getSingle(final IndexConfiguration.Type type)
    {
        return single.get(type);
    }

    public IssueFieldConverter<List<String>, ? extends List> getMulti(final IndexConfiguration.Type type)
    {
        // Every type other than LONG, even DOUBLE or DATE, reads as a string list.
        return type == IndexConfiguration.Type.LONG ? longListConverter : stringListConverter;
    }

    public IssueFieldConverter<Pair<String, List<String>>, ?> getCustom(final IndexConfiguration.Type type)
    {
        // The type argument is not used.
        return customFieldValueConverter;
    }

    private static <T> IssueFieldConverter<String, T> value(final Function<String, T> parse)
    {
        // Both null and EMPTY_INDEX_VALUE become null before parsing, so the parse functions do
        // not see them; for LONG, "42" gives 42L.
        return indexValue -> indexValue == null || LuceneIndexingConstants.EMPTY_INDEX_VALUE.equals(indexValue) ? null : parse.apply(indexValue);
    }

    /**
     * Numbers are prefix-coded in the plug-in's indices and as the host writes number fields; issue properties may
     * hold them as plain text.
     */
    private static Double toDouble(final String value)
    {
        // Decides by the first character: a prefix-coded value is decoded with NumericUtils, and
        // anything else, such as "2.5", is parsed as plain text to 2.5.
        return value.charAt(0) == PREFIX_CODED_FULL_PRECISION ? NumericUtils.prefixCodedToDouble(value) : Double.valueOf(value);
    }
}
