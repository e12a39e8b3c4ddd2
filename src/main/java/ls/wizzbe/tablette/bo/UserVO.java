/*
 * Holds a user's identity, credentials and picture fields, and sorts that user's content into
 * category lists. setExercices splits one ExerciceList into exercises, documents, applications,
 * manuals and today lists, sorts them and rebuilds the running-app whitelist;
 * sortContentByDiscipline filters the static general list by the selected discipline and hands the
 * result to the connected user's setExercices. loadAllAppsOfDevice adds camera and gallery apps to
 * the applications list, so setExercices must have run first. loadMyMediatheque and loadNetwork
 * build sorted file lists from local storage and from an SMB share. The Parcel form carries the
 * scalar fields plus the exercices list, and the content lists are transient, so Java
 * serialization leaves them null.
 */
package ls.wizzbe.tablette.bo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jcifs.smb.SmbFile;

import ls.wizzbe.tablette.bo.enumObjects.ExerciceProtocolEnum;
import ls.wizzbe.tablette.bo.lists.ExerciceList;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.tasks.threads.CheckRunningAppThread;
import ls.wizzbe.tablette.utils.RessourcesUtils;
import ls.wizzbe.tablette.utils.samba.SmbFunction;

public class UserVO implements Parcelable, Serializable {

	// -- Constantes

	private static final long serialVersionUID = -5647198904125380384L;
	private static final String LOG_TAG = "UserVO";

	/**
	 * Rebuilds a user through the private Parcel constructor, which reads fields in the order
	 * writeToParcel wrote them.
	 */
	public static final Parcelable.Creator<UserVO> CREATOR = new Parcelable.Creator<UserVO>() {
		public UserVO createFromParcel(Parcel pc) {
			return new UserVO(pc);
		}

		public UserVO[] newArray(int size) {
			return null;
		}
	};

	// -- Attributs

	private Integer idUser;

	/**
	 * Not transient, so it is written by Java serialization, and it is also written to the Parcel.
	 */
	private String password;
	private String login;
	private String lastName;
	private String firstName;
	/**
	 * Also serves as the fallback returned by getDomaineServeur when no server domain is set.
	 */
	private String lienUnc;
	private String domaineServeur;

	private String pictureFile;
	private String pictureHash;
	private String pictureSize;

	/**
	 * Not set by the full constructor; it only arrives through setProfil or the Parcel.
	 */
	private String profil;

	/**
	 * Transient, so these are null after Java deserialization until loadMyMediatheque, loadNetwork
	 * or a setter fills them.
	 */
	private transient List<FileBrowserItemVO> mediatheque, network;

	// Listes des contenants de l'utilisateur
	private transient ExerciceList exercices, document, applications, manuels,
			today, originalApplicationsList;

	/**
	 * Shared by all instances; sortContentByDiscipline reads it, and it must be non-null there
	 * because both branches iterate it.
	 */
	private transient static ExerciceList generalExerciceList;

	/**
	 * Static, so one value is shared by every UserVO in the process.
	 */
	private transient static String smbPassword;

	// -- Listes

	private List<GroupVO> listGroupVOs;

	// -- Constructeurs

	public UserVO() {
		super();
	}

	// Deserializer
	private UserVO(Parcel pc) {

		readFromParcel(pc);
	}

	/**
	 * loginUnc and mdpUnc become the login and password; profil and all content lists stay null
	 * until set.
	 */
	public UserVO(Integer idUser, String lastName, String firstName,
			String loginUnc, String mdpUnc, String lienUnc,
			String domaineServeur, String pictureFile, String pictureSize,
			String pictureHash, List<GroupVO> listGroupVOs) {

		super();
		this.idUser = idUser;
		this.lastName = lastName;
		this.firstName = firstName;
		this.login = loginUnc;
		this.password = mdpUnc;
		this.lienUnc = lienUnc;
		this.domaineServeur = domaineServeur;
		this.pictureFile = pictureFile;
		this.pictureSize = pictureSize;
		this.pictureHash = pictureHash;

		this.listGroupVOs = listGroupVOs;
	}

	// -- Getters

	public static ExerciceList getGeneralExerciceList() {

		return generalExerciceList;
	}

	/**
	 * Sorts the installed-application list in place by display label, ignoring case; each
	 * comparison loads both labels again through the PackageManager.
	 */
	public static List<ApplicationInfo> getListTabApps(Context pContext) {

		final PackageManager lPm = pContext.getPackageManager();
		List<ApplicationInfo> lPackages = lPm
				.getInstalledApplications(PackageManager.GET_META_DATA);

		Collections.sort(lPackages, new Comparator<ApplicationInfo>() {
			@Override
			public int compare(ApplicationInfo pA, ApplicationInfo pB) {

				return pA.loadLabel(lPm).toString()
						.compareToIgnoreCase(pB.loadLabel(lPm).toString());
			}
		});

		return lPackages;
	}

	public static String getSmbPassword() {
		return smbPassword;
	}

	// -- Setters

	private void readFromParcel(Parcel pc) {
		// Each read must match the order in writeToParcel. domaineServeur and listGroupVOs are not
		// in the parcel, so a parceled copy has them null and getDomaineServeur returns lienUnc.
		setId(pc.readInt());
		setLastName(pc.readString());
		setFirstName(pc.readString());
		setUserLogin(pc.readString());
		setUserPassword(pc.readString());
		setLienUnc(pc.readString());
		// setExercices rebuilds every category list from this one list, so only exercices needs to
		// travel in the parcel.
		setExercices((ExerciceList) pc.readParcelable(ExerciceList.class
				.getClassLoader()));

		setPictureFile(pc.readString());
		setPictureSize(pc.readString());
		setPictureHash(pc.readString());
		setProfil(pc.readString());
	}

	private void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public static void setGeneralExerciceList(ExerciceList generalExerciceList) {

		UserVO.generalExerciceList = generalExerciceList;
	}

	private void setLastName(String lastName) {
		this.lastName = lastName;
	}

	private void setLienUnc(String lienUnc) {
		this.lienUnc = lienUnc;
	}

	public static void setSmbPassword(String smbPassword) {
		UserVO.smbPassword = smbPassword;
	}

	/**
	 * Needs a connected user from AppData. A null selected discipline, or one with id 0, means no
	 * filter; otherwise only exercises whose discipline id equals the selected id are kept, so
	 * with id 3 selected only discipline 3 content reaches the user's lists.
	 */
	public static void sortContentByDiscipline() {

		ExerciceList lExListTmp = new ExerciceList();

		if (DisciplineVO.getSelectedDiscipline() == null
				|| DisciplineVO.getSelectedDiscipline().getId() == 0) {

			AppData.getConnectedUserVo().setExercices(
					UserVO.getGeneralExerciceList());

		} else {

			for (ExerciceVO lExerciceVO : UserVO.getGeneralExerciceList()) {

				if (lExerciceVO.getDiscipline().getId() == DisciplineVO
						.getSelectedDiscipline().getId()) {
					lExListTmp.add(lExerciceVO);
				}
			}

			AppData.getConnectedUserVo().setExercices(lExListTmp);
		}
	}

	// -- Interfaces

	// Serializer
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel pc, int flags) {

		pc.writeInt(getId());
		pc.writeString(getLastName());
		pc.writeString(getFirstName());
		pc.writeString(getUserLogin());
		pc.writeString(getUserPassword());
		pc.writeString(getLienUnc());

		if (getExercices() instanceof ExerciceList) {

			pc.writeParcelable(getExercices(), flags);

		} else {

			pc.writeParcelable(new ExerciceList(getExercices()), flags);
		}

		pc.writeString(getPictureFile());
		pc.writeString(getPictureSize());
		pc.writeString(getPictureHash());
		pc.writeString(getProfil());
	}

	// Comparison
	@Override
	public boolean equals(Object pObj) {
		// Two users are equal when the id check passes. Failing that, they are equal only when
		// login and password both match ignoring case; a null login or password matches nothing.
		if (pObj instanceof UserVO) {
			// Objects.equals treats two null ids as equal, so two users without ids compare equal.
			if (!java.util.Objects.equals(((UserVO) pObj).getId(), getId())) {
				if (((UserVO) pObj).getUserLogin() != null && ((UserVO) pObj).getUserLogin().equalsIgnoreCase(
						getUserLogin())) {
					if (((UserVO) pObj).getUserPassword() != null && ((UserVO) pObj).getUserPassword()
							.equalsIgnoreCase(getUserPassword())) {
						return true;
					}

				}
				return false;
			} else {
				return true;
			}

		}

		// A non-UserVO argument falls back to identity comparison, which is false because it
		// cannot be this object.
		return super.equals(pObj);
	}

	public ExerciceList getApplications() {
		return applications;
	}

	public ExerciceList getDocuments() {
		return document;
	}

	/**
	 * Falls back to lienUnc when no domain was set, which is also the case after a Parcel round
	 * trip.
	 */
	public String getDomaineServeur() {

		if (domaineServeur != null) {

			return domaineServeur;

		} else {

			return lienUnc;
		}
	}

	public ExerciceList getExercices() {
		return exercices;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public Integer getId() {
		return this.idUser;
	}

	public String getLastName() {
		return this.lastName;
	}

	public String getLienUnc() {
		return this.lienUnc;
	}

	public List<GroupVO> getListGroupVOs() {
		return this.listGroupVOs;
	}

	public ExerciceList getManuels() {
		return manuels;
	}

	public List<FileBrowserItemVO> getMediatheque() {
		return mediatheque;
	}

	public List<FileBrowserItemVO> getNetwork() {

		return network;
	}

	public ExerciceList getOriginalApplicationsList() {
		return originalApplicationsList;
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

	public String getProfil() {
		return profil;
	}

	public ExerciceList getToday() {
		return today;
	}

	public String getUserLogin() {
		return this.login;
	}

	public String getUserPassword() {

		return this.password;
	}

	// -- Autres méthodes

	public boolean isNetworkFilesNotSend() {

		// Scans the whole list and returns true if at least one item reports a false send state;
		// an empty list gives false. network must have been set first, by loadNetwork or
		// setNetwork.
		boolean lNetworkFileNotSend = false;

		for (FileBrowserItemVO lNetworkItem : network) {
			lNetworkFileNotSend = !lNetworkItem.isFileNetworkSendState()
					? true
					: lNetworkFileNotSend;
		}

		return lNetworkFileNotSend;
	}

	/**
	 * Adds launchable camera and gallery apps to applications, which must already exist, so
	 * setExercices has to run before this.
	 */
	public void loadAllAppsOfDevice(Context pContext) {

		// Charger les apps installées sur le device
		final PackageManager pm = pContext.getPackageManager();
		List<PackageInfo> packages = pContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_META_DATA);
		for (PackageInfo packageInfo : packages) {

			// Packages without a launch intent cannot be opened from the app list, so they are
			// skipped.
			if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null) {

				// contains is case-sensitive, so the GoogleCamera check catches a package that the
				// lowercase "camera" check misses.
				if (!packageInfo.packageName.contains("ls.wizzbe.tablette")
						&& (packageInfo.packageName.contains("camera")
								|| packageInfo.packageName
										.contains("android.gallery3d") || packageInfo.packageName
									.contains("com.google.android.GoogleCamera"))) {

					Log.d("LOAD_APP_USERSPACE", "Installed package :"
							+ packageInfo.applicationInfo.packageName);
					Log.d("LOAD_APP_USERSPACE", "Source dir : "
							+ packageInfo.applicationInfo.sourceDir);

					// Remplir les objets vers la liste et récupérer le nom
					// commercial
					List<DocumentVO> lListDocuments = new ArrayList<DocumentVO>();

					DocumentVO lFileApp = new DocumentVO();
					// Points the local document at the APK file in the package's source directory.
					lFileApp.setLocalFilePath(packageInfo.applicationInfo.sourceDir);

					if (packageInfo.packageName.contains("camera")
							|| packageInfo.packageName
									.contains("android.gallery3d")
							|| packageInfo.packageName
									.contains("com.google.android.GoogleCamera")) {

						lFileApp.setLib("Appareil photo");
					} else {

						lFileApp.setLib(packageInfo.applicationInfo.name);
					}

					lFileApp.setKeyWords("localDoc");
					lFileApp.setExt("apk");
					lFileApp.setId(-1);

					ExerciceVO lExerciceLocal = new ExerciceVO();
					lExerciceLocal.setId(-1);
					lExerciceLocal.setKeyWords("localDoc");
					lExerciceLocal.setDocuments(lListDocuments);
					lExerciceLocal.setLib(lFileApp.getLib());
					lExerciceLocal.setExtDoc(lFileApp.getExt());
					// The package name is what the whitelist and the duplicate check below rely
					// on.
					lExerciceLocal.setAppPackageName(packageInfo.applicationInfo.packageName);

					// Ajout de l'application système à la whitelist
					CheckRunningAppThread.addAllowedApp(lExerciceLocal
							.getAppPackageName());

					// The exercise already holds this list by reference, so adding the document
					// now still makes it visible through the exercise.
					lListDocuments.add(lFileApp);

					// Rechercher si une application de même nom est déjà
					// présente dans la liste
					boolean lAlreadyInList = false;
					// Every matched package is whitelisted above, even when the duplicate check
					// keeps it out of the list.
					Iterator<ExerciceVO> lIterator = applications.iterator();
					while (lIterator.hasNext()) {

						ExerciceVO lExistingApp = lIterator.next();

						// An existing entry with a null label also sets lAlreadyInList, so any
						// such entry keeps the new app out.
						if (lExistingApp.getLib() == null
								|| !lExistingApp.getLib().equalsIgnoreCase(
										lExerciceLocal.getLib())) {

							if (lExistingApp.getLib() == null) {
								lAlreadyInList = true;
							}
							continue;
						}

						// Cas ou les noms des applications sont les mêmes
						if (lExistingApp.getAppPackageName().equalsIgnoreCase(
								"com.sec.android.gallery3d")
								&& lExerciceLocal.getAppPackageName()
										.equalsIgnoreCase(
												"com.sec.android.app.camera")) {

							// SUPPRESSION DE LA GALLERY
							applications.remove(lExistingApp);
							// Stopping right after remove keeps the iterator from being used on
							// the modified list; lAlreadyInList stays false, so the camera
							// replaces the gallery. For example, a gallery3d entry labelled
							// "Appareil photo" is dropped when the Samsung camera arrives with the
							// same label.
							break;
						}

						// Same label and not the gallery-to-camera case, so the new app is treated
						// as a duplicate.
						lAlreadyInList = true;
					}

					if (!lAlreadyInList) {
						applications.add(lExerciceLocal);
					}
				}
			}
		}
	}

	/**
	 * Replaces the media list. It keeps folders and files whose name contains a '.' after the
	 * first character, and skips the folder named after this app's package.
	 */
	public void loadMyMediatheque(String pRootPath) {

		// The old list is replaced before loading starts, so a failure below leaves a partial or
		// empty list.
		mediatheque = new ArrayList<FileBrowserItemVO>();

		List<File> lMediathequeFiles = Storage.getMyMediathequeContent(pRootPath);

		// Conversion des fichiers en FileBrowserItemVO
		for (File lFileMediatheque : lMediathequeFiles) {

			// Ne garder que les dossiers et les fichiers ayant une extension
			if (lFileMediatheque.getName().lastIndexOf('.') > 0
					|| lFileMediatheque.isDirectory()) {

				// Exclusion du dossier portant le nom du package de
				// l'application
				if (!lFileMediatheque.getName().equalsIgnoreCase(
						AppData.getCurrentContext().getPackageName())) {

					mediatheque
							.add(FileBrowserItemVO
									.serializeLocalFileToFileBrowserItemVO(lFileMediatheque));
				}
			}
		}

		// Trier le tableau par ordre alphabétique
		Collections.sort(mediatheque, new Comparator<FileBrowserItemVO>() {
			@Override
			public int compare(FileBrowserItemVO pVO1, FileBrowserItemVO pVO2) {
				return pVO1.getName().compareToIgnoreCase(pVO2.getName());
			}
		});

		// Placer les dossiers en premier
		Collections.sort(mediatheque, new Comparator<FileBrowserItemVO>() {
			@Override
			public int compare(FileBrowserItemVO pVO1, FileBrowserItemVO pVO2) {
				// Runs after the alphabetical sort; Collections.sort is stable, so names stay
				// alphabetical inside the folder group and inside the file group.
				return RessourcesUtils.compareBoolean(!pVO1.fileIsDirectory(),
						!pVO2.fileIsDirectory());
			}
		});
	}

	/**
	 * Charger le contenu par défaut du network à la connexion de l'utilisateur
	 * 
	 * @param pSmbRootPath
	 * @param pSmbFunction
	 * @param pContext
	 * @throws Exception
	 */
	public void loadNetwork(String pSmbRootPath, SmbFunction pSmbFunction,
			Context pContext) throws Exception {

		// Replaced up front, so if getList or a later call throws, the previous network list is
		// already gone.
		network = new ArrayList<FileBrowserItemVO>();

		// Lire les fichiers depuis les fichiers du serveur
		Iterable<SmbFile> lArrFiles = pSmbFunction.getList(pSmbRootPath);

		// Local base directory that mirrors the share; each SMB item maps to a path under it.
		String PATH_USER_NETWORK = Storage
				.getPersonnalStockNetworkDirSavePath(pContext, pSmbFunction);

		// Construction des items du network en local
		for (SmbFile lFile : lArrFiles) {

			// Hidden SMB entries are left out of the list entirely.
			if (!lFile.isHidden()) {

				// On enlève le nom du host pour connaitre le chemin
				String lSmbRelativePathSlugifed = lFile.getPath()
						.replace("smb://", "")
						.replace(pSmbFunction.getPureSmbAddress(), "");

				// Fichier Local correspondant au fichier SMB courant
				File lLocalFile = new File(PATH_USER_NETWORK
						+ lSmbRelativePathSlugifed);

				List<DocumentVO> lListDocuments = new ArrayList<DocumentVO>();

				DocumentVO lFileApp = new DocumentVO();
				lFileApp.setLocalFilePath(lLocalFile.getAbsolutePath());
				// jcifs gives directory names a trailing slash, so removing "/" turns "docs/" into
				// "docs".
				lFileApp.setLib(lFile.getName().replace("/", ""));
				lFileApp.setKeyWords("localDoc");

				String lLocalFileExtension = "";
				// Takes the text after the last dot: "a.b.pdf" gives "pdf", while ".x" (dot at
				// index 0) and "readme" (no dot) give an empty extension.
				int i = lFileApp.getLib().lastIndexOf('.');
				if (i > 0) {
					lLocalFileExtension = lFileApp.getLib().substring(i + 1);
				}

				lFileApp.setExt(lLocalFileExtension);

				FileBrowserItemVO lFileItem = new FileBrowserItemVO();
				lFileItem.setKeyWords("localDoc");
				lFileItem.setDocuments(lListDocuments);
				lFileItem.setLib(lFileApp.getLib());
				lFileItem.setExtDoc(lFileApp.getExt());
				lFileItem.setProtocol(ExerciceProtocolEnum.OUT);
				lFileItem.setIsDocument(1);
				lFileItem.setIsNetworkContent(true);

				// Added after setDocuments, but the item holds the same list instance, so the
				// document is included.
				lListDocuments.add(lFileApp);

				lFileItem.setLocalPath(lLocalFile.getAbsolutePath());
				lFileItem.setSmbPath(lFile.getPath());

				// Unlike lib, the name keeps any trailing slash, and the alphabetical sort below
				// uses this name.
				lFileItem.setName(lFile.getName());
				lFileItem.setSmbFile(lFile);

				// Si c'est un dossier
				if (lFile.isDirectory()) {

					// Si jamais le dossier n'existe pas en local...
					if (!lLocalFile.exists()) {

						// Le créer
						if (!lLocalFile.mkdirs()) {

							Log.e(LOG_TAG,
									"loadNetwork : localFile.mkdirs() ERROR");
						}
					}

				}

				// Ajouter le nouvel item
				network.add(lFileItem);
			}
		}

		// Trier le tableau par ordre alphabétique
		Collections.sort(network, new Comparator<FileBrowserItemVO>() {
			@Override
			public int compare(FileBrowserItemVO pVO1, FileBrowserItemVO pVO2) {
				return pVO1.getName().compareToIgnoreCase(pVO2.getName());
			}
		});

		// Placer les dossiers en premier
		Collections.sort(network, new Comparator<FileBrowserItemVO>() {
			@Override
			public int compare(FileBrowserItemVO pVO1, FileBrowserItemVO pVO2) {
				// Same stable two-pass ordering as the media list: alphabetical first, then
				// folders ahead of files.
				return RessourcesUtils.compareBoolean(
						!pVO1.fileIsDirectory(), !pVO2.fileIsDirectory());
			}
		});
	}

	public void setApplications(ExerciceList applications) {
		this.applications = applications;
	}

	public void setDomaineServeur(String domaineServeur) {
		this.domaineServeur = domaineServeur;
	}

	@SuppressLint("DefaultLocale")
	public void setExercices(ExerciceList pExercices) {

		// All six lists are replaced, so anything set earlier with setApplications, setManuels or
		// setToday is discarded.
		this.exercices = new ExerciceList();
		this.document = new ExerciceList();
		this.applications = new ExerciceList();
		this.today = new ExerciceList();
		this.manuels = new ExerciceList();
		this.originalApplicationsList = new ExerciceList();

		// On sépare les différents contenus de l'exercice pour les ranger
		// dans les listes propres

		for (ExerciceVO lExerciceVO : pExercices) {

			// An item is kept if either can-add flag is set, or if it is neither diffused nor for
			// today. For example, isDiff true with both can-add flags false is skipped.
			if ((lExerciceVO.isDiffCanAdd() || (lExerciceVO.isTodayCanAdd()))
					|| (((!lExerciceVO.isDiff()) && (!lExerciceVO.isToday())))) {

				// Contenu sans protocole : application, manuel ou document
				if (lExerciceVO.getProtocol() == null) {

					// On range les documents, manuels, applications dans
					// les bonnes listes

					if (lExerciceVO.getDocuments().get(0).getOriginalExt()
							.toLowerCase().equals("apk")
							&& !lExerciceVO.getDocuments().get(0)
									.getEstManuel()) {
						// Application

						this.applications.add(lExerciceVO);

						// Conserver la liste originale des applications
						this.originalApplicationsList.add(lExerciceVO);

						// An item can sit in its category list and in today at once, but it joins
						// today only when isTodayCanAdd is true.
						if (lExerciceVO.isToday()) {

							if (lExerciceVO.isTodayCanAdd()) {

								this.today.add(lExerciceVO);
							}
						}

					} else if (lExerciceVO.getDocuments().get(0).getEstManuel()) {

						// Manuel
						this.manuels.add(lExerciceVO);

						if (lExerciceVO.isToday()) {

							if (lExerciceVO.isTodayCanAdd()) {

								this.today.add(lExerciceVO);
							}
						}

					} else {

						if (lExerciceVO.isToday()) {

							if (lExerciceVO.isTodayCanAdd()) {

								this.today.add(lExerciceVO);
							}

							// Documents for today stay in the document list whether or not they
							// are added to today.
							this.document.add(lExerciceVO);

						} else {

							this.document.add(lExerciceVO);
						}
					}

				} else {

					// Items with a protocol are exercises; they follow the same today rule and
					// always land in exercices.
					if (lExerciceVO.isToday()) {

						if (lExerciceVO.isTodayCanAdd()) {

							this.today.add(lExerciceVO);
						}

						this.exercices.add(lExerciceVO);

					} else {

						this.exercices.add(lExerciceVO);
					}
				}
			}
		}

		// Trier par titre
		this.applications = ExerciceList
				.sortExerciceContent(this.applications);
		this.manuels = ExerciceList.sortExerciceContent(this.manuels);
		this.document = ExerciceList.sortExerciceContent(this.document);
		this.exercices = ExerciceList.sortExerciceContent(this.exercices);

		// Trier par date de diffusion
		this.applications = ExerciceList
				.sortExerciceByDateDiff(this.applications);
		this.manuels = ExerciceList.sortExerciceByDateDiff(this.manuels);
		this.document = ExerciceList.sortExerciceByDateDiff(this.document);
		this.exercices = ExerciceList.sortExerciceByDateDiff(this.exercices);

		this.today = ExerciceList.sortExerciceByDateToday(this.today);

		// Construction de la whitelist
		CheckRunningAppThread.buildAppsWhiteList();
	}

	public void setId(Integer id) {
		this.idUser = id;
	}

	public void setListGroupVOs(List<GroupVO> listGroupVOs) {
		this.listGroupVOs = listGroupVOs;
	}

	public void setManuels(ExerciceList manuels) {
		this.manuels = manuels;
	}

	public void setMediatheque(List<FileBrowserItemVO> pMediatheque) {
		this.mediatheque = pMediatheque;
	}

	public void setNetwork(List<FileBrowserItemVO> network) {
		this.network = network;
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

	public void setProfil(String profil) {
		this.profil = profil;
	}

	public void setToday(ExerciceList today) {
		this.today = today;
	}

	public void setUserLogin(String login) {
		this.login = login;
	}

	public void setUserPassword(String password) {
		this.password = password;
	}

	@Override
	public String toString() {
		// A null name part prints as "null".
		return (getLastName() + " " + getFirstName());
	}
}
