/*
 * Describes one document as a parcelable, serializable value object that extends ContentVO, and
 * sorts it into a DocType by file extension. getType works from getExt, where a non-empty
 * extensionDocWork overrides the original extension, while the static getTypeExternalDoc
 * classifies any File by its name alone. getFilePath chooses a location from the keywords and the
 * transient localFilePath, and isDownloaded checks that path, falling back to an installed-app
 * check for applications. writeToParcel and readFromParcel move the fields in one fixed order
 * after the ContentVO part, and CREATOR rebuilds an instance through the Parcel constructor.
 */
package ls.wizzbe.tablette.bo;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.utils.RessourcesUtils;

public class DocumentVO extends ContentVO implements Serializable
{

	private static final long			serialVersionUID			= -3818997839739051795L;
	/**
	 * The extension tables hold uppercase entries only; every lookup uppercases the extension
	 * first, so "mp3" and "MP3" both match.
	 */
	private static final transient String[]		_KNWOWN_EXTS_AUDIO			= new String[] { "RA", "FLAC", "WAV", "MP3", "WMA", "OGG", "OGA" };						// Audios
	private static final transient String[]		_KNWOWN_EXTS_VIDEO			= new String[] { "MPG", "AVI", "MOV", "WMV", "ASF", "MP4", "FLV", "OGV", "MKV", "RM", "3GP" };	// Vidéos
	private static final transient String[]		_KNWOWN_EXTS_IMAGE			= new String[] { "BMP", "JPG", "GIF", "TIF", "JPEG", "TIFF", "PNG" };							// Images
	private static final transient String[]		_KNWOWN_EXTS_DOC				= new String[] { "DOCX", "DOC", "PPS", "PPT", "PPTX", "PPTM", "GGB", "RTF", "XLSX", "XLS", "ODT" }; // Documents
	/**
	 * A subset of the document table, used only by documentIsOffice; RTF, GGB and ODT are
	 * documents but not office files here.
	 */
	private static final transient String[]		_KNWOWN_EXTS_OFFICE			= new String[] { "DOCX", "DOC", "PPS", "PPT", "PPTX", "PPTM", "XLSX", "XLS" };									// Documents BUREAUTIQUES
	private static final transient String[]		_KNWOWN_EXTS_TXT				= new String[] { "TXT" };																		// Texte
	private static final transient String[]		_KNWOWN_EXTS_APP				= new String[] { "APK" };
	private static final transient String[]		_KNWOWN_EXTS_WEB				= new String[] { "HTML", "HTM" };																// WEB
	private static final transient String[]		_KNWOWN_EXTS_PDF				= new String[] { "PDF" };																		// PDF
	private static final transient String[]		_KNWOWN_EXTS_EPUB				= new String[] { "EPUB" };																		// EPUB
	/**
	 * These lists wrap the arrays above for indexOf lookups, where -1 means the extension is not
	 * in that family.
	 */
	public static final transient List<String>	KNWOWN_EXTS_AUDIO_LIST		= Arrays.asList(_KNWOWN_EXTS_AUDIO);
	public static final transient List<String>	KNWOWN_EXTS_VIDEO_LIST		= Arrays.asList(_KNWOWN_EXTS_VIDEO);
	public static final transient List<String>	KNWOWN_EXTS_IMAGE_LIST		= Arrays.asList(_KNWOWN_EXTS_IMAGE);
	public static final transient List<String>	KNWOWN_EXTS_DOC_LIST			= Arrays.asList(_KNWOWN_EXTS_DOC);
	public static final transient List<String>	KNWOWN_EXTS_OFFICE_LIST		= Arrays.asList(_KNWOWN_EXTS_OFFICE);
	public static final transient List<String>	KNWOWN_EXTS_TXT_LIST			= Arrays.asList(_KNWOWN_EXTS_TXT);
	private static final transient List<String>	KNWOWN_EXTS_APP_LIST			= Arrays.asList(_KNWOWN_EXTS_APP);
	public static final transient List<String>	KNWOWN_EXTS_WEB_LIST			= Arrays.asList(_KNWOWN_EXTS_WEB);
	private static final transient List<String>	KNWOWN_EXTS_PDF_LIST			= Arrays.asList(_KNWOWN_EXTS_PDF);
	private static final transient List<String>	KNWOWN_EXTS_EPUB_LIST			= Arrays.asList(_KNWOWN_EXTS_EPUB);

	/**
	 * Inconnu means no table matched; Autres is produced only by getType, for a document with a
	 * non-empty URL that does not start with "http".
	 */
	public static enum DocType
	{
		Inconnu, Autres, Audio, Video, Image, Document, Texte, Application, Web, Pdf, Epub
	}

	private String	imageDocSize;		// dimension de l'image
	private int		duree;
	private String	extensionDoc;		// extension du document
	private String	urlDoc;
	private boolean	hiddenDoc;
	private String	extensionDocWork;	// extension du document après traitement, prioritaire sur extensionDoc
	private String	suffixDocWork;
	private String	imageDoc;
	private boolean	hasImageDoc;
	private int		typeDoc;
	private boolean	exportableDoc;
	private boolean	estManuel;
	/**
	 * Not written to the Parcel and transient for Java serialization, so after either round trip
	 * it is null.
	 */
	private transient String localFilePath;

	public DocumentVO()
	{
	}

	/**
	 * Used by CREATOR; all state comes from the Parcel through readFromParcel.
	 */
	public DocumentVO(Parcel in)
	{
		this.readFromParcel(in);
	}

	private int getDuree()
	{
		return duree;
	}

	private String getExtensionDocWork()
	{
		return extensionDocWork;
	}

	/**
	 * Classifies by file name only, with no URL case. Web is tested before Pdf and Epub, unlike in
	 * getType, but these tables share no entry, so the order does not change the result.
	 */
	public static DocType getTypeExternalDoc(File file)
	{
		// Keeps the text after the last dot: "notes.final.pdf" splits into three parts and "pdf"
		// becomes "PDF", giving Pdf. A name with no dot, such as "README", is kept whole and gives
		// Inconnu.
		String[] array = file.getName().split("\\.");
		String extension = array[array.length - 1];
		extension = extension.toUpperCase(Locale.getDefault());

		if (KNWOWN_EXTS_AUDIO_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Audio;
		}
		else if (KNWOWN_EXTS_IMAGE_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Image;
		}
		else if (KNWOWN_EXTS_VIDEO_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Video;
		}
		else if (KNWOWN_EXTS_DOC_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Document;
		}
		else if (KNWOWN_EXTS_TXT_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Texte;
		}
		else if (KNWOWN_EXTS_APP_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Application;
		}
		else if (KNWOWN_EXTS_WEB_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Web;
		}
		else if (KNWOWN_EXTS_PDF_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Pdf;
		}
		else if (KNWOWN_EXTS_EPUB_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Epub;
		}
		else
		{
			return DocType.Inconnu;
		}
	}

	private boolean isExportableDoc()
	{
		return exportableDoc;
	}

	private boolean isHiddenDoc()
	{
		return hiddenDoc;
	}

	private void setEstManuel(boolean estManuel)
	{
		this.estManuel = estManuel;
	}

	private void setExtensionDocWork(String extensionDocWork)
	{
		this.extensionDocWork = extensionDocWork;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Uses the effective extension from getExt. For example, "docx" becomes "DOCX", which is
	 * found, so the result is true; "odt" is a document but not an office file, so the result is
	 * false.
	 */
	public boolean documentIsOffice()
	{
		String extension = this.getExt();
		extension = extension.toUpperCase(Locale.getDefault());
		return !(KNWOWN_EXTS_OFFICE_LIST.indexOf(extension) ==  -1);
	}

	@Override
	public boolean equals(Object o)
	{
		// Two documents are equal when their ids compare equal with ==. A DocType argument is
		// compared against this document's computed type.
		if (o instanceof DocumentVO)
		{
			return ((DocumentVO)o).getId() == this.getId();
		}
		else if (o instanceof DocType)
		{
			return (o == this.getType());
		}
		else
			return super.equals(o);
	}

	public boolean getEstManuel()
	{
		return this.estManuel;
	}

	/**
	 * A work extension that is null or empty falls back to extensionDoc. For example, extensionDoc
	 * "docx" with extensionDocWork "pdf" gives "pdf", while with extensionDocWork "" it gives
	 * "docx".
	 */
	public String getExt()
	{
		String ext = this.extensionDoc;

		if (this.getExtensionDocWork() != null)
		{
			if (!this.getExtensionDocWork().equalsIgnoreCase(""))
			{
				ext = this.getExtensionDocWork();
			}
		}
		return ext;
	}
	/**
	 * The keyword takes priority over localFilePath. If localFilePath is set but the keyword is
	 * neither "localDoc" nor "productionTmp", localFilePath is returned. A local path is returned
	 * as stored, being already decoded; other paths are Uri-decoded, so "%20" becomes a space.
	 */
	public String getFilePath(Context context)
	{
		String filePathFinal = null;
		// Only a document with no local path and neither keyword takes the else branch and
		// resolves through Storage.getDocumentFilePath.
		if (localFilePath != null || this.getKeyWords().equalsIgnoreCase("localDoc") || this.getKeyWords().equalsIgnoreCase("productionTmp"))
		{
			if (this.getKeyWords().equalsIgnoreCase("localDoc"))
			{
				return getLocalFilePath();
			}
			else if (this.getKeyWords().equalsIgnoreCase("productionTmp"))
			{
				filePathFinal = Storage.getTmpDocumentFilePath(context, this);
			}
			else
			{
				return getLocalFilePath();
			}
		}
		else
		{
			filePathFinal = Storage.getDocumentFilePath(context, this);
		}

		return Uri.decode(filePathFinal);
	}

	public boolean getHasImageDoc()
	{
		return this.hasImageDoc;
	}

	public String getImageDoc()
	{
		return this.imageDoc;
	}
	
	public File getImageDocFile(Context context)
	{
		// Joins the image directory and the imageDoc name with a slash; the file is not checked
		// for existence.
		return new File(Storage.getImgDocDirPath(context) + "/" + getImageDoc());
	}

	public String getImageDocSize()
	{
		return this.imageDocSize;
	}

	public String getLocalFilePath()
	{
		return localFilePath;
	}

	public String getOriginalExt()
	{
		return this.extensionDoc;
	}
	public String getOriginalFilePath(Context context)
	{
		return Storage.getOriginalDocumentFilePath(context, this);
	}
	public String getSuffixDocWork()
	{
		return this.suffixDocWork;
	}

	/**
	 * Rebuilds a DocumentVO through the Parcel constructor, so the field order is set by
	 * readFromParcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
	{
		@Override
		public DocumentVO createFromParcel(Parcel in)
		{
			return new DocumentVO(in);
		}

		@Override
		public Object[] newArray(int size)
		{
			return null;
		}
	};

	public DocType getType()
	{
		String extension = this.getExt();
		extension = extension.toUpperCase(Locale.getDefault());

		if (KNWOWN_EXTS_AUDIO_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Audio;
		}
		else if (KNWOWN_EXTS_IMAGE_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Image;
		}
		else if (KNWOWN_EXTS_VIDEO_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Video;
		}
		else if (KNWOWN_EXTS_DOC_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Document;
		}
		else if (KNWOWN_EXTS_TXT_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Texte;
		}
		else if (KNWOWN_EXTS_APP_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Application;
		}
		else if (KNWOWN_EXTS_PDF_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Pdf;
		}
		else if (KNWOWN_EXTS_EPUB_LIST.indexOf(extension) !=  -1)
		{
			return DocType.Epub;
		}
		else if (KNWOWN_EXTS_WEB_LIST.indexOf(extension) !=  -1 || (urlDoc != null && !urlDoc.equalsIgnoreCase("")))
		{
			// extension web ou url au format http://... ==> Web, sinon ==> Autres
			if (KNWOWN_EXTS_WEB_LIST.indexOf(extension) !=  -1 || urlDoc.startsWith("http"))
				return DocType.Web;
			else
				return DocType.Autres;
		}
		else
		{
			return DocType.Inconnu;
		}
	}

	public int getTypeDoc()
	{
		return this.typeDoc;
	}

	public String getUrlDoc()
	{
		return this.urlDoc;
	}

	/**
	 * A file at getFilePath always counts as downloaded. Otherwise, an application is checked by
	 * package name, a document whose original extension is "url" stays available, and anything
	 * else is false.
	 */
	public boolean isDownloaded(Context _context)
	{
		boolean isDownloaded = true;
		// verification d'abord de la présence du fichier
		File f = new File(this.getFilePath(_context));
		if (!f.exists())
		{
			// si le document est une application on va tester si elle est installée.
			if (this.getType() == DocType.Application)
			{
				String appPkgName = null;
				final String appPkgNameFilePath = Storage.getAppPackageNameFilePath(_context, this);
				final File file = new File(appPkgNameFilePath);
				// A package name stored in a file next to the document takes priority over
				// getAppPackageName.
				if (file.exists())
				{
					appPkgName = Storage.getFileContent(file, AppData.getCurrentContext(), "UTF-8");
					
				}
				else
				{
					
					appPkgName = getAppPackageName();
					
				}
				
				// Without a package name the app cannot be looked up, so it counts as not
				// downloaded.
				if (appPkgName == null)
				{
					return false;
				}
				// An installed app counts as downloaded even without its file; otherwise the file
				// path is checked once more.
				isDownloaded = RessourcesUtils.appInstalledOrNot(appPkgName, _context) ? true : new File(this.getFilePath(_context)).exists();
			}
			// Sinon, une URL est considérée comme disponible.
			else if (!extensionDoc.equalsIgnoreCase("url"))
			{
				// This tests the original extensionDoc, not getExt, so a work extension does not
				// affect the "url" exception.
				isDownloaded = false;
			}
		}

		return isDownloaded;
	}

	/**
	 * Reads after the ContentVO fields, in exactly the order writeToParcel writes them. Booleans
	 * travel as bytes, where only 1 means true.
	 */
	@Override
	void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		this.setDuree(in.readInt());
		this.setExportableDoc(in.readByte() == 1);
		// This slot holds the original extension, which writeToParcel sends through
		// getOriginalExt.
		this.setExt(in.readString());
		this.setUrlDoc(in.readString());
		this.setHiddenDoc(in.readByte() == 1);
		this.setExtensionDocWork(in.readString());
		this.setSuffixDocWork(in.readString());
		this.setEstManuel(in.readByte() == 1);
		this.setImageDoc(in.readString());
		this.setImageDocSize(in.readString());
		this.setHasImageDoc(in.readByte() == 1);
		this.setTypeDoc(in.readInt());
	}

	public void setDuree(int duree)
	{
		this.duree = duree;
	}

	public void setExportableDoc(boolean exportableDoc)
	{
		this.exportableDoc = exportableDoc;
	}

	public void setExt(String ext)
	{
		this.extensionDoc = ext;
	}

	public void setHasImageDoc(boolean hasImageDoc)
	{
		this.hasImageDoc = hasImageDoc;
	}

	public void setHiddenDoc(boolean hideDoc)
	{
		this.hiddenDoc = hideDoc;
	}

	public void setImageDoc(String imageDoc)
	{
		this.imageDoc = imageDoc;
	}

	public void setImageDocSize(String imageDocSize)
	{
		this.imageDocSize = imageDocSize;
	}
	
	/**
	 * The path is stored decoded, so getFilePath returns it without decoding it again.
	 */
	public void setLocalFilePath(String localFilePath)
	{
		this.localFilePath = Uri.decode(localFilePath);
	}

	public void setSuffixDocWork(String suffixDocWork)
	{
		this.suffixDocWork = suffixDocWork;
	}

	public void setTypeDoc(int typeDoc)
	{
		this.typeDoc = typeDoc;
	}

	public void setUrlDoc(String urlDoc)
	{
		this.urlDoc = urlDoc;
	}

	@Override
	public String toString()
	{
		// Builds the id and the effective extension; for example, id 42 with work extension "pdf"
		// gives "42.pdf".
		return String.valueOf(this.getId()) + "." + this.getExt();
	}

	/**
	 * Field order here must match readFromParcel exactly. The slot read back by setExt carries
	 * the original extension, so both extensions survive a round trip.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// ContentVO fields go first, matching super.readFromParcel on the reading side.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.getDuree());
		dest.writeByte((byte)(this.isExportableDoc() ? 1 : 0));
		dest.writeString(this.getOriginalExt());
		dest.writeString(this.getUrlDoc());
		dest.writeByte((byte)(this.isHiddenDoc() ? 1 : 0));
		dest.writeString(this.getExtensionDocWork());
		dest.writeString(this.getSuffixDocWork());
		dest.writeByte((byte)(this.getEstManuel() ? 1 : 0));
		dest.writeString(this.getImageDoc());
		dest.writeString(this.getImageDocSize());
		dest.writeByte((byte)(this.getHasImageDoc() ? 1 : 0));
		// localFilePath is not written, so a document rebuilt from the Parcel has no local path.
		dest.writeInt(this.getTypeDoc());
	}
}
