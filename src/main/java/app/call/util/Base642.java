/*
 * Decodes base-64 text into bytes through a Decoder, trimming the result to the bytes actually
 * written.
 */
package app.call.util;

public class Base642 {
    public static byte[] decode(String str, int flags) {
        // Converts the string with the platform default charset.
        return decode(str.getBytes(), flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    public static byte[] decode(byte[] input, int offset, int len, int flags) {
        // The buffer holds len*3/4 bytes, the most that len input characters can give; 8
        // characters give 6.
        Decoder decoder = new Decoder(flags, new byte[(len*3)/4]);

        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException("bad base-64");
        }

        // Returns the buffer as is when it is full; otherwise copies the first op bytes, so a
        // decoder that wrote 5 of 6 yields 5.
        if (decoder.op == decoder.output.length) {
            return decoder.output;
        }

        byte[] temp = new byte[decoder.op];
        System.arraycopy(decoder.output, 0, temp, 0, decoder.op);
        return temp;
    }

	private Base642() {
    	
    }
}
