// Stand-in of the host's query-language operand: the values as written, none for EMPTY.
package com.atlassian.query.operand;

import java.util.List;

public class Operand
{
    private final List<String> values;

    public Operand(final List<String> values)
    {
        this.values = values;
    }

    public List<String> getValues()
    {
        return values;
    }
}
