/*
 * Describes a file browser entry that extends ExerciceVO with a display name, a local path and,
 * for network entries, an SMB path and SmbFile. Entries come from the two exercise-based
 * constructors, which copy the exercise fields and point at a file on the connected user's UNC
 * share, or from serializeLocalFileToFileBrowserItemVO, which wraps a local File with no network
 * side. fileHaveChange compares the local and network copies by hash and records the outcome in
 * fileNetworkSendState, and compareTo orders entries by name.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

public class FileBrowserItemVO extends ExerciceVO implements Comparable<FileBrowserItemVO> {

	private static final long serialVersionUID = 8772461841433629867L;
	
	private SmbFile smbFile;
	private String name;
	private String data;
	private String date;
	private String localPath;
	private String smbPath;
	private String image;
	/**
	 * False for entries built from a local File; both exercise-based constructors set it to true.
	 */
	private boolean isNetworkContent = false;
	/**
	 * Stays 0 unless set; both exercise-based constructors set it to 1.
	 */
	private int lastAction = 0;
	/**
	 * Starts true; each fileHaveChange call that finishes without an exception overwrites it with
	 * the negation of its result.
	 */
	private boolean fileNetworkSendState = true;
	
	public FileBrowserItemVO(){
		
	}
	
	public FileBrowserItemVO(String name, String data, String date, String localPath, String smbPath, String image) {
		super();
		this.name = name;
		this.data = data;
		this.date = date;
		this.localPath = localPath;
		this.smbPath = smbPath;
		this.image = image;
	}
	

	/**
	 * The exercise must have at least one document, because get(0) throws on an empty list, and
	 * only that first document supplies the local path. The SMB path is the user's UNC link, a
	 * backslash and the lib, passed through getPureSmbSharePath.
	 */
	public FileBrowserItemVO(ExerciceVO infoLiensExo, Context context) throws MalformedURLException {
		setKeyWords(infoLiensExo.getKeyWords());
		setDocuments(infoLiensExo.getDocuments());
		setLib(infoLiensExo.getLib());
		setExtDoc(infoLiensExo.getExtDoc());
		setProtocol(infoLiensExo.getProtocol());
		setIsDocument(infoLiensExo.getIsDocument());
		
		setIsNetworkContent(true);
		setName(infoLiensExo.getLib());
		
		DocumentVO doc = infoLiensExo.getDocuments().get(0);
		
		String smbPath = SmbFunction.getInstance().getPureSmbSharePath(AppData.getConnectedUserVo().getLienUnc() + "\\" + infoLiensExo.getLib());
		setSmbPath(smbPath);
		setLocalPath(doc.getFilePath(context));
		SmbFile networkFile = new SmbFile(smbPath, SmbFunction.getInstance().getAuthentication());
		setSmbFile(networkFile);
		setLastAction(1);
	}
	
	/**
	 * Same steps as the constructor above, but the share file name also carries the protocol, the
	 * production date and the given document's extension, and the local path comes from doc.
	 */
	public FileBrowserItemVO(ExerciceVO exercice, DocumentVO doc, ProdEvalVO prodEval, Context context) throws MalformedURLException {
		setKeyWords(exercice.getKeyWords());
		setDocuments(exercice.getDocuments());
		setLib(exercice.getLib());
		setExtDoc(exercice.getExtDoc());
		setProtocol(exercice.getProtocol());
		setIsDocument(exercice.getIsDocument());
		
		setIsNetworkContent(true);
		setName(exercice.getLib());
		
		//Name file Network
		String smbPath = SmbFunction.getInstance().getPureSmbSharePath(AppData.getConnectedUserVo().getLienUnc() + "\\" + exercice.getLib() + "_" + exercice.getProtocol() + "_" + prodEval.getDate().replace(":", "-") + "." + doc.getExt() );
		setSmbPath(smbPath);
		setLocalPath(doc.getFilePath(context));
		SmbFile networkFile = new SmbFile(smbPath, SmbFunction.getInstance().getAuthentication());
		setSmbFile(networkFile);
		setLastAction(1);
	}
	
	/**
	 * Wraps a local file as a one-document item with the "localDoc" keyword, protocol OUT,
	 * isDocument 1 and isNetworkContent false; no SMB path or SmbFile is set.
	 */
	public static FileBrowserItemVO serializeLocalFileToFileBrowserItemVO(File file) {
		List<DocumentVO> listDoc = new ArrayList<>();
		DocumentVO doc = new DocumentVO();
		
		doc.setLocalFilePath(file.getAbsolutePath());
		doc.setLib(file.getName());
		doc.setKeyWords("localDoc");
		
		String extDoc = "";
		// The extension is whatever follows the last dot of the file name, e.g.
		// ".../report.pdf" gives "pdf". With no dot it stays empty.
		int i = file.getName().lastIndexOf('.');
		// A name starting with a dot, such as ".nomedia", has i equal to 0 and gives "nomedia";
		// "a.tar.gz" gives "gz".
		if (i >= 0)
			extDoc = file.getName().substring(i + 1);
		
		doc.setExt(extDoc);
		
		FileBrowserItemVO infoLiensExo = new FileBrowserItemVO();
		infoLiensExo.setKeyWords("localDoc");
		listDoc.add(doc);
		infoLiensExo.setDocuments(listDoc);
		
		infoLiensExo.setLib(doc.getLib());
		infoLiensExo.setExtDoc(doc.getExt());
		infoLiensExo.setProtocol(ExerciceProtocolEnum.OUT);
		infoLiensExo.setIsDocument(1);	
		
		infoLiensExo.setIsNetworkContent(false);
		infoLiensExo.setLocalPath(file.getAbsolutePath());

		infoLiensExo.setName(file.getName());
		
		return infoLiensExo;
	}

	/**
	 * Sorts by name ignoring case, so "apple" comes before "Banana". A null name here throws
	 * IllegalArgumentException; a null name on o makes compareToIgnoreCase throw
	 * NullPointerException.
	 */
	@Override
    public int compareTo(FileBrowserItemVO o) {
        if(name != null)
            return name.compareToIgnoreCase(o.getName()) ;
        else
            throw new IllegalArgumentException();
    }
	
	/**
	 * Returns true only when both hashes were computed and differ ignoring case. A null hash
	 * counts as unchanged; if hashing throws, the flag keeps its old value and false is returned.
	 */
	public boolean fileHaveChange() {
		boolean b = false;
		
		try {
			String localHash = RessourcesUtils.localFileToMD5(getLocalPath());
			String networkHash = RessourcesUtils.smbFileToMD5(getSmbFile());
			
			if(localHash != null && networkHash != null)
				b = !localHash.equalsIgnoreCase(networkHash);
	    	
			fileNetworkSendState = !b;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return b;
	}
	
	/**
	 * Checks the device path, not the share; localPath must be non-null, since new File(null)
	 * throws NullPointerException.
	 */
	public boolean fileIsDirectory() {
		File file = new File(this.localPath);
		return file.isDirectory();
	}

	//Getter
	public String getData() {
		return data;
	}

	public String getDate() {
		return date;
	}

	public String getImage() {
		return image;
	}

	public boolean getIsNetworkContent() {
		return isNetworkContent;
	}
	
	public int getLastAction() {
		return lastAction;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getName() {
		return name;
	}

	public SmbFile getSmbFile() {
		return smbFile;
	}

	public String getSmbPath() {
		return smbPath;
	}

	public boolean isFileNetworkSendState() {
		return fileNetworkSendState;
	}
	
	/**
	 * True when the inherited getDocument finds a document of type Document or of type Texte.
	 */
	public boolean isHavingEditableDocument() {
        boolean isHavingEditableDocument = false;

        boolean havingDocTypeWizbee = this.getDocument(DocumentVO.DocType.Document) != null;
        boolean havingDocTypeTexte = this.getDocument(DocumentVO.DocType.Texte) != null;

        if (havingDocTypeWizbee || havingDocTypeTexte) {
            isHavingEditableDocument = true;
        }

        return isHavingEditableDocument;
    }
	
	
	//Setter
	public void setData(String data) {
		this.data = data;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setFileNetworkSendState(boolean fileNetworkSendState) {
		this.fileNetworkSendState = fileNetworkSendState;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setIsNetworkContent(boolean isNetworkContent) {
		this.isNetworkContent = isNetworkContent;
	}

	public void setLastAction(int lastAction) {
		this.lastAction = lastAction;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSmbFile(SmbFile smbFile) {
		this.smbFile = smbFile;
	}

	public void setSmbPath(String smbPath) {
		this.smbPath = smbPath;
	}
	
	

}
