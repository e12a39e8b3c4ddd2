/*
 * Keeps one shared list of UserVO items through getInstance and setInstance. It parcels the list
 * by writing the size and then each item, and addUserToList adds or replaces users.
 */
package ls.wizzbe.tablette.bo.lists;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ls.wizzbe.tablette.bo.UserVO;

/**
 * Class singleton qui contient la liste des utilisateurs <br/>
 * 
 */
public class UserList extends ArrayList<UserVO> implements Parcelable {

	private static final long serialVersionUID = 2892575356635642067L;
	/**
	 * Created eagerly; getInstance makes a new empty list only when setInstance has stored null.
	 */
	private static UserList INSTANCE = new UserList();

	public UserList(List<UserVO> arg0) {
		super(arg0);
	}
	
	private UserList() {
		super();
	}
	
	public static synchronized UserList getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new UserList();
		}
		return INSTANCE;
	}

	public static synchronized void setInstance(UserList userList) {
		INSTANCE = userList;
	}
	
	private UserList(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		int size = size();
        dest.writeInt(size);
        for(int i = 0; i < size; i++){
        	UserVO item = get(i);
            dest.writeParcelable(item, flags);
        }
	}

    private void readFromParcel(Parcel in) {
    	clear();
        int size = in.readInt();
        for(int i = 0; i < size; i++){
        	UserVO item = (UserVO) in.readParcelable(UserVO.class.getClassLoader());
        	add(item);
        }
    }

    public static final Creator CREATOR = new Creator() {
        public UserList createFromParcel(Parcel in) {
            return new UserList(in);
        }

        public Object[] newArray(int size) {
            return null;
        }
    };
    
    /**
     * Ajoute un utilisateur dans la liste des utilisateurs disponibles sur la tablette.
     * @param userVO
     */
    public void addUserToList(UserVO userVO){
    	
		// contains relies on UserVO.equals; when it reports a match, the else branch chooses which
		// entries to replace by comparing logins instead.
		if(!contains(userVO)){
			add(userVO);
		}else{
			// Each entry whose login equals the new user's login, including two null logins
			// through Objects.equals, is replaced at its index. set does not change the list size,
			// so replacing while iterating does not fail.
			Iterator<UserVO> userIt = iterator();
			int index = 0;
			while(userIt.hasNext()){
				UserVO item = userIt.next();
				if(java.util.Objects.equals(item.getUserLogin(), userVO.getUserLogin())){
					set(index, userVO);
				}
				// The index advances for every item so that it stays in step with the iterator's
				// position.
				index++;
			}
		}
    	
    }

}
