/*
 * Holds an id with a picture's file, size and hash, plus an isUserImg flag that defaults to false
 * and is set through the constructor or setIsUserImg.
 */
package ls.wizzbe.tablette.bo;

public class ImageConnexionVO {
	private int id;
	private String pictureFile;
	private String pictureSize;
	private String pictureHash;
	
	private boolean isUserImg = false;

	public ImageConnexionVO(int id, String pictureFile, String pictureSize, String pictureHash, boolean isUserImg) {
		super();
		this.id = id;
		this.pictureFile = pictureFile;
		this.pictureSize = pictureSize;
		this.pictureHash = pictureHash;
		this.isUserImg = isUserImg;
	}

	public int getId() {
		return id;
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

	public boolean isUserImg() {
		return isUserImg;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsUserImg(boolean isUserImg) {
		this.isUserImg = isUserImg;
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
}
