/*
 * Reads and writes one question as five length-prefixed UTF strings, from a stream or a byte
 * array. toBytes writes them in the order read expects, so fromBytes(toBytes()) gives back the
 * same strings, and skip passes over a stored question without building it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A question with its right answer and three wrong ones, stored as five UTF strings in that order.
 */
public class Question {
    private String text;
    private String answer;
    private String[] wrongAnswers = new String[3];

    public static Question read(DataInputStream in) throws IOException {
        Question question = new Question();
        question.text = in.readUTF();
        question.answer = in.readUTF();
        for (int i = 0; i < 3; i++) {
            question.wrongAnswers[i] = in.readUTF();
        }
        return question;
    }

    public static void skip(DataInputStream in) throws IOException {
        for (int i = 0; i < 5; i++) {
            // Each writeUTF string starts with a two-byte unsigned length, so reading that length
            // and skipping as many bytes passes one string.
            in.skipBytes(in.readUnsignedShort());
        }
    }

    public static Question fromBytes(byte[] data) throws IOException {
        return read(new DataInputStream(new ByteArrayInputStream(data)));
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(text);
        out.writeUTF(answer);
        for (int i = 0; i < 3; i++) {
            out.writeUTF(wrongAnswers[i]);
        }
        // Closing flushes the data stream into the byte array before the bytes are taken.
        out.close();
        return bytes.toByteArray();
    }

    public String getText() {
        return text;
    }

    public String getAnswer() {
        return answer;
    }

    public String[] getWrongAnswers() {
        return wrongAnswers;
    }
}
