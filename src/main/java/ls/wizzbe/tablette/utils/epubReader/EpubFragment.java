package ls.wizzbe.tablette.utils.epubReader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.sf.jazzlib.ZipFile;
import nl.siegmann.epublib.epub.EpubReader;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Reads the EPUB document of the selected exercise chapter by chapter (see BookView).
 */
public class EpubFragment extends Fragment {

	// The reader last opened; each screen that shows an EPUB replaces it.
	private static EpubFragment instance;

	private BookView bookView;

	public static EpubFragment getInstance() {
		return instance;
	}

	public static void setInstance(EpubFragment fragment) {
		instance = fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_epubreader, container, false);

		bookView = (BookView) view.findViewById(R.id.exercice_epub_book);

		ZipFile epubFile = null;
		try {
			// The EPUB of the selected exercise, already decrypted when the content was launched.
			// Its chapters are read from the file when they are shown.
			DocumentVO epubDoc = AppData.getSelectedExercice().getDocument(DocumentVO.DocType.Epub);
			epubFile = new ZipFile(epubDoc.getFilePath(getActivity()));
			bookView.setBook(new EpubReader().readEpubLazy(epubFile, "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Gui, getActivity(), e);
		} finally {
			if (epubFile != null) {
				try {
					epubFile.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (AppData.getExerciceActivity() != null) {
			AppData.getExerciceActivity().setBackBtDisable(false);
		}

		return view;
	}
}
