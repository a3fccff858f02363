// Stand-in of the host's query-language operators.
package com.atlassian.query.operator;

public enum Operator
{
    /**
     * There are fewer operators than the host has; it also has comparisons such as GREATER_THAN
     * and LESS_THAN, and history operators such as WAS and CHANGED.
     */
    EQUALS, NOT_EQUALS, LIKE, IN, NOT_IN, IS, IS_NOT
}
