/*
 * Reads and writes rows of the program table on a connection the caller supplies. Every method
 * takes a fresh QProgram from the factory. Nullable title and description columns become empty
 * Optionals on the way out, while the owner is passed through unchanged.
 */
package com.atlassian.rm.jpo.core.program;

import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.common.persistence.DatabaseProvider;
import com.atlassian.rm.jpo.core.program.data.DefaultProgram;
import com.atlassian.rm.jpo.core.program.data.Program;
import com.atlassian.rm.jpo.core.program.schema.QProgram;
import com.atlassian.rm.jpo.core.program.schema.QProgramFactory;
import com.querydsl.core.Tuple;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("com.atlassian.rm.jpo.core.program.ProgramPersistence")
public class ProgramPersistence
{
    private final DatabaseProvider databaseProvider;
    private final QProgramFactory programs;

    @Autowired
    public ProgramPersistence(final DatabaseProvider databaseProvider, final QProgramFactory programs)
    {
        this.databaseProvider = databaseProvider;
        this.programs = programs;
    }

    /**
     * An empty description is stored as null. The title is stored as given, and ProgramService
     * passes null when it has none. executeWithKey returns the generated row id as a long.
     */
    public long create(final ConnectionAdapter connection, final String title, final String owner, final Optional<String> description)
    {
        final QProgram program = programs.table();
        return databaseProvider.executeWithKey(connection, connection.query().insert(program)
                .set(program.title(), title)
                .set(program.owner(), owner)
                .set(program.description(), description.orElse(null)), long.class);
    }

    public List<Program> getAll(final ConnectionAdapter connection)
    {
        final QProgram program = programs.table();
        // Ordering by id gives a stable order across calls; an empty table gives an empty list.
        return connection.query().select(program.all()).from(program).orderBy(program.id().asc()).fetch().stream()
                .<Program>map(tuple -> new DefaultProgram(tuple.get(program.id()), Optional.ofNullable(tuple.get(program.title())),
                        tuple.get(program.owner()), Optional.ofNullable(tuple.get(program.description()))))
                .toList();
    }

    public Optional<Program> getById(final ConnectionAdapter connection, final long id)
    {
        final QProgram program = programs.table();
        // fetchOne returns null when no row has this id, and that becomes an empty result. The
        // returned program takes the id parameter rather than reading the id column back.
        final Tuple tuple = connection.query().select(program.all()).from(program).where(program.id().eq(id)).fetchOne();
        return tuple == null ? Optional.empty()
                : Optional.of(new DefaultProgram(id, Optional.ofNullable(tuple.get(program.title())), tuple.get(program.owner()),
                        Optional.ofNullable(tuple.get(program.description()))));
    }
}
