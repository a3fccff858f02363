// Stand-in of the host's audit attribute: a name, as an i18n key, with its value.
package com.atlassian.audit.entity;

public final class AuditAttribute
{
    private final String nameI18nKey;
    private final String value;

    private AuditAttribute(final String nameI18nKey, final String value)
    {
        this.nameI18nKey = nameI18nKey;
        this.value = value;
    }

    public static Builder fromI18nKeys(final String nameI18nKey, final String value)
    {
        return new Builder(nameI18nKey, value);
    }

    public String getNameI18nKey()
    {
        return nameI18nKey;
    }

    public String getValue()
    {
        return value;
    }

    public static final class Builder
    {
        private final String nameI18nKey;
        private final String value;

        private Builder(final String nameI18nKey, final String value)
        {
            this.nameI18nKey = nameI18nKey;
            this.value = value;
        }

        public AuditAttribute build()
        {
            return new AuditAttribute(nameI18nKey, value);
        }
    }
}
