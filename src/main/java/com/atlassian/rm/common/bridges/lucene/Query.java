/*
 * Wraps a Lucene query behind this package's own type. Factory creates term, match-all,
 * match-nothing, any-of-values and range queries, and Builder combines them as must, should and
 * must-not clauses of a boolean query. extractClauses and recursivelyExtractFieldNames walk a
 * built query to list its sub-queries and every field it reads. Equality and hash code follow the
 * wrapped Lucene query, so equal queries work as map or set keys.
 */
package com.atlassian.rm.common.bridges.lucene;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.FuzzyQuery;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.WildcardQuery;

public final class Query
{
    private final org.apache.lucene.search.Query query;

    public Query(final org.apache.lucene.search.Query query)
    {
        this.query = query;
    }

    public org.apache.lucene.search.Query lucene()
    {
        return query;
    }

    /**
     * The sub-queries of a boolean query; any other query is its own only clause.
     */
    public List<Query> extractClauses()
    {
        // Only the top level is split, and nested boolean queries stay whole as single clauses.
        if (!(query instanceof BooleanQuery))
        {
            return Collections.singletonList(this);
        }
        final List<Query> clauses = new ArrayList<>();
        for (final BooleanClause clause : ((BooleanQuery) query).clauses())
        {
            clauses.add(new Query(clause.getQuery()));
        }
        return clauses;
    }

    /**
     * Adds to the given set, so field names from several queries can be gathered into one and
     * duplicates collapse.
     */
    public void recursivelyExtractFieldNames(final Set<String> fieldNames)
    {
        if (query instanceof BooleanQuery)
        {
            for (final Query clause : extractClauses())
            {
                clause.recursivelyExtractFieldNames(fieldNames);
            }
        }
        else if (query instanceof TermRangeQuery)
        {
            // Range, prefix, wildcard and fuzzy queries expand to terms only when rewritten
            // against an index, so their field is read from the query itself.
            fieldNames.add(((TermRangeQuery) query).getField());
        }
        else if (query instanceof NumericRangeQuery)
        {
            fieldNames.add(((NumericRangeQuery<?>) query).getField());
        }
        else if (query instanceof PrefixQuery)
        {
            fieldNames.add(((PrefixQuery) query).getPrefix().field());
        }
        else if (query instanceof WildcardQuery)
        {
            fieldNames.add(((WildcardQuery) query).getTerm().field());
        }
        else if (query instanceof FuzzyQuery)
        {
            fieldNames.add(((FuzzyQuery) query).getTerm().field());
        }
        else
        {
            // Other queries, such as term queries, report their terms directly, while a match-all
            // query reports none and so adds no field.
            final Set<Term> terms = new HashSet<>();
            query.extractTerms(terms);
            for (final Term term : terms)
            {
                fieldNames.add(term.field());
            }
        }
    }

    @Override
    public boolean equals(final Object other)
    {
        // Lucene queries compare by structure, so two separately built queries with the same
        // terms, clauses and boost are equal.
        return other instanceof Query && query.equals(((Query) other).query);
    }

    @Override
    public int hashCode()
    {
        return query.hashCode();
    }

    @Override
    public String toString()
    {
        return query.toString();
    }

    /**
     * A boolean query: mandatory (must), optional (should) and excluded (must not) sub-queries.
     */
    public static final class Builder
    {
        /**
         * Every add changes this query, and build clones it.
         */
        private final BooleanQuery query = new BooleanQuery();

        public Builder addMandatorySubQuery(final Query subQuery)
        {
            return add(subQuery, BooleanClause.Occur.MUST);
        }

        public Builder addOptionalSubQuery(final Query subQuery)
        {
            return add(subQuery, BooleanClause.Occur.SHOULD);
        }

        public Builder addExcludedQuery(final Query subQuery)
        {
            return add(subQuery, BooleanClause.Occur.MUST_NOT);
        }

        public int numClauses()
        {
            return query.clauses().size();
        }

        public Query build()
        {
            // The clone gets its own clause list, so clauses added after building do not change
            // queries already built.
            return new Query((BooleanQuery) query.clone());
        }

        private Builder add(final Query subQuery, final BooleanClause.Occur occur)
        {
            query.add(subQuery.query, occur);
            return this;
        }
    }

    public static final class Factory
    {
        /**
         * Holds no state, so one converter serves every factory.
         */
        private static final NumberValueConverter CONVERTER = new NumberValueConverter();

        public Builder createQueryBuilder()
        {
            return new Builder();
        }

        public Query createTermQuery(final String field, final String value)
        {
            return new Query(new TermQuery(new Term(field, value)));
        }

        public Query createMatchAllQuery()
        {
            return new Query(new MatchAllDocsQuery());
        }

        /**
         * A boolean query without clauses, which matches no document.
         */
        public Query createMatchNothingQuery()
        {
            return createQueryBuilder().build();
        }

        public Query createDisjunctTermQuery(final String field, final Collection<?> values)
        {
            // Each value becomes term text through String.valueOf, so values 3 and 7 match
            // documents whose field holds "3" or "7". No values gives no clauses and therefore no
            // match, and Lucene's default limit of 1024 clauses caps the number of values.
            final Builder builder = createQueryBuilder();
            for (final Object value : values)
            {
                builder.addOptionalSubQuery(createTermQuery(field, String.valueOf(value)));
            }
            return builder.build();
        }

        /**
         * Over numbers written by {@link NumberValueConverter}; a null bound leaves that end open.
         */
        public Query createTermRangeQuery(final String field, final Double lower, final Double upper,
                final boolean includeLower, final boolean includeUpper)
        {
            // Bounds are converted to prefix-coded text and null passes through unconverted,
            // leaving that end open, so two null bounds match every term of the field.
            return new Query(new TermRangeQuery(field, lower == null ? null : CONVERTER.getStringForLucene(lower),
                    upper == null ? null : CONVERTER.getStringForLucene(upper), includeLower, includeUpper));
        }

        public Query createNumericRangeQuery(final String field, final Long lower, final Long upper,
                final boolean includeLower, final boolean includeUpper)
        {
            // Matches the trie terms written by numeric fields, and a null bound leaves that end
            // open.
            return new Query(NumericRangeQuery.newLongRange(field, lower, upper, includeLower, includeUpper));
        }
    }
}
