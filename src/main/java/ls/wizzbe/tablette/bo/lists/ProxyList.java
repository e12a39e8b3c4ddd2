/*
 * Wraps a list of ProxyVO for passing through an Android Parcel. writeToParcel writes the size
 * followed by each item, and CREATOR rebuilds a list through the private constructor, which reads
 * the size and then that many items.
 */
package ls.wizzbe.tablette.bo.lists;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.ProxyVO;

/**
 * Class qui contient la liste des différents proxys possibles <br/>
 * 
 */
public class ProxyList extends ArrayList<ProxyVO> implements Parcelable {

	private static final long serialVersionUID = -8335679034026589417L;

	public ProxyList(List<ProxyVO> arg0) {
		super(arg0);
	}
	
	public ProxyList() {
		super();
	}

	/**
	 * Used only by CREATOR; readFromParcel clears and fills this new list.
	 */
	private ProxyList(Parcel in) {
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
        	ProxyVO item = get(i);
            dest.writeParcelable(item, flags);
        }
	}

    private void readFromParcel(Parcel in) {
    	clear();
        // Reading the size first mirrors writeToParcel; any other order would misread the items.
        int size = in.readInt();
        for(int i = 0; i < size; i++){
        	ProxyVO item = (ProxyVO) in.readParcelable(ProxyVO.class.getClassLoader());
        	add(item);
        }
    }

    public static final Creator CREATOR = new Creator() {
        public ProxyList createFromParcel(Parcel in) {
            return new ProxyList(in);
        }

        public Object[] newArray(int size) {
            return null;
        }
    };

}
