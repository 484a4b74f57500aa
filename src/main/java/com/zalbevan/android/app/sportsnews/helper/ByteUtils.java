package com.zalbevan.android.app.sportsnews.helper;

import java.security.MessageDigest;

public class ByteUtils {

    /**
     * Converts the given byte array to a hex string.
     *
     * @param bytes
     *            The array of bytes to convert.
     * @return The hex string.
     */
    public static String byteArrayToHexString(final byte[] bytes) {
        final StringBuffer hex_string = new StringBuffer(bytes == null ? 0 : bytes.length * 2);

        if (bytes != null) {
            for (int i = 0; i < bytes.length; i++) {
                int byte_val = bytes[i];
                if (byte_val < 0)
                    byte_val += 256;

                String hex_code = Integer.toHexString(byte_val);
                if (hex_code.length() % 2 == 1)
                    hex_code = "0" + hex_code;

                hex_string.append(hex_code);
            }
        }

        return hex_string.toString();
    }

    /**
     * Converts the given hex string to an array of bytes.
     *
     * @param hex_string
     *            The hex string
     * @return The array of bytes.
     */
    public static byte[] hexStringToByteArray(final String hex_string) {
        if (hex_string == null)
            return null;

        final String s = hex_string.trim();

        final int len = s.length() / 2;
        final byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            final int hex_pos = i * 2;

            bytes[i] = (byte) Integer.parseInt(s.substring(hex_pos, hex_pos + 2), 16);
        }

        return bytes;
    }

    public static boolean equal(final byte[] array1, final byte[] array2) {
        if (isEmpty(array1) && isEmpty(array2))
            return true;
            
        if (isEmpty(array1))
            return false;

        if (isEmpty(array2))
            return false;

        if (array1.length != array2.length)
            return false;

        for (int i = 0; i < array1.length; i++) {
            if (array1[i] != array2[i])
                return false;
        }

        return true;
    }

    public static byte[] calcMD5(byte[] data, int len) {
        byte[] result = null;

        if (data != null) {
            try {
                final MessageDigest digest = MessageDigest.getInstance("MD5");
                if (digest != null) {
                    digest.update(data, 0, len);
                    result = digest.digest();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static boolean isEmpty(final byte[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Strips all ocurrences of the given byte from the array 'b' and returns
     * the resulting number of bytes 'len' array contains.
     *
     * @param b
     *          The array
     * @param byte_value
     *          Byte value to strip
     * @return
     *          The resulting 'len' array contains.
     */
    public static int strip(final byte[] b, final byte byte_value) {
        return strip(b, 0, b.length, byte_value);
    }

    /**
     * Strips all ocurrences of the given byte from the first 'len' bytes of
     * the array 'b' and returns the resulting number of bytes.
     */
    public static int strip(final byte[] b, int len, final byte byte_value) {
        return strip(b, 0, len, byte_value);
    }

    public static int strip(final byte[] b, final int offset, int len, final byte byte_value) {
        int index = ByteUtils.indexOf(b, offset, len, byte_value);

        while (index > -1) {
            for (int i = index; i < b.length - 1; i++) {
                b[i] = b[i + 1];
            }

            len--;
            index = ByteUtils.indexOf(b, offset, len, byte_value);
        }

        return len;
    }

    public static int indexOf(final byte[] array, final byte item) {
        return indexOf(array, 0, array.length, item);
    }

    public static int indexOf(final byte[] array, final int array_length, final byte item) {
        return indexOf(array, 0, array_length, item);
    }

    public static int indexOf(final byte[] array, final int offset, final int length, final byte item) {
        for (int index = offset; index < offset + length; index++) {
            if (array[index] == item)
                return index;
        }

        return -1;
    }
    
    public static byte[] trimCapacity(byte[] v, int size) {
    	if(v==null) return null;
        int capacity = v.length;
    	if(capacity>size) {
            byte[] newData = new byte[size];
            System.arraycopy(v, 0, newData, 0, size);
            return newData;    		
    	}
    	
    	return v;
    }
}
