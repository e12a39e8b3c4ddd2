package ls.wizzbe.tablette.utils;

import java.util.Arrays;
import java.util.Date;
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
		// IDs come from the platform TimeZone list, read once at class load.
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
    	if(id==null) {
    		return DateTimeZone.UTC;
    	}
    	
        final TimeZone timeZone = TimeZone.getTimeZone(id);
        if(timeZone==null) {
        	return DateTimeZone.UTC;
        }
        
        // The zone becomes a fixed offset taken from the current DST state. A +1 h zone read in
        // summer with 1 h of DST gives +2 h for every date, winter ones included.
        int offset = timeZone.getRawOffset();
        if (timeZone.inDaylightTime(new Date())) {
          offset += timeZone.getDSTSavings();
        }
        
        return DateTimeZone.forOffsetMillis(offset);
    }
}
