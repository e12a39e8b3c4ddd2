/*
 * Shows the selected exercise's document, either as a page in a web view or as rich text in a text
 * view. onStart picks the Texte document, or the Web document when there is none, and setDocFromVo
 * hands its file to setDoc, which uses the web view whenever the exercise has a Web document and
 * the text view otherwise. The web view client handles proxy challenges: it replays a stored
 * ServerVO entry automatically, or asks the user through a dialog. Once credentials are known,
 * later loads go through loadUrl, which checks them on a background thread before loading on the
 * UI thread. proxyLogin, proxyPassword and proxyDialogShowed are shared by the client, the dialog
 * callbacks and that thread's UI-thread callbacks.
 */
package ls.wizzbe.tablette.gui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ls.wizzbe.tablette.R;
import ls.wizzbe.tablette.bo.DocumentVO;
import ls.wizzbe.tablette.bo.DocumentVO.DocType;
import ls.wizzbe.tablette.bo.ProductionVO;
import ls.wizzbe.tablette.bo.ProxyVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.data.Storage;
import ls.wizzbe.tablette.gui.component.ProxyAuthenticationDialog;
import ls.wizzbe.tablette.gui.component.WebViewComponents.WizzbeWebChromeClient;
import ls.wizzbe.tablette.gui.component.WebViewComponents.WizzbeWebView;
import ls.wizzbe.tablette.utils.ErrorHandler;
import ls.wizzbe.tablette.utils.RessourcesUtils;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultTargetAuthenticationHandler;
import org.apache.http.protocol.HttpContext;

public class ExerciceWebViewFragment extends Fragment {

    private static boolean WebViewResized = false;
    private WizzbeWebView webView;
    private EditText textView;
    private View webViewerPrincipal;
    private View viewBtBar;
    private EditText urlEditText;
    /**
     * Assigned at the start of onCreateView and used to post to the UI thread, build dialogs,
     * change the window and reach system services, so those paths need onCreateView to have run
     * first.
     */
    private Activity exerciceActivity;
    /**
     * Written by setDoc: the absolute path of the document file, replaced by the Web document's
     * URL when that URL is non-empty.
     */
    private String url;
    private ProgressBar progressBarContent;
    private ProgressBar progressBarUrl;
    /**
     * Set to true in onPageFinished.
     */
    private boolean isPageLoaded = false;
    /**
     * Stays null until the dialog is answered or a stored autologin entry is used. Once both
     * credentials are non-null, setDoc and shouldOverrideUrlLoading send loads through loadUrl
     * instead of loading them directly.
     */
    private String proxyLogin = null;
    private String proxyPassword = null;
    // To avoid to display more than one proxy dialog at the same time
    private boolean proxyDialogShowed = false;
    /**
     * The stored proxy entry for the host being challenged, looked up again on each challenge. It
     * is null when saving proxy auth is disabled, or after a failed autologin has removed the
     * entry.
     */
    private ProxyVO neededProxyWithAuthentication = null;

    /**
     * Returns the negation of the static flag, so with its initial false value this returns true.
     */
    public static boolean isWebViewResized() {
        return !WebViewResized;
    }

    /**
     * The web view client built in onCreateView: the proxy dialog's answer and cancellation go to
     * these two methods.
     */
    abstract class ExerciceWebViewClient extends WebViewClient {
        abstract void onProxyAuthenticationResult(HttpAuthHandler handler, String login, String password, boolean saveChoice);

        abstract void onProxyAuthenticationCancelled();
    }

    /**
     * Callers reach this only when both credentials are non-null. The thread ends by posting
     * either a reload or a page load to the UI thread, through checkProxyAuthentication.
     */
    private void loadUrl(final WebView view, String doc, String proxyLogin, String proxyPassword) {
        // The proxy check does network access, so it runs off the UI thread
        Thread checkProxyAuthThread = new Thread(() -> checkProxyAuthentication(proxyLogin, proxyPassword, view, doc));
        checkProxyAuthThread.start();
    }

    /**
     * Runs on the UI thread once the background check did not see a 407.
     */
    static void loadUrlInWebView(WebView view, String doc) {
        // We don't need auth or auth is OK
        view.loadUrl(doc);
    }

    /**
     * Reloading makes the web view meet the proxy challenge again, so onReceivedHttpAuthRequest
     * fires once more.
     */
    static void reloadWebView(WebView view) {
        view.reload();
    }

    /**
     * Runs on the background thread started by loadUrl. It sends a GET for doc with the given
     * credentials and looks only at the status code. For example, 407 leads to a reload so the
     * dialog can be shown, 200 leads to loading doc, and a request that throws leaves code at 0,
     * so doc is loaded anyway.
     */
    void checkProxyAuthentication(String login, String password, WebView view, String doc) {
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // An AuthScope with a null host and port -1 matches any host and any port, so the
            // credentials are offered to whichever proxy challenges.
            httpClient.getCredentialsProvider().setCredentials(new AuthScope(null, -1), new UsernamePasswordCredentials(login, password));
            // Proxy credentials only answer proxy challenges, never those of the target server
            httpClient.setTargetAuthenticationHandler(new DefaultTargetAuthenticationHandler() {
                @Override
                public boolean isAuthenticationRequested(HttpResponse response, HttpContext context) {
                    return false;
                }
            });
            HttpGet httpget = new HttpGet(doc);
            // Starts at 0 so that a failed execute falls into the loading branch below and not the
            // 407 branch.
            int code = 0;
            HttpResponse responseCode;
            try {
                responseCode = httpClient.execute(httpget);
                code = responseCode.getStatusLine().getStatusCode();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Connections are released before the outcome is posted, on success and on failure
            // alike.
            httpClient.getConnectionManager().shutdown();
            // Cleared on the UI thread when the proxy refuses (407), so the next
            // onReceivedHttpAuthRequest may open the dialog.
            if (code == 407) {
                // Causes dialog to be displayed
                exerciceActivity.runOnUiThread(() -> {
                    proxyDialogShowed = false;
                    reloadWebView(view);
                });
            } else {
                // Authentification ok
                exerciceActivity.runOnUiThread(() -> loadUrlInWebView(view, doc));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the views, then installs the web view client, the chrome client, the web settings, the
     * optional download listener and the button listeners. urlEditText and progressBarUrl are
     * looked up last. The client callbacks use them only once a page starts loading, and that
     * happens from onStart, after this returns.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        exerciceActivity = getActivity();
        View view = inflater.inflate(R.layout.view_exercice_web_and_text_viewer, container, false);

        progressBarContent = view.findViewById(R.id.exercice_text_progressbar);
        textView = view.findViewById(R.id.exercice_text_viewer);
        viewBtBar = view.findViewById(R.id.exercice_web_view_bt_bar);
        webView = view.findViewById(R.id.exercice_web_viewer);
        webViewerPrincipal = view.findViewById(R.id.exercice_web_viewer_principal);
        ViewGroup webViewerFullScreen = view.findViewById(R.id.exercice_web_viewer_fullscreen);
        // Inflated without a parent and handed to the chrome client together with the principal
        // and fullscreen containers.
        View loadingView = exerciceActivity.getLayoutInflater().inflate(R.layout.view_loading_video, null);

        // Each fragment view gets its own client, so countTry is kept per web view.
        webView.setWebViewClient(new ExerciceWebViewClient() {
            /**
             * To count the number of try to connect with auth and doesn't relaunch auth if return 0
             */
            int countTry = 0;

            // Keeps the credentials in the fragment, so later navigations go through the loadUrl
            // check. They are stored only when saving proxy auth is enabled and the user chose to
            // save them. The flag is cleared last so a later challenge can open the dialog again.
            void onProxyAuthenticationResult(HttpAuthHandler handler, String login, String password, boolean saveChoice) {
                proxyLogin = login;
                proxyPassword = password;
                if (saveChoice && ServerVO.getInstance().isSaveAuthProxy()) {
                    neededProxyWithAuthentication = ServerVO.getInstance().addAndSaveProxyAuthentication(exerciceActivity, proxyLogin, proxyPassword);
                }
                // proceed answers the pending challenge, and the reload fetches the page again
                // with these credentials.
                handler.proceed(proxyLogin, proxyPassword);
                webView.reload();
                proxyDialogShowed = false;
            }

            void onProxyAuthenticationCancelled() {
                proxyDialogShowed = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A finished load hides the URL spinner shown in onPageStarted.
                isPageLoaded = true;
                // A page that loads after an automatic login means the stored login was accepted.
                countTry = 0;
                progressBarUrl.setVisibility(View.INVISIBLE);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start, including back and forward navigation, refreshes the URL bar
                // and shows the spinner.
                urlEditText.setText(url);
                progressBarUrl.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The stored entry is looked up by the challenging host, so different proxies keep
                // separate credentials.
                if (ServerVO.getInstance().isSaveAuthProxy()) {
                    neededProxyWithAuthentication = ServerVO.getInstance().getNeededProxyAuthentication(exerciceActivity, host);
                    // Error in the authentication => remove the authToken
                    if (countTry > 0) {
                        ServerVO.getInstance().removeProxyWithAuthentication(neededProxyWithAuthentication, exerciceActivity);
                        neededProxyWithAuthentication = null;
                        countTry = 0;
                    }
                } else {
                    // Disallow stored auth
                    neededProxyWithAuthentication = null;
                }
                // autologin
                if (neededProxyWithAuthentication != null && neededProxyWithAuthentication.isAutoLogin()) {
                    // Counts automatic attempts only. It returns to 0 once a page loads, or
                    // after a stored entry has been removed above.
                    countTry++;
                    proxyLogin = neededProxyWithAuthentication.getProxylogin();
                    proxyPassword = neededProxyWithAuthentication.getProxyPassword();
                    // Sends login and password to the webview
                    handler.proceed(neededProxyWithAuthentication.getProxylogin(), neededProxyWithAuthentication.getProxyPassword());
                    webView.reload();
                } else {
                    // Display dialog
                    ProxyAuthenticationDialog proxyDialog = new ProxyAuthenticationDialog(exerciceActivity, host, realm);
                    // Clicked connect button
                    proxyDialog.setOkListener((login, password, authAutoSaveIsChecked) -> onProxyAuthenticationResult(handler, login, password, authAutoSaveIsChecked));
                    proxyDialog.setCancelListener(this::onProxyAuthenticationCancelled);
                    if (!proxyDialogShowed) {
                        proxyDialog.show();
                        proxyDialogShowed = true;
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            // Local file URLs are left to the WebView. Other URLs are loaded here, through the
            // proxy check when credentials are known. Returns true when the URL is loaded here, so
            // the WebView does not load it a second time.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // The test looks for the substring anywhere in the URL, not just at its start.
                    if (!url.contains("file:///")) {
                        if (proxyLogin != null && proxyPassword != null) {
                            loadUrl(view, url, proxyLogin, proxyPassword);
                        } else {
                            view.loadUrl(url);
                        }
                        // The URL bar is updated here as well as in onPageStarted, because a load
                        // sent through loadUrl starts only after the background check.
                        urlEditText.setText(url);
                        return true;
                    }
                } catch (Exception e) {
                    Log.e("EXERCICE_TEXT_FRAGMENT", "loadUrl problem on shouldOverrideUrlLoading");
                    e.printStackTrace();
                    // If an exception is caught, control falls through to return false, so the web
                    // view loads the URL itself.
                    ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.Exception, PlaceLogEnum.Gui, exerciceActivity, e);
                }
                return false;
            }
        });

        // onProgressChanged is overridden with an empty body, so progress changes do nothing here.
        // The URL spinner follows onPageStarted and onPageFinished instead.
        final WizzbeWebChromeClient wizzbeChromeClient = new WizzbeWebChromeClient(webViewerPrincipal, webViewerFullScreen, loadingView, webView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        };

        // The chrome client calls setFullscreen whenever it enters or leaves fullscreen.
        wizzbeChromeClient.setOnToggledFullscreen(this::setFullscreen);
        webView.setWebChromeClient(wizzbeChromeClient);

        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        // DOM storage lets pages keep web storage data in the web view.
        webView.getSettings().setDomStorageEnabled(true);

        // Downloads are handled only when the server configuration enables downloading in the
        // browser. Otherwise the web view gets no download listener.
        if (ServerVO.getInstance().isDownloadInBrowserEnable()) {
            webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> downloadFile(url, userAgent, contentDisposition, mimeType, contentLength));
        }

        // setAcceptThirdPartyCookies exists only from Lollipop on, so older devices skip this.
        if (RessourcesUtils.isLollipopOrLater()) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        ImageButton goBackButton = view.findViewById(R.id.exercice_previous_page_web_view);
        goBackButton.setOnClickListener(this::goBackClicked);

        ImageButton goForwardButton = view.findViewById(R.id.exercice_next_page_web_view);
        goForwardButton.setOnClickListener(this::goForwardClicked);

        ImageButton reloadButton = view.findViewById(R.id.exercice_refresh_web_view);
        reloadButton.setOnClickListener(this::reloadClicked);
        // Media-plus-web exercises without an audio document show the button bar here. setDoc may
        // also show it.
        if (AppData.getSelectedExercice().isMediaPlusWebExercice()) {
            if (AppData.getSelectedExercice().getDocument(DocType.Audio) == null) {
                viewBtBar.setVisibility(View.VISIBLE);
            }
        }

        urlEditText = view.findViewById(R.id.exercices_web_view_url);
        progressBarUrl = view.findViewById(R.id.exercices_web_view_spin_loader);

        return view;
    }

    /**
     * The window attributes are read, changed and written back, because changing the flags has no
     * effect until setAttributes is called.
     */
    void setFullscreen(boolean enabled) {
        if (enabled) {
            //Hide the status bar.
            WindowManager.LayoutParams attrs = exerciceActivity.getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            exerciceActivity.getWindow().setAttributes(attrs);
            // Low profile dims the system bars while in fullscreen. Leaving fullscreen restores
            // them with SYSTEM_UI_FLAG_VISIBLE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                exerciceActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        } else {
            WindowManager.LayoutParams attrs = exerciceActivity.getWindow().getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            exerciceActivity.getWindow().setAttributes(attrs);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                exerciceActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
        }
    }

    /**
     * Queues the file with the system DownloadManager, which shows a notification when the
     * download completes. Any exception is printed and nothing is queued.
     */
    void downloadFile(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); //Notify client once download is completed!
            // The name comes from the URL, the Content-Disposition header and the MIME type.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            String downloadPath = Storage.getCheminWizzbeDownloads(exerciceActivity);
            // Keeps the part of the path from "/Android/data" onward. For example
            // "/storage/x/Android/data/app/dl" becomes "/Android/data/app/dl", which is then used
            // as a directory relative to external storage. If that marker is absent, indexOf
            // returns -1, substring throws, and the catch below handles it.
            downloadPath = downloadPath.substring(downloadPath.indexOf("/Android/data"), downloadPath.length());
            request.setDestinationInExternalPublicDir(downloadPath, fileName);
            DownloadManager dm = (DownloadManager) exerciceActivity.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // destroy frees the web view's resources. The field is then set to null.
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        webView.onResume();
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the web view's back and forward history into the outgoing bundle.
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the spinner, then loads the document. When both kinds exist the Texte file is passed
     * on, but setDoc still uses the web view because a Web document exists. That web view shows
     * the Web URL, or the Texte file when the URL is empty.
     */
    @Override
    public void onStart() {
        super.onStart();
        showProgress(true);
        DocumentVO doc;

        if (AppData.getSelectedExercice().getDocument(DocType.Texte) != null) {
            doc = AppData.getSelectedExercice().getDocument(DocType.Texte);
        } else {
            doc = AppData.getSelectedExercice().getDocument(DocType.Web);
        }

        // onStart runs on the UI thread, and runOnUiThread called from the UI thread runs the
        // action at once.
        getActivity().runOnUiThread(() -> setDocFromVo(doc));
    }

    /**
     * The back and forward buttons do nothing when the web view's history has no page in that
     * direction.
     */
    void goBackClicked(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    void goForwardClicked(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    void reloadClicked(View view) {
        webView.reload();
    }

    void setDocFromVo(final DocumentVO vo) {
        // The path is resolved against the activity and wrapped in a File for setDoc.
        File document = new File(vo.getFilePath(getActivity()));
        setDoc(document);
    }

    /**
     * Converts the text view's styled text to HTML with Html.toHtml and writes it to webFile.html
     * in the app cache directory, replacing any earlier file. The bytes use the platform default
     * charset. An IOException is logged and reported through ErrorHandler.
     */
    public void saveWebFile(Context c) {
        String htmlEncoded = Html.toHtml(textView.getText());
        File file = new File(Storage.getAppCacheDir(c) + "/webFile.html");

        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(htmlEncoded.getBytes());
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.e("ExerciceTextFragment", "write web content problem");
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Gui, exerciceActivity, e);
        }
    }

    /**
     * Whether a Web document exists, and not the file passed in, decides between the web view and
     * the text view. Each branch ends by hiding the spinner.
     */
    public void setDoc(File doc) {
        DocumentVO docVO = (AppData.getSelectedExercice().getDocument(DocType.Web));

        if (docVO != null) {
            url = doc.getAbsolutePath();
            // A null or empty URL means the local file is shown through a file URL instead.
            if (docVO.getUrlDoc() != null && !docVO.getUrlDoc().equalsIgnoreCase("")) {
                url = docVO.getUrlDoc();
                if (proxyLogin != null && proxyPassword != null) {
                    loadUrl(webView, url, proxyLogin, proxyPassword);
                } else {
                    webView.loadUrl(url);
                }
                urlEditText.setText(url);
            } else {
                if (proxyLogin != null && proxyPassword != null) {
                    loadUrl(webView, ("file:///" + url), proxyLogin, proxyPassword);
                } else {
                    webView.loadUrl("file:///" + url);
                }
            }

            // cette url doit se charger jusqu'à ce que la page se soit chargée. mais comment le savoir ?
            if (docVO.getSuffixDocWork() != null && docVO.getSuffixDocWork().equalsIgnoreCase("_c")) {
                // With the "_c" suffix the web view's margins are set to zero and the button bar
                // is left as it was. Any other suffix shows the bar.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webView.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                webView.setLayoutParams(lp);

            } else {
                viewBtBar.setVisibility(View.VISIBLE);
            }

            // The web container is shown and the text view is removed from the layout.
            webViewerPrincipal.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            ProductionVO htmlText;
            htmlText = new ProductionVO();
            // The file is read as UTF-8 text and set with a spannable buffer so its styling can be
            // shown.
            textView.setText(htmlText.getText(doc, "UTF-8"), TextView.BufferType.SPANNABLE);
            // When getIsDocument is 1, removing the key listener stops the user from typing into
            // the text.
            if (AppData.getSelectedExercice().getIsDocument() == 1) {
                textView.setKeyListener(null);
            }

            textView.setVisibility(View.VISIBLE);
        }
        showProgress(false);
    }

    /**
     * Cross-fades the progress spinner and the text view, and disables the back button while show
     * is true. Each view is made visible before its fade so the fade-in can be seen. Its final
     * visibility is set when the animation ends. The text view is left alone when the exercise has
     * a Web document.
     */
    private void showProgress(final boolean show) {
        // The back button is disabled while loading. The activity may be absent, hence the null
        // check.
        if (AppData.getExerciceActivity() != null) {
            AppData.getExerciceActivity().setBackBtDisable(show);
        }
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        progressBarContent.setVisibility(View.VISIBLE);
        progressBarContent.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBarContent.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        // When the exercise has a Web document, only the spinner is animated, so setDoc's
        // visibility for the text view is not undone.
        if (AppData.getSelectedExercice().getDocument(DocType.Web) != null) {
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.animate().setDuration(shortAnimTime).alpha(
                !show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                textView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }
}
