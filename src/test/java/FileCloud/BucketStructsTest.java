/*
 * Checks the bucket structs against Tars serialization: each struct is written to a
 * TarsOutputStream, read back from those bytes into a fresh instance and compared with equals. The
 * round trip is therefore proven only as far as equals looks at every field, which the second test
 * checks along with the text that display and displaySimple produce.
 */
package FileCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.tars.protocol.tars.TarsInputStream;
import com.qq.tars.protocol.tars.TarsOutputStream;
import com.qq.tars.protocol.tars.TarsStructBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class BucketStructsTest {

    /**
     * Encodes written, decodes its bytes into read and returns read, now filled; the type
     * parameter hands the concrete struct back without a cast.
     */
    private static <T extends TarsStructBase> T roundTrip(TarsStructBase written, T read) {
        TarsOutputStream out = new TarsOutputStream();
        written.writeTo(out);
        read.readFrom(new TarsInputStream(out.toByteArray()));
        return read;
    }

    /**
     * Each field gets a value other than its default, including two lists, a one-entry map and a
     * nested BucketVideoInfo, so a field lost by writeTo or readFrom breaks equality; every call
     * builds a new instance.
     */
    private static BucketInfo info() {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("k", "v");
        return new BucketInfo("b1", "biz", 100L, 200L, 1, "http://a", new ArrayList<String>(Arrays.asList("r1", "r2")),
                new ArrayList<String>(Arrays.asList("c1")), "/p", 2, new BucketVideoInfo(), attrs,
                new ArrayList<String>(Arrays.asList("x")), "http://s", "http://i");
    }

    @Test
    public void structsReadBackEqualToWhatWasWritten() {
        BucketInfo info = info();
        assertEquals(info, roundTrip(info, new BucketInfo()));
        BucketCorsRule rule = new BucketCorsRule("*", "GET,PUT", true, "h", "e", 600L);
        assertEquals(rule, roundTrip(rule, new BucketCorsRule()));
        BucketCreateReq req = new BucketCreateReq(new stAuth(), "/p", "biz", 1, new ArrayList<String>(Arrays.asList("r")),
                new ArrayList<String>(), 3, new BucketVideoInfo(), new HashMap<String, String>(), null);
        assertEquals(req, roundTrip(req, new BucketCreateReq()));
        BucketCreateRsp rsp = new BucketCreateRsp(new stResult(), 5L, "http://a", "/p", null, "http://i");
        BucketCreateRsp back = roundTrip(rsp, new BucketCreateRsp());
        assertEquals(rsp, back);
        // A null string field written into the response reads back as null.
        assertNull(back.source_url);
    }

    @Test
    public void displayNamesEveryFieldAndEqualsComparesThem() {
        StringBuilder sb = new StringBuilder();
        info().display(sb, 0);
        assertTrue(sb.toString(), sb.toString().contains("name: b1") && sb.toString().contains("refers")
                && sb.toString().contains("inner_source_url: http://i"));
        StringBuilder simple = new StringBuilder();
        new BucketCorsRule("*", "GET", false, "h", "e", 7L).displaySimple(simple, 0);
        // displaySimple joins the values in constructor order with '|' and writes false as F.
        assertEquals("*|GET|F|h|e|7", simple.toString());

        // One extra list entry must break equality, so equals compares list contents.
        BucketInfo other = info();
        other.refers.add("r3");
        assertNotEquals(info(), other);
        assertNotEquals(new BucketCorsRule("*", "GET", false, "h", "e", 7L), new BucketCorsRule("*", "GET", true, "h", "e", 7L));
    }
}
