/*
 * Keeps one shared list of TrackingVO items, reached through getInstance and replaceable through
 * setInstance, and supports Android Parcel writing and reading. Reading goes through CREATOR and
 * the private constructor, which produce a separate list rather than the shared one.
 */
package ls.wizzbe.tablette.bo.lists;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.TrackingVO;

/**
 * Class singleton qui contient la liste des articles pouvant être trackées par l'application <br/>
 * 
 */
public class TrackingList extends ArrayList<TrackingVO> implements Parcelable {

	private static final long serialVersionUID = -4103857994143206748L;
	/**
	 * Created eagerly; getInstance rebuilds it only if setInstance stored null.
	 */
	private static TrackingList INSTANCE = new TrackingList();

	public TrackingList(List<TrackingVO> arg0) {
		super(arg0);
	}
	
	private TrackingList() {
		super();
	}
	
	public static synchronized TrackingList getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TrackingList();
		}
		return INSTANCE;
	}

	/**
	 * Replaces the shared list for every later getInstance call; passing null makes the next
	 * getInstance create an empty list.
	 */
	public static synchronized void setInstance(TrackingList trackingList) {
		INSTANCE = trackingList;
	}
	
	private TrackingList(Parcel in) {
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
        	TrackingVO item = get(i);
            dest.writeParcelable(item, flags);
        }
	}

    private void readFromParcel(Parcel in) {
    	clear();
        int size = in.readInt();
        for(int i = 0; i < size; i++){
        	TrackingVO item = (TrackingVO) in.readParcelable(TrackingVO.class.getClassLoader());
        	add(item);
        }
    }

    public static final Creator CREATOR = new Creator() {
        public TrackingList createFromParcel(Parcel in) {
            // Returns a new list, not the shared instance; setInstance must be called to make it
            // shared.
            return new TrackingList(in);
        }

        public Object[] newArray(int size) {
            return null;
        }
    };
	
}
