/*
 * Encrypts data with a cipher chosen by algorithm name and produces encoded text. init must run
 * first: it sets a random IV, builds an AES, DES or generic block cipher, and seeds outputBuffer
 * with the IV. encryptString and encryptBytes push chunks through processChunk, and finish flushes
 * the last one. processChunk encodes only whole three-byte groups until the final call. The text
 * goes to the sink when one is set; otherwise it collects in inputBuffer, which getResult encodes
 * again. encryptStream uses the same cipher but writes its output straight to a stream.
 */
package PriviMex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Encryptor extends CryptoComponent {
    private OutputSink sink;
    private DesCipher desCipher;
    private AesCipher aesCipher;
    private BlockCipher blockCipher;
    private ByteBuilder outputBuffer = new ByteBuilder();
    private DataBuffer resultBuffer = new DataBuffer();
    private DataBuffer inputBuffer = new DataBuffer();

    public Encryptor() {
        super(null, new Object());
    }

    /**
     * Prepares the cipher for the given algorithm and key.
     */
    public void init(OutputSink sink, ByteBuilder key, String algoName) {
        // fillIv fills this buffer with random bytes, and it is used as the IV.
        DataBuffer iv = new DataBuffer();
        this.sink = sink;

        algorithm.setName(algoName);
        // The IV is filled before the cipher is built, because its length depends on the algorithm
        // and on isAuthenticated.
        fillIv(algoName, iv);
        inputBuffer.clear();
        resultBuffer.clear();

        if(sink != null)
            traceResult(sink.describe());

        log("Starting to encrypt data.");
        log(format("Algorithm: {0}.", algoName));

        if(isAes()) {
            aesCipher = new AesCipher(null, new Object());
            // The key size defaults to 128 bits and is raised when matchesName accepts "AES192" or
            // "AES256"; for example, "AES256" gives 256.
            int keyLen = 128;
            if(matchesName(algorithm.getName(), "AES192"))
                keyLen = 192;
            if(matchesName(algorithm.getName(), "AES256"))
                keyLen = 256;

            aesCipher.setKeySize(keyLen);
            aesCipher.setKey(key.getBytes());
            aesCipher.setIv(iv.getBytes());
            // In authenticated mode the AES cipher switches to AEAD GCM with a 128-bit tag.
            // Otherwise its mode is left as set elsewhere.
            if (isAuthenticated()) {

                aesCipher.setAeadMode(true);
                aesCipher.setTagLength(128);
                aesCipher.setMode(KeyCipher.GCM);
            }
            
        } else if(matchesPrefix(algorithm.getName(), "DES")) {
            desCipher = new DesCipher(null, new Object());
            desCipher.setKey(key.getBytes());
            desCipher.setIv(iv.getBytes());
        } else {
            blockCipher = new BlockCipher(null, new Object());
            blockCipher.setKey(key.getBytes());
            blockCipher.setIv(iv.getBytes());
        }

        // The IV bytes are placed ahead of the first cipher output, so they are encoded into the
        // text stream before any ciphertext.
        outputBuffer.set(iv.getBytes(), iv.length());
    }

    /**
     * Encrypts the plain text string.
     *
     * @param str
     */
    @Override
    public void encryptString(String str) {
        byte[] data = CryptoUtils.encodeText(str);
        processChunk(data, false);
    }

    /**
     * Encrypts binary data.
     */
    public void encryptBytes(byte[] data) {
        processChunk(data, false);
    }

    /**
     * This path skips outputBuffer and text encoding entirely. When writeIV is true it writes the
     * raw IV, then the cipher copies from in to out.
     */
    public void encryptStream(InputStream in, OutputStream out, boolean writeIV) throws IOException {
        if(isAes()) {
            if(writeIV)
                out.write(aesCipher.getIv());

            aesCipher.setInput(in);
            aesCipher.setOutput(out);
            aesCipher.run();
        } else if(matchesPrefix(algorithm.getName(), "DES")) {
            if(writeIV)
                out.write(desCipher.getIv());

            desCipher.setInput(in);
            desCipher.setOutput(out);
            desCipher.run();
        } else {
            if(writeIV)
                out.write(blockCipher.getIv());

            blockCipher.setInput(in);
            blockCipher.setOutput(out);
            blockCipher.run();
        }
    }

    /**
     * Closes the encryption process.
     */
    @Override
    public void finish() {
        // The empty final chunk with the close flag lets the cipher emit its last bytes and forces
        // every remaining buffered byte to be encoded.
        processChunk(EMPTY_BYTES, true);
        log("Encrypting finished.");
        logDetail(format("Encrypt result: {0}", resultBuffer.getText()));
        // Clearing here keeps traced output from one run out of the next run's detail log.
        resultBuffer.clear();
    }

    /**
     * Encodes whatever inputBuffer holds and stores the result back into it. A second call
     * therefore encodes the already encoded text. The buffer only holds text when no sink was
     * given.
     */
    public String getResult() {
        Encoder writer = new Encoder(null, lock);
        writer.setFormat(Encoder.ENCODED);
        writer.setInput(inputBuffer.getBytes());
        writer.encode();
        writer.close();
        inputBuffer.setText(writer.getOutput());
        return inputBuffer.getText();
    }

    private void processChunk(byte[] _data, boolean closeOutput) {
        byte[] encdata = null;
        if(isAes())
            encdata = aesCipher.update(_data, closeOutput);
        else if(matchesPrefix(algorithm.getName(), "DES"))
            encdata = desCipher.update(_data, closeOutput);
        else
            encdata = blockCipher.update(_data, closeOutput);

        // When the cipher returns no bytes for a chunk, nothing is encoded or sent.
        if(encdata.length > 0) {
            outputBuffer.append(encdata);
            // emit whole groups of three bytes; the final chunk emits everything left
            int encodeLength = (outputBuffer.length() / 3) * 3;
            DataBuffer innerout = new DataBuffer();
            ByteBuilder data = new ByteBuilder();

            // Example: 16 IV bytes plus 16 cipher bytes make 32 buffered bytes. A normal call
            // encodes 30 and keeps 2; the closing call encodes all 32.
            if(closeOutput)
                encodeLength = outputBuffer.length();

            data.set(outputBuffer.getBytes(), encodeLength);
            innerout.setText(CryptoUtils.asString(CryptoUtils.encode(data.getBytes(), false)));
            // Drops the bytes just encoded, so only the leftover tail is carried into the next
            // chunk.
            consume(outputBuffer, encodeLength);
            traceResult(innerout.getText());

            // With a sink, each encoded piece is written at once with code 0; without one, the
            // pieces are joined for getResult.
            if(sink != null)
                sink.write(0, innerout.getText());
            else
                inputBuffer.append(innerout.getText());
        }
    }

    /**
     * Output is gathered only at tracer level 3, for the detail line that finish logs.
     */
    private void traceResult(String content) {
        if(getTracer() != null && getTracer().getLevel() == 3)
            resultBuffer.append(content);
    }

    private void fillIv(String algoName, DataBuffer iv) {
        int ivLength = 0;
        if(isAes()) {
            ivLength = 128;
        }
        if(matchesPrefix(algoName, "DES")) {
            ivLength = 64;
        }
        if(matchesPrefix(algoName, "3DES")) {
            ivLength = 64;
        }
        if (isAuthenticated()) {
            ivLength = 96;
        }
        // Converts bits to bytes: AES gives 16, DES or 3DES gives 8, and authenticated mode, which
        // overrides both, gives 12. Any other algorithm gets 0 bytes.
        ivLength = ivLength / 8;
        iv.clear();
        RandomUtils.fill(iv, ivLength);
    }
}
