package app.support.util;

/**
 * Provides Base64 encoding as defined by RFC 2045.
 */
public class Base64Encoder {
    /**
     * Line separator for encoding.
     */
    static final byte[] lineSeparator = "\r\n".getBytes();

    /**
     * Indexed by character code; every entry outside the Base64 alphabet stays -1.
     */
    private static byte[] decodeTable = new byte[255];

    private static byte[] encodeTable = new byte[64];

    static {
        for (int i = 0; i < 255; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }
        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }
        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }
        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (byte) ('A' + i);
        }
        for (int i = 26, j = 0; i <= 51; i++, j++) {
            encodeTable[i] = (byte) ('a' + j);
        }
        for (int i = 52, j = 0; i <= 61; i++, j++) {
            encodeTable[i] = (byte) ('0' + j);
        }
        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }

    /**
     * Encodes a byte array using Base64, as in <code>encode(input, false)</code>.
     *
     * @param input Byte array to be encoded.
     * @return Byte array containing Base64 data.
     */
    public static byte[] encode(byte[] input) {
        return encode(input, false);
    }

    /**
     * Encodes a byte array using the Base64 algorithm and optionally chunks the output.
     *
     * @param input        Byte array to be encoded.
     * @param withLineBrak If <code>true</code> CRLF will be added every 76 characters.
     * @return Byte array containing Base64 data.
     */
    public static byte[] encode(byte[] input, boolean withLineBrak) {

        // An empty array yields an empty array, with or without line breaks.
        if (input == null) {
            return null;
        }

        /** Number of bits in the input data. */
        int dataBitsNum = input.length * 8;
        /** Number of bits left over after the complete 24-bit groups. */
        int missingBits = dataBitsNum % 24;
        /** Number of complete 24-bit groups. */
        int groupsNum = dataBitsNum / 24;

        int encodedLength;
        // missingBits can only be 0, 8 or 16 because input is whole bytes, and a partial group
        // still takes 4 characters. Example: 5 bytes give 40 bits, one full group and 16 left
        // over, so 8 characters.
        if (missingBits != 0) {
            encodedLength = (groupsNum + 1) * 4;
        } else {
            encodedLength = groupsNum * 4;
        }

        /** Number of line separators reserved in the output. */
        int linesNum;
        if (withLineBrak) {
            // One separator is reserved per started 76-character line. Example: 8 characters
            // reserve ceil(8/76) = 1 separator, giving a 10-byte buffer.
            linesNum = lineSeparator.length == 0 ? 0 : (int) Math.ceil(encodedLength / 76.0f);
            encodedLength += linesNum * lineSeparator.length;
        } else {
            linesNum = 0;
        }
        /** Buffer used for the Base64 encoded data. */
        byte[] buffer = new byte[encodedLength];

        /** Source group index. */
        int dataIndex = 0;
        /** The current target index. */
        int currentIndex = 0;
        /** Number of line separators written inside the loop. */
        int linesWritten = 0;
        /** Target index at which the next line separator goes. */
        int nextLineBreak = 76;

        /** Every 3 bytes of data encode into one chunk of 4 bytes. */
        for (; dataIndex < groupsNum; dataIndex++) {
            int offset = dataIndex * 3;
            byte first = input[offset];
            byte second = input[offset + 1];
            byte third = input[offset + 2];
            byte secondLow = (byte) (second & 0xf);
            byte firstLow = (byte) (first & 3);
            // the XOR clears the sign-extended bits of negative bytes
            int shifted = first >> 2;
            // Example: 0x80 shifted right by 2 leaves 0xE0 in the low byte; XOR with 0xC0 leaves
            // 0x20, the same as an unsigned shift.
            if ((first & ~0x7f) != 0) {
                shifted ^= 0xc0;
            }
            byte firstHigh = (byte) shifted;
            shifted = second >> 4;
            if ((second & ~0x7f) != 0) {
                shifted ^= 0xf0;
            }
            byte secondHigh = (byte) shifted;
            shifted = third >> 6;
            if ((third & ~0x7f) != 0) {
                shifted ^= 0xfc;
            }
            byte thirdHigh = (byte) shifted;

            byte[] encoded = encodeTable;
            buffer[currentIndex] = encoded[firstHigh];
            buffer[currentIndex + 1] = encoded[firstLow << 4 | secondHigh];
            buffer[currentIndex + 2] = encoded[secondLow << 2 | thirdHigh];
            // The mask keeps the index within 0..63 even when third is negative.
            buffer[currentIndex + 3] = encoded[third & 0x3f];
            currentIndex += 4;

            if (withLineBrak && currentIndex == nextLineBreak) {
                System.arraycopy(lineSeparator, 0, buffer, currentIndex, lineSeparator.length);
                linesWritten++;
                // Separators push later lines back, so the next break is 76 characters further
                // plus all separators written so far: after the first, it falls at 2 + 152 = 154.
                nextLineBreak = lineSeparator.length * linesWritten + (linesWritten + 1) * 76;
                currentIndex += lineSeparator.length;
            }
        }

        int offset = dataIndex * 3;
        if (missingBits == 8) {
            byte first = input[offset];
            byte firstLow = (byte) (first & 3);
            int shifted = first >> 2;
            byte firstHigh = (byte) ((first & ~0x7f) != 0 ? shifted ^ 0xc0 : shifted);

            byte[] encoded = encodeTable;
            buffer[currentIndex] = encoded[firstHigh];
            buffer[currentIndex + 1] = encoded[firstLow << 4];
            buffer[currentIndex + 2] = (byte) '=';
            buffer[currentIndex + 3] = (byte) '=';
        } else if (missingBits == 16) {
            byte first = input[offset];
            byte second = input[offset + 1];
            byte secondLow = (byte) (second & 0xf);
            byte firstLow = (byte) (first & 3);
            int shifted = first >> 2;
            byte firstHigh = (byte) ((first & ~0x7f) != 0 ? shifted ^ 0xc0 : shifted);
            shifted = second >> 4;
            byte secondHigh = (byte) ((second & ~0x7f) != 0 ? shifted ^ 0xf0 : shifted);

            byte[] encoded = encodeTable;
            buffer[currentIndex] = encoded[firstHigh];
            buffer[currentIndex + 1] = encoded[secondHigh | firstLow << 4];
            buffer[currentIndex + 2] = encoded[secondLow << 2];
            buffer[currentIndex + 3] = (byte) '=';
        }

        // Adds the final separator only if the loop did not. Example: 57 bytes end exactly at 76
        // characters, so the loop already wrote it and nothing is added.
        if (withLineBrak && linesWritten < linesNum) {
            System.arraycopy(lineSeparator, 0, buffer, encodedLength - lineSeparator.length, lineSeparator.length);
        }
        return buffer;
    }
}
