/*
 * Maps each evaluation state to an integer code and back: getKey gives a constant's code, and
 * getEvalStateEnum resolves a code to its state.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 * Enumération des différents états d'une évaluation <br/>
 * 
 */

public enum EvalStateEnum {

	EvalStateTodo(0),
	EvalStateGood(1),
	EvalStateMedium(2),
	EvalStateBad(3), 
	EvalStateNoEvaluate(4), 
	EvalStateUnknown(5)

	;
	
	private final int key;

	private EvalStateEnum(int key) {
		this.key = key;
	}

	/**
	 * Retourne l'enum correspondante au code
	 * 
	 * @param key
	 * @return
	 */
	public static EvalStateEnum getEvalStateEnum(int key) {

		EvalStateEnum evalStateEnum = null;
		switch (key) {
		case 0:
			evalStateEnum = EvalStateTodo;
			break;
		case 1:
			evalStateEnum = EvalStateGood;
			break;
		case 2:
			evalStateEnum = EvalStateMedium;
			break;
		case 3:
			evalStateEnum = EvalStateBad;
			break;
		case 4:
			evalStateEnum = EvalStateNoEvaluate;
			break;
		case 5:
			evalStateEnum = EvalStateUnknown;
			break;
		default:
			// An unmatched code falls back to EvalStateTodo rather than null or EvalStateUnknown,
			// so key 9 or -1 both yield EvalStateTodo.
			evalStateEnum = EvalStateTodo;
			break;
		}
		return evalStateEnum;
	}

	public int getKey() {
		return key;
	}

}
