/*
 * Keeps one change number per scenario, target type and item key in the CHANGE_SEQUENCE table,
 * reading them back whole or handing out new ones. increment starts from the highest number
 * getLast finds for the scenario and type and gives each distinct key the next number. It writes
 * the number by an update, or by an insert when no row exists, and reports it in the returned
 * sequence. For issues and issue links it also reports the number to the listeners registered
 * through addIssueChangeListener, a list shared by all callers. Every database access uses the
 * connection the caller passes in.
 */
package com.atlassian.rm.jpo.core.scenario.common.result.changesequence;

import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.rm.common.persistence.ActiveObjectsMediatorFactory;
import com.atlassian.rm.common.persistence.ConnectionAdapter;
import com.atlassian.rm.jpo.core.scenario.common.ScenarioEntityTargetType;
import com.atlassian.rm.jpo.core.scenario.common.result.changesequence.data.ScenarioChangeSequence;
import com.atlassian.rm.jpo.env.messaging.EnvironmentMessageConsumer;
import com.querydsl.core.Tuple;

import java.util.Collection;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Numbers the changes of each scenario with one running count per target type, one number per item, kept per item
 * in its own table.
 */
@Component("com.atlassian.rm.jpo.core.scenario.common.result.changesequence.DefaultScenarioEntityChangeSequenceService")
public class DefaultScenarioEntityChangeSequenceService implements ScenarioEntityChangeSequenceService
{
    private static final Log LOGGER = Log.with(DefaultScenarioEntityChangeSequenceService.class);
    private static final String SENDER = "local";
    /**
     * Only changes to these target types are announced to the issue change listeners.
     */
    private static final Set<ScenarioEntityTargetType> ISSUE_TYPES = EnumSet.of(ScenarioEntityTargetType.Issue, ScenarioEntityTargetType.IssueLink);

    private final QScenarioChangeSequence table;
    /**
     * Copy-on-write, so a listener added while a notification loops over the list does not disturb
     * that loop.
     */
    private final List<EnvironmentMessageConsumer<KeySequence>> issueChangeListeners = new CopyOnWriteArrayList<>();

    @Autowired
    public DefaultScenarioEntityChangeSequenceService(final ActiveObjectsMediatorFactory mediatorFactory) throws NoSuchMethodException
    {
        this.table = new QScenarioChangeSequence(mediatorFactory, "CHANGE_SEQUENCE");
    }

    @Override
    public ScenarioChangeSequence getAll(final ConnectionAdapter connection, final long scenarioId)
    {
        final ScenarioChangeSequence sequence = new ScenarioChangeSequence();
        // Reads every row of the scenario in one query; the stored target type name is turned back
        // into the enum, so a name with no matching constant makes valueOf throw.
        for (final Tuple tuple : connection.query().select(table.targetType(), table.itemKey(), table.changeNumber())
                .from(table).where(table.scenario().eq(scenarioId)).fetch())
        {
            sequence.put(ScenarioEntityTargetType.valueOf(tuple.get(table.targetType())), tuple.get(table.itemKey()),
                    tuple.get(table.changeNumber()));
        }
        return sequence;
    }

    @Override
    public ScenarioChangeSequence increment(final ConnectionAdapter connection, final long scenarioId,
                                            final ScenarioEntityTargetType targetType, final Collection<String> itemKeys)
    {
        final ScenarioChangeSequence sequence = new ScenarioChangeSequence();
        // No keys means no query and no new numbers, so the running count stays where it was.
        if (itemKeys.isEmpty())
        {
            return sequence;
        }
        // Numbers continue from the highest stored for this scenario and type: with a highest of 5
        // and keys a, b, a, the distinct keys a and b get 6 and 7.
        long next = getLast(connection, scenarioId, targetType);
        // The LinkedHashSet drops duplicate keys but keeps their first-seen order, so each key
        // takes exactly one number per call.
        for (final String itemKey : new LinkedHashSet<>(itemKeys))
        {
            next++;
            final long updated = connection.query().update(table).set(table.changeNumber(), next)
                    .where(table.scenario().eq(scenarioId), table.targetType().eq(targetType.name()), table.itemKey().eq(itemKey))
                    .execute();
            // A zero count means the item had no row yet, so one is inserted with the new number;
            // an existing row is overwritten and loses its earlier number.
            if (updated == 0)
            {
                connection.query().insert(table).set(table.scenario(), scenarioId).set(table.targetType(), targetType.name())
                        .set(table.itemKey(), itemKey).set(table.changeNumber(), next).execute();
            }
            sequence.put(targetType, itemKey, next);
            if (ISSUE_TYPES.contains(targetType))
            {
                // Listeners hear of each number inside the loop, as soon as it is written, before
                // the later keys of the batch are numbered.
                notifyIssueChangeListeners(new KeySequence(scenarioId, targetType, itemKey, next));
            }
        }
        return sequence;
    }

    @Override
    public long getLast(final ConnectionAdapter connection, final long scenarioId, final ScenarioEntityTargetType targetType)
    {
        final Long last = connection.query().select(table.changeNumber().max()).from(table)
                .where(table.scenario().eq(scenarioId), table.targetType().eq(targetType.name())).fetchOne();
        // MAX over no rows gives null, read as 0, so the first number handed out is 1.
        return last == null ? 0 : last;
    }

    @Override
    public void addIssueChangeListener(final EnvironmentMessageConsumer<KeySequence> listener)
    {
        issueChangeListeners.add(listener);
    }

    private void notifyIssueChangeListeners(final KeySequence message)
    {
        // A failing listener is logged and skipped, so it neither stops the other listeners nor
        // fails the increment that triggered it.
        for (final EnvironmentMessageConsumer<KeySequence> listener : issueChangeListeners)
        {
            try
            {
                listener.receive(message, SENDER);
            }
            catch (final Exception e)
            {
                LOGGER.warnDebug(e, "A listener failed on change %s.", message);
            }
        }
    }
}
