/*
 * Builds index fields whose multi-valued and sortable flags are looked up by field name. create
 * reflects over the public methods of IssueFieldNamingDefinition. For every no-argument method
 * carrying IndexConfiguration, it calls that method on the given definition and records the
 * returned name in the multi-value set, the sortable set or both, as the annotation says. The text
 * field creators start from one of three standard configurations and decorate it with these flags
 * for the key. The numeric and boolean creators, and createField with an explicit configuration,
 * go to the underlying factory without the flags.
 */
package com.atlassian.rm.jpo.env.lucene;

import com.atlassian.rm.common.bridges.lucene.Field;
import com.atlassian.rm.common.bridges.lucene.NumberValueConverter;
import com.atlassian.rm.common.env.lucene.EnvironmentIndexService;
import com.google.common.annotations.VisibleForTesting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * A factory for Fields which uses some common configuration according to the field names. The common configuration is
 * determined by {@link IssueFieldNamingDefinition}'s {@link IndexConfiguration} annotations.
 */
public class AssistantFieldFactory
{

    private final Field.Factory fieldFactory;
    /**
     * This set and the sortable one below are filled once in create from the annotation flags and
     * afterwards only read by decorate.
     */
    private final Set<String> multiValueKeys;
    private final Set<String> sortableKeys;

    private AssistantFieldFactory(final Field.Factory fieldFactory,
            final Set<String> multiValueKeys,
            final Set<String> sortableKeys)
    {
        this.fieldFactory = fieldFactory;
        this.multiValueKeys = multiValueKeys;
        this.sortableKeys = sortableKeys;
    }

    /**
     * Convenience overload that takes the field factory from the index service.
     */
    public static AssistantFieldFactory create(final EnvironmentIndexService indexService,
            final IssueFieldNamingDefinition fieldNamingDefinition)
    {
        return create(indexService.getFieldFactory(), fieldNamingDefinition);
    }

    public static AssistantFieldFactory create(final Field.Factory fieldFactory,
            final IssueFieldNamingDefinition fieldNamingDefinition)
    {
        final Set<String> multiValueKeys = new HashSet<>();
        final Set<String> sortableKeys = new HashSet<>();
        // getMethods is called on the interface class, so only annotations declared on the
        // interface count; annotations on the implementing class of the definition passed in are
        // not seen.
        for (final Method method : IssueFieldNamingDefinition.class.getMethods())
        {
            final IndexConfiguration indexConfiguration = method.getAnnotation(IndexConfiguration.class);
            // Methods with parameters are skipped because they cannot be invoked without
            // arguments; an annotated getter returning an empty Optional adds no key.
            if (indexConfiguration != null && method.getParameterTypes().length == 0)
            {
                final Optional<String> key = invoke(method, fieldNamingDefinition);
                if (key.isPresent())
                {
                    // The two flags are independent, so one key can land in both sets.
                    if (indexConfiguration.multiValue())
                    {
                        multiValueKeys.add(key.get());
                    }
                    if (indexConfiguration.sortable())
                    {
                        sortableKeys.add(key.get());
                    }
                }
            }
        }
        return new AssistantFieldFactory(fieldFactory, multiValueKeys, sortableKeys);
    }

    /**
     * Decorates a {@link Field.Configuration} using multiValue and sortable configurations determined by this
     * {@link AssistantFieldFactory}'s {@link IssueFieldNamingDefinition}.
     *
     * @param builder a Field.Configuration builder.
     * @param key     the name to be used for a new field.
     */
    private Field.Configuration.Builder decorate(final Field.Configuration.Builder builder,
            final String key)
    {
        // Both flags are written on every call, so a key in neither set is built as single-valued
        // and not sortable.
        builder.setMultiValued(multiValueKeys.contains(key));
        builder.setSortable(sortableKeys.contains(key));
        return builder;
    }

    @VisibleForTesting
    Field.Configuration analyzed(final String key)
    {
        return decorate(Field.Configuration.BUILDER.get().set(Field.StandardConfigurations.ANALYZED), key).build();
    }

    @VisibleForTesting
    Field.Configuration notAnalyzed(final String key)
    {
        return decorate(Field.Configuration.BUILDER.get().set(Field.StandardConfigurations.NOT_ANALYZED), key).build();
    }

    @VisibleForTesting
    Field.Configuration notAnalyzedNoNorms(final String key)
    {
        return decorate(Field.Configuration.BUILDER.get().set(Field.StandardConfigurations.NOT_ANALYZED_NO_NORMS), key)
                .build();
    }

    /**
     * Any result that is neither a String nor an Optional, including null, gives no key.
     * Reflection failures are wrapped in an unchecked exception, so create fails instead of
     * silently skipping the method.
     */
    private static Optional<String> invoke(final Method method, final IssueFieldNamingDefinition fieldNamingDefinition)
    {
        try
        {
            final Object object = method.invoke(fieldNamingDefinition);
            //There should only be Optional<String> and String
            if (object instanceof String)
            {
                return Optional.of((String) object);
            }
            else if (object instanceof Optional<?>)
            {
                //noinspection unchecked
                return (Optional<String>) object;
            }
            else
            {
                return Optional.empty();
            }
        }
        catch (final IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            throw new RuntimeException("This should not happen!", e);
        }
    }

    public Field createRawStringField(final String key, final String value)
    {
        return createField(key, value, notAnalyzed(key));
    }

    /**
     * The long is stored as its decimal string in a not-analyzed text field rather than a numeric
     * one; for example, 42 becomes "42".
     */
    public Field createRawStringField(final String key, final long value)
    {
        return createField(key, String.valueOf(value), notAnalyzed(key));
    }

    public Field createTokenizedStringField(final String key, final String value)
    {
        return createField(key, value, analyzed(key));
    }

    public Field createField(final String key, final String value, final Field.Configuration configuration)
    {
        return fieldFactory.createTextField(key, value, configuration);
    }

    public Field createDoubleFieldNotAnalyzedNoNorms(final String key, final NumberValueConverter converter, final Double value)
    {
        // The converter turns the Double into the string that is indexed; how it encodes the
        // number is up to the converter.
        return createField(key, converter.getStringForLucene(value), notAnalyzedNoNorms(key));
    }

    public Field createField(final String key, final double value)
    {
        return fieldFactory.createNumericField(key, value);
    }

    public Field createField(final String key, final long value)
    {
        return fieldFactory.createNumericField(key, value);
    }

    public Field createField(final String key, final boolean value)
    {
        return fieldFactory.createBooleanField(key, value);
    }
}
