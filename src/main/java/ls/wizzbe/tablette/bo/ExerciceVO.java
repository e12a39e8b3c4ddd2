package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.bo.lists.DocumentList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

/**
 * Class metier Exercice
 */
public class ExerciceVO extends ContentVO implements Parcelable, Serializable {
	/**
	 * Parcel layout is ContentVO's fields first, then the fields below, in the order of
	 * writeToParcel.
	 */
	private static final long serialVersionUID = 745705662944729608L;

	/**
	 * <code>EXTRA_EXERCICE String</code>
	 */
	public static String EXTRA_EXERCICE = "ls.android.wizzbe.bo.exercice";
	private String instructionExo = null;
	private ExerciceProtocolEnum protocoleExo = null;
	private String activiteExo = null;
	private String extDoc = null;
	/**
	 * Set to 1 only for exercises built from a local file.
	 */
	private int isDocument = 0; // 0 - default
	private boolean estManuel = false;

	private List<DocumentVO> docs;
	/**
	 * Transient and not parceled, so these are lost on serialization or when passed between
	 * components.
	 */
	private transient String dateDebut;
	private transient boolean diffCanAdd = false;
	private transient boolean todayCanAdd = false;

	/**
	 * cree une instance d'un exercice vide
	 */
	public ExerciceVO() {
		super();
	}

	// ---------------------------------------------------------------------//
	// métier

	/**
	 * @param in
	 *            Constructeur.
	 */
	private ExerciceVO(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Builds a one-document exercise for a URL. Both the exercise and the document use id -1 and
	 * the keyword "localDoc". The protocol is left null.
	 */
	public static ExerciceVO createInstantWebExo(String filePath, String lib) {
		DocumentVO docVO = new DocumentVO();
		docVO.setLib(lib);
		docVO.setKeyWords("localDoc");
		docVO.setUrlDoc(filePath);
		docVO.setId(-1);
		docVO.setExt("url");
		docVO.setLocalFilePath("");

		List<DocumentVO> list = new ArrayList<DocumentVO>();
		list.add(docVO);

		ExerciceVO exoVO = new ExerciceVO();
		exoVO.setId(-1);
		exoVO.setKeyWords("localDoc");

		exoVO.setDocuments(list);
		exoVO.setLib(docVO.getLib());

		return exoVO;
	}

	/**
	 * Wraps a local file as a one-document exercise with protocol OUT. The extension is the text
	 * after the last dot of the file name, for example "/sdcard/cours.pdf" gives "pdf". With
	 * no dot it is "".
	 */
	public static ExerciceVO serializeLocalFileToExerciceVO(File file) {
		List<DocumentVO> listeDocuments = new ArrayList<DocumentVO>();
		DocumentVO doc = new DocumentVO();
		doc.setLocalFilePath(file.getAbsolutePath());
		doc.setLib(file.getName());
		doc.setKeyWords("localDoc");

		String extension = "";
		int i = file.getName().lastIndexOf('.');

		if (i > 0) {
			extension = file.getName().substring(i + 1);
		}

		doc.setExt(extension);

		ExerciceVO exo = new ExerciceVO();
		exo.setKeyWords("localDoc");
		listeDocuments.add(doc);
		exo.setDocuments(listeDocuments);
		exo.setLib(doc.getLib());
		exo.setExtDoc(doc.getExt());
		exo.setProtocol(ExerciceProtocolEnum.OUT);
		exo.setIsDocument(1);

		return exo;
	}

	/**
	 * Activité associée à l'exercice
	 *
	 * @param activiteExo
	 */
	private void setActiviteExo(String activiteExo) {
		this.activiteExo = activiteExo;
	}

	private void setEstManuel(boolean estManuel) {
		this.estManuel = estManuel;
	}

	/**
	 * Instructions associees a l'exercice
	 *
	 * @param instructionExo
	 */
	private void setStatement(String instructionExo) {
		this.instructionExo = instructionExo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return l'activiteExo
	 */
	public String getActiviteExo() {
		return activiteExo;
	}

	/**
	 * Retourne la date de debut d'un exercice de diff
	 * 
	 * @return dateDebut
	 */
	public String getDateDebut() {
		return dateDebut;
	}

	/**
	 * @param type
	 *            Type du document recherché
	 * @return le document du type demandé, ou null si le document n'est pas
	 *         trouvé.
	 */
	public DocumentVO getDocument(DocumentVO.DocType type) {
		// Returns the first document whose equals accepts the given DocType, so matching depends
		// on DocumentVO.equals.
		for (DocumentVO doc : getDocuments()) {
			if (doc.equals(type)) {
				return doc;
			}
		}
		return null;
	}

	/**
	 * @return les documents de l'exercice
	 */
	public List<DocumentVO> getDocuments() {

		// With no list, a single placeholder document is built that copies this exercise's
		// metadata, uses ext "bmp" and an empty URL, and is stored. The result is therefore never
		// null, and later calls return the same list.
		if (docs == null) {
			DocumentVO doc = new DocumentVO();

			doc.setCodeAuthor(getCodeAuthor());
			doc.setCodeLibrary(getCodeLibrary());
			doc.setCodeShelf(getCodeShelf());
			doc.setComments(getComments());
			doc.setId(getId());
			doc.setKeyWords(getKeyWords());
			doc.setLib(getLib());
			doc.setModeReview(isModeReview());
			doc.setDuree(0);
			doc.setExportableDoc(false);
			doc.setExt("bmp");
			doc.setHiddenDoc(false);
			doc.setUrlDoc("");

			if (docs == null)
				docs = new DocumentList();
			docs.add(doc);
		}

		return docs;
	}


	/**
	 * @return l'estManuel
	 */
	public boolean getEstManuel() {
		return estManuel;
	}

	/**
	 * @return extension du document associé à l'exercice
	 */
	String getExtDoc() {
		return extDoc;
	}

	public int getIsDocument() {
		return isDocument;
	}

	/**
	 * Retourne le protocole (Out,...)
	 * 
	 * @return protocole
	 */
	public ExerciceProtocolEnum getProtocol() {
		return protocoleExo;
	}

	/**
	 * @return instructionsExo Instructions associees a l'exercice
	 */
	public String getStatement() {
		return instructionExo;
	}
	
	/**
	 * A Web document counts only when it is not a converted one (suffix "_c"); the production
	 * variant below always counts it.
	 */
	public boolean haveVisualDoc() {
		boolean support = getDocument(DocumentVO.DocType.Video) != null
				|| getDocument(DocumentVO.DocType.Image) != null
				|| getDocument(DocumentVO.DocType.Pdf) != null
				|| getDocument(DocumentVO.DocType.Epub) != null;
		if (support) {
			return true;
		}

		if (getDocument(DocumentVO.DocType.Web) != null) {
			return !isWebConvertedDoc();
		}
		return false;
	}

	public boolean haveVisualDocForProd() {
		boolean support = getDocument(DocumentVO.DocType.Video) != null
				|| getDocument(DocumentVO.DocType.Image) != null
				|| getDocument(DocumentVO.DocType.Pdf) != null
				|| getDocument(DocumentVO.DocType.Epub) != null
				|| getDocument(DocumentVO.DocType.Web) != null;
		return support;

	}

	public boolean isDiffCanAdd() {
		return diffCanAdd;
	}

	/**
	 * Indique si l'exercice est intégralement contenu dans le cache local
	 *
	 * @param context
	 *            contexte d'application
	 * @return vrai/faux
	 */
	public boolean isDownloaded(Context context) {
		// Shortcut applications count as downloaded with nothing cached. Any exception is reported
		// and gives false.
		try {

			if (isShortcutAppDoc()) {
				return true;
			}

			for (DocumentVO docVO : getDocuments()) {
				if (!docVO.isDownloaded(context))
					return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.E, ExceptionLogEnum.Exception, PlaceLogEnum.Bo,
					AppData.getCurrentContext(), e);
			return false;
		}
	}

	/**
	 * @return true si l'exercice sélectionné est un exercice de type F2Office
	 */
	public boolean isF2OfficeExcercice() {

		// The activity code is compared as text; a null activity gives false.
		return (activiteExo != null) ? activiteExo.equalsIgnoreCase("34") : false;
	}

	/**
	 * @return boolean
	 * 
	 *         Retourne true si l'exercice a un document Web accompagné d'un
	 *         document audio, vidéo ou image
	 */
	public boolean isMediaPlusWebExercice() {
		boolean result = true;
		if (getDocument(DocumentVO.DocType.Web) != null) {

			if (getDocument(DocumentVO.DocType.Audio) != null || getDocument(DocumentVO.DocType.Video) != null
					|| getDocument(DocumentVO.DocType.Image) != null) {

				result = true;

			} else {
				result = false;
			}

		} else {
			result = false;
		}
		return result;
	}

	public boolean isShortcutAppDoc() {

		// Only an Application document with typeDoc 4 qualifies.
		if (getDocument(DocumentVO.DocType.Application) != null) {
			return getDocument(DocumentVO.DocType.Application).getTypeDoc() == 4;

		}
		return false;
	}

	public boolean isTodayCanAdd() {
		return todayCanAdd;
	}

	public boolean isWebConvertedDoc() {
		if (getDocument(DocumentVO.DocType.Web) != null
				&& getDocument(DocumentVO.DocType.Web).getSuffixDocWork() != null) {
			return getDocument(DocumentVO.DocType.Web).getSuffixDocWork().equalsIgnoreCase("_c");
		}
		return false;
	}

	/**
	 * @param in
	 *            Debarasse l'objet.
	 */
	@Override
	void readFromParcel(Parcel in) {
		// Read order must match writeToParcel. The protocol travels as its enum name, or null, and
		// estManuel travels as a single byte.
		super.readFromParcel(in);
		String protocol = in.readString();
		setProtocol((protocol != null) ? ExerciceProtocolEnum.getExerciceProtocolEnum(protocol) : null);
		setActiviteExo(in.readString());
		setStatement(in.readString());
		setDocuments((DocumentList) in.readParcelable(DocumentList.class.getClassLoader()));
		setIsDocument(in.readInt());
		setEstManuel(in.readByte() == 1);
		setExtDoc(in.readString());
	}

	/**
	 * Set de la date de début d'un exercice de diff
	 * 
	 * @param dateDeb
	 */
	public void setDateDebut(String dateDeb) {
		dateDebut = dateDeb;
	}

	public void setDiffCanAdd(boolean diffCanAdd) {
		this.diffCanAdd = diffCanAdd;
	}

	/**
	 * The argument replaces the list outright; null is allowed, and getDocuments then builds the
	 * placeholder document.
	 */
	public void setDocuments(List<DocumentVO> docs) {

		if (this.docs == null) {
			this.docs = new DocumentList();
		}
		this.docs = docs;

	}

	/**
	 * @param ext
	 *            Extension du document associé à l'exercice
	 */
	public void setExtDoc(String ext) {
		extDoc = ext;
	}

	public void setIsDocument(int isDocument) {
		this.isDocument = isDocument;
	}

	/**
	 * Set de protocol d'un exercice
	 *
	 * @param protocol
	 */
	public void setProtocol(ExerciceProtocolEnum protocol) {
		protocoleExo = protocol;
	}

	public void setTodayCanAdd(boolean todayCanAdd) {
		this.todayCanAdd = todayCanAdd;
	}

	/**
	 * Only ever sets the flags to true and never clears them. Both windows are strict, so a time
	 * equal to the start or the end does not qualify. A current "today" window also enables
	 * diffCanAdd.
	 */
	public void sortListExercicesForDateDiffAndToday() {

		Date time = RessourcesUtils.parseDate(RessourcesUtils.getCurrentTime());

		if (isDiff()) {
			Date dateDeb = RessourcesUtils.parseDate(getDateDiffDeb());
			Date dateFin = RessourcesUtils.parseDate(getDateDiffFin());

			if (dateFin.after(time) && dateDeb.before(time)) {
				setDiffCanAdd(true);
			}

		}

		if (isToday()) {
			Date dateDeb = RessourcesUtils.parseDate(getDateTodayDeb());
			Date dateFinDiff = RessourcesUtils.parseDate(getDateTodayFin());

			if (dateFinDiff.getTime() - time.getTime() > 0 && dateDeb.before(time)) {
				setTodayCanAdd(true);
				setDiffCanAdd(true);
			}

		}

	}

	@Override
	public String toString() {
		return getLib();
	}

	/**
	 * @param dest
	 *            Impregne l'objet.
	 * @param flags
	 *            Flag d'init.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString((getProtocol() != null) ? getProtocol().name() : null);
		dest.writeString(getActiviteExo());
		dest.writeString(getStatement());
		// A plain list is wrapped because readFromParcel casts the value back to DocumentList.
		// Since getDocuments never returns null, an exercise without documents parcels its
		// placeholder document.
		dest.writeParcelable((getDocuments() instanceof DocumentList) ? (DocumentList) getDocuments()
				: (new DocumentList(getDocuments())), flags);
		dest.writeInt(getIsDocument());
		dest.writeByte((byte) (getEstManuel() ? 1 : 0));
		dest.writeString(getExtDoc());

	}

	/**
	 * <code>CREATOR Parcelable.Creator</code>
	 * <p/>
	 * Creator Parcelable.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public ExerciceVO createFromParcel(Parcel in) {
			return new ExerciceVO(in);
		}

		@Override
		public Object[] newArray(int size) {

			return null;
		}
	};
}
