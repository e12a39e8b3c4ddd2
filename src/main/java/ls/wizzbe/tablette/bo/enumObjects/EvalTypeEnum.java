package ls.wizzbe.tablette.bo.enumObjects;

/**
 * Enumération des différentes types d'une évaluation <br/>
 * 
 */

public enum EvalTypeEnum {

	EvalTypeContinuous(0), 
	EvalTypePoint(1), 
	EvalTypeUnknown(2);

	private final int key;
	
	private EvalTypeEnum(int key) {
		this.key = key;
	}

	/**
	 * Retourne l'enum correspondante au code
	 * 
	 * @param key
	 * @return
	 */
	public static EvalTypeEnum getEvalTypeEnum(int key) {

		// Keys outside 0 to 2 give EvalTypeContinuous, not EvalTypeUnknown, so the result is never
		// null.
		EvalTypeEnum evalTypeEnum = null;
		switch (key) {
		case 0:
			evalTypeEnum = EvalTypeContinuous;
			break;
		case 1:
			evalTypeEnum = EvalTypePoint;
			break;
		case 2:
			evalTypeEnum = EvalTypeUnknown;
			break;
		default:
			evalTypeEnum = EvalTypeContinuous;
			break;
		}

		return evalTypeEnum;
	}

	public int getKey() {
		return key;
	}

}
