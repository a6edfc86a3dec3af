/*
 * Checks that DigestUtils.digest picks its algorithm from an integer type, and that fold8 packs
 * two 32-bit ELF hashes, one per half of the input, into 8 bytes. Results are compared as hex text
 * made by SysUtil.
 */
package com.solrifen.urgencycall.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.common.util.SysUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class DigestUtilsTest {

    private static String hex(byte[] digest) {
        return SysUtil.toHexString(digest);
    }

    @Test
    public void digestsByType() {
        byte[] abc = "abc".getBytes(StandardCharsets.US_ASCII);
        // Types 2, 3 and 4 must give 16-, 20- and 32-byte digests of the same input and type 1
        // must equal fold8, while an unknown type or empty input gives null.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", hex(DigestUtils.digest(abc, 2)));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", hex(DigestUtils.digest(abc, 3)));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", hex(DigestUtils.digest(abc, 4)));
        assertArrayEquals(DigestUtils.fold8(abc), DigestUtils.digest(abc, 1));
        assertNull(DigestUtils.digest(abc, 5));
        assertNull(DigestUtils.digest(new byte[0], 2));
    }

    @Test
    public void fold8HoldsTheElfHashesOfBothHalves() {
        // ELF hash of "ab" is 0x672, of "cde" 0x69a5
        assertEquals("00000672000069a5", hex(DigestUtils.fold8("abcde".getBytes(StandardCharsets.US_ASCII))));
        // a long half folds its high bits back: the ELF hash of this text is 248446350 (0x0ecefd8e)
        String text = "jdfgsdhfsdfsd 6445dsfsd7fg/*/+bfjsdgf%$^";
        // Doubling the text makes both halves equal, so the same 4 bytes appear twice.
        assertEquals("0ecefd8e0ecefd8e", hex(DigestUtils.fold8((text + text).getBytes(StandardCharsets.US_ASCII))));
    }
}
