/*
 * Wraps a Lucene document so that callers add, read and list fields through this package's Field
 * wrapper, while the index writer reaches the wrapped document through the package-visible field.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.lucene.document.Fieldable;

public class Document
{
    final org.apache.lucene.document.Document document;

    Document(final org.apache.lucene.document.Document document)
    {
        this.document = document;
    }

    public void add(final Field field)
    {
        document.add(field.field);
    }

    /**
     * Returns the first stored value under the name, or null when the document has none.
     */
    public String getValue(final String name)
    {
        return document.get(name);
    }

    public List<String> getValues(final String name)
    {
        // Lucene gives an empty array when no field has the name, so the list is then empty.
        return Arrays.asList(document.getValues(name));
    }

    public List<Field> getFields()
    {
        final List<Field> fields = new ArrayList<>();
        for (final Fieldable field : document.getFields())
        {
            fields.add(new Field(field));
        }
        return fields;
    }

    public static class Factory
    {
        public Document create()
        {
            return new Document(new org.apache.lucene.document.Document());
        }
    }
}
