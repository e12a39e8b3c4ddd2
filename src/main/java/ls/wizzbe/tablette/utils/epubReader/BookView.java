package ls.wizzbe.tablette.utils.epubReader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Shows the book one chapter at a time, in the order of its spine. A horizontal swipe goes to the
 * next chapter (right to left) or to the previous one (left to right); the other touches stay the
 * WebView's own (scrolling, text selection).
 */
public class BookView extends WebView {

	// Chapters are loaded under this address, so that the pictures and style sheets they name
	// (relative to the package document, as the book's hrefs are) are served from the book.
	private static final String BOOK_URL = "https://appassets.androidplatform.net/epub/";
	private static final int SWIPE_MIN_DISTANCE_DP = 100;

	private Book book;
	private int currentChapter = -1;
	private float downX;
	private float downY;

	public BookView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				String url = request.getUrl().toString();
				if (book != null && url.startsWith(BOOK_URL)) {
					Resource resource = book.getResources().getByHref(request.getUrl().getPath().substring("/epub/".length()));
					if (resource != null) {
						try {
							return new WebResourceResponse(resource.getMediaType().getName(), resource.getInputEncoding(), resource.getInputStream());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
		setOnTouchListener(new BookViewTouchListener(this));
	}

	/**
	 * Shows the first chapter of the book.
	 */
	void setBook(Book book) {
		this.book = book;
		loadChapter(0);
	}

	/**
	 * Shows the chapter at this index of the spine; an index outside the spine changes nothing.
	 */
	private void loadChapter(int index) {
		if (book == null || index < 0 || index >= book.getSpine().size()) {
			return;
		}
		try {
			Resource chapter = book.getSpine().getResource(index);
			String html = new String(chapter.getData(), chapter.getInputEncoding());
			loadDataWithBaseURL(BOOK_URL + chapter.getHref(), html, chapter.getMediaType().getName(), "UTF-8", null);
			currentChapter = index;
		} catch (Exception e) {
			e.printStackTrace();
			ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Gui, getContext(), e);
		}
	}

	private void nextChapter() {
		loadChapter(currentChapter + 1);
	}

	private void previousChapter() {
		loadChapter(currentChapter - 1);
	}

	/**
	 * A touch that ends at least SWIPE_MIN_DISTANCE_DP away, more sideways than up or down, turns
	 * the chapter. The touch is never consumed.
	 */
	boolean handleTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				float dy = event.getY() - downY;
				if (Math.abs(dx) >= SWIPE_MIN_DISTANCE_DP * getResources().getDisplayMetrics().density
						&& Math.abs(dx) > Math.abs(dy)) {
					if (dx < 0) {
						nextChapter();
					} else {
						previousChapter();
					}
				}
				break;
			default:
				break;
		}
		return false;
	}
}
