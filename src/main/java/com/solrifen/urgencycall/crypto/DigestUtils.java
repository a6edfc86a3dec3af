package com.solrifen.urgencycall.crypto;

import com.common.util.Logger;
import com.common.util.SysUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests selected by type number, including an 8-byte value built from two ELF hashes.
 */
public final class DigestUtils {

    /**
     * Calculate a hash value.
     *
     * @param key bytes to digest.
     * @return hash value.
     */
    static int elfHash(byte[] key) {
        int h = 0;
        int x, len = key.length;

        for (int i = 0; i < len; i++) {
            // Bytes are signed, so values above 127 are subtracted rather than added.
            h = (h << 4) + key[i];

            // The top four bits are folded back into the low bits and cleared, so h never
            // overflows past 28 bits.
            x = (int) (h & 0xf0000000l);
            if (x != 0) {
                h ^= (x >>> 24);
                h &= ~x;
            }
        }

        // The sign bit is cleared, so the result is never negative.
        return h & Integer.MAX_VALUE;
    }

    /**
     * Get algorithm name of a specific type.
     *
     * @param type type index (2: md5, 3: sha-1, 4: sha-256)
     * @return algorithm name.
     */
    static String algorithmName(int type) {
        String name = null;

        switch (type) {
            case 2:
                name = "MD5";
                break;
            case 3:
                name = "SHA-1";
                break;
            case 4:
                name = "SHA-256";
                break;
            default:
                break;
        }

        return name;
    }

    /**
     * Calculate digest of a byte array with specific algorithm.
     *
     * @param key byte array to be calculated.
     * @param type algorithm type (1: elfhash64, 2: md5, 3: sha-1,
     *             4: sha-256 see @func algorithmName
     * @return byte array of digest value.
     */
    public static byte[] digest(byte[] key, int type) {
        byte[] digest = null;

        if (key == null || key.length <= 0) {
            return null;
        }

        // Types other than 1 to 4 give null, as do null or empty input and an unsupported
        // algorithm.
        if (type == 1) {
            digest = fold8(key);
        } else if (type < 5) {
            try {
                String aname = algorithmName(type);
                MessageDigest msgDigest = MessageDigest.getInstance(aname);
                digest = msgDigest.digest(key);
            } catch (NoSuchAlgorithmException e) {
                Logger.log(e);
            }
        }

        return digest;
    }

    /**
     * Builds an 8-byte value from the ELF hashes of the two halves of the input.
     */
    public static byte[] fold8(byte[] key) {
        if (key == null || key.length <= 0) {
            return null;
        }

        byte[] digest = new byte[8];
        // For odd lengths the second half holds the extra byte, e.g. 5 bytes split 2 and 3.
        int half = key.length / 2;
        int elf = 0;

        try {
            byte[] first = SysUtil.subBytes(key, 0, half);
            elf = elfHash(first);
            SysUtil.putInt(digest, 0, elf);

            byte[] second = SysUtil.subBytes(key, half);
            elf = elfHash(second);
            SysUtil.putInt(digest, 4, elf);
        } catch (Exception e) {
            Logger.log(e);
            digest = null;
        }

        return digest;
    }
}
