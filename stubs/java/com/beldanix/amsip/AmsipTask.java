package com.beldanix.amsip;

import android.os.Handler;
import android.util.Log;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogState;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.Header;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.core.StackLogger;
import gov.nist.javax.sip.SipStackExt;
import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.Utils;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

/*
 * Stand-in for the vendor's native SIP and media engine (amsip, an eXosip2-based C library that
 * the SDK reached through JNI; neither is shipped with the sources). It keeps the methods that
 * AmsipService and VideoDisplay call:
 * - SIP signalling (REGISTER with digest authentication, incoming INVITE answered as the service
 *   decides, ACK, BYE, CANCEL, re-INVITE, MESSAGE and other requests, outgoing INVITE) is handed
 *   on to JAIN-SIP (javax.sip, NIST reference implementation). It listens on the local address
 *   that reaches the gateway set by option 1021 (the registrar's host), on the port given to
 *   amnetworkstart or, for 0, a free one.
 * - Events go to the Handler given to start(), as the engine posted them: Message.what is the
 *   eXosip2 event type, Message.obj a Long handle that the ameventget* methods read until
 *   ameventrelease.
 * - Media is not carried: no sound card or camera is behind this stand-in. The session
 *   descriptions offer and answer the codecs set by amcodecinfomodify/amvideocodecinfomodify;
 *   the other audio and video settings are accepted and have nothing to act on.
 */
public class AmsipTask {

	private static final String mTag = "AmsipTask";

	/* eXosip2 event types (Message.what) */
	private static final int EVT_REGISTRATION_SUCCESS = 0;
	private static final int EVT_REGISTRATION_FAILURE = 1;
	private static final int EVT_CALL_INVITE = 2;
	private static final int EVT_CALL_REINVITE = 3;
	private static final int EVT_CALL_NOANSWER = 4;
	private static final int EVT_CALL_PROCEEDING = 5;
	private static final int EVT_CALL_RINGING = 6;
	private static final int EVT_CALL_ANSWERED = 7;
	/* 8 redirected (3xx), 9 request failure (4xx), 10 server failure (5xx), 11 global failure (6xx) */
	private static final int EVT_CALL_REDIRECTED = 8;
	private static final int EVT_CALL_MESSAGE_NEW = 14;
	private static final int EVT_CALL_MESSAGE_ANSWERED = 16;
	private static final int EVT_CALL_RELEASED = 22;
	private static final int EVT_MESSAGE_NEW = 23;

	/* AmsipWakeLock.callback_sip_state states */
	private static final int STATE_NO_INCOMING = 0;
	private static final int STATE_INCOMING_PENDING = 1;
	private static final int STATE_NO_OUTGOING = 2;
	private static final int STATE_OUTGOING_PENDING = 3;

	private static final String[] DIRECTIONS = {"sendrecv", "sendonly", "recvonly", "inactive"};

	private static AmsipTask mAmsipTask = null;

	/** Non-zero when the engine could not be loaded; AmsipService then stays inert. */
	public static int global_failure = 0;

	/** Events are delivered (between start and stop). */
	public boolean thread_started = false;
	public boolean running = false;

	private Handler mHandler = null;
	private VideoDisplay mVideoDisplay = null;

	private SipStack mSipStack = null;
	private SipProvider mSipProvider = null;
	private ListeningPoint mListeningPoint = null;
	private AddressFactory mAddressFactory;
	private HeaderFactory mHeaderFactory;
	private MessageFactory mMessageFactory;
	/* requests and responses leave from this thread, never from the caller's (often the UI) */
	private ExecutorService mSender;
	private String mLocalIp;
	private int mLocalPort;
	private String mTransport;
	private long mSessionId;

	private final Map<Integer, String> mOptionStrings = Collections.synchronizedMap(new HashMap<Integer, String>());
	private final Map<Integer, Integer> mOptionIntegers = Collections.synchronizedMap(new HashMap<Integer, Integer>());
	/* enabled codecs by slot ("PCMU/8000"), null when the slot is disabled */
	private final String[] mAudioCodecs = new String[5];
	private final String[] mVideoCodecs = new String[5];
	private String mAuthRealm;
	private String mAuthUser;
	private String mAuthPassword;

	private int mLastId = 0;
	private long mLastEvent = 0;
	private final Map<Long, Event> mEvents = new ConcurrentHashMap<Long, Event>();
	private final Map<Integer, Registration> mRegistrations = new ConcurrentHashMap<Integer, Registration>();
	private final Map<Integer, Call> mCalls = new ConcurrentHashMap<Integer, Call>();
	private final Map<Integer, ServerTransaction> mServerTransactions = new ConcurrentHashMap<Integer, ServerTransaction>();
	private final Map<ClientTransaction, Object> mClients = new ConcurrentHashMap<ClientTransaction, Object>();

	private static class Event {
		int rid;
		int cid;
		int did;
		int tid;
		Request request;
		Response response;
	}

	private static class Registration {
		int rid;
		String identity;
		String registrar;
		String proxy;
		String callId;
		String fromTag;
		long cseq;
	}

	private static class Call {
		int cid;
		int did;
		String callId;
		boolean video;
		Dialog dialog;
		/* incoming INVITE not yet given a final answer */
		ServerTransaction invite;
		String toTag;
		/* outgoing INVITE not yet given a final answer */
		ClientTransaction outgoing;
	}

	public static synchronized AmsipTask getAmsipTask() {
		if (mAmsipTask == null) {
			mAmsipTask = new AmsipTask();
		}
		return mAmsipTask;
	}

	private synchronized int nextId() {
		return ++mLastId;
	}

	// region lifecycle

	/** Creates the SIP stack; the stack logs its warnings and errors whatever the level. */
	public int aminit(int debugLevel) {
		if (mSipStack != null)
			return 0;
		try {
			Properties properties = new Properties();
			properties.setProperty("javax.sip.STACK_NAME", "amsip");
			properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", StackLog.class.getName());
			mSipStack = new SipStackImpl(properties);
			mSipStack.start();
			/* the NIST classes themselves: SipFactory's reflection may load them in another class loader */
			mAddressFactory = new AddressFactoryImpl();
			mHeaderFactory = new HeaderFactoryImpl();
			mMessageFactory = new MessageFactoryImpl();
			mSender = Executors.newSingleThreadExecutor();
			mSessionId = System.currentTimeMillis() / 1000;
			return 0;
		} catch (Exception e) {
			Log.e(mTag, "aminit failed", e);
			mSipStack = null;
			return -1;
		}
	}

	/** Closes the network and forgets registrations, calls and events, after what is being sent. */
	public int amreset(int debugLevel) {
		if (mSipStack == null)
			return -1;
		try {
			mSender.submit(() -> {
				if (mSipProvider != null) {
					mSipProvider.removeSipListener(mListener);
					mSipStack.deleteSipProvider(mSipProvider);
				}
				if (mListeningPoint != null) {
					mSipStack.deleteListeningPoint(mListeningPoint);
				}
				return null;
			}).get();
		} catch (Exception e) {
			Log.e(mTag, "amreset failed", e);
			return -1;
		} finally {
			mSipProvider = null;
			mListeningPoint = null;
			mRegistrations.clear();
			mCalls.clear();
			mServerTransactions.clear();
			mClients.clear();
			mEvents.clear();
		}
		return 0;
	}

	public int amquit() {
		stop();
		amreset(0);
		if (mSipStack != null) {
			mSender.shutdown();
			mSipStack.stop();
			mSipStack = null;
		}
		return 0;
	}

	/** Opens the SIP transport ("udp", "tcp", "tls") on the port, a free one for 0. */
	public int amnetworkstart(String transport, int port) {
		if (mSipStack == null)
			return -1;
		try {
			String protocol = transport.toLowerCase(Locale.ROOT);
			InetAddress local;
			DatagramSocket probe = new DatagramSocket();
			try {
				/* the address the gateway is reached from (loopback for a registrar on loopback) */
				probe.connect(InetAddress.getByName(mOptionStrings.get(1021)), 5060);
				local = probe.getLocalAddress();
			} finally {
				probe.close();
			}
			if (port == 0) {
				if (ListeningPoint.UDP.equalsIgnoreCase(protocol)) {
					DatagramSocket free = new DatagramSocket(0, local);
					port = free.getLocalPort();
					free.close();
				} else {
					ServerSocket free = new ServerSocket(0, 1, local);
					port = free.getLocalPort();
					free.close();
				}
			}
			mListeningPoint = mSipStack.createListeningPoint(local.getHostAddress(), port, protocol);
			mSipProvider = mSipStack.createSipProvider(mListeningPoint);
			mSipProvider.addSipListener(mListener);
			mLocalIp = local.getHostAddress();
			mLocalPort = port;
			mTransport = protocol;
			return 0;
		} catch (Exception e) {
			Log.e(mTag, "amnetworkstart failed", e);
			return -1;
		}
	}

	/** Starts delivering the events to the handler. */
	public void start(Handler handler) {
		mHandler = handler;
		thread_started = true;
		running = true;
	}

	public void stop() {
		running = false;
		thread_started = false;
		mHandler = null;
	}

	/** The view incoming video would be drawn on; the stand-in receives no video. */
	public void setvideodisplay(VideoDisplay display) {
		mVideoDisplay = display;
	}

	// endregion

	// region options

	/**
	 * Numbered options. Used here: 1001 audio RTP port, 1014/1015 audio/video profile, 1021 the
	 * gateway (local address), 1200 User-Agent, 1203 Supported, 1204 Allow. The others are kept.
	 */
	public int amoptionsetoptionstring(int option, String value) {
		mOptionStrings.put(option, value);
		return 0;
	}

	public int amoptionsetoptioninteger(int option, int value) {
		mOptionIntegers.put(option, value);
		return 0;
	}

	/** Digest credentials; an empty realm answers any realm. */
	public int amoptionsetpassword(String realm, String user, String password) {
		mAuthRealm = realm;
		mAuthUser = user;
		mAuthPassword = password;
		return 0;
	}

	/** Audio codec slot: enabled or not, "name/rate"; the stand-in offers it by name. */
	public int amcodecinfomodify(int index, int enable, String name, int payload, int mode, int vbr) {
		if (index < 0 || index >= mAudioCodecs.length)
			return -1;
		mAudioCodecs[index] = enable != 0 ? name : null;
		return 0;
	}

	/** Video codec slot, as amcodecinfomodify. */
	public int amvideocodecinfomodify(int index, int enable, String name, int payload, int mode, int vbr) {
		if (index < 0 || index >= mVideoCodecs.length)
			return -1;
		mVideoCodecs[index] = enable != 0 ? name : null;
		return 0;
	}

	/* Media settings below: no sound card, camera or codec engine is behind the stand-in. */

	public int registeraudio() {
		return 0;
	}

	public int registermsh264mediaencoder(int sdkVersion) {
		return 0;
	}

	public int registermsh264mediadecoder(int sdkVersion) {
		return 0;
	}

	public int amcodecattrmodify(int attribute, int value) {
		return 0;
	}

	public int amvideocodecattrmodify(int uploadKbps, int downloadKbps) {
		return 0;
	}

	public int amoptionenableechocanceller(int enable, int frameSize, int tailLength) {
		return 0;
	}

	public int amoptionsetecholimitation(int enable, float threshold, float speed, float force, int sustain) {
		return 0;
	}

	public int amoptionenablewebrtcapm(int enable, int aec, int aecMode, int aecLevel, int ns, int nsLevel,
			int agc, int agcMode, int agcTarget, int agcGain, int hpf) {
		return 0;
	}

	public int amoptionsetrate(int rate) {
		return 0;
	}

	public int amoptionselectinsoundcard(int card) {
		return 0;
	}

	public int amoptionselectoutsoundcard(int card) {
		return 0;
	}

	public int amoptionsetjittermode(int mode) {
		return 0;
	}

	public int amoptionvideosetjittermode(int mode) {
		return 0;
	}

	public int amoptionsetvolumegain(float inputGain, float outputGain) {
		return 0;
	}

	/** TLS certificates; the transport the service opens is udp. */
	public int amoptionsettlscertificate(String certificate, String privateKey, String password, String caPath) {
		return 0;
	}

	// endregion

	// region registration

	/** Registers identity at the registrar (through proxy when given); returns the rid. */
	public int amregisterstart(String identity, String registrar, String proxy, int interval) {
		if (mSipProvider == null)
			return -1;
		Registration registration = new Registration();
		registration.rid = nextId();
		registration.identity = identity;
		registration.registrar = registrar;
		registration.proxy = proxy;
		registration.callId = mSipProvider.getNewCallId().getCallId();
		registration.fromTag = Utils.getInstance().generateTag();
		mRegistrations.put(registration.rid, registration);
		register(registration, interval);
		return registration.rid;
	}

	public int amregisterrefresh(int rid, int interval) {
		Registration registration = mRegistrations.get(rid);
		if (registration == null)
			return -1;
		register(registration, interval);
		return 0;
	}

	/** Unregisters (expires 0). */
	public int amregisterstop(int rid) {
		Registration registration = mRegistrations.remove(rid);
		if (registration == null)
			return -1;
		register(registration, 0);
		return 0;
	}

	private void register(final Registration registration, final int expires) {
		mSender.execute(() -> {
			try {
				Address address = mAddressFactory.createAddress(registration.identity);
				Request request = mMessageFactory.createRequest(mAddressFactory.createURI(registration.registrar),
						Request.REGISTER, mHeaderFactory.createCallIdHeader(registration.callId),
						mHeaderFactory.createCSeqHeader(++registration.cseq, Request.REGISTER),
						mHeaderFactory.createFromHeader(address, registration.fromTag),
						mHeaderFactory.createToHeader(address, null), via(),
						mHeaderFactory.createMaxForwardsHeader(70));
				request.addHeader(mHeaderFactory.createExpiresHeader(expires));
				send(request, null, registration, registration.proxy);
			} catch (Exception e) {
				Log.e(mTag, "REGISTER not sent", e);
			}
		});
	}

	// endregion

	// region sessions

	/** Calls to from from; route is the outbound proxy or null. Returns the cid. */
	public int amsessionstart(String from, String to, String registrar, String route) {
		return startSession(from, to, route, false);
	}

	public int amsessionstartwithvideo(String from, String to, String registrar, String route) {
		return startSession(from, to, route, true);
	}

	private int startSession(final String from, final String to, final String route, final boolean video) {
		if (mSipProvider == null)
			return -1;
		final Call call = new Call();
		call.cid = nextId();
		call.video = video;
		mCalls.put(call.cid, call);
		mSender.execute(() -> {
			try {
				Address toAddress = mAddressFactory.createAddress(to);
				CallIdHeader callId = mSipProvider.getNewCallId();
				call.callId = callId.getCallId();
				Request request = mMessageFactory.createRequest(toAddress.getURI(), Request.INVITE, callId,
						mHeaderFactory.createCSeqHeader(1L, Request.INVITE),
						mHeaderFactory.createFromHeader(mAddressFactory.createAddress(from), Utils.getInstance().generateTag()),
						mHeaderFactory.createToHeader(toAddress, null), via(),
						mHeaderFactory.createMaxForwardsHeader(70));
				request.setContent(sdp(null, video, false), sdpType());
				call.outgoing = send(request, null, call, route);
			} catch (Exception e) {
				Log.e(mTag, "INVITE not sent", e);
				release(call);
			}
		});
		return call.cid;
	}

	/** Answers the incoming INVITE tid of dialog did; flag 1 adds the session description. */
	public int amsessionanswer(int tid, int did, final int code, final int flag) {
		final ServerTransaction transaction = mServerTransactions.get(tid);
		final Call call = callByDid(did);
		if (transaction == null || call == null || call.invite != transaction)
			return -1;
		if (code >= 200) {
			mServerTransactions.remove(tid);
			call.invite = null;
		}
		mSender.execute(() -> {
			try {
				Request request = transaction.getRequest();
				Response response = mMessageFactory.createResponse(code, request);
				((ToHeader) response.getHeader(ToHeader.NAME)).setTag(call.toTag);
				if (code < 300) {
					response.addHeader(contact(((SipURI) request.getRequestURI()).getUser()));
					if (flag != 0) {
						response.setContent(sdp(body(request), call.video, false), sdpType());
					}
				}
				transaction.sendResponse(response);
			} catch (Exception e) {
				Log.e(mTag, "answer " + code + " not sent", e);
			}
			if (code >= 200)
				AmsipWakeLock.callback_sip_state(STATE_NO_INCOMING);
			if (code >= 300)
				release(call);
		});
		return 0;
	}

	/** Answers a request received within the call (event 14); a BYE answered ends the call. */
	public int amsessionanswerrequest(int tid, int did, int code) {
		return answerRequest(tid, code, callByDid(did));
	}

	/** Answers a request received outside calls (event 23). */
	public int ammessageanswer(int tid, int code) {
		return answerRequest(tid, code, null);
	}

	private int answerRequest(int tid, final int code, final Call call) {
		final ServerTransaction transaction = mServerTransactions.remove(tid);
		if (transaction == null)
			return -1;
		mSender.execute(() -> {
			try {
				transaction.sendResponse(mMessageFactory.createResponse(code, transaction.getRequest()));
			} catch (Exception e) {
				Log.e(mTag, "answer " + code + " not sent", e);
			}
			AmsipWakeLock.callback_sip_state(STATE_NO_INCOMING);
			if (call != null && Request.BYE.equals(transaction.getRequest().getMethod()))
				release(call);
		});
		return 0;
	}

	/** Ends the call: declines an unanswered incoming INVITE, cancels an unanswered outgoing one, otherwise BYE. */
	public int amsessionstop(int cid) {
		final Call call = mCalls.get(cid);
		if (call == null)
			return -1;
		mSender.execute(() -> {
			try {
				if (call.invite != null) {
					Response response = mMessageFactory.createResponse(Response.DECLINE, call.invite.getRequest());
					((ToHeader) response.getHeader(ToHeader.NAME)).setTag(call.toTag);
					call.invite.sendResponse(response);
					call.invite = null;
					AmsipWakeLock.callback_sip_state(STATE_NO_INCOMING);
					release(call);
				} else if (call.outgoing != null) {
					mSipProvider.getNewClientTransaction(call.outgoing.createCancel()).sendRequest();
				} else if (call.dialog != null) {
					send(call.dialog.createRequest(Request.BYE), call.dialog, call, null);
				}
			} catch (Exception e) {
				Log.e(mTag, "call " + call.cid + " not stopped", e);
			}
		});
		return 0;
	}

	/** Puts the established call on hold (re-INVITE sendonly); the music file is media, not played here. */
	public int amsessionhold(int cid, String wavfile) {
		return reinvite(cid, true);
	}

	public int amsessionoffhold(int cid) {
		return reinvite(cid, false);
	}

	private int reinvite(int cid, final boolean hold) {
		final Call call = mCalls.get(cid);
		if (call == null || call.dialog == null || call.dialog.getState() != DialogState.CONFIRMED)
			return -1;
		mSender.execute(() -> {
			try {
				Request request = call.dialog.createRequest(Request.INVITE);
				request.setContent(sdp(null, call.video, hold), sdpType());
				send(request, call.dialog, call, null);
			} catch (Exception e) {
				Log.e(mTag, "re-INVITE not sent", e);
			}
		});
		return 0;
	}

	/** The cid of the call that the INVITE's Replaces header names, or -1. */
	public int amsessionfindbyreplaces(long evt) {
		Event event = mEvents.get(evt);
		String replaces = event == null ? null : header(event.request, "Replaces", 0);
		Call call = replaces == null ? null : callByCallId(replaces.split(";")[0].trim());
		return call == null ? -1 : call.cid;
	}

	/** Direction of the video offered by the event's request (0 sendrecv, 1 sendonly, 2 recvonly, 3 inactive), -1 for none. */
	public int ammessagegetrequestvideortpdirection(long evt) {
		Event event = mEvents.get(evt);
		return event == null || event.request == null ? -1 : videoDirection(body(event.request));
	}

	// endregion

	// region events

	public int ameventgetcid(long evt) {
		Event event = mEvents.get(evt);
		return event == null ? 0 : event.cid;
	}

	public int ameventgetdid(long evt) {
		Event event = mEvents.get(evt);
		return event == null ? 0 : event.did;
	}

	public int ameventgettid(long evt) {
		Event event = mEvents.get(evt);
		return event == null ? 0 : event.tid;
	}

	public int ameventgetrid(long evt) {
		Event event = mEvents.get(evt);
		return event == null ? 0 : event.rid;
	}

	/** Subscription ids: the stand-in takes part in no subscription. */
	public int ameventgetnid(long evt) {
		return 0;
	}

	public int ameventgetsid(long evt) {
		return 0;
	}

	public String ameventgetreason(long evt) {
		Event event = mEvents.get(evt);
		return event == null || event.response == null ? null : event.response.getReasonPhrase();
	}

	public int ameventgetstatuscode(long evt) {
		Event event = mEvents.get(evt);
		return event == null || event.response == null ? 0 : event.response.getStatusCode();
	}

	public String ameventgetmethod(long evt) {
		Event event = mEvents.get(evt);
		return event == null || event.request == null ? null : event.request.getMethod();
	}

	/** Value of the index-th header name ("from", "to", ...) of the event's request. */
	public String ameventgetrequestheader(long evt, String name, int index) {
		Event event = mEvents.get(evt);
		return event == null ? null : header(event.request, name, index);
	}

	public String ameventgetresponseheader(long evt, String name, int index) {
		Event event = mEvents.get(evt);
		return event == null ? null : header(event.response, name, index);
	}

	/** Body of the event's request (a single body: index is not used). */
	public byte[] ameventgetrequestbody(long evt, int index) {
		Event event = mEvents.get(evt);
		return event == null || event.request == null ? null : event.request.getRawContent();
	}

	public void ameventrelease(long evt) {
		mEvents.remove(evt);
	}

	private void post(int type, int rid, Call call, int tid, Request request, Response response) {
		Handler handler = mHandler;
		if (handler == null || !running)
			return;
		Event event = new Event();
		event.rid = rid;
		if (call != null) {
			event.cid = call.cid;
			event.did = call.did;
		}
		event.tid = tid;
		event.request = request;
		event.response = response;
		long evt;
		synchronized (this) {
			evt = ++mLastEvent;
		}
		mEvents.put(evt, event);
		handler.obtainMessage(type, Long.valueOf(evt)).sendToTarget();
	}

	/** The call context is cleared: event 22 once per call. */
	private void release(Call call) {
		if (mCalls.remove(call.cid) != null)
			post(EVT_CALL_RELEASED, 0, call, 0, null, null);
	}

	// endregion

	// region JAIN-SIP

	private final SipListener mListener = new SipListener() {
		@Override
		public void processRequest(RequestEvent event) {
			onRequest(event);
		}

		@Override
		public void processResponse(ResponseEvent event) {
			onResponse(event);
		}

		@Override
		public void processTimeout(TimeoutEvent event) {
			onTimeout(event);
		}

		/* calls are released on their final answers, not on the stack's clean-up */
		@Override
		public void processIOException(IOExceptionEvent event) {
		}

		@Override
		public void processTransactionTerminated(TransactionTerminatedEvent event) {
		}

		@Override
		public void processDialogTerminated(DialogTerminatedEvent event) {
		}
	};

	private final AccountManager mAccountManager = new AccountManager() {
		@Override
		public UserCredentials getCredentials(ClientTransaction challenged, final String realm) {
			return new UserCredentials() {
				@Override
				public String getUserName() {
					return mAuthUser;
				}

				@Override
				public String getPassword() {
					return mAuthPassword;
				}

				@Override
				public String getSipDomain() {
					return mAuthRealm == null || mAuthRealm.length() == 0 ? realm : mAuthRealm;
				}
			};
		}
	};

	private void onRequest(RequestEvent event) {
		Request request = event.getRequest();
		String method = request.getMethod();
		if (Request.ACK.equals(method))
			return;
		AmsipWakeLock.callback_sip_state(STATE_INCOMING_PENDING);
		try {
			ServerTransaction transaction = event.getServerTransaction();
			if (transaction == null)
				transaction = mSipProvider.getNewServerTransaction(request);
			Call call = callByCallId(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId());
			boolean inDialog = ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() != null;
			if (Request.CANCEL.equals(method)) {
				transaction.sendResponse(mMessageFactory.createResponse(Response.OK, request));
				if (call != null && call.invite != null) {
					Response response = mMessageFactory.createResponse(Response.REQUEST_TERMINATED, call.invite.getRequest());
					((ToHeader) response.getHeader(ToHeader.NAME)).setTag(call.toTag);
					call.invite.sendResponse(response);
					call.invite = null;
					release(call);
				}
				AmsipWakeLock.callback_sip_state(STATE_NO_INCOMING);
				return;
			}
			int tid = nextId();
			if (Request.INVITE.equals(method) && !inDialog) {
				call = new Call();
				call.cid = nextId();
				call.did = nextId();
				call.callId = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
				call.video = videoDirection(body(request)) >= 0;
				call.dialog = transaction.getDialog();
				call.invite = transaction;
				call.toTag = Utils.getInstance().generateTag();
				mCalls.put(call.cid, call);
				mServerTransactions.put(tid, transaction);
				post(EVT_CALL_INVITE, 0, call, tid, request, null);
			} else if (Request.INVITE.equals(method) && call != null) {
				/* new offer within the call: the engine answers it */
				Response response = mMessageFactory.createResponse(Response.OK, request);
				response.addHeader(contact(((SipURI) request.getRequestURI()).getUser()));
				response.setContent(sdp(body(request), call.video, false), sdpType());
				transaction.sendResponse(response);
				AmsipWakeLock.callback_sip_state(STATE_NO_INCOMING);
				post(EVT_CALL_REINVITE, 0, call, tid, request, null);
			} else if (call != null && inDialog) {
				mServerTransactions.put(tid, transaction);
				post(EVT_CALL_MESSAGE_NEW, 0, call, tid, request, null);
			} else {
				mServerTransactions.put(tid, transaction);
				post(EVT_MESSAGE_NEW, 0, null, tid, request, null);
			}
		} catch (Exception e) {
			Log.e(mTag, "request " + method + " not handled", e);
		}
	}

	private void onResponse(ResponseEvent event) {
		Response response = event.getResponse();
		ClientTransaction transaction = event.getClientTransaction();
		Object context = transaction == null ? null : mClients.get(transaction);
		if (context == null)
			return;
		int code = response.getStatusCode();
		Request request = transaction.getRequest();
		String method = request.getMethod();
		try {
			if ((code == Response.UNAUTHORIZED || code == Response.PROXY_AUTHENTICATION_REQUIRED) && mAuthPassword != null
					&& request.getHeader(AuthorizationHeader.NAME) == null
					&& request.getHeader(ProxyAuthorizationHeader.NAME) == null) {
				ClientTransaction retry = ((SipStackExt) mSipStack).getAuthenticationHelper(mAccountManager, mHeaderFactory)
						.handleChallenge(response, transaction, mSipProvider, 5, true);
				mClients.remove(transaction);
				mClients.put(retry, context);
				if (context instanceof Registration)
					((Registration) context).cseq = ((CSeqHeader) retry.getRequest().getHeader(CSeqHeader.NAME)).getSeqNumber();
				else if (((Call) context).outgoing == transaction)
					((Call) context).outgoing = retry;
				retry.sendRequest();
				return;
			}
			if (code >= 200) {
				mClients.remove(transaction);
				AmsipWakeLock.callback_sip_state(STATE_NO_OUTGOING);
			}
			if (context instanceof Registration) {
				if (code >= 200)
					post(code < 300 ? EVT_REGISTRATION_SUCCESS : EVT_REGISTRATION_FAILURE,
							((Registration) context).rid, null, 0, request, response);
				return;
			}
			Call call = (Call) context;
			if (Request.BYE.equals(method)) {
				if (code >= 200) {
					post(EVT_CALL_MESSAGE_ANSWERED, 0, call, 0, request, response);
					release(call);
				}
				return;
			}
			if (!Request.INVITE.equals(method))
				return;
			boolean initial = ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() == null;
			if (event.getDialog() != null) {
				call.dialog = event.getDialog();
				if (call.did == 0)
					call.did = nextId();
			}
			if (code < 200) {
				post(code == Response.RINGING || code == Response.SESSION_PROGRESS ? EVT_CALL_RINGING : EVT_CALL_PROCEEDING,
						0, call, 0, request, response);
				return;
			}
			if (initial)
				call.outgoing = null;
			if (code < 300) {
				call.dialog.sendAck(call.dialog.createAck(((CSeqHeader) request.getHeader(CSeqHeader.NAME)).getSeqNumber()));
				post(EVT_CALL_ANSWERED, 0, call, 0, request, response);
			} else {
				post(EVT_CALL_REDIRECTED + code / 100 - 3, 0, call, 0, request, response);
				if (initial)
					release(call);
			}
		} catch (Exception e) {
			Log.e(mTag, "response " + code + " to " + method + " not handled", e);
		}
	}

	private void onTimeout(TimeoutEvent event) {
		if (event.isServerTransaction())
			return;
		ClientTransaction transaction = event.getClientTransaction();
		Object context = mClients.remove(transaction);
		if (context == null)
			return;
		AmsipWakeLock.callback_sip_state(STATE_NO_OUTGOING);
		Request request = transaction.getRequest();
		if (context instanceof Registration) {
			post(EVT_REGISTRATION_FAILURE, ((Registration) context).rid, null, 0, request, null);
		} else if (Request.BYE.equals(request.getMethod())) {
			release((Call) context);
		} else if (Request.INVITE.equals(request.getMethod()) && ((ToHeader) request.getHeader(ToHeader.NAME)).getTag() == null) {
			post(EVT_CALL_NOANSWER, 0, (Call) context, 0, request, null);
			release((Call) context);
		}
	}

	/** Sends from the sender thread with the contact, route and engine headers; returns the transaction. */
	private ClientTransaction send(Request request, Dialog dialog, Object context, String route) throws Exception {
		SipURI from = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
		request.setHeader(contact(from.getUser()));
		if (route != null && route.length() > 0) {
			request.addHeader(mHeaderFactory.createRouteHeader(mAddressFactory.createAddress(
					route.startsWith("<") ? route : "<sip:" + route + ";lr>")));
		}
		String userAgent = mOptionStrings.get(1200);
		if (userAgent != null)
			request.setHeader(mHeaderFactory.createHeader("User-Agent", userAgent));
		String allow = mOptionStrings.get(1204);
		if (allow != null) {
			for (String allowed : allow.split(","))
				request.addHeader(mHeaderFactory.createAllowHeader(allowed.trim()));
		}
		String supported = mOptionStrings.get(1203);
		if (supported != null) {
			for (String option : supported.split(","))
				request.addHeader(mHeaderFactory.createSupportedHeader(option.trim()));
		}
		ClientTransaction transaction = mSipProvider.getNewClientTransaction(request);
		mClients.put(transaction, context);
		if (dialog == null)
			transaction.sendRequest();
		else
			dialog.sendRequest(transaction);
		AmsipWakeLock.callback_sip_state(STATE_OUTGOING_PENDING);
		return transaction;
	}

	private List<ViaHeader> via() throws Exception {
		List<ViaHeader> via = new ArrayList<ViaHeader>();
		via.add(mHeaderFactory.createViaHeader(mLocalIp, mLocalPort, mTransport, null));
		return via;
	}

	private ContactHeader contact(String user) throws ParseException {
		SipURI uri = mAddressFactory.createSipURI(user, mLocalIp);
		uri.setPort(mLocalPort);
		if (!ListeningPoint.UDP.equalsIgnoreCase(mTransport))
			uri.setTransportParam(mTransport);
		return mHeaderFactory.createContactHeader(mAddressFactory.createAddress(uri));
	}

	private ContentTypeHeader sdpType() throws ParseException {
		return mHeaderFactory.createContentTypeHeader("application", "sdp");
	}

	private Call callByCallId(String callId) {
		for (Call call : mCalls.values()) {
			if (callId.equals(call.callId))
				return call;
		}
		return null;
	}

	private Call callByDid(int did) {
		for (Call call : mCalls.values()) {
			if (call.did == did)
				return call;
		}
		return null;
	}

	private static String header(javax.sip.message.Message message, String name, int index) {
		if (message == null)
			return null;
		ListIterator<?> headers = message.getHeaders(name);
		for (int i = 0; headers != null && headers.hasNext(); i++) {
			Header header = (Header) headers.next();
			if (i == index) {
				String value = header.toString();
				return value.substring(value.indexOf(':') + 1).trim();
			}
		}
		return null;
	}

	private static String body(Request request) {
		byte[] raw = request.getRawContent();
		return raw == null ? null : new String(raw, StandardCharsets.UTF_8);
	}

	// endregion

	// region session descriptions

	/**
	 * With offer null, an offer of the enabled codecs (audio, and video when asked; sendonly to
	 * hold); otherwise the answer to the offer, keeping the offered codecs that are enabled.
	 */
	private String sdp(String offer, boolean video, boolean hold) {
		StringBuilder sdp = new StringBuilder("v=0\r\no=- " + mSessionId + " " + nextId() + " IN IP4 " + mLocalIp
				+ "\r\ns=-\r\nc=IN IP4 " + mLocalIp + "\r\nt=0 0\r\n");
		Integer audioPort = mOptionIntegers.get(1001);
		int port = audioPort == null ? 40100 : audioPort;
		if (offer == null) {
			media(sdp, "audio", port, mOptionStrings.get(1014), mAudioCodecs, null, hold ? 1 : 0);
			if (video)
				media(sdp, "video", port + 2, mOptionStrings.get(1015), mVideoCodecs, null, hold ? 1 : 0);
		} else {
			for (List<String> section : sections(offer)) {
				String kind = section.get(0).substring(2).split(" ")[0];
				/* the answer's direction mirrors the offer's: sendonly <-> recvonly */
				int direction = new int[]{0, 2, 1, 3}[direction(section)];
				if (kind.equals("audio"))
					media(sdp, kind, port, null, mAudioCodecs, section, direction);
				else if (kind.equals("video"))
					media(sdp, kind, port + 2, null, mVideoCodecs, section, direction);
				else
					media(sdp, kind, 0, null, null, section, direction);
			}
		}
		return sdp.toString();
	}

	private static void media(StringBuilder sdp, String kind, int port, String profile, String[] codecs,
			List<String> offered, int direction) {
		StringBuilder formats = new StringBuilder();
		StringBuilder rtpmaps = new StringBuilder();
		if (offered == null) {
			int dynamic = 96;
			for (String codec : codecs) {
				if (codec == null)
					continue;
				int payload = staticPayload(codec);
				if (payload < 0)
					payload = dynamic++;
				formats.append(' ').append(payload);
				rtpmaps.append("a=rtpmap:").append(payload).append(' ').append(codec).append("\r\n");
			}
		} else {
			String[] m = offered.get(0).substring(2).split(" ");
			profile = m[2];
			for (int i = 3; codecs != null && !m[1].equals("0") && i < m.length; i++) {
				String codec = rtpmap(offered, m[i]);
				if (codec != null && enabled(codecs, codec)) {
					formats.append(' ').append(m[i]);
					rtpmaps.append("a=rtpmap:").append(m[i]).append(' ').append(codec).append("\r\n");
				}
			}
			if (formats.length() == 0) {
				/* refused stream */
				sdp.append("m=").append(kind).append(" 0 ").append(profile).append(' ').append(m.length > 3 ? m[3] : "0").append("\r\n");
				return;
			}
		}
		sdp.append("m=").append(kind).append(' ').append(port).append(' ').append(profile == null ? "RTP/AVP" : profile)
				.append(formats).append("\r\n").append(rtpmaps).append("a=").append(DIRECTIONS[direction]).append("\r\n");
	}

	private static List<List<String>> sections(String sdp) {
		List<List<String>> sections = new ArrayList<List<String>>();
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("m="))
				sections.add(new ArrayList<String>());
			if (!sections.isEmpty())
				sections.get(sections.size() - 1).add(line.trim());
		}
		return sections;
	}

	private static int direction(List<String> section) {
		for (String line : section) {
			for (int i = 0; i < DIRECTIONS.length; i++) {
				if (line.equals("a=" + DIRECTIONS[i]))
					return i;
			}
		}
		return 0;
	}

	private static int videoDirection(String sdp) {
		if (sdp == null)
			return -1;
		for (List<String> section : sections(sdp)) {
			String[] m = section.get(0).substring(2).split(" ");
			if (m[0].equals("video") && m.length > 1 && !m[1].equals("0"))
				return direction(section);
		}
		return -1;
	}

	/** "name/rate" of a payload type: its rtpmap, or the static type's. */
	private static String rtpmap(List<String> section, String payload) {
		for (String line : section) {
			if (line.startsWith("a=rtpmap:" + payload + " "))
				return line.substring(line.indexOf(' ') + 1);
		}
		switch (payload) {
			case "0":
				return "PCMU/8000";
			case "8":
				return "PCMA/8000";
			case "9":
				return "G722/8000";
			default:
				return null;
		}
	}

	private static int staticPayload(String codec) {
		if (codec.equalsIgnoreCase("PCMU/8000"))
			return 0;
		if (codec.equalsIgnoreCase("PCMA/8000"))
			return 8;
		if (codec.equalsIgnoreCase("G722/8000"))
			return 9;
		return -1;
	}

	private static boolean enabled(String[] codecs, String codec) {
		for (String enabled : codecs) {
			if (enabled != null && (codec.equalsIgnoreCase(enabled)
					|| codec.toLowerCase(Locale.ROOT).startsWith(enabled.toLowerCase(Locale.ROOT) + "/")))
				return true;
		}
		return false;
	}

	// endregion

	/** JAIN-SIP's logger, to android.util.Log: the stack's warnings and errors. */
	public static class StackLog implements StackLogger {

		@Override
		public void logStackTrace() {
		}

		@Override
		public void logStackTrace(int traceLevel) {
		}

		@Override
		public int getLineCount() {
			return 0;
		}

		@Override
		public void logException(Throwable ex) {
			Log.e(mTag, "JAIN-SIP", ex);
		}

		@Override
		public void logDebug(String message) {
		}

		@Override
		public void logDebug(String message, Exception ex) {
		}

		@Override
		public void logTrace(String message) {
		}

		@Override
		public void logFatalError(String message) {
			Log.e(mTag, message);
		}

		@Override
		public void logError(String message) {
			Log.e(mTag, message);
		}

		@Override
		public boolean isLoggingEnabled() {
			return true;
		}

		@Override
		public boolean isLoggingEnabled(int logLevel) {
			return logLevel <= TRACE_WARN;
		}

		@Override
		public void logError(String message, Exception ex) {
			Log.e(mTag, message, ex);
		}

		@Override
		public void logWarning(String message) {
			Log.w(mTag, message);
		}

		@Override
		public void logInfo(String message) {
		}

		@Override
		public void disableLogging() {
		}

		@Override
		public void enableLogging() {
		}

		@Override
		public void setBuildTimeStamp(String buildTimeStamp) {
		}

		@Override
		public void setStackProperties(Properties stackProperties) {
		}

		@Override
		public String getLoggerName() {
			return mTag;
		}
	}
}
