/*
 * Maps each media-library content category to a fixed integer code and back: getKey gives a
 * constant's code, and getEvalStateEnum turns a code into its constant.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 *
 * Enumération des différents types de contenu dans la médiathèque .<br/>
 *          
 */

public enum ContentTypeMediatheque {
	
	Today(0),
	MyMediatheque(1),
	Application(2),
	MyManuels(3),
	Document(4),
	Exercice(5),
	Evaluation(6),
	Network(7)
	
	;
	
	private final int key;
	
	private ContentTypeMediatheque(int key){
		this.key = key;
	}
	
	/**
	 * Retourne l'enum correspondante au code
	 * @param key
	 * @return
	 */
	public static ContentTypeMediatheque getEvalStateEnum(int key) {
		
		// The default branch assigns nothing, so this stays null for any code outside 0 to 7 (for
		// example key 8 returns null), and callers must check for it.
		ContentTypeMediatheque result = null;
		switch(key)
		{
		case 0: 
    	result = Today; 			
            break;
		case 1: 
        result = MyMediatheque; 			
            break;
		case 2: 
        result = Application; 			
            break;       
		case 3: 
		    result = MyManuels; 			
            break;
		case 4: 
	        result = Document; 			
	            break;
		case 5: 
		    result = Exercice; 			
	            break;
		case 6: 
	     	result = Evaluation; 			
	            break;
		case 7: 
	     	result = Network; 			
	            break;	            
		default:
				break;
		}
		return result;
	}
	
	public int getKey() {
		return key;
	}

}
