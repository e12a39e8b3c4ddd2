package ls.wizzbe.tablette;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.beldanix.amsip.AmsipTask;
import com.google.gson.Gson;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sip.ClientTransaction;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ExpiresHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;
import ls.wizzbe.tablette.bo.ConnectionUserVO;
import ls.wizzbe.tablette.bo.ServerVO;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.amsip.AmsipService;
import ls.wizzbe.tablette.utils.media.AudioRecorder;

import static ls.wizzbe.tablette.BoxTest.context;
import static ls.wizzbe.tablette.BoxTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SIP layer (AmsipService over the JAIN-SIP stand-in of the engine) against the box's SIP side,
 * played by a JAIN-SIP peer on 127.0.0.1:5060/udp, where the tablet registers ("sip:" + the box's host).
 */
@RunWith(RobolectricTestRunner.class)
public class SipTest {

    /**
     * Kept so that stopPeer can stop the stack and release UDP port 5060 after the class.
     */
    private static SipStack peerStack;
    /**
     * Reused by request() for fresh Call-IDs and by send() for client transactions.
     */
    private static SipProvider peer;
    private static final AddressFactory addresses = new AddressFactoryImpl();
    private static final HeaderFactory headers = new HeaderFactoryImpl();
    private static final MessageFactory messages = new MessageFactoryImpl();
    /**
     * Written by the listener on the stack's threads and read by the test thread, so copy-on-write
     * lists let reads iterate while responses keep arriving. They are emptied only in setUp.
     */
    private static final List<Request> requests = new CopyOnWriteArrayList<>();
    private static final List<Response> responses = new CopyOnWriteArrayList<>();

    /** The box's side: accepts REGISTER and BYE, keeps what it receives. */
    @BeforeClass
    public static void startPeer() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("javax.sip.STACK_NAME", "box");
        // The stack instantiates its logger from this class name.
        properties.setProperty("gov.nist.javax.sip.STACK_LOGGER", AmsipTask.StackLog.class.getName());
        // one thread: the peer sees the tablet's messages in the order they were sent
        properties.setProperty("gov.nist.javax.sip.THREAD_POOL_SIZE", "1");
        peerStack = new SipStackImpl(properties);
        peer = peerStack.createSipProvider(peerStack.createListeningPoint("127.0.0.1", 5060, "udp"));
        peer.addSipListener(new SipListener() {
            public void processRequest(RequestEvent event) {
                Request request = event.getRequest();
                requests.add(request);
                try {
                    // Only REGISTER and BYE are answered; any other request is kept but gets no
                    // response. The server transaction is null when the stack has not made one for
                    // the request, so a new one is created to send the 200.
                    if (request.getMethod().equals(Request.REGISTER) || request.getMethod().equals(Request.BYE)) {
                        (event.getServerTransaction() != null ? event.getServerTransaction() : peer.getNewServerTransaction(request))
                                .sendResponse(messages.createResponse(Response.OK, request));
                    }
                } catch (Exception e) {
                    // A failed answer is only printed. The tablet then gets no 200, and the test
                    // stops at the waitFor that needed it.
                    e.printStackTrace();
                }
            }

            public void processResponse(ResponseEvent event) {
                // Provisional responses are kept too. finalStatus skips them, while
                // callRingsUnansweredWhileRecording looks for the 180 Ringing.
                responses.add(event.getResponse());
                try {
                    // Only a 200 to an INVITE needs an ACK from the caller; without it the tablet
                    // would keep retransmitting its 200. The ACK's CSeq 1 matches the CSeq 1 that
                    // request() gives every INVITE.
                    if (event.getResponse().getStatusCode() == Response.OK && Request.INVITE.equals(event.getClientTransaction().getRequest().getMethod())) {
                        event.getDialog().sendAck(event.getDialog().createAck(1L));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Timeouts add nothing to responses, so an INVITE the tablet never answers keeps
            // finalStatus at 0.
            public void processTimeout(TimeoutEvent event) {
            }

            public void processIOException(IOExceptionEvent event) {
            }

            public void processTransactionTerminated(TransactionTerminatedEvent event) {
            }

            public void processDialogTerminated(DialogTerminatedEvent event) {
            }
        });
    }

    @AfterClass
    public static void stopPeer() {
        peerStack.stop();
    }

    /** The box's host as servers.json gives it, the Asterisk user as the box's ping answer gives it. */
    @Before
    public void setUp() {
        // Clears the traffic of earlier tests, because register() and finalStatus() search the
        // whole lists and the peer lives across tests.
        requests.clear();
        responses.clear();
        ServerVO.setInstance(new Gson().fromJson("{\"host\":\"http://127.0.0.1\"}", ServerVO.class));
        // The Asterisk user "7" appears zero-padded as "0007" in the REGISTER's From.
        ConnectionUserVO.setInstance(new Gson().fromJson("{\"idUserAsterisk\":\"7\"}", ConnectionUserVO.class));
        // Only callRingsUnansweredWhileRecording installs a recorder, so resetting it here keeps
        // that recorder from reaching the other tests.
        AppData.setRecorderDoc(null);
    }

    @Test
    public void registersAsBoxUserAnswersCallByItselfAndSecondCallIsBusy() throws Exception {
        Request register = startLayer();
        assertEquals("sip:127.0.0.1", register.getRequestURI().toString());
        assertEquals("sip:0007@127.0.0.1", ((FromHeader) register.getHeader(FromHeader.NAME)).getAddress().getURI().toString());
        // The Contact carries the address and port where the tablet's stack listens, and every
        // request the peer sends must go there.
        SipURI tablet = (SipURI) ((ContactHeader) register.getHeader(ContactHeader.NAME)).getAddress().getURI();

        // The listener ACKs the 200 for this INVITE, so the call is still up when the second
        // INVITE arrives.
        String first = send(invite(tablet));
        waitFor("the call answered", () -> finalStatus(first) != 0);
        assertEquals(Response.OK, finalStatus(first));

        String second = send(invite(tablet));
        waitFor("the second call answered", () -> finalStatus(second) != 0);
        // While the first call is up, a second INVITE is refused with 486 Busy Here rather than
        // answered.
        assertEquals(Response.BUSY_HERE, finalStatus(second));
    }

    @Test
    public void messageIsShownAsToast() throws Exception {
        SipURI tablet = (SipURI) ((ContactHeader) startLayer().getHeader(ContactHeader.NAME)).getAddress().getURI();

        Request message = request(tablet, Request.MESSAGE);
        message.setContent("Rangez vos affaires", headers.createContentTypeHeader("text", "plain"));
        String callId = send(message);
        waitFor("the message answered", () -> finalStatus(callId) != 0);
        assertEquals(Response.OK, finalStatus(callId));
        // The toast shows the fixed prefix "Chat Message: " and a line break, then the body as
        // sent.
        assertEquals("Chat Message: \nRangez vos affaires", ShadowToast.getTextOfLatestToast());
    }

    /** A pupil recording on the record button of the app's recorder: the call rings, nobody answers it. */
    @Test
    public void callRingsUnansweredWhileRecording() throws Exception {
        // A bare activity gives the recorder a context and parent views; no app screen is
        // involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // free space on the device, which the record button checks first, and a microphone giving silence at its pace
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Each read sleeps 10 ms and reports the whole requested size as read without writing the
        // buffer, so the recorder's loop advances at a steady pace.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag that the exception cleared, so the reading
                    // thread can still see the request to stop.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        ImageButton record = new ImageButton(activity);
        AppData.setRecorderDoc(new AudioRecorder(new File(activity.getCacheDir(), "rec.wav").getPath(), new File(activity.getCacheDir(), "rec.tmp").getPath(),
                record, activity, new TextView(activity), new TextView(activity), new SeekBar(activity)));
        // Clicking the recorder's button starts recording; the next line checks this before any
        // call is placed.
        record.performClick();
        assertTrue(AppData.getRecorderDoc().isRecording());
        // The layer starts only after recording has begun, so the call arrives while the tablet
        // records.
        SipURI tablet = (SipURI) ((ContactHeader) startLayer().getHeader(ContactHeader.NAME)).getAddress().getURI();

        String call = send(invite(tablet));
        // A 180 Ringing shows the tablet received and handled the INVITE; silence would not.
        waitFor("the call ringing", () -> responses.stream().anyMatch(r -> r.getStatusCode() == Response.RINGING));
        // answered after the call's handling: whatever the tablet sent about the call came before
        Request message = request(tablet, Request.MESSAGE);
        message.setContent("Fin de l'appel ?", headers.createContentTypeHeader("text", "plain"));
        String barrier = send(message);
        waitFor("the message answered", () -> finalStatus(barrier) != 0);
        // 0 means no response of 200 or above came for the call, so it was neither answered nor
        // refused as busy.
        assertEquals(0, finalStatus(call));
        // Stops the recorder so it does not keep reading audio into later tests.
        AppData.getRecorderDoc().stopRecording();
    }

    /** Creates the service as the system does, lets a network change start the layer; returns the REGISTER. */
    private static Request startLayer() {
        // create() runs only onCreate; the REGISTER comes only after the connectivity broadcast
        // below.
        Robolectric.buildService(AmsipService.class).create();
        Intent connectivity = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Waits until a receiver for CONNECTIVITY_ACTION exists, since a broadcast sent earlier
        // would reach no one and no REGISTER would follow.
        waitFor("the network receiver", () -> !shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(connectivity).isEmpty());
        context().sendBroadcast(connectivity);
        waitFor("a REGISTER", () -> register() != null);
        // The lists only grow during a test, so the same first matching REGISTER is found again.
        return register();
    }

    private static Request register() {
        for (Request request : requests) {
            ExpiresHeader expires = (ExpiresHeader) request.getHeader(ExpiresHeader.NAME);
            // A REGISTER with Expires 0 is an unregistration and is skipped; one without an
            // Expires header counts as a registration. When there are several, the first one
            // received is returned.
            if (request.getMethod().equals(Request.REGISTER) && (expires == null || expires.getExpires() > 0)) {
                return request;
            }
        }
        return null;
    }

    private static Request invite(SipURI tablet) throws Exception {
        Request invite = request(tablet, Request.INVITE);
        // Points at the peer's own port 5060, where the tablet sends the call's later requests
        // such as BYE.
        invite.addHeader(headers.createContactHeader(addresses.createAddress("<sip:prof@127.0.0.1:5060>")));
        // Offers audio on port 4000 over RTP with static payload types 0 and 8 (PCMU and PCMA).
        invite.setContent("v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\nm=audio 4000 RTP/AVP 0 8\r\n",
                headers.createContentTypeHeader("application", "sdp"));
        return invite;
    }

    /** A request from the teacher (prof) on the box to the tablet's contact. */
    private static Request request(SipURI tablet, String method) throws Exception {
        return messages.createRequest(tablet, method, peer.getNewCallId(), headers.createCSeqHeader(1L, method),
                headers.createFromHeader(addresses.createAddress("<sip:prof@127.0.0.1>"), "prof" + System.nanoTime()),
                headers.createToHeader(addresses.createAddress("<sip:0007@127.0.0.1>"), null),
                Collections.singletonList(headers.createViaHeader("127.0.0.1", 5060, "udp", null)), headers.createMaxForwardsHeader(70));
    }

    /** Sends from the peer; returns the Call-ID. */
    private static String send(Request request) throws Exception {
        // The client transaction makes the stack handle retransmission and pass the tablet's
        // responses to processResponse.
        ClientTransaction transaction = peer.getNewClientTransaction(request);
        transaction.sendRequest();
        return ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
    }

    /** The final status the tablet gave to the request of that Call-ID, 0 while none. */
    private static int finalStatus(String callId) {
        for (Response response : responses) {
            // Responses below 200 are skipped. For an INVITE answered 100, then 180, then 200, the
            // result is 200. The first final response in arrival order wins.
            if (((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId().equals(callId) && response.getStatusCode() >= 200) {
                return response.getStatusCode();
            }
        }
        return 0;
    }
}
