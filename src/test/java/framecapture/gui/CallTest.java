package framecapture.gui;

import static framecapture.TestUi.*;
import static org.junit.Assert.*;

import framecapture.ChatMessageManager;
import framecapture.Main;
import framecapture.MessageManager;
import framecapture.MyConfigurations;
import framecapture.TestHomes;
import framecapture.TestUi;
import framecapture.VideoReceiver;
import framecapture.VideoTransmit;
import framecapture.call.callHistory.CallHistory;
import framecapture.call.callHistory.CallHistoryInt;
import framecapture.modele.ConnectionData;
import framecapture.modele.Contact;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.media.Controller;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.rtp.RTPManager;
import javax.media.rtp.ReceiveStream;
import javax.media.rtp.SessionAddress;
import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import tools.GlobalFunctions;

/**
 * Job 13: audio/video calls between this instance (Bob, with the stand-in sound card and camera) and Alice's host
 * (127.0.0.2), played by the test with the program's own ConnectionData, chat lines and RTP classes the way
 * Call, ClientMessageSocket, ChatMessageManager and TransmissionManager use them. The accepted calls come first:
 * after the ring players of a missed and a declined call, the call's sound plays slower than real time (the
 * first commit's way too).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CallTest {

    private static final String ALICE = "127.0.0.2";
    private static final InetAddress BOB = InetAddress.getLoopbackAddress();
    private static Prinframe pf;
    private static Contact alice;

    /** the ports of one call (each call gets new ones, as MyConfigurations.generatePorts gives them) */
    private static class Ports {

        /** Alice's: where Bob receives her audio and video, and her chat server */
        final int aAudio, aVideo, aChat;
        /** those Alice gives Bob: where she receives his audio and video, and his chat server */
        final int bAudio, bVideo, bChat;

        /**
         * Worked example: base 20000 gives Alice 20000, 20010, 20020 and Bob 20100, 20110, 20120.
         * Steps of 10 keep each RTP port clear of the next one's control port (port + 1).
         */
        Ports(int base) {
            aAudio = base;
            aVideo = base + 10;
            aChat = base + 20;
            bAudio = base + 100;
            bVideo = base + 110;
            bChat = base + 120;
        }
    }

    /** Alice's side of the chat of an accepted call */
    private static class Chat {

        Socket bobsLines;
        Socket toBob;
        /** the ring tone that played for the call */
        Player tone;

        void send(String line) throws Exception {
            Writer w = new OutputStreamWriter(toBob.getOutputStream());
            // The '\r' in this framing is what ends the line for a reader that splits on it, as in
            // ChatTest.
            w.write(" " + line + "\n  \r\n\n");
            w.flush();
        }

        /** reads the chat lines Bob sends until one contains the text */
        void await(String text) throws Exception {
            StringBuilder got = new StringBuilder();
            InputStream in = bobsLines.getInputStream();
            int c;
            // The text is checked before each read, so reading stops as soon as it is there
            // instead of blocking for another byte. End of stream ends the loop, and the assertion
            // then shows all that was read.
            while (got.indexOf(text) < 0 && (c = in.read()) != -1) {
                got.append((char) c);
            }
            assertTrue(got.toString(), got.indexOf(text) >= 0);
        }

        void close() throws Exception {
            toBob.close();
            bobsLines.close();
        }
    }


    @BeforeClass
    public static void start() throws Exception {
        // the settings the device dialog saves with the microphone and the camera enabled
        MyConfigurations conf = TestHomes.firstRun("Bob");
        conf.setIsAudioEnabled(true);
        conf.setIsVideoEnabled(true);
        conf.setAudioMediaLocator(new MediaLocator("javasound://"));
        conf.setVideoMediaLocator(new MediaLocator("vfw://0"));
        pf = TestHomes.start(conf);
        alice = TestHomes.contact("Alice", "Ace", ALICE, "");
        onEdt(() -> pf.getCl().addConctact(alice));
    }

    /** Alice's "call" request to Bob's message server, as ClientMessageSocket sends it */
    private static Socket call(String wants, Ports p) throws Exception {
        // The third argument is the port later read as the message port and the fifth the foreign
        // message port (as ChatTest uses them), so Bob's chat port comes before his video port.
        // "4700" is the port this instance takes requests on.
        return TestHomes.request(ALICE, new ConnectionData(TestHomes.contact("Alice", "Ace", ALICE, ""), "" + p.aAudio,
                "" + p.aVideo, "" + p.aChat, "" + p.bAudio, "" + p.bChat, "" + p.bVideo, "4700", "call" + wants));
    }

    /** Bob's answer to the call request, read in the background (it comes once he has chosen) */
    private static Future<Object> answer(final Socket s) {
        // The read blocks until Bob clicks in the ringing dialog, so it runs on its own thread
        // while the test does the clicking.
        return Executors.newSingleThreadExecutor().submit(() -> TestHomes.read(s));
    }

    private static String wants(boolean video) {
        return MyConfigurations.getAudioChatString() + (video ? MyConfigurations.getVideoChatString() : "")
                + MyConfigurations.getAudioReceiveString() + (video ? MyConfigurations.getVideoReceiveString() : "");
    }

    /** the dialog that rings for the call */
    private static AnswerCallGUI ringing() throws Exception {
        return awaitWindow("the call to ring", 10000, AnswerCallGUI.class, w -> true);
    }

    /** the ring tones must stay silent for 3 s once the current one has ended */
    private static void assertRingStopped(Player... tones) throws Exception {
        // The first 3 s let a tone already under way run out; the 30 checks 100 ms apart then
        // cover 3 more seconds in which none may be started.
        Thread.sleep(3000);
        for (int i = 0; i < 30; i++) {
            for (Player p : tones) {
                assertNotEquals("the ring tone plays again after the answer", Controller.Started, p.getState());
            }
            Thread.sleep(100);
        }
    }

    /** the newest entry of the call history file */
    private static CallHistory lastHistoryEntry() throws Exception {
        CallHistory last = null;
        for (CallHistory ch : new CallHistory().getAll(MyConfigurations.getMissedCallFileList(), null, null)) {
            // Of entries with equal dates, the one later in the list wins, as only a strictly
            // earlier date is passed over. With no entries the result is null.
            if (ch != null && (last == null || !TestUi.<java.util.Date>field(ch, "date").before(field(last, "date")))) {
                last = ch;
            }
        }
        return last;
    }

    private static void assertEntry(int type, CallHistory entry) throws Exception {
        assertEquals(type, (int) TestUi.<Integer>field(entry, "type"));
        assertEquals(ALICE, TestUi.<Contact>field(entry, "calledUser").getIpAdresse());
    }

    /** the RTP packets a receiver got from Bob so far (its own reception reports left out) */
    private static long packets(VideoReceiver r) throws Exception {
        long n = 0;
        RTPManager[] mgrs = field(r, "mgrs");
        for (RTPManager m : mgrs) {
            for (Object rs : m.getReceiveStreams()) {
                n += ((ReceiveStream) rs).getSourceReceptionStats().getPDUProcessed();
            }
        }
        return n;
    }

    private static double mediaTime(Player p) {
        return p.getMediaTime().getSeconds();
    }

    /** the mean brightness of an image, 0..255 */
    private static double brightness(BufferedImage img) {
        long sum = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                // Red, green and blue summed per pixel; a white pixel adds 765, so a 2×2 white
                // image gives 3060 / 3 / 2 / 2 = 255. The long sum keeps large images from
                // overflowing.
                sum += ((rgb >> 16) & 255) + ((rgb >> 8) & 255) + (rgb & 255);
            }
        }
        return sum / 3.0 / img.getWidth() / img.getHeight();
    }

    /** Alice's chat server for a call */
    private static ServerSocket chatServer(Ports p) throws Exception {
        // Bound to Alice's address only; the 30 s timeout makes a chat connection that never comes
        // fail the accept instead of hanging the test.
        ServerSocket server = new ServerSocket(p.aChat, 5, InetAddress.getByName(ALICE));
        server.setSoTimeout(30000);
        return server;
    }

    /** Bob calls the request answered: Alice's receiver starts, and both say on the chat that they transmit */
    private static Chat callAccepted(Ports p, ServerSocket aliceChat, boolean video, final VideoReceiver fromBob,
            List<Future<Boolean>> receiving) throws Exception {
        Future<Object> answer = answer(call(wants(video), p));
        AnswerCallGUI dialog = ringing();
        Chat chat = new Chat();
        // The ring player is taken only once it has started, so chat.tone is the player that rang
        // for this call, not one left from before.
        waitFor("the ring tone", 10000, () -> MessageManager.getPl().getState() == Controller.Started);
        chat.tone = MessageManager.getPl();
        click(dialog, "btnAccept");
        String accepted = (String) answer.get(10, TimeUnit.SECONDS);
        // Both receive strings are required even for a sound call: Bob's microphone and camera are
        // both enabled in start.
        assertTrue(accepted, accepted.startsWith("a") && accepted.contains(MyConfigurations.getAudioReceiveString())
                && accepted.contains(MyConfigurations.getVideoReceiveString()));
        // initialize blocks until Bob's streams arrive, so it runs in the background; its result
        // is checked once Bob's call window has been verified.
        receiving.add(Executors.newSingleThreadExecutor().submit(() -> fromBob.initialize()));
        chat.bobsLines = aliceChat.accept();
        chat.bobsLines.setSoTimeout(30000);
        for (int i = 0; chat.toBob == null; i++) {
            try {
                // Binding the local end to Alice's address makes the connection come from her
                // host; ChatTest shows that lines from any other address are not shown. Up to 100
                // tries, 100 ms apart, give Bob's chat port about 10 s to open.
                chat.toBob = new Socket(BOB, p.bChat, InetAddress.getByName(ALICE), 0); // from Alice's host
            } catch (Exception e) {
                assertTrue("Bob's chat port opens", i < 100);
                Thread.sleep(100);
            }
        }
        // Alice announces her transmitter first, then waits for Bob's notice; without it the read
        // fails after the 30 s socket timeout.
        chat.send(MyConfigurations.getTransmiterInit());
        chat.await(MyConfigurations.getTransmiterInit());
        return chat;
    }

    /** the ring tone plays from its start through, then from its start again (a rewound JMF player that is not
     * deallocated first plays only its last half second) */
    private static void assertRingsAgain(final Player tone) throws Exception {
        // Worked run: the tone is seen started at 0.3 s (state 1), then past 1.5 s (state 2), then
        // started again below 1 s, which ends the wait. A tone shorter than 1.5 s would never
        // reach state 2.
        final int[] seen = {0}; // 1: playing from its start, 2: played through
        waitFor("the ring tone played through, then again from its start", 20000, () -> {
            double t = mediaTime(tone);
            boolean fromStart = t < 1 && tone.getState() == Controller.Started;
            if (seen[0] == 0 && fromStart || seen[0] == 1 && t > 1.5) {
                seen[0]++;
            }
            return seen[0] == 2 && fromStart;
        });
    }

    private static void assertAdvances(String what, final Player p) throws Exception {
        // The class comment says the call's sound plays slower than real time, so the check asks
        // for only 1 s of media time in 2 s of wall time.
        double t0 = mediaTime(p);
        Thread.sleep(2000);
        assertTrue(what, mediaTime(p) > t0 + 1);
    }

    /** Bob's reception on that port has ended when the port is free again */
    private static void awaitPortFree(final int port) throws Exception {
        waitFor("Bob's reception on " + port + " closed", 10000, () -> TestHomes.udpPortFree(port));
    }

    private static void assertBobStoppedSending(VideoReceiver fromBob) throws Exception {
        // The first pause lets packets already under way arrive; the count must then stay the same
        // for the next 1.5 s.
        Thread.sleep(1500);
        long n = packets(fromBob);
        Thread.sleep(1500);
        assertEquals("Bob no longer sends", n, packets(fromBob));
    }

    @Test
    public void acceptedCallsRingThenCarrySoundAndPictureBothWaysUntilHungUp() throws Exception {
        // Ports 20000 to 20120 and 23000 to 23120 stay apart from each other and from Alice's
        // transmitter ports 22000 and 22010, so the second call meets no port the first left
        // behind.
        Ports first = new Ports(20000), second = new Ports(23000);
        // Alice's microphone and camera, sent to where Bob receives them
        VideoTransmit mic = new VideoTransmit(Manager.createDataSource(new MediaLocator("javasound://")), ALICE, "22000", true,
                null, new SessionAddress(BOB, first.aAudio));
        VideoTransmit cam = new VideoTransmit(Manager.createDataSource(new MediaLocator("vfw://0")), ALICE, "22010", false,
                null, new SessionAddress(BOB, first.aVideo));
        mic.run();
        cam.run();
        VideoReceiver fromBob = new VideoReceiver(new String[]{"127.0.0.1/" + first.bAudio, "127.0.0.1/" + first.bVideo});
        VideoReceiver soundFromBob = new VideoReceiver(new String[]{"127.0.0.1/" + second.bAudio});
        ServerSocket aliceChat = chatServer(first), aliceChat2 = chatServer(second);
        // Holding the second call's video port lets the test see any datagram Bob sends there
        // during the sound call.
        DatagramSocket alicesSecondVideoPort = new DatagramSocket(second.bVideo);
        List<Future<Boolean>> receiving = new ArrayList<Future<Boolean>>();
        try {
            // a video call: it rings, Bob accepts
            Chat chat = callAccepted(first, aliceChat, true, fromBob, receiving);

            // Bob's call window plays Alice's sound and shows her picture; the ring has stopped
            final CallPanel cp = alice.getCallPanel();
            final VideoScreenForCall vsc = cp.getVsc();
            waitFor("Bob's players", 40000, () -> vsc.getCallAudioPlayer() != null && vsc.getCallVideoPlayer() != null);
            assertAdvances("Alice's sound plays at Bob's", vsc.getCallAudioPlayer());
            assertAdvances("Alice's picture plays at Bob's", vsc.getCallVideoPlayer());
            final Container pan = vsc.getPanVideo();
            assertEquals(1, pan.getComponentCount());
            assertTrue(pan.getComponent(0) == vsc.getCallVideoPlayer().getVisualComponent() && pan.getComponent(0).isShowing());
            assertRingStopped(chat.tone, MessageManager.getPl());

            // Alice gets Bob's sound and picture
            assertTrue("Bob's streams reach Alice", receiving.get(0).get(40, TimeUnit.SECONDS));
            waitFor("both of Bob's streams", 10000, () -> fromBob.isDone() && fromBob.playerWindows.size() == 2);
            long n = packets(fromBob);
            Thread.sleep(1000);
            // More than 20 new packets in 1 s show the streams still flow, not just that they
            // arrived once.
            assertTrue(packets(fromBob) > n + 20);

            // the snapshot button writes Alice's picture to the storage folder, and stays there for the next one
            click(vsc, "jButton14");
            // Exactly one .jpg is expected, so the storage folder must hold none before this
            // click.
            File[] shots = Main.getConf().getStorageDoc().listFiles((dir, name) -> name.endsWith(".jpg"));
            assertEquals(1, shots.length);
            assertTrue("not a black picture", brightness(ImageIO.read(shots[0])) > 40);
            assertTrue("the snapshot button is still there", ((JComponent) field(vsc, "jButton14")).isShowing());
            File storage = Main.getConf().getStorageDoc();
            // A storage folder that does not exist makes the second snapshot fail; the old folder
            // is set back right after, so nothing later writes into the missing one.
            Main.getConf().setStorageDoc(new File(storage, "removed"));
            click(vsc, "jButton14");
            Main.getConf().setStorageDoc(storage);
            assertTrue("the snapshot button is back after a snapshot that failed", ((JComponent) field(vsc, "jButton14")).isShowing());

            // Bob hangs up: Alice is told, his streams stop, his reception ends, the call is in his history
            final Player firstSound = vsc.getCallAudioPlayer();
            click(cp, "dropCallButton");
            chat.await("<--bye--/>");
            assertBobStoppedSending(fromBob);
            awaitPortFree(first.aVideo);
            waitFor("the picture taken away", 5000, () -> pan.getComponentCount() == 0);
            assertEntry(CallHistoryInt.EmittedCallType, lastHistoryEntry());

            // a second call, sound only, while both microphones and cameras are still on
            mic.removePeer("127.0.0.1", "" + first.aAudio);
            mic.addPeer("127.0.0.1", "" + second.aAudio);
            Chat chat2 = callAccepted(second, aliceChat2, false, soundFromBob, receiving);
            waitFor("Bob's new player", 40000, () -> vsc.getCallAudioPlayer() != firstSound && vsc.getCallAudioPlayer() != null);
            assertAdvances("Alice's sound plays at Bob's", vsc.getCallAudioPlayer());
            assertTrue("Bob's sound reaches Alice", receiving.get(1).get(40, TimeUnit.SECONDS));
            assertEquals("no picture in a sound call", 0, pan.getComponentCount());
            // Any datagram within 3 s on that port fails the test; only the timeout passes.
            alicesSecondVideoPort.setSoTimeout(3000);
            try {
                alicesSecondVideoPort.receive(new DatagramPacket(new byte[2000], 2000));
                fail("Bob sends his camera in a sound call");
            } catch (SocketTimeoutException expected) {
            }

            // Alice hangs up: Bob's call ends too
            chat2.send("<--bye--/>");
            assertBobStoppedSending(soundFromBob);
            awaitPortFree(second.aAudio);

            // Alice calls again with her chat window's audio call button, Bob's call window being closed: as her
            // transmitter still runs, her notice that it transmits comes in one piece with the call; Bob accepts
            final Player secondSound = vsc.getCallAudioPlayer();
            // With the call window hidden, the accepted call has to show it again, as checked
            // below.
            edt(() -> cp.getFcFrame().setVisible(false));
            // The call request and the transmitter notice go out in one write, so Bob's side has
            // to take two lines out of one read.
            chat2.send(ChatMessageManager.CALL_BY_AUDIO_MESSAGE + "\n  \r\n\n " + MyConfigurations.getTransmiterInit());
            click(ringing(), "btnAccept");
            waitFor("Bob's call window", 10000, () -> cp.getFcFrame().isShowing());
            waitFor("Bob's player", 40000, () -> vsc.getCallAudioPlayer() != secondSound && vsc.getCallAudioPlayer() != null);
            assertAdvances("Alice's sound plays at Bob's", vsc.getCallAudioPlayer());
            chat2.send("<--bye--/>");
            awaitPortFree(second.aAudio);

            // her chat window's video call button: the tone rings again from its start until Bob declines; she is
            // told, and a declined call is not missed
            CallHistory before = lastHistoryEntry();
            chat2.send(ChatMessageManager.CALL_BY_VIDEO_MESSAGE);
            AnswerCallGUI ring = ringing();
            assertRingsAgain(MessageManager.getPl());
            click(ring, "btnDrop");
            chat2.await("<--bye--/>");
            // The same newest date means the declined call added no history entry.
            assertEquals(TestUi.<Date>field(before, "date"), TestUi.<Date>field(lastHistoryEntry(), "date"));
            chat.close();
            chat2.close();
        } finally {
            // Closed in every case so the RTP and chat ports are free for the later tests.
            fromBob.close();
            soundFromBob.close();
            mic.stop();
            cam.stop();
            aliceChat.close();
            aliceChat2.close();
            alicesSecondVideoPort.close();
        }
    }

    @Test
    public void unansweredCallsAreRecordedAsMissedDeclinedOnesAreNot() throws Exception {
        Future<Object> answer = answer(call(wants(false), new Ports(26000)));
        final AnswerCallGUI unanswered = ringing();
        edt(unanswered::disposeCall); // what the dialog's 60 s timer does
        assertTrue(closeMessage().startsWith(GlobalFunctions.getAppBundle().getString("MISSED_CALL_MESSAGE")));
        // "p" answers a call that was not taken, whether it timed out or was declined.
        assertEquals("p", answer.get(10, TimeUnit.SECONDS));
        assertEntry(CallHistoryInt.MissedCallType, lastHistoryEntry());
        Date unansweredAt = field(lastHistoryEntry(), "date");

        // The same ports are reused: these calls are never accepted, so nothing is bound on them.
        answer = answer(call(wants(false), new Ports(26000)));
        click(ringing(), "btnDrop");
        assertEquals("p", answer.get(10, TimeUnit.SECONDS));
        assertEquals("the declined call is not recorded", unansweredAt, field(lastHistoryEntry(), "date"));

        // a caller without a microphone asks for sound: Bob is asked too
        answer = answer(call(MyConfigurations.getAudioChatString(), new Ports(26000)));
        click(ringing(), "btnDrop");
        assertEquals("p", answer.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void contactWindowCallButtonPlacesAnAudioCallToTheClickedContact() throws Exception {
        // Alice's message server answers the call request by declining it
        final BlockingQueue<ConnectionData> requests = new LinkedBlockingQueue<ConnectionData>();
        // Every request gets "p", so the program shows the call as dropped.
        ServerSocket aliceServer = TestHomes.host(ALICE, (cd, s) -> {
            requests.add(cd);
            return "p";
        });
        // The program must send its requests to the port Alice's test host listens on; 4700 is set
        // back in finally.
        Main.getConf().setServerPort(TestHomes.PEER_PORT);
        final ContactList cl = pf.getCl();
        try {
            // The audio call button must not keep this flag: its request is checked below for no
            // video.
            cl.setVideoCall(true); // as a video call from Alice's row leaves it
            click(pf, "jButton3");
            press(row(field(cl, "jListContact"), r -> r.getCnt() == alice));
            click(cl, "callBtn");

            // the first connection only tests that Alice's host is reachable: it carries no request
            ConnectionData request = requests.poll(20, TimeUnit.SECONDS);
            assertNotNull("the call request at Alice's host", request);
            String wants = request.getWantsToCall();
            assertTrue(wants, wants.startsWith("call") && wants.contains(MyConfigurations.getAudioChatString()));
            assertFalse(wants, wants.contains(MyConfigurations.getVideoChatString()));
            assertEquals(GlobalFunctions.getAppBundle().getString("CALL_DROPPED"), closeMessage());
            // The field lookup may throw while the window changes; that counts as not yet usable.
            waitFor("the contact window usable again", 10000, () -> {
                try {
                    return ((Component) field(cl, "optionTab")).isEnabled();
                } catch (Exception e) {
                    return false;
                }
            });

            // the video call button, after the audio call one: a call by video alone
            click(cl, "callBtn1");
            request = requests.poll(20, TimeUnit.SECONDS);
            assertNotNull("the video call request at Alice's host", request);
            wants = request.getWantsToCall();
            assertTrue(wants, wants.contains(MyConfigurations.getVideoChatString()));
            assertFalse(wants, wants.contains(MyConfigurations.getAudioChatString()));
            assertEquals(GlobalFunctions.getAppBundle().getString("CALL_DROPPED"), closeMessage());
        } finally {
            Main.getConf().setServerPort(4700);
            aliceServer.close();
        }
    }
}
