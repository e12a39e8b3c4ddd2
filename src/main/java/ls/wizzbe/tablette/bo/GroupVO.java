/*
 * Holds a group's id, label, two flags, category code and picture metadata, and moves it between
 * Android components as a Parcelable. writeToParcel and readFromParcel must keep the same field
 * order, because Parcel values are read back by position; the two Boolean flags travel as one byte
 * each, 1 for true and 0 for false. CREATOR rebuilds instances through the private Parcel
 * constructor.
 */
package ls.wizzbe.tablette.bo;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupVO implements Parcelable {
	// variables de groupes
	private int		idGroup;
	private String	libelle;
	private Boolean	importCreate;
	private int		codeUserCategoryGroup;
	private Boolean	connectionKid;
	private String	pictureFile;
	private String	pictureSize;
	private String	pictureHash;
	
	public GroupVO(int idGroup, String libelle, Boolean importCreate, int codeUserCategoryGroup, Boolean connectionKid, String pictureFile, String pictureSize, String pictureHash) {
		this.idGroup = idGroup;
		this.libelle = libelle;
		this.importCreate = importCreate;
		this.codeUserCategoryGroup = codeUserCategoryGroup;
		this.connectionKid = connectionKid;
		this.pictureFile = pictureFile;
		this.pictureSize = pictureSize;
		this.pictureHash = pictureHash;
	}
	
	/**
	 * Used only by CREATOR; fills every field by reading the parcel in write order.
	 */
	private GroupVO(Parcel parcel) {
        readFromParcel(parcel);
    }

	/**
	 * Android finds this static field by name to unparcel GroupVO objects; newArray returns an
	 * array of nulls of the given size.
	 */
	public static final Parcelable.Creator CREATOR =
	new Parcelable.Creator() {
		@Override
		public GroupVO createFromParcel(Parcel in) {
			return new GroupVO(in);
		}
		
		@Override
		public Object[] newArray(int size) {
			return new GroupVO[size];
		}
	};
	
	/**
	 * 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	public int getCodeUserCategoryGroup() {
		return codeUserCategoryGroup;
	}

	public Boolean getConnectionKid() {
		return connectionKid;
	}

	public int getIdGroup() {
    	return idGroup;
    }

	public Boolean getImportCreate() {
    	return importCreate;
    }

	public String getLibelle() {
    	return libelle;
    }

	public String getPictureFile() {
		return pictureFile;
	}

	public String getPictureHash() {
		return pictureHash;
	}

	public String getPictureSize() {
		return pictureSize;
	}

	/**
	 * Any flag byte other than 1 reads back as false.
	 */
	private void readFromParcel(Parcel in) {
		setIdGroup(in.readInt());
		setLibelle(in.readString());
		setImportCreate(in.readByte() == 1);
		setCodeUserCategoryGroup(in.readInt());
		setConnectionKid(in.readByte() == 1);
		setPictureFile(in.readString());
		setPictureSize(in.readString());
		setPictureHash(in.readString());
	}
	
	public void setCodeUserCategoryGroup(int codeUserCategoryGroup) {
		this.codeUserCategoryGroup = codeUserCategoryGroup;
	}

	public void setConnectionKid(Boolean connectionKid) {
		this.connectionKid = connectionKid;
	}

	public void setIdGroup(int idGroup) {
		this.idGroup = idGroup;
	}

	public void setImportCreate(Boolean importCreate) {
		this.importCreate = importCreate;
	}

	public void setLibelle(String libelle) {
		this.libelle = libelle;
	}

	public void setPictureFile(String pictureFile) {
		this.pictureFile = pictureFile;
	}

	public void setPictureHash(String pictureHash) {
		this.pictureHash = pictureHash;
	}

	public void setPictureSize(String pictureSize) {
		this.pictureSize = pictureSize;
	}
	
	@Override
	public void writeToParcel(Parcel out, int arg0) {
		out.writeInt(getIdGroup());
		out.writeString(getLibelle());
		out.writeByte((byte) (getImportCreate() ? 1 : 0));
		out.writeInt(getCodeUserCategoryGroup());
		out.writeByte((byte) (getConnectionKid() ? 1 : 0));
		out.writeString(getPictureFile()); 
		out.writeString(getPictureSize());
		out.writeString(getPictureHash());
	} 
}
