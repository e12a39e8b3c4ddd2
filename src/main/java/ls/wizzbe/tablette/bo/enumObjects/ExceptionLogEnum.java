/*
 * Assigns each kind of exception reported to the logger a fixed integer code from 0 to 21, and
 * getExceptionLogEnum maps a code back to its constant. The constants are only labels that share
 * the names of exception types; they hold no reference to those classes.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 * 
 * Enumeration des exceptions utiliseés par le logger <br/>
 * 
 */

public enum ExceptionLogEnum {

	/**
	 * Each code is given explicitly and also equals the declaration order. A new constant
	 * therefore needs its own code and a matching case in getExceptionLogEnum, or lookup by that
	 * code returns null.
	 */
	Exception(0), 				// 0
	JsonSyntaxException(1), 	// 1
	JSONException(2), 			// 2
	IOException(3), 			// 3
	ActivityNotFoundException(4), // 4
	NameNotFoundException(5), 	// 5
	InterruptedException(6), 	// 6
	ExecutionException(7), 		// 7
	TimeoutException(8), 		// 8
	ClassCastException(9),		// 9
	MalformedURLException(10), 	// 10
	DataException(11), 			// 11
	UnsupportedEncodingException(12), 	// 12
	ClientProtocolException(13),		// 13
	ArrayIndexOutOfBoundsException(14), // 14
	NumberFormatException(15), 			// 15
	NoSuchAlgorithmException(16), 		// 16
	ParseException(17), 				// 17
	IllegalStateException(18),  		// 18
	FileNotFoundException(19), 			// 19
	SocketException(20), 				// 20
	RuntimeException(21)				// 21
	;
	
	private final int key;

	private ExceptionLogEnum(int key) {
		this.key = key;
	}

	/**
	 * Retourne l'enum d'un exception rencontrée dans l'application
	 * 
	 * @param key
	 * @return
	 */
	public static ExceptionLogEnum getExceptionLogEnum(int key) {

		// The default branch assigns nothing, so this stays null for any code outside 0 to 21; for
		// example key 22 returns null.
		ExceptionLogEnum exceptionLog = null;
		switch (key) {
		case 0:
			// Inside this enum these simple names resolve to its own constants, not to the
			// exception classes of the same name, so no import is involved.
			exceptionLog = Exception;
			break;
		case 1:
			exceptionLog = JsonSyntaxException;
			break;
		case 2:
			exceptionLog = JSONException;
			break;
		case 3:
			exceptionLog = IOException;
			break;
		case 4:
			exceptionLog = ActivityNotFoundException;
			break;
		case 5:
			exceptionLog = NameNotFoundException;
			break;
		case 6:
			exceptionLog = InterruptedException;
			break;
		case 7:
			exceptionLog = ExecutionException;
			break;
		case 8:
			exceptionLog = TimeoutException;
			break;
		case 9:
			exceptionLog = ClassCastException;
			break;
		case 10:
			exceptionLog = MalformedURLException;
			break;
		case 11:
			exceptionLog = DataException;
			break;
		case 12:
			exceptionLog = UnsupportedEncodingException;
			break;
		case 13:
			exceptionLog = ClientProtocolException;
			break;
		case 14:
			exceptionLog = ArrayIndexOutOfBoundsException;
			break;
		case 15:
			exceptionLog = NumberFormatException;
			break;
		case 16:
			exceptionLog = NoSuchAlgorithmException;
			break;
		case 17:
			exceptionLog = ParseException;
			break;
		case 18:
			exceptionLog = IllegalStateException; 
			break;
		case 19:
			exceptionLog = FileNotFoundException;
			break;
		case 20:
			exceptionLog = SocketException;
			break;
		case 21:
			exceptionLog = RuntimeException;
			break;			
		default:
			break;
		}
		return exceptionLog;
	}

	public int getKey() {
		return key;
	}

}
