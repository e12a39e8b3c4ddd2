/*
 * Codes the places in the application where a log entry arises, each tied to an integer from 0 to
 * 11; getPlaceLogEnum maps a code back to its place.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 * 
 * Enumération des endroits dans l'application <br/>
 *          
 */

public enum PlaceLogEnum {
	
	Login(0),
	ImageLogin(1),
	Exercices(2),
	Exercice(3),
	SecuritySetting(4),
	Settings(5),
	Share(6),
	Tools(7),
	Data(8),
	Gui(9),
	Bo(10),
	Tasks(11)
	
	;
	
	private final int key;
	
	private PlaceLogEnum(int key){
		this.key = key;
	}
	
	/**
	 * Retourne l'enum de l'endroit où on se situe dans l'appli
	 * @param key
	 * @return
	 */
	public static PlaceLogEnum getPlaceLogEnum(int key) {
		
		// The default case leaves this unset, so it is returned as null for any code outside 0 to
		// 11; for example key 12 gives null.
		PlaceLogEnum result = null;
		switch(key)
		{
		case 0: 
    	result = Login; 			
            break;
		case 1: 
        result = ImageLogin; 			
            break;
		case 2: 
        result = Exercices; 			
            break;       
		case 3: 
		    result = Exercice; 			
            break;
		case 4: 
	        result = SecuritySetting; 			
	            break;
		case 5: 
		    result = Settings; 			
	            break;
		case 6: 
	     	result = Share; 			
	            break;
		case 7: 
	     	result = Tools; 			
	            break;	            
		case 8: 
	     	result = Data; 			
             break;	
		case 9: 
	     	result = Gui; 			
             break;	             
		case 10: 
	     	result = Bo; 			
            break;	
		case 11: 
	     	result = Tasks; 			
            break;	            
		default:
				break;
		}
		return result;
	}
	
	/**
	 * Gives the explicit code, which is the value getPlaceLogEnum accepts to recover this same
	 * constant.
	 */
	public int getKey() {
		return key;
	}

}
