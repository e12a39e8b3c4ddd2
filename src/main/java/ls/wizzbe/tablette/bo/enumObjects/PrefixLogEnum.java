package ls.wizzbe.tablette.bo.enumObjects;

/**
 * 
 * Enumération des différents préfixes sur les fichiers de log <br/>
 *          
 */

public enum PrefixLogEnum {
	
	S(0),
	A(1),
	E(2),
	M(3)
	
	;
	
	private final int key;
	
	private PrefixLogEnum(int key){
		this.key = key;
	}
	
	/**
	 * Retourne l'enum du préfixe du fichier de log
	 * @param key
	 * @return
	 */
	public static PrefixLogEnum getPrefixLogEnum(int key) {
		
		// Keys 0 to 3 map to S, A, E, M. Any other key returns null rather than a default prefix.
		PrefixLogEnum result = null;
		switch(key)
		{
		case 0: 
    	result = S; 			
            break;
		case 1: 
        result = A; 			
            break;
		case 2: 
        result = E; 			
            break;       
		case 3: 
		    result = M; 			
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
