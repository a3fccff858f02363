/*
 * Models a field a plan can draw dates from as an id string, an optional numeric key and a
 * FieldType. There are two fixed implementations: a built-in field that has only an id, and a
 * custom field that also carries its numeric key.
 */
package com.atlassian.rm.jpo.core.plan.data;

import javax.annotation.Nullable;

/**
 * A date field a plan's baseline is read from: one of the plug-in's own fields or a custom field of the host.
 */
public interface ConfigurableField
{
    /**
     * The field id as the host names it, e.g. customfield_10010.
     */
    String getId();

    /**
     * The custom field's numeric id; null for a built-in field.
     */
    @Nullable
    Long getKey();

    FieldType getType();

    /**
     * getKey always returns null and getType always returns BuiltIn, whatever id is given.
     */
    final class BuiltInConfigurableField implements ConfigurableField
    {
        private final String id;

        public BuiltInConfigurableField(final String id)
        {
            this.id = id;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public Long getKey()
        {
            return null;
        }

        @Override
        public FieldType getType()
        {
            return FieldType.BuiltIn;
        }
    }

    /**
     * Stores id and key as passed, and the constructor checks neither. A null key is therefore
     * returned as is, even though getType reports Custom.
     */
    final class CustomConfigurableField implements ConfigurableField
    {
        private final String id;
        private final Long key;

        public CustomConfigurableField(final String id, final Long key)
        {
            this.id = id;
            this.key = key;
        }

        @Override
        public String getId()
        {
            return id;
        }

        @Override
        public Long getKey()
        {
            return key;
        }

        @Override
        public FieldType getType()
        {
            return FieldType.Custom;
        }
    }
}
