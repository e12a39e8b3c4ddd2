package ls.wizzbe.tablette.utils.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ls.wizzbe.tablette.bo.enumObjects.ExceptionLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PlaceLogEnum;
import ls.wizzbe.tablette.bo.enumObjects.PrefixLogEnum;
import ls.wizzbe.tablette.data.AppData;
import ls.wizzbe.tablette.utils.ErrorHandler;

/**
 * Records the microphone as 16 bit PCM through AudioRecord. The samples of every take go to the
 * tmp file (raw PCM); each stop writes the whole recording as a WAV file to the output file.
 * A take goes on from the end of the recording, or from the position given by
 * setBytesWithDuration (where the production's playback was paused or moved to): what followed
 * that position is replaced by the new take.
 * Use: reallocMediaRecorder, prepare, start, then stop and release; again for each take.
 */
public class ExtAudioRecorder {

    private static final int BITS_PER_SAMPLE = 16;
    private static final int WAV_HEADER_SIZE = 44;

    private final int sampleRate;
    private int nbChannels;
    private String outputFile;
    private String tmpFile;

    private AudioRecord audioRecord;
    private int bufferSize;
    private RandomAccessFile tmpWriter;
    private Thread recordingThread;
    private volatile boolean isRecording = false;

    /**
     * Where the next take starts in the tmp file, in bytes; -1 for the end of the recording.
     */
    private long bytesPosition = -1;
    /**
     * Length of the recording in bytes of PCM, updated while recording.
     */
    private volatile long recordedBytes = 0;

    /**
     * @param uncompressed  true for PCM samples written as WAV, the only format of this recorder
     * @param sampleRate    in Hz
     * @param channelConfig AudioFormat.CHANNEL_IN_MONO or CHANNEL_IN_STEREO
     */
    public ExtAudioRecorder(boolean uncompressed, int sampleRate, int channelConfig) {
        this.sampleRate = sampleRate;
        this.nbChannels = getNbChannels(channelConfig);
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setTmpFile(String tmpFile) {
        this.tmpFile = tmpFile;
    }

    /**
     * Builds a new AudioRecord; needed before each take, since stop is followed by release.
     */
    public void reallocMediaRecorder(int channelConfig) {
        nbChannels = getNbChannels(channelConfig);
        bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
    }

    /**
     * Opens the tmp file at the start of the take and drops what follows it.
     */
    public void prepare() {
        try {
            tmpWriter = new RandomAccessFile(tmpFile, "rw");
            long start = tmpWriter.length();
            if (bytesPosition >= 0 && bytesPosition < start) {
                start = bytesPosition;
            }
            tmpWriter.setLength(start);
            tmpWriter.seek(start);
            recordedBytes = start;
            bytesPosition = -1;
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
        }
    }

    /**
     * Starts the microphone; a thread writes its samples to the tmp file until stop.
     */
    public void start() {
        audioRecord.startRecording();
        isRecording = true;
        recordingThread = new Thread(this::writeSamples);
        recordingThread.start();
    }

    private void writeSamples() {
        byte[] buffer = new byte[bufferSize];
        try {
            while (isRecording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    tmpWriter.write(buffer, 0, read);
                    recordedBytes += read;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
        }
    }

    /**
     * Ends the take and writes the whole recording to the output file as WAV. Does nothing when no
     * take is running.
     */
    public void stop() {
        if (!isRecording) {
            return;
        }
        isRecording = false;
        audioRecord.stop();
        try {
            recordingThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        try {
            tmpWriter.close();
            tmpWriter = null;
            writeWavFile();
        } catch (IOException e) {
            e.printStackTrace();
            ErrorHandler.displayError(PrefixLogEnum.M, ExceptionLogEnum.IOException, PlaceLogEnum.Tools, AppData.getCurrentContext(), e);
        }
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        if (tmpWriter != null) {
            try {
                tmpWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            tmpWriter = null;
        }
    }

    /**
     * @return the length of the recording in ms
     */
    public int getAudioDurationWithBytes() {
        return (int) (recordedBytes * 1000 / getByteRate());
    }

    /**
     * The next take starts at this position of the recording, in ms.
     */
    public void setBytesWithDuration(int duration) {
        int frameSize = nbChannels * BITS_PER_SAMPLE / 8;
        // A whole frame, so that the channels of the next take stay in their places
        bytesPosition = ((long) duration * getByteRate() / 1000) / frameSize * frameSize;
    }

    private int getByteRate() {
        return sampleRate * nbChannels * BITS_PER_SAMPLE / 8;
    }

    private static int getNbChannels(int channelConfig) {
        return channelConfig == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    /**
     * WAV header (RIFF, PCM format chunk, data chunk) followed by the PCM of the tmp file.
     */
    private void writeWavFile() throws IOException {
        long dataSize = new File(tmpFile).length();

        ByteBuffer header = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes("US-ASCII"));
        header.putInt((int) (dataSize + WAV_HEADER_SIZE - 8));
        header.put("WAVE".getBytes("US-ASCII"));
        header.put("fmt ".getBytes("US-ASCII"));
        header.putInt(16);
        header.putShort((short) 1);
        header.putShort((short) nbChannels);
        header.putInt(sampleRate);
        header.putInt(getByteRate());
        header.putShort((short) (nbChannels * BITS_PER_SAMPLE / 8));
        header.putShort((short) BITS_PER_SAMPLE);
        header.put("data".getBytes("US-ASCII"));
        header.putInt((int) dataSize);

        FileOutputStream output = new FileOutputStream(outputFile);
        FileInputStream input = new FileInputStream(tmpFile);
        try {
            output.write(header.array());
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
            output.flush();
        } finally {
            input.close();
            output.close();
        }
    }
}
