/*
 * Builds a ModifiedIssueFieldNamingDefinition as a dynamic proxy over the current
 * IssueFieldNaming, so each getter returns the underlying field name with the _isModified_ prefix.
 * Strings, Optionals and per-id maps of name lists are prefixed element by element, and any other
 * return value passes through unchanged. The naming is read once per get call and captured by the
 * proxy, so custom-field changes made later need a new get.
 */
package com.atlassian.rm.jpo.env.lucene;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Names each flag after its field with the prefix _isModified_, e.g. _isModified_summary.
 */
@Component("com.atlassian.rm.jpo.env.lucene.ModifiedIssueFieldNaming")
public class ModifiedIssueFieldNaming
{
    private static final String PREFIX = "_isModified_";

    private final IssueFieldNaming issueFieldNaming;

    @Autowired
    public ModifiedIssueFieldNaming(final IssueFieldNaming issueFieldNaming)
    {
        this.issueFieldNaming = issueFieldNaming;
    }

    @SuppressWarnings("unchecked")
    public ModifiedIssueFieldNamingDefinition get()
    {
        final IssueFieldNamingDefinition names = issueFieldNaming.get();
        return (ModifiedIssueFieldNamingDefinition) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ModifiedIssueFieldNamingDefinition.class}, (proxy, method, args) -> {
                    // Handled before delegation because the wrapped naming does not declare this
                    // method. The argument is prefixed as given, so summary becomes
                    // _isModified_summary.
                    if (method.getName().equals("getModifiedFieldNameFor"))
                    {
                        return PREFIX + args[0];
                    }
                    // Every other call is forwarded to the captured naming with the same
                    // arguments, and its result is then prefixed according to its type.
                    final Object name = method.invoke(names, args);
                    if (name instanceof String)
                    {
                        return PREFIX + name;
                    }
                    if (name instanceof Optional)
                    {
                        // An empty Optional stays empty, and a present name is prefixed.
                        return ((Optional<String>) name).map(value -> PREFIX + value);
                    }
                    if (name instanceof Map)
                    {
                        // Map keys stay as they are, and each name in each list is prefixed. For
                        // example, {5=[a, b]} becomes {5=[_isModified_a, _isModified_b]}.
                        return ((Map<Long, List<String>>) name).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                                entry -> entry.getValue().stream().map(value -> PREFIX + value).toList()));
                    }
                    return name;
                });
    }
}
