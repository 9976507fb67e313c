package app.ui.main;

import java.util.Comparator;

import data.TrackItem;

import kotlin.comparisons.ComparisonsKt;

/**
 * Orders TrackItems by ascending sort key. Any other element type throws ClassCastException.
 */
public final class FirstKeyComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((TrackItem)t).getSortKey(), ((TrackItem)t2).getSortKey());
    }
}
