/*
 * A Querydsl relational path over the ISSUELINK table in the PUBLIC schema. It exposes the link
 * id, the link type, and the source and destination issue ids.
 */
package com.atlassian.rm.jpo.env.jira.persistence;

import com.querydsl.core.types.dsl.NumberPath;
import com.querydsl.sql.RelationalPathBase;

public class QIssueLink extends RelationalPathBase<QIssueLink>
{
    public final NumberPath<Long> id = createNumber("ID", Long.class);

    public final NumberPath<Long> linktype = createNumber("LINKTYPE", Long.class);

    public final NumberPath<Long> source = createNumber("SOURCE", Long.class);

    public final NumberPath<Long> destination = createNumber("DESTINATION", Long.class);

    /**
     * Package-private, so aliased instances are obtained through QIssueLinkFactory.
     */
    QIssueLink(final String alias)
    {
        super(QIssueLink.class, alias, "PUBLIC", "ISSUELINK");
    }
}
