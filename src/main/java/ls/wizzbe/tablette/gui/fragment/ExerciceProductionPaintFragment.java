/*
 * Runs the drawing toolbar of a paint exercise production. Its buttons either act on the zoom view
 * held by the AppData paint container or call on the ExerciceActivity. onCreateView stores the
 * selected exercise and a new ProductionVO in static fields. The nested static savePaintProd task
 * reads those same fields. When the fragment is destroyed, it resets the zoom and saves the
 * drawing if there is one. It then sends the production for the same exercise on a separate
 * thread.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.File;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.ExerciceVO;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.activity.ExerciceActivity;
import ls.wizzbe.tablette.tasks.senders.SendProductionTask;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.MessageDispatcher;

public class ExerciceProductionPaintFragment extends Fragment {

	/**
	 * These three fields are static so that the static savePaintProd task and sendProductionVO can
	 * use them. Each attach or view creation overwrites them, so the most recently created
	 * fragment's values are the ones in use.
	 */
	private static ExerciceActivity exerciceActivity;
	private static ProductionVO drawProductionVO;
	private static ExerciceVO currentExo;

	/**
	 * Set by onOpacityClick, which switches the stroke alpha between 255 when off and 127 when on,
	 * 127/255 being about half.
	 */
	private boolean opacityActivated = false;
	/**
	 * Holds the fixed state last sent to the zoom view. It starts true, so the first move click
	 * sends setImageIsFixe(false) and shows the selected icon.
	 */
	private boolean imgFix = true;

	private ImageButton btnSend;
	private ImageButton btnMove;
	private ImageButton btnClear;
	private ImageButton btnUndo;
	private ImageButton btnPen;
	private ImageButton btnColor;
	private ImageButton btnPaletteColor;
	private ImageButton btnOpacity;
	private ImageButton btnErase;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the cast fails, the error is displayed and the static field keeps whatever value
			// it held before.
			exerciceActivity = (ExerciceActivity) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.ClassCastException, PlaceLogEnum.Gui, activity, e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.view_exercice_production_paint, container, false);

		btnSend = (ImageButton) view.findViewById(R.id.exercice_production_btn_send);
		btnSend.setOnClickListener(v -> onSendClick(v));

		btnMove = (ImageButton) view.findViewById(R.id.exercice_btn_move_image);
		btnMove.setOnClickListener(v -> onMoveClick(v));

		btnClear = (ImageButton) view.findViewById(R.id.exercice_btn_clear);
		btnClear.setOnClickListener(v -> onDeleteClick(v));

		btnUndo = (ImageButton) view.findViewById(R.id.exercice_btn_undo);
		btnUndo.setOnClickListener(v -> onUndoClick(v));

		btnPen = (ImageButton) view.findViewById(R.id.exercice_btn_pen);
		btnPen.setOnClickListener(v -> onPenClick(v));

		btnColor = (ImageButton) view.findViewById(R.id.exercice_btn_color_palette);
		// This swatch button is handed to the activity on every color click, together with the
		// color grid.
		btnPaletteColor = (ImageButton) view.findViewById(R.id.exercice_btn_color_selector);
		btnPaletteColor.setBackgroundColor(Color.parseColor("#0000FF")); // Par
																			// defaut
																			// la
																			// couleur
																			// utilisé
																			// est
																			// le
																			// bleu
		btnColor.setOnClickListener(v -> onColorClick(v));

		btnOpacity = (ImageButton) view.findViewById(R.id.exercice_btn_opacity);
		btnOpacity.setOnClickListener(v -> onOpacityClick(v));

		// The flag is a one-element array so the erase lambda can flip it, since a plain local
		// captured by a lambda must be effectively final.
		final boolean[] eraseActivated = new boolean[] { false };

		btnErase = (ImageButton) view.findViewById(R.id.exercice_btn_erase);
		btnErase.setOnClickListener(v -> onEraseClick(eraseActivated, v));

		// This exercise is what the save path uses for the production directory and what onDestroy
		// sends.
		currentExo = AppData.getSelectedExercice();

		drawProductionVO = new ProductionVO(view.getContext(), currentExo);

		AppData.setExerciceProductionPaintFragment(this);

		return view;
	}

	@Override
	public void onDestroy() {
		// Il faut remettre les valeur de taille par défaut avant de capturer le
		// bitmap
		AppData.getExercicePaintContainer().getZoomView().setScaleX(1);
		AppData.getExercicePaintContainer().getZoomView().setScaleY(1);
		this.saveDrawProduction();
		// Copied to a local so the thread sends this fragment's exercise even if another instance
		// later overwrites the static currentExo.
		final ExerciceVO exercice = currentExo;
		// sendProductionVO does nothing when the exercise is null.
		new Thread(() -> sendProductionVO(exercice)).start();

		AppData.setFirstIndexCompteurForPalette(true);

		super.onDestroy();
	}

	public void saveDrawProduction() {
		// Without any drawing nothing is saved. Otherwise the zoom is reset to scale 1 and the
		// container is re-laid out before the capture starts, so the bitmap is taken at natural
		// size.
		if (AppData.getExercicePaintContainer().getZoomView().haveDrawOnTheView()) {
			MessageDispatcher.showSavePaintProd();
			resetZoom();
			AppData.getExercicePaintContainer().setlayoutParams();
			saveImageProd();
		}
	}

	void onSendClick(View v) {
		// The send confirmation only opens when something was drawn; otherwise the user gets a "no
		// production" message.
		if (AppData.getExercicePaintContainer().getZoomView().haveDrawOnTheView()) {
			exerciceActivity.showSendProd();
		} else {
			MessageDispatcher.showProdDontExist(getActivity());
		}
	}

	void onMoveClick(View v) {
		// moveImage receives the value from before the toggle, and the view gets its negation.
		moveImage(imgFix);
		int idRessourceDrawable;
		if (imgFix) {
			idRessourceDrawable = R.drawable.btn_move_selected;
			imgFix = false;
		} else {
			idRessourceDrawable = R.drawable.btn_move;
			imgFix = true;
		}
		Drawable d = getResources().getDrawable(idRessourceDrawable);
		btnMove.setImageDrawable(d);
	}

	private void moveImage(boolean imgFix) {
		AppData.getExercicePaintContainer().getZoomView().setImageIsFixe(!imgFix);
	}

	void onDeleteClick(View v) {
		showDialogueDeleteProdPaint();
	}

	void onUndoClick(View v) {
		undo();
	}

	void onPenClick(View v) {
		exerciceActivity.showGridPen();
	}

	void onColorClick(View v) {
		exerciceActivity.showGridColor();
		exerciceActivity.setPaletteColor(btnPaletteColor);
	}

	void onOpacityClick(View v) {
		int iconBtn;
		if (opacityActivated) {
			iconBtn = R.drawable.btn_opacity_selector_off;
			opacityActivated = false;
			AppData.getExercicePaintContainer().getZoomView().setOpacity(255);
		} else {
			iconBtn = R.drawable.btn_opacity_selector_on;
			opacityActivated = true;
			AppData.getExercicePaintContainer().getZoomView().setOpacity(127);
		}
		Drawable dOpacity = getResources().getDrawable(iconBtn);
		btnOpacity.setImageDrawable(dOpacity);
	}

	private void showDialogueDeleteProdPaint() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(exerciceActivity);
		alertDialog.setTitle(getString(R.string.exercice_delete_prod_title));
		alertDialog.setMessage(getString(R.string.exercice_delete_prod_message));
		// "Non" only closes the dialog, while "Oui" clears the drawing through resetDraw(false).
		alertDialog.setNegativeButton("Non", (dialog, which) -> {
			dialog.cancel();
		});
		alertDialog.setPositiveButton("Oui", (dialog, which) -> {
			AppData.getExercicePaintContainer().resetDraw(false);
		});
		alertDialog.create().show();
	}

	static void sendProductionVO(ExerciceVO exercice) {
		if (exercice != null) {
			new SendProductionTask(exerciceActivity, 0, exercice).execute();
		}
	}

	private static void saveImageProd() {
		// Casting null to Void passes an array holding one null element rather than a null varargs
		// array.
		new savePaintProd().execute((Void) null);
	}

	public static class savePaintProd extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The child is drawn at its current size over its background, or over white when
				// it has none.
				View ViewToSave = AppData.getExercicePaintContainer().getZoomView().getChild();
				Bitmap bitmap = Bitmap.createBitmap(ViewToSave.getWidth(), ViewToSave.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Drawable bgDrawable = ViewToSave.getBackground();
				if (bgDrawable != null) {
					bgDrawable.draw(canvas);
				} else {
					canvas.drawColor(Color.WHITE);
				}
				ViewToSave.draw(canvas);

				if (bitmap != null) {
					try {
						// mkdir creates only the last directory level of this path.
						final File mediaStorageDir = new File(Storage.getProductionDirPath(exerciceActivity, currentExo));

						if (!mediaStorageDir.exists()) {
							mediaStorageDir.mkdir();
						}

						// Le bon size à enregistrer pour l'image
						Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, AppData.getExercicePaintContainer().getOriImageWidth(),
								AppData.getExercicePaintContainer().getOriImageHeight(), true);

						drawProductionVO.saveDraw(resizedBitmap);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}

	/**
	 * The icon flag flips on each click, and the zoom view's onEraseClick is called every time
	 * whichever way it flips.
	 */
	void onEraseClick(boolean[] eraseActivated, View v) {
		if (eraseActivated[0]) {
			btnErase.setImageResource(R.drawable.btn_erase_pa);
			eraseActivated[0] = false;
		} else {
			btnErase.setImageResource(R.drawable.btn_erase_pa_selected);
			eraseActivated[0] = true;
		}
		AppData.getExercicePaintContainer().getZoomView().onEraseClick();

	}

	private void resetZoom() {
		// Same scale reset as in onDestroy, applied before capturing the drawing.
		AppData.getExercicePaintContainer().getZoomView().setScaleX(1);
		AppData.getExercicePaintContainer().getZoomView().setScaleY(1);
	}

	private void undo() {
		AppData.getExercicePaintContainer().getZoomView().onClickUndo();
	}

}
