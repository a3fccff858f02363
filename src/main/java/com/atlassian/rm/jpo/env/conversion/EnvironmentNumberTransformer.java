/*
 * Stateless bean that formats a double as plain decimal text.
 */
package com.atlassian.rm.jpo.env.conversion;

import java.math.BigDecimal;

import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.env.conversion.EnvironmentNumberTransformer")
public class EnvironmentNumberTransformer
{
    /**
     * Plain decimal text without trailing zeros, e.g. 5.0 as "5" and 2.50 as "2.5".
     */
    public String getLocalizedString(final Double value)
    {
        // BigDecimal.valueOf uses the double's shortest string form, so 0.1 stays "0.1".
        // toPlainString avoids exponents, and a null value fails with NullPointerException on
        // unboxing.
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
