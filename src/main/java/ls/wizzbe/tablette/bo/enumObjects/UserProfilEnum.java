/*
 * Maps user profiles to codes held as text: getKey returns, for example, "2" for ProfilTeacher,
 * and getUserProfilEnum reads that text back.
 */
package ls.wizzbe.tablette.bo.enumObjects;

/**
 *
 * Enumération des différents types de profil d'un utilisateur <br/>
 *          
 */

public enum UserProfilEnum {
	
	ProfilUnknown (0), 
	ProfilStudent (1), 
	ProfilTeacher (2), 
	ProfilAdmin (3)	
	;
	
	private final int key;
	
	private UserProfilEnum (int key) {
		this.key = key;
	}
	
	public static UserProfilEnum getUserProfilEnum(String key) {
		
		// Any text other than "0" to "3" falls back to ProfilUnknown, while a null key throws
		// NullPointerException.
		UserProfilEnum userProfilEnum = key.equals("0") ? UserProfilEnum.ProfilUnknown 
													: key.equals("1") ? UserProfilEnum.ProfilStudent
													: key.equals("2") ? UserProfilEnum.ProfilTeacher 
													: key.equals("3") ? UserProfilEnum.ProfilAdmin
													: UserProfilEnum.ProfilUnknown;
		return userProfilEnum;
	}

	public String getKey() {
		return String.valueOf(key);
	}
}
