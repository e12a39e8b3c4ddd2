/*
 * Lists the exercise protocols with integer codes, and getExerciceProtocolEnum resolves a protocol
 * from its exact text name.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 * Enumération des différents protocoles des exercices <br/>
 * 
 */

public enum ExerciceProtocolEnum {

	F2(0), F3(1), F5(2), F6(3), MD(4), PA(5), OUT(6), WEB(7), Unknown(8)

	;

	private final int key;

	private ExerciceProtocolEnum(int key) {
		this.key = key;
	}

	/**
	 * Retourne l'enum du protocole
	 * 
	 * @param protocolString
	 * @return
	 */
	public static ExerciceProtocolEnum getExerciceProtocolEnum(String protocolString) {

		ExerciceProtocolEnum result = null;

		// Matching is case-sensitive and made against the constant names. A null argument throws
		// NullPointerException, and any other text, such as "f2", leaves the result null.
		if (protocolString.equals("F2")) {
			result = F2;
		} else if (protocolString.equals("F3")) {
			result = F3;
		} else if (protocolString.equals("F5")) {
			result = F5;
		} else if (protocolString.equals("F6")) {
			result = F6;
		} else if (protocolString.equals("MD")) {
			result = MD;
		} else if (protocolString.equals("PA")) {
			result = PA;
		} else if (protocolString.equals("OUT")) {
			result = OUT;
		} else if (protocolString.equals("WEB")) {
			result = WEB;
		} else if (protocolString.equals("Unknown")) {
			result = Unknown;
		}

		return result;
	}

	public int getKey() {
		return key;
	}

}
