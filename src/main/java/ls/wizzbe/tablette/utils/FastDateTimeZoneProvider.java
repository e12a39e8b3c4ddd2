/*
 * Supplies Joda-Time zones from java.util.TimeZone instead of Joda's own zone data. The id set is
 * filled once when the class loads and is returned as is, and getZone wraps a platform TimeZone in
 * an anonymous DateTimeZone that forwards offset queries to it.
 */
package ls.wizzbe.tablette.utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

/**
 * The Class FastDateTimeZoneProvider.
 */
public class FastDateTimeZoneProvider implements Provider {

	/**
	 * The Constant AVAILABLE_IDS.
	 */
	private static final Set<String> AVAILABLE_IDS = new HashSet<String>();
	
	static {
		// Snapshot of the platform ids taken once, at class load.
		AVAILABLE_IDS.addAll(Arrays.asList(TimeZone.getAvailableIDs()));
	}
	
    /* (non-Javadoc)
     * @see org.joda.time.tz.Provider#getAvailableIDs()
     */
    @Override
    public Set getAvailableIDs() {
        return AVAILABLE_IDS;
    }
	
    /* (non-Javadoc)
     * @see org.joda.time.tz.Provider#getZone(java.lang.String)
     */
    @Override
    public DateTimeZone getZone(final String id) {
    	// A null id yields UTC rather than an exception.
    	if(id==null) {
    		return DateTimeZone.UTC;
    	}
    	
        // For an id the platform does not know, TimeZone.getTimeZone returns GMT, so the wrapper
        // keeps the requested id with zero offsets.
        final TimeZone timeZone = TimeZone.getTimeZone(id);
        if(timeZone==null) {
        	return DateTimeZone.UTC;
        }
        
        // The offset of each date comes from the platform zone, so a date in the other season
        // gets that season's offset. The platform gives no transition dates.
        return new DateTimeZone(id) {
            @Override
            public String getNameKey(long instant) {
                return null;
            }

            @Override
            public int getOffset(long instant) {
                return timeZone.getOffset(instant);
            }

            @Override
            public int getStandardOffset(long instant) {
                return timeZone.getRawOffset();
            }

            @Override
            public boolean isFixed() {
                // Fixed only when the platform zone has no daylight saving, e.g. "UTC";
                // "Europe/Paris" is not fixed.
                return !timeZone.useDaylightTime();
            }

            @Override
            public long nextTransition(long instant) {
                // Returning the instant unchanged is Joda's way of saying no later transition
                // exists.
                return instant;
            }

            @Override
            public long previousTransition(long instant) {
                return instant;
            }

            @Override
            public boolean equals(Object other) {
                // Equality compares ids only, so two wrappers for the same id are equal.
                return other instanceof DateTimeZone && getID().equals(((DateTimeZone) other).getID());
            }
        };
    }
}
