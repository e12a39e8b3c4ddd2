package ls.wizzbe.tablette.utils.samba;

import android.app.Activity;
import android.util.Log;

import java.io.File;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.LinkedList;

import jcifs.UniAddress;
import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbSession;

import ls.wizzbe.tablette.bo.FileBrowserItemVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.UserVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.dialogActivity.NetworkSendActivity;
import ls.wizzbe.tablette.utils.MessageDispatcher;

/**
 * Process-wide holder for the SMB address, the resolved server and the NTLM credentials. Every
 * SmbFile built here uses the current authentication.
 */
public class SmbFunction {

	private static SmbFunction INSTANCE = null;
	private String smbAddress;
	private UniAddress domain;
	private NtlmPasswordAuthentication authentication;

	private SmbFunction() { }
	private SmbFunction(String smbAddress) {
		this.smbAddress = smbAddress;
	}

	/**
	 * Cette méthode permet de savoir si le filer est activé (mais également si les idn de connexion ne
	 * sont pas bon).
	 * @param context ,
	 * 				Le contexte d'application.
	 * @return Un entier indiquant si le filer est connecté (1), si ça a échoué (0).
	 * 							Si le dossier réseau local n'existe pas (-1)
	 */
	public static int checkNetWorkUniversAvailability(final Activity context) {
		// Stays 0 unless a branch below sets it; an exception in login also leaves 0.
		int v = 0;

		// Exact class comparison, so subclasses of NetworkSendActivity get no loading dialog.
		if(context.getClass() == NetworkSendActivity.class) {
			context.runOnUiThread(() -> MessageDispatcher.showSambaLoadingInProgress(context));
		}

		UserVO connectedUser = AppData.getConnectedUserVo();
		// The address is refreshed from the connected user before any branch, because login
		// derives the host from it.
		getInstance().setSmbAddress(connectedUser.getLienUnc());

		// C'est sur le serveur Wizzbe
		if(ServerVO.getInstance().isOnWizzbeServeur()){
			if(connectedUser.getLienUnc() == null || connectedUser.getLienUnc().equalsIgnoreCase("")) {
				v = 0;
			} else {
				try {
					v = getInstance().login(connectedUser.getUserLogin(), connectedUser.getDomaineServeur(), false)?1:0;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// C'est sur un serveur custom
		else {
			// Custom server: 1 if the local network folder holds at least one entry, 0 if it is
			// empty, -1 if it does not exist.
			String networkUniversPath = Storage.getPersonnalStockNetworkDirSavePath(context, getInstance());
			File uniDir = new File(networkUniversPath);
			if (uniDir.exists()) {
				if (uniDir.list() != null && uniDir.list().length != 0) {
					v = 1;
				}
			} else {
				v = -1;
			}
		}

		if(context.getClass() == NetworkSendActivity.class) {
			context.runOnUiThread(() -> MessageDispatcher.dismissSambaLoadingInProgress(context));
		}

		return v;
	}

	private UniAddress getDomain() {
		return domain;
	}
	public static synchronized SmbFunction getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SmbFunction();
			// Configuration de jcifs
			System.setProperty("jcifs.resolveOrder", "DNS");
			System.setProperty("jcifs.smb.client.rcv_buf_size", "60416");
			System.setProperty("jcifs.smb.client.snd_buf_size", "60416");
		}
		return INSTANCE;
	}

	/**
	 * Cette méthode permet de retourner le bon nom de fichier à copier dans le disque interne de la tablette.
	 * Il test sir le fichier existe ou pas et ajout au nom un numéro entre parenthèse pour alléger le conflit
	 * entre les nom de fichiers.
	 * @param fileBrowserItemVO,
	 *              Le fichier à copier.
	 * @return Le nouveau nom du fichier courant valide pour le stockage local.
	 */
	public static File getLastFileCopyLocal(FileBrowserItemVO fileBrowserItemVO) {
		File returnedFile = null;
		String path = fileBrowserItemVO.getLocalPath();
		// "/a/doc.pdf" gives candidates "/a/doc(1).pdf" through "/a/doc(49).pdf"; a name without
		// a dot gets the number at its end.
		int i = path.lastIndexOf(".");
		if(i <= path.lastIndexOf("/")) {
			i = path.length();
		}
		String tmpPath = path.substring(0,i);
		String tmpExtension = path.substring(i, path.length());
		for(int cpt = 1; cpt < 50; cpt++) {
			String newName = tmpPath +"(" + cpt + ")" + tmpExtension;
			try {
				returnedFile = new File(newName);
				if (!returnedFile.exists()) {
					return  returnedFile;
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		// If all 49 names are taken, null is returned and no copy is made.
		return null;
	}

	public boolean checkDirectory(String path) throws Exception {
		if (!isExist(path)) {
			System.out.println(path + " not exist");
			return false;
		}
		if (!isDir(path)) {
			System.out.println(path + " not a directory");
			return false;
		}
		return true;
	}

	public void createDir(String ip) throws Exception {
		SmbFile sf = new SmbFile(ip, authentication);
		sf.mkdir();
	}

	public void delete(SmbFile fileToDelete, Activity activity) {
		try {
			// Entries whose name contains "Thumbs" are kept, together with everything under them.
			if (fileToDelete.exists() && !fileToDelete.getName().contains("Thumbs")) {
				if (fileToDelete.isDirectory()) {
					SmbFile[] files = fileToDelete.listFiles();
					// Children are removed first. Each recursive call catches its own errors, so
					// one failure shows the message and the other entries are still processed.
					for (SmbFile smbFile : files) {
						delete(smbFile, activity);
					}
				}
				if (!fileToDelete.isDirectory()) {
					fileToDelete.getOutputStream().close();
				}
				fileToDelete.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			MessageDispatcher.showNetworUniversDeleteFailed(activity);
		}
	}
	public NtlmPasswordAuthentication getAuthentication() {
		return authentication;
	}
	public String getFileName(String sourceFile) throws Exception {
		SmbFile smbFile = new SmbFile(sourceFile,authentication);
		return smbFile.getName();
	}
	/**
	 * <p> Cette méthode permet de retourner une liste de fichiers SMB (Samba).
	 * Pour retourner une liste classique il faudra la moulinée.</p>
	 * @param adresseDeBase ,
	 * 				L'adresse du dossier où l'on va aller récupérer la liste de files.
	 * @return La liste de files SMB.
	 * @throws Exception
	 */
	public LinkedList<SmbFile> getList(String adresseDeBase) throws Exception{
		Log.e("SMB_FUNCTION","getListSMB  : " + adresseDeBase);
		LinkedList<SmbFile> list = new LinkedList<>();
		String sharePath = getPureSmbSharePath(adresseDeBase);

		System.out.println(getPureSmbSharePath(adresseDeBase));
		SmbFile smbFile = new SmbFile(sharePath, authentication);
		Collections.addAll(list, smbFile.listFiles());
		return list;
	}

	/**
	 * <p>Cette méthode renvoie l'adresse Smb sous forme d'un String
	 * avec tous les "\" remplacés par un "/"
	 * @return L'adresse Smb nettoyée.
	 */
	public String getPureSmbAddress() {
		String returnedPath = smbAddress;
		// Only one character is taken, so a leading "\" or "/" removes the first two characters:
		// "\\srv\share\dir" becomes "srv/share/dir".
		String firstCaracter = smbAddress.substring(0,1);
		if(firstCaracter.equalsIgnoreCase("//") || firstCaracter.equalsIgnoreCase("\\") || firstCaracter.equalsIgnoreCase("/")) {
			returnedPath = smbAddress.substring(2, smbAddress.length());
		}
		if(returnedPath.contains("\\")) {
			char[] s = returnedPath.toCharArray();
			returnedPath = "";
			for(char c : s) {
				if(c == '\\') {
					returnedPath += "/";
				}
				else {
					returnedPath += c;
				}
			}
		}
		return returnedPath;
	}
	public String getPureSmbConnectionAddress() {
		String returnedPath = smbAddress;
		String firstCaracter = smbAddress.substring(0,1);
		if(firstCaracter.equalsIgnoreCase("//") || firstCaracter.equalsIgnoreCase("\\") || firstCaracter.equalsIgnoreCase("/")) {
			returnedPath = smbAddress.substring(2, smbAddress.length());
		}

		// Keeps only the host: "\\srv\share" gives "srv". A path with no separator is returned
		// whole.
		int index = returnedPath.indexOf("\\");
		if(index == -1) {
			index = returnedPath.indexOf("/");
		}
		if(index != -1 && index != 0) {
			returnedPath = returnedPath.substring(0, index);
		}

		return returnedPath;
	}
	public String getPureSmbSharePath(String path) {
		String returnedPath = path;
		String firstCaracter = path.substring(0,1);
		if(firstCaracter.equalsIgnoreCase("//") || firstCaracter.equalsIgnoreCase("\\") || firstCaracter.equalsIgnoreCase("/")) {
			returnedPath = path.substring(2, path.length());
		}
		if(returnedPath.contains("\\")) {
			char[] s = returnedPath.toCharArray();
			returnedPath = "";
			for(char c : s) {
				if(c == '\\') {
					returnedPath += "/";
				}
				else {
					returnedPath += c;
				}
			}
		}
		if(!returnedPath.contains("smb://")) {
			returnedPath = "smb://" + returnedPath;
		}
		String lastCaracter = returnedPath.substring(returnedPath.length()-1, returnedPath.length());
		if(!lastCaracter.equalsIgnoreCase("/")) {
			returnedPath += "/";
		}

		Log.d("SMB_SHARE_ADDRESS",returnedPath);
		return returnedPath;
	}
	public String getSmbAddress() {
		return smbAddress;
	}

	public boolean login(String userName, String domain, boolean doAgainWithoutPassword) {
		Log.e("SMB_FUNCTION","login with : " + userName + " @ " + domain);
		String password = null;
		boolean returnedBoolean;
		try {

			// The stored password is used on the first try only. A retry passes
			// doAgainWithoutPassword and runs without it.
			if (UserVO.getSmbPassword() != null) {
				if (!doAgainWithoutPassword) {
					password = UserVO.getSmbPassword();
				} else {
					password = null;
				}
			} else {
				password = null;
			}
			// The server is resolved from the host part of smbAddress, so setSmbAddress must have
			// been called first.
			setDomain(UniAddress.getByName(getPureSmbConnectionAddress()));
			setAuthentication(new NtlmPasswordAuthentication(domain, userName, password));
			SmbSession.logon(getDomain(),authentication);
			returnedBoolean = true;
		} catch (UnknownHostException | SmbException e) {
			// One retry with no user name and no password. That call has a null password, so a
			// second failure returns false instead of recursing again.
			if(userName != null && password != null) {
				returnedBoolean = login(null,domain,true);
			}
			else {
				e.printStackTrace();
				returnedBoolean = false;
			}
		}
		return returnedBoolean;
	}

	private boolean isDir(String dir) throws Exception {
		return new SmbFile(dir, authentication).isDirectory();
	}

	private boolean isExist(String path) throws Exception {
		return new SmbFile(path, authentication).exists();
	}
	private void setAuthentication(NtlmPasswordAuthentication authentication) {
		this.authentication = authentication;
	}
	private void setDomain(UniAddress domain) {
		this.domain = domain;
	}

	/**
	 * Replaces the singleton without the jcifs property setup done in getInstance.
	 */
	public static synchronized void setInstance(SmbFunction instance) {
		SmbFunction.INSTANCE = instance;
	}

	public void setSmbAddress(String smbAddress) {
		this.smbAddress = smbAddress;
	}
	public long size(String sourceFile) throws Exception {
		SmbFile smbFile = new SmbFile(sourceFile, authentication);
		return smbFile.length();
	}
}
