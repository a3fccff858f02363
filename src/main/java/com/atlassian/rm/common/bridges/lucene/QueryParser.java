/*
 * Parses query text in Lucene's classic syntax; terms with no named field go to the default field,
 * and the shared analyzer splits the text.
 */
package com.atlassian.rm.common.bridges.lucene;

public class QueryParser
{
    private final org.apache.lucene.queryParser.QueryParser parser;

    public QueryParser(final String defaultField)
    {
        parser = new org.apache.lucene.queryParser.QueryParser(LuceneConstants.VERSION, defaultField, LuceneConstants.ANALYZER);
    }

    public Query parse(final String text) throws ParseException
    {
        try
        {
            return new Query(parser.parse(text));
        }
        catch (final org.apache.lucene.queryParser.ParseException e)
        {
            throw new ParseException(e);
        }
    }
}
