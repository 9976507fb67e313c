/*
 * Orders TrackItem objects by their rank field. compareValues places null before non-null, and
 * non-TrackItem arguments fail the cast.
 */
package app.ui.main;

import java.util.Comparator;

import com.cydetro.ralnerix.room.TrackItem;

import kotlin.comparisons.ComparisonsKt;

public final class SecondKeyComparator implements Comparator<Object> {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((TrackItem)t).rank, ((TrackItem)t2).rank);
    }
}
