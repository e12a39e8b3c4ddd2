/*
 * Wraps a list of DocumentVO so it can cross Android Parcel boundaries. writeToParcel stores the
 * count and then each item, and the private constructor used by CREATOR reads them back in that
 * same order.
 */
package ls.wizzbe.tablette.bo.lists;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import ls.wizzbe.tablette.bo.DocumentVO;

public class DocumentList extends ArrayList<DocumentVO> implements Parcelable{
	
	private static final long serialVersionUID = -1491579429351452991L;
	
	public DocumentList() {
		super();
	}

	public DocumentList(List<DocumentVO> arg0) {
		super(arg0);
	}

	private DocumentList(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
		int size = size();
        // The count must come first because readFromParcel reads it to know how many items follow.
        dest.writeInt(size);
        for(int i = 0; i < size; i++){
        	DocumentVO item = get(i);
            dest.writeParcelable(item, flags);
        }
	}

    private void readFromParcel(Parcel in) {
    	// Clearing first makes the list hold only the items read from the parcel.
    	clear();
        int size = in.readInt();
        for(int i = 0; i < size; i++){
        	DocumentVO item = (DocumentVO) in.readParcelable(DocumentVO.class.getClassLoader());
        	add(item);
        }
    }

    public static final Creator CREATOR = new Creator() {
        public DocumentList createFromParcel(Parcel in) {
            return new DocumentList(in);
        }

        public Object[] newArray(int size) {
            return null;
        }
    };	

}
